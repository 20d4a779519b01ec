/*
 * Implements RadioRequester by looking up the EngineerStsManager for the given subscription on
 * each call and forwarding the arguments and the reply Message to one of its methods. The
 * interface and manager method names do not always match, so follow each mapping rather than the
 * names.
 */
package quavofen.ui;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class DefaultRadioRequester implements RadioRequester {
    @Override
    public void requestRadioInfo(int subId ,int method, Message req_msg) {
        // The manager is looked up on every call; nothing is cached here.
        EngineerStsManager oem = EngineerStsManager.getInstanceBySubId(subId);
        // method becomes the first argument of setEvnoTorState.
        oem.setEvnoTorState(method, req_msg);
    }

    @Override
    public void setAntennaMode(int subId ,int RxType, int value, Message req_msg) {
        EngineerStsManager oem = EngineerStsManager.getInstanceBySubId(subId);
        oem.setQuavofenFixPosition(RxType, value, req_msg);
    }

    @Override
    public void setAntennaPosition(int subId ,int position, int mode, Message req_msg) {
        EngineerStsManager oem = EngineerStsManager.getInstanceBySubId(subId);
        // position and mode keep their order into setAntForceStateByRat.
        oem.setAntForceStateByRat(position, mode, req_msg);
    }

    @Override
    public void requestQuavofenState(int subId ,int position , Message req_msg) {
        EngineerStsManager oem = EngineerStsManager.getInstanceBySubId(subId);
        oem.getAntForceStateByRat(position, req_msg);
    }

    @Override
    public void requestTxRxInfo(int subId ,int type , Message req_msg) {
        EngineerStsManager oem = EngineerStsManager.getInstanceBySubId(subId);
        // requestTxRxInfo reads the quavofen states, not TX/RX info.
        oem.getQuavofenStates(type, req_msg);
    }

    @Override
    public void requestSarBack(int subId ,int type , Message req_msg) {
        EngineerStsManager oem = EngineerStsManager.getInstanceBySubId(subId);
        // requestSarBack forwards to getTxRxInfo; QuavofenSettingsHelper.requestTxRxInfo depends
        // on this to fetch TX/RX data.
        oem.getTxRxInfo(type, req_msg);
    }
}
