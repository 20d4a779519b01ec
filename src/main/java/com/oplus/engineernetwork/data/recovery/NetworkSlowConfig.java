/*
 * Holds sixteen tuning values for a slow-network recovery feature and converts them to and from
 * one comma-separated string of sixteen fields in a fixed order. loadFromSystem reads that string
 * through SystemPropertyUtil and falls back to the built-in defaults when it is empty, cannot be
 * read or fails parseConfig. applyConfig validates a config and writes its toConfigString form
 * back. parseFields and toConfigString use the same field order, so a string written by
 * applyConfig parses back into equal values.
 */
package com.oplus.engineernetwork.data.recovery;

import android.content.Context;
import android.telephony.Rlog;
import android.text.TextUtils;

import util.SystemPropertyUtil;

public class NetworkSlowConfig {

    public static final String TAG = "OplusNetworkSlowConfig";

    /**
     * These initializers match the default string parsed by the constructor, which overwrites
     * them, so a default changed here alone has no effect.
     */
    protected boolean enabled = true;
    protected long checkInterval = 3;
    protected long slowCountThreshold = 2;
    protected long scoreThresholdHigh = 80;
    protected long scoreThresholdLow = 60;
    protected long effectInterval = 3600;
    protected long actionTimeout = 60;
    protected long maxActionCount = 10;
    protected long ipRxSpeedMinThreshold =0;
    protected long ipTxSpeedMinThreshold =100;
    protected long ipRxSpeedMaxThreshold =15000;
    protected long ipTxSpeedMaxThreshold =15000;
    protected boolean rm5gNrEnable = true;
    protected boolean close5gEnable = true;
    protected boolean cleanUpConnectionEnable = false;
    protected boolean closeSaEnable = true;


    public NetworkSlowConfig() {
        // The defaults go through the same parser as stored strings, so their order is the order
        // of parseFields: for example the second item "3" becomes checkInterval 3, and the
        // thirteenth item "1" turns rm5gNrEnable on.
        parseFields(this,
                "1" + "," +
                "3" + "," +
                "2" + "," +
                "80" + "," +
                "60" + "," +
                "3600" + "," +
                "60" + "," +
                "10" + "," +
                "0" + "," +
                "100" + "," +
                "15000" + "," +
                "15000" + "," +
                "1" + "," +
                "1" + "," +
                "0" + "," +
                "1");
    }

