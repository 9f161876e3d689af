/*
 * Sorts chat dialogs into tab types given as bit flags, stores user-defined named groups with
 * their dialog ids, and builds the bottom sheet that toggles tab visibility and toolbar height.
 * The shared static state is groups (id to name) and groups2dialogs (id to a set of dialog ids).
 * Both stay null until init runs, so init must come before addDialog2Group, removeDialogFromGroup
 * or saveChanges. Both maps are saved in Setting as strings: entries are joined by "@@" and fields
 * by "##". isInType passes each flag to a private predicate that reads cached users and chats.
 */
package ir.garlelia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NumberPicker;

public class GroupUtils {
    /**
     * Each flag is a distinct power of two, so flags can be combined, and ALL is the sum of all
     * twelve (2^12 - 1 = 4095).
     */
    public static final int USER = 1;
    public static final int GROUP = 2;
    public static final int CHANNEL = 4;
    public static final int TIMELINE = 8;
    public static final int MY_GROUPS = 16;
    public static final int ROBOT = 32;
    public static final int BOOKMARK = 64;
    public static final int UNREAD = 128;
    public static final int BOOKMARK_WORK = 256;
    public static final int BOOKMARK_HOME = 512;
    public static final int BIG_GROUP = 1024;
    public static final int SMALL_GROUP = 2048;
    public static final int ALL = 4095;

    /**
     * The order matches indices 0, 1 and 2 of Setting.bookmarkdChats, as isInBookmark reads them.
     */
    public static final int[] BOOKMARKS = {BOOKMARK, BOOKMARK_WORK, BOOKMARK_HOME};
    /**
     * Holds ALL followed by each of the twelve single flags once.
     */
    public static final int[] ALL_GROUPS = new int[]{ALL, USER, GROUP, CHANNEL, TIMELINE, MY_GROUPS, ROBOT, BOOKMARK, UNREAD,
        SMALL_GROUP, BIG_GROUP, BOOKMARK_HOME, BOOKMARK_WORK};
    /**
     * This negative id cannot collide with the flags or with addGroup ids, which start at 0; it
     * lives only in memory because saveChanges skips it.
     */
    public static int CONTACTS = -923;


    /**
     * Parallel to GroupTargets by index, ten entries each; UNREAD, BIG_GROUP and SMALL_GROUP get
     * no icon, so Group2Icon.get returns null for them.
     */
    private static final int[] GroupIcons = {
        R.drawable.my_bookmark_home, R.drawable.my_bookmark_work, R.drawable.my_bookmark, R.drawable.mybot, R.drawable.mymy, R.drawable.mytimeline,
        R.drawable.mychannel, R.drawable.mygroup, R.drawable.myuser, R.drawable.myall,};
    public static final int[] GroupTargets = {BOOKMARK_HOME, BOOKMARK_WORK, BOOKMARK, ROBOT, MY_GROUPS, TIMELINE,
        CHANNEL, GROUP, USER, ALL,};
    public static final HashMap<Integer, Integer> Group2Icon = new HashMap<>();

    static {
        // The bound is GroupIcons.length, so both arrays must keep the same length.
        for (int i = 0; i < GroupIcons.length; i++) {
            Group2Icon.put(GroupTargets[i], GroupIcons[i]);
        }
    }

    /**
     * The key is "ShowGroupTab" plus the tag, e.g. CHANNEL reads "ShowGroupTab4"; it defaults to
     * true for every tag but TIMELINE.
     */
    public static boolean isVisible(int groupTag) {
        return Setting.get("ShowGroupTab" + groupTag, groupTag != GroupUtils.TIMELINE);//timeLine is hidden by default
    }


    public static HashMap<Integer, String> groups;
    /**
     * A null value here is the guard that makes init run only once.
     */
    public static HashMap<Integer, HashSet<Long>> groups2dialogs;

    /**
     * LAST_GROUP_ID holds the last id that addGroup issued, so ids keep rising after groups are
     * removed.
     */
    private static String LAST_GROUP_ID = "LAST_GROUP_ID";
    private static String GROUPS = "GROUPS";
    private static String GROUPS_DIALOGS = "GROUPS_DIALOGs";

