/*
 * Supplies an ExoPlayer DefaultExtractorsFactory through reflection; create returns null if the
 * class is missing.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.ExtractorsFactorySpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

final class DefaultExtractorsFactorySpec implements ExtractorsFactorySpec {

    private DefaultExtractorsFactorySpec() {
    }

    @Nullable
    static DefaultExtractorsFactorySpec create() {
        if (!isAvailable()) {
            return null;
        }
        return new DefaultExtractorsFactorySpec();
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.extractor.DefaultExtractorsFactory");
    }

    @NonNull
    @Override
    public Object get() throws ReflectiveOperationException {
        // Builds a fresh factory with the no-argument constructor on every call and keeps nothing.
        return ReflectUtils.newInstanceNoArgs("com.google.android.exoplayer2.extractor.DefaultExtractorsFactory");
    }
}
