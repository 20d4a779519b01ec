/*
 * Reads stamp records from a content provider to judge which RF bands have PA data. When useMtk is
 * set, each record only marks LTE or SUB6 as present, based on text in its content field.
 * Otherwise each record's JSON keys are parsed into per-band OK and error counts. initLoop runs
 * whichever loader applies, and hasData and isBandOk then read the resulting state. In CLSS mode,
 * which dispatchWithMode sets, both readers return true at once. The loaders and dispatchWithMode
 * are synchronized on the instance; the readers are not.
 */
package app.veldazo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import radio.util.NetworkType;
import util.SystemPropertyUtil;
import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;

public class PaStampManager extends CommonCfgManager {

    private final static String TAG = "PAStampManger";

    private static PaStampManager instance = null;
    /**
     * Fixed once at class load, so the choice of loader and reader path never changes at runtime.
     */
    private final static boolean useMtk = SystemPropertyUtil.isMtkPlatform();

    private ArrayList<NetworkType> supportedRats = new ArrayList<>();
    /**
     * Filled only by recordErrorCode on the path where useMtk is false.
     */
    private HashMap<RfBand, ErrorStats> errorStats = new HashMap<>();
    private TestMode mode = TestMode.Diagnostic;

    class ErrorStats {
        public int okCount = 0;
        public int errCount = 0;

        /**
         * Ten or fewer errors never count as high. Otherwise the rounded percentage must exceed
         * 80: 12 errors and 3 OK gives 80, so false; 20 errors and 2 OK gives 91, so true.
         */
        public boolean isErrorRateHigh() {
            if (errCount <= 10) {
                return false;
            }

            int errRate = Math.round(errCount / (float) (errCount + okCount) * 100);
            Log.d(TAG, "error rate = " + errRate);
            return errRate > 80;
        }

        public String toString() {
            return "FBRx OK=" + okCount + " Err=" + errCount;
        }
    }

    private PaStampManager(Context context) {
        super(context, TAG);
    }

