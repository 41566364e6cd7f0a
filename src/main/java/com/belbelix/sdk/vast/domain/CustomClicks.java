/*
 * Collects CustomClick builders and turns them into a list, starting from existing clicks and then
 * taking parsed builders one by one through add.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class CustomClicks {


	static class CustomClicksBuilder {

		@Nullable
		private List<CustomClick.CustomClickBuilder> builders;

		/**
		 * Copies each click into its own builder, keeping the input order.
		 */
		CustomClicksBuilder(@NonNull List<CustomClick> clicks) {
			builders = new ArrayList<>(clicks.size());
			for (CustomClick click : clicks) {
				builders.add(click.toBuilder());
			}
		}

		@NonNull
		CustomClicksBuilder add(@NonNull CustomClick.CustomClickBuilder builder) {
			if (builders == null) {
				builders = new ArrayList<>();
			}
			builders.add(builder);
			return this;
		}

		@NonNull
		List<CustomClick> build() {
			// No builders, whether none were added or the input list was empty, yields an empty
			// list rather than null.
			if (builders == null || builders.isEmpty()) {
				return Collections.emptyList();
			}
			List<CustomClick> customClicks = new ArrayList<>(builders.size());
			for (CustomClick.CustomClickBuilder builder : builders) {
				final CustomClick tracking = (CustomClick) builder.build();
				// Builders whose build returns null are dropped, so the result can be shorter than
				// the builder list.
				if (tracking != null) {
					customClicks.add(tracking);
				}
			}
			return customClicks;
		}
	}
}
