/*
 * Exposes one shared DeviceReporter whose hasPermission returns true only when the context reports
 * the permission as granted to this app.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceReporter {
    public static final DeviceReporter INSTANCE = new DeviceReporter();

    /** True when the permission is granted to this app. */
    public final boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
