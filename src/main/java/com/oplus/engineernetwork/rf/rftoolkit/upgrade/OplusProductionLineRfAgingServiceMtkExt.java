/*
 * Drives a production-line RF aging test by sending AT commands as OEM RIL string requests,
 * started and stopped over a local socket. Most AT replies return to the telephony callback with a
 * module tag that picks the next command, so the steps form a chain: read band masks, build test
 * items, then per item select the radio type, enter flight mode, force TX on, read and score TX
 * power, and force TX off. The current item is always the first untested one, and delays and
 * timeouts run through messageHandler. After two rounds, items that failed both are reported and
 * the process kills itself.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.engineernetwork.rf.rftoolkit.LocalSocketClient;

import rf.aging.EnableFlag;
import rf.aging.RfAgingHelper;

import java.util.ArrayList;
import java.util.List;

import util.SystemPropertyUtil;
import util.FeatureFlags;

import app.engineer.telephony.OplusTelephonyManager2;

import app.radio.info.VeldaZoItem;

public class OplusProductionLineRfAgingServiceMtkExt extends Service {

    private OplusTelephonyManager2 oemRilManager;
    /**
     * Receives every reply from the telephony extension. Replies to EVENT_onRequestForValueResp
     * carry the module tag given in sendAtCommand, so each branch below is one step of the chain
     * and usually sends the next AT command with the next tag; EVENT_RF_GET_MODEM_STATUS ends a
     * modem reboot and EVENT_RF_GET_TX_POWER carries a TX power reading.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int phoneId, int eventId, Bundle data) {
            boolean hasException;
            String msgResult[];
            Log.d(TAG, " callback onTelephonyEventReport slotId:" + phoneId + ",eventId:" + eventId + ",data:" + data);
            switch (eventId) {
                case EVENT_onRequestForValueResp:
                    msgResult = data.getStringArray("result");
                    hasException = data.getBoolean("exception");
                    String module = data.getString("module");
                    Log.d(TAG, "onTelephonyEventReport hasException:" + hasException + ",msgResult:" + (msgResult != null ? msgResult.length : "") + ",module:" + module);
                    // TX has just been forced on; the power query in setUrc waits
                    // mTxOnDelaySeconds, 10 s by default, and any query already pending is dropped
                    // first so only one stays queued.
                    if ("set_tx_on_done".equals(module)) {
                        messageHandler.removeMessages(EVENT_SET_URC);
                        messageHandler.sendEmptyMessageDelayed(EVENT_SET_URC, mTxOnDelaySeconds * 1000);
                    } else if ("delay_for_md_reboot".equals(module)) {
                        mdRebootDetected = false;
                        messageHandler.removeMessages(EVENT_DELAY_FOR_MD_REBOOT);
                        messageHandler.sendEmptyMessageDelayed(EVENT_DELAY_FOR_MD_REBOOT, 3000);
                    }  else if ("get_nr_tx_power".equals(module)) {
                        // The reading arrived, so the 10 s timeout armed in setUrc must not also
                        // score the item with 0.
                        messageHandler.removeMessages(EVENT_WAIT_URC_TIME_OUT);
                        if (!hasException) {
                            if (msgResult != null && msgResult.length > 0) {
                                Log.d(TAG, "value = " + msgResult[0]);
                                try {
                                    // Characters 8 to 19 of the first comma field become the tag
                                    // that handleTxPowerResult compares with NrFetchTxPwr, and the
                                    // second field is the raw power; for example a first field
                                    // holding NrFetchTxPwr at those positions and a second field
                                    // "23" give mPower 23, which, unlike EVENT_RF_GET_TX_POWER
                                    // readings, is not divided by 8 when scored.
                                    mNrTxPower = String.valueOf(msgResult[0].split(",")[0]).substring(8,20);
                                    mPower = Integer.parseInt(msgResult[0].split(",")[1]);
                                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                                    // A reply without the tag or the second field is scored as 0.
                                    mPower = 0;
                                }
                                Log.d(TAG, "mNrTxPower = " + mNrTxPower + " getPower = " + mPower);
                                handleTxPowerResult(mPower);
                            } else {
                                handleTxPowerResult(0);
                            }
                        } else {
                            // A failed read still scores the item, as 0, so the chain moves on to
                            // TX off instead of stalling.
                            handleTxPowerResult(0);
                            Log.d(TAG, "read nr tx power failed");
                        }
                    } else if ("set_rat_done".equals(module)) {
                        // The RAT change was accepted; flight mode follows after 8 s.
                        messageHandler.removeMessages(EVENT_SET_FLIGHT_MODE);
                        messageHandler.sendEmptyMessageDelayed(EVENT_SET_FLIGHT_MODE, 8000);
                    } else if ("set_flight_mode_done".equals(module)) {
                        // Flight mode is on, so TX can be forced for the current item.
                        setTxOn();
                    } else if ("tx_off_done".equals(module)) {
                        handleTxOffDone();
                    } else if ("get_cmda".equals(module)) {
                        // Last step of band discovery: the CDMA mask is parsed, all masks become
                        // test items, and the first modem reboot starts the per-item loop.
                        parseCdmaBandInfo(hasException, msgResult);
                        loadTestItems();
                        startModemReboot();
                    } else if ("set_nr".equals(module)) {
                        // The reply to the ECBANDCFG query sent under this tag is not parsed here;
                        // it only leads on to the NR band query.
                        String[] recvStr = {mMTK_STR_Get_NRBAND_INFO, RSP_Get_BANDINFO2};
                        pendingAtCommand = recvStr;
                        sendAtCommand(recvStr, "get_nr_band_info");
                    } else if ("set_tdd".equals(module)) {
                        // The EWMPOLICY sent after the GSM and LTE parse leads to the TDD setting,
                        // whose acknowledgement in turn triggers the TDSCDMA band read.
                        String[] recvStr = {mMTK_STR_Set_RAT_TDD, ""};
                        pendingAtCommand = recvStr;
                        sendAtCommand(recvStr, "set_tdd_done");
                    } else if ("rat_check".equals(module)) {
                        parseRatInfo(hasException, msgResult);
                    } else if ("set_ecsra".equals(module)) {
                        // Reply to the EWMPOLICY sent from EVENT_SET_ECSRA; checkNetworkType sends
                        // the FDD or TDD setting for the current item and schedules the CSRA
                        // check.
                        checkNetworkType();
                    } else if ("set_fdd_done".equals(module)) {
                        // With hex band replies enabled, the FDD band read uses the EPBSEH query
                        // and prefix, and parseGsmLteBandInfo then takes its hex branch.
                        String[] recvStr = useHexResponse ? new String[] {mMTK_STR_Get_NRBAND_INFO, RSP_Get_BANDINFO2}
                                : new String[] {mMTK_STR_Get_BandInfo, RSP_Get_BANDINFO1};
                        pendingAtCommand = recvStr;
                        sendAtCommand(recvStr, "get_fdd_band_info");
                    } else if ("get_fdd_band_info".equals(module)) {
                        parseGsmLteBandInfo(hasException, msgResult);
                    } else if ("set_tdd_done".equals(module)) {
                        String[] recvStr = {mMTK_STR_Get_BandInfo, RSP_Get_BANDINFO1};
                        pendingAtCommand = recvStr;
                        sendAtCommand(recvStr, "get_tdd_band_info");
                    } else if ("get_tdd_band_info".equals(module)) {
                        parseTdscdmaBandInfo(hasException, msgResult);
                    } else if ("get_nr_band_info".equals(module)) {
                        parseNrBandInfo(hasException, msgResult);
                    } else if ("set_fdd".equals(module)) {
                        // Acknowledgement of the EWMPOLICY sent by EVENT_SET_FDD; the FDD setting
                        // comes before the first band read.
                        String[] recvStr = {mMTK_STR_Set_RAT_FDD, ""};
                        pendingAtCommand = recvStr;
                        sendAtCommand(recvStr, "set_fdd_done");
                    } else {
                        // Any other tag, including a missing one, ends handling here without the
                        // success log.
                        Log.d(TAG, "onTelephonyEventReport inValid module:" + module + ",invokeOemRilRequestStrings fail!");
                        return;
                    }
                    Log.d(TAG, !hasException ? "onTelephonyEventReport invokeOemRilRequestStrings success!"  : "onTelephonyEventReport invokeOemRilRequestStrings fail!");
                    break;
                case EVENT_RF_GET_MODEM_STATUS:
                    hasException = data.getBoolean("exception");
                    Log.d(TAG, "onTelephonyEventReport hasException:"+hasException+",mStarDetectMdReboot:"+mdRebootDetected);
                    // Only acted on when mdRebootDetected was armed by EVENT_DELAY_FOR_MD_REBOOT;
                    // the flag is cleared first so a second status report for the same reboot does
                    // nothing.
                    if (!hasException) {
                        if (mdRebootDetected) {
                            mdRebootDetected = false;
                            onModemRebootDone();
                        }
                    } else {
                        Log.d(TAG, "onTelephonyEventReport registerForOn error,hasException:"+hasException);
                    }
                    break;
                case EVENT_RF_GET_TX_POWER:
                    int[] mResult = data.getIntArray("result");
                    hasException = data.getBoolean("exception");
                    Log.d(TAG, "callback onTelephonyEventReport EVENT_RF_GET_TX_POWER remove WAIT_URC_TIME_OUT");
                    messageHandler.removeMessages(EVENT_WAIT_URC_TIME_OUT);
                    if (!hasException) {
                        if (mResult != null) {
                            // The second int is the raw reading in eighths: handleTxPowerResult
                            // divides it by 8, so 184 is scored as 23.
                            handleTxPowerResult(mResult[1]);
                        } else {
                            Log.d(TAG, "GET_TX_POWER_DONE failed,result is null!");
                            handleTxPowerResult(0);
                        }
                    } else {
                        Log.d(TAG, "GET_TX_POWER_DONE failed.... ");
                        handleTxPowerResult(0);
                    }
                    break;
                default:
                    Log.d(TAG, " callback onTelephonyEventReport invalid event id!");
                    break;
            }
        }
    };

    /**
     * Reads the CSRA reply for the current item and decides whether the modem is in the wanted
     * state. Type 0 needs a CSRAA value of 1 and type 1 needs 0; on a match setRat goes on,
     * otherwise the modem is rebooted again, which leads back through onModemRebootDone, ECSRA and
     * this check until they match.
     */
    private void parseRatInfo(boolean hasException, String[] msgResult) {
        String[] recvStr;
        int mCSRAA = 0;
        int items = 0;
        // items ends as the index of the first untested item, or the list size when all are
        // tested.
        if (testItems.size() > 0) {
            for (VeldaZoItem item : testItems) {
                if (!item.tested) {
                    break;
                } else {
                    items++;
                }
            }
        } else {
            items = 0;
        }
        // No current item (empty list or all tested), so there is nothing to check.
        if (items >= testItems.size()) {
            Log.d(TAG,"Index Out Of Bounds Exception");
            return;
        }
        VeldaZoItem item = testItems.get(items);
        if (!hasException && msgResult != null) {
            for (String str: msgResult) {
                Log.d(TAG,"get rat rturn value : "+str);
                // The first 8 characters are dropped and the second comma field is the CSRAA
                // value; with several lines the last one wins. If the reply failed, mCSRAA stays
                // 0, which matches for type 1 and forces another reboot for type 0.
                String tmStr = str.substring(8);
                String[] mStr = tmStr.split(",");
                mCSRAA = Integer.parseInt(mStr[1]);
                Log.d(TAG,"CSRAA value "+mCSRAA);
            }
        } else {
            Log.d(TAG,"get rat info failed.... ");
        }
        // For example, type 0 with a value of 1 goes to setRat, while type 0 with 0 goes to the
        // reboot. Types other than 0 and 1 always take the reboot branch.
        if ((item.type == 0 && mCSRAA == 1) || (item.type == 1 && mCSRAA == 0)) {
            setRat();
        } else {
            recvStr = new String[]{mMTK_STR_ERFTX_Get_MD_STATUS, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "delay_for_md_reboot");
        }
    }

    private static final String TAG = "OplusProductionLineRfAgingServiceMtkExt";
    /**
     * AT command texts; each is sent as the first entry of a two-entry array whose second entry is
     * the reply prefix, or empty when none is given.
     */
    private static final String mMTK_STR_Get_BandInfo = "AT+EPBSE=?";
    private static final String mMTK_STR_Get_NRBAND_INFO = "AT+EPBSEH=?";
    private static final String mMTK_STR_Set_RAT_FDD = "AT+ECSRA=2,1,0,1,1,0";
    private static final String mMTK_STR_Set_RAT_TDD = "AT+ECSRA=2,0,1,0,1,0";
    private static final String mMTK_STR_EWM_POLICY = "AT+EWMPOLICY=0";
    private static final String mMTK_STR_Set_FLIGHT_MODE_ON = "AT+EFUN=0";
    private static final String mMTK_STR_Get_RAT = "AT+CSRA?";
    private static final String mMTK_STR_Emulate_2GRat = "AT+ERAT=0";
    private static final String mMTK_STR_Emulate_3G_FDDRat = "AT+ERAT=1";
    private static final String mMTK_STR_Emulate_4GRat = "AT+ERAT=6,4";
    private static final String mMTK_STR_Emulate_CDMARat = "AT+ERAT=7,64";
    private static final String mMTK_STR_Emulate_5GRat = "AT+ERAT=22,128";
    /**
     * TX-on prefixes, completed in sendTxOnCommand with the item's band, channel, RB and power
     * fields.
     */
    private static final String mMTK_STR_ERFTX_Set_2G_ON = "AT+ERFTX=2,1,";
    private static final String mMTK_STR_ERFTX_Set_LTE_ON = "AT+ERFTX=6,0,1,";
    private static final String mMTK_STR_ERFTX_Set_NR_ON = "AT+EGMC=1,\"NrForcedTx\",1,";
    private static final String mMTK_STR_ERFTX_NR_OFF = "AT+EGMC=1,\"NrForcedTx\",0";
    private static final String mMTK_STR_ERFTX_NR_TXPOWER = "AT+EGMC=0,\"NrFetchTxPwr\"";
    private static final String mMTK_STR_ERFTX_Get_BAND_INFO = "AT+ECBANDCFG?";
    private static final String mMTK_STR_ERFTX_Get_BAND_INFO_RSP = "+ECBANDCFG:";
    private static final String mMTK_STR_ERFTX_Set_CDMA_ON = "AT+ERFTX=13,4,";
    /**
     * Also the TX-on prefix for types 0 and 1 in sendTxOnCommand, where band, channel and power
     * are appended.
     */
    private static final String mMTK_STR_ERFTX_TXHOGRE_OFF = "AT+ERFTX=0,0";
    private static final String mMTK_STR_ERFTX_3GFDD_OFF = "AT+ERFTX=0,1";
    private static final String mMTK_STR_ERFTX_CDMA_OFF = "AT+ERFTX=13,5";
    private static final String mMTK_STR_ERFTX_2G_OFF = "AT+ERFTX=2,0";
    private static final String mMTK_STR_ERFTX_4G_OFF = "AT+ERFTX=6,0,0";
    /**
     * Sent for every modem reboot; its acknowledgement is tagged delay_for_md_reboot.
     */
    private static final String mMTK_STR_ERFTX_Get_MD_STATUS = "AT+CFUN=1,1";
    /**
     * Reply prefixes passed as the second entry of a command array.
     */
    private static final String RSP_Get_BANDINFO1 = "+EPBSE:";
    private static final String RSP_Get_BANDINFO2 = "+EPBSEH:";
    private static final String mMTK_STR_RAT = "+CSRAA:";
    /**
     * Compared with the tag cut from an NR power reply; equality selects NR scoring.
     */
    private static final String NrFetchTxPwr = "NrFetchTxPwr";
    private static final String EGMC = "+EGMC:";

    /**
     * EXIT_TEST is sent on this socket before the process exits.
     */
    private final static String SOCKET_NAME = "PA_AGING_SOCKET";
    /**
     * An empty module passed to sendAtCommand means the request goes out with no module key.
     */
    private final static String DEFAULT_STRING = "";
    private static final String EXIT_TEST = "PA_AGING_EXIT_TEST";

    /**
     * Message ids for messageHandler; they only need to differ from each other within that
     * handler.
     */
    private static final int EVENT_SET_URC = 4;
    private static final int EVENT_WAIT_URC_TIME_OUT = 7;
    private static final int EVENT_CHECK_RAT = 18;
    private static final int EVENT_SET_ECSRA = 19;
    private static final int EVENT_SET_FLIGHT_MODE = 29;
    private static final int EVENT_SET_RAT = 30;
    private static final int EVENT_SET_FDD = 33;
    private static final int EVENT_STOP_AGING = 34;
    private static final int EVENT_DELAY_FOR_MD_REBOOT = 104;

    /**
     * Event ids of the telephony extension that the callback switches on.
     */
    private static final int EVENT_onRequestForValueResp = 1001;
    private static final int EVENT_RF_GET_MODEM_STATUS = 2007;
    private static final int EVENT_RF_GET_TX_POWER = 5018;

    /**
     * Set when the per-item loop starts and cleared on final exit; onModemRebootDone does nothing
     * while it is false.
     */
    private boolean mdUrcReceived = false;
    /**
     * Armed 3 s after a reboot command is acknowledged and consumed by the next successful modem
     * status event.
     */
    private boolean mdRebootDetected = false;
    /**
     * Read once in onCreate from FeatureFlags; selects hex EPBSEH band replies for the FDD read.
     */
    private boolean useHexResponse;

    /**
     * Filled by loadTestItems; progress lives in each item's tested flag, and every step scans for
     * the first untested item instead of keeping an index.
     */
    private List<VeldaZoItem> testItems = new ArrayList<VeldaZoItem>();
    /**
     * Radio type last selected by setRat. Its start value 5 matches none of the types setRat
     * handles, so the first setRat call always sends a RAT command.
     */
    private int currentRat = 5;

    /**
     * Enabled when TX is forced on and disabled when it is forced off; power readings outside that
     * window are ignored by handleTxPowerResult.
     */
    private EnableFlag txPowerFetchState;
    private int mPower = 0;
    /**
     * Tag from the last NR power reply; cleared after every scoring so it cannot carry over to the
     * next item.
     */
    private String mNrTxPower = "";

    /**
     * Band masks filled by the parse methods and handed to the helper in loadTestItems; a failed
     * read leaves the previous value, 0 at start.
     */
    private long wcdmaBands = 0;
    private long lteBands = 0;
    private long lteBigBands = 0;
    private long tdscdmaBands = 0;
    private long gsmBands = 0;
    private long cdmaBands = 0;

    private long nrBands = 0;
    private long nrBigBands = 0;

    /**
     * Pass window in the same units as item.power, applied after the divide by 8 for non-NR
     * readings.
     */
    private int mPowerToleranceRange = 7;
    private int mPaBandAgingPerTime = 20;
    /**
     * Delay in seconds between the TX-on acknowledgement and the power query.
     */
    private int mTxOnDelaySeconds = 10;
    /**
     * START_AGING is ignored while this is set and STOP_AGING while it is clear.
     */
    private boolean mAgingRunning = false;
    /**
     * Round index: 0 during the first pass over all items, 1 during the second; setTxOn raises it
     * when a pass ends and exits on reaching 2. It also picks which results slot
     * handleTxPowerResult writes.
     */
    private int mRetryCount = 0;
    /**
     * Own process id, killed in exitTest.
     */
    private int mProcessId = android.os.Process.myPid();


    private LocalSocketClient mSocketClient;
    private RfAgingHelper mFactory;

    private String[] pendingAtCommand;

    /**
     * Read from feature config in onCreate and passed to the LTE and NR item builders.
     */
    private boolean supportLteB28b = false;
    private boolean supportNrB28b = false;

    /**
     * Only START_AGING and STOP_AGING act, and both post to messageHandler; null and other
     * commands are ignored.
     */
    private LocalSocketClient.SocketListener mSocketListener = new LocalSocketClient.SocketListener() {
        @Override
        public void onConnected() {
            Log.i(TAG, "onConnected");
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "onDisconnected");
        }

        @Override
        public void onCommand(String command) {
            Log.i(TAG, "onCommandReceived command = " + command);
            if (command == null)
                return;
            switch (command) {
                case "START_AGING":
                    Log.d(TAG, "START_AGING:" + mAgingRunning);
                    if (mAgingRunning) {
                        return;
                    }

                    // The flag is set before posting so a repeated START during the run is
                    // dropped; the round is reset so the first pass writes results slot 0.
                    mAgingRunning = true;
                    mRetryCount = 0;
                    messageHandler.sendEmptyMessage(EVENT_SET_FDD);
                    break;
                case "STOP_AGING":
                    Log.d(TAG, "STOP_AGING:" + mAgingRunning);
                    if (!mAgingRunning) {
                        return;
                    }
                    messageHandler.sendEmptyMessage(EVENT_STOP_AGING);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * True for band 33 and above except 65 and 66, which picks the alternative LTE TX-on field
     * layout; for example 41 gives true, while 3 and 66 give false.
     */
    private boolean isExtendedBand(int b) {
        return (b != LTEBand66 && b != LTEBand65 && b >= 33) ? true : false;
    }

    /**
     * Continues after a modem reboot. With no untested item left it calls setTxOn, which closes
     * the round; types 0 and 1 go through EWMPOLICY, ECSRA and the CSRA check after 5 s, and other
     * types go to setRat after 5 s.
     */
    private void onModemRebootDone() {
        Log.d(TAG, "modemRebootDone mMDUrc:" + mdUrcReceived);
        // Before startModemReboot has run, or with no items, a reboot report is ignored.
        if (mdUrcReceived && testItems.size() > 0) {
            int index = 0;
            for (VeldaZoItem item : testItems) {
                if (!item.tested) {
                    break;
                }
                index++;
            }

            if (index >= testItems.size()) {
                setTxOn();
                return;
            }

            VeldaZoItem item = testItems.get(index);
            if (item.type == 0) {
                messageHandler.removeMessages(EVENT_SET_ECSRA);
                messageHandler.sendEmptyMessageDelayed(EVENT_SET_ECSRA, 5000);
            } else if (item.type == 1) {
                messageHandler.sendEmptyMessageDelayed(EVENT_SET_ECSRA, 5000);
            } else {
                messageHandler.sendEmptyMessageDelayed(EVENT_SET_RAT, 5000);
            }
        }
    }

    /**
     * Sends the ECSRA setting for the current item, FDD for type 0 and TDD for type 1, without a
     * module tag, then schedules the CSRA read 10 s later; the read is scheduled even when no item
     * is current or the type is neither.
     */
    private void checkNetworkType() {
        String[] recvStr;
        int index = 0;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) break;
            index++;
        }
        if (index < testItems.size()) {
            VeldaZoItem item = testItems.get(index);
            if (item.type == 0) {
                recvStr = new String[] {mMTK_STR_Set_RAT_FDD, ""};
                pendingAtCommand = recvStr;
                sendAtCommand(recvStr, "");
            } else if (item.type == 1) {
                recvStr = new String[] {mMTK_STR_Set_RAT_TDD, ""};
                pendingAtCommand = recvStr;
                sendAtCommand(recvStr, "");
            } else {
                Log.d(TAG, "Network type erro");
            }
        }
        // Earlier pending checks are dropped so only one CSRA read stays queued.
        messageHandler.removeMessages(EVENT_CHECK_RAT);
        messageHandler.sendEmptyMessageDelayed(EVENT_CHECK_RAT, 10000);
    }

    /**
     * Puts the modem into flight mode before TX is forced; the acknowledgement leads to setTxOn.
     */
    private void setFlightMode() {
        Log.d(TAG, "SET FLIGHT MODE... ");
        String[] recvStr = new String[] {mMTK_STR_Set_FLIGHT_MODE_ON, ""};
        pendingAtCommand = recvStr;
        sendAtCommand(recvStr, "set_flight_mode_done");

    }

    /**
     * Selects the radio for the current item with an ERAT command when its type differs from
     * currentRat; the acknowledgement leads to flight mode after 8 s and then TX on. Types 0 and 1
     * send the same ERAT command and differ only in the ECSRA setting sent before.
     */
    private void setRat() {
        String[] recvStr;
        int items = 0;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) break;
            items++;
        }
        if (items >= testItems.size()) {
            Log.d(TAG, "setRat:Index Out Of Bounds Exception");
            return;
        }
        VeldaZoItem item = testItems.get(items);
        // currentRat is updated before the reply arrives, so a later item of the same type takes
        // the other branch instead of sending ERAT.
        if (currentRat != item.type) {
            switch (item.type) {
                case 0:
                    currentRat = item.type;
                    Log.d(TAG, "SET WCDMA RAT... ");
                    recvStr = new String[] {mMTK_STR_Emulate_3G_FDDRat, ""};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_rat_done");
                    break;
                case 2:
                    currentRat = item.type;
                    Log.d(TAG, "SET LTE RAT... ");
                    recvStr = new String[] {mMTK_STR_Emulate_4GRat, ""};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_rat_done");
                    break;
                case 1:
                    currentRat = item.type;
                    Log.d(TAG, "SET TDS RAT... ");
                    recvStr = new String[] {mMTK_STR_Emulate_3G_FDDRat, ""};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_rat_done");
                    break;
                case 3:
                    currentRat = item.type;
                    Log.d(TAG, "SET GSM RAT... ");
                    recvStr = new String[] {mMTK_STR_Emulate_2GRat, ""};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_rat_done");
                    break;
                case 4:
                    currentRat = item.type;
                    Log.d(TAG, "SET CDMA RAT... ");
                    recvStr = new String[] {mMTK_STR_Emulate_CDMARat, ""};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_rat_done");
                    break;
                case 6:
                    currentRat = item.type;
                    Log.d(TAG, "SET NR RAT... ");
                    recvStr = new String[] {mMTK_STR_Emulate_5GRat, ""};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_rat_done");
                    break;
                default:
                    break;
            }
        } else {
            // message 8 has no case in messageHandler
            messageHandler.sendEmptyMessageDelayed(8, 1000);
        }
    }

    /**
     * Builds the items from the band masks through the helper in the order LTE, high LTE, GSM,
     * CDMA, WCDMA, TDSCDMA, NR, high NR, and that order is the test order. Items are appended to
     * whatever the list already holds.
     */
    private void loadTestItems() {
        List<VeldaZoItem> items = mFactory.setLteItem(lteBands, TAG, 0, 0, 0, supportLteB28b, 0, 0);
        testItems.addAll(items);
        List<VeldaZoItem> highItems = mFactory.setHighLteItem(lteBigBands, TAG, 0, 0, 0, false, 0, 0);
        testItems.addAll(highItems);
        List<VeldaZoItem> gsmItem = mFactory.setGsmItem(gsmBands, TAG, 0, 0, 0);
        testItems.addAll(gsmItem);
        List<VeldaZoItem> cdmaItem = mFactory.setCdmaItem(cdmaBands, TAG, 0, 0);
        testItems.addAll(cdmaItem);
        List<VeldaZoItem> wcdmaItem = mFactory.setWcdmaItem(wcdmaBands, TAG, 0, 0);
        testItems.addAll(wcdmaItem);
        List<VeldaZoItem> tdscdmaItem = mFactory.setTdscdmaItem(tdscdmaBands, TAG, 0, 0);
        testItems.addAll(tdscdmaItem);

        List<VeldaZoItem> nrItems = mFactory.setNr5gItem(nrBands, TAG, 0, false, supportNrB28b);
        testItems.addAll(nrItems);
        List<VeldaZoItem> nrHighItems = mFactory.setNr5gHighItem(nrBigBands, TAG, 0);
        testItems.addAll(nrHighItems);
        Log.d(TAG, "Test item number is: "+testItems.size());
    }

    /**
     * Sends the TX-off command for the item's type, tagged tx_off_done, then closes the power
     * window and marks the item tested, so later scans treat the next item as current. Types 0 and
     * 1 share one off command.
     */
    private void sendTxOffCommand(VeldaZoItem item) {
        String[] recvStr;
        if (item.type == 2) {
            recvStr = new String[] {mMTK_STR_ERFTX_4G_OFF, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "tx_off_done");
        } else if (item.type == 1) {
            recvStr = new String[] {mMTK_STR_ERFTX_3GFDD_OFF, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "tx_off_done");
        } else if (item.type == 0) {
            recvStr = new String[] {mMTK_STR_ERFTX_3GFDD_OFF, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "tx_off_done");
        } else if (item.type == 6) {
            recvStr = new String[] {mMTK_STR_ERFTX_NR_OFF, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "tx_off_done");
        } else if (item.type == 4) {
            recvStr = new String[] {mMTK_STR_ERFTX_CDMA_OFF, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "tx_off_done");
        } else if (item.type == 3) {
            recvStr = new String[] {mMTK_STR_ERFTX_2G_OFF, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "tx_off_done");
        } else {
            Log.d(TAG, "Network type erro");
        }
        txPowerFetchState.disable();
        // Marks the first untested item, which is the item handleTxPowerResult passed in.
        markCurrentItemDone();
    }

    /**
     * Builds and sends the TX-on command for one item, tagged set_tx_on_done, and opens the power
     * window. For example the GSM item "G 1800" gives AT+ERFTX=2,1,699,4100,8,5,6,0.
     */
    private void sendTxOnCommand(VeldaZoItem item) {
        String[] recvStr;
        if (item.type == 2) {
            String atOn;
            if (isExtendedBand(item.band)) {
                atOn = mMTK_STR_ERFTX_Set_LTE_ON + item.band + ",2," + item.channel
                        + ",0,6,4,";
            } else {
                atOn = mMTK_STR_ERFTX_Set_LTE_ON + item.band + ",2," + item.channel
                        + ",1,0,0,";
            }
            // The start RB, fixed fields and the power are appended after either layout.
            atOn = atOn + item.rbStart + ",1,0," + item.power;
            Log.d(TAG, item.name + " get lte startRB " + item.rbStart);
            recvStr = new String[] {atOn, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "set_tx_on_done");
        } else if (item.type == 4) {
            String atOn = mMTK_STR_ERFTX_Set_CDMA_ON + item.channel + "," + item.band + "," + 84;
            recvStr = new String[] {atOn, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "set_tx_on_done");
        } else if (item.type == 3) {
            String atOn;
            int mArfcn;
            int mPcl;
            // GSM bands are matched by name
            if (item.name == "G 850") {
                mArfcn = 190;
                mPcl = 128;
            } else if (item.name == "G 900") {
                mArfcn = 63;
                mPcl = 1;
            } else if (item.name == "G 1800") {
                mArfcn = 699;
                mPcl = 8;
            } else if (item.name == "G 1900") {
                mArfcn = 661;
                mPcl = 16;
            } else {
                mArfcn = 190;
                mPcl = 128;
            }
            atOn = mMTK_STR_ERFTX_Set_2G_ON + mArfcn + ",4100," + mPcl + ",5,6,0";
            Log.d(TAG, item.name + " " + atOn);
            recvStr = new String[] {atOn, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "set_tx_on_done");
        } else if (item.type == 0) {
            // The power is truncated to int before it is appended.
            String atOn = mMTK_STR_ERFTX_TXHOGRE_OFF + "," + item.band + "," + item.channel + "," + (int) item.power;
            recvStr = new String[] {atOn, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "set_tx_on_done");
        } else if (item.type == 6) {
            String atOn = mMTK_STR_ERFTX_Set_NR_ON + item.band + "," + item.bandwidth + "," + item.channel + "," + item.rbStart + ",1," + 2 + "," + item.rbCount + "," + (int) item.power + ",1";
            Log.d(TAG, item.name + " get nr startRB " + item.rbStart);
            recvStr = new String[] {atOn, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "set_tx_on_done");
        } else if (item.type == 1) {
            String atOn = mMTK_STR_ERFTX_TXHOGRE_OFF + "," + item.band + "," + item.channel + "," + (int) item.power;
            recvStr = new String[] {atOn, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "set_tx_on_done");
        } else {
            Log.d(TAG, "the error NW type! ");
        }
        // Readings are scored only while this is enabled, that is between TX on and TX off.
        txPowerFetchState.enable();
        Log.d(TAG, "Case under test:" + item.name);
    }

    /**
     * Forces TX on the first untested item. When every item is tested a round is over: mRetryCount
     * rises, and on reaching 2 the failures are reported and the test exits; otherwise all tested
     * flags are cleared, flight mode is scheduled in 8 s, and TX is forced on the first item at
     * once.
     */
    private void setTxOn() {
        int items = 0;
        int mBand = 0;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) {
                mBand = item.band;
                break;
            }
            items++;
        }
        Log.d(TAG, "SetTxOn : Case number have to be test = " + items);
        Log.d(TAG, "SetTxOn : Case Band have to be test = " + mBand);
        VeldaZoItem item;
        if (items < testItems.size()) {
            item = testItems.get(items);
        } else {
            // Trace: the first round ends with mRetryCount going from 0 to 1 and the items are
            // reset; the second ends with 1 to 2, which exits.
            mRetryCount++;
            if (mRetryCount >= 2) {
                mdUrcReceived = false;
                sendBandFailures();
                exitTest();
                return;
            } else {
                for (VeldaZoItem item_temp : testItems) {
                    item_temp.tested = false;
                }
            }
            Log.d(TAG, "setTxOn send SET_FLIGHT_MODE!");
            messageHandler.removeMessages(EVENT_SET_FLIGHT_MODE);
            messageHandler.sendEmptyMessageDelayed(EVENT_SET_FLIGHT_MODE, 8000);
            item = testItems.get(0);
        }
        sendTxOnCommand(item);
    }

    /**
     * Asks the modem for the TX power report fitting the current item's type and arms a 10 s
     * timeout that scores 0 if no reading comes. GSM sends nothing, so it is always scored by the
     * timeout, and handleTxPowerResult passes type 3 whatever the value.
     */
    private void setUrc() {
        int index = 0;
        String[] recvStr;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) break;
            index++;
        }
        if (index >= testItems.size()) {
            Log.d(TAG, "setUrc:Index Out Of Bounds Exception");
            return;
        }
        VeldaZoItem item = testItems.get(index);
        if (item.type == 2) {
            recvStr = new String[] {"AT+ERFTX=6,1", ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "");
        } else if (item.type == 1) {
            recvStr = new String[] {"AT+ERFTX=0,3", ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "");
        } else if (item.type == 4) {
            recvStr = new String[] {"AT+ERFTX=13,3", ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "");
        } else if (item.type == 0) {
            recvStr = new String[] {"AT+ERFTX=0,3", ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "");
        } else if (item.type == 6) {
            // NR is the only type whose power reply comes back under a module tag,
            // get_nr_tx_power; sendAtCommand swaps in the EGMC prefix for it.
            recvStr = new String[]{mMTK_STR_ERFTX_NR_TXPOWER, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "get_nr_tx_power");
        } else if (item.type == 3) {
            Log.d(TAG, "setUrc NW_TYPE_GSM");
        } else {
            Log.d(TAG, "Network type erro");
        }
        messageHandler.removeMessages(EVENT_WAIT_URC_TIME_OUT);
        messageHandler.sendEmptyMessageDelayed(EVENT_WAIT_URC_TIME_OUT, 10000);
    }

    /**
     * Starts the per-item loop: sets mdUrcReceived so onModemRebootDone will act, then reboots the
     * modem if any item is untested. With an empty list the chain stops here.
     */
    private void startModemReboot() {
        mdUrcReceived = true;
        int index = 0;

        for (VeldaZoItem item : testItems) {
            if (!item.tested) break;
            index++;
        }

        if (index < testItems.size()) {
            String[] recvStr = {mMTK_STR_ERFTX_Get_MD_STATUS, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "delay_for_md_reboot");
        } else {
            Log.e(TAG, "test item is emputy!");
        }
    }

    /**
     * Marks the first untested item tested; does nothing when all are tested.
     */
    private void markCurrentItemDone() {
        int index = 0;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) break;
            index++;
        }
        Log.d(TAG, "handlemTestResult:items=" + index);
        if (index < testItems.size()) {
            testItems.get(index).tested = true;
        }
    }

    /**
     * Chooses the step after TX off for the next untested item: the same type as currentRat goes
     * straight to TX on, types 0 and 1 need a modem reboot and the ECSRA path, and other types
     * change RAT first. With none left, a reboot leads through onModemRebootDone to setTxOn, which
     * ends the round.
     */
    private void handleTxOffDone() {
        String[] recvStr;
        int index = 0;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) break;
            index++;
        }
        if (index < testItems.size()) {
            VeldaZoItem item = testItems.get(index);
            if (item.type == currentRat) {
                setTxOn();
            } else if (item.type == 0 || item.type == 1) {
                recvStr = new String[]{mMTK_STR_ERFTX_Get_MD_STATUS, ""};
                pendingAtCommand = recvStr;
                sendAtCommand(recvStr, "delay_for_md_reboot");
            } else {
                setRat();
            }
        } else {
            recvStr = new String[]{mMTK_STR_ERFTX_Get_MD_STATUS, ""};
            pendingAtCommand = recvStr;
            sendAtCommand(recvStr, "delay_for_md_reboot");
        }
    }

    /**
     * Scores a raw power reading for the current item, stores the result in the current round's
     * slot, and moves on to TX off. NR readings pass when at least power minus 7; others are
     * divided by 8 and must lie within 7 of power; GSM always passes.
     */
    private void handleTxPowerResult(int mPwrResult) {
        if (!txPowerFetchState.getEnabled()) {
            Log.d(TAG, "not in fetching state, and ignore the power.");
            return;
        }
        int items = 0;
        boolean getmTxPwr;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) break;
            items++;
        }
        if (items >= testItems.size()) {
            Log.d(TAG, "getmTxPwr:Index Out Of Bounds Exception");
            return;
        }
        VeldaZoItem item = testItems.get(items);
        // The NR tag comes with this item's NR read and is cleared once the reading is scored.
        if (mNrTxPower.equals(NrFetchTxPwr)) {
            Log.d(TAG, "This is NR tx Power = " + mPwrResult);
            if (mPwrResult >= item.power - mPowerToleranceRange) {
                getmTxPwr =  true;
            } else {
                getmTxPwr = false;
            }
        } else {
            int getPower;
            if (item.type != 3) {
                // Integer division: raw 184 gives 23, which passes for power 23 (window 16 to 30);
                // raw 100 gives 12, which fails.
                getPower = mPwrResult / 8;
                getmTxPwr = (getPower >= item.power - mPowerToleranceRange && getPower <= item.power + mPowerToleranceRange);
            } else {
                getmTxPwr = true;
            }
        }
        Log.d(TAG, "getmTxPwr:" + getmTxPwr);
        // Only rounds 0 and 1 have a results slot.
        if (mRetryCount >= 0 && mRetryCount <2) {
            item.results[mRetryCount] = getmTxPwr;
        }
        Log.d(TAG, "GET_TX_POWER_DONE succeeded.." + "tx= " + (mPwrResult / 8.0) + (getmTxPwr ? ",Pass" : ",Fail"));
        // Cleared before TX off so the tag from this item's NR read is not applied to the next
        // reading.
        mNrTxPower = "";
        sendTxOffCommand(item);
    }


    /**
     * Runs the delayed and cancellable steps; callers remove a pending id before re-sending it
     * where only one may be queued. Built with the no-argument constructor, it uses the looper of
     * the thread that constructs the service.
     */
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                // First step of band discovery; its acknowledgement is tagged set_fdd.
                case EVENT_SET_FDD:
                    String[] recvStr = {mMTK_STR_EWM_POLICY, RSP_Get_BANDINFO1};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_fdd");
                    break;
                case EVENT_STOP_AGING:
                    exitTest();
                    break;
                case EVENT_SET_RAT:
                    setRat();
                    break;
                case EVENT_SET_ECSRA:
                    recvStr = new String[]{mMTK_STR_EWM_POLICY, ""};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "set_ecsra");
                    break;
                // Only arms detection; the next modem status event does the work.
                case EVENT_DELAY_FOR_MD_REBOOT:
                    mdRebootDetected = true;
                    break;
                case EVENT_SET_URC:
                    setUrc();
                    break;
                case EVENT_SET_FLIGHT_MODE:
                    setFlightMode();
                    break;
                // No reading within 10 s: the item is scored as 0, which for a non-GSM item passes
                // only when its power is within 7 of 0.
                case EVENT_WAIT_URC_TIME_OUT:
                    messageHandler.removeMessages(EVENT_WAIT_URC_TIME_OUT);
                    Log.d(TAG, "WAIT_URC_TIME_OUT");
                    handleTxPowerResult(0);
                    break;
                // Reads CSRA; the reply goes to parseRatInfo.
                case EVENT_CHECK_RAT:
                    recvStr = new String[]{mMTK_STR_Get_RAT, mMTK_STR_RAT};
                    pendingAtCommand = recvStr;
                    sendAtCommand(recvStr, "rat_check");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports over the socket, as PA_AGING_BAND_ plus the item name, each item whose results slots
     * 0 and 1 are both false. Nothing is sent when the socket is absent or not connected.
     */
    public void sendBandFailures() {
        // report every band that failed in all rounds over the socket
        for (int i = 0; i < testItems.size(); i++) {
            VeldaZoItem item = testItems.get(i);
            boolean isPass = false;
            for (int round = 0; round < 2; round++) {
                if (item.results[round]) {
                    isPass = true;
                    break;
                }
            }
            if (!isPass) {
                if (mSocketClient != null && mSocketClient.isConnected()) {
                    mSocketClient.sendCommand("PA_AGING_BAND_" + item.name);
                }
            }
        }
    }

    /**
     * Drops the first 13 characters of each reply line and parses the first comma field as the
     * decimal CDMA mask; the last line wins, and a failed reply leaves the previous mask.
     */
    private void parseCdmaBandInfo(boolean hasException, String msgResult[]) {
        if (!hasException && msgResult != null) {
            for (String str: msgResult) {
                Log.d(TAG,"AT Rturn value : "+str);
                String tmStr = str.substring(13);
                String[] mStr = tmStr.split(",");
                cdmaBands = Long.parseLong(mStr[0]);
                Log.d(TAG,"GET_BAND_INFO CDMA"+cdmaBands);
            }
        } else {
            Log.d(TAG,"GET_BAND_INFO failed.... ");
        }
    }

    /**
     * Parses the GSM, WCDMA and LTE masks from the FDD band reply, then continues with EWMPOLICY
     * tagged set_tdd even when the reply failed.
     */
    private void parseGsmLteBandInfo(boolean hasException, String msgResult[]) {
        String tmpStr;
        String[] mStr;
        String mBand1 = "";
        String mBand2 = "";
        String mBand3 = "";
        String mBand4 = "0";
        String mBand5 = "";
        if (!hasException && msgResult != null) {
            for (String str: msgResult) {
                if (!useHexResponse) {
                    Log.d(TAG, "AT Rturn value : " + str);
                    tmpStr = str.substring(8);
                    mStr = tmpStr.split(",");
                    mBand1 = mStr[0];
                    mBand2 = mStr[1];
                    mBand3 = mStr[2];
                    mBand4 = mStr[3];
                    mBand5 = mStr[4];
                    gsmBands = Long.parseLong(mBand1);
                    wcdmaBands = Long.parseLong(mBand2);
                    // In the decimal form the fourth field is the upper 32 bits of the LTE mask;
                    // for example a third field 5 and fourth field 1 give 5 | (1 << 32) =
                    // 4294967301.
                    lteBands = Long.parseLong(mBand3) |(Long.parseLong(mBand4) << 32) ;
                    lteBigBands = Long.parseLong(mBand5);
                    Log.d(TAG, "GET_BAND_INFO GSM bands" + gsmBands);
                    Log.d(TAG, "GET_BAND_INFO WCDMA bands" + wcdmaBands);
                    Log.d(TAG, "GET_BAND_INFO LTE bands" + lteBands);
                    Log.d(TAG, "GET_BAND_INFO LTE big bands" + lteBigBands);
                } else {
                    Log.d(TAG, "AT Rturn value : " + str);
                    // In the hex form 9 characters are dropped, and in each field character 0 is
                    // skipped and characters 1 to 8 are one 8-digit hex word.
                    tmpStr = str.substring(9);
                    mStr = tmpStr.split(",");
                    mBand1 = mStr[0].substring(1, 9);
                    mBand2 = mStr[1].substring(1, 9);
                    // The second word is placed first so it becomes the high half: words 00000005
                    // then 00000001 give 0000000100000005, which is 4294967301; parseUnsignedLong
                    // accepts a top bit set in the high word.
                    mBand3 = mStr[2].substring(9, 17) + mStr[2].substring(1, 9);
                    // A third word, characters 17 to 24, is the big LTE mask only when present;
                    // otherwise the "0" default parses to 0.
                    if (mStr[2].length() >= 25) {
                        mBand4 = mStr[2].substring(17, 25);
                    }
                    gsmBands = Long.parseLong(mBand1, 16);
                    wcdmaBands = Long.parseLong(mBand2, 16);
                    lteBands = Long.parseUnsignedLong(mBand3, 16);
                    lteBigBands = Long.parseLong(mBand4, 16);
                    Log.d(TAG, "GET_BAND_INFO 1 LTE bands " + mBand3 + " Dec = " + lteBands);
                    Log.d(TAG, "GET_BAND_INFO 2 LTE bands big " + mBand4 + " Dec = " + lteBigBands);
                }
            }
        } else {
            Log.d(TAG,"GET_BAND_INFO failed.... ");
        }
        pendingAtCommand = new String[] {mMTK_STR_EWM_POLICY, ""};
        sendAtCommand(pendingAtCommand, "set_tdd");

    }

    /**
     * Parses the TDSCDMA mask from the second field of the TDD band reply after dropping 8
     * characters, then continues with ECBANDCFG tagged set_nr.
     */
    private void parseTdscdmaBandInfo(boolean hasException, String msgResult[]) {
        if (!hasException && msgResult != null) {
            for (String str: msgResult) {
                Log.d(TAG,"AT Rturn value : "+str);
                String tmStr = str.substring(8);
                String[] mStr = tmStr.split(",");
                tdscdmaBands = Long.parseLong(mStr[1]);
                // A TDSCDMA mask equal to the WCDMA mask is dropped to 0; for example both 1 gives
                // 0.
                if (wcdmaBands == tdscdmaBands) {
                    tdscdmaBands = 0;
                }
                Log.d(TAG,"GET_BAND_INFO TDSCDMA"+tdscdmaBands);
            }
        } else {
            Log.d(TAG,"GET_BAND_INFO failed.... ");
        }
        pendingAtCommand = new String[] {mMTK_STR_ERFTX_Get_BAND_INFO, mMTK_STR_ERFTX_Get_BAND_INFO_RSP};
        sendAtCommand(pendingAtCommand, "set_nr");
    }

    /**
     * Parses the NR masks from the fourth field after dropping 8 characters, with the same word
     * swap as the hex LTE parse: characters 9 to 16 are the high half, 1 to 8 the low half, and 17
     * to 24 the big mask. Continues with ECBANDCFG tagged get_cmda.
     */
    private void parseNrBandInfo(boolean hasException, String msgResult[]) {
        String tmpStr;
        String[] mStr;
        String mBand1 = "";
        String mBand2 = "";
        String mBand3 = "";

        if (!hasException && msgResult != null) {
            for (String str: msgResult) {
                Log.d(TAG,"AT Rturn value : "+str);
                tmpStr = str.substring(8);
                mStr = tmpStr.split(",");
                mBand1 = mStr[3].substring(1,9);
                mBand2 = mStr[3].substring(9,17);
                mBand3 = mStr[3].substring(17,25);
                mBand1 = mBand2 + mBand1;
                nrBands = Long.parseUnsignedLong(mBand1,16);
                nrBigBands = Long.parseLong(mBand3,16);
                Log.d(TAG, "GET_BAND_INFO 1 NR bands " + mBand1 + " Dec = " + nrBands);
                Log.d(TAG, "GET_BAND_INFO 2 NR bands big " + mBand3 + " Dec = " + nrBigBands);
            }
        } else {
            Log.d(TAG,"GET_BAND_INFO NR failed.... ");
        }
        pendingAtCommand = new String[] {mMTK_STR_ERFTX_Get_BAND_INFO, mMTK_STR_ERFTX_Get_BAND_INFO_RSP};
        sendAtCommand(pendingAtCommand, "get_cmda");
    }

    /**
     * Ends the whole test: notifies the socket peer, closes the socket, clears the running
     * property, then kills its own process. The kill does not pass through onDestroy, which is why
     * the socket and property are handled here.
     */
    private void exitTest() {
        if (mSocketClient != null && mSocketClient.isConnected()) {
            mSocketClient.sendCommand(EXIT_TEST);
        }
        if (mSocketClient != null) {
            mSocketClient.stop2();
            mSocketClient = null;
        }
        SystemPropertyUtil.setPaAgingRunning("false");
        android.os.Process.killProcess(mProcessId);
        Log.i(TAG, "exitTest done");
    }

    /**
     * Returns the SIM slot used for requests. If radio capability is switching, or the property is
     * empty, it returns -99; otherwise the property value minus 1, so "1" gives 0 and "2" gives 1.
     * A non-numeric value makes parseInt throw NumberFormatException.
     */
    public int getMajorSim() {
        boolean isCapabilitySwitching = false;
        Bundle msgResult = oemRilManager.requestForTelephonyEvent(0, EVENT_RF_GET_CAPABILITY_SWITCHING, null);
        if (msgResult != null) {
            try {
                isCapabilitySwitching = msgResult.getBoolean("isCapability");
                Log.d(TAG,"getMajorSim isCapabilitySwitching:"+isCapabilitySwitching);
            } catch(Exception e) {
                Log.d(TAG,"getMajorSim Exception e:"+e.toString());
            }
        }
        if(!isCapabilitySwitching) {
            String currMajorSim = SystemProperties.get(PROPERTY_RADIOCAP_SIM_SWITCH, "");
            if(currMajorSim == null || currMajorSim.equals("")) {
                Log.d(TAG,"[getMajorSim]: fail to get major SIM");
                return INVALID_MAJOR_SIM;
            } else {
                Log.d(TAG,"[getMajorSim] currMajorSim-1: "+(Integer.parseInt(currMajorSim)-1));
                return Integer.parseInt(currMajorSim)-1;
            }
        } else {
            Log.d(TAG,"[getMajorSim]: radio capability is switching");
            return INVALID_MAJOR_SIM;
        }
    }

    /**
     * Packs the strings into a Bundle as count, string0, string1 and so on, plus module when
     * given, and sends them as EVENT_onRequestForValueResp, the event the callback handles. A null
     * array sends nothing.
     */
    public void invokeOemRilRequestStrings(int phoneId, String[] oemRilCmds, String module) {
        Log.d(TAG, "invokeOemRilRequestStrings()");
        if (oemRilCmds == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("count", oemRilCmds.length);
        for (int i = 0; i < oemRilCmds.length; i++) {
            data.putString("string" + i, oemRilCmds[i]);
        }
        if (module != null) {
            data.putString("module", module);
        }
        oemRilManager.requestForTelephonyEvent(phoneId, EVENT_onRequestForValueResp, data);
    }

    /**
     * Sends a two-entry command, AT text and reply prefix, on the SIM from getMajorSim; atCmd
     * needs at least two entries. With a module tag the copy is sent; with an empty tag the
     * original array goes out without a module key.
     */
    private void sendAtCommand(String[] atCmd, String moudle) {
        Log.d(TAG, "send: "+atCmd[0]+",module:"+moudle);

        String[] oemRilCmds = new String[2];
        oemRilCmds[0] = atCmd[0];
        oemRilCmds[1] = atCmd[1];
        // The NR power query needs the EGMC reply prefix, which only the copy carries.
        if(atCmd[0].equals(mMTK_STR_ERFTX_NR_TXPOWER)) {
            Log.d(TAG, "Get NR tx power at here");
            oemRilCmds[1] = EGMC;
        }
        if (!moudle.equals(DEFAULT_STRING)) {
            invokeOemRilRequestStrings(getMajorSim(), oemRilCmds, moudle);
        } else {
            invokeOemRilRequestStrings(getMajorSim(), atCmd, null);
        }
    }

    /**
     * Returns null, so the service cannot be bound; it is driven by start intents and the local
     * socket.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets up the telephony link and the socket. The callback is registered before the TX power
     * and modem status requests whose replies it handles, and the feature flags are read before
     * any band parse uses them.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate1...");
        super.onCreate();
        useHexResponse = FeatureFlags.supportsEpbseh();
        oemRilManager = OplusTelephonyManager2.getInstance(this);
        oemRilManager.registerCallback(getPackageName(), telephonyCallback);
        mFactory = RfAgingHelper.getInstance(this);
        txPowerFetchState = new EnableFlag();
        oemRilManager.requestForTelephonyEvent(getMajorSim(), EVENT_RF_GET_TX_POWER, null);
        oemRilManager.requestForTelephonyEvent(getMajorSim(), EVENT_RF_GET_MODEM_STATUS, null);
        supportLteB28b = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.radio.pa_aging_for_lte_b28b");
        supportNrB28b = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.radio.pa_aging_for_nr_b28b");
        Log.d(TAG, "Support LTE B28B = " + supportLteB28b + "Support NR B28B = " + supportNrB28b);
        // Connects to the socket; aging begins only when START_AGING arrives on it.
        if (mSocketClient == null) {
            mSocketClient = new LocalSocketClient(SOCKET_NAME);
            mSocketClient.setListener(mSocketListener);
            mSocketClient.connect2();
        }
        SystemPropertyUtil.setPaAgingRunning("true");
    }

    /**
     * Closes the socket, unregisters the callback and clears the running property when the service
     * is destroyed normally.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (mSocketClient != null) {
            mSocketClient.stop2();
            mSocketClient = null;
        }
        oemRilManager.unregisterCallback(telephonyCallback);
        SystemPropertyUtil.setPaAgingRunning("false");
    }

    /**
     * Reads option_pa_per_channel_delay, default 20, into mPaBandAgingPerTime. START_NOT_STICKY
     * keeps the system from recreating the service after a kill unless new start requests are
     * pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                mPaBandAgingPerTime = intent.getIntExtra("option_pa_per_channel_delay", 20);
                Log.i(TAG, "mPaBandAgingPerTime set to " + mPaBandAgingPerTime);
            } catch (Exception e) {
                Log.d(TAG, "Extra fail.");
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Holds a value one above the slot getMajorSim returns; -99 marks no usable slot.
     */
    private static final String PROPERTY_RADIOCAP_SIM_SWITCH = "persist.vendor.radio.simswitch";
    private static final int INVALID_MAJOR_SIM = -99;
    private static final int EVENT_RF_GET_CAPABILITY_SWITCHING = 2015;

    /**
     * The two bands at or above 33 that isExtendedBand excludes.
     */
    private static final int LTEBand66 = 66;
    private static final int LTEBand65 = 65;

}
