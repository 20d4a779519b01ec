/*
 * Client side of a Binder audio-command service: asInterface turns an IBinder into an
 * IAudioService, and the private proxy marshals each call into a synchronous transaction on the
 * remote binder, reads any remote exception, then decodes the reply. Parcels are obtained per call
 * and recycled in finally blocks, so they are released even when transact or readException throws.
 */
package app.obnonor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioService extends IInterface {
    boolean isActive() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    void registerCallback(IAudioCallback iAudioCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements IAudioService {
        public static IAudioService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = obj.queryLocalInterface("com.oplus.engineermode.audiocommand.IAudioCommandService");
            // A same-process object registered under this descriptor is used directly with no
            // marshalling; anything else, including a local object of another type, gets a proxy.
            if (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof IAudioService)) {
                return new IAudioCommandServiceProxy(obj);
            }
            return (IAudioService) iInterfaceQueryLocalInterface;
        }

        private static class IAudioCommandServiceProxy implements IAudioService {
            private IBinder remote;

            IAudioCommandServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.oplus.engineermode.audiocommand.IAudioCommandService");
                    // Code 1 is isEnabled, 2 is isActive and 4 is registerCallback; flags 0 makes
                    // the call block until the reply arrives.
                    this.remote.transact(1, parcelObtain, parcelObtain2, 0);
                    // Rethrows an exception reported by the remote side before the reply payload
                    // is read.
                    parcelObtain2.readException();
                    // Booleans travel as ints: any nonzero value means true.
                    return parcelObtain2.readInt() != 0;
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.oplus.engineermode.audiocommand.IAudioCommandService");
                    this.remote.transact(2, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                    return parcelObtain2.readInt() != 0;
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override
            public void registerCallback(IAudioCallback callback) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.oplus.engineermode.audiocommand.IAudioCommandService");
                    // The callback is sent as its binder, so the service can later call back into
                    // this process through it.
                    parcelObtain.writeStrongInterface(callback);
                    this.remote.transact(4, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }
    }
}
