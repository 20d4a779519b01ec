/*
 * Turns bit masks of enabled radio bands into lists of VeldaZoItem transmit test entries for the
 * aging tool on this platform. Each set*Item method first reads a string-array resource of channel
 * numbers through the shared Context and appends the parsed values to a member list. It then tests
 * bits of data and hands each match to a build*Item method, which reads the channel at the band's
 * position in that list and fills in fixed power, type, resource-block and bandwidth values. LTE
 * and NR bands produce a low-channel item followed by a high-channel item, apart from LTE band 32,
 * which is dropped; the other technologies produce one item per band.
 */
package rf.aging;

import android.content.Context;
import android.util.Log;

import com.oplus.engineernetwork.R;

import java.util.ArrayList;
import java.util.List;

import util.FeatureFlags;
import app.radio.info.VeldaZoItem;

public class MtkAgingHelper extends RfAgingHelper {
    //mtk平台的老化工具helpee类
    private static final String TAG = "OplusRfToolkitAgingHelperMtkExt";
    private Context context;
    /**
     * Read once when the class loads; when true, every band 41 LTE item built by buildLteItem gets
     * channel 26525, whatever the resource arrays hold.
     */
    private static final boolean lte41Override = FeatureFlags.isBand41Override();
    /**
     * buildNrItem checks the first two entries (41, 48) and buildNrBigItem checks the rest (77,
     * 78, 79, 90); a band found in its part gets a 10000 bandwidth with spacing 1 instead of 5000
     * with spacing 0.
     */
    private int[] wideBandwidthBands = {41, 48, 77, 78, 79, 90};

    /**
     * Single shared instance; the first caller's Context is kept for every later call, so later
     * Contexts passed to getInstance are ignored.
     */
    private static MtkAgingHelper instance3;
    private MtkAgingHelper(Context context) {
        this.context = context;
    }
    /**
     * The null test outside the lock skips synchronization once the instance exists, and the
     * second test inside the lock stops two racing threads from each creating one.
     */
    public static MtkAgingHelper getInstance(Context context) {
        if (instance3 == null) {
            synchronized (MtkAgingHelper.class) {
                if (instance3 == null) {
                    instance3 = new MtkAgingHelper(context);
                }
            }
        }
        return instance3;
    }


    /**
     * These lists are filled by appending on every set*Item call and never cleared, so the
     * per-band index lookups only ever read the first loaded copy.
     */
    private List<Integer> lteLowChannels = new ArrayList<Integer>();
    private List<Integer> lteHighChannels = new ArrayList<Integer>();
    private List<Integer> lteBigLowChannels = new ArrayList<Integer>();
    private List<Integer> lteBigHighChannels = new ArrayList<Integer>();
    private List<Integer> wcdmaChannels = new ArrayList<Integer>();
    private List<Integer> gsmChannels = new ArrayList<Integer>();
    private List<Integer> cdmaChannels = new ArrayList<Integer>();
    private List<Integer> tdscdmaChannels = new ArrayList<Integer>();

    private List<Integer> nrLowChannels = new ArrayList<Integer>();
    private List<Integer> nrHighChannels = new ArrayList<Integer>();
    private List<Integer> nrBigLowChannels = new ArrayList<Integer>();
    private List<Integer> nrBigHighChannels = new ArrayList<Integer>();

    /**
     * Always reports false, whatever the Context or phone id.
     */
    @Override
    public boolean isDeviceReady(Context mContext, int phoneId) {
        return false;
    }

