/*
 * Builds the on-screen player for a video ad, stacking a video surface, a loading spinner, an
 * optional icon, an optional companion web view and a button panel as children of the base player
 * view. The player drives the view through the proceed overloads, one per VastPlayerState, which
 * switch these children between shown and hidden and notify the optional listener. In the other
 * direction, button-panel callbacks and surface taps call into vastPlayer, while clicks on the
 * info button, companion or icon open a URL, report to eventTracker and forward onClick to the
 * listener. Activity lifecycle callbacks pause playback with the host activity, and the nested
 * builder creates the view with its autoPlay flag.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belbelix.sdk.vast.VideoAdPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.player.ui.ActivityLifecycleCallbacksAdapter;
import com.belbelix.sdk.vast.player.ui.BaseVastPlayerView;
import com.belbelix.sdk.vast.player.ui.FrameLayoutParams;
import com.belbelix.sdk.vast.player.ui.RelativeLayoutParams;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.video.R;

import static android.view.Gravity.BOTTOM;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.TRUE;

/**
 * Children are added in the constructor as surface, spinner, icon, companion, panel, so each later
 * child draws over the earlier ones and the panel sits on top.
 */
@SuppressLint("ViewConstructor")
class VideoVastPlayerView extends BaseVastPlayerView<VideoAdPlayerViewListener>
        implements VideoPlayerViewProxy, View.OnClickListener, VastButtonPanel.CloseListener, VastButtonPanel.InfoListener,
        VastButtonPanel.PlayPauseListener, VastButtonPanel.ReplayListener, CompanionWebView.ClickThroughListener,
        IconView.IconListener{

    /**
     * The player renders into this surface. Its layout params are replaced whenever
     * onAdjustVideoSurfaceSize supplies a new size.
     */
    @NonNull
    private final SurfaceView surfaceView;
    @NonNull
    private final ProgressBar progressView;
    /**
     * Holds whatever the companion builder returns, which can be null, so every use is behind a
     * null check.
     */
    @Nullable
    private final CompanionWebView companionView;
    @NonNull
    private final VastButtonPanel buttonPanel;
    /**
     * Holds whatever the icon builder returns, which can be null, so every use is behind a null
     * check.
     */
    @Nullable
    private final IconView iconView;
    /**
     * Set by setListener and cleared by clear(). Each notification checks it for null first, so no
     * callback is made once it is cleared.
     */
    @Nullable
    private VideoAdPlayerViewListener listener;


    VideoVastPlayerView(@NonNull final Context context,
                        @NonNull final VastModel vastModel,
                        @NonNull final VastPlayer vastPlayer,
                        @NonNull final EventTracker eventTracker,
                        final boolean autoPlay) {
        super(context, vastModel, vastPlayer, eventTracker);

        surfaceView = new SurfaceView(context);
        surfaceView.setId(R.id.avo_video_vast_surface);
        // Hands the surface to the player, which draws its frames there; it is added to the layout
        // on the following line.
        vastPlayer.setSurfaceView(surfaceView);
        addView(surfaceView, new RelativeLayoutParams()
                .setHeight(MATCH_PARENT)
                .setWidth(MATCH_PARENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());

        progressView = new ProgressBar(context);
        progressView.setId(R.id.avo_video_vast_progress_view);
        addView(progressView, new RelativeLayoutParams()
                .setWidth(WRAP_CONTENT)
                .setHeight(WRAP_CONTENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());

        iconView = new IconView.IconViewBuilder()
                .setIcon(vastModel.iconModel)
                .setListener(this)
                .build(context);
        // The icon is pinned to the top-right corner at its scaled size, and it starts hidden.
        if (iconView != null) {
            addView(iconView, new RelativeLayoutParams()
                    .setWidth(iconView.getScaledWidth())
                    .setHeight(iconView.getScaledHeight())
                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE)
                    .addRule(RelativeLayout.ALIGN_PARENT_TOP, TRUE)
                    .build());
            iconView.hide();
        }

        companionView = new CompanionWebView.CompanionWebViewBuilder()
                .setCompanionAd(vastModel.companionAdModel)
                .setClickListener(this)
                .build(context);
        // The companion fills the whole view but stays hidden until playback completes.
        if (companionView != null) {
            addView(companionView, new RelativeLayoutParams()
                    .setWidth(MATCH_PARENT)
                    .setHeight(MATCH_PARENT)
                    .build());
            companionView.hide();
        }

        // Whether the panel can close follows the autoPlay flag, which carries the ad's close
        // setting.
        buttonPanel = new VastButtonPanel.ButtonPanelBuilder()
                .setMediaModel(vastModel.mediaModel)
                .setClosable(autoPlay)
                .setCloseListener(this)
                .setInfoListener(this)
                .setPlayPauseListener(this)
                .setReplayListener(this)
                .build(context);
        buttonPanel.setId(R.id.avo_video_vast_button_panel_view);
        addView(buttonPanel, new FrameLayoutParams()
                .setWidth(MATCH_PARENT)
                .setHeight(MATCH_PARENT)
                .setGravity(BOTTOM)
                .build());
        // The panel is added but starts invisible.
        buttonPanel.setVisibility(INVISIBLE);
    }

    /**
     * Null or empty URLs are ignored. FLAG_ACTIVITY_NEW_TASK is required because getContext() need
     * not be an Activity. When no app can handle the URL, the failure is only logged, so callers
     * go on to track the click either way.
     */
    private void openUrl(@Nullable final String url) {
        if (!TextUtils.isEmpty(url)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                getContext().startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                VASTLog.e("Cannot open " + intent.toUri(0));
            }
        }
    }

    @Override
    public void setListener(@Nullable VideoAdPlayerViewListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The companion and icon are destroyed on every detach, but the final fields keep pointing
        // at them.
        super.onDetachedFromWindow();
        if (companionView != null) {
            companionView.destroy();
        }
        if (iconView != null) {
            iconView.destroy();
        }
    }

    /**
     * Passes the playback position, in milliseconds, on to the icon.
     */
    @Override
    public void onVideoProgressChanged(final long currentPositionInMillis, final long totalDurationInMillis) {
        super.onVideoProgressChanged(currentPositionInMillis, totalDurationInMillis);
        if (iconView != null) {
            iconView.onPlaybackProgress(currentPositionInMillis);
        }
    }

    @Override
    public void clear() {
        super.clear();
        listener = null;
    }

    /**
     * Swaps in the size computed by the base class while keeping the surface centred.
     */
    @Override
    protected void onAdjustVideoSurfaceSize(int adjustedWidth, int adjustedHeight) {
        surfaceView.setLayoutParams(new RelativeLayoutParams()
                .setHeight(adjustedHeight)
                .setWidth(adjustedWidth)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());
    }

    /**
     * Removes the surface tap handler so a tap while loading cannot start playback. It also shows
     * the spinner, sets the panel to paused and hides both overlays.
     */
    @Override
    public void proceed(@NonNull VastPlayerState.Loading state) {
        surfaceView.setOnClickListener(null);
        progressView.setVisibility(VISIBLE);
        buttonPanel.pause();
        if (iconView != null) {
            iconView.hide();
        }
        if (companionView != null) {
            companionView.hide();
        }
    }

    /**
     * From this point a tap on the surface reaches onClick, and the volume is set to full.
     */
    @Override
    public void proceed(@NonNull VastPlayerState.Prepared state) {
        super.proceed(state);
        surfaceView.setOnClickListener(this);
        vastPlayer.setVolume(1.0f);
    }

    /**
     * Hides the spinner and both overlays. The listener hears onStarted every time this state is
     * entered.
     */
    @Override
    public void proceed(@NonNull VastPlayerState.Playing state) {
        super.proceed(state);
        progressView.setVisibility(GONE);
        buttonPanel.showPlaying();
        if (iconView != null) {
            iconView.hide();
        }
        if (companionView != null) {
            companionView.hide();
        }
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Paused state) {
        super.proceed(state);
        buttonPanel.showPaused();
    }

    /**
     * The companion impression is tracked only when a companion exists and has just been shown,
     * and the listener is then told the ad completed.
     */
    @Override
    public void proceed(@NonNull VastPlayerState.Completed state) {
        super.proceed(state);
        buttonPanel.showEnded();
        if (iconView != null) {
            iconView.hide();
        }
        if (companionView != null) {
            companionView.show();
            eventTracker.companionImpression();
        }
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Error state) {
        super.proceed(state);
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * Each call returns a new callbacks object, so its wasPaused flag starts out false.
     */
    @Nullable
    @Override
    protected Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new PlayerLifecycleCallbacks();
    }

    @Override
    public void onPlay() {
        vastPlayer.start();
    }

    @Override
    public void onPause() {
        vastPlayer.pause();
    }

    @Override
    public void onReplay() {
        vastPlayer.replay();
    }

    /**
     * The click is tracked with the current position and duration, and the listener is notified,
     * even if opening the URL failed.
     */
    @Override
    public void onInfo(@NonNull String clickThroughUrl) {
        openUrl(clickThroughUrl);
        eventTracker.click(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * For example, position 5000 with duration 15000 tracks a skip and then a close, while
     * position 15000 with duration 15000 tracks only the close.
     */
    @Override
    public void onClose() {
        final long currentPosition = vastPlayer.getCurrentPosition();
        final long totalDuration = vastPlayer.getDuration();
        // Closing before the end of the video counts as a skip
        if (currentPosition < totalDuration) {
            eventTracker.skip(currentPosition, totalDuration);
        }
        eventTracker.close(currentPosition, totalDuration);
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onClickThrough(@NonNull final String url) {
        // The companion click is tracked and forwarded even if no activity could open the URL.
        openUrl(url);
        eventTracker.companionClick();
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onIconClick(@NonNull String url) {
        // The icon click is tracked and forwarded even if no activity could open the URL.
        openUrl(url);
        eventTracker.iconClick();
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onShown() {
        eventTracker.iconImpression();
    }

    /**
     * A surface tap goes through the button panel's play() rather than calling vastPlayer.start()
     * directly.
     */
    @Override
    public void onClick(@NonNull final View v) {
        buttonPanel.play();
    }

    // Pauses playback with the activity and resumes it only if it was not paused before
    private class PlayerLifecycleCallbacks extends ActivityLifecycleCallbacksAdapter {
        /**
         * Records whether the player was already paused when the activity paused. For example, if
         * the user paused and then left the app, this is true and resuming does not restart
         * playback.
         */
        private boolean wasPaused;

        @Override
        public void onActivityResumed(@NonNull final Activity activity) {
            if (!wasPaused) {
                vastPlayer.start();
            }
        }

        @Override
        public void onActivityPaused(@NonNull final Activity activity) {
            // The state has to be read before pause(), because reading it afterwards would see the
            // pause made here.
            wasPaused = vastPlayer.isPaused();
            vastPlayer.pause();
        }
    }

    /**
     * create delegates to buildView, which passes the stored autoPlay flag into the constructor.
     * autoPlay is false unless setAutoPlay was called.
     */
    static public class VastVideoPlayerViewBuilder extends Builder<VastVideoPlayerViewBuilder, VideoVastPlayerView> {

        private boolean autoPlay;

        @Nullable
        @Override
        protected VideoVastPlayerView create(@NonNull Context context, @NonNull VastModel vastModel, @NonNull VastPlayer vastPlayer, @NonNull EventTracker eventTracker) {
            return buildView(context, vastModel, vastPlayer, eventTracker);
        }

        @NonNull
        @Override
        protected VastVideoPlayerViewBuilder self() {
            return this;
        }

        @Nullable
        protected VideoVastPlayerView buildView(@NonNull Context context, @NonNull VastModel vastModel, @NonNull VastPlayer vastPlayer, @NonNull EventTracker eventTracker) {
            final VideoVastPlayerView view = new VideoVastPlayerView(context, vastModel, vastPlayer, eventTracker, autoPlay);
            // Gives the built view a fixed resource id.
            view.setId(R.id.avo_video_vast_player_view);
            return view;
        }

        @NonNull
        VastVideoPlayerViewBuilder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }
    }

}
