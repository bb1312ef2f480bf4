/*
 * Binds the device-id service in the package named in the intent and waits for its binder on the
 * shared static ServiceConnector.binderQueue. It then reads the OAID from binder transaction 1
 * under the interface token shown, and unbinds. The result is null if the bind is refused, the
 * wait times out, or the call fails. isSupported checks only that the package is installed.
 */
package app.oaid.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.oaid.IdSupplier;

import java.util.concurrent.TimeUnit;

public final class SamsungIdProvider implements IdSupplier {
    public final Context context;
    public final ServiceConnector conn;

    public SamsungIdProvider(Context context) {
        this.context = context;
        conn = new ServiceConnector();
    }

    @Override
    public final boolean isSupported() {
        try {
            return context.getPackageManager().getPackageInfo("com.samsung.android.deviceidservice", 0) != null;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public final String getOaid() {
        Intent i = new Intent();
        i.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        String oaid = null;
        IBinder binder;
        try {
            // A refused bind returns null early, with nothing to unbind.
            if (!context.bindService(i, conn, Context.BIND_AUTO_CREATE)) {
                return oaid;
            }
            // poll may return null after BIND_TIMEOUT_SECONDS. transact on null then throws inside
            // the next try, leaving oaid null.
            binder = ServiceConnector.binderQueue.poll(ServiceConnector.BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Throwable th) {
            return oaid;
        }
        try {
            Parcel data = Parcel.obtain();
            Parcel p = Parcel.obtain();
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            binder.transact(1, data, p, 0);
            p.readException();
            oaid = p.readString();
            p.recycle();
            data.recycle();
        } catch (Throwable ignored) {
        }
        // Unbinds after both a successful and a failed transaction.
        try {
            context.unbindService(conn);
        } catch (Throwable ignored) {
        }
        return oaid;
    }
}
