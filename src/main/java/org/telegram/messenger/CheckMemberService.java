/*
 * An IntentService started by a wakeful broadcast. Each intent first releases the broadcast's wake
 * lock and then runs four steps in order: a settings call, a check for expired pushes, a leave
 * check, and an evening push request. The static checkForForcePush only acts while the network is
 * online. Any exception it throws is printed and then dropped.
 */
package org.telegram.messenger;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import ir.garlelia.activities.MemberPlus.MemberPlusUtils;
import ir.garlelia.util.PushUtils;
import ir.garlelia.util.SendData;
import ir.garlelia.util.Setting;

import java.util.Calendar;
import java.util.HashSet;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class CheckMemberService extends IntentService implements NotificationCenter.NotificationCenterDelegate {
    public CheckMemberService() {
        super("CheckMemberService");
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    HashSet<Integer> waitingList = new HashSet<>();

    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.i("MyTestService", "Service running");

        // The wake lock is released before the checks run, so the work after this line runs
        // without it.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        Setting.nothing();
        PushUtils.checkForExpirePush();
        MemberPlusUtils.CheckLeaves();
        checkForForcePush();
    }

    public static void checkForForcePush() {
        try {
            if (ConnectionsManager.isNetworkOnline()) {
                Calendar cal = Calendar.getInstance();
                // Only in the evening, and at most once every 18 hours since the last check
                if (cal.getTime().getHours() > 18 + (Math.random()) * 4 && cal.getTime().getHours() < 24) {
                    // With no stored value, the default is the current time, so the elapsed time
                    // is 0 and no push is requested.
                    long lastcheck = Setting.get("lastcheck", cal.getTimeInMillis());
                    // Integer division by 1000*60*60*18 = 64,800,000 ms, which fits in an int.
                    // After 20 hours (72,000,000 ms) the quotient is 1 and the push is requested;
                    // after 17 hours it is 0 and nothing is sent.
                    if ((cal.getTimeInMillis() - lastcheck) / (1000 * 60 * 60 * 18) >= 1) {
                        SendData.GetPush(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        if (id == NotificationCenter.chatInfoDidLoaded) {
            TLRPC.ChatFull chatFull = (TLRPC.ChatFull) args[0];
        } else if (id == NotificationCenter.chatInfoCantLoad) {
            // The cast unboxes args[0], so it must hold an Integer chat id.
            int chatId = (int) args[0];
            waitingList.remove(chatId);
        }
        if (waitingList.isEmpty()) {
        }
    }
}