    /**
     * Loads both maps from Setting, but only on the first call; later calls return at once.
     */
    public static void init() {
        if (groups2dialogs == null) {
            groups = new HashMap<>();

            // With nothing stored, "" splits to one entry with the single field "", and the length
            // check at least 2 skips it; ids must be numeric or parseInt throws.
            String stored = Setting.get(GROUPS, "");
            String[][] items = mySplit(stored);
            for (int i = 0; i < items.length; i++) {
                if (items[i].length >= 2) {
                    groups.put(Integer.parseInt(items[i][0]), items[i][1]);
                }
            }

            // The bookmark tabs default to shown only when that bookmark list is non-empty;
            // writing the value makes that default stick, because isVisible would otherwise
            // default to true.
            Setting.set("ShowGroupTab" + BOOKMARK, Setting.get("ShowGroupTab" + BOOKMARK, !Setting.bookmarkdChats[0].isEmpty()));
            Setting.set("ShowGroupTab" + BOOKMARK_WORK, Setting.get("ShowGroupTab" + BOOKMARK_WORK, !Setting.bookmarkdChats[1].isEmpty()));
            Setting.set("ShowGroupTab" + BOOKMARK_HOME, Setting.get("ShowGroupTab" + BOOKMARK_HOME, !Setting.bookmarkdChats[2].isEmpty()));
            // Timeline is hidden by default, as isVisible reads it; stored so the tabs sheet shows it so.
            Setting.set("ShowGroupTab" + TIMELINE, Setting.get("ShowGroupTab" + TIMELINE, false));

            groups2dialogs = new HashMap<>();
            // Contacts is a fixed group with an empty dialog set, added after the stored names are
            // loaded and never saved.
            groups.put(CONTACTS, LocaleController.getString(R.string.Contacts));
            groups2dialogs.put(CONTACTS, new HashSet<>());

            stored = Setting.get(GROUPS_DIALOGS, "");
            items = mySplit(stored);
            // "3##100##200" gives key 3 with {100, 200}. An empty group is saved as its id alone,
            // e.g. "5", so it is kept only by the Setting.isInteger test.
            for (int i = 0; i < items.length; i++) {
                HashSet<Long> dialogs = new HashSet<>();
                for (int j = 1; j < items[i].length; j++) {
                    dialogs.add(Long.parseLong(items[i][j]));
                }
                if (!dialogs.isEmpty() || Setting.isInteger(items[i][0]))
                {
                    groups2dialogs.put(Integer.parseInt(items[i][0]), dialogs);
                }
            }
        }
    }

