/*
 * fromJson parses a server JSON object into an immutable AdData plus a destination URL, which
 * stays private and is used only by openDestinationUrl. AdData is built only through its Builder,
 * and newBuilder copies every field so a changed copy can be made, for example to attach
 * downloaded pictures to its images. An Image starts with a URL and an optional pixel size and
 * gains its Drawable later through withDrawable. Missing keys leave fields null rather than
 * failing, and nested images without a URL are dropped.
 */
package com.belbelix.sdk.nativeassets.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Logger;

import org.json.JSONObject;

/**
 * A native ad as the server sends it in a SHOW command's "nativeData": its assets, and where a
 * click leads.
 * <pre>
 * {"title", "text", "callToAction", "destinationUrl",
 *  "icon": {"url", "width", "height"}, "image": {"url", "width", "height"},
 *  "starRating": {"value", "scale"}, "adChoice": {"icon": {"url"}, "clickUrl"}, "vast": "&lt;VAST ..."}
 * </pre>
 */
public class NativeAdData {

    @NonNull
    public final AdData adData;
    @Nullable
    private final String destinationUrl;

    public NativeAdData(@NonNull AdData adData, @Nullable String destinationUrl) {
        this.adData = adData;
        this.destinationUrl = destinationUrl;
    }

    @NonNull
    public static NativeAdData fromJson(@NonNull JSONObject json) {
        // Optional sections: a missing object leaves its matching field null.
        final JSONObject rating = json.optJSONObject("starRating");
        final JSONObject adChoice = json.optJSONObject("adChoice");
        // The AdChoices entry is built only when its icon has a URL. An adChoice object holding
        // only clickUrl gives no AdChoice.
        final AdData.Image adChoiceIcon = adChoice == null ? null : AdData.Image.fromJson(adChoice.optJSONObject("icon"));
        // The null default means a missing "vast" key gives no Vast object at all.
        final String vast = json.optString("vast", null);
        // Each string asset is null when absent. A starRating without "scale" uses 5, and one
        // without "value" gets NaN from optDouble.
        return new NativeAdData(new AdData.Builder()
                .setTitle(json.optString("title", null))
                .setText(json.optString("text", null))
                .setCallToAction(json.optString("callToAction", null))
                .setIcon(AdData.Image.fromJson(json.optJSONObject("icon")))
                .setImage(AdData.Image.fromJson(json.optJSONObject("image")))
                .setStarRating(rating == null ? null : new AdData.Rating(rating.optDouble("value"), rating.optDouble("scale", 5)))
                .setAdChoice(adChoiceIcon == null ? null : new AdData.AdChoice(adChoiceIcon, adChoice.optString("clickUrl", null)))
                .setVastTag(vast == null ? null : new AdData.Vast(vast))
                .build(), json.optString("destinationUrl", null));
    }

    /**
     * Opens where a click on the ad leads.
     */
    public void openDestinationUrl(@NonNull Context context) {
        // Nothing happens for a null or empty URL, so an ad without a destination ignores the
        // click here.
        if (TextUtils.isEmpty(destinationUrl)) {
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the
            // application, start the viewer.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, the failure is only logged and the caller is not
            // told.
            Logger.warn("Cannot open " + destinationUrl);
        }
    }

    /**
     * A single step that receives a builder and returns one of the same type, so a change to a
     * builder can be passed around as a value.
     */
    public interface Setter<T> {
        @NonNull
        T set(@NonNull T builder);
    }

    /**
     * An immutable set of assets in which every field may be null. Changes are made by copying
     * through newBuilder.
     */
    public static class AdData {
        @Nullable
        public final String title;
        @Nullable
        public final String text;
        @Nullable
        public final String callToAction;
        @Nullable
        public final Image icon;
        @Nullable
        public final Image image;
        @Nullable
        public final Rating starRating;
        @Nullable
        public final AdChoice adChoice;
        @Nullable
        public final Vast vastTag;

        /**
         * The builder's values are copied into final fields, so later calls on the same builder do
         * not change an AdData already built.
         */
        private AdData(@NonNull Builder builder) {
            title = builder.title;
            text = builder.text;
            callToAction = builder.callToAction;
            icon = builder.icon;
            image = builder.image;
            starRating = builder.starRating;
            adChoice = builder.adChoice;
            vastTag = builder.vastTag;
        }

