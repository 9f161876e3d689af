/*
 * Keeps the app's settings in a static SharedPreferences store and gives typed get and set
 * helpers, the key names, and caches of three bookmark id lists. init must run first: it stores
 * the preferences, may suffix some key names, resets the PEREMIUMs flags when the stored
 * HASH_CHECK value is missing or stale, and writes defaults back. Every boolean, long, String and
 * int setter (except the one writing HASH_CHECK) recomputes getConfigHash and stores it, so the
 * hash follows the PEREMIUMs values as long as writes go through these methods. setOnUpgrade runs
 * per-version migrations, and setSetting turns incoming string pairs into typed values.
 */
package ir.garlelia.util;

import android.app.Activity;
import android.content.SharedPreferences;

import ir.garlelia.activities.MemberPlus.MemberPlusUtils;
import ir.garlelia.activities.specific_contact.SpecificContactController;

import java.io.File;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.SQLite.SQLiteException;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;

/**
 * The unchecked warning comes from creating the generic HashSet array for bookmarkdChats.
 */
@SuppressWarnings("unchecked")
public class Setting {

    /**
     * These keys are not final because ChangeGoldSettingKeys rewrites them at startup.
     */
    public static String HIDDEN_MODE = "HiddenMode";
    public static String HIDE_ONLINE = "HideOnline";
    public static String SHOW_USER_PHOTO_UPDATE = "ShowUserPhotoUpdate";
    public static String FONT = "font";
    public static String REMOVE_CHAT_ON_LEAVE = "RemoveChatOnLeave";
    public static String ADD_BY_ID = "ADD_BY_ID";
    public static String DIALOG_PASSCODE = "Dialogpc";
    public static String IS_LOCK_DIALOG_ = "LOCK_DIALOG_";

    /**
     * One cached id set per bookmark list: index 0, 1 and 2 mirror BOOKMARK_LIST, BOOKMARK_LIST1
     * and BOOKMARK_LIST2. The entries stay null until init fills them.
     */
    public static HashSet<Long>[] bookmarkdChats = new HashSet[3];


    /**
     * Null until init; getters catch the resulting exception and return their default, but setters
     * throw.
     */
    public static SharedPreferences settings;

    public static boolean isItForBazar = true;

    public static Market MARKET;


    public enum Market {Bazar, Myket, Google, AvvalMarket, Self}

    /**
     * When AdUtil.isAdVersion() returns true, the eight non-final keys get an "A" suffix, so
     * "font" becomes "fontA" and the two builds store values under separate keys. Each call
     * appends one more "A". PEREMIUMs was filled with the unsuffixed strings during class
     * initialization and is not updated here.
     */
    public static void ChangeGoldSettingKeys() {


        if (AdUtil.isAdVersion()) {
            DIALOG_PASSCODE += "A";
            IS_LOCK_DIALOG_ += "A";
            ADD_BY_ID += "A";
            REMOVE_CHAT_ON_LEAVE += "A";
            FONT += "A";
            SHOW_USER_PHOTO_UPDATE += "A";
            HIDE_ONLINE += "A";
            HIDDEN_MODE += "A";

        }


    }

    static {

        // The switch value is the constant 2, so only case 2 runs: MARKET becomes Myket and
        // isItForBazar keeps its true value.
        switch (2) {
            case 2:
                MARKET = Market.Myket;
                break;
            case 3:
                MARKET = Market.Google;
                break;
            case 4:
                MARKET = Market.Self;
                isItForBazar = false;
                break;
            case 5:
                MARKET = Market.AvvalMarket;
                isItForBazar = false;
                break;
            default:
                MARKET = Market.Bazar;
                break;
        }

    }

    /**
     * Calling any static method forces class initialization, which runs the static block above.
     */
    public static void nothing() {

    }


