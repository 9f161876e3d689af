/*
 * Works the settings screen opened from start entry 1, with no coin server. The tests check the
 * row texts, that each toggle flips its stored setting and its check, the tabs sheet with its
 * switches and bar height, the font sheet with its restart prompt, the text-size picker and the
 * edit-theme row. Rows are addressed by adapter position.
 */
package ir.garlelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import ir.garlelia.TestUtil;
import ir.garlelia.cells.TextDetailCheckCell;
import ir.garlelia.util.GroupUtils;
import ir.garlelia.util.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.NumberPicker;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private LaunchActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        activity = TestUtil.launch();
        ThemeActivity screen = (ThemeActivity) TestUtil.open(activity, 1);
        list = TestUtil.find(screen.getFragmentView(), ListView.class).get(0);
    }

    private View row(int position) {
        // Builds a fresh row from the adapter, so it reflects the current settings but is not the
        // child shown on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private View tap(int position) {
        View view = row(position);
        // The fresh row is passed as the clicked view; a handler that updates the clicked view
        // changes this object, which tap returns for checking.
        list.performItemClick(view, position, position);
        TestUtil.idle();
        return view;
    }

    private static boolean isChecked(View view) {
        // Toggle rows are a TextCheckCell or a TextDetailCheckCell; any other view fails the cast.
        return view instanceof TextCheckCell ? ((TextCheckCell) view).isChecked() : ((TextDetailCheckCell) view).isChecked();
    }

    /** Sets the latest dialog's number picker and presses Done. */
    private void pick(int value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestUtil.find(dialog.getWindow().getDecorView(), NumberPicker.class).get(0).setValue(value);
        // In this dialog, Done is the negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestUtil.idle();
    }

    @Test
    public void showsItsRowsAndTheTogglesStoreTheirSettings() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.addAll(TestUtil.texts(row(i)));
        }
        // Rows without text add nothing to this list, so the positions are counted past them: 3 is
        // Tabs, 4 to 8 are the toggles, 11 is Font and 12 is the text size.
        assertEquals(Arrays.asList("Edit theme", "Settings", "Tabs", "Persian calendar", "Compact layout",
                "Show messages in a denser layout", "Only preview in groups", "Show only a preview of group messages",
                "Show heart", "Show avatars in private chats", "Display", "Font", "Iransans", "Message text size", "16"), texts);

        String[] keys = {"FORCE_PERSIAN_CALENDAR", "CompactLayout", "ShowOnlyPreviewInGroup", "SHOW_HEART", "ALWAYS_SHOW_AVATAR"};
        int[] rows = {4, 5, 6, 7, 8};
        for (int i = 0; i < rows.length; i++) {
            boolean before = isChecked(row(rows[i]));
            View view = tap(rows[i]);
            // Whatever the starting state, one tap must store the opposite value and show it on
            // the returned row.
            assertEquals(keys[i], !before, Setting.get(keys[i], false));
            assertEquals(keys[i], !before, isChecked(view));
        }

        // a settings change made elsewhere shows once the screen is told
        boolean shown = isChecked(list.getChildAt(7 - list.getFirstVisiblePosition()));
        Setting.set("SHOW_HEART", !shown);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.notificationsSettingsUpdated);
        // No looper runs here, so an explicit measure and layout at the current size make the list
        // lay out its children again from the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(!shown, isChecked(list.getChildAt(7 - list.getFirstVisiblePosition())));
    }

    @Test
    public void theTabsSheetStoresTheSwitchesAndTheBarHeight() {
        // the start's set-up, as a new process runs it
        TestUtil.resetStatic(GroupUtils.class, "groups2dialogs");
        GroupUtils.init();
        tap(3);
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        List<TextCheckCell> switches = TestUtil.find(sheet.getWindow().getDecorView(), TextCheckCell.class);
        assertEquals(12, switches.size());
        switches.get(1).performClick();
        assertFalse(Setting.get("ShowGroupTab1", true));
        assertFalse(switches.get(1).isChecked());
        // Timeline starts hidden, and its switch says so
        assertFalse(switches.get(4).isChecked());
        switches.get(4).performClick();
        assertTrue(switches.get(4).isChecked());
        assertTrue(GroupUtils.isVisible(GroupUtils.TIMELINE));

        TextSettingsCell height = TestUtil.find(sheet.getWindow().getDecorView(), TextSettingsCell.class).get(0);
        height.performClick();
        pick(15);
        // The height is stored as 20 plus five per picker step: a pick of 15 gives 20 + 75 = 95,
        // and a pick of 0 gives 20.
        assertEquals(95, Setting.get("TOOLBAR_HEIGHT", 0));
        assertTrue(TestUtil.texts(height).contains("95"));
        height.performClick();
        pick(0);
        assertEquals(20, Setting.get("TOOLBAR_HEIGHT", 0));
    }

    @Test
    public void theFontRowStoresTheFontAndOffersTheRestart() {
        tap(11);
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        List<BottomSheet.BottomSheetCell> fonts = TestUtil.find(sheet.getWindow().getDecorView(), BottomSheet.BottomSheetCell.class);
        // There is one cell per entry of font_values, and cell 7 stores fonts/dastnevis.ttf.
        assertEquals(ThemeActivity.font_values.length, fonts.size());
        fonts.get(7).performClick();
        TestUtil.idle();
        assertEquals("fonts/dastnevis.ttf", Setting.get(Setting.FONT, ""));
        assertTrue(TestUtil.texts(row(11)).contains("Dastnevis"));
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(TestUtil.latestAlertText().contains("فونت تغییر کرده است"));
        restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        // Confirming the restart finishes this activity and starts LaunchActivity again.
        assertTrue(activity.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTextSizeRowStoresTheSizeAndTheEditRowOpensTheThemeScreen() {
        tap(12);
        pick(20);
        // The size is stored as fons_size in mainconfig and also set as MessagesController's
        // fontSize, so both are checked.
        assertEquals(20, ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("fons_size", 0));
        assertEquals(20, MessagesController.getInstance().fontSize);
        assertTrue(TestUtil.texts(row(12)).contains("20"));

        tap(0);
        // Row 0 opens org.telegram.ui.ThemeActivity, a different class from the ThemeActivity of
        // this package.
        assertEquals(org.telegram.ui.ThemeActivity.class, TestUtil.top(activity).getClass());
    }
}
