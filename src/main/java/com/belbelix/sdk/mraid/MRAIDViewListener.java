package com.belbelix.sdk.mraid;

/**
 * What an MRAIDView tells the ad that shows it.
 */
public interface MRAIDViewListener {

    void mraidViewLoaded(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    /**
     * Called when the bridge cannot be read or the page asks to unload.
     */
    void mraidViewUnload(MRAIDView mraidView);
}
