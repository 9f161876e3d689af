/*
 * Decides on each alarm delivery whether the scheduled downloader should be running, from the
 * stored start and stop times and the Wi-Fi-only switch.
 */
package org.telegram.messenger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.garlelia.util.DownloadController;
import ir.garlelia.util.Setting;

import java.util.Calendar;

import org.telegram.tgnet.ConnectionsManager;

/**
 * Fired by DownloadController's daily alarm: runs the downloader while the scheduled window is
 * open (and, when the Wi-Fi-only switch is on, while on Wi-Fi), and stops it otherwise. When it
 * starts the downloader it also sets a one-time alarm at the stop time, whose delivery stops it.
 */
public class DownloaderAlarmReceiver extends BroadcastReceiver {

    /** The stop alarm's request code; the daily start alarm has its own. */
    private static final int STOP_ALARM = 123454;

    @Override
    public void onReceive(Context context, Intent intent) {
        Setting.nothing();
        Calendar now = Calendar.getInstance();
        // Outside the window, or off Wi-Fi while the Wi-Fi-only switch is on, the downloader is
        // stopped.
        if (isInWindow(now) && (!Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD_WIFI_ONLY, false)
                || ConnectionsManager.isConnectedToWiFi())) {
            DownloadController.Start();
            // A clone, so setting the stop fields does not change now, which is still needed
            // below.
            Calendar stop = (Calendar) now.clone();
            stop.set(Calendar.HOUR_OF_DAY, Setting.get(DownloadController.STOP_TIME_HOUR, 8));
            stop.set(Calendar.MINUTE, Setting.get(DownloadController.STOP_TIME_MIN, 0));
            stop.set(Calendar.SECOND, 0);
            // With a stop of 06:00 and now at 23:30, today's 06:00 has passed, so the alarm goes
            // to tomorrow's 06:00.
            if (!stop.after(now)) {
                stop.add(Calendar.HOUR, 24);
            }
            // The fixed request code with FLAG_UPDATE_CURRENT replaces any earlier stop alarm
            // instead of adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, STOP_ALARM,
                    new Intent(context, DownloaderAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, stop.getTimeInMillis(), pendingIntent);
        } else {
            // This branch also handles the stop alarm itself: at the stop minute isInWindow is
            // false, because the stop end is exclusive.
            DownloadController.Stop();
        }
    }

    /** Whether now lies between the start and stop times; a window may run past midnight. */
    private static boolean isInWindow(Calendar now) {
        // These defaults of 02:00 and 08:00 must match those read in onReceive, or the window and
        // the stop alarm disagree.
        int start = Setting.get(DownloadController.START_TIME_HOUR, 2) * 60 + Setting.get(DownloadController.START_TIME_MIN, 0);
        int stop = Setting.get(DownloadController.STOP_TIME_HOUR, 8) * 60 + Setting.get(DownloadController.STOP_TIME_MIN, 0);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Same-day window: start 02:00 (120) and stop 08:00 (480) include 03:15 (195). Equal start
        // and stop give an empty window.
        if (start <= stop) {
            return start <= minute && minute < stop;
        }
        // Overnight window: start 23:00 (1380) and stop 06:00 (360) include 00:30 (30), since 30 <
        // 360.
        return minute >= start || minute < stop;
    }
}
