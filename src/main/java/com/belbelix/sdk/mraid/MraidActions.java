/*
 * Declares the commands an MRAID creative can request, which MraidJsDriver.handleCommand calls
 * after parsing a command URL; the property setters receive parsed values instead of performing an
 * action.
 */
package com.belbelix.sdk.mraid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mraid.model.ResizeProperties;

import java.util.Map;

public interface MraidActions {
    void expand(@Nullable String url);

    void close();

    void unload();

    void resize();

    void open(String url);

    void playVideo(String url);

    void storePicture(String url);

    void createCalendarEvent(String eventJSON);

    void onSetResizeProperties(@NonNull ResizeProperties properties);

    void onSetExpandProperties(Map<String, String> params);

    void onSetOrientationProperties(Map<String, String> params);

    void onAddEventListener(String event);

    void onRemoveAllEventListeners(String event);
}
