/*
 * Keeps bookmarked messages as 64-bit keys in a static set. The set is loaded once from a
 * comma-separated setting and rewritten in full after every add or remove. init must run first,
 * because the set is null until then.
 */
package ir.garlelia.util;

import java.util.ArrayList;
import java.util.HashSet;

import org.telegram.messenger.MessageObject;

public class BookmarkUtil {

    private static HashSet<Long> bookmarks;

    public static void init() {
        if (bookmarks == null) {
            ArrayList<Long> res = AliUtil.UnJoinLong(Setting.get("MESSAGE_BOOKMARK_", ""), ",");
            bookmarks = new HashSet<>(res);
        }
    }

    public static long getMessageHash(MessageObject msg){
        // The dialog id goes in the high 32 bits and the message id in the low 32. The mask stops
        // a negative message id from sign-extending into the high half. For example, dialog 5 with
        // message 7 gives 21474836487.
        return ((long) msg.messageOwner.dialog_id) << 32 | (msg.getId() & 0xFFFFFFFFL);
    }
    public static void add(MessageObject msg){
        bookmarks.add(getMessageHash(msg));
        saveChanges();
    }

    private static void saveChanges() {
        String res = AliUtil.Join(bookmarks.toArray(), ",");
        Setting.set("MESSAGE_BOOKMARK_", res);
    }

    public static void remove(MessageObject msg){
        bookmarks.remove(getMessageHash(msg));
        saveChanges();
    }
    public static boolean isBookmarked(MessageObject msg) {
        return bookmarks.contains(getMessageHash(msg));
    }
}
