/*
 * Adapts a caller-owned list of pairs to a single-type grid of tinted ImageViews. getCount and
 * getItem read the list directly, and getView builds or reuses a view and then restyles it from
 * the pair at that position. The tint comes from the current theme at bind time.
 */
package ir.garlelia.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * Shows a list of (icon, label) pairs as tinted icons, for grids such as MediaChooserCell's.
 */
public class MyAdapter extends BaseFragmentAdapter {
    /**
     * Stored by reference, so changes the caller makes to this list are what getCount and getItem
     * see next.
     */
    private ArrayList<Pair<Integer, String>> list;
    private final Context context;

    public MyAdapter(Context context, ArrayList<Pair<Integer, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Pair<Integer, String> getItem(int i) {
        // Out-of-range positions throw, as ArrayList.get does; the list view only asks for
        // positions below getCount.
        return list.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused. The casts below hold because getViewTypeCount reports one
        // type and only ImageViews are created.
        if (view == null) {
            view = new ImageView(context);
        }

        // Size, icon, padding and tint are set again on every call, since a recycled view may
        // still hold another position's icon.
        view.setMinimumHeight(AndroidUtilities.dp(40));
        ((ImageView) view).setImageResource(getItem(i).first);
        // Horizontal padding of 15dp on each side spaces icons apart in the grid; vertical padding
        // is left at zero.
        view.setPadding(AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15), 0);
        ((ImageView) view).setColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // With one type and a count of one, recycled views are always ImageViews made by getView.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
