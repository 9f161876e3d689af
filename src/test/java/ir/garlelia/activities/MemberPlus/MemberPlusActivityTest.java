/*
 * Drives the join-for-coins screen, which shows one channel at a time from a queue. The tests walk
 * the queue with next and previous, join a channel for coins and report one from the menu. Every
 * test reaches the screen by tapping its button on the coins home that CoinTest opened.
 */
package ir.garlelia.activities.MemberPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import ir.garlelia.CoinTest;
import ir.garlelia.TestUtil;
import ir.garlelia.util.SendData;
import ir.garlelia.util.Setting;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.BackupImageView;

@RunWith(RobolectricTestRunner.class)
public class MemberPlusActivityTest extends CoinTest {

    private MemberPlusActivity screen;

    @Before
    public void openScreen() {
        TestUtil.click(activity, "عضویت در کانال و دریافت سکه رایگان");
        screen = (MemberPlusActivity) TestUtil.top(activity);
    }


    /** Waits until the screen shows the channel's title and its resolved avatar. */
    private void waitForChannel(String title) {
        // A channel counts as shown when its title is among the screen's texts and the first
        // BackupImageView is visible.
        TestUtil.waitFor(() -> TestUtil.texts(screen.getFragmentView()).contains(title)
                && TestUtil.find(screen.getFragmentView(), BackupImageView.class).get(0).getVisibility() == View.VISIBLE);
    }

    private void press(String button) {
        TestUtil.click(activity, button);
    }

    @Test
    public void nextAndPreviousWalkTheQueueSkippingAChannelThatFailsAndFillingAMissingDescription() {
        waitForChannel("کانال نمونه");
        assertTrue(TestUtil.texts(screen.getFragmentView()).contains("اخبار و راهنمای برنامه"));
        press("بعدی");
        waitForChannel("Tech News");
        press("بعدی");
        // closed_channel can't be resolved: it is reported and the screen moves on by itself
        waitForChannel("Daily Recipes");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("چت با موفقیت بارگذاری نشد"));
        // it has no description on the coin server: the chat's own is shown
        TestUtil.waitFor(() -> TestUtil.texts(screen.getFragmentView()).contains("One recipe every day."));
        // Previous must go back to Tech News and not to the unresolved closed_channel.
        press("قبلی");
        waitForChannel("Tech News");
    }

    @Test
    public void joiningCreditsWhatAFetchedPushPromisesAndKeepsTheJoinForTheLeaveCheck() {
        // Leaves the screen so that the fetched push is handled before the screen is opened again;
        // the SHOW_HEART change is the sign that it has been handled.
        activity.onBackPressed();
        SendData.GetPush(1);
        TestUtil.waitFor(() -> !Setting.get("SHOW_HEART", true));
        openScreen();
        waitForChannel("کانال نمونه");
        press("عضویت + ۳۰ سکه");
        assertTrue(TestUtil.top(activity) instanceof ChatActivity);
        // Joining opens the chat and credits the 30 coins the button names, so the balance goes
        // from 1000 to 1030.
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 1030);
        // A stored join is a long whose upper 32 bits hold the value 1001, and the shift by 32
        // extracts it.
        assertEquals(1001, (int) (Setting.getIntArray("MEMBER_PLUS_JOINS").iterator().next() >> 32));
        activity.onBackPressed();
        List<String> texts = TestUtil.texts(activity.getWindow().getDecorView());
        // Back on the coins home, the new balance shows in Persian digits.
        assertTrue(texts.toString(), texts.contains("۱۰۳۰"));
    }

    @Test
    public void theMenuReportsTheChannel() {
        waitForChannel("کانال نمونه");
        List<ActionBarMenuItem> items = TestUtil.find(activity.getWindow().getDecorView(), ActionBarMenuItem.class);
        // The last menu item in the window is used as the screen's menu; the two first-item taps
        // then pick the report and its reason, and the reason is expected to be spam.
        items.get(items.size() - 1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestUtil.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The report reaches the messenger server under dialog id -1001.
        TestUtil.waitFor(() -> !MessengerServer.getInstance().getReports(-1001).isEmpty());
        assertTrue(MessengerServer.getInstance().getReports(-1001).get(0) instanceof TLRPC.TL_inputReportReasonSpam);
    }
}
