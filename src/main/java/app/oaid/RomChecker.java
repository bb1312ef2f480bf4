/*
 * Reads an Android system property through reflection on the hidden SystemProperties class, using
 * defaultValue both for the property lookup and for any failure.
 */
package app.oaid;

import android.annotation.SuppressLint;

public final class RomChecker {

    /** Reads an Android system property, or gives defaultValue when it can't be read. */
    @SuppressLint("PrivateApi")
    public static String getProp(String key, String defaultValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Throwable ignored) {
            // Throwable is caught, so errors as well as exceptions from the reflective lookup end
            // here.
            return defaultValue;
        }
    }
}
