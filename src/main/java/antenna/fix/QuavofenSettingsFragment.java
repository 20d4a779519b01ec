/*
 * Runs an engineering screen that reads and sets a modem antenna feature and shows live RF
 * measurements for each SIM and for NR. Polling runs on main-looper Handlers: each one sends a
 * request through requestForTelephonyEvent, the registered callback receives the reply and stores
 * it in fields, and while mPolling is true the reply path re-arms that poll one second later. A
 * separate one-second runnable turns the stored results into text for the TextViews and for an
 * optional draggable overlay. Views must be bound in onCreateView and the telephony wrapper
 * obtained in onActivityCreated before onResume starts polling. While the overlay is shown, pause
 * and stop leave polling running.
 */
package antenna.fix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import garlatix.BandConfigUtil;
import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.android.internal.telephony.OplusTxRxInfo;
import com.oplus.engineernetwork.R;
import app.engineer.telephony.OplusTelephonyManager2;
import app.engineer.telephony.OplusTelephonyReflect;
import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * Holds no request state beyond its fields; every handler runs on the main looper, while the
 * telephony callback writes result fields and schedules handler messages.
 */
public class QuavofenSettingsFragment extends Fragment {
    private static final String TAG = "OplusQUAVOFENSettingsFragment";
    /**
     * Index 0 holds the sysMode sent with the SIM1 data request and index 1 the voice sysMode, or
     * -1 if there is none. mGetTxRxInfoHandler writes it before each request, and the callback
     * reads it later to decide which field a reply fills.
     */
    private int[] mRadioTypeSim1;
    /**
     * SIM2 counterpart of mRadioTypeSim1, written by mGetTxRxInfoHandlerPhone2 and read by
     * handleSim2TxRx and the tx_rx_voice2 branch of the callback.
     */
    private int[] mRadioTypeSim2;
    private TextView mRfInfoText;
    private TextView mRfInfoText1;
    private TextView mRfInfoText5G;
    private TextView mRfInfoText5G1;
    /**
     * The plain state views show the non-NR state line for slot 0 and slot 1, and the 5G1 and 5G2
     * views show the NR line, as sorted by dealWithQuavofenState. updateUi copies all four from
     * the state arrays every second.
     */
    private TextView mQUAVOFENStateText;
    private TextView mQUAVOFENStateText5G1;
    private TextView mQUAVOFENStateText2;
    private TextView mQUAVOFENStateText5G2;
    private Button mfix234GButton;
    private Button mfix5GButton;
    private Button mShowFrameButton;
    private Button mCloseFrameButton;
    /**
     * Shows the result of the last GET_QUAVOFEN reply. A click sends a SET with the new checked
     * state, and the reply to that SET triggers another GET, which sets the toggle again.
     */
    private ToggleButton mEnableDisable;
    /**
     * Raw, unsplit text of the last successful state reply. It is used only as the first part of
     * the overlay text.
     */
    private String mQUAVOFENState_TXT;
    /**
     * Copy of the latest NR text made by updateNrInfo. The overlay reads this copy because
     * updateUi resets mRFInfo_TXT to empty every second.
     */
    private String mRfInfo5G_TXT = "";
    private Context mContext;
    private OplusTelephonyManager2 mOplusTelephonyManager2;
    private boolean mSim1Exist;
    private boolean mSim2Exist;
    /**
     * While true, onPause and onStop skip stopping the polls, so the overlay keeps updating when
     * the fragment is not visible.
     */
    private boolean mIsFloatShow = false;
    /**
     * Written on the main thread by the start and stop methods and read in the telephony callback
     * before it re-arms a poll. Being volatile, the callback sees the latest value.
     */
    private volatile boolean mPolling = false;
    private TextView mFloatText;
    private SubscriptionManager mSubscriptionManager;
    /**
     * Both flags are read once, when the class loads, from the RF configuration bits. They decide
     * which MIMO entries the two context menus offer.
     */
    private static final boolean drxMimoSupported = BandConfigUtil.isRfBitSet(5);
    private static final boolean prxMimoSupported = BandConfigUtil.isRfBitSet(4);
    /**
     * Phone index of the default data subscription, read once in onActivityCreated. It picks the
     * phone the NR request is sent to, the NR heading, and the NR TextView that receives the text.
     */
    private int mDataPhoneId;
    /**
     * Set in onActivityCreated before any poll starts. When false, the NR views and button are
     * hidden and the NR poll is neither started nor removed.
     */
    private boolean nr5gSupported;
    /**
     * Its handleMessage does nothing. The handler exists only to run the posted mUpdateFrame
     * runnable on the main looper.
     */
    Handler uihandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * These ids name messages for the local handlers only. Unlike the ids further down, none of
     * them is sent to the telephony layer.
     */
    private static final int EVENT_GET_QUAVOFEN_STATE = 0x64;
    private static final int EVENT_GET_QUAVOFEN_ENABLE_STATE_DONE = 0x65;

    private static final int EVENT_GET_TX_RX_INFO = 0x12d;
    private static final int EVENT_SIM2_GET_TX_RX_INFO = 0x130;
    private static final int EVENT_GET_5G_TX_RX_INFO = 0x133;
    private static final int EVENT_UPDATE_NR_INFO = 0x134;

    // telephony event ids used both for requests and for the callback reports
    private static final int EVENT_NR_GET_TX_RX_INFO = 2003;
    /**
     * One request id serves both set and get of the feature. The reply carries the same id, and
     * its "module" string tells the two apart.
     */
    private static final int REQUEST_OPLUS_SET_QUAVOFEN_ENABLE_STATE = 5005;
    /**
     * Shared by every SIM1 and SIM2, data and voice TX/RX request. Replies come back under this id
     * and are routed by their "module" string.
     */
    private static final int REQUEST_OPLUS_TX_RX_INFO_DONE = 5006;
    /**
     * Request id for the feature state poll. The reply arrives in the callback under the same id.
     */
    private static final int EVENT_GET_QUAVOFEN_STATE_DONE = 5015;

    // modem system modes used as "sysMode"
    private static final int TYPE_1X = 1;
    private static final int TYPE_EVDO = 2;
    private static final int TYPE_GSM = 4;
    private static final int TYPE_WCDMA = 5;
    private static final int TYPE_LTE = 8;
    private static final int TYPE_TDSCDMA = 9;
    private static final int TYPE_NR = 12;

    /**
     * Module strings sent in the bundle by sendQuavofenCommand and compared against the "module"
     * of REQUEST_OPLUS_SET_QUAVOFEN_ENABLE_STATE replies.
     */
    private static final String SET_QUAVOFEN = "set_quavofen";
    private static final String GET_QUAVOFEN = "get_quavofen";
    private static final int EnableQuavofen = 1;

    /**
     * Phone index for state, set, get and SIM1 requests. It is never reassigned in this class;
     * SIM2 and some NR requests pass 1 directly.
     */
    private int mPhoneId = 0;

    /**
     * Latest TX/RX result per radio type for SIM1. A data reply fills the field for its sysMode
     * and clears the rest, a voice reply can fill the 1x or EVDO field, and buildRfInfoText prints
     * a block for each non-null field whose chain 0 is valid.
     */
    OplusTxRxInfo mOplus1xIF = null;
    OplusTxRxInfo mOplusEvdoIF = null;
    OplusTxRxInfo mOplusGsmIF1 = null;
    OplusTxRxInfo mOplusUmtsIF1 = null;
    OplusTxRxInfo mOplusLteIF1 = null;
    OplusTxRxInfo mOplusTdIF1 = null;
    OplusTxRxInfo mOplus5GIF = null;

    /**
     * SIM2 fields, filled by handleSim2TxRx and the tx_rx_voice2 branch. mOplusEvdoIF1 is the one
     * written for SIM2 EVDO.
     */
    OplusTxRxInfo mOplus1xIF2 = null;
    OplusTxRxInfo mOplusEvdoIF1 = null;
    OplusTxRxInfo mOplusGsmIF2 = null;
    OplusTxRxInfo mOplusUmtsIF2 = null;
    OplusTxRxInfo mOplusLteIF2 = null;
    OplusTxRxInfo mOplusTdIF2 = null;

    /**
     * Index 0 is slot 0 and index 1 is slot 1. Non-NR lines go in mQUAVOFENState and NR lines in
     * mQUAVOFENState_5G. Starting with empty strings lets updateUi set text before the first
     * reply.
     */
    private String[] mQUAVOFENState = {"", ""};
    private String[] mQUAVOFENState_5G = {"", ""};

    /**
     * Scratch text shared by updateNrInfo, which writes the NR block here, and updateUi, which
     * resets it to empty on each refresh.
     */
    private String mRFInfo_TXT = "";


    /**
     * Self-rescheduling one-second UI refresh. It is stopped only by removeCallbacks in
     * stopGetQuavofenState.
     */
    Runnable mUpdateFrame = new Runnable() {
        @Override
        public void run() {
            // Formats only what the callback last stored; the runnable never sends a request
            // itself.
            buildRfInfoText();
            uihandler.postDelayed(mUpdateFrame, 1000);
        }
    };

