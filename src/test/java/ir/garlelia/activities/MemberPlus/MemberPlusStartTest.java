/*
 * Checks the coins home: its balance, a description built from stored settings that redraws on
 * memberPlusSettingsChanged, that each button opens its screen or chat, and that a group link must
 * be a join link.
 */
package ir.garlelia.activities.MemberPlus;

import static ir.garlelia.TestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import ir.garlelia.CoinTest;
import ir.garlelia.TestUtil;
import ir.garlelia.activities.MyNewChannelActivity;
import ir.garlelia.util.Setting;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ChatActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberPlusStartTest extends CoinTest {

    @Test
    public void showsTheBalanceAndTheDescriptionFromTheSettings() {
        MemberPlusStartActivity home = (MemberPlusStartActivity) TestUtil.top(activity);
        List<String> texts = TestUtil.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("۱۰۰۰"));
        // The description is the first TextView under the home's view, because the search returns
        // matches outermost first.
        TextView description = TestUtil.find(home.getFragmentView(), TextView.class).get(0);
        assertTrue(description.getText().toString().contains("با عضویت در کانال ۳۰ سکه"));
        assertTrue(description.getText().toString().contains("قبل از ۴۸ ساعت"));

        // The view must change as soon as the notification is posted, with no idle() in between.
        Setting.set("COINS_PER_JOIN", 45);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.memberPlusSettingsChanged);
        assertTrue(description.getText().toString().contains("با عضویت در کانال ۴۵ سکه"));
    }

    @Test
    public void everyButtonLeadsToItsScreen() {
        activity.onBackPressed();
        // the server's settings, stored by the first visit, show the request and spending buttons
        TestUtil.openCoinHome(activity);
        String[] buttons = {"عضویت در کانال و دریافت سکه رایگان", "لیست کانال ها و چت روم ها", "تاریخچه", "مصرف سکه"};
        Class<?>[] screens = {MemberPlusActivity.class, MemberPlusViewActivity.class, MemberPlusHistoryActivity.class, UseCoinsActivity.class};
        // Buttons and screen classes pair by index; going back after each one leaves the home on
        // top for the next click.
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(screens[i], TestUtil.top(activity).getClass());
            activity.onBackPressed();
        }
        // The first action bar item in the window opens the coin shop.
        TestUtil.find(activity.getWindow().getDecorView(), ActionBarMenuItem.class).get(0).performClick();
        assertEquals(BuyCoinsActivity.class, TestUtil.top(activity).getClass());
        activity.onBackPressed();

        click(activity, "معرفی و دریافت سکه");
        TestUtil.waitFor(() -> TestUtil.top(activity) instanceof ChatActivity);
        // Both chats open asynchronously, so each is awaited before its dialog id is checked: 107
        // here and -1001 for the promotion request.
        assertEquals(107, ((ChatActivity) TestUtil.top(activity)).dialog_id);
        activity.onBackPressed();

        click(activity, "درخواست تبلیغ ویژه");
        TestUtil.waitFor(() -> TestUtil.top(activity) instanceof ChatActivity);
        assertEquals(-1001, ((ChatActivity) TestUtil.top(activity)).dialog_id);
        activity.onBackPressed();

        click(activity, "ثبت کانال");
        TestUtil.answerInput("@my_shop_channel");
        assertEquals(MyNewChannelActivity.class, TestUtil.top(activity).getClass());
        // The name is typed with @, and the screen receives it without that sign as
        // channelUsername.
        assertEquals("my_shop_channel", TestUtil.top(activity).getArguments().getString("channelUsername"));
    }

    @Test
    public void aWrongGroupLinkAsksAgain() {
        click(activity, "ثبت گروه");
        TestUtil.answerInput("http://example.com/FamilyInviteHash");
        // The latest alert holds both the wrong-link message and a text field, so the input is
        // asked again and can be answered a second time.
        assertTrue(TestUtil.latestAlertText().contains("لینک جوین اشتباه است لطفا مجدد تلاش کنید."));
        assertEquals(MemberPlusStartActivity.class, TestUtil.top(activity).getClass());

        TestUtil.answerInput("http://telegram.me/joinchat/FamilyInviteHash");
        assertEquals(MyNewChannelActivity.class, TestUtil.top(activity).getClass());
        // Only the part after joinchat/ is passed on as JoinGroupHash.
        assertEquals("FamilyInviteHash", TestUtil.top(activity).getArguments().getString("JoinGroupHash"));
    }
}
