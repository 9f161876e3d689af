/*
 * Keeps per-user notification flags in a map that is loaded lazily from a saved comma-joined list
 * of packed longs. User id 0 holds the default flags for users that have no entry of their own.
 * Each int value has in-app flags in its low 16 bits and push flags in its high 16 bits. The
 * editing methods change the map and then call save, which writes the list back and rebuilds the
 * id list that CheckUserOnlineService reads. start and stop schedule and cancel that service
 * through AlarmManager, depending on the saved activation switch.
 */
package ir.garlelia.activities.specific_contact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import ir.garlelia.util.AliUtil;
import ir.garlelia.util.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.CheckUserOnlineService;

public class SpecificContactController {
    public static final String LIST = "SpecificContactList";
    public static final String ACTIVATED = "SpecificContactActivated";
    public static final int PROFILE_PHOTO_FLAG = 0x02;
    public static final int USERNAME_FLAG = 0x04;
    public static final int NAME_FLAG = 0x08;
    public static final int PHONE_FLAG = 0x10;
    public static final int USER_STATUS_ONLINE_FLAG = 0x20;
    public static final int USER_STATUS_OFFLINE_FLAG = 0x40;
    /**
     * Null until getContacts first runs. save, updateContact and removeContact use this field
     * directly, so getContacts must have been called before them.
     */
    private static HashMap<Integer,Integer> contacts_settings;

    /**
     * Makes StartAutomateService schedule the alarm only once per process unless it is forced.
     */
    private static boolean isStarted = false;

    public static HashMap<Integer,Integer> getContacts()
    {
        if(contacts_settings==null)
        {
            // Example unpack: the stored long 0x0000007B00000022 gives user 123 with flags 0x22.
            ArrayList<Long> lst=AliUtil.UnJoinLong(Setting.get(LIST, ""),",");


            contacts_settings=new HashMap<Integer,Integer>();

            // each entry packs the user id in the high 32 bits and the flags in the low 32 bits
            for (long i:lst)
            {
                int key = (int) (i >> 32);
                int val = (int) (i);
                contacts_settings.put(key, val);
            }

            // Key 0 always exists after loading, so callers can always read the default entry and
            // the settings list can skip it.
            if(!contacts_settings.containsKey(0))
                contacts_settings.put(0,0);
        }
        return  contacts_settings;
    }

    public static int getContactSetting(int userid,int defaultval)
    {
        // The default applies only to users with no entry, so a stored 0 comes back as 0 and not
        // as defaultval.
        return getContacts().containsKey(userid) ? getContacts().get(userid) : defaultval;
    }

    public static void save()
    {
        // Sized from the loaded map, which getContacts must have created before this runs.
        Long[] packed=new Long[contacts_settings.size()];
        int index = 0;
        // CheckUserOnlineService watches the users whose own entry asks for online or offline notices
        StringBuilder watched = new StringBuilder();
        for(Map.Entry<Integer, Integer> entry:contacts_settings.entrySet())
        {
            // Key 0 is the default and not a real user, so it is left out. canNotify reads both
            // halves, so a push-only online or offline flag also adds the user.
            if (entry.getKey() != 0 && canNotify(entry.getKey(), USER_STATUS_ONLINE_FLAG | USER_STATUS_OFFLINE_FLAG))
                watched.append(entry.getKey()).append(';');
            packed[index++]=((long) entry.getKey() << 32) | entry.getValue();
        }

        Setting.set(LIST,AliUtil.Join(packed, ","));
        // Written as each id followed by ';', for example "123;456;", or an empty string when no
        // user qualifies.
        Setting.set(Setting.CHECK_ONLINE_USERS, watched.toString());
    }


    public static void StartAutomateService(boolean force) {
        if(!isStarted || force)
        {
            isStarted=true;
            // The alarm starts only if the user turned the service on; isStarted is set either
            // way.
            if(Setting.get(ACTIVATED,false))
                start();
        }
    }

    public static void updateContact(int userid,int setting)
    {
        if(contacts_settings.containsKey(userid))
            contacts_settings.remove(userid);
        contacts_settings.put(userid, setting);
        save();
    }

    public static void removeContact(int userid)
    {
        contacts_settings.remove(userid);
        save();
    }

    public static void setEnabled(boolean enable)
    {
        // Saved before scheduling, so a later StartAutomateService call sees the same state.
        Setting.set(ACTIVATED, enable);
        if (enable)
            start();
        else
            stop();
    }

    /**
     * Runs CheckUserOnlineService now and then every fifteen minutes, until stop() cancels it.
     */
    public static void start() {
        ((AlarmManager) ApplicationLoader.applicationContext.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, checkOnlineIntent());

    }

    private static PendingIntent checkOnlineIntent() {
        // Using request code 0 and the same Intent on every call gives a matching PendingIntent,
        // and that match is what lets stop() cancel the alarm that start() set.
        return PendingIntent.getService(ApplicationLoader.applicationContext, 0,
                new Intent(ApplicationLoader.applicationContext, CheckUserOnlineService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    public static void stop() {
        ((AlarmManager) ApplicationLoader.applicationContext.getSystemService(Context.ALARM_SERVICE)).cancel(checkOnlineIntent());
    }

    public static boolean canNotify(int user_id,int flag)
    {
        // A user without an entry inherits the key-0 entry, and user 0 itself falls back to 0.
        int userflag=getContactSetting(user_id,user_id!=0 ? getContactSetting(0,0) : 0);
        // Folds the push half onto the in-app half. For example 0x200000 (online push only)
        // becomes 0x200020 and passes a USER_STATUS_ONLINE_FLAG check.
        int allflag=userflag | (userflag>>16);
        return (allflag & flag)!=0;
    }

    public static boolean canNotifyPush(int user_id,int flag)
    {
        int userflag=getContactSetting(user_id,user_id!=0 ? getContactSetting(0,0) : 0);
        // Only the push half counts here: 0x000020 fails an online check and 0x200000 passes it.
        int allflag=(userflag>>16);
        return (allflag & flag)!=0;
    }

    public static void setCanNotify(int userid, int flags) {

        if(getContacts().containsKey(userid))
            getContacts().remove(userid);
        getContacts().put(userid, flags);
        save();
    }

    public static void updateExistingSettingProfilePhotoChange() {
        // Clears the old switch first, so this merge into the default entry runs at most once.
        if (Setting.get(Setting.SHOW_USER_PHOTO_UPDATE, false)) {
            Setting.set(Setting.SHOW_USER_PHOTO_UPDATE, false);
            // 0x20002 is PROFILE_PHOTO_FLAG set in both halves, 0x02 and 0x02 << 16, added to the
            // existing default flags.
            int settingValue = SpecificContactController.getContactSetting(0, 0) | 0x20002;
            if (SpecificContactController.getContacts().containsKey(0))
                SpecificContactController.getContacts().remove(0);
            SpecificContactController.getContacts().put(0, settingValue);
            SpecificContactController.save();
        }
    }
}
