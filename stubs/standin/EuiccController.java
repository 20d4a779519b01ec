// Stand-in for the phone's eUICC controller service; not the real one.
package standin;

import android.app.PendingIntent;
import android.os.IInterface;
import android.telephony.euicc.EuiccManager;
import android.util.Log;

import com.android.internal.telephony.euicc.IEuiccController;

/** The "econtroller" service behind EuiccManager: it erases the profiles of the eSIM. */
final class EuiccController extends IEuiccController.Default {
    static final String SERVICE = "econtroller";

    /** Erases the eSIM's profiles and answers the caller's PendingIntent with the OK result. */
    @Override
    public void eraseSubscriptions(int cardId, PendingIntent callbackIntent) {
        // The cardId is ignored and OK is always sent, while the platform's controller erases only
        // the card it is given.
        StandInModem.get().put("esim.profiles", 0);
        try {
            callbackIntent.send(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK);
        } catch (PendingIntent.CanceledException e) {
            Log.w(StandInModem.TAG, "erase result not delivered", e);
        }
    }

    /** Registers the controller through the JVM host's service manager shadow. */
    static void register() {
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadows.ShadowServiceManager");
            shadow.getMethod("addBinderService", String.class, Class.class, IInterface.class)
                    .invoke(null, SERVICE, IEuiccController.class, new EuiccController());
            shadow.getMethod("setServiceAvailability", String.class, boolean.class).invoke(null, SERVICE, true);
        } catch (ReflectiveOperationException e) {
            Log.e(StandInModem.TAG, "cannot register " + SERVICE, e);
        }
    }
}
