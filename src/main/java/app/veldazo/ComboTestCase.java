package app.veldazo;

import java.util.ArrayList;
import java.util.List;

public class ComboTestCase {
    public List<BandTestCase> testItems;

    public ComboTestCase() {
        this.testItems = new ArrayList<>();
    }

    public void addItem(BandTestCase item) {
        this.testItems.add(item);
    }

    /**
     * Builds the cartesian product across bands. The first band gives one config per channel; each
     * channel of a later band is appended to copies of the configs built before that band. For
     * example, bands with channel lists of 2 and 3 produce 6 configs of 2 items. An empty case
     * list returns an empty list.
     */
    public List<ComboConfig> expand() {
        List<ComboConfig> newAll = new ArrayList<>();
        boolean isFirst = true;

        for (BandTestCase tc : this.testItems) {
            List<ComboConfig> oldAll = newAll;
            if (!isFirst) {
                newAll = new ArrayList<>();
            }
            for (ChannelCase ch : tc.getChannelList()) {
                ChannelMeasurement chCfg = new ChannelMeasurement(tc.getBandInfo(), ch.getChType(), true, true);
                if (isFirst) {
                    newAll.add(new ComboConfig(chCfg));
                } else {
                    for (ComboConfig item : oldAll) {
                        ComboConfig newItem = new ComboConfig(item);
                        newItem.addItem(chCfg);
                        newAll.add(newItem);
                    }
                }
            }
            // isFirst is cleared only after a whole band is processed, so every channel of the
            // first band starts its own config.
            if (isFirst)
                isFirst = false;
        }
        return newAll;
    }

    @Override
    public String toString() {
        List<String> strings = new ArrayList<>();
        for (BandTestCase tc : this.testItems)
            strings.add(tc.toString());
        return "{ComboTestCase: " + String.join(",", strings) + '}';
    }
}
