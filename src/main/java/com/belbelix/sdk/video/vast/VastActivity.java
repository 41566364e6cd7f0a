package com.belbelix.sdk.video.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.belbelix.sdk.vast.VideoAdPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.video.VideoAdPlayerViewFactory;
import com.belbelix.sdk.video.vpaid.VpaidPlayerViewFactory;

/**
 * Plays a video ad full screen and tells its PlaybackListener what happens. The model travels in
 * the intent; the listener, which cannot, is held here until the activity takes it.
 */
public class VastActivity extends Activity implements VideoAdPlayerViewListener {

    private static final String EXTRA_VAST_MODEL = "vastModel";
    private static final String EXTRA_CLOSE_BUTTON_ENABLED = "closeButtonEnabled";

    /**
     * A static slot that hands the listener over, since it cannot travel in the intent. A second
     * start() before onCreate replaces the first listener.
     */
    @Nullable
    private static PlaybackListener pendingListener;

    /**
     * Cleared once the ad has closed or failed, so nothing is reported after that.
     */
    @Nullable
    private PlaybackListener listener;

    /**
     * Shows the model full screen; a null model fails at once.
     */
    public static void start(@NonNull Context context, @Nullable VastModel vastModel, boolean closeButtonEnabled,
            @NonNull PlaybackListener listener) {
        if (vastModel == null) {
            listener.onError();
            return;
        }
        // Set before startActivity, so onCreate finds it.
        pendingListener = listener;
        // NEW_TASK lets a context that is not an activity start this activity.
        context.startActivity(new Intent(context, VastActivity.class)
                .putExtra(EXTRA_VAST_MODEL, vastModel)
                .putExtra(EXTRA_CLOSE_BUTTON_ENABLED, closeButtonEnabled)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The listener is taken and the slot cleared, so only this activity reports to it.
        listener = pendingListener;
        pendingListener = null;
        final VastModel vastModel = getIntent().getParcelableExtra(EXTRA_VAST_MODEL);
        final VideoPlayerViewProxy playerView = vastModel == null ? null : new VideoAdPlayerViewFactory()
                .setPlayerViewFactory(new VastPlayerViewFactory())
                .setPlayerViewFactory(new VpaidPlayerViewFactory())
                .createVideoPlayerView(this, vastModel, getIntent().getBooleanExtra(EXTRA_CLOSE_BUTTON_ENABLED, false));
        // A missing model, or no factory that can play it, ends the ad as an error.
        if (playerView == null) {
            onError();
            return;
        }
        playerView.setListener(this);
        setContentView(playerView.getView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the back key or the system ends the ad as a close does.
        onClosed();
    }

    @Override
    public void onStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onError() {
        // Cleared after reporting, so the onClosed from the onDestroy that follows finish()
        // reports nothing more.
        if (listener != null) {
            listener.onError();
            listener = null;
        }
        finish();
    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    @Override
    public void onClosed() {
        // Cleared after reporting, so a later onDestroy or a repeated close reports nothing more.
        if (listener != null) {
            listener.onClosed();
            listener = null;
        }
        finish();
    }

    /**
     * What happens to the ad on screen.
     */
    public interface PlaybackListener {
        void onClicked();

        void onStarted();

        void onCompleted();

        void onClosed();

        void onError();
    }
}
