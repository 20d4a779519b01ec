/*
 * Serves the quavofen settings screen. It turns a SIM slot into a subscription id, sends state,
 * TX/RX and antenna requests through DefaultRadioRequester, and reports parsed replies to an
 * AntennaInfoListener. Replies to requests it builds itself land on its main-looper handler, which
 * sends event 1000 to the state parser and events 1001 to 1006 to the TX/RX parser, tagged with
 * type 0 to 5. requestWithMessage, sendBooleanRequest and sendIntRequest pass the caller's Message
 * instead, so their replies skip this handler. It also formats antenna descriptions and derives
 * network type codes from the current data and voice types.
 */
package quavofen.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.oplus.telephony.RadioAsdivState;
import com.oplus.telephony.RadioTxRxInfo;

import garlatix.BandConfigUtil;
import app.engineer.telephony.OplusTelephonyReflect;
import app.radio.info.QuavofenStateInfo;
import radioinfo.RxChainInfo;
import radioinfo.TxInfo;
import app.radio.info.TxRxInfo;
import radio.util.NetworkType;

public class QuavofenSettingsHelper {

    /**
     * Used only by getNetworkTypes for its network type lookups.
     */
    private Context context;
    private AntennaInfoListener listener;
    private RadioRequester requester;
    /**
     * Runs on the main thread, so every listener callback from this helper happens there.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_GET_QUAVOFEN_STATE: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // Set before the first getInt, which unparcels the bundle and needs this
                    // loader to rebuild RadioAsdivState.
                    bundle.setClassLoader(QuavofenSettingsFragment.class.getClassLoader());
                    int result = bundle.getInt("result");
                    if (result != 0) {
                        // A failed read is only logged; the parcel is still parsed and, if
                        // present, reported.
                        logDebug("get quavofen state fail");
                    }
                    handleQuavofenState(bundle);
                }
                break;
                case EVENT_RADIO_TX_RX_INFO_VOICE1: {
                    // Each TX/RX event passes its TX_RX_INFO index, so event 1001 reports type 0
                    // and event 1006 reports type 5; the string is used only in the failure log.
                    handleTxRxBundle(msg.getData(),TX_RX_INFO_VOICE1,"RADIO_TX_RX_INFO_VOICE1");
                }
                break;
                case EVENT_RADIO_TX_RX_INFO_VOICE2: {
                    handleTxRxBundle(msg.getData(),TX_RX_INFO_VOICE2,"RADIO_TX_RX_INFO_VOICE2");
                }
                break;
                case EVENT_RADIO_TX_RX_INFO_DATA1: {
                    handleTxRxBundle(msg.getData(),TX_RX_INFO_DATA1,"RADIO_TX_RX_INFO_DATA1");
                }
                break;
                case EVENT_RADIO_TX_RX_INFO_DATA2: {
                    handleTxRxBundle(msg.getData(),TX_RX_INFO_DATA2,"RADIO_TX_RX_INFO_DATA2");
                }
                break;
                case EVENT_RADIO_TX_RX_INFO_SIGNAL: {
                    handleTxRxBundle(msg.getData(),TX_RX_INFO_SIGNAL,"RADIO_TX_RX_INFO_SIGNAL");
                }
                break;
                case EVENT_RADIO_TX_RX_INFO_SIGNAL2: {
                    handleTxRxBundle(msg.getData(),TX_RX_INFO_SIGNAL2,"RADIO_TX_RX_INFO_SIGNAL2");
                }
                break;
            }
        }
    };

    public QuavofenSettingsHelper(Context context, AntennaInfoListener listener) {
        this.context = context;
        this.listener = listener;
        this.requester = new DefaultRadioRequester();
    }

    private void handleTxRxBundle(Bundle bundle, int type, String log) {
        // A null bundle gives no callback at all, while a missing parcel reports null to the
        // listener.
        if (bundle == null) {
            return;
        }
        // Set before getInt for the same unparcelling reason as the state reply.
        bundle.setClassLoader(QuavofenSettingsHelper.class.getClassLoader());
        int result = bundle.getInt("result");
        if (result != 0) {
            // Failure is logged only; parsing continues with whatever the bundle holds.
            logDebug("get " + log + " fail");
        }
        updateTxRxInfo(type,bundle);
    }

    private static void logDebug(String msg) {
        Log.d("QUAVOFENSettingsHelper",msg);
    }

    /**
     * The four arrays are copied into QuavofenStateInfo in rat, sub, position, length order. A
     * missing parcel produces no callback.
     */
    private void handleQuavofenState(Bundle bundle){
        RadioAsdivState radioQuavofenState = bundle.getParcelable("keyObject");
        if (radioQuavofenState == null) {
            return;
        }
        QuavofenStateInfo info = new QuavofenStateInfo(radioQuavofenState.rat,radioQuavofenState.sub,
                radioQuavofenState.position,radioQuavofenState.length);
        logDebug("updateQuavofenStates radioQuavofenState:" + info.toString());
        listener.onQuavofenState(info);

    }

