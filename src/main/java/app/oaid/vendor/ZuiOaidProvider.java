/*
 * Retrieves an advertising identifier from a vendor device-id service through the shared
 * ServiceConnector handoff. It binds, waits up to five seconds for the binder, sends one parcel
 * carrying the interface token, reads back a string and unbinds. The wait makes it unsuitable for
 * the main thread. Exceptions at any step are swallowed and give null.
 */
package app.oaid.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.oaid.IdSupplier;

import java.util.concurrent.TimeUnit;

public final class ZuiOaidProvider implements IdSupplier {
    public final Context context;
    public final ServiceConnector connector;

    @Override
    public final boolean isSupported()  {
        try
        {
            // getPackageInfo throws for an absent package, so the result becomes false.
            return context.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0) != null;
        }
        catch (Throwable ignored) {}
        return false;
    }

    @Override
    public String getOaid() {
        Intent intent = new Intent();
        // setClassName targets the service component directly, so the bind can reach only that
        // package's service.
        intent.setClassName("com.zui.deviceidservice",
                            "com.zui.deviceidservice.DeviceidService");
        String result = null;
        try
        {
            // A refused bind returns null before waiting.
            if (!context.bindService(intent, connector, Context.BIND_AUTO_CREATE)) return null;
            // Waits up to the timeout for onServiceConnected, so it must not run on the main thread.
            IBinder binder = ServiceConnector.binderQueue.poll(ServiceConnector.BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // A poll timeout leaves binder null. The resulting exception is swallowed and result
            // stays null.
            try
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                binder.transact(1, data, reply, 0);
                reply.readException();
                // readException rethrows a remote failure before the string is read, so result is
                // set only on success.
                result = reply.readString();
                data.recycle();
                reply.recycle();
            }
            catch (Throwable ignored) {}
            try
            {
                // Unbinds whether or not the transaction worked, releasing the connection opened
                // above.
                this.context.unbindService(connector);
            }
            catch (Throwable t) {}
        }
        catch (Throwable t) {}
        return result;
    }

    public ZuiOaidProvider(Context context)
    {
        this.context = context;
        this.connector = new ServiceConnector();
    }
}
