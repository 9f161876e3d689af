/*
 * Keeps a queue of messages for the downloader, saved as one serialized list in the app's cache
 * folder, and starts, stops and schedules the service that downloads them. The first call that
 * needs the queue runs load, which reads and sorts the file, fills the hash set and tells the UI.
 * addMessages and deleteMessages keep the list and the hash set in step, rewrite the whole file
 * and post a notice. StartTimeService sets a daily alarm at the saved start time, and
 * CancelTimeService removes it by building the same PendingIntent.
 */
package ir.garlelia.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DownloaderAlarmReceiver;
import org.telegram.messenger.DownloaderService;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.ConnectionsManager;

public class DownloadController {

    /**
     * Name of the file in the cache folder that holds the whole serialized queue; save overwrites
     * it on every change.
     */
    private static final String FILE_NAME = "downloader.mytel";
    /**
     * Null until load runs; checkload tests for that null, so every change reads the file first.
     */
    private static ArrayList<MessageObject> messages;
    /**
     * Holds BookmarkUtil.getMessageHash of each queued message, so addMessages can refuse
     * duplicates without scanning the list; it must change with every add or remove on messages.
     */
    private static HashSet<Long> messagesHashes = new HashSet<>();
    public static final String ENABLE_TIME_DOWNLOAD_WIFI_ONLY = "ENABLE_TIME_DOWNLOAD_WIFI_ONLY";

    public static final String ENABLE_TIME_DOWNLOAD = "ENABLE_TIME_DOWNLOAD";
    public static final String START_TIME_HOUR = "StartTimeH";
    public static final String START_TIME_MIN = "StartTimeM";
    public static final String STOP_TIME_HOUR = "StopTimeH";
    public static final String STOP_TIME_MIN = "StopTimeM";

    public static boolean isDownloadServiceActiviated() {
        return AliUtil.isMyServiceRunning(DownloaderService.class);
    }

