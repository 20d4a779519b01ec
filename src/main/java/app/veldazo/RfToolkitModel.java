/*
 * Process-wide model behind the RadioRequests interface. configPaIcqData turns its first argument
 * into an enable flag and passes it, with the other eighteen values, to one of two PA ICQ
 * configuration backends. The backend is chosen by a DCI feature flag read once at class load, and
 * the outcome is sent back through the caller's Message.
 */
package app.veldazo;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.RfToolkitDiagDci;
import com.oplus.telephony.SubsysRadioTxInfo;

import util.FeatureFlags;

public class RfToolkitModel implements RadioRequests {
    /**
     * Static final, so the flag is read once when the class loads and later changes to it have no
     * effect in this process.
     */
    private static final boolean useDci = FeatureFlags.isDciEnabled();
    private static RfToolkitModel instance;

    /** The one model of the process. */
    public static synchronized RfToolkitModel getInstance() {
        // The synchronized method makes the null check and the creation atomic, so concurrent
        // first callers share one instance.
        if (instance == null) {
            instance = new RfToolkitModel();
        }
        return instance;
    }

    private void logInfo(String msg) {
        Log.d("OplusRftoolkitModel", msg);
    }

    public void getTxAdc(int bandIndex, int channelIndex, int param3, int param4, int param5, int param6, int param7, Message msg) {
    }

    public void testQlinkSlaveId(int channelMode, Message msg) {
    }

    public void getOperationMode(Message msg) {
    }

    public void getTxAdcWithSubband(int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, Message msg) {
    }

    public void getCurrentStatus(Message msg) {
    }

    public void setRxChainsNumber(int antenna, Message msg) {
    }

    public void setRfTxInfo(int modulation, int band, int channel, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12, int param13, int param14, int param15, int param16, Message msg) {
    }

    public void resetModem(Message msg) {
    }

    public void setComboRfTxInfo(ComboConfig combo, int param2, Message msg) {
    }

    public void getBand(int areaNumber, Message msg) {
    }

    public void setRfDebugMask(int bandMask, Message msg) {
    }

    public void setRfTxPower(SubsysRadioTxInfo txInfo, Message msg) {
    }

    public void sendDciSyncReqAndRsp(byte[] packet, int offset, int length, Message msg) {
    }

    public void setOperationMode(int state, Message msg) {
    }

    public void getBandsTxNum(int param1, int param2, int param3, Message msg) {
    }

    public void setRfTxInfoSimple(int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, Message msg) {
    }

    public void triggerModemCrash(Message msg) {
    }

    public void testQlinkPing(int levelIndex, Message msg) {
    }


    public void configPaIcqData(int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12, int param13, int param14, int param15, int param16, int param17, int param18, int param19, Message msg) {
        logInfo("ConfigPaIcqData()");
        // Only exactly 1 enables; 0, 2 or -1 all pass false.
        boolean enable = param1 == 1;
        // When the flag is set the call goes to RfPaIcqConfig, otherwise to RfToolkitDiagDci; both
        // take the same eighteen values in the same order.
        Boolean result = isDciEnabled()
                ? RfPaIcqConfig.configPaIcqData(enable, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12, param13, param14, param15, param16, param17, param18, param19)
                : RfToolkitDiagDci.ConfigPaIcqData(enable, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12, param13, param14, param15, param16, param17, param18, param19);
        Bundle bundle = new Bundle();
        // "result" is always 0 here, so callers must read "keyBoolean" for the backend's outcome.
        bundle.putInt("result", 0);
        bundle.putBoolean("keyBoolean", result);
        msg.setData(bundle);
        // The backend call above runs on the calling thread; sendToTarget then delivers the reply
        // to the Handler the caller attached to msg.
        msg.sendToTarget();
    }

    public boolean isDciEnabled() {
        return useDci;
    }
}
