/*
 * Keeps emergency-number (ECC) lists for one SIM slot per instance and syncs its custom list with
 * the telephony layer. getInstance caches one manager per slot id, and the constructor registers
 * mTelephonyCallback. initData (usually via initDataAsync) builds the all-list and four typed
 * lists, parses the ECC XML table once into parsedEccTable, and derives views filtered to the
 * SIM's MCC. It then asks telephony for the current entries with event 4002.
 * setCustomEccToTelephony and restoreAllEccToTelephony send entries as a marshalled Parcel with
 * event 4003, and replies reach registered EccListener objects. List state is shared between
 * worker threads, the binder callback and callers, with no locking beyond the listener set and the
 * instance map.
 */
package com.oplus.engineernetwork.call.ecc;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.IOplusTelephonyExtCallback;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import util.SystemPropertyUtil;
import util.FeatureFlags;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.engineer.telephony.OplusTelephonyManager2;

import app.radio.info.EccEntry;
import app.radio.info.PhoneNumberList;

/**
 * List type codes are used consistently across the class: 0 for the slot's all-list, 1 to 4 for
 * the typed lists and 5 for custom lists, matching getEccListByType.
 */
public class EccTestManager {
    private static final String TAG = "EccTestManager";
    /**
     * Read once at class load; only the exact string "true" enables it.
     */
    public static final boolean isOnlyShowAllList = SystemPropertyUtil.getOnlyShowAllListFlag().equals("true");
    /**
     * When true, parseEccList reads the /odm file with the MTK-format parser; otherwise it reads
     * the /system_ext file with the Qc-format parser.
     */
    private static final boolean isOdmEccPath = SystemPropertyUtil.isMtkPlatform();
    /**
     * Keyed by slot id and guarded by getInstance; entries are never removed, so each manager and
     * its registered callback live for the process.
     */
    private static HashMap<Integer, EccTestManager> instances = new HashMap();
    // --- Data Members ---
    private PhoneNumberList allEccList;
    private PhoneNumberList eccListType1;
    private PhoneNumberList eccListType2;
    private PhoneNumberList eccListType3;
    private PhoneNumberList eccListType4;
    /**
     * Only customEccWritable is assigned (in initData); the other five flags keep their false
     * default when lists are built.
     */
    private boolean customEccWritable = false;
    private boolean allListWritable = false;
    private boolean type1Writable = false;
    private boolean type2Writable = false;
    private boolean type3Writable = false;
    private boolean type4Writable = false;
    /**
     * Filled once by parseEccList and then sorted; later code copies from it but does not modify
     * it.
     */
    private PhoneNumberList parsedEccTable = new PhoneNumberList(new ArrayList(), false, 5, 0);
    /**
     * Working copy of custom entries for every MCC; replaced by 4002 replies, updateLocalCache and
     * restoreAllData.
     */
    private PhoneNumberList localCustomCache = new PhoneNumberList(new ArrayList(), false, 5, 0);
    /**
     * The parsed XML table filtered to the SIM's MCC, set only in initData.
     */
    private PhoneNumberList customEccList;
    /**
     * The filtered view of localCustomCache; returned for type 5 and refreshed when a 4002 reply
     * arrives or restoreAllData runs.
     */
    private PhoneNumberList cacheCustomEccList;
    private int slotId;
    private TelephonyManager telephonyManager;
    private Context context;
    /**
     * Concurrent set so listeners can be added or removed while binder or worker threads iterate
     * it without ConcurrentModificationException.
     */
    private final Set<EccListener> eccListeners = Collections.newSetFromMap(new ConcurrentHashMap(16, 0.9f, 1));
    private OplusTelephonyManager2 telephonyExt;

    // --- EXTERNAL LISTENER INTERFACE ---
    public interface EccListener {
        /**
         * Each callback gets the raw Bundle, either from a telephony event report or from a
         * synchronous request result.
         */
        void onEccListReceived(Bundle data);
        void onCustomEccSet(Bundle data);
        void onEccRestored(Bundle data);
    }

