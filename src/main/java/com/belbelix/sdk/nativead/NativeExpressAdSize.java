/*
 * A deprecated immutable pair of width and height. Its Builder collects both as nullable Integers
 * and produces a size only when both are present.
 */
package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@SuppressWarnings("DeprecatedIsStillUsed")
@Deprecated
public class NativeExpressAdSize {

    public final int width;
    public final int height;

    public NativeExpressAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static class Builder {

        @Nullable
        private Integer width;
        @Nullable
        private Integer height;

        public Builder() {
        }

        public @NonNull
        Builder setWidth(@Nullable Integer width) {
            this.width = width;
            return this;
        }

        public @NonNull
        Builder setHeight(@Nullable Integer height) {
            this.height = height;
            return this;
        }

        public @Nullable
        NativeExpressAdSize build() {
            // A missing dimension makes build return null rather than a partial size. For example,
            // setWidth(300) alone gives null, while adding setHeight(250) gives 300 by 250.
            // Unboxing happens only after both checks pass.
            if (width == null) {
                return null;
            }
            if (height == null) {
                return null;
            }
            return new NativeExpressAdSize(width, height);
        }

    }

}