    private void updateTxRxInfo(int type,Bundle bundle){
        RadioTxRxInfo radioTxRxInfo = bundle.getParcelable("keyObject");
        if (radioTxRxInfo == null ) {
            // The listener is still told about the reply type, with info null, so onTxRxInfo must
            // accept null.
            listener.onTxRxInfo(type,null);
            return;
        }
        logDebug("updateTxRxInfo type:" + type + ",radioTxRxInfo:" + radioTxRxInfo.toString());
        // Copies the four RX chains and the TX block field by field, each valid flag ahead of its
        // data; getRxChain0 to getRxChain3 and getTx must return non-null objects here.
        TxRxInfo info = new TxRxInfo(radioTxRxInfo.getRxChain0Valid(),
                new RxChainInfo(radioTxRxInfo.getRxChain0().getIsRadioTurned(),
                        radioTxRxInfo.getRxChain0().getRxPwr(),
                        radioTxRxInfo.getRxChain0().getEcio(),
                        radioTxRxInfo.getRxChain0().getRscp(),
                        radioTxRxInfo.getRxChain0().getRsrp(),
                        radioTxRxInfo.getRxChain0().getPhase()),
                radioTxRxInfo.getRxChain1Valid(),
                new RxChainInfo(radioTxRxInfo.getRxChain1().getIsRadioTurned(),
                        radioTxRxInfo.getRxChain1().getRxPwr(),
                        radioTxRxInfo.getRxChain1().getEcio(),
                        radioTxRxInfo.getRxChain1().getRscp(),
                        radioTxRxInfo.getRxChain1().getRsrp(),
                        radioTxRxInfo.getRxChain1().getPhase()),
                radioTxRxInfo.getRxChain2Valid(),
                new RxChainInfo(radioTxRxInfo.getRxChain2().getIsRadioTurned(),
                        radioTxRxInfo.getRxChain2().getRxPwr(),
                        radioTxRxInfo.getRxChain2().getEcio(),
                        radioTxRxInfo.getRxChain2().getRscp(),
                        radioTxRxInfo.getRxChain2().getRsrp(),
                        radioTxRxInfo.getRxChain2().getPhase()),
                radioTxRxInfo.getRxChain3Valid(),
                new RxChainInfo(radioTxRxInfo.getRxChain3().getIsRadioTurned(),
                        radioTxRxInfo.getRxChain3().getRxPwr(),
                        radioTxRxInfo.getRxChain3().getEcio(),
                        radioTxRxInfo.getRxChain3().getRscp(),
                        radioTxRxInfo.getRxChain3().getRsrp(),
                        radioTxRxInfo.getRxChain3().getPhase()),
                radioTxRxInfo.getTxValid(),
                new TxInfo(radioTxRxInfo.getTx().getIsInTraffic(),
                        radioTxRxInfo.getTx().getTxPwr()));
        logDebug("updateTxRxInfo type:" + type + ",engineerRadioTxRxInfo:" + info.toString());
        listener.onTxRxInfo(type,info);
    }

