/*
 * Stand-in for the device's video hardware, for tests and the example only: it is not part of the
 * SDK. Robolectric's MediaPlayer plays nothing by itself and its SurfaceView never gets a surface,
 * so this tells the MediaPlayer how long a media URL plays, and brings a view's surface up or
 * takes it away.
 */
package com.belbelix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public final class VideoDevice {

    private VideoDevice() {
    }

    /** The media of this URL plays for the given time. */
    public static void mediaPlays(String url, int durationMillis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** The view's surface comes up. */
    public static void surfaceReady(SurfaceView surfaceView) {
        final Surface surface = new Surface();
        final SurfaceHolder device = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            // Only surfaceCreated is called here, whereas Android always follows it with at least
            // one surfaceChanged call.
            callback.surfaceCreated(device);
        }
    }

    /** The view's surface goes away. */
    public static void surfaceGone(SurfaceView surfaceView) {
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }
}
