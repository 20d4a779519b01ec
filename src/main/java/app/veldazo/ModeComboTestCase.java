/*
 * A ModeTestCase that also holds an ordered list of ComboTestCase entries and flattens them into
 * ComboConfig items.
 */
package app.veldazo;

import com.oplus.engineernetwork.rf.rftoolkit.TestMode;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ModeComboTestCase extends ModeTestCase {
    private List<ComboTestCase> modeCombos;

    public ModeComboTestCase(String modes, String duration, XmlPullParser p) {
        super(modes, duration, p);
        modeCombos = new ArrayList<>();
    }

    public void addCombo(ComboTestCase combo) {
        modeCombos.add(combo);
    }

    /**
     * Builds a new list on each call, holding each combo's expand results in the order the combos
     * were added; no combos gives an empty list.
     */
    public List<ComboConfig> getTestCases() {
        ArrayList<ComboConfig> testItems = new ArrayList<>();

        for (ComboTestCase combo : modeCombos) {
            testItems.addAll(combo.expand());
        }

        return testItems;
    }

    @Override
    public String toString() {
        // Output reads like {ModeComboTestCase: dur = <duration>, mode=<m1>, <m2>, [ <combo1>,
        // <combo2>]}.
        StringBuilder builder = new StringBuilder("{ModeComboTestCase: ");
        builder.append("dur = " + duration + ", ");

        List<String> modeStrings = new ArrayList<>();
        for (TestMode mode : modes) {
            modeStrings.add(mode.toString());
        }
        builder.append("mode=" + String.join(", ", modeStrings));

        builder.append(", [ ");

        List<String> comboStrings = new ArrayList<>();
        for (ComboTestCase combo : modeCombos) {
            comboStrings.add(combo.toString());
        }
        builder.append(String.join(", ", comboStrings));
        builder.append("]}");

        return builder.toString();
    }
}
