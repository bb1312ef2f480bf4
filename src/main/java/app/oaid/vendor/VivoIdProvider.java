/*
 * Reads the OAID from a content provider rather than a bound service. isSupported requires API 28
 * or later and a system property equal to "1", read through RomChecker.getProp with "0" as the
 * default when the property is unset. getOaid queries the URI and takes the "value" column of the
 * first row.
 */
package app.oaid.vendor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.oaid.IdSupplier;
import app.oaid.RomChecker;

public final class VivoIdProvider implements IdSupplier {
    public final Context context;

    public VivoIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        return RomChecker.getProp("persist.sys.identifierid.supported", "0").equals("1");
    }

    @Override
    public final String getOaid() {
        String oaid = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // moveToFirst is false for an empty result, which leaves null. If the "value" column
            // is missing, getColumnIndex returns -1 and getString throws, which the catch turns
            // into null.
            if (cursor != null && cursor.moveToFirst()) {
                oaid = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Throwable ignored) {
        } finally {
            // finally closes the cursor even after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return oaid;
    }
}
