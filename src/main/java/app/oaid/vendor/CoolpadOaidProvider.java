/*
 * Fetches an advertising identifier from a vendor device-id service over Binder. It follows the
 * same sequence as the other Binder providers: bind, wait on the shared binder queue, transact,
 * unbind. Unlike those providers, it sends the calling app's package name in the request. It
 * blocks for up to five seconds, so call it off the main thread. All errors give null.
 */
package app.oaid.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.oaid.IdSupplier;

import java.util.concurrent.TimeUnit;

public final class CoolpadOaidProvider
implements IdSupplier {
    public final Context context;
    public final ServiceConnector connector;

    @Override
    public final boolean isSupported() {
        try
        {
            // A missing package makes getPackageInfo throw, which is reported as unsupported.
            return context.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0) != null;
        }
        catch (Throwable ignored) {}
        return false;
    }

    @Override
    public final String getOaid() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coolpad.deviceidsupport",
                                              "com.coolpad.deviceidsupport.DeviceIdService"));
        String result = null;
        try
        {
            if (!context.bindService(intent, connector, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            // Waits up to the timeout on the static queue, so it must not run on the main thread.
            IBinder binder = ServiceConnector.binderQueue.poll(ServiceConnector.BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // The caller's package name is written after the interface token, as the argument for
            // transaction 2.
            String packageName = context.getPackageName();
            try
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                data.writeString(packageName);
                // A null binder from a timed-out poll throws here and is swallowed, leaving result
                // null.
                binder.transact(2, data, reply, 0);
                reply.readException();
                result = reply.readString();
                data.recycle();
                reply.recycle();
            }
            catch (Throwable ignored) {}
            try
            {
                // Runs even when the transaction failed, so each successful bind is paired with an
                // unbind.
                this.context.unbindService(connector);
            }
            catch (Throwable t) {}
        }
        catch (Throwable t) {}
        return result;
    }

    public CoolpadOaidProvider(Context context) {
        this.context = context;
        this.connector = new ServiceConnector();
    }
}
