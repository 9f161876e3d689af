/*
 * When the build targets the Bazaar market, binds to Bazaar's login-check service and keeps the
 * resulting interface in a static field. The connection callbacks set that field on connect and
 * clear it on disconnect. isLogin can only return true after initService has run and the
 * connection has completed.
 */
package ir.garlelia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.farsitel.bazaar.ILoginCheckService;

import org.telegram.messenger.ApplicationLoader;

public class BazaarUtils {

    /**
     * Null until onServiceConnected fires, and set back to null after a disconnect.
     */
    static ILoginCheckService service;
    private static LoginCheckServiceConnection connection;

    public static void initService() {
        if (isBazaar() && service == null) {
            connection = new LoginCheckServiceConnection();
            Intent i = new Intent("com.farsitel.bazaar.service.LoginCheckService.BIND");
            // Naming the package makes the intent explicit, which bindService requires on Android
            // 5.0 and later.
            i.setPackage("com.farsitel.bazaar");
            ApplicationLoader.applicationContext.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static boolean isBazaar() {
        return Setting.MARKET == Setting.Market.Bazar;
    }

    public static boolean isLogin() {
        try {
            // Any exception from the remote call is reported as not logged in.
            return service != null && service.isLoggedIn();
        } catch (Exception e) {
            return false;
        }
    }

    private static class LoginCheckServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            service = ILoginCheckService.Stub.asInterface(boundService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    }
}