    /**
     * The reply goes to the caller's Message. ratType is passed as the position argument, which
     * DefaultRadioRequester forwards to getAntForceStateByRat.
     */
    public void requestWithMessage(int simIndex, int ratType,Message message){
        int subId = getSubId(simIndex);
        requester.requestQuavofenState(subId,ratType,message);
    }

    /**
     * The requester call made here is requestTxRxInfo, which in DefaultRadioRequester runs
     * getQuavofenStates. Its reply comes back as EVENT_GET_QUAVOFEN_STATE.
     */
    public void requestQuavofenState(int simIndex,int ratType){
        int subId = getSubId(simIndex);
        Message msg = handler.obtainMessage(EVENT_GET_QUAVOFEN_STATE);
        requester.requestTxRxInfo(subId,ratType,msg);
    }

    /**
     * Builds "tech rat position"; for example techType 5, rat 3 and antPosValue 12 give "LTE 3
     * ANT: 2".
     */
    public String describeAntenna(int techType,int rat,int antPosValue){
        String techTypeStr = "";
        String ratStr = "";
        String antPosStr = "";
        ratStr += rat;
        switch (techType) {
            case TECH_TRX_1X:
                techTypeStr = "1X";
                break;
            case TECH_TRX_HDR:
                techTypeStr = "HDR";
                break;
            case TECH_TRX_GERAN:
                techTypeStr = "GERAN";
                break;
            case TECH_TRX_UMTS:
                techTypeStr = "UMTS";
                break;
            case TECH_TRX_TDSCDMA:
                techTypeStr = "TDSCDMA";
                break;
            case TECH_TRX_LTE:
                techTypeStr = "LTE";
                break;
            case TECH_TRX_NR5G:
                techTypeStr = "NR5G";
                break;
            default:
                // An unknown techType also clears the rat, so techType 9 with antPosValue 1 gives
                // "  ANT_DOWN" with two leading spaces.
                ratStr = "";
                break;
        }
        // ANT_UP to ANT_MIMO_UP share the values 0 to 3 with the TX_RX_INFO constants.
        switch (antPosValue) {
            case ANT_UP:
                antPosStr = "ANT_UP";
                break;
            case ANT_DOWN:
                antPosStr = "ANT_DOWN";
                break;
            case ANT_MIMO_DOWN:
                antPosStr = "ANT_MIMO_DOWN";
                break;
            case ANT_MIMO_UP:
                antPosStr = "ANT_MIMO_UP";
                break;
            // 255 matches its own case, so it never reaches the offset rule below, which would
            // print "ANT: 245".
            case ANT_POSITION_INVALID:
                logDebug("ANT Position Invalid!");
                antPosStr = "ANT: " + "Invalid";
                break;
            default:
                // Values 4 to 9 and negatives leave the position empty, so techType 5, rat 3 and
                // value 7 give "LTE 3 " with a trailing space.
                if (antPosValue < 10){
                    break;
                }
                // Values from 10 upward are shown minus 10, so 10 gives "ANT: 0".
                antPosStr = "ANT: " + (antPosValue - 10);
                break;
        }

        return (techTypeStr + " " + ratStr + " " + antPosStr);
    }


