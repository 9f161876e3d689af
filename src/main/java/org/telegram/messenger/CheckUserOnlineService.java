package org.telegram.messenger;

import android.app.IntentService;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import ir.garlelia.util.Setting;

import java.util.HashSet;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class CheckUserOnlineService extends IntentService implements NotificationCenter.NotificationCenterDelegate {
    public CheckUserOnlineService() {
        super("CheckUserOnlineService");
    }

    private int classGuid;
    private Intent intent;

    @Override
    public void onCreate() {
        super.onCreate();
        // This random value in [0, 100000) is passed as the guid of every loadFullUser request;
        // replies with another guid belong to other screens and are ignored.
        classGuid = (int) (Math.random() * 100000);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.userInfoDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.userInfoDidntLoad);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    HashSet<Integer> waitingList = new HashSet<>();

    int count = 0;

    @Override
    protected void onHandleIntent(final Intent intent) {
        this.intent = intent;
        HashSet<Long> set = Setting.getIntArray("CHECK_ONLINE_USERS");
        count = set.size();
        // With no user to check no reply will come, so the run ends at once.
        if (count == 0)
            endRun();
        Setting.nothing();
        for (long user : set) {
            MessagesController.getInstance().loadFullUser(MessagesController.getInstance().getUser((int) user), classGuid, true);
        }

        Log.i("CheckUserOnlineService", "Service running");
    }

    private int getStatusType(TLRPC.UserStatus status) {
        // Each status class maps to a code from 1 to 5. A null or unlisted status gives 0, because
        // instanceof is false for null.
        return status instanceof TLRPC.TL_userStatusOnline ? 1 :
                status instanceof TLRPC.TL_userStatusOffline ? 2 :
                        status instanceof TLRPC.TL_userStatusRecently ? 3 :
                                status instanceof TLRPC.TL_userStatusLastWeek ? 4 :
                                        status instanceof TLRPC.TL_userStatusLastMonth ? 5 : 0;
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        if ((Integer) args[1] != classGuid)
            return;
        if (id == NotificationCenter.userInfoDidLoaded) {
            TLRPC.TL_userFull userFull = (TLRPC.TL_userFull) args[0];
            int type = getStatusType(userFull.user.status);
            count--;
            // Code 0 is never stored or announced. A user's first known status always notifies,
            // because the stored default is 0.
            if (type != 0 && Setting.get("online_" + userFull.user.id, 0) != type) {
                showNotification(userFull);
                Setting.set("online_" + userFull.user.id, type);
            }
        } else if (id == NotificationCenter.userInfoDidntLoad) {
            count--;
        }
        // count starts at the number of requested users and drops once per loaded or failed reply.
        // The run ends when count reaches 0.
        if (count == 0)
            endRun();
    }

    // The replies come after onHandleIntent returns and the service is destroyed, so this
    // instance listens until the last one (or none is asked for) and then stops, and the wakeful
    // intent is completed.
    private void endRun() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.userInfoDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.userInfoDidntLoad);
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(TLRPC.TL_userFull userFull) {
        // Only an online status picks the first text; codes 2 to 5 all use the second text.
        String message = ContactsController.formatName(userFull.user.first_name, userFull.user.last_name) + "" + (userFull.user.status instanceof TLRPC.TL_userStatusOnline ? "آنلاین شد" : "آفلاین شد");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationLoader.applicationContext)
                .setContentTitle(message)
                .setSmallIcon(R.drawable.notification)
                .setAutoCancel(true)
                .setColor(Theme.getColor("actionBarDefault"));
        // The pattern alternates off and on with zero-length gaps, giving 100 ms plus 100 ms, or
        // 200 ms of continuous vibration.
        mBuilder.setVibrate(new long[]{0, 100, 0, 100});
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION);
        // The notification id is the user id, so a newer change replaces that user's older
        // notification.
        NotificationsController.getInstance().notify(userFull.user.id, mBuilder.build());
    }
}
