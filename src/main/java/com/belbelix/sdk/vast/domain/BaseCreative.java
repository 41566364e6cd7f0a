/*
 * Shared id, sequence and ad id for creatives, plus a self-typed builder base. Each setter stores
 * its value and returns getSelf(), so subclass builders can chain them. build() hands the three
 * stored values to the subclass's buildCreative, which decides whether a creative can be made. The
 * copy constructor reloads the values from an existing creative.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Common attributes for {@link LinearCreative}, {@link WrapperLinearCreative} and {@link CompanionAd}.
 */
abstract class BaseCreative {

    @Nullable
    final String id;

    @Nullable
    final Integer sequence;

    @Nullable
    final String adId;

    protected BaseCreative(@Nullable final String id,
                           @Nullable final Integer sequence,
                           @Nullable final String adId) {
        this.id = id;
        this.sequence = sequence;
        this.adId = adId;
    }

    abstract static class BaseCreativeBuilder<T extends BaseCreativeBuilder<T, R>, R extends BaseCreative> {

        @Nullable
        private String id;

        @Nullable
        private Integer sequence;

        @Nullable
        private String adId;

        BaseCreativeBuilder() {
        }

        BaseCreativeBuilder(@NonNull final BaseCreative creative) {
            this.id = creative.id;
            this.sequence = creative.sequence;
            this.adId = creative.adId;
        }

        /**
         * Subclasses return this, typed as their own builder, so chained setters keep the subclass
         * type.
         */
        @NonNull
        abstract T getSelf();

        @NonNull
        public T setSequence(@Nullable final Integer sequence) {
            this.sequence = sequence;
            return getSelf();
        }

        @NonNull
        public T setId(@Nullable final String id) {
            this.id = id;
            return getSelf();
        }

        @NonNull
        public T setAdId(@Nullable final String adId) {
            this.adId = adId;
            return getSelf();
        }

        @Nullable
        protected abstract R buildCreative(@Nullable final String id,
                                           @Nullable final Integer sequence,
                                           @Nullable final String adId);

        /**
         * Returns whatever buildCreative returns, including null when the subclass rejects its
         * content.
         */
        @Nullable
        R build() {
            return buildCreative(id, sequence, adId);
        }
    }
}