    @Override
    public List<VeldaZoItem> setWcdmaItem(long data, String betaVerInfo, int txPowerLevel, int simSolt) {
        Log.d(TAG, "setWcdmaItem()");
        List<VeldaZoItem> wcdmaitemList = new ArrayList<VeldaZoItem>();
        // The parse runs before the mask check, so a non-numeric resource entry throws
        // NumberFormatException even when no band is requested.
        String[] wcdmaLimit = context.getResources().getStringArray(R.array.wcdma_channel_limit);
        for (String item : wcdmaLimit) {
            wcdmaChannels.add(Integer.parseInt(item));
        }

        // Only a negative mask takes the error branch; zero passes the check but matches no bit,
        // so it returns an empty list without logging.
        if (data >= 0) {
            // Bit n selects WCDMA band n + 1, while the first argument counts the handled bands in
            // order; for example data = 25 (bits 0, 3 and 4) yields B1, B4 and B5 using channel
            // entries 0, 2 and 3.
            if ((data & 1) > 0) {
                wcdmaitemList.addAll(buildWcdmaItem(0, 1, "W B1"));
            }
            if ((data & 2) > 0) {
                wcdmaitemList.addAll(buildWcdmaItem(1, 2, "W B2"));
            }
            if ((data & 8) > 0) {
                wcdmaitemList.addAll(buildWcdmaItem(2, 4, "W B4"));
            }
            if ((data & 16) > 0) {
                wcdmaitemList.addAll(buildWcdmaItem(3, 5, "W B5"));
            }
            if ((data & 128) > 0) {
                wcdmaitemList.addAll(buildWcdmaItem(4, 8, "W B8"));
            }
        } else {
            Log.e(TAG, "WCDMA Bands is empty");
        }
        return wcdmaitemList;
    }

    /**
     * Returns a list holding exactly one item at power 23; the WCDMA channel list must have an
     * entry at posititon, or get throws IndexOutOfBoundsException.
     */
    public List<VeldaZoItem> buildWcdmaItem(int posititon, int mBand, String testName) {
        List<VeldaZoItem> wcdmaitemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item = new VeldaZoItem();

        item.band = mBand;
        item.type = 0;
        item.needVswr = false;
        item.channel = wcdmaChannels.get(posititon);
        item.power = 23;
        item.needDpd = false;
        item.name = testName;


        wcdmaitemList.add(item);

        Log.e(TAG, "WCDMA Band " + mBand + " Tx Power :" + (int) item.power);
        return wcdmaitemList;
    }


    @Override
    public List<VeldaZoItem> setTdscdmaItem(long data, String betaVerInfo, int date, int simSolt) {
        Log.d(TAG, "setTdscdmaItem()");
        List<VeldaZoItem> testItemList = new ArrayList<VeldaZoItem>();
        String[] limit = context.getResources().getStringArray(R.array.tdscdma_channel_limit);
        for (String item : limit) {
            tdscdmaChannels.add(Integer.parseInt(item));
        }

        if (data >= 0) {
            // Bit 0 maps to band value 1 for B34 and bit 5 (32) to band value 6 for B39, each
            // taking the next channel entry (0 and 1).
            if ((1 & data) > 0) {//B34
                testItemList.addAll(buildTdscdmaItem(0, 1, "TDS 34"));
            }
            if ((32 & data) > 0) {//B39
                testItemList.addAll(buildTdscdmaItem(1, 6, "TDS 39"));
            }
        } else {
            Log.e(TAG, "TDS-CDMA Bands is empty");
        }
        return testItemList;
    }

    /**
     * Same layout as buildWcdmaItem, but with type 1 and the channel read from the TD-SCDMA list.
     */
    public List<VeldaZoItem> buildTdscdmaItem(int posititon, int mBand, String testName) {
        List<VeldaZoItem> itemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item = new VeldaZoItem();


        item.band = mBand;
        item.type = 1;
        item.needVswr = false;
        item.channel = tdscdmaChannels.get(posititon);
        item.power = 23;
        item.needDpd = false;
        item.name = testName;

        itemList.add(item);
        Log.e(TAG, testName + " Tx Power :" + (int) item.power);
        return itemList;
    }

