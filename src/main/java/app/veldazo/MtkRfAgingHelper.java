/*
 * Turns radio band bitmasks into lists of VeldaZoItem aging-test entries, with one builder per
 * technology. Each build...Items method first parses a string-array resource of channel numbers
 * into a field list. It then tests mask bits and calls a single-item builder that reads its
 * channel by index from that list, so each list must be loaded before its builder runs. Items come
 * out disabled, with a fixed power, a type code and a band; LTE and NR add a low-channel and a
 * high-channel item for each set bit. The helper is a process-wide singleton that keeps the first
 * Context it was given.
 */
package app.veldazo;

import android.content.Context;
import android.util.Log;

import com.oplus.engineernetwork.R;

import app.radio.info.VeldaZoItem;

import java.util.ArrayList;
import java.util.List;

public class MtkRfAgingHelper extends FtmManager {

    /**
     * Created lazily by getInstance2; later calls ignore their Context argument.
     */
    private static MtkRfAgingHelper instance2 = null;
    private Context context;

    /**
     * NR bands that get the wider 10000 bandwidth: buildNrItem checks only the first two entries,
     * and buildNrBigItem only the last four.
     */
    private int[] nrBandwidthBands = new int[] {41, 48, 77, 78, 79, 90};

    /**
     * Channel tables are filled from resources by the matching build...Items method and read by
     * index in the single-item builders. They are never cleared, so each call appends another
     * copy, and get(index) keeps returning the values from the first load.
     */
    private List<Integer> lteLowChannels = new ArrayList<>();
    private List<Integer> lteHighChannels = new ArrayList<>();
    private List<Integer> wcdmaChannels2 = new ArrayList<>();
    private List<Integer> gsmChannels2 = new ArrayList<>();
    private List<Integer> cdmaChannels2 = new ArrayList<>();
    private List<Integer> tdscdmaChannels2 = new ArrayList<>();
    private List<Integer> nr5gLowChannels = new ArrayList<>();
    private List<Integer> nr5gHighChannels = new ArrayList<>();
    private List<Integer> nrBigLowChannels = new ArrayList<>();
    private List<Integer> nrBigHighChannels = new ArrayList<>();


