/*
 * Holds the application context for the static helpers and runs the add-on's start-up once per
 * process. postInitApplication first initialises Setting, since every later step reads or writes
 * it. It then upgrades settings stored by an older version, and starts the download, contact,
 * Bazaar and member-check services. It relies on applicationContext having been set in onCreate.
 */
package org.telegram.messenger;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import ir.garlelia.activities.specific_contact.SpecificContactController;
import ir.garlelia.util.BazaarUtils;
import ir.garlelia.util.BookmarkUtil;
import ir.garlelia.util.DownloadController;
import ir.garlelia.util.GroupUtils;
import ir.garlelia.util.Setting;

/**
 * The application: keeps the context for the static helpers and runs the add-on's start-up once
 * per process.
 */
public class ApplicationLoader extends Application {

    /**
     * Set in onCreate; every helper that uses it assumes onCreate has run first.
     */
    public static volatile Context applicationContext;
    /**
     * Guards postInitApplication so repeated calls within one process do nothing.
     */
    private static volatile boolean applicationInited = false;
    private static final String APP_VERSION = "APP_VERSION";

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        // A new application object means a new process, so the start-up runs again.
        applicationInited = false;
        postInitApplication();
    }

    public static void postInitApplication() {
        if (applicationInited) {
            return;
        }
        // The flag is set before the work, so a call made during start-up returns at once instead
        // of running it again.
        applicationInited = true;

        // Must come first: BookmarkUtil, GroupUtils and the version check below all read Setting.
        Setting.init(applicationContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE));
        BookmarkUtil.init();
        GroupUtils.init();

        // An install that stored an older version upgrades its settings; a fresh one only records
        // the version.
        int versionCode = 0;
        try {
            PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            // If the lookup fails, versionCode stays 0.
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
        // -1 marks an install that has never stored a version.
        int preVersion = Setting.get(APP_VERSION, -1);
        // A stored 41 with a current 42 runs setOnUpgrade(41); equal versions skip it.
        if (preVersion != -1 && preVersion < versionCode) {
            Setting.setOnUpgrade(preVersion);
        }
        Setting.set(APP_VERSION, versionCode);

        DownloadController.StartTimeService(false);
        SpecificContactController.StartAutomateService(false);
        BazaarUtils.initService();
        startCheckMemberService();
    }

    /**
     * Runs CheckMemberService now and then every three hours: it checks leaves, expired pushes and
     * the evening push.
     */
    private static void startCheckMemberService() {
        // Request code 0 and FLAG_UPDATE_CURRENT make each start-up update the same PendingIntent,
        // so the repeating alarm is replaced rather than added again.
        PendingIntent pendingIntent = PendingIntent.getService(applicationContext, 0,
                new Intent(applicationContext, CheckMemberService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current elapsed time, so the service runs at once. Inexact
        // repeating lets the system shift runs to save power, and ELAPSED_REALTIME_WAKEUP wakes
        // the device and ignores clock changes.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                3 * AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