    @Override
    public List<VeldaZoItem> setCdmaItem(long data, String betaVerInfo, int date, int simSolt) {
        Log.d(TAG, "setCdmaItem()");
        List<VeldaZoItem> testItemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item;

        String[] limit = context.getResources().getStringArray(R.array.cdma_channel_limit);
        for (String item2 : limit) {
            cdmaChannels.add(Integer.parseInt(item2));
        }
        // Only bit 0 is examined: any mask without it, even one with other bits set, logs the
        // empty-bands error and returns an empty list. The single item uses channel entry 0, power
        // 24 and band 0, and leaves needVswr at its default.
        if ((data & 1) > 0) {
            item = new VeldaZoItem();
            item.name = "C BC" + 0;
            item.type = 4;
            item.channel = cdmaChannels.get(0);
            item.power = 24;
            item.band = 0;
            item.needDpd = false;
            testItemList.add(item);
            Log.d(TAG, "get cdma band" + item.band);
        } else {
            Log.e(TAG, "CDMA Bands is empty");
        }

        return testItemList;
    }

    @Override
    public List<VeldaZoItem> setGsmItem(long data, String betaVerInfo, int flag, int type, int date) {
        Log.d(TAG, "setGsmItem()");
        List<VeldaZoItem> testItemList = new ArrayList<VeldaZoItem>();
        String[] limit = context.getResources().getStringArray(R.array.gsm_band_limit);
        for (String item : limit) {
            // Each resource entry may hold comma-separated fields; only the text before the first
            // comma is parsed as the channel, so an entry "128,5" stores 128.
            String[] itemArray = item.split(",");
            gsmChannels.add(Integer.parseInt(itemArray[0]));
        }
        // Unlike the WCDMA path, the test is data != 0, so a negative mask is still decoded bit by
        // bit.
        if (data != 0) {

            // Here band holds the frequency label (850, 900, 1800, 1900) rather than a bit index;
            // bits 7, 1, 3 and 4 are tested and mapped to channel entries 0 to 3 in that order.
            if ((data & 128) > 0) {
                testItemList.addAll(buildGsmItem(0, 850, "G 850"));
            }
            if ((data & 2) > 0) {
                testItemList.addAll(buildGsmItem(1, 900, "G 900"));
            }
            if ((data & 8) > 0) {
                testItemList.addAll(buildGsmItem(2, 1800, "G 1800"));
            }
            if ((data & 16) > 0) {
                testItemList.addAll(buildGsmItem(3, 1900, "G 1900"));
            }
        } else {
            Log.e(TAG, "GSM Bands is empty");
        }
        return testItemList;
    }

    /**
     * Builds one GSM item at power 33 from the GSM channel entry at posititon.
     */
    public List<VeldaZoItem> buildGsmItem(int posititon, int mBand, String testName) {
        List<VeldaZoItem> itemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item = new VeldaZoItem();

        item.type = 3;
        item.needVswr = false;
        item.channel = gsmChannels.get(posititon);
        item.power = 33;
        item.needDpd = false;

        item.band = mBand;
        item.name = testName;

        itemList.add(item);
        Log.e(TAG, "GSM Band " + mBand + " Tx Power :" + (int) item.power);
        return itemList;
    }

    @Override
    //HigBand Lte
    public List<VeldaZoItem> setHighLteItem(long data, String betaVerInfo, int flag, int type, int date,
                                            boolean isCA1x, int endc_test_band, int endc_nssaDc) {
        Log.d(TAG, "setHighLteItem()");
        List<VeldaZoItem> lteitemList = new ArrayList<VeldaZoItem>();
        String[] lowChannelList =
                context.getResources().getStringArray(R.array.mtk_lte_all_band_big_channel_low);
        for (String channelLow : lowChannelList) {
            lteBigLowChannels.add(Integer.parseInt(channelLow));
        }

        String[] highChannelList =
                context.getResources().getStringArray(R.array.mtk_lte_all_band_big_channel_high);
        for (String channelHigh : highChannelList) {
            lteBigHighChannels.add(Integer.parseInt(channelHigh));
        }
        if (data == 0) {
            Log.e(TAG, "LTE Big Bands is empty");
            return lteitemList;
        } else {
            // Only bits 0 and 1 are read, mapping to LTE bands 65 and 66, and higher bits are
            // ignored; the low and high items index the big-band arrays with the same bit
            // position.
            for (int i = 0; i < 2; i++) {
                if ((data & ((long) 1 << i)) > 0) {
                    int mBand = i + 65;
                    List<VeldaZoItem> lowTestItem =
                            buildLteBigItem(i, "lowChannel", "LTE B" + mBand + "L");
                    List<VeldaZoItem> highTestItem =
                            buildLteBigItem(i, "highChannel", "LTE B" + mBand + "H");
                    lteitemList.addAll(lowTestItem);
                    lteitemList.addAll(highTestItem);
                }
            }
        }

        return lteitemList;
    }

