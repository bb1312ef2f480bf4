/*
 * Reads an advertising identifier from a system content provider rather than a bound service.
 * isSupported checks that the provider authority resolves. getOaid queries with the key oaid and
 * returns the value column of the first row. It returns null when there is no row or any call
 * throws.
 */
package app.oaid.vendor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.oaid.IdSupplier;

public final class MeizuOaidProvider implements IdSupplier {
    public final Context context;

    @Override
    public final boolean isSupported() {
        try
        {
            return context.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0) != null;
        }
        catch (Throwable ignored) {}
        return false;
    }

    @Override
    public String getOaid() {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        Cursor cursor = null;
        String result = null;
        try
        {
            // The key is passed as a selection argument with a null selection. The cursor is
            // closed in finally whatever happens.
            cursor = this.context.getContentResolver().query(uri, null, null, new String[] { "oaid" }, null);
            if ((cursor != null) && (cursor.moveToFirst()))
            {
                // getColumnIndex gives -1 when the column is missing; anything getString throws is
                // caught and leaves null.
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
        }
        catch (Throwable ignored) {}
        finally
        {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public MeizuOaidProvider(Context context) {
        this.context = context;
    }
}
