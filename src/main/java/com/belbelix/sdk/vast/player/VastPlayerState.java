/*
 * States of a VAST player, delivered to a StateListener by double dispatch: each state's accept
 * calls the listener's proceed overload for its own type. Idle and End accept without calling the
 * listener, so those states are never reported.
 */
package com.belbelix.sdk.vast.player;

import android.support.annotation.NonNull;

public interface VastPlayerState {

	void accept(@NonNull VastPlayer.StateListener listener);

	class Idle implements VastPlayerState {

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			// do nothing
		}
	}

	class Loading implements VastPlayerState {

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			listener.proceed(this);
		}
	}

	class Prepared implements VastPlayerState {

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			listener.proceed(this);
		}
	}

	class Playing implements VastPlayerState {

		/**
		 * True when play started from the Paused state rather than as a first start, since
		 * VastPlayer passes isPaused() here.
		 */
		public final boolean resuming;

		Playing(final boolean resuming) {
			this.resuming = resuming;
		}

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			listener.proceed(this);
		}
	}

	class Paused implements VastPlayerState {

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			listener.proceed(this);
		}
	}

	class Error implements VastPlayerState {

		/**
		 * Set by VastPlayer from the mapped player error type, or to 401 for a null video URI.
		 */
		public final int errorCode;

		public Error(final int errorCode) {
			this.errorCode = errorCode;
		}

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			listener.proceed(this);
		}
	}

	class Completed implements VastPlayerState {

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			listener.proceed(this);
		}
	}

	class End implements VastPlayerState {

		@Override
		public void accept(@NonNull VastPlayer.StateListener listener) {
			// do nothing
		}
	}
}