    // type[0] holds the network type code, type[1] the CDMA voice type code (-1 if none)
    public int[] getNetworkTypes(int simIndex) {
        // type[1] stays -1 unless the voice switch matches one of its CDMA cases.
        int[] type = new int[]{4, -1};
        int networktype = OplusTelephonyReflect.getNetworkType(context, simIndex);
        int voiceNetworkType = OplusTelephonyReflect.getVoiceNetworkType(context, simIndex);
        logDebug("getSimpleNetworkType() networkTypeData :" + networktype);
        // Maps the raw data network type code to a NetworkType code; any code not listed falls
        // back to LTE.
        switch (networktype) {
            case 5:
                type[0] = NetworkType.CDMA_1XEVDO.code;
                break;

            case 1:
            case 2:
            case 16:
                type[0] = NetworkType.GSM.code;
                break;

            case 3:
            case 8:
            case 9:
            case 15:
                type[0] = NetworkType.WCDMA.code;
                break;

            case 4:
            case 7:
                type[0] = NetworkType.CDMA.code;
                break;

            case 17:
                type[0] = NetworkType.TDSCDMA.code;
                break;

            case 20:
                type[0] = NetworkType.SUB6.code;
                break;

            case 6:
            case 12:
            case 14:
                type[0] = NetworkType.CDMA_1XEVDO.code;
                break;

            default:
                type[0] = NetworkType.LTE.code;
                break;
        }
        // The voice type is applied second and overrides type[0] for its GSM, WCDMA, TDSCDMA, LTE
        // and SUB6 cases, while its CDMA cases write type[1]. For example, data 13 with voice 4
        // gives type[0] LTE from the default and type[1] CDMA; data 20 with voice 1 ends with
        // type[0] GSM.
        switch (voiceNetworkType) {
            case 1:
            case 2:
            case 16:
                type[0] = NetworkType.GSM.code;
                break;

            case 3:
            case 8:
            case 9:
            case 15:
                type[0] = NetworkType.WCDMA.code;
                break;

            case 4:
            case 7:
                // A CDMA voice type leaves the type[0] chosen by the data switch in place.
                type[1] = NetworkType.CDMA.code;
                break;

            case 17:
                type[0] = NetworkType.TDSCDMA.code;
                break;

            case 13:
            case 18:
            case 19:
                type[0] = NetworkType.LTE.code;
                break;

            case 20:
                type[0] = NetworkType.SUB6.code;
                break;

            case 5:
            case 6:
            case 12:
            case 14:
                type[1] = NetworkType.CDMA_1XEVDO.code;
                break;

            default:
                break;
        }
        return type;
    }

    public int getSubId(int simIndex){
        // Uses BandConfigUtil here, while AntennaTestFixHelper uses SubscriptionUtils; both treat
        // Integer.MAX_VALUE as no subscription and fall back to the default id.
        int subid = BandConfigUtil.getFirstSubId(simIndex);
        if(subid == Integer.MAX_VALUE){
            subid = SubscriptionManager.getDefaultSubscriptionId();
        }
        return subid;
    }

    public void requestTxRxInfo(int simIndex,int ratType, int method) {
        Message msg = null;
        // method selects the reply event, 0 to 5 giving 1001 to 1006; any other value leaves msg
        // null and sends nothing.
        switch (method) {
            case TX_RX_INFO_VOICE1:
                msg = handler.obtainMessage(EVENT_RADIO_TX_RX_INFO_VOICE1);
                break;
            case TX_RX_INFO_VOICE2:
                msg = handler.obtainMessage(EVENT_RADIO_TX_RX_INFO_VOICE2);
                break;
            case TX_RX_INFO_DATA1:
                msg = handler.obtainMessage(EVENT_RADIO_TX_RX_INFO_DATA1);
                break;
            case TX_RX_INFO_DATA2:
                msg = handler.obtainMessage(EVENT_RADIO_TX_RX_INFO_DATA2);
                break;
            case TX_RX_INFO_SIGNAL:
                msg = handler.obtainMessage(EVENT_RADIO_TX_RX_INFO_SIGNAL);
                break;
            case TX_RX_INFO_SIGNAL2:
                msg = handler.obtainMessage(EVENT_RADIO_TX_RX_INFO_SIGNAL2);
                break;
            default:
                break;
        }
        if (msg != null) {
            int subId = getSubId(simIndex);
            // Goes through requestSarBack, which DefaultRadioRequester forwards to getTxRxInfo.
            requester.requestSarBack(subId,ratType,msg);
        }
    }