    @Override
    public List<VeldaZoItem> setLteItem(long data, String betaVerInfo, int flag, int type, int date, boolean needVswr,
                                        int endc_test_band, int endc_nssaDc) {
        Log.d(TAG, "setLteItem()");
        List<VeldaZoItem> lteitemList = new ArrayList<VeldaZoItem>();
        String[] lowChannelList =
                context.getResources().getStringArray(R.array.mtk_lte_all_band_channel_low);
        for (String channelLow : lowChannelList) {
            lteLowChannels.add(Integer.parseInt(channelLow));
        }

        String[] highChannelList =
                context.getResources().getStringArray(R.array.mtk_lte_all_band_channel_high);
        for (String channelHigh : highChannelList) {
            lteHighChannels.add(Integer.parseInt(channelHigh));
        }
        if (data == 0) {
            Log.e(TAG, "LTE Bands is empty");
            return lteitemList;
        } else {
            // Bits 0 to 40 map to bands 1 to 41 and higher bits are ignored; for example data =
            // (1L << 6) | (1L << 40) produces B7L, B7H, B41L and B41H. The channel arrays need an
            // entry at each set bit's position.
            for (int i = 0; i < 41; i++) {//Band 41
                if ((data & ((long) 1 << i)) > 0) {
                    int mBand = i + 1;
                    List<VeldaZoItem> lowTestItem = buildLteItem(i, "lowChannel", "LTE B" + mBand + "L", needVswr);
                    List<VeldaZoItem> highTestItem = buildLteItem(i, "highChannel", "LTE B" + mBand + "H", needVswr);
                    lteitemList.addAll(lowTestItem);
                    lteitemList.addAll(highTestItem);
                }
            }
        }

        return lteitemList;
    }

    /**
     * The band number is offset by 65, so position 0 is band 65; the high item starts at resource
     * block 24 and the low one at 0, both at power 26.
     */
    public List<VeldaZoItem> buildLteBigItem(int posititon, String channelType, String testName) {
        List<VeldaZoItem> lteitemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item = new VeldaZoItem();

        item.band = posititon + 65;
        item.type = 2;
        item.needVswr = false;
        item.channel =
                channelType.equals("highChannel") ? lteBigHighChannels.get(posititon)
                                : lteBigLowChannels.get(posititon);

        item.power = 26;//mtk plateform set the lte power to 26dp
        item.name = testName;
        item.rbStart = (channelType.equals("highChannel") ? 24 : 0);
        item.needDpd = false;

        if (item.band == 32) {
            Log.d(TAG, "ignore the downlink only band b32");
        } else {
            lteitemList.add(item);
        }
        Log.d(TAG, "get Big lte band " + item.name + " get Big lte mChannel "
                + item.channel);
        return lteitemList;
    }

    /**
     * Builds one LTE item for band posititon + 1 at power 26; the low item starts at resource
     * block 0 and the high one at 24.
     */
    public List<VeldaZoItem> buildLteItem(int posititon, String channelType, String testName, boolean needVswr) {
        List<VeldaZoItem> lteitemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item = new VeldaZoItem();

        item.band = posititon + 1;
        item.type = 2;
        // The needVswr argument does not set this flag; it only changes the band 28 channels
        // below.
        item.needVswr = false;
        item.channel =
                channelType.equals("highChannel") ? lteHighChannels.get(posititon)
                                : lteLowChannels.get(posititon);
        // Overrides apply in this order: the band 41 flag, then band 28 when needVswr is set (7455
        // high, 7055 low); applyFeatureChannel runs last, so anything it changes on the item takes
        // precedence over both.
        if (lte41Override && item.band == 41) {
            item.channel = 26525;
        }
        if (needVswr && item.band == 28) {
            item.channel = channelType.equals("highChannel") ? 7455 : 7055;
        }
        item.power = 26;//mtk plateform set the lte power to 26dp
        item.name = testName;
        item.rbStart = (channelType.equals("highChannel") ? 24 : 0);
        item.needDpd = false;
        applyFeatureChannel(channelType, item);

        // Band 32 (bit 31) yields an empty list for both channel types, so setLteItem adds no B32
        // entries, though the log line still prints.
        if (item.band == 32) {
            Log.d(TAG, "ignore the downlink only band b32");
        } else {
            lteitemList.add(item);
        }
        Log.d(TAG, "get lte band: " + item.name + " get lte channel: " + item.channel);
        return lteitemList;
    }

