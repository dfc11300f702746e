/*
 * Defines a binder interface for reading contacts and the contact name format across processes.
 * The nested stub turns an IBinder into a SharingService, using the local object when it is in the
 * same process and a proxy otherwise. Each proxy call writes the interface token, runs a
 * transaction by code and reads the reply, or hands off to a static default implementation when
 * the transaction fails.
 */
package app.launcher.sharing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface SharingService  extends IInterface {

    List<String> getContacts();

    String getContactNameFormat();

    public static abstract class Stub extends Binder implements SharingService
    {
        /**
         * A null binder gives null rather than a proxy.
         */
        public static SharingService asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                // The descriptor string must match the one the remote side registered, or no local
                // object is found.
                IInterface localInterface = binder.queryLocalInterface("com.briledor.android.launcher.services.IBriledorLauncherSharingService");
                return localInterface != null && localInterface instanceof SharingService?(SharingService)localInterface:new SharingService.Stub.Proxy(binder);
            }
        }

        public static SharingService getDefaultImpl() {
            return SharingService.Stub.Proxy.defaultImpl;
        }

        public static class Proxy implements SharingService
        {

            /**
             * The binder every transaction goes through; the proxy keeps no other per-instance
             * state.
             */
            public IBinder remote;
            /**
             * Used only when transact returns false; while it is null, a false result still falls
             * through to reading the reply.
             */
            public static SharingService defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public List<String> getContacts() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    List<String> result;
                    try {
                        data.writeInterfaceToken("com.briledor.android.launcher.services.IBriledorLauncherSharingService");
                        // Transaction code 4 selects the contacts call on the remote side; the
                        // zero flag makes the call wait for a reply.
                        if(!this.remote.transact(4, data, reply, 0) && SharingService.Stub.getDefaultImpl() != null) {
                            result = SharingService.Stub.getDefaultImpl().getContacts();
                            return result;
                        }

                        // Throws any exception the remote side wrote into the reply before the
                        // list is read.
                        reply.readException();
                        result = reply.createStringArrayList();
                    } finally {
                        // Both parcels are recycled on every path, including the early return
                        // through the default implementation.
                        reply.recycle();
                        data.recycle();
                    }

                    return result;
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            @Override
            public String getContactNameFormat() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    String result;
                    try {
                        data.writeInterfaceToken("com.briledor.android.launcher.services.IBriledorLauncherSharingService");
                        // Same pattern as the contacts call, with transaction code 3 and a single
                        // string read from the reply.
                        if(!this.remote.transact(3, data, reply, 0) && SharingService.Stub.getDefaultImpl() != null) {
                            result = SharingService.Stub.getDefaultImpl().getContactNameFormat();
                            return result;
                        }

                        reply.readException();
                        result = reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return result;
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            // Rethrows a checked exception unchanged without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The unchecked cast lets a RemoteException escape methods that do not declare it,
                // and callers write "throw rethrow(e)" so the compiler sees the branch end.
                throw (T) thrown;
            }
        }
    }
}
