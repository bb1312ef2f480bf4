package com.android.id.impl;

import android.content.Context;

/**
 * Stand-in for the ROM's id provider class that ReflectiveIdProvider finds by reflection: it hands
 * back the id that its caller set.
 */
public class IdProviderImpl {
    public static String oaid;

    public String getOAID(Context context) {
        return oaid;
    }
}
