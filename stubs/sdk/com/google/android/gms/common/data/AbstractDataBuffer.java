// Stand-in for Google Play services (AbstractDataBuffer): not the real SDK.
package com.google.android.gms.common.data;

import java.util.List;

/** The items of a result, held in a list. */
public abstract class AbstractDataBuffer<T> {
    private final List<T> mItems;

    protected AbstractDataBuffer(List<T> items) {
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public T get(int position) {
        return mItems.get(position);
    }

    public void close() {
    }
}
