package com.belbelix.sdk.nativeassets;

import com.belbelix.sdk.base.Ad;

/**
 * A native ad whose assets the app lays out itself, as NativeAssetsAdCache holds it.
 */
public interface NativeAssetsAd extends Ad {
}
