/*
 * Exercises contact-related background work against the users held by MessengerServer. This covers
 * the online watch over ids stored in CHECK_ONLINE_USERS, the ContactsService photo export that
 * reports its counts in notification 55, and the UserChangesQuery store of recorded profile
 * changes. The services are built with Robolectric, and because their replies arrive
 * asynchronously every result is awaited with TestUtil.waitFor. The photo tests assign the static
 * ContactsService.IDS before starting the service, because that set is where the service reads the
 * chosen contacts. load turns the asynchronous change queries into a return value by listening on
 * NotificationCenter for a reply tagged with its own request number.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ir.garlelia.TestUtil;
import ir.garlelia.util.Setting;
import ir.garlelia.util.UserChangesQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class ContactServicesTest {

    private static NotificationManager notifications() {
        return (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs one watch pass and waits for its pending-reply counter to reach zero, so every status
     * reply has been handled before the caller inspects notifications.
     */
    private static CheckUserOnlineService checkOnline() {
        CheckUserOnlineService service = Robolectric.buildIntentService(CheckUserOnlineService.class).create().get();
        service.onHandleIntent(new Intent());
        TestUtil.waitFor(() -> service.count == 0);
        return service;
    }

    @Test
    public void theOnlineWatchNotifiesWhenAWatchedUsersStatusChanges() {
        Setting.add2IntArray(Setting.CHECK_ONLINE_USERS, 101);
        Setting.add2IntArray(Setting.CHECK_ONLINE_USERS, 102);
        // Each watched user gets a notification whose id is the user id and whose title is the
        // user's name followed by a status phrase; users 101 and 102 start in different states.
        CheckUserOnlineService first = checkOnline();
        assertEquals("Sara Ahmadiآنلاین شد", shadowOf(shadowOf(notifications()).getNotification(101)).getContentTitle());
        assertEquals("Reza Karimiآفلاین شد", shadowOf(shadowOf(notifications()).getNotification(102)).getContentTitle());

        notifications().cancelAll();
        // A second pass with no status change is expected to post nothing for user 101.
        checkOnline();
        assertNull(shadowOf(notifications()).getNotification(101));

        // Setting user 101 to a recently-seen status makes the next pass notify for 101 only.
        MessengerServer.getInstance().getUser(101).status = new TLRPC.TL_userStatusRecently();
        checkOnline();
        assertEquals("Sara Ahmadiآفلاین شد", shadowOf(shadowOf(notifications()).getNotification(101)).getContentTitle());
        assertNull(shadowOf(notifications()).getNotification(102));
        // an ended run takes no reply of the later ones
        assertEquals(0, first.count);
    }

    @Test
    public void anotherScreensUserInfoIsNotTakenForTheWatch() {
        Setting.add2IntArray(Setting.CHECK_ONLINE_USERS, 101);
        CheckUserOnlineService service = Robolectric.buildIntentService(CheckUserOnlineService.class).create().get();
        // a profile screen loads an unwatched user while the watch waits for its reply
        MessagesController.getInstance().loadFullUser(MessagesController.getInstance().getUser(103), 1, true);
        service.onHandleIntent(new Intent());
        TestUtil.waitFor(() -> shadowOf(notifications()).getNotification(101) != null);
        // The counter ends at zero and no notification appears for user 103, so the watch neither
        // counts nor reports the reply to the profile screen's request.
        assertEquals(0, service.count);
        assertNull(shadowOf(notifications()).getNotification(103));
    }

    @Test
    public void contactPhotosAreLoadedAndKeptWithTheirProgress() {
        // The service reads its contacts from this static set; five ids are chosen but the final
        // total counts three.
        ContactsService.IDS = new HashSet<>(Arrays.asList(101, 102, 103, 104, 105));
        // the server has no file at this location: the load fails at once
        MessagesController.getInstance().getUser(101).photo.photo_big.volume_id = 1;
        // another download of the app fails meanwhile
        TLRPC.FileLocation other = new TLRPC.TL_fileLocation();
        other.volume_id = 2;
        FileLoader.getInstance().loadFile(other, "jpg", 0, false);
        // Failed:1 shows that only user 101's failed load is counted, and the unrelated failed
        // download for volume 2 is kept out of the counts.
        ServiceController<ContactsService> first = Robolectric.buildService(ContactsService.class).create().startCommand(0, 1);
        TestUtil.waitFor(() -> shadowOf(notifications()).getNotification(55) != null
                && "Success:2 , Failed:1 Total:3".equals(shadowOf(shadowOf(notifications()).getNotification(55)).getContentText()));
        // Each loaded photo is written as <id>.png under files/contact_photos, and the folder
        // holds nothing else.
        File photos = new File(ApplicationLoader.applicationContext.getFilesDir(), "contact_photos");
        for (int id : new int[]{102, 105}) {
            assertTrue(new File(photos, id + ".png").exists());
        }
        assertEquals(2, photos.list().length);

        // a later start applies its photos again
        first.destroy();
        // The first service is destroyed and 105.png deleted first, so the second run has to write
        // the file again.
        assertTrue(new File(photos, "105.png").delete());
        ContactsService.IDS = new HashSet<>(Arrays.asList(105));
        Robolectric.buildService(ContactsService.class).create().startCommand(0, 1);
        TestUtil.waitFor(() -> "Success:1 , Failed:0 Total:1".equals(shadowOf(shadowOf(notifications()).getNotification(55)).getContentText()));
        assertTrue(new File(photos, "105.png").exists());
    }

    @Test
    public void aLoadedPhotoMissingOnDiskDoesNotStopTheOthers() {
        ContactsService.IDS = new HashSet<>(Arrays.asList(102, 105));
        // the cache loses 102's photo as soon as it is loaded
        File lost = FileLoader.getPathToAttach(MessagesController.getInstance().getUser(102).photo.photo_big, "jpg", true);
        // The observer deletes the cached file as soon as FileDidLoaded reports its path in
        // args[1], so a load is reported for a file that is already gone.
        NotificationCenter.getInstance().addObserver((id, args) -> {
            if (lost.equals(args[1])) {
                lost.delete();
            }
        }, NotificationCenter.FileDidLoaded);
        Robolectric.buildService(ContactsService.class).create().startCommand(0, 1);
        // User 102 is counted as failed while user 105 still succeeds and its photo is written.
        TestUtil.waitFor(() -> shadowOf(notifications()).getNotification(55) != null
                && "Success:1 , Failed:1 Total:2".equals(shadowOf(shadowOf(notifications()).getNotification(55)).getContentText()));
        assertTrue(new File(ApplicationLoader.applicationContext.getFilesDir(), "contact_photos/105.png").exists());
    }

    @Test
    public void aStickyRestartWithoutChosenContactsEndsAtOnce() {
        // the system recreates the service in a new process, where no contacts are chosen
        ContactsService.IDS = null;
        // With IDS null the service still posts notification 55, with every count at zero.
        Robolectric.buildService(ContactsService.class).create().startCommand(0, 1);
        TestUtil.waitFor(() -> shadowOf(notifications()).getNotification(55) != null
                && "Success:0 , Failed:0 Total:0".equals(shadowOf(shadowOf(notifications()).getNotification(55)).getContentText()));
    }

    /**
     * Its arguments are a row limit, a user filter and a type filter; 0 in either filter returns
     * all rows, as the asserts below show.
     */
    private static ArrayList<UserChangesQuery.UserChange> load(int count, int uid, int type) {
        // A one-slot array lets the lambda hand back the result, since locals captured by a lambda
        // must be effectively final.
        final ArrayList<UserChangesQuery.UserChange>[] loaded = new ArrayList[1];
        NotificationCenter.NotificationCenterDelegate observer = (id, args) -> {
            // Only a reply tagged with request number 7, the last argument passed to
            // loadUsersChanges, is taken; replies to other requests on the same notification are
            // ignored.
            if ((Integer) args[0] == 7) {
                loaded[0] = (ArrayList<UserChangesQuery.UserChange>) args[1];
            }
        };
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.userChangesLoad);
        UserChangesQuery.loadUsersChanges(count, uid, type, Integer.MAX_VALUE, 7);
        TestUtil.waitFor(() -> loaded[0] != null);
        // The observer is removed so later calls do not keep writing into this array.
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.userChangesLoad);
        return loaded[0];
    }

    @Test
    public void userChangesAreAddedLoadedWithTheirFiltersDescribedAndDeleted() {
        UserChangesQuery.UserChange name = new UserChangesQuery.UserChange(101, 1000);
        name.firstName = "Sara";
        name.lastName = "Ahmadi";
        name.userStatus = new TLRPC.TL_userStatusOnline();
        name.userStatus.expires = 1234;
        UserChangesQuery.UserChange phone = new UserChangesQuery.UserChange(102, 2000);
        phone.phone = "989120000000";
        UserChangesQuery.UserChange photo = new UserChangesQuery.UserChange(105, 3000);
        photo.profilePhoto = MessagesController.getInstance().getUser(105).photo;
        UserChangesQuery.UserChange status = new UserChangesQuery.UserChange(101, 4000);
        status.userStatus = new TLRPC.TL_userStatusOffline();
        // The four changes come back as three rows, newest first by their second constructor
        // argument (3000, 2000, 1000). The status-only change for user 101 at 4000 gets no row of
        // its own and does not replace the online status stored with the name change.
        for (UserChangesQuery.UserChange change : Arrays.asList(name, phone, photo, status)) {
            UserChangesQuery.addUserChanges(change);
        }

        ArrayList<UserChangesQuery.UserChange> all = load(10, 0, 0);
        assertEquals(3, all.size());
        assertEquals(UserChangesQuery.UserChange.PROFILE_PHOTO, all.get(0).getType());
        assertEquals(photo.profilePhoto.photo_big.volume_id, all.get(0).profilePhoto.photo_big.volume_id);
        assertEquals(1234, all.get(2).userStatus.expires);
        assertTrue(all.get(2).userStatus instanceof TLRPC.TL_userStatusOnline);
        // As asserted, the name description joins first and last name with no space, and the photo
        // description begins with a space.
        assertEquals("changed the name to SaraAhmadi", UserChangesQuery.getDescription(all.get(2)));
        assertEquals("changed the phone number to 989120000000", UserChangesQuery.getDescription(all.get(1)));
        assertEquals(" updated the profile photo", UserChangesQuery.getDescription(all.get(0)));

        // The user filter 101 gives one row, the type filter PHONE gives a phone change, and a
        // limit of 2 cuts the three rows to two.
        assertEquals(1, load(10, 101, 0).size());
        assertEquals(UserChangesQuery.UserChange.PHONE, load(10, 0, UserChangesQuery.UserChange.PHONE).get(0).getType());
        assertEquals(2, load(2, 0, 0).size());

        final int[] deleted = {0};
        // The delete notification carries the deleted row id in args[0], and -1 after everything
        // has been deleted.
        NotificationCenter.getInstance().addObserver((id, args) -> deleted[0] = (Integer) args[0], NotificationCenter.userChangesDelete);
        UserChangesQuery.deleteUserChange(all.get(1).id);
        TestUtil.waitFor(() -> deleted[0] == all.get(1).id);
        assertEquals(2, load(10, 0, 0).size());
        UserChangesQuery.deleteAllUserChange();
        TestUtil.waitFor(() -> deleted[0] == -1);
        assertTrue(load(10, 0, 0).isEmpty());
    }
}
