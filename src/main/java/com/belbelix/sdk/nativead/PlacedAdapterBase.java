/*
 * Merges a wrapped ListView adapter with rows supplied by a subclass, mapping each list position
 * to either a placed row or a wrapped one. Each BaseAdapter method first asks isPlacedPosition,
 * then goes to the placed hooks or to the wrapped adapter at the original position. The subclass
 * must call initialize after its setup so that changes from either side reach the list.
 */
package com.belbelix.sdk.nativead;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A ListView adapter that shows the rows of the wrapped adapter with placed rows (ads) between
 * them. Positions named "adjusted" count the placed rows, "original" ones are the wrapped
 * adapter's.
 */
public abstract class PlacedAdapterBase extends BaseAdapter {

    @NonNull
    private final BaseAdapter wrapped;

    protected PlacedAdapterBase(@NonNull BaseAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Passes on the changes of the placed rows and of the wrapped adapter; subclasses call it
     * once they are set up.
     */
    protected void initialize() {
        // One observer serves both sources and forwards each change as a change of this whole
        // adapter.
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        registerPlacedDataSetObserver(observer);
        wrapped.registerDataSetObserver(observer);
    }

    public abstract void registerPlacedDataSetObserver(@NonNull DataSetObserver dataSetObserver);

    public abstract void setOriginalCount(int originalCount);

    public abstract int getAdjustedCount();

    public abstract int getOriginalPosition(int adjustedPosition);

    public abstract boolean isPlacedPosition(int position);

    @Nullable
    public abstract Object getPlacedItem(int adjustedPosition);

    public abstract long getPlacedItemId(int adjustedPosition);

    @Nullable
    public abstract View getPlacedView(int adjustedPosition, @Nullable View convertView, @Nullable ViewGroup parent);

    public abstract void onBindView(@NonNull View adjustedView, int adjustedPosition);

    public abstract boolean isViewInstantiated(@Nullable View adjustedView);

    public abstract int getPlacedViewTypeCount();

    public abstract int getPlacedItemViewType(int adjustedPosition);

    @Override
    public int getCount() {
        // The wrapped count is pushed down first so the adjusted count reflects the wrapped
        // adapter as it is now.
        setOriginalCount(wrapped.getCount());
        return getAdjustedCount();
    }

    @Override
    public Object getItem(int position) {
        return isPlacedPosition(position) ? getPlacedItem(position) : wrapped.getItem(getOriginalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isPlacedPosition(position) ? getPlacedItemId(position) : wrapped.getItemId(getOriginalPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view that isViewInstantiated accepts is recycled only into placed rows, and wrapped
        // rows only get other views, which keeps ad views out of the wrapped adapter.
        final View view = isPlacedPosition(position)
                ? getPlacedView(position, isViewInstantiated(convertView) ? convertView : null, parent)
                : wrapped.getView(getOriginalPosition(position), isViewInstantiated(convertView) ? null : convertView, parent);
        // onBindView runs for every row, placed or not, with the adjusted position.
        onBindView(view, position);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // A wrapped adapter with 2 types and 3 placed types gives 5.
        return wrapped.getViewTypeCount() + getPlacedViewTypeCount();
    }

    /**
     * Placed rows take the types after the wrapped adapter's.
     */
    @Override
    public int getItemViewType(int position) {
        if (!isPlacedPosition(position)) {
            return wrapped.getItemViewType(getOriginalPosition(position));
        }
        final int placedType = getPlacedItemViewType(position);
        // With 2 wrapped types, placed type 1 maps to 3; -1 yields IGNORE_ITEM_VIEW_TYPE, so the
        // list never recycles that row.
        return placedType == -1 ? IGNORE_ITEM_VIEW_TYPE : wrapped.getViewTypeCount() + placedType;
    }
}
