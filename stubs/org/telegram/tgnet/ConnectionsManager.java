/*
 * Stand-in for the messenger framework's connection manager: requests go to the in-process
 * messenger-server stand-in (MessengerServer), answered one by one on a background thread where
 * the delegate runs; network state comes from Android's ConnectivityManager.
 */
package org.telegram.tgnet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DispatchQueue;

public class ConnectionsManager {

    private static ConnectionsManager Instance;
    private final Object context = ApplicationLoader.applicationContext;
    private final DispatchQueue networkQueue = new DispatchQueue("networkQueue");
    private int lastRequestToken;

    public static ConnectionsManager getInstance() {
        synchronized (ConnectionsManager.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                if (Instance != null) {
                    Instance.networkQueue.recycle();
                }
                Instance = new ConnectionsManager();
            }
            return Instance;
        }
    }

    /** Sends a request; the delegate gets (response, null) or (null, error) on the network thread. */
    public int sendRequest(final TLObject object, final RequestDelegate onComplete) {
        int token;
        synchronized (this) {
            token = ++lastRequestToken;
        }
        networkQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                TLObject answer = MessengerServer.getInstance().handle(object);
                if (onComplete == null) {
                    return;
                }
                if (answer instanceof TLRPC.TL_error) {
                    onComplete.run(null, (TLRPC.TL_error) answer);
                } else {
                    onComplete.run(answer, null);
                }
            }
        });
        return token;
    }

    /** Seconds since the epoch. */
    public int getCurrentTime() {
        // This is the device clock only. The framework's manager corrects it by the server's time
        // offset.
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToWiFi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
