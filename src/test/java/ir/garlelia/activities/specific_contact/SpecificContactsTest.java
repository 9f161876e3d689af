package ir.garlelia.activities.specific_contact;

import static ir.garlelia.activities.specific_contact.SpecificContactController.PROFILE_PHOTO_FLAG;
import static ir.garlelia.activities.specific_contact.SpecificContactController.USER_STATUS_OFFLINE_FLAG;
import static ir.garlelia.activities.specific_contact.SpecificContactController.USER_STATUS_ONLINE_FLAG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import ir.garlelia.TestUtil;
import ir.garlelia.cells.Text2CheckCell;
import ir.garlelia.util.Setting;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.CheckUserOnlineService;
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
        TestUtil.resetStatic(SpecificContactController.class, "contacts_settings");
        activity = TestUtil.launch();
        list = TestUtil.find(TestUtil.open(activity, 3).getFragmentView(), ListView.class).get(0);
    }

    /** Ticks check (0: notice, 1: alert) of the given rows of the open sheet, then saves it. */
    private void tickAndSave(int[][] checks) {
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        List<Text2CheckCell> rows = TestUtil.find(sheet.getWindow().getDecorView(), Text2CheckCell.class);
        assertEquals(6, rows.size());
        for (int[] check : checks) {
            TestUtil.find(rows.get(check[0]), TextCheckCell.class).get(check[1]).performClick();
        }
        List<BottomSheet.BottomSheetCell> cells = TestUtil.find(sheet.getWindow().getDecorView(), BottomSheet.BottomSheetCell.class);
        cells.get(cells.size() - 1).performClick();
        TestUtil.idle();
    }

    private void addContactAndSave() {
        TestUtil.find(activity.getWindow().getDecorView(), ActionBarMenuItem.class).get(0).performClick();
        ListView contacts = TestUtil.find(TestUtil.top(activity).getFragmentView(), ListView.class).get(0);
        assertTrue(TestUtil.top(activity) instanceof ContactsActivity);
        contacts.performItemClick(null, 0, 0);
        TestUtil.idle();
        tickAndSave(new int[0][]);
    }

    @Test
    public void theDefaultSheetStoresTheFlagsThatTheChecksRead() {
        list.performItemClick(null, 1, 1);
        // online: notice; offline: alert
        tickAndSave(new int[][]{{1, 0}, {2, 1}});
        assertEquals(USER_STATUS_ONLINE_FLAG | USER_STATUS_OFFLINE_FLAG << 16, SpecificContactController.getContactSetting(0, -1));
        // a user without an entry of its own follows the default
        assertTrue(SpecificContactController.canNotify(101, USER_STATUS_ONLINE_FLAG));
        assertFalse(SpecificContactController.canNotifyPush(101, USER_STATUS_ONLINE_FLAG));
        assertTrue(SpecificContactController.canNotifyPush(101, USER_STATUS_OFFLINE_FLAG));
        assertTrue(SpecificContactController.canNotify(101, USER_STATUS_OFFLINE_FLAG));
        assertFalse(SpecificContactController.canNotify(101, PROFILE_PHOTO_FLAG));
    }

    @Test
    public void aContactNeedsTheGoldVersionThenKeepsItsOwnFlagsUntilRemoved() {
        addContactAndSave();
        assertTrue(TestUtil.latestAlertText().contains("نیاز به نسخه طلایی"));
        assertEquals(2, list.getAdapter().getCount());

        Setting.setSetting(Setting.IS_PREMIUM, "true");
        addContactAndSave();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(TestUtil.texts(list.getAdapter().getView(2, null, list)).contains("+98 935 111 2233"));
        // a new contact opens with online and photo notices
        assertTrue(SpecificContactController.canNotify(101, PROFILE_PHOTO_FLAG));
        assertFalse(SpecificContactController.canNotifyPush(101, PROFILE_PHOTO_FLAG));
        assertFalse(SpecificContactController.canNotify(102, PROFILE_PHOTO_FLAG));

        // the list is kept: a new process reads it back
        TestUtil.resetStatic(SpecificContactController.class, "contacts_settings");
        assertEquals(USER_STATUS_ONLINE_FLAG | PROFILE_PHOTO_FLAG, SpecificContactController.getContactSetting(101, 0));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(SpecificContactController.canNotify(101, PROFILE_PHOTO_FLAG));
    }

    @Test
    public void theServiceSwitchNeedsTheGoldVersionAndStartsTheOnlineWatch() {
        list.performItemClick(null, 0, 0);
        assertFalse(Setting.get(SpecificContactController.ACTIVATED, false));
        assertTrue(TestUtil.latestAlertText().contains("باید نسخه طلایی را خریداری کنید"));

        Setting.setSetting(Setting.IS_PREMIUM, "true");
        list.performItemClick(null, 0, 0);
        assertTrue(Setting.get(SpecificContactController.ACTIVATED, false));
        assertEquals(CheckUserOnlineService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        list.performItemClick(null, 0, 0);
        assertEquals(CheckUserOnlineService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
