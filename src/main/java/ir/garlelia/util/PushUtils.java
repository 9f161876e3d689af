/*
 * Applies, shows and expires the pushes fetched from the server. handleReceviedPush copies a
 * push's settings into Setting, stores its message fields and posts a notification under one fixed
 * id; saveJson separately stores the whole push under PUSH_JSON. checkForExpirePush later reads
 * that stored JSON and, once it has expired, cancels the notification and blanks the stored
 * fields. A push therefore expires cleanly only when the caller has also passed it to saveJson.
 */
package ir.garlelia.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Iterator;

import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

/**
 * The pushes that SendData.GetPush fetches from the server. A push is JSON such as
 * {"Settings": {"COINS_PER_JOIN": "40"}, "Title": "...", "Content": "...", "Url": "...",
 * "Button": "...", "Expire": 1893456000}: its settings are applied, its message is kept and shown,
 * and once its Expire time (in seconds) has passed it is dropped.
 */
public class PushUtils {

    private static final String PUSH_JSON = "PUSH_JSON";
    /**
     * A fixed id makes each new push replace the previous notification and lets checkForExpirePush
     * cancel it without a stored id.
     */
    private static final int NOTIFICATION_ID = 56;

    public static void saveJson(JSONObject push) {
        Setting.set(PUSH_JSON, push);
    }

    public static void handleReceviedPush(JSONObject push) {
        JSONObject settings = push.optJSONObject("Settings");
        if (settings != null) {
            Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is passed on as a string, so {"COINS_PER_JOIN": 40} arrives as "40".
                // This step runs before the message checks, so settings apply even for an empty or
                // expired push.
                Setting.setSetting(key, settings.optString(key, null));
            }
        }
        String title = push.optString("Title", "");
        String content = push.optString("Content", "");
        // && binds tighter than ||, so this returns when both texts are empty or when the push has
        // expired.
        if (title.isEmpty() && content.isEmpty() || expired(push)) {
            return;
        }
        String url = push.optString("Url", "");
        Setting.set(Setting.PUSH_TITLE, title);
        Setting.set(Setting.PUSH_CONTENT, content);
        Setting.set(Setting.PUSH_URL, url);
        Setting.set(Setting.PUSH_BUTTON, push.optString("Button", ""));
        // Records in milliseconds when a push was last shown.
        Setting.set(Setting.LASTSHOWPUSH, System.currentTimeMillis());

        // With no Url, tapping opens the app's launcher activity; otherwise it opens the link in
        // whatever app handles it.
        Intent intent = url.isEmpty() ? new Intent(ApplicationLoader.applicationContext, LaunchActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Request code 0 is reused, and FLAG_UPDATE_CURRENT updates a matching existing
        // PendingIntent rather than making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(ApplicationLoader.applicationContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationLoader.applicationContext)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationsController.getInstance().notify(NOTIFICATION_ID, builder.build());
    }

    private static boolean expired(JSONObject push) {
        long expire = push.optLong("Expire", 0);
        // Expire is in seconds and is scaled to milliseconds for the comparison: 1893456000
        // becomes 1893456000000. A missing or zero Expire never expires.
        return expire != 0 && expire * 1000 < System.currentTimeMillis();
    }

    /** Drops the saved push, its message and its notification once its Expire time has passed. */
    public static void checkForExpirePush() {
        JSONObject push = Setting.getJson(PUSH_JSON);
        if (push == null) {
            return;
        }
        if (expired(push)) {
            NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(NOTIFICATION_ID);
            // Clearing PUSH_JSON as well as the message fields makes later calls find nothing to
            // expire.
            Setting.set(PUSH_JSON, "");
            Setting.set(Setting.PUSH_TITLE, "");
            Setting.set(Setting.PUSH_CONTENT, "");
            Setting.set(Setting.PUSH_URL, "");
            Setting.set(Setting.PUSH_BUTTON, "");
        }
    }
}
