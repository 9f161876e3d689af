/*
 * A sticky service that refreshes contact profile pictures. Each start launches a thread that
 * requests the large photo of every contact listed in IDS. The thread then takes file names from a
 * queue that the file-load notifications feed, decodes each loaded photo and hands it to
 * ContactsController. A progress notification tracks loaded, failed and total counts. When loaded
 * plus failed reaches the number requested, updateNotificationBar stops the service.
 */
package org.telegram.messenger;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.telegram.tgnet.TLRPC;

public class ContactsService extends IntentService implements NotificationCenter.NotificationCenterDelegate {
    public ContactsService() {
        super("");
    }

    @Override
    public void onCreate() {
        FileLog.e("service started");
        ApplicationLoader.postInitApplication();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadUserContactPhoto);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.FileDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.FileDidFailedLoad);
    }

    public Object sync = new Object();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This plain thread lets onStartCommand return at once. Each start creates another such
        // thread, and all of them share this instance's sets and queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TLRPC.TL_contact> contacts = ContactsController.getInstance().contacts;

                // These are set before any photo is requested, because a failure notification
                // calls updateNotificationBar, which uses both.
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(ContactsService.this);

                for (TLRPC.TL_contact contact : contacts) {
                    loadContact(contact.user_id);
                }
                // When nothing was requested, isDone is already true (0 >= 0), so this call posts
                // the final notification and stops the service, and the loop below never runs.
                updateNotificationBar();
                while (!isDone()) {
                    String fileName;
                    try {
                        // This blocks until FileDidLoaded queues a file name, or a failure queues
                        // an empty one so the loop sees the end. An interrupt just retries the wait.
                        fileName = notDone.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Names this thread did not request, and the empty token queued on failure,
                    // are not in the map. They are skipped, and the loop condition is checked
                    // again.
                    TLRPC.User user = filename2user.get(fileName);
                    if (user == null)
                        continue;
                    File f = FileLoader.getPathToAttach(user.photo.photo_big, "jpg", true);
                    // A loaded event whose photo file is missing counts as failed. The loop goes
                    // on with the names still queued.
                    if (!f.exists()) {
                        contactsFailed2Load.add(fileName);
                        updateNotificationBar();
                        continue;
                    }
                    contactsLoaded.add(fileName);
                    // The photo is decoded within the longer screen side in both directions. For
                    // example, a 1080x1920 screen gives 1920.
                    final int screeSize = Math.max(AndroidUtilities.getRealScreenSize().x, AndroidUtilities.getRealScreenSize().y);
                    Bitmap bitmap = ImageLoader.loadBitmap(f.getAbsolutePath(), null, screeSize, screeSize, true);
                    ContactsController.getInstance().updateUserPhoto(user, bitmap, true);
                    updateNotificationBar();
                }
            }
        }).start();
        // After a kill, the system may restart the service in a fresh instance whose sets are
        // empty.
        return Service.START_STICKY;
    }


    /**
     * These sets belong to this instance, so a later start in the same process counts afresh. The
     * worker and the notifying thread both use them, so they are synchronized.
     */
    private Set<String> contactsToLoad = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> contactsFailed2Load = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> contactsLoaded = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Static and filled by other code; loadContact reads it to decide which contacts to request.
     */
    public static HashSet<Integer> IDS;
    /**
     * Written only while the worker queues requests and read only by the same thread in its loop,
     * so it needs no locking.
     */
    HashMap<String, TLRPC.User> filename2user = new HashMap<>();
    /**
     * The notification thread adds to this queue and the worker takes from it.
     */
    LinkedBlockingQueue<String> notDone = new LinkedBlockingQueue<>();


    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;

    private void loadContact(int user_id) {
        // IDS must be set before the service starts. Only contacts whose ids it holds are queued;
        // a sticky restart in a new process finds it unset and queues none.
        if (IDS == null || !IDS.contains(user_id)) {
            return;
        }
        TLRPC.User user = MessagesController.getInstance().getUser(user_id);
        if (user == null) return;
        if (user.phone == null) return;
        if (user.phone.length() < 10) return;
        if (user.photo == null) return;
        // This file name is the key shared by the request, the FileLoader notifications and the
        // sets and maps.
        String file = FileLoader.getAttachFileName(user.photo.photo_big, "jpg");
        // The name is added before loadFile, so a failure reported right away already finds it in
        // contactsToLoad.
        contactsToLoad.add(file);
        filename2user.put(file, user);
        FileLoader.getInstance().loadFile(user.photo.photo_big, "jpg", 0, false);
    }

    /**
     * onStartCommand is overridden without calling the superclass, so IntentService never delivers
     * intents here; all work runs on the thread started there.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        FileLog.e("service destroyed");
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadUserContactPhoto);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.FileDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.FileDidFailedLoad);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        if (id == NotificationCenter.FileDidLoaded) {
            String fileName = (String) args[0];
            // Every loaded file is queued without filtering; the worker drops names it did not
            // request.
            notDone.add(fileName);
        } else if (id == NotificationCenter.FileDidFailedLoad) {
            String fileName = (String) args[0];
            // Failures of files this service did not request are not counted.
            if (!contactsToLoad.contains(fileName))
                return;
            // The failure is counted on the notification thread, and the empty token wakes the
            // worker so it can re-check isDone.
            contactsFailed2Load.add(fileName);
            updateNotificationBar();
            notDone.add("");
        }
    }


    public void updateNotificationBar() {
        int count = contactsLoaded.size() + contactsFailed2Load.size();

        String note = "Success:" + contactsLoaded.size() + " , Failed:" + contactsFailed2Load.size() + " Total:" + contactsToLoad.size();
        mBuilder.setContentTitle(LocaleController.getString(R.string.ContactsPictureUpdateNotification))
                .setContentText(note)
                .setSmallIcon(R.drawable.notification);

        // The bar is indeterminate until something finishes. With 10 requested, 3 loaded and 1
        // failed, it shows 4 of 10.
        mBuilder.setProgress(contactsToLoad.size(), count, count == 0);
        Notification n = mBuilder.build();
        // While the run is in progress the notification can't be swiped away; the final one,
        // posted without these flags, can be dismissed.
        if (!isDone())
            n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Each call reuses id 55, so it replaces the previous notification.
        mNotifyManager.notify(55, n);
        if (isDone())
            stopSelf();
    }


    private boolean isDone() {
        // The two set sizes are summed, so a name in both sets counts twice; >= keeps the test
        // true once the sum passes the total.
        return (contactsLoaded.size() + contactsFailed2Load.size()) >= contactsToLoad.size();
    }


}
