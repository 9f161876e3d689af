/*
 * Stand-in for the support library's recycler view: a small working list. The adapter's items
 * sit in a row or a column inside a scroll container; notifyDataSetChanged rebinds them, reusing
 * the view holders of matching positions and types.
 */
package org.telegram.messenger.support.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;

    public static abstract class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Makes the attached list rebuild its item views. */
        public void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    private final LinearLayout container;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    /**
     * Items appear as a vertical list even before a layout manager is set. The support library
     * lays out no children without one.
     */
    public RecyclerView(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(container);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Scrolls horizontally or vertically, as the manager's orientation says. */
    public void setLayoutManager(LinearLayoutManager layout) {
        // The orientation is read only at this call, so a later setOrientation on the manager has
        // no effect. The support library's list relays out when the orientation changes.
        boolean horizontal = layout.getOrientation() == LinearLayoutManager.HORIZONTAL;
        ((ViewGroup) container.getParent()).removeView(container);
        removeAllViews();
        FrameLayout scrollView = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        container.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scrollView.addView(container);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        holders.clear();
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** The adapter position of an item view, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    /** Called for each item view after it is bound. */
    protected void onItemViewBound(ViewHolder holder) {
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        container.removeAllViews();
        int count = adapter != null ? adapter.getItemCount() : 0;
        for (int a = 0; a < count; a++) {
            int type = adapter.getItemViewType(a);
            ViewHolder holder = a < holders.size() ? holders.get(a) : null;
            if (holder == null || holder.viewType != type) {
                holder = adapter.onCreateViewHolder(container, type);
                holder.viewType = type;
                if (a < holders.size()) {
                    holders.set(a, holder);
                } else {
                    holders.add(holder);
                }
            }
            holder.position = a;
            adapter.onBindViewHolder(holder, a);
            container.addView(holder.itemView);
            onItemViewBound(holder);
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
        }
    }
}
