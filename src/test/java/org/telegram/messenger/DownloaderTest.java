package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import ir.garlelia.TestUtil;
import ir.garlelia.util.DownloadController;
import ir.garlelia.util.Setting;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private static Context context() {
        return ApplicationLoader.applicationContext;
    }

    /** The downloader's daily alarm, or null. */
    private static ShadowAlarmManager.ScheduledAlarm downloaderAlarm() {
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DownloaderAlarmReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static void setTime(ListView list, int row, int hour, int minute) {
        list.performItemClick(null, row, row);
        TestUtil.idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
    }

    private static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theScheduleScreenStoresItsSettingsAndSchedulesTheAlarm() {
        LaunchActivity activity = TestUtil.launch();
        ListView list = TestUtil.find(TestUtil.open(activity, 2).getFragmentView(), ListView.class).get(0);
        assertNull(downloaderAlarm());

        list.performItemClick(null, 0, 0);
        assertTrue(Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD, false));
        ShadowAlarmManager.ScheduledAlarm alarm = downloaderAlarm();
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);

        setTime(list, 1, 23, 30);
        assertTrue(TestUtil.texts(list.getChildAt(1)).contains("23:30"));
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(downloaderAlarm().triggerAtTime);
        assertEquals(23, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        setTime(list, 2, 6, 5);
        assertTrue(TestUtil.texts(list.getChildAt(2)).contains("06:05"));
        assertEquals(6, Setting.get(DownloadController.STOP_TIME_HOUR, 0));
        assertEquals(5, Setting.get(DownloadController.STOP_TIME_MIN, 0));
        list.performItemClick(null, 3, 3);
        assertTrue(Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD_WIFI_ONLY, false));

        list.performItemClick(null, 0, 0);
        assertFalse(Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD, true));
        assertNull(downloaderAlarm());
    }

    @Test
    public void theAlarmRunsTheDownloaderOnlyInsideTheWindowAndOnWifiWhenAsked() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Setting.set(DownloadController.START_TIME_HOUR, hour);
        Setting.set(DownloadController.STOP_TIME_HOUR, (hour + 1) % 24);
        new DownloaderAlarmReceiver().onReceive(context(), new Intent());
        assertEquals(DownloaderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        Setting.set(DownloadController.ENABLE_TIME_DOWNLOAD_WIFI_ONLY, true);
        setWifi(false);
        new DownloaderAlarmReceiver().onReceive(context(), new Intent());
        assertEquals(DownloaderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        setWifi(true);
        Setting.set(DownloadController.START_TIME_HOUR, (hour + 1) % 24);
        Setting.set(DownloadController.STOP_TIME_HOUR, (hour + 2) % 24);
        new DownloaderAlarmReceiver().onReceive(context(), new Intent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theAlarmIsSetForTheNextStartAndAnOpenWindowStartsAtOnce() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        Setting.set(DownloadController.ENABLE_TIME_DOWNLOAD, true);
        Setting.set(DownloadController.START_TIME_HOUR, (hour + 1) % 24);
        DownloadController.StartTimeService(true);
        long wait = downloaderAlarm().triggerAtTime - now.getTimeInMillis();
        assertTrue(wait > 0 && wait <= 60 * 60 * 1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        Setting.set(DownloadController.START_TIME_HOUR, hour);
        Setting.set(DownloadController.STOP_TIME_HOUR, (hour + 1) % 24);
        DownloadController.StartTimeService(true);
        wait = downloaderAlarm().triggerAtTime - now.getTimeInMillis();
        assertTrue(wait > 23 * 60 * 60 * 1000 && wait <= 24 * 60 * 60 * 1000);
        if (hour < 23) {
            assertEquals(DownloaderService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void theWindowMayRunPastMidnight() {
        // {start hour, stop hour}, then {hour, minute, 1 when inside}
        int[][][] windows = {{{2, 8}, {1, 59, 0}, {2, 0, 1}, {7, 59, 1}, {8, 0, 0}},
                {{22, 6}, {21, 59, 0}, {23, 0, 1}, {5, 0, 1}, {12, 0, 0}}};
        Calendar at = Calendar.getInstance();
        for (int[][] window : windows) {
            Setting.set(DownloadController.START_TIME_HOUR, window[0][0]);
            Setting.set(DownloadController.STOP_TIME_HOUR, window[0][1]);
            for (int i = 1; i < window.length; i++) {
                at.set(Calendar.HOUR_OF_DAY, window[i][0]);
                at.set(Calendar.MINUTE, window[i][1]);
                assertEquals(window[i][0] + ":" + window[i][1], window[i][2] == 1, DownloaderAlarmReceiver.isInWindow(at));
            }
        }
    }

    @Test
    public void queuedMessagesAreSavedDownloadedCountedAndDeleted() throws Exception {
        setWifi(true);
        final ArrayList<MessageObject>[] loaded = new ArrayList[1];
        NotificationCenter.getInstance().addObserver((id, args) -> loaded[0] = (ArrayList<MessageObject>) args[2], NotificationCenter.messagesDidLoaded);
        DownloadController.load(0);
        TestUtil.idle();
        ArrayList<MessageObject> queue = new ArrayList<>();
        for (long dialog : new long[]{101, 102, -2001}) {
            queue.addAll(MessagesController.getInstance().getDialogMessages(dialog));
        }
        DownloadController.addMessages(queue);
        assertTrue(new File(context().getCacheDir(), "downloader.mytel").exists());

        Robolectric.buildService(DownloaderService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        TestUtil.waitFor(() -> shadowOf(manager).getNotification(55) != null
                && "Success:2 , Failed:1 Total:3".equals(shadowOf(shadowOf(manager).getNotification(55)).getContentText()));
        assertEquals("Buy bread, milk and eggs.", new String(java.nio.file.Files.readAllBytes(FileLoader.getPathToAttach(
                queue.get(1).messageOwner.media.document).toPath())));

        // after a restart the saved queue comes back; the failed message is taken out
        Field messages = DownloadController.class.getDeclaredField("messages");
        messages.setAccessible(true);
        messages.set(null, null);
        DownloadController.load(0);
        TestUtil.idle();
        assertEquals(3, loaded[0].size());
        ArrayList<MessageObject> failed = new ArrayList<>();
        for (MessageObject message : loaded[0]) {
            if (message.getId() == 3) {
                failed.add(message);
            }
        }
        DownloadController.deleteMessages(failed);
        TestUtil.waitFor(() -> "Success:2 , Failed:0 Total:2".equals(shadowOf(shadowOf(manager).getNotification(55)).getContentText()));
    }
}