    /**
     * Never returns null: the parsed config is returned only when the stored string passes
     * parseConfig, otherwise the defaults built first are returned, and those pass isConfigValid.
     */
    public static NetworkSlowConfig loadFromSystem(Context ctx) {

        // Start with default config
        NetworkSlowConfig config = new NetworkSlowConfig();
        try {
            String configInfo = SystemPropertyUtil.readSystemConfig(ctx);

            // Parse the read info if not empty
            // otherwise return config with default values
            if (!TextUtils.isEmpty(configInfo)) {
                NetworkSlowConfig tempConfig = parseConfig(configInfo);
                if (tempConfig != null){
                    return tempConfig;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Rlog.e(TAG, "getSystemConfig failed!" + e.getMessage());
        }
        return config;
    }

    /**
     * Returns null instead of throwing when the string has fewer than sixteen fields, has a field
     * that is not a whole number, or has values that fail isConfigValid; fields after the
     * sixteenth are ignored.
     */
    public static NetworkSlowConfig parseConfig(String configStr) {
        try {
            NetworkSlowConfig config = new NetworkSlowConfig();
            parseFields(config, configStr);
            if (!config.isConfigValid()) {
                throw new Exception(TAG + " config invalid!" + config);
            }
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            Rlog.e(TAG, "parseConfig failed" + e.getMessage());
            return null;
        }
    }


    /**
     * Booleans are true only for the value 1, so both "2" and "0" give false, and an empty field
     * such as the middle one in "1,,3" fails to parse. Fields are assigned in order, so a failure
     * partway leaves the object half updated; parseConfig discards such an object.
     */
    private static void parseFields(NetworkSlowConfig config, String configStr) {
        String[] fields = configStr.split(",");
        config.enabled = Integer.parseInt(fields[0]) == 1;
        config.checkInterval = Long.parseLong(fields[1]);
        config.slowCountThreshold = Long.parseLong(fields[2]);
        config.scoreThresholdHigh = Long.parseLong(fields[3]);
        config.scoreThresholdLow = Long.parseLong(fields[4]);
        config.effectInterval = Long.parseLong(fields[5]);
        config.actionTimeout = Long.parseLong(fields[6]);
        config.maxActionCount = Long.parseLong(fields[7]);
        config.ipRxSpeedMinThreshold = Long.parseLong(fields[8]);
        config.ipTxSpeedMinThreshold = Long.parseLong(fields[9]);
        config.ipRxSpeedMaxThreshold = Long.parseLong(fields[10]);
        config.ipTxSpeedMaxThreshold = Long.parseLong(fields[11]);
        config.rm5gNrEnable = Long.parseLong(fields[12]) == 1;
        config.close5gEnable = Long.parseLong(fields[13]) == 1;
        config.cleanUpConnectionEnable = Long.parseLong(fields[14]) == 1;
        config.closeSaEnable = Long.parseLong(fields[15]) == 1;
    }

    /**
     * Refuses to write an invalid config and returns false; otherwise it returns whatever
     * writeSystemConfig reports.
     */
    public static boolean applyConfig(Context ctx, NetworkSlowConfig config) {
        if (!config.isConfigValid()) {
            Rlog.d(TAG, "setNewConfig: config invalid!" + config);
            return false;
        }

        String toConfigStr = config.toConfigString();
        Rlog.d(TAG, "setNewConfig: toConfigStr:" + toConfigStr.toString());

        return SystemPropertyUtil.writeSystemConfig(ctx, toConfigStr);
    }

    /**
     * Both score thresholds must lie in 0..100 inclusive and the receive speed minimum may be 0,
     * while all other numeric values must be positive; the four boolean flags are not checked.
     */
    public boolean isConfigValid() {
        if (checkInterval <= 0 || slowCountThreshold <= 0
                || scoreThresholdHigh < 0 || scoreThresholdHigh > 100
                || scoreThresholdLow < 0 || scoreThresholdLow > 100
                || effectInterval <= 0 || actionTimeout <= 0 || maxActionCount <= 0
                || ipRxSpeedMinThreshold < 0 || ipTxSpeedMinThreshold <= 0
                || ipRxSpeedMaxThreshold <= 0 || ipTxSpeedMaxThreshold <= 0) {

            Rlog.d(TAG, "isConfigValid failed!");
            return false;
        }

        return true;
    }

    /**
     * Booleans are written as 1 or 0 so the result reads back through parseFields; the defaults
     * give "1,3,2,80,60,3600,60,10,0,100,15000,15000,1,1,0,1".
     */
    public String toConfigString() {
        return "" + (enabled ? 1:0) + ","
                + checkInterval + ","
                + slowCountThreshold + ","
                + scoreThresholdHigh + ","
                + scoreThresholdLow + ","
                + effectInterval + ","
                + actionTimeout + ","
                + maxActionCount + ","
                + ipRxSpeedMinThreshold + ","
                + ipTxSpeedMinThreshold + ","
                + ipRxSpeedMaxThreshold + ","
                + ipTxSpeedMaxThreshold + ","
                + (rm5gNrEnable?1:0) + ","
                + (close5gEnable?1:0) + ","
                + (cleanUpConnectionEnable?1:0) + ","
                + (closeSaEnable?1:0) ;
    }

    /**
     * Used in log messages; its labels differ from the field names and its output is not the
     * storage format.
     */
    @Override
    public String toString() {
        return "OplusNetworkSlowConfig{" +
                "mEnable=" + enabled +
                ", mCheckIntvl=" + checkInterval +
                ", mSlowCountTh=" + slowCountThreshold +
                ", mScoreThHigh=" + scoreThresholdHigh +
                ", mScoreThLow=" + scoreThresholdLow +
                ", mEffectInterval=" + effectInterval +
                ", mActionTimeout=" + actionTimeout +
                ", mMaxActionCount=" + maxActionCount +
                ", mIpRxSpeedMinTh=" + ipRxSpeedMinThreshold +
                ", mIpTxSpeedMinTh=" + ipTxSpeedMinThreshold +
                ", mIpRxSpeedMaxTh=" + ipRxSpeedMaxThreshold +
                ", mIpTxSpeedMaxTh=" + ipTxSpeedMaxThreshold +
                ", mRm5gNrEnable=" + rm5gNrEnable +
                ", mClose5gEnable=" + close5gEnable +
                ", mCleanUpConnectionEnable=" + cleanUpConnectionEnable +
                ", mCloseSaEnable=" + closeSaEnable +
                '}';
    }


}
