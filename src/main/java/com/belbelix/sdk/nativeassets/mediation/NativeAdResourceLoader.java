/*
 * Only one load runs at a time: load releases any earlier loader before starting, so only the
 * newest request reaches its listener. ImagesLoadable does the work. It fetches the icon, the
 * cover image and the AdChoices icon one after another with one HttpClient. It then swaps its
 * result for a copy of the ad data whose images carry their pictures. If any image cannot be
 * fetched or decoded, the whole load fails through onFailedToLoad. Images without a URL are kept
 * as they are.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.network.http.ResponseContentFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads the images of a native ad (icon, cover image, AdChoices icon) off the UI thread and
 * hands back the ad data with their pictures.
 */
public class NativeAdResourceLoader {

    @NonNull
    private final Context context;
    @Nullable
    private Loader loader;

    public NativeAdResourceLoader(@NonNull Context context) {
        this.context = context;
    }

    public void load(@NonNull NativeAdData.AdData adData, @NonNull final Listener listener) {
        release();
        final ImagesLoadable loadable = new ImagesLoadable(context, adData);
        loader = new Loader("Belbelix_NativeAdResources");
        loader.startLoading(loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loaded) {
                // This reads the loadable's result, which load() has by now replaced with the copy
                // holding the pictures.
                listener.onAllResourceLoaded(loadable.result);
            }

            // A canceled load, as after release or a newer call to load, tells the listener
            // nothing.
            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loaded) {
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loaded, @NonNull IOException e) {
                // This receives the IOException from whichever image failed. Pictures already
                // fetched before it are not handed back.
                listener.onFailedToLoad(e);
            }
        });
    }

    /**
     * Stops the download; its listener hears nothing more.
     */
    public void release() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    public interface Listener {
        void onAllResourceLoaded(@NonNull NativeAdData.AdData adData);

        void onFailedToLoad(@NonNull IOException exception);
    }

    private static final class ImagesLoadable implements Loader.Loadable {

        @NonNull
        private final Context context;
        /**
         * Starts as the ad data passed in and is replaced once by load(). It is volatile because
         * the loading side writes it and the callback reads it.
         */
        @NonNull
        private volatile NativeAdData.AdData result;
        /**
         * Set by cancelLoad and reported back to the Loader through isLoadCanceled.
         */
        private volatile boolean canceled;

        ImagesLoadable(@NonNull Context context, @NonNull NativeAdData.AdData adData) {
            this.context = context;
            this.result = adData;
        }

        @Override
        public void cancelLoad() {
            canceled = true;
        }

        @Override
        public boolean isLoadCanceled() {
            return canceled;
        }

        @Override
        public void load() throws IOException {
            final HttpClient client = new HttpClient();
            // Takes a snapshot of the input before result is overwritten, so every image is read
            // from the original data.
            final NativeAdData.AdData data = result;
            // newBuilder carries title, text, call to action, rating and VAST tag over unchanged.
            // If any fetch throws, it happens before the assignment, so result stays the input.
            result = data.newBuilder()
                    .setIcon(fetch(client, data.icon))
                    .setImage(fetch(client, data.image))
                    .setAdChoice(data.adChoice == null ? null
                            : new NativeAdData.AdData.AdChoice(fetch(client, data.adChoice.icon), data.adChoice.clickUrl))
                    .build();
        }

        private NativeAdData.AdData.Image fetch(@NonNull HttpClient client, @Nullable NativeAdData.AdData.Image image)
                throws IOException {
            // Absent images, and images without a URL, pass through as they are. For example, an
            // ad with no cover image keeps image null and still loads.
            if (image == null || image.url == null) {
                return image;
            }
            final Drawable drawable = client.execute(new HttpRequest.Builder().setUrl(image.url).build(),
                    new ResponseContentFactory<Drawable>() {
                        @NonNull
                        @Override
                        public ResponseContent<Drawable> create(int statusCode, @NonNull InputStream body) {
                            // Only 2xx bodies are decoded. Any other status, or a body
                            // BitmapFactory cannot decode, gives a null bitmap and so a null
                            // picture.
                            final Bitmap bitmap = statusCode >= 200 && statusCode < 300 ? BitmapFactory.decodeStream(body) : null;
                            final Drawable picture = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
                            return new ResponseContent<Drawable>() {
                                @Override
                                public Drawable getContent() {
                                    return picture;
                                }
                            };
                        }
                    }).getContent();
            // A null picture from either case fails the whole load, and the message names the URL.
            if (drawable == null) {
                throw new IOException("Cannot load image " + image.url);
            }
            // The URL and pixel size are kept; only the drawable is added.
            return image.withDrawable(drawable);
        }
    }
}
