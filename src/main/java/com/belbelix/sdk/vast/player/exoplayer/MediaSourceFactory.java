/*
 * Groups the marker interfaces for the reflective ExoPlayer building blocks. Each one is a
 * SpecSupplier whose get returns the library object as a plain Object, so no ExoPlayer type
 * appears in any signature.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

final class MediaSourceFactory {

    /**
     * Depending on the implementation, get may build a new object on each call or return a cached
     * one.
     */
    interface SpecSupplier {

        @NonNull
        Object get() throws ReflectiveOperationException;
    }

    interface TrackSelectionFactorySpec extends SpecSupplier {
    }

    interface BandwidthMeterSpec extends SpecSupplier {
    }

    interface TransferListenerSpec extends SpecSupplier{
    }

    interface ExtractorsFactorySpec extends SpecSupplier {
    }

    interface DataSourceFactorySpec extends SpecSupplier{
    }

    interface MediaSourceSpec extends SpecSupplier {
    }

    interface TrackSelectorSpec extends SpecSupplier{
    }
}
