/*
 * Keeps a history of users' profile changes in the SQLite table UsersChanges and turns stored
 * entries into display text. Every write, delete and load is posted to the MessagesStorage storage
 * queue. Results reach the UI thread through NotificationCenter: userChangesDelete carries a row
 * id or -1, and userChangesLoad carries the caller's classguid and the loaded list. Each row holds
 * one UserChange serialized into a blob, with uid, date and type copied into columns for filtering
 * and ordering.
 */
package ir.garlelia.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.telegram.SQLite.SQLiteCursor;
import org.telegram.SQLite.SQLiteDatabase;
import org.telegram.SQLite.SQLiteException;
import org.telegram.SQLite.SQLitePreparedStatement;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.AbstractSerializedData;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLRPC;

public class UserChangesQuery {

    private static SQLiteDatabase database(){
        return MessagesStorage.getInstance().getDatabase();
    }

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
     * addUserChanges does. A failure is only printed, and the caller continues.
     */
    public static void initialiseDatabase(SQLiteDatabase database, int version){
        try {
            database.executeFast("CREATE TABLE IF NOT EXISTS UsersChanges(id INTEGER PRIMARY KEY,uid INTEGER, date INTEGER,type INTEGER,data BLOB)").stepThis().dispose();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the delete on the storage queue, then announces the id on the UI thread; the
     * notification is sent only if the delete did not throw.
     */
    public static void deleteUserChange(final int id){
         MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    database().executeFast("delete from UsersChanges where id=" + id).stepThis().dispose();

                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.userChangesDelete, id);
                        }
                    });


                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void deleteAllUserChange(){
        MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {

                    database().executeFast("delete from UsersChanges").stepThis().dispose();


                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // -1 tells listeners that every row was removed rather than one id.
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.userChangesDelete, -1);
                        }
                    });
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void addUserChanges(final UserChange userchage){
        // Changes whose type resolves to STATUS are dropped before anything is queued, so the
        // table never holds them.
        if(userchage.getType() == UserChange.STATUS)
            return;

        MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLitePreparedStatement state = database().executeFast("INSERT INTO UsersChanges (uid,date,type,data)VALUES(?, ?, ?, ?)");
                    state.requery();

                    state.bindInteger(1, userchage.user_id);
                    state.bindInteger(2, userchage.date);
                    // The type column stores getType() at insert time, which lets loadUsersChanges
                    // filter without decoding blobs.
                    state.bindInteger(3, userchage.getType());
                    // first pass only measures the serialized size
                    NativeByteBuffer calcdata = new NativeByteBuffer(true);
                    userchage.serializeToStream(calcdata);

                    // The second pass writes into a buffer of exactly the measured length. That
                    // buffer is bound as the blob and released with reuse once the statement has
                    // run.
                    NativeByteBuffer data = new NativeByteBuffer(calcdata.length());
                    userchage.serializeToStream(data);

                    state.bindByteBuffer(4, data);

                    state.stepThis().dispose();
                    data.reuse();

                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of changes older than minDate, newest first, capped at count rows. uid and
     * type narrow the query only when non-zero, so a caller can page by passing the oldest loaded
     * date as minDate. classguid is only echoed back in the notification so listeners can tell
     * their results apart.
     */
    public static void loadUsersChanges(final int count, final int uid, final int type, final int minDate, final int classguid){
        MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    final HashSet<Integer> usersToLoad = new HashSet<>();
                    final ArrayList<UserChange> userschanges = new ArrayList<>();
                    // Example: minDate 1000, count 20, uid 0 and type 2 select rows with date <
                    // 1000 and type = 2, newest first, at most 20. id DESC orders rows that share
                    // a date.
                    final SQLiteCursor cursor = database().queryFinalized(String.format(Locale.US,"SELECT id,data,uid,type FROM UsersChanges WHERE date < %d " + (uid != 0 ? " AND uid =" + uid : "") + (type != 0 ? " AND type =" + type : "") + " ORDER BY date DESC, id DESC LIMIT %d",minDate,count));

                    while (cursor.next()) {
                        int id = cursor.intValue(0);
                        NativeByteBuffer data = cursor.byteBufferValue(1);
                        int userId = cursor.intValue(2);
                        int changeType = cursor.intValue(3);
                        // Rows with a null blob are skipped. The row id is set on each decoded
                        // change because the blob does not contain it.
                        if (data != null) {
                            UserChange userChange = UserChange.deserialize(data);
                            userChange.id = id;
                            userschanges.add(userChange);
                            data.reuse();
                            if(!usersToLoad.contains(userChange.user_id)){
                                usersToLoad.add(userChange.user_id);
                            }
                        }
                    }

                    if(!usersToLoad.isEmpty()){

                    }

                    cursor.dispose();

                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.userChangesLoad, classguid,userschanges);
                        }
                    });
                } catch (SQLiteException e) {e.printStackTrace();}
            }
        });
    }
    /**
     * Builds the text by replacing the un1 placeholder in a localized string with the changed
     * value. For NAME, the first and last names are joined with nothing between them, and a
     * missing part counts as empty. Type 0, when no field is set, falls to the UnknownError
     * string.
     */
    public static String getDescription(UserChange userChange){
        String description = null;
        switch (userChange.getType()){
            case UserChange.USERNAME:
                description = LocaleController.getString(R.string.UserNameChanged).replace("un1", " " + userChange.username);
                break;
            case UserChange.NAME:
                description = LocaleController.getString(R.string.NameChanged).replace("un1", (userChange.firstName == null ?  "" : userChange.firstName) + (userChange.lastName == null ?  "" : userChange.lastName));
                break;
            case UserChange.PHONE:
                description = LocaleController.getString(R.string.UserPhoneChanged).replace("un1", "" + userChange.phone);
                break;
            case UserChange.STATUS:
                description = LocaleController.getString(R.string.UserStatusChanged).replace("un1", LocaleController.formatUserStatus(userChange.user_id,userChange.userStatus));
                break;
            case UserChange.PROFILE_PHOTO:
                description = LocaleController.formatString("NotificationContactNewPhoto", R.string.NotificationContactNewPhoto,"");
                break;
            default:
                description = LocaleController.getString(R.string.UnknownError);
                break;
        }
        return description;
    }
    public static class UserChange {

        /**
         * These codes are stored in the type column, so existing values must keep their numbers.
         */
        public static final int USERNAME = 1;
        public static final int NAME = 2;
        public static final int PROFILE_PHOTO = 3;
        public static final int PHONE = 4;
        public static final int STATUS = 5;
        /**
         * Written at the start of each blob; deserialize reads past it.
         */
        private static final int constractor = 0x00011234;

        /**
         * Used only by deserialize, which then fills the fields from the stream.
         */
        private UserChange(){}

        public UserChange(int user_id,int date){
            this.user_id = user_id;
            this.date = date;
            // A date of 0 means now, taken from ConnectionsManager's current time.
            if(this.date == 0){
                this.date = ConnectionsManager.getInstance().getCurrentTime();
            }
        }

        /**
         * Row id in UsersChanges; it is not serialized and is set only on load.
         */
        public int id;
        public int user_id;

        public String username;
        public String firstName;
        public String lastName;
        public String phone;

        public TLRPC.UserStatus userStatus;
        public TLRPC.UserProfilePhoto profilePhoto;

        public int date;

        /**
         * The first non-null field decides the type, in the order username, name, phone, status,
         * photo. A change with both username and phone set counts as USERNAME, and one with no
         * field set gives 0.
         */
        public int getType(){
            return username != null ? USERNAME : (lastName != null || firstName != null ? NAME : phone != null ? PHONE : userStatus != null ? STATUS : profilePhoto != null ? PROFILE_PHOTO : 0);
        }

        public static UserChange deserialize(AbstractSerializedData stream){
            // skip the constructor id
            stream.readInt32(false);
            UserChange userchange = new UserChange();
            userchange.readParams(stream, false);
            return userchange;
        }

        public void readParams(AbstractSerializedData stream, boolean exception) {

            user_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
            username = stream.readString(exception);
            firstName = stream.readString(exception);
            lastName = stream.readString(exception);
            phone = stream.readString(exception);

            // serializeToStream writes missing strings as empty, so empty strings are mapped back
            // to null here; a value that really was empty therefore reads back as absent.
            if(username.isEmpty()) username = null;
            if(firstName.isEmpty()) firstName = null;
            if(lastName.isEmpty()) lastName = null;
            if(phone.isEmpty()) phone = null;

            // A 0 marks an absent status. Any other value is the TL constructor that the status
            // object wrote first, and it selects the subclass to decode.
            int userStatusConstractor = stream.readInt32(exception);
            if (userStatusConstractor != 0) {
                userStatus = TLRPC.UserStatus.TLdeserialize(stream, userStatusConstractor, exception);
            }

            // The profile photo follows the status and uses the same 0-or-constructor convention.
            int profilePhotoConstractor = stream.readInt32(exception);
            if (profilePhotoConstractor != 0) {
                profilePhoto = TLRPC.UserProfilePhoto.TLdeserialize(stream, profilePhotoConstractor, exception);
            }

        }

        /**
         * Layout is constructor, user_id, date, username, firstName, lastName, phone, then status
         * and profile photo, each as a TL object or a single 0. readParams must read in this same
         * order.
         */
        public void serializeToStream(AbstractSerializedData stream) {

            stream.writeInt32(constractor);
            stream.writeInt32(user_id);
            stream.writeInt32(date);

            stream.writeString(username != null ? username : "");
            stream.writeString(firstName != null ? firstName : "");
            stream.writeString(lastName != null ? lastName : "");
            stream.writeString(phone != null ? phone : "");

            if(userStatus == null)
                stream.writeInt32(0);
            else
                userStatus.serializeToStream(stream);

            if(profilePhoto == null)
                stream.writeInt32(0);
            else
                profilePhoto.serializeToStream(stream);
        }
    }
}
