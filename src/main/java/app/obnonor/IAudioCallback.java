/*
 * Binder callback interface for results from an audio-command service; DefaultCallback unpacks
 * incoming transactions and calls the two abstract handlers, so subclasses only implement those.
 */
package app.obnonor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioCallback extends IInterface {
    void onCommandResult(long value, int code);

    void onCommandStatus(int status);

    public static abstract class DefaultCallback extends Binder implements IAudioCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public DefaultCallback() {
            // Registers this object under the descriptor so in-process queryLocalInterface lookups
            // return it directly.
            attachInterface(this, "com.oplus.engineermode.audiocommand.IAudioCommandCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every ordinary call code, 1 through IBinder.LAST_CALL_TRANSACTION, must carry the
            // matching interface token.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.engineermode.audiocommand.IAudioCommandCallback");
            }
            if (code != 1598968902) {
                if (code != 1) {
                    if (code != 2) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    onCommandStatus(data.readInt());
                } else {
                    // The long is read before the int, so the sender must write them in that
                    // order.
                    onCommandResult(data.readLong(), data.readInt());
                }
                reply.writeNoException();
                return true;
            }
            reply.writeString("com.oplus.engineermode.audiocommand.IAudioCommandCallback");
            return true;
        }
    }
}