    @Override
    public List<VeldaZoItem> setNr5gItem(long data, String betaVerInfo, int date, boolean isSa, boolean needVswr) {
        Log.d(TAG, "setNr5gItem()");
        List<VeldaZoItem> nritemList = new ArrayList<VeldaZoItem>();
        String[] lowChannelList =
                context.getResources().getStringArray(R.array.mtk_nr_all_band_channel_low);
        for (String channelLow : lowChannelList) {
            nrLowChannels.add(Integer.parseInt(channelLow));
        }

        String[] highChannelList =
                context.getResources().getStringArray(R.array.mtk_nr_all_band_channel_high);
        for (String channelHigh : highChannelList) {
            nrHighChannels.add(Integer.parseInt(channelHigh));
        }
        if (data == 0) {
            Log.e(TAG, "NR Bands is empty");
            return nritemList;
        } else {
            Log.e(TAG, "NR Bands is data = "+data );
            // Bits 0 to 63 map to NR bands 1 to 64; each selected band gets a low item with
            // rbStart 1 and a high item with rbStart taken from mBw.
            for (int i = 0; i < 64; i++) {
                if ((data & ((long) 1 << i)) > 0) {
                    int mBand = i + 1;
                    // mBw ends up in rbStart, not in a bandwidth; for example bit 40 (band 41)
                    // gives the high item rbStart 22, while bit 0 (band 1) gives 23.
                    int mBw = 23;
                    if (mBand == 34 || mBand == 38 || mBand == 39 || mBand == 40||mBand == 41) {
                        mBw = 22;
                    }
                    List<VeldaZoItem> lowTestItem =
                            buildNrItem(i, "lowChannel", "NR B" + mBand + "L", betaVerInfo, 1, needVswr);
                    List<VeldaZoItem> highTestItem =
                            buildNrItem(i, "highChannel", "NR B" + mBand + "H", betaVerInfo, mBw, needVswr);
                    nritemList.addAll(lowTestItem);
                    nritemList.addAll(highTestItem);

                }
            }
        }
        return nritemList;
    }

    /**
     * Builds one NR item at power 26 with a 5000 bandwidth; with needVswr, band 28 gets channel
     * 745500 (high) or 705500 (low) before applyFeatureChannel runs. Unlike buildLteItem, no band
     * is dropped.
     */
    public List<VeldaZoItem> buildNrItem(int posititon, String channelType, String testName, String betaVerInfo, int mBw,
                                        boolean needVswr) {
        List<VeldaZoItem> perNritemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item = new VeldaZoItem();

        item.band = posititon + 1;
        item.type = 6;
        item.needVswr = false;
        item.channel =
                channelType.equals("highChannel") ? nrHighChannels.get(posititon)
                                : nrLowChannels.get(posititon);
        if (needVswr && item.band == 28) {
            item.channel = channelType.equals("highChannel") ? 745500 : 705500;
        }
        if ("RfToolkitAgingSubTestMtkExt".equals(betaVerInfo)) {
        }

        item.power = 26;//mtk plateform set the nr power to 26dp
        item.name = testName;

        item.needDpd = false;

        item.bandwidth = 5000;
        item.spacing = 0;
        item.rbStart = mBw;
        // Only indexes 0 and 1 (bands 41 and 48) are compared here, so other bands such as 77 keep
        // the 5000 bandwidth on this path.
        int[] bands = wideBandwidthBands;
        if (item.band == bands[0] || item.band == bands[1]) {
            item.bandwidth = 10000;
            item.spacing = 1;
        }

        applyFeatureChannel(channelType, item);

        perNritemList.add(item);
        Log.d(TAG, "get nr bandNum" + item.band + " get nr bandwidth = " + item.bandwidth);
        Log.d(TAG, "get nr band" + item.name + "get nr channel " + item.channel);
        return perNritemList;
    }


