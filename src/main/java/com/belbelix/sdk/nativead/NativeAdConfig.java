/*
 * A deprecated holder for one optional NativeExpressAdSize, built through its Builder. The size
 * stays null unless a non-null value is set before build.
 */
package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@SuppressWarnings("DeprecatedIsStillUsed")
@Deprecated
public class NativeAdConfig {

    @Nullable
    public final NativeExpressAdSize size;

    private NativeAdConfig(@Nullable NativeExpressAdSize size) {
        this.size = size;
    }

    public static class Builder {

        @Nullable
        private NativeExpressAdSize size;

        public Builder() {
        }

        public @NonNull
        Builder setNativeExpressAdSize(@Nullable NativeExpressAdSize size) {
            // Passing null clears a size set earlier. The builder returns itself for chaining, and
            // each build call creates a new config from its current size.
            this.size = size;
            return this;
        }

        /**
         * Build an instance of {@link NativeAdConfig}
         *
         * @return A native ad config
         */
        public @NonNull
        NativeAdConfig build() {
            return new NativeAdConfig(size);
        }

    }

}
