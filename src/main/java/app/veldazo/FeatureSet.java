/*
 * Records which RfOperation values are switched on by attributes of the parser's current tag and
 * answers membership checks against that set.
 */
package app.veldazo;

import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;

import com.oplus.engineernetwork.rf.rftoolkit.RfOperation;

public class FeatureSet {

    private HashSet<RfOperation> features = new HashSet<>();

    public FeatureSet(XmlPullParser parser) {
        if (parser != null) {
            for (RfOperation op : RfOperation.values()) {
                // The attribute name is the enum's toString in lower case. Its value must equal
                // "true" in any case; an absent attribute or any other value leaves the operation
                // off.
                String value = parser.getAttributeValue(null, op.toString().toLowerCase());
                if (value != null && !value.isEmpty() && value.toLowerCase().equals("true")) {
                    features.add(op);
                }
            }
        }
    }

    public boolean supports(RfOperation op) {
        return features.contains(op);
    }

    /**
     * Lists operations in enum declaration order, and each entry is followed by ", ", including
     * the last.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (RfOperation op : RfOperation.values()) {
            if (features.contains(op)) {
                sb.append(op + ", ");
            }
        }

        return sb.toString();
    }
}
