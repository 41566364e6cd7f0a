/*
 * Parses the raw VAST text on the loader's worker thread through Vast.process. It then has the
 * model processor pick the media file, icons and companion ads, and publishes the result for
 * getVastModel() to read afterwards. The cancel flag and the model are volatile, so a thread other
 * than the loading one sees their latest values.
 */
package com.belbelix.sdk.video.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaFileMatcherFactory;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

/**
 * Parses a VAST document, wrappers included, into the model of the ad on the loader's thread. A
 * document that cannot be parsed or holds no playable media fails the load.
 */
public class VastLoader implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final String vast;
    /**
     * Stays null until a load succeeds; a failed load leaves whatever value it held before.
     */
    @Nullable
    private volatile VastModel vastModel;
    /**
     * Set by cancelLoad() and read back only through isLoadCanceled().
     */
    private volatile boolean canceled;

    public VastLoader(@NonNull Context context, @NonNull String vast) {
        this.context = context;
        this.vast = vast;
    }

    @Nullable
    public VastModel getVastModel() {
        return vastModel;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException {
        final VastModel model = VastModel.Processor.prepare(Vast.process(vast),
                new MediaPicker(context, new MediaFileMatcherFactory()),
                new IconPicker(),
                new CompanionAdPicker(context));
        // A null model and a model without video end in the same IOException, so the loader
        // reports either one as a failed load.
        if (model == null || !model.hasVideo()) {
            throw new IOException("No playable media file in the VAST document");
        }
        // Written last, so a reader can never get a model that failed the check above.
        vastModel = model;
    }
}
