/*
 * Tests each IdSupplier against services registered on the Robolectric device: bound Binder
 * services, content providers, and ROM classes found by reflection. For bound services,
 * supportedOnceInstalled checks that isSupported turns true only once the service's package is
 * installed. Then fetch reads the OAID off the main thread while the main looper delivers the
 * binder, and the test checks the string arguments the service received. Two more cases check that
 * a refused bind and a service that never connects both give null.
 */
package app.oaid.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ZteDeviceIdentifyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import com.android.id.impl.IdProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.oaid.IdSupplier;
import stub.IdContentProvider;
import stub.IdService;

@RunWith(RobolectricTestRunner.class)
public class IdProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asusReadsItsBoundService() throws Exception {
        // Token and code must match what AsusOaidProvider sends: IdService passes other codes to
        // Binder's own onTransact, and enforceInterface rejects a different token.
        IdService service = new IdService("com.asus.msa.SupplementaryDID.IDidAidlInterface", 3, "asus-id");
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID")
                .setClassName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");

        assertEquals("asus-id", supportedOnceInstalled(new AsusOaidProvider(app), service, intent));
        // No string arguments beyond the interface token, which enforceInterface reads before any
        // are recorded.
        assertEquals(List.of(), service.arguments);
    }

    @Test
    public void coolpadSendsThePackageName() throws Exception {
        IdService service = new IdService("com.coolpad.deviceidsupport.IDeviceIdManager", 2, "coolpad-id");
        Intent intent = new Intent()
                .setClassName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService");

        assertEquals("coolpad-id", supportedOnceInstalled(new CoolpadOaidProvider(app), service, intent));
        // CoolpadOaidProvider sends this app's package name as its only argument.
        assertEquals(List.of(app.getPackageName()), service.arguments);
    }

    @Test
    public void heytapSendsPackageSigningCertificateSha1AndKind() throws Exception {
        byte[] certificate = {0x30, (byte) 0x82, 0x01, 0x0a, 0x42};
        // Gives this app a signing certificate made of the test's own bytes, so the expected
        // digest can be computed below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        // Each SHA-1 byte becomes two lower-case hex digits, so 0x0a gives "0a" and the 20-byte
        // digest gives a 40-character string.
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(certificate)) {
            sha1.append(String.format("%02x", b));
        }
        IdService service = new IdService("com.heytap.openid.IOpenID", 1, "heytap-id");
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");

        assertEquals("heytap-id", supportedOnceInstalled(new HeytapOpenIdProvider(app), service, intent));
        // The arguments come in this order: package name, certificate SHA-1, then the kind "OUID".
        assertEquals(List.of(app.getPackageName(), sha1.toString(), "OUID"), service.arguments);
    }

    @Test
    public void samsungReadsItsBoundService() throws Exception {
        IdService service = new IdService("com.samsung.android.deviceidservice.IDeviceIdService", 1, "samsung-id");
        Intent intent = new Intent().setClassName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");

        assertEquals("samsung-id", supportedOnceInstalled(new SamsungIdProvider(app), service, intent));
    }

    @Test
    public void zuiReadsItsBoundService() throws Exception {
        IdService service = new IdService("com.zui.deviceidservice.IDeviceidInterface", 1, "zui-id");
        Intent intent = new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");

        assertEquals("zui-id", supportedOnceInstalled(new ZuiOaidProvider(app), service, intent));
    }

    @Test
    public void msaReadsTheZteManagerFromSdk30() throws Exception {
        // Read by ZteDeviceIdentifyManager.getOAID. SDK_INT is not lowered here, so MsaIdProvider
        // is expected to use that class and not a bound service.
        ZteDeviceIdentifyManager.oaid = "zte-id";

        assertEquals("zte-id", fetch(new MsaIdProvider(app)));
    }

    @Test
    public void msaReadsItsBoundServiceUpToSdk29() throws Exception {
        // SDK_INT 29 sends MsaIdProvider to its bound service; finally puts 35 back so later tests
        // do not run on 29.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            IdService service = new IdService("com.bun.lib.MsaIdInterface", 3, "msa-id");
            Intent intent = new Intent("com.bun.msa.action.bindto.service")
                    .setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");

            assertEquals("msa-id", supportedOnceInstalled(new MsaIdProvider(app), service, intent));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void refusedBindGivesNull() throws Exception {
        ComponentName component = new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        new IdService("com.samsung.android.deviceidservice.IDeviceIdService", 1, "samsung-id")
                .install(app, new Intent().setComponent(component));
        // The service is installed but its component refuses binds, so getOaid must give null.
        shadowOf(app).declareComponentUnbindable(component);

        assertNull(fetch(new SamsungIdProvider(app)));
    }

    @Test
    public void serviceThatNeverConnectsGivesNullAfterTheTimeout() throws Exception {
        Intent intent = new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        new IdService("com.zui.deviceidservice.IDeviceidInterface", 1, "zui-id").install(app, intent);
        // task.get waits five seconds past ServiceConnector.BIND_TIMEOUT_SECONDS, so getOaid must
        // give up on its own within that timeout and return null.
        FutureTask<String> task = new FutureTask<>(new ZuiOaidProvider(app)::getOaid);
        new Thread(task).start();

        // The main looper is never idled, so onServiceConnected never delivers the binder.
        assertNull(task.get(ServiceConnector.BIND_TIMEOUT_SECONDS + 5, TimeUnit.SECONDS));
    }

    @Test
    public void meizuQueriesTheOaidKey() throws Exception {
        MeizuOaidProvider provider = new MeizuOaidProvider(app);
        // False until a provider is registered under MeizuOaidProvider's authority.
        assertFalse(provider.isSupported());

        IdContentProvider ids = new IdContentProvider("meizu-id", 0).install("com.meizu.flyme.openidsdk");
        assertTrue(provider.isSupported());
        assertEquals("meizu-id", provider.getOaid());
        // One query on the authority's root uri, with "oaid" as its only selection argument.
        assertEquals(List.of("content://com.meizu.flyme.openidsdk/", "oaid"), ids.seen);
    }

    @Test
    public void vivoNeedsTheSupportedProperty() throws Exception {
        VivoIdProvider provider = new VivoIdProvider(app);
        assertFalse(provider.isSupported());

        // Both the property set to "1" and the provider must be present before isSupported is
        // expected to be true.
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        IdContentProvider ids = new IdContentProvider("vivo-id", 0).install("com.vivo.vms.IdProvider");
        assertTrue(provider.isSupported());
        assertEquals("vivo-id", provider.getOaid());
        // No selection arguments: the kind of id is in the uri path.
        assertEquals(List.of("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), ids.seen);
    }

    @Test
    public void nubiaTakesTheIdOnlyWithCodeZero() throws Exception {
        // Code 0 in the Bundle from call marks success and the id is taken. Code 1, installed
        // below under the same authority, gives null.
        IdContentProvider ids = new IdContentProvider("nubia-id", 0).install("cn.nubia.identity");
        assertTrue(new NubiaOaidProvider(app).isSupported());
        assertEquals("nubia-id", new NubiaOaidProvider(app).getOaid());
        // NubiaOaidProvider calls the provider's method "getOAID" instead of querying it.
        assertEquals(List.of("getOAID"), ids.seen);

        new IdContentProvider("nubia-id", 1).install("cn.nubia.identity");
        assertNull(new NubiaOaidProvider(app).getOaid());
    }

    @Test
    public void reflectiveProviderReadsTheRomClass() {
        // IdProviderImpl is on the test classpath with this static id, so isSupported is expected
        // to be true with no install step.
        IdProviderImpl.oaid = "rom-id";
        ReflectiveIdProvider provider = new ReflectiveIdProvider(app);

        assertTrue(provider.isSupported());
        assertEquals("rom-id", provider.getOaid());
    }

    /**
     * Asserts unsupported before install and supported after, then reads the id through fetch.
     */
    private String supportedOnceInstalled(IdSupplier supplier, IdService service, Intent intent) throws Exception {
        assertFalse(supplier.isSupported());
        service.install(app, intent);
        assertTrue(supplier.isSupported());
        return fetch(supplier);
    }

    /** Runs getOaid off the main thread, as an app must, while the main looper delivers the binder. */
    private static String fetch(IdSupplier supplier) throws Exception {
        FutureTask<String> task = new FutureTask<>(supplier::getOaid);
        new Thread(task).start();
        // Idles the main looper every 5 ms for up to 10 seconds, then gives get one more second,
        // so a stuck provider fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get(1, TimeUnit.SECONDS);
    }
}
