package com.belbelix.sdk.mediation;

/**
 * Ad sizes in dp; the interstitial takes the screen's size instead.
 */
public enum BannerSize {
    BANNER_SIZE_320x50(320, 50),
    BANNER_SIZE_728x90(728, 90),
    BANNER_SIZE_300x250(300, 250),
    BANNER_SIZE_468x60(468, 60),
    BANNER_SIZE_160x600(160, 600),
    BANNER_SIZE_300x50(300, 50),
    /**
     * 0×0 is a marker: the interstitial takes the screen size instead.
     */
    BANNER_SIZE_INTERSTITIAL(0, 0);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
