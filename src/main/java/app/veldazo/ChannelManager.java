/*
 * Loads ARFCN channel tables from three XML sources: a bundled asset, a project file and a user
 * file. Each source fills its own map keyed by RfBand. parseChannels does the parsing for all
 * three and fills the given map in place. matchAndLog resolves a measurement's channel by checking
 * the user map first, then the project map, then the defaults. getInstance builds the singleton
 * and calls the inherited startLoading only on that first creation.
 */
package app.veldazo;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import radio.util.NetworkType;
import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;

public class ChannelManager extends CommonCfgManager {

    private static final String TAG = "ChannelManager";
    /**
     * Created on the first getInstance call; any context passed to later calls is ignored.
     */
    private static ChannelManager instance = null;

    private HashMap<RfBand, List<ArfcnChannel>> defaultChannels = new HashMap<>();
    private HashMap<RfBand, List<ArfcnChannel>> projectChannels = new HashMap<>();
    private HashMap<RfBand, List<ArfcnChannel>> userChannels = new HashMap<>();

    private ChannelManager(Context context) {
        super(context, TAG);
    }

    public static ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager(context);
            instance.startLoading();
        }
        return instance;
    }


    /**
     * Runs a small state machine over pull events. A RAT tag sets the current technology, a Band
     * tag is honoured only while that technology is known, and a Channel tag only while a band is
     * open. For example, <RAT name=..><Band number="3"><Channel type=..>1300</Channel> adds one
     * channel under band 3 of that RAT.
     */
    private void parseChannels(InputStream is, HashMap<RfBand, List<ArfcnChannel>> channelData) {

        XmlPullParser parser;

        try {
            parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);
            int eventType = parser.getEventType();

            RfBand currentBand = null;
            NetworkType rat = NetworkType.UNKNOWN;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("RAT")) {
                        String ratName = parser.getAttributeValue(null, "name");
                        // If the name does not parse to a known type, Band and Channel tags are
                        // skipped until the next RAT tag.
                        rat = NetworkType.parse(ratName);

                    } else if (rat != NetworkType.UNKNOWN) {
                        if (name.equalsIgnoreCase("Band")) {
                            String bandName = parser.getAttributeValue(null, "number");
                            currentBand = new RfBand(rat, bandName);
                            // An existing list is kept, so a band that appears twice in one file
                            // collects the channels from both places.
                            if (!channelData.containsKey(currentBand)) {
                                List<ArfcnChannel> newChannels = new ArrayList<ArfcnChannel>();
                                channelData.put(currentBand, newChannels);
                            }

                        } else if (currentBand != null && name.equalsIgnoreCase("Channel")) {
                            String type = parser.getAttributeValue(null, "type");
                            // The type attribute is read first because nextText moves the parser
                            // onto the closing Channel tag. That move also means the END_TAG
                            // branch below never sees Channel end tags.
                            String arfcn = parser.nextText().trim();
                            if (type == null || type.trim().isEmpty()) {
                                Log.e(TAG, "unexpected Channel tag");

                            } else if (arfcn != null && !arfcn.trim().isEmpty()) {
                                ArfcnChannel channel = new ArfcnChannel(currentBand, type, arfcn);
                                channelData.get(currentBand).add(channel);

                            } else {
                                Log.e(TAG, "unexpected ARFCN");
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();

                    // Clearing the state on close stops Channel tags that sit outside any Band, or
                    // Band tags outside any RAT, from attaching to a stale band.
                    if (name.equalsIgnoreCase("RAT")) {
                        rat = NetworkType.UNKNOWN;

                    } else if (name.equalsIgnoreCase("Band")) {
                        currentBand = null;
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception ex) {
            // Parse and I/O errors are rethrown unchecked; the loaders catch only IOException, so
            // these errors propagate out of them.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Takes the first channel in the measurement's band whose technology equals its carrier type,
     * writes it back through setBand and reports true; a null map, an unknown band or no
     * technology match gives false.
     */
    private boolean matchChannel(ChannelMeasurement testData, HashMap<RfBand, List<ArfcnChannel>> channelData) {
        if (channelData != null && channelData.containsKey(testData.getBand())) {

            for (ArfcnChannel ch : channelData.get(testData.getBand())) {
                if (ch.getTechnology() == testData.getCarrierType()) {
                    testData.setBand(ch);

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean loadDefaults() {
        try {
            Log.d(TAG, "load default channels ...");
            InputStream is = context.getAssets().open("rftoolkit_default_chan.xml");
            parseChannels(is, defaultChannels);
            is.close();
            return true;

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    protected boolean loadProjects() {
        String projectFile = "odm" + File.separator + "etc" + File.separator + "rftoolkit" + File.separator + "proj_chan.xml";
        File file = new File(projectFile);
        // A missing file raises FileNotFoundException, an IOException, so the method logs it and
        // returns false.
        try {
            InputStream is = new FileInputStream(file);
            parseChannels(is, projectChannels);
            is.close();
            return true;

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    protected boolean loadUser() {
        String userFile = "sdcard" + File.separator + "rftoolkit" + File.separator + "user_chan.xml";
        File file = new File(userFile);
        try {
            InputStream is = new FileInputStream(file);
            parseChannels(is, userChannels);
            is.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * User channels override project channels, which override defaults; only the first two tiers
     * log a match.
     */
    public boolean matchAndLog(ChannelMeasurement testData) {
        if (matchChannel(testData, userChannels)) {
            Log.d(TAG, "match user channel for " + testData.getBand() + " " + testData.getCarrierType());
            return true;

        } else if (matchChannel(testData, projectChannels)) {
            Log.d(TAG, "match project channel for " + testData.getBand() + " " + testData.getCarrierType());
            return true;
        } else {
            return matchChannel(testData, defaultChannels);
        }
    }
}
