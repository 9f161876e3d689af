/*
 * Stand-in for the messenger framework's user helpers: a user's display name.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    /** "first last", or the phone when the user has no name; "" for no user. */
    public static String getUserName(TLRPC.User user) {
        // No user gives "" here, not the framework's hidden-name text.
        if (user == null) {
            return "";
        }
        String name = ContactsController.formatName(user.first_name, user.last_name);
        return name.length() != 0 || user.phone == null ? name : user.phone;
    }
}