    // --- INTERNAL TELEPHONY CALLBACKS ---
    IOplusTelephonyExtCallback mTelephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        // Reports arrive for every slot and event, so each branch checks the slot before acting.
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            logInfo("onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + data);
            if (data == null) {
                return;
            }
            boolean exception = data.getBoolean("exception", false);
            boolean result = data.getBoolean("result", false);
            data.getBoolean("request_result", false);

            switch (eventId) {
                case 4002: {
                    // A 4002 reply is ignored when it belongs to another slot, carries the
                    // exception flag, or has result false.
                    if (slotId != EccTestManager.this.slotId || exception || !result) {
                        return;
                    }
                    PhoneNumberList eccListFromRequest = EccTestManager.this.convertDataToEccList(data);
                    // An empty reply leaves both caches as they were and notifies no listener.
                    if (eccListFromRequest == null) break;
                    int size = eccListFromRequest.getEntryCount();
                    if (size <= 0) break;
                    EccTestManager.this.logInfo("convertDataToEccList size:" + size);
                    // The cache is replaced and re-filtered before listeners run, so
                    // getCacheCustomList already returns the reply's entries inside
                    // onEccListReceived.
                    EccTestManager.this.localCustomCache.copyFrom(eccListFromRequest);
                    EccTestManager.this.cacheCustomEccList = EccTestManager.this.filterEccListBySim(EccTestManager.this.localCustomCache, EccTestManager.this.customEccWritable,
                        5);
                    for (EccListener listener : eccListeners) {
                        listener.onEccListReceived(data);
                    }
                    break;
                }
                case 4003: {
                    // isCustom takes precedence over isRestore; if neither is set, no listener is
                    // called.
                    boolean isCustom = data.getBoolean("isCustom", false);
                    boolean isRestore = data.getBoolean("isRestore", false);
                    logInfo("onTelephonyEventReport isCustom:" + isCustom + ",isRestore:" + isRestore);
                    if (slotId != EccTestManager.this.slotId) break;
                    for (EccListener listener : eccListeners) {
                        if (isCustom) {
                            listener.onCustomEccSet(data);
                            continue;
                        }
                        if (!isRestore) continue;
                        listener.onEccRestored(data);
                    }
                }
                default: {
                    break;
                }
            }
        }
    };

    private EccTestManager(int slotId) {
        this.slotId = slotId;
        // If no application context exists, telephonyManager and telephonyExt stay null: requests
        // are then skipped, getMcc returns 0 and isSimReady returns false.
        this.context = ActivityThread.currentApplication();
        if (this.context != null) {
            this.telephonyManager = TelephonyManager.from(context);
            SubscriptionManager.from(context);
            this.telephonyExt = OplusTelephonyManager2.getInstance(context);
            // Registers under this package name; the callback then serves this instance for its
            // lifetime.
            this.telephonyExt.registerCallback(context.getPackageName(), this.mTelephonyCallback);
        }
    }

    // --- Singleton ---
    public static synchronized EccTestManager getInstance(int slotId) {
        // Locks both the class and the map; a slot mapped to null is replaced by a new instance.
        // Slot ids are not range-checked, so any int gets its own manager.
        synchronized (instances) {
            EccTestManager instance;
            if (instances.containsKey(slotId) && (instance = instances.get(slotId)) != null) {
                return instance;
            }
            instance = new EccTestManager(slotId);
            instances.put(slotId, instance);
            return instance;
        }
    }

    /**
     * Order matters: the writable flag is read before lists are built, and the table is parsed
     * before the filtered views and the cache copy are made. The 4002 request only starts an
     * asynchronous reply, so the completion message (error code 0) is sent before that reply
     * updates the cache. message must be non-null because sendCommandResult calls sendToTarget on
     * it.
     */
    private void initData(Message message) {
        this.customEccWritable = FeatureFlags.isCustomEccWritable();
        logVerbose("initData: IS_ONLY_SHOW_ALLLIST = " + isOnlyShowAllList + ", sIsCustomEccWritable = "
            + this.customEccWritable);
        this.eccListType1 = this.createEccList(SystemPropertyUtil.getType1EccList(), this.type1Writable, 1);
        this.eccListType2 = this.createEccList(SystemPropertyUtil.getType2EccList(), this.type2Writable, 2);
        this.eccListType3 = this.createEccList(SystemPropertyUtil.getType3EccList(), this.type3Writable, 3);
        this.eccListType4 = this.createEccList(SystemPropertyUtil.getType4EccList(), this.type4Writable, 4);

        // Slot 0 uses the slot-0 path, and every other slot id uses the slot-1 path.
        String allListPath = (this.slotId == 0)
            ? SystemPropertyUtil.getSlot0AllEccList()
            : SystemPropertyUtil.getSlot1AllEccList();
        this.allEccList = this.createEccList(allListPath, this.allListWritable, 0);
        this.logVerbose("sAllList: " + this.allEccList);

        this.parseEccList(null);
        this.customEccList = this.filterEccListBySim(this.parsedEccTable, this.customEccWritable, 5);
        this.logVerbose("sCustomList: " + this.customEccList);

        this.localCustomCache.copyFrom(this.parsedEccTable);
        this.cacheCustomEccList = this.filterEccListBySim(this.localCustomCache, this.customEccWritable, 5);
        this.logVerbose("sCacheCustomList: " + this.cacheCustomEccList);

        this.updateCurrentEccFromTelephony(this.slotId);

        EccTestManager.sendCommandResult(0, message);
    }

    // --- Core ECC List Management ---
    public void parseEccList(Message message) {
        // Parsing happens once per instance. If the file yields no entries, the table stays empty
        // and a later call parses again. When the table already exists, message is not sent.
        if (this.parsedEccTable.getEntryCount() > 0) {
            this.logError("parseEccList, sTable is exsit!");
            return;
        }
        String targetPath = isOdmEccPath ? "/odm/etc/ecc_list.xml" : "/system_ext/etc/ecc_list.xml";
        this.parseEccListFile(targetPath, this.parsedEccTable.getEntries());

        // Uses EccEntry's natural ordering, so the table is sorted independently of the file's
        // entry order.
        Collections.sort(this.parsedEccTable.getEntries());
        if (message != null) {
            message.sendToTarget();
        }
    }

    public PhoneNumberList createEccList(String listPath, boolean isWritable, int listType) {
        // Every list built here is bound to this instance's slot.
        return new PhoneNumberList(listPath, isWritable, listType, this.slotId);
    }

    // --- Listener Management ---
    void removeListener(EccListener listener) {
        // Removing a listener during a notification does not disturb the loop, because the set is
        // concurrent.
        this.eccListeners.remove(listener);
    }

    // --- Restore & Cache ---
    public void restoreAllData(Message message) {
        // Rebuilds the all-list and typed lists as initData does, but neither re-reads the
        // writable flag nor re-parses the XML. customEccList is left unchanged.
        this.logVerbose("restoreAllData: IS_ONLY_SHOW_ALLLIST = " + isOnlyShowAllList);
        this.eccListType1 = this.createEccList(SystemPropertyUtil.getType1EccList(), this.type1Writable, 1);
        this.eccListType2 = this.createEccList(SystemPropertyUtil.getType2EccList(), this.type2Writable, 2);
        this.eccListType3 = this.createEccList(SystemPropertyUtil.getType3EccList(), this.type3Writable, 3);
        this.eccListType4 = this.createEccList(SystemPropertyUtil.getType4EccList(), this.type4Writable, 4);

        String allListPath = (this.slotId == 0)
            ? SystemPropertyUtil.getSlot0AllEccList()
            : SystemPropertyUtil.getSlot1AllEccList();
        this.allEccList = this.createEccList(allListPath, this.allListWritable, 0);
        this.logVerbose("sAllList: " + this.allEccList);

        // Replaces the cache object with a fresh copy of the parsed table, dropping entries from
        // telephony replies and updateLocalCache.
        this.localCustomCache = new PhoneNumberList(this.parsedEccTable);
        this.cacheCustomEccList = this.filterEccListBySim(this.localCustomCache, this.customEccWritable, 5);
        EccTestManager.sendCommandResult(0, message);
    }

    public void restoreAllDataAsync(Message message) {
        this.logVerbose("restoreAllData: IS_ONLY_SHOW_ALLLIST = " + isOnlyShowAllList);
        // Each call starts its own thread, so overlapping calls are not ordered relative to each
        // other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EccTestManager.this.restoreAllData(message);
            }
        }).start();
    }

    public void restoreAllEccToTelephony(PhoneNumberList inputAllList) {
        this.logInfo("restoreAllEccToTelephony");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Parcel parcel = Parcel.obtain();
        // Entries are written back to back into one Parcel. EccListSize tells the reader how many
        // to read, which is the format convertDataToEccList expects.
        for (EccEntry entry : inputAllList.getEntries()) {
            entry.writeToParcel(parcel, 0);
        }
        byte[] eccList = parcel.marshall();
        bundle.putByteArray("EccListData", eccList);
        bundle.putInt("EccListSize", inputAllList.getEntries().size());
        // The Parcel is recycled only after marshall has copied its bytes into the array now held
        // by the bundle.
        parcel.recycle();
        bundle.putBoolean("isCustom", false);
        bundle.putBoolean("isRestore", true);
        intent.putExtras(bundle);

        // Without telephonyExt nothing is sent and no listener is called.
        if (this.telephonyExt != null) {
            Bundle result = this.telephonyExt.requestForTelephonyEvent(this.slotId, 4003, bundle);
            // Listeners are called here only when a non-null result has request_result false;
            // otherwise the outcome arrives later as a 4003 report in mTelephonyCallback.
            if (result != null && !result.getBoolean("request_result", false)) {
                for (EccListener listener : this.eccListeners) {
                    listener.onEccRestored(result);
                }
            }
        }
    }

    public void restoreAllEccToTelephonyAsync(final PhoneNumberList inputAllList) {
        this.logInfo("restoreAllEccToTelephonyAsync");
        new Thread(new Runnable() {
            @Override
            public void run() {
                EccTestManager.this.restoreAllEccToTelephony(inputAllList);
            }
        }).start();
    }

    public void updateCacheCustomList(PhoneNumberList list) {
        // Copies into the existing object, so cacheCustomEccList must already exist, which
        // requires initData to have run.
        this.cacheCustomEccList.copyFrom(list);
    }

    public void updateLocalCache(PhoneNumberList list) {
        // temp begins as an emptied copy of the cache and is filled below.
        PhoneNumberList temp = new PhoneNumberList(this.localCustomCache);
        temp.clearEntries();

        int mcc = 0;
        int mnc = 0;
        // The MCC to replace comes from the first entry of list, or else from the SIM operator
        // string. For example, operator "46001" gives mcc 460.
        if (list != null && list.getEntryCount() != 0) {
            mcc = list.getEntries().get(0).getMcc();
            mnc = list.getEntries().get(0).getMnc();
        } else if (this.telephonyManager != null) {
            String simOperator = this.telephonyManager.getSimOperatorNumericForPhone(this.slotId);
            if (simOperator != null && simOperator.length() >= 5) {
                mcc = Integer.parseInt(simOperator.substring(0, 3));
                mnc = Integer.parseInt(simOperator.substring(3));
            }
        }

        this.logVerbose("setCustomEccToLocalsCache " + mcc + "," + mnc);
        // With no MCC from either source, the cache is left untouched.
        if (mcc == 0) {
            return;
        }
        // Keeps all cached entries of other MCCs. For example, with a cache of MCC 460 and 310
        // entries and mcc 460, only the 310 entries survive this loop.
        for (int i = 0; i < this.localCustomCache.getEntryCount(); ++i) {
            EccEntry entry = this.localCustomCache.getEntries().get(i);
            if (entry.getMcc() == mcc) continue;
            temp.addEntry(entry);
        }
        // Appends list's entries for the chosen MCC after the kept ones, without re-sorting.
        // Entries in list with any other MCC are dropped, and a null or empty list simply removes
        // that MCC's entries.
        if (list != null) {
            for (EccEntry entry : list.getEntries()) {
                if (mcc != entry.getMcc()) continue;
                this.logInfo("setCustomEccToLocalsCache: add " + entry);
                temp.addEntry(entry);
            }
        }
        this.localCustomCache.copyFrom(temp);
    }

    // --- Telephony Interaction ---
    public void setCustomEccToTelephony(PhoneNumberList customList) {
        // Same wire format and event as restoreAllEccToTelephony, but flagged isCustom=true and
        // isRestore=false, so replies go to onCustomEccSet.
        this.logInfo("setCustomEccToTelephony");
        this.logVerbose("setCustomEccToTelephony cacheCustomList: " + customList);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Parcel parcel = Parcel.obtain();
        for (EccEntry entry : customList.getEntries()) {
            entry.writeToParcel(parcel, 0);
        }

        byte[] eccList = parcel.marshall();
        bundle.putByteArray("EccListData", eccList);
        bundle.putInt("EccListSize", customList.getEntries().size());
        this.logVerbose("EccListSize:" + customList.getEntries().size());
        parcel.recycle();

        bundle.putBoolean("isCustom", true);
        bundle.putBoolean("isRestore", false);
        intent.putExtras(bundle);

        if (this.telephonyExt != null) {
            Bundle result = this.telephonyExt.requestForTelephonyEvent(this.slotId, 4003, bundle);
            if (result != null && !result.getBoolean("request_result", false)) {
                for (EccListener listener : this.eccListeners) {
                    listener.onCustomEccSet(result);
                }
            }
        }
    }

    /**
     * Runs the request on a new thread so the caller does not wait on the telephony call.
     */
    public void setCustomEccToTelephonyAsync(final PhoneNumberList customList) {
        this.logInfo("setCustomEccToTelephonyAsync");
        new Thread(new Runnable() {
            @Override
            public void run() {
                EccTestManager.this.setCustomEccToTelephony(customList);
            }
        }).start();
    }

    /**
     * The parameter shadows the field. A reply for a different slot is still ignored by
     * mTelephonyCallback, which accepts only this instance's slot.
     */
    public void updateCurrentEccFromTelephony(int slotId) {
        this.logInfo("updateCurrentEccFromTelephony");
        Bundle bundle = new Bundle();
        if (this.telephonyExt != null) {
            // The return value is discarded; entries come back only through the 4002 event report.
            this.telephonyExt.requestForTelephonyEvent(slotId, 4002, bundle);
        }
    }

    public void addListener(EccListener listener) {
        this.eccListeners.add(listener);
    }

    // --- Utility / Conversion ---
    public PhoneNumberList convertDataToEccList(Bundle bundle) {
        // The result uses the custom type 5 with this slot. If the bundle is null, or EccListData
        // is missing, or EccListSize is zero or less, the result is empty.
        PhoneNumberList result = new PhoneNumberList(new ArrayList(), this.customEccWritable, 5, this.slotId);
        if (bundle != null) {
            EccEntry entry;
            int i;
            int count;
            byte[] eccData = bundle.getByteArray("EccListData");
            int eccEntyCount = bundle.getInt("EccListSize", 0);
            this.logVerbose("convertDataToEccList eccEntyCount = " + eccEntyCount);

            ArrayList<EccEntry> entries = new ArrayList<>();
            if (eccData != null && eccEntyCount > 0) {
                Parcel parcel = Parcel.obtain();
                // The bytes are unmarshalled and rewound to position 0 before reading, so each
                // EccEntry(Parcel) read consumes one entry in the order writeToParcel wrote them.
                parcel.unmarshall(eccData, 0, eccData.length);
                parcel.setDataPosition(0);

                i = 0;
                count = eccEntyCount;
                while (i < count) {
                    entry = new EccEntry(parcel);
                    entries.add(entry);
                    ++i;
                }

                parcel.recycle();
                result.setEntries(entries);
            }
        }
        return result;
    }

    // --- Getters / Filters ---
    public PhoneNumberList getAllEccList() {
        // Null until initData has run.
        return this.allEccList;
    }

    public PhoneNumberList reloadAllEccList() {
        // Rebuilds only the all-list; the typed and custom lists are unchanged.
        String allListPath = this.slotId == 0 ? SystemPropertyUtil.getSlot0AllEccList() : SystemPropertyUtil.getSlot1AllEccList();
        this.allEccList = this.createEccList(allListPath, this.allListWritable, 0);
        return this.allEccList;
    }

    public PhoneNumberList getCacheCustomList() {
        // Null until initData has run; a 4002 reply then replaces it with a new object.
        return this.cacheCustomEccList;
    }

    /**
     * Entries are matched on MCC only. For example, SIM "31026" gives mcc 310, and every entry
     * with MCC 310 is kept whatever its MNC. The result is empty when the SIM is not ready, the
     * MCC is 0, or the input is null or empty. A new list is built on each call.
     */
    public PhoneNumberList filterEccListBySim(PhoneNumberList inputList, boolean writable, int listType) {
        ArrayList<EccEntry> filteredEntries = new ArrayList<>();
        int mcc = this.getMcc(this.slotId);
        int mnc = this.getMnc(this.slotId);
        if (this.isSimReady(this.slotId) && mcc > 0 && inputList != null && inputList.getEntryCount() > 0) {
            for (EccEntry entry : inputList.getEntries()) {
                if (entry.getMcc() != mcc) continue;
                filteredEntries.add(entry);
            }
        }

        return new PhoneNumberList(filteredEntries, writable, listType, this.slotId);
    }

    public PhoneNumberList getCustomEccList() {
        return this.customEccList;
    }

    public PhoneNumberList getEccListByType(int type) {
        // Types 0 to 5 return the stored field, which may be null before initData. Any other type
        // returns this freshly built type-5 list.
        PhoneNumberList list = new PhoneNumberList("", this.customEccWritable, 5, this.slotId);
        switch (type) {
            case 0:
                list = this.allEccList;
                break;
            case 1:
                list = this.eccListType1;
                break;
            case 2:
                list = this.eccListType2;
                break;
            case 3:
                list = this.eccListType3;
                break;
            case 4:
                list = this.eccListType4;
                break;
            case 5:
                list = this.cacheCustomEccList;
                break;
        }
        return list;
    }

    public PhoneNumberList getEccListType1() {
        return this.eccListType1;
    }

    public PhoneNumberList getEccListType2() {
        return this.eccListType2;
    }

    public PhoneNumberList getEccListType3() {
        return this.eccListType3;
    }

    // --- SIM / Operator Helpers ---
    public int getMcc(int slotId) {
        // Takes the first three digits of the SIM operator string. For example, "46011" gives 460.
        // Strings shorter than five characters, or no manager at all, give 0.
        if (this.telephonyManager != null) {
            String simOperator = this.telephonyManager.getSimOperatorNumericForPhone(slotId);
            if (simOperator != null && simOperator.length() >= 5) {
                return Integer.parseInt(simOperator.substring(0, 3));
            }
        }
        return 0;
    }

    public int getMnc(int slotId) {
        // Takes everything after the first three digits. For example, "46011" gives 11 and
        // "310260" gives 260.
        if (this.telephonyManager != null) {
            String simOperator = this.telephonyManager.getSimOperatorNumericForPhone(slotId);
            if (simOperator != null && simOperator.length() >= 5) {
                return Integer.parseInt(simOperator.substring(3));
            }
        }
        return 0;
    }

    // --- Data Accessors ---
    public PhoneNumberList getParsedEccTableCopy() {
        // Hands out a new list wrapper so callers cannot replace the table itself.
        return new PhoneNumberList(this.parsedEccTable);
    }

    public PhoneNumberList getLocalCacheCopy() {
        return new PhoneNumberList(this.localCustomCache);
    }

    public void initDataAsync(Message message) {
        // Runs initData off the caller's thread; completion is signalled through message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EccTestManager.this.initData(message);
            }
        }).start();
    }

    public boolean isSimReady(int slotId) {
        int simState = 0;
        // Without a manager the state stays 0, which is not one of the accepted states.
        if (this.telephonyManager != null) {
            simState = this.telephonyManager.getSimState(slotId);
        }
        // SIM_STATE_READY (5) or SIM_STATE_LOADED (10)
        return 5 == simState || 10 == simState;
    }

    // --- PRIVATE HELPER: File Parsing ---
    private void parseEccListFile(String path, ArrayList<EccEntry> outList) {
        // Picks the parser by the exact path string; any other path adds no entries.
        if ("/system_ext/etc/ecc_list.xml".equals(path)) {
            this.parseQcEccXml(path, outList);
        } else if ("/odm/etc/ecc_list.xml".equals(path)) {
            this.parseMtkEccXml(path, outList);
        }
    }

    /**
     * Uses XmlPullParser event codes 1 (END_DOCUMENT), 2 (START_TAG) and 3 (END_TAG). An entry is
     * built at its start tag and appended at its matching end tag. XML and I/O errors are caught
     * and printed, and entries appended before the error stay in outList.
     */
    private void parseMtkEccXml(String filePath, ArrayList<EccEntry> outList) {
        try {
            String tagName;
            int attrCount;
            this.logVerbose("parseFromXml Mtk:" + filePath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            if (xmlParser == null) {
                this.logError("[parseFromXml Mtk] XmlPullParserFactory.newPullParser() return null");
                return;
            }
            FileReader reader = new FileReader(filePath);
            xmlParser.setInput(reader);
            int eventType = xmlParser.getEventType();
            EccEntry currentEntry = null;
            while (eventType != 1) {
                switch (eventType) {
                    case 2:
                        tagName = xmlParser.getName();
                        if (tagName.equals("EccEntry")) {
                            currentEntry = new EccEntry();
                            attrCount = xmlParser.getAttributeCount();
                            for (int i = 0; i < attrCount; ++i) {
                                String attrName = xmlParser.getAttributeName(i);
                                String attrValue = xmlParser.getAttributeValue(i);
                                switch (attrName) {
                                    case "Plmn": {
                                        // Spaces are stripped first. For example, "460 FF" becomes
                                        // "460FF", which gives mcc 460 and mnc 999. "46001" gives
                                        // mcc 460 and mnc 1.
                                        attrValue = attrValue.replace(" ", "");
                                        int mnc = 999;
                                        // A Plmn shorter than five characters leaves the entry's
                                        // MCC and MNC unset.
                                        if (attrValue != null && attrValue.length() >= 5) {
                                            int mcc = Integer.parseInt(attrValue.substring(0, 3));
                                            String mncStr = attrValue.substring(3);
                                            // An MNC of "FF" or "FFF" (in any case) keeps the
                                            // default 999 instead of being parsed.
                                            if (!"FFF".equalsIgnoreCase(mncStr) && !"FF".equalsIgnoreCase(mncStr)) {
                                                mnc = Integer.parseInt(mncStr);
                                            }
                                            currentEntry.setMcc(mcc);
                                            currentEntry.setMnc(mnc);
                                        }
                                        break;
                                    }
                                    case "Category": {
                                        // Integer.parseInt throws NumberFormatException on a
                                        // non-numeric value. That exception is not caught here, so
                                        // it leaves the method with the entries added so far.
                                        currentEntry.setCategory(Integer.parseInt(attrValue));
                                        break;
                                    }
                                    case "Condition": {
                                        // In this format, Condition is stored through setSpecial.
                                        currentEntry.setSpecial(Integer.parseInt(attrValue));
                                        break;
                                    }
                                    case "Ecc": {
                                        currentEntry.setEcc(attrValue);
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        tagName = xmlParser.getName();
                        if (!tagName.equals("EccEntry") || currentEntry == null) break;
                        // Only the most recently started EccEntry is appended; end tags of other
                        // elements are ignored.
                        outList.add(currentEntry);
                }
                eventType = xmlParser.next();
            }
            reader.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same event loop as the MTK parser, but with separate numeric attributes. Cat_len
     * goes to setCategoryLength and Cat_val goes to setCategory, and each numeric value goes
     * through Integer.parseInt.
     */
    private void parseQcEccXml(String filePath, ArrayList<EccEntry> outList) {
        try {
            String tagName;
            this.logVerbose("parseFromXml Qc:" + filePath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            if (xmlParser == null) {
                this.logError("[parseFromXml Qc] XmlPullParserFactory.newPullParser() return null");
                return;
            }
            FileReader reader = new FileReader(filePath);
            xmlParser.setInput(reader);
            int eventType = xmlParser.getEventType();
            EccEntry currentEntry = null;
            while (eventType != 1) {
                switch (eventType) {
                    case 2:
                        tagName = xmlParser.getName();
                        if (tagName.equals("EccEntry")) {
                            currentEntry = new EccEntry();
                            int attrCount = xmlParser.getAttributeCount();
                            for (int i = 0; i < attrCount; ++i) {
                                String attrName = xmlParser.getAttributeName(i);
                                String attrValue = xmlParser.getAttributeValue(i);
                                switch (attrName) {
                                    case "Mcc": {
                                        int mcc = Integer.parseInt(attrValue);
                                        currentEntry.setMcc(mcc);
                                        break;
                                    }
                                    case "Mnc": {
                                        int mnc = Integer.parseInt(attrValue);
                                        currentEntry.setMnc(mnc);
                                        break;
                                    }
                                    case "Mask": {
                                        int mask = Integer.parseInt(attrValue);
                                        currentEntry.setMask(mask);
                                        break;
                                    }
                                    case "Ecc": {
                                        currentEntry.setEcc(attrValue);
                                        break;
                                    }
                                    case "Cat_len": {
                                        int catLen = Integer.parseInt(attrValue);
                                        currentEntry.setCategoryLength(catLen);
                                        break;
                                    }
                                    case "Cat_val": {
                                        int catVal = Integer.parseInt(attrValue);
                                        currentEntry.setCategory(catVal);
                                        break;
                                    }
                                    case "Mode": {
                                        int mode = Integer.parseInt(attrValue);
                                        currentEntry.setMode(mode);
                                        break;
                                    }
                                    case "Special": {
                                        int special = Integer.parseInt(attrValue);
                                        currentEntry.setSpecial(special);
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        tagName = xmlParser.getName();
                        if (!tagName.equals("EccEntry") || currentEntry == null) break;
                        outList.add(currentEntry);
                }
                eventType = xmlParser.next();
            }
            reader.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // --- PRIVATE HELPER: Logging ---
    private void logVerbose(String message) {
    }

    private void logError(String message) {
        // Errors and info messages go to logcat under TAG.
        Log.e(TAG, message);
    }

    private void logInfo(String message) {
        Log.i(TAG, message);
    }

    // --- STATIC UTILITY ---
    public static void sendCommandResult(int rilErrno, Message callback) {
        // Attaches the exception mapped from rilErrno to the message as an AsyncResult before
        // delivering it. Callers in this class pass 0, and callback must be non-null.
        AsyncResult.forMessage(callback, null,
            CommandException.fromRilErrno(rilErrno));
        callback.sendToTarget();
    }
}
