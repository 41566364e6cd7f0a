/*
 * Inflates the control layout and keeps one of the play, pause and replay buttons visible for the
 * playback state, chosen by showPlaying, showPaused or showEnded. The close button appears only
 * when closable, the info button only with a non-empty click-through URL. onClick dispatches taps
 * by view id: play and pause change the shown state and tell the play/pause listener, replay shows
 * the playing state and tells the replay listener, and close and info pass to their listeners.
 * Listeners are set only through the builder, and any of them may be null.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.video.R;

/**
 * The controls over the video: play, pause, replay, and close and info where they apply. It makes
 * itself visible when it first shows a state.
 */
@SuppressLint("ViewConstructor")
class VastButtonPanel extends FrameLayout implements View.OnClickListener {

    @NonNull
    private final View playButton;
    @NonNull
    private final View pauseButton;
    @NonNull
    private final View replayButton;
    @Nullable
    private final String clickThroughUrl;
    @Nullable
    private CloseListener closeListener;
    @Nullable
    private InfoListener infoListener;
    @Nullable
    private PlayPauseListener playPauseListener;
    @Nullable
    private ReplayListener replayListener;

    /**
     * Private so panels come from the builder, which sets the listeners right after this returns.
     */
    private VastButtonPanel(@NonNull Context context, @Nullable String clickThroughUrl, boolean closable) {
        super(context);
        // Attaches the layout to this panel so the lookups below find the buttons; the layout must
        // hold all five ids or the calls on them fail.
        LayoutInflater.from(context).inflate(R.layout.avo_video_vast_button_panel, this, true);
        this.clickThroughUrl = clickThroughUrl;
        playButton = findViewById(R.id.avo_video_vast_play);
        pauseButton = findViewById(R.id.avo_video_vast_pause);
        replayButton = findViewById(R.id.avo_video_vast_replay);
        final View closeButton = findViewById(R.id.avo_video_vast_close);
        final View infoButton = findViewById(R.id.avo_video_vast_info);
        closeButton.setVisibility(closable ? VISIBLE : GONE);
        // isEmpty treats null and "" alike, so both hide the info button.
        infoButton.setVisibility(TextUtils.isEmpty(clickThroughUrl) ? GONE : VISIBLE);
        // One listener for all five buttons; onClick tells them apart by id.
        for (View button : new View[]{playButton, pauseButton, replayButton, closeButton, infoButton}) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        final int id = v.getId();
        if (id == R.id.avo_video_vast_play) {
            play();
        } else if (id == R.id.avo_video_vast_pause) {
            pause();
        } else if (id == R.id.avo_video_vast_replay) {
            // The panel switches to the playing state before telling the listener, so it changes
            // even when no replay listener is set.
            showPlaying();
            if (replayListener != null) {
                replayListener.onReplay();
            }
        } else if (id == R.id.avo_video_vast_close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (id == R.id.avo_video_vast_info && infoListener != null && clickThroughUrl != null) {
            // Reached only with a listener and a URL, so onInfo never gets null.
            infoListener.onInfo(clickThroughUrl);
        }
    }

    /**
     * play and pause change the buttons and then tell the listener; showPlaying, showPaused and
     * showEnded change only the buttons and call no listener.
     */
    void play() {
        showPlaying();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    void pause() {
        showPaused();
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    void showPlaying() {
        show(pauseButton);
    }

    void showPaused() {
        show(playButton);
    }

    void showEnded() {
        show(replayButton);
    }

    /**
     * Shows the one button of the state, and the panel.
     */
    private void show(@NonNull View stateButton) {
        // Compared by identity, so after each call just one of the three is visible; e.g.
        // show(playButton) leaves play visible and pause and replay gone.
        playButton.setVisibility(stateButton == playButton ? VISIBLE : GONE);
        pauseButton.setVisibility(stateButton == pauseButton ? VISIBLE : GONE);
        replayButton.setVisibility(stateButton == replayButton ? VISIBLE : GONE);
        // The panel itself is visible after any state call, even if it was hidden before.
        setVisibility(VISIBLE);
    }

    /**
     * Collects the settings before the panel exists, since its constructor needs the URL and the
     * closable flag; listeners left unset stay null.
     */
    static class ButtonPanelBuilder {
        @Nullable
        private VastMediaModel mediaModel;
        /**
         * Defaults to false, so the close button is hidden unless setClosable(true) is called.
         */
        private boolean closable;
        @Nullable
        private CloseListener closeListener;
        @Nullable
        private InfoListener infoListener;
        @Nullable
        private PlayPauseListener playPauseListener;
        @Nullable
        private ReplayListener replayListener;

        ButtonPanelBuilder setMediaModel(@Nullable VastMediaModel mediaModel) {
            this.mediaModel = mediaModel;
            return this;
        }

        ButtonPanelBuilder setClosable(boolean closable) {
            this.closable = closable;
            return this;
        }

        ButtonPanelBuilder setCloseListener(CloseListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        ButtonPanelBuilder setInfoListener(InfoListener infoListener) {
            this.infoListener = infoListener;
            return this;
        }

        ButtonPanelBuilder setPlayPauseListener(PlayPauseListener playPauseListener) {
            this.playPauseListener = playPauseListener;
            return this;
        }

        ButtonPanelBuilder setReplayListener(ReplayListener replayListener) {
            this.replayListener = replayListener;
            return this;
        }

        @NonNull
        VastButtonPanel build(Context context) {
            // Without a media model there is no click-through URL, so the info button is hidden.
            final VastButtonPanel panel = new VastButtonPanel(context,
                    mediaModel == null ? null : mediaModel.videoClickThroughUrl, closable);
            // The listeners are copied onto the panel here; setting one on the builder after build
            // does not reach a panel already built.
            panel.closeListener = closeListener;
            panel.infoListener = infoListener;
            panel.playPauseListener = playPauseListener;
            panel.replayListener = replayListener;
            return panel;
        }
    }

    interface CloseListener {
        void onClose();
    }

    interface InfoListener {
        void onInfo(@NonNull String clickThroughUrl);
    }

    interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    interface ReplayListener {
        void onReplay();
    }
}
