/*
 * Builds lists of radio transmit test items from per-band channel tables in Android resources,
 * then forwards them to the modem through a RadioRequests delegate. Each build method turns a band
 * bitmask into VeldaZoItem entries, and the config helpers fill each item's channel, power,
 * bandwidth and side. The entries later go to sendItem, sendItemWithPower or runSetTxPowerJob,
 * which pick a send method from the item's type code. The channel lists are shared instance state,
 * filled by the build methods, so some builders depend on others having run first. One instance
 * per process is kept, created on first request and chosen by the platform flag.
 */
package app.veldazo;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.radio.info.VeldaZoItem;
import com.oplus.engineernetwork.R;
import com.oplus.telephony.SubsysRadioTxInfo;
import radio.util.NetworkType;
import radio.util.ToggleState;
import util.AsyncJob;
import util.AsyncJobHandler;
import util.FeatureFlags;
import util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared channel tables, the request delegate and a background looper used only by
 * runSetTxPowerJob; every other send method passes its Message straight to the delegate.
 */
public class FtmManager {
    private Context context;
    /**
     * Process-wide singleton, set once under the class lock in getInstance; the Context of later
     * calls is ignored.
     */
    private static FtmManager instance = null;
    /**
     * Read once when the class loads; it decides which object create() returns and whether band
     * codes go through RfToolkitUtils.toBandIndex.
     */
    private static final boolean mtkPlatform = SystemPropertyUtil.isMtkPlatform();
    /**
     * When true, buildLteItems leaves out the high-channel item for bit 40 (band 41).
     */
    private static final boolean band40Skipped = FeatureFlags.isBand41HighChannelSkipped();
    /**
     * Every modem request goes through this delegate, created in the constructor as a
     * RadioRequestAdapter.
     */
    private RadioRequests radioDelegate;
    /**
     * LTE uplink tables indexed by band bit: entry i is band i + 1, and entries 64 and up are read
     * by buildLteHighItems. All six LTE lists are filled only by buildLteItems.
     */
    private List<Integer> lteChannelLow;
    private List<Integer> lteChannelCentre;
    private List<Integer> lteChannelHigh;
    private List<Integer> lteDlChannelLow;
    private List<Integer> lteDlChannelCentre;
    private List<Integer> lteDlChannelHigh;
    /**
     * Read by position through configTdscdmaItem: entry 0 for TDS 34, entry 1 for TDS 39.
     */
    private List<Integer> tdscdmaChannels;
    /**
     * Holds the first comma field of each gsm_band_limit row; rows 0 to 3 give the 850, 900, 1800
     * and 1900 channels.
     */
    private List<Integer> gsmChannels;
    private List<Integer> wcdmaChannels;
    /**
     * Parallel to wcdmaChannels: the same index gives the downlink channel for the uplink at that
     * index.
     */
    private List<Integer> wcdmaDlChannels;
    private List<Integer> cdmaChannels;
    /**
     * NR tables indexed like the LTE ones (entry i is band n(i + 1)); both NR builders append to
     * these lists.
     */
    private List<Integer> nrChannelLow;
    private List<Integer> nrChannelCentre;
    private List<Integer> nrChannelHigh;
    private List<Integer> nrDlChannelLow;
    private List<Integer> nrDlChannelCentre;
    private List<Integer> nrDlChannelHigh;
    /**
     * Looper of the background thread started in the constructor; runSetTxPowerJob does nothing
     * while it is null.
     */
    private Looper looper;

    /**
     * Creates empty channel lists and starts a dedicated HandlerThread, so each instance owns one
     * background thread for async jobs.
     */
    public FtmManager(Context context) {
        lteChannelLow = new ArrayList();
        lteChannelCentre = new ArrayList();
        lteChannelHigh = new ArrayList();
        lteDlChannelLow = new ArrayList();
        lteDlChannelCentre = new ArrayList();
        lteDlChannelHigh = new ArrayList();
        tdscdmaChannels = new ArrayList();
        gsmChannels = new ArrayList();
        wcdmaChannels = new ArrayList();
        wcdmaDlChannels = new ArrayList();
        cdmaChannels = new ArrayList();
        nrChannelLow = new ArrayList();
        nrChannelCentre = new ArrayList();
        nrChannelHigh = new ArrayList();
        nrDlChannelLow = new ArrayList();
        nrDlChannelCentre = new ArrayList();
        nrDlChannelHigh = new ArrayList();
        looper = null;
        this.context = context;
        this.radioDelegate = new RadioRequestAdapter();
        // getLooper blocks until the started thread has prepared its looper, so the field is set
        // before the constructor returns.
        HandlerThread handlerThread = new HandlerThread("RfToolkitAgingHelper");
        handlerThread.start();
        this.looper = handlerThread.getLooper();
    }

    /**
     * The check and the assignment share one lock, so concurrent first calls still produce a
     * single instance.
     */
    public static FtmManager getInstance(Context context) {
        FtmManager mNrAgingHelper;
        synchronized (FtmManager.class) {
            if (instance == null) {
                instance = create(context);
            }
            mNrAgingHelper = instance;
        }
        return mNrAgingHelper;
    }

    /**
     * On the platform named by the flag, the instance comes from MtkRfAgingHelper.getInstance2
     * instead of this constructor; otherwise a plain FtmManager is built.
     */
    private static FtmManager create(Context context) {
        boolean isMtk = mtkPlatform;
        Log.d("RfToolkitAgingHelper", "make mtkPlatform:" + isMtk);
        if (!isMtk) {
            return new FtmManager(context);
        }
        return MtkRfAgingHelper.getInstance2(context);
    }

    /**
     * Passes one raw payload fragment with its fragment count and position to the delegate; the
     * reply arrives on the given Message.
     */
    public void sendRaw(byte[] data, int fragmentCount, int currentFragment, Message message) {
        this.radioDelegate.sendDciSyncReqAndRsp(data, fragmentCount, currentFragment, message);
    }

