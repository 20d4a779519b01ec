package s2;

import android.content.Context;
import android.os.Bundle;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * Switches the modem's smart 5G thermal control of a slot through the telephony extension.
 */
public class ThermalControl {
    /** Telephony event that turns the thermal control of a slot on or off ("enable"). */
    private static final int EVENT_SET_THERMAL_CONTROL = 5032;

    private final OplusTelephonyManager2 telephonyExt;

    public ThermalControl(Context context) {
        telephonyExt = OplusTelephonyManager2.getInstance(context);
    }

    /**
     * No reply Message is passed, and the Bundle that the request returns is not read, so the
     * outcome never reaches the caller.
     */
    public void setControlEnabled(int slotId, boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enable", enabled);
        telephonyExt.requestForTelephonyEvent(slotId, EVENT_SET_THERMAL_CONTROL, data);
    }
}
