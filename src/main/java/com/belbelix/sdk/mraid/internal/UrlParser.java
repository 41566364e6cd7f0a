package com.belbelix.sdk.mraid.internal;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the command URLs of the page's mraid object: mraid://command?name=value&...
 */
public final class UrlParser {

    public static final String SCHEME = "mraid";

    private UrlParser() {
    }

    /**
     * The command under "command" and the decoded parameters by name; null for a URL of another
     * scheme.
     */
    @Nullable
    public static Map<String, String> parse(@Nullable String url) {
        final Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || !SCHEME.equals(uri.getScheme())) {
            return null;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("command", uri.getHost());
        for (String name : uri.getQueryParameterNames()) {
            // Each value is decoded, and only the first of a repeated name is kept. A parameter
            // named "command" replaces the host.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
