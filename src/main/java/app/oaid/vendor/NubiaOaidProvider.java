/*
 * Reads an advertising identifier by calling a named method on a system content provider, and only
 * from Android 10 onward. The provider answers with a Bundle whose code field signals success, and
 * only code 0 yields the id. A missing provider, a null Bundle or any exception gives null.
 */
package app.oaid.vendor;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.oaid.IdSupplier;

public final class NubiaOaidProvider implements IdSupplier {
    public final Context context;

    @Override
    public final boolean isSupported() {
        // Requires API 29 or above. getOaid repeats the check, so calling it directly on older
        // versions just returns null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public final String getOaid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            String oaid = null;
            try
            {
                Uri uri = Uri.parse("content://cn.nubia.identity/identity");
                ContentProviderClient client =
                        this.context.getContentResolver().acquireContentProviderClient(uri);
                // A null client means no provider is registered for that URI.
                if (client == null) {
                    return null;
                }
                Bundle bundle;
                try
                {
                    bundle = client.call("getOAID", null, null);
                }
                finally
                {
                    // The client is released in finally even if call throws. close is only
                    // available from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.close();
                    } else {
                        client.release();
                    }
                }
                if (bundle == null) {
                    return null;
                }
                // A missing code key reads as -1, so only an explicit 0 counts as success.
                if (bundle.getInt("code", -1) == 0) {
                    oaid = bundle.getString("id");
                }
            }
            catch (Throwable t)
            {
            }
            return oaid;
        }
        return null;
    }

    public NubiaOaidProvider(Context context) {
        this.context = context;
    }
}
