/*
 * Implements RadioRequests by forwarding each call to the EngineerStsManager returned for
 * SubscriptionManager.INVALID_SUBSCRIPTION_ID. The manager is looked up again on every call rather
 * than stored, and the adapter keeps no state of its own. Every method except configPaIcqData
 * passes its arguments unchanged and in the same order. Results come back later through the
 * Message given as the last argument.
 */
package app.veldazo;

import android.os.Message;
import android.telephony.SubscriptionManager;

import app.engineer.telephony.EngineerStsManager;

import com.oplus.telephony.SubsysRadioTxInfo;

public class RadioRequestAdapter implements RadioRequests {
    @Override
    public void getTxAdc(int nMode, int nCid, int nAction, int nModCfg, int nFreq, int nAdc, int nCbRes, Message response) {
        // getTxAdc and getTxAdcWithSubband differ only in the extra nIppError and nSubband
        // arguments, which are passed just before response.
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).getTxAdc(nMode, nCid, nAction, nModCfg, nFreq, nAdc, nCbRes, response);
    }

    @Override
    public void setRfDebugMask(int mask, Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).setRfDebugMask(mask, response);
    }

    @Override
    public void triggerModemCrash(Message requnl) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).triggerModemCrash(requnl);
    }

    @Override
    public void getTxAdcWithSubband(int nMode, int nCid, int nAction, int nModCfg, int nFreq, int nAdc, int nCbRes, int nIppError, int nSubband, Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).getTxAdcWithSubband(nMode, nCid, nAction, nModCfg, nFreq, nAdc, nCbRes, nIppError, nSubband, response);
    }

    @Override
    public void getCurrentStatus(Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).getCurrentStatus(response);
    }

    @Override
    public void getBand(int type, Message requnl) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).getBand(type, requnl);
    }

    @Override
    public void setRfTxInfo(int nSlotId, int nCarrierIndex, int nCid, int nRfsRequired, int nRb, int nRbOffset, int nOpcPower, int nMcs, int nAction, int nCbRes, int nRbInc, int nIppError, int nCal_type_rx0, int nCal_type_rx1, int nCal_type_rx2, int nCal_type_rx3, Message response) {
        // All sixteen values, including the four per-chain nCal_type_rx arguments, are passed in
        // declaration order.
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).setRfTxInfo(nSlotId, nCarrierIndex, nCid, nRfsRequired, nRb, nRbOffset, nOpcPower, nMcs, nAction, nCbRes, nRbInc, nIppError, nCal_type_rx0, nCal_type_rx1, nCal_type_rx2, nCal_type_rx3, response);
    }

    @Override
    public void getOperationMode(Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).getOperationMode(response);
    }

    @Override
    public void setComboRfTxInfo(ComboConfig triggers, int needSync, Message response) {
        // The combo config object is handed over as it is, with needSync passed through as an int.
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).setComboRfTxInfo(triggers, needSync, response);
    }

    @Override
    public void testQlinkSlaveId(int id, Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).testQlinkSlaveId(id, response);
    }

    @Override
    public void setRxChainsNumber(int nRxChainsNumber, Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).setRxChainsNumber(nRxChainsNumber, response);
    }

    @Override
    public void setRfTxPower(SubsysRadioTxInfo txInfo, Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).setRfTxPower(txInfo, response);
    }

    @Override
    public void sendDciSyncReqAndRsp(byte[] reqAndRes, int res_size, int req_size, Message response) {
        // One buffer carries both the request and the reply; res_size comes before req_size in
        // both signatures.
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).sendDciSyncReqAndRsp(reqAndRes, res_size, req_size, response);
    }

    @Override
    public void testQlinkPing(int nDummy, Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).testQlinkPing(nDummy, response);
    }

    @Override
    public void getBandsTxNum(int bandsMask64, int bandMask1, int type, Message requnl) {
        // The two band masks are forwarded without being combined or checked.
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).getBandsTxNum(bandsMask64, bandMask1, type, requnl);
    }

    @Override
    public void setRfTxInfoSimple(int nCarrierIndex, int nCid, int nRfsRequired, int nTestMode, int nRb, int nRbOffset, int nOpcPower, int nMcs, int nAction, int nCbRes, Message response) {
        // This variant has no slot id and no per-chain fields, but adds nTestMode.
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).setRfTxInfoSimple(nCarrierIndex, nCid, nRfsRequired, nTestMode, nRb, nRbOffset, nOpcPower, nMcs, nAction, nCbRes, response);
    }

    @Override
    public void resetModem(Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).resetModem(response);
    }

    @Override
    public void setOperationMode(int nMode, Message response) {
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).setOperationMode(nMode, response);
    }

    @Override
    public void configPaIcqData(int ratMode,int bandIndex, int cardId, int mode, int freq, int bandwidth, int modTy, int rb, int rbLen, int subframe, int powerLevel, int retention, int waveform, int dcUlGrant, int dcDlGrant, int modUlGrant, int modDlGrant, int rfDebug, int repeat, Message response) {
        // The manager method takes one more int than this interface, and 0 is passed for it every
        // time, between repeat and response.
        EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID).configPaIcqData(ratMode,bandIndex,cardId,mode,freq, bandwidth, modTy, rb, rbLen, subframe, powerLevel, retention, waveform, dcUlGrant, dcDlGrant, modUlGrant, modDlGrant, rfDebug, repeat, 0, response);
    }
}
