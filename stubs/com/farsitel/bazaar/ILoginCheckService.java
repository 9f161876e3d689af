/*
 * Stand-in for the app store's sign-in check service. The service is not rebuilt: whatever the
 * binder, the stand-in answers that the user is not logged in.
 */
package com.farsitel.bazaar;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILoginCheckService extends IInterface {

    boolean isLoggedIn() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements ILoginCheckService {

        public static ILoginCheckService asInterface(final IBinder obj) {
            // Ignores obj except to hand it back from asBinder. An AIDL-generated asInterface
            // wraps the binder in a proxy that asks the remote service.
            return new ILoginCheckService() {
                @Override
                public boolean isLoggedIn() {
                    return false;
                }

                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }
    }
}
