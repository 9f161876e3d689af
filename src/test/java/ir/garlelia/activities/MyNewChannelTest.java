/*
 * Registers a channel or a group for promotion. The screen gets a channelUsername or a
 * JoinGroupHash argument, loads the chat and offers a sheet of member counts with coin prices. A
 * price above the balance shows an alert and opens the coin shop. An affordable one takes the
 * coins, returns to the coins home and adds the entry to the channel list. Invalid targets send
 * the user back with an error.
 */
package ir.garlelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import billing.MarketBilling;

import ir.garlelia.CoinTest;
import ir.garlelia.TestUtil;
import ir.garlelia.activities.MemberPlus.BuyCoinsActivity;
import ir.garlelia.activities.MemberPlus.MemberPlusStartActivity;
import ir.garlelia.util.Setting;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ChatActivity;

@RunWith(RobolectricTestRunner.class)
public class MyNewChannelTest extends CoinTest {



    private MyNewChannelActivity openFor(String key, String value, String title) {
        Bundle args = new Bundle();
        args.putString(key, value);
        activity.presentFragment(new MyNewChannelActivity(args));
        MyNewChannelActivity screen = (MyNewChannelActivity) TestUtil.top(activity);
        // The title appears only after the chat has loaded in the background.
        TestUtil.waitFor(() -> TestUtil.texts(screen.getFragmentView()).contains(title));
        return screen;
    }

    /** Taps the register button and answers the sheet of member counts with the given row. */
    private List<String> register(int row) {
        TestUtil.click(activity, "ثبت کانال");
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        List<BottomSheet.BottomSheetCell> cells = TestUtil.find(sheet.getWindow().getDecorView(), BottomSheet.BottomSheetCell.class);
        // Rows are the sheet's BottomSheetCells in order, and prices are all of its non-empty
        // texts, both read before the click.
        List<String> prices = TestUtil.texts(sheet.getWindow().getDecorView());
        cells.get(row).performClick();
        TestUtil.idle();
        return prices;
    }

    @Test
    public void aChannelByUsernameIsPricedAndRegisteredWhenCoinsCoverIt() {
        MyNewChannelActivity screen = openFor("channelUsername", "my_shop_channel", "My Shop");
        TestUtil.waitFor(() -> TestUtil.texts(screen.getFragmentView()).contains("Handmade bags and prices."));
        // the coin in the action bar opens the coin shop
        TestUtil.find(screen.getFragmentView(), ActionBarMenuItem.class).get(0).performClick();
        assertEquals(BuyCoinsActivity.class, TestUtil.top(activity).getClass());
        activity.onBackPressed();

        List<String> prices = register(1);
        assertEquals(7, prices.size());
        // Row 1 offers 50 members for 3000 coins.
        assertTrue(prices.contains("۵۰ عضو       ۳۰۰۰سکه"));
        // 3000 coins are more than the 1000 the user has
        assertTrue(TestUtil.latestAlertText().contains("۳۰۰۰"));
        // After the alert that names the price, the coin shop is pushed on top.
        assertEquals(BuyCoinsActivity.class, TestUtil.top(activity).getClass());
        activity.onBackPressed();

        register(0);
        // Row 0 costs 600 here, since 1000 minus 600 leaves 400.
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 400);
        TestUtil.waitFor(() -> TestUtil.top(activity) instanceof MemberPlusStartActivity);
        assertTrue(TestUtil.latestAlertText().contains("کانال با موفقیت ثبت شد."));
    }

    @Test
    public void aGroupByInviteHashIsPricedPerGroupMemberAndOpensFromTheChannelListByItsLink() {
        openFor("JoinGroupHash", "FamilyInviteHash", "Family");
        List<String> prices = register(0);
        assertEquals(5, prices.size());
        // The same 50 members cost 2000 coins for a group, against 3000 for a channel.
        assertTrue(prices.contains("۵۰ عضو       ۲۰۰۰سکه"));
        assertTrue(TestUtil.latestAlertText().contains("۲۰۰۰"));
        assertEquals(BuyCoinsActivity.class, TestUtil.top(activity).getClass());

        // Paying is switched on only now, while the shop opened by the failed registration is on
        // top, so its 1000-coin pack takes the balance from 1000 to 2000.
        MarketBilling.setPaidForTest(true);
        server.setPurchasesAllowed(true);
        TestUtil.waitFor(() -> TestUtil.texts(TestUtil.top(activity).getFragmentView()).contains("۱۰۰۰ سکه - ۵۰۰۰ تومان"));
        TestUtil.click(activity, "۱۰۰۰ سکه - ۵۰۰۰ تومان");
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 2000);
        activity.onBackPressed();
        register(0);
        TestUtil.waitFor(() -> TestUtil.top(activity) instanceof MemberPlusStartActivity);
        TestUtil.click(activity, "لیست کانال ها و چت روم ها");
        ListView list = TestUtil.find(TestUtil.top(activity).getFragmentView(), ListView.class).get(0);
        // The list had five rows before, so the new group makes six, as the last row at position
        // 5.
        TestUtil.waitFor(() -> list.getCount() == 6);
        assertEquals("Family\n۵۰ عضو", TestUtil.texts(list.getAdapter().getView(5, null, list)).get(0));
        list.performItemClick(null, 5, 5);
        TestUtil.waitFor(() -> TestUtil.top(activity) instanceof ChatActivity);
        // The group opens through its invite link as dialog id -2001.
        assertEquals(-2001, ((ChatActivity) TestUtil.top(activity)).dialog_id);
    }

    @Test
    public void aGroupWithoutInviteOrAnUnknownNameIsRefused() {
        Bundle args = new Bundle();
        args.putString("channelUsername", "football_fans");
        activity.presentFragment(new MyNewChannelActivity(args));
        // football_fans is a group given by username rather than by invite hash; it is refused,
        // and the screen returns to the coins home with an alert.
        TestUtil.waitFor(() -> TestUtil.top(activity) instanceof MemberPlusStartActivity);
        assertTrue(TestUtil.latestAlertText().contains("این گروه معتبر نیست."));

        args = new Bundle();
        args.putString("channelUsername", "nobody_here");
        activity.presentFragment(new MyNewChannelActivity(args));
        // An unknown username shows the server's error 400 in an alert.
        TestUtil.waitFor(() -> TestUtil.latestAlertText().contains("خطای شماره 400"));
    }
}
