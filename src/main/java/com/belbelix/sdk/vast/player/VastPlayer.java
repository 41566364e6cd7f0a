package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.belbelix.sdk.vast.util.VASTLog;

/**
 * The actual controller and reporter for a VAST video
 * player.
 */

public class VastPlayer implements VideoPlayer.VideoPlayerListener {

	public interface ProgressListener {

		/**
		 * Called when the video's playback progresses. Each time the {@link VastPlayer}'s internal
		 * {@link TinyScheduler scheduler} offers a tick. Implementations should NOT block at all.
		 *
		 * @param currentMillis the current millis, as returned by {@link VastPlayer#getCurrentPosition()}
		 * @param totalMillis   the video duration (total millis), as returned by {@link VastPlayer#getDuration()}.
		 *                      If this value is less than 0, it means <i>The duration of the file
		 *                      cannot be determined (@Link <a href=https://developer.android.com/reference/android/media/MediaPlayer.html#getDuration()>MediaPlayer.html#getDuration()</a>)</i>
		 */
		@UiThread
		void onVideoProgressChanged(long currentMillis,
									long totalMillis);
	}

	public interface StateListener {

		/**
		 * Proceeds with action based on the change of the player's state
		 *
		 * @param loading a {@link VastPlayerState.Loading player state} object, representing the <i>Loading</i> state
		 */
		@UiThread
		void proceed(@NonNull VastPlayerState.Loading loading);

		/**
		 * Proceeds with action based on the change of the player's state
		 *
		 * @param error a {@link VastPlayerState.Error player state} object, representing the <i>Error</i> state
		 */
		@UiThread
		void proceed(@NonNull VastPlayerState.Error error);

		/**
		 * Proceeds with action based on the change of the player's state
		 *
		 * @param prepared a {@link VastPlayerState.Prepared player state} object, representing the <i>Prepared</i> state
		 */
		@UiThread
		void proceed(@NonNull VastPlayerState.Prepared prepared);

		/**
		 * Proceeds with action based on the change of the player's state
		 *
		 * @param playing a {@link VastPlayerState.Playing player state} object, representing the <i>Playing</i> state
		 */
		@UiThread
		void proceed(@NonNull VastPlayerState.Playing playing);

		/**
		 * Proceeds with action based on the change of the player's state
		 *
		 * @param paused a {@link VastPlayerState.Paused player state} object, representing the <i>Paused</i> state
		 */
		@UiThread
		void proceed(@NonNull VastPlayerState.Paused paused);

		/**
		 * Proceeds with action based on the change of the player's state
		 *
		 * @param completed a {@link VastPlayerState.Completed player state} object, representing the <i>Completed</i> state
		 */
		@UiThread
		void proceed(@NonNull VastPlayerState.Completed completed);
	}

	public interface VideoSizeListener {

		/**
		 * Called when the video size changes (like in media's {@link android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(MediaPlayer, int, int)}).
		 * It will be called at least once after the player is prepared (assuming the file has a video stream).
		 * The call is performed using the {@link android.os.Looper#getMainLooper() main looper}.
		 *
		 * @param width  the new video width
		 * @param height the new video height
		 */
		@UiThread
		void onVideoSizeChanged(int width,
								int height);
	}

	/**
	 * Bridges SurfaceView and TextureView lifecycles to the player. A new surface is attached and
	 * then playback resumes or preparation starts; destruction detaches it.
	 */
	private class SurfaceCallbacks implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

		@Override
		public void surfaceCreated(@NonNull SurfaceHolder holder) {
			setSurface(holder.getSurface());
			resumeOrPrepare();
		}

		@Override
		public void surfaceChanged(@NonNull SurfaceHolder holder,
								   int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
			setSurface(null);
		}

