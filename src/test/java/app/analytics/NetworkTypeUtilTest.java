/*
 * Tests NetworkTypeUtil on Robolectric shadows. getNetworkType must name the data network type by
 * its generation, and isNetworkConnected must follow the active network's transports.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void dataNetworkTypeIsNamedByGeneration() {
        // Granted once up front, since every typeOf call below reads the data network type.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // One type per generation: EDGE gives 2G, HSPAP 3G, LTE 4G and NR 5G, while UNKNOWN gives
        // the fallback label.
        assertEquals("2G", typeOf(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", typeOf(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals("4G", typeOf(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("5G", typeOf(TelephonyManager.NETWORK_TYPE_NR));
        assertEquals("未知", typeOf(TelephonyManager.NETWORK_TYPE_UNKNOWN));
    }

    @Test
    public void connectedOnlyWithATransport() {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Capabilities with no transport at all must count as not connected.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertFalse(NetworkTypeUtil.INSTANCE.isNetworkConnected(connectivity));

        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(NetworkTypeUtil.INSTANCE.isNetworkConnected(connectivity));

        // With the active network info cleared, the answer must be false even though the
        // capabilities still list a cellular transport.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkTypeUtil.INSTANCE.isNetworkConnected(connectivity));
    }

    /**
     * Sets the shadow's data network type, then reads the label with the same telephony and
     * connectivity managers the test holds.
     */
    private String typeOf(int dataNetworkType) {
        shadowOf(telephony).setDataNetworkType(dataNetworkType);
        return NetworkTypeUtil.INSTANCE.getNetworkType(app, telephony, connectivity);
    }
}
