/*
 * Binder server side of the "com.sina.sso.RemoteSSO" interface. A subclass implements getDeviceId
 * and getAdId, and onTransact maps incoming transaction codes to them and writes the string
 * results into the reply. asInterface is the client-side entry point: it returns the local object
 * when the binder lives in the same process and a RemoteSsoProxy otherwise.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteSsoStub extends Binder implements DeviceIdService {
    /**
     * A null binder gives null. queryLocalInterface returns non-null only for a local binder
     * registered under this descriptor; otherwise calls are marshalled through RemoteSsoProxy.
     */
    public static DeviceIdService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.sina.sso.RemoteSSO");
        if (iin != null && iin instanceof DeviceIdService) {
            return (DeviceIdService) iin;
        }
        return new RemoteSsoProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's query for the interface descriptor.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.sina.sso.RemoteSSO");
                return true;
            }
            case 1: {
                // enforceInterface throws SecurityException unless the caller wrote this
                // descriptor first, so every sender must write it before any arguments.
                data.enforceInterface("com.sina.sso.RemoteSSO");
                java.lang.String _result = this.getDeviceId();
                // The no-exception header must come before the result, because the caller reads
                // the reply in that order.
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 2: {
                data.enforceInterface("com.sina.sso.RemoteSSO");
                java.lang.String _result = this.getAdId();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
