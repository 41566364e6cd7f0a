package com.belbelix.sdk.base;

import android.support.annotation.Nullable;

/**
 * How many in-feed ads the server wants ready at once; null leaves the default.
 */
public class InFeedCapacity {

    /**
     * Each bound is null on its own when its key was absent. Nothing here checks min against max.
     */
    @Nullable
    public final Integer min;
    @Nullable
    public final Integer max;
    @Nullable
    public final Integer maxVideo;

    InFeedCapacity(@Nullable Integer min, @Nullable Integer max, @Nullable Integer maxVideo) {
        this.min = min;
        this.max = max;
        this.maxVideo = maxVideo;
    }
}
