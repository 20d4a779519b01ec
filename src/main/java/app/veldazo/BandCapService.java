/*
 * Gathers a 64-bit band capability mask for each radio technology in radioTechs and expands masks
 * into band lists. Each runLoadLoop call sends at most one query through the FtmManager, tagged
 * with that technology's id. onCustomMessage maps the id back with getRatForId and stores the mask
 * in caps, so the next runLoadLoop call moves on to the next technology. getBandFrequency reads
 * the stored masks, and getBandChannels turns a mask into RfBand entries bit by bit through
 * toBandIndex.
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;
import util.FeatureFlags;
import radio.util.NetworkType;

public class BandCapService extends CommonCfgManager implements BandFrequencyProvider{
    /**
     * Read once when the class loads; when false, the two NR entries get a zero mask without a
     * query.
     */
    private static final boolean support5g = FeatureFlags.isNrSupported();

    /**
     * These four maps turn a bit position of a capability mask into the band number toBandIndex
     * returns, e.g. GSM bit 19 gives 850 and WCDMA bit 22 gives 1; bits not listed yield -1, and
     * getBandChannels skips them.
     */
    private static final HashMap<Integer, Integer> gsmBands = new HashMap<Integer, Integer>(){{
        put(19, 850);
        put(8, 900);
        put(7, 1800);
        put(21, 1900);
    }};

    private static final HashMap<Integer, Integer> cdmaBands = new HashMap<Integer, Integer>(){{
        put(1, 0);
    }};

    private static final HashMap<Integer, Integer> wcdmaBands = new HashMap<Integer, Integer>(){{
        put(22, 1);
        put(23, 2);
        put(25, 4);
        put(26, 5);
        put(49, 8);
        put(50, 9);
        put(60, 19);
    }};

    private static final HashMap<Integer, Integer> tdscdmaBands = new HashMap<Integer, Integer>(){{
        put(0, 34);
        put(5, 39);
    }};

    /**
     * List order is query order for runLoadLoop, and getRatForId returns the first entry whose id
     * matches.
     */
    private static List<BandEntry> radioTechs = new ArrayList<BandEntry>(){{
        add(new BandEntry(NetworkType.WCDMA, 1100));
        add(new BandEntry(NetworkType.TDSCDMA, 1101));
        add(new BandEntry(NetworkType.LTE, 1102));
        add(new BandEntry(NetworkType.LTE_High, 1107));
        add(new BandEntry(NetworkType.GSM, 1103));
        add(new BandEntry(NetworkType.CDMA, 1104));
        add(new BandEntry(NetworkType.SUB6, 1105));
        add(new BandEntry(NetworkType.NR5G_High, 1106));
    }};

    private static BandCapService instance = null;

    private FtmManager ftm = FtmManager.getInstance(context);
    /**
     * A key is present once its query was answered, with 0 stored on error or for NR entries
     * skipped without 5G.
     */
    private HashMap<NetworkType, Long> caps = new HashMap<>();

    private BandCapService(Context context) {
        super(context, "BandCapService");
    }

    private void dumpCaps() {
        Log.d("BandCapService", "Dump band cap ================>");
        for (Map.Entry<NetworkType, Long> entry : caps.entrySet()) {
            Log.d("BandCapService", entry.getKey() + " cap = " + entry.getValue());
        }
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static BandCapService getInstance(Context context){
        if (instance == null){
            instance = new BandCapService(context);
        }
        return instance;
    }

    /**
     * LTE and NR types map bit i to band i + 1, so bit 0 gives band 1. The others use their table,
     * e.g. TDSCDMA bit 5 gives 39. Anything not found, including an unlisted type, stays -1.
     */
    private int toBandIndex(NetworkType type, int rawIndex){
        int result = -1;
        HashMap<Integer, Integer> ratBandMap = null;
        switch (type){
            case LTE:
            case SUB6:
            case NR5G_High:
            case LTE_High:
                result = rawIndex + 1;
                break;
            case GSM:
                ratBandMap = gsmBands;
                break;
            case CDMA:
                ratBandMap = cdmaBands;
                break;
            case WCDMA:
                ratBandMap = wcdmaBands;
                break;
            case TDSCDMA:
                ratBandMap = tdscdmaBands;
                break;
            default:
                ratBandMap = null;
                break;
        }

        if (ratBandMap != null && ratBandMap.containsKey(rawIndex)){
            result = ratBandMap.get(rawIndex);
        }
        return result;
    }

    @Override
    public long getBandFrequency(NetworkType type) {
        long result = 0;
        try {
            // For a type with no entry, unboxing the null Long throws; the exception is caught and
            // logged, so an unqueried type reads as 0, the same as a failed query.
            result = caps.get(type);
        } catch (Exception e){
            Log.d("BandCapService", "getBancCap with error:" + e.toString());
        }
        return result;
    }

    @Override
    protected int onCustomMessage(int cmdId, Bundle data) {
        // An id not in radioTechs gives UNKNOWN, and the message is ignored.
        NetworkType type = getRatForId(cmdId);
        if (NetworkType.UNKNOWN != type){
            long result = 0;
            // Bundle.getInt returns 0 for a missing key, so an absent result counts as success. On
            // error a 0 mask is still stored, so runLoadLoop does not ask again.
            if (data.getInt("result") == 0) {
                result = data.getLong("keyLong");
                Log.d("BandCapService", "get band info, cap=" + result);
            } else {
                Log.e("BandCapService", "get band info with error!");
            }
            caps.put(type, result);
        }
        return 1;
    }

    @Override
    protected int initLoop() {
        return 1;
    }

    @Override
    protected int runLoadLoop() {
        // 3 once every RAT has a cap, 2 while a query is pending
        int result = 3;
        for (int i = 0; i < radioTechs.size(); i++){
            NetworkType type =radioTechs.get(i).getRat();
            // Answered technologies are skipped, so each call resumes at the first one still
            // missing.
            if (caps.containsKey(radioTechs.get(i).getRat()))
                continue;
            if (!support5g && (NetworkType.SUB6 == type
                    || NetworkType.NR5G_High == type)){
                caps.put(type, 0l);
                continue;
            }
            // The message's what is the entry id, the same value getRatForId maps back in
            // onCustomMessage.
            Message msg = handler.obtainMessage(radioTechs.get(i).getId());
            Log.d("BandCapService", "get band cap for UI RAT = "
                    + radioTechs.get(i).getRat() + ", msg id="
                    + radioTechs.get(i).getId());
            ftm.queryBand(radioTechs.get(i).getRat(), msg);
            result = 2;
            // Only one query is sent per call; the method returns 2 and the loop stops here.
            break;
        }

        if (result == 3) {
            dumpCaps();
        }

        return result;
    }

    public List<RfBand> getBandChannels(NetworkType type, long caps){
        List<RfBand> result = new ArrayList<>();

        // Bits 0 to 63 cover the whole long. Shift binds tighter than &, so this tests (1L << i) &
        // caps, and bit 63 works too because the test is != 0.
        for (int i = 0; i < 64; i++){
            if (toBandIndex(type, i) == -1){
                continue;
            }
            if ((1l << i & caps) != 0){
                RfBand band = new RfBand(type, toBandIndex(type, i));
                // High variants are expressed in the base type with 64 added, e.g. bit 2 of an
                // LTE_High mask gives LTE band 3 + 64 = 67.
                if (type == NetworkType.LTE_High){
                    band = new RfBand(NetworkType.LTE, toBandIndex(type, i) + 64);
                } else if (type == NetworkType.NR5G_High){
                    band = new RfBand(NetworkType.SUB6, toBandIndex(type, i) + 64);
                }
                // Only bands whose isInBandList() is false are added.
                if (!band.isInBandList()){
                    result.add(band);
                }
            }
        }

        return result;
    }

    public NetworkType getRatForId(int id){
        NetworkType type = NetworkType.UNKNOWN;
        for (BandEntry b : radioTechs){
            if (id == b.getId()){
                type = b.getRat();
                break;
            }
        }
        return type;
    }

    public void dispatchMessage(Message msg) {
        super.submitMessage(msg);
    }

    /**
     * Pairs a technology with the message id used for its band query.
     */
    static class BandEntry {
        private NetworkType rat;
        private int id;
        BandEntry(NetworkType rat, int id){
            this.rat = rat;
            this.id = id;
        }
        public int getId(){
            return id;
        }

        public NetworkType getRat(){
            return rat;
        }
    }
}
