/*
 * Wraps a SurfaceView in a BaseVastPlayerView so the VAST player renders into a native ad's media
 * area. The constructor binds the surface to the player and adds it full size and centered. The
 * size overrides let the base class fit the surface inside this view. Each proceed override lets
 * the base class handle a player state first, then forwards start, completion or error to the
 * listener. Taps on the surface become onClick. Instances come only from
 * NativeVastPlayerViewBuilder, because the constructor is private.
 */
package com.belbelix.sdk.nativead.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.listeners.NativeAdVastPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.player.ui.BaseVastPlayerView;
import com.belbelix.sdk.vast.player.ui.RelativeLayoutParams;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Plays a native ad's VAST video inside its media view, fitted to the view, and tells the listener
 * when it starts, ends, fails or is tapped.
 */
@SuppressLint("ViewConstructor")
public class NativeVastPlayerView extends BaseVastPlayerView<NativeAdVastPlayerViewListener>
        implements View.OnClickListener {

    @NonNull
    private final SurfaceView surfaceView;
    @Nullable
    private NativeAdVastPlayerViewListener listener;

    private NativeVastPlayerView(@NonNull Context context, @NonNull VastModel vastModel,
            @NonNull VastPlayer vastPlayer, @NonNull EventTracker eventTracker) {
        super(context, vastModel, vastPlayer, eventTracker);
        setId(R.id.avo_nativead_vast_player_view);
        surfaceView = new SurfaceView(context);
        // The click listener sits on the surface, so only taps on the video area reach onClick.
        surfaceView.setOnClickListener(this);
        // The player is bound to the surface as soon as it exists, so the view can show video as
        // soon as the builder returns it.
        vastPlayer.setSurfaceView(surfaceView);
        addView(surfaceView, new RelativeLayoutParams()
                .setWidth(MATCH_PARENT)
                .setHeight(MATCH_PARENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());
    }

    @Override
    public void setListener(@Nullable NativeAdVastPlayerViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAdjustVideoSurfaceSize(int newWidth, int newHeight) {
        // The layout params are replaced while CENTER_IN_PARENT is kept, so a smaller surface
        // stays centered. For example, 720x405 in a 720x720 view leaves about 157 pixels above and
        // below.
        surfaceView.setLayoutParams(new RelativeLayoutParams()
                .setWidth(newWidth)
                .setHeight(newHeight)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());
    }

    /**
     * The video fits the media view once it is laid out, the screen before that.
     */
    @Override
    protected int getBaseWidth() {
        return getWidth() > 0 ? getWidth() : super.getBaseWidth();
    }

    @Override
    protected int getBaseHeight() {
        // This follows the same rule as the width: height is 0 before the first layout, so the
        // base class's value is used until then.
        return getHeight() > 0 ? getHeight() : super.getBaseHeight();
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Playing state) {
        // The base class handles the state first, so the listener hears of the start only after
        // the view has reacted to it.
        super.proceed(state);
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Completed state) {
        // Completion reaches the listener only after the base class has processed the Completed
        // state.
        super.proceed(state);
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
     * With no listener set, a tap is ignored.
     */
    @Override
    public void onClick(@NonNull View v) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public static class NativeVastPlayerViewBuilder
            extends Builder<NativeVastPlayerViewBuilder, NativeVastPlayerView> {

        public NativeVastPlayerViewBuilder() {
        }

        @NonNull
        @Override
        protected NativeVastPlayerViewBuilder self() {
            return this;
        }

        /**
         * The base builder allows null here, but this builder always returns a view. It is the
         * only route to the private constructor.
         */
        @Nullable
        @Override
        protected NativeVastPlayerView create(@NonNull Context context, @NonNull VastModel model,
                @NonNull VastPlayer player, @NonNull EventTracker tracker) {
            return new NativeVastPlayerView(context, model, player, tracker);
        }
    }
}
