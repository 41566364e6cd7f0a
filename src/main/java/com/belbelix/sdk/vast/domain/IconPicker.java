package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

/**
 * Takes the first icon that has a resource to show.
 */
public class IconPicker implements Icon.Picker {

    @Nullable
    @Override
    public Icon pick(@NonNull Collection<Icon> items) {
        // The collection's order decides. The result is null when no icon has a resource URL,
        // including for an empty collection.
        for (Icon icon : items) {
            if (icon.getResourceUrl() != null) {
                return icon;
            }
        }
        return null;
    }
}
