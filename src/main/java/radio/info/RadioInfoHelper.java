/*
 * Collects 5G/NR radio status per SIM slot and forwards it to one RadioInfoListener. The singleton
 * from getInstance runs a background HandlerThread whose MessageHandler receives result messages
 * from RadioInfoControllerImpl. Each message either updates a per-phone NrServiceState in states
 * or calls a listener method directly. With the feature flag on, construction also observes two
 * per-slot global settings and registers the handler with the controller. A settings change
 * reloads each phone's CellConfig and notifies the listener wherever the live state differs from
 * the copy last reported, kept in pendingStates. NR measurements become a Bundle in which zero
 * readings are replaced by the slot's last nonzero value.
 */
package radio.info;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.oplus.engineernetwork.bean.NrParam;
import com.oplus.telephony.NrDcParam;
import com.oplus.telephony.NrNetworkStatus;
import com.oplus.telephony.NrSignalStrength;
import com.oplus.telephony.RadioCellInfo;
import com.oplus.telephony.RadioNrCellInfo;

import util.FeatureFlags;

import app.radio.info.CellInfo2;
import app.radio.info.NrCellInfo;
import app.radio.info.NrServiceState;

import radio.util.RadioBand;

public class RadioInfoHelper {
    /**
     * Read once at class load from the default TelephonyManager; it sizes historicalBundles and
     * bounds the slot checks in updateNrValue, buildNrBundle and unregisterListeners.
     */
    private static final int phoneCount = TelephonyManager.getDefault().getPhoneCount();
    /**
     * Read once at class load; when false the constructor neither observes settings nor registers
     * with the controller, and release skips the matching teardown.
     */
    private static final boolean featureEnabled = FeatureFlags.isEnabled();
    /**
     * Guarded by the class lock in getInstance and cleared again in unregisterListeners.
     */
    private static RadioInfoHelper instance = null;
    /**
     * Latest NR service state per phone id, mutated in place by the set* helpers as handler
     * messages arrive.
     */
    private final SparseArray<NrServiceState> states = new SparseArray<>();
    /**
     * Snapshot of the state last reported by notifyListenersIfNecessary, compared against states
     * so unchanged states produce no callback.
     */
    private final SparseArray<NrServiceState> pendingStates = new SparseArray<>();
    /**
     * Per-phone cache of the two indicator setting strings, filled lazily by getOrLoadConfig and
     * refreshed in onConfigChange.
     */
    private final SparseArray<CellConfig> configs = new SparseArray<>();
    private Context context;
    private Handler handler;
    private RadioInfoController controller;
    private RadioInfoListener listener;
    private ContentObserver settingsObserver;
    private TelephonyManager telephonyManager;
    /**
     * One Bundle per slot holding the last nonzero value of each NR key; an entry stays null until
     * updateNrValue first sees that slot.
     */
    private Bundle[] historicalBundles = new Bundle[phoneCount];
    /**
     * Slot currently shown; messages 1014 and 1015 are filtered by it, and 1020 to 1024 report
     * against it. unregisterListeners resets it to 0.
     */
    private int currentPhoneId = 0;

    /**
     * Private, so instances come only from getInstance.
     */
    private RadioInfoHelper(Context context, RadioInfoListener listener) {
        this.context = context;
        this.listener = listener;
        this.telephonyManager = context.getSystemService(TelephonyManager.class);

        // The dedicated thread's looper runs MessageHandler, so message processing and the state
        // changes it triggers happen off the caller's thread, one message at a time in arrival
        // order.
        HandlerThread handlerThread = new HandlerThread("RadioInfoHelper");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper returns null when the thread is not alive; the handler is then null and is
        // passed to the controller as such.
        this.handler = looper != null ? new MessageHandler(looper) : null;

        // The controller is given the same handler that every later register, monitor and key-byte
        // call passes along.
        this.controller = new RadioInfoControllerImpl(context, handler);

        // With the flag off, neither the observer nor the controller listener is set up, and
        // release mirrors this by skipping their teardown.
        if (featureEnabled) {
            registerSettingsObservers();
            startListening();
        }
    }