    private MtkRfAgingHelper(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating a helper.
     */
    public static MtkRfAgingHelper getInstance2(Context context) {

        if (instance2 == null) {
            synchronized (MtkRfAgingHelper.class) {
                if (instance2 == null) {
                    instance2 = new MtkRfAgingHelper(context);
                }
            }
        }
        return instance2;
    }

    /**
     * Yields at most one item: bit 0 of the mask selects band class 0 on the first entry of the
     * cdma_channel_limit resource, as type 4 at power 24.
     */
    @Override
    public List<VeldaZoItem> buildCdmaItems(long cdmaBands, String tcapi, int serviceState, int rf_loss_3g) {
        Log.d("RfToolkitAgingHelperMtkExt", "setCdmaItem()");
        List<VeldaZoItem> itemList = new ArrayList<>();

        //CDMA
        String[] cdma_channel_limit = context.getResources().getStringArray(R.array.cdma_channel_limit);

        // parseInt throws NumberFormatException on a non-numeric entry. An empty resource on the
        // first call leaves the list empty, so get(0) below throws IndexOutOfBoundsException.
        for (String cdmaChannel : cdma_channel_limit) {
            cdmaChannels2.add(Integer.parseInt(cdmaChannel));
        }

        // Any other CDMA bit, or a zero mask, goes to the error log and returns an empty list.
        if ((cdmaBands & 0x01) > 0) {
            //bcn = 0
            VeldaZoItem veldaZoItem = new VeldaZoItem();
            veldaZoItem.name = "C BC" + 0;
            veldaZoItem.type = 4;
            veldaZoItem.channel = cdmaChannels2.get(0);
            veldaZoItem.power = 24;
            veldaZoItem.band = 0;
            veldaZoItem.enabled = false;
            itemList.add(veldaZoItem);
            Log.d("RfToolkitAgingHelperMtkExt", "get cdma band" + veldaZoItem.band);
        } else {
            Log.e("RfToolkitAgingHelperMtkExt", "CDMA Bands is empty");
        }
        return itemList;
    }

    @Override
    public List<VeldaZoItem> buildGsmItems(long gsmBands, String tcapi, int serviceState, int rf_loss_gsm_l, int rf_loss_gsm_h) {
        Log.d("RfToolkitAgingHelperMtkExt", "setGsmItem()");
        List<VeldaZoItem> itemList = new ArrayList<>();

        //GSM


        final String[] channels = context.getResources().getStringArray(R.array.gsm_band_limit);

        // Each entry is a comma-separated pair. Only the text before the first comma, the low
        // channel, is kept, so entry n feeds the GSM item at channel index n.
        for (String channel : channels) {
            String[] parts = channel.split(",");
            //LOW
            gsmChannels2.add(Integer.parseInt(parts[0]));
        }


        // Bits map to bands and channel indexes out of numeric order: 0x80 gives 850 at index 0,
        // 0x02 gives 900 at 1, 0x08 gives 1800 at 2, and 0x10 gives 1900 at 3. For example, a mask
        // of 0x0A yields G 900 and G 1800.
        if (gsmBands != 0) {
            if ((gsmBands & 0x80) > 0) {
                itemList.addAll(buildGsmItem(0, 850, "G 850"));
            }
            if ((gsmBands & 0x02) > 0) {
                itemList.addAll(buildGsmItem(1, 900, "G 900"));
            }
            if ((gsmBands & 0x08) > 0) {
                itemList.addAll(buildGsmItem(2, 1800, "G 1800"));
            }
            if ((gsmBands & 0x10) > 0) {
                itemList.addAll(buildGsmItem(3, 1900, "G 1900"));
            }

        } else {
            Log.e("RfToolkitAgingHelperMtkExt", "GSM Bands is empty");
        }

        return itemList;
    }

    @Override
    public List<VeldaZoItem> buildLteItems(long lteBands, String tcapi, int serviceState, int step, int rf_loss_lte_l, boolean isSendStatusBar, int rf_loss_lte_h, int lte_loop) {
        Log.d("RfToolkitAgingHelperMtkExt", "setLteItem()");
        List<VeldaZoItem> itemList2 = new ArrayList<>();
        //LTE

        String[] mtk_lte_all_band_channel_low = context.getResources().getStringArray(R.array.mtk_lte_all_band_channel_low);

        for (String channel : mtk_lte_all_band_channel_low) {
            lteLowChannels.add(Integer.parseInt(channel));
        }

        String[] mtk_lte_all_band_channel_high = context.getResources().getStringArray(R.array.mtk_lte_all_band_channel_high);

        for (String channel : mtk_lte_all_band_channel_high) {
            lteHighChannels.add(Integer.parseInt(channel));
        }

        // Bit i selects LTE band i+1 and entry i of both tables. For example, a mask of 0x5 sets
        // bits 0 and 2, reads entries 0 and 2, and yields LTE B1L, B1H, B3L and B3H. Only bits 0
        // through 40 are examined, and each set bit needs at least i+1 entries in both resources.
        if (lteBands != 0) {
            for (int i = 0; i < 41; i++) {
                long band = 1L << i;
                if ((lteBands & band) > 0) {
                    itemList2.addAll(buildLteItem(i,"lowChannel","LTE B" + (i + 1) + "L"));
                    itemList2.addAll(buildLteItem(i,"HighChannel","LTE B" + (i + 1) + "H"));
                }
            }
        } else {
            Log.e("RfToolkitAgingHelperMtkExt", "LTE Bands is empty");
        }
        return itemList2;
    }

    @Override
    public List<VeldaZoItem> buildNr5gHighItems(long nr5gHighBands,String mTcapi, int mServiceState) {
        Log.d("RfToolkitAgingHelperMtkExt", "setNr5gHighItem()");
        List<VeldaZoItem> itemList2 = new ArrayList<>();

        String[] mtk_nr_all_band_big_channel_low = context.getResources().getStringArray(R.array.mtk_nr_all_band_big_channel_low);

        for (String channel : mtk_nr_all_band_big_channel_low) {
            nrBigLowChannels.add(Integer.parseInt(channel));
        }

        String[] mtk_nr_all_band_big_channel_high = context.getResources().getStringArray(R.array.mtk_nr_all_band_big_channel_high);

        for (String channel : mtk_nr_all_band_big_channel_high) {
            nrBigHighChannels.add(Integer.parseInt(channel));
        }
        // Bit i selects NR band i+65 and entry i of the big-channel tables, so bit 12 gives NR
        // B77L and B77H from entry 12. Only the low 32 bits are examined.
        if (nr5gHighBands != 0) {
            Log.e("RfToolkitAgingHelperMtkExt", "NR Big Bands is data = " + nr5gHighBands);
            for (int i = 0; i < 32; i++) {
                long band = 1L << i;
                if ((nr5gHighBands & band) > 0) {
                    itemList2.addAll(buildNrBigItem(i,"lowChannel","NR B" + (i + 65) + "L",mTcapi));
                    itemList2.addAll(buildNrBigItem(i,"HighChannel","NR B" + (i + 65) + "H",mTcapi));
                }
            }
        } else {
            Log.e("RfToolkitAgingHelperMtkExt", "NR Big Bands is empty");
        }

        return itemList2;

    }


    @Override
    public List<VeldaZoItem> buildNr5gItems(long nr5gBands,String tcapi, int serviceState,boolean lowBand,boolean step) {
        Log.d("RfToolkitAgingHelperMtkExt", "setNr5gItem()");
        List<VeldaZoItem> itemList2 = new ArrayList<>();

        String[] mtk_nr_all_band_channel_low = context.getResources().getStringArray(R.array.mtk_nr_all_band_channel_low);

        for (String channel : mtk_nr_all_band_channel_low) {
            nr5gLowChannels.add(Integer.parseInt(channel));
        }

        String[] mtk_nr_all_band_channel_high = context.getResources().getStringArray(R.array.mtk_nr_all_band_channel_high);

        for (String channel : mtk_nr_all_band_channel_high) {
            nr5gHighChannels.add(Integer.parseInt(channel));
        }
        // Bit i selects NR band i+1 and entry i of the NR tables, so bit 40 yields NR B41L and
        // B41H from entry 40.
        if (nr5gBands != 0) {
            Log.e("RfToolkitAgingHelperMtkExt", "NR Bands is data = " + nr5gBands);
            for (int i = 0; i < 64; i++) {
                long band = 1L << i;
                if ((nr5gBands & band) > 0) {
                    itemList2.addAll(buildNrItem(i,"lowChannel","NR B" + (i + 1) + "L",tcapi));
                    itemList2.addAll(buildNrItem(i,"HighChannel","NR B" + (i + 1) + "H",tcapi));
                }
            }
        } else {
            Log.e("RfToolkitAgingHelperMtkExt", "NR Bands is empty");
        }

        return itemList2;
    }

    @Override
    public List<VeldaZoItem> buildTdscdmaItems(long tdscdmaBands, String tcapi, int serviceState, int rf_loss_gsm_h) {
        Log.d("RfToolkitAgingHelperMtkExt", "setTdscdmaItem()");
        List<VeldaZoItem> itemList = new ArrayList<>();

        //Tdscdma

        String[] tdscdma_channel_limit = context.getResources().getStringArray(R.array.tdscdma_channel_limit);

        for (String tdscdmachannel : tdscdma_channel_limit) {
            tdscdmaChannels2.add(Integer.parseInt(tdscdmachannel));
        }

        // The >= 0 test passes for a zero mask, which returns an empty list without logging; only
        // a negative mask reaches the error branch. Bit 0x01 adds TDS 34 (band 1, entry 0) and bit
        // 0x20 adds TDS 39 (band 6, entry 1).
        if (tdscdmaBands >= 0) {
            if ((tdscdmaBands & 0x01) > 0) {
                itemList.addAll(buildTdscdmaItem(0,1, "TDS 34"));
            }
            if ((tdscdmaBands & 0x20) > 0) {
                itemList.addAll(buildTdscdmaItem(1,6, "TDS 39"));
            }

        } else {
            Log.e("RfToolkitAgingHelperMtkExt", "TDS-CDMA Bands is empty");
        }

        return itemList;
    }

    @Override
    public List<VeldaZoItem> buildWcdmaItems(long wcdmaBands, String tcapi, int serviceState, int rf_loss_gsm_h) {
        Log.d("RfToolkitAgingHelperMtkExt", "setWcdmaItem()");
        List<VeldaZoItem> itemList = new ArrayList<>();

        //WCDMA

        String[] wcdma_channel_limit = context.getResources().getStringArray(R.array.wcdma_channel_limit);

        for (String wcdmachannel : wcdma_channel_limit) {
            wcdmaChannels2.add(Integer.parseInt(wcdmachannel));
        }

        // As with TD-SCDMA, a zero mask passes this test and yields an empty list. Bits 0x01,
        // 0x02, 0x08, 0x10 and 0x80 give W B1, B2, B4, B5 and B8 on channel entries 0 to 4, in
        // that order.
        if (wcdmaBands >= 0) {
            if ((wcdmaBands & 0x01) > 0) {
                itemList.addAll(buildWcdmaItem(0,1, "W B1"));
            }
            if ((wcdmaBands & 0x02) > 0) {
                itemList.addAll(buildWcdmaItem(1,2, "W B2"));
            }
            if ((wcdmaBands & 0x08) > 0) {
                itemList.addAll(buildWcdmaItem(2,4, "W B4"));
            }
            if ((wcdmaBands & 0x10) > 0) {
                itemList.addAll(buildWcdmaItem(3,5, "W B5"));
            }
            if ((wcdmaBands & 0x80) > 0) {
                itemList.addAll(buildWcdmaItem(4,8, "W B8"));
            }

        } else {
            Log.e("RfToolkitAgingHelperMtkExt", "WCDMA Bands is empty");
        }

        return itemList;
    }

    /**
     * Builds a single GSM item (type 3, power 33) as a one-element list so callers can addAll it;
     * channelIndex must be below the size of gsmChannels2.
     */
    public List<VeldaZoItem> buildGsmItem(int channelIndex, int band, String name) {
        List<VeldaZoItem> itemList = new ArrayList<>();
        VeldaZoItem veldaZoItem;
        veldaZoItem = new VeldaZoItem();
        veldaZoItem.type = 3;
        veldaZoItem.channel = gsmChannels2.get(channelIndex);
        veldaZoItem.power = 33;
        veldaZoItem.enabled = false;
        veldaZoItem.band = band;
        veldaZoItem.name = name;
        itemList.add(veldaZoItem);
        Log.e("RfToolkitAgingHelperMtkExt", "GSM Band " + veldaZoItem.band + " Tx Power :" + (int) veldaZoItem.power);
        return itemList;
    }

    /**
     * channelIndex is the zero-based bit number, so the stored band is one higher. channelType
     * must equal "HighChannel" exactly to pick the high table and set highChannel to 1; any other
     * string, such as "lowChannel", picks the low table.
     */
    public List<VeldaZoItem> buildLteItem(int channelIndex,String channelType,String name) {
        List<VeldaZoItem> itemList = new ArrayList<>();
        VeldaZoItem veldaZoItem;
        veldaZoItem = new VeldaZoItem();
        veldaZoItem.band = channelIndex + 1;
        veldaZoItem.type = 2;
        veldaZoItem.channel = channelType.equals("HighChannel") ? lteHighChannels.get(channelIndex) : lteLowChannels.get(channelIndex);
        veldaZoItem.power = 26;
        veldaZoItem.name = name;
        veldaZoItem.highChannel = channelType.equals("HighChannel") ? 1 : 0;
        veldaZoItem.enabled = false;
        itemList.add(veldaZoItem);
        Log.d("RfToolkitAgingHelperMtkExt", "get lte band" + veldaZoItem.name);
        return itemList;
    }

    /**
     * The band is channelIndex+65 and the channel comes from the big-channel tables; bandwidth
     * starts at 5000 with flag 0.
     */
    public List<VeldaZoItem> buildNrBigItem(int channelIndex,String channelType,String name, String tcapi) {
        List<VeldaZoItem> itemList = new ArrayList<>();
        VeldaZoItem veldaZoItem;
        veldaZoItem = new VeldaZoItem();
        veldaZoItem.band = channelIndex + 65;
        veldaZoItem.type = 6;
        veldaZoItem.channel = channelType.equals("HighChannel") ? nrBigHighChannels.get(channelIndex) : nrBigLowChannels.get(channelIndex);
        if("RfToolkitAgingSubTestMtkExt".equals(tcapi)) {
            veldaZoItem.power = 26;
        } else {
            veldaZoItem.power = 26;
        }

        veldaZoItem.name = name;
        veldaZoItem.enabled = false;
        veldaZoItem.bandwidth = 5000;
        veldaZoItem.bandwidthFlag = 0;

        // big NR bands are only matched against the entries from index 2 on
        for (int i = 2; i < nrBandwidthBands.length; i++) {
            // A match on 77, 78, 79 or 90 switches to 10000 with flag 1 and stops the search: bit
            // 12 (band 77) matches, bit 0 (band 65) does not.
            if (veldaZoItem.band == nrBandwidthBands[i]) {
                veldaZoItem.bandwidth = 10000;
                veldaZoItem.bandwidthFlag = 1;
                break;
            }
        }

        itemList.add(veldaZoItem);
        Log.d("RfToolkitAgingHelperMtkExt", "get nr Big band" + veldaZoItem.band + " get nr Big bandwidth = " + veldaZoItem.bandwidth);
        Log.d("RfToolkitAgingHelperMtkExt", "get nr Big channel " + veldaZoItem.channel);
        return itemList;
    }

    /**
     * The band is channelIndex+1. Bandwidth is 5000 with flag 0 unless the band is 41 or 48, the
     * first two nrBandwidthBands entries; for example, bit 40 gives band 41 at 10000 with flag 1.
     */
    public List<VeldaZoItem> buildNrItem(int channelIndex,String channelType,String name, String tcapi) {
        List<VeldaZoItem> itemList = new ArrayList<>();
        VeldaZoItem veldaZoItem;
        veldaZoItem = new VeldaZoItem();
        veldaZoItem.band = channelIndex + 1;
        veldaZoItem.type = 6;
        veldaZoItem.channel = channelType.equals("HighChannel") ? nr5gHighChannels.get(channelIndex) : nr5gLowChannels.get(channelIndex);
        if("RfToolkitAgingSubTestMtkExt".equals(tcapi)) {
            veldaZoItem.power = 26;
        } else {
            veldaZoItem.power = 26;
        }

        veldaZoItem.name = name;
        veldaZoItem.enabled = false;
        veldaZoItem.bandwidth = 5000;
        veldaZoItem.bandwidthFlag = 0;
        if (veldaZoItem.band == nrBandwidthBands[0] || veldaZoItem.band == nrBandwidthBands[1]) {
            veldaZoItem.bandwidth = 10000;
            veldaZoItem.bandwidthFlag = 1;
        }
        itemList.add(veldaZoItem);
        Log.d("RfToolkitAgingHelperMtkExt", "get nr band" + veldaZoItem.band + " get nr bandwidth = " + veldaZoItem.bandwidth);
        Log.d("RfToolkitAgingHelperMtkExt", "get nr channel " + veldaZoItem.channel);
        return itemList;
    }

    /**
     * Builds a single TD-SCDMA item, type 1 at power 23. The band is the number passed in and is
     * not derived from channelIndex.
     */
    public List<VeldaZoItem> buildTdscdmaItem(int channelIndex,int band, String name) {
        List<VeldaZoItem> itemList = new ArrayList<>();
        VeldaZoItem veldaZoItem;
        veldaZoItem = new VeldaZoItem();
        veldaZoItem.type = 1;
        veldaZoItem.channel = tdscdmaChannels2.get(channelIndex);
        veldaZoItem.power = 23;
        veldaZoItem.enabled = false;
        veldaZoItem.band = band;
        veldaZoItem.name = name;
        itemList.add(veldaZoItem);
        Log.e("RfToolkitAgingHelperMtkExt", veldaZoItem.name + " Tx Power :" + (int) veldaZoItem.power);
        return itemList;
    }

    /**
     * Builds a single WCDMA item, type 0 at power 23. It takes band and channel index separately,
     * because the indexes run 0 to 4 while the band numbers skip values.
     */
    public List<VeldaZoItem> buildWcdmaItem(int channelIndex, int band, String name) {
        List<VeldaZoItem> itemList = new ArrayList<>();
        VeldaZoItem veldaZoItem;
        veldaZoItem = new VeldaZoItem();
        veldaZoItem.band = band;
        veldaZoItem.type = 0;
        veldaZoItem.channel = wcdmaChannels2.get(channelIndex);
        veldaZoItem.power = 23;
        veldaZoItem.name = name;
        veldaZoItem.enabled = false;
        itemList.add(veldaZoItem);
        Log.e("RfToolkitAgingHelperMtkExt", "WCDMA Band " + veldaZoItem.band + " Tx Power :" + (int) veldaZoItem.power);
        return itemList;
    }
}
