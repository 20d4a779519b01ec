// Stand-in for the vendor's public telephony manager; not the real one.
package android.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.internal.telephony.IOplusTelephonyExt;

/** Sends telephony events to the "oplus_telephony_ext" service, as the app's own facade does. */
public class OplusTelephonyManager {
    private static OplusTelephonyManager sInstance;

    public static synchronized OplusTelephonyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OplusTelephonyManager();
        }
        return sInstance;
    }

    /** Returns the service's reply, or null when the service is missing or fails. */
    public Bundle requestForTelephonyEvent(int slotId, int eventId, Bundle data) {
        IOplusTelephonyExt service =
                IOplusTelephonyExt.Stub.asInterface(ServiceManager.getService("oplus_telephony_ext"));
        try {
            return service == null ? null : service.requestForTelephonyEvent(slotId, eventId, data);
        } catch (RemoteException e) {
            return null;
        }
    }
}
