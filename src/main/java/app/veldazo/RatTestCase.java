/*
 * Holds one RAT element of the parsed test-case tree: the technology parsed from its name
 * attribute and the band cases nested under it. Power-check and strategy settings are resolved
 * through TestCaseBase up to its parent ModeTestCase.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import radio.util.NetworkType;

public class RatTestCase extends TestCaseBase {
    public NetworkType tech;
    public List<BandTestCaseXml> bands;

    public RatTestCase(String name, XmlPullParser parser, ModeTestCase parent) {
        super(parser, parent);

        tech = NetworkType.parse(name);
        bands = new ArrayList<>();
    }

    public void addBand(BandTestCaseXml b) {
        bands.add(b);
    }

    /**
     * Searches in two passes: an exact band match always wins over a duplex-only match. Within a
     * pass, the last matching entry in list order is kept. Returns null when neither pass matches,
     * and also when there are no bands.
     */
    public BandTestCaseXml findBand(RfBand band) {
        BandTestCaseXml res = null;

        for (BandTestCaseXml b : bands) {
            if (b.getBandFilter().containsBand(band)) {
                res = b;
            }
        }

        // 精确匹配到band成功的，优先返回。
        if (res != null) {
            return res;
        }

        for (BandTestCaseXml b : bands) {
            if (b.getBandFilter().matchesDuplex(band)) {
                res = b;
            }
        }

        return res;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("tech=" + tech);
        sb.append(", band=" + bands);

        return "{RatTestCase: " + sb.toString() + "}";
    }
}
