/*
 * Obtains an OAID by one of two routes, chosen by API level. Up to API 29, it starts a service in
 * the package named in the intent and then binds a second service from the same package through
 * ServiceConnector. It waits on the shared static binderQueue and reads the id from binder
 * transaction 3. Above API 29, it loads a framework class by reflection and calls its getOAID
 * method. Every failure on either route yields null.
 */
package app.oaid.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;

import app.oaid.IdSupplier;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

public final class MsaIdProvider implements IdSupplier {
    public final Context context;
    public final ServiceConnector connection;

    public MsaIdProvider(Context context) {
        this.context = context;
        connection = new ServiceConnector();
    }

    @Override
    public final boolean isSupported() {
        try {
            // Above API 29 this returns true without any check. Up to API 29 it requires the
            // package to be installed, since getPackageInfo throws otherwise.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                context.getPackageManager().getPackageInfo("com.mdid.msa", 0);
            }
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public final String getOaid() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            String pkg;
            try {
                pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
                intent.setAction("com.bun.msa.action.start.service");
                intent.putExtra("com.bun.msa.param.pkgname", pkg);
                // A failed service start is ignored, and the bind attempt below still goes ahead.
                try {
                    intent.putExtra("com.bun.msa.param.runinset", true);
                    context.startService(intent);
                } catch (Throwable ignored) {
                }
                try {
                    Intent startIntent = new Intent();
                    startIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
                    startIntent.setAction("com.bun.msa.action.bindto.service");
                    startIntent.putExtra("com.bun.msa.param.pkgname", pkg);
                    // If the bind is refused, nothing was bound, so it returns null without
                    // unbinding.
                    if (!context.bindService(startIntent, connection, Context.BIND_AUTO_CREATE)) {
                        return null;
                    }
                    // Blocks for up to BIND_TIMEOUT_SECONDS. A null binder after the timeout makes
                    // transact throw. That is caught, so oaid stays null and the unbind below
                    // still runs.
                    IBinder binder = ServiceConnector.binderQueue.poll(ServiceConnector.BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    String oaid = null;
                    try {
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                        binder.transact(3, data, reply, 0);
                        reply.readException();
                        oaid = reply.readString();
                        data.recycle();
                        reply.recycle();
                    } catch (Throwable ignored) {
                    }
                    // Unbinds whether or not the transaction succeeded.
                    try {
                        context.unbindService(connection);
                    } catch (Throwable ignored) {
                    }
                    return oaid;
                } catch (Throwable th) {
                    return null;
                }
            } catch (Throwable th) {
                return null;
            }
        } else {
            try {
                Class<?> cls = Class.forName("android.app.ZteDeviceIdentifyManager");
                // getDeclaredConstructor throws rather than returning null when no Context
                // constructor exists. A missing class, constructor or method therefore lands in
                // the catch and yields null.
                Constructor<?> declaredConstructor = cls.getDeclaredConstructor(Context.class);
                if (declaredConstructor != null) {
                    return (String) cls.getDeclaredMethod("getOAID", Context.class).invoke(declaredConstructor.newInstance(context), context);
                }
            } catch (Throwable ignored) {
            }
            return null;
        }
    }
}
