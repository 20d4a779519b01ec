/*
 * Shows live radio registration details for one SIM slot at a time on a tab screen: the serving
 * data and voice cells, neighbour cells, signal figures, NR parameters and an SA/NSA mode control.
 * Telephony callbacks come from per-slot PhoneStateListeners and from RadioInfoHelper through
 * RadioInfoListener. Most of them filter on currentSlotId and post EVENT_* messages to myHandler,
 * whose dispatcher handleEvThreeSAmsgNew updates the views; the signal-strength and service-state
 * callbacks write views directly. Service state is cached per slot in serviceStates and read back
 * by each later step, so a slot shows no cell data until its first ServiceState arrives.
 * Serving-cell values and NR status are cached per slot so an incomplete update can fall back to
 * the last good value, and an optional overlay window mirrors the key fields, refreshing itself
 * every second while open.
 */
package com.oplus.engineernetwork.register.radioinfo;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GSM;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE_CA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthNr;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.bean.NrParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.radio.info.CellInfo2;
import app.radio.info.NrServiceState;

import radio.info.CellUtils;
import radio.info.RadioInfoHelper;
import radio.info.RadioInfoListener;
import radio.info.RatNames;

import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * Acts as its own tab-change listener, button click listener and RadioInfoListener, so every UI
 * and helper callback lands on this one object and shares its per-slot caches, its flags and the
 * single handler that serialises view updates.
 */
