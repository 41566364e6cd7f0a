/*
 * Hosts a VAST video player inside a RelativeLayout and turns player callbacks into tracking
 * events. Attaching to a window registers activity lifecycle forwarding, makes this view the
 * player's state, size and progress listener, and asks MediaUriLoader for the media Uri, which is
 * then handed to the player. When the player reports Prepared, a visibility tracker is created
 * whose filtered visible and invisible reports start and pause playback, and pauses and resumes of
 * the hosting activity stop and resume that tracker. Video size reports drive the surface size
 * that subclasses apply, and detaching undoes the registration and releases the tracker and the
 * player.
 */
package com.belbelix.sdk.vast.player.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mediation.HierarchyVisibilityChecker;
import com.belbelix.sdk.mediation.ViewVisibilityTracker;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.utils.ViewUtils;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

/**
 * Abstract class for adapting {@link VastPlayer} to {@link View} inheritance
 *
 * @param <L> type of the listener that the view tells its events
 */
public abstract class BaseVastPlayerView<L> extends RelativeLayout implements
        ViewVisibilityTracker.Listener,
        VastPlayer.ProgressListener,
        VastPlayer.StateListener,
        VastPlayer.VideoSizeListener,
        MediaUriLoader.UriReadyListener {

    /**
     * Shared by every instance; each visibility tracker built on Prepared uses this checker and
     * these options.
     */
    @NonNull
    private final static VisibilityChecker visibilityChecker = new HierarchyVisibilityChecker();
    @NonNull
    private final static VisibilityOptions visibilityOptions = new VisibilityOptions(50);

    /**
     * Released in clear(), which also runs when the view is detached.
     */
    @NonNull
    protected final VastPlayer vastPlayer;
    @NonNull
    protected final EventTracker eventTracker;
    @NonNull
    private final MediaUriLoader mediaUriLoader;
    /**
     * Set only from a Prepared state until the next release; null before that, after clear(), or
     * when the tracker factory returns null.
     */
    @Nullable
    private ViewVisibilityTracker visibilityTracker;
    /**
     * Video height divided by width, 0 until the first size report; it is used to fit the surface
     * to the screen.
     */
    private double aspectRatio;
    /**
     * The wrapper registered with the application on attach, kept so the same object can be passed
     * back on detach to unregister it.
     */
    @Nullable
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Constructor
     *
     * @param context     {@link Context} instance
     * @param vastModel   {@link VastModel} instance
     * @param vastPlayer  {@link VastPlayer} instance
     * @param eventTracker {@link EventTracker} instance
     */
    protected BaseVastPlayerView(@NonNull final Context context,
                                 @NonNull final VastModel vastModel,
                                 @NonNull final VastPlayer vastPlayer,
                                 @NonNull final EventTracker eventTracker) {
        super(context);
        this.eventTracker = eventTracker;
        this.vastPlayer = vastPlayer;
        // The loader owns the model and swaps it for a rebuilt copy once media caching finishes,
        // so later reads go through getVastModel().
        this.mediaUriLoader = new MediaUriLoader(vastModel);
    }

    /**
     * Sets the listener that the view tells its events; null stops them.
     */
    public abstract void setListener(@Nullable L listener);

    /**
     * Hook for subclasses to receive pause and resume of their own activity; the forwarder calls
     * it before touching the visibility tracker, and null means only the tracker is driven.
     */
    @Nullable
    protected Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return null;
    }

    /**
     * Identity comparison with the activity behind this view's context, so events from other
     * activities of the same application are ignored.
     */
    protected boolean isTargetActivity(@NonNull Activity activity) {
        return activity == ViewUtils.getActivity(getContext());
    }

    /**
     * Callbacks are registered application-wide; if no activity is found behind the context
     * nothing is registered and lifecycleCallbacks keeps its previous value.
     */
    private void registerLifecycleCallbacks() {
        final Activity activity = ViewUtils.getActivity(getContext());
        if (activity != null) {
            final Application application = activity.getApplication();
            lifecycleCallbacks = new ActivityLifecycleForwarder(getLifecycleCallbacks());
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Looks the activity up again instead of caching it, so unregistering depends on the context
     * still resolving to an activity at detach.
     */
    private void unregisterLifecycleCallbacks() {
        final Activity activity = ViewUtils.getActivity(getContext());
        if (activity != null) {
            final Application application = activity.getApplication();
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        registerLifecycleCallbacks();

        // Listeners are installed before the Uri is requested, so the player's callbacks after it
        // receives the Uri reach this view.
        vastPlayer.setStateChangeListener(this);
        vastPlayer.setVideoSizeChangeListener(this);
        vastPlayer.setProgressChangeListener(this);

        mediaUriLoader.setUriReadyListener(this);
        mediaUriLoader.resolveMediaUri();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterLifecycleCallbacks();

        // Releases the tracker and the player, so a detached view neither keeps playing nor keeps
        // tracking visibility.
        clear();
    }

    /**
     * Stops any playback and releases the resources attached to this view (player/view visibility tracker)
     */
    public void clear() {
        releaseVisibilityTracker();
        vastPlayer.release();
    }

    //region Video Surface Size

    /**
     * Updates video surface size given the current device screen size
     */
    private void updateVideoSurfaceSize() {
        // Without a known ratio (no video size yet, or a zero width giving infinity or NaN) nothing
        // is resized.
        if (!(aspectRatio > 0) || Double.isInfinite(aspectRatio)) {
            return;
        }
        // Fits the video inside the base size. Example: a 1080x1920 screen and a 1920x1080 video
        // give ratio 0.5625 and 1080*0.5625 = 607, so height becomes 607 and width stays 1080; on
        // a 1920x1080 screen the product is 1080, not above the height, so width becomes
        // 1080/0.5625 = 1920.
        int width = getBaseWidth();
        int height = getBaseHeight();
        if (height > (int) (width * aspectRatio)) {
            height = (int) (width * aspectRatio);
        } else {
            width = (int) (height / aspectRatio);
        }
        onAdjustVideoSurfaceSize(width, height);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen dimensions change with rotation, so the surface is refitted using the stored
        // ratio.
        updateVideoSurfaceSize();
    }

    /**
     * Receives the fitted size in pixels; subclasses apply it to their video surface.
     */
    protected abstract void onAdjustVideoSurfaceSize(int newWidth, int newHeight);

    /**
     * Defaults to the full display size; subclasses can override both getters to fit the video
     * into another area.
     */
    @Px
    protected int getBaseWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Px
    protected int getBaseHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    //endregion

    //region View Visibility Tracker

    @Override
    public void onViewVisible(@NonNull View view) {
        // Within this class this is the only place playback is started, so it begins only once the
        // filtered tracker reports the view visible.
        vastPlayer.start();
    }

    @Override
    public void onViewInvisible(@NonNull View view) {
        vastPlayer.pause();
    }

    //endregion

    //region Event Tracking

    @Override
    @CallSuper
    public void onVideoProgressChanged(long currentPositionMillis, long totalDurationMillis) {
        // currentProgressPercent should be a value between [0-4]
        if (currentPositionMillis < 0 || totalDurationMillis <= 0) {
            return;
        }
        // Example: 3000 of 10000 ms gives 1.2, truncated to 1, so firstQuartile fires; at the very
        // end the index is 4 and only progress is reported. Each quartile call repeats on every
        // progress update inside its range.
        final float currentProgressPercent = (int) (currentPositionMillis / (float) totalDurationMillis * 4);

        eventTracker.progress(currentPositionMillis, totalDurationMillis);

        if (currentProgressPercent == 0) {
            eventTracker.start(currentPositionMillis, totalDurationMillis);
        } else if (currentProgressPercent == 1) {
            eventTracker.firstQuartile(currentPositionMillis, totalDurationMillis);
        } else if (currentProgressPercent == 2) {
            eventTracker.midPoint(currentPositionMillis, totalDurationMillis);
        } else if (currentProgressPercent == 3) {
            eventTracker.thirdQuartile(currentPositionMillis, totalDurationMillis);
        }
    }

    /**
     * Loading needs no tracking event.
     */
    @Override
    public void proceed(@NonNull VastPlayerState.Loading state) {
    }

    @Override
    @CallSuper
    public void proceed(@NonNull VastPlayerState.Prepared state) {
        // Example: a player duration of 30500 ms against an expected 29000 ms differs by 1500, so
        // the error is reported; playback setup continues regardless.
        VastModel vastModel = getVastModel();
        if (vastModel != null && vastModel.mediaModel != null
                && Math.abs(vastPlayer.getDuration() - vastModel.mediaModel.expectedDurationMillis) >= 1000) {
            // 202: media duration differs from the expected one by a second or more
            eventTracker.error(202);
        }
        // A repeated Prepared would otherwise leave the previous tracker running beside the new
        // one.
        releaseVisibilityTracker();
        visibilityTracker = ViewVisibilityTracker.from(this, visibilityOptions, visibilityChecker);
        if (visibilityTracker == null) {
            // Without a tracker onViewVisible is never called, so nothing starts playback.
            return;
        }
        // The filter drops repeated reports of the same visibility so start and pause are not
        // reissued to the player.
        visibilityTracker.setListener(new ViewVisibilityFilter(this));
    }

    @Override
    @CallSuper
    public void proceed(@NonNull VastPlayerState.Playing state) {
        // Playing after a pause is tracked as resume; the first playing state is tracked as an
        // impression.
        if (state.resuming) {
            eventTracker.resume(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
        } else {
            eventTracker.impression(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
        }
    }

    @Override
    @CallSuper
    public void proceed(@NonNull VastPlayerState.Paused state) {
        eventTracker.pause(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
    }

    @Override
    @CallSuper
    public void proceed(@NonNull VastPlayerState.Completed state) {
        eventTracker.complete();
    }

    @Override
    @CallSuper
    public void proceed(@NonNull VastPlayerState.Error state) {
        eventTracker.error(state.errorCode);
    }

    private void releaseVisibilityTracker() {
        // Destroys the tracker, detaches the listener and nulls the field, so a second call, as
        // from clear() after an earlier release, does nothing.
        if (visibilityTracker != null) {
            visibilityTracker.destroy();
            visibilityTracker.setListener(null);
            visibilityTracker = null;
        }
    }

    //endregion

    //region UriReadyListener

    @Override
    public void onUriReady(@Nullable Uri uri) {
        // Runs on the main thread through the loader's posted callback; the Uri is null when no
        // media could be resolved.
        vastPlayer.setUri(uri);
    }

    //endregion

    //region VideoSizeChangeListener

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // Example: a 1280x720 video gives 720/1280 = 0.5625.
        aspectRatio = videoHeight / (double) videoWidth;
        updateVideoSurfaceSize();
    }

    //endregion

    @Nullable
    protected VastModel getVastModel() {
        // Returns the loader's current model, which after a media load ends is the rebuilt copy
        // carrying the final cache status.
        return mediaUriLoader.getVastModel();
    }

    /**
     * Registered for the whole application: it keeps only events of this view's activity, lets the
     * subclass callbacks run first, then stops or resumes the visibility tracker so visibility
     * reports follow the activity.
     */
    private class ActivityLifecycleForwarder extends ActivityLifecycleCallbacksAdapter {
        @Nullable
        private final Application.ActivityLifecycleCallbacks wrappedCallbacks;

        private ActivityLifecycleForwarder(@Nullable Application.ActivityLifecycleCallbacks wrappedCallbacks) {
            this.wrappedCallbacks = wrappedCallbacks;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (!isTargetActivity(activity)) {
                return;
            }
            if (wrappedCallbacks != null) {
                wrappedCallbacks.onActivityPaused(activity);
            }
            // Null before Prepared or after release, when there is nothing to stop.
            if (visibilityTracker != null) {
                visibilityTracker.stop();
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            if (!isTargetActivity(activity)) {
                return;
            }
            if (wrappedCallbacks != null) {
                wrappedCallbacks.onActivityResumed(activity);
            }
            if (visibilityTracker != null) {
                visibilityTracker.resume();
            }
        }
    }

    /**
     * Abstract class for creating a {@link BaseVastPlayerView}
     *
     * @param <T> builder class, on which methods should return
     * @param <R> type of the view, to build and return
     */
    public static abstract class Builder<T extends Builder<T, R>, R extends BaseVastPlayerView> {

        /**
         * All three values are required; build() returns null if any is missing.
         */
        @Nullable
        private VastModel model;
        @Nullable
        private VastPlayer player;
        @Nullable
        private EventTracker tracker;

        protected Builder() {
        }

        /**
         * Sets a {@link VastModel}
         *
         * @param vastModel a {@link VastModel} instance
         * @return this
         */
        @NonNull
        public T setVastModel(@Nullable VastModel vastModel) {
            this.model = vastModel;
            return self();
        }

        /**
         * Sets a {@link VastPlayer}
         *
         * @param vastPlayer a {@link VastPlayer} instance
         * @return this
         */
        @NonNull
        public T setVastPlayer(@Nullable VastPlayer vastPlayer) {
            this.player = vastPlayer;
            return self();
        }

        @NonNull
        public T setTracker(@Nullable EventTracker tracker) {
            this.tracker = tracker;
            return self();
        }

        /**
         * Builds a {@link BaseVastPlayerView}
         *
         * @param context {@link Context} instance
         * @return {@link BaseVastPlayerView} instance or null if {@link VastModel}
         * is not set or {@link VastPlayer} is not set or {@link EventTracker} is not set
         */
        @Nullable
        public R build(@NonNull Context context) {
            // A model without media has nothing to play, so it is rejected just like a missing
            // value.
            if (model == null || player == null || tracker == null
                    // extra prod-safe checks
                    || model.mediaModel == null) {
                return null;
            }
            return create(context, model, player, tracker);
        }

        /**
         * Returns the concrete builder so chained setters keep the subclass type.
         */
        @NonNull
        protected abstract T self();

        /**
         * Subclasses construct the concrete view here; build() has already checked every argument
         * for null.
         */
        @Nullable
        protected abstract R create(@NonNull Context context,
                                    @NonNull VastModel model,
                                    @NonNull VastPlayer player,
                                    @NonNull EventTracker tracker);
    }

}
