/*
 * Bridges the native side and the mraid JavaScript object in both directions. Outbound, each fire
 * and set method formats a script string and hands it to executeJs, which runs it in the attached
 * MraidWebView; calls made before setWebView are dropped. Inbound, handleCommand parses a command
 * URL from the creative and calls the matching MraidActions method. Feature support is collected
 * with addSupportedFeatures and only pushed to the page when setSupportedFeatures runs, so
 * features must be added first.
 */
package com.belbelix.sdk.mraid;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.Log;

import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.belbelix.sdk.mraid.internal.UrlParser;
import com.belbelix.sdk.mraid.model.OrientationProperties;
import com.belbelix.sdk.mraid.model.ResizeProperties;
import com.belbelix.sdk.mraid.model.ViewBounds;
import com.belbelix.sdk.mraid.model.ViewConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class MraidJsDriver {

    private MraidWebView webView;
    /**
     * Fixed list of features reported to the page; a name passed to addSupportedFeatures that is
     * not here is never reported.
     */
    private String[] supportedFeatures;
    private ViewConfig stateStore;
    /**
     * Names enabled by the host; a lookup here decides true or false for each entry of
     * supportedFeatures, and duplicates collapse.
     */
    private HashSet<String> enabledFeatures;
    @NonNull
    public MraidActions commands;

    public MraidJsDriver(@NonNull MraidActions commands) {
        this.commands = commands;
        this.supportedFeatures = new String[]{
                "storePicture",
                "inlineVideo",
                "sms",
                "tel",
                "calendar",
                "location",
                "vpaid"
        };
        this.stateStore = new ViewConfig();

        enabledFeatures = new HashSet<>(10);
    }

    public void setWebView(MraidWebView webView) {
        this.webView = webView;
    }

    /**
     * Maps android.util.Log priorities to mraid levels: VERBOSE and DEBUG both become DEBUG, and
     * ASSERT or any unknown value turns logging off with NONE.
     */
    public void setLogLevel(int logLevel) {
        switch (logLevel) {
            case Log.DEBUG:
            case Log.VERBOSE:
                executeJs("mraid.logLevel = mraid.LogLevelEnum.DEBUG;");
                break;
            case Log.INFO:
                executeJs("mraid.logLevel = mraid.LogLevelEnum.INFO;");
                break;
            case Log.WARN:
                executeJs("mraid.logLevel = mraid.LogLevelEnum.WARNING;");
                break;
            case Log.ERROR:
                executeJs("mraid.logLevel = mraid.LogLevelEnum.ERROR;");
                break;
            case Log.ASSERT:
            default:
                executeJs("mraid.logLevel = mraid.LogLevelEnum.NONE;");
                break;
        }
    }

    public void fireErrorEvent(String message, String action) {
        executeJs(String.format(Locale.getDefault(), "mraid.fireErrorEvent('%s', '%s');", message, action));
    }

    public void fireReadyEvent() {
        executeJs("mraid.fireReadyEvent();");
    }

    @UiThread
    public void fireStateChangeEvent(String state) {
        executeJs(String.format(Locale.getDefault(), "mraid.fireStateChangeEvent('%s');", state));
    }

    public void fireExposureChangeEvent(float percentage, ViewBounds rect) {
        // Locale.US keeps a dot as decimal separator so the number parses in JavaScript, e.g. 80.5
        // becomes 80.500000; the rect is inserted through its string form.
        executeJs(String.format(Locale.US, "mraid.fireExposureChangeEvent(%f, %s, null);", percentage, rect));
    }

    public void fireAudioVolumeChangeEvent(float percentage) {
        executeJs(String.format(Locale.US, "mraid.fireAudioVolumeChangeEvent(%f);", percentage));
    }

    public void fireViewableChangeEvent(boolean isViewable) {
        // The boolean is sent as the quoted string 'true' or 'false'.
        executeJs(String.format(Locale.getDefault(), "mraid.fireViewableChangeEvent('%s');", String.valueOf(isViewable)));
    }

    void setPlacementType(String placementType) {
        executeJs("mraid.setPlacementType('" + placementType + "');");
    }

    void setSupportedFeatures() {
        // Emits one setSupports call per entry, seven in all, each true only if that name was
        // enabled.
        for (String feature : supportedFeatures) {
            executeJs(String.format("mraid.setSupports('%s', %s);", feature, enabledFeatures.contains(feature) ? "true" : "false"));
        }
    }

    public void addSupportedFeatures(@NonNull String... features) {
        enabledFeatures.addAll(Arrays.asList(features));
    }

    public void setOrientationProperties(@NonNull OrientationProperties properties) {
        executeJs(String.format("mraid.setOrientationPropertiesFromNative('%s', '%s');",
                String.valueOf(properties.allowOrientationChange), properties.forceOrientation));
    }

    /**
     * Without a web view the script is silently dropped; MraidWebView also skips empty scripts and
     * scripts sent after destroy.
     */
    void executeJs(String js) {
        if (webView != null) {
            webView.evaluateScript(js);
        }
    }

    @UiThread
    public void handleCommand(@NonNull String url) {
        MRAIDLog.d("MRAIDJsDriver", "parseCommandUrl(" + url + ")");

        // A null result from the parser leaves the URL ignored.
        Map<String, String> params = UrlParser.parse(url);
        if (params != null) {
            try {
                // If the command key is absent the switch on null throws, and the catch below
                // prints it, so no action runs; unknown commands fall to default and do nothing.
                switch (params.get("command")) {
                    case "close":
                        commands.close();
                        break;
                    case "unload":
                        commands.unload();
                        break;
                    case "resize":
                        commands.resize();
                        break;
                    case "expand":
                        commands.expand(params.get("url"));
                        break;
                    case "open":
                        commands.open(params.get("url"));
                        break;
                    case "playVideo":
                        commands.playVideo(params.get("url"));
                        break;
                    case "storePicture":
                        commands.storePicture(params.get("url"));
                        break;
                    case "createCalendarEvent":
                        commands.createCalendarEvent(params.get("eventJSON"));
                        break;
                    case "addEventListener":
                        commands.onAddEventListener(params.get("event"));
                        break;
                    case "setOrientationProperties":
                        // Orientation and expand properties are passed as the whole raw parameter
                        // map for the actions to read.
                        commands.onSetOrientationProperties(params);
                        break;
                    case "setResizeProperties":
                        // A null from the parser is sent back to the page as an error event naming
                        // setResizeProperties, and the actions are not called.
                        ResizeProperties resizeProperties = new
                                ResizeProperties.ResizePropertiesParser(params).toResizeProperties();
                        if (resizeProperties != null) {
                            commands.onSetResizeProperties(resizeProperties);
                        } else {
                            fireErrorEvent("Missing one or more required parameters", "setResizeProperties");
                        }
                        break;
                    case "setExpandProperties":
                        commands.onSetExpandProperties(params);
                        break;
                    case "removeEventListener":
                        commands.onRemoveAllEventListeners(params.get("event"));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
