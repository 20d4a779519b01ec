package radio.info;

import android.os.Bundle;

import app.radio.info.CellInfo2;
import app.radio.info.NrServiceState;

/**
 * Receives what RadioInfoHelper learns from the modem, per SIM slot. Calls come on the helper's
 * thread.
 */
public interface RadioInfoListener {
    /** A serving cell report of the slot. */
    void onServingCellChanged(int phoneId, CellInfo2 info);

    /** The SA/NSA key byte that the modem reports for the slot. */
    void onNetworkStateChanged(int subId, int networkType);

    /** The NR state of the slot. */
    void onOtherInfoChanged(int phoneId, NrServiceState otherInfo);

    /** NR serving cell values, keyed by NrParam. */
    void onNrInfoChanged(int phoneId, Bundle bundle);

    /** The SA/NSA mode of the selected slot and whether SA is enabled there. */
    void onSaNsaModeUpdated(int saNsaState, int saSupportFlag);

    /** The outcome of setting the SA/NSA mode. */
    void onSaNsaSetResult(boolean result);
}
