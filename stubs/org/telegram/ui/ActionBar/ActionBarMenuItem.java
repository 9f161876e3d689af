/*
 * Stand-in for the messenger framework's action bar menu item: an icon whose tap reports its id to
 * the bar's listener, or, when it has sub-items, opens them in a list dialog.
 */
package org.telegram.ui.ActionBar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;

public class ActionBarMenuItem extends ImageView {

    private final ActionBarMenu parentMenu;
    private final ArrayList<Integer> subIds = new ArrayList<>();
    private final ArrayList<String> subTexts = new ArrayList<>();
    private final ArrayList<Drawable> subIcons = new ArrayList<>();

    public ActionBarMenuItem(Context context, ActionBarMenu menu, final int id) {
        super(context);
        parentMenu = menu;
        setScaleType(ScaleType.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subIds.isEmpty()) {
                    parentMenu.parentActionBar.itemClicked(id);
                } else {
                    openSubItems();
                }
            }
        });
    }

    public void addSubItem(int id, String text, Drawable icon) {
        subIds.add(id);
        subTexts.add(text);
        subIcons.add(icon);
    }

    /**
     * Sub-items open in a plain list dialog here, unlike the framework's menu item, which shows
     * them in a popup menu under the icon.
     */
    private void openSubItems() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item, subTexts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Drawable icon = subIcons.get(position);
                if (icon != null && icon.getBounds().isEmpty()) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                view.setCompoundDrawables(icon, null, null, null);
                view.setCompoundDrawablePadding(AndroidUtilities.dp(16));
                return view;
            }
        };
        new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                parentMenu.parentActionBar.itemClicked(subIds.get(which));
            }
        }).show();
    }
}
