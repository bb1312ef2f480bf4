/*
 * Reads an advertising identifier from a vendor system service over Binder. isSupported checks
 * that the service package is installed. getOaid binds to the service, waits for ServiceConnector
 * to hand over the binder through its static one-slot queue, makes one raw transaction and
 * unbinds. That queue is shared by every Binder provider, and the wait blocks, so calls belong off
 * the main thread. Every failure yields null rather than an exception.
 */
package app.oaid.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.oaid.IdSupplier;

import java.util.concurrent.TimeUnit;

public final class AsusOaidProvider
        implements IdSupplier {
    public final Context context;
    public final ServiceConnector connector;

    @Override
    public final boolean isSupported() {
        try
        {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            return context.getPackageManager().getPackageInfo("com.asus.msa.SupplementaryDID", 0) != null;
        }
        catch (Throwable ignored) {}
        return false;
    }

    @Override
    public final String getOaid() {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID",
                                              "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        String result = null;
        try
        {
            // A refused bind returns null at once, without waiting on the queue.
            if (!context.bindService(intent, connector, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            // Waits up to the timeout for onServiceConnected to deliver a binder. That callback
            // runs on the main thread, so this must run elsewhere.
            IBinder binder = ServiceConnector.binderQueue.poll(ServiceConnector.BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // If the poll timed out, binder is null and transact throws. The catch leaves result
            // null, and the service is still unbound below.
            try
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The interface token and transaction code must match what the service expects.
                // Otherwise its reply carries an exception that readException rethrows.
                data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                binder.transact(3, data, reply, 0);
                reply.readException();
                result = reply.readString();
                data.recycle();
                reply.recycle();
            }
            catch (Throwable ignored) {}
            try
            {
                // Unbinds after every attempt so the connection is not kept alive. The same
                // connector that was bound must be passed here.
                this.context.unbindService(connector);
            }
            catch (Throwable t) {}
        }
        catch (Throwable t) {}
        return result;
    }

    public AsusOaidProvider(Context context) {
        this.context = context;
        this.connector = new ServiceConnector();
    }
}
