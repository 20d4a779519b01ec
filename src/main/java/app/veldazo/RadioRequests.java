package app.veldazo;

import android.os.Message;

import com.oplus.telephony.SubsysRadioTxInfo;

/**
 * The modem requests of the RF toolkit. Each answers through its Message: data "result" (0 on
 * success) and the payload under keyInt, keyLong, keyBoolean or keyIntArray.
 */
public interface RadioRequests {
    void getTxAdc(int nMode, int nCid, int nAction, int nModCfg, int nFreq, int nAdc, int nCbRes, Message response);

    void setRfDebugMask(int mask, Message response);

    void triggerModemCrash(Message response);

    void getTxAdcWithSubband(int nMode, int nCid, int nAction, int nModCfg, int nFreq, int nAdc, int nCbRes, int nIppError, int nSubband, Message response);

    void getCurrentStatus(Message response);

    void getBand(int type, Message response);

    void setRfTxInfo(int nSlotId, int nCarrierIndex, int nCid, int nRfsRequired, int nRb, int nRbOffset, int nOpcPower, int nMcs, int nAction, int nCbRes, int nRbInc, int nIppError, int nCal_type_rx0, int nCal_type_rx1, int nCal_type_rx2, int nCal_type_rx3, Message response);

    void getOperationMode(Message response);

    void setComboRfTxInfo(ComboConfig triggers, int needSync, Message response);

    void testQlinkSlaveId(int id, Message response);

    void setRxChainsNumber(int nRxChainsNumber, Message response);

    void setRfTxPower(SubsysRadioTxInfo txInfo, Message response);

    void sendDciSyncReqAndRsp(byte[] reqAndRes, int res_size, int req_size, Message response);

    void testQlinkPing(int nDummy, Message response);

    void getBandsTxNum(int bandsMask64, int bandMask1, int type, Message response);

    void setRfTxInfoSimple(int nCarrierIndex, int nCid, int nRfsRequired, int nTestMode, int nRb, int nRbOffset, int nOpcPower, int nMcs, int nAction, int nCbRes, Message response);

    void resetModem(Message response);

    void setOperationMode(int nMode, Message response);

    void configPaIcqData(int ratMode, int bandIndex, int cardId, int mode, int freq, int bandwidth, int modTy, int rb, int rbLen, int subframe, int powerLevel, int retention, int waveform, int dcUlGrant, int dcDlGrant, int modUlGrant, int modDlGrant, int rfDebug, int repeat, Message response);
}
