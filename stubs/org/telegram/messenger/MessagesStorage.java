/*
 * Stand-in for the messenger framework's local storage: the storage queue, the users as stored
 * locally (answered from what the messenger-server stand-in holds), and the database "cache4.db"
 * in the app's files dir, opened once per instance with the tables the add-on uses.
 */
package org.telegram.messenger;

import ir.garlelia.util.UserChangesQuery;

import java.io.File;

import org.telegram.SQLite.SQLiteDatabase;
import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.TLRPC;

public class MessagesStorage {

    public static final int LAST_DB_VERSION = 1;

    private static MessagesStorage Instance;
    private final Object context = ApplicationLoader.applicationContext;
    private final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    private SQLiteDatabase database;

    public static MessagesStorage getInstance() {
        synchronized (MessagesStorage.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                if (Instance != null) {
                    final MessagesStorage old = Instance;
                    old.storageQueue.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (old) {
                                if (old.database != null) {
                                    old.database.close();
                                }
                            }
                        }
                    });
                    old.storageQueue.recycle();
                }
                Instance = new MessagesStorage();
            }
            return Instance;
        }
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    /** The user as stored locally, null if unknown. */
    public TLRPC.User getUser(int id) {
        MessengerServer server = MessengerServer.getInstance();
        synchronized (server) {
            TLRPC.User user = server.getUser(id);
            return user != null ? MessengerServer.copy(user) : null;
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            File file = new File(ApplicationLoader.applicationContext.getFilesDir(), "cache4.db");
            database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
            try {
                database.executeFast("CREATE TABLE IF NOT EXISTS media_v2(mid INTEGER, uid INTEGER, date INTEGER, type INTEGER, data BLOB, PRIMARY KEY(mid, uid))").stepThis().dispose();
            } catch (Exception e) {
                FileLog.e("tmessages", e);
            }
            UserChangesQuery.initialiseDatabase(database, LAST_DB_VERSION);
        }
        return database;
    }
}