    public static final String HELP_NEW = "HELP_NEW";
    public static final String NAME_ON_COPY = "NameOnCopy";
    /**
     * Stores the int from getConfigHash, not a colour value.
     */
    public static final String HASH_CHECK = "barcolor2";
    public static final String BOOKMARK_LIST = "BOOKMARK_LIST";
    public static final String BOOKMARK_LIST1 = "BOOKMARK_LIST1";
    public static final String BOOKMARK_LIST2 = "BOOKMARK_LIST2";
    public static final String MESSAGE_BOOKMARK = "MESSAGE_BOOKMARK_";
    public static final String HIDE_TYPING = "HideTyping";
    public static final String SHOW_GROUP_TAB = "ShowGroupTab";
    public static final String UNKNOWN_FORWARD_KEY = "UnknownForward";
    public static final String PERSIAN_CALENDAR = "FORCE_PERSIAN_CALENDAR";
    public static final String IMPORT_CONTACTS = "ImportContacts";
    public static final String SHOW_REPLY_BUTTON = "ShareReplyButton";
    public static final String COMPACT_LAYOUT = "CompactLayout";

    public static final String LAST_CHECK_FOR_UPDATE = "last_check_for_update";

    public static final String RTL_LAYOUT_ON_TABLET = "RTL_LAYOUT_ON_TABLET";
    public static final String LAST_CHECK_FOR_JOIN_MY_TELEGRAM = "LAST_CHECK_FOR_JOIN";
    public static final String ENABLE_KLEEK = "ENABLE_KLEEK";
    public static final String ALL_CALL_THROW_KLEEK = "ALL_CALL_THROW_KLEEK";
    public static final String NEW_UPDATE = "NEW_UPDATE";
    public static final String IS_ASK_FOR_CLOSE_OTHER_APP = "IS_ASK_FOR_CLOSE_OTHER_APP";
    public static final String NUMBER_OF_ASK_OVERLAY_PERMISSION = "NUMBER_OF_ASK_OVERLAY_PERMISSION";
    public static final String HIDE_TIMELINE = "TIMELINE_";
    public static final String FREE_PAYMENT = "FREE_PAYMENT";
    public static final String NEW_SESSION_RECIVED = "NEW_SESSION_RECIVED";
    public static final String LAST_DIALOG_UNLOCK = "LAST_DIALOG_UNLOCK";
    public static final String IS_FIRST_RUN = "IS_FIRST_RUN";
    public static final String FIRST_USE = "FIRST_USE";
    public static final String LASTCHECK = "lastcheck";

    public static final String LASTSHOWPUSH = "lastpushshow";
    public static final String HIDE_PHONE_IN_DRAWER = "HIDE_PHONE_IN_DRAWER";
    public static final String PUSH_CONTENT = "PUSH_CONTENT";

    public static final String SHOW_OVERLAY_TIME = "overlay_time";
    public static final String FREE_GOLD_VERSION_START_TIME = "free_gold_time";

