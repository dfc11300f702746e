/*
 * Stand-in for the sharing service of the tablet launcher (package com.briledor.android.tablet.launcher),
 * another program that app.launcher.sharing2.LauncherServiceConnection binds to on a tablet. It is
 * the binder that program's service hands out: it answers the two calls of
 * app.launcher.sharing.SharingService's proxy (interface token
 * com.briledor.android.launcher.services.IBriledorLauncherSharingService; code 3 the contact name
 * format, code 4 the displayed contact account types) from what it is given.
 * Under Robolectric, register it as the installed tablet launcher would answer:
 *   ShadowApplication.setComponentNameAndServiceForBindServiceForIntent(intent, component, new TabletLauncherSharingService(types, format))
 */
package host.tablet;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class TabletLauncherSharingService extends Binder {
    public static final String DESCRIPTOR = "com.briledor.android.launcher.services.IBriledorLauncherSharingService";
    public static final int GET_CONTACT_NAME_FORMAT = 3;
    public static final int GET_CONTACTS = 4;

    private final List<String> contacts;
    private final String contactNameFormat;

    public TabletLauncherSharingService(List<String> contacts, String contactNameFormat) {
        this.contacts = new ArrayList<>(contacts);
        this.contactNameFormat = contactNameFormat;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case GET_CONTACT_NAME_FORMAT:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeString(contactNameFormat);
                return true;
            case GET_CONTACTS:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeStringList(contacts);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