    public static PaStampManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaStampManager(context);
        }
        return instance;
    }

    private static final String[] COLUMNS = {
            "timestamp",
            "dayno",
            "otaversion",
            "hour",
            "eventid",
            "logmap"
    };

    private void recordErrorCode(String key, String value) {
        // The groups are the error code digits, L or N for the RAT, and the band digits after a
        // run of non-digits; "ErrCode2Cnt4L_B3" yields code 2, LTE, band 3. find() lets the
        // pattern match anywhere in the key.
        Pattern p = Pattern.compile("ErrCode(\\d+)Cnt4([LN])[^0-9]+([0-9]+)");
        Matcher m = p.matcher(key);
        if (m.find()) {

            NetworkType rat = NetworkType.UNKNOWN;
            if ("L".equals(m.group(2))) {
                rat = NetworkType.LTE;

            } else if ("N".equals(m.group(2))) {
                rat = NetworkType.SUB6;
            }

            int band = 0;
            try {
                // A band that does not parse, such as one too long for an int, stays 0, and the
                // key is then ignored.
                band = Integer.parseInt(Objects.requireNonNull(m.group(3)));

            } catch (NumberFormatException ex) {
            }

            if (rat != NetworkType.UNKNOWN && band != 0) {

                RfBand rfb = new RfBand(rat, band);
                int cnt = 0;
                try {
                    // A count that does not parse adds 0, but the band still gets a stats entry
                    // and a log line.
                    cnt = Integer.parseInt(value);

                } catch (NumberFormatException ex) {
                }

                if (!errorStats.containsKey(rfb)) {
                    errorStats.put(rfb, new ErrorStats());
                }
                ErrorStats stats = errorStats.get(rfb);
                if (stats != null) {
                    // Only code 0 adds to the OK count and only code 2 adds to the error count;
                    // other codes create the entry without changing it.
                    if ("0".equals(m.group(1))) {
                        stats.okCount += cnt;

                    } else if ("2".equals(m.group(1))) {
                        stats.errCount += cnt;
                    }
                    Log.e(TAG, "add error code " + m.group(1) + " " + cnt + " times for " + rfb);
                }
            }
        }
    }

    /**
     * Rows come in ascending dayno order. A row without the logmap column is neither parsed nor
     * counted, and a row with bad JSON or no content key is logged and skipped.
     */
    synchronized private void loadMtkRecords() {
        supportedRats.clear();
        int recordsNum = 0;
        Uri uri = Uri.parse("content://SystemStampDbProvider/systemstamp");
        String whereClause = " eventid=? ";
        String[] whereArgs = {"053301"};
        String orderBy = "dayno" + " asc";
        Cursor cursor = context.getContentResolver().query(uri, COLUMNS,
                whereClause, whereArgs, orderBy);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                try {
                    int num = cursor.getColumnIndex(COLUMNS[5]);
                    if (num != -1) {
                        String jsonStr = cursor.getString(num);
                        JSONObject json = new JSONObject(jsonStr);
                        String content = json.getString("content");
                        Log.e(TAG, "content =" + content);
                        NetworkType rat = NetworkType.UNKNOWN;
                        if (content.indexOf("LTE_OCP") > 0) {
                            rat = NetworkType.LTE;
                        } else if (content.indexOf("NR_OCP") > 0) {
                            rat = NetworkType.SUB6;
                        }
                        if (!supportedRats.contains(rat) && rat != NetworkType.UNKNOWN) {
                            supportedRats.add(rat);
                        }
                        recordsNum++;
                    }

                } catch (JSONException ex) {
                    Log.e(TAG, "parser json error, " + ex);
                }
            }
            cursor.close();
        }
        Log.e(TAG, "MTK PA record number = " + recordsNum);
    }

    /**
     * Rows come in descending dayno order. Every key of each row's JSON is passed to
     * recordErrorCode, which ignores keys that do not match its pattern.
     */
    synchronized private void loadRecords() {
        supportedRats.clear();
        Uri uri = Uri.parse("content://SystemStampDbProvider/systemstamp");
        String whereClause = " eventid=? ";
        String[] whereArgs = {"053300"};
        String orderBy = "dayno" + " desc";
        Cursor cursor = context.getContentResolver().query(uri, COLUMNS,
                whereClause, whereArgs, orderBy);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                try {
                    int position = cursor.getColumnIndex(COLUMNS[5]);
                    if (position != -1) {
                        String jsonStr = cursor.getString(position);
                        JSONObject json = new JSONObject(jsonStr);
                        Iterator<String> iter = json.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = json.getString(key);
                            recordErrorCode(key, value);
                        }
                    }

                } catch (JSONException ex) {
                    Log.e(TAG, "parser json error, " + ex);
                }
            }
            cursor.close();
        }
        for (Map.Entry<RfBand, ErrorStats> item : errorStats.entrySet()) {
            Log.e(TAG, " " + item.getKey() + " " + item.getValue());
        }
    }

    @Override
    protected int initLoop() {
        Log.d(TAG, "load stamp db ... ");
        if (useMtk) {
            loadMtkRecords();
        } else {
            loadRecords();
        }
        return 1;
    }


    /**
     * On the useMtk path, data means at least one RAT was seen; otherwise it means at least one
     * band has stats.
     */
    public boolean hasData() {
        if (this.mode == TestMode.CLSS) {
            return true;
        }
        if (useMtk) {
            int size = supportedRats.size();
            return size > 0;
        }
        return errorStats.size() > 0;
    }

    /**
     * On the useMtk path only the band's RAT is checked; otherwise a band with no recorded stats
     * gives false.
     */
    public boolean isBandOk(RfBand band) {
        if (this.mode == TestMode.CLSS) {
            return true;
        }
        if (useMtk) {
            return supportedRats.contains(band.getType());
        }
        ErrorStats stats = errorStats.get(band);
        if (stats != null && stats.isErrorRateHigh()) {
            return true;
        }
        return false;
    }

    /**
     * The mode stays in effect for later hasData and isBandOk calls until another dispatch changes
     * it.
     */
    synchronized public void dispatchWithMode(Message message, TestMode mode) {
        this.mode = mode;
        super.submitMessage(message);
    }
}
