/*
 * Callbacks through which the helpers hand parsed radio replies to a screen.
 */
package quavofen.ui;

import app.radio.info.QuavofenStateInfo;
import app.radio.info.TxRxInfo;

public interface AntennaInfoListener {

    void onTxRxInfo(int type,TxRxInfo info);

    void onQuavofenState(QuavofenStateInfo info);
}
