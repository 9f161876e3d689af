/*
 * Exercises chat-list helpers against a launched activity and fixture data: the recent-dialogs
 * strip inside a chat, a single TopDialogCell, GroupUtils groups and type tests, BookmarkUtil and
 * MediaChooserCell. Values written by one call are read back by later calls through Setting or the
 * helpers' static state. Tests that check persistence therefore null or reset that state and call
 * init again. button and names turn the strip's views into icon lookups and "[name, badge]"
 * strings that the asserts compare.
 */
package ir.garlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import coinserver.CoinServer;

import ir.garlelia.TestUtil;
import ir.garlelia.cells.MediaChooserCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatHelpersTest {

    /**
     * Matches a button by the resource id its drawable was created from. Throws AssertionError
     * when no ImageView under root carries that icon.
     */
    private static ImageView button(View root, int icon) {
        for (ImageView view : TestUtil.find(root, ImageView.class)) {
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == icon) {
                return view;
            }
        }
        throw new AssertionError("no button " + icon);
    }

    /**
     * Each cell becomes the list form of its visible texts, so a hidden badge leaves just
     * "[name]".
     */
    private static List<String> names(View strip) {
        List<String> names = new ArrayList<>();
        for (TopDialogCell cell : TestUtil.find(strip, TopDialogCell.class)) {
            List<String> shown = new ArrayList<>();
            for (TextView text : TestUtil.find(cell, TextView.class)) {
                if (text.getVisibility() == View.VISIBLE) {
                    shown.add(text.getText().toString());
                }
            }
            names.add(shown.toString());
        }
        return names;
    }

    @Test
    public void theRecentChatsStripInAChatListsOpensSortsAndSwitches() throws Exception {
        // The coin server backs the join-channel flow, which ends in the channel's chat, dialog
        // -1001.
        CoinServer server = TestUtil.startCoinServer();
        LaunchActivity activity = TestUtil.launch();
        TestUtil.openCoinHome(activity);
        TestUtil.click(activity, "عضویت در کانال و دریافت سکه رایگان");
        TestUtil.waitFor(() -> TestUtil.texts(TestUtil.top(activity).getFragmentView()).contains("کانال نمونه"));
        TestUtil.click(activity, "مشاهده کانال");
        ChatActivity chat = (ChatActivity) TestUtil.top(activity);
        assertEquals(-1001, chat.dialog_id);
        RecentDialogView2 strip = TestUtil.find(chat.getFragmentView(), RecentDialogView2.class).get(0);
        TestUtil.idle();

        // other dialogs, newest first, with their unread counts
        assertEquals(Arrays.asList("[Sara Ahmadi, 2]", "[Family, 5]", "[My Shop]", "[Weather Bot, 1]", "[Reza Karimi]"), names(strip));
        // The flag button sets UNREAD_FIRST and re-sorts the strip at once.
        button(strip, R.drawable.unread_flag).performClick();
        assertTrue(Setting.get("UNREAD_FIRST", false));
        // unread first; the muted Family after the other unread ones
        assertEquals(Arrays.asList("[Sara Ahmadi, 2]", "[Weather Bot, 1]", "[Family, 5]", "[My Shop]", "[Reza Karimi]"), names(strip));

        // The floating date's layout params are the same object the view uses, so their top margin
        // can be watched while the strip is toggled.
        FrameLayout.LayoutParams date = (FrameLayout.LayoutParams) chat.floatingDateView.getLayoutParams();
        assertEquals(AndroidUtilities.dp(2), date.topMargin);
        button(strip, R.drawable.ic_ab_new).performClick();
        assertTrue(Setting.get("SHOW_RECENT_CHATS", false));
        // Showing the strip pushes the date down from 2dp to 54dp, a 52dp step, and hiding it
        // restores 2dp.
        assertEquals(AndroidUtilities.dp(54), date.topMargin);
        button(strip, R.drawable.ic_ab_new).performClick();
        assertFalse(Setting.get("SHOW_RECENT_CHATS", true));
        assertEquals(AndroidUtilities.dp(2), date.topMargin);

        // In the unread-first order, index 2 is the muted group. Clicking it puts the chat for
        // -2001 on top.
        TestUtil.find(strip, TopDialogCell.class).get(2).performClick();
        TestUtil.idle();
        assertEquals(-2001, ((ChatActivity) TestUtil.top(activity)).dialog_id);
        server.stop();
    }

    @Test
    public void aDialogCellCapsItsBadgeAndHidesItAtZero() {
        TestUtil.launch();
        TopDialogCell cell = new TopDialogCell(ApplicationLoader.applicationContext);
        TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
        dialog.id = 102;
        dialog.unread_count = 250;
        // With a null name the cell shows the user's own name, and an unread count of 250 is shown
        // as 99.
        cell.setDialog(dialog, false, null);
        assertEquals(Arrays.asList("Reza Karimi", "99"), TestUtil.texts(cell));
        dialog.unread_count = 0;
        // At zero the badge (the second TextView) is GONE, and a non-null name replaces the user's
        // own.
        cell.setDialog(dialog, false, "Named");
        TextView badge = TestUtil.find(cell, TextView.class).get(1);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("Named", TestUtil.find(cell, TextView.class).get(0).getText().toString());
    }

    @Test
    public void ownGroupsAreKeptAcrossAReload() {
        // Nulling the map makes init build the group state afresh from storage.
        GroupUtils.groups2dialogs = null;
        GroupUtils.init();
        int work = GroupUtils.addGroup("Work");
        int home = GroupUtils.addGroup("Home");
        // addGroup hands out consecutive ids.
        assertEquals(work + 1, home);
        GroupUtils.addDialog2Group(101, work);
        GroupUtils.addDialog2Group(-2001, work);
        GroupUtils.removeDialogFromGroup(101, work);
        GroupUtils.removeGroup(home);

        // The reload proves that the added group, the removed dialog and the removed group were
        // all written to storage.
        GroupUtils.groups2dialogs = null;
        GroupUtils.init();
        assertEquals("Work", GroupUtils.groups.get(work));
        assertFalse(GroupUtils.groups.containsKey(home));
        assertEquals(Arrays.asList(-2001L), new ArrayList<>(GroupUtils.groups2dialogs.get(work)));
        // The built-in CONTACTS group exists after init without being added.
        assertEquals("Contacts", GroupUtils.groups.get(GroupUtils.CONTACTS));
        // Ids are not reused: even after Home was removed, the next group gets home + 1.
        assertEquals(home + 1, GroupUtils.addGroup("Next"));
    }

    private static TLRPC.TL_dialog dialog(long id) {
        TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
        dialog.id = id;
        return dialog;
    }

    @Test
    public void dialogsFallIntoTheirTypes() {
        TestUtil.launch();
        // Chat 2002 is loaded into MessagesController so -2002 reads as a big group. -4242 has no
        // chat and fits neither size.
        MessagesController.getInstance().putChat(MessengerServer.getInstance().getChat(2002), false);
        // Bookmarking 102 in BOOKMARK_LIST2 puts it in BOOKMARK_HOME but not in BOOKMARK.
        Setting.add2IntArray(Setting.BOOKMARK_LIST2, 102);
        // Each case is {dialog id, type, expected}. For example, 106 is in ROBOT and not in USER,
        // and an id with bits above the low 32 still counts as USER.
        Object[][] cases = {
                {101L, GroupUtils.USER, true}, {106L, GroupUtils.USER, false}, {106L, GroupUtils.ROBOT, true},
                {5L << 32, GroupUtils.USER, true}, {-2001L, GroupUtils.GROUP, true}, {-2001L, GroupUtils.SMALL_GROUP, true},
                {-2001L, GroupUtils.BIG_GROUP, false}, {-2002L, GroupUtils.GROUP, true}, {-2002L, GroupUtils.BIG_GROUP, true},
                {-2002L, GroupUtils.CHANNEL, false}, {-1010L, GroupUtils.CHANNEL, true}, {-1010L, GroupUtils.GROUP, false},
                {-1010L, GroupUtils.MY_GROUPS, true}, {-2001L, GroupUtils.MY_GROUPS, false}, {102L, GroupUtils.BOOKMARK_HOME, true},
                {102L, GroupUtils.BOOKMARK, false}, {102L, GroupUtils.TIMELINE, false}, {102L, GroupUtils.ALL, true},
                {-4242L, GroupUtils.SMALL_GROUP, false}, {-4242L, GroupUtils.BIG_GROUP, false}};
        for (Object[] c : cases) {
            // The case itself is the failure message, so a failing assert names its row.
            assertEquals(Arrays.toString(c), c[2], GroupUtils.isInType(dialog((Long) c[0]), (Integer) c[1]));
        }
        // Of a user, a robot and a group, only the user (101) is returned as a contact.
        assertEquals(1, GroupUtils.getContacts(new ArrayList<>(Arrays.asList(dialog(101), dialog(106), dialog(-2001)))).size());
        assertFalse(GroupUtils.isVisible(GroupUtils.TIMELINE));
        assertTrue(GroupUtils.isVisible(GroupUtils.USER));
    }

    @Test
    public void aBookmarkSurvivesARestartOfTheSettings() {
        TestUtil.launch();
        TestUtil.resetStatic(BookmarkUtil.class, "bookmarks");
        BookmarkUtil.init();
        MessageObject message = MessagesController.getInstance().getDialogMessages(101).get(1);
        // The hash puts the dialog id in the high 32 bits and the message id in the low ones: 101
        // << 32 | 2 for message id 2.
        assertEquals(101L << 32 | 2, BookmarkUtil.getMessageHash(message));
        BookmarkUtil.add(message);

        // Resetting the static set and calling init again makes isBookmarked answer from storage.
        TestUtil.resetStatic(BookmarkUtil.class, "bookmarks");
        BookmarkUtil.init();
        assertTrue(BookmarkUtil.isBookmarked(message));
        assertFalse(BookmarkUtil.isBookmarked(MessagesController.getInstance().getDialogMessages(101).get(0)));
        BookmarkUtil.remove(message);
        assertFalse(BookmarkUtil.isBookmarked(message));
    }

    @Test
    public void theMediaChooserShowsItsIconsAndMapsPositionsToTypes() {
        TestUtil.launch();
        MediaChooserCell cell = new MediaChooserCell(ApplicationLoader.applicationContext);
        int[] icons = {R.drawable.my_photo, R.drawable.my_video, R.drawable.my_gif, R.drawable.my_document, R.drawable.my_link,
                R.drawable.my_music, R.drawable.my_voice};
        // types[i] is what position2Type returns for position i. For example, position 3 shows the
        // document icon and maps to 1.
        int[] types = {5, 6, 7, 1, 3, 4, 2};
        GridView grid = cell;
        assertEquals(7, grid.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = (ImageView) grid.getAdapter().getView(i, null, grid);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(types[i], cell.position2Type(i));
        }
        // Any position past the seventh maps to 0.
        assertEquals(0, cell.position2Type(7));
    }
}
