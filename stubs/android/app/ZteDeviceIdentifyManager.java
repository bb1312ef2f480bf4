package android.app;

import android.content.Context;

/**
 * Stand-in for the ROM's id manager class that MsaIdProvider finds by reflection on SDK 30 and
 * later: it hands back the id that its caller set.
 */
public class ZteDeviceIdentifyManager {
    public static String oaid;

    public ZteDeviceIdentifyManager(Context context) {
    }

    public String getOAID(Context context) {
        return oaid;
    }
}
