/*
 * Holds one mode-level test case with a list of modes, a duration, a FeatureSet read from the same
 * XmlPullParser, and per-technology items added afterwards through addItem. Callers query it with
 * supportsMode, accepts and findItem, and toString renders the whole tree.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.oplus.engineernetwork.rf.rftoolkit.RfOperation;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import radio.util.NetworkType;

public class ModeTestCase extends TestCaseBase {
    public List<RatTestCase> testItems = new ArrayList<>();
    public List<TestMode> modes = new ArrayList<>();
    public int duration;
    private FeatureSet features;

    public ModeTestCase(String modeStr, String durationStr, XmlPullParser parser) {
        super(parser, null);
        if (modeStr != null && !modeStr.isEmpty()) {
            // Each comma-separated token goes to TestMode.fromString as it stands, spaces
            // included; a null or empty string leaves modes empty.
            String [] modes = modeStr.split(",");
            for (String mode : modes) {
                this.modes.add(TestMode.fromString(mode));
            }
        }
        // A missing or non-numeric duration leaves 0, e.g. "30s" makes parseInt throw and the
        // exception is swallowed.
        this.duration = 0;
        if (durationStr != null && !durationStr.isEmpty()) {
            try {
                this.duration = Integer.parseInt(durationStr);
            } catch (Exception e){}
        }
        this.features = new FeatureSet(parser);
    }

    public void addItem(RatTestCase item){
        testItems.add(item);
    }

    public boolean accepts(RfOperation op){
        return features.supports(op);
    }

    public boolean supportsMode(TestMode mode) {
        boolean result = false;
        for (TestMode m : modes){
            if (m.equals(mode)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first item whose tech matches by reference, or null when none does.
     */
    public RatTestCase findItem(NetworkType type){
        RatTestCase result = null;
        for (RatTestCase item : testItems) {
            if (item.tech == type) {
                result = item;
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ModeTestCase: ").append(super.toString()).append("dur = " + duration + ", ");
        sb.append(features.describe());
        List<String> ms = new ArrayList();
        for (TestMode m : modes){
            ms.add(m.toString());
        }
        sb.append("mode=" + String.join(", ", ms)).append(", [ ");
        List<String> items = new ArrayList<>();
        for (RatTestCase c : testItems){
            items.add(c.toString());
        }
        sb.append(String.join(", ", items));
        sb.append("]}");
        return sb.toString();
    }
}
