/*
 * Singleton that loads three layers of test-case XML: bundled defaults from the assets, project
 * cases from an odm path, and user cases from an sdcard path. It expands the best matching layer
 * into the flat testCases list that a test run walks. For each supported technology, setTestCases
 * asks the frequency provider for a band mask and the capability service for the bands. It takes
 * channel cases from the first layer that matches, keeps those the channel manager accepts, and
 * fans them out per PA instance and antenna. The selection and counting methods then work on the
 * enabled flag and the results of those shared entries.
 */
package app.veldazo;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;
import com.oplus.engineernetwork.rf.rftoolkit.PriorityLevel;
import com.oplus.engineernetwork.rf.rftoolkit.RfOperation;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import com.oplus.engineernetwork.rf.rftoolkit.TestResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.SystemPropertyUtil;
import radio.util.NetworkType;

public class TestCaseManager extends CommonCfgManager {
    private static final String TAG = "TestCaseManager";
    /**
     * Chooses which bundled defaults asset loadDefaults opens.
     */
    private static final boolean isMtk = SystemPropertyUtil.isMtkPlatform();

    /**
     * Iteration order here fixes the technology order of entries in testCases.
     */
    private static final NetworkType[] supportedTechs = {
            NetworkType.GSM, NetworkType.CDMA, NetworkType.WCDMA, NetworkType.TDSCDMA,
            NetworkType.LTE, NetworkType.LTE_High, NetworkType.SUB6,
            NetworkType.NR5G_High};

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static TestCaseManager instance = null;

    /**
     * Rebuilt from scratch by buildTestCases and setTestCases. An entry's enabled flag marks
     * whether selectNext has already handed it out.
     */
    private List<ChannelMeasurement> testCases = new ArrayList<>();
    /**
     * The three parsed layers. Lookups try userCases first, then projectCases, then defaultCases.
     */
    private List<ModeTestCase> defaultCases = new ArrayList<>();
    private List<ModeTestCase> projectCases = new ArrayList<>();
    private List<ModeTestCase> userCases = new ArrayList<>();

    /**
     * Read only by isSupported; QtTest until setMode is called.
     */
    private TestMode mode = TestMode.QtTest;

    private TestCaseManager(Context context) {
        super(context, TAG);
    }

