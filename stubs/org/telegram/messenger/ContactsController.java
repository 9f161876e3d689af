/*
 * Stand-in for the messenger framework's contacts controller: the signed-in user's contacts from
 * the messenger-server stand-in, name formatting, and a plain stand-in of the phone's contact
 * store for contact photos (PNG files in the app's files dir, "contact_photos/<user id>.png").
 */
package org.telegram.messenger;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.TLRPC;

public class ContactsController {

    private static ContactsController Instance;
    private final Object context = ApplicationLoader.applicationContext;
    public ArrayList<TLRPC.TL_contact> contacts = new ArrayList<>();

    public static ContactsController getInstance() {
        synchronized (ContactsController.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                Instance = new ContactsController();
            }
            return Instance;
        }
    }

    private ContactsController() {
        MessengerServer server = MessengerServer.getInstance();
        synchronized (server) {
            contacts.addAll(MessengerServer.copy(server.getContacts()));
        }
    }

    public static String formatName(String firstName, String lastName) {
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        return first.length() != 0 && last.length() != 0 ? first + " " + last : first + last;
    }

    /** Keeps the photo as the user's phone-contact photo; replace=false keeps one already stored. */
    public void updateUserPhoto(TLRPC.User user, Bitmap photo, boolean replace) {
        if (user == null || photo == null) {
            return;
        }
        File dir = new File(ApplicationLoader.applicationContext.getFilesDir(), "contact_photos");
        File file = new File(dir, user.id + ".png");
        if (!replace && file.exists()) {
            return;
        }
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
    }
}
