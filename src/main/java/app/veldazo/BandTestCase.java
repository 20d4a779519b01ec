/*
 * Holds one band under test, built as an RfBand from a band name and channel string, along with
 * the ChannelCase entries added to it in order.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.List;

public class BandTestCase {
    private RfBand bandInfo;
    private List<ChannelCase> channelList;

    public BandTestCase(String bandName, String channels) {
        bandInfo = new RfBand(bandName, channels);
        channelList = new ArrayList<>();
    }

    public void addChannel(ChannelCase chanCase) {
        channelList.add(chanCase);
    }

    public RfBand getBandInfo() {
        return bandInfo;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<ChannelCase> getChannelList() {
        return channelList;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{BandTestCase2: ").append(bandInfo.toString());

        // Each channel's text is collected first so String.join can place commas only between
        // entries.
        ArrayList<String> chanStrings = new ArrayList<>();

        for (ChannelCase chan : channelList) {
            chanStrings.add(chan.toString());
        }

        // The joined text follows the band text with no separator; an empty channel list leaves
        // just the band text.
        sb.append(String.join(",", chanStrings));
        sb.append("}");
        return sb.toString();
    }
}
