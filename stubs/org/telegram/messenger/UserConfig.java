/*
 * Stand-in for the messenger framework's user config: the signed-in user (sign-in is not rebuilt:
 * the messenger-server stand-in's signed-in user, as MessagesController holds it) and the few
 * settings kept in the "userconfing" preferences.
 */
package org.telegram.messenger;

import android.content.Context;

import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.TLRPC;

public class UserConfig {

    public static String pushString = "";
    public static boolean allowScreenCapture;

    public static TLRPC.User getCurrentUser() {
        return MessagesController.getInstance().getUser(MessengerServer.getInstance().getSelfId());
    }

    public static int getClientUserId() {
        TLRPC.User user = getCurrentUser();
        return user != null ? user.id : 0;
    }

    public static boolean isClientActivated() {
        return getCurrentUser() != null;
    }

    /**
     * withFile is ignored here. In the framework, true also serializes the current user into the
     * saved config.
     */
    public static void saveConfig(boolean withFile) {
        ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE).edit()
                .putBoolean("allowScreenCapture", allowScreenCapture)
                .putString("pushString", pushString)
                .commit();
    }
}
