/*
 * Checks the scheduled downloader from several sides. The schedule screen is tested as it writes
 * its settings and the daily start alarm. DownloadController.StartTimeService is tested as it
 * decides, from the current hour, the window and the wifi-only flag, whether to start or stop
 * DownloaderService and which alarms to set. The remaining tests cover the service's single worker
 * thread and the saved download queue. Alarms are found through Robolectric's AlarmManager shadow
 * by receiver class and request code, and the network type is faked as connected wifi or connected
 * mobile. Several tests clear DownloadController's static messages field, so the saved queue is
 * read back as a new process would read it.
 */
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import ir.garlelia.TestUtil;
import ir.garlelia.util.DownloadController;
import ir.garlelia.util.Setting;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private static Context context() {
        return ApplicationLoader.applicationContext;
    }

    /** The downloader's daily start alarm (123453) or its stop alarm (123454), or null. */
    private static ShadowAlarmManager.ScheduledAlarm downloaderAlarm(int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Both the class and the request code must match, because the start alarm and the stop
            // alarm go to the same receiver.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DownloaderAlarmReceiver.class.getName())
                    && shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    private static void setTime(ListView list, int row, int hour, int minute) {
        // Clicking a time row opens a TimePickerDialog; idling lets it show before getLatestDialog
        // returns it.
        list.performItemClick(null, row, row);
        TestUtil.idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // The positive button hands the picked time to the dialog's listener.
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
        assertNull(downloaderAlarm(123453));

        // Row 0 turns scheduling on, which sets a repeating start alarm with a one-day interval of
        // 86400000 ms.
        list.performItemClick(null, 0, 0);
        assertTrue(Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD, false));
        ShadowAlarmManager.ScheduledAlarm alarm = downloaderAlarm(123453);
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);

        // Row 1 sets the start time and moves the alarm's trigger to 23:30; row 2 sets the stop
        // time, which is stored as STOP_TIME_HOUR 6 and STOP_TIME_MIN 5.
        setTime(list, 1, 23, 30);
        assertTrue(TestUtil.texts(list.getChildAt(1)).contains("23:30"));
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(downloaderAlarm(123453).triggerAtTime);
        assertEquals(23, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        setTime(list, 2, 6, 5);
        assertTrue(TestUtil.texts(list.getChildAt(2)).contains("06:05"));
        assertEquals(6, Setting.get(DownloadController.STOP_TIME_HOUR, 0));
        assertEquals(5, Setting.get(DownloadController.STOP_TIME_MIN, 0));
        // Row 3 turns the wifi-only flag on.
        list.performItemClick(null, 3, 3);
        assertTrue(Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD_WIFI_ONLY, false));

        // Tapping row 0 again turns scheduling off and removes the start alarm.
        list.performItemClick(null, 0, 0);
        assertFalse(Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD, true));
        assertNull(downloaderAlarm(123453));
    }

    @Test
    public void anOpenWindowWaitsForWifiWhenAskedAndItsStopAlarmStopsTheDownloader() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Setting.set(DownloadController.ENABLE_TIME_DOWNLOAD, true);
        Setting.set(DownloadController.ENABLE_TIME_DOWNLOAD_WIFI_ONLY, true);
        Setting.set(DownloadController.START_TIME_HOUR, hour);
        // The window runs from this hour to the next, so the current time is inside it; with hour
        // 23 the stop hour wraps to 0.
        Setting.set(DownloadController.STOP_TIME_HOUR, (hour + 1) % 24);
        setWifi(false);
        // On mobile data with wifi-only set, the call starts nothing and sends a stop to
        // DownloaderService.
        DownloadController.StartTimeService(true);
        assertNull(app.getNextStartedService());
        assertEquals(DownloaderService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        setWifi(true);
        // On wifi the same call starts the service and sets the stop alarm for the next hour at
        // minute 0.
        DownloadController.StartTimeService(true);
        assertEquals(DownloaderService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm stop = downloaderAlarm(123454);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(stop.triggerAtTime);
        assertEquals((hour + 1) % 24, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));

        // the stop time has come: the window is closed when the alarm is delivered
        Setting.set(DownloadController.STOP_TIME_HOUR, hour);
        // Delivering the stop alarm through the shadow runs the receiver, which sends
        // DownloaderService a stop.
        shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).fireAlarm(stop);
        TestUtil.idle();
        assertEquals(DownloaderService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theAlarmIsSetForTheNextStartAndAnOpenWindowStartsAtOnce() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        Setting.set(DownloadController.ENABLE_TIME_DOWNLOAD, true);
        // With the start hour one ahead, the current time is outside the window, so only the alarm
        // is set, due within an hour, and no service is started.
        Setting.set(DownloadController.START_TIME_HOUR, (hour + 1) % 24);
        DownloadController.StartTimeService(true);
        long wait = downloaderAlarm(123453).triggerAtTime - now.getTimeInMillis();
        assertTrue(wait > 0 && wait <= 60 * 60 * 1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // open since this hour, until an hour ago: past midnight
        Setting.set(DownloadController.START_TIME_HOUR, hour);
        // (hour + 23) % 24 is the hour before now; for example, start 10 and stop 9 leave the
        // window open for all but one hour, across midnight.
        Setting.set(DownloadController.STOP_TIME_HOUR, (hour + 23) % 24);
        DownloadController.StartTimeService(true);
        // The next start is this hour tomorrow, between 23 and 24 hours away, while the open
        // window starts the service at once.
        wait = downloaderAlarm(123453).triggerAtTime - now.getTimeInMillis();
        assertTrue(wait > 23 * 60 * 60 * 1000 && wait <= 24 * 60 * 60 * 1000);
        assertEquals(DownloaderService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Threads waiting for the downloader's next message. */
    private static long waitingWorkers() {
        // Counting threads that have get2do on their stack, and comparing with the count taken
        // before the test, leaves other tests' threads out of the result.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("get2do"))).count();
    }

    @Test
    public void theServiceRunsOneWorkerThatEndsWithIt() {
        // an empty download queue: the worker waits for its next message
        TestUtil.resetStatic(DownloadController.class, "messages");
        // Two start commands are sent, then the count must rise and later come back to the earlier
        // value, so destroying the service has to end its worker.
        long before = waitingWorkers();
        ServiceController<DownloaderService> service = Robolectric.buildService(DownloaderService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        TestUtil.waitFor(() -> waitingWorkers() > before);
        service.destroy();
        TestUtil.waitFor(() -> waitingWorkers() == before);
    }

    @Test
    public void queuedMessagesAreSavedDownloadedCountedAndDeleted() throws Exception {
        setWifi(true);
        final ArrayList<MessageObject>[] loaded = new ArrayList[1];
        // messagesDidLoaded carries the loaded list in args[2]; the reloaded queue is read back
        // through it below.
        NotificationCenter.getInstance().addObserver((id, args) -> loaded[0] = (ArrayList<MessageObject>) args[2], NotificationCenter.messagesDidLoaded);
        // the first change of a session loads the saved queue itself
        TestUtil.resetStatic(DownloadController.class, "messages");
        ArrayList<MessageObject> queue = new ArrayList<>();
        // Messages from dialogs 101, 102 and -2001 make up the three-message queue, which
        // addMessages saves to downloader.mytel in the cache folder.
        for (long dialog : new long[]{101, 102, -2001}) {
            queue.addAll(MessagesController.getInstance().getDialogMessages(dialog));
        }
        DownloadController.addMessages(queue);
        assertTrue(new File(context().getCacheDir(), "downloader.mytel").exists());

        // Two messages download and one fails, as notification 55 shows; the second message's
        // document is written at its attachment path with the text asserted below.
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
        // All three saved messages come back, including the failed one with id 3; deleting it
        // changes the counts to two successes out of two.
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