    /**
     * Yields at most one CDMA item, gated on bit 1 (value 2) of bands. Example: bands = 2 with an
     * ordinary test name gives one item at power 240.
     */
    public List<VeldaZoItem> buildCdmaItems(long bands, String testName, int remainingCount, int power) {
        Log.d("RfToolkitAgingHelper", "setCdmaItem()");
        List<VeldaZoItem> configItems = new ArrayList<>();
        // Each call appends the resource values again; configCdmaItem reads index 0, which stays
        // the first value loaded.
        for (String entry : context.getResources().getStringArray(R.array.cdma_channel_limit)) {
            cdmaChannels.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        // For ordinary tests the power argument is ignored and 0 is passed, so configCdmaItem
        // applies its fixed default.
        if (!"RfToolkitAgingSubTestQcomExt".equals(testName)) {
            if ((2 & bands) > 0) {
                configItems.addAll(configCdmaItem(0, testName, 0));
            } else {
                Log.e("RfToolkitAgingHelper", "setCdmaItem CDMA Bands is empty");
            }
        } else if ((2 & bands) <= 0 || remainingCount < 100) {
            Log.e("RfToolkitAgingHelper", "setCdmaItem CDMA Bands is empty");
        } else {
            configItems.addAll(configCdmaItem(0, testName, power));
        }
        return configItems;
    }

    /**
     * CDMA has no separate downlink here: the same channel goes in both channel slots and
     * bandwidth is 0.
     */
    public void sendCdma(int band, int channel, int power, int txPower, int antenna, int side, int txAntenna, Message message) {
        this.radioDelegate.setRfTxInfoSimple(NetworkType.CDMA.code, band, 0, channel, channel, power, txPower, antenna, side, txAntenna, message);
    }

    /**
     * Forwards a whole combo configuration with an index to the delegate in a single request.
     */
    public void applyItem(ComboConfig comboConfig, int i, Message message) {
        this.radioDelegate.setComboRfTxInfo(comboConfig, i, message);
    }

    /**
     * Maps four band bits to GSM items in fixed order 850, 900, 1800, 1900; the last two arguments
     * set power only for the extended test.
     */
    public List<VeldaZoItem> buildGsmItems(long bands, String testName, int remainingCount, int lowBandPower, int highBandPower) {
        Log.d("RfToolkitAgingHelper", "setGsmItem()");
        List<VeldaZoItem> configItems = new ArrayList<>();
        String[] stringArray = context.getResources().getStringArray(R.array.gsm_band_limit);
        for (String entry : stringArray) {
            // Only the first comma field of each resource row is kept; later fields are not read.
            String[] split = entry.split(",");
            gsmChannels.add(Integer.valueOf(Integer.parseInt(split[0])));
        }
        if (!"RfToolkitAgingSubTestQcomExt".equals(testName)) {
            if (bands != 0) {
                // Bits 19, 8, 7 and 21 (values 524288, 256, 128, 2097152) select 850, 900, 1800
                // and 1900; each passes its row index 0 to 3 and a default of 330 for the low pair
                // or 300 for the high pair.
                if ((bands & 524288) > 0) {
                    configItems.addAll(configGsmItem("G 850", testName, 0, 850, 0, (short) 330));
                }
                if ((bands & 256) > 0) {
                    configItems.addAll(configGsmItem("G 900", testName, 0, 900, 1, (short) 330));
                }
                if ((bands & 128) > 0) {
                    configItems.addAll(configGsmItem("G 1800", testName, 0, 1800, 2, (short) 300));
                }
                if ((bands & 2097152) > 0) {
                    configItems.addAll(configGsmItem("G 1900", testName, 0, 1900, 3, (short) 300));
                }
            } else {
                Log.e("RfToolkitAgingHelper", "setGsmItem GSM Bands is empty");
            }
        } else if (bands == 0 || remainingCount < 100) {
            Log.e("RfToolkitAgingHelper", "setGsmItem GSM Bands is empty");
        } else {
            // Low-band power feeds 850/900 and high-band power feeds 1800/1900; a value of 0 or
            // less falls back to the default given here.
            if ((bands & 524288) > 0) {
                configItems.addAll(configGsmItem("G 850", testName, lowBandPower, 850, 0, (short) 330));
            }
            if ((bands & 256) > 0) {
                configItems.addAll(configGsmItem("G 900", testName, lowBandPower, 900, 1, (short) 330));
            }
            if ((bands & 128) > 0) {
                configItems.addAll(configGsmItem("G 1800", testName, highBandPower, 1800, 2, (short) 300));
            }
            if ((bands & 2097152) > 0) {
                configItems.addAll(configGsmItem("G 1900", testName, highBandPower, 1900, 3, (short) 300));
            }
        }
        return configItems;
    }

    /**
     * Same shape as sendCdma but with the GSM network code; the single channel fills both uplink
     * and downlink slots.
     */
    public void sendGsm(int band, int channel, int power, int txPower, int antenna, int side, int txAntenna, Message message) {
        this.radioDelegate.setRfTxInfoSimple(NetworkType.GSM.code, band, 0, channel, channel, power, txPower, antenna, side, txAntenna, message);
    }

    /**
     * Covers bands 65 to 128 by reading table entries 64 and up; remainingCount is not used. It
     * loads no resources itself, so it yields items only after buildLteItems has filled the LTE
     * lists.
     */
    public List<VeldaZoItem> buildLteHighItems(long bands, String testName, int remainingCount, int power) {
        Log.d("RfToolkitAgingHelper", "setLteHighItem()");
        List configItems = new ArrayList();
        // A negative bands value (bit 63 set) counts as empty here, just as zero does.
        if (bands > 0) {
            for (int i = 0; i < 64; i++) {
                if ((bands & (1L << i)) > 0) {
                    // Bit i maps to table index i + 64 and band i + 65; for example bit 1 reads
                    // entry 65 and names the items LTE B66L and LTE B66H.
                    int index = i + 64;
                    // Size checks skip any band whose table rows are missing, which also covers
                    // the case where the tables were never loaded.
                    if (index < lteChannelLow.size() && index < lteDlChannelLow.size() && index < lteChannelHigh.size() && index < lteDlChannelHigh.size()) {
                        int bandNumber = i + 1 + 64;
                        // Low and high items differ only in channels, name suffix and side (0 for
                        // low, 1 for high).
                        configItems.addAll(configLteBandItem("LTE B" + bandNumber + "L", testName, power, bandNumber, lteChannelLow.get(index), lteDlChannelLow.get(index), 1, 0));
                        configItems.addAll(configLteBandItem("LTE B" + bandNumber + "H", testName, power, bandNumber, lteChannelHigh.get(index), lteDlChannelHigh.get(index), 1, 1));
                    }
                }
            }
        } else {
            Log.e("RfToolkitAgingHelper", "setLteHighItem LTE High Bands is empty");
        }
        return configItems;
    }

    /**
     * Loads all six LTE tables, then emits low and high items for each set bit; the two unused
     * parameters and unusedPower are not read. remainingCount appears only in the log line.
     */
    public List<VeldaZoItem> buildLteItems(long bands, String testName, int remainingCount, int power, int unusedPower, boolean includeBand28B, int unusedCount, int unusedIndex) {
        Log.d("RfToolkitAgingHelper", "setLteItem()");
        List configItems = new ArrayList();
        // Entries are appended on every call, so repeated calls grow the lists; index lookups keep
        // reading the first load.
        for (String entry : context.getResources().getStringArray(R.array.lte_all_band_channel_low)) {
            lteChannelLow.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.lte_all_band_dl_channel_low)) {
            lteDlChannelLow.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.lte_all_band_channel_centre)) {
            lteChannelCentre.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.lte_all_band_dl_channel_centre)) {
            lteDlChannelCentre.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.lte_all_band_channel_high)) {
            lteChannelHigh.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.lte_all_band_dl_channel_high)) {
            lteDlChannelHigh.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        Log.d("RfToolkitAgingHelper", "setLteItem data: " + bands + ",mBand" + remainingCount);
        // With bit 63 set, bands is negative and the whole range is skipped.
        if (bands > 0) {
            for (int i = 0; i < 64; i++) {
                // Bits 28, 31 and 45 (bands 29, 32 and 46) never produce items, even when set.
                if (((1L << i) & bands) > 0 && i != 28 && i != 31 && i != 45) {
                    int bandNumber = i + 1;
                    configItems.addAll(configLteItem("LTE B" + bandNumber + "L", testName, power, bandNumber, lteChannelLow.get(i), lteDlChannelLow.get(i), 1, false, 0));
                    // Only bit 40 is affected: with the flag set, band 41 gets a low item and no
                    // high item.
                    if (!band40Skipped || i != 40) {
                        configItems.addAll(configLteItem("LTE B" + bandNumber + "H", testName, power, bandNumber, lteChannelHigh.get(i), lteDlChannelHigh.get(i), 1, false, 1));
                    }
                    // isLegacyPlatform returns false in this class, so for bit 27 (band 28) the
                    // extra item depends only on includeBand28B and uses fixed channels 27510/9510
                    // with side 1.
                    if (!isLegacyPlatform() && i == 27 && includeBand28B) {
                        configItems.addAll(configLteItem("LTE B" + bandNumber + "B", testName, power, bandNumber, 27510, 9510, 1, true, 1));
                    }
                }
            }
        } else {
            Log.e("RfToolkitAgingHelper", "setLteItem LTE Bands is empty");
        }
        return configItems;
    }

    /**
     * Only LTE and Sub6 pass a nonzero bandwidth and a separate downlink channel to the delegate.
     */
    public void sendLte(int band, int bandwidth, int channel, int dlChannel, int power, int txPower, int antenna, int side, int txAntenna, Message message) {
        this.radioDelegate.setRfTxInfoSimple(NetworkType.LTE.code, band, bandwidth, channel, dlChannel, power, txPower, antenna, side, txAntenna, message);
    }

    /**
     * Loads the NR tables, then builds low/high items for bands 65 to 86 from bits 0 to 21;
     * testName is only passed through as an unused name in the log.
     */
    public List<VeldaZoItem> buildNr5gHighItems(long bands, String testName, int spacing) {
        int itemSpacing;
        Log.d("RfToolkitAgingHelper", "setNr5gHighItem()");
        List configItems = new ArrayList();
        for (String entry : context.getResources().getStringArray(R.array.nr_channel_low)) {
            nrChannelLow.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_channel_center)) {
            nrChannelCentre.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_channel_high)) {
            nrChannelHigh.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_dl_channel_low)) {
            nrDlChannelLow.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_dl_channel_center)) {
            nrDlChannelCentre.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_dl_channel_high)) {
            nrDlChannelHigh.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        if (bands > 0) {
            // Only bits 0 to 21 are examined; higher bits in bands are ignored.
            for (int i = 0; i < 22; i++) {
                if ((bands & (1L << i)) > 0) {
                    // Bits 10 and up use the caller's spacing except band 79 (bit 14), which gets
                    // 40000; bits 0 to 9 get 5000. Example: bit 14 gives index 78 and band 79,
                    // spacing 40000.
                    if (i >= 10) {
                        int highBand = i + 64 + 1;
                        itemSpacing = highBand == 79 ? 40000 : spacing;
                    } else {
                        itemSpacing = 5000;
                    }
                    int index = i + 64;
                    int bandNumber = index + 1;
                    Log.d("RfToolkitAgingHelper", "setNr5gHighItem get NR band " + bandNumber + ",Tx number 1");
                    for (int path = 0; path < 1; path++) {
                        // Rows beyond the loaded table sizes are skipped instead of read.
                        if (index < nrChannelLow.size() && index < nrDlChannelLow.size() && index < nrChannelHigh.size() && index < nrDlChannelHigh.size()) {
                            configItems.addAll(configNr5gHighItem("N" + bandNumber + "L", path, itemSpacing, bandNumber, nrChannelLow.get(index).intValue(), nrDlChannelLow.get(index).intValue(), i, (short) 6, (short) 260));
                            configItems.addAll(configNr5gHighItem("N" + bandNumber + "H", path, itemSpacing, bandNumber, nrChannelHigh.get(index).intValue(), nrDlChannelHigh.get(index).intValue(), i, (short) 6, (short) 260));
                        }
                    }
                }
            }
        } else {
            Log.e("RfToolkitAgingHelper", "setNr5gHighItem NR5G High Band is empty");
        }
        return configItems;
    }

    /**
     * Builds NR items for bits 0 to 63 (band i + 1), choosing spacing per band; useCtaN41Channels
     * and includeN28B only apply when isLegacyPlatform is false.
     */
    public List<VeldaZoItem> buildNr5gItems(long bands, String testName, int spacing, boolean useCtaN41Channels, boolean includeN28B) {
        int itemSpacing;
        Log.d("RfToolkitAgingHelper", "setNr5gItem()");
        List configItems = new ArrayList();
        for (String entry : context.getResources().getStringArray(R.array.nr_channel_low)) {
            nrChannelLow.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_channel_center)) {
            nrChannelCentre.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_channel_high)) {
            nrChannelHigh.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_dl_channel_low)) {
            nrDlChannelLow.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_dl_channel_center)) {
            nrDlChannelCentre.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.nr_dl_channel_high)) {
            nrDlChannelHigh.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        if (bands > 0) {
            for (int i = 0; i < 64; i++) {
                if ((bands & (1L << i)) > 0) {
                    // In this class isLegacyPlatform returns false, so the else branch is the one
                    // taken here.
                    if (isLegacyPlatform()) {
                        // Bits 34 and up, except 38, 39 and 49, use spacing (bit 37 fixed at
                        // 20000); all others use 5000. Example: bit 38 gives 5000, bit 40 gives
                        // the caller's spacing.
                        itemSpacing = i >= 34 && i != 38 && i != 39 && i != 49 ? i == 37 ? 20000 : spacing : 5000;
                        int bandNumber = i + 1;
                        configItems.addAll(configNr5gItem("N" + bandNumber + "L", 0, itemSpacing, i + 1, nrChannelLow.get(i).intValue(), nrDlChannelLow.get(i).intValue(), i, (short) 6, (short) 260));
                        configItems.addAll(configNr5gItem("N" + bandNumber + "H", 0, itemSpacing, i + 1, nrChannelHigh.get(i).intValue(), nrDlChannelHigh.get(i).intValue(), i, (short) 6, (short) 260));
                    } else {
                        // Bits below 33 and bit 39 get 5000, bit 37 gets 20000, and the rest take
                        // the spacing argument. Example: bit 40 (n41) uses spacing; bit 27 uses
                        // 5000.
                        itemSpacing = i < 33 || i == 39 ? 5000 : i == 37 ? 20000 : spacing;
                        Log.d("RfToolkitAgingHelper", "setNr5gItem get NR band " + (i + 1) + ",Tx number 1");
                        // N41 on these projects tests four paths on fixed CTA channels
                        int pathCount = (!useCtaN41Channels || i != 40) ? 1 : 4;
                        if (useCtaN41Channels && i == 40) {
                            Log.d("RfToolkitAgingHelper", "setNr5gItem is kunlun project N41, test first 4 pahts to reduce time");
                        }
                        if (useCtaN41Channels && i == 40) {
                            Log.d("RfToolkitAgingHelper", "setNr5gItem is kunlun project N41, Low/Center/High channel use CTA channel");
                        }
                        int path = 0;
                        while (path < pathCount) {
                            // For n41 with the flag set, uplink and downlink share fixed channels
                            // 513000 (low) and 525000 (high) on all four paths, so table entry 40
                            // is not read.
                            int lowChannel = (!useCtaN41Channels || i != 40) ? nrChannelLow.get(i).intValue() : 513000;
                            configItems.addAll(configNr5gItem("N" + (i + 1) + "L", path, itemSpacing, i + 1, lowChannel, (!useCtaN41Channels || i != 40) ? nrDlChannelLow.get(i).intValue() : 513000, i, (short) 6, (short) 260));
                            int highChannel = (!useCtaN41Channels || i != 40) ? nrChannelHigh.get(i).intValue() : 525000;
                            configItems.addAll(configNr5gItem("N" + (i + 1) + "H", path, itemSpacing, i + 1, highChannel, (!useCtaN41Channels || i != 40) ? nrDlChannelHigh.get(i).intValue() : 525000, i, (short) 6, (short) 260));
                            path++;
                        }
                        // The extra n28 items use fixed channel pairs 145600/156600 and
                        // 149100/160100 and the spacing already chosen for bit 27.
                        if (includeN28B && i == 27) {
                            int bandNumber = i + 1;
                            Log.d("RfToolkitAgingHelper", "setNr5gItem get NR band " + bandNumber + "B,Tx number 1");
                            for (int bPath = 0; bPath < 1; bPath++) {
                                configItems.addAll(configNr5gItem("N" + bandNumber + "BL", bPath, itemSpacing, i + 1, 145600, 156600, i, (short) 6, (short) 260));
                                configItems.addAll(configNr5gItem("N" + bandNumber + "BH", bPath, itemSpacing, i + 1, 149100, 160100, i, (short) 6, (short) 260));
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("RfToolkitAgingHelper", "setNr5gItem NR5G Bands is empty");
        }
        return configItems;
    }

    /**
     * Sends the item with the Sub6 network code, keeping the separate downlink channel and
     * bandwidth.
     */
    public void sendSub6(int band, int bandwidth, int channel, int dlChannel, int power, int txPower, int antenna, int side, int txAntenna, Message message) {
        this.radioDelegate.setRfTxInfoSimple(NetworkType.SUB6.code, band, bandwidth, channel, dlChannel, power, txPower, antenna, side, txAntenna, message);
    }

    /**
     * Forwards mode unchanged to the delegate's setOperationMode.
     */
    public void sendQuery(int mode, Message message) {
        this.radioDelegate.setOperationMode(mode, message);
    }

    /**
     * Forwards mode unchanged to the delegate's setRfDebugMask.
     */
    public void stopTest(int mode, Message message) {
        this.radioDelegate.setRfDebugMask(mode, message);
    }

    /**
     * Sends the full set of measurement parameters, including power in dB, RB layout, PA index and
     * duty cycle, with txValue as an extra argument.
     */
    public void sendTxConfig(ChannelMeasurement channelMeasurement, int txValue, Message message) {
        // The band code depends on the platform flag: RfToolkitUtils.toBandIndex there, the enum's
        // own code elsewhere. Later measurement methods repeat this choice.
        int code = mtkPlatform ? RfToolkitUtils.toBandIndex(channelMeasurement.getBandType()) : channelMeasurement.getBandType().code;
        this.radioDelegate.setRfTxInfo(code, channelMeasurement.getBand().getNumber(), channelMeasurement.getBandwidthIndex(), channelMeasurement.getChannelNumber(), channelMeasurement.getChannelIndex(), channelMeasurement.getPowerDb(), txValue, channelMeasurement.antenna, channelMeasurement.startRb, channelMeasurement.rbNumber, channelMeasurement.subband, channelMeasurement.paIndex, channelMeasurement.dutyCycle.percent, channelMeasurement.waveform, channelMeasurement.modulation.value, channelMeasurement.subcarrierSpacing, message);
    }

    /**
     * Packs the measurement into a SubsysRadioTxInfo with the ON toggle code and the given
     * txPower; unlike sendTxConfig it does not pass getPowerDb.
     */
    public void sendRadioTxInfo(ChannelMeasurement channelMeasurement, int txPower, Message message) {
        int code = mtkPlatform ? RfToolkitUtils.toBandIndex(channelMeasurement.getBandType()) : channelMeasurement.getBandType().code;
        this.radioDelegate.setRfTxPower(new SubsysRadioTxInfo(code, channelMeasurement.getBand().getNumber(), channelMeasurement.getBandwidthIndex(), channelMeasurement.getChannelNumber(), channelMeasurement.getChannelIndex(), txPower, ToggleState.ON.code, channelMeasurement.antenna, channelMeasurement.startRb, channelMeasurement.rbNumber, channelMeasurement.subband, channelMeasurement.paIndex, channelMeasurement.dutyCycle.percent, channelMeasurement.waveform, channelMeasurement.modulation.value, channelMeasurement.subcarrierSpacing), message);
    }

    /**
     * Forwards mode unchanged to the delegate's setRxChainsNumber.
     */
    public void sendStop(int mode, Message message) {
        this.radioDelegate.setRxChainsNumber(mode, message);
    }

    /**
     * Maps bit 0 (value 1) to TDS 34 and bit 5 (value 32) to TDS 39; any other set bits are
     * ignored.
     */
    public List<VeldaZoItem> buildTdscdmaItems(long bands, String testName, int remainingCount, int power) {
        Log.d("RfToolkitAgingHelper", "setTdscdmaItem()");
        List<VeldaZoItem> configItems = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.tdscdma_channel_limit)) {
            tdscdmaChannels.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        if (!"RfToolkitAgingSubTestQcomExt".equals(testName)) {
            // The check is bands >= 0, so bands = 0 enters this branch and simply adds nothing;
            // only a negative mask is logged as empty.
            if (bands >= 0) {
                if ((bands & 1) > 0) {
                    configItems.addAll(configTdscdmaItem("TDS 34", testName, 0, 34, 0));
                }
                if ((bands & 32) > 0) {
                    configItems.addAll(configTdscdmaItem("TDS 39", testName, 0, 39, 1));
                }
            } else {
                Log.e("RfToolkitAgingHelper", "setTdscdmaItem TDS-CDMA Bands is empty");
            }
        } else if (bands < 0 || remainingCount < 100) {
            Log.e("RfToolkitAgingHelper", "setTdscdmaItem TDS-CDMA Bands is empty");
        } else {
            if ((bands & 1) > 0) {
                configItems.addAll(configTdscdmaItem("TDS 34", testName, power, 34, 0));
            }
            if ((bands & 32) > 0) {
                configItems.addAll(configTdscdmaItem("TDS 39", testName, power, 39, 1));
            }
        }
        return configItems;
    }

    /**
     * Despite its name, this sends the TDSCDMA network code; type 1 (TD-SCDMA) items are routed
     * here, with the channel used for both uplink and downlink.
     */
    public void sendWcdma(int band, int channel, int power, int txPower, int antenna, int side, int txAntenna, Message message) {
        this.radioDelegate.setRfTxInfoSimple(NetworkType.TDSCDMA.code, band, 0, channel, channel, power, txPower, antenna, side, txAntenna, message);
    }

    /**
     * Picks the send method from the item's type code: 0 WCDMA, 1 TD-SCDMA, 2 LTE, 3 GSM, 4 CDMA,
     * 6 Sub6. txPower and txAntenna come from the caller; everything else comes from the item.
     */
    public void sendItemWithPower(VeldaZoItem veldaZoItem, int txPower, int txAntenna, Message message) {
        switch (veldaZoItem.type) {
            case 0:
                sendWcdmaRaw(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, txPower, veldaZoItem.antenna, veldaZoItem.side, txAntenna, message);
                return;
            case 1:
                sendWcdma(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, txPower, veldaZoItem.antenna, veldaZoItem.side, txAntenna, message);
                return;
            case 2:
                sendLte(veldaZoItem.band, veldaZoItem.bandwidth, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, txPower, veldaZoItem.antenna, veldaZoItem.side, txAntenna, message);
                return;
            case 3:
                sendGsm(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, txPower, veldaZoItem.antenna, veldaZoItem.side, txAntenna, message);
                return;
            case 4:
                sendCdma(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, txPower, veldaZoItem.antenna, veldaZoItem.side, txAntenna, message);
                return;
            // Type 5 and unknown type codes send nothing, so the Message is never passed on and no
            // reply arrives through it.
            case 5:
            default:
                return;
            case 6:
                sendSub6(veldaZoItem.band, veldaZoItem.bandwidth, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, txPower, veldaZoItem.antenna, veldaZoItem.side, txAntenna, message);
                return;
        }
    }

    /**
     * Runs the same dispatch as sendItemWithPower as a job with a timeout on the background
     * looper; the caller's Message is given to the job handler, not to the modem request.
     */
    public void runSetTxPowerJob(VeldaZoItem veldaZoItem, int timeout, int txPower, int txAntenna, Message message) {
        if (this.looper != null) {
            AsyncJobHandler jobHandler = new AsyncJobHandler(this.looper, message);
            // The job's modem reply comes back on what = 1000 of the job handler, and
            // SetTxPowerAsyncJob.onResult reads that reply.
            jobHandler.addJob(new SetTxPowerAsyncJob(veldaZoItem, timeout, txPower, txAntenna, jobHandler.obtainMessage(1000)));
            jobHandler.start();
        }
    }

    /**
     * Maps six fixed bits to WCDMA bands and their row indices 0 to 5 in the uplink and downlink
     * channel lists.
     */
    public List<VeldaZoItem> buildWcdmaItems(long bands, String testName, int remainingCount, int power) {
        Log.d("RfToolkitAgingHelper", "setWcdmaItem()");
        List<VeldaZoItem> configItems = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.wcdma_channel_limit)) {
            wcdmaChannels.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        for (String entry : context.getResources().getStringArray(R.array.wcdma_channel_dl_limit)) {
            wcdmaDlChannels.add(Integer.valueOf(Integer.parseInt(entry)));
        }
        if (!"RfToolkitAgingSubTestQcomExt".equals(testName)) {
            if (bands >= 0) {
                // Bits 22, 23, 25, 26, 49 and 60 select bands 1, 2, 4, 5, 8 and 19.
                if ((4194304 & bands) > 0) {
                    configItems.addAll(configWcdmaItem("W B1", testName, 0, 1, 0));
                }
                if ((8388608 & bands) > 0) {
                    configItems.addAll(configWcdmaItem("W B2", testName, 0, 2, 1));
                }
                if ((33554432 & bands) > 0) {
                    configItems.addAll(configWcdmaItem("W B4", testName, 0, 4, 2));
                }
                if ((67108864 & bands) > 0) {
                    configItems.addAll(configWcdmaItem("W B5", testName, 0, 5, 3));
                }
                if ((562949953421312L & bands) > 0) {
                    configItems.addAll(configWcdmaItem("W B8", testName, 0, 8, 4));
                }
                // Band 19 passes power here, but configWcdmaItem uses its fixed 230 unless the
                // test name is the extended one, so the value has no effect in this branch.
                if ((bands & 1152921504606846976L) > 0) {
                    configItems.addAll(configWcdmaItem("W B19", testName, power, 19, 5));
                }
            } else {
                Log.e("RfToolkitAgingHelper", "setWcdmaItem WCDMA Bands is empty");
            }
        } else if (bands < 0 || remainingCount < 100) {
            Log.e("RfToolkitAgingHelper", "setWcdmaItem WCDMA Bands is empty");
        } else {
            if ((4194304 & bands) > 0) {
                configItems.addAll(configWcdmaItem("W B1", testName, power, 1, 0));
            }
            if ((8388608 & bands) > 0) {
                configItems.addAll(configWcdmaItem("W B2", testName, power, 2, 1));
            }
            if ((33554432 & bands) > 0) {
                configItems.addAll(configWcdmaItem("W B4", testName, power, 4, 2));
            }
            if ((67108864 & bands) > 0) {
                configItems.addAll(configWcdmaItem("W B5", testName, power, 5, 3));
            }
            if ((562949953421312L & bands) > 0) {
                configItems.addAll(configWcdmaItem("W B8", testName, power, 8, 4));
            }
            if ((bands & 1152921504606846976L) > 0) {
                configItems.addAll(configWcdmaItem("W B19", testName, power, 19, 5));
            }
        }
        return configItems;
    }

    /**
     * The WCDMA send for type 0 items; unlike sendWcdma it keeps a separate downlink channel.
     */
    public void sendWcdmaRaw(int band, int channel, int dlChannel, int power, int txPower, int antenna, int side, int txAntenna, Message message) {
        this.radioDelegate.setRfTxInfoSimple(NetworkType.WCDMA.code, band, 0, channel, dlChannel, power, txPower, antenna, side, txAntenna, message);
    }

    /**
     * Forwards mode unchanged to the delegate's testQlinkPing.
     */
    public void startTest(int mode, Message message) {
        this.radioDelegate.testQlinkPing(mode, message);
    }

    /**
     * Forwards mode unchanged to the delegate's testQlinkSlaveId.
     */
    public void stopRun(int mode, Message message) {
        this.radioDelegate.testQlinkSlaveId(mode, message);
    }

    /**
     * Forwards only the Message to the delegate's triggerModemCrash.
     */
    public void reset(Message message) {
        this.radioDelegate.triggerModemCrash(message);
    }

    /**
     * Always returns one item on the first CDMA channel with band 0; bandNumber only sets the
     * name, so 0 gives "C BC0".
     */
    public List<VeldaZoItem> configCdmaItem(int bandNumber, String testName, int power) {
        ArrayList arrayList = new ArrayList();
        Log.d("RfToolkitAgingHelper", "configCdmaItem CDMA Tx number:1");
        for (int i = 0; i < 1; i++) {
            VeldaZoItem veldaZoItem = new VeldaZoItem();
            veldaZoItem.name = "C BC" + bandNumber;
            veldaZoItem.type = 4;
            veldaZoItem.channel = cdmaChannels.get(0).intValue();
            // Extended test: the given power if above 0, else 250; any other test name always gets
            // 240.
            veldaZoItem.power = ("RfToolkitAgingSubTestQcomExt".equals(testName) ? (short) (power > 0 ? power : 250) : (short) 240);
            veldaZoItem.band = 0;
            veldaZoItem.skipped = false;
            veldaZoItem.antenna = 65535;
            arrayList.add(veldaZoItem);
        }
        return arrayList;
    }

    /**
     * One item per call on the GSM row at channelIndex; it throws if the table has fewer rows than
     * channelIndex + 1.
     */
    public List<VeldaZoItem> configGsmItem(String name, String testName, int power, int band, int channelIndex, short defaultPower) {
        ArrayList arrayList = new ArrayList();
        Log.d("RfToolkitAgingHelper", "configGsmItem GSM band " + band + ",Tx number 1");
        for (int i = 0; i < 1; i++) {
            VeldaZoItem veldaZoItem = new VeldaZoItem();
            veldaZoItem.type = 3;
            veldaZoItem.channel = gsmChannels.get(channelIndex).intValue();
            // Unlike the other helpers, this ignores testName: any positive power wins, else the
            // per-band default (330 or 300).
            veldaZoItem.power = (power > 0 ? (short) power : defaultPower);
            veldaZoItem.skipped = false;
            veldaZoItem.band = band;
            veldaZoItem.name = name;
            veldaZoItem.antenna = 65535;
            arrayList.add(veldaZoItem);
        }
        return arrayList;
    }

    /**
     * Builds count identical LTE items; bandwidth 2 and txCount 1 are fixed, and side marks low
     * (0) or high (1).
     */
    public List<VeldaZoItem> configLteBandItem(String name, String testName, int power, int band, int channel, int dlChannel, int count, int side) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < count; i++) {
            VeldaZoItem veldaZoItem = new VeldaZoItem();
            veldaZoItem.band = band;
            veldaZoItem.type = 2;
            veldaZoItem.channel = channel;
            veldaZoItem.dlChannel = dlChannel;
            veldaZoItem.antenna = 65535;
            // Extended test with power at or below 0 falls back to 260; other test names always
            // get 260.
            veldaZoItem.power = ("RfToolkitAgingSubTestQcomExt".equals(testName) ? power > 0 ? (short) power : 260 : (short) 260);
            veldaZoItem.name = name;
            veldaZoItem.skipped = false;
            veldaZoItem.bandwidth = 2;
            veldaZoItem.txCount = 1;
            veldaZoItem.side = side;
            arrayList.add(veldaZoItem);
        }
        return arrayList;
    }

    /**
     * Same fields and power rule as configLteBandItem; extraBand only adds a "B" to the log line.
     */
    public List<VeldaZoItem> configLteItem(String name, String testName, int power, int band, int channel, int dlChannel, int count, boolean extraBand, int side) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < count; i++) {
            VeldaZoItem veldaZoItem = new VeldaZoItem();
            veldaZoItem.band = band;
            veldaZoItem.type = 2;
            veldaZoItem.channel = channel;
            veldaZoItem.dlChannel = dlChannel;
            veldaZoItem.antenna = 65535;
            veldaZoItem.power = ("RfToolkitAgingSubTestQcomExt".equals(testName) ? power > 0 ? (short) power : 260 : (short) 260);
            veldaZoItem.name = name;
            veldaZoItem.skipped = false;
            veldaZoItem.bandwidth = 2;
            veldaZoItem.txCount = 1;
            veldaZoItem.side = side;
            arrayList.add(veldaZoItem);
            if (extraBand) {
                Log.d("RfToolkitAgingHelper", "configLteItem lte band:" + veldaZoItem.band + "B,mAntenna:" + veldaZoItem.antenna);
            } else {
                Log.d("RfToolkitAgingHelper", "configLteItem lte band:" + veldaZoItem.band + ",mAntenna:" + veldaZoItem.antenna);
            }
        }
        return arrayList;
    }

    /**
     * Builds exactly one item; pathIndex and bandIndex are not read, and the channels come in
     * already resolved.
     */
    public List<VeldaZoItem> configNr5gHighItem(String name, int pathIndex, int spacing, int band, int channel, int dlChannel, int bandIndex, short type, short power) {
        ArrayList arrayList = new ArrayList();
        VeldaZoItem veldaZoItem = new VeldaZoItem();
        veldaZoItem.type = type;
        veldaZoItem.channel = channel;
        veldaZoItem.dlChannel = dlChannel;
        veldaZoItem.power = power;
        veldaZoItem.spacing = spacing;
        veldaZoItem.skipped = false;
        // Bandwidth copies the spacing passed in, so band 79 gets 40000 in both fields.
        veldaZoItem.bandwidth = spacing;
        veldaZoItem.band = band;
        veldaZoItem.antenna = 65535;
        veldaZoItem.name = name;
        veldaZoItem.txCount = 1;
        Log.d("RfToolkitAgingHelper", "configNr5gHighItem: " + veldaZoItem);
        arrayList.add(veldaZoItem);
        return arrayList;
    }

    /**
     * Builds exactly one item with a bandwidth derived from bandIndex, unlike the NR high helper,
     * which copies spacing; pathIndex is not read.
     */
    public List<VeldaZoItem> configNr5gItem(String name, int pathIndex, int spacing, int band, int channel, int dlChannel, int bandIndex, short type, short power) {
        ArrayList arrayList = new ArrayList();
        VeldaZoItem veldaZoItem = new VeldaZoItem();
        veldaZoItem.type = type;
        veldaZoItem.channel = channel;
        veldaZoItem.dlChannel = dlChannel;
        veldaZoItem.power = power;
        int bandwidth;
        // Bandwidth is 5000 below index 28 and at 39, 20000 at 37, else 10000. Example: index 40
        // gives 10000, index 27 gives 5000.
        if (bandIndex >= 28 && bandIndex != 39) {
            bandwidth = bandIndex == 37 ? 20000 : 10000;
        } else {
            bandwidth = 5000;
        }
        veldaZoItem.bandwidth = bandwidth;
        veldaZoItem.spacing = spacing;
        veldaZoItem.skipped = false;
        veldaZoItem.band = band;
        veldaZoItem.antenna = 65535;
        veldaZoItem.name = name;
        veldaZoItem.txCount = 1;
        Log.d("RfToolkitAgingHelper", "configNr5gItem: " + veldaZoItem);
        arrayList.add(veldaZoItem);
        return arrayList;
    }

    /**
     * One item on tdscdmaChannels[channelIndex]; channelIndex 0 and 1 come from buildTdscdmaItems.
     */
    public List<VeldaZoItem> configTdscdmaItem(String name, String testName, int power, int band, int channelIndex) {
        ArrayList arrayList = new ArrayList();
        Log.d("RfToolkitAgingHelper", "configTdscdmaItem Tdscdma band " + band + "Tx number 1");
        for (int i = 0; i < 1; i++) {
            VeldaZoItem veldaZoItem = new VeldaZoItem();
            veldaZoItem.type = 1;
            veldaZoItem.channel = tdscdmaChannels.get(channelIndex).intValue();
            // Extended test: power if above 0, else 250; other tests use a fixed 230.
            veldaZoItem.power = ("RfToolkitAgingSubTestQcomExt".equals(testName) ? power > 0 ? (short) power : 250 : (short) 230);
            veldaZoItem.skipped = false;
            veldaZoItem.band = band;
            veldaZoItem.name = name;
            veldaZoItem.antenna = 65535;
            arrayList.add(veldaZoItem);
        }
        return arrayList;
    }

    /**
     * Reads the same index from the uplink and downlink WCDMA lists, so both lists need at least
     * channelIndex + 1 entries.
     */
    public List<VeldaZoItem> configWcdmaItem(String name, String testName, int power, int band, int channelIndex) {
        ArrayList arrayList = new ArrayList();
        Log.d("RfToolkitAgingHelper", "configWcdmaItem WCDMA band " + band + ",Tx number 1");
        for (int i = 0; i < 1; i++) {
            VeldaZoItem veldaZoItem = new VeldaZoItem();
            veldaZoItem.band = band;
            veldaZoItem.type = 0;
            veldaZoItem.channel = wcdmaChannels.get(channelIndex).intValue();
            veldaZoItem.dlChannel = wcdmaDlChannels.get(channelIndex).intValue();
            // Same power rule as TD-SCDMA: 230 normally, power or 250 for the extended test.
            veldaZoItem.power = ("RfToolkitAgingSubTestQcomExt".equals(testName) ? power > 0 ? (short) power : 250 : (short) 230);
            veldaZoItem.name = name;
            veldaZoItem.skipped = false;
            veldaZoItem.antenna = 65535;
            arrayList.add(veldaZoItem);
        }
        return arrayList;
    }

    /**
     * Asks the delegate for the transmit count of a band and channel, converting the network type
     * with the same platform rule as the measurement methods.
     */
    public void sendTxBand(NetworkType networkType, int band, int channel, Message message) {
        this.radioDelegate.getBandsTxNum(mtkPlatform ? RfToolkitUtils.toBandIndex(networkType) : networkType.code, band, channel, message);
    }

    /**
     * The read-back methods call getTxAdc with bandwidth 0 and the network code of their name;
     * here the channel fills both channel slots.
     */
    public void sendCdmaPower(int band, int channel, int power, int antenna, Message message) {
        this.radioDelegate.getTxAdc(NetworkType.CDMA.code, band, 0, channel, channel, power, antenna, message);
    }

    /**
     * Reads back with subband but passes -1 where sendRxParams passes the PA index.
     */
    public void sendRxConfig(ChannelMeasurement channelMeasurement, Message message) {
        int code = mtkPlatform ? RfToolkitUtils.toBandIndex(channelMeasurement.getBandType()) : channelMeasurement.getBandType().code;
        this.radioDelegate.getTxAdcWithSubband(code, channelMeasurement.getBand().getNumber(), channelMeasurement.getBandwidthIndex(), channelMeasurement.getChannelNumber(), channelMeasurement.getChannelIndex(), channelMeasurement.getPowerDb(), channelMeasurement.antenna, channelMeasurement.subband, -1, message);
    }

    /**
     * Like the CDMA version but with the GSM network code.
     */
    public void sendGsmPower(int band, int channel, int power, int antenna, Message message) {
        this.radioDelegate.getTxAdc(NetworkType.GSM.code, band, 0, channel, channel, power, antenna, message);
    }

    /**
     * Keeps the separate downlink channel; bandwidth stays 0 even though items carry one.
     */
    public void sendLtePower(int band, int channel, int dlChannel, int power, int antenna, Message message) {
        this.radioDelegate.getTxAdc(NetworkType.LTE.code, band, 0, channel, dlChannel, power, antenna, message);
    }

    /**
     * The Sub6 read-back likewise passes bandwidth 0 rather than the item's bandwidth.
     */
    public void sendSub6Power(int band, int channel, int dlChannel, int power, int antenna, Message message) {
        this.radioDelegate.getTxAdc(NetworkType.SUB6.code, band, 0, channel, dlChannel, power, antenna, message);
    }

    /**
     * Forwards only the Message to the delegate's getCurrentStatus.
     */
    public void queryStatus(Message message) {
        this.radioDelegate.getCurrentStatus(message);
    }

    /**
     * Passes mode unchanged to getBand, while queryBand converts a network type first.
     */
    public void setMode(int mode, Message message) {
        this.radioDelegate.getBand(mode, message);
    }

    /**
     * Always converts through RfToolkitUtils.toBandIndex, whatever the platform flag.
     */
    public void queryBand(NetworkType networkType, Message message) {
        this.radioDelegate.getBand(RfToolkitUtils.toBandIndex(networkType), message);
    }

    /**
     * Channel fills both slots, as for the other single-channel radios.
     */
    public void sendTdscdmaPower(int band, int channel, int power, int antenna, Message message) {
        this.radioDelegate.getTxAdc(NetworkType.TDSCDMA.code, band, 0, channel, channel, power, antenna, message);
    }

    /**
     * Same as sendRxConfig except the measurement's PA index is passed.
     */
    public void sendRxParams(ChannelMeasurement channelMeasurement, Message message) {
        int code = mtkPlatform ? RfToolkitUtils.toBandIndex(channelMeasurement.getBandType()) : channelMeasurement.getBandType().code;
        this.radioDelegate.getTxAdcWithSubband(code, channelMeasurement.getBand().getNumber(), channelMeasurement.getBandwidthIndex(), channelMeasurement.getChannelNumber(), channelMeasurement.getChannelIndex(), channelMeasurement.getPowerDb(), channelMeasurement.antenna, channelMeasurement.subband, channelMeasurement.paIndex, message);
    }

    /**
     * Read-back counterpart of sendItemWithPower: same type codes, but calls the power-query
     * methods and uses neither side nor txAntenna.
     */
    public void sendItem(VeldaZoItem veldaZoItem, Message message) {
        // A null item returns without sending, so the Message gets no reply.
        if (veldaZoItem == null) {
            return;
        }
        switch (veldaZoItem.type) {
            case 0:
                sendWcdmaPower(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, veldaZoItem.antenna, message);
                return;
            case 1:
                sendTdscdmaPower(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, veldaZoItem.antenna, message);
                return;
            case 2:
                sendLtePower(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, veldaZoItem.antenna, message);
                return;
            case 3:
                sendGsmPower(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, veldaZoItem.antenna, message);
                return;
            case 4:
                sendCdmaPower(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, veldaZoItem.antenna, message);
                return;
            // Type 5 and unknown codes are ignored here as in sendItemWithPower.
            case 5:
            default:
                return;
            case 6:
                sendSub6Power(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, veldaZoItem.antenna, message);
                return;
        }
    }

    /**
     * Keeps the separate WCDMA downlink channel, as sendWcdmaRaw does.
     */
    public void sendWcdmaPower(int band, int channel, int dlChannel, int power, int antenna, Message message) {
        this.radioDelegate.getTxAdc(NetworkType.WCDMA.code, band, 0, channel, dlChannel, power, antenna, message);
    }

    /**
     * Forwards only the Message to the delegate's getOperationMode.
     */
    public void startAging(Message message) {
        this.radioDelegate.getOperationMode(message);
    }

    /**
     * Returns false here; the LTE B28B item and the NR branch choice both read this method.
     */
    public boolean isLegacyPlatform() {
        return false;
    }

    /**
     * Forwards only the Message to the delegate's resetModem.
     */
    public void finish(Message message) {
        this.radioDelegate.resetModem(message);
    }

    /**
     * One queued job: onRun sends a single item with the stored power and antenna, and onResult
     * decides success from the reply.
     */
    private class SetTxPowerAsyncJob extends AsyncJob {
        private int antenna;
        private VeldaZoItem item;
        private Message message;
        private int power;

        public SetTxPowerAsyncJob(VeldaZoItem veldaZoItem, int timeout, int power, int antenna, Message message) {
            this.item = veldaZoItem;
            this.power = power;
            this.antenna = antenna;
            this.message = message;
            // The timeout comes from runSetTxPowerJob's caller and is handed to the AsyncJob base.
            setTimeout(timeout);
        }

        @Override
        public boolean onResult(Message message) {
            // Success means the reply bundle's "keyInt" equals 1; a missing key gives Bundle's
            // default 0, which counts as failure.
            boolean result = message.getData().getInt("keyInt") == 1;
            Log.d("RfToolkitAgingHelper", "SetTxPowerAsyncJob onResult result:" + result);
            return result;
        }

        /**
         * Repeats sendItemWithPower's type mapping, sending the reply to the job handler's
         * message; type 5 or unknown codes send nothing but still log.
         */
        @Override
        public void onRun() {
            VeldaZoItem veldaZoItem = this.item;
            int type = veldaZoItem.type;
            if (type == 0) {
                FtmManager.this.sendWcdmaRaw(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, this.power, veldaZoItem.antenna, veldaZoItem.side, this.antenna, this.message);
            } else if (type == 1) {
                FtmManager.this.sendWcdma(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, this.power, veldaZoItem.antenna, veldaZoItem.side, this.antenna, this.message);
            } else if (type == 2) {
                FtmManager.this.sendLte(veldaZoItem.band, veldaZoItem.bandwidth, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, this.power, veldaZoItem.antenna, veldaZoItem.side, this.antenna, this.message);
            } else if (type == 3) {
                FtmManager.this.sendGsm(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, this.power, veldaZoItem.antenna, veldaZoItem.side, this.antenna, this.message);
            } else if (type == 4) {
                FtmManager.this.sendCdma(veldaZoItem.band, veldaZoItem.channel, veldaZoItem.power, this.power, veldaZoItem.antenna, veldaZoItem.side, this.antenna, this.message);
            } else if (type == 6) {
                FtmManager.this.sendSub6(veldaZoItem.band, veldaZoItem.bandwidth, veldaZoItem.channel, veldaZoItem.dlChannel, veldaZoItem.power, this.power, veldaZoItem.antenna, veldaZoItem.side, this.antenna, this.message);
            }
            Log.d("RfToolkitAgingHelper", "SetTxPowerAsyncJob onRun Ant under test:" + this.item.antenna + ",band:" + this.item.name);
        }
    }
}
