/*
 * Results a power tuning model reports back, each carried in a Bundle.
 */
package app.power;

import android.os.Bundle;

public interface PowerTuningCallback {
    void onMaxTxPowerSet(Bundle bundle);
    void onQuavofenPowerSet(Bundle bundle, int operation);
    void onBandSet(Bundle bundle);
    void onQuavofenPowerGet(Bundle bundle);
}