    public static final String PUSH_TITLE = "PUSH_TITLE";
    public static final String GIF_FULLSCREEN = "GIF_FULLSCREEN";
    public static final String SHOW_OVERLAY = "SHOW_OVERLAY";
    public static final String PUSH_URL = "PUSH_URL";
    public static final String PUSH_BUTTON = "PUSH_BUTTON";
    public static final String KLEEK_ACTIVATE = "kleekActivate";
    public static final String IS_HIDDEN_DIALOG_ = "HIDDEN_DIALOG_";
    public static final String IS_ASKED_FOR_HIDDENMODE_SHOURTCUT = "ASKED_FOR_HIDDEN";
    public static final String IS_PREMIUM = "UnknownForward2";
    public static final String NEW_IS_PERMIUM = "NEW_IS_PERMIUM";
    public static final String SHOW_RECENT_CHATS = "SHOW_RECENT_CHATS";
    public static final String HELP_DATA = "HELP_DATA";
    public static final String ENABLE_PAY_BY_BAZAR = "ENABLE_PAY_BY_BAZAR";
    public static final String ISP_HELP = "ISP_HELP";
    public static final String ENABLE_PAY_BY_CARD = "ENABLE_PAY_BY_CARD";
    public static final String NEW_FORWARD = "NEW_FORWARD";
    public static final String ASK_BEFORE_SEND_RECORD = "ASK_BEFORE_SEND_RECORD";
    public static final String SHOW_ONLY_PREVIEW_IN_GROUP_KEY = "ShowOnlyPreviewInGroup";
    public static final String TOOLBAR_ON_BOTTOM = "TOOLBAR_ON_BOTTOM";
    public static final String TOOLBAR_HEIGHT = "TOOLBAR_HEIGHT";
    public static final String READ_PER_MESSAGE = "READ_PER_MESSAGE";
    public static final String SHOW_HEART = "SHOW_HEART";
    public static final String SHOW_COIN_IN_MAIN_SCREEN = "SHOW_COIN_IN_MAIN_SCREEN";
    public static final String SHOW_BUY_DIALOG = "SHOW_BUY_DIALOG";
    public static final String DIALOG_LOCK_DELAY = "DIALOG_LOCK_DELAY";
    public static final String DELETE_FILE_OPTION = "DELETE_FILE_OPTION";
    public static final String CHECK_ONLINE_USERS = "CHECK_ONLINE_USERS";
    public static final String DONT_DELETE_MESSAGES_ON_CHAT = "DONT_DELETE_MESSAGES_ON_CHAT";
    public static final String ADD_UPDATE_MESSAGES_ON_CHAT = "ADD_UPDATE_MESSAGES_ON_CHAT";
    public static final String DISABLE_ADS = "DISABLE_ADS";
    public static final String SHOW_UNREAD_COUNT_ON_TAB = "SHOW_UNREAD_COUNT_ON_TAB";
    public static final String INVALID_OPEN_APPLICATIONS = "INVALID_OPEN_APPLICATIONS";
    public static final String VALID_OPEN_APPLICATIONS = "VALID_OPEN_APPLICATIONS";
    public static final String SWIPE_TO_REPLY = "SWIPE_TO_REPLY";
    public static final String DISABLE_JOIN_LINK = "DISABLE_JOIN_LINK";
    public static final String LAST_DIALOGS_UPDATE = "LAST_DIALOGS_UPDATE";
    public static final String LAST_VISIBLE_CATEGORY = "LAST_VISIBLE_CATEGORY";
    public static final String ADVANCED_HIDDEN_MODE = "ADVANCED_HIDDEN_MODE";
    public static final String AUTH_CODE = "Authcode";
    public static final String BOT_MAP = "BOT_MAP";
    public static final String DOWNLOAD_BOOKMARK_MASK = "DOWNLOAD_BOOKMARK_MASK";
    public static final String DOWNLOAD_MASK = "DownloadMASK";
    public static final String ENABLE_HIDING_DIALOGS = "ENABLE_HIDING_DIALOGS";
    public static final String HIDDEN_CHATS = "HiddenChats";
    public static final String HIDE_LOCKED_MESSAGE = "HideLockedMessage";
    public static final String INTRO_CHANNELS = "INTRO_CHANNELS";
    public static final String INTRO_CHANNELS_DATA = "INTRO_CHANNELS_DATA";
    public static final String SHOW_ON_NOTIFICATION = "SHOW_ON_NOTIFICATION";
    public static final String STICKER_ASK = "STICKER_ASK";

    public static final String INIT_MARKET = "InitMarket";


    /**
     * Filled when the class initializes, before ChangeGoldSettingKeys can suffix any key. init
     * resets these keys, and getConfigHash hashes them in this order.
     */
    public static String[] PEREMIUMs = {HIDE_TYPING, HIDDEN_MODE, HIDE_ONLINE, SHOW_USER_PHOTO_UPDATE, IS_PREMIUM, REMOVE_CHAT_ON_LEAVE, NEW_FORWARD, ADD_BY_ID};


    public static void set(String key, JSONObject jsonObject) {
        set(key, jsonObject.toString());
    }

