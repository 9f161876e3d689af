package org.telegram.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.garlelia.util.DownloadController;
import ir.garlelia.util.Setting;

import java.util.Calendar;

import org.telegram.tgnet.ConnectionsManager;

/**
 * Fired by DownloadController's daily alarm: runs the downloader while the scheduled window is
 * open (and, when the Wi-Fi-only switch is on, while on Wi-Fi), and stops it otherwise.
 */
public class DownloaderAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Setting.nothing();
        if (isInWindow(Calendar.getInstance()) && (!Setting.get(DownloadController.ENABLE_TIME_DOWNLOAD_WIFI_ONLY, false)
                || ConnectionsManager.isConnectedToWiFi())) {
            DownloadController.Start();
        } else {
            DownloadController.Stop();
        }
    }

    /** Whether now lies between the start and stop times; a window may run past midnight. */
    static boolean isInWindow(Calendar now) {
        int start = Setting.get(DownloadController.START_TIME_HOUR, 2) * 60 + Setting.get(DownloadController.START_TIME_MIN, 0);
        int stop = Setting.get(DownloadController.STOP_TIME_HOUR, 8) * 60 + Setting.get(DownloadController.STOP_TIME_MIN, 0);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (start <= stop) {
            return start <= minute && minute < stop;
        }
        return minute >= start || minute < stop;
    }
}
