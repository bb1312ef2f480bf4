/*
 * Gives Robolectric tests a fake provider. install() creates it under an authority and registers
 * it with the shadow package manager. query() and call() then answer with the constructor's id and
 * code whatever uri, projection or arguments arrive, and log each request into seen.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.android.controller.ContentProviderController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a phone maker's id content provider: query() answers one row with a "value"
 * column, call("getOAID") a Bundle with its code and "id". It keeps what it was asked: each
 * query's uri and selection arguments, each call's method.
 */
public final class IdContentProvider extends ContentProvider {
    public final List<String> seen = new ArrayList<>();
    private final String id;
    private final int code;

    public IdContentProvider(String id, int code) {
        this.id = id;
        this.code = code;
    }

    /** Registers this provider on the Robolectric device under authority. */
    public IdContentProvider install(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = authority;
        info.name = IdContentProvider.class.getName();
        ContentProviderController.of(this).create(info);
        shadowOf(getContext().getPackageManager()).addOrUpdateProvider(info);
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        seen.add(uri.toString());
        if (selectionArgs != null) {
            seen.addAll(Arrays.asList(selectionArgs));
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        cursor.addRow(new Object[]{id});
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        seen.add(method);
        if (!"getOAID".equals(method)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("id", id);
        return bundle;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