		@Override
		public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface,
											  int width, int height) {
			// The Surface wrapping the texture is released by setSurface once it is replaced.
			setSurface(new Surface(surface));
			resumeOrPrepare();
		}

		@Override
		public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface,
												int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
			setSurface(null);
			// True lets the TextureView release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
		}

	}

	@NonNull
	private final PlayerFactory playerFactory;

	@NonNull
	private final TinyScheduler scheduler;

	@NonNull
	private final VastPlayerStates stateRules;

	@Nullable
	@VisibleForTesting
	VideoPlayer player;

	@Nullable
	private VideoSizeListener sizeListener;

	@Nullable
	private StateListener stateListener;

	@Nullable
	@VisibleForTesting
	Surface surface;

	@Nullable
	@VisibleForTesting
	Uri uri;

	@NonNull
	private final SurfaceCallbacks surfaceCallbacks = new SurfaceCallbacks();

	/**
	 * Set when start() comes before both uri and surface exist. It is consumed by resumeOrPrepare
	 * when the surface or uri arrives.
	 */
	private boolean pendingStart;

	@NonNull
	private VastPlayerState state = new VastPlayerState.Idle();

	/**
	 * Public constructor
	 *
	 * @param playerFactory   a {@link PlayerFactory} provider
	 * @param scheduler       a {@link TinyScheduler internal scheduler}
	 * @param playerStateTree a final set of the internal state-machine's {@link VastPlayerStates state rules}
	 */
	public VastPlayer(
			@NonNull PlayerFactory playerFactory,
			@NonNull TinyScheduler scheduler,
			@NonNull VastPlayerStates playerStateTree) {
		this.playerFactory = playerFactory;
		this.scheduler = scheduler;
		this.stateRules = playerStateTree;
	}

	/**
	 * Maps player error type 0 to 401, 1 to 405, 2 to 402, and any other type to 900.
	 */
	private int toErrorCode(final int playerError) {
		switch (playerError) {
			case 0:
				return 401;
			case 1:
				return 405;
			case 2:
				return 402;
			default:
				return 900;
		}
	}

	private void setSurface(@Nullable Surface surface) {
		// The old surface is released only when a different one (or null) replaces it, so setting
		// the same surface again keeps it alive.
		if (this.surface != null && this.surface != surface) {
			// release the previous surface when it is replaced
			this.surface.release();
		}
		this.surface = surface;
		// Creates the player on first use, so a surface may arrive before the uri; a surface that
		// goes away when there is no player, as after release(), creates none.
		if (surface != null || player != null) {
			getPlayer().setSurface(surface);
		}
	}

	/*
	 * ----- Callbacks from the internal player ------
	 */

	@Override
	public void onVideoPrepared() {
		// Callbacks arrive on the main thread, because factory players post listener calls to the
		// main looper.
		setState(new VastPlayerState.Prepared());
	}

	@Override
	public void onPlaybackCompleted() {
		// Progress ticks stop before Completed is reported, so no tick follows the notification.
		scheduler.stop();
		setState(new VastPlayerState.Completed());
	}

	@Override
	public void onError(@NonNull PlayerError error) {
		scheduler.stop();
		final int errorCode = toErrorCode(error.getType());
		setState(new VastPlayerState.Error(errorCode));
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		if (sizeListener != null) {
			sizeListener.onVideoSizeChanged(width, height);
		}
	}

	private void setState(@NonNull VastPlayerState state) {
		// The state is stored even with no listener. A listener set later is not told the current
		// state.
		this.state = state;
		if (stateListener == null) {
			return;
		}
		this.state.accept(stateListener);
	}

	/**
	 * Builds a player with the default dependencies
	 *
	 * @param context the app's {@link Context}
	 * @return a new {@link VastPlayer}
	 */
	@NonNull
	public static VastPlayer buildDefault(@NonNull Context context) {
		return new VastPlayer(
				new PlayerFactory(context),
				new TinyScheduler(new Handler(Looper.getMainLooper())),
				new VastPlayerStates());
	}

	private void resumeOrPrepare() {
		// A deferred start() takes priority over preparing.
		if (pendingStart) {
			pendingStart = false;
			start();
		} else {
			prepareVideo();
		}
	}

	@VisibleForTesting
	void prepareVideo() {
		// Prepares only in Loading with a uri and a surface. Both the uri and the surface paths
		// call back here, so whichever arrives last triggers preparation.
		if (!stateRules.isLoadingOnly(state) || uri == null) {
			return;
		}
		if (surface == null) {
			return;
		}
		final VideoPlayer player = getPlayer();
		// Stops any earlier playback before the new uri is set.
		player.stop();
		player.setVideoUri(uri);
		player.prepare();
	}

	@NonNull
	@VisibleForTesting
	VideoPlayer getPlayer() {
		// Created lazily, with the listener set once. After release() nulls it, the next call
		// creates a fresh player.
		if (player == null) {
			player = playerFactory.create();
			player.setListener(this);
		}
		return player;
	}

	/*
	 * ----- Player Controls ------
	 */

	/**
	 * Gets the progress of the current video
	 *
	 * @return The progress of the current video, in milliseconds
	 */
	@IntRange(from = 0)
	public long getCurrentPosition() {
		// Outside the states isAnyState accepts, 0 is returned without asking the player.
		if (!stateRules.isAnyState(state)) {
			return 0;
		}
		return getPlayer().getCurrentPosition();
	}

	/**
	 * Gets the duration of the current video
	 *
	 * @return the duration of the current video, in milliseconds
	 * if no duration is available (for example, if streaming live content), -1 is returned.
	 */
	@IntRange(from = -1)
	public long getDuration() {
		// Before preparation, -1 matches the documented "no duration" value.
		if (!stateRules.isPreparedOrLater(state)) {
			return -1;
		}
		return getPlayer().getDuration();
	}

	/**
	 * Gets the volume multiplier, that is used to regulate the player playing
	 *
	 * @return the volume multiplier of the current player, in a range of 0 to 1 {@code (0 <= volume <= 1)}
	 */
	@FloatRange(from = 0, to = 1)
	public float getVolume() {
		return getPlayer().getVolume();
	}

	/**
	 * Returns whether the video player is paused or not
	 *
	 * @return true if player is back in <i>Pause</i> state, otherwise false (playing/finished)
	 */
	public boolean isPaused() {
		return VastPlayerStates.isPaused(state);
	}

	/**
	 * Pauses the player's playback
	 */
	@UiThread
	public void pause() {
		// Only playing or finished states can pause. The scheduler stops first, so no progress
		// tick follows the pause.
		if (!stateRules.isPlayingOrFinished(state)) {
			return;
		}
		scheduler.stop();
		getPlayer().pause();
		setState(new VastPlayerState.Paused());
	}

	/**
	 * Releases the {@link VastPlayer}'s internal player resources. Should be called
	 * whenever this {@link VastPlayer} will no longer be used.
	 */
	@UiThread
	public void release() {
		// Listeners are cleared before End is set, and End notifies nobody anyway.
		if (player != null) {
			player.release();
			player = null;
		}
		scheduler.destroy();
		stateListener = null;
		sizeListener = null;
		setState(new VastPlayerState.End());
	}

	/**
	 * Replays player's playback
	 */
	@UiThread
	public void replay() {
		// seekTo is ignored outside playable states, so start() may then resume from the current
		// position.
		seekTo(0);
		start();
	}

	/**
	 * Seek player's playback to some specific position.
	 *
	 * @param position the desired position to seek to
	 */
	@UiThread
	public void seekTo(@IntRange(from = 0) long position) {
		if (!stateRules.isPlayableState(state)) {
			return;
		}
		getPlayer().seekTo(position);
	}

	/**
	 * Registers a callback to be invoked when playback progress is changed.
	 *
	 * @param listener the listener to be notified
	 */
	@UiThread
	public void setProgressChangeListener(@Nullable final ProgressListener listener) {
		// Each call replaces the scheduler listener; a null listener still installs a tick that
		// does nothing. Position and duration are read at each tick.
		scheduler.setListener(new TinyScheduler.Listener() {

			@Override
			public void onTick() {
				if (listener == null) {
					return;
				}
				listener.onVideoProgressChanged(
						getCurrentPosition(),
						getDuration());
			}
		});
	}

	/**
	 * Registers a callback to be invoked when state changes.
	 *
	 * @param listener the listener to be notified
	 */
	@UiThread
	public void setStateChangeListener(@Nullable StateListener listener) {
		stateListener = listener;
	}

	/**
	 * Sets {@link SurfaceView} for playback
	 *
	 * @param videoSurface the {@link SurfaceView} to be used for video rendering
	 */
	@UiThread
	public void setSurfaceView(@NonNull SurfaceView videoSurface) {
		// The callback is added and never removed here.
		videoSurface.getHolder().addCallback(surfaceCallbacks);
	}

	/**
	 * Sets {@link TextureView} for playback.
	 *
	 * @param textureView the {@link TextureView} to be used for video rendering
	 */
	@UiThread
	public void setTextureView(@NonNull TextureView textureView) {
		textureView.setSurfaceTextureListener(surfaceCallbacks);
	}

	/**
	 * Sets {@link Uri} for playback
	 *
	 * @param videoUri the url of video which is going to be played or prepared
	 */
	@UiThread
	public void setUri(@Nullable Uri videoUri) {
		if (videoUri == null) {
			// A null uri reports Error 401 and keeps any previously stored uri.
			VASTLog.e("VAST video URI is null");
			setState(new VastPlayerState.Error(401));
			return;
		}
		uri = videoUri;
		// Loading is set before resumeOrPrepare so prepareVideo's Loading check passes. A deferred
		// start runs start() instead.
		setState(new VastPlayerState.Loading());
		resumeOrPrepare();
	}

	/**
	 * Registers a callback to be invoked when video size changes.
	 *
	 * @param listener the listener to be notified
	 */
	@UiThread
	public void setVideoSizeChangeListener(@Nullable VideoSizeListener listener) {
		sizeListener = listener;
	}

	/**
	 * Sets the volume multiplier, that is used to regulate the player playing
	 *
	 * @param volume the volume multiplier, in a range of 0 to 1 {@code (0 <= volume <= 1)}
	 */
	@UiThread
	public void setVolume(@FloatRange(from = 0, to = 1) float volume) {
		if (!stateRules.isValidState(state)) {
			return;
		}
		getPlayer().setVolume(volume);
	}

	/**
	 * Resumes or starts the video, based on <i>Pause</i> or not respectively
	 *
	 * @see VastPlayer#isPaused()
	 */
	@UiThread
	public void start() {
		// Before loading, start() is ignored entirely and no pending start is remembered.
		if (stateRules.isPastLoading(state)) {
			if (uri == null || surface == null) {
				pendingStart = true;
				return;
			}
			// Progress ticks start before playback begins.
			scheduler.start();
			getPlayer().play();
			// isPaused() is read before the state changes, so resuming is true only when leaving
			// Paused.
			setState(new VastPlayerState.Playing(isPaused()));
		}
	}
}
