/*
 * Stand-in for the messenger framework's notification bus: observers register for an id and get
 * every notification posted with it, on the thread that posts it, with the poster's arguments.
 * A new application object (a new process, or a new test) starts with a new bus.
 */
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    private static int totalEvents = 1;

    public static final int updateInterfaces = totalEvents++;
    public static final int dialogsNeedReload = totalEvents++;
    public static final int didReceivedNewMessages = totalEvents++;
    public static final int messagesDidLoaded = totalEvents++;
    public static final int mainUserInfoChanged = totalEvents++;
    public static final int notificationsSettingsUpdated = totalEvents++;
    public static final int chatInfoDidLoaded = totalEvents++;
    public static final int chatInfoCantLoad = totalEvents++;
    public static final int userInfoDidLoaded = totalEvents++;
    public static final int userInfoDidntLoad = totalEvents++;
    public static final int contactsDidLoaded = totalEvents++;
    public static final int loadUserContactPhoto = totalEvents++;
    public static final int FileDidLoaded = totalEvents++;
    public static final int FileDidFailedLoad = totalEvents++;
    public static final int didUpdatedConnectionState = totalEvents++;

    // the add-on's own notifications
    public static final int coinUpdated = totalEvents++;
    public static final int memberPlusSettingsChanged = totalEvents++;
    public static final int newMemberPlusChannelReceived = totalEvents++;
    public static final int messagesAddedDownloader = totalEvents++;
    public static final int messagesDeletedDownloader = totalEvents++;
    public static final int downloaderServiceStarted = totalEvents++;
    public static final int downloaderServiceStoped = totalEvents++;
    public static final int userChangesLoad = totalEvents++;
    public static final int userChangesDelete = totalEvents++;

    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    private static volatile NotificationCenter Instance = null;
    private Object context;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        synchronized (NotificationCenter.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                Instance = new NotificationCenter();
                Instance.context = ApplicationLoader.applicationContext;
            }
            return Instance;
        }
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> copy;
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> objects = observers.get(id);
            if (objects == null || objects.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(objects);
        }
        for (NotificationCenterDelegate delegate : copy) {
            delegate.didReceivedNotification(id, args);
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> objects = observers.get(id);
            if (objects == null) {
                observers.put(id, objects = new ArrayList<>());
            }
            if (!objects.contains(observer)) {
                objects.add(observer);
            }
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> objects = observers.get(id);
            if (objects != null) {
                objects.remove(observer);
            }
        }
    }
}
