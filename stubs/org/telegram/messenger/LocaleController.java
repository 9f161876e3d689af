/*
 * Stand-in for the messenger framework's locale helper: strings from the app's resources by id or
 * by key, plurals, short numbers, user statuses and Persian digits.
 */
package org.telegram.messenger;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Date;
import java.util.Locale;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class LocaleController {

    public static boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    public static String getString(int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    /** The resource's text; a res of 0 looks the string up by its key. */
    public static String getString(String key, int res) {
        if (res == 0) {
            res = ApplicationLoader.applicationContext.getResources().getIdentifier(key, "string", ApplicationLoader.applicationContext.getPackageName());
            if (res == 0) {
                return "LOC_ERR:" + key;
            }
        }
        return getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return String.format(Locale.US, getString(key, res), args);
    }

    public static String formatStringSimple(String string, Object... args) {
        return String.format(Locale.US, string, args);
    }

    /** The key's "_one" text for 1 and its "_other" text for any other count, with the count in it. */
    public static String formatPluralString(String key, int plural) {
        // This stub only ever picks the _one or _other form, while the framework chooses among
        // zero, one, two, few, many and other by the current language's plural rules.
        return formatString(key + (plural == 1 ? "_one" : "_other"), 0, plural);
    }

    /**
     * 1234 gives "1.2K" and puts 1200 in rounded[0], so a caller can replace the rounded count in
     * a plural text by the short form. Below 1000 the number stays as it is.
     */
    public static String formatShortNumber(int number, int[] rounded) {
        String suffix = "";
        int unit = 1;
        if (number >= 1000000) {
            suffix = "M";
            unit = 1000000;
        } else if (number >= 1000) {
            suffix = "K";
            unit = 1000;
        }
        int tenths = number / (unit / 10 == 0 ? 1 : unit / 10);
        if (rounded != null) {
            rounded[0] = unit == 1 ? number : tenths * (unit / 10);
        }
        if (unit == 1) {
            return String.valueOf(number);
        }
        return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10)) + suffix;
    }

    public static String formatUserStatus(int userId, TLRPC.UserStatus status) {
        if (userId == UserConfig.getClientUserId() || status instanceof TLRPC.TL_userStatusOnline
                && status.expires > ConnectionsManager.getInstance().getCurrentTime()) {
            return getString("Online", R.string.Online);
        }
        if (status instanceof TLRPC.TL_userStatusOnline || status instanceof TLRPC.TL_userStatusOffline) {
            if (status.expires > 0) {
                Date date = new Date(status.expires * 1000L);
                String when = DateFormat.getMediumDateFormat(ApplicationLoader.applicationContext).format(date) + " "
                        + DateFormat.getTimeFormat(ApplicationLoader.applicationContext).format(date);
                return formatString("LastSeenFormatted", R.string.LastSeenFormatted, when);
            }
        } else if (status instanceof TLRPC.TL_userStatusRecently) {
            return getString("Lately", R.string.Lately);
        } else if (status instanceof TLRPC.TL_userStatusLastWeek) {
            return getString("WithinAWeek", R.string.WithinAWeek);
        } else if (status instanceof TLRPC.TL_userStatusLastMonth) {
            return getString("WithinAMonth", R.string.WithinAMonth);
        }
        return getString("ALongTimeAgo", R.string.ALongTimeAgo);
    }

    /** Writes the digits 0-9 of a text as Persian digits; other characters stay. */
    public static String formatNumberPersian(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c >= '0' && c <= '9' ? (char) ('\u06f0' + (c - '0')) : c);
        }
        return out.toString();
    }
}
