/*
 * Holds one channel test case: a channel level, a sub-band number and a map from band number to
 * antenna list. Values arrive as strings and are parsed leniently, so bad input becomes a sentinel
 * such as UNKNOWN, -1 or 0 instead of an exception. Lookups either flatten the map
 * (getAllAntennas) or search it in reverse (findAntennaBand) to find the band that owns an
 * antenna.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.oplus.engineernetwork.rf.rftoolkit.Level;

public class ChannelCase extends TestCaseBase {
    /**
     * Stays UNKNOWN when the type string is null, empty, or rejected by Level.fromName, because
     * that exception is swallowed.
     */
    private Level chType = Level.UNKNOWN;
    private int subBand;
    /**
     * Each value is the list built by one addAntennas call, so a second call for the same band
     * replaces the earlier list rather than merging with it.
     */
    private HashMap<Integer, List<Integer>> antennas = new HashMap<>();

    public ChannelCase(String type) {
        this(type, null, null);
    }

    public ChannelCase(String type, XmlPullParser parser, BandTestCaseXml group) {
        super(parser, group);
        if (type != null && !type.isEmpty()) {
            try {
                chType = Level.fromName(type);

            } catch (Exception ex) {
            }
        }
    }

    /**
     * The order follows HashMap iteration rather than band order, and an antenna listed under two
     * bands appears twice.
     */
    public ArrayList<Integer> getAllAntennas() {
        ArrayList<Integer> ret = new ArrayList<>();
        for (Integer band : antennas.keySet()) {
            List<Integer> subAntennas = antennas.get(band);
            if (subAntennas != null) {
                ret.addAll(subAntennas);
            }
        }
        return ret;
    }

    /**
     * An unknown band gives null, not an empty list, so callers must check for null.
     */
    public List<Integer> getAntennas(int band) {
        if (antennas.containsKey(band)) {
            return antennas.get(band);
        }

        return null;
    }

    public int getSubBand() {
        return subBand;
    }

    public Level getChType() {
        return chType;
    }

    /**
     * Returns the first band whose list contains the antenna, or -1 if none does; if an antenna
     * appears under several bands, HashMap iteration order decides which band wins.
     */
    public int findAntennaBand(int antenna) {
        for (Integer band : antennas.keySet()) {
            List<Integer> subAntennas = antennas.get(band);
            if (subAntennas != null) {
                if (subAntennas.contains(antenna)) {
                    return band;
                }
            }
        }

        return -1;
    }


    public void addAntennas(String ants, String band) {
        int bandNum;
        List<Integer> tarantulas = new ArrayList<>();

        if (ants != null && !ants.isEmpty()) {
            String[] antennaItem = ants.split(",");
            for (String a : antennaItem) {
                // A token that fails to parse is still added as -1, so "1, x,3" yields [1, -1, 3].
                int ant = -1;

                try {
                    ant = Integer.parseInt(a.trim());

                } catch (NumberFormatException ex) {
                }

                tarantulas.add(ant);
            }
        }

        // The list is kept only if at least one token was seen and the band parses to a value of
        // zero or more; band "b1" or "-2" discards the whole list.
        if (tarantulas.size() > 0 && band != null && !band.isEmpty()) {
            try {
                bandNum = Integer.parseInt(band.trim());

            } catch (NumberFormatException ex) {
                bandNum = -1;
            }
            if (bandNum >= 0) {
                antennas.put(bandNum, tarantulas);
            }
        }
    }

    /**
     * No trim is done here, unlike addAntennas, so " 3", null or "abc" all reset the sub-band to
     * 0.
     */
    public void setSubBand(String subBand) {
        try {
            this.subBand = Integer.parseInt(subBand);

        } catch (NumberFormatException ex) {
            this.subBand = 0;
        }
    }

    @Override
    public String toString() {
        String base = super.toString();;
        String sb = "chType=" + chType + ", "
                + "SubBand=" + subBand + ", "
                + "antennas=" + antennas;

        return "{ChannelCase: " + base + sb + "}";
    }
}
