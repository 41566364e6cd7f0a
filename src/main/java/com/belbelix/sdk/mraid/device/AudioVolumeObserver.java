/*
 * Watches system settings and reports the music stream's volume to a listener as a percentage.
 * startObserving first drops any earlier registration, then registers one VolumeChangeObserver on
 * Settings.System.CONTENT_URI with descendants included. stopObserving unregisters it. The
 * volumeObserver field holds at most one registration at a time. When no AudioManager is
 * available, the listener gets a single -1 and nothing is registered.
 */
package com.belbelix.sdk.mraid.device;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;

public class AudioVolumeObserver
{

    private final Context context;
    private VolumeChangeObserver volumeObserver;

    public AudioVolumeObserver(@NonNull Context context)
    {
        this.context = context;
    }

    public void startObserving(@NonNull VolumeListener listener)
    {
        // Without this step, a second start would leave the first observer registered and lost.
        stopObserving();

        // A Handler made with no arguments uses the calling thread's Looper, so onChange runs on
        // that thread; a thread without a Looper throws here.
        final Handler handler = new Handler();
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
        {
            volumeObserver = new VolumeChangeObserver(handler, audioManager, AudioManager.STREAM_MUSIC, listener);
            context.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, volumeObserver
            );
        }
        else
        {
            // -1 lies outside the 0 to 100 range that onChange reports, so a listener can tell
            // that no volume is available.
            listener.onVolumeChanged(-1f);
        }
    }

    public void stopObserving()
    {
        if (volumeObserver == null)
        {
            return;
        }
        context.getContentResolver().unregisterContentObserver(volumeObserver);
        // Clearing the field makes a repeated stopObserving call do nothing.
        volumeObserver = null;
    }


    /**
     * Any system setting change triggers onChange, so it reports only when the stream volume
     * differs from the last value seen.
     */
    private static class VolumeChangeObserver extends ContentObserver
    {
        private final AudioManager audioManager;
        private final int streamType;
        private final VolumeListener listener;

        private int lastVolume;
        private int maxVolume;

        public VolumeChangeObserver(@NonNull Handler handler,
                @NonNull AudioManager audioManager,
                int streamType,
                @NonNull VolumeListener listener)
        {
            super(handler);
            this.audioManager = audioManager;
            this.streamType = streamType;
            this.listener = listener;

            // The baseline is read at construction, so a first change that leaves the volume
            // unchanged reports nothing; the maximum is read only once.
            this.lastVolume = audioManager.getStreamVolume(streamType);
            this.maxVolume = audioManager.getStreamMaxVolume(streamType);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            int currentVolume = audioManager.getStreamVolume(streamType);

            if (currentVolume != lastVolume)
            {
                lastVolume = currentVolume;
                // For example, current 7 with max 15 gives 7 / 15 * 100 = 46.67; the cap at 100
                // covers a current value above the stored maximum.
                final float deviceVolume = (float) currentVolume / maxVolume * 100f;
                listener.onVolumeChanged(deviceVolume > 100f ? 100f : deviceVolume);
            }
        }
    }

    public interface VolumeListener
    {
        void onVolumeChanged(float deviceVolumePercentage);
    }
}
