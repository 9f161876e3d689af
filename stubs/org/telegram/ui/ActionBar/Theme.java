/*
 * Stand-in for the messenger framework's theme: colours by key from a small map, and a selector
 * drawable for tappable rows.
 */
package org.telegram.ui.ActionBar;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;

public class Theme {

    public static final String key_actionBarDefault = "actionBarDefault";

    private static final HashMap<String, Integer> colors = new HashMap<>();

    static {
        colors.put(key_actionBarDefault, 0xff527da3);
        colors.put("windowBackgroundWhiteGrayIcon", 0xff737373);
    }

    /** The key's colour; an unknown key gives black. */
    public static int getColor(String key) {
        Integer color = colors.get(key);
        return color == null ? 0xff000000 : color;
    }

    public static void setColor(String key, int color) {
        colors.put(key, color);
    }

    /** Grey while pressed, else white or transparent. */
    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffe0e0e0));
        drawable.addState(new int[0], new ColorDrawable(whiteBackground ? 0xffffffff : 0));
        return drawable;
    }
}