    /**
     * Returns null when the key is missing, empty, or not valid JSON; the parse error is
     * swallowed.
     */
    public static JSONObject getJson(String key) {
        String res = get(key, "");
        JSONObject jsonObject = null;
        if (res != null && !res.isEmpty())
            try {
                jsonObject = new JSONObject(res);
            } catch (JSONException e) {
            }

        return jsonObject;
    }


    /**
     * The order matters. The key suffixes must be applied before any read, and the premium reset
     * must run before the defaults are written back.
     */
    public static void init(SharedPreferences preferences) {
        settings = preferences;
        ChangeGoldSettingKeys();
        // -18237 comes back only when HASH_CHECK was never stored, as on a first run, so every
        // premium flag starts false. The first set here also stores a fresh hash.
        if (get(HASH_CHECK, -18237) == -18237)
            for (String value : PEREMIUMs)
                set(value, false);
        // A stored hash that differs from one computed now means a PEREMIUMs value changed without
        // these setters; all of them are then reset to false.
        if (get(HASH_CHECK, -1) != getConfigHash()) {
            for (String value : PEREMIUMs) {
                set(value, false);
            }
        }
        // The default true makes a missing key count as enabled too, so ENABLE_KLEEK always ends
        // up false after this step.
        if (get(ENABLE_KLEEK, true)) {
            set(ENABLE_KLEEK, false);
        }
        // Each line below reads the stored value, or the given default when absent, and writes it
        // back, so every key is stored explicitly. Each write also recomputes and commits
        // HASH_CHECK.
        ThemeUtil.init();
        set(ASK_BEFORE_SEND_RECORD, get(ASK_BEFORE_SEND_RECORD, true));
        set(COMPACT_LAYOUT, get(COMPACT_LAYOUT, false));
        set(SHOW_ONLY_PREVIEW_IN_GROUP_KEY, get(SHOW_ONLY_PREVIEW_IN_GROUP_KEY, true));
        set(HIDE_TYPING, get(HIDE_TYPING, false));
        set(INTRO_CHANNELS, get(INTRO_CHANNELS, true));
        set(HIDDEN_MODE, get(HIDDEN_MODE, false));
        set(SHOW_GROUP_TAB, get(SHOW_GROUP_TAB, true));
        set(SHOW_USER_PHOTO_UPDATE, get(SHOW_USER_PHOTO_UPDATE, false));
        set(IS_PREMIUM, get(IS_PREMIUM, false));
        set(ALL_CALL_THROW_KLEEK, get(ALL_CALL_THROW_KLEEK, false));
        set(FONT, get(FONT, "fonts/iransans.ttf"));
        set(ENABLE_KLEEK, get(ENABLE_KLEEK, false));
        set(NEW_UPDATE, get(NEW_UPDATE, true));
        set(ADVANCED_HIDDEN_MODE, get(ADVANCED_HIDDEN_MODE, true));
        set(LASTCHECK, get(LASTCHECK, 0L));
        set(LASTSHOWPUSH, get(LASTSHOWPUSH, 0L));
        set(KLEEK_ACTIVATE, get(KLEEK_ACTIVATE, false));
        set(REMOVE_CHAT_ON_LEAVE, get(REMOVE_CHAT_ON_LEAVE, false));
        set(HIDE_ONLINE, get(HIDE_ONLINE, false));
        set(SHOW_ON_NOTIFICATION, get(SHOW_ON_NOTIFICATION, false));
        set(ADD_BY_ID, get(ADD_BY_ID, false));
        set(DOWNLOAD_BOOKMARK_MASK, get(DOWNLOAD_BOOKMARK_MASK, 39));
        set(ENABLE_PAY_BY_CARD, get(ENABLE_PAY_BY_CARD, !isItForBazar));
        set(ENABLE_PAY_BY_BAZAR, get(ENABLE_PAY_BY_BAZAR, true));
        set(NEW_IS_PERMIUM, get(NEW_IS_PERMIUM, true));
        set(PERSIAN_CALENDAR, get(PERSIAN_CALENDAR, true));
        set(ISP_HELP, get(ISP_HELP, false));
        set(INTRO_CHANNELS_DATA, get(INTRO_CHANNELS_DATA, "0#1#هنوز کانال ها دریافت نشده اند.#لطفا کمی صبر کنید#http://telegram.me/example_bot"));
        set(HELP_DATA, get(HELP_DATA, "0##1##هنوز راهنماها دریافت نشده اند.##لطفا کمی صبر کنید##http://telegram.me/examplebot"));
        set(SHOW_BUY_DIALOG, get(SHOW_BUY_DIALOG, true));
        set(DIALOG_LOCK_DELAY, get(DIALOG_LOCK_DELAY, 20));
        set(TOOLBAR_ON_BOTTOM, get(TOOLBAR_ON_BOTTOM, true));
        set(TOOLBAR_HEIGHT, get(TOOLBAR_HEIGHT, 40));
        set(READ_PER_MESSAGE, get(READ_PER_MESSAGE, false));
        set(SHOW_UNREAD_COUNT_ON_TAB, get(SHOW_UNREAD_COUNT_ON_TAB, true));
        // Fills the bookmark caches from their semicolon lists; add2IntArray and
        // removeFromIntArray keep them current afterwards.
        bookmarkdChats[0] = getIntArray(BOOKMARK_LIST);
        bookmarkdChats[1] = getIntArray(BOOKMARK_LIST1);
        bookmarkdChats[2] = getIntArray(BOOKMARK_LIST2);
        set(INIT_MARKET, get(INIT_MARKET, 2));

    }

