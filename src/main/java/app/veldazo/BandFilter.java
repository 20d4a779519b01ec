/*
 * Picks RF bands either by duplex mode or by an explicit list of band numbers, never both: a
 * recognised mode ("any", "tdd" or "fdd") wins and the band list is then left empty. Callers test
 * a band with matchesDuplex for a mode filter and with containsBand for a list filter, and each
 * returns false when the filter was built the other way.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BandFilter {
    private List<Integer> bandIds;
    private String duplexMode;

    public BandFilter(String duplex, String bands) {
        this.duplexMode = "";
        this.bandIds = new ArrayList<>();
        // The mode is accepted only after trimming and a case-insensitive match, so " TDD " is
        // stored as "tdd"; any other value leaves the mode empty and band parsing runs instead.
        if (duplex != null && !duplex.isEmpty() && (duplex.trim().equalsIgnoreCase("any") || duplex.trim().equalsIgnoreCase("tdd") || duplex.trim().equalsIgnoreCase("fdd"))) {
            this.duplexMode = duplex.trim().toLowerCase();
        }
        if (this.duplexMode.isEmpty() && bands != null && !bands.isEmpty()) {
            for (String s : bands.split(",")) {
                // A token that is not an integer leaves id at 0 and is still added, so "3, x,41"
                // gives [3, 0, 41] and "3,,4" gives [3, 0, 4].
                int id = 0;
                try {
                    id = Integer.parseInt(s.trim());
                } catch (NumberFormatException e) {
                }
                this.bandIds.add(Integer.valueOf(id));
            }
        }
    }

    public boolean containsBand(RfBand rfBand) {
        Iterator<Integer> it = this.bandIds.iterator();
        while (it.hasNext()) {
            if (it.next().equals(rfBand.getNumber())) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesDuplex(RfBand rfBand) {
        if (this.duplexMode.isEmpty()) {
            return false;
        }
        if (this.duplexMode.equalsIgnoreCase("any")) {
            return true;
        }
        // Only "tdd" or "fdd" reach here: "tdd" with a TDD band skips this branch and returns
        // true, while "tdd" with an FDD band falls in and returns false.
        if (!this.duplexMode.equalsIgnoreCase("tdd") || !rfBand.isTddBand()) {
            return this.duplexMode.equalsIgnoreCase("fdd") && !rfBand.isTddBand();
        }
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints the mode when one is set, otherwise the band list, for example "[3, 41]".
        sb.append(this.duplexMode.isEmpty() ? this.bandIds.toString() : this.duplexMode);
        return sb.toString();
    }
}