    @Override
    public List<VeldaZoItem> setNr5gHighItem(long data, String betaVerInfo, int date) {
        Log.d(TAG, "setNr5gHighItem()");
        List<VeldaZoItem> nritemList = new ArrayList<VeldaZoItem>();
        String[] lowChannelList =
                context.getResources().getStringArray(R.array.mtk_nr_all_band_big_channel_low);
        for (String channelLow : lowChannelList) {
            nrBigLowChannels.add(Integer.parseInt(channelLow));
        }

        String[] highChannelList =
                context.getResources().getStringArray(R.array.mtk_nr_all_band_big_channel_high);
        for (String channelHigh : highChannelList) {
            nrBigHighChannels.add(Integer.parseInt(channelHigh));
        }
        if (data == 0) {
            Log.e(TAG, "NR Big Bands is empty");
            return nritemList;
        } else {
            Log.e(TAG, "NR Big Bands is data = "+data );
            // Bits 0 to 31 map to NR bands 65 to 96, read by position from the big-band arrays;
            // bands 77, 78 and 79 give the high item rbStart 22 and the rest 23, while every low
            // item uses 1.
            for (int i = 0; i < 32; i++) {
                if ((data & ((long) 1 << i)) > 0) {
                    int mBand = i + 65;
                    int mBw = 23;
                    if (mBand == 77 || mBand == 78 || mBand == 79) {
                        mBw = 22;
                    }
                    List<VeldaZoItem> lowTestItem = buildNrBigItem(i, "lowChannel", "NR B" + mBand + "L", betaVerInfo, 1);
                    List<VeldaZoItem> highTestItem = buildNrBigItem(i, "highChannel", "NR B" + mBand + "H", betaVerInfo, mBw);
                    nritemList.addAll(lowTestItem);
                    nritemList.addAll(highTestItem);

                }
            }
        }


        return nritemList;
    }

    /**
     * Builds one NR item for band postion + 65; unlike buildNrItem, it has no needVswr or
     * applyFeatureChannel step.
     */
    public List<VeldaZoItem> buildNrBigItem(int postion, String channelType, String testName, String betaVerInfo, int mBw) {
        List<VeldaZoItem> nritemList = new ArrayList<VeldaZoItem>();
        VeldaZoItem item = new VeldaZoItem();



        item.band = postion + 65;
        item.type = 6;
        item.needVswr = false;
        item.channel =
                channelType.equals("highChannel") ? nrBigHighChannels.get(postion)
                                : nrBigLowChannels.get(postion);
        if ("RfToolkitAgingSubTestMtkExt".equals(betaVerInfo)) {
        }
        item.power = 26;//mtk plateform set the nr power to 26dp
        item.name = testName;
        item.needDpd = false;
        item.bandwidth = 5000;
        item.spacing = 0;
        item.rbStart = mBw;

        // Starting at index 2 skips 41 and 48, so only 77, 78, 79 and 90 get the 10000 bandwidth;
        // for example bit 12 (band 77) matches index 2 and breaks out.
        for(int i = 2; i <wideBandwidthBands.length; ++i) {
            if (item.band == wideBandwidthBands[i]) {
                item.bandwidth = 10000;
                item.spacing = 1;
                break;
            }
        }

        nritemList.add(item);
        Log.d(TAG, "get nr Big band" + item.name + " get nr Big bandwidth = " + item.bandwidth);
        Log.d(TAG, "get nr Big channel " + item.channel);
        return nritemList;
    }

}
