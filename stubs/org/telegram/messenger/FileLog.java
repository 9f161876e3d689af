/*
 * Stand-in for the messenger framework's log: hands every line on to android.util.Log.
 */
package org.telegram.messenger;

import android.util.Log;

public class FileLog {

    public static void e(String message) {
        Log.e("tmessages", message);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
    }

    public static void e(Throwable e) {
        Log.e("tmessages", "", e);
    }

    public static void d(String message) {
        Log.d("tmessages", message);
    }
}
