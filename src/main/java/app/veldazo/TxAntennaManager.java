/*
 * Loads, for each band, subband and PA index, the transmit antennas the modem reports, and answers
 * antenna lookups from that table or from the test configuration. initLoop builds the table keys
 * from the configured channel measurements and PA instance counts. runLoadLoop then walks the
 * keys, sending one asynchronous getTxAntenna request at a time, and onCustomMessage stores each
 * reply under currentKey. The value 65535 marks a key with no reported antenna.
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.engineer.telephony.EngineerStsManager;
import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TxAntennaManager extends CommonCfgManager {

    /**
     * Created on the first getInstance call without locking; later Context arguments are ignored.
     */
    private static TxAntennaManager instance = null;

    /**
     * Read once when the class loads; when set, initLoop leaves the table empty and no requests
     * are made.
     */
    private static final boolean bypass = SystemPropertyUtil.isBypassMode();

    private TestCaseManager antennaConfig;
    private PaInstanceManager bandConfig;

    private EngineerStsManager rfController;

    /**
     * Maps each band, subband and PA index to the antenna ids reported for it; the keys are
     * rebuilt by every initLoop call.
     */
    private HashMap<AntennaKey, ArrayList<Integer>> antennaMap;

    // item related
    private AntennaKey currentKey;
    private ArrayList<AntennaKey> keyList;

    private Iterator<AntennaKey> antennaIterator;

    private TxAntennaManager(Context context) {
        super(context, "TxAntennaManager");
        antennaConfig = TestCaseManager.getInstance(context);
        bandConfig = PaInstanceManager.getInstance(context);
        antennaMap = new HashMap<>();
        keyList = new ArrayList<>();
        rfController = EngineerStsManager.getInstanceBySubId(-1);
    }

    public static TxAntennaManager getInstance(Context context) {
        if (instance == null) {
            instance = new TxAntennaManager(context);
        }
        return instance;
    }

    @Override
    public int onCustomMessage(int what, Bundle data) {
        switch (what) {
            case 1000: {
                // Reply to the request sent by runLoadLoop. currentKey still names the key it was
                // sent for, because runLoadLoop returns right after sending and does not advance
                // until it is called again.
                int ret = data.getInt("result");
                if (ret == 0) {
                    // success
                    int[] keyIntArray = data.getIntArray("keyIntArray");
                    Log.d("TxAntennaManager", "get tx antenna of " + currentKey + " with ant =" + Arrays.toString(keyIntArray));
                    for (int antennaId : keyIntArray) {
                        antennaMap.get(currentKey).add(antennaId);
                    }
                } else {
                    // fail
                    Log.e("TxAntennaManager", "get tx antenna with error!");
                    // A failed query still stores 65535, so lookups see the key as having no
                    // antenna rather than an empty list.
                    antennaMap.get(currentKey).add(65535);
                }
            }
            break;
            default:
                break;
        }
        return 1;
    }

    @Override
    protected int initLoop() {
        // init iterator
        antennaMap.clear();
        if (bypass) {
            antennaIterator = null;
        } else {

            Iterator<ChannelMeasurement> iterator = antennaConfig.iterator();

            while (iterator.hasNext()) {
                ChannelMeasurement mt = iterator.next();
                BandKey key = new BandKey(mt.getBand(), mt.subband);
                // Adds one key per PA instance, from 0 to the configured count minus one; a count
                // of zero adds no key for that band.
                for (int i = 0; i < bandConfig.getPaInstance(key); i++) {
                    AntennaKey antennaKey = new AntennaKey(key, i);
                    if (!antennaMap.containsKey(antennaKey)) {
                        antennaMap.put(antennaKey, new ArrayList<Integer>());
                    }
                }
            }
            Log.d("TxAntennaManager", "tx antenna map has " + antennaMap.keySet().size() + " keys.");
            // The keys come from a HashMap, so the order of requests is unspecified.
            keyList = new ArrayList<AntennaKey>(antennaMap.keySet());
            antennaIterator = keyList.iterator();
        }
        return 1;
    }

    @Override
    protected int runLoadLoop() {
        if (antennaIterator != null) {

            // Returns 2 after sending a single request and leaves the iterator in place, so the
            // next call continues with the following key. Without query support, all remaining
            // keys get 65535 in this one pass and the method returns 3.
            while (antennaIterator.hasNext()) {
                currentKey = antennaIterator.next();
                if (rfController.supportsGetTxAntenna()) {
                    Message messageCallBack = handler.obtainMessage(1000);
                    rfController.getTxAntenna(currentKey.getBand().getType().code,
                            currentKey.getBand().getNumber(),
                            currentKey.getSubband(),
                            currentKey.paIndex, messageCallBack);
                    return 2;
                } else {
                    antennaMap.get(currentKey).add(65535);
                }
            }
            Log.d("TxAntennaManager", "loading tx antenna finishes.");
        }
        return 3;
    }

    /**
     * A non-negative answer from the first NPT channel case wins. Otherwise the table is searched
     * for a key of the same band whose list contains the paIndex argument, and that key's paIndex
     * is returned: with B-pa0 holding [3] and B-pa1 holding [5], an argument of 5 yields 1. If
     * nothing matches, 65535 maps to 0 and any other value to -1.
     */
    public int findTxAntenna(BandKey key, int paIndex) {
        TestCaseManager config = TestCaseManager.getInstance(context);
        int result = -1;

        List<ChannelCase> chl = config.getChannelCases(TestMode.NPT, key.getBand());
        if (chl != null && chl.size() > 0) {
            result = chl.get(0).findAntennaBand(paIndex);
        }
        if (result < 0) {
            Set<AntennaKey> set = antennaMap.keySet();
            for (AntennaKey akt : set) {
                // new BandKey(akt) drops the PA index, so only the band part is compared.
                if (key.equals(new BandKey(akt))) {
                    ArrayList<Integer> value = antennaMap.get(akt);
                    if (value.contains(paIndex)) {
                        result = akt.paIndex;
                        break;
                    }
                }
            }
        }
        if (result < 0 && paIndex == 65535) {
            result = 0;
        }
        return result;
    }

    /**
     * Prefers the antennas of the first NPT channel case. If that gives none, it merges the lists
     * of every PA key of this band, which can include 65535 entries; if the result is still empty,
     * it returns a single 65535.
     */
    public ArrayList<Integer> getTxAntennas(BandKey key) {
        TestCaseManager configManager = TestCaseManager.getInstance(context);
        ArrayList<Integer> result = new ArrayList<>();
        List<ChannelCase> chl = configManager.getChannelCases(TestMode.NPT, key.getBand());
        if (chl != null && chl.size() > 0) {
            // return antennas defined in config item
            result = chl.get(0).getAllAntennas();
        }
        if (result.size() == 0) {
            Set<AntennaKey> set = antennaMap.keySet();
            for (AntennaKey akt : set) {
                if (key.equals(new BandKey(akt))) {
                    result.addAll(antennaMap.get(akt));
                }
            }
        }
        if (result.size() == 0) {
            // no antenna available
            result.add(65535);
        }
        return result;
    }

    public void dispatchMessage(Message msg) {
        super.submitMessage(msg);
    }

    /**
     * Adds the PA index to a BandKey. equals also requires the exact AntennaKey class, so an
     * AntennaKey is never equal to a plain BandKey.
     */
    class AntennaKey extends BandKey {

        int paIndex;

        public AntennaKey(BandKey band, int pa) {
            super(band);
            paIndex = pa;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (AntennaKey.class != obj.getClass()) {
                return false;
            }
            if (!super.equals(obj)) {
                return false;
            }
            AntennaKey other = (AntennaKey) obj;
            if (paIndex != other.paIndex) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return super.toString() + "-pa" + paIndex;
        }
    }
}
