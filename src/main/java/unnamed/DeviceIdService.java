/*
 * Binder interface with two string getters; each can throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface
{
	String getDeviceId() throws RemoteException;

	String getAdId() throws RemoteException;
}
