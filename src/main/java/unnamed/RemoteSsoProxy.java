/*
 * Client-side Binder proxy for a remote service that returns identifier strings. Each call writes
 * the interface token and runs a synchronous transact, code 1 for the device id or 2 for the ad
 * id. It then rethrows any remote exception through readException and reads the string reply. The
 * parcels are recycled in finally even when that throws.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteSsoProxy
implements DeviceIdService
{
	RemoteSsoProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return this.remote;
	}

	@Override
	public String getDeviceId() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.sina.sso.RemoteSSO");

			this.remote.transact(1, _data, _reply, 0);
			_reply.readException();
			return _reply.readString();
		}
		finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public String getAdId() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.sina.sso.RemoteSSO");

			this.remote.transact(2, _data, _reply, 0);
			_reply.readException();
			return _reply.readString();
		}
		finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	private IBinder remote;
}
