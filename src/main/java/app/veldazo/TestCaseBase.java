/*
 * Base for every node of the test-case tree. It reads the optional pwrcheck, strategy, Ldelay and
 * Hdelay attributes from the XML start tag the parser is on, and keeps a link to the parent node.
 * The getters resolve each setting by walking from this node up the parent chain.
 */
package app.veldazo;

import org.xmlpull.v1.XmlPullParser;

public class TestCaseBase {
    protected TestCaseBase parent;
    private boolean pwrCheck;
    private CaseStrategy powerConfig;

    public TestCaseBase(XmlPullParser parser, TestCaseBase parent) {
        this.parent = parent;
        pwrCheck = true;

        // A null parser leaves power check on and no strategy, so such a node defers entirely to
        // its ancestors.
        if (parser != null) {
            String str = parser.getAttributeValue(null, "pwrcheck");
            if (str != null && !str.isEmpty()) {
                pwrCheck = Boolean.parseBoolean(str);
            }

            String strategy = parser.getAttributeValue(null, "strategy");
            String lDelay = parser.getAttributeValue(null, "Ldelay");
            String hDelay = parser.getAttributeValue(null, "Hdelay");

            // A strategy is recorded only when all three attributes are present; a partial set is
            // ignored.
            if (strategy != null && lDelay != null && hDelay != null) {
                powerConfig = new CaseStrategy(strategy, lDelay, hDelay);
            }
        }
    }

    /**
     * True only when this node and every ancestor allow it. The walk stops at the first node with
     * pwrcheck false, and a node without the attribute counts as true.
     */
    public boolean isPwrCheckEnabled() {
       TestCaseBase p = this;
       boolean checked;
       do {
           checked = p.pwrCheck;
           p = p.parent;
       } while (checked && p != null);

       return checked;
    }

    /**
     * Returns the nearest strategy set on this node or an ancestor. If no node in the chain has
     * one, a default CaseStrategy is built on each call.
     */
    public CaseStrategy getPowerConfig() {
        TestCaseBase p = this;
        CaseStrategy config = null;

        do {
            config = p.powerConfig;
            p = p.parent;
        } while (config == null && p != null);

        if (config == null) {
            config = new CaseStrategy();
        }

        return config;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!pwrCheck) {
            sb.append("ck=" + pwrCheck + ", ");
        }

        if (powerConfig != null) {
            sb.append(powerConfig.toString() + ", ");
        }

        return sb.toString();
    }
}
