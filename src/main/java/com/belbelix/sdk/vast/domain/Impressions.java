/*
 * Gathers impression builders, seeded from an existing impression list and extended one at a time,
 * and builds the impressions that succeed.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

abstract class Impressions {

    static class ImpressionsBuilder {
        @NonNull
        private final List<Impression.ImpressionBuilder> impressionBuilders;

        /**
         * Every impression is turned back into a builder so that copied and added impressions are
         * built together in one pass.
         */
        ImpressionsBuilder(@NonNull List<Impression> impressions) {
            impressionBuilders = new ArrayList<>(impressions.size());
            for (Impression impression : impressions) {
                impressionBuilders.add(impression.toBuilder());
            }
        }

        @NonNull
        ImpressionsBuilder addImpression(@NonNull Impression.ImpressionBuilder builder) {
            // Duplicates are kept; the same builder added twice yields two impressions.
            impressionBuilders.add(builder);
            return this;
        }

        /**
         * Never null; an impression whose builder returns null, because it has no content, is
         * dropped, so the result can be shorter than the builder list.
         */
        @NonNull
        List<Impression> build() {
            final List<Impression> result = new ArrayList<>(impressionBuilders.size());
            for (Impression.ImpressionBuilder impressionBuilder : impressionBuilders) {
                final Impression impression = impressionBuilder.build();
                if (impression != null) {
                    result.add(impression);
                }
            }
            return result;
        }
    }
}
