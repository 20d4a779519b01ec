/*
 * Singleton loader of RAT-specific parameter sets. Default, high-temperature and low-temperature
 * sets come from app assets, with further sets from a project file and a user file. applyParams
 * resolves each name in ChannelMeasurement.PARAM_NAMES through these sets in priority order and
 * writes the first value found onto the measurement. All lists are filled only by the load hooks
 * and are read afterwards.
 */
package app.veldazo;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;
import com.oplus.engineernetwork.rf.rftoolkit.Level;
import com.oplus.engineernetwork.rf.rftoolkit.PriorityLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ParamManager extends CommonCfgManager {

    private static final String TAG = "ParamManager";

    private static ParamManager instance = null;

    /**
     * Searched last in applyParams, and the only set queried with exceptFallback true.
     */
    private List<RatSpecParam> defaultParams = new ArrayList<RatSpecParam>();
    private List<RatSpecParam> userParams = new ArrayList<RatSpecParam>();
    private List<RatSpecParam> projectParams = new ArrayList<RatSpecParam>();
    /**
     * Tried first, before user, only for PriorityLevel.HIGH; lowTempParams plays the same role for
     * LOW.
     */
    private List<RatSpecParam> highTempParams = new ArrayList<RatSpecParam>();
    private List<RatSpecParam> lowTempParams = new ArrayList<RatSpecParam>();

    private ParamManager(Context context) {
        super(context, TAG);
    }

    /**
     * Every entry whose spec equals the band's type is evaluated and the last one's result is kept
     * even when null. A later same-type entry with no value therefore hides an earlier entry's
     * value.
     */
    private TextValue findParam(List<RatSpecParam> params, String name, RfBand band, Level level, boolean exceptFallback) {
        TextValue v = null;
        for(RatSpecParam item : params) {
            if (item.getSpec() == band.getType()) {
                v = item.evaluate(name, band, level, exceptFallback);
            }
        }
        return v;
    }

    public static ParamManager getInstance(Context context) {
        if (instance == null) {
            instance = new ParamManager(context);
            instance.startLoading();
        }
        return instance;
    }

    /**
     * Any exception, a missing asset or the RuntimeException from parseParams, is logged and
     * leaves the list empty, so one bad asset does not stop the other two from loading.
     */
    private List<RatSpecParam> loadAssetParams(String fileName, Context context) {

        List<RatSpecParam> params = new ArrayList<RatSpecParam>();
        try
        {
            InputStream is = context.getAssets().open(fileName);
            params.addAll(parseParams(is));
            is.close();
            // The header line is logged only when the file yielded at least one entry.
            if(params.size()>0){
                RfLogger.logDebug(TAG, "Loaded  "+ fileName +" -> ");
            }

            for(RatSpecParam item : params) {
                RfLogger.logDebug(TAG, "  " + item.toString());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        return params;
    }

    /**
     * Nesting RAT > GeneralConfig > Band > Channel is tracked with one open element per level. Any
     * exception, including malformed XML, is rethrown as RuntimeException for the caller's catch.
     */
    private List<RatSpecParam> parseParams(InputStream is) {
        List<RatSpecParam> params = new ArrayList<RatSpecParam>();

        try {
            XmlPullParser parser=Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is,null);

            int eventType = parser.getEventType();

            RatSpecParam paramxml = null;
            GeneralParams generalxml = null;
            BandSpecParam bandxml = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName=parser.getName();
                        if(tagName.equalsIgnoreCase("RAT")){
                            paramxml = new RatSpecParam(parser.getAttributeValue(null, "name"));
                        }else if(paramxml!=null&&tagName.equalsIgnoreCase("GeneralConfig")){
                            generalxml = new GeneralParams(parser.getAttributeValue(null, "name"));
                        }else if(paramxml!=null&&bandxml==null&&generalxml!=null&&tagName.equalsIgnoreCase("Band")){
                            bandxml = new BandSpecParam(parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "number"));
                        }else if(paramxml!=null&&tagName.equalsIgnoreCase("default")){
                            if(bandxml!=null){
                                // nextText leaves the parser on this element's end tag, which the
                                // following next() steps past, so default and Channel end tags
                                // never reach the END_TAG branch.
                                bandxml.setValue(parser.nextText().trim());
                            }else if (generalxml!=null){
                                generalxml.setValue(parser.nextText().trim());
                            }
                        }else if(paramxml!=null&&bandxml!=null&&tagName.equalsIgnoreCase("Channel")){
                            String type = parser.getAttributeValue(null, "type");
                            // A Channel with a missing or empty type is logged and skipped; its
                            // text is left to the parser's normal walk.
                            if(type!=null && !type.isEmpty()){
                                ChannelSpecParam channel = new ChannelSpecParam(type);
                                channel.setValue(parser.nextText().trim());
                                bandxml.addEntry(channel);
                            }else{
                                Log.e(TAG, "unexpected Channel tag");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName=parser.getName();
                        // Each element joins its parent at its own end tag, so a RAT is added to
                        // params once closed, with its GeneralConfigs attached.
                        if(tagName.equalsIgnoreCase("RAT")&&paramxml!=null){
                            params.add(paramxml);
                            paramxml=null;
                        }else if(tagName.equalsIgnoreCase("GeneralConfig")&&generalxml!=null&&paramxml!=null){
                            paramxml.addItem(generalxml);
                            generalxml=null;
                        }else if(tagName.equalsIgnoreCase("Band")&&bandxml!=null&&generalxml!=null){
                            generalxml.addItem(bandxml);
                            bandxml=null;
                        }
                        break;
                    default:
                        break;
                }
                eventType=parser.next();

            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return params;
    }

    @Override
    protected boolean loadDefaults() {

        Log.d(TAG, "load default parameters ...");

        defaultParams.addAll(loadAssetParams("rftoolkit_default_param.xml", context));
        highTempParams.addAll(loadAssetParams("rftoolkit_default_param_hightemp.xml", context));
        lowTempParams.addAll(loadAssetParams("rftoolkit_default_param_lowtemp.xml", context));
        return true;
    }

    @Override
    protected boolean loadProjects() {

        // Relative path resolved against the working directory; a missing file or parse failure is
        // logged and projectParams stays empty.
        File projCfgFile = new File("odm" + File.separator + "etc" + File.separator + "rftoolkit" + File.separator + "proj_param.xml");
        try
        {
            FileInputStream is = new FileInputStream(projCfgFile);
            projectParams.addAll(parseParams(is));
            is.close();
            for(RatSpecParam item : projectParams) {
                RfLogger.logDebug(TAG, "Loaded project -> " + item.toString());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        return true;
    }

    @Override
    protected boolean loadUser() {

        // Same handling for the user file under sdcard; failure leaves userParams empty.
        File projCfgFile = new File("sdcard" + File.separator + "rftoolkit" + File.separator + "user_param.xml");
        try
        {
            FileInputStream is = new FileInputStream(projCfgFile);
            userParams.addAll(parseParams(is));
            is.close();
            for(RatSpecParam item : userParams) {
                RfLogger.logDebug(TAG, "Loaded user -> " + item.toString());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        return true;
    }

    /**
     * For each parameter name, HIGH or LOW first tries the matching temperature set, while any
     * other priority goes straight on. Then come user, project and finally defaults, and the first
     * non-null value is set. For example, with HIGH and no high-temperature entry for the band's
     * type, a user entry supplies the value and that match is logged.
     */
    public void applyParams(ChannelMeasurement caseData, PriorityLevel priority) {
        for(String key : ChannelMeasurement.PARAM_NAMES) {
            TextValue v = null;
            if (priority == PriorityLevel.HIGH) {
                v = findParam(highTempParams, key, caseData.getBand(), caseData.getCarrierType(), false);
            } else if (priority == PriorityLevel.LOW) {
                v = findParam(lowTempParams, key,caseData.getBand(), caseData.getCarrierType(), false);
            }
            if (v == null) {
                v = findParam(userParams, key, caseData.getBand(), caseData.getCarrierType(), false);
                if (v == null) {
                    v = findParam(projectParams, key, caseData.getBand(), caseData.getCarrierType(), false);
                    if (v == null) {
                        v = findParam(defaultParams, key, caseData.getBand(), caseData.getCarrierType(), true);
                    }
                } else {
                    Log.d(TAG, "match user param :" + key + " = " + v.getValue() + " for case=" + caseData);
                }
            }
            // An unresolved name leaves whatever value the measurement already held for it.
            if (v != null) {
                caseData.setParameter(key, v);
            } else {
                Log.d(TAG, "do not match param(" + key + ") for :" + caseData);
            }
        }
    }
}