        @NonNull
        public Builder newBuilder() {
            return new Builder()
                    .setTitle(title)
                    .setText(text)
                    .setCallToAction(callToAction)
                    .setIcon(icon)
                    .setImage(image)
                    .setStarRating(starRating)
                    .setAdChoice(adChoice)
                    .setVastTag(vastTag);
        }

        /**
         * An image asset: url and size come from JSON, and drawable stays null until withDrawable
         * attaches a picture.
         */
        public static class Image {
            @Nullable
            public final String url;
            @Nullable
            public final Size sizePixels;
            @Nullable
            public final Drawable drawable;

            public Image(@Nullable String url, @Nullable Size sizePixels, @Nullable Drawable drawable) {
                this.url = url;
                this.sizePixels = sizePixels;
                this.drawable = drawable;
            }

            @Nullable
            static Image fromJson(@Nullable JSONObject json) {
                // An image needs a URL; without one the whole entry is dropped, whatever its size.
                if (json == null || json.optString("url", null) == null) {
                    return null;
                }
                // Size is set only when both keys exist. For example, {"url": u, "width": 100}
                // gives a null size, and a non-numeric width becomes 0 through optInt.
                final Size size = json.has("width") && json.has("height")
                        ? new Size(json.optInt("width"), json.optInt("height")) : null;
                // The URL is known to be present here, so the plain optString returns it.
                return new Image(json.optString("url"), size, null);
            }

            /**
             * The same image, with the picture it shows.
             */
            @NonNull
            public Image withDrawable(@Nullable Drawable drawable) {
                return new Image(url, sizePixels, drawable);
            }
        }

        /**
         * Pixel dimensions as sent by the server; they are not checked, so 0 or negative values
         * pass through.
         */
        public static class Size {
            public final int width;
            public final int height;

            public Size(int width, int height) {
                this.width = width;
                this.height = height;
            }
        }

        /**
         * A star rating out of scale; for example, value 4.5 with scale 5 means four and a half of
         * five stars.
         */
        public static class Rating {
            public final double value;
            public final double scale;

            public Rating(double value, double scale) {
                this.value = value;
                this.scale = scale;
            }
        }

        /**
         * The icon is non-null when built by fromJson, which creates an AdChoice only for an icon
         * with a URL; clickUrl may be null.
         */
        public static class AdChoice {
            @NonNull
            public final Image icon;
            @Nullable
            public final String clickUrl;

            public AdChoice(@NonNull Image icon, @Nullable String clickUrl) {
                this.icon = icon;
                this.clickUrl = clickUrl;
            }
        }

        /**
         * Holds raw VAST XML behind the VastTag interface; the XML is not parsed here.
         */
        public static class Vast implements VastTag {
            @Nullable
            public final String xml;

            public Vast(@Nullable String xml) {
                this.xml = xml;
            }

            @Nullable
            @Override
            public String getXml() {
                return xml;
            }
        }

        /**
         * A mutable collector for AdData: each setter returns the builder for chaining, and any
         * field left unset stays null.
         */
        public static class Builder {
            private String title;
            private String text;
            private String callToAction;
            private Image icon;
            private Image image;
            private Rating starRating;
            private AdChoice adChoice;
            private Vast vastTag;

            public Builder() {
            }

            public Builder setTitle(@Nullable String title) {
                this.title = title;
                return this;
            }

            public Builder setText(@Nullable String text) {
                this.text = text;
                return this;
            }

            public Builder setCallToAction(@Nullable String callToAction) {
                this.callToAction = callToAction;
                return this;
            }

            public Builder setIcon(@Nullable Image icon) {
                this.icon = icon;
                return this;
            }

            public Builder setImage(@Nullable Image image) {
                this.image = image;
                return this;
            }

            public Builder setStarRating(@Nullable Rating starRating) {
                this.starRating = starRating;
                return this;
            }

            public Builder setAdChoice(@Nullable AdChoice adChoice) {
                this.adChoice = adChoice;
                return this;
            }

            public Builder setVastTag(@Nullable Vast vastTag) {
                this.vastTag = vastTag;
                return this;
            }

            /**
             * Each call gives a new AdData holding the builder's current values.
             */
            @NonNull
            public AdData build() {
                return new AdData(this);
            }
        }
    }
}
