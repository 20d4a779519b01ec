/*
 * Pairs a band filter with a default text value inherited from TextValue and a list of
 * channel-level overrides. findBandSpec scans every entry and returns the last one that allows the
 * given network level, falling back to this object when none does, so entries added later take
 * priority.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.List;

import com.oplus.engineernetwork.rf.rftoolkit.Level;

public class BandSpecParam extends TextValue {
    private BandFilter filter;
    private List<ChannelSpecParam> entries;

    public BandSpecParam(String duplex, String bands) {
        filter = new BandFilter(duplex, bands);
        entries = new ArrayList<>();
    }

    public void addEntry(ChannelSpecParam channelSpec) {
        entries.add(channelSpec);
    }

    public BandFilter getFilter() {
        return filter;
    }

    public TextValue findBandSpec(Level networkLevel) {
        TextValue result = this;
        ChannelSpecParam fallback = null;
        // The loop never stops early: if entries A and B both allow the level, B is returned.
        for (ChannelSpecParam spec : entries) {
            if (spec.allows(networkLevel)) {
                fallback = spec;
            }
        }
        return fallback != null ? fallback : result;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // "def=" shows the inherited default value, and each entry is followed by ", ", the last
        // one included.
        sb.append("{BandSepcParam_");
        sb.append((filter + ","));
        sb.append("def=" + getValue());
        if (entries.size() > 0) {
            sb.append(", ");
            for (ChannelSpecParam c : entries) {
                sb.append(c.toString());
                sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
