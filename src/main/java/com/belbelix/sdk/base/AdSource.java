package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Where the pools keep their ads, per ad unit id.
 *
 * @param <A> the public type of the ads
 * @param <W> the stored type
 */
public abstract class AdSource<A extends Ad, W extends A> {

    /**
     * Nullable, so callers must allow for no ad under that id.
     */
    @Nullable
    protected abstract Ad remove(@NonNull String adUnitId);
}
