/*
 * Stand-in for the messenger framework's notifications controller: shows a notification through
 * Android's NotificationManager.
 */
package org.telegram.messenger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationsController {

    private static NotificationsController Instance;
    private final Object context = ApplicationLoader.applicationContext;

    public static NotificationsController getInstance() {
        synchronized (NotificationsController.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                Instance = new NotificationsController();
            }
            return Instance;
        }
    }

    public void notify(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
