/*
 * Builds lists of VeldaZoItem RF aging test entries for WCDMA, TD-SCDMA, GSM, CDMA, LTE and NR,
 * and forwards modem operations to one of two static back ends, RfPaIcqConfig or RfToolkitDiagDci,
 * chosen by isOnlyLibdiagVendor. The set*Item methods load channel tables from string-array
 * resources into the instance's lists, scan a supported-band bit mask, and call a build*Items
 * helper for each selected band. The helpers or their callers also query getBandsTxNum for the
 * band. Items come back with enabled false, and carry channel, power, band, antenna and
 * resource-block values; when subTest is the aging sub-test string, callers may supply power and
 * extra checks apply. setLteHighItem reads the LTE lists that setLteItem fills, so setLteItem must
 * run first on the same instance.
 */
package rf.aging;

import android.content.Context;
import android.util.Log;

import app.radio.info.VeldaZoItem;
import app.veldazo.RfPaIcqConfig;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.RfToolkitDiagDci;

import util.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * Aging helper that builds RF test items per technology and routes each modem call to RfPaIcqConfig
 * when the vendor-only diag flag is set, or to RfToolkitDiagDci otherwise. The flag is read once
 * at class load, so every call in one process takes the same path.
 */
public class RfToolkitAgingHelper extends RfAgingHelper {
    /**
     * Single shared instance created lazily by getInstance; its Context and channel lists persist
     * across every later call.
     */
    private static RfToolkitAgingHelper instance;
    /**
     * Besides choosing the back end, this flag changes which NR bandwidths and high-item MIPI
     * values setNr5gItem picks, and it removes the LTE band 28 extra item.
     */
    private static final boolean onlyLibdiagVendor = FeatureFlags.isVendorDiagOnly();
    /**
     * Only RfToolkitDiagDci.Init receives this value; the vendor path of init ignores it and it is
     * otherwise only logged.
     */
    private static final boolean ftmNs = FeatureFlags.isFtmNs();
    /**
     * LTE uplink channel tables indexed by band bit position, so index i holds band i+1;
     * setLteHighItem reads indexes 64 and up for bands 65 and above. All six LTE lists are filled
     * by setLteItem.
     */
    private List<Integer> lteChannelLow = new ArrayList();
    private List<Integer> lteChannelCentre = new ArrayList();
    private List<Integer> lteChannelHigh = new ArrayList();
    /**
     * Downlink counterparts, loaded in the same order from the dl resource arrays so index i of
     * each matches the uplink entry at index i.
     */
    private List<Integer> lteDlChannelLow = new ArrayList();
    private List<Integer> lteDlChannelCentre = new ArrayList();
    private List<Integer> lteDlChannelHigh = new ArrayList();
    /**
     * Index 0 serves TD-SCDMA band 34 and index 1 band 39.
     */
    private List<Integer> tdscdmaChannelLimit = new ArrayList();
    /**
     * Holds the first comma-separated field of each gsm_band_limit entry; indexes 0 to 3 serve GSM
     * 850, 900, 1800 and 1900.
     */
    private List<Integer> gsmBandLimit = new ArrayList();
    /**
     * Indexes 0 to 4 hold uplink channels for WCDMA bands 1, 2, 4, 5 and 8; wcdmaDlChannelLimit
     * holds the downlink values at the same indexes.
     */
    private List<Integer> wcdmaChannelLimit = new ArrayList();
    private List<Integer> wcdmaDlChannelLimit = new ArrayList();
    /**
     * Only index 0 is ever read, by buildCdmaItems.
     */
    private List<Integer> cdmaChannelLimit = new ArrayList();
    /**
     * NR channel tables indexed by bit position: setNr5gItem reads index i for band i+1,
     * setNr5gHighItem reads index i+64 for band i+65.
     */
    private List<Integer> nrChannelLow = new ArrayList();
    private List<Integer> nrChannelCentre = new ArrayList();
    private List<Integer> nrChannelHigh = new ArrayList();
    private List<Integer> nrDlChannelLow = new ArrayList();
    private List<Integer> nrDlChannelCentre = new ArrayList();
    private List<Integer> nrDlChannelHigh = new ArrayList();
    /**
     * Context from the first getInstance call; used only to read the channel resource arrays.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private RfToolkitAgingHelper(Context contex) {
        this.context = contex;
    }

    /**
     * Double-checked creation under the class lock. Only the first call's context is stored;
     * contexts passed later are ignored. The flag is logged on every call, including calls that
     * return the existing instance.
     */
    public static RfToolkitAgingHelper getInstance(Context contex) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "getInstance onlyLibdiagVendor:" + onlyLibdiagVendor);
        if (instance == null) {
            synchronized (RfToolkitAgingHelper.class) {
                if (instance == null) {
                    instance = new RfToolkitAgingHelper(contex);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a low and a high LTE item for each set bit i of the high-band mask, mapping bit i to
     * band i+65 and reading the channel tables at index i+64. It loads no resources itself, so the
     * LTE lists must already hold at least i+65 entries from setLteItem, or get(i+64) throws
     * IndexOutOfBoundsException. For inputBand = 4 (bit 2) it yields LTE B67L and LTE B67H.
     */
    @Override
    public List<VeldaZoItem> setLteHighItem(long inputBand, String subTest, int rxNum, int calTimes) {
        String subTestName;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setLteHighItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        // A mask with bit 63 set is negative and goes to the empty branch; inside the loop bit 63
        // also never passes the > 0 test because 1L << 63 is negative.
        if (inputBand > 0) {
            for (int i = 0; i < 64; i++) {
                if (((1L << i) & inputBand) > 0) {
                    getBandsTxNum((short)2, i + 1, 0);
                    // Low item: uplink and downlink channels from the low tables, one antenna
                    // (index 0), rbStart 0.
                    veldazoItems.addAll(buildLteItems("LTE B" + ((i + 1) + 64) + "L", subTest, calTimes, i + 1 + 64, this.lteChannelLow.get(i + 64).intValue(), this.lteDlChannelLow.get(i + 64).intValue(), 1, 0));
                    StringBuilder sb = new StringBuilder();
                    subTestName = "LTE B";
                    sb.append(subTestName);
                    sb.append((i + 1) + 64);
                    sb.append("H");
                    // High item: same band, high-table channels, and rbStart 24 where the low item
                    // uses 0.
                    veldazoItems.addAll(buildLteItems(sb.toString(), subTest, calTimes, i + 1 + 64, this.lteChannelHigh.get(i + 64).intValue(), this.lteDlChannelHigh.get(i + 64).intValue(), 1, 24));
                }
            }
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "LTE High Bands is empty");
        }
        return veldazoItems;
    }

    /**
     * Loads all six LTE channel tables from resources. It then either returns one item for a band
     * picked on the channel screen, or builds low and high items for every set band bit. In the
     * aging sub-test the power is calTimes when positive, else 260; other modes always use 260.
     */
    @Override
    public List<VeldaZoItem> setLteItem(long inputBand, String subTest, int rxNum, int calTimes, int support5G, boolean supportB27, int lowRxNum, int highRxNum) {
        String subTestName;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setLteItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        // The parsed values are appended to the instance list, and lookups use fixed indexes from
        // the front, so the values from the first load are the ones read.
        String[] lteChannelLows = this.context.getResources().getStringArray(R.array.lte_all_band_channel_low);
        for (String channel : lteChannelLows) {
            this.lteChannelLow.add(Integer.valueOf(Integer.parseInt(channel)));
        }
        String[] lteDlChannelLows = this.context.getResources().getStringArray(R.array.lte_all_band_dl_channel_low);
        for (String dlChannel : lteDlChannelLows) {
            this.lteDlChannelLow.add(Integer.valueOf(Integer.parseInt(dlChannel)));
        }
        String[] lteChannelCentres = this.context.getResources().getStringArray(R.array.lte_all_band_channel_centre);
        for (String channel2 : lteChannelCentres) {
            this.lteChannelCentre.add(Integer.valueOf(Integer.parseInt(channel2)));
        }
        String[] lteDlChannelCentres = this.context.getResources().getStringArray(R.array.lte_all_band_dl_channel_centre);
        for (String dlChannel2 : lteDlChannelCentres) {
            this.lteDlChannelCentre.add(Integer.valueOf(Integer.parseInt(dlChannel2)));
        }
        String[] lteChannelHighs = this.context.getResources().getStringArray(R.array.lte_all_band_channel_high);
        for (String channel3 : lteChannelHighs) {
            this.lteChannelHigh.add(Integer.valueOf(Integer.parseInt(channel3)));
        }
        String[] lteDlChannelHighs = this.context.getResources().getStringArray(R.array.lte_all_band_dl_channel_high);
        for (String dlChannel3 : lteDlChannelHighs) {
            this.lteDlChannelHigh.add(Integer.valueOf(Integer.parseInt(dlChannel3)));
        }
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setLteItem()data: " + inputBand + "mBand" + rxNum);
        // The direct path reads none of the loaded tables and makes no Tx count query. For
        // example, rxNum 7 yields a single item named LTE B7 with band 7 and rbStart 0. An rxNum
        // of 100 or more falls through to the mask scan.
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest) && rxNum < 100) {
            // The band chosen on the channel screen (below 100) is the one tested, on its chosen
            // uplink (lowRxNum) and downlink (highRxNum) channels.
            return buildLteItems("LTE B" + rxNum, subTest, calTimes, rxNum, lowRxNum, highRxNum, 1, 0);
        }
        // Bit i3 selects band i3+1; bits 28, 31 and 45 (bands 29, 32 and 46) are skipped. For
        // inputBand = (1L << 0) | (1L << 28), only band 1 gets items: LTE B1L and LTE B1H.
        if (inputBand > 0) {
            for (int i3 = 0; i3 < 64; i3++) {
                if (((1L << i3) & inputBand) > 0 && i3 != 28 && i3 != 31 && i3 != 45) {
                    getBandsTxNum((short)2, i3 + 1, 0);
                    // Read per band; the band 28 extra below is only added when this is false,
                    // that is, on the RfToolkitDiagDci path.
                    boolean onlyVendor = isOnlyLibdiagVendor();
                    Log.d("OplusRfToolkitAgingHelperQcomExt", "get lte band " + (i3 + 1) + "Tx number 1");
                    // The lowChannel mode string is handed on to applyFeatureChannel along with
                    // the built item.
                    veldazoItems.addAll(buildLteItemsWithAntenna("LTE B" + (i3 + 1) + "L", subTest, calTimes, i3 + 1, this.lteChannelLow.get(i3).intValue(), this.lteDlChannelLow.get(i3).intValue(), 1, false, 0, "lowChannel"));
                    StringBuilder sb = new StringBuilder();
                    subTestName = "LTE B";
                    sb.append(subTestName);
                    sb.append(i3 + 1);
                    sb.append("H");
                    // High item: rbStart 24 and the highChannel mode for applyFeatureChannel.
                    List<VeldaZoItem> items = buildLteItemsWithAntenna(sb.toString(), subTest, calTimes, i3 + 1, this.lteChannelHigh.get(i3).intValue(), this.lteDlChannelHigh.get(i3).intValue(), 1, false, 24, "highChannel");
                    veldazoItems.addAll(items);
                    // Bit 27 is band 28. With supportB27 on the DCI path, a third item, LTE B28B,
                    // is added with fixed uplink 27510 and downlink 9510 channels, after a Tx
                    // count query whose last argument is 1.
                    if (!onlyVendor && i3 == 27 && supportB27) {
                        getBandsTxNum((short)2, i3 + 1, 1);
                        veldazoItems.addAll(buildLteItemsWithAntenna("LTE B" + (i3 + 1) + "B", subTest, calTimes, i3 + 1, 27510, 9510, 1, true, 24, "highChannel"));
                    }
                }
            }
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "LTE Bands is empty");
        }
        return veldazoItems;
    }

    /**
     * Loads the six NR channel tables, then for each set bit i in 0 to 21 builds one low and one
     * high item for band i+65, reading the tables at index i+64. Each NR resource array therefore
     * needs at least i+65 entries. Here calTimes carries a bandwidth rather than a power: bits 0
     * to 9 use 5000, band 79 uses 40000, and any other band uses calTimes.
     */
    @Override
    public List<VeldaZoItem> setNr5gHighItem(long inputBand, String subTest, int calTimes) {
        String subTestName;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setNr5gHighItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        // Loads the NR tables itself, unlike setLteHighItem, so it does not depend on setNr5gItem
        // having run first.
        String[] nrChannelLows = this.context.getResources().getStringArray(R.array.nr_channel_low);
        for (String channel : nrChannelLows) {
            this.nrChannelLow.add(Integer.valueOf(Integer.parseInt(channel)));
        }
        String[] nrChannelCentres = this.context.getResources().getStringArray(R.array.nr_channel_center);
        for (String channel2 : nrChannelCentres) {
            this.nrChannelCentre.add(Integer.valueOf(Integer.parseInt(channel2)));
        }
        String[] nrChannelHighs = this.context.getResources().getStringArray(R.array.nr_channel_high);
        for (String channel3 : nrChannelHighs) {
            this.nrChannelHigh.add(Integer.valueOf(Integer.parseInt(channel3)));
        }
        String[] nrDlChannelLows = this.context.getResources().getStringArray(R.array.nr_dl_channel_low);
        for (String dlChannel : nrDlChannelLows) {
            this.nrDlChannelLow.add(Integer.valueOf(Integer.parseInt(dlChannel)));
        }
        String[] nrDlChannelCentres = this.context.getResources().getStringArray(R.array.nr_dl_channel_center);
        for (String dlChannel2 : nrDlChannelCentres) {
            this.nrDlChannelCentre.add(Integer.valueOf(Integer.parseInt(dlChannel2)));
        }
        String[] nrDlChannelHighs = this.context.getResources().getStringArray(R.array.nr_dl_channel_high);
        for (String dlChannel3 : nrDlChannelHighs) {
            this.nrDlChannelHigh.add(Integer.valueOf(Integer.parseInt(dlChannel3)));
        }
        // Example: for inputBand = 1L << 12 the band is 77, the bandwidth is calTimes, the low
        // item has rbStart 1 and the high item rbStart 22.
        if (inputBand > 0) {
            for (int i = 0; i < 22; i++) {
                if (((1L << i) & inputBand) > 0) {
                    int bandwidth = calTimes;
                    if (i < 10) {
                        bandwidth = 5000;
                    } else if (i + 1 + 64 == 79) {
                        bandwidth = 40000;
                    }
                    // The NR Tx count query uses mode 6 with the high band number i+65.
                    getBandsTxNum((short)6, i + 1 + 64, 0);
                    isOnlyLibdiagVendor();
                    Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR band " + ((i + 1) + 64) + "Tx number " + 1);
                    int txNum = 0;
                    // The loop body runs once, so txNum, and with it the antenna of both items, is
                    // 0.
                    while (txNum < 1) {
                        // The high item's rbStart is 23, or 22 for bands 77, 78 and 79; the low
                        // item always uses 1.
                        int mipi = 23;
                        if (i + 1 + 64 == 77 || i + 1 + 64 == 78 || i + 1 + 64 == 79) {
                            mipi = 22;
                        }
                        List<VeldaZoItem> items = buildNr5gItem("N" + (i + 1 + 64) + "L", txNum, bandwidth, i + 1 + 64, this.nrChannelLow.get(i + 64).intValue(), this.nrDlChannelLow.get(i + 64).intValue(), i, (short) 6, (short) 260, 1);
                        veldazoItems.addAll(items);
                        StringBuilder sb = new StringBuilder();
                        subTestName = "N";
                        sb.append(subTestName);
                        sb.append(i + 1 + 64);
                        sb.append("H");
                        List<VeldaZoItem> items2 = buildNr5gItem(sb.toString(), txNum, bandwidth, i + 1 + 64, this.nrChannelHigh.get(i + 64).intValue(), this.nrDlChannelHigh.get(i + 64).intValue(), i, (short) 6, (short) 260, mipi);
                        veldazoItems.addAll(items2);
                        txNum++;
                    }
                }
            }
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "NR5G High Band is empty");
        }
        return veldazoItems;
    }

    /**
     * Builds NR items for bands 1 to 63 from bit i of inputBand (band i+1). Two rule sets, chosen
     * by isOnlyLibdiagVendor, decide the bandwidth and the high item's MIPI value. The vendor-only
     * branch makes one low/high pair per band with antenna 0 and no Tx count query. The DCI branch
     * queries the Tx count, makes four pairs with fixed channels for band 41 when support5G is
     * set, and adds a band 28 pair when supportB27 is set.
     */
    @Override
    public List<VeldaZoItem> setNr5gItem(long inputBand, String subTest, int calTimes, boolean support5G, boolean supportB27) {
        String subTestName;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setNr5gItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        // The same six NR loads as in setNr5gHighItem; both methods append to the same instance
        // lists.
        String[] nrChannelLows = this.context.getResources().getStringArray(R.array.nr_channel_low);
        for (String channel : nrChannelLows) {
            this.nrChannelLow.add(Integer.valueOf(Integer.parseInt(channel)));
        }
        String[] nrChannelCentres = this.context.getResources().getStringArray(R.array.nr_channel_center);
        for (String channel2 : nrChannelCentres) {
            this.nrChannelCentre.add(Integer.valueOf(Integer.parseInt(channel2)));
        }
        String[] nrChannelHighs = this.context.getResources().getStringArray(R.array.nr_channel_high);
        for (String channel3 : nrChannelHighs) {
            this.nrChannelHigh.add(Integer.valueOf(Integer.parseInt(channel3)));
        }
        String[] nrDlChannelLows = this.context.getResources().getStringArray(R.array.nr_dl_channel_low);
        for (String dlChannel : nrDlChannelLows) {
            this.nrDlChannelLow.add(Integer.valueOf(Integer.parseInt(dlChannel)));
        }
        String[] nrDlChannelCentres = this.context.getResources().getStringArray(R.array.nr_dl_channel_center);
        for (String dlChannel2 : nrDlChannelCentres) {
            this.nrDlChannelCentre.add(Integer.valueOf(Integer.parseInt(dlChannel2)));
        }
        String[] nrDlChannelHighs = this.context.getResources().getStringArray(R.array.nr_dl_channel_high);
        for (String dlChannel3 : nrDlChannelHighs) {
            this.nrDlChannelHigh.add(Integer.valueOf(Integer.parseInt(dlChannel3)));
        }
        // As in the LTE scan, a negative mask (bit 63 set) yields no items.
        if (inputBand > 0) {
            for (int i = 0; i < 64; i++) {
                if (((1L << i) & inputBand) > 0) {
                    boolean onlyVendor = isOnlyLibdiagVendor();
                    // Defaults of 5000 bandwidth and 22 for the high item's rbStart; each branch
                    // below may override them.
                    int bandwidth = 5000;
                    int highMipi = 22;
                    if (onlyVendor) {
                        // Vendor path: bits 34 and up, except 38, 39 and 49, take calTimes as
                        // bandwidth, and bit 37 (band 38) takes 20000. For example, band 41 (bit
                        // 40) gets calTimes and band 34 (bit 33) keeps 5000.
                        if (i >= 34 && i != 38 && i != 39 && i != 49) {
                            if (i == 37) {
                                bandwidth = 20000;
                            } else {
                                bandwidth = calTimes;
                            }
                        }
                        // The high rbStart becomes 23 except for bands 34, 38, 39, 40 and 41,
                        // which keep 22; band 41 gives 22, band 78 gives 23.
                        if (i + 1 != 34 && i + 1 != 38 && i + 1 != 39 && i + 1 != 40 && i + 1 != 41) {
                            highMipi = 23;
                        }
                        List<VeldaZoItem> items = buildNr5gItemWithAntenna("N" + (i + 1) + "L", 0, bandwidth, i + 1, this.nrChannelLow.get(i).intValue(), this.nrDlChannelLow.get(i).intValue(), i, (short) 6, (short) 260, 1, "lowChannel");
                        veldazoItems.addAll(items);
                        StringBuilder sb = new StringBuilder();
                        subTestName = "N";
                        sb.append(subTestName);
                        sb.append(i + 1);
                        sb.append("H");
                        List<VeldaZoItem> items2 = buildNr5gItemWithAntenna(sb.toString(), 0, bandwidth, i + 1, this.nrChannelHigh.get(i).intValue(), this.nrDlChannelHigh.get(i).intValue(), i, (short) 6, (short) 260, highMipi, "highChannel");
                        veldazoItems.addAll(items2);
                    } else {
                        // DCI path: the bandwidth threshold starts one bit lower and excludes only
                        // bit 39. So band 34 (bit 33), band 39 (bit 38) and band 50 (bit 49) get
                        // calTimes here, while the vendor path gives them 5000.
                        if (i >= 33 && i != 39) {
                            if (i == 37) {
                                bandwidth = 20000;
                            } else {
                                bandwidth = calTimes;
                            }
                        }
                        getBandsTxNum((short)6, i + 1, 0);
                        Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR band " + (i + 1) + "Tx number " + 1);
                        int txCount;
                        // Band 41 (bit 40) with support5G runs four Tx paths; every other band
                        // runs one.
                        if (support5G && i == 40) {
                            Log.d("OplusRfToolkitAgingHelperQcomExt",
                                    "setNr5gItem is kunlun project N41, test first 4 pahts to reduce time");
                            Log.d("OplusRfToolkitAgingHelperQcomExt",
                                    "setNr5gItem is kunlun project N41, Low/Center/High channel use CTA channel");
                            txCount = 4;
                        } else {
                            txCount = 1;
                        }
                        for (int txNum = 0; txNum < txCount; txNum++) {
                            int mipi = 23;
                            if (i + 1 == 34 || i + 1 == 38 || i + 1 == 39 || i + 1 == 40 || i + 1 == 41) {
                                mipi = 22;
                            }
                            // For band 41 with support5G, the uplink and downlink channels are
                            // both fixed at 513000 for the low item and 525000 for the high item
                            // instead of the table values. Example: support5G true and bit 40 set
                            // give eight items, N41L and N41H for antennas 0 to 3.
                            List<VeldaZoItem> items3 = buildNr5gItemWithAntenna("N" + (i + 1) + "L", txNum, bandwidth, i + 1, support5G && i == 40 ? 513000 : this.nrChannelLow.get(i).intValue(), (!support5G || i != 40) ? this.nrDlChannelLow.get(i).intValue() : 513000, i, (short) 6, (short) 260, 1, "lowChannel");
                            veldazoItems.addAll(items3);
                            StringBuilder sb2 = new StringBuilder();
                            subTestName = "N";
                            sb2.append(subTestName);
                            sb2.append(i + 1);
                            sb2.append("H");
                            List<VeldaZoItem> items4 = buildNr5gItemWithAntenna(sb2.toString(), txNum, bandwidth, i + 1, support5G && i == 40 ? 525000 : this.nrChannelHigh.get(i).intValue(), (!support5G || i != 40) ? this.nrDlChannelHigh.get(i).intValue() : 525000, i, (short) 6, (short) 260, mipi, "highChannel");
                            veldazoItems.addAll(items4);
                        }
                        // Band 28 (bit 27) with supportB27 adds N28BL and N28BH with the fixed
                        // channel pairs 145600/156600 and 149100/160100, rbStart 1 and 23, and
                        // antenna 0, after a Tx count query whose last argument is 1.
                        if (supportB27 && i == 27) {
                            getBandsTxNum((short)6, i + 1, 1);
                            Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR band " + (i + 1) + "B Tx number " + 1);
                            for (int txNum2 = 0; txNum2 < 1; txNum2++) {
                                List<VeldaZoItem> items5 = buildNr5gItemWithAntenna("N" + (i + 1) + "BL", txNum2, bandwidth, i + 1, 145600, 156600, i, (short) 6, (short) 260, 1, "lowChannel");
                                veldazoItems.addAll(items5);
                                List<VeldaZoItem> items6 = buildNr5gItemWithAntenna("N" + (i + 1) + "BH", txNum2, bandwidth, i + 1, 149100, 160100, i, (short) 6, (short) 260, 23, "highChannel");
                                veldazoItems.addAll(items6);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "NR5G Bands is empty");
        }
        return veldazoItems;
    }

    /**
     * The modem wrappers in this class follow this pattern: the class flag picks RfPaIcqConfig or
     * RfToolkitDiagDci, and the back end's result is returned unchanged.
     */
    @Override
    public boolean setRfcInitDelayTimer(int delay_time) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "SetRfcInitDelayTimer()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.setRfcInitDelayTimer(delay_time);
        }
        return RfToolkitDiagDci.SetRfcInitDelayTimer(delay_time);
    }

    /**
     * Loads the TD-SCDMA channel table, then adds TDS 34 for bit 0 and TDS 39 for bit 5 (value
     * 32). In the aging sub-test, rxNum is passed on as the power; in other modes the builder
     * fixes the power at 230.
     */
    @Override
    public List<VeldaZoItem> setTdscdmaItem(long inputBand, String subTest, int calTimes, int rxNum) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setTdscdmaItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        // The parsed values are appended; only indexes 0 and 1 are read.
        String[] tdscdmaChannelLimits = this.context.getResources().getStringArray(R.array.tdscdma_channel_limit);
        for (String channel : tdscdmaChannelLimits) {
            this.tdscdmaChannelLimit.add(Integer.valueOf(Integer.parseInt(channel)));
        }
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            // calTimes only gates this path and is not passed on; for example, calTimes 50 returns
            // an empty list with an error log.
            if (inputBand < 0 || calTimes < 100) {
                Log.e("OplusRfToolkitAgingHelperQcomExt", "TDS-CDMA Bands is empty");
                return veldazoItems;
            }
            if ((1 & inputBand) > 0) {
                veldazoItems.addAll(buildTdscdmaItems("TDS 34", subTest, rxNum, 34, 0));
            }
            if ((32 & inputBand) > 0) {
                veldazoItems.addAll(buildTdscdmaItems("TDS 39", subTest, rxNum, 39, 1));
            }
            return veldazoItems;
        } else if (inputBand >= 0) {
            if ((1 & inputBand) > 0) {
                veldazoItems.addAll(buildTdscdmaItems("TDS 34", subTest, 0, 34, 0));
            }
            if ((32 & inputBand) > 0) {
                veldazoItems.addAll(buildTdscdmaItems("TDS 39", subTest, 0, 39, 1));
            }
            return veldazoItems;
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "TDS-CDMA Bands is empty");
            return veldazoItems;
        }
    }

    /**
     * Maps mask bits 22, 23, 25, 26 and 49 to WCDMA bands 1, 2, 4, 5 and 8 and to channel-table
     * indexes 0 to 4. In the aging sub-test it needs inputBand >= 0 and calTimes >= 100, and rxNum
     * becomes the power; otherwise the power is 230.
     */
    @Override
    public List<VeldaZoItem> setWcdmaItem(long inputBand, String subTest, int calTimes, int rxNum) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setWcdmaItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        // The uplink and downlink tables load from separate arrays, so index k pairs the two only
        // if both arrays list bands in the same order.
        String[] wcdmaChannelLimits = this.context.getResources().getStringArray(R.array.wcdma_channel_limit);
        for (String channel : wcdmaChannelLimits) {
            this.wcdmaChannelLimit.add(Integer.valueOf(Integer.parseInt(channel)));
        }
        String[] wcdmaDlChannelLimits = this.context.getResources().getStringArray(R.array.wcdma_channel_dl_limit);
        for (String channel2 : wcdmaDlChannelLimits) {
            this.wcdmaDlChannelLimit.add(Integer.valueOf(Integer.parseInt(channel2)));
        }
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            if (inputBand < 0 || calTimes < 100) {
                Log.e("OplusRfToolkitAgingHelperQcomExt", "WCDMA Bands is empty");
                return veldazoItems;
            }
            // 4194304 is 1 << 22; for inputBand = (1L << 22) | (1L << 49) the result is W B1
            // followed by W B8.
            if ((4194304 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B1", subTest, rxNum, 1, 0));
            }
            if ((8388608 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B2", subTest, rxNum, 2, 1));
            }
            if ((33554432 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B4", subTest, rxNum, 4, 2));
            }
            if ((67108864 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B5", subTest, rxNum, 5, 3));
            }
            // 562949953421312 is 1L << 49, which is beyond int range, so it is written as a long
            // literal.
            if ((562949953421312L & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B8", subTest, rxNum, 8, 4));
            }
            return veldazoItems;
        } else if (inputBand >= 0) {
            if ((4194304 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B1", subTest, 0, 1, 0));
            }
            if ((8388608 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B2", subTest, 0, 2, 1));
            }
            if ((33554432 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B4", subTest, 0, 4, 2));
            }
            if ((67108864 & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B5", subTest, 0, 5, 3));
            }
            if ((562949953421312L & inputBand) > 0) {
                veldazoItems.addAll(buildWcdmaItems("W B8", subTest, 0, 8, 4));
            }
            return veldazoItems;
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "WCDMA Bands is empty");
            return veldazoItems;
        }
    }

    @Override
    public int tdscdmaGetTxAdc(int mode, int main_div, short band, int chan) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "TdscdmaGetTxAdc()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getTdscdmaTxAdc(mode, main_div, band, chan);
        }
        return RfToolkitDiagDci.TdscdmaGetTxAdc(mode, main_div, band, chan);
    }

    @Override
    public int tdscdmaSetTxOn(int mode, int main_div, short band, boolean action, int chan) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "TdscdmaSetTxOn()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.setTdscdmaTxOn(mode, main_div, band, action, chan);
        }
        return RfToolkitDiagDci.TdscdmaSetTxOn(mode, main_div, band, action, chan);
    }

    @Override
    public boolean triggerModemCrash() {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "TriggerModemCrash()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.triggerModemCrash();
        }
        return RfToolkitDiagDci.TriggerModemCrash();
    }

    @Override
    public int wcdmaGetTxAdc(int mode, int main_div, int dl_path, short band, int dpcch_pwr) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "WcdmaGetTxAdc()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getWcdmaTxAdc(mode, main_div, dl_path, band, dpcch_pwr);
        }
        return RfToolkitDiagDci.WcdmaGetTxAdc(mode, main_div, dl_path, band, dpcch_pwr);
    }

    @Override
    public int wcdmaSetTxOn(int mode, int main_div, int dl_path, short band, boolean action, int dpcch_pwr) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "WcdmaSetTxOn()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.setWcdmaTxOn(mode, main_div, dl_path, band, action, dpcch_pwr);
        }
        return RfToolkitDiagDci.WcdmaSetTxOn(mode, main_div, dl_path, band, action, dpcch_pwr);
    }

    /**
     * Builds one CDMA item named C BC followed by band, but always stores band field 0 and the
     * channel from index 0 of cdmaChannelLimit, so setCdmaItem must have loaded that table. In the
     * aging sub-test the power is calTimes when positive, else 250; other modes use 240.
     */
    public List<VeldaZoItem> buildCdmaItems(int band, String subTest, int calTimes) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        getBandsTxNum((short)4, 0, 0);
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            isOnlyLibdiagVendor();
        }
        // Both outcomes of the condition are 1, so one item with antenna 0 is built for any
        // subTest.
        int rxNum = "ProductionLineRfAgingServiceQcomExt".equals(subTest) || "RfToolkitCustomerServiceQcomExt".equals(subTest) ? 1 : 1;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get CDMA band 0Tx number " + rxNum);
        for (int txNum = 0; txNum < rxNum; txNum++) {
            VeldaZoItem veldazoItem = new VeldaZoItem();
            veldazoItem.name = "C BC" + band;
            veldazoItem.type = 4;
            veldazoItem.channel = this.cdmaChannelLimit.get(0).intValue();
            if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
                // A calTimes above 32767 wraps when cast to short; for example, 40000 becomes
                // -25536.
                veldazoItem.power = calTimes > 0 ? (short) calTimes : 250;
            } else {
                veldazoItem.power = 240;
            }
            veldazoItem.band = 0;
            veldazoItem.enabled = false;
            veldazoItem.antenna = txNum;
            veldazoItems.add(veldazoItem);
            Log.d("OplusRfToolkitAgingHelperQcomExt", "get cdma band" + veldazoItem.band);
        }
        return veldazoItems;
    }

    /**
     * Builds one GSM item with the channel from gsmBandLimit at index channelLimit. The power is
     * calTimes when positive, otherwise defaultTimes; unlike the other builders, this choice does
     * not depend on subTest. setGsmItem passes 330 for 850/900 and 300 for 1800/1900.
     */
    public List<VeldaZoItem> buildGsmItems(String subTestName, String subTest, int calTimes, int band, int channelLimit, short defaultTimes) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        getBandsTxNum((short)3, band, 0);
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            isOnlyLibdiagVendor();
        }
        int rxNum = "ProductionLineRfAgingServiceQcomExt".equals(subTest) || "RfToolkitCustomerServiceQcomExt".equals(subTest) ? 1 : 1;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get GSM band " + band + "Tx number " + rxNum);
        for (int txNum = 0; txNum < rxNum; txNum++) {
            VeldaZoItem veldazoItem = new VeldaZoItem();
            veldazoItem.type = 3;
            veldazoItem.channel = this.gsmBandLimit.get(channelLimit).intValue();
            veldazoItem.power = (short) (calTimes > 0 ? calTimes : defaultTimes);
            veldazoItem.enabled = false;
            veldazoItem.band = band;
            veldazoItem.name = subTestName;
            veldazoItem.antenna = txNum;
            veldazoItems.add(veldazoItem);
        }
        return veldazoItems;
    }

    /**
     * Builds num LTE items that differ only in antenna index, 0 to num-1, with bandwidthFlag 2,
     * one resource block, and rbStart taken from BandwidthMhz. The power is calTimes in the aging
     * sub-test when positive, else 260.
     */
    public List<VeldaZoItem> buildLteItems(String subTestName, String subTest, int calTimes, int band, int channel, int channelDl, int num, int BandwidthMhz) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            VeldaZoItem veldazoItem = new VeldaZoItem();
            veldazoItem.band = band;
            veldazoItem.type = 2;
            veldazoItem.channel = channel;
            veldazoItem.dlChannel = channelDl;
            veldazoItem.antenna = i;
            if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
                veldazoItem.power = calTimes > 0 ? (short) calTimes : 260;
            } else {
                veldazoItem.power = 260;
            }
            veldazoItem.name = subTestName;
            veldazoItem.enabled = false;
            veldazoItem.bandwidthFlag = 2;
            veldazoItem.rbCount = 1;
            veldazoItem.rbStart = BandwidthMhz;
            veldazoItems.add(veldazoItem);
        }
        return veldazoItems;
    }

    /**
     * Sets the same fields as buildLteItems, then passes each item, with subTestMode, to the
     * inherited applyFeatureChannel before adding it. BmAntenna only changes the log text.
     */
    public List<VeldaZoItem> buildLteItemsWithAntenna(String subTestName, String subTest, int calTimes, int band, int channel, int channelDl, int num, boolean BmAntenna, int BandwidthMhz, String subTestMode) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            VeldaZoItem veldazoItem = new VeldaZoItem();
            veldazoItem.band = band;
            veldazoItem.type = 2;
            veldazoItem.channel = channel;
            veldazoItem.dlChannel = channelDl;
            veldazoItem.antenna = i;
            if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
                veldazoItem.power = calTimes > 0 ? (short) calTimes : 260;
            } else {
                veldazoItem.power = 260;
            }
            veldazoItem.name = subTestName;
            veldazoItem.enabled = false;
            veldazoItem.bandwidthFlag = 2;
            veldazoItem.rbCount = 1;
            veldazoItem.rbStart = BandwidthMhz;
            applyFeatureChannel(subTestMode, veldazoItem);
            veldazoItems.add(veldazoItem);
            if (BmAntenna) {
                Log.d("OplusRfToolkitAgingHelperQcomExt", "get lte band" + veldazoItem.band + "BmAntenna " + veldazoItem.antenna);
            } else {
                Log.d("OplusRfToolkitAgingHelperQcomExt", "get lte band" + veldazoItem.band + "mAntenna " + veldazoItem.antenna);
            }
        }
        return veldazoItems;
    }

    /**
     * Builds a single NR item: num becomes the antenna index, DataRate the power, and mipiData the
     * rbStart, while bandwidthFlag repeats bandwidth.
     */
    public List<VeldaZoItem> buildNr5gItem(String subTestName, int num, int bandwidth, int band, int channel, int channel_dl, int subSystemId, short TechMode, short DataRate, int mipiData) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        VeldaZoItem veldazoItem = new VeldaZoItem();
        veldazoItem.type = TechMode;
        veldazoItem.channel = channel;
        veldazoItem.dlChannel = channel_dl;
        veldazoItem.power = DataRate;
        veldazoItem.bandwidth = bandwidth;
        veldazoItem.enabled = false;
        veldazoItem.bandwidthFlag = bandwidth;
        veldazoItem.band = band;
        veldazoItem.antenna = num;
        veldazoItem.name = subTestName;
        veldazoItem.rbStart = mipiData;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR5G bandwidth" + veldazoItem.bandwidth);
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR5G band" + veldazoItem.name);
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR5G channel" + veldazoItem.channel);
        veldazoItems.add(veldazoItem);
        return veldazoItems;
    }

    /**
     * Like buildNr5gItem, but bandwidthFlag is derived from subSystemId (the band bit index)
     * instead of copying bandwidth, and the item passes through applyFeatureChannel.
     */
    public List<VeldaZoItem> buildNr5gItemWithAntenna(String subTestName, int num, int bandwidth, int band, int channel, int channel_dl, int subSystemId, short TechMode, short DataRate, int mipiData, String subTestMode) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        VeldaZoItem veldazoItem = new VeldaZoItem();
        veldazoItem.type = TechMode;
        veldazoItem.channel = channel;
        veldazoItem.dlChannel = channel_dl;
        veldazoItem.power = DataRate;
        // Bits 28 and up, except 39, give 10000; bit 37 gives 20000; the rest give 5000. For
        // example, bit 40 (band 41) gives 10000, bit 38 gives 10000, bit 39 gives 5000 and bit 2
        // gives 5000.
        veldazoItem.bandwidthFlag = (subSystemId >= 28 && subSystemId != 39) ? subSystemId == 37 ? 20000 : 10000 : 5000;
        veldazoItem.bandwidth = bandwidth;
        veldazoItem.enabled = false;
        veldazoItem.band = band;
        veldazoItem.antenna = num;
        veldazoItem.name = subTestName;
        veldazoItem.rbStart = mipiData;
        applyFeatureChannel(subTestMode, veldazoItem);
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR5G bandwidth" + veldazoItem.bandwidth);
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR5G band" + veldazoItem.name);
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get NR5G channel" + veldazoItem.channel);
        veldazoItems.add(veldazoItem);
        return veldazoItems;
    }

    /**
     * One TD-SCDMA item with its channel from tdscdmaChannelLimit at index channelLimit. The power
     * is calTimes in the aging sub-test when positive (else 250), and 230 in other modes.
     */
    public List<VeldaZoItem> buildTdscdmaItems(String subTestName, String subTest, int calTimes, int band, int channelLimit) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        getBandsTxNum((short)1, band, 0);
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            isOnlyLibdiagVendor();
        }
        int rxNum = "ProductionLineRfAgingServiceQcomExt".equals(subTest) || "RfToolkitCustomerServiceQcomExt".equals(subTest) ? 1 : 1;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get Tdscdma band " + band + "Tx number " + rxNum);
        for (int txNum = 0; txNum < rxNum; txNum++) {
            VeldaZoItem veldazoItem = new VeldaZoItem();
            veldazoItem.type = 1;
            veldazoItem.channel = this.tdscdmaChannelLimit.get(channelLimit).intValue();
            if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
                veldazoItem.power = (short) (calTimes > 0 ? calTimes : 250);
            } else {
                veldazoItem.power = 230;
            }
            veldazoItem.enabled = false;
            veldazoItem.band = band;
            veldazoItem.name = subTestName;
            veldazoItem.antenna = txNum;
            veldazoItems.add(veldazoItem);
        }
        return veldazoItems;
    }

    /**
     * One WCDMA item whose uplink and downlink channels both come from index channelLimit of their
     * tables, so both WCDMA resource arrays need at least five entries for band 8. The power rules
     * match buildTdscdmaItems.
     */
    public List<VeldaZoItem> buildWcdmaItems(String subTestName, String subTest, int calTimes, int band, int channelLimit) {
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        getBandsTxNum((short)0, band, 0);
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            isOnlyLibdiagVendor();
        }
        int rxNum = "ProductionLineRfAgingServiceQcomExt".equals(subTest) || "RfToolkitCustomerServiceQcomExt".equals(subTest) ? 1 : 1;
        Log.d("OplusRfToolkitAgingHelperQcomExt", "get WCDMA band " + band + "Tx number " + rxNum);
        for (int txNum = 0; txNum < rxNum; txNum++) {
            VeldaZoItem veldazoItem = new VeldaZoItem();
            veldazoItem.band = band;
            veldazoItem.type = 0;
            veldazoItem.channel = this.wcdmaChannelLimit.get(channelLimit).intValue();
            veldazoItem.dlChannel = this.wcdmaDlChannelLimit.get(channelLimit).intValue();
            if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
                veldazoItem.power = (short) (calTimes > 0 ? calTimes : 250);
            } else {
                veldazoItem.power = 230;
            }
            veldazoItem.name = subTestName;
            veldazoItem.enabled = false;
            veldazoItem.antenna = txNum;
            veldazoItems.add(veldazoItem);
        }
        return veldazoItems;
    }

    /**
     * Asks the chosen back end for the Tx path count of a band in a technology mode (in this
     * class's calls: 0 WCDMA, 1 TD-SCDMA, 2 LTE, 3 GSM, 4 CDMA, 6 NR), then logs and returns it.
     * Callers pass the band number second, and as the third argument 0, or 1 only for the band 28
     * extras.
     */
    public int getBandsTxNum(short TechMode, int type, int Band) {
        int txNum;
        if (isOnlyLibdiagVendor()) {
            txNum = RfPaIcqConfig.getBandsTxNum(TechMode, type, Band);
        } else {
            txNum = RfToolkitDiagDci.getBandsTxNum(TechMode, type, Band);
        }
        Log.d("OplusRfToolkitAgingHelperQcomExt", "getBandsTxNum = %d" + txNum);
        return txNum;
    }

    /**
     * Returns the flag fixed at class load; the dispatch in each wrapper and the branch choice in
     * setNr5gItem read it here.
     */
    public boolean isOnlyLibdiagVendor() {
        return onlyLibdiagVendor;
    }

    @Override
    public int cdmaGetTxAdc(int state, int dev, short band, int dpcch_power) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "CdmaGetTxAdc()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getCdmaTxAdc(state, dev, band, dpcch_power);
        }
        return RfToolkitDiagDci.CdmaGetTxAdc(state, dev, band, dpcch_power);
    }

    @Override
    public int cdmaSetTxOn(int on, int dev, short band, boolean sar_limit, int dpcch_power_dbm100) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "CdmaSetTxOn()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.setCdmaTxOn(on, dev, band, sar_limit, dpcch_power_dbm100);
        }
        return RfToolkitDiagDci.CdmaSetTxOn(on, dev, band, sar_limit, dpcch_power_dbm100);
    }

    /**
     * Forwards to checkRfPath on the chosen back end with the same five arguments.
     */
    @Override
    public boolean checkParams(short techMode, int band, int txPath, int rxPath, int channel) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "checkRfPath()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.checkRfPath(techMode, band, txPath, rxPath, channel);
        }
        return RfToolkitDiagDci.checkRfPath(techMode, band, txPath, rxPath, channel);
    }

    @Override
    public boolean controlLteRxChains(int Rxchains) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "ControlLteRxChains()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.controlLteRxChains(Rxchains);
        }
        return RfToolkitDiagDci.ControlLteRxChains(Rxchains);
    }

    @Override
    public boolean deinit(int state) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "Deinit()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.deinit(state);
        }
        return RfToolkitDiagDci.Deinit(state);
    }

    /**
     * Sends a raw request buffer and returns the back end's response bytes; length and tag are
     * passed through unchanged. The vendor path uses sendSyncRequest.
     */
    @Override
    public byte[] diagSendDciSyncReqAndRsp(byte[] request, int length, int tag) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "DiagSendDciSyncReqAndRsp()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.sendSyncRequest(request, length, tag);
        }
        return RfToolkitDiagDci.DiagSendDciSyncReqAndRsp(request, length, tag);
    }

    @Override
    public boolean displayAllRffeRegistValue(int subscirption_id) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "DisplayAllRffeRegistValue()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.displayAllRffeRegistValue(subscirption_id);
        }
        return RfToolkitDiagDci.DisplayAllRffeRegistValue(subscirption_id);
    }

    /**
     * Returns a band bit mask for the mode; isDeviceReady reads modes 6 and 7 as the low and high
     * NR masks.
     */
    @Override
    public long getSupportBand(short TechMode) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "getSupportBand()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getSupportBand(TechMode);
        }
        return RfToolkitDiagDci.getSupportBand(TechMode);
    }

    @Override
    public int gsmGetTxAdc(int state, int dev, int band, int gsm_power_dbm100) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "GsmGetTxAdc()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getGsmTxAdc(state, dev, band, gsm_power_dbm100);
        }
        return RfToolkitDiagDci.GsmGetTxAdc(state, dev, band, gsm_power_dbm100);
    }

    @Override
    public int gsmSetTxOn(int on, int dev, int band, boolean sar_limit, int gsm_power_dbm100) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "GsmSetTxOn()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.setGsmTxOn(on, dev, band, sar_limit, gsm_power_dbm100);
        }
        return RfToolkitDiagDci.GsmSetTxOn(on, dev, band, sar_limit, gsm_power_dbm100);
    }

    /**
     * ftmNs reaches only the RfToolkitDiagDci path; the vendor init takes only the channel and
     * CaSupport.
     */
    @Override
    public int init(int channel, boolean CaSupport) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "Init() state=" + channel + ", mSupport5G=" + CaSupport + ", FTM_NS=" + ftmNs);
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.init(channel, CaSupport);
        }
        return RfToolkitDiagDci.Init(channel, CaSupport, ftmNs);
    }

    /**
     * Checks one NR band against the support masks fetched through RfAgingHelper.getInstance.
     * Bands 1 to 63 test bit band of the mode 6 mask, and bands 64 and up test bit band-64 of the
     * mode 7 mask. For example, band 41 tests bit 41 of LBands and band 77 tests bit 13 of HBands;
     * band 0 or a negative band returns false.
     */
    @Override
    public boolean isDeviceReady(Context mContext, int band) {
        boolean isSupport = false;
        RfAgingHelper rfAgingHelper = RfAgingHelper.getInstance(mContext);
        long LBands = rfAgingHelper.getSupportBand((short) 6);
        long HBands = rfAgingHelper.getSupportBand((short) 7);
        Log.d("OplusRfToolkitAgingHelperQcomExt", "5g LM band: " + LBands);
        Log.d("OplusRfToolkitAgingHelperQcomExt", "5g H band: " + HBands);
        if (band > 0 && band < 64 && ((1L << band) & LBands) != 0) {
            isSupport = true;
        } else if (band > 0 && band >= 64 && ((1L << (band - 64)) & HBands) != 0) {
            isSupport = true;
        }
        Log.d("OplusRfToolkitAgingHelperQcomExt", "isSupportedBand: " + isSupport);
        return isSupport;
    }

    @Override
    public int lteGetTxAdc(int state, int dev, int band, int chan, short bandwidth, int lte_power_dbm100) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "LteGetTxAdc()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getLteTxAdc(state, dev, band, chan, bandwidth, lte_power_dbm100);
        }
        return RfToolkitDiagDci.LteGetTxAdc(state, dev, band, chan, bandwidth, lte_power_dbm100);
    }

    @Override
    public int lteSetTxOn(int on, int dev, int band, int chan, short bandwidth, boolean sar_limit, int rb_index, int rb_allocation, int lte_power_dbm100) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "LteSetTxOn()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.setLteTxOn(on, dev, band, chan, bandwidth, sar_limit, rb_index, rb_allocation, lte_power_dbm100);
        }
        return RfToolkitDiagDci.LteSetTxOn(on, dev, band, chan, bandwidth, sar_limit, rb_index, rb_allocation, lte_power_dbm100);
    }

    @Override
    public int mobileEnterMode(int TechMode) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "MobileEnterMode()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.enterMobileMode(TechMode);
        }
        return RfToolkitDiagDci.MobileEnterMode(TechMode);
    }

    @Override
    public int nr5gGetTxAdc(int state, int dev, long antMask, long band, short scs, int nr_power_dbm100) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "Nr5gGetTxAdc()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getNr5gTxAdc(state, dev, antMask, band, scs, nr_power_dbm100);
        }
        return RfToolkitDiagDci.Nr5gGetTxAdc(state, dev, antMask, band, scs, nr_power_dbm100);
    }

    /**
     * rbCount reaches only the RfToolkitDiagDci call; the vendor path takes the other seven
     * arguments.
     */
    @Override
    public int nr5gSetTxOn(int state, int dev, long bandMask, long antMask, short scs, boolean sar_limit, int rx_num, int rbCount) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "nr5gSetTxOn()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.setNr5gTxOn(state, dev, bandMask, antMask, scs, sar_limit, rx_num);
        }
        return RfToolkitDiagDci.nr5gSetTxOn(state, dev, bandMask, antMask, scs, sar_limit, rx_num, rbCount);
    }

    @Override
    public int qlinkBlerTest(int bler_in_ppm) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "QlinkBlerTest()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.runQlinkBlerTest(bler_in_ppm);
        }
        return RfToolkitDiagDci.QlinkBlerTest(bler_in_ppm);
    }

    @Override
    public int qlinkPingTest(int pesr) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "QlinkPingTest()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.runQlinkPingTest(pesr);
        }
        return RfToolkitDiagDci.QlinkPingTest(pesr);
    }

    @Override
    public int qlinkReasSlaveId(int IsDiv) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "QlinkReasSlavedId()");
        if (isOnlyLibdiagVendor()) {
            return RfPaIcqConfig.getQlinkReasSlavedId(IsDiv);
        }
        return RfToolkitDiagDci.QlinkReasSlavedId(IsDiv);
    }

    /**
     * Loads the CDMA channel table, then builds one CDMA item when bit 1 (value 2) of inputBand is
     * set. In the aging sub-test, calTimes must also be at least 100, and rxnum is passed on as
     * the power; other modes pass 0, giving power 240.
     */
    @Override
    public List<VeldaZoItem> setCdmaItem(long inputBand, String subTest, int calTimes, int rxnum) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setCdmaItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        // buildCdmaItems reads index 0 of this table, so the load must come before the build
        // below.
        String[] cdmaChannelLimits = this.context.getResources().getStringArray(R.array.cdma_channel_limit);
        for (String channel : cdmaChannelLimits) {
            this.cdmaChannelLimit.add(Integer.valueOf(Integer.parseInt(channel)));
        }
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            if ((2 & inputBand) <= 0 || calTimes < 100) {
                Log.e("OplusRfToolkitAgingHelperQcomExt", "CDMA Bands is empty");
                return veldazoItems;
            }
            veldazoItems.addAll(buildCdmaItems(0, subTest, rxnum));
            return veldazoItems;
        } else if ((inputBand & 2) > 0) {
            veldazoItems.addAll(buildCdmaItems(0, subTest, 0));
            return veldazoItems;
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "CDMA Bands is empty");
            return veldazoItems;
        }
    }

    /**
     * Maps bits 19, 8, 7 and 21 to GSM 850, 900, 1800 and 1900 and to table indexes 0 to 3. In the
     * aging sub-test, a non-zero mask and calTimes >= 100 are needed; pcsRxNum is the power for
     * 850 and 900 and dcsRxNum for 1800 and 1900, falling back to 330 or 300 when not positive.
     */
    @Override
    public List<VeldaZoItem> setGsmItem(long inputBand, String subTest, int calTimes, int pcsRxNum, int dcsRxNum) {
        Log.d("OplusRfToolkitAgingHelperQcomExt", "setGsmItem()");
        List<VeldaZoItem> veldazoItems = new ArrayList<>();
        String[] gsmBandLimits = this.context.getResources().getStringArray(R.array.gsm_band_limit);
        // Only the text before the first comma is parsed, so an entry of the form a,b stores a; a
        // non-numeric field throws NumberFormatException.
        for (String gsmBandLimit2 : gsmBandLimits) {
            String[] gsmBandLimit3 = gsmBandLimit2.split(",");
            this.gsmBandLimit.add(Integer.valueOf(Integer.parseInt(gsmBandLimit3[0])));
        }
        if ("RfToolkitAgingSubTestQcomExt".equals(subTest)) {
            // Unlike the WCDMA and TD-SCDMA checks, a negative mask passes here; for example, an
            // inputBand with bits 63 and 8 set still yields G 900.
            if (inputBand == 0 || calTimes < 100) {
                Log.e("OplusRfToolkitAgingHelperQcomExt", "GSM Bands is empty");
                return veldazoItems;
            }
            if ((524288 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 850", subTest, pcsRxNum, 850, 0, (short) 330));
            }
            if ((256 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 900", subTest, pcsRxNum, 900, 1, (short) 330));
            }
            if ((128 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 1800", subTest, dcsRxNum, 1800, 2, (short) 300));
            }
            if ((2097152 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 1900", subTest, dcsRxNum, 1900, 3, (short) 300));
            }
            return veldazoItems;
        } else if (inputBand != 0) {
            if ((524288 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 850", subTest, 0, 850, 0, (short) 330));
            }
            if ((256 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 900", subTest, 0, 900, 1, (short) 330));
            }
            if ((128 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 1800", subTest, 0, 1800, 2, (short) 300));
            }
            if ((2097152 & inputBand) > 0) {
                veldazoItems.addAll(buildGsmItems("G 1900", subTest, 0, 1900, 3, (short) 300));
            }
            return veldazoItems;
        } else {
            Log.e("OplusRfToolkitAgingHelperQcomExt", "GSM Bands is empty");
            return veldazoItems;
        }
    }
}
