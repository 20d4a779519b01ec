/*
 * Binder service interface for PA tests. It covers callback registration, reading value, result
 * and status arrays, a readiness check, configuration, and running HDET and bypass tests.
 * PATestServiceStub turns each incoming transaction code, 1 through 9, into one method call and
 * writes that call's return value into the reply parcel.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PATestService extends IInterface {
    boolean configure(int i, int i2, int i3, int i4, int i5, boolean z);

    int[] getResults(int i, int i2);

    int[] getStatus();

    int[] getValues(int i);

    boolean isReady();

    /**
     * Only the two callback methods declare RemoteException. Both receive the callback already
     * wrapped by asInterface, which is null when the caller sent a null binder.
     */
    void registerCallback(PATestCallback pATestCallback) throws RemoteException;

    boolean runBypass(int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, boolean z);

    boolean runHdet(int i, int i2, int i3, int i4, boolean z);

    void unregisterCallback(PATestCallback pATestCallback) throws RemoteException;

    public static abstract class PATestServiceStub extends Binder implements PATestService {
        public PATestServiceStub() {
            attachInterface(this, "com.oplus.engineernetwork.rf.rftoolkit.IPATestService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // User transaction codes, 1 up to IBinder.LAST_CALL_TRANSACTION, must carry this
            // interface's token, otherwise enforceInterface throws.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.oplus.engineernetwork.rf.rftoolkit.IPATestService");
            }
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, the descriptor query; it skips the
            // token check and the reply is just the descriptor string.
            if (i != 1598968902) {
                int i3;
                int[] intArray;
                switch (i) {
                    case 1:
                        registerCallback(PATestCallback.PATestCallbackStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 2:
                        unregisterCallback(PATestCallback.PATestCallbackStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        // Arguments are read in the order the method declares them, because Java
                        // evaluates them left to right. A sender must write them in that same
                        // order; for example, case 4 reads the first int of getResults before the
                        // second.
                        intArray = getValues(parcel.readInt());
                        parcel2.writeNoException();
                        parcel2.writeIntArray(intArray);
                        return true;
                    case 4:
                        intArray = getResults(parcel.readInt(), parcel.readInt());
                        parcel2.writeNoException();
                        parcel2.writeIntArray(intArray);
                        return true;
                    case 5:
                        // Booleans cross as ints in both directions: a nonzero last argument
                        // becomes true, and a true result is written back as 1, false as 0.
                        i3 = runHdet(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0) ? 1 : 0;
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
                    case 6:
                        i3 = configure(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0) ? 1 : 0;
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
                    case 7:
                        intArray = getStatus();
                        parcel2.writeNoException();
                        parcel2.writeIntArray(intArray);
                        return true;
                    case 8:
                        i3 = isReady() ? 1 : 0;
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
                    case 9:
                        i3 = runBypass(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0) ? 1 : 0;
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
                    default:
                        // Codes outside 1 to 9 go to Binder's default handling.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            }
            parcel2.writeString("com.oplus.engineernetwork.rf.rftoolkit.IPATestService");
            return true;
        }
    }
}
