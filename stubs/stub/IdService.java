package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a phone maker's bound id service: a Binder that checks the interface token and
 * the transaction code, keeps the string arguments it is sent, and replies with no exception and
 * its id.
 */
public final class IdService extends Binder {
    public final List<String> arguments = new ArrayList<>();
    private final String token;
    private final int code;
    private final String id;

    public IdService(String token, int code, String id) {
        this.token = token;
        this.code = code;
        this.id = id;
    }

    /** Installs the maker's package on the Robolectric device and answers binds to intent with this service. */
    public IdService install(Application app, Intent intent) {
        PackageInfo info = new PackageInfo();
        info.packageName = intent.getComponent().getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), this);
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != this.code) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(token);
        while (data.dataAvail() > 0) {
            arguments.add(data.readString());
        }
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
