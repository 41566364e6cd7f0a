/*
 * Carries media caching results over the EventManager. The static send methods publish a loaded or
 * error event with the media URL in a Bundle; each subscriber instance keeps only the events for
 * its own URL and passes them to its listener. getEventActions names the two actions a subscriber
 * has to receive.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * Tells its listener when the media of one URL has been cached, or failed to be; events of other
 * media URLs are ignored.
 */
public class VastMediaLoadingEventSubscriber implements EventSubscriber {

    /**
     * The action names and Bundle keys are shared by the senders and onReceive; changing one side
     * alone stops delivery.
     */
    private static final String ACTION_LOADED = "com.belbelix.vast.media.loaded";
    private static final String ACTION_ERROR = "com.belbelix.vast.media.error";
    private static final String MEDIA_URL = "mediaUrl";
    private static final String CACHE_URL = "cacheUrl";
    private static final String MESSAGE = "message";

    @NonNull
    private final String mediaUrl;
    @Nullable
    private Listener listener;

    public VastMediaLoadingEventSubscriber(@NonNull String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    public static List<String> getEventActions() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to it.
        return Arrays.asList(ACTION_LOADED, ACTION_ERROR);
    }

    public static void sendLoaded(@NonNull Context context, @NonNull String mediaUrl, @NonNull String cacheUrl) {
        final Bundle data = new Bundle();
        data.putString(MEDIA_URL, mediaUrl);
        data.putString(CACHE_URL, cacheUrl);
        EventManager.getInstance().publish(context, ACTION_LOADED, data);
    }

    public static void sendError(@NonNull Context context, @NonNull String mediaUrl, @Nullable String message) {
        final Bundle data = new Bundle();
        data.putString(MEDIA_URL, mediaUrl);
        // A null message is stored as null and reaches the listener as null.
        data.putString(MESSAGE, message);
        EventManager.getInstance().publish(context, ACTION_ERROR, data);
    }

    @Override
    public void onReceive(@NonNull Context context, @Nullable String name, @Nullable Bundle data) {
        // Read once into a local so the null check and the call use the same listener even if
        // setListener runs in between.
        final Listener listener = this.listener;
        // Events for other URLs, events without data, and events arriving while no listener is set
        // are dropped, not queued; e.g. a subscriber for a.mp4 ignores a loaded event for b.mp4.
        if (listener == null || data == null || !mediaUrl.equals(data.getString(MEDIA_URL))) {
            return;
        }
        // An action other than these two is ignored.
        if (ACTION_LOADED.equals(name)) {
            listener.onLoaded(mediaUrl, data.getString(CACHE_URL));
        } else if (ACTION_ERROR.equals(name)) {
            listener.onError(mediaUrl, data.getString(MESSAGE));
        }
    }

    public interface Listener {
        void onLoaded(@NonNull String mediaUrl, @NonNull String cachedPath);

        void onError(@NonNull String mediaUrl, @Nullable String error);
    }
}