    public static String[][] mySplit(String s) {
        String data[][] = null;
        try {
            String[] data_sp = s.split("@@");
            data = new String[data_sp.length][];
            int i = 0;
            for (String item : data_sp) {
                try {
                    String[] item_sp = item.split("##");
                    data[i] = new String[item_sp.length];
                    for (int j = 0; j < item_sp.length; j++) {
                        data[i][j] = item_sp[j];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Creates the set on first use without checking that gid exists in groups, then rewrites both
     * stored strings.
     */
    public static void addDialog2Group(long did, int gid) {
        if (!groups2dialogs.containsKey(gid)) {
            groups2dialogs.put(gid, new HashSet<>());
        }
        groups2dialogs.get(gid).add(did);
        saveChanges();
    }

    /**
     * An unknown gid is a no-op and nothing is saved.
     */
    public static void removeDialogFromGroup(long did, int gid) {
        if (groups2dialogs.containsKey(gid)) {
            groups2dialogs.get(gid).remove(did);
            saveChanges();
        }
    }

    /**
     * With nothing stored the first id is -1 + 1 = 0; the counter is saved together with the new
     * name.
     */
    public static int addGroup(String name) //returns group id
    {
        synchronized (groups) {
            int id = Setting.get(LAST_GROUP_ID, -1) + 1;
            groups.put(id, name);
            Setting.set(LAST_GROUP_ID, id);
            saveChanges();
            return id;
        }
    }

    public static void removeGroup(int gid) {
        synchronized (groups) {
            try {
                groups.remove(gid);
                saveChanges();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void saveChanges() {
        String stored = "";
        for (int key : groups.keySet()) {
            if (key != CONTACTS) {
                stored += key + "##" + groups.get(key) + "@@";
            }
        }
        if (stored.endsWith("@@")) {
            stored = stored.substring(0, stored.length() - 2);
        }
        Setting.set(GROUPS, stored);

        stored = "";
        for (Map.Entry<Integer, HashSet<Long>> entry : groups2dialogs.entrySet()) {
            if (entry.getKey() != CONTACTS) {
                stored += entry.getKey() + "##";

                for (long did : entry.getValue()) {
                    stored += did + "##";
                }
                // Cuts the last "##" and closes the entry, so group 3 with {100} gives "3##100@@"
                // and an empty group 5 gives "5@@".
                stored = stored.substring(0, stored.length() - 2) + "@@";
            }
        }
        // This string keeps its trailing "@@", which mySplit ignores on reload.
        Setting.set(GROUPS_DIALOGS, stored);
    }


    /**
     * Only positive ids can be contacts; the id is cast to int for the user lookup.
     */
    public static boolean isContact(TLRPC.TL_dialog dialog) {
        boolean contacts = false;
        if (dialog.id > 0) {
            TLRPC.User user = MessagesController.getInstance().getUser((int) dialog.id);
            if (user != null && user.contact) {
                contacts = true;
            }
        }
        return contacts;
    }

    /**
     * Returns a new list that keeps the input order.
     */
    public static ArrayList<TLRPC.TL_dialog> getContacts(ArrayList<TLRPC.TL_dialog> mainList) {
        ArrayList<TLRPC.TL_dialog> resultDialogs = new ArrayList<>();
        for (TLRPC.TL_dialog dialog : mainList) {
            if (isContact(dialog)) {
                resultDialogs.add(dialog);
            }
        }

        return resultDialogs;
    }


    /**
     * A user dialog is any encrypted chat, or a non-negative id that is not a bot, and in both
     * cases not a channel.
     */
    private static boolean isUser(TLRPC.TL_dialog dialog) {
        return !isChannel(dialog) && (isEncryptedChat(dialog) || ((dialog.id >= 0) && !isBot(dialog)));
    }


    /**
     * The dialog counts as encrypted when the lower 32 bits of its id are zero.
     */
    private static boolean isEncryptedChat(TLRPC.TL_dialog dialog) {
        int lower_id = (int) dialog.id;
        return lower_id == 0;
    }

    /**
     * Uses the bot flag or a username ending in "bot", ignoring case; a user with no username
     * gives false even if user.bot is set.
     */
    private static boolean isBot(TLRPC.TL_dialog dialog) {
        boolean bot = false;
        TLRPC.User user = MessagesController.getInstance().getUser((int) dialog.id);
        if (user != null && user.username != null) {
            bot = user.bot || user.username.toLowerCase().endsWith("bot");
        }
        return bot;
    }


    /**
     * The boundary is 50 members: at most 50 is small, more is big. A chat not loaded is neither.
     */
    private static boolean isSmallGroup(TLRPC.TL_dialog dialog) {
        if (isGroup(dialog)) {
            TLRPC.Chat chat = ChatObject.getChatByDialog(dialog.id);
            return chat != null && chat.participants_count <= 50;
        }
        return false;
    }

    /**
     * This is the other side of the 50-member boundary in isSmallGroup.
     */
    private static boolean isBigGroup(TLRPC.TL_dialog dialog) {
        if (isGroup(dialog)) {
            TLRPC.Chat chat = ChatObject.getChatByDialog(dialog.id);
            return chat != null && chat.participants_count > 50;
        }
        return false;
    }

    /**
     * True for a cached megagroup, or for any non-positive id that is neither encrypted nor a
     * channel.
     */
    private static boolean isGroup(TLRPC.TL_dialog dialog) {
        TLRPC.Chat chat = ChatObject.getChatByDialog(dialog.id);
        return (chat != null && chat.megagroup) ||
            !(isEncryptedChat(dialog) || isChannel(dialog) || dialog.id > 0);
    }

    /**
     * A megagroup is counted as a group, not a channel.
     */
    private static boolean isChannel(TLRPC.TL_dialog dialog) {
        TLRPC.Chat chat = ChatObject.getChatByDialog(dialog.id);
        return ChatObject.isChannel(chat) && (chat == null || !chat.megagroup);
    }

    /**
     * Only the three bookmark types are recognised. Any other bookmarkType gives false.
     */
    public static boolean isInBookmark(long did, int bookmarkType) {
        switch (bookmarkType) {
            case BOOKMARK:
                return Setting.bookmarkdChats[0].contains(did);
            case BOOKMARK_WORK:
                return Setting.bookmarkdChats[1].contains(did);
            case BOOKMARK_HOME:
                return Setting.bookmarkdChats[2].contains(did);
        }
        return false;
    }

    /**
     * TIMELINE and UNREAD have no case here, so they fall through to false.
     */
    public static boolean isInType(TLRPC.TL_dialog dialog, int type) {
        switch (type) {
            case USER:
                return isUser(dialog);
            case GROUP:
                return isGroup(dialog);
            case CHANNEL:
                return isChannel(dialog);
            case ALL:
                return true;
            case ROBOT:
                return isBot(dialog);
            case MY_GROUPS:
                return isAdmin(dialog);
            case BOOKMARK:
            case BOOKMARK_WORK:
            case BOOKMARK_HOME:
                return isInBookmark(dialog.id, type);
            case BIG_GROUP:
                return isBigGroup(dialog);
            case SMALL_GROUP:
                return isSmallGroup(dialog);
        }

        return false;
    }

    /**
     * Needs the chat in the cache; a user dialog has no chat and gives false.
     */
    private static boolean isAdmin(TLRPC.TL_dialog dialog) {
        TLRPC.Chat chat = ChatObject.getChatByDialog(dialog.id);
        return chat != null && (chat.creator || chat.editor || chat.moderator || chat.admin);
    }

    /**
     * Shows a scrollable sheet with one check row per Setting key and a row for bar height; each
     * change posts updateInterfaces so open screens refresh.
     */
    public static void ShowHideTabs(final Context context) {
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.setScrollable(true);
        builder.setApplyTopPadding(false);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        String[] items;
        String[] itemsValues;
        // items and itemsValues are parallel arrays of twelve entries each and are indexed
        // together in the loop below.
        items = new String[]{
            LocaleController.getString(R.string.ShowGroupTab),
            LocaleController.getString(R.string.Users),
            LocaleController.getString(R.string.Groups),
            LocaleController.getString(R.string.Channels),
            LocaleController.getString(R.string.Timeline),
            LocaleController.getString(R.string.MyChannelsAndGroups),
            LocaleController.getString(R.string.Robots),
            LocaleController.getString(R.string.Bookmarks),
            LocaleController.getString(R.string.Bookmark1),
            LocaleController.getString(R.string.Bookmark2),
            LocaleController.getString(R.string.Unread),
            LocaleController.getString(R.string.ToolbarOnBottom),};

        itemsValues = new String[]{"ShowGroupTab",
            "ShowGroupTab" + GroupUtils.USER,
            "ShowGroupTab" + GroupUtils.GROUP,
            "ShowGroupTab" + GroupUtils.CHANNEL,
            "ShowGroupTab" + GroupUtils.TIMELINE,
            "ShowGroupTab" + GroupUtils.MY_GROUPS,
            "ShowGroupTab" + GroupUtils.ROBOT,
            "ShowGroupTab" + GroupUtils.BOOKMARK,
            "ShowGroupTab" + GroupUtils.BOOKMARK_WORK,
            "ShowGroupTab" + GroupUtils.BOOKMARK_HOME,
            "ShowGroupTab" + GroupUtils.UNREAD,
            "TOOLBAR_ON_BOTTOM",
        };

        for (int i = 0; i < items.length; i++) {
            TextCheckCell checkCell = new TextCheckCell(context);
            checkCell.setTag(i);
            checkCell.setBackgroundDrawable(Theme.getSelectorDrawable(true));
            linearLayout.addView(checkCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            final String value = itemsValues[i];
            // The checkbox defaults to true when a key is unset, which is why init stores the
            // Timeline value.
            checkCell.setTextAndCheck(items[i], Setting.get(value, true), true);
            checkCell.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextCheckCell cell = (TextCheckCell) v;
                        // Flips the stored value using the same default, then shows what was
                        // written.
                        Setting.set(value, !Setting.get(value, true));
                        cell.setChecked(Setting.get(value, true));
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces,
                            1073741824);
                    }
                });
        }

        final TextSettingsCell tsc = new TextSettingsCell(context);
        tsc.setTextAndValue(LocaleController.getString(R.string.BarHeight),
            ("" + Setting.get("TOOLBAR_HEIGHT", 40)), true);
        tsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(LocaleController.getString(R.string.BarHeight));
                final NumberPicker numberPicker = new NumberPicker(context);
                // Picker index 0 to 15 maps to heights 20 to 95 in steps of 5.
                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(15);
                NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return "" + (value * 5 + 20);
                    }
                };
                numberPicker.setFormatter(formatter);

                // The reverse mapping turns the default 40 into index 4; a stored 43 rounds down
                // to index 4 and shows as 40.
                numberPicker.setValue((Setting.get("TOOLBAR_HEIGHT", 40) - 20) / 5);
                builder.setView(numberPicker);
                builder.setNegativeButton(LocaleController.getString("Done", R.string.Done),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The height is saved only on Done; any other way of closing keeps the
                            // old value.
                            Setting.set("TOOLBAR_HEIGHT", numberPicker.getValue() * 5 + 20);
                            tsc.setTextAndValue(LocaleController.getString(R.string.BarHeight),
                                ("" + Setting.get("TOOLBAR_HEIGHT", 40)), true);
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces,
                                1073741824);
                        }
                    });
                builder.create().show();
            }
        });
        linearLayout.addView(tsc, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        builder.setCustomView(linearLayout);
        builder.show();
    }
}