    /**
     * Sum of the raw NR Tx power and the four raw RSRP values. It is used only as a zero check in
     * updateNrInfo.
     */
    private int mTotalPower = 0;
    /**
     * Sends the NR TX/RX request and later formats its reply. Both steps run on the main looper,
     * so updateNrInfo can set TextViews.
     */
    private Handler mFiveGHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_GET_5G_TX_RX_INFO:
                    Log.d(TAG, "FiveGHandler EVENT_UPDATE_NR_INFO DataId" + mDataPhoneId);
                    Bundle bundle = new Bundle();
                    int dataIdx = mDataPhoneId;
                    // The bundle keys are read by the telephony layer. dataId is sent as 0
                    // whichever phone is chosen below.
                    bundle.putInt("rat", 6);
                    bundle.putInt("dataId", 0);
                    // A data phone of 0 sends to mPhoneId, which is 0; any other value sends to
                    // phone 1. The reply arrives as EVENT_NR_GET_TX_RX_INFO in the callback.
                    if (dataIdx == 0){
                        mOplusTelephonyManager2.requestForTelephonyEvent(mPhoneId, EVENT_NR_GET_TX_RX_INFO, bundle);
                    } else {
                        mOplusTelephonyManager2.requestForTelephonyEvent(1, EVENT_NR_GET_TX_RX_INFO, bundle);
                    }
                    break;
                // Queued by the callback after it stores a new NR result. updateNrInfo then
                // formats it and re-arms the request.
                case EVENT_UPDATE_NR_INFO:
                    updateNrInfo();
                    break;
            }
        }
    };

    /**
     * Drives the state poll and applies the enable state to the toggle, both on the main looper.
     */
    private Handler mGetQuavoFenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage:" + msg.what);
            Bundle bundle;
            switch (msg.what) {
                // Sends the state request with rat 0. The reply comes to the callback as
                // EVENT_GET_QUAVOFEN_STATE_DONE, which re-arms this message.
                case EVENT_GET_QUAVOFEN_STATE:
                    bundle = new Bundle();
                    bundle.putInt("rat", 0);
                    mOplusTelephonyManager2.requestForTelephonyEvent(mPhoneId, EVENT_GET_QUAVOFEN_STATE_DONE, bundle);
                    break;
                // msg.obj holds the Boolean the callback built from the GET reply. The null check
                // skips the update when the view is not bound.
                case EVENT_GET_QUAVOFEN_ENABLE_STATE_DONE:
                    boolean enable = (boolean) msg.obj;
                    if(null != mEnableDisable) {
                        mEnableDisable.setChecked(enable);
                    }
            }
        }
    };

    /**
     * Builds and sends the SIM1 data and voice requests. Their replies arrive in the callback as
     * REQUEST_OPLUS_TX_RX_INFO_DONE.
     */
    private Handler mGetTxRxInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mGetTxRxInfoHandler msg = " + msg.what);
            AsyncResult ar = (AsyncResult) msg.obj;

            Bundle bundle;
            switch (msg.what) {
                case EVENT_GET_TX_RX_INFO:
                    // The network types are re-read on every poll, so a RAT change shows up within
                    // about a second. The array is replaced before the requests go out, and the
                    // replies are matched against it.
                    mRadioTypeSim1 = getNetworkTypes(0);
                    Log.d(TAG, "mGetTxRxInfoHandler mRadioTypeSim1[0]=" + mRadioTypeSim1[0]);
                    bundle = new Bundle();
                    // The data request always goes out; its "tx_rx_data" module routes the reply
                    // to handleSim1TxRx.
                    bundle.putInt("sysMode", mRadioTypeSim1[0]);
                    bundle.putString("module", "tx_rx_data");
                    mOplusTelephonyManager2.requestForTelephonyEvent(mPhoneId,
                            REQUEST_OPLUS_TX_RX_INFO_DONE, bundle);
                    Log.d(TAG,"EVENT_GET_TX_RX_INFO mRadioTypeSim1[0]12");
                    // A voice request is added only when a voice sysMode was found and it differs
                    // from the data one. Example: data TYPE_LTE (8) with voice TYPE_1X (1) sends
                    // two requests, while data and voice both 1x send only the data request.
                    if ((mRadioTypeSim1[1] != -1) && (mRadioTypeSim1[1] != mRadioTypeSim1[0])) {
                        bundle = new Bundle();
                        bundle.putInt("sysMode", mRadioTypeSim1[1]);
                        bundle.putString("module", "tx_rx_voice");
                        mOplusTelephonyManager2.requestForTelephonyEvent(mPhoneId,
                                REQUEST_OPLUS_TX_RX_INFO_DONE, bundle);
                    }
                    break;
            }
        }
    };

    /**
     * SIM2 version of mGetTxRxInfoHandler, started only in a multi-SIM mode by
     * startGetQuavofenState.
     */
    @SuppressLint("HandlerLeak")
    private Handler mGetTxRxInfoHandlerPhone2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mGetTxRxInfoHandlerPhone2 msg = " + msg.what);
            AsyncResult ar = (AsyncResult) msg.obj;

            Bundle bundle;
            switch (msg.what) {
                case EVENT_SIM2_GET_TX_RX_INFO:
                    // Reads phone 1's types; index 1 stays -1 unless the voice type is in the 1x
                    // or EVDO family.
                    mRadioTypeSim2 = getNetworkTypes(1);
                    Log.d(TAG, "mGetTxRxInfoHandlerPhone2 mRadioTypeSim2[0]=" + mRadioTypeSim2[0]);
                    bundle = new Bundle();
                    bundle.putInt("sysMode", mRadioTypeSim2[0]);
                    bundle.putString("module", "tx_rx_data2");
                    // SIM2 requests go to phone 1 and use the modules ending in 2. These route the
                    // replies to handleSim2TxRx and the SIM2 voice fields.
                    mOplusTelephonyManager2.requestForTelephonyEvent(1,
                            REQUEST_OPLUS_TX_RX_INFO_DONE, bundle);
                    if ((mRadioTypeSim2[1] != -1) && (mRadioTypeSim2[1] != mRadioTypeSim2[0])) {
                        bundle = new Bundle();
                        bundle.putInt("sysMode", mRadioTypeSim2[1]);
                        bundle.putString("module", "tx_rx_voice2");
                        mOplusTelephonyManager2.requestForTelephonyEvent(1,
                                REQUEST_OPLUS_TX_RX_INFO_DONE, bundle);
                    }
                    break;
            }
        }
    };


    /**
     * Both listeners only toggle the overlay. Polling is not touched, so the overlay shows data
     * only while polling runs.
     */
    private View.OnClickListener showFloat = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "onClick show float!");
            showFloatFrame();
        }
    };

    private View.OnClickListener closeFloat = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "onClick hide float!");
            removeFloatFrame();
        }
    };

    /**
     * Only "dsds", "dsda" and "tsts" count as multi-SIM. Any other value, or a null config,
     * returns false, and then the SIM2 poll is neither started nor removed by the start and stop
     * methods.
     */
    private boolean isDsdsMode() {
        String dualSimMode = SystemPropertyUtil.getMultiSimConfig();

        if (dualSimMode == null) {
            return false;
        }

        return dualSimMode.equals("dsds") ||
                dualSimMode.equals("dsda") ||
                (dualSimMode.equals("tsts"));
    }

    /**
     * Both bounds are exclusive and apply after dividing by ten. A raw -1100 becomes -110.0 and
     * passes, while a raw -2000 becomes -200.0 and fails.
     */
    private boolean isValidRsrp(double rsrp) {
        if ((rsrp < 100) && rsrp > -200)
            return true;
        return false;
    }

    /**
     * Guarded by mIsFloatShow, so a second call, or a call with no overlay, does nothing.
     */
    private void removeFloatFrame() {
        Log.d(TAG, "removeFloatFrame mIsFloatShow:" + mIsFloatShow);
        if (mIsFloatShow == true) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            try {
                // An exception from removeView is only logged, and the flag below is still
                // cleared, so a later showFloatFrame adds a fresh view.
                wm.removeView(mFloatText);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            mIsFloatShow = false;
        }
    }

    /**
     * Formats the stored NR result into the NR TextView for the data phone and re-arms the NR
     * request. It runs from mFiveGHandler after the callback stores a successful result.
     */
    private void updateNrInfo() {
        Log.d(TAG, "EVENT_NR_GET_TX_RX_INFO_DATA_DONE");
        StringBuilder infoPhone = new StringBuilder("");
        // The sum is reset on each call, so it reflects only this result.
        mTotalPower = 0;
        if (mOplus5GIF != null) {
            // The heading follows mDataPhoneId, the same index used to pick the target phone in
            // mFiveGHandler.
            if (mDataPhoneId == 0) {
                infoPhone.append("NR5G1 :\n");
            } else {
                infoPhone.append("NR5G2 :\n");
            }
            Log.d(TAG, "mOplus5GIF.getTx().getIsInTraffic() == " + mOplus5GIF.getTx().getIsInTraffic());
            // Tx power is printed only while in traffic. Raw values are tenths of a dBm, so a raw
            // 230 shows as 23.0dbm. The raw value still goes into the sum either way.
            if (mOplus5GIF.getTx().getIsInTraffic() == 1) {
                infoPhone.append("Tx power: " +
                        (double) mOplus5GIF.getTx().getTxPwr() / 10 + "dbm\n");
                Log.d(TAG, "mOplus5GIF.OplusTxInfo.mTxPwr = " + mOplus5GIF.getTx().getTxPwr());
            } else {
                Log.d(TAG, "mOplus5GIF.OplusTxInfo.mTxPwr = 0");
                infoPhone.append("Tx power: " + "\n");
            }
            mTotalPower += mOplus5GIF.getTx().getTxPwr();

            // Raw values below -2559 leave the line blank; for example, a raw -985 prints as
            // -98.5dbm. The same threshold is used for every chain here and in buildRfInfoText.
            if (mOplus5GIF.getRxChain0().getRsrp() >= -2559) {
                infoPhone.append("RX0 -> RSRP : " +
                (double) mOplus5GIF.getRxChain0().getRsrp() / 10 + "dbm\n");
            } else {
                infoPhone.append("RX0 -> RSRP :" + "\n");
            }
            mTotalPower += mOplus5GIF.getRxChain0().getRsrp();
            Log.d(TAG, "mOplus5GIF.mRxChain0.mRsrp = " + mOplus5GIF.getRxChain0().getRsrp());

            if (mOplus5GIF.getRxChain1().getRsrp() >= -2559) {
                infoPhone.append("RX1 -> RSRP : " +
                (double) mOplus5GIF.getRxChain1().getRsrp() / 10 + "dbm\n");
            } else {
                infoPhone.append("RX1 -> RSRP :" + "\n");
            }
            mTotalPower += mOplus5GIF.getRxChain1().getRsrp();
            Log.d(TAG, "mOplus5GIF.mRxChain1.mRsrp = " + mOplus5GIF.getRxChain1().getRsrp());

            if (mOplus5GIF.getRxChain2().getRsrp() >= -2559) {
                infoPhone.append("RX2 -> RSRP : " +
                (double) mOplus5GIF.getRxChain2().getRsrp() / 10 +
                "dbm\n");
            } else {
                infoPhone.append("RX2 -> RSRP :" + "\n");
            }
            mTotalPower += mOplus5GIF.getRxChain2().getRsrp();
            Log.d(TAG, "mOplus5GIF.mRxChain2.mRsrp = " + mOplus5GIF.getRxChain2().getRsrp());

            if (mOplus5GIF.getRxChain3().getRsrp() >= -2559) {
                infoPhone.append("RX3 -> RSRP : " +
                (double) mOplus5GIF.getRxChain3().getRsrp() / 10 + "dbm\n");
            } else {
                infoPhone.append("RX3 -> RSRP :" + "\n");
            }
            mTotalPower += mOplus5GIF.getRxChain3().getRsrp();
            Log.d(TAG, "mOplus5GIF.mRxChain3.mRsrp = " + mOplus5GIF.getRxChain3().getRsrp());
        } else {
            Log.d(TAG, "EVENT_NR_GET_TX_RX_INFO_DATA_DONE mOplus5GIF == NULL");
        }
        // A zero sum clears the text, and that includes the null-result case, where nothing was
        // added. Example: Tx 0 with all four RSRP at 0 gives 0 and an empty display, while RSRP
        // -985 on RX0 keeps the text.
        if (mTotalPower != 0) {
            mRFInfo_TXT = infoPhone.toString();
        } else
            mRFInfo_TXT = "";
        // Keeps a copy for the overlay, because updateUi clears mRFInfo_TXT.
        mRfInfo5G_TXT = mRFInfo_TXT;
        if (mDataPhoneId == 0) {
            mRfInfoText5G.setText(mRFInfo_TXT);
        } else {
            mRfInfoText5G1.setText(mRFInfo_TXT);
        }
        // This re-arm keeps the NR poll going after each successful reply. The hasMessages check
        // leaves at most one pending request even if the exception path also re-armed it.
        if (mPolling && !mFiveGHandler.hasMessages(EVENT_GET_5G_TX_RX_INFO)) {
            mFiveGHandler.sendEmptyMessageDelayed(EVENT_GET_5G_TX_RX_INFO, 1000);
        }
    }

    /**
     * Packs status, num and module into one bundle and sends it under
     * REQUEST_OPLUS_SET_QUAVOFEN_ENABLE_STATE; the garlatix argument becomes "status". Callers
     * send status 8 with num 1 for GET_QUAVOFEN, status 7 with num 1 or 0 for the toggle, and 24
     * or 23 with num 0 to 3 from the context menus.
     */
    private void sendQuavofenCommand(String reqModule, int phoneId,int garlatix,int num){
        Bundle bundle = new Bundle();
        bundle.putInt("status", garlatix);
        bundle.putInt("num", num);
        bundle.putString("module", reqModule);
        mOplusTelephonyManager2.requestForTelephonyEvent(phoneId,
                REQUEST_OPLUS_SET_QUAVOFEN_ENABLE_STATE, bundle);
    }

    /**
     * Stores a SIM2 data reply in the field that matches the data sysMode of the last poll and
     * clears all other SIM2 fields. That includes 1x and EVDO entries filled by a voice reply,
     * which the following voice reply fills again.
     */
    private void handleSim2TxRx(OplusTxRxInfo mLteDataIF2){
        Log.d(TAG,"mRadioTypeSim2[0]: "+mRadioTypeSim2[0] + ",oplusTxRxInfo:"+mLteDataIF2);
        switch (mRadioTypeSim2[0]) {
            case TYPE_1X:
                mOplus1xIF2 = mLteDataIF2;
                mOplusGsmIF2 = null;
                mOplusUmtsIF2 = null;
                mOplusEvdoIF1 = null;
                mOplusTdIF2 = null;
                mOplusLteIF2 = null;
                break;
            case TYPE_EVDO:
                mOplusEvdoIF1 = mLteDataIF2;
                mOplusGsmIF2 = null;
                mOplusUmtsIF2 = null;
                mOplus1xIF2 = null;
                mOplusTdIF2 = null;
                mOplusLteIF2 = null;
                break;
            case TYPE_GSM:
                mOplusGsmIF2 = mLteDataIF2;
                mOplusUmtsIF2 = null;
                mOplus1xIF2 = null;
                mOplusEvdoIF1 = null;
                mOplusTdIF2 = null;
                mOplusLteIF2 = null;
                break;
            case TYPE_WCDMA:
                mOplusUmtsIF2 = mLteDataIF2;
                mOplusGsmIF2 = null;
                mOplus1xIF2 = null;
                mOplusEvdoIF1 = null;
                mOplusTdIF2 = null;
                mOplusLteIF2 = null;
                break;
            case TYPE_LTE:
                mOplusLteIF2 = mLteDataIF2;
                mOplusGsmIF2 = null;
                mOplusUmtsIF2 = null;
                mOplus1xIF2 = null;
                mOplusEvdoIF1 = null;
                mOplusTdIF2 = null;
                break;
            case TYPE_TDSCDMA:
                mOplusTdIF2 = mLteDataIF2;
                mOplusGsmIF2 = null;
                mOplusUmtsIF2 = null;
                mOplus1xIF2 = null;
                mOplusEvdoIF1 = null;
                mOplusLteIF2 = null;
                break;
            // A sysMode without a case here, such as TYPE_NR, clears every SIM2 field, so
            // buildRfInfoText shows no SIM2 block.
            default:
                mOplusLteIF2 = null;
                mOplusGsmIF2 = null;
                mOplusUmtsIF2 = null;
                mOplus1xIF2 = null;
                mOplusEvdoIF1 = null;
                mOplusTdIF2 = null;
                break;
        }
        // Re-arms the SIM2 poll one second after each data reply, but only while polling and when
        // none is already queued.
        if (mPolling && !mGetTxRxInfoHandlerPhone2.hasMessages(EVENT_SIM2_GET_TX_RX_INFO)) {
            mGetTxRxInfoHandlerPhone2.sendEmptyMessageDelayed(EVENT_SIM2_GET_TX_RX_INFO, 1000);
        }
    }

    // [0] is the sys mode for data, [1] the sys mode for voice (-1 if none)
    private int[] getNetworkTypes(int phoneId) {
        // Starts from LTE with no voice type, so an unknown data type still yields an LTE request
        // and no voice request.
        int[] mPhoneTypes = {TYPE_LTE, -1};
        // Both types are read for the given phone through the reflection helper; only the data
        // type is logged.
        int dataNetworkType = OplusTelephonyReflect.getNetworkType(mContext,phoneId);
        int voiceNetworkType = OplusTelephonyReflect.getVoiceNetworkType(mContext,phoneId);
        Log.d(TAG, "getSimpleNetworkType() networkTypeData :" + dataNetworkType);

        // Named TelephonyManager constants map to the modem sysModes above. The numeric codes
        // 0x0d, 0x12 and 0x13 map to TYPE_LTE, 0x11 to TYPE_TDSCDMA and 0x14 to TYPE_NR.
        switch (dataNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                mPhoneTypes[0] = TYPE_GSM;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mPhoneTypes[0] = TYPE_WCDMA;
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                mPhoneTypes[0] = TYPE_1X;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                mPhoneTypes[0] = TYPE_EVDO;
                break;

            // Listing these three LTE codes has the same result as the default case.
            case 0x0d:
            case 0x12:
            case 0x13:
                mPhoneTypes[0] = TYPE_LTE;
                break;

            case 0x11:
                mPhoneTypes[0] = TYPE_TDSCDMA;
                break;
            case 0x14:
                mPhoneTypes[0] = TYPE_NR;
                break;
            default:
                mPhoneTypes[0] = TYPE_LTE;
                break;
        }
        // Only the 1x and EVDO family cases write index 1. The other listed voice cases write
        // index 0 and replace the data sysMode chosen above, and an unlisted voice type leaves
        // both entries unchanged. Example: data code 0x0d with a GSM voice type returns {TYPE_GSM,
        // -1}.
        switch (voiceNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                mPhoneTypes[0] = TYPE_GSM;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mPhoneTypes[0] = TYPE_WCDMA;
                break;

            // Here a CDMA or 1xRTT voice type sets index 1, which makes the SIM handlers send a
            // separate tx_rx_voice request when data is not also 1x.
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                mPhoneTypes[1] = TYPE_1X;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                mPhoneTypes[1] = TYPE_EVDO;
                break;

            case 0x0d:
            case 0x12:
            case 0x13:
                mPhoneTypes[0] = TYPE_LTE;
                break;

            case 0x11:
                mPhoneTypes[0] = TYPE_TDSCDMA;
                break;
            case 0x14:
                mPhoneTypes[0] = TYPE_NR;
                break;
            default:
        }
        return mPhoneTypes;
    }
    /**
     * Same rule as handleSim2TxRx for SIM1: the data reply goes to the field for
     * mRadioTypeSim1[0], and every other SIM1 field is cleared, including a 1x or EVDO entry set
     * by a voice reply.
     */
    private void handleSim1TxRx(OplusTxRxInfo mLteDataIF1){
        Log.d(TAG,"mRadioTypeSim1[0]: "+mRadioTypeSim1[0]+",oplusTxRxInfo:"+mLteDataIF1);
        // mRadioTypeSim1 was set by the handler before the request, so a reply is filed under the
        // sysMode it was requested with, unless a newer poll has already replaced the array.
        switch (mRadioTypeSim1[0]) {
            case TYPE_1X:
                mOplus1xIF = mLteDataIF1;
                mOplusGsmIF1 = null;
                mOplusUmtsIF1 = null;
                mOplusEvdoIF = null;
                mOplusTdIF1 = null;
                mOplusLteIF1 = null;
                break;
            case TYPE_EVDO:
                mOplusEvdoIF = mLteDataIF1;
                mOplusGsmIF1 = null;
                mOplusUmtsIF1 = null;
                mOplus1xIF = null;
                mOplusTdIF1 = null;
                mOplusLteIF1 = null;
                break;
            case TYPE_GSM:
                mOplusGsmIF1 = mLteDataIF1;
                mOplusUmtsIF1 = null;
                mOplus1xIF = null;
                mOplusEvdoIF = null;
                mOplusTdIF1 = null;
                mOplusLteIF1 = null;
                break;
            case TYPE_WCDMA:
                mOplusUmtsIF1 = mLteDataIF1;
                mOplusGsmIF1 = null;
                mOplus1xIF = null;
                mOplusEvdoIF = null;
                mOplusTdIF1 = null;
                mOplusLteIF1 = null;
                break;
            case TYPE_LTE:
                mOplusLteIF1 = mLteDataIF1;
                mOplusGsmIF1 = null;
                mOplusUmtsIF1 = null;
                mOplus1xIF = null;
                mOplusEvdoIF = null;
                mOplusTdIF1 = null;
                break;
            case TYPE_TDSCDMA:
                mOplusTdIF1 = mLteDataIF1;
                mOplusGsmIF1 = null;
                mOplusUmtsIF1 = null;
                mOplus1xIF = null;
                mOplusEvdoIF = null;
                mOplusLteIF1 = null;
                break;
            default:
                mOplusLteIF1 = null;
                mOplusGsmIF1 = null;
                mOplusUmtsIF1 = null;
                mOplus1xIF = null;
                mOplusEvdoIF = null;
                mOplusTdIF1 = null;
                break;
        }
        // This re-arm is what keeps the SIM1 poll going. Each data reply, while polling is on and
        // none is queued, schedules the next request one second later.
        if (mPolling && !mGetTxRxInfoHandler.hasMessages(EVENT_GET_TX_RX_INFO)) {
            mGetTxRxInfoHandler.sendEmptyMessageDelayed(EVENT_GET_TX_RX_INFO, 1000);
        }
    }
    /**
     * Adds a red, non-focusable overlay TextView through WindowManager. FLAG_NOT_TOUCH_MODAL lets
     * touches outside it reach the windows behind. mIsFloatShow is set only after addView returns,
     * so a failing addView leaves it false.
     */
    private void showFloatFrame() {
        Log.d(TAG, "showFloatFrame mIsFloatShow:" + mIsFloatShow);
        if (mIsFloatShow == false) {
            mFloatText = new TextView(mContext);
            final WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // TYPE_SYSTEM_ALERT places the view above other apps, so it stays visible after this
            // fragment pauses while polling continues.
            final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.x = 0;
            wmParams.y = 0;

            // Drag is tracked relative to the press. On DOWN the raw touch point and the window
            // offset are saved, and on MOVE the offset becomes the saved offset plus finger
            // travel. Example: pressed at raw (100, 200) with offset (0, 0), moved to (130, 180),
            // gives offset (30, -20).
            mFloatText.setOnTouchListener(new View.OnTouchListener() {
                int lastRawX = 0, lastRawY = 0;
                int lastParamX = 0, lastParamY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastRawX = (int) event.getRawX();
                            lastRawY = (int) event.getRawY();
                            lastParamX = wmParams.x;
                            lastParamY = wmParams.y;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int newRawX = (int) event.getRawX();
                            int newRawY = (int) event.getRawY();
                            int dx = newRawX - lastRawX;
                            int dy = newRawY - lastRawY;
                            int xDistance = lastParamX + dx;
                            int yDistance = lastParamY + dy;
                            wmParams.x = xDistance;
                            wmParams.y = yDistance;
                            wm.updateViewLayout(mFloatText, wmParams);
                            break;
                    }
                    // Returning true consumes every event, which keeps the MOVE events that follow
                    // a DOWN coming to this listener.
                    return true;
                }

            });
            mFloatText.setTextSize((float) 15.0);
            mFloatText.setTextColor(Color.RED);
            // Placeholder until the next one-second refresh calls updateFloatText.
            mFloatText.setText("please wait");
            // The same wm and wmParams are captured by the touch listener, which updates the
            // layout in place on each move.
            wm.addView(mFloatText, wmParams);
            mIsFloatShow = true;
        }
    }

    /**
     * Sets mPolling before posting anything, so the first replies re-arm their loops. The UI
     * refresh and TX/RX polls start after 100 ms and the state poll after one second. SIM2 runs
     * only in a multi-SIM mode and NR only when supported.
     */
    private void startGetQuavofenState() {
        mPolling = true;
        uihandler.postDelayed(mUpdateFrame, 100);
        mGetQuavoFenHandler.sendEmptyMessageDelayed(EVENT_GET_QUAVOFEN_STATE, 1000);
        mGetTxRxInfoHandler.sendEmptyMessageDelayed(EVENT_GET_TX_RX_INFO, 100);
        if(nr5gSupported){
            mFiveGHandler.sendEmptyMessageDelayed(EVENT_GET_5G_TX_RX_INFO, 100);
        }
        if (isDsdsMode()) {
            mGetTxRxInfoHandlerPhone2.sendEmptyMessageDelayed(EVENT_SIM2_GET_TX_RX_INFO, 100);
        }
        Log.d(TAG, "startGetQUAVOFENState");
    }

    /**
     * Removes the queued messages. A reply arriving later no longer re-arms a loop, as polling is
     * off until the next start.
     */
    private void stopGetQuavofenState() {
        // The flag is cleared first, so a reply that arrives during or after removal does not
        // queue a new request.
        mPolling = false;
        // Stops the one-second refresh; the overlay then keeps its last text.
        uihandler.removeCallbacks(mUpdateFrame);
        mGetQuavoFenHandler.removeMessages(EVENT_GET_QUAVOFEN_STATE);
        mGetTxRxInfoHandler.removeMessages(EVENT_GET_TX_RX_INFO);
        // The same conditions as in start decide which queues are cleared.
        if (isDsdsMode()) {
            mGetTxRxInfoHandlerPhone2.removeMessages(EVENT_SIM2_GET_TX_RX_INFO);
        }
        if(nr5gSupported){
            mFiveGHandler.removeMessages(EVENT_GET_5G_TX_RX_INFO);
        }
        Log.d(TAG, "stopGetQUAVOFENState");
    }

    /**
     * Called once a second from buildRfInfoText, on the main looper, which the TextView setters
     * need.
     */
    private void updateUi(String RfInfo1, String RfInfo2) {
        mQUAVOFENStateText.setText(mQUAVOFENState[0]);
        mQUAVOFENStateText2.setText(mQUAVOFENState[1]);
        mQUAVOFENStateText5G1.setText(mQUAVOFENState_5G[0]);
        mQUAVOFENStateText5G2.setText(mQUAVOFENState_5G[1]);
        mRfInfoText.setText(RfInfo1);
        mRfInfoText1.setText(RfInfo2);
        // Resets the shared scratch text; the NR text survives in mRfInfo5G_TXT and in the NR
        // TextViews.
        mRFInfo_TXT = "";
        Log.d(TAG, "updateUI");
        // The overlay gets the raw state reply plus all three RF texts only while it is shown.
        if (mIsFloatShow) {
            updateFloatText(mQUAVOFENState_TXT, RfInfo1, RfInfo2, mRfInfo5G_TXT);
        }
    }

    /**
     * Joins the raw state reply, SIM1 text, SIM2 text and NR text, separated by blank lines. It
     * does nothing before the overlay view exists.
     */
    private void updateFloatText(String state, String RfInfo1, String RfInfo2, String RfInfo5G) {
        if (mFloatText != null) {
            mFloatText.setText(state + "\n\n" + RfInfo1 + "\n" + RfInfo2 + "\n" + RfInfo5G);
        }
    }

    /**
     * Receives every telephony report registered for this package; i is the slot and event the
     * request id the report answers. Fields are stored here, and view updates are passed to
     * main-looper handlers.
     */
    IOplusTelephonyExtCallback mOplusTelephonyExtCallback = new IOplusTelephonyExtCallback.Stub() {

        @Override
        public void onTelephonyEventReport(int i, int event, Bundle data) {
            Log.d(TAG, "onTelephonyEventReport slotId:" + i + ",eventId:" + event + ",data:" + data);
            // A null bundle is dropped, and then no poll is re-armed from this report.
            if (null == data) {
                return;
            }
            String garlaTix;
            boolean exception;

            int[] setGpioMsg;
            switch (event) {
                // A successful reply updates the raw text and the slot arrays; the next refresh
                // shows them.
                case EVENT_GET_QUAVOFEN_STATE_DONE:
                    garlaTix = data.getString("result");
                    exception = data.getBoolean("exception");
                    Log.d(TAG, "onTelephonyEventReport garlaTix:" + garlaTix + ",exception:" + exception);
                    if (!exception) {
                        mQUAVOFENState_TXT = garlaTix;
                        Log.d(TAG, "mGetQuavoFenHandler EVENT_GET_QUAVOFEN_STATE_DONE"
                                + garlaTix);
                        // The modem answers with newline-separated lines. dealWithQuavofenState sorts
                        // them by slot and by NR versus non-NR. The poll is re-armed only on a
                        // reply without an exception.
                        String temp[] = garlaTix.split("\n");
                        dealWithQuavofenState(temp);
                        if (mPolling && !mGetQuavoFenHandler.hasMessages(EVENT_GET_QUAVOFEN_STATE)) {
                            mGetQuavoFenHandler.sendEmptyMessageDelayed(EVENT_GET_QUAVOFEN_STATE, 1000);
                        }
                    }
                    break;

                case REQUEST_OPLUS_SET_QUAVOFEN_ENABLE_STATE:
                    // The result is an int array; the module string says whether it answers a set
                    // or a get.
                    setGpioMsg = data.getIntArray("result");
                    String module = data.getString("module");
                    Log.d(TAG, "onTelephonyEventReport setGpioMsg:" + (setGpioMsg != null ? setGpioMsg.length : "") +",module:" + module);
                    // After a set, the enable state is read again with the same get used at start,
                    // so the toggle follows the modem's reply and not just the click.
                    if (SET_QUAVOFEN.equals(module)) {
                        Log.d(TAG, "mGetQuavoFenHandler EVENT_OPLUS_SET_QUAVOFEN_ENABLE_STATE_DONE");
                        sendQuavofenCommand(GET_QUAVOFEN,mPhoneId,8,1);
                    } else if (GET_QUAVOFEN.equals(module)) {
                        if (setGpioMsg != null && setGpioMsg.length > 0) {
                            Log.d(TAG, "EVENT_OPLUS_GET_QUAVOFEN_ENABLE_STATE_DONE" + " ret:" + setGpioMsg[0]);
                            // A first result entry of 1 (EnableQuavofen) means enabled. Any other
                            // value shows the toggle as off.
                            boolean ret = setGpioMsg[0] != EnableQuavofen ? false : true;
                            // The toggle is updated through mGetQuavoFenHandler so the change
                            // happens on the main looper. The return ends handling here.
                            Message msgDelay= mGetQuavoFenHandler.obtainMessage(
                                    EVENT_GET_QUAVOFEN_ENABLE_STATE_DONE);
                            msgDelay.obj = ret;
                            mGetQuavoFenHandler.sendMessageDelayed(msgDelay, 0);
                            return;
                        } else {
                            // An empty or missing result leaves the toggle as it is.
                            Log.e(TAG, "EVENT_OPLUS_GET_QUAVOFEN_ENABLE_STATE_DONE" + ", ar.result length is zero.");
                        }
                    }
                    break;

                // Replies to the NR request from mFiveGHandler.
                case EVENT_NR_GET_TX_RX_INFO:
                    // On success the stored result is replaced and one update is queued;
                    // removeMessages first leaves at most one update pending. updateNrInfo then
                    // re-arms the request.
                    OplusTxRxInfo fiveGOplusTxRxInfo = data.getParcelable("result");
                    boolean fiveGHasException= data.getBoolean("exception");
                    Log.d(TAG, "onTelephonyEventReport fiveGOplusTxRxInfo:" + fiveGOplusTxRxInfo + ",fiveGHasException:" + fiveGHasException);
                    if(!fiveGHasException){
                        mOplus5GIF=fiveGOplusTxRxInfo;
                        mFiveGHandler.removeMessages(EVENT_UPDATE_NR_INFO);
                        mFiveGHandler.sendEmptyMessageDelayed(EVENT_UPDATE_NR_INFO, 0);
                    } else {
                        // On an error the stored result is dropped and the request is retried
                        // after one second, because no updateNrInfo call follows to re-arm it.
                        mOplus5GIF=null;
                        if (mPolling && !mFiveGHandler.hasMessages(EVENT_GET_5G_TX_RX_INFO)) {
                            mFiveGHandler.sendEmptyMessageDelayed(EVENT_GET_5G_TX_RX_INFO, 1000);
                        }
                    }
                    break;
                // One id covers all four TX/RX modules. Only the data modules re-arm their loops,
                // through handleSim1TxRx and handleSim2TxRx.
                case REQUEST_OPLUS_TX_RX_INFO_DONE:
                    OplusTxRxInfo oplusTxRxInfo=data.getParcelable("result");
                    boolean hasException= data.getBoolean("exception");
                    String txRxModule= data.getString("module");
                    Log.d(TAG, "onTelephonyEventReport oplusTxRxInfo:" + oplusTxRxInfo + ",txRxModule:" + txRxModule
                            + ",hasException:" + hasException);
                    // On an error reply, each SIM poll restarts, but only when that poll is not
                    // already queued. This avoids stacking extra loops.
                    if(hasException){
                        if(mPolling && !mGetTxRxInfoHandler.hasMessages(EVENT_GET_TX_RX_INFO)){
                            mGetTxRxInfoHandler.sendEmptyMessageDelayed(EVENT_GET_TX_RX_INFO, 1000);
                        }
                        if(mPolling && !mGetTxRxInfoHandlerPhone2.hasMessages(EVENT_SIM2_GET_TX_RX_INFO)){
                            mGetTxRxInfoHandlerPhone2.sendEmptyMessageDelayed(EVENT_SIM2_GET_TX_RX_INFO, 1000);
                        }
                        Log.d(TAG, "onTelephonyEventReport EVENT_RF_GET_TX_RX_INFO hasException:" + hasException);
                        return;
                    }
                    // Voice replies go to the 1x or EVDO field according to the voice sysMode of
                    // the last poll. Any other voice sysMode discards the reply.
                    if("tx_rx_voice".equals(txRxModule)){
                        switch (mRadioTypeSim1[1]) {
                            case TYPE_1X:
                                mOplus1xIF=oplusTxRxInfo;
                                break;
                            case TYPE_EVDO:
                                mOplusEvdoIF=oplusTxRxInfo;
                                break;
                            default:
                                break;
                        }
                    } else if("tx_rx_voice2".equals(txRxModule)){
                        switch (mRadioTypeSim2[1]) {
                            case TYPE_1X:
                                mOplus1xIF2=oplusTxRxInfo;
                                break;
                            case TYPE_EVDO:
                                mOplusEvdoIF1=oplusTxRxInfo;
                                break;
                            default:
                                break;
                        }
                    } else if("tx_rx_data".equals(txRxModule)){
                        // A reply with an unknown or null module matches no branch and is ignored.
                        handleSim1TxRx(oplusTxRxInfo);
                    } else if("tx_rx_data2".equals(txRxModule)){
                        handleSim2TxRx(oplusTxRxInfo);
                    }
                    break;
                default:
                    Log.d(TAG, " callback onTelephonyEventReport invalid event id!");
                    break;
            }
        }
    };

    /**
     * Unregisters the callback, then stops polling and removes the overlay, which was kept through
     * pause and stop if shown. The property is set back to "false", the opposite of what
     * onActivityCreated set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        mOplusTelephonyManager2.unregisterCallback(mOplusTelephonyExtCallback);
        stopGetQuavofenState();
        removeFloatFrame();
        SystemPropertyUtil.setQuavofenSettingsRunning("false");
    }

    /**
     * With the overlay shown, polling keeps running while the fragment is in the background;
     * otherwise it stops here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (false == mIsFloatShow) {
            stopGetQuavofenState();
        }
        Log.e(TAG, "onPause");
    }

    /**
     * If the overlay is shown, polling was never stopped and is not started again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (false == mIsFloatShow) {
            startGetQuavofenState();
        }
        Log.e(TAG, "onResume");
    }

    /**
     * Stops polling for the same reason as onPause; when the overlay is up, the polls keep feeding
     * it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (false == mIsFloatShow) {
            stopGetQuavofenState();
        }
        Log.d(TAG, "onStop");
    }

    /**
     * Item ids 1 to 4 belong to the 2/3/4G button and 5 to 8 to the 5G button, and
     * onContextItemSelected sends a command for each.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (view.getId() == R.id.quavofen_fix_234G) {
            menu.setHeaderTitle("FIX Antenna setting");
            menu.add(1, 1, 1, "Antenna UP");
            menu.add(1, 2, 1, "Antenna DOWN");
            // Up and down are always offered. With only the PRX bit set, PRX MIMO is added; with
            // the DRX bit set, both PRX and DRX are added; with neither, no MIMO item appears.
            if (prxMimoSupported && (!drxMimoSupported)) {
                menu.add(1, 3, 1, "FIX PRX MIMO");
            } else if (drxMimoSupported) {
                menu.add(1, 3, 1, "FIX PRX MIMO");
                menu.add(1, 4, 1, "FIX DRX MIMO");
            }
        } else if (view.getId() == R.id.quavofen_fix_5G) {
            menu.setHeaderTitle("5G FIX Antenna setting");
            menu.add(1, 5, 1, "5G Antenna UP");
            menu.add(1, 6, 1, "5G Antenna DOWN");
            if (prxMimoSupported && (!drxMimoSupported)) {
                menu.add(1, 7, 1, "5G FIX PRX MIMO");
            } else if (drxMimoSupported) {
                menu.add(1, 7, 1, "5G FIX PRX MIMO");
                menu.add(1, 8, 1, "5G FIX DRX MIMO");
            }
        }
    }

    /**
     * The listeners need the views bound in onCreateView. nr5gSupported must be set before
     * onResume starts the polls. The callback is registered before the first GET_QUAVOFEN so its
     * reply is received.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mShowFrameButton.setOnClickListener(showFloat);
        mCloseFrameButton.setOnClickListener(closeFloat);
        // The click handler relies on mEnableDisable and mOplusTelephonyManager2, both ready
        // before the user can click.
        mEnableDisable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the toggle after the click has flipped it, so it sends the new state:
                // checked sends num 1, unchecked num 0.
                boolean isChecked = !mEnableDisable.isChecked() ? false : true;
                sendQuavofenCommand(SET_QUAVOFEN,mPhoneId,7,isChecked ? 1 : 0);
            }
        });
        // Long-pressing either button opens the menu built in onCreateContextMenu.
        registerForContextMenu(mfix234GButton);
        registerForContextMenu(mfix5GButton);
        mQUAVOFENStateText.setText("");
        mQUAVOFENStateText5G1.setText("");
        mQUAVOFENStateText2.setText("");
        mQUAVOFENStateText5G2.setText("");
        // Read before the views are hidden and before onResume starts the polls that depend on it.
        nr5gSupported = FeatureFlags.isNrSupported();
        Log.d(TAG, "SUPPORT NR5G " + nr5gSupported);
        if (!nr5gSupported) {
            mQUAVOFENStateText5G1.setVisibility(View.GONE);
            mQUAVOFENStateText5G2.setVisibility(View.GONE);
            mRfInfoText5G.setVisibility(View.GONE);
            mRfInfoText5G1.setVisibility(View.GONE);
            mfix5GButton.setVisibility(View.GONE);
        }
        // Needs mContext from onAttach. The wrapper must exist before any handler or command runs.
        mOplusTelephonyManager2 = OplusTelephonyManager2.getInstance(mContext);
        mOplusTelephonyManager2.registerCallback(mContext.getPackageName(), mOplusTelephonyExtCallback);
        // Initial SIM presence; dealWithQuavofenState reads it again on each state reply.
        mSim1Exist = OplusTelephonyReflect.isSimInserted(mContext, 0);
        mSim2Exist = OplusTelephonyReflect.isSimInserted(mContext, 1);
        mSubscriptionManager = SubscriptionManager.from(mContext);
        // Maps the default data subscription to a phone index once; a later change of data SIM is
        // not picked up while this fragment lives.
        mDataPhoneId = SubscriptionManager.getPhoneId(SubscriptionManager.getDefaultDataSubscriptionId());
        // Asks for the current enable state so the toggle starts in the modem's state.
        sendQuavofenCommand(GET_QUAVOFEN, mPhoneId, 8, 1);
        // Marks this screen as running; onDestroy sets the same property to "false".
        SystemPropertyUtil.setQuavofenSettingsRunning("true");
    }

    /**
     * Stores the context used for system services, SIM checks and the telephony wrapper; every
     * later callback relies on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
    }

    /**
     * Each item shows a toast and sends one SET command. Ids 1 to 4 send status 24 and ids 5 to 8
     * status 23, with num 0 to 3 in menu order. The modem's reply then triggers a GET that
     * refreshes the toggle.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Toast.makeText(mContext, "Antenna UP",
                        Toast.LENGTH_SHORT).show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 24, 0);
                break;
            case 2:
                Toast.makeText(mContext, "Antenna DOWN",
                        Toast.LENGTH_SHORT).show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 24, 1);
                break;
            case 3:
                Toast.makeText(mContext, "FIX PRX MIMO",
                        Toast.LENGTH_SHORT).show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 24, 2);
                break;
            case 4:
                Toast.makeText(mContext, "FIX DRX MIMO", Toast.LENGTH_SHORT)
                        .show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 24, 3);
                break;
            case 5:
                Toast.makeText(mContext, "5G Antenna UP",
                        Toast.LENGTH_SHORT).show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 23, 0);
                break;
            case 6:
                Toast.makeText(mContext, "5G Antenna DOWN",
                        Toast.LENGTH_SHORT).show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 23, 1);
                break;
            case 7:
                Toast.makeText(mContext, "5G FIX PRX MIMO",
                        Toast.LENGTH_SHORT).show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 23, 2);
                break;
            case 8:
                Toast.makeText(mContext, "5G FIX DRX MIMO",
                        Toast.LENGTH_SHORT).show();
                sendQuavofenCommand(SET_QUAVOFEN, mPhoneId, 23, 3);
                break;
            default:
                break;
        }

        // Returns the base class result even for the ids handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Only logs; all set-up happens in onCreateView and onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view used later is looked up here. onActivityCreated and the refresh code assume
        // these lookups return views from this layout.
        View view=inflater.inflate(R.layout.activity_quavofen_settings, container, false);
        mShowFrameButton=(Button)view.findViewById(R.id.quavofen_show_frame);
        mCloseFrameButton=(Button)view.findViewById(R.id.quavofen_close_frame);
        mEnableDisable=(ToggleButton)view.findViewById(R.id.quavofen_enable_disable);
        mfix234GButton=(Button)view.findViewById(R.id.quavofen_fix_234G);
        mfix5GButton=(Button)view.findViewById(R.id.quavofen_fix_5G);
        mQUAVOFENStateText=(TextView)view.findViewById(R.id.quavofen_state);
        mQUAVOFENStateText5G1=(TextView)view.findViewById(R.id.quavofen_state_5g1);
        mQUAVOFENStateText2=(TextView)view.findViewById(R.id.quavofen_state2);
        mQUAVOFENStateText5G2=(TextView)view.findViewById(R.id.quavofen_state_5g2);
        mRfInfoText=(TextView)view.findViewById(R.id.rf_info);
        mRfInfoText1=(TextView)view.findViewById(R.id.rf_info_1);
        mRfInfoText5G=(TextView)view.findViewById(R.id.rf_info_5g);
        mRfInfoText5G1=(TextView)view.findViewById(R.id.rf_info_5g1);
        return view;
    }

    /**
     * Plain case-sensitive substring test: "NR" matches, "nr" does not.
     */
    private boolean containsNr(String state){
        return (state.indexOf("NR") != -1) ? true :false;
    }

    /**
     * Assigns the reply lines to the two slots, split into NR and non-NR, based on which SIMs are
     * inserted. SIM presence is read again for each reply. With no SIM inserted, or a line count
     * not handled for the present SIMs, the arrays keep their earlier values apart from the slot
     * blanking below.
     */
    private void dealWithQuavofenState(String[] temp){
        // Read again here so a SIM inserted or removed after start changes how the lines are
        // split.
        mSim1Exist = OplusTelephonyReflect.isSimInserted(mContext, 0);
        mSim2Exist = OplusTelephonyReflect.isSimInserted(mContext, 1);
        Log.d(TAG,"dealwithQuavoFenState start mSim1Exists:" + mSim1Exist + ",mSim2Exists:"+mSim2Exist);
        // SIM1 only: with two lines, the one containing "NR" goes to the 5G slot and the other to
        // the non-NR slot. The second line is treated as NR whenever the first is not, without
        // testing it. Example: {"LTE a","NR b"} gives state[0]="LTE a" and 5G[0]="NR b".
        if (mSim1Exist && !mSim2Exist){
            if(temp.length == 2){
                if (containsNr(temp[0])) {
                    mQUAVOFENState_5G[0] = temp[0];
                    mQUAVOFENState[0] = temp[1];
                } else {
                    mQUAVOFENState_5G[0] = temp[1];
                    mQUAVOFENState[0] = temp[0];
                }
            } else if(temp.length == 1){
                // A single line fills one kind and empties the other, so a stale NR line
                // disappears when only a non-NR line arrives.
                if (containsNr(temp[0])) {
                    mQUAVOFENState_5G[0] = temp[0];
                    mQUAVOFENState[0] = "";
                } else {
                    mQUAVOFENState[0] = temp[0];
                    mQUAVOFENState_5G[0] = "";
                }
            }
            // Slot 1 is blanked, because SIM2 is absent.
            mQUAVOFENState[1] = "";
            mQUAVOFENState_5G[1] = "";
        } else if (!mSim1Exist && mSim2Exist){
            // SIM2 only: same rules as the SIM1 case, but filling slot 1 and blanking slot 0.
            if(temp.length == 2){
                if (containsNr(temp[0])) {
                    mQUAVOFENState_5G[1] = temp[0];
                    mQUAVOFENState[1] = temp[1];
                } else {
                    mQUAVOFENState_5G[1] = temp[1];
                    mQUAVOFENState[1] = temp[0];
                }
            } else if(temp.length == 1){
                if (containsNr(temp[0])) {
                    mQUAVOFENState_5G[1] = temp[0];
                    mQUAVOFENState[1] = "";
                } else {
                    mQUAVOFENState[1] = temp[0];
                    mQUAVOFENState_5G[1] = "";
                }
            }
            // Slot 0 is blanked, because SIM1 is absent.
            mQUAVOFENState[0] = "";
            mQUAVOFENState_5G[0] = "";
        } else if (mSim1Exist && mSim2Exist){
            // Both SIMs, three lines: an NR line first becomes slot 0's NR line, followed by the
            // two non-NR lines; an NR line second becomes slot 1's NR line. If neither of the
            // first two lines is NR, temp[0] decides the order.
            if(temp.length == 3){
                if (containsNr(temp[0])) {
                    mQUAVOFENState_5G[0] = temp[0];
                    mQUAVOFENState[0] = temp[1];
                    mQUAVOFENState[1] = temp[2];
                    mQUAVOFENState_5G[1] = "";
                } else if(containsNr(temp[1])) {
                    mQUAVOFENState_5G[0] = "";
                    mQUAVOFENState[0] = temp[0];
                    mQUAVOFENState[1] = temp[2];
                    mQUAVOFENState_5G[1] = temp[1];
                } else{
                    // A "1" anywhere in temp[0] puts temp[2] in slot 0 and temp[1] in slot 1;
                    // otherwise they go in order. Example: {"x1","a","b"} gives state {"b","a"},
                    // and temp[0] itself is not shown.
                    if(temp[0].indexOf("1") != -1){
                        mQUAVOFENState[0] = temp[2];
                        mQUAVOFENState[1] = temp[1];
                    } else{
                        mQUAVOFENState[0] = temp[1];
                        mQUAVOFENState[1] = temp[2];
                    }
                    mQUAVOFENState_5G[0] = "";
                    mQUAVOFENState_5G[1] = "";
                }
            } else if(temp.length == 2){
                // Both SIMs, two lines: an NR line takes its slot's 5G text, and the other line
                // goes to the other slot's non-NR text.
                if (containsNr(temp[0])) {
                    mQUAVOFENState_5G[0] = temp[0];
                    mQUAVOFENState[0] = "";
                    mQUAVOFENState[1] = temp[1];
                    mQUAVOFENState_5G[1] = "";
                } else if (containsNr(temp[1])){
                    mQUAVOFENState_5G[0] = "";
                    mQUAVOFENState[0] = temp[0];
                    mQUAVOFENState[1] = "";
                    mQUAVOFENState_5G[1] = temp[1];
                } else{
                    // With no NR line, a "1" in temp[0] keeps the order, otherwise the lines swap.
                    // Example: {"s2","s1"} has no "1" in temp[0], so state[0]="s1" and
                    // state[1]="s2".
                    if(temp[0].indexOf("1") != -1){
                        mQUAVOFENState[0] = temp[0];
                        mQUAVOFENState[1] = temp[1];
                    } else{
                        mQUAVOFENState[0] = temp[1];
                        mQUAVOFENState[1] = temp[0];
                    }
                    mQUAVOFENState_5G[0] = "";
                    mQUAVOFENState_5G[1] = "";
                }
            } else if (temp.length == 1){
                // Both SIMs, one line: the same line is copied to both slots under its kind.
                if (containsNr(temp[0])) {
                    mQUAVOFENState_5G[0] = temp[0];
                    mQUAVOFENState[0] = "";
                    mQUAVOFENState_5G[1] = temp[0];
                    mQUAVOFENState[1] = "";
                } else{
                    mQUAVOFENState[0] = temp[0];
                    mQUAVOFENState_5G[0] = "";
                    mQUAVOFENState[1] = temp[0];
                    mQUAVOFENState_5G[1] = "";
                }
            }
        }
        // Logs the final four strings that updateUi will show on the next refresh.
        Log.d(TAG,"dealwithQuavoFenState end mQUAVOFENState[0]:"+ mQUAVOFENState[0] + ",mQUAVOFENState[1]:" + mQUAVOFENState[1]
                + ",mQUAVOFENState_5G[0]:" + mQUAVOFENState_5G[0] + ",mQUAVOFENState_5G[1]:"+ mQUAVOFENState_5G[1]);
    }

    /**
     * Builds one text per SIM from the stored TX/RX fields and hands both to updateUi. A block
     * appears only when its field is non-null and its chain 0 is flagged valid. Raw values are
     * divided by ten, except UMTS Tx power and the TD-SCDMA RSCP values, which are printed as
     * received.
     */
    private void buildRfInfoText() {
        StringBuilder rfInfoText1 = new StringBuilder("");
        StringBuilder rfInfoText2 = new StringBuilder("");
        // A block is skipped entirely when chain 0 is not valid, even if other chains hold data.
        if (mOplus1xIF != null && mOplus1xIF.getRxChain0Valid() == 1) {
            rfInfoText1.append("1x :\n");
            if (mOplus1xIF.getTxValid() == 1 && mOplus1xIF.getTx().getIsInTraffic() == 1) {
                rfInfoText1.append("Tx power: " +
                (double) mOplus1xIF.getTx().getTxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("Tx power: " + "\n");
            }

            // The "-" belongs to the label, and the scaled value follows it unchanged. A raw value
            // below -2559 leaves the line blank.
            if (mOplus1xIF.getRxChain0Valid() == 1 && mOplus1xIF.getRxChain0().getRxPwr() >= -2559) {
                rfInfoText1.append("PRX -> Rx power: -" +
                (double) mOplus1xIF.getRxChain0().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("PRX -> Rx power: " + "\n");
            }

            if (mOplus1xIF.getRxChain1Valid() == 1 && mOplus1xIF.getRxChain1().getRxPwr() >= -2559) {
                rfInfoText1.append("DRX -> Rx power: -" +
                (double) mOplus1xIF.getRxChain1().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("DRX -> Rx power: \n\n");
            }
        }

        // EVDO block for SIM1, following the same Tx and chain rules as 1x.
        if (mOplusEvdoIF != null && mOplusEvdoIF.getRxChain0Valid() == 1) {
            rfInfoText1.append("EVOD :\n");
            if (mOplusEvdoIF.getTxValid() == 1 && mOplusEvdoIF.getTx().getIsInTraffic() == 1) {
                rfInfoText1.append("Tx power: " +
                (double) mOplusEvdoIF.getTx().getTxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("Tx power: \n");
            }

            if (mOplusEvdoIF.getRxChain0Valid() == 1 && mOplusEvdoIF.getRxChain0().getRxPwr() >= -2559) {
                rfInfoText1.append("PRX -> Rx power: -" +
                (double) mOplusEvdoIF.getRxChain0().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("PRX -> Rx power: \n");
            }

            if (mOplusEvdoIF.getRxChain1Valid() == 1 && mOplusEvdoIF.getRxChain1().getRxPwr() >= -2559) {
                rfInfoText1.append("DRX -> Rx power: -" +
                (double) mOplusEvdoIF.getRxChain1().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("DRX -> Rx power: \n\n");
            }
        }

        // GSM1 also requires chain 0 power, divided by ten, to lie inside isValidRsrp's range, so
        // a raw -2100 hides the whole block. GSM2 below has no such check.
        if (mOplusGsmIF1 != null && mOplusGsmIF1.getRxChain0Valid() == 1
                && isValidRsrp((double) mOplusGsmIF1.getRxChain0().getRxPwr() / 10)) {
            rfInfoText1.append("GSM1 :\n");
            if (mOplusGsmIF1.getTxValid() == 1 && mOplusGsmIF1.getTx().getIsInTraffic() == 1) {
                rfInfoText1.append("Tx power: " +
                (double) mOplusGsmIF1.getTx().getTxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("Tx power: " + "\n");
            }

            if (mOplusGsmIF1.getRxChain0Valid() == 1 && mOplusGsmIF1.getRxChain0().getRxPwr() >= -2559) {
                rfInfoText1.append("PRX -> Rx power: -" +
                (double) mOplusGsmIF1.getRxChain0().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("PRX -> Rx power: " + "\n");
            }

            if (mOplusGsmIF1.getRxChain1Valid() == 1 && mOplusGsmIF1.getRxChain1().getRxPwr() >= -2559) {
                rfInfoText1.append("DRX -> Rx power: -" +
                (double) mOplusGsmIF1.getRxChain1().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("DRX -> Rx power: \n\n");
            }
        }

        // UMTS shows RSCP instead of Rx power for its two chains.
        if (mOplusUmtsIF1 != null && mOplusUmtsIF1.getRxChain0Valid() == 1) {
            rfInfoText1.append("UMTS1 :\n");
            if (mOplusUmtsIF1.getTxValid() == 1 && mOplusUmtsIF1.getTx().getIsInTraffic() == 1) {
                // The UMTS Tx power is appended as received, without dividing by ten.
                rfInfoText1.append("Tx power: " +
                mOplusUmtsIF1.getTx().getTxPwr() + "dbm\n");
            } else {
                rfInfoText1.append("Tx power: \n");
            }

            // RSCP is scaled by ten here, unlike the TD-SCDMA RSCP below.
            if (mOplusUmtsIF1.getRxChain0Valid() == 1 && mOplusUmtsIF1.getRxChain0().getRscp() >= -2559) {
                rfInfoText1.append("PRX -> RSCP: " +
                (double) mOplusUmtsIF1.getRxChain0().getRscp() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("PRX -> RSCP: " + "\n");
            }

            if (mOplusUmtsIF1.getRxChain1Valid() == 1 && mOplusUmtsIF1.getRxChain1().getRscp() >= -2559) {
                rfInfoText1.append("DRX -> RSCP: " +
                (double) mOplusUmtsIF1.getRxChain1().getRscp() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("DRX -> RSCP: \n\n");
            }
        }

        // LTE reports four receive chains, each checked against its own valid flag.
        if (mOplusLteIF1 != null && mOplusLteIF1.getRxChain0Valid() == 1) {
            rfInfoText1.append("LTE1 :\n");
            if (mOplusLteIF1.getTxValid() == 1 && mOplusLteIF1.getTx().getIsInTraffic() == 1) {
                rfInfoText1.append("Tx power: " +
                (double) mOplusLteIF1.getTx().getTxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("Tx power: " + "\n");
            }

            // Example: a raw RSRP of -1053 prints as -105.3dbm.
            if (mOplusLteIF1.getRxChain0Valid() == 1 && mOplusLteIF1.getRxChain0().getRsrp() >= -2559) {
                rfInfoText1.append("RX0 -> RSRP : " +
                (double) mOplusLteIF1.getRxChain0().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("RX0 -> RSRP :" + "\n");
            }

            if (mOplusLteIF1.getRxChain1Valid() == 1 && mOplusLteIF1.getRxChain1().getRsrp() >= -2559) {
                rfInfoText1.append("RX1 -> RSRP : " +
                (double) mOplusLteIF1.getRxChain1().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("RX1 -> RSRP : " + "\n");
            }

            if (mOplusLteIF1.getRxChain2Valid() == 1 && mOplusLteIF1.getRxChain2().getRsrp() >= -2559) {
                rfInfoText1.append("RX2 -> RSRP : " +
                (double) mOplusLteIF1.getRxChain2().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("RX2 -> RSRP :" + "\n");
            }

            // The last chain's blank case ends the block with an empty line that separates it from
            // the next one.
            if (mOplusLteIF1.getRxChain3Valid() == 1 && mOplusLteIF1.getRxChain3().getRsrp() >= -2559) {
                rfInfoText1.append("RX3 -> RSRP : " +
                (double) mOplusLteIF1.getRxChain3().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText1.append("RX3 -> RSRP : " + "\n\n");
            }
        }

        // TD-SCDMA has no Tx line; both RSCP values are printed as received, with "-" as part of
        // the label.
        if (mOplusTdIF1 != null && mOplusTdIF1.getRxChain0Valid() == 1) {
            rfInfoText1.append("TDS :\n");
            if (mOplusTdIF1.getRxChain0Valid() == 1 && mOplusTdIF1.getRxChain0().getRscp() >= -2559) {
                // No scaling here, so a raw 850 prints as -850dbm.
                rfInfoText1.append("PRX -> RSCP : -" +
                mOplusTdIF1.getRxChain0().getRscp() + "dbm\n");
            } else {
                rfInfoText1.append("PRX -> RSCP : " + "\n");
            }

            if (mOplusTdIF1.getRxChain1Valid() == 1 && mOplusTdIF1.getRxChain1().getRscp() >= -2559) {
                rfInfoText1.append("DRX -> RSCP : -" +
                mOplusTdIF1.getRxChain1().getRscp() + "dbm\n");
            } else {
                rfInfoText1.append("DRX -> RSCP : \n\n");
            }
        }

        // From here on, the blocks describe SIM2 and go into the second string.
        if (mOplus1xIF2 != null && mOplus1xIF2.getRxChain0Valid() == 1) {
            rfInfoText2.append("1X2 :\n");
            if (mOplus1xIF2.getTxValid() == 1 && mOplus1xIF2.getTx().getIsInTraffic() == 1) {
                rfInfoText2.append("Tx power: " +
                (double) mOplus1xIF2.getTx().getTxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("Tx power: " + "\n");
            }

            if (mOplus1xIF2.getRxChain0Valid() == 1 && mOplus1xIF2.getRxChain0().getRxPwr() >= -2559) {
                rfInfoText2.append("PRX -> Rx power: -" +
                (double) mOplus1xIF2.getRxChain0().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("PRX -> Rx power: " + "\n");
            }

            if (mOplus1xIF2.getRxChain1Valid() == 1 && mOplus1xIF2.getRxChain1().getRxPwr() >= -2559) {
                rfInfoText2.append("DRX -> Rx power: -" +
                (double) mOplus1xIF2.getRxChain1().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("DRX -> Rx power: \n\n");
            }
        }

        // SIM2 EVDO comes from mOplusEvdoIF1, which handleSim2TxRx and the tx_rx_voice2 branch
        // fill.
        if (mOplusEvdoIF1 != null && mOplusEvdoIF1.getRxChain0Valid() == 1) {
            rfInfoText2.append("EVDO1 :\n");
            if (mOplusEvdoIF1.getTxValid() == 1 && mOplusEvdoIF1.getTx().getIsInTraffic() == 1) {
                rfInfoText2.append("Tx power: " +
                (double) mOplusEvdoIF1.getTx().getTxPwr() / 10 + "\n");
            } else {
                rfInfoText2.append("x power: " + "\n");
            }

            if (mOplusEvdoIF1.getRxChain0Valid() == 1 && mOplusEvdoIF1.getRxChain0().getRxPwr() >= -2559) {
                rfInfoText2.append("PRX -> Rx power: -" +
                (double) mOplusEvdoIF1.getRxChain0().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("PRX -> Rx power: " + "\n");
            }

            if (mOplusEvdoIF1.getRxChain1Valid() == 1 && mOplusEvdoIF1.getRxChain1().getRxPwr() >= -2559) {
                rfInfoText2.append("DRX -> Rx power: -" +
                (double) mOplusEvdoIF1.getRxChain1().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("DRX -> Rx power: \n\n");
            }
        }

        // GSM2 is shown whenever chain 0 is valid, without the range check used for GSM1.
        if (mOplusGsmIF2 != null && mOplusGsmIF2.getRxChain0Valid() == 1) {
            rfInfoText2.append("GSM2 :\n");
            if (mOplusGsmIF2.getTxValid() == 1 && mOplusGsmIF2.getTx().getIsInTraffic() == 1) {
                rfInfoText2.append("Tx power: " +
                (double) mOplusGsmIF2.getTx().getTxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("Tx power: " + "\n");
            }

            if (mOplusGsmIF2.getRxChain0Valid() == 1 && mOplusGsmIF2.getRxChain0().getRxPwr() >= -2559) {
                rfInfoText2.append("PRX -> Rx power: -" +
                (double) mOplusGsmIF2.getRxChain0().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("PRX -> Rx power: " + "\n");
            }

            if (mOplusGsmIF2.getRxChain1Valid() == 1 && mOplusGsmIF2.getRxChain1().getRxPwr() >= -2559) {
                rfInfoText2.append("DRX -> Rx power: -" +
                (double) mOplusGsmIF2.getRxChain1().getRxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("DRX -> Rx power: \n\n");
            }
        }

        // Same layout as UMTS1.
        if (mOplusUmtsIF2 != null && mOplusUmtsIF2.getRxChain0Valid() == 1) {
            rfInfoText2.append("UMTS2 :\n");
            if (mOplusUmtsIF2.getTxValid() == 1 && mOplusUmtsIF2.getTx().getIsInTraffic() == 1) {
                rfInfoText2.append("Tx power: " +
                mOplusUmtsIF2.getTx().getTxPwr() + "dbm\n");
            } else {
                rfInfoText2.append("Tx power: " + "\n");
            }

            if (mOplusUmtsIF2.getRxChain0Valid() == 1 && mOplusUmtsIF2.getRxChain0().getRscp() >= -2559) {
                rfInfoText2.append("PRX -> RSCP: " +
                (double) mOplusUmtsIF2.getRxChain0().getRscp() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("PRX -> RSCP: " + "\n");
            }

            if (mOplusUmtsIF2.getRxChain1Valid() == 1 && mOplusUmtsIF2.getRxChain1().getRscp() >= -2559) {
                rfInfoText2.append("DRX -> RSCP: -" +
                (double) mOplusUmtsIF2.getRxChain1().getRscp() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("DRX -> RSCP: \n\n");
            }
        }

        // Same four-chain layout as LTE1, for SIM2.
        if (mOplusLteIF2 != null && mOplusLteIF2.getRxChain0Valid() == 1) {
            rfInfoText2.append("LTE2 :\n");
            if (mOplusLteIF2.getTxValid() == 1 && mOplusLteIF2.getTx().getIsInTraffic() == 1) {
                rfInfoText2.append("Tx power: " +
                (double) mOplusLteIF2.getTx().getTxPwr() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("Tx power: " + "\n");
            }

            if (mOplusLteIF2.getRxChain0Valid() == 1 && mOplusLteIF2.getRxChain0().getRsrp() >= -2559) {
                rfInfoText2.append("RX0 -> RSRP : " +
                (double) mOplusLteIF2.getRxChain0().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("RX0 -> RSRP :" + "\n");
            }

            if (mOplusLteIF2.getRxChain1Valid() == 1 && mOplusLteIF2.getRxChain1().getRsrp() >= -2559) {
                rfInfoText2.append("RX1 -> RSRP : " +
                (double) mOplusLteIF2.getRxChain1().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("RX1 -> RSRP : " + "\n");
            }

            if (mOplusLteIF2.getRxChain2Valid() == 1 && mOplusLteIF2.getRxChain2().getRsrp() >= -2559) {
                rfInfoText2.append("RX2 -> RSRP : " +
                (double) mOplusLteIF2.getRxChain2().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("RX2 -> RSRP :" + "\n");
            }

            if (mOplusLteIF2.getRxChain3Valid() == 1 && mOplusLteIF2.getRxChain3().getRsrp() >= -2559) {
                rfInfoText2.append("RX3 -> RSRP : " +
                (double) mOplusLteIF2.getRxChain3().getRsrp() / 10 + "dbm\n");
            } else {
                rfInfoText2.append("RX3 -> RSRP : " + "\n\n");
            }
        }

        // As with TDS for SIM1, RSCP values are printed as received, here without a "-" in the
        // label.
        if (mOplusTdIF2 != null && mOplusTdIF2.getRxChain0Valid() == 1) {
            rfInfoText2.append("TDS2 :\n");
            if (mOplusTdIF2.getRxChain0Valid() == 1 && mOplusTdIF2.getRxChain0().getRscp() >= -2559) {
                rfInfoText2.append("PRX -> RSCP : " +
                mOplusTdIF2.getRxChain0().getRscp() + "dbm\n");
            } else {
                rfInfoText2.append("PRX -> RSCP : " + "\n");
            }

            if (mOplusTdIF2.getRxChain1Valid() == 1 && mOplusTdIF2.getRxChain1().getRscp() >= -2559) {
                rfInfoText2.append("DRX -> RSCP : " +
                mOplusTdIF2.getRxChain1().getRscp() + "dbm\n");
            } else {
                rfInfoText2.append("DRX -> RSCP : " + "\n\n");
            }
        }
        // Both strings are passed even when empty, which clears the RF TextViews when no result is
        // stored.
        updateUi(rfInfoText1.toString(), rfInfoText2.toString());
    }
}
