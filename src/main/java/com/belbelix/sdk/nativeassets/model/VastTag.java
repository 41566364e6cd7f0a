package com.belbelix.sdk.nativeassets.model;

import android.support.annotation.Nullable;

/**
 * The VAST document that a native ad's video comes from.
 */
public interface VastTag {

    /**
     * May be null, so callers check before parsing it.
     */
    @Nullable
    String getXml();
}