    /**
     * classGuid is passed back unchanged in the messagesDidLoaded notice; checkload passes 0.
     */
    public static void load(final int classGuid) {
        if (messages == null) {
            // The saved queue is read at once, so a change made right after finds it; only the
            // notice goes to the UI thread.
            File file = new File(AndroidUtilities.getCacheDir(), FILE_NAME);
            try {
                FileInputStream fis = new FileInputStream(file);
                // available() is taken as the whole file size; a missing file throws here, and the
                // catch below then leaves an empty queue.
                byte[] bytes = new byte[fis.available()];
                fis.read(bytes);
                fis.close();

                messages = (ArrayList<MessageObject>) CloneUtils.deSerialize(bytes);


                // Newest first: for dates 100 and 200, compare(100, 200) gives 200 - 100 = 100,
                // which is positive, so 200 is placed before 100.
                Collections.sort(messages, new Comparator<MessageObject>() {
                    @Override
                    public int compare(MessageObject o1, MessageObject o2) {
                        return o2.messageOwner.date - o1.messageOwner.date;
                    }
                });
                for (MessageObject msg : messages)
                    messagesHashes.add(BookmarkUtil.getMessageHash(msg));

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as no file or bytes that won't deserialize, starts with an
                // empty queue instead of null, so the later calls still work.
                messages = new ArrayList<>();
            }

            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The UI gets a copy of the list, so later adds and deletes don't change what
                    // it was given.
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.messagesDidLoaded, 0L, messages.size(), new ArrayList<>(messages), true, 0, 0, 0, 0, 0, true, classGuid, 0);
                }
            });

        } else {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.messagesDidLoaded, 0L, messages.size(), new ArrayList<>(messages), true, 0, 0, 0, 0, 0, true, classGuid, 0);
                }
            });
        }

    }

    private static void save() {
        File file = new File(AndroidUtilities.getCacheDir(), FILE_NAME);
        try {
            byte[] ser = CloneUtils.serialize(messages);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(ser);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void addMessage(MessageObject o) {
        addMessages(new ArrayList<>(Arrays.asList(o)));
    }

    public static void addMessages(ArrayList<MessageObject> objs) {
        checkload();
        // The serialize and deserialize round trip deep-copies the caller's messages, so setting
        // the date below changes only the queued copies.
        ArrayList<MessageObject> newmsg = (ArrayList<MessageObject>) CloneUtils.deSerialize(CloneUtils.serialize(objs));
        int time = ConnectionsManager.getInstance().getCurrentTime();
        for (MessageObject msg : newmsg) {
            // The date becomes the queuing time, so the next load sorts by when each item was
            // queued.
            msg.messageOwner.date = time;
            long hash = BookmarkUtil.getMessageHash(msg);
            // Duplicates and messages with no media are dropped, but the notice below still
            // carries every object that was passed in.
            if (!messagesHashes.contains(hash) && !msg.isMediaEmpty()) {
                messages.add(msg);
                messagesHashes.add(hash);
            }
        }
        // The file is rewritten even when nothing was added.
        save();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.messagesAddedDownloader, objs);
    }

    private static void checkload() {
        if (messages == null) {
            load(0);
        }
    }


    public static void deleteMessages(ArrayList<MessageObject> objs) {
        checkload();
        messages.removeAll(objs);
        for (MessageObject msg : objs)
            messagesHashes.remove(BookmarkUtil.getMessageHash(msg));
        save();

        NotificationCenter.getInstance().postNotificationName(NotificationCenter.messagesDeletedDownloader, objs);
    }

    public static void Start() {
        ApplicationLoader.applicationContext.startService(
                new Intent(ApplicationLoader.applicationContext, DownloaderService.class)
        );

    }

    public static void Stop() {
        ApplicationLoader.applicationContext.stopService(
                new Intent(ApplicationLoader.applicationContext, DownloaderService.class)
        );
    }

    private static boolean isStarted = false;
    /**
     * After the first call, later calls do nothing unless force is true, for example to apply
     * changed settings.
     */
    public static void StartTimeService(boolean force) {
        if(!isStarted||force) {
            isStarted = true;
            if (Setting.get(ENABLE_TIME_DOWNLOAD, false)) {
                Intent intent = new Intent(ApplicationLoader.applicationContext, DownloaderAlarmReceiver.class);
                // The request code and intent are the same as in CancelTimeService, so a cancel
                // matches this alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationLoader.applicationContext, 123453, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Calendar calendar = Calendar.getInstance();

                // With nothing saved, the start time is 02:00.
                int sh = Setting.get(START_TIME_HOUR, 2);
                int sm = Setting.get(START_TIME_MIN, 0);

                int h = calendar.getTime().getHours();
                int m = calendar.getTime().getMinutes();

                // Once today's start has passed the alarm is set for tomorrow, and the alarm's
                // receiver decides now whether the downloader runs.
                if ((sh < h) || (sh == h && sm <= m)) {
                    // Worked example: with a start of 02:00 at 03:10, sh < h, so the calendar
                    // moves a day ahead and is then set to 02:00:00 tomorrow. At 01:30 it stays at
                    // 02:00 today.
                    calendar.add(Calendar.HOUR, 24);
                    new DownloaderAlarmReceiver().onReceive(ApplicationLoader.applicationContext, intent);
                }

                AlarmManager alarmManager = (AlarmManager) ApplicationLoader.applicationContext.getSystemService(Context.ALARM_SERVICE);
                calendar.set(Calendar.HOUR_OF_DAY, sh);
                calendar.set(Calendar.MINUTE, sm);
                calendar.set(Calendar.SECOND, 0);

                // RTC_WAKEUP wakes the device, and the alarm repeats every INTERVAL_DAY from that
                // first time.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                // When timed download is off, any alarm that is set is removed.
                CancelTimeService();
            }
        }
    }

    public static void CancelTimeService() {
        Intent intent = new Intent(ApplicationLoader.applicationContext, DownloaderAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationLoader.applicationContext, 123453, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) ApplicationLoader.applicationContext.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }
}
