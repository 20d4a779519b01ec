/*
 * Holds a named list of band-specific parameters and picks the one that applies to a given band
 * and level. Items are tried in the order they were added, with a duplex-based fallback when no
 * item covers the band. The inherited text value is printed as def by toString.
 */
package app.veldazo;

import com.oplus.engineernetwork.rf.rftoolkit.Level;

import java.util.ArrayList;
import java.util.List;

public class GeneralParams extends TextValue {

    private String name;
    private List<BandSpecParam> items;

    public GeneralParams(String name) {
        this.name = name;
        this.items = new ArrayList<>();
    }

    public void addItem(BandSpecParam item) {
        items.add(item);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the level spec of the first item whose filter contains the band, or that item itself
     * if it has no such spec. A second pass runs only when no item contains the band, choosing the
     * same way by duplex match. Returns null when neither pass matches.
     */
    public TextValue select(RfBand band, Level level) {
        TextValue found = null;
        for (BandSpecParam item : items) {
            if (item.getFilter().containsBand(band)) {
                found = item;
                TextValue value = item.findBandSpec(level);
                if (value != null) {
                    found = value;
                }
                break;
            }
        }

        if (found == null) {
            for (BandSpecParam item : items) {
                if (item.getFilter().matchesDuplex(band)) {
                    found = item.findBandSpec(level);
                    if (found == null) {
                        found = item;
                    }
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" { GeneralParam_" + name + ", ");
        sb.append("def=" + getValue() + ", ");
        for (BandSpecParam item : items) {
            sb.append(item.toString());
            sb.append(", ");
        }
        sb.append("}");
        return sb.toString();
    }
}