    private void registerSettingsObservers() {
        // A null Handler means onChange is delivered on a binder thread, not on the MessageHandler
        // thread, so onConfigChange runs outside the message loop.
        settingsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Any change to any watched URI triggers a full reload for every phone already in
                // states; the uri argument is not inspected.
                onConfigChange();
            }
        };

        // Counts phones again through the TELEPHONY_SERVICE system service instead of the static
        // phoneCount. With a count of 2, four URIs are watched: both keys suffixed 0 and 1.
        int phoneCount = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount();
        for (int i = 0; i < phoneCount; i++) {
            Uri uwbUri = Settings.Global.getUriFor("5gUwbIndicatorConfig" + i);
            Uri basicUri = Settings.Global.getUriFor("5gBasicIndicatorConfig" + i);

            // notifyForDescendants is false, so only the exact key URI fires. All URIs share one
            // observer instance, so the single unregister call in release removes every
            // registration.
            context.getContentResolver().registerContentObserver(uwbUri, false, settingsObserver);
            context.getContentResolver().registerContentObserver(basicUri, false, settingsObserver);

            log("Register observer to watch global settings uri(" + uwbUri + "),(" + basicUri + ")");
        }
    }

    /**
     * Called by isNrSupported with the bitmask derived from the user-allowed network mode.
     */
    private static boolean isRadioSupported(long radioBitmask) {
        // NR bit of the network type bitmask
        return isBitmaskSet(radioBitmask, 524288L);
    }

    /**
     * Reads both per-slot keys straight from Settings.Global into the given config; phoneId 1, for
     * example, reads "5gUwbIndicatorConfig1". A missing key is stored as "unknown", so toString
     * never prints null.
     */
    private void loadConfig(int phoneId, CellConfig config) {
        String radioInfoUwbConfig = "5gUwbIndicatorConfig" + phoneId;
        String uwbConfig = Settings.Global.getString(context.getContentResolver(), radioInfoUwbConfig);
        config.uwbConfig = uwbConfig != null ? uwbConfig : "unknown";

        String radioInfoBasicConfig = "5gBasicIndicatorConfig" + phoneId;
        String basicConfig = Settings.Global.getString(context.getContentResolver(), radioInfoBasicConfig);
        config.basicConfig = basicConfig != null ? basicConfig : "unknown";
    }

    private static void log(String message) {
        Log.d("RadioInfoHelper", message);
    }

    /**
     * Only when the live state differs from the last reported snapshot does it copy live into
     * pending and call onOtherInfoChanged, so repeated calls without a change produce no callback.
     * The snapshot is updated even when listener is null.
     */
    private void notifyListenersIfNecessary(int phoneId) {
        log("notifyListenersIfNecessary  phoneId:" + phoneId);
        NrServiceState currentState = getPhoneState(phoneId);
        NrServiceState pendingState = getPendingState(phoneId);

        if (!currentState.isSameAs(pendingState)) {
            // Besides logging, getOrLoadConfig creates and caches a config here if the phone has
            // none yet.
            log("phoneId(" + phoneId + ") Config=" + getOrLoadConfig(phoneId));
            pendingState.copyFrom(currentState);

            if (listener != null) {
                listener.onOtherInfoChanged(phoneId, currentState);
            }
        }
    }

    /**
     * Walks only phones that already have an entry in states, so a phone that has never received a
     * message gets no reload or callback here.
     */
    private void onConfigChange() {
        log("onConfigChange");
        for (int i = 0; i < states.size(); i++) {
            int phoneId = states.keyAt(i);
            // A new cache entry is loaded inside getOrLoadConfig; the explicit loadConfig that
            // follows is what refreshes an existing entry, which would otherwise keep the old
            // strings.
            CellConfig config = getOrLoadConfig(phoneId);
            loadConfig(phoneId, config);

            NrServiceState state = getPhoneState(phoneId);
            log("phoneId(" + phoneId + ") " + config + " state=" + state);
            notifyListenersIfNecessary(phoneId);
        }
    }

    /**
     * Each set* helper creates the phone's state on first use via getPhoneState and changes one
     * field after converting the raw value with CellUtils. None of them calls the listener; that
     * happens through notifyListenersIfNecessary or message 1020.
     */
    private void setNetworkType(int phoneId, int networkType) {
        NrServiceState state = getPhoneState(phoneId);
        state.setSaNsaMode(CellUtils.toSaNsaMode(networkType));
    }

    private void setNrBand(int phoneId, int band) {
        NrServiceState state = getPhoneState(phoneId);
        state.setBearerAllocationStatus(CellUtils.toBearerAllocationStatus(band));
    }

    private void setDcnrParam(int phoneId, int dcnr) {
        NrServiceState state = getPhoneState(phoneId);
        state.setDcnrParam(CellUtils.toDcnrParam(dcnr));
    }

    private void setEndcParam(int phoneId, int endc) {
        NrServiceState state = getPhoneState(phoneId);
        state.setEndcParam(CellUtils.toEndcParam(endc));
    }

    private void setNrEnabled(int phoneId, boolean enabled) {
        NrServiceState state = getPhoneState(phoneId);
        state.setFiveGStatus(enabled);
    }

    private void setNrFreqType(int phoneId, int freqType) {
        NrServiceState state = getPhoneState(phoneId);
        state.setNrFreqType(CellUtils.toNrFreqType(freqType));
    }

    private void setNrIconType(int phoneId, int iconType) {
        NrServiceState state = getPhoneState(phoneId);
        state.setNrIconType(CellUtils.toNrIconType(iconType));
    }

    /**
     * Stores the preformatted "rsrp,snr" text built in message 1008 without parsing it.
     */
    private void setNrSignalStrength(int phoneId, String signalStrength) {
        NrServiceState state = getPhoneState(phoneId);
        state.setSignalStrength(signalStrength);
    }

    private void setUpperLayerInd(int phoneId, int uli) {
        NrServiceState state = getPhoneState(phoneId);
        state.setUpperLayerIndInfo(CellUtils.getUliText(uli));
    }

    // A zero reading falls back to the last nonzero value, except for BLER and subcarrier spacing.
    private double updateNrValue(int phoneId, String key, double value) {
        // Out-of-range slots bypass the history and return value unchanged. Example: with band 78
        // stored for slot 0, a band reading of 0.0 returns 78.0 and leaves the history as is,
        // while an NR_BLER reading of 0.0 is returned as 0.0.
        if (phoneId >= 0 && phoneId < phoneCount) {
            if (value == 0.0 && !"NR_BLER".equals(key) && !"SUBCARRIER_SPACING".equals(key) && historicalBundles[phoneId] != null) {
                log("checkNrInfo current " + key + " is invalid value,replace with historical data!");
                return historicalBundles[phoneId].getDouble(key);
            }
            // The history bundle is created on the first in-range call, even for a zero reading; a
            // later zero for a key never stored then reads getDouble's default of 0.0.
            if (historicalBundles[phoneId] == null) {
                historicalBundles[phoneId] = new Bundle();
            }
            // Only nonzero values are remembered, so the fallback yields the last nonzero reading
            // for that key, or 0.0.
            if (value != 0.0) {
                historicalBundles[phoneId].putDouble(key, value);
            }
        }
        return value;
    }

    /**
     * Tests whether the flag's bits overlap the bitmask, which for a single-bit flag means that
     * bit is set; it also logs the bitmask on every check.
     */
    private static boolean isBitmaskSet(long bitmask, long flag) {
        log("supportedRadioBitmask: " + bitmask);
        return (bitmask & flag) > 0;
    }

    /**
     * phoneId is passed to createForSubscriptionId as is; isNrSupported supplies a value already
     * converted with CellUtils.toSubId. Without a TelephonyManager the allowed types are 0, and
     * the cast keeps only the low 32 bits of the long bitmask.
     */
    private int getNrAllowedType(int phoneId) {
        TelephonyManager manager = telephonyManager != null ? telephonyManager.createForSubscriptionId(phoneId) : null;
        long allowedTypes = manager != null ? manager.getAllowedNetworkTypesForReason(
                TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_USER) : 0;
        return CellUtils.toNetworkMode((int) allowedTypes);
    }

    private NrServiceState getPhoneState(int phoneId) {
        return getOrCreateState(phoneId, states);
    }

    /**
     * Once cached, an entry is reloaded only by onConfigChange.
     */
    private CellConfig getOrLoadConfig(int phoneId) {
        CellConfig config = configs.get(phoneId);
        if (config == null) {
            config = new CellConfig();
            loadConfig(phoneId, config);
            log("new config for phoneId=" + phoneId + " confg=" + config);
            configs.put(phoneId, config);
        }
        return config;
    }

    /**
     * The class lock makes concurrent first calls share one instance; later calls return it and
     * ignore their context and listener until unregisterListeners clears it.
     */
    public static RadioInfoHelper getInstance(Context context, RadioInfoListener listener) {
        synchronized (RadioInfoHelper.class) {
            if (instance == null) {
                instance = new RadioInfoHelper(context, listener);
            }
            return instance;
        }
    }

    private NrServiceState getPendingState(int phoneId) {
        return getOrCreateState(phoneId, pendingStates);
    }

    /**
     * Turns one NR cell reading into a Bundle keyed by each NrParam's key, passing every value
     * through updateNrValue so zeros are filled from the slot's history. Returns null for an
     * out-of-range slot or null input, and the callers forward that null to the listener.
     */
    private Bundle buildNrBundle(int phoneId, NrCellInfo radioNrCellInfo) {
        if (phoneId < 0 || phoneId >= phoneCount || radioNrCellInfo == null) {
            log("getNrInfo invalid slotid or radioNrCellInfo is null!");
            return null;
        }

        Bundle bundle = new Bundle();
        NrParam[] nrParams = NrParam.values();
        for (NrParam param : nrParams) {
            // NrParam ids without a case, such as 8, add nothing to the bundle.
            switch (param.id) {
                case 0:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.bandwidth));
                    break;
                case 1:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.scs));
                    break;
                case 2:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.band));
                    break;
                case 3:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.arfcn));
                    break;
                case 4:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.pci));
                    break;
                case 5:
                    // rsrp, rsrq and bler are divided by 100 here, so a raw rsrp of -8550 becomes
                    // -85.5; the division happens before updateNrValue, so the history stores the
                    // divided value.
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.rsrp / 100.0));
                    break;
                case 6:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.rsrq / 100.0));
                    break;
                case 7:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.sinr));
                    break;
                case 9:
                    bundle.putDouble(param.key, updateNrValue(phoneId, param.key, radioNrCellInfo.bler / 100.0));
                    break;
            }
        }
        return bundle;
    }

    /**
     * Shared lazy creation for states and pendingStates: a phone id gets an empty NrServiceState
     * on first access, so callers never receive null.
     */
    private NrServiceState getOrCreateState(int phoneId, SparseArray<NrServiceState> array) {
        NrServiceState state = array.get(phoneId);
        if (state == null) {
            state = new NrServiceState();
            array.put(phoneId, state);
        }
        return state;
    }

    /**
     * Returns -1 when no manager can be made; otherwise queries the subscription-specific manager
     * with the slot index.
     */
    public int getSimState(int phoneId) {
        TelephonyManager manager = getTelephonyManager(phoneId);
        return manager != null ? manager.getSimState(phoneId) : -1;
    }

    /**
     * Uses the first subscription id mapped to the slot; with none, Integer.MAX_VALUE is passed to
     * createForSubscriptionId.
     */
    public TelephonyManager getTelephonyManager(int phoneId) {
        log("getTelephonyManager for phone " + phoneId);
        int subId = Integer.MAX_VALUE;
        int[] subIds = SubscriptionManager.getSubId(phoneId);
        if (subIds != null && subIds.length > 0) {
            subId = subIds[0];
        }

        return telephonyManager != null ? telephonyManager.createForSubscriptionId(subId) : null;
    }

    /**
     * Maps slot to subscription id, then to the user-allowed network mode, then to a radio
     * bitmask, and finally tests the NR bit.
     */
    public boolean isNrSupported(int phoneId) {
        return isRadioSupported(CellUtils.toRadioBitmask(getNrAllowedType(CellUtils.toSubId(phoneId))));
    }

    /**
     * True when the default data subscription maps to this slot.
     */
    public boolean isDefaultDataPhone(int phoneId) {
        return phoneId == SubscriptionManager.getPhoneId(SubscriptionManager.getDefaultDataSubscriptionId());
    }

    public boolean isSimReady(int phoneId) {
        return getSimState(phoneId) == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The listener is cleared first, so handler branches that check it stop calling back. With the
     * flag on, the observer is removed, per-phone state and the singleton are cleared, and the
     * looper quits once due messages are done; with the flag off the handler thread keeps running.
     */
    public void release() {
        controller.release();
        listener = null;

        if (featureEnabled) {
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            unregisterListeners();
            handler.getLooper().quitSafely();
        }
    }

    /**
     * Called by the constructor when the flag is on; registers the handler with the controller.
     */
    public void startListening() {
        controller.registerListener(handler);
    }

    /**
     * Converts the slot to a subscription id with CellUtils and passes the handler along with the
     * request.
     */
    public void requestKeyByte(int phoneId, byte keyByte) {
        controller.sendKeyByte(CellUtils.toSubId(phoneId), keyByte, handler);
    }

    /**
     * Stores the slot that handleMessage filters and reports by, and forwards it to the
     * controller.
     */
    public void setSlotId(int slotId) {
        currentPhoneId = slotId;
        controller.setSlotId(slotId);
        log("setSlotId mCurrentPhoneId:" + currentPhoneId);
    }

    /**
     * Removes only the states and pendingStates entries for indices 0 up to phoneCount minus one;
     * configs and historicalBundles stay on this instance. Clearing instance makes the next
     * getInstance build a new helper with a new thread, and queued messages on this handler are
     * dropped last.
     */
    public void unregisterListeners() {
        for (int i = 0; i < phoneCount; i++) {
            log("unregisterListener phoneId=" + i);
            states.remove(i);
            pendingStates.remove(i);
        }

        controller.unregisterListener(handler);
        currentPhoneId = 0;

        synchronized (RadioInfoHelper.class) {
            instance = null;
        }

        handler.removeCallbacksAndMessages(null);
        log("unregisterListener end");
    }

    /**
     * Starts monitoring for the slot's subscription id, with the handler passed along; stopMonitor
     * mirrors it.
     */
    public void startMonitor(int phoneId) {
        controller.startMonitor(CellUtils.toSubId(phoneId), handler);
    }

    public void stopMonitor(int phoneId) {
        controller.stopMonitor(CellUtils.toSubId(phoneId), handler);
    }

    /**
     * Runs on the helper's own thread. Some codes forward cell info straight to the listener
     * (1001, 1003, 1004, 1018, 1023, 1024), some write raw NR values into states (1007 to 1013,
     * 1017), and the rest report results or snapshots for currentPhoneId; unknown codes are
     * ignored.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            log("handleMessage what:" + message.what);

            switch (message.what) {
                // Reports for a fixed slot 0 on success; a nonzero result or a missing listener
                // only logs.
                case 1001:
                    Bundle data1 = message.getData();
                    if (data1 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    // getInt returns 0 for a missing "result" key, so a bundle without it counts
                    // as success here and in the cases below.
                    if (data1.getInt("result") == 0 && listener != null) {
                        byte keyByte = data1.getByte("keyByte");
                        listener.onNetworkStateChanged(0, keyByte);
                        return;
                    }
                    log("handleMessage get sim1 SA/NSA mode fial or mIRadioInfoView=null!");
                    return;
                case 1003:
                    Bundle data2 = message.getData();
                    if (data2 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    // Setting this class's loader lets getParcelable find RadioCellInfo when
                    // unparceling; without it the lookup could fail with a class-not-found error.
                    data2.setClassLoader(RadioInfoHelper.class.getClassLoader());
                    if (data2.getInt("result") == 0 && listener != null) {
                        RadioCellInfo radioCellInfo = (RadioCellInfo) data2.getParcelable("keyObject");
                        if (radioCellInfo != null) {
                            // Values the reading lacks are filled with -1, -1L or -1.0; the band
                            // code becomes a band number and the bandwidth is converted from its
                            // string form through RadioBand.
                            CellInfo2 cellInfo = new CellInfo2(
                                    radioCellInfo.rat,
                                    radioCellInfo.mcc,
                                    radioCellInfo.mnc,
                                    radioCellInfo.lac,
                                    -1L, -1,
                                    radioCellInfo.cellid,
                                    radioCellInfo.arfcn,
                                    RadioBand.bandNumber(RadioBand.fromCode(radioCellInfo.band)),
                                    -1, -1,
                                    radioCellInfo.rssi,
                                    radioCellInfo.sinr,
                                    radioCellInfo.rrc_status,
                                    radioCellInfo.tx_power,
                                    RadioBand.bandwidth("" + radioCellInfo.bandwidth),
                                    radioCellInfo.nr5g_scs,
                                    -1.0, -1);
                            // Case 1003 reports as slot 0; case 1004 below is the same except that
                            // it reports slot 1.
                            listener.onServingCellChanged(0, cellInfo);
                            return;
                        }
                        log("radioCellInfo=null!");
                        return;
                    }
                    return;
                case 1004:
                    Bundle data3 = message.getData();
                    if (data3 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    data3.setClassLoader(RadioInfoHelper.class.getClassLoader());
                    if (data3.getInt("result") == 0 && listener != null) {
                        RadioCellInfo radioCellInfo = (RadioCellInfo) data3.getParcelable("keyObject");
                        if (radioCellInfo != null) {
                            CellInfo2 cellInfo = new CellInfo2(
                                    radioCellInfo.rat,
                                    radioCellInfo.mcc,
                                    radioCellInfo.mnc,
                                    radioCellInfo.lac,
                                    -1L, -1,
                                    radioCellInfo.cellid,
                                    radioCellInfo.arfcn,
                                    RadioBand.bandNumber(RadioBand.fromCode(radioCellInfo.band)),
                                    -1, -1,
                                    radioCellInfo.rssi,
                                    radioCellInfo.sinr,
                                    radioCellInfo.rrc_status,
                                    radioCellInfo.tx_power,
                                    RadioBand.bandwidth("" + radioCellInfo.bandwidth),
                                    radioCellInfo.nr5g_scs,
                                    -1.0, -1);
                            listener.onServingCellChanged(1, cellInfo);
                            return;
                        }
                        log("radioCellInfo=null!");
                        return;
                    }
                    return;
                case 1007:
                    Bundle data4 = message.getData();
                    if (data4 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data4.getInt("result") == 0) {
                        // In the state-update cases arg1 is the slot and arg2 or obj is the raw
                        // value; these cases only change states and never call the listener.
                        int slotId1 = message.arg1;
                        int iconType = message.arg2;
                        setNrIconType(slotId1, iconType);
                        return;
                    }
                    return;
                case 1008:
                    Bundle data5 = message.getData();
                    if (data5 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data5.getInt("result") == 0) {
                        int slotId2 = message.arg1;
                        NrSignalStrength nrSignalStrength = (NrSignalStrength) message.obj;
                        if (nrSignalStrength != null) {
                            // For example, an mRsrp of -90 and an mSnr of 12 give "-90,12".
                            String rsrpSnr = nrSignalStrength.mRsrp + "," + nrSignalStrength.mSnr;
                            setNrSignalStrength(slotId2, rsrpSnr);
                            return;
                        } else {
                            log("signalStrength=null!");
                            return;
                        }
                    }
                    return;
                case 1009:
                    Bundle data6 = message.getData();
                    if (data6 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data6.getInt("result") == 0) {
                        int slotId3 = message.arg1;
                        NrDcParam dcParam = (NrDcParam) message.obj;
                        if (dcParam != null) {
                            setDcnrParam(slotId3, dcParam.mDcnr);
                            setEndcParam(slotId3, dcParam.mEndc);
                            return;
                        } else {
                            log("param=null!");
                            return;
                        }
                    }
                    return;
                case 1010:
                    Bundle data7 = message.getData();
                    if (data7 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data7.getInt("result") == 0) {
                        int slotId4 = message.arg1;
                        NrNetworkStatus networkStatus = (NrNetworkStatus) message.obj;
                        if (networkStatus != null) {
                            boolean enableStatus = networkStatus.mEnableStatus;
                            setNrEnabled(slotId4, enableStatus);
                            return;
                        } else {
                            log("nrNetworkStatus=null!");
                            return;
                        }
                    }
                    return;
                case 1011:
                    Bundle data8 = message.getData();
                    if (data8 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data8.getInt("result") == 0) {
                        int slotId5 = message.arg1;
                        int networkType = message.arg2;
                        setNetworkType(slotId5, networkType);
                        return;
                    }
                    return;
                case 1012:
                    Bundle data9 = message.getData();
                    if (data9 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data9.getInt("result") == 0) {
                        int slotId6 = message.arg1;
                        int rfBandId = message.arg2;
                        setNrBand(slotId6, rfBandId);
                        return;
                    }
                    return;
                case 1013:
                    Bundle data10 = message.getData();
                    if (data10 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data10.getInt("result") == 0) {
                        int slotId7 = message.arg1;
                        int uli = message.arg2;
                        setUpperLayerInd(slotId7, uli);
                        return;
                    }
                    return;
                case 1014:
                    int slotId8 = message.arg1;
                    int saNsaState = message.arg2;
                    // obj is cast and unboxed, so it has to be a non-null Integer; unlike most
                    // cases, no result field is checked.
                    int saSupportFlag = (Integer) message.obj;
                    // Only the shown slot is reported; results for another slot are logged and
                    // dropped.
                    if (slotId8 == currentPhoneId) {
                        if (listener != null) {
                            listener.onSaNsaModeUpdated(saNsaState, saSupportFlag);
                            return;
                        } else {
                            log("mIRadioInfoView=null!");
                            return;
                        }
                    }
                    log("get nr mode,slot not is current slot,slotId:" + slotId8);
                    return;
                case 1015:
                    int slotId9 = message.arg1;
                    // As in 1014, obj is unboxed and so has to be a non-null Boolean.
                    boolean setSucceeded = (Boolean) message.obj;
                    if (slotId9 == currentPhoneId) {
                        if (listener != null) {
                            listener.onSaNsaSetResult(setSucceeded);
                            return;
                        } else {
                            log("mIRadioInfoView=null!");
                            return;
                        }
                    }
                    log("set nr mode,slot not is current slot,slotId:" + slotId9);
                    return;
                case 1017:
                    Bundle data11 = message.getData();
                    if (data11 == null) {
                        log("nr freq exception = null");
                        return;
                    }
                    data11.setClassLoader(RadioInfoHelper.class.getClassLoader());
                    if (data11.getInt("result") == 0) {
                        int slotId10 = message.arg1;
                        int nrMode = message.arg2;
                        setNrFreqType(slotId10, nrMode);
                        return;
                    }
                    return;
                case 1018:
                    Bundle data12 = message.getData();
                    if (data12 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    if (data12.getInt("result") == 0 && listener != null) {
                        byte keyByte = data12.getByte("keyByte");
                        listener.onNetworkStateChanged(1, keyByte);
                        return;
                    }
                    log("handleMessage get sim2 SA/NSA mode fial or mIRadioInfoView=null!");
                    return;
                case 1020:
                    // Reports the shown slot's live state object directly, without the
                    // pendingStates comparison.
                    NrServiceState state = getPhoneState(currentPhoneId);
                    if (listener != null) {
                        listener.onOtherInfoChanged(currentPhoneId, state);
                        return;
                    }
                    return;
                case 1021:
                    // Forwards the state object carried in obj unchanged, credited to
                    // currentPhoneId.
                    NrServiceState nrState = (NrServiceState) message.obj;
                    if (listener != null) {
                        listener.onOtherInfoChanged(currentPhoneId, nrState);
                        return;
                    }
                    return;
                case 1022:
                    // Forwards the message bundle without the history fill that buildNrBundle
                    // applies.
                    Bundle nrBundle = message.getData();
                    if (listener != null) {
                        listener.onNrInfoChanged(currentPhoneId, nrBundle);
                    }
                    return;
                case 1023:
                    Bundle data13 = message.getData();
                    if (data13 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    data13.setClassLoader(RadioInfoHelper.class.getClassLoader());
                    if (data13.getInt("result") == 0) {
                        RadioNrCellInfo radioNrCellInfo = (RadioNrCellInfo) data13.getParcelable("keyObject");
                        // Delivered only while slot 0 is shown; case 1024 does the same for slot
                        // 1, so readings for the hidden slot are dropped and do not update its
                        // history.
                        if (currentPhoneId == 0 && radioNrCellInfo != null && listener != null) {
                            log("sim1 radioNrCellInfo:" + radioNrCellInfo.toString());
                            NrCellInfo nrCellInfo = new NrCellInfo(
                                    radioNrCellInfo.band,
                                    radioNrCellInfo.bandwidth,
                                    radioNrCellInfo.arfcn,
                                    radioNrCellInfo.pci,
                                    radioNrCellInfo.rsrp,
                                    radioNrCellInfo.rsrq,
                                    radioNrCellInfo.sinr,
                                    radioNrCellInfo.bler,
                                    radioNrCellInfo.scs);
                            // buildNrBundle applies slot 0's zero-fallback history; case 1024 uses
                            // slot 1's.
                            listener.onNrInfoChanged(currentPhoneId, buildNrBundle(0, nrCellInfo));
                            return;
                        }
                        return;
                    }
                    return;
                case 1024:
                    Bundle data14 = message.getData();
                    if (data14 == null) {
                        log("exception bundle=null!");
                        return;
                    }
                    data14.setClassLoader(RadioInfoHelper.class.getClassLoader());
                    if (data14.getInt("result") == 0) {
                        RadioNrCellInfo radioNrCellInfo = (RadioNrCellInfo) data14.getParcelable("keyObject");
                        if (currentPhoneId == 1 && radioNrCellInfo != null && listener != null) {
                            log("sim2 radioNrCellInfo:" + radioNrCellInfo.toString());
                            NrCellInfo nrCellInfo = new NrCellInfo(
                                    radioNrCellInfo.band,
                                    radioNrCellInfo.bandwidth,
                                    radioNrCellInfo.arfcn,
                                    radioNrCellInfo.pci,
                                    radioNrCellInfo.rsrp,
                                    radioNrCellInfo.rsrq,
                                    radioNrCellInfo.sinr,
                                    radioNrCellInfo.bler,
                                    radioNrCellInfo.scs);
                            listener.onNrInfoChanged(currentPhoneId, buildNrBundle(1, nrCellInfo));
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Holds the two indicator setting strings for one phone; they start empty until loadConfig
     * sets each to the setting value or "unknown", and toString is used only in log output.
     */
    private class CellConfig {
        public String uwbConfig = "";
        public String basicConfig = "";

        @Override
        public String toString() {
            return "5gUwbIndicatorConfig=" + uwbConfig + " 5gBasicIndicatorConfig=" + basicConfig;
        }
    }
}
