/*
 * Fetches an OAID from the identifier service in the package named in the intent, using a raw
 * binder call. getOaid binds that service through this instance's ServiceConnector.
 * getOaidFromSignature computes and caches a SHA-1 hex of the app's signing certificate. queryOaid
 * then waits on the static ServiceConnector.binderQueue for the binder and sends the package name,
 * that hash and an id-type string in transaction 1. Every failure becomes null. A call can block
 * its thread for up to ServiceConnector.BIND_TIMEOUT_SECONDS.
 */
package app.oaid.vendor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;

import app.oaid.IdSupplier;

import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

public final class HeytapOpenIdProvider implements IdSupplier {
    public final Context ctx;
    public final ServiceConnector connector;
    /**
     * Lazily filled hex digest of the signing certificate, computed once per instance and reused
     * on later calls.
     */
    public String signature;

    public HeytapOpenIdProvider(Context context) {
        ctx = context;
        connector = new ServiceConnector();
    }

    @Override
    public final boolean isSupported() {
        try {
            // getPackageInfo throws when the package is not installed, which the catch turns into
            // false.
            return ctx.getPackageManager().getPackageInfo("com.heytap.openid", 0) != null;
        } catch (Throwable throwable) {
            return false;
        }
    }

    @Override
    public final String getOaid() {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        String id = null;
        try {
            if (ctx.bindService(intent, connector, Context.BIND_AUTO_CREATE)) {
                id = getOaidFromSignature();
                // Unbinding waits until the query has returned, so the binder stays alive during
                // the transaction.
                ctx.unbindService(connector);
            }
        } catch (Throwable ignored) {
        }
        return id;
    }


    @SuppressLint("PackageManagerGetSignatures")
    public final String getOaidFromSignature() {
        String ctxPkg = ctx.getPackageName();
        try {
            String signature = this.signature;
            if (signature == null) {
                // SHA1 of the app's signing certificate, as lowercase hex
                byte[] certBytes = ctx.getPackageManager().getPackageInfo(ctxPkg, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                byte[] hash = sha1.digest(certBytes);
                StringBuilder sb = new StringBuilder();

                for (byte value : hash) {
                    // OR-ing with 256 forces three hex digits, and substring keeps the last two.
                    // Byte 0x0a becomes 0x10a, so "10a" yields "0a". Byte -1 becomes 0x1ff, so
                    // "ff". The 20-byte digest gives 40 lowercase characters.
                    sb.append(Integer.toHexString(value & 255 | 256).substring(1, 3));
                }

                signature = sb.toString();
                this.signature = signature;
            }
            return queryOaid(ctxPkg, signature);
        } catch (Throwable throwable) {
            return null;
        }
    }

    public final String queryOaid(String pkg, String signature) throws InterruptedException {
        // poll returns null after the timeout. transact on null then throws, and the catch turns
        // that into a null result.
        IBinder binder = ServiceConnector.binderQueue.poll(ServiceConnector.BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        String oaid = null;
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(pkg);
            data.writeString(signature);
            data.writeString("OUID");
            binder.transact(1, data, reply, 0);
            // readException rethrows an error reported by the service, which also ends in a null
            // result.
            reply.readException();
            oaid = reply.readString();
            data.recycle();
            reply.recycle();
        } catch (Throwable ignored) {
        }
        return oaid;
    }
}
