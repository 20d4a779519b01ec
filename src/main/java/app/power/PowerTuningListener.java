/*
 * Receives power tuning results relayed by the presenter, each as a Bundle.
 */
package app.power;

import android.os.Bundle;

public interface PowerTuningListener {
    void onMaxTxPowerSet(Bundle bundle);
    void onQuavofenPowerSet(Bundle bundle, int operation);
    void onBandSet(Bundle bundle);
    void onQuavofenPowerGet(Bundle bundle);
}
