/*
 * Runs the library once as an app would, on a Robolectric device. It grants READ_PHONE_STATE, sets
 * an LTE data network with a cellular transport and installs a bound id service. It then reads the
 * OAID on the NetworkExecutor thread, names the network type, keeps the OAID in EncryptedPrefs and
 * posts both as JSON to a local ReportServer. Each step's result is printed, not asserted.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.EncryptedPrefs;
import app.analytics.NetworkTypeUtil;
import app.oaid.HttpPostTask;
import app.oaid.NetworkExecutor;
import app.oaid.vendor.SamsungIdProvider;
import stub.IdService;
import stub.ReportServer;

/**
 * The library as an app uses it, on a Robolectric phone with a 4G connection and the Samsung id
 * service stand-in: run with mvn -B test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The interface token and transaction code 1 must be the ones SamsungIdProvider sends:
        // IdService hands any other code to Binder's own onTransact, and enforceInterface rejects
        // a different token.
        new IdService("com.samsung.android.deviceidservice.IDeviceIdService", 1, "5a3c-oaid-example").install(app,
                new Intent().setClassName("com.samsung.android.deviceidservice",
                        "com.samsung.android.deviceidservice.DeviceIdService"));
        // Delivers onServiceConnected from inside bindService rather than through the main looper,
        // so getOaid on the executor thread gets its binder while this thread just blocks.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        NetworkExecutor network = NetworkExecutor.InstanceHolder.instance;

        SamsungIdProvider samsung = new SamsungIdProvider(app);
        System.out.println("Samsung id service on this phone: " + samsung.isSupported());
        // get waits at most 10 seconds for getOaid to finish on the executor thread.
        String oaid = network.executor.submit(samsung::getOaid).get(10, TimeUnit.SECONDS);
        System.out.println("OAID, read off the main thread: " + oaid);

        String networkType = NetworkTypeUtil.INSTANCE.getNetworkType(app, telephony, connectivity);
        System.out.println("Network type: " + networkType);
        System.out.println("Network connected: " + NetworkTypeUtil.INSTANCE.isNetworkConnected(connectivity));

        EncryptedPrefs prefs = new EncryptedPrefs(app, Context.MODE_PRIVATE);
        prefs.put("oaid", oaid);
        System.out.println("OAID kept in EncryptedPrefs, read back: " + prefs.get("oaid", ""));

        ReportServer server = new ReportServer(0);
        String json = "{\"oaid\":\"" + oaid + "\",\"networkType\":\"" + networkType + "\"}";
        AtomicBoolean called = new AtomicBoolean();
        network.executor.execute(new HttpPostTask(server.url(), json, new NetworkExecutor.ResultCallback<String>() {
            @Override
            public void onResult(String text) {
                called.set(true);
                System.out.println("Report callback on the main thread: \"" + text + "\"");
            }
        }));
        // The callback comes through the main looper, so this loop idles it up to 1000 times with
        // 10 ms sleeps, about 10 seconds, and stops as soon as called is set.
        for (int i = 0; i < 1000 && !called.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // bodies is filled on the server's own thread; being a CopyOnWriteArrayList, it can be
        // read here as is.
        System.out.println("Report server received: " + server.bodies);
        server.stop();
    }
}
