/*
 * Wraps one pending adapter change as an object whose apply call later sends the matching
 * notification to a RecyclerView adapter on the UI thread; a removal always notifies one removed
 * item, while an insertion notifies one inserted item only for positions above zero.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

abstract class AdapterUpdate {

    @UiThread
    abstract void apply(@NonNull final RecyclerView.Adapter adapter);

    static class RemoveUpdate extends AdapterUpdate {

        final int position;

        RemoveUpdate(int position) {
            this.position = position;
        }

        @UiThread
        @Override
        void apply(@NonNull final RecyclerView.Adapter adapter) {
            adapter.notifyItemRemoved(position);
        }
    }

    static class InsertUpdate extends AdapterUpdate {

        final int position;

        InsertUpdate(int position) {
            this.position = position;
        }

        @UiThread
        @Override
        void apply(@NonNull final RecyclerView.Adapter adapter) {
            // InsertUpdate(3) notifies only index 3, but InsertUpdate(0) or any negative position
            // refreshes the whole data set instead.
            if (position > 0) {
                adapter.notifyItemInserted(position);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }
}
