/*
 * Parses the impression and click URL lists of a show command into two read-only lists.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The URLs a show command wants hit: {"impressionUrls": [...], "clickUrls": [...]}; empty lists
 * when none.
 */
public class Callbacks {

    @NonNull
    public final List<String> impressionUrls;
    @NonNull
    public final List<String> clickUrls;

    private Callbacks(@NonNull List<String> impressionUrls, @NonNull List<String> clickUrls) {
        this.impressionUrls = impressionUrls;
        this.clickUrls = clickUrls;
    }

    @NonNull
    public static Callbacks fromJson(@Nullable JSONObject json) {
        // A null object gives two empty lists, and an object lacking either key gives an empty
        // list for that key.
        return json == null ? new Callbacks(Collections.<String>emptyList(), Collections.<String>emptyList())
                : new Callbacks(urls(json.optJSONArray("impressionUrls")), urls(json.optJSONArray("clickUrls")));
    }

    @NonNull
    private static List<String> urls(@Nullable JSONArray array) {
        final List<String> urls = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries keep their array order.
            urls.add(array.optString(i));
        }
        // Read-only, so a consumer cannot change the lists held here.
        return Collections.unmodifiableList(urls);
    }
}
