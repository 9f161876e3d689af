/*
 * Gives every list adapter row ids equal to positions, so subclasses supply only count, items and
 * views.
 */
package ir.garlelia.util;

import android.widget.BaseAdapter;

/**
 * Base of the screens' list adapters; a BaseAdapter, so ListView and GridView take it. A row's id
 * is its position.
 */
public abstract class BaseFragmentAdapter extends BaseAdapter {

    @Override
    public long getItemId(int i) {
        // The id simply repeats the position, so ids shift whenever rows are inserted or removed.
        return i;
    }
}
