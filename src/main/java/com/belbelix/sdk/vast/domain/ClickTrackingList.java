/*
 * Abstract holder for ClickTrackingListBuilder. The builder collects ClickTracking builders,
 * either rebuilt from existing values or added one by one, and builds them into a list in the
 * order they were added.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of {@code ClickTracking} elements
 */
abstract class ClickTrackingList {

    static class ClickTrackingListBuilder {

        @Nullable
        private List<ClickTracking.ClickTrackingBuilder> trackingList;

        ClickTrackingListBuilder(@NonNull final List<ClickTracking> trackingList) {
            this.trackingList = new ArrayList<>(trackingList.size());
            for (ClickTracking tracking : trackingList) {
                this.trackingList.add(tracking.toBuilder());
            }
        }

        @NonNull
        ClickTrackingListBuilder addTracking(@NonNull final ClickTracking.ClickTrackingBuilder builder) {
            if (trackingList == null) {
                trackingList = new ArrayList<>();
            }
            trackingList.add(builder);
            return this;
        }

        @NonNull
        List<ClickTracking> build() {
            // Empty input yields the immutable empty list, unlike the ArrayList returned
            // otherwise.
            if (trackingList == null || trackingList.isEmpty()) {
                return Collections.emptyList();
            }

            final List<ClickTracking> list = new ArrayList<>(trackingList.size());
            for (ClickTracking.ClickTrackingBuilder builder : trackingList) {
                // Builders whose build() yields null are left out, so the result can be shorter
                // than the number of builders added.
                final ClickTracking event = (ClickTracking) builder.build();
                if (event != null) {
                    list.add(event);
                }
            }
            return list;
        }
    }

}