public class RadioInfoActivity extends TabActivity
        implements TabHost.OnTabChangeListener,
                View.OnClickListener,
                RadioInfoListener {
    private static final String TAG = "RadioInfoActivity";
    /**
     * Read once when the class loads; it gates the SA/NSA layout and button, the monitor start in
     * onCreate, onResume and tab changes, and the "Other Info" block of the overlay text.
     */
    private static final boolean SUPPORT_5G = FeatureFlags.isNrSupported();
    /**
     * Sizes every per-slot array below and decides the tab count; two tabs are built only when it
     * equals exactly 2, any other count gets a single SIM1 tab.
     */
    private static final int PHONE_COUNT = TelephonyManager.getDefault().getPhoneCount();
    /**
     * Message codes handled by handleEvThreeSAmsgNew; for every code except
     * EVENT_OTHER_INFO_CHANGED and EVENT_SA_NSA_MODE_STATE_UPDATE, arg1 carries the slot index the
     * update belongs to.
     */
    private static final int EVENT_DATA_CELL_LOCATION_CHANGED = 1000;
    private static final int EVENT_VOICE_CELL_LOCATION_CHANGED = 1001;
    private static final int EVENT_CELL_INFO_CHANGED = 1002;
    private static final int EVENT_FLOAT_SHOW = 1004;
    private static final int EVENT_OTHER_INFO_CHANGED = 1005;
    private static final int EVENT_NR_INFO_CHANGED = 1006;
    private static final int EVENT_SIM_STATE_CHANGED = 1007;
    private static final int EVENT_SA_NSA_MODE_STATE_UPDATE = 1008;
    /**
     * Tab tags that handleTabChanged turns back into slot indices: "sub0" selects SIM1 (0) and
     * "sub1" selects SIM2 (1).
     */
    private static final String FAKE_TAB_TAG_0 = "sub0";
    private static final String FAKE_TAB_TAG_1 = "sub1";

    /**
     * Mode values exchanged with the helper: onSaNsaModeUpdated receives them and setSaNsaMode
     * sends them back as a single byte. They are also reused as plain indices, e.g. MODE_NONE as
     * position 0 and MODE_SA as position 1 in the mode-to-position mapping.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SA = 1;
    private static final int MODE_NSA = 2;
    private static final int MODE_SA_NSA = 3;
    private static final int SIM1 = 0;
    private static final int SIM2 = 1;
    private static final int INIT_COUNT = 0;
    /**
     * Together with INIT_COUNT this makes elAPCount cycle 0,1,2,3,4 and reset, giving one extra
     * cell-location refresh per five cell-info callbacks.
     */
    private static final int COUNT_THRESHOLD = 4;

    /**
     * Position used when the reported mode is not recognised; it fails the 0..MODE_NAMES.length-1
     * check in onClick, so the mode dialog is refused with a toast instead of opening with no row
     * selected.
     */
    private static final int MODE_NR_INVALID = -1;
    private static final String MODE_NAME_SA_NSA_NONE = "DISABLE_MODE_NONE";
    private static final String MODE_NAME_SA = "DISABLE_MODE_SA";
    private static final String MODE_NAME_NSA = "DISABLE_MODE_NSA";
    private static final String SA_NSA_MODE_ERROR = "get sa/nsa mode error!";

    /**
     * A zero delay still queues the message behind anything already pending on myHandler rather
     * than running it inline.
     */
    private static final int EVENT_DELAY_TIME = 0;
    /**
     * Interval in milliseconds between overlay refreshes; updateFloatView re-posts
     * EVENT_FLOAT_SHOW with this delay each time it runs.
     */
    private static final int EVENT_FLOAT_SHOW_DELAY = 1000;

    /**
     * Selects which panel processRegStateUpdate writes: DATA_TYPE fills the data (PS) views,
     * VOICE_TYPE the voice (CS) views; any other value makes it return without changes.
     */
    private static final int DATA_TYPE = 0;
    private static final int VOICE_TYPE = 1;

    /**
     * Placeholder written by every clear* method and used wherever a value is missing or its RAT
     * does not provide it.
     */
    private static final String DEFAULT_STRING_VALUE = "NA";
    /**
     * Marker text that isInvalidOthersInfo compares against; only when all four fields carry it is
     * the cached per-slot NR state shown instead.
     */
    private static final String INVALID_STRING_VALUE = "Invalid";
    private static final String GSM_SIGNAL_INFO_1 = "Rxlevel = ";
    private static final String GSM_SIGNAL_INFO_2 = "BitErrorRate = ";
    private static final String CDMA_SIGNAL_INFO_1 = "Dbm = ";
    private static final String CDMA_SIGNAL_INFO_2 = "Ec/Io = ";
    private static final String EVDO_SIGNAL_INFO_1 = "Dbm = ";
    private static final String EVDO_SIGNAL_INFO_2 = "Snr = ";
    private static final String TD_SIGNAL_INFO_1 = "Rscp = ";
    private static final String LTE_SIGNAL_INFO_1 = "Rsrp = ";
    private static final String LTE_SIGNAL_INFO_2 = "Rsrq = ";
    private static final String LTE_SIGNAL_INFO_3 = "Rssnr =";
    private static final String LTE_SIGNAL_INFO_4 = "Rssi = ";
    private static final String NR_SIGNAL_INFO_1 = "Rsrp = ";
    private static final String NR_SIGNAL_INFO_2 = "Rsrq = ";
    private static final String UNKNOW_NETWORK_NAME = "UNKNOWN";
    private static final String NEW_LINE = "\n";
    /**
     * Separator in the overlay text; at 32 characters it is longer than the %-10s width it is
     * formatted with, so it is appended unpadded.
     */
    private static final String DOUGAL_LINE = "--------------------------------";
    /**
     * Package and class used to build the explicit intent that reopens this screen when the
     * overlay is tapped without being dragged.
     */
    private static final String RADIO_PACKAGE = "com.oplus.engineernetwork";
    private static final String RADIO_CLASS =
            "com.oplus.engineernetwork.register.radioinfo.RadioInfoActivity";
    private static final String EXTRA_MODE = "mode";
    /**
     * Bundle keys carrying the dialog position and state text from onSaNsaModeUpdated to
     * updateSaNsaState through the handler.
     */
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_MODE_STATE = "modeState";

    private static final String EXTRA_TITLE_BSID = "Bsid:";
    private static final String EXTRA_TITLE_CID = "Cid:";
    private static final String EXTRA_TITLE_PCI = "Pci:";
    private static final String EXTRA_TITLE_BAND = "Band:";
    private static final String EXTRA_TITLE_NRARFCN = "Nrarfcn:";
    private static final String EXTRA_TITLE_EARFCN = "Earfcn:";
    private static final String EXTRA_TITLE_CLASS = "Class:";

    private static final String TITLE_LAC = "LAC";
    private static final String TITLE_TAC = "TAC";
    private static final String TITLE_BSID = "BSID";
    private static final String TITLE_SID = "SID";
    private static final String TITLE_NID = "NID";
    private static final String TITLE_CID = "CELL ID";
    private static final String TITLE_GCI = "GCI";
    private static final String TITLE_NR_CID = "NCI";
    private static final String TITLE_PCI_BSIC = "BSIC";
    private static final String TITLE_PCI_PSC = "PSC";
    private static final String TITLE_PCI_RNC = "RNC";
    private static final String TITLE_PCI_PROTOCOL = "PCI";
    private static final String TITLE_ARFCN = "ARFCN";
    private static final String TITLE_NRARFCN = "NRARFCN";
    private static final String TITLE_RSRP = "RSRP";
    private static final String TITLE_RSRQ = "RSRQ";

    private static final String TITLE_RSSI = "RSSI";

    private static final String GSM_TYPE = "gsm";
    private static final String WCDMA_TYPE = "wcdma";
    private static final String LTE_TYPE = "lte";
    private static final String CDMA_TYPE = "cdma";
    private static final String HANDLE_MESSAGE_STRING_1 = "handleMessage msg:";
    private static final String HANDLE_MESSAGE_STRING_2 = "updateCellInfo";
    private static final String SA = "SA";
    private static final String NSA = "NSA";
    private static final String NONE = "None";

    private static final String SIGNAL_INFO_SPLIT = " , ";
    private static final String INFO_SPLIT = " \n";

    /**
     * The only bearer-allocation texts that isAllocatedState accepts; any other value, including
     * null, hides and clears the NR panels.
     */
    private static final String ALLOCATION_TEXT_ALLOCATED = "Allocated";
    private static final String ALLOCATION_TEXT_MMW_ALLOCATED = "MmwAllocated";

    /**
     * Text written by updateNrDcInfo from the DC-NR restriction flag of the PS registration's
     * data-specific info.
     */
    private static final String DCNR_STATE_RESTRICTED = "Restricted";
    private static final String DCNR_STATE_UNRESTRICTED = "Unrestricted";

    private static final String DCNR_NSA_ENABLE = "Available";
    private static final String DCNR_NSA_DISABLE = "Unavailable";
    private static final String DIALOG_MESSAGE_SUCCESS = "SA/NSA mode set success!";
    private static final String DIALOG_MESSAGE_FAIL = "SA/NSA mode set fail!";
    private static final String SIM_NOT_READY = "Current sim absent or not ready!";
    private static final String INVALID_SA_NSA_MODE_QUERY = "Invalide SA/NSA mode info!";

    /**
     * Dialog rows indexed by position; onSaNsaModeUpdated and setSaNsaMode must keep the same
     * position-to-mode mapping, so reordering this array changes which mode each row sends.
     */
    private static final String[] MODE_NAMES =
            new String[] {"NSA Mode", "NSA/SA Mode", "SA Mode"};

    private TabHost tabHost;

    /**
     * Last ServiceState seen per slot, stored for every slot; entries stay null until a slot's
     * first callback, and each consumer checks for null before use.
     */
    private ServiceState[] serviceStates = new ServiceState[PHONE_COUNT];

    /**
     * Per-slot managers and listeners filled in onCreate and rebuilt by
     * registerTelephonyListeners; both arrays are indexed by slot and must stay paired, since
     * listen(..., LISTEN_NONE) has to receive the same listener object that was registered.
     */
    private TelephonyManager[] telephonyManagers = new TelephonyManager[PHONE_COUNT];

    private SubscriptionManager subscriptionManager;

    private TextView operatorView,
            ncellValueView,
            ncellTitleView,
            dataRatView,
            dataTacView,
            dataGciView,
            dataPciView,
            voiceRssnrView,
            voiceRssiView,
            dataPowerView,
            voicePowerView,
            dataRssnrView,
            dataRssiView,
            voiceLacView,
            voiceCellView,
            voicePciView,
            voiceLacTitle,
            voiceCellTitle,
            voicePciTitle,
            voiceArfcnTitle,
            dataView2,
            voiceView2,
            dataTitle2,
            voiceTitle2,
            voiceRatView,
            dataPowerTitle,
            voicePowerTitle,
            dataTacTitle,
            dataGciTitle,
            dataPciTitle,
            dataArfcnTitle,
            dataRssnrTitle,
            dataRssiTitle,
            dataBandView,
            dataArfcnView,
            dataRsrpView,
            dataRsrqView,
            voiceBandView,
            voiceArfcnView,
            voiceRsrpView,
            voiceRsrqView,
            voiceRssnrTitle,
            voiceRssiTitle,
            nrBandView,
            nrBandwidthView,
            nrArfcnView,
            nrPciView,
            nrRsrpView,
            nrRsrqView,
            nrBlerView,
            nrSnrView,
            otherScsView,
            otherUliView,
            otherBearView,
            otherIconView,
            otherDcnrView,
            otherEndcView,
            other5gView,
            otherNrFreqView,
            otherSaNsaView,
            otherNrStatusView,
            saNsaStateView,
            saNsaModeView;

    private Button floatFrameButton, saNsaSettingButton;

    private Handler myHandler;

    /**
     * Per-slot cache of the last valid serving-cell identity and signal values;
     * processRegStateUpdate falls back to it when a new CellIdentity has every key field
     * UNAVAILABLE.
     */
    private SparseArray<CellInfo2> servingCells = new SparseArray<CellInfo2>();
    /**
     * Hand-off slot between onOtherInfoChanged and the handler; only the latest value is kept, so
     * if several updates arrive before the handler runs, each queued message processes the newest
     * one.
     */
    private NrServiceState pendingOtherInfo = new NrServiceState();
    /**
     * Per-slot NR status built locally by updateNrState and updateNrDcInfo; updateOthersInfo shows
     * it when the helper's report carries only "Invalid" fields.
     */
    private SparseArray<NrServiceState> otherInfos = new SparseArray<NrServiceState>();

    /**
     * Fixed length 2 and indexed by slot; updateDataNetworkType sets it to whether the slot is on
     * SA NR or on LTE with a non-NONE NR state.
     */
    private boolean[] slotNrActive = {false, false};
    /**
     * Whether the current bearer allocation counts as allocated; updateNrInfo and the overlay show
     * NR figures only while it is true.
     */
    private boolean showNrInfo = false;

    /**
     * Dialog position for the last mode reported by the helper; onClick opens the dialog only when
     * it lies in 0..2.
     */
    private int sSANSAItemId = MODE_NONE;
    /**
     * Row picked in the open dialog; it takes effect only when the positive button calls
     * setSaNsaMode, and every new mode report resets it.
     */
    private int sSelectionSANSAItem = MODE_NONE;

    private LinearLayout saNsaLayout;

    /**
     * Counts cell-info callbacks since the last forced cell-location refresh.
     */
    private int elAPCount = INIT_COUNT;

    /**
     * True when the current slot's SIM is ready and its data RAT maps to a known name; it gates
     * the data part of the signal and overlay updates.
     */
    private boolean sDataRatValue = false;

    private boolean sVoiceRatValue = false;

    /**
     * Whether the overlay window is attached; it decides whether clicks add or remove it, whether
     * onResume re-registers listeners and whether onDestroy removes the window.
     */
    private boolean sIsFloatShow = false;

    /**
     * Created fresh by each showFloatFrame call; updateFloatView writes to it, so the refresh
     * messages must not run before the overlay has been shown once.
     */
    private TextView floatTextView;

    /**
     * Set when updateCellInfo found a serving cell of the matching RAT and wrote a band and ARFCN;
     * if either is false at the end of that update, the helper's monitor is stopped for the slot.
     */
    private boolean sDataArfcnValid = false;
    private boolean sVoiceArfcnValid = false;

    /**
     * Preformatted signal lines kept for the overlay; written by the RAT branches of
     * onSignalStrengthsChangedInternal and overwritten by setNrSignalInfo when an NR signal entry
     * is present.
     */
    private String mDataNrSignalStrength = "";
    private String mVoiceNrSignalStrength = "";

    /**
     * Helper from RadioInfoHelper.getInstance that answers SIM and data-phone queries, supplies
     * TelephonyManagers and takes the SA/NSA mode requests.
     */
    private RadioInfoHelper phoneController;

    private LinearLayout floatLayout, nerCellLayout;

    /**
     * -1 means no slot chosen; resolveCurrentSlot only acts while it is -1, and every callback
     * compares its phone id with this value.
     */
    private int currentSlotId = -1;
    /**
     * Latest cell list from the listener, replaced in usim_CellinfoChanged and read later on the
     * handler by updateCellInfo.
     */
    private List<CellInfo> cellInfos = new ArrayList<CellInfo>();
    /**
     * Every cell of each RAT, registered or not, used to build the neighbour table; cleared and
     * refilled on each updateCellInfo.
     */
    private List<CellInfoCdma> cdmaInfos = new ArrayList<CellInfoCdma>();
    private List<CellInfoGsm> gsmInfos = new ArrayList<CellInfoGsm>();
    private List<CellInfoLte> lteInfos = new ArrayList<CellInfoLte>();
    private List<CellInfoWcdma> wcdmaInfos = new ArrayList<CellInfoWcdma>();
    private List<CellInfoNr> nrInfos = new ArrayList<CellInfoNr>();

    /**
     * Registered (serving) cells only, per RAT; updateCellInfo takes band and ARFCN from the first
     * entry and updateFloatView checks the first LTE entry for band 41.
     */
    private List<CellInfoCdma> vCdmaInfos = new ArrayList<CellInfoCdma>();
    private List<CellInfoGsm> vGsmInfos = new ArrayList<CellInfoGsm>();
    private List<CellInfoLte> vLteInfos = new ArrayList<CellInfoLte>();
    private List<CellInfoWcdma> vWcdmaInfos = new ArrayList<CellInfoWcdma>();
    private List<CellInfoNr> vNrInfos = new ArrayList<CellInfoNr>();
    private PhoneStateListener[] phoneStateListeners = new PhoneStateListener[PHONE_COUNT];

    /**
     * Reacts to SIM_STATE_CHANGED only; other actions fall to the default branch.
     */
    private BroadcastReceiver simStateReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    logMessage(
                            "mBroadcastReceiver onReceive action = "
                                    + action);
                    switch (action) {
                        case "android.intent.action.SIM_STATE_CHANGED":
                            // When the helper reports state value 1 for the current slot, the
                            // data, voice, other and NR panels are all reset to NA before
                            // visibility is recomputed.
                            if (phoneController.getSimState(currentSlotId)
                                    == 1) {
                                clearDataValues();
                                clearVoiceValues();
                                clearOtherValues();
                                clearNrValues();
                            }
                            // Shows or hides the neighbour table from readiness, then re-resolves
                            // the slot and posts a listener re-registration through
                            // handleSimStateChange.
                            setNcellVisibility(
                                    phoneController.isSimReady(
                                            currentSlotId));
                            handleSimStateChange();
                            break;
                        default:
                            break;
                    }
                }
            };

    @Override
    public void onServingCellChanged(int phoneId, CellInfo2 info) {
        logMessage(
                "updateServingCellInfo slotId:"
                        + phoneId
                        + ",curSlotId:"
                        + currentSlotId);
        if (phoneId != currentSlotId || !phoneController.isSimReady(currentSlotId)) {
            return;
        }
        // getServingCell creates an empty cache entry on first use, so this call never gets null;
        // the RAT there is whatever processRegStateUpdate stored last.
        updateNrState(phoneId, getServingCell(phoneId).getRat());
    }

    @Override
    public void onNetworkStateChanged(int subId, int networkType) {

    }

    @Override
    public void onOtherInfoChanged(int phoneId, NrServiceState otherInfo) {
        logMessage(
                "onOtherInfoChanged slotId:"
                        + phoneId
                        + ",currentSlotId:"
                        + currentSlotId
                        + ",state:"
                        + otherInfo);
        if (phoneId != currentSlotId) {
            return;
        }
        Message msg = myHandler.obtainMessage(EVENT_OTHER_INFO_CHANGED);
        // Assigned before sendMessage so the handler can never see the message before the field
        // has the new value.
        pendingOtherInfo = otherInfo;
        myHandler.sendMessage(msg);
    }

    @Override
    public void onNrInfoChanged(int phoneId, Bundle bundle) {
        logMessage(
                "onNrInfoChanged slotId:"
                        + phoneId
                        + ",currentSlotId:"
                        + currentSlotId
                        + ",bundle:"
                        + bundle);
        if (phoneId != currentSlotId) {
            return;
        }
        Message msg = myHandler.obtainMessage(EVENT_NR_INFO_CHANGED);
        msg.arg1 = phoneId;
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    @Override
    public void onSaNsaModeUpdated(int saNsaState, int saSupportFlag) {
        String modeState;
        int position = MODE_NR_INVALID;
        logMessage(
                "updateSaNsaModeState mode:"
                        + saNsaState
                        + ",saPreEnabled:"
                        + saSupportFlag);
        switch (saNsaState) {
            case MODE_NONE:
                modeState = MODE_NAME_SA_NSA_NONE;
                position = MODE_SA;
                break;
            case MODE_SA:
                modeState = MODE_NAME_SA;
                position = MODE_NONE;
                break;
            case MODE_NSA:
                modeState = MODE_NAME_NSA;
                position = MODE_NSA;
                break;
            case MODE_SA_NSA:
                modeState = MODE_NAME_SA_NSA_NONE;
                position = MODE_SA;
                break;

            // Unknown values keep position at -1 and send the error text as the state, which
            // disables the mode dialog until a valid report arrives.
            default:
                modeState = SA_NSA_MODE_ERROR;
        }
        logMessage(
                "updateSaNsaModeState position:"
                        + position
                        + ",showStr:"
                        + modeState);
        // Both the remembered mode and the dialog selection are reset, so a reopened dialog starts
        // on the reported mode rather than on an unsent earlier pick.
        sSANSAItemId = position;
        sSelectionSANSAItem = position;
        Message msg = myHandler.obtainMessage(EVENT_SA_NSA_MODE_STATE_UPDATE);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        bundle.putString(EXTRA_MODE_STATE, modeState);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    @Override
    public void onSaNsaSetResult(boolean result) {
        String result_message;
        if (result) {
            phoneController.startMonitor(currentSlotId);
            result_message = DIALOG_MESSAGE_SUCCESS;
        } else {
            result_message = DIALOG_MESSAGE_FAIL;
        }
        Toast.makeText(RadioInfoActivity.this, result_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sorts the shared cell list into serving and neighbour lists, fills band and ARFCN for the
     * data and voice panels from the first serving cell whose type matches each RAT, and rebuilds
     * the neighbour table text. CDMA and NR RATs leave the band and ARFCN views untouched here.
     */
    private void updateCellInfo(int slotId) {
        logMessage(HANDLE_MESSAGE_STRING_2);
        // Reads the field once; usim_CellinfoChanged may replace cellInfos while this runs, and
        // the local keeps one list for the whole pass.
        List<CellInfo> infoList = cellInfos;

        // All ten lists are emptied before the null check, so a null cell list still leaves an
        // empty neighbour table rather than stale rows.
        cdmaInfos.clear();
        gsmInfos.clear();
        lteInfos.clear();
        wcdmaInfos.clear();
        nrInfos.clear();
        vCdmaInfos.clear();
        vGsmInfos.clear();
        vLteInfos.clear();
        vWcdmaInfos.clear();
        vNrInfos.clear();
        if (infoList == null) {
            logMessage(HANDLE_MESSAGE_STRING_2 + " cells is null");
        } else {
            for (CellInfo info : infoList) {
                if (info.isRegistered()) { // registered cells also go to the serving cell lists
                    if (info instanceof CellInfoGsm) {
                        vGsmInfos.add((CellInfoGsm) info);
                    } else if (info instanceof CellInfoCdma) {
                        vCdmaInfos.add((CellInfoCdma) info);
                    } else if (info instanceof CellInfoLte) {
                        vLteInfos.add((CellInfoLte) info);
                    } else if (info instanceof CellInfoWcdma) {
                        vWcdmaInfos.add((CellInfoWcdma) info);
                    } else if (info instanceof CellInfoNr) {
                        vNrInfos.add((CellInfoNr) info);
                    } else {
                        // A registered cell of any other type, such as TD-SCDMA, is skipped
                        // entirely and does not appear in the neighbour table either.
                        continue;
                    }
                }

                // add all cell info to Ncell list
                if (info instanceof CellInfoGsm) {
                    gsmInfos.add((CellInfoGsm) info);
                } else if (info instanceof CellInfoCdma) {
                    cdmaInfos.add((CellInfoCdma) info);
                } else if (info instanceof CellInfoLte) {
                    lteInfos.add((CellInfoLte) info);
                } else if (info instanceof CellInfoWcdma) {
                    wcdmaInfos.add((CellInfoWcdma) info);
                } else if (info instanceof CellInfoNr) {
                    nrInfos.add((CellInfoNr) info);
                }
            }
        }
        // Without a stored ServiceState the RAT is unknown, so the method stops after sorting the
        // lists and leaves the panels and neighbour table unchanged.
        ServiceState operServiceState = getServiceState(slotId);
        if (operServiceState == null) {
            logMessage("updateCellInfo operServiceState is null");
            return;
        }
        int dataRat = operServiceState.getDataNetworkType();
        int voiceRat = operServiceState.getVoiceNetworkType();

        // Voice RAT 0 (unknown) borrows the data RAT, so on a data-only registration both panels
        // are filled from the same serving cell.
        if (voiceRat == NETWORK_TYPE_UNKNOWN) {
            logMessage(
                    "updateCellInfo slotId:"
                            + slotId
                            + ",voiceRat is 0,network type is unknow!");
            voiceRat = dataRat;
        }

        // Band is derived from the first registered LTE cell's EARFCN by CellUtils.getLteBand; the
        // ARFCN view shows the raw EARFCN.
        if ((dataRat == NETWORK_TYPE_LTE) || (dataRat == NETWORK_TYPE_LTE_CA)) { // LTE
            if (vLteInfos.size() > 0) {
                dataBandView.setText(""
                                + CellUtils.getLteBand(vLteInfos.get(0)
                                        .getCellIdentity()
                                        .getEarfcn()));

                dataArfcnView.setText(
                        "" + vLteInfos.get(0).getCellIdentity().getEarfcn());
                // For any band other than 41 the power-class title is set to "-"; the overlay
                // shows the power class only for band 41.
                if (41 != CellUtils.getLteBand(vLteInfos.get(0).getCellIdentity().getEarfcn())) {
                    dataPowerTitle.setText("-");
                }
                // Marks the data side as complete for the stopMonitor check at the end; nothing in
                // this method sets the flag back to false.
                sDataArfcnValid = true;
            }
        } else if ((dataRat == NETWORK_TYPE_UMTS)
                || (dataRat == NETWORK_TYPE_HSDPA)
                || (dataRat == NETWORK_TYPE_HSUPA)
                || (dataRat == NETWORK_TYPE_HSPA)
                || (dataRat == NETWORK_TYPE_HSPAP)
                || (dataRat == NETWORK_TYPE_TD_SCDMA)) { // WCDMA
            if (vWcdmaInfos.size() > 0) {
                dataBandView.setText(""
                                + CellUtils.getWcdmaFrequency(vWcdmaInfos.get(0)
                                        .getCellIdentity()
                                        .getUarfcn()));
                dataArfcnView.setText(
                        ""
                                + vWcdmaInfos.get(0)
                                        .getCellIdentity()
                                        .getUarfcn());
                sDataArfcnValid = true;
            }
        } else if ((dataRat == NETWORK_TYPE_GSM)
                || (dataRat == NETWORK_TYPE_EDGE)
                || (dataRat == NETWORK_TYPE_GPRS)) { // GSM
            if (vGsmInfos.size() > 0) {
                dataBandView.setText(""
                                + CellUtils.getGsmFrequency(vGsmInfos.get(0)
                                        .getCellIdentity()
                                        .getArfcn()));
                dataArfcnView.setText(
                        "" + vGsmInfos.get(0).getCellIdentity().getArfcn());
                sDataArfcnValid = true;
            }
        }

        // Same selection as the data side but driven by the voice RAT, possibly the borrowed data
        // RAT, writing the voice views and sVoiceArfcnValid.
        if ((voiceRat == NETWORK_TYPE_LTE)
                || (voiceRat == NETWORK_TYPE_LTE_CA)) { // LTE
            if (vLteInfos.size() > 0) {
                voiceBandView.setText(
                        "" + CellUtils.getLteBand(vLteInfos.get(0)
                                        .getCellIdentity()
                                        .getEarfcn()));
                voiceArfcnView.setText(
                        "" + vLteInfos.get(0).getCellIdentity().getEarfcn());
                if (41 != CellUtils.getLteBand(vLteInfos.get(0).getCellIdentity().getEarfcn())) {
                    voicePowerTitle.setText("-");
                }
                sVoiceArfcnValid = true;
            }
        } else if ((voiceRat == NETWORK_TYPE_UMTS)
                || (voiceRat == NETWORK_TYPE_HSDPA)
                || (voiceRat == NETWORK_TYPE_HSUPA)
                || (voiceRat == NETWORK_TYPE_HSPA)
                || (voiceRat == NETWORK_TYPE_HSPAP)
                || (voiceRat == NETWORK_TYPE_TD_SCDMA)) { // WCDMA
            if (vWcdmaInfos.size() > 0) {
                voiceBandView.setText(
                        ""
                                + CellUtils.getWcdmaFrequency(vWcdmaInfos.get(0)
                                        .getCellIdentity()
                                        .getUarfcn()));
                voiceArfcnView.setText(
                        ""
                                + vWcdmaInfos.get(0)
                                        .getCellIdentity()
                                        .getUarfcn());
                sVoiceArfcnValid = true;
            }
        } else if ((voiceRat == NETWORK_TYPE_GSM)
                || (voiceRat == NETWORK_TYPE_EDGE)
                || (voiceRat == NETWORK_TYPE_GPRS)) { // GSM
            if (vGsmInfos.size() > 0) {
                voiceBandView.setText(
                        "" + CellUtils.getGsmFrequency(vGsmInfos.get(0)
                                        .getCellIdentity()
                                        .getArfcn()));
                voiceArfcnView.setText(
                        "" + vGsmInfos.get(0).getCellIdentity().getArfcn());
                sVoiceArfcnValid = true;
            }
        }

        // Builds a fixed-width text table: each RAT present gets a header row and one row per
        // cell, every column right-aligned to 8 characters. An LTE cell at -95 dBm with RSRQ -11
        // becomes "     lte     -95     -11" under "    TYPE    RSRP    RSRQ".
        StringBuilder infoBuilder = new StringBuilder();

        if (nrInfos.size() > 0) { // NR
            // Each RAT's list is sorted with CellUtils.ORDER_BY_RSSI before printing, so row order
            // depends only on that comparator, not on the order the modem reported.
            Collections.sort(nrInfos, CellUtils.ORDER_BY_RSSI);
            infoBuilder.append(String.format("%8s", "TYPE"));
            infoBuilder.append(String.format("%8s", TITLE_RSRP));
            infoBuilder.append(String.format("%8s", TITLE_RSRQ));
            infoBuilder.append(NEW_LINE);
            for (CellInfoNr info : nrInfos) {
                // Each NR row prints the "lte" label and the dBm value only; it fills the TYPE and
                // RSRP columns and leaves RSRQ empty.
                infoBuilder.append(String.format("%8s", LTE_TYPE));
                infoBuilder.append(
                        String.format("%8s", info.getCellSignalStrength().getDbm()));
                infoBuilder.append(NEW_LINE);
            }
        }

        if (lteInfos.size() > 0) { // LTE
            Collections.sort(lteInfos, CellUtils.ORDER_BY_RSSI);
            infoBuilder.append(String.format("%8s", "TYPE"));
            infoBuilder.append(String.format("%8s", TITLE_RSRP));
            infoBuilder.append(String.format("%8s", TITLE_RSRQ));
            infoBuilder.append(NEW_LINE);
            for (CellInfoLte info : lteInfos) {
                infoBuilder.append(String.format("%8s", LTE_TYPE));
                infoBuilder.append(
                        String.format("%8s", info.getCellSignalStrength().getDbm()));
                infoBuilder.append(
                        String.format("%8s", info.getCellSignalStrength().getRsrq()));
                infoBuilder.append(NEW_LINE);
            }
        }
        if (wcdmaInfos.size() > 0) { // WCDMA
            Collections.sort(wcdmaInfos, CellUtils.ORDER_BY_RSSI);
            infoBuilder.append(String.format("%8s", "TYPE"));
            infoBuilder.append(String.format("%8s", "RSCP"));
            infoBuilder.append(NEW_LINE);
            for (CellInfoWcdma info : wcdmaInfos) {
                infoBuilder.append(String.format("%8s", WCDMA_TYPE));
                infoBuilder.append(
                        String.format("%8s", info.getCellSignalStrength().getDbm()));
                infoBuilder.append(NEW_LINE);
            }
        }

        if (cdmaInfos.size() > 0) { // CDMA
            Collections.sort(cdmaInfos, CellUtils.ORDER_BY_RSSI);
            infoBuilder.append(String.format("%8s", "TYPE"));
            infoBuilder.append(String.format("%8s", TITLE_RSSI));
            infoBuilder.append(NEW_LINE);
            for (CellInfoCdma info : cdmaInfos) {
                infoBuilder.append(String.format("%8s", CDMA_TYPE));
                infoBuilder.append(
                        String.format("%8s", info.getCellSignalStrength().getDbm()));
                infoBuilder.append(NEW_LINE);
            }
        }

        if (gsmInfos.size() > 0) { // GSM
            Collections.sort(gsmInfos, CellUtils.ORDER_BY_RSSI);
            infoBuilder.append(String.format("%8s", "TYPE"));
            infoBuilder.append(String.format("%8s", TITLE_RSSI));
            infoBuilder.append(NEW_LINE);
            for (CellInfoGsm info : gsmInfos) {
                infoBuilder.append(String.format("%8s", GSM_TYPE));
                infoBuilder.append(
                        String.format("%8s", info.getCellSignalStrength().getDbm()));
                infoBuilder.append(NEW_LINE);
            }
        }
        // Replaces the whole table each time; with no cells the text becomes empty rather than NA.
        ncellValueView.setText(infoBuilder.toString());
        // If either panel did not get a band and ARFCN in this or an earlier pass, the helper's
        // monitor for the current slot is stopped.
        if (!sDataArfcnValid || !sVoiceArfcnValid) {
            phoneController.stopMonitor(currentSlotId);
        }
    }

    /**
     * Runs on the handler for EVENT_DATA_CELL_LOCATION_CHANGED; it reads the PS-domain WWAN
     * registration from the stored ServiceState and passes its cell identity to
     * processRegStateUpdate as data.
     */
    private void updateDataCellLocation(int phoneId) {
        logMessage("updateDataCellLocation phoneId:" + phoneId);
        if (phoneId != currentSlotId) {
            return;
        }
        // Readiness is checked again here because the SIM may have changed between posting and
        // handling; a slot that is not ready gets both panels reset to NA.
        boolean isSimReady = phoneController.isSimReady(currentSlotId);

        setNcellVisibility(isSimReady);
        if (!isSimReady) {
            clearDataValues();
            clearVoiceValues();
            return;
        }

        ServiceState operServiceState = getServiceState(phoneId);
        if (operServiceState != null) {
            // A missing PS registration or a null identity leaves the data panel as it was;
            // processRegStateUpdate also returns early on null.
            NetworkRegistrationInfo dataRegState =
                    operServiceState.getNetworkRegistrationInfo(
                            NetworkRegistrationInfo.DOMAIN_PS,
                            AccessNetworkConstants.TRANSPORT_TYPE_WWAN);
            if (dataRegState != null) {
                processRegStateUpdate(
                        DATA_TYPE, dataRegState.getCellIdentity());
            }
        }
    }

    /**
     * Opens a single-choice dialog preselected on item; taps only record the row, and the mode is
     * sent only from the positive button, while the negative button just dismisses.
     */
    private void showNrModeDialog(Context context, int item) {
        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.sa_nsa_dialog_title))
                .setSingleChoiceItems(
                        MODE_NAMES,
                        item,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logMessage(
                                        "showNrModeAlertDialog setSingleChoiceItems items:"
                                                + which);
                                // Holds the pending choice outside the dialog so the
                                // positive-button listener can read it.
                                sSelectionSANSAItem = which;
                            }
                        })
                .setPositiveButton(
                        getResources().getString(R.string.sa_nsa_dialog_set),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logMessage(
                                        "showNrModeAlertDialog setPositiveButton mSelectionSaNsaItemId:"
                                                + sSelectionSANSAItem);
                                // Sends the row chosen last, or the preselected row if the user
                                // pressed Set without tapping one.
                                setSaNsaMode(sSelectionSANSAItem);
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.sa_nsa_dialog_cancle), null)
                .create()
                .show();
    }

    /**
     * Toggles the four LTE-only rows of each panel (RSSNR, RSSI, power and the second value row)
     * together; onSignalStrengthsChangedInternal hides them first and shows them only for an LTE
     * RAT.
     */
    private void setSignalViewVisibility(int visible) {
        dataRssnrTitle.setVisibility(visible);
        dataRssiTitle.setVisibility(visible);
        dataPowerTitle.setVisibility(visible);
        dataTitle2.setVisibility(visible);
        dataRssnrView.setVisibility(visible);
        dataRssiView.setVisibility(visible);
        dataPowerView.setVisibility(visible);
        dataView2.setVisibility(visible);
        voiceRssnrTitle.setVisibility(visible);
        voiceRssiTitle.setVisibility(visible);
        voicePowerTitle.setVisibility(visible);
        voiceTitle2.setVisibility(visible);
        voiceRssnrView.setVisibility(visible);
        voiceRssiView.setVisibility(visible);
        voicePowerView.setVisibility(visible);
        voiceView2.setVisibility(visible);
    }

    /**
     * Records whether NR is active on the slot: SA NR sets it, LTE uses isNsaRat with the stored
     * NR state, and any other RAT or another slot clears it. Slot indices above 1 would fall
     * outside slotNrActive's fixed length of 2.
     */
    private void updateDataNetworkType(int slotId, int dataRat) {
        logMessage(
                "updateNetworkType slotId:"
                        + slotId
                        + ",curSlotId:"
                        + currentSlotId
                        + ",rat:"
                        + dataRat);
        if ((slotId == currentSlotId)
                && (isNr5gSaRat(dataRat) || isNrRat(dataRat))) {
            if (isNr5gSaRat(dataRat)) {
                slotNrActive[slotId] = true;
            }
            ServiceState ss = getServiceState(slotId);
            if (ss != null) {
                int nrState = ss.getNrState();
                if (isNrRat(dataRat)) {
                    slotNrActive[slotId] = isNsaRat(dataRat, nrState);
                }
            }

        } else {
            // The else branch clears the flag for the given slot id even when it is not the
            // current one.
            slotNrActive[slotId] = false;
        }
    }

    /**
     * Runs on the handler with the bundle from onSaNsaModeUpdated; a position outside 0..2, such
     * as -1, leaves the mode text as it was while the state text is still replaced.
     */
    private void updateSaNsaState(Bundle bundle) {
        if (bundle != null) {
            int position = bundle.getInt(EXTRA_POSITION);
            String modeState = bundle.getString(EXTRA_MODE_STATE);
            if (saNsaModeView != null) {
                if ((position >= 0) && (position < MODE_NAMES.length)) {
                    saNsaModeView.setText(MODE_NAMES[position]);
                }
            }

            if (saNsaStateView != null) {
                saNsaStateView.setText(modeState);
            }
        }
    }

    /**
     * Inverse of onSaNsaModeUpdated's mapping: row 0 sends MODE_SA, row 1 MODE_NONE and row 2
     * MODE_NSA as one byte to the helper for the current slot. A later report of the same mode
     * therefore reselects the same row.
     */
    private void setSaNsaMode(int position) {
        Bundle bundle = new Bundle();
        logMessage(
                "setSANSAModeState position:"
                        + position
                        + ",slotId:"
                        + currentSlotId);

        switch (position) {
            case 0:
                bundle.putInt(EXTRA_MODE, MODE_SA);
                phoneController.requestKeyByte(currentSlotId, (byte) MODE_SA);
                break;
            case 1:
                bundle.putInt(EXTRA_MODE, MODE_NONE);
                phoneController.requestKeyByte(currentSlotId, (byte) MODE_NONE);
                break;
            case 2:
                bundle.putInt(EXTRA_MODE, MODE_NSA);
                phoneController.requestKeyByte(currentSlotId, (byte) MODE_NSA);
                break;
            default:
                logMessage("setSANSAModeState invalid items!");
        }
    }

    /**
     * Relabels the data identity rows for CDMA RATs; processRegStateUpdate later writes its own
     * titles when a registration identity arrives.
     */
    private void showCdmaTitles() {
        dataPowerTitle.setText("-");
        dataTacTitle.setText(TITLE_BSID);
        dataGciTitle.setText(TITLE_SID);
        dataPciTitle.setText(TITLE_NID);
    }

    private void showCdmaVoiceTitles() {
        voicePowerTitle.setText("-");
        voiceLacTitle.setText(TITLE_BSID);
        voiceCellTitle.setText(TITLE_SID);
        voicePciTitle.setText(TITLE_NID);
    }

    private void showLteTitles() {
        dataPowerTitle.setText("-");
        dataTacTitle.setText(TITLE_TAC);
        dataGciTitle.setText(TITLE_GCI);
        dataPciTitle.setText(TITLE_PCI_PROTOCOL);
    }

    /**
     * Fills the voice panel from the CS-domain registration; if that registration exists but
     * carries no cell identity, the PS identity is used instead, so a data-only LTE or NR attach
     * still shows a voice cell.
     */
    private void updateVoiceCellLocation(int phoneId) {
        logMessage("updateVoiceCellLocation phoneId:" + phoneId);
        if (phoneId != currentSlotId) {
            return;
        }
        boolean isSimReady = phoneController.isSimReady(currentSlotId);

        setNcellVisibility(isSimReady);
        if (!isSimReady) {
            clearDataValues();
            clearVoiceValues();
            return;
        }

        ServiceState operServiceState = getServiceState(phoneId);
        if (operServiceState != null) {
            NetworkRegistrationInfo voiceRegState =
                    operServiceState.getNetworkRegistrationInfo(
                            NetworkRegistrationInfo.DOMAIN_CS,
                            AccessNetworkConstants.TRANSPORT_TYPE_WWAN);
            NetworkRegistrationInfo dataRegState =
                    operServiceState.getNetworkRegistrationInfo(
                            NetworkRegistrationInfo.DOMAIN_PS,
                            AccessNetworkConstants.TRANSPORT_TYPE_WWAN);
            if (voiceRegState != null) {
                CellIdentity cellIdentity = voiceRegState.getCellIdentity();
                // The fallback applies only when a CS registration object exists; with no CS
                // registration at all the voice panel is not updated.
                if (cellIdentity == null) {
                    logMessage(
                            "updateVoiceCellLocation voice cs domain cellIdentity is null!");
                    if (dataRegState != null) {
                        cellIdentity = dataRegState.getCellIdentity();
                    } else {
                        logMessage(
                                "updateVoiceCellLocation data ps domain dataNetworkState info is null!");
                    }
                }
                // cellIdentity may still be null here, and processRegStateUpdate then returns
                // without changes.
                processRegStateUpdate(
                        VOICE_TYPE, cellIdentity);
            }
        }
    }

    private void showLacTitles() {
        dataPowerTitle.setText("-");
        dataTacTitle.setText(TITLE_LAC);
        dataGciTitle.setText(TITLE_CID);
        dataPciTitle.setText(TITLE_PCI_RNC);
    }

    /**
     * Null is invalid; LTE and NR identities are invalid only when all three key fields equal
     * CellInfo.UNAVAILABLE, so one real field, say a PCI of 120, makes the identity valid; other
     * RATs are always valid.
     */
    private boolean isValidCellIdentity(CellIdentity cellIdentity) {
        if (cellIdentity != null) {
            if (cellIdentity instanceof CellIdentityLte) {
                CellIdentityLte newCellIdentityLte = (CellIdentityLte) cellIdentity;
                if ((newCellIdentityLte.getCi() == CellInfo.UNAVAILABLE)
                        && (newCellIdentityLte.getPci() == CellInfo.UNAVAILABLE)
                        && (newCellIdentityLte.getEarfcn() == CellInfo.UNAVAILABLE)) {
                    logMessage(
                            "validCellIdentity slotId:" + currentSlotId + " CellIdentityLte is invalid!");
                    return false;
                }
            } else if (cellIdentity instanceof CellIdentityNr) {
                CellIdentityNr newCellIdentityNr = (CellIdentityNr) cellIdentity;
                if ((newCellIdentityNr.getTac() == CellInfo.UNAVAILABLE)
                        && (newCellIdentityNr.getPci() == CellInfo.UNAVAILABLE)
                        && (newCellIdentityNr.getNrarfcn() == CellInfo.UNAVAILABLE)) {
                    logMessage(
                            "validCellIdentity slotId:" + currentSlotId + " CellIdentityNr is invalid!");
                    return false;
                }
            }
        } else {
            logMessage("validCellIdentity slotId:" + currentSlotId + " cellIdentity is null!");
            return false;
        }
        return true;
    }

    private void showVoiceLacTitles() {
        voicePowerTitle.setText("-");
        voiceLacTitle.setText(TITLE_LAC);
        voiceCellTitle.setText(TITLE_CID);
        voicePciTitle.setText(TITLE_PCI_RNC);
    }

    /**
     * Picks a slot if none is set, switches the tab to it and posts a re-registration of telephony
     * listeners for that slot. Removing queued copies first keeps a burst of SIM broadcasts from
     * piling up repeated registrations.
     */
    private void handleSimStateChange() {
        logMessage("handleSimStateChange ");
        resolveCurrentSlot();
        tabHost.setCurrentTab(currentSlotId);
        myHandler.removeMessages(EVENT_SIM_STATE_CHANGED);
        Message msg = myHandler.obtainMessage(EVENT_SIM_STATE_CHANGED, null);
        msg.arg1 = currentSlotId;
        myHandler.sendMessageDelayed(msg, EVENT_DELAY_TIME);
        // The overlay refresh loop is restarted rather than added to, so only one EVENT_FLOAT_SHOW
        // chain runs and it reports the newly chosen slot.
        if (sIsFloatShow) {
            myHandler.removeMessages(EVENT_FLOAT_SHOW);
            Message msg2 = myHandler.obtainMessage(EVENT_FLOAT_SHOW, null);
            msg2.arg1 = currentSlotId;
            myHandler.sendMessageDelayed(msg2, EVENT_DELAY_TIME);
        }
    }

    /**
     * Chooses identity row titles from the RAT numbers alone: LTE and LTE-CA get TAC/GCI/PCI, the
     * CDMA family gets BSID/SID/NID, and everything else, NR included, gets LAC/CELL ID/RNC. The
     * voice panel has no LTE branch.
     */
    private void updateTitles(int dataRat, int voiceRat) {
        if ((dataRat == NETWORK_TYPE_LTE_CA)
                || (dataRat == NETWORK_TYPE_LTE)) {
            showLteTitles();
        } else if ((dataRat == NETWORK_TYPE_CDMA)
                || (dataRat == NETWORK_TYPE_EVDO_0)
                || (dataRat == NETWORK_TYPE_EVDO_A)
                || (dataRat == NETWORK_TYPE_1xRTT)
                || (dataRat == NETWORK_TYPE_EHRPD)) {
            showCdmaTitles();
        } else {
            showLacTitles();
        }
        if ((voiceRat == NETWORK_TYPE_CDMA)
                || (voiceRat == NETWORK_TYPE_EVDO_0)
                || (voiceRat == NETWORK_TYPE_EVDO_A)
                || (voiceRat == NETWORK_TYPE_1xRTT)
                || (voiceRat == NETWORK_TYPE_EHRPD)) {
            showCdmaVoiceTitles();
        } else {
            showVoiceLacTitles();
        }
    }

    /**
     * Entry point for the listener's cell-info callback; it stores the list and posts
     * EVENT_CELL_INFO_CHANGED so updateCellInfo runs on the handler, and it drives the periodic
     * cell-location refresh.
     */
    private void usim_CellinfoChanged(List<CellInfo> cells, int phoneId) {
        logMessage("cellInfoChanged slotId:" + phoneId);

        if ((phoneId != currentSlotId)
                || !phoneController.isSimReady(currentSlotId)) {
            logMessage("cellInfoChanged not current sim or sim not ready!");
            return;
        }
        // The list is shared with updateCellInfo by reference, without a copy.
        cellInfos = cells;
        Message msg = myHandler.obtainMessage(EVENT_CELL_INFO_CHANGED, null);
        msg.arg1 = phoneId;
        myHandler.sendMessage(msg);
        // refresh the cell location on every fifth cell info update
        if (elAPCount == COUNT_THRESHOLD) {
            onCellLocationChangedInternal(phoneId);
            elAPCount = INIT_COUNT;
        } else {
            elAPCount++;
        }
    }

    /**
     * Resets every value view of the data panel to NA; titles are left as they were.
     */
    private void clearDataValues() {
        dataRatView.setText(DEFAULT_STRING_VALUE);
        dataTacView.setText(DEFAULT_STRING_VALUE);
        dataGciView.setText(DEFAULT_STRING_VALUE);
        dataPciView.setText(DEFAULT_STRING_VALUE);
        dataBandView.setText(DEFAULT_STRING_VALUE);
        dataArfcnView.setText(DEFAULT_STRING_VALUE);
        dataRsrpView.setText(DEFAULT_STRING_VALUE);
        dataRsrqView.setText(DEFAULT_STRING_VALUE);
        dataRssnrView.setText(DEFAULT_STRING_VALUE);
        dataRssiView.setText(DEFAULT_STRING_VALUE);
    }

    private void clearVoiceValues() {
        voiceRatView.setText(DEFAULT_STRING_VALUE);
        voiceLacView.setText(DEFAULT_STRING_VALUE);
        voiceCellView.setText(DEFAULT_STRING_VALUE);
        voicePciView.setText(DEFAULT_STRING_VALUE);
        voiceBandView.setText(DEFAULT_STRING_VALUE);
        voiceArfcnView.setText(DEFAULT_STRING_VALUE);
        voiceRsrpView.setText(DEFAULT_STRING_VALUE);
        voiceRsrqView.setText(DEFAULT_STRING_VALUE);
        voiceRssnrView.setText(DEFAULT_STRING_VALUE);
        voiceRssiView.setText(DEFAULT_STRING_VALUE);
    }

    /**
     * Shows or hides the neighbour title and table together so one never appears without the
     * other.
     */
    private void setNcellVisibility(boolean visible) {
        ncellTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ncellValueView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the handler with the helper's NR bundle and walks every NrParam, reading its double
     * under param.key and formatting it to param.precision decimals. A zero value shows as NA
     * except for ids 1 and 9, and the SNR and NR status come from the cached serving cell rather
     * than the bundle.
     */
    private void updateNrInfo(int slotId, Bundle bundle) {
        logMessage(
                "updateNrInfo slotId:"
                        + slotId
                        + ",currnetSlotId:"
                        + currentSlotId
                        + ",mShowNRInfo:"
                        + showNrInfo);

        if (slotId != currentSlotId) {
            return;
        }
        // NR figures are shown only while showNrInfo is true, which updateOthersInfo sets from the
        // bearer allocation, so a parameter bundle that arrives before an allocated status only
        // clears the panels.
        if (!phoneController.isSimReady(currentSlotId) || !showNrInfo) {
            clearNrValues();
            clearOtherValues();
            return;
        }

        double leves;
        String showStr;

        for (NrParam param : NrParam.values()) {
            // A null entry clears the NR panel and stops the loop, leaving later parameters
            // unprocessed.
            if (param == null) {
                clearNrValues();
                break;
            }
            int id = param.id;
            leves = bundle.getDouble(param.key);
            // BLER (9) and SCS (1) are shown even when the value is zero
            if (((id != 9) && (id != 1))
                    && (leves == 0)) {
                showStr = DEFAULT_STRING_VALUE;
            } else {
                // For example a precision of 1 and a value of 12.34 give "%.1f" and display 12.3.
                showStr = String.format("%." + param.precision + "f", leves);
            }
            switch (id) {
                case 0:
                    nrBandwidthView.setText(showStr);
                    break;
                case 1:
                    // The SCS entry is replaced by CellUtils.getNrModeText of the value truncated
                    // to int, so the formatted number is discarded for this id.
                    showStr = CellUtils.getNrModeText(new Double(leves).intValue());
                    otherScsView.setText(showStr);
                    break;
                case 2:
                    nrBandView.setText(showStr);
                    break;
                case 3:
                    nrArfcnView.setText(showStr);
                    break;
                case 4:
                    nrPciView.setText(showStr);
                    break;
                case 5:
                    nrRsrpView.setText(showStr);
                    break;
                case 6:
                    nrRsrqView.setText(showStr);
                    break;
                case 9:
                    nrBlerView.setText(showStr);
                    break;

                default:
                    break;
            }
            // SNR and NR status are rewritten on every iteration from the cached serving cell, so
            // they reflect getSinr and getNrState as last stored by the signal and NR-state
            // updates.
            CellInfo2 servingCell = getServingCell(currentSlotId);
            if (servingCell != null) {
                nrSnrView.setText("" + servingCell.getSinr());
                otherNrStatusView.setText("" + servingCell.getNrState());
            }
        }
    }

    /**
     * Rebuilds the slot's cached NR status from the RAT: 5G support and bearer allocation text 0
     * by default, SA with allocation 1 for NR, and for LTE the NSA or None mode from the stored NR
     * state plus DC-NR fields. Non-NR RATs or other slots leave the cache unchanged.
     */
    private void updateNrState(int slotId, int dataRat) {
        logMessage(
                "updateNrState slotId:"
                        + slotId
                        + ",curSlotId:"
                        + currentSlotId
                        + ",rat:"
                        + dataRat);
        if ((slotId == currentSlotId)
                && (isNr5gSaRat(dataRat) || isNrRat(dataRat))) {
            NrServiceState other = getOtherInfo(slotId);

            other.setFiveGStatus(
                    phoneController.isNrSupported(slotId));
            // The default is set first so an LTE slot without an active NR connection keeps
            // allocation text 0.
            other.setBearerAllocationStatus(CellUtils.getAllocationText(0));
            if (isNr5gSaRat(dataRat)) {
                other.setSaNsaMode(SA);
                other.setBearerAllocationStatus(CellUtils.getAllocationText(1));
            }

            CellInfo2 servingCell = getServingCell(slotId);

            ServiceState ss = getServiceState(slotId);
            if (ss != null) {
                int nrState = ss.getNrState();
                logMessage("updateNrState nrstate:" + nrState);
                // The NR state is copied into the serving-cell cache so updateNrInfo can show it
                // as the NR status.
                servingCell.setNrState(nrState);
                updateNrDcInfo(slotId, ss);
                if (isNrRat(dataRat)) {
                    String netWorkRat =
                            isNsaRat(dataRat, nrState) ? NSA : NONE;
                    other.setSaNsaMode(netWorkRat);
                    if (isNrActiveState(dataRat, nrState)) {
                        other.setBearerAllocationStatus(CellUtils.getAllocationText(1));
                    }
                }
            }
        }
    }

    /**
     * Runs on the handler with the latest helper status; it shows the status fields only when the
     * bearer is allocated. When the helper marks all four key fields "Invalid", the locally built
     * otherInfos entry is used instead, while the icon and frequency still come from the message.
     */
    private void updateOthersInfo(NrServiceState message) {
        logMessage("updateOthersInfo");

        if (!phoneController.isSimReady(currentSlotId) || (message == null)) {
            clearNrValues();
            clearOtherValues();
            return;
        }

        // showNrInfo is recomputed here on every status report and later gates updateNrInfo and
        // the overlay's NR values.
        showNrInfo = isAllocatedState(message.getBearerAllocationStatus());
        if (showNrInfo) {
            otherUliView.setText(message.getUpperLayerIndInfo());
            otherBearView.setText(message.getBearerAllocationStatus());
            otherIconView.setText(message.getNrIconType());
            otherDcnrView.setText(message.getDcnrParam());
            otherEndcView.setText(message.getEndcParam());
            other5gView.setText("" + message.isFiveGStatus());
            otherSaNsaView.setText(message.getSaNsaMode());
            otherNrFreqView.setText(message.getNrFreqType());
        } else {
            logMessage("updateOthersInfo mShowNRInfo is false!");
        }

        // Only a report with all four of DCNR, ENDC, ULI and bearer equal to "Invalid" triggers
        // the fallback; a single real value keeps the helper's data.
        if (isInvalidOthersInfo(
                message.getDcnrParam(), message.getEndcParam(), message.getUpperLayerIndInfo(),
                message.getBearerAllocationStatus())) {
            NrServiceState otherInfo = getOtherInfo(currentSlotId);
            if (otherInfo != null) {
                showNrInfo = isAllocatedState(otherInfo.getBearerAllocationStatus());
                if (showNrInfo) {
                    otherUliView.setText(otherInfo.getUpperLayerIndInfo());
                    otherBearView.setText(otherInfo.getBearerAllocationStatus());
                    otherDcnrView.setText(otherInfo.getDcnrParam());
                    otherEndcView.setText(otherInfo.getEndcParam());
                    other5gView.setText("" + otherInfo.isFiveGStatus());
                    otherSaNsaView.setText(otherInfo.getSaNsaMode());
                    // Icon and frequency type are read from the incoming message even in the
                    // fallback, since the local cache does not compute them.
                    otherIconView.setText(message.getNrIconType());
                    otherNrFreqView.setText(message.getNrFreqType());
                } else {
                    logMessage(
                            "updateOthersInfo mShowNRInfo is false for new platform!");
                }
            }
        } else {
            logMessage("updateOthersInfo is Valid Others Info!");
        }

        // A final false, from either the report or the fallback, wipes both the NR and other
        // panels so no stale figures stay on screen.
        if (!showNrInfo) {
            clearNrValues();
            clearOtherValues();
        }
    }

    /**
     * SCS is cleared here as well as in clearOtherValues because updateNrInfo writes it while the
     * view sits with the other-info fields.
     */
    private void clearNrValues() {
        nrBandView.setText(DEFAULT_STRING_VALUE);
        nrBandwidthView.setText(DEFAULT_STRING_VALUE);
        nrArfcnView.setText(DEFAULT_STRING_VALUE);
        nrPciView.setText(DEFAULT_STRING_VALUE);
        nrRsrpView.setText(DEFAULT_STRING_VALUE);
        nrRsrqView.setText(DEFAULT_STRING_VALUE);
        nrSnrView.setText(DEFAULT_STRING_VALUE);
        nrBlerView.setText(DEFAULT_STRING_VALUE);
        otherScsView.setText(DEFAULT_STRING_VALUE);
    }

    private void clearOtherValues() {
        otherScsView.setText(DEFAULT_STRING_VALUE);
        otherSaNsaView.setText(DEFAULT_STRING_VALUE);
        otherUliView.setText(DEFAULT_STRING_VALUE);
        otherBearView.setText(DEFAULT_STRING_VALUE);
        otherIconView.setText(DEFAULT_STRING_VALUE);
        otherDcnrView.setText(DEFAULT_STRING_VALUE);
        otherEndcView.setText(DEFAULT_STRING_VALUE);
        other5gView.setText(DEFAULT_STRING_VALUE);
        otherNrFreqView.setText(DEFAULT_STRING_VALUE);
        otherNrStatusView.setText(DEFAULT_STRING_VALUE);
    }

    /**
     * Builds the overlay text from the values already on screen plus the stored ServiceState, for
     * the data RAT then the voice RAT, with labels padded to 10 characters and values to 8. It
     * then re-posts itself after EVENT_FLOAT_SHOW_DELAY, so the overlay refreshes every second
     * until the queued message is removed.
     */
    private void updateFloatView(int slotId) {
        StringBuilder frameMessageBuilder = new StringBuilder();
        ServiceState operServiceState = getServiceState(slotId);
        String showStr;
        // The SIM1 header needs both the message slot and the current slot to be 0, while SIM2
        // depends only on the current slot; in other cases no header is written.
        if ((slotId == SIM1) && (currentSlotId == SIM1)) {
            showStr = "SIM1:\n";
            frameMessageBuilder.append(showStr);
        } else if (currentSlotId == SIM2) {
            showStr = "SIM2:\n";
            frameMessageBuilder.append(showStr);
        }

        String sDataRat = UNKNOW_NETWORK_NAME;

        // The data section appears only when the data RAT has a known name and a ServiceState is
        // stored; otherwise the text goes straight to the separator.
        if (sDataRatValue && (operServiceState != null)) {

            int dataRatIndex = operServiceState.getDataNetworkType();

            // Indices outside RatNames.NAMES keep the name UNKNOWN but still select a branch
            // below, the last branch for anything not NR, LTE or CDMA.
            if ((dataRatIndex >= 0)
                    && (dataRatIndex < RatNames.NAMES.length)) {
                sDataRat = RatNames.NAMES[dataRatIndex];
            }

            frameMessageBuilder.append(String.format("%-10s", "DataRat:"));
            frameMessageBuilder.append(String.format("%-8s", sDataRat));
            frameMessageBuilder.append(NEW_LINE);
            if ((dataRatIndex == NETWORK_TYPE_NR)) {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_PCI));
                frameMessageBuilder.append(
                        String.format("%-8s", dataPciView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_NRARFCN));
                frameMessageBuilder.append(
                        String.format("%-8s", dataArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(
                        String.format("%-8s", dataBandView.getText()));
                frameMessageBuilder.append(String.format("%-8s", mDataNrSignalStrength));
            } else if (((dataRatIndex == NETWORK_TYPE_LTE))
                    || ((dataRatIndex == NETWORK_TYPE_LTE_CA))) {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_PCI));
                frameMessageBuilder.append(
                        String.format("%-8s", dataPciView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_EARFCN));
                frameMessageBuilder.append(
                        String.format("%-8s", dataArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(
                        String.format("%-8s", dataBandView.getText()));
                frameMessageBuilder.append(String.format("%-8s", mDataNrSignalStrength));
                frameMessageBuilder.append(NEW_LINE);
                // The power class is added only for band 41, matching updateCellInfo, which sets
                // the power title to "-" for other bands.
                if (vLteInfos.size() > 0) {
                    if (41 == CellUtils.getLteBand(vLteInfos.get(0).getCellIdentity().getEarfcn())) {
                        frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_CLASS));
                        frameMessageBuilder.append(String.format("%-8s", dataPowerView.getText()));
                    }
                }
            } else if (((dataRatIndex == NETWORK_TYPE_CDMA))
                    || ((dataRatIndex == NETWORK_TYPE_EVDO_0))
                    || ((dataRatIndex == NETWORK_TYPE_EVDO_A))
                    || ((dataRatIndex == NETWORK_TYPE_1xRTT))
                    || ((dataRatIndex == NETWORK_TYPE_EHRPD))) {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BSID));
                frameMessageBuilder.append(
                        String.format("%-8s", dataTacView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_EARFCN));
                frameMessageBuilder.append(
                        String.format("%-8s", dataArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(
                        String.format("%-8s", dataBandView.getText()));
                frameMessageBuilder.append(String.format("%-8s", mDataNrSignalStrength));
            } else {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_CID));
                frameMessageBuilder.append(
                        String.format("%-8s", dataGciView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_EARFCN));
                frameMessageBuilder.append(
                        String.format("%-8s", dataArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(
                        String.format("%-8s", dataBandView.getText()));
                frameMessageBuilder.append(String.format("%-8s", mDataNrSignalStrength));
            }
        }
        frameMessageBuilder.append(String.format("%-10s", DOUGAL_LINE));

        String sVoiceRat = UNKNOW_NETWORK_NAME;
        if (sVoiceRatValue && (operServiceState != null)) {
            int voiceRatIndex = operServiceState.getVoiceNetworkType();
            // As in updateCellInfo, an unknown voice RAT borrows the data RAT so the voice section
            // still has a branch to format.
            if (voiceRatIndex == NETWORK_TYPE_UNKNOWN) {
                logMessage(
                        "updateFloatView slotId:"
                                + slotId
                                + ",voiceRat is 0,network type is unknow!");
                voiceRatIndex = operServiceState.getDataNetworkType();
            }
            if ((voiceRatIndex >= 0)
                    && (voiceRatIndex < RatNames.NAMES.length)) {
                sVoiceRat = RatNames.NAMES[voiceRatIndex];
            }
            frameMessageBuilder.append(NEW_LINE);
            frameMessageBuilder.append(String.format("%-10s", "VoiceRat:"));
            frameMessageBuilder.append(String.format("%-8s", sVoiceRat));

            frameMessageBuilder.append(NEW_LINE);
            if ((voiceRatIndex == NETWORK_TYPE_NR)) {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_PCI));
                frameMessageBuilder.append(
                        String.format("%-8s", voicePciView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_NRARFCN));
                frameMessageBuilder.append(
                        String.format("%-8s", voiceArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(
                        String.format("%-8s", voiceBandView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(
                        String.format("%-8s", mVoiceNrSignalStrength));
            } else if (((voiceRatIndex == NETWORK_TYPE_LTE))
                    || ((voiceRatIndex == NETWORK_TYPE_LTE_CA))) {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_PCI));
                frameMessageBuilder.append(
                        String.format("%-8s", voicePciView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_EARFCN));
                frameMessageBuilder.append(String.format("%-8s", voiceArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(String.format("%-8s", voiceBandView.getText()));
                frameMessageBuilder.append(String.format("%-8s", mVoiceNrSignalStrength));
                frameMessageBuilder.append(NEW_LINE);
                if (vLteInfos.size() > 0) {
                    if (41 == CellUtils.getLteBand(vLteInfos.get(0).getCellIdentity().getEarfcn())) {
                        frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_CLASS));
                        frameMessageBuilder.append(String.format("%-8s", voicePowerView.getText()));
                    }
                }
            } else if (((voiceRatIndex == NETWORK_TYPE_CDMA))
                    || ((voiceRatIndex == NETWORK_TYPE_EVDO_0))
                    || ((voiceRatIndex == NETWORK_TYPE_EVDO_A))
                    || ((voiceRatIndex == NETWORK_TYPE_1xRTT))
                    || ((voiceRatIndex == NETWORK_TYPE_EHRPD))) {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BSID));
                frameMessageBuilder.append(String.format("%-8s", voiceLacView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_EARFCN));
                frameMessageBuilder.append(String.format("%-8s", voiceArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(String.format("%-8s", voiceBandView.getText()));
                frameMessageBuilder.append(String.format("%-8s", mVoiceNrSignalStrength));
            } else {
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_CID));
                frameMessageBuilder.append(String.format("%-8s", voiceCellView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_EARFCN));
                frameMessageBuilder.append(String.format("%-8s", voiceArfcnView.getText()));
                frameMessageBuilder.append(NEW_LINE);
                frameMessageBuilder.append(String.format("%-10s", EXTRA_TITLE_BAND));
                frameMessageBuilder.append(String.format("%-8s", voiceBandView.getText()));
                frameMessageBuilder.append(String.format("%-8s", mVoiceNrSignalStrength));
            }
        }

        logMessage("updateFloatView mShowNRInfo:" + showNrInfo);
        // The "Other Info" block is added only on NR-capable builds with a ready SIM and copies
        // the other-info and NR view texts as they currently read.
        if (SUPPORT_5G && phoneController.isSimReady(currentSlotId)) {
            frameMessageBuilder.append(String.format("%-8s", DOUGAL_LINE + "\nOther Info:"));
            showStr = NEW_LINE + String.format("%-8s", "5GStatus:");
            frameMessageBuilder.append(showStr);
            frameMessageBuilder.append(other5gView.getText());
            frameMessageBuilder.append(",");
            frameMessageBuilder.append(String.format("%-8s", "NrStatus:"));
            frameMessageBuilder.append(otherNrStatusView.getText());
            frameMessageBuilder.append(NEW_LINE);
            frameMessageBuilder.append(
                    String.format("%-4s", "ULI:" + otherUliView.getText()));
            frameMessageBuilder.append(NEW_LINE);
            frameMessageBuilder.append(String.format("%-4s", "Bear:"));
            frameMessageBuilder.append(otherBearView.getText());
            frameMessageBuilder.append(NEW_LINE);
            frameMessageBuilder.append(
                    String.format("%-4s", "Dcnr:" + otherDcnrView.getText()));
            frameMessageBuilder.append(NEW_LINE);
            frameMessageBuilder.append(
                    String.format("%-4s", "Endc:" + otherEndcView.getText()));
            frameMessageBuilder.append(NEW_LINE);
            frameMessageBuilder.append(
                    String.format("%-4s", "Pci:" + nrPciView.getText()));
            frameMessageBuilder.append(NEW_LINE);
            // RSRP and RSRQ show NA unless the bearer is allocated, even though the views may
            // still hold older figures.
            showStr = showNrInfo ? ("" + nrRsrpView.getText()) : "NA";
            String showStr2 = showNrInfo ? ("" + nrRsrqView.getText()) : "NA";
            frameMessageBuilder.append(String.format("%-4s", "Rsrp:"));
            frameMessageBuilder.append(showStr);
            frameMessageBuilder.append(",");
            frameMessageBuilder.append(String.format("%-4s", "Rsrq:"));
            frameMessageBuilder.append(showStr2);
            frameMessageBuilder.append(NEW_LINE);

            frameMessageBuilder.append(String.format("%-4s", "Freq:"));
            frameMessageBuilder.append(otherNrFreqView.getText());
        }

        floatTextView.setText(frameMessageBuilder.toString());
        // Self-rescheduling step of the refresh loop; onClick and handleTabChanged stop it by
        // removing EVENT_FLOAT_SHOW when the overlay closes.
        Message msg = myHandler.obtainMessage(EVENT_FLOAT_SHOW, null);
        msg.arg1 = currentSlotId;
        myHandler.sendMessageDelayed(msg, EVENT_FLOAT_SHOW_DELAY);
    }

    private void logMessage(final String message)  {
        Log.d(TAG, message);
    }

    /**
     * Writes a registration cell identity into the data or voice panel and, for data, into the
     * serving-cell cache. LTE and NR return early after setting band and ARFCN themselves, while
     * GSM, CDMA, WCDMA and TD-SCDMA fall through to setCellTexts, which puts NA in band, RSRP and
     * RSRQ and writes the collected ARFCN.
     */
    private void processRegStateUpdate(int regState, CellIdentity info) {
        if (info == null) {
            return;
        }
        logMessage(
                "processRegStateResultUpdate slotId:"
                        + currentSlotId
                        + ",type:"
                        + regState
                        + ",rat:"
                        + info.getType());
        // Fetched up front because the LTE and NR branches read it as a fallback and update it;
        // getServingCell creates the entry if missing, so it is never null.
        CellInfo2 servingCell = getServingCell(currentSlotId);
        boolean isDataType;
        String arfcnStr = DEFAULT_STRING_VALUE;
        int[] bands;
        if (regState == DATA_TYPE) {
            isDataType = true;
            int newInfoType = info.getType();
            switch (newInfoType) {
                case CellInfo.TYPE_GSM:
                    CellIdentityGsm newCellIdentityGsm = (CellIdentityGsm) info;
                    dataTacTitle.setText(TITLE_LAC);
                    dataGciTitle.setText(TITLE_CID);
                    dataPciTitle.setText(TITLE_PCI_BSIC);
                    dataTacView.setText("" + newCellIdentityGsm.getLac());
                    dataGciView.setText("" + newCellIdentityGsm.getCid());
                    dataPciView.setText("" + newCellIdentityGsm.getBsic());
                    arfcnStr = "" + newCellIdentityGsm.getArfcn();
                    break;
                case CellInfo.TYPE_CDMA:
                    CellIdentityCdma newCellIdentityCdma = (CellIdentityCdma) info;
                    dataTacTitle.setText(TITLE_LAC);
                    dataGciTitle.setText(TITLE_CID);
                    dataPciTitle.setText(TITLE_PCI_BSIC);
                    dataTacView.setText(
                            "" + newCellIdentityCdma.getBasestationId());
                    dataGciView.setText("" + newCellIdentityCdma.getSystemId());
                    dataPciView.setText("" + newCellIdentityCdma.getNetworkId());
                    arfcnStr = DEFAULT_STRING_VALUE;
                    break;
                case CellInfo.TYPE_LTE:
                    CellIdentityLte newCellIdentityLte = (CellIdentityLte) info;
                    bands = newCellIdentityLte.getBands();
                    int earfcn = newCellIdentityLte.getEarfcn();
                    dataTacTitle.setText(TITLE_TAC);
                    dataGciTitle.setText(TITLE_GCI);
                    dataPciTitle.setText(TITLE_PCI_PROTOCOL);
                    dataArfcnTitle.setText(TITLE_ARFCN);

                    dataTacView.setText("" + newCellIdentityLte.getTac());
                    // When the identity lists no bands but has a positive EARFCN, the band is
                    // derived from the EARFCN; with no bands and EARFCN 0 or less the view shows
                    // NA and the cache stores band 0.
                    if (bands.length == 0 && earfcn > 0) {
                        int lteBand = CellUtils.getLteBand(earfcn);
                        dataBandView.setText("" + lteBand);
                        servingCell.setBand(lteBand + "");
                    } else {
                        dataBandView.setText(
                                (bands.length > 0) ? "" + bands[0]
                                        : DEFAULT_STRING_VALUE);
                        servingCell.setBand("" + (bands.length > 0 ? bands[0] : 0));
                    }

                    // A valid identity refreshes the cache; an all-UNAVAILABLE one redisplays the
                    // cell id, PCI and ARFCN from the last valid update instead of the sentinel
                    // values.
                    if (isValidCellIdentity(info)) {
                        dataGciView.setText("" + newCellIdentityLte.getCi());
                        dataPciView.setText("" + newCellIdentityLte.getPci());
                        dataArfcnView.setText(
                                "" + newCellIdentityLte.getEarfcn());
                        servingCell.setArfcn(
                                newCellIdentityLte.getEarfcn());
                        servingCell.setPci(newCellIdentityLte.getPci());
                        servingCell.setCellId(newCellIdentityLte.getCi());
                    } else {
                        dataGciView.setText("" + servingCell.getCellId());
                        dataPciView.setText("" + servingCell.getPci());
                        dataArfcnView.setText("" + servingCell.getArfcn());
                    }
                    servingCell.setRat(NETWORK_TYPE_LTE);
                    servingCell.setBandwidth(
                            "" + newCellIdentityLte.getBandwidth());
                    updateDataNetworkType(currentSlotId, servingCell.getRat());
                    // The data RAT is always cached as plain LTE, even for LTE-CA, before
                    // updateDataNetworkType recomputes slotNrActive.
                    return;
                case CellInfo.TYPE_WCDMA:
                    CellIdentityWcdma newCellIdentityWcdma = (CellIdentityWcdma) info;
                    dataTacTitle.setText(TITLE_LAC);
                    dataGciTitle.setText(TITLE_CID);
                    dataPciTitle.setText(TITLE_PCI_PSC);
                    dataTacView.setText("" + newCellIdentityWcdma.getLac());
                    dataGciView.setText("" + newCellIdentityWcdma.getCid());
                    dataPciView.setText("" + newCellIdentityWcdma.getPsc());
                    arfcnStr = "" + newCellIdentityWcdma.getUarfcn();
                    break;
                case CellInfo.TYPE_TDSCDMA:
                    CellIdentityTdscdma newCellIdentityTdscdma = (CellIdentityTdscdma) info;
                    dataTacTitle.setText(TITLE_LAC);
                    dataGciTitle.setText(TITLE_CID);
                    dataPciTitle.setText(TITLE_PCI_RNC);

                    dataTacView.setText("" + newCellIdentityTdscdma.getLac());
                    dataGciView.setText("" + newCellIdentityTdscdma.getCid());
                    // The RNC is the first four hex digits of the 8-character padded cell id, its
                    // upper 16 bits; a cid of 0x12345678 gives "12345678" and then "1234", which
                    // is passed to CellUtils.formatRnc.
                    String hexString = CellUtils.padLeft(
                                    Integer.toHexString(
                                            newCellIdentityTdscdma.getCid()), 8);

                    String rnc = hexString.substring(0, 4);
                    rnc = CellUtils.formatRnc(rnc);
                    dataPciView.setText(rnc);
                    arfcnStr = "" + newCellIdentityTdscdma.getUarfcn();
                    break;

                case CellInfo.TYPE_NR:
                    CellIdentityNr newCellIdentityNr = (CellIdentityNr) info;
                    bands = newCellIdentityNr.getBands();
                    dataTacTitle.setText(TITLE_TAC);
                    dataGciTitle.setText(TITLE_NR_CID);
                    dataPciTitle.setText(TITLE_PCI_PROTOCOL);
                    dataArfcnTitle.setText(TITLE_NRARFCN);

                    dataTacView.setText("" + newCellIdentityNr.getTac());
                    dataBandView.setText(
                            (bands.length > 0)
                                    ? "" + bands[0]
                                    : DEFAULT_STRING_VALUE);

                    if (isValidCellIdentity(info)) {
                        dataGciView.setText("" + newCellIdentityNr.getNci());
                        dataPciView.setText("" + newCellIdentityNr.getPci());
                        dataArfcnView.setText(
                                "" + newCellIdentityNr.getNrarfcn());
                        servingCell.setPci(newCellIdentityNr.getPci());
                        servingCell.setArfcn(
                                newCellIdentityNr.getNrarfcn());
                        servingCell.setCellId(newCellIdentityNr.getNci());
                    } else {
                        dataGciView.setText("" + servingCell.getCellId());
                        dataPciView.setText("" + servingCell.getPci());
                        dataArfcnView.setText("" + servingCell.getArfcn());
                    }
                    servingCell.setRat(NETWORK_TYPE_NR);
                    servingCell.setBand("" + (bands.length > 0 ? bands[0] : 0));
                    updateDataNetworkType(currentSlotId, servingCell.getRat());
                    return;

                // Identity types not listed here leave the data panel unchanged.
                default:
                    return;
            }
        } else if (regState == VOICE_TYPE) {
            isDataType = false;
            int newInfoType = info.getType();
            switch (newInfoType) {
                case CellInfo.TYPE_GSM:
                    CellIdentityGsm newCellIdentityGsm = (CellIdentityGsm) info;
                    voiceLacTitle.setText(TITLE_LAC);
                    voiceCellTitle.setText(TITLE_CID);
                    voicePciTitle.setText(TITLE_PCI_BSIC);

                    voiceLacView.setText("" + newCellIdentityGsm.getLac());
                    voiceCellView.setText("" + newCellIdentityGsm.getCid());
                    voicePciView.setText("" + newCellIdentityGsm.getBsic());
                    arfcnStr = "" + newCellIdentityGsm.getArfcn();
                    break;

                case CellInfo.TYPE_CDMA:
                    CellIdentityCdma newCellIdentityCdma = (CellIdentityCdma) info;
                    voiceLacTitle.setText(TITLE_LAC);
                    voiceCellTitle.setText(TITLE_CID);
                    voicePciTitle.setText(TITLE_PCI_BSIC);

                    voiceLacView.setText(
                            "" + newCellIdentityCdma.getBasestationId());
                    voiceCellView.setText(
                            "" + newCellIdentityCdma.getSystemId());
                    voicePciView.setText(
                            "" + newCellIdentityCdma.getNetworkId());
                    arfcnStr = DEFAULT_STRING_VALUE;
                    break;

                case CellInfo.TYPE_LTE:
                    CellIdentityLte newCellIdentityLte = (CellIdentityLte) info;
                    bands = newCellIdentityLte.getBands();
                    voiceLacTitle.setText(TITLE_TAC);
                    voiceCellTitle.setText(TITLE_GCI);
                    voicePciTitle.setText(TITLE_PCI_PROTOCOL);
                    voiceArfcnTitle.setText(TITLE_ARFCN);

                    voiceLacView.setText("" + newCellIdentityLte.getTac());
                    voiceBandView.setText(
                            (bands.length > 0)
                                    ? "" + bands[0]
                                    : DEFAULT_STRING_VALUE);
                    if (isValidCellIdentity(info)) {
                        voiceCellView.setText("" + newCellIdentityLte.getCi());
                        voicePciView.setText("" + newCellIdentityLte.getPci());
                        voiceArfcnView.setText(
                                newCellIdentityLte.getEarfcn() + "");
                    } else {
                        voiceCellView.setText("" + servingCell.getCellId());
                        voicePciView.setText("" + servingCell.getPci());
                        voiceArfcnView.setText(servingCell.getArfcn() + "");
                    }
                    // The voice LTE and NR branches return before setCellTexts, so RSRP and RSRQ
                    // in the voice panel keep the values written by the signal updates.
                    return;

                case CellInfo.TYPE_WCDMA:
                    CellIdentityWcdma newCellIdentityWcdma = (CellIdentityWcdma) info;
                    voiceLacTitle.setText(TITLE_LAC);
                    voiceCellTitle.setText(TITLE_CID);
                    voicePciTitle.setText(TITLE_PCI_PSC);
                    voiceLacView.setText("" + newCellIdentityWcdma.getLac());
                    voiceCellView.setText("" + newCellIdentityWcdma.getCid());
                    voicePciView.setText("" + newCellIdentityWcdma.getPsc());
                    arfcnStr = "" + newCellIdentityWcdma.getUarfcn();
                    break;

                case CellInfo.TYPE_TDSCDMA:
                    CellIdentityTdscdma newCellIdentityTdscdma = (CellIdentityTdscdma) info;
                    voiceLacTitle.setText(TITLE_LAC);
                    voiceCellTitle.setText(TITLE_CID);
                    voicePciTitle.setText(TITLE_PCI_RNC);

                    voiceLacView.setText("" + newCellIdentityTdscdma.getLac());
                    voiceCellView.setText("" + newCellIdentityTdscdma.getCid());
                    String hexString = CellUtils.padLeft(
                                    Integer.toHexString(
                                            newCellIdentityTdscdma.getCid()), 8);

                    String rnc = hexString.substring(0, 4);
                    rnc = CellUtils.formatRnc(rnc);
                    voicePciView.setText(rnc);
                    arfcnStr = "" + newCellIdentityTdscdma.getUarfcn();
                    break;

                case CellInfo.TYPE_NR:
                    CellIdentityNr newCellIdentityNr = (CellIdentityNr) info;
                    bands = newCellIdentityNr.getBands();
                    voiceLacTitle.setText(TITLE_TAC);
                    voiceCellTitle.setText(TITLE_NR_CID);
                    voicePciTitle.setText(TITLE_PCI_PROTOCOL);
                    voiceArfcnTitle.setText(TITLE_NRARFCN);

                    voiceLacView.setText("" + newCellIdentityNr.getTac());
                    voiceBandView.setText(
                            (bands.length > 0)
                                    ? ("" + bands[0])
                                    : DEFAULT_STRING_VALUE);

                    if (isValidCellIdentity(info)) {
                        voiceCellView.setText("" + newCellIdentityNr.getNci());
                        voicePciView.setText("" + newCellIdentityNr.getPci());
                        voiceArfcnView.setText(
                                newCellIdentityNr.getNrarfcn() + "");
                    } else {
                        voiceCellView.setText("" + servingCell.getCellId());
                        voicePciView.setText("" + servingCell.getPci());
                        voiceArfcnView.setText(servingCell.getArfcn() + "");
                    }
                    return;

                default:
                    return;
            }
        } else {
            return;
        }
        // Reached only by GSM, CDMA, WCDMA and TD-SCDMA identities.
        setCellTexts(
                isDataType,
                DEFAULT_STRING_VALUE,
                arfcnStr,
                DEFAULT_STRING_VALUE,
                DEFAULT_STRING_VALUE);
    }

    /**
     * Writes band, ARFCN, RSRP and RSRQ into one panel chosen by isDataType; all four are replaced
     * together, so callers must pass NA for any value they do not have.
     */
    private void setCellTexts(
            boolean isDataType, String bandStr, String arfcnStr, String rsrpStr, String rsrqStr) {
        if (isDataType) {
            dataBandView.setText(bandStr);

            dataArfcnView.setText(arfcnStr);
            dataRsrpView.setText(rsrpStr);
            dataRsrqView.setText(rsrqStr);
        } else {
            voiceBandView.setText(bandStr);
            voiceArfcnView.setText(arfcnStr);
            voiceRsrpView.setText(rsrpStr);
            voiceRsrqView.setText(rsrqStr);
        }
    }

    /**
     * True only when all four strings equal "Invalid"; a null argument counts as not invalid,
     * because equals is called on the constant.
     */
    private boolean isInvalidOthersInfo(
            String dcnr, String endc, String uliInfo, String bear) {
        logMessage(
                "isInValidOthersInfo dcnr:"
                        + dcnr
                        + ",endc:"
                        + endc
                        + ",uli:"
                        + uliInfo
                        + ",bear:"
                        + bear);
        return (INVALID_STRING_VALUE.equals(dcnr)
                && INVALID_STRING_VALUE.equals(endc)
                && INVALID_STRING_VALUE.equals(uliInfo)
                && INVALID_STRING_VALUE.equals(bear));
    }

    /**
     * Called for both current and other slots, so switching tabs finds the other slot's latest
     * state already stored.
     */
    private void storeServiceState(int slotId, ServiceState sstate) {
        serviceStates[slotId] = sstate;
    }

    private void setOperatorVisibility(boolean visible) {
        operatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setSaNsaLayoutVisibility(boolean visible) {
        saNsaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Derives the DC-NR, EN-DC and ULI fields of the slot's cached NR status from the PS
     * registration's data-specific info; without that info both flags count as false, giving
     * "Unrestricted", "Unavailable" and CellUtils.getUliText(0).
     */
    private void updateNrDcInfo(int phoneId, ServiceState ss) {
        NetworkRegistrationInfo dataRegState =
                ss.getNetworkRegistrationInfo(
                        NetworkRegistrationInfo.DOMAIN_PS,
                        AccessNetworkConstants.TRANSPORT_TYPE_WWAN);

        if (dataRegState != null) {
            NrServiceState other = getOtherInfo(phoneId);
            boolean isNrRestricted;
            boolean isEndcAvailable;
            if (dataRegState.getDataSpecificInfo() != null) {
                isNrRestricted =
                        dataRegState
                                .getDataSpecificInfo()
                                .isDcNrRestricted;
                isEndcAvailable =
                        dataRegState.getDataSpecificInfo().isEnDcAvailable;
            } else {
                isNrRestricted = false;
                isEndcAvailable = false;
            }
            other.setDcnrParam(isNrRestricted ? DCNR_STATE_RESTRICTED : DCNR_STATE_UNRESTRICTED);
            other.setEndcParam(isEndcAvailable ? DCNR_NSA_ENABLE : DCNR_NSA_DISABLE);

            // The ULI text follows EN-DC availability only: getUliText(1) when EN-DC is available,
            // getUliText(0) otherwise.
            other.setUpperLayerIndInfo(isEndcAvailable ? CellUtils.getUliText(1) : CellUtils.getUliText(0));
        }
    }

    /**
     * Exact, case-sensitive match against the two allocation texts; null returns false.
     */
    private boolean isAllocatedState(String allocation) {
        if ((ALLOCATION_TEXT_ALLOCATED.equals(allocation))
                || (ALLOCATION_TEXT_MMW_ALLOCATED.equals(allocation))) {
            return true;
        }
        return false;
    }

    /**
     * Only NETWORK_TYPE_NR counts as SA here.
     */
    private boolean isNr5gSaRat(int dataNetworkType) {
        return dataNetworkType == NETWORK_TYPE_NR;
    }

    // LTE anchor rats that can carry NSA NR
    private boolean isNrRat(int dataNetworkType) {
        return ((dataNetworkType == NETWORK_TYPE_LTE)
                || (dataNetworkType == NETWORK_TYPE_LTE_CA));
    }

    /**
     * Requires an LTE anchor and NR_STATE_CONNECTED; a state that is merely not NONE, such as
     * restricted, is not enough.
     */
    private boolean isNrActiveState(int dataNetworkType, int nrState) {
        return isNrRat(dataNetworkType)
                && (nrState == NetworkRegistrationInfo.NR_STATE_CONNECTED);
    }

    /**
     * True for an LTE or LTE-CA RAT whose NR state is anything but NR_STATE_NONE; it is looser
     * than isNrActiveState, so a slot can count as NSA without an allocated bearer.
     */
    private boolean isNsaRat(int dataNetwrokType, int nrState) {
        return isNrRat(dataNetwrokType)
                && (nrState != NetworkRegistrationInfo.NR_STATE_NONE);
    }

    /**
     * Lazily creates and stores an empty status for the slot, so callers always receive the same
     * mutable object for a slot and never null.
     */
    private NrServiceState getOrCreateOtherInfo(
            int slotId, SparseArray<NrServiceState> otherInfoArray) {
        NrServiceState other = otherInfoArray.get(slotId);
        if (other == null) {
            other = new NrServiceState();
            otherInfoArray.put(slotId, other);
        }
        return other;
    }

    private NrServiceState getOtherInfo(int slotId) {
        return getOrCreateOtherInfo(slotId, otherInfos);
    }

    /**
     * Returns null until the slot's first service-state callback; the caller must check.
     */
    private ServiceState getServiceState(int slotId) {
        return serviceStates[slotId];
    }

    /**
     * Each listener captures its slot id and forwards its four callbacks to the *Internal methods,
     * which drop events from slots other than the current one.
     */
    private PhoneStateListener createPhoneStateListener(final int phoneId) {
        return new PhoneStateListener() {
            @Override
            public void onCellInfoChanged(List<CellInfo> cellInfo) {
                logMessage(
                        "mPhoneStateListener onCellInfoChanged for phone["
                                + phoneId
                                + "]");
                usim_CellinfoChanged(cellInfo, phoneId);
            }

            @Override
            public void onCellLocationChanged(CellLocation location) {
                logMessage(
                        "mPhoneStateListener onCellLocationChanged for phone["
                                + phoneId
                                + "]");
                onCellLocationChangedInternal(phoneId);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                logMessage(
                        "mPhoneStateListener onSignalStrengthsChanged for phone["
                                + phoneId
                                + "] signalStrength:"
                                + signalStrength);
                onSignalStrengthsChangedInternal(signalStrength, phoneId);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                logMessage(
                        "mPhoneStateListener onServiceStateChanged phone["
                                + phoneId
                                + "]");
                onServiceStateChangedInternal(serviceState, phoneId);
            }
        };
    }

    /**
     * Only acts when no slot is chosen. No active subscription picks SIM1; otherwise the last
     * ready slot in list order wins, and when every slot is ready SIM1 is preferred, e.g. with two
     * SIMs both loaded readyCount is 2 and the slot becomes 0. If subscriptions exist but none is
     * ready, the slot stays -1.
     */
    private void resolveCurrentSlot() {
        if (currentSlotId != -1) {
            return;
        }
        List<SubscriptionInfo> subscriptionInfoList =
                subscriptionManager.getActiveSubscriptionInfoList();
        if ((subscriptionInfoList == null) || subscriptionInfoList.isEmpty()) {
            currentSlotId = SIM1;
            return;
        }
        int readyCount = 0;
        for (SubscriptionInfo info : subscriptionInfoList) {
            int slotId = info.getSimSlotIndex();
            int simState = TelephonyManager.getSimStateForSlotIndex(slotId);
            logMessage("getCurrentActiveSlotId sim slot:" + slotId + ",state:" + simState);
            if ((simState == TelephonyManager.SIM_STATE_LOADED)
                    || (simState == TelephonyManager.SIM_STATE_READY)) {
                currentSlotId = slotId;
                readyCount++;
            }
        }
        // Compares against the device slot count, so on a two-slot phone with one ready SIM the
        // ready slot is kept.
        if (readyCount >= PHONE_COUNT) {
            currentSlotId = SIM1;
        }
    }

    /**
     * Creates the slot's serving-cell cache on first access so readers always get an object, with
     * default values until an update writes it.
     */
    private CellInfo2 getOrCreateServingCell(
            int slotId, SparseArray<CellInfo2> servingCellArray) {
        CellInfo2 servingCell = servingCellArray.get(slotId);
        if (servingCell == null) {
            servingCell = new CellInfo2();
            servingCellArray.put(slotId, servingCell);
        }
        return servingCell;
    }

    private CellInfo2 getServingCell(int phoneId) {
        return getOrCreateServingCell(phoneId, servingCells);
    }

    /**
     * The SA/NSA button is visible only on the default data phone, the layout only while the SIM
     * is ready; starting the helper's monitor afterwards lets the current mode be reported.
     */
    private void initSaNsaView() {
        int visable;
        if (!phoneController.isDefaultDataPhone(currentSlotId)) {
            visable = View.GONE;
        } else {
            visable = View.VISIBLE;
        }
        saNsaSettingButton.setVisibility(visable);
        setSaNsaLayoutVisibility(phoneController.isSimReady(currentSlotId));
        logMessage(
                "initSaNsaView get SA/NSA Mode! mCurrentSubIndex:"
                        + currentSlotId);
        phoneController.startMonitor(currentSlotId);
    }

    /**
     * Registered on the application context, so onDestroy must unregister it from that same
     * context.
     */
    private void registerSimStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        getApplicationContext().registerReceiver(simStateReceiver, intentFilter);
    }

    /**
     * Stops and replaces the listener of every slot, then listens on phoneId alone for cell
     * location, cell info, signal strength and service state. Out-of-range ids return before
     * anything changes.
     */
    private void registerTelephonyListeners(int phoneId) {
        logMessage("registerTelephonyListener phoneId:" + phoneId);
        if ((phoneId < 0) || (phoneId >= PHONE_COUNT)) {
            return;
        }
        // Fresh listener objects are created for every slot on each call. Each old listener object
        // is passed to LISTEN_NONE before it is replaced.
        for (int i = 0; i < PHONE_COUNT; i++) {
            if (telephonyManagers[i] != null && phoneStateListeners[i] != null) {
                telephonyManagers[i].listen(phoneStateListeners[i], PhoneStateListener.LISTEN_NONE);
            }
            telephonyManagers[i] = phoneController.getTelephonyManager(i);
            phoneStateListeners[i] = createPhoneStateListener(i);
        }
        // Invalidate current listeners;
        telephonyManagers[phoneId]
                .listen(phoneStateListeners[phoneId], PhoneStateListener.LISTEN_NONE);

        // Register new listener
        telephonyManagers[phoneId]
                .listen(phoneStateListeners[phoneId], PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO |  PhoneStateListener.LISTEN_SIGNAL_STRENGTHS| PhoneStateListener.LISTEN_SERVICE_STATE);

        // For two slots this is the other index: phoneId 0 gives 1 and phoneId 1 gives 0; for
        // higher ids it goes negative and the block is skipped.
        int anotherPhoneId = SIM2 - phoneId;
        if ((PHONE_COUNT > 1) && (anotherPhoneId >= 0)) {
            // Stop listening on the other sim
            telephonyManagers[anotherPhoneId]
                    .listen(
                            phoneStateListeners[anotherPhoneId],
                            PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Adds a system-alert overlay window holding a red TextView that can be dragged around;
     * updateFloatView fills it. The window is created on each call, so callers toggle sIsFloatShow
     * to avoid adding a second one.
     */
    private void showFloatFrame() {
        logMessage("showFloatFrame");
        floatTextView = new TextView(getApplicationContext());
        floatLayout = new LinearLayout(getApplicationContext());
        final WindowManager windowManager =
                (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT is an overlay window type, so adding it requires the app to be allowed
        // to draw over other apps.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so keys and touches outside the overlay reach the
        // windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Fixed width of 500 pixels with wrap-content height, starting at offset 0,0.
        params.width = 500;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;

        // Drag handling keeps the raw touch position and the window position at ACTION_DOWN and
        // moves the window by the finger's raw delta: down at raw x 300 with params.x 0, then a
        // move to raw x 350, gives params.x 50.
        floatLayout.setOnTouchListener(
                new View.OnTouchListener() {
                    int downX;
                    int downY;
                    int startX;
                    int startY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = (int) event.getRawX();
                                downY = (int) event.getRawY();
                                startX = params.x;
                                startY = params.y;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                int moveX = (int) event.getRawX() - downX;
                                int moveY = (int) event.getRawY() - downY;

                                params.x = startX + moveX;
                                params.y = startY + moveY;

                                windowManager.updateViewLayout(floatLayout, params);
                                break;

                            // A release exactly where the press began, delta 0 on both axes,
                            // counts as a tap and opens this screen via an explicit intent; any
                            // movement of even one pixel counts as a drag.
                            case MotionEvent.ACTION_UP:
                                int upX = (int) event.getRawX() - downX;
                                int upY = (int) event.getRawY() - downY;
                                logMessage("ux : " + upX + "uy : " + upY);
                                // a tap without movement reopens this activity
                                if ((upX == 0) && (upY == 0)) {
                                    logMessage(
                                            "RADIO_PACKAGE : "
                                            + RADIO_PACKAGE
                                            + ",RADIO_CLASS : "
                                            + RADIO_CLASS);
                                    Intent mIntent = new Intent(RADIO_CLASS);
                                    mIntent.setComponent(
                                            new ComponentName(RADIO_PACKAGE, RADIO_CLASS));

                                    startActivity(mIntent);
                                }
                        }

                        // Consuming every event keeps the MOVE and UP events coming to this
                        // listener after DOWN.
                        return true;
                    }
                });

        floatLayout.addView(floatTextView);

        floatTextView.setTextColor(Color.RED);

        // Uses the same params object the touch listener edits, so updateViewLayout applies the
        // dragged position.
        windowManager.addView(floatLayout, params);
        logMessage("showFloatFrame end");
    }

    /**
     * Drops every pending message, including the overlay refresh loop, so nothing runs against
     * views after destruction.
     */
    private void removeAllCallbacks() {
        logMessage("removeCallbackAndMessage");
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes the overlay layout last created by showFloatFrame; callers check sIsFloatShow first,
     * since removing a view that is not attached throws.
     */
    private void removeFloatView() {
        final WindowManager windowManager =
                (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        windowManager.removeView(floatLayout);
    }

    /**
     * Single-slot devices ignore tab changes. Otherwise the tag picks the slot; a ready SIM gets
     * its panels shown, the helper's slot set and listeners re-registered, while a SIM that is not
     * ready hides the panels, clears every value and closes the overlay.
     */
    private void handleTabChanged(String tabId) {
        logMessage("onTabChanged from sub" + currentSlotId + " --> " + tabId);
        if (PHONE_COUNT <= 1) {
            return;
        }

        if (tabId.equals(FAKE_TAB_TAG_0)) {
            currentSlotId = SIM1;

        } else if (tabId.equals(FAKE_TAB_TAG_1)) {
            currentSlotId = SIM2;
        }
        // The tab's SIM readiness, not the previous slot, decides which branch runs; the slot id
        // is switched either way.
        if (phoneController.isSimReady(currentSlotId)) {
            setOperatorVisibility(true);
            setSaNsaLayoutVisibility(SUPPORT_5G);
            setNcellVisibility(true);
            phoneController.setSlotId(currentSlotId);
            registerTelephonyListeners(currentSlotId);
            if (SUPPORT_5G) {
                logMessage("onTabChanged get SA/NSA Mode! mCurrentSubIndex:" + currentSlotId);
                phoneController.startMonitor(currentSlotId);
            }
            phoneController.stopMonitor(currentSlotId);
        } else {
            // The overlay is closed so it does not keep showing values for a slot whose SIM is not
            // ready.
            if (sIsFloatShow) {
                removeFloatView();
                sIsFloatShow = false;
                myHandler.removeMessages(EVENT_FLOAT_SHOW);
            }
            setOperatorVisibility(false);
            setSaNsaLayoutVisibility(false);
            setNcellVisibility(false);
            clearDataValues();
            clearVoiceValues();
            clearNrValues();
            clearOtherValues();
        }
        // The SA/NSA setting button is shown only on NR-capable builds for the default data phone,
        // whatever the SIM state.
        if (!SUPPORT_5G || !phoneController.isDefaultDataPhone(currentSlotId)) {
            saNsaSettingButton.setVisibility(View.GONE);
        } else {
            saNsaSettingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches every handler message: location and cell-info events refresh the panels,
     * EVENT_FLOAT_SHOW drives the overlay loop, NR and other-info events update the 5G panels, and
     * SIM changes re-register listeners. arg1 is the slot where one is needed.
     */
    private void handleEvThreeSAmsgNew(Message msg) {
        int phoneId = msg.arg1;
        Bundle bundle;
        switch (msg.what) {
            case EVENT_DATA_CELL_LOCATION_CHANGED:
                updateDataCellLocation(phoneId);
                break;

            case EVENT_VOICE_CELL_LOCATION_CHANGED:
                updateVoiceCellLocation(phoneId);
                break;

            case EVENT_CELL_INFO_CHANGED:
                updateCellInfo(phoneId);
                break;

            case EVENT_FLOAT_SHOW:
                updateFloatView(msg.arg1);
                break;

            case EVENT_NR_INFO_CHANGED:
                bundle = msg.getData();
                updateNrInfo(phoneId, bundle);
                break;

            case EVENT_OTHER_INFO_CHANGED:
                // Reads the shared hand-off field instead of the message, so it processes whatever
                // status arrived last.
                updateOthersInfo(pendingOtherInfo);
                break;

            case EVENT_SIM_STATE_CHANGED:
                registerTelephonyListeners(msg.arg1);
                break;
            case EVENT_SA_NSA_MODE_STATE_UPDATE:
                bundle = msg.getData();
                updateSaNsaState(bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        handleTabChanged(tabId);
    }

    /**
     * Both buttons are blocked with a toast while the current SIM is not ready; the float button
     * then toggles the overlay and its refresh loop, and the SA/NSA button opens the mode dialog.
     */
    @Override
    public void onClick(View v) {
        if (!phoneController.isSimReady(currentSlotId)) {
            Toast.makeText(RadioInfoActivity.this, SIM_NOT_READY, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.radio_info_float_frame:
                logMessage("onClick show float button,mIsFloatShow:" + sIsFloatShow);
                if (sIsFloatShow == false) {
                    showFloatFrame();
                    sIsFloatShow = true;
                    Message msg = myHandler.obtainMessage(EVENT_FLOAT_SHOW);
                    msg.arg1 = currentSlotId;
                    myHandler.sendMessage(msg);
                } else {
                    removeFloatView();
                    sIsFloatShow = false;
                    myHandler.removeMessages(EVENT_FLOAT_SHOW);
                }
                break;
            case R.id.sa_nsa_setting:
                logMessage("onClick SA/NSA button,mCurrentSaNsaItemId:" + sSANSAItemId);
                // A mode must have been reported as a valid row (0..2) before the dialog can open;
                // -1 from an unknown report shows a toast instead.
                if ((sSANSAItemId >= 0) && (sSANSAItemId < MODE_NAMES.length)) {
                    showNrModeDialog(this, sSANSAItemId);
                } else {
                    Toast.makeText(RadioInfoActivity.this, INVALID_SA_NSA_MODE_QUERY,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Formats signal figures for the data and voice RATs into the panels and overlay strings, then
     * lets any NR entry override RSRP and RSRQ and store the SS-SINR. It runs directly on the
     * listener callback rather than through the handler.
     */
    private void onSignalStrengthsChangedInternal(SignalStrength signalStrength, int phoneId) {
        if ((phoneId != currentSlotId) || (signalStrength == null)
                || !phoneController.isSimReady(currentSlotId)) {
            logMessage("signalStrengthsChanged not current sim,sig is null or sim not ready!");
            return;
        }
        // Hidden first so only an LTE RAT, which sets them visible below, shows the RSSNR, RSSI
        // and power rows.
        setSignalViewVisibility(View.GONE);
        ServiceState operServiceState = getServiceState(phoneId);
        if (operServiceState == null) {
            return;
        }
        StringBuilder signalMessageBuilder = new StringBuilder();
        String mRsrpStr = DEFAULT_STRING_VALUE;
        String mRsrqStr = DEFAULT_STRING_VALUE;
        CellInfo2 servingCell = getServingCell(currentSlotId);

        int dataNetworkType = 0;
        // With no known data RAT the data views and overlay string keep their previous values.
        if (sDataRatValue) {
            dataNetworkType = operServiceState.getDataNetworkType();
            logMessage(
                    "signalStrengthsChanged slotId:"
                            + phoneId
                            + ",dataRat:"
                            + dataNetworkType);

            signalMessageBuilder.append(NEW_LINE);
            if ((dataNetworkType == NETWORK_TYPE_LTE)
                    || (dataNetworkType == NETWORK_TYPE_LTE_CA)) { // LTE
                setSignalViewVisibility(View.VISIBLE);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrength.getLteRsrp());
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_2);
                signalMessageBuilder.append(signalStrength.getLteRsrq());
                signalMessageBuilder.append(INFO_SPLIT);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_3);
                // RSSNR is divided by 10 in integer arithmetic, so a raw 135 shows 13 and -15
                // shows -1.
                signalMessageBuilder.append(signalStrength.getLteRssnr() / 10);
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_4);
                int lte_rssi = CellUtils.getLteRssi(signalStrength.getLteSignalStrength());
                signalMessageBuilder.append(lte_rssi);
                mRsrpStr = "" + signalStrength.getLteRsrp();
                mRsrqStr = "" + signalStrength.getLteRsrq();
                String rssnrStr = "" + (signalStrength.getLteRssnr() / 10);
                String rssiStr = "" + lte_rssi;
                dataRssnrView.setText(rssnrStr);
                dataRssiView.setText(rssiStr);
                servingCell.setRsrp(signalStrength.getLteRsrp());
                servingCell.setRsrq(signalStrength.getLteRsrq());

            } else if ((dataNetworkType == NETWORK_TYPE_GSM)
                    || (dataNetworkType == NETWORK_TYPE_EDGE)
                    || (dataNetworkType == NETWORK_TYPE_GPRS)) { // GSM
                signalMessageBuilder.append(GSM_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrength.getDbm());
                signalMessageBuilder.append(INFO_SPLIT);
                signalMessageBuilder.append(GSM_SIGNAL_INFO_2);
                signalMessageBuilder.append(signalStrength.getGsmBitErrorRate());
            } else if ((dataNetworkType == NETWORK_TYPE_CDMA)
                    || (dataNetworkType == NETWORK_TYPE_1xRTT)) { // CDMA
                int signalStrengthInt1 = signalStrength.getCdmaDbm();
                signalMessageBuilder.append(CDMA_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrengthInt1);
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                // Ec/Io is divided by 10 the same way, so -75 shows -7.
                int signalStrengthInt2 = signalStrength.getCdmaEcio() / 10;
                signalMessageBuilder.append(CDMA_SIGNAL_INFO_2);
                signalMessageBuilder.append(signalStrengthInt2);
            } else if ((dataNetworkType == NETWORK_TYPE_EVDO_0)
                    || (dataNetworkType == NETWORK_TYPE_EVDO_A)
                    || (dataNetworkType == NETWORK_TYPE_EVDO_B)
                    || (dataNetworkType == NETWORK_TYPE_EHRPD)) { // EVDO
                int signalStrengthInt1 = signalStrength.getEvdoDbm();
                signalMessageBuilder.append(EVDO_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrengthInt1);
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                int signalStrengthInt2 = signalStrength.getEvdoSnr();
                signalMessageBuilder.append(EVDO_SIGNAL_INFO_2);
                signalMessageBuilder.append(signalStrengthInt2);
            } else if ((dataNetworkType == NETWORK_TYPE_UMTS)
                    || (dataNetworkType == NETWORK_TYPE_HSDPA)
                    || (dataNetworkType == NETWORK_TYPE_HSUPA)
                    || (dataNetworkType == NETWORK_TYPE_HSPA)
                    || (dataNetworkType == NETWORK_TYPE_HSPAP)
                    || (dataNetworkType == NETWORK_TYPE_TD_SCDMA)) { // WCDMA
                signalMessageBuilder.append(TD_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrength.getDbm());
            }
            // RSRP and RSRQ get values only from the LTE branch; every other RAT writes NA here
            // unless an NR entry follows.
            dataRsrpView.setText(mRsrpStr);
            dataRsrqView.setText(mRsrqStr);
            mDataNrSignalStrength = signalMessageBuilder.toString();
        }

        int voiceRat = 0;

        // The voice side repeats the data logic with the voice RAT, borrowing the data RAT when
        // the voice RAT is unknown, and reuses the builder after emptying it.
        if (sVoiceRatValue) {
            voiceRat = operServiceState.getVoiceNetworkType();
            if (voiceRat == NETWORK_TYPE_UNKNOWN) {
                logMessage(
                        "signalStrengthsChanged slotId:"
                                + phoneId
                                + ",voiceRat is 0,network type is unknow!");
                voiceRat = operServiceState.getDataNetworkType();
            }
            logMessage(
                    "signalStrengthsChanged slotId:"
                            + phoneId
                            + ",voiceRat:"
                            + voiceRat);
            signalMessageBuilder.delete(0, signalMessageBuilder.length());

            signalMessageBuilder.append(NEW_LINE);
            if (
                (voiceRat == NETWORK_TYPE_LTE_CA)
                || (voiceRat == NETWORK_TYPE_LTE)) { // LTE
                setSignalViewVisibility(View.VISIBLE);
                mRsrpStr = "" + signalStrength.getLteRsrp();
                mRsrqStr = "" + signalStrength.getLteRsrq();
                String rssnrStr = "" + (signalStrength.getLteRssnr() / 10);
                String rssiStr = "" + CellUtils.getLteRssi(signalStrength.getLteSignalStrength());
                voiceRssnrView.setText(rssnrStr);
                voiceRssiView.setText(rssiStr);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrength.getLteRsrp());
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_2);
                signalMessageBuilder.append(signalStrength.getLteRsrq());
                signalMessageBuilder.append(INFO_SPLIT);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_3);
                signalMessageBuilder.append(signalStrength.getLteRssnr() / 10);
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                signalMessageBuilder.append(LTE_SIGNAL_INFO_4);
                int lte_rssi = CellUtils.getLteRssi(signalStrength.getLteSignalStrength());
                signalMessageBuilder.append(lte_rssi);
            } else if (
                (voiceRat == NETWORK_TYPE_GSM)
                        || (voiceRat == NETWORK_TYPE_EDGE)
                        || (voiceRat == NETWORK_TYPE_GPRS)) { // GSM
                signalMessageBuilder.append(GSM_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrength.getDbm());
                signalMessageBuilder.append(INFO_SPLIT);
                signalMessageBuilder.append(GSM_SIGNAL_INFO_2);
                signalMessageBuilder.append(signalStrength.getGsmBitErrorRate());
            } else if (
                (voiceRat == NETWORK_TYPE_CDMA)
                        || (voiceRat == NETWORK_TYPE_1xRTT)) { // CDMA
                int signalStrengthValue = signalStrength.getCdmaDbm();
                signalMessageBuilder.append(CDMA_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrengthValue);
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                int sigStrengthInt2 = signalStrength.getCdmaEcio() / 10;
                signalMessageBuilder.append(CDMA_SIGNAL_INFO_2);
                signalMessageBuilder.append(sigStrengthInt2);
            } else if (
                (voiceRat == NETWORK_TYPE_EVDO_0)
                        || (voiceRat == NETWORK_TYPE_EVDO_A)
                        || (voiceRat == NETWORK_TYPE_EVDO_B)
                        || (voiceRat == NETWORK_TYPE_EHRPD)) { // EVDO
                int signalStrengthInt = signalStrength.getEvdoDbm();
                signalMessageBuilder.append(EVDO_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrengthInt);
                signalMessageBuilder.append(SIGNAL_INFO_SPLIT);
                int signalStrengthInt2 = signalStrength.getEvdoSnr();
                signalMessageBuilder.append(EVDO_SIGNAL_INFO_2);
                signalMessageBuilder.append(signalStrengthInt2);
            } else if (
                (voiceRat == NETWORK_TYPE_UMTS)
                        || (voiceRat == NETWORK_TYPE_HSDPA)
                        || (voiceRat == NETWORK_TYPE_HSUPA)
                        || (voiceRat == NETWORK_TYPE_HSPA)
                        || (voiceRat == NETWORK_TYPE_HSPAP)
                        || (voiceRat == NETWORK_TYPE_TD_SCDMA)) { // WCDMA
                signalMessageBuilder.append(TD_SIGNAL_INFO_1);
                signalMessageBuilder.append(signalStrength.getDbm());
            }
            voiceRsrpView.setText(mRsrpStr);
            voiceRsrqView.setText(mRsrqStr);
            mVoiceNrSignalStrength = signalMessageBuilder.toString();
        }

        // Every NR entry in the signal list calls setNrSignalInfo, replacing the LTE RSRP/RSRQ
        // just written, and stores its SS-SINR for updateNrInfo's SNR view.
        List<CellSignalStrength> cellList = signalStrength.getCellSignalStrengths();
        for (Iterator<CellSignalStrength> iterator = cellList.iterator(); iterator.hasNext(); ) {
            CellSignalStrength cellSignalStrengthNr = iterator.next();
            if (cellSignalStrengthNr instanceof CellSignalStrengthNr) {
                int sCurrSinr = ((CellSignalStrengthNr) cellSignalStrengthNr).getSsSinr();
                logMessage("signalStrengthsChanged sinr:" + sCurrSinr);
                setNrSignalInfo(
                        sDataRatValue,
                        sVoiceRatValue,
                        ((CellSignalStrengthNr) cellSignalStrengthNr));
                servingCell.setSinr(sCurrSinr);
            }
        }

        logMessage(
                "signalStrengthsChanged dataRat : "
                        + dataNetworkType
                        + " voiceRat "
                        + voiceRat
                        + ",slotId:"
                        + phoneId);
    }

    /**
     * Posts separate data and voice location updates, in that order, for the current slot only;
     * both reread the stored ServiceState on the handler.
     */
    private void onCellLocationChangedInternal(int phoneId) {
        logMessage("onCellLocationChanged phoneId:" + phoneId);
        if (phoneId != currentSlotId) {
            return;
        }
        Message msg = myHandler.obtainMessage(EVENT_DATA_CELL_LOCATION_CHANGED, null);
        msg.arg1 = phoneId;
        myHandler.sendMessage(msg);
        Message msg2 = myHandler.obtainMessage(EVENT_VOICE_CELL_LOCATION_CHANGED, null);
        msg2.arg1 = phoneId;
        myHandler.sendMessage(msg2);
    }

    /**
     * Stores the state of any slot, and for the current slot also writes the RAT names, gating
     * flags, operator line and titles, then triggers a cell-location refresh. The RAT names are
     * looked up in RatNames.NAMES by network-type index, out-of-range values becoming UNKNOWN.
     */
    private void onServiceStateChangedInternal(ServiceState serviceState, int phoneId) {
        logMessage("serviceStateChanged mCurrentSub:" + currentSlotId + ",slotId:" + phoneId);
        if (serviceState == null) {
            return;
        }
        // Other slots are only cached, so their panels fill from this state once the user switches
        // tab.
        if (phoneId != currentSlotId) { // not current sim information,save it
            storeServiceState(phoneId, serviceState);
            return;
        }
        String showStr;
        int voiceRatIndex = serviceState.getVoiceNetworkType();
        if ((voiceRatIndex >= 0)
                && (voiceRatIndex
                        < RatNames.NAMES.length)) {
            showStr = RatNames.NAMES[voiceRatIndex];
        } else {
            showStr = UNKNOW_NETWORK_NAME;
        }

        boolean isSimExist = phoneController.isSimReady(phoneId);

        logMessage(
                "serviceStateChanged sVoiceRat : "
                        + showStr
                        + ",simReady:"
                        + isSimExist
                        + ",slotId:"
                        + phoneId);
        // The comparison is by reference, and it holds because showStr is UNKNOW_NETWORK_NAME
        // itself when the index is out of range.
        if (isSimExist && (showStr != UNKNOW_NETWORK_NAME)) {
            sVoiceRatValue = true;
        } else {
            sVoiceRatValue = false;
        }

        int dataRatIndex = serviceState.getDataNetworkType();
        logMessage(
                "serviceStateChanged dataRat : "
                        + dataRatIndex
                        + ",slotId:"
                        + phoneId);

        String sDataRat;
        if ((dataRatIndex >= 0)
                && (dataRatIndex
                        < RatNames.NAMES.length)) {
            sDataRat = RatNames.NAMES[dataRatIndex];
        } else {
            sDataRat = UNKNOW_NETWORK_NAME;
        }
        logMessage("serviceStateChanged sDataRat : " + sDataRat + ",slotId:" + phoneId);

        if (isSimExist && (sDataRat != UNKNOW_NETWORK_NAME)) {
            sDataRatValue = true;
        } else {
            sDataRatValue = false;
        }
        // Runs before the voice fallback so the operator line depends only on SIM readiness and
        // the operator fields.
        updatePlmnInfo(serviceState, isSimExist);

        if (isSimExist && (UNKNOW_NETWORK_NAME.equals(showStr))) {
            // fall back to the data rat when the voice rat is unknown
            logMessage("serviceStateChanged sVoiceRat is null!");
            sVoiceRatValue = true;
            showStr = sDataRat;
        }

        voiceRatView.setText(showStr);
        dataRatView.setText(sDataRat);
        // Titles use the original voice index, not the data RAT substituted for display, so an
        // unknown voice RAT gets the LAC/CELL ID titles.
        updateTitles(dataRatIndex, voiceRatIndex);
        storeServiceState(phoneId, serviceState);
        // Must follow storeServiceState, since the location updates it posts read the stored
        // state.
        onCellLocationChangedInternal(phoneId);
    }

    /**
     * Shows "alpha , numeric" for the current operator, e.g. a long name and "46000" give "name ,
     * 46000". When both are null with a ready SIM the slot counts as out of service: the neighbour
     * layout is hidden and both parts read "OoS".
     */
    private void updatePlmnInfo(ServiceState ss, boolean simReady) {
        String operatorNumeric = ss.getOperatorNumeric();
        String operatorAlphaLong = ss.getOperatorAlphaLong();
        if (nerCellLayout != null) {
            if (simReady) {
                if ((operatorNumeric == null) && (operatorAlphaLong == null)) { // out of service
                    nerCellLayout.setVisibility(View.GONE);
                    operatorNumeric = "OoS";
                    operatorAlphaLong = operatorNumeric;
                } else {
                    nerCellLayout.setVisibility(View.VISIBLE);
                }
            } else {
                nerCellLayout.setVisibility(View.GONE);
            }
        }

        if (operatorView != null) {
            if (simReady) {
                operatorView.setText(operatorAlphaLong + " , " + operatorNumeric);
                operatorView.setVisibility(View.VISIBLE);
            } else {
                operatorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes NR SS-RSRP and SS-RSRQ into whichever panels are active and into the overlay strings;
     * the data side also updates the serving-cell cache. Both sides append to one builder, so with
     * both flags set the voice string holds the RSRP/RSRQ text twice.
     */
    private void setNrSignalInfo(
            boolean dataCell, boolean voiceCell, CellSignalStrengthNr cellSignalStrengthNr) {
        logMessage(
                "setNrSignalInfo isDataCell:"
                        + dataCell
                        + ",isVoiceCell:"
                        + voiceCell);
        if (cellSignalStrengthNr == null) {
            return;
        }
        StringBuilder nrSignalMessageBuilder = new StringBuilder();
        if (dataCell) {
            nrSignalMessageBuilder.append(NR_SIGNAL_INFO_1);
            nrSignalMessageBuilder.append(cellSignalStrengthNr.getSsRsrp());
            nrSignalMessageBuilder.append(SIGNAL_INFO_SPLIT);
            nrSignalMessageBuilder.append(NR_SIGNAL_INFO_2);
            nrSignalMessageBuilder.append(cellSignalStrengthNr.getSsRsrq());
            nrSignalMessageBuilder.append(INFO_SPLIT);
            dataRsrpView.setText("" + cellSignalStrengthNr.getSsRsrp());
            dataRsrqView.setText("" + cellSignalStrengthNr.getSsRsrq());
            mDataNrSignalStrength = nrSignalMessageBuilder.toString();
            CellInfo2 servingCell = getServingCell(currentSlotId);
            servingCell.setRsrp(cellSignalStrengthNr.getSsRsrp());
            servingCell.setRsrq(cellSignalStrengthNr.getSsRsrq());
        }
        if (voiceCell) {
            nrSignalMessageBuilder.append(NR_SIGNAL_INFO_1);
            nrSignalMessageBuilder.append(cellSignalStrengthNr.getSsRsrp());
            nrSignalMessageBuilder.append(SIGNAL_INFO_SPLIT);
            nrSignalMessageBuilder.append(NR_SIGNAL_INFO_2);
            nrSignalMessageBuilder.append(cellSignalStrengthNr.getSsRsrq());
            nrSignalMessageBuilder.append(INFO_SPLIT);
            voiceRsrpView.setText("" + cellSignalStrengthNr.getSsRsrp());
            voiceRsrqView.setText("" + cellSignalStrengthNr.getSsRsrq());
            mVoiceNrSignalStrength = nrSignalMessageBuilder.toString();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the tabs, handler, helper and view references, then sets visibility from the first
     * slot's SIM state. The handler is created before the SIM receiver is registered because the
     * receiver's path posts to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage("onCreate mPhoneCount:" + PHONE_COUNT + ",mSupport5G:" + SUPPORT_5G);
        setContentView(R.layout.activity_radio_info);

        phoneController = RadioInfoHelper.getInstance(this, this);
        subscriptionManager = getSystemService(SubscriptionManager.class);

        // Created on the main thread's looper, so every message-driven update runs on the UI
        // thread.
        myHandler =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        logMessage(HANDLE_MESSAGE_STRING_1 + msg.what);
                        handleEvThreeSAmsgNew(msg);
                    }
                };

        registerSimStateReceiver();

        tabHost = getTabHost();

        // Initial listener objects for every slot; nothing listens yet until
        // registerTelephonyListeners or onResume calls listen with event flags.
        for (int i = 0; i < PHONE_COUNT; i++) {
            telephonyManagers[i] = phoneController.getTelephonyManager(i);
            phoneStateListeners[i] = createPhoneStateListener(i);
        }
        // Both tabs point at the same content view, so one set of views serves every slot and
        // switching tab only changes currentSlotId and refills them.
        if (PHONE_COUNT == 2) {
            TabSpec tab1 = tabHost.newTabSpec(FAKE_TAB_TAG_0);
            tab1.setIndicator("SIM1");
            tab1.setContent(R.id.radio_info_tab0);

            TabSpec tab2 = tabHost.newTabSpec(FAKE_TAB_TAG_1);
            tab2.setIndicator("SIM2");
            tab2.setContent(R.id.radio_info_tab0);

            tabHost.addTab(tab1);
            tabHost.addTab(tab2);
            tabHost.setOnTabChangedListener(this);
        } else {
            TabSpec tab1 = tabHost.newTabSpec(FAKE_TAB_TAG_0);
            tab1.setIndicator("SIM1");
            tab1.setContent(R.id.radio_info_tab0);
            tabHost.addTab(tab1);
        }

        currentSlotId = 0; // start on the first slot

        nerCellLayout = (LinearLayout) findViewById(R.id.ner_cell);
        operatorView = (TextView) findViewById(R.id.radio_info_operator_value);
        ncellValueView = (TextView) findViewById(R.id.ncell_value);
        ncellTitleView = (TextView) findViewById(R.id.ncell_title);
        dataPowerView = (TextView) findViewById(R.id.val_data_power);

        voicePowerView = (TextView) findViewById(R.id.val_voice_power);

        dataPowerTitle = (TextView) findViewById(R.id.tit_data_power);
        voicePowerTitle = (TextView) findViewById(R.id.tit_voice_power);

        dataTacTitle = (TextView) findViewById(R.id.tit_data_tac);
        dataGciTitle = (TextView) findViewById(R.id.tit_data_gci);

        dataPciTitle = (TextView) findViewById(R.id.tit_data_pci);
        dataArfcnTitle = (TextView) findViewById(R.id.tit_data_arfcn);

        dataRssnrTitle = (TextView) findViewById(R.id.tit_data_rssnr);
        dataRssiTitle = (TextView) findViewById(R.id.tit_data_rssi);
        dataTitle2 = (TextView) findViewById(R.id.tit_data_2);

        voiceLacTitle = (TextView) findViewById(R.id.tit_voice_lac);
        voiceCellTitle = (TextView) findViewById(R.id.tit_voice_cell);
        voicePciTitle = (TextView) findViewById(R.id.tit_voice_pci);
        voiceArfcnTitle = (TextView) findViewById(R.id.tit_voice_arfcn);

        voiceRssnrTitle = (TextView) findViewById(R.id.tit_voice_rssnr);
        voiceRssiTitle = (TextView) findViewById(R.id.tit_voice_rssi);
        voiceTitle2 = (TextView) findViewById(R.id.tit_voice_2);

        dataRatView = (TextView) findViewById(R.id.val_data_rat);
        dataTacView = (TextView) findViewById(R.id.val_data_tac);
        dataGciView = (TextView) findViewById(R.id.val_data_gci);

        dataPciView = (TextView) findViewById(R.id.val_data_pci);
        dataBandView = (TextView) findViewById(R.id.val_data_band);
        dataArfcnView = (TextView) findViewById(R.id.val_data_arfcn);
        dataRsrpView = (TextView) findViewById(R.id.val_data_rsrp);
        dataRsrqView = (TextView) findViewById(R.id.val_data_rsfq);
        dataRssnrView = (TextView) findViewById(R.id.val_data_rssnr);
        dataRssiView = (TextView) findViewById(R.id.val_data_rssi);
        dataView2 = (TextView) findViewById(R.id.val_data_2);

        voiceRatView = (TextView) findViewById(R.id.val_voice_rat);
        voiceLacView = (TextView) findViewById(R.id.val_voice_lac);
        voiceCellView = (TextView) findViewById(R.id.val_voice_cell);
        voicePciView = (TextView) findViewById(R.id.val_voice_pci);
        voiceBandView = (TextView) findViewById(R.id.val_voice_band);
        voiceArfcnView = (TextView) findViewById(R.id.val_voice_arfcn);
        voiceRsrpView = (TextView) findViewById(R.id.val_voice_rsrp);
        voiceRsrqView = (TextView) findViewById(R.id.val_voice_rsrq);
        voiceRssnrView = (TextView) findViewById(R.id.val_voice_rssnr);
        voiceRssiView = (TextView) findViewById(R.id.val_voice_rssi);
        voiceView2 = (TextView) findViewById(R.id.val_voice_2);
        nrBandView = (TextView) findViewById(R.id.val_nr_band);
        nrBandwidthView = (TextView) findViewById(R.id.val_nr_bandwidth);
        nrArfcnView = (TextView) findViewById(R.id.val_nr_arfcn);
        nrPciView = (TextView) findViewById(R.id.val_nr_pci);
        nrRsrpView = (TextView) findViewById(R.id.val_nr_rsrp);
        nrRsrqView = (TextView) findViewById(R.id.val_nr_rsrq);
        nrSnrView = (TextView) findViewById(R.id.val_nr_snr);
        nrBlerView = (TextView) findViewById(R.id.val_nr_bler);
        otherScsView = (TextView) findViewById(R.id.val_other_scs);
        otherSaNsaView = (TextView) findViewById(R.id.val_other_sansa);
        otherUliView = (TextView) findViewById(R.id.val_other_uli);
        otherBearView = (TextView) findViewById(R.id.val_other_bear);
        otherIconView = (TextView) findViewById(R.id.val_other_icon);

        otherDcnrView = (TextView) findViewById(R.id.val_other_dcnr);
        otherEndcView = (TextView) findViewById(R.id.val_other_endc);
        other5gView = (TextView) findViewById(R.id.val_other_5g);
        otherNrStatusView = (TextView) findViewById(R.id.val_other_nr_status);
        otherNrFreqView = (TextView) findViewById(R.id.val_other_nr_freq);

        floatFrameButton = (Button) findViewById(R.id.radio_info_float_frame);
        saNsaLayout = (LinearLayout) findViewById(R.id.sa_nsa_ll);
        saNsaModeView = (TextView) findViewById(R.id.sa_nsa_mode_tv);
        saNsaStateView = (TextView) findViewById(R.id.sa_nsa_state_tv);
        saNsaSettingButton = (Button) findViewById(R.id.sa_nsa_setting);

        floatFrameButton.setOnClickListener(this);
        saNsaSettingButton.setOnClickListener(this);

        // SA/NSA controls start hidden and only initSaNsaView shows them on NR-capable builds.
        setNcellVisibility(phoneController.isSimReady(currentSlotId));
        setSaNsaLayoutVisibility(false);
        saNsaSettingButton.setVisibility(View.GONE);
        if (SUPPORT_5G) {
            initSaNsaView();
        }
        clearNrValues();
        clearOtherValues();

        // Set to "true" for the screen's lifetime and back to "false" in onDestroy; the two calls
        // must stay paired.
        SystemPropertyUtil.set("true");
    }

    /**
     * While the overlay is not shown, listening is resumed for the current slot and the NR
     * controls and monitor are refreshed; with the overlay open this step is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!sIsFloatShow
                && currentSlotId >= 0
                && currentSlotId < telephonyManagers.length
                && telephonyManagers[currentSlotId] != null) {
            logMessage("onResume register MultiSim phone status listeners");
            telephonyManagers[currentSlotId]
                    .listen(
                            phoneStateListeners[currentSlotId],
                            PhoneStateListener.LISTEN_CELL_LOCATION
                                    | PhoneStateListener.LISTEN_CELL_INFO
                                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                                    | PhoneStateListener.LISTEN_SERVICE_STATE);
            boolean isSimExist = phoneController.isSimReady(currentSlotId);

            setNcellVisibility(isSimExist);
            if (SUPPORT_5G) {
                setSaNsaLayoutVisibility(isSimExist);
                int visable =
                        !phoneController.isDefaultDataPhone(currentSlotId)
                                ? View.GONE
                                : View.VISIBLE;

                saNsaSettingButton.setVisibility(visable);
                logMessage(
                        "onResume get SA/NSA Mode,mCurrentSubIndex:"
                                + currentSlotId);
                phoneController.startMonitor(currentSlotId);
            }
        }
        logMessage("onResume end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logMessage("onPause end");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logMessage("onStop end");
    }

    /**
     * Releases the helper, closes the overlay, drops queued messages, unregisters the SIM receiver
     * and stops every slot's listener; the SIM receiver is unregistered from the application
     * context it was registered on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneController.release();
        if (sIsFloatShow) {
            removeFloatView();
        }
        removeAllCallbacks();
        getApplicationContext().unregisterReceiver(simStateReceiver);
        for (int i = 0; i < PHONE_COUNT; i++) {
            telephonyManagers[i]
                    .listen(phoneStateListeners[i], PhoneStateListener.LISTEN_NONE);
        }

        // Restores the value set to "true" in onCreate.
        SystemPropertyUtil.set("false");
        logMessage("onDestroy end");
    }
}
