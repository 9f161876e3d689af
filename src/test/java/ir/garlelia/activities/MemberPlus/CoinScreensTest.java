/*
 * Runs the coin shop and spending screens against the coin server. Unpaid or refused purchases
 * must leave the balance at 1000 and gold inactive. A paid 5000-coin pack followed by the gold
 * purchase must end at 1000 with gold active. The channel list must open a chat, and the history
 * must list the starting gift.
 */
package ir.garlelia.activities.MemberPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import billing.MarketBilling;

import ir.garlelia.CoinTest;
import ir.garlelia.TestUtil;
import ir.garlelia.activities.BuyPro3Activity;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ChatActivity;

@RunWith(RobolectricTestRunner.class)
public class CoinScreensTest extends CoinTest {

    @Before
    public void reopenHome() {
        // the home screen shows the spending button once the server's settings are stored
        activity.onBackPressed();
        TestUtil.open(activity, 0);
    }

    private void buyCoins(String pack) {
        activity.presentFragment(new BuyCoinsActivity());
        // The pack list comes from the server, so the label has to appear before it can be tapped.
        TestUtil.waitFor(() -> TestUtil.texts(TestUtil.top(activity).getFragmentView()).contains(pack));
        TestUtil.click(activity, pack);
    }

    private void openUseCoins() {
        TestUtil.click(activity, "مصرف سکه");
        assertEquals(UseCoinsActivity.class, TestUtil.top(activity).getClass());
    }

    @Test
    public void purchasesAnsweredUnpaidOrRefusedCreditNothing() {
        buyCoins("۱۰۰۰ سکه - ۵۰۰۰ تومان");
        // Billing is unpaid here, because CoinTest resets it after every test, so the purchase
        // must end with the payment-failed alert and no credit.
        TestUtil.waitFor(() -> TestUtil.latestAlertText().contains("پرداخت انجام نشد."));
        activity.onBackPressed();

        openUseCoins();
        TestUtil.click(activity, "فعال سازی نسخه طلایی");
        // At 1000 coins the gold button only shows the not-enough-coins alert and does not leave
        // the spending screen.
        assertTrue(TestUtil.latestAlertText().contains("تعداد سکه ها کافی نیست"));
        assertEquals(UseCoinsActivity.class, TestUtil.top(activity).getClass());

        TestUtil.click(activity, "کارت شارژ ۲۰۰۰ تومانی ایرانسل");
        // Unlike the paid test, this one never calls setPurchasesAllowed(true), and the server's
        // answer is expected to be a rejection.
        TestUtil.waitFor(() -> TestUtil.latestAlertText().contains("خرید تایید نشد."));

        // with 5000 coins shown the gold screen opens, and the server refuses the purchase
        Setting.set("coins", 5000);
        TestUtil.click(activity, "فعال سازی نسخه طلایی");
        // The first tap opens BuyPro3Activity, and the second tap, on that screen's own button,
        // sends the purchase.
        assertEquals(BuyPro3Activity.class, TestUtil.top(activity).getClass());
        TestUtil.click(activity, "فعال سازی نسخه طلایی");
        // The wait ends once the stored balance is back at the server's 1000 in place of the local
        // 5000, and only then are the refusal alert and the inactive gold status checked.
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 1000);
        assertTrue(TestUtil.latestAlertText().contains("خرید تایید نشد."));
        assertFalse(AliUtil.isActivated());
    }

    @Test
    public void paidCoinsBuyTheGoldVersion() {
        MarketBilling.setPaidForTest(true);
        server.setPurchasesAllowed(true);
        buyCoins("۵۰۰۰ سکه - ۲۰۰۰۰ تومان");
        // The 1000 starting coins plus the 5000-coin pack give 6000.
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 6000);
        activity.onBackPressed();

        openUseCoins();
        TestUtil.click(activity, "فعال سازی نسخه طلایی");
        TestUtil.click(activity, "فعال سازی نسخه طلایی");
        // 6000 minus the gold price leaves 1000, so the gold version costs 5000 coins.
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 1000);
        assertTrue(AliUtil.isActivated());
        assertTrue(TestUtil.latestAlertText().contains("نسخه طلایی فعال شد."));
    }

    @Test
    public void theChannelListOpensAChatAndTheHistoryShowsTheChanges() {
        TestUtil.click(activity, "لیست کانال ها و چت روم ها");
        // The list loads in the background and should hold five rows, with Tech News at position
        // 1.
        TestUtil.waitFor(() -> TestUtil.find(TestUtil.top(activity).getFragmentView(), ListView.class).get(0).getCount() == 5);
        ListView list = TestUtil.find(TestUtil.top(activity).getFragmentView(), ListView.class).get(0);
        assertTrue(list.getAdapter().getView(1, null, list).toString(), TestUtil.texts(list.getAdapter().getView(1, null, list)).get(0).startsWith("Tech News\n@tech_news"));
        list.performItemClick(null, 1, 1);
        TestUtil.waitFor(() -> TestUtil.top(activity) instanceof ChatActivity);
        assertEquals(-1002, ((ChatActivity) TestUtil.top(activity)).dialog_id);
        activity.onBackPressed();
        // Two back presses close the chat and then the list, which leaves the coins home on top.
        activity.onBackPressed();

        TestUtil.click(activity, "تاریخچه");
        TestUtil.waitFor(() -> TestUtil.find(TestUtil.top(activity).getFragmentView(), ListView.class).get(0).getCount() == 1);
        ListView history = TestUtil.find(TestUtil.top(activity).getFragmentView(), ListView.class).get(0);
        // The only history entry is the +1000 starting gift, which is the whole initial balance.
        assertTrue(TestUtil.texts(history.getAdapter().getView(0, null, history)).get(0).startsWith("+۱۰۰۰ سکه  هدیه شروع"));
    }
}
