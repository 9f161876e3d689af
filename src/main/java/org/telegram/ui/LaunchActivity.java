/*
 * Opens straight onto MenuFragment, a list of the add-on's screens. The list is driven by two
 * parallel arrays of labels and icons, and the click handler maps each position to a screen by
 * index. Adding or reordering an entry means changing both arrays and the switch together, or taps
 * open the wrong screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ir.garlelia.activities.MemberPlus.MemberPlusStartActivity;
import ir.garlelia.activities.downloader.ScheduleDownloadActivty;
import ir.garlelia.activities.specific_contact.SpecificContactsActivty;
import ir.garlelia.util.BaseFragmentAdapter;
import ir.garlelia.util.MyTextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * The launcher activity: opens on a drawer-style list of the add-on's screens, each entry
 * presenting its screen on the fragment stack.
 */
public class LaunchActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is presented as soon as the activity is created, so it is the bottom of the
        // fragment stack.
        presentFragment(new MenuFragment());
    }

    /** The entries' labels and icons, in the order they are listed. */
    private static final int[] ENTRY_TITLES = {R.string.MenuCoins, R.string.MenuTheme, R.string.MenuScheduledDownloads, R.string.MenuContactNotifications};
    /**
     * Must stay the same length as ENTRY_TITLES, because getCount uses the titles' length to index
     * both arrays.
     */
    private static final int[] ENTRY_ICONS = {R.drawable.coin, R.drawable.msg_out, R.drawable.my_document, R.drawable.myuser};

    /**
     * Static, so it holds no reference to the enclosing activity.
     */
    public static class MenuFragment extends BaseFragment {

        @Override
        public View createView(final Context context) {
            actionBar.setTitle(LocaleController.getString(R.string.AppName));
            ListView listView = new ListView(context);
            // A null divider removes the lines between rows.
            listView.setDivider(null);
            listView.setAdapter(new BaseFragmentAdapter() {
                @Override
                public int getCount() {
                    return ENTRY_TITLES.length;
                }

                @Override
                public Object getItem(int i) {
                    // Rows carry no item object; the click handler works from the position alone.
                    return null;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // The cast holds because this adapter only ever creates MyTextViews.
                    TextView textView = view != null ? (TextView) view : new MyTextView(context);
                    // Every property is set on each bind, since a recycled row may still show
                    // another entry.
                    textView.setText(LocaleController.getString(ENTRY_TITLES[i]));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setTextColor(0xff212121);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // The resource id is given directly, so the icon is drawn at its intrinsic
                    // size on the leading side.
                    textView.setCompoundDrawablesWithIntrinsicBounds(ENTRY_ICONS[i], 0, 0, 0);
                    textView.setCompoundDrawablePadding(AndroidUtilities.dp(24));
                    textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                    textView.setMinHeight(AndroidUtilities.dp(48));
                    // The selector drawable gives rows pressed feedback.
                    textView.setBackgroundDrawable(Theme.getSelectorDrawable(true));
                    return textView;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cases follow the order of ENTRY_TITLES: 0 coins, 1 theme, 2 scheduled
                    // downloads, 3 contact notifications. A position with no case does nothing.
                    switch (position) {
                        case 0:
                            presentFragment(new MemberPlusStartActivity());
                            break;
                        case 1:
                            presentFragment(new ir.garlelia.activities.ThemeActivity());
                            break;
                        case 2:
                            presentFragment(new ScheduleDownloadActivty());
                            break;
                        case 3:
                            presentFragment(new SpecificContactsActivty(0));
                            break;
                    }
                }
            });
            // The built list is kept in fragmentView as well as returned.
            fragmentView = listView;
            return fragmentView;
        }
    }
}
