/*
 * A sticky service that downloads the media of messages and shows success, failure and total
 * counts in a notification. Messages arrive through NotificationCenter, either as the
 * messagesDidLoaded reply to DownloadController.load under this service's guid or through
 * messagesAddedDownloader. addAll records each message in the counters and the file-name map, then
 * feeds a job queue from a separate thread. One worker thread takes each job, waits for Wi-Fi,
 * maps the message to a file object and asks FileLoader to load it. FileDidLoaded and
 * FileDidFailedLoad then mark every message listed under that file name as done or failed and
 * report the task finished to the queue.
 */
package org.telegram.messenger;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ir.garlelia.util.BookmarkUtil;
import ir.garlelia.util.DownloadController;
import ir.garlelia.util.MyJobQueue;
import ir.garlelia.util.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class DownloaderService extends IntentService implements NotificationCenter.NotificationCenterDelegate {


    private NotificationCompat.Builder mBuilder;
    /**
     * This fixed guid is passed to DownloadController.load and compared with args[10] of
     * messagesDidLoaded, so only the reply to that request is taken in.
     */
    private int classGuid = 2324523;
    private static Object syncObj = new Object();
    private NotificationManager mNotifyManager;
    /**
     * addAll's feeder threads put into this queue, the worker takes from it, and the notification
     * handler reports finished tasks to it.
     */
    private MyJobQueue<MessageObject> messages = new MyJobQueue<MessageObject>(2);
    private Thread worker;

    public DownloaderService() {
        super("DownloaderService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesAddedDownloader);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesDeletedDownloader);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.FileDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.FileDidFailedLoad);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didUpdatedConnectionState);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.downloaderServiceStarted);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.downloaderServiceStoped);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesAddedDownloader);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesDeletedDownloader);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.FileDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.FileDidFailedLoad);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUpdatedConnectionState);
        // The interrupt makes the worker's blocking call throw InterruptedException, which ends
        // its loop.
        if (worker != null)
            worker.interrupt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MyTestService", "Service running");
        Setting.nothing();
        // The load request runs off the calling thread; its result comes back as
        // messagesDidLoaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadController.load(classGuid);
            }
        }).start();
        // mBuilder stays null until the first start, and updateNotificationBar does nothing until
        // then.
        mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        updateNotificationBar();
        // A later start keeps the running worker; onDestroy interrupts it, which ends it.
        if (worker != null)
            return Service.START_STICKY;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        MessageObject currentMessageObject = messages.get2do();
                        // Downloads only proceed over Wi-Fi
                        if (!ConnectionsManager.isConnectedToWiFi()) {
                            // Object.wait must hold the monitor. The thread sleeps until a
                            // connection change reports Wi-Fi and calls notify. The check is made
                            // again under the monitor, so a change just before the wait is not lost.
                            synchronized (wifiBlocker) {
                                while (!ConnectionsManager.isConnectedToWiFi())
                                    wifiBlocker.wait();
                            }
                        }
                        // A message with no usable media maps to TL_messageMediaEmpty, which
                        // neither branch of LoadFile handles.
                        TLObject dlobj = getDownloadObject(currentMessageObject);
                        // The message is filed under the name FileLoader will report for this
                        // object, so the load notifications find it.
                        addMessage(currentMessageObject, FileLoader.getAttachFileName(dlobj));
                        LoadFile(dlobj);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        worker.start();
        return Service.START_STICKY;
    }

    ArrayList<MessageObject> inProgress = new ArrayList<>();

    HashMap<String, ArrayList<MessageObject>> file_message = new HashMap<>();

    // The worker adds here while the notifying thread reads the map, the lists and the counters, so
    // the methods that use them are synchronized.
    private synchronized void addMessage(MessageObject currentMessageObject, String attachFileName) {
        // The list for a file name is created on first use; several messages can share one file.
        if (!file_message.containsKey(attachFileName))
            file_message.put(attachFileName, new ArrayList<MessageObject>());
        file_message.get(attachFileName).add(currentMessageObject);
    }

    /**
     * Only photo sizes and documents are cancelled; any other type is ignored.
     */
    private static void CancelLoadFile(TLObject dlobj) {
        if (dlobj instanceof TLRPC.PhotoSize) {
            FileLoader.getInstance().cancelLoadFile((TLRPC.PhotoSize) dlobj);
        } else if (dlobj instanceof TLRPC.Document) {
            FileLoader.getInstance().cancelLoadFile((TLRPC.Document) dlobj);
        }
    }

    /**
     * Dispatches on type as CancelLoadFile does; other types start no load.
     */
    private static void LoadFile(TLObject dlobj) {
        if (dlobj instanceof TLRPC.PhotoSize) {
            FileLoader.getInstance().loadFile((TLRPC.PhotoSize) dlobj, null, false);
        } else if (dlobj instanceof TLRPC.Document) {
            FileLoader.getInstance().loadFile((TLRPC.Document) dlobj, true, false);
        }
    }

    public TLObject getDownloadObject(MessageObject obj) {
        // This is the fallback when no branch below matches or media is null.
        TLObject downloadObject = new TLRPC.TL_messageMediaEmpty();
        TLRPC.MessageMedia media = obj.messageOwner.media;
        updateNotificationBar();
        if (media != null) {
            // Order of preference: the message's own document, then a web page document, then a
            // web page photo, then the message photo. Photos use the size closest to
            // AndroidUtilities.getPhotoSize().
            if (media.document != null) {
                downloadObject = media.document;
            } else if (media.webpage != null && media.webpage.document != null) {
                downloadObject = media.webpage.document;
            } else if (media.webpage != null && media.webpage.photo != null) {
                downloadObject = FileLoader.getClosestPhotoSizeWithSize(media.webpage.photo.sizes, AndroidUtilities.getPhotoSize());
            } else if (media.photo != null) {
                downloadObject = FileLoader.getClosestPhotoSizeWithSize(media.photo.sizes, AndroidUtilities.getPhotoSize());
            }
        }
        return downloadObject;
    }


    /**
     * One cancel is issued per file name, using the first message listed, because every message in
     * that list shares the file.
     */
    public synchronized void cancelAllDownloads() {
        for (Map.Entry<String, ArrayList<MessageObject>> file : file_message.entrySet()) {
            if (!file.getValue().isEmpty()) {
                TLObject dlobj = getDownloadObject(file.getValue().get(0));
                CancelLoadFile(dlobj);
            }
        }
    }


    /**
     * These are sets of message hashes, so a message listed under two file names, or reported
     * twice, is counted once. all is the total; done and failed are the finished ones.
     */
    HashSet<Long> done = new HashSet<>();
    HashSet<Long> all = new HashSet<>();
    HashSet<Long> failed = new HashSet<>();

    public synchronized void updateNotificationBar() {

        if (mBuilder != null) {
            // count is the number of finished messages, whether loaded or failed.
            int count = done.size() + failed.size();

            String note = "Success:" + done.size() + " , Failed:" + failed.size() + " Total:" + all.size();
            mBuilder.setContentTitle(LocaleController.getString(R.string.Downloader))
                    .setContentText(note)
                    .setSmallIcon(R.drawable.notification)
                    .setColor(Theme.getColor("actionBarDefault"));

            // The bar is indeterminate until something finishes. With 5 in all, 2 done and 1
            // failed, it shows 3 of 5.
            mBuilder.setProgress(all.size(), count, count == 0);
            Notification n = mBuilder.build();
            // Id 55 is reused, so each update replaces the previous notification; no ongoing flag
            // is set.
            mNotifyManager.notify(55, n);
        }

    }


    @Override
    public synchronized void didReceivedNotification(final int id, final Object... args) {

        if (id == NotificationCenter.messagesDidLoaded) {
            // In this payload the request guid is at args[10] and the message list at args[2].
            int guid = (Integer) args[10];
            if (guid == classGuid) {
                ArrayList<MessageObject> messages2load = (ArrayList<MessageObject>) args[2];
                addAll(messages2load);
                updateNotificationBar();
            }
        } else if (id == NotificationCenter.didUpdatedConnectionState) {
            // Only a change that leaves the device on Wi-Fi wakes the worker.
            if (ConnectionsManager.isConnectedToWiFi()) {
                synchronized (wifiBlocker) {
                    // notify wakes a single waiter. The service runs one worker, the only one that
                    // can wait here.
                    wifiBlocker.notify();
                }
            }
        } else if (id == NotificationCenter.messagesDeletedDownloader) {
            ArrayList<MessageObject> markAsDeletedMessages = (ArrayList<MessageObject>) args[0];
            for (MessageObject msg : markAsDeletedMessages) {
                // The hash identifies the same message in every set across events.
                long hash = BookmarkUtil.getMessageHash(msg);

                all.remove(hash);
                failed.remove(hash);
                done.remove(hash);
                // A deleted message is reported to the queue as finished and dropped from every
                // counter.
                messages.taskFinished(msg);
            }
            updateNotificationBar();
        } else if (id == NotificationCenter.messagesAddedDownloader) {
            addAll((ArrayList<MessageObject>) args[0]);
            updateNotificationBar();
        } else if (id == NotificationCenter.FileDidFailedLoad) {
            String fileName = (String) args[0];
            // Names this service never filed are ignored. Every message listed under the name is
            // marked, because one download serves them all.
            if (file_message.containsKey(fileName))
                for (MessageObject msg : file_message.get(fileName)) {
                    failed.add(BookmarkUtil.getMessageHash(msg));
                    messages.taskFinished(msg);
                }
            updateNotificationBar();

        } else if (id == NotificationCenter.FileDidLoaded) {

            String fileName = (String) args[0];
            // Marked like failures but into done, and each message's task is reported finished.
            if (file_message.containsKey(fileName))
                for (MessageObject msg : file_message.get(fileName)) {
                    done.add(BookmarkUtil.getMessageHash(msg));
                    messages.taskFinished(msg);
                }
            updateNotificationBar();

        }
    }

    /**
     * Each message is recorded on the calling thread so the counters change at once, while the
     * puts run on a new thread so a put that waits can't hold up the caller, which holds the
     * service's lock. add skips messages without media, but every message is still put on the
     * queue.
     */
    private void addAll(final ArrayList<MessageObject> messages2load) {
        for (MessageObject msg : messages2load)
            add(msg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (MessageObject msg : messages2load) {
                    try {
                        messages.put(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }


    /**
     * The worker waits on this monitor and the connection-state handler notifies it.
     */
    Object wifiBlocker = new Object();

    private void add(final MessageObject message) {
        // The hash is taken before the media check, but it is only stored for messages that have
        // media.
        long hash = BookmarkUtil.getMessageHash(message);
        if (message.messageOwner.media == null || message.isMediaEmpty())
            return;
        String fileloc;
        // A web page message is keyed by the web page's file name, and any other by the media's.
        if (message.messageOwner.media.webpage != null) {
            fileloc = FileLoader.getAttachFileName(message.messageOwner.media.webpage);
        } else {
            fileloc = FileLoader.getAttachFileName(message.messageOwner.media);
        }
        // A file already on disk counts as done at once, yet the message still joins the map, the
        // total and the queue.
        if (message.attachPathExists)
            done.add(hash);
        if (!file_message.containsKey(fileloc))
            file_message.put(fileloc, new ArrayList<MessageObject>());
        file_message.get(fileloc).add(message);
        // all is a set, so adding the same message again does not raise the total.
        all.add(hash);

    }


}