    public void sendBooleanRequest(int simIndex,int ratType, boolean value, Message msg) {
        int subId = getSubId(simIndex);
        int state = 0;
        if (value) {
            state = 1;
        } else {
            state = 0;
        }
        // value is sent as 1 or 0 in the mode slot, with ratType in the position slot; the reply
        // goes to msg.
        requester.setAntennaPosition(subId,ratType,state,msg);
    }

    public void sendIntRequest(int simIndex,int type, int antPosValue, Message msg) {
        int subId = getSubId(simIndex);
        // The slot is mapped to a subscription id and the caller's msg receives the reply.
        requester.setAntennaMode(subId,type,antPosValue,msg);
    }

    /**
     * Event ids: 1000 is the quavofen state reply and 1001..1006 are the TX/RX replies. They must
     * stay distinct within this handler.
     */
    private static final int BASE = 1000;
    static final int TX_RX_INFO_VOICE1 = 0;
    static final int TX_RX_INFO_VOICE2 = 1;
    static final int TX_RX_INFO_DATA1 = 2;
    static final int TX_RX_INFO_DATA2 = 3;
    static final int TX_RX_INFO_SIGNAL = 4;
    static final int TX_RX_INFO_SIGNAL2 = 5;
    /**
     * Antenna position values reuse the TX_RX_INFO numbers 0 to 3, so changing one set changes the
     * other.
     */
    static final int ANT_UP = TX_RX_INFO_VOICE1;
    static final int ANT_DOWN = TX_RX_INFO_VOICE2;
    static final int ANT_MIMO_DOWN = TX_RX_INFO_DATA1;
    static final int ANT_MIMO_UP = TX_RX_INFO_DATA2;
    /**
     * describeAntenna matches this before its 10-and-above offset rule.
     */
    static final int ANT_POSITION_INVALID = 255;
    private static final int TECH_TRX_GERAN = 2;
    private static final int TECH_TRX_UMTS = 3;
    private static final int TECH_TRX_TDSCDMA = 4;
    private static final int TECH_TRX_1X = 0;
    private static final int TECH_TRX_HDR = 1;
    private static final int TECH_TRX_LTE = 5;
    private static final int TECH_TRX_NR5G = 6;

    /**
     * TX/RX event ids are BASE + 1 plus the TX_RX_INFO index, so SIGNAL (4) becomes 1005.
     */
    private static final int EVENT_RADIO_TX_RX_INFO_BASE = BASE + 1;
    private static final int EVENT_RADIO_TX_RX_INFO_VOICE1 = EVENT_RADIO_TX_RX_INFO_BASE + TX_RX_INFO_VOICE1;
    private static final int EVENT_RADIO_TX_RX_INFO_VOICE2 = EVENT_RADIO_TX_RX_INFO_BASE + TX_RX_INFO_VOICE2;
    private static final int EVENT_RADIO_TX_RX_INFO_DATA1 = EVENT_RADIO_TX_RX_INFO_BASE + TX_RX_INFO_DATA1;
    private static final int EVENT_RADIO_TX_RX_INFO_DATA2 = EVENT_RADIO_TX_RX_INFO_BASE + TX_RX_INFO_DATA2;
    private static final int EVENT_RADIO_TX_RX_INFO_SIGNAL = EVENT_RADIO_TX_RX_INFO_BASE + TX_RX_INFO_SIGNAL;
    private static final int EVENT_RADIO_TX_RX_INFO_SIGNAL2 = EVENT_RADIO_TX_RX_INFO_BASE + TX_RX_INFO_SIGNAL2;

    private static final int EVENT_GET_QUAVOFEN_STATE = BASE + 0;
}
