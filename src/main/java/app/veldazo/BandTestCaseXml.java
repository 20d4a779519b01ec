/*
 * Test case for a band that leaves parser and parent handling to TestCaseBase and adds a
 * BandFilter, built from the duplex and band strings, plus the channel cases added under it.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BandTestCaseXml extends TestCaseBase {
    private BandFilter filter;
    private List<ChannelCase> channels;

    public BandTestCaseXml(String duplex, String bands, XmlPullParser parser, RatTestCase parent) {
        super(parser, parent);
        this.filter = new BandFilter(duplex, bands);
        this.channels = new ArrayList<>();
    }

    public void addChannel(ChannelCase chan) {
        this.channels.add(chan);
    }

    public BandFilter getBandFilter() {
        return this.filter;
    }

    public List<ChannelCase> getChannels() {
        return this.channels;
    }

    public String toString() {
        // The base text runs straight into "band=", and channels print through the list's own
        // toString.
        return "{BandTestCase: " + "" + super.toString() + "" + "band=" + this.filter + "" + "chan=" + this.channels + "}";
    }
}
