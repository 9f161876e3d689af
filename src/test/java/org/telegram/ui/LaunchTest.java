/*
 * Tests the launch screen and the application's start-up path. The first test checks the font
 * setting and the texts on the start screen. It then checks that each list entry pushes its own
 * screen, which back removes again, and that an alarm for CheckMemberService is scheduled. The
 * second test stores an older app version and runs ApplicationLoader.onCreate again, against a
 * running coin server, to check the upgrade steps.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import coinserver.CoinServer;

import ir.garlelia.TestUtil;
import ir.garlelia.activities.MemberPlus.MemberPlusStartActivity;
import ir.garlelia.activities.downloader.ScheduleDownloadActivty;
import ir.garlelia.activities.specific_contact.SpecificContactsActivty;
import ir.garlelia.util.Setting;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.CheckMemberService;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startListsTheScreensAndEachEntryOpensItsScreen() {
        LaunchActivity activity = TestUtil.launch();
        assertEquals("fonts/iransans.ttf", Setting.get(Setting.FONT, ""));
        ListView list = TestUtil.find(activity.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(Arrays.asList("Messenger", "Free coins", "Theme settings", "Scheduled downloads", "Contact notifications"),
                TestUtil.texts(activity.getWindow().getDecorView()));

        List<Class<?>> screens = Arrays.asList(MemberPlusStartActivity.class, ir.garlelia.activities.ThemeActivity.class,
                ScheduleDownloadActivty.class, SpecificContactsActivty.class);
        // Each click is followed by idle so the screen is attached before its class is checked,
        // and back returns to the start list; after the loop only the start fragment remains.
        for (int i = 0; i < screens.size(); i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            TestUtil.idle();
            assertEquals(screens.get(i), TestUtil.top(activity).getClass());
            assertTrue(TestUtil.top(activity).getFragmentView().isShown());
            activity.onBackPressed();
        }
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());

        // the leave and push check runs by itself
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // An alarm counts when its PendingIntent targets CheckMemberService; |= keeps the flag
            // set once one alarm has matched.
            scheduled |= CheckMemberService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(scheduled);
    }

    @Test
    public void anUpgradeFromAnOlderVersionRunsTheUpgradeSteps() throws Exception {
        CoinServer server = TestUtil.startCoinServer();
        // A stored version of 800 with ADD_BY_ID off makes onCreate run the upgrade: the flag is
        // turned on, the stored version becomes 900 and the coin balance reaches 1000.
        Setting.set("APP_VERSION", 800);
        Setting.set(Setting.ADD_BY_ID, false);
        ((ApplicationLoader) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(Setting.get(Setting.ADD_BY_ID, false));
        assertEquals(900, Setting.get("APP_VERSION", 0));
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 1000);
        server.stop();
    }
}