    public static TestCaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestCaseManager(context);
            instance.startLoading();
        }

        return instance;
    }
    /**
     * Returns the last case in list order that supports the mode, so a later TestCase element for
     * the same mode overrides an earlier one. Returns null when none does.
     */
    private ModeTestCase findCase(TestMode md, List<ModeTestCase> plist) {
        ModeTestCase found = null;
        if (!plist.isEmpty()) {
            for (ModeTestCase c : plist) {
                if (c.supportsMode(md)) {
                    found = c;
                }
            }
        }
        return found;
    }

    /**
     * Takes the duration from the first layer that has any case for the mode. A found case ends
     * the search even if its duration is 0, and the method returns 0 when no layer has the mode.
     */
    private int getDuration(TestMode md) {
        ModeTestCase found = findCase(md, userCases);
        if (found == null) {
            found = findCase(md, projectCases);
            if (found == null) {
                found = findCase(md, defaultCases);
            }
        }
        int d = 0;
        if (found != null) {
            d = found.duration;
        }
        Log.d(TAG, "get duration=" + d + ", mode=" + md);
        return d;
    }

    public void setMode(TestMode testMode) {
        mode = testMode;
    }

    /**
     * Lighter build: one entry per accepted channel case, with no parameters, PA fan-out or
     * duration. The mode argument shadows the field.
     */
    public void buildTestCases(BandCapService bandCaps,
                               BandFrequencyProvider bandFreq,
                               ChannelManager channelMgr, TestMode mode) {
        testCases.clear();

        for (NetworkType type : supportedTechs) {
            // The provider gives the band mask of the technology; the capability service turns it
            // into bands.
            long caps = bandFreq.getBandFrequency(type);
            List<RfBand> bands = bandCaps.getBandChannels(type, caps);

            for (RfBand band : bands) {
                List<ChannelCase> channels = getChannelCases(mode, band);
                for (ChannelCase ch : channels) {
                    ChannelMeasurement meas = new ChannelMeasurement(band,
                            ch.getChType(), ch.getSubBand());
                    if (channelMgr.matchAndLog(meas)) {
                        testCases.add(meas);
                    }
                }
            }
        }
    }

    public void setTestCasesOrdinary(BandCapService bandCaps,
                                     ChannelManager channelMgr, ParamManager paramMgr,
                                     BandFrequencyProvider bandFreq, TestMode md,
                                     int txDuration) {
        setTestCases(bandCaps, channelMgr, paramMgr, bandFreq, md, PriorityLevel.ORDINARY, txDuration);
    }

    /**
     * Clears and rebuilds testCases. Each accepted channel case gets parameters for the priority
     * level and is then fanned out into entries per PA index, and per antenna where antennas are
     * listed.
     */
    public void setTestCases(BandCapService bandCaps,
                             ChannelManager channelMgr, ParamManager paramMgr,
                             BandFrequencyProvider bandFreq, TestMode md,
                             PriorityLevel pl, int txDuration) {
        testCases.clear();
        int testDuration = 0;
        Log.d(TAG, "setTestCases, txDuration=" + txDuration);
        // a duration configured for the mode takes precedence over the given one
        int testDurationTmp = getDuration(md);
        // For example, a configured duration of 30 is used as is, while a missing or zero one
        // falls back to the caller's txDuration.
        if (testDurationTmp > 0) {
            testDuration = testDurationTmp;
        } else {
            testDuration = txDuration;
        }

        for (NetworkType type : supportedTechs) {
            long caps = bandFreq.getBandFrequency(type);
            List<RfBand> bandList = bandCaps.getBandChannels(type, caps);

            for (RfBand band : bandList) {
                List<ChannelCase> chCaseList = getChannelCases(md, band);
                for (ChannelCase channelCase : chCaseList) {
                    // The template entry carries the channel case's power-check and strategy
                    // settings, resolved through the XML tree.
                    ChannelMeasurement meas = new ChannelMeasurement(band,
                            channelCase.getChType(), 65535,
                            channelCase.getSubBand(), channelCase.isPwrCheckEnabled(),
                            channelCase.getPowerConfig());

                    if (channelMgr.matchAndLog(meas)) {
                        // Parameters go onto the template before the per-PA entries are built from
                        // it.
                        paramMgr.applyParams(meas, pl);

                        List<Integer> paIndices = new ArrayList<Integer>();
                        // This is the PA instance count for the band; a count of zero or less
                        // produces no entries for this channel case.
                        int paInstance = PaInstanceManager.getInstance(context).getPaInstance(new BandKey(meas));
                        for (int i = 0; i < paInstance; i++) {
                            paIndices.add(i);
                        }

                        // Example: with 2 PA instances, antennas [0,1] listed for PA 0 and none
                        // for PA 1, this adds three entries: tx0/pa0, tx1/pa0 and pa1 without a tx
                        // index.
                        for (Integer paIndex : paIndices) {
                            List<Integer> txIndices = channelCase.getAntennas(paIndex);
                            if (null == txIndices) {
                                testCases.add(new ChannelMeasurement(meas, paIndex, testDuration));
                            } else {
                                for (int txIndex : txIndices) {
                                    testCases.add(new ChannelMeasurement(meas, txIndex, paIndex, testDuration));
                                }
                            }
                        }
                    } else {
                        // Cases the channel manager rejects are only logged and never reach
                        // testCases.
                        Log.e(TAG, "ignore case=" + meas);
                    }
                }
            }
        }
    }

    /**
     * Streaming parse that holds one open node per nesting level. A child element is recognised
     * only while its parent level is open, and a node is attached to its parent at its end tag.
     * TestCase nodes are returned in document order. Parser and I/O errors are rethrown as
     * RuntimeException, which the load methods do not catch.
     */
    private List<ModeTestCase> parseCases(InputStream is) {
        XmlPullParser parser;
        try {
            List<ModeTestCase> cases = new ArrayList<>();
            ModeTestCase parentCase = null;
            RatTestCase ratCase = null;
            BandTestCaseXml bandCase = null;
            ChannelCase channelCase = null;

            parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // A new TestCase replaces any unclosed one; duration stays a string here
                        // and is interpreted by ModeTestCase.
                        if (tagName.equalsIgnoreCase("TestCase")) {
                            String mode = parser.getAttributeValue(null, "mode");
                            String duration = parser.getAttributeValue(null, "duration");
                            Log.d(TAG, "Create TestCase mode:"  + mode + ",  duration=" + duration);
                            parentCase = new ModeTestCase(mode, duration, parser);
                        } else if (parentCase != null) {
                            if (tagName.equalsIgnoreCase("RAT")) {
                                String typ = parser.getAttributeValue(null, "name");
                                Log.d(TAG, "create RAT case for " + typ);
                                ratCase = new RatTestCase(typ, parser, parentCase);
                            } else if (ratCase != null) {
                                if (tagName.equalsIgnoreCase("Band")) {
                                    String number = parser.getAttributeValue(null, "number");
                                    String type = parser.getAttributeValue(null, "type");
                                    Log.d(TAG, "create Band case for " + type + ", " + number);
                                    bandCase = new BandTestCaseXml(type, number, parser, ratCase);
                                } else if (bandCase != null) {
                                    if (tagName.equalsIgnoreCase("Channel")) {
                                        String channel = parser.getAttributeValue(null, "type");
                                        Log.d(TAG, "create Channel case for " + channel);
                                        channelCase = new ChannelCase(channel, parser, bandCase);
                                    } else if (channelCase != null) {
                                        if (tagName.equalsIgnoreCase("Antenna")) {
                                            String paIndexStr = parser.getAttributeValue(null, "paIndex");
                                            // nextText reads the element's text and moves to its
                                            // end tag, so Antenna and SubBand never reach the
                                            // END_TAG branch.
                                            String ant = parser.nextText().trim();
                                            Log.d(TAG, "set ant= " + ant + ", paIndex=" + paIndexStr);
                                            channelCase.addAntennas(ant, paIndexStr);
                                        } else if (tagName.equalsIgnoreCase("SubBand")) {
                                            String subBand = parser.nextText().trim();
                                            Log.d(TAG, "set sub= " + subBand);
                                            channelCase.setSubBand(subBand);
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    // Each closing tag hands its finished node to the enclosing node and clears
                    // the variable, so later children are not attached to a closed node.
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("TestCase") &&
                                parentCase != null) {
                            cases.add(parentCase);
                            parentCase = null;
                        } else if (tagName.equalsIgnoreCase("RAT") &&
                                ratCase != null) {
                            if (parentCase != null) {
                                parentCase.addItem(ratCase);
                                ratCase = null;
                            }
                        } else if (tagName.equalsIgnoreCase("Band") &&
                                bandCase != null) {
                            if (ratCase != null) {
                                ratCase.addBand(bandCase);
                                bandCase = null;
                            }
                        } else if (tagName.equalsIgnoreCase("Channel") &&
                                channelCase != null) {
                            if (bandCase != null) {
                                bandCase.addChannel(channelCase);
                                channelCase = null;
                            }
                        }
                        break;

                    default:
                        break;
                }

                eventType = parser.next();
            }

            return cases;
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean loadDefaults() {
        try {
            String fileName = "rftoolkit_default_cases.xml";
            if (isMtk) {
                fileName = "rftoolkit_default_cases_mtk.xml";
            }
            AssetManager assets = context.getAssets();
            InputStream in = assets.open(fileName);

            defaultCases.addAll(parseCases(in));

            in.close();

            Log.d(TAG, "=========== default test cases ==========");
            for (ModeTestCase c : defaultCases) {
                Log.d(TAG, c.toString());
            }

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return true;
    }

    @Override
    protected boolean loadProjects() {
        // The region comes from a system property and is empty when unset, which gives the name
        // proj_cases_.xml.
        String region = SystemProperties.get("ro.vendor.oplus.regionmark", "");
        Log.d(TAG, "loadProjects with region: " + region);
        File file = new File("odm" + File.separator + "etc" + File.separator + "rftoolkit"
                + File.separator + "proj_cases_" + region.toLowerCase() + ".xml");
        try {
            InputStream fis = new FileInputStream(file);

            projectCases.addAll(parseCases(fis));
            fis.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            file = new File("odm" + File.separator + "etc" + File.separator + "rftoolkit"
                    + File.separator + "proj_cases.xml");
            try {
                InputStream fis = new FileInputStream(file);

                projectCases.addAll(parseCases(fis));
                fis.close();
            } catch (IOException e1) {
                Log.e(TAG, e1.toString());
            }
        }

        Log.d(TAG, "=========== projectCases test cases ==========");
        for (ModeTestCase c : projectCases) {
            Log.d(TAG, c.toString());
        }

        return true;
    }


    @Override
    protected boolean loadUser() {
        // A missing user file is logged and leaves userCases empty, so lookups fall through to the
        // project and default layers.
        File file = new File("sdcard" + File.separator + "rftoolkit"
                + File.separator + "user_cases.xml");
        try {
            InputStream fis = new FileInputStream(file);

            userCases.addAll(parseCases(fis));
            fis.close();

            Log.d(TAG, "=========== userCases test cases ==========");
            for (ModeTestCase c : userCases) {
                Log.d(TAG, c.toString());
            }

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return true;
    }

    /**
     * Unselects every entry so findNextUnselected starts again from the first one; recorded
     * results are kept.
     */
    public void resetSelection() {
        for (ChannelMeasurement mc : testCases) {
            mc.enabled = false;
        }
    }

    /**
     * Entries whose last result is PASS stay selected. All others are unselected and lose their
     * last result, so the next round re-runs only those.
     */
    public void resetNonPassing() {
        for (ChannelMeasurement mc : testCases) {
            TestResult r = mc.getLastResult();
            if (r != TestResult.PASS) {
                mc.enabled = false;
                mc.removeLastResult();
            }
        }
    }

    public void logTestCases() {
        Log.d(TAG, "Total test case: " + testCases.size());
        for (ChannelMeasurement mc : testCases) {
            Log.d(TAG, mc.toString());
        }
    }

    /**
     * Counts, and logs, every entry whose last result is anything other than PASS.
     */
    public int countNonPassing() {
        int count = 0;
        for (ChannelMeasurement mc : testCases) {
            TestResult r = mc.getLastResult();
            if (TestResult.PASS != r) {
                count++;
                Log.d(TAG, mc.toString());
            }
        }

        Log.d(TAG, "Total non-passing test case: " + count);

        return count;
    }

    /**
     * Consults only projectCases for the current mode field, so default and user cases never
     * count. Returns false when no project case supports the mode.
     */
    public boolean isSupported(RfOperation operation) {
        boolean found = false;
        ModeTestCase md = findCase(mode, projectCases);

        if (md != null) {
            found |= md.accepts(operation);
        }
        return found;
    }

    /**
     * Returns the first entry in list order that is not enabled, or null when all are enabled or
     * the list is empty.
     */
    public ChannelMeasurement findNextUnselected() {
        ChannelMeasurement ret = null;

        for (ChannelMeasurement meas : testCases) {
            if (!meas.enabled) {
                ret = meas;
                break;
            }
        }

        return ret;
    }

    /**
     * Marks the next free entry as selected and records the given status as its newest result.
     * Returns null when no free entry is left.
     */
    public ChannelMeasurement selectNext(PaResult status) {
        ChannelMeasurement ret = findNextUnselected();

        if (ret != null) {
            ret.enabled = true;
            ret.addResult(status);
        }

        return ret;
    }

    public Iterator<ChannelMeasurement> iterator() {
        return testCases.iterator();
    }

    public int getTestCaseCount() {
        return testCases.size();
    }

    /**
     * Counts entries whose last result is exactly the given value.
     */
    public int countWithResult(TestResult measurementResult) {
        int count = 0;

        for (ChannelMeasurement mc : testCases) {
            if (measurementResult == mc.getLastResult()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Never returns null. A layer is skipped only when it lacks a matching mode, RAT or band. A
     * matched band with no channels returns an empty list and stops the fallback to lower layers.
     */
    public List<ChannelCase> getChannelCases(TestMode mode, RfBand rfBand) {
        NetworkType type = rfBand.getType();

        Log.d(TAG, "==========getChannelCase==========");
        Log.d(TAG, "get tech: " + type
                + ", band: " + rfBand
                + ", mode=" + mode);

        // user cases override project cases, which override the defaults
        List<ChannelCase> result = collectChannels(mode, type, rfBand, userCases, "userCases");
        if (result == null) {
            result = collectChannels(mode, type, rfBand, projectCases, "projectCases");
            if (result == null) {
                result = collectChannels(mode, type, rfBand, defaultCases, "defaultCases");
            }
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Picks the last case supporting the mode, as findCase does, then its RAT for the technology,
     * then the band through findBand. Returns null at the first level that has no match and logs
     * that level with the list name.
     */
    private List<ChannelCase> collectChannels(TestMode mode, NetworkType type, RfBand rfBand, List<ModeTestCase> caseList, String listName) {
        ModeTestCase tc = null;
        List<ChannelCase> result = null;

        if (!caseList.isEmpty()) {
            for (ModeTestCase c : caseList) {
                if (c.supportsMode(mode)) {
                    tc = c;
                }
            }
        }

        if (tc != null) {
            // find RAT within current mode
            RatTestCase ratTestCase = tc.findItem(type);
            if (ratTestCase != null) {
                BandTestCaseXml bandTestCase = ratTestCase.findBand(rfBand);
                if (bandTestCase != null) {
                    result = new ArrayList<>();
                    result.addAll(bandTestCase.getChannels());
                } else {
                    Log.e(TAG, listName + " no suitable Band");
                }
            } else {
                Log.e(TAG, listName + " no suitable RAT");
            }
        } else {
            Log.e(TAG, listName + " no suitable mode");
        }

        return result;
    }
}
