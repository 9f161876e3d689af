/*
 * Reads and writes the theme-related entries in Setting and the app's launcher components. init
 * pushes the stored bar colour into Theme at start-up, and convert2Json exports only the keys in
 * THEME_KEYS that are actually stored. The icon methods enable or disable activity aliases through
 * PackageManager. Because setOnlyOneIcon disables every launcher entry except LaunchActivity,
 * calling it after setIcon switches that choice off again.
 */
package ir.garlelia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.LaunchActivity;

/**
 * The theme settings that ThemeActivity stores: applying them, sharing them as JSON, icons and
 * the launcher icon.
 */
public class ThemeUtil {

    /** The settings that make up a theme. */
    private static final String[] THEME_KEYS = {"barcolor", "UNREAD_COLOR", "dialogColor", "chatEditTextColor",
            "EDIT_TEXT_BUTTON_COLOR", "incolor", "outcolor", "MESSAGE_TEXT_COLOR_KEY", "MESSAGE_BACKGROUND_COLOR_KEY",
            "PROFILE_ROUND", "DIALOG_THEME"};

    /** Applies the stored bar colour, opaque, to the action bars. */
    public static void init() {
        // Without this check the default 0 would paint the bar transparent black when no colour
        // was ever chosen.
        if (Setting.settings.contains("barcolor")) {
            // OR-ing in 0xff000000 forces full alpha: a stored 0x336699 is applied as 0xff336699.
            Theme.setColor(Theme.key_actionBarDefault, Setting.get("barcolor", 0) | 0xff000000);
        }
    }

    /** An icon tinted grey, sized sizeDp square. */
    public static Drawable getGrayIcon(int resId, int sizeDp) {
        // mutate gives this drawable its own state, so the tint below does not spread to other
        // uses of the same resource.
        Drawable drawable = ApplicationLoader.applicationContext.getResources().getDrawable(resId).mutate();
        // SRC_IN keeps the icon's shape and alpha but replaces every visible pixel with the grey.
        drawable.setColorFilter(0xff737373, PorterDuff.Mode.SRC_IN);
        // Explicit bounds let callers draw it or pass it to setCompoundDrawables, which uses the
        // bounds as given.
        drawable.setBounds(0, 0, AndroidUtilities.dp(sizeDp), AndroidUtilities.dp(sizeDp));
        return drawable;
    }

    /** Leaves only the main launcher icon: every other launcher entry of the app is switched off. */
    public static void setOnlyOneIcon() {
        Context context = ApplicationLoader.applicationContext;
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Only launcher activities of this package are listed.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (!info.activityInfo.name.equals(LaunchActivity.class.getName())) {
                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(new ComponentName(context, info.activityInfo.name),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    /** Switches on the launcher icon named name, an entry beside the main one. */
    public static void setIcon(String name) {
        Context context = ApplicationLoader.applicationContext;
        // The alias name is the main class name with name appended: "Red" enables
        // org.telegram.ui.LaunchActivityRed.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, LaunchActivity.class.getName() + name),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /** The stored theme settings as JSON, to send as a theme file. */
    public static JSONObject convert2Json() {
        JSONObject json = new JSONObject();
        // Keys never stored are left out, so the JSON holds only values the user actually set, in
        // their stored types.
        for (String key : THEME_KEYS) {
            if (Setting.settings.contains(key)) {
                try {
                    // A key whose value put rejects is logged and skipped; the rest are still
                    // exported.
                    json.put(key, Setting.settings.getAll().get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