    /**
     * Builds "Sam" followed by each PEREMIUMs flag as "true" or "false" in array order, then takes
     * String.hashCode. With all eight false, the string is "Sam" then "false" eight times. Any
     * single flag change alters the string and almost certainly the hash.
     */
    public static int getConfigHash() {
        String s = "Sam";
        for (String value : PEREMIUMs)
            s += get(value, false);
        return s.hashCode();
    }


    /**
     * Each block runs when the previous version is below its threshold, so older installs run more
     * blocks. From version 836, the blocks for 857, 856 and 837 run, but those for 835 and below
     * do not. The unconditional lines run on every upgrade.
     */
    public static void setOnUpgrade(int preVersion) {
        set(IS_ASKED_FOR_HIDDENMODE_SHOURTCUT, false);
        // Called with null on every upgrade, before any migration.
        MemberPlusUtils.RegisterUser(null);

        if (preVersion < 857) {
            if (SpecificContactController.getContactSetting(0, 32) == 32)
                SpecificContactController.setCanNotify(0, 0);
        }


        if (preVersion < 856) {
            try {
                // Deletes all rows of the media_v2 table; stepThis runs the statement and dispose
                // releases it. A SQLite failure is printed and the upgrade goes on.
                MessagesStorage.getInstance().getDatabase().executeFast("DELETE FROM media_v2").stepThis().dispose();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        if (preVersion < 837) {
            // The flag is saved before the folder move so that a failure there does not lose it.
            UserConfig.allowScreenCapture = true;
            UserConfig.saveConfig(false);
            try {
                // Moves an existing /sdcard/MyTelegram folder to /sdcard/Telegram/MyTelegram.old.
                // mkdirs creates the parent first, and the renameTo result is ignored, so a failed
                // move leaves the old folder in place.
                File folder1 = new File("/sdcard/MyTelegram");
                if (folder1.exists()) {
                    File folder2 = new File("/sdcard/Telegram/MyTelegram.old");
                    //noinspection ResultOfMethodCallIgnored
                    folder2.getParentFile().mkdirs();
                    folder1.renameTo(folder2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        set(FIRST_USE, get(FIRST_USE, ConnectionsManager.getInstance().getCurrentTime()));

        set(ENABLE_KLEEK, false);
        set(ALL_CALL_THROW_KLEEK, false);
        set(SHOW_ON_NOTIFICATION, false);
        set(ISP_HELP, false);

        // The four writes above switch these flags off on every upgrade, whatever the previous
        // version.
        if (preVersion < 835) {
            SpecificContactController.updateExistingSettingProfilePhotoChange();
        }

        if (preVersion < 834) {
            set(ADD_BY_ID, true);
            // Writing the same value back keeps DIALOG_THEME at 7 and refreshes HASH_CHECK as a
            // side effect.
            if (get("DIALOG_THEME", 1) == 7) {
                set("DIALOG_THEME", 7);
            }
        }

        if (preVersion < 752) {
            set(NEW_FORWARD, true);
        }

        // Fullscreen GIFs are turned on only if AliUtil.isActivated() returns true at upgrade
        // time.
        if (preVersion < 750){
            set(GIF_FULLSCREEN, AliUtil.isActivated());
        }

        if (preVersion < 741) {
            set(SHOW_GROUP_TAB, true);

            set(IS_PREMIUM, false);
            set(FREE_GOLD_VERSION_START_TIME, ConnectionsManager.getInstance().getCurrentTime());
            // True when FONT is absent, since the default is returned, or when the stored text is
            // "null" in any letter case.
            if (get(FONT, "null").equalsIgnoreCase("null")) {
                set(FONT, "fonts/iransans.ttf");
            }
        }

        set(NEW_UPDATE, true);
        set(ENABLE_PAY_BY_CARD, !isItForBazar);

        set(HASH_CHECK, getConfigHash());

    }


    /**
     * Splits on ";" and keeps each entry that parses as a long. The set drops duplicates, and
     * empty or non-numeric pieces are skipped silently. For example, "12;34;12;" gives {12, 34},
     * and an empty string gives an empty set.
     */
    public static HashSet<Long> getIntArray(String key) {
        String[] ss = get(key, "").split(";");
        HashSet<Long> longs = new HashSet<>();
        for (String s : ss) {
            try {
                longs.add(Long.parseLong(s));
            } catch (Exception e) {
            }
        }
        return longs;
    }

    /**
     * Appends without checking for duplicates, so "12;" plus 12 is stored as "12;12;"; getIntArray
     * collapses it back to one entry. Only a key matching a bookmark list by equalsIgnoreCase
     * refreshes its cache.
     */
    public static void add2IntArray(String key, long val) {
        String longs = Setting.get(key, "");
        longs += val + ";";
        set(key, longs);

        if (BOOKMARK_LIST.equalsIgnoreCase(key)) {
            bookmarkdChats[0] = getIntArray(Setting.BOOKMARK_LIST);
        }
        if (BOOKMARK_LIST1.equalsIgnoreCase(key)) {
            bookmarkdChats[1] = getIntArray(BOOKMARK_LIST1);
        }
        if (BOOKMARK_LIST2.equalsIgnoreCase(key)) {
            bookmarkdChats[2] = getIntArray(BOOKMARK_LIST2);
        }
    }

    /**
     * Matches entries by their decimal text, so "012" would not match 12. For example, "12;34;12;"
     * without 12 becomes "34;".
     */
    public static void removeFromIntArray(String key, long val) {
        String longs = Setting.get(key, "");
        // rebuild the list, dropping only whole entries equal to val
        StringBuilder kept = new StringBuilder();
        for (String s : longs.split(";")) {
            // Empty pieces are skipped, so the rebuilt string never holds ";;".
            if (!s.isEmpty() && !s.equals(String.valueOf(val)))
                kept.append(s).append(";");
        }
        set(key, kept.toString());

        if (BOOKMARK_LIST.equalsIgnoreCase(key)) {
            bookmarkdChats[0] = getIntArray(Setting.BOOKMARK_LIST);
        }
        if (BOOKMARK_LIST1.equalsIgnoreCase(key)) {
            bookmarkdChats[1] = getIntArray(BOOKMARK_LIST1);
        }
        if (BOOKMARK_LIST2.equalsIgnoreCase(key)) {
            bookmarkdChats[2] = getIntArray(BOOKMARK_LIST2);
        }
    }


    /**
     * Only clears NEW_IS_PERMIUM, and only when the activation check passes; otherwise nothing
     * changes.
     */
    public static void enablePermiumFeatures(Activity activity) {
        if (AliUtil.isActivated(activity, false, false)) {
            set(Setting.NEW_IS_PERMIUM, false);
        }
    }


    /**
     * A ClassCastException (stored type differs) or a null settings field is caught and the
     * default returned, so reads work even before init.
     */
    public static int get(String key, int defaultvalue) {
        try {
            defaultvalue = settings.getInt(key, defaultvalue);
        } catch (Exception ignored) {
        }
        return defaultvalue;
    }

    public static boolean get(String key, boolean defaultvalue) {
        try {
            defaultvalue = settings.getBoolean(key, defaultvalue);
        } catch (Exception ignored) {
        }
        return defaultvalue;
    }

    /**
     * commit writes synchronously before the hash is recomputed, so getConfigHash reads the new
     * value.
     */
    public static void set(String key, boolean bool) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, bool);
        edit.commit();
        set(HASH_CHECK, getConfigHash());
    }

    public static void set(String key, long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(key, value);
        edit.commit();
        set(HASH_CHECK, getConfigHash());
    }


    /**
     * Unlike the int and boolean getters, this one and the next two print the stack trace on a
     * type mismatch.
     */
    public static long get(String key, long defaultvalue) {
        try {
            defaultvalue = settings.getLong(key, defaultvalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultvalue;
    }

    public static float get(String key, float defaultvalue) {
        try {
            defaultvalue = settings.getFloat(key, defaultvalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultvalue;
    }

    public static String get(String key, String defaultvalue) {
        try {
            defaultvalue = settings.getString(key, defaultvalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultvalue;
    }

    public static void set(String key, int integer) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(key, integer);
        edit.commit();
        // Without this guard, storing HASH_CHECK would call itself again without end. A null key
        // still recomputes the hash.
        if (key == null || !key.equals(HASH_CHECK))
            set(HASH_CHECK, getConfigHash());
    }

    public static void set(String key, String string) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(key, string);
        edit.commit();
        set(HASH_CHECK, getConfigHash());
    }


    /**
     * Types are tried in order: "true" or "false" in any case become booleans, then int, then
     * long, and anything else is stored as a String. "5000000000" exceeds the int range of
     * 2147483647 and is stored as a long, while "1.5" is stored as a String because there is no
     * float branch. A null key or value writes nothing and posts nothing.
     */
    public static void setSetting(String skey, String svalue) {
        if (skey != null && svalue != null) {
            if ("true".equalsIgnoreCase(svalue)) {
                // Only a change of IS_PREMIUM from false to true also sets NEW_IS_PERMIUM; a
                // repeated true does not.
                if (IS_PREMIUM.equalsIgnoreCase(skey) && !get(skey, false))
                    set(NEW_IS_PERMIUM, true);
                set(skey, true);
            } else if ("false".equalsIgnoreCase(svalue)) {
                set(skey, false);
            } else if (Setting.isInteger(svalue)) {
                set(skey, Integer.parseInt(svalue));
            } else if (Setting.isLong(svalue)) {
                set(skey, Long.parseLong(svalue));
            } else
                set(skey, svalue);

            // Posted after any accepted write, so listeners refresh even when the value did not
            // change.
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);
        }

    }

    /**
     * Integer.parseInt accepts an optional sign, so "-7" and "+7" count. Null, empty or
     * out-of-range text gives false.
     */
    public static boolean isInteger(String string) {
        try {
            Integer.parseInt(string);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same rules as isInteger over the long range. setSetting calls it only after isInteger fails,
     * so it picks out values too large for an int.
     */
    public static boolean isLong(String string) {
        try {
            Long.parseLong(string);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


}
