/*
 * Drives the per-contact notification screen of a launched activity through Robolectric and checks
 * the flags that SpecificContactController stores and reports. setUp clears the controller's
 * static settings and opens the screen. Its list has the service switch at position 0 and the
 * default-settings row at position 1, with added contacts after them. The default row and
 * addContactAndSave both open the six-row notice/alert sheet that tickAndSave works, so each test
 * goes from a list click or contact pick, to the sheet, to flag checks. The gold state is flipped
 * through Setting, and the last test follows the switch into an alarm that starts
 * CheckUserOnlineService.
 */
package ir.garlelia.activities.specific_contact;

import static ir.garlelia.activities.specific_contact.SpecificContactController.PROFILE_PHOTO_FLAG;
import static ir.garlelia.activities.specific_contact.SpecificContactController.USER_STATUS_OFFLINE_FLAG;
import static ir.garlelia.activities.specific_contact.SpecificContactController.USER_STATUS_ONLINE_FLAG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import ir.garlelia.TestUtil;
import ir.garlelia.cells.Text2CheckCell;
import ir.garlelia.util.Setting;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.CheckUserOnlineService;
import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.ContactsActivity;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class SpecificContactsTest {

    private LaunchActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Clearing the static cache before launch makes each test start with no stored per-contact
        // entries. The same reset inside a test forces the controller to read its entries back
        // from storage.
        TestUtil.resetStatic(SpecificContactController.class, "contacts_settings");
        activity = TestUtil.launch();
        // The screen's first ListView holds the switch row, the default row and one row per added
        // contact, so its adapter count tracks additions and removals.
        list = TestUtil.find(TestUtil.open(activity, 3).getFragmentView(), ListView.class).get(0);
    }

    /** Ticks check (0: notice, 1: alert) of the given rows of the open sheet, then saves it. */
    private void tickAndSave(int[][] checks) {
        // The sheet is taken as the latest dialog shown, so the caller must have opened it first.
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        List<Text2CheckCell> rows = TestUtil.find(sheet.getWindow().getDecorView(), Text2CheckCell.class);
        // There are six rows with two checks each, and a check is addressed as {row, column}.
        // performClick toggles, so clicking a check that is already ticked clears it.
        assertEquals(6, rows.size());
        for (int[] check : checks) {
            TestUtil.find(rows.get(check[0]), TextCheckCell.class).get(check[1]).performClick();
        }
        List<BottomSheet.BottomSheetCell> cells = TestUtil.find(sheet.getWindow().getDecorView(), BottomSheet.BottomSheetCell.class);
        // The last bottom-sheet cell is the save action, and idle runs the main-looper work that
        // the save posts.
        cells.get(cells.size() - 1).performClick();
        TestUtil.idle();
    }

    private void addContactAndSave(int position, int[][] checks) {
        // The first action-bar item opens the contacts picker, and position chooses the contact
        // whose sheet opens (0 and 1 give users 101 and 102 in these tests).
        TestUtil.find(activity.getWindow().getDecorView(), ActionBarMenuItem.class).get(0).performClick();
        ListView contacts = TestUtil.find(TestUtil.top(activity).getFragmentView(), ListView.class).get(0);
        assertTrue(TestUtil.top(activity) instanceof ContactsActivity);
        contacts.performItemClick(null, position, position);
        TestUtil.idle();
        tickAndSave(checks);
    }

    @Test
    public void theDefaultSheetStoresTheFlagsThatTheChecksRead() {
        list.performItemClick(null, 1, 1);
        // online: notice; offline: alert
        tickAndSave(new int[][]{{1, 0}, {2, 1}});
        // The default entry is user 0. Notice flags sit in the low 16 bits and alert flags in the
        // high 16, so an online notice plus an offline alert gives ONLINE | OFFLINE << 16.
        assertEquals(USER_STATUS_ONLINE_FLAG | USER_STATUS_OFFLINE_FLAG << 16, SpecificContactController.getContactSetting(0, -1));
        // a user without an entry of its own follows the default
        assertTrue(SpecificContactController.canNotify(101, USER_STATUS_ONLINE_FLAG));
        assertFalse(SpecificContactController.canNotifyPush(101, USER_STATUS_ONLINE_FLAG));
        // canNotifyPush needs the flag in the alert half, while a flag in the alert half also
        // makes canNotify answer true.
        assertTrue(SpecificContactController.canNotifyPush(101, USER_STATUS_OFFLINE_FLAG));
        assertTrue(SpecificContactController.canNotify(101, USER_STATUS_OFFLINE_FLAG));
        assertFalse(SpecificContactController.canNotify(101, PROFILE_PHOTO_FLAG));
    }

    @Test
    public void aContactNeedsTheGoldVersionThenKeepsItsOwnFlagsUntilRemoved() {
        addContactAndSave(0, new int[0][]);
        // Without the gold state the pick only shows the alert and adds no row, so the count stays
        // at the two fixed rows.
        assertTrue(TestUtil.latestAlertText().contains("نیاز به نسخه طلایی"));
        assertEquals(2, list.getAdapter().getCount());

        Setting.setSetting(Setting.IS_PREMIUM, "true");
        addContactAndSave(0, new int[0][]);
        assertEquals(3, list.getAdapter().getCount());
        // The added contact becomes the third row (index 2) and shows its phone number.
        assertTrue(TestUtil.texts(list.getAdapter().getView(2, null, list)).contains("+98 935 111 2233"));
        // a new contact opens with online and photo notices
        assertTrue(SpecificContactController.canNotify(101, PROFILE_PHOTO_FLAG));
        assertFalse(SpecificContactController.canNotifyPush(101, PROFILE_PHOTO_FLAG));
        // 102 has no entry of its own and falls back to the default, which has no photo flag in
        // this test.
        assertFalse(SpecificContactController.canNotify(102, PROFILE_PHOTO_FLAG));

        // the list is kept: a new process reads it back
        TestUtil.resetStatic(SpecificContactController.class, "contacts_settings");
        // After the reset, 101's entry is read back from storage as online plus photo notices,
        // with no alert bits.
        assertEquals(USER_STATUS_ONLINE_FLAG | PROFILE_PHOTO_FLAG, SpecificContactController.getContactSetting(101, 0));

        // Long-clicking a contact row asks before removing it. The positive button deletes the row
        // and its entry, so 101 falls back to the empty default.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(SpecificContactController.canNotify(101, PROFILE_PHOTO_FLAG));
    }

    private static ShadowAlarmManager.ScheduledAlarm onlineWatchAlarm() {
        // Finds the alarm whose PendingIntent targets CheckUserOnlineService, or returns null once
        // the switch has cancelled it.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(CheckUserOnlineService.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theServiceSwitchNeedsTheGoldVersionAndWatchesTheContactsPickedForOnlineNotices() {
        list.performItemClick(null, 0, 0);
        // Without the gold state the switch stays off and the buy alert is shown instead.
        assertFalse(Setting.get(SpecificContactController.ACTIVATED, false));
        assertTrue(TestUtil.latestAlertText().contains("باید نسخه طلایی را خریداری کنید"));

        Setting.setSetting(Setting.IS_PREMIUM, "true");
        // 101 drops the new contact's online notice, 102 keeps it
        addContactAndSave(0, new int[][]{{1, 0}});
        addContactAndSave(1, new int[0][]);
        list.performItemClick(null, 0, 0);
        // With the gold state the same click turns the switch on and schedules the check every
        // fifteen minutes.
        assertTrue(Setting.get(SpecificContactController.ACTIVATED, false));
        ShadowAlarmManager.ScheduledAlarm alarm = onlineWatchAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);

        MessengerServer.getInstance().getUser(101).status = new TLRPC.TL_userStatusOffline();
        MessengerServer.getInstance().getUser(102).status = new TLRPC.TL_userStatusOnline();
        // The service is started directly with the alarm's saved intent rather than by waiting for
        // the alarm.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildIntentService(CheckUserOnlineService.class, intent).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // users are checked in id order, so 101 would have shown first
        TestUtil.waitFor(() -> shadowOf(notifications).getNotification(102) != null);
        // The notification id is the user id, and its title is the user's name followed by the
        // went-online text.
        assertEquals("Reza Karimiآنلاین شد", shadowOf(shadowOf(notifications).getNotification(102)).getContentTitle());
        // 101 gets nothing because its online notice was cleared in its sheet.
        assertNull(shadowOf(notifications).getNotification(101));

        list.performItemClick(null, 0, 0);
        // A second click on the switch turns it off and cancels the alarm.
        assertNull(onlineWatchAlarm());
    }
}
