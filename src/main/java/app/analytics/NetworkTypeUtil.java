package app.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.jetbrains.annotations.NotNull;

public final class NetworkTypeUtil {

    @NotNull
    public static final NetworkTypeUtil INSTANCE = new NetworkTypeUtil();


    @SuppressLint("MissingPermission")
    public final String getNetworkType(Context context, TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        String typeName;
        int networkType = 0;
        boolean granted = DeviceReporter.INSTANCE.hasPermission(context, "android.permission.READ_PHONE_STATE");
        if (Build.VERSION.SDK_INT < 30 || !granted && !telephonyManager.hasCarrierPrivileges()) {
            try {
                networkType = telephonyManager.getNetworkType();  // deprecated
            } catch (Exception exception) {
            }
        } else {
            networkType = telephonyManager.getDataNetworkType();
        }
        if (networkType == 0) {
            if (Build.VERSION.SDK_INT >= 30)
                return "未知";  // unknown

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                networkType = info.getSubtype();
            }
        }
        switch (networkType) {
            case 20:
                typeName = "5G";
                return typeName;
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                typeName = "2G";
                return typeName;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                typeName = "3G";
                return typeName;
            case 13:
            case 18:
            case 19:
                typeName = "4G";
                return typeName;
            default:
                return "未知";
        }
    }

    public final boolean isNetworkConnected(ConnectivityManager connectivityManager) {
        boolean connected;
        Object networkInfo;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= 23) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null || (networkInfo = connectivityManager.getNetworkCapabilities(network)) == null) {
                connected = false;
                return connected;
            }

            if (currentApiVersion >= 21) {
                NetworkCapabilities nc = (NetworkCapabilities) networkInfo;
                connected = false;
                if (nc.hasTransport(1)) {
                    connected = true;
                } else if (nc.hasTransport(0)) {
                    connected = true;
                } else if (nc.hasTransport(3)) {
                    connected = true;
                } else if (nc.hasTransport(7)) {
                    connected = true;
                } else if (nc.hasTransport(4)) {
                    connected = true;
                } else if (nc.hasCapability(16)) {
                    connected = true;
                }
                return connected;
            }
        }

        // Pre-API 23 fallback
        networkInfo = connectivityManager.getActiveNetworkInfo();
        connected = false;
        if (networkInfo != null) {
            if (((NetworkInfo) networkInfo).isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

}
