/*
 * Classifies the device's mobile data connection as a generation label and reports whether any
 * network is active. getNetworkType picks a TelephonyManager call based on API level,
 * READ_PHONE_STATE (checked through DeviceReporter.INSTANCE) and carrier privileges. Below API 30
 * it falls back to the legacy active NetworkInfo subtype, then maps the radio type constant to
 * "2G", "3G", "4G", "5G" or the unknown label. isNetworkConnected uses NetworkCapabilities on API
 * 23 and later and NetworkInfo before that. The class holds no state, so the single INSTANCE can
 * be shared freely.
 */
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
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        boolean granted = DeviceReporter.INSTANCE.hasPermission(context, "android.permission.READ_PHONE_STATE");
        // && binds tighter than ||. The legacy call is used below API 30, or on API 30 and later
        // when neither the permission nor carrier privileges are held. getDataNetworkType is
        // reached only on API 30 and later with one of the two. hasCarrierPrivileges is evaluated
        // only when the permission is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !granted && !telephonyManager.hasCarrierPrivileges()) {
            try {
                // Any exception here leaves the type at NETWORK_TYPE_UNKNOWN, which leads to the
                // fallback below.
                networkType = telephonyManager.getNetworkType();  // deprecated
            } catch (Exception exception) {
            }
        } else {
            networkType = telephonyManager.getDataNetworkType();
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            // On API 30 and later an unknown type is final: ConnectivityManager is not consulted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                return "未知";  // unknown

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // For mobile connections, NetworkInfo subtypes use the same constants as
                // TelephonyManager, so the switch below applies unchanged.
                networkType = info.getSubtype();
            }
        }
        // IWLAN, cellular service carried over Wi-Fi, is counted as 4G. Any constant not listed,
        // including UNKNOWN itself, gives the unknown label.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:  // LTE carrier aggregation, a type the SDK hides from apps
                return "4G";
            default:
                return "未知";
        }
    }

    public final boolean isNetworkConnected(ConnectivityManager connectivityManager) {
        boolean connected;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities nc;
            // No active network, or no capabilities for it, means not connected.
            if (network == null || (nc = connectivityManager.getNetworkCapabilities(network)) == null) {
                connected = false;
                return connected;
            }

            // This is always true at this point, because API 23 is above API 21. On API 23 and
            // later the method therefore returns from this block and never reaches the NetworkInfo
            // path.
            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                connected = false;
                // Any listed transport counts as connected even if the network is not validated.
                // VALIDATED decides the result only when none of the transports matches, for
                // example on a Bluetooth network.
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    connected = true;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    connected = true;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    connected = true;
                } else if (nc.hasTransport(7)) {  // the test transport, hidden from apps
                    connected = true;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    connected = true;
                } else if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    connected = true;
                }
                return connected;
            }
        }

        // Pre-API 23 fallback
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Without an active NetworkInfo, the result stays false.
        connected = false;
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

}
