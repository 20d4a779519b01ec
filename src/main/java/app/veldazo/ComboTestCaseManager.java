/*
 * Singleton configuration manager for combo test cases, read from a project XML file and a user
 * XML file into per-mode definitions. buildCases then chooses the definition for one test mode,
 * preferring user over project. It keeps only the combos whose every channel passes ChannelManager
 * matching, filling their parameters and duration on the way. The resulting testCases list is then
 * consumed in order by acquireCase, which uses each combo's ready flag as a taken marker and
 * records results on its items. The reset and count methods read or clear those flags and last
 * results between runs.
 */
package app.veldazo;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;
import com.oplus.engineernetwork.rf.rftoolkit.PriorityLevel;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import com.oplus.engineernetwork.rf.rftoolkit.TestResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ComboTestCaseManager extends CommonCfgManager {
    private static final String TAG = "ComboTestCaseManager";
    /**
     * Created lazily by getInstance; the context given on the first call is the one kept.
     */
    private static ComboTestCaseManager instance = null;
    /**
     * Combos accepted by the last buildCases, in definition order; ready marks a combo already
     * handed out by acquireCase.
     */
    private ArrayList<ComboConfig> testCases = new ArrayList<ComboConfig>();
    /**
     * Filled by loadUser; buildCases searches this list before projectCases.
     */
    private ArrayList<ModeComboTestCase> userCases = new ArrayList<>();
    private ArrayList<ModeComboTestCase> projectCases = new ArrayList<>();

    private ComboTestCaseManager(Context context) {
        super(context, TAG);
    }

    /**
     * Scans the whole list without stopping, so when several definitions support the mode the last
     * one in list order wins; a null list or no match gives null.
     */
    private ModeComboTestCase findMatchingCase(TestMode mode, ArrayList<ModeComboTestCase> cases) {
        ModeComboTestCase result = null;
        if (cases != null) {
            for (ModeComboTestCase item : cases) {
                if (item.supportsMode(mode)) {
                    result = item;
                }
            }
        }
        return result;
    }

    /**
     * The first call builds the instance and triggers loading through the inherited startLoading;
     * later calls ignore their context argument.
     */
    public static ComboTestCaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ComboTestCaseManager(context);
            instance.startLoading();
        }
        return instance;
    }

    /**
     * Nesting TestCase > Combo > Band > Channel is tracked with one open element per level. A
     * child start tag is ignored unless its parents are open, and each element joins its parent
     * only at its own end tag.
     */
    private List<ModeComboTestCase> parseCases(InputStream is) {
        List<ModeComboTestCase> cases = new ArrayList<>();
        try {
            XmlPullParser parser=Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is,null);

            int eventType = parser.getEventType();

            ModeComboTestCase casexml = null;
            ComboTestCase comboxml = null;
            BandTestCase bandxml = null;
            while (eventType!= XmlPullParser.END_DOCUMENT){
                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName=parser.getName();
                        if(tagName.equalsIgnoreCase("TestCase")){
                            String mode = parser.getAttributeValue(null, "mode");
                            String duration = parser.getAttributeValue(null, "duration");
                            casexml = new ModeComboTestCase(mode, duration, parser);
                        } else if (casexml != null && tagName.equalsIgnoreCase("Combo")) {
                            comboxml = new ComboTestCase();
                        } else if(casexml != null && comboxml != null && tagName.equalsIgnoreCase("Band")) {
                            String number = parser.getAttributeValue(null, "number");
                            String rat = parser.getAttributeValue(null, "rat");
                            // The Band keeps its rat and number attributes; Channel tags met while
                            // it is open are added to it directly.
                            bandxml = new BandTestCase(rat, number);
                        } else if(casexml != null && comboxml != null && bandxml !=null && tagName.equalsIgnoreCase("Channel")) {
                            String type = parser.getAttributeValue(null, "type");
                            bandxml.addChannel(new ChannelCase(type));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName=parser.getName();
                        if(tagName.equalsIgnoreCase("TestCase") && casexml != null) {
                            cases.add(casexml);
                            casexml = null;
                        } else if(tagName.equalsIgnoreCase("Combo") && comboxml != null) {
                            if (casexml != null) {
                                casexml.addCombo(comboxml);
                                comboxml = null;
                            }
                        } else if(tagName.equalsIgnoreCase("Band") && bandxml != null && comboxml != null) {
                            comboxml.addItem(bandxml);
                            bandxml = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return cases;
    }

    @Override
    protected boolean loadDefaults() {
        return true;
    }

    @Override
    protected boolean loadProjects() {
        // The relative path is resolved against the process working directory; a missing file ends
        // in the IOException catch, leaving projectCases empty.
        File projCfgFile = new File("odm" + File.separator + "etc" + File.separator + "rftoolkit" + File.separator + "proj_combocases.xml");
        try {
            FileInputStream is = new FileInputStream(projCfgFile);
            projectCases.addAll(parseCases(is));
            is.close();
            Log.d(TAG, "=========== project combo test cases ==========");
            for(ModeComboTestCase item : projectCases) {
                Log.d(TAG, item.toString());
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return true;
    }

    @Override
    protected boolean loadUser() {
        // Same handling as loadProjects, for the user file under sdcard; a missing file leaves
        // userCases empty.
        File projCfgFile = new File("sdcard" + File.separator + "rftoolkit" + File.separator + "user_combocases.xml");
        try {
            FileInputStream is = new FileInputStream(projCfgFile);
            userCases.addAll(parseCases(is));
            is.close();
            Log.d(TAG, "=========== user combo test cases ==========");
            for(ModeComboTestCase item : userCases) {
                Log.d(TAG, item.toString());
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * Clears every ready flag so findFreeCase can hand each combo out again; recorded results are
     * kept.
     */
    public void resetSelection() {
        for(ComboConfig casei : testCases) {
            casei.ready = false;
        }
    }

    /**
     * A combo counts as passing only when the last result of each item is PASS. Otherwise it is
     * freed and the last result of every item is removed, so a rerun records in its place. A combo
     * with getCount() of zero keeps ok true and is left alone.
     */
    public void resetFailingCases() {
        for(ComboConfig casei : testCases) {
            boolean ok = true;
            for(int i=0; i < casei.getCount(); i++) {
                if(casei.items.get(i).getLastResult() != TestResult.PASS) {
                    ok = false;
                    break;
                }
            }
            if (!ok) {
                casei.ready = false;
                for(int i=0; i < casei.getCount(); i++) {
                    casei.items.get(i).removeLastResult();
                }
            }
        }
    }

    public void logCases() {
        int count = testCases.size();
        Log.d(TAG, "Total test case: " + count);
        for(ComboConfig casei : testCases) {
            Log.d(TAG, casei.toString());
        }
    }

    /**
     * Counts combos, not items: break stops at the first non-PASS item, so items [PASS, FAIL] and
     * [PASS, PASS] give 1.
     */
    public int countNonPassing() {
        int cnt = 0;
        for(ComboConfig casei : testCases) {
            for(int i=0; i < casei.getCount(); i++) {
                if(casei.items.get(i).getLastResult() != TestResult.PASS) {
                    cnt++;
                    break;
                }
            }
        }
        Log.d(TAG, "Total non-passing test case: " + cnt);
        return cnt;
    }

    /**
     * Returns the first combo in build order whose ready flag is false, or null once all have been
     * acquired.
     */
    public ComboConfig findFreeCase() {
        ComboConfig r = null;
        for(ComboConfig casei : testCases) {
            if(!casei.ready) {
                r = casei;
                break;
            }
        }
        return r;
    }

    /**
     * Marks the free combo taken and gives item i the result arr.get(i). With 3 items and 2
     * results, items 0 and 1 get one each and item 2 none; surplus results are ignored. Returns
     * null and touches nothing when no combo is free.
     */
    public ComboConfig acquireCase(ArrayList<PaResult> arr) {
        ComboConfig r = findFreeCase();
        if(r != null) {
            r.ready = true;
            for(int i=0; i<r.getCount(); i++) {
                if(i < arr.size()) {
                    r.items.get(i).addResult(arr.get(i));
                }
            }
        }
        return r;
    }

    public int caseCount() {
        return testCases.size();
    }

    /**
     * A combo is counted once if any item's last result equals result, so items [PASS, FAIL] add
     * one to both the PASS count and the FAIL count.
     */
    public int countWithResult(TestResult result) {
        int count = 0;
        for(ComboConfig casei : testCases) {
            for(int i=0; i < casei.getCount(); i++) {
                if(casei.items.get(i).getLastResult() == result) {
                    count ++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Rebuilds testCases from scratch. When neither user nor project definitions support the mode,
     * the list stays empty and logCases is not called. A positive duration in the definition
     * overrides the duration argument.
     */
    public void buildCases(ChannelManager channels, ParamManager params, TestMode mode, int duration) {
        testCases.clear();
        ModeComboTestCase modeCases = findMatchingCase(mode, userCases);
        if (modeCases == null) {
            modeCases = findMatchingCase(mode, projectCases);
        }
        if (modeCases == null) {
            return;
        }
        if (modeCases.duration > 0) {
            duration = modeCases.duration;
        }
        for(ComboConfig caseData : modeCases.getTestCases()) {
            Log.d(TAG, "candidata case = " + caseData);
            ComboConfig matching = null;
            // a combo is dropped as soon as one of its channels does not match
            for(ChannelMeasurement casei : caseData.items) {
                // Parameters at ORDINARY priority and the duration are written onto casei itself,
                // the measurement held in the parsed definition.
                if (channels.matchAndLog(casei)) {
                    params.applyParams(casei, PriorityLevel.ORDINARY);
                    casei.duration = duration;
                    if (matching == null) {
                        // The first matching channel seeds the combo; later matches are appended
                        // in definition order.
                        matching = new ComboConfig(casei);
                    } else {
                        matching.items.add(casei);
                    }
                } else {
                    matching = null;
                    break;
                }
            }
            // Only fully matched combos are kept; a combo with no items leaves matching null and
            // is never added.
            if (matching != null) {
                testCases.add(matching);
            }
        }
        logCases();
    }
}
