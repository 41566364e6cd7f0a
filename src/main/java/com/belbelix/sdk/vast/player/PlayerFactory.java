/*
 * Creates VideoPlayer instances backed by ExoPlayer when ExoPlayerProvider can supply one, and by
 * MediaPlayer otherwise, then wraps each in MainThreadPlayer. The wrapper passes every control
 * call unchanged to the underlying player on the caller's thread. Listener callbacks, however, go
 * through a main-looper Handler, so listeners receive them on the main thread.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.player.exoplayer.ExoPlayerProvider;
import com.belbelix.sdk.vast.player.mediaplayer.MediaPlayerFactory;
import com.belbelix.sdk.vast.util.VASTLog;

/**
 * Factory class that builds VideoPlayer instances. It tries to use {@code ExoPlayer} if available (takes precedence), otherwise
 * it uses {@code MediaPlayer}.
 *
 */
class PlayerFactory {

	@NonNull
	private final Context appContext;

	PlayerFactory(@NonNull Context context) {
		// Keeps only the application context, so the factory does not hold on to the Context it
		// was given, such as an activity.
		this.appContext = context.getApplicationContext();
	}

	@NonNull
	private static VideoPlayer createBestPlayer(@NonNull Context context) {
		// A null result means ExoPlayer cannot be used, and MediaPlayerFactory is the fallback.
		final VideoPlayer exoPlayer = ExoPlayerProvider.create(context);
		if (exoPlayer != null) {
			VASTLog.d("Proceeding with [ExoPlayer]");
			return exoPlayer;
		} else {
			VASTLog.d("[ExoPlayer] is not available. Proceeding with [MediaPlayer]");
			return MediaPlayerFactory.create(context);
		}
	}

	/**
	 * Creates a new player instance depending on runtime environment
	 *
	 * @return A new instance of VideoPlayer
	 */
	@NonNull
	VideoPlayer create() {
		// Each call picks a backend afresh and returns a new wrapper; no instance is shared
		// between calls.
		return new MainThreadPlayer(createBestPlayer(appContext));
	}

	private static class MainThreadPlayer implements VideoPlayer {

		@NonNull
		private final VideoPlayer player;

		private MainThreadPlayer(@NonNull VideoPlayer player) {
			this.player = player;
		}

		@Override
		public float getVolume() {
			return player.getVolume();
		}

		@Override
		public void setVolume(@FloatRange(from = 0, to = 1) float value) {
			player.setVolume(value);
		}

		@Override
		public void seekTo(long millis) {
			player.seekTo(millis);
		}

		@Override
		public void setVideoUri(@NonNull Uri videoUri) {
			player.setVideoUri(videoUri);
		}

		@Override
		public void setSurface(@Nullable Surface surface) {
			player.setSurface(surface);
		}

		@Override
		public void setListener(@NonNull VideoPlayerListener listener) {
			// Each call wraps the listener with a new Handler on the main looper; the underlying
			// player only ever sees the wrapper.
			player.setListener(new MainThreadListener(listener, new Handler(Looper.getMainLooper())));
		}

		@Override
		public void prepare() {
			player.prepare();
		}

		@Override
		public void play() {
			player.play();
		}

		@Override
		public void pause() {
			player.pause();
		}

		@Override
		public void release() {
			player.release();
		}

		@Override
		public void stop() {
			player.stop();
		}

		@Override
		public long getCurrentPosition() {
			return player.getCurrentPosition();
		}

		@Override
		public long getDuration() {
			return player.getDuration();
		}

		private static class MainThreadListener implements VideoPlayerListener {

			@NonNull
			private final VideoPlayerListener listener;
			@NonNull
			private final Handler handler;

			private MainThreadListener(@NonNull VideoPlayerListener listener, @NonNull Handler handler) {
				this.listener = listener;
				this.handler = handler;
			}

			@Override
			public void onError(@NonNull final PlayerError error) {
				// Always posts, even when already on the main thread, so the callback runs later
				// from the looper queue rather than inline; posts from one listener run in the
				// order they were made.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(error);
					}
				});
			}

			@Override
			public void onPlaybackCompleted() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPlaybackCompleted();
					}
				});
			}

			@Override
			public void onVideoPrepared() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onVideoPrepared();
					}
				});
			}

			@Override
			public void onVideoSizeChanged(final int width, final int height) {
				// Width and height are final so the posted Runnable keeps the values as they were
				// at the time of the call.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onVideoSizeChanged(width, height);
					}
				});
			}
		}
	}
}
