// Stand-in for the vendor network management service's binder interface; not the real one.
package com.oplus.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The app calls the service's methods by reflection on the object that asInterface returns. */
public interface IOplusNetworkManagementService extends IInterface {
    /** Local binder: asInterface hands back the object itself. */
    abstract class Stub extends Binder implements IOplusNetworkManagementService {
        public static final String DESCRIPTOR = "com.oplus.network.IOplusNetworkManagementService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here; a generated stub returns a proxy.
         */
        public static IOplusNetworkManagementService asInterface(IBinder binder) {
            return binder == null ? null
                    : (IOplusNetworkManagementService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
