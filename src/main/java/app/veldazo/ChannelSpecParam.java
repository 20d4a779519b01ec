/*
 * Parses a comma-separated list of level names into Level values and answers whether a given level
 * is in that list; toString also shows the default value inherited from TextValue.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.List;

import com.oplus.engineernetwork.rf.rftoolkit.Level;

public class ChannelSpecParam extends TextValue {

    private List<Level> specs = new ArrayList<>();

    public ChannelSpecParam(String spec) {

        if (spec != null && !spec.isEmpty()) {
            String[] names = spec.split(",");
            for (String n : names) {
                try {
                    specs.add(Level.fromName(n));
                } catch (Exception ex) {
                    // An unrecognised name is stored as UNKNOWN, so allows(Level.UNKNOWN) is true
                    // whenever any name failed to parse.
                    specs.add(Level.UNKNOWN);
                }
            }
        }
    }

    /**
     * A null or empty spec leaves the list empty, so every level is refused.
     */
    public boolean allows(Level v) {
        for (Level a : specs) {
            if (a == v) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ChannelSpecParam_");
        for (Level spec : specs) {
            sb.append(spec + "_");
        }

        sb.append(" def=" + this.getValue());

        sb.append("}");

        return sb.toString();
    }
}
