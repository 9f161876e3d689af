/*
 * Checks two jobs of one member-check service run against a coin server that is started before
 * each test and stopped after it. The first job debits coins for reward channels that were left
 * and drops old join records. The second applies a fetched push, shows it and removes it once it
 * expires. runService runs the service's work on the test thread and then idles, so work it posts
 * is done before any assertion. join waits until both the channel screen and its chat are loaded,
 * taps the reward button and then waits for the coin total it is given.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import coinserver.CoinServer;

import ir.garlelia.TestUtil;
import ir.garlelia.util.PushUtils;
import ir.garlelia.util.SendData;
import ir.garlelia.util.Setting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class CheckMemberServiceTest {

    private CoinServer server;

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startCoinServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runService() {
        // Calling onHandleIntent on the built service runs the job directly and synchronously,
        // without going through a start command.
        Robolectric.buildIntentService(CheckMemberService.class).create().get().onHandleIntent(new Intent());
        TestUtil.idle();
    }

    private void join(LaunchActivity activity, String title, int chatId, int coins) {
        TestUtil.waitFor(() -> TestUtil.texts(TestUtil.top(activity).getFragmentView()).contains(title)
                && MessagesController.getInstance().getChat(chatId) != null);
        TestUtil.click(activity, "عضویت + ۳۰ سکه");
        // Each join adds 30 coins to the starting 1000, so the callers expect 1030 and then 1060.
        TestUtil.waitFor(() -> Setting.get("coins", 0) == coins);
        activity.onBackPressed();
    }

    @Test
    public void leavingAJoinedChannelEarlyDebitsTheCoinsAndOldJoinsAreForgotten() {
        LaunchActivity activity = TestUtil.launch();
        TestUtil.openCoinHome(activity);
        TestUtil.click(activity, "عضویت در کانال و دریافت سکه رایگان");
        join(activity, "کانال نمونه", 1001, 1030);
        TestUtil.click(activity, "بعدی");
        join(activity, "Tech News", 1002, 1060);
        // Builds a join record with chat id 1003 in the high 32 bits and, in the low 32 bits, a
        // time three days (259200 seconds) before the server's current time.
        long oldJoin = (1003L << 32) | (ConnectionsManager.getInstance().getCurrentTime() - 3 * 24 * 3600);
        Setting.add2IntArray("MEMBER_PLUS_JOINS", oldJoin);

        // still a member, as a new process finds from the dialogs: nothing changes
        TestUtil.resetStatic(MessagesController.class, "Instance");
        runService();
        // The three stored records drop to two while the coins stay at 1060, so only the
        // three-day-old record is removed.
        assertEquals(1060, Setting.get("coins", 0));
        assertEquals(2, Setting.getIntArray("MEMBER_PLUS_JOINS").size());

        // Marking chat 1001 as left makes the next run take 60 coins, from 1060 down to 1000, and
        // remove that chat's record.
        MessagesController.getInstance().getChat(1001).left = true;
        runService();
        assertEquals(1000, Setting.get("coins", 0));
        assertEquals(1, Setting.getIntArray("MEMBER_PLUS_JOINS").size());
    }

    @Test
    public void aFetchedPushAppliesItsSettingsAndShowsItsMessageUntilItExpires() throws Exception {
        // Fetches push 1 from the coin server; the wait ends once its settings have turned
        // SHOW_HEART off.
        SendData.GetPush(1);
        TestUtil.waitFor(() -> !Setting.get("SHOW_HEART", true));
        assertEquals("به روز رسانی", Setting.get(Setting.PUSH_TITLE, ""));
        NotificationManager manager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(56);
        assertEquals("نسخه جدید برنامه آماده است.", shadowOf(shown).getContentText());

        // A run while the push is still valid leaves its title in place.
        runService();
        assertEquals("به روز رسانی", Setting.get(Setting.PUSH_TITLE, ""));
        // a push that comes in expired is not shown; the one shown is taken down when it expires
        JSONObject old = new JSONObject().put("Title", "old").put("Expire", System.currentTimeMillis() / 1000 - 60);
        PushUtils.saveJson(old);
        PushUtils.handleReceviedPush(old);
        assertEquals("به روز رسانی", Setting.get(Setting.PUSH_TITLE, ""));
        // The expired JSON saved under PUSH_JSON makes this run clear the title, the stored JSON
        // and notification 56.
        runService();
        assertEquals("", Setting.get(Setting.PUSH_TITLE, ""));
        assertNull(Setting.getJson("PUSH_JSON"));
        assertNull(shadowOf(manager).getNotification(56));
    }
}
