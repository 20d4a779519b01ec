package app.shadows;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's telephony registry: like the phone's, it gives a new signal strength listener the
 * current signal strength at once, which Robolectric's registry does not.
 */
@Implements(TelephonyManager.class)
public class ShadowHostTelephonyManager extends ShadowTelephonyManager {

    @Override
    protected void initListener(PhoneStateListener listener, int flags) {
        // The registry records the listener first, so a listener that unregisters during the
        // callback is removed.
        super.initListener(listener, flags);
        SignalStrength strength = getSignalStrength();
        // Called only for signal-strength listeners, and only once a strength has been set.
        if ((flags & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0 && strength != null) {
            listener.onSignalStrengthsChanged(strength);
        }
    }
}
