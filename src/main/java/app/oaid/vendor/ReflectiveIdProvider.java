/*
 * Reaches a framework identifier provider through reflection. The constructor loads the class and
 * creates an instance with its no-argument constructor, leaving the fields null if either step
 * fails. isSupported reports whether the instance exists. getOaid calls that instance's
 * getOAID(Context) and returns null on any failure.
 */
package app.oaid.vendor;

import android.annotation.SuppressLint;
import android.content.Context;

import app.oaid.IdSupplier;

import java.lang.reflect.Method;

public final class ReflectiveIdProvider implements IdSupplier {
    public final Context context;
    public Class<?> providerClass;
    public Object providerInstance;

    @SuppressLint("PrivateApi")
    public ReflectiveIdProvider(Context context) {
        this.context = context;
        try {
            // The lookup happens once, so support is fixed for the life of this object.
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final boolean isSupported() {
        return providerInstance != null;
    }

    @Override
    public final String getOaid() {
        if (providerClass == null || providerInstance == null) return null;
        try {
            // The method is looked up on every call. A missing method or a failing call yields
            // null.
            Method getOAID = providerClass.getMethod("getOAID", Context.class);
            return (String) getOAID.invoke(providerInstance, context);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
