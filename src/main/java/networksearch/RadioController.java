/*
 * Wraps TelephonyManager and a PhoneCommandAdapter for the network-search fragment. Each send
 * method turns its slot argument into a subscription id and forwards the command and reply
 * Message. Service-state changes are passed to one registered listener between startListening and
 * stopListening. Static helpers read a config file to build and broadcast the next test order.
 */
package networksearch;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.telephony.SubscriptionUtils;

public class RadioController {
    private Context context;
    private SearchResultListener commandSender;
    /**
     * Holds at most one listener. setListener replaces it, and service-state callbacks are dropped
     * while it is null.
     */
    private RadioController.ServiceStateListener listener = null;
    private TelephonyManager telephonyManager;
    private static boolean debugEnabled = true;
    /**
     * Forwards each service-state change to the current listener while registered through
     * startListening.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            logStateChange("mPhoneStateListener onServiceStateChanged");
            if (RadioController.this.listener != null) {
                RadioController.this.listener.onServiceStateChanged(serviceState);
            }

        }
    };
    private static void logStateChange(String log) {

        logDebug(log);
    }

    private static Intent buildNextIntent() {
        // Seeds target_jumpto with an empty string, so only that key can be filled from the file.
        // A missing file or empty value yields no intent.
        JSONObject wirelessEvalConfig = new JSONObject(Collections.singletonMap("target_jumpto", ""));
        loadConfigFromFile(wirelessEvalConfig, "/sdcard/wifi_socket_config.ini");
        String targetTestmodeCode = wirelessEvalConfig.optString("target_jumpto", null);
        if (targetTestmodeCode != null && !targetTestmodeCode.isEmpty()) {
            // The trimmed value is wrapped as a dial order; for example, a value of "123 " becomes
            // "*#123#".
            String testmodeCmdOrder = String.format(Locale.US, "*#%s#", new Object[]{targetTestmodeCode.trim()});
            logDebug("next intent order : " + testmodeCmdOrder);
            Intent intent = new Intent("com.oplus.engineermode.EngineerModeMain");
            intent.setPackage("com.oplus.engineermode");
            intent.putExtra("order", testmodeCmdOrder);
            return intent;
        } else {
            return null;
        }
    }
    public static void sendNextIntentBroadcast(Context context) {
        Intent nextIntent = buildNextIntent();
        if (nextIntent != null) {
            // Only receivers holding this permission receive the order.
            context.sendBroadcast(nextIntent, "oplus.permission.safe.radio.MODULE_REG");
        }

    }
    /**
     * Reads key=value lines and overwrites only keys already present in conf; when a key repeats,
     * the last line wins. A missing file leaves conf unchanged, and read errors are logged rather
     * than thrown.
     */
    private static void loadConfigFromFile(JSONObject conf, String path) {
        if (conf != null && path != null) {
            File configFile = new File(path);
            if (configFile.exists()) {
                 BufferedReader br = null;
                try {
                    try {
                        br = new BufferedReader(new FileReader(configFile));
                        String tmp;
                        while((tmp = br.readLine()) != null) {
                            logDebug("read from config : " + tmp);
                            if (tmp.length() > 0 && tmp.contains("=")) {
                                // Splits on every '=', so "key=a=b" stores only "a". A line like
                                // "key=" splits into one part and is skipped.
                                String[] values = tmp.trim().split("=");
                                if (values.length > 1) {
                                    boolean containsKey = conf.has(values[0]);
                                    if (containsKey) {
                                        try {
                                            conf.put(values[0], values[1]);
                                        } catch (JSONException jsonException) {
                                            logDebug(String.format(Locale.US, "save parameter[%s] exception caught", tmp));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException readException) {
                        logDebug("loadConfigFromFile io exception:" + readException.getMessage());
                    }
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException closeException) {
                            logDebug("loadConfigFromFile io close exception :" + closeException.getMessage());
                        }
                    }
                }
            }
        } else {
            logDebug("loadWirelessConfigFromConfigFile invalid parameter");
        }
    }
    private static void logDebug(String log) {

        if (debugEnabled) {
            // Output depends on the static debugEnabled flag, which starts true.
            Log.d("CmccEvaluationOTAPresenter", log);
        }

    }
    public RadioController(Context context) {
        this.context = context;
        // Every command goes through the PhoneCommandAdapter, so the fragment never calls
        // EngineerStsManager directly.
        this.commandSender = new PhoneCommandAdapter();
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void sendRequest(int subId, Message response) {
        this.commandSender.onSimResult(this.toSubscriptionId(subId), response);
    }
    public void sendSlotRequest(int slotId, Message response) {
        // Passes both the raw slot and its subscription id, since the card-type query needs each.
        commandSender.onBandResult(slotId , this.toSubscriptionId(slotId), response);
    }

    public int toSubscriptionId(int subId) {
        int newSubId = SubscriptionUtils.getSubscriptionId(subId);
        // SubscriptionUtils reports Integer.MAX_VALUE when it has no id for the slot. That case
        // falls back to the default subscription.
        return newSubId == Integer.MAX_VALUE ? SubscriptionManager.getDefaultSubscriptionId() : newSubId;
    }
    public boolean isDualSimMode(String simMode) {
        return "dsds".equals(simMode) || "dsda".equals(simMode) || "tsts".equals(simMode);
    }
    public void stopListening() {
        // Flag 0 is PhoneStateListener.LISTEN_NONE, which unregisters the listener.
        this.telephonyManager.listen(this.phoneStateListener, 0);
    }

    public void sendByteCommandToSlot(int slotid, byte mode, Message response) {
        this.commandSender.onModeResult(this.toSubscriptionId(slotid), mode, response);
    }
    // true turns the radio off (airplane mode on)
    public void setRadioPower(boolean power) {
        // The flag is inverted before reaching TelephonyManager, so true switches the radio off
        // and false switches it on.
        this.telephonyManager.setRadioPower(!power);
    }

    public void sendThreeArgCommand(int slot,int action,int option ,Message response){
        this.commandSender.onCellResultIndexed(
                this.toSubscriptionId(slot),action, option, response);
    }

    public void sendOneArgCommand(int slot,int action,Message response){
        this.commandSender.onCellResult(
                this.toSubscriptionId(slot),action,response);
    }

    public void sendTwoArgCommand(int slot,int action,Message response){
        this.commandSender.onSlotResult(
                this.toSubscriptionId(slot),action,response);
    }

    public void setListener(RadioController.ServiceStateListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        // Flag 1 is PhoneStateListener.LISTEN_SERVICE_STATE. TelephonyManager delivers the current
        // state on registration, and later changes follow.
        this.telephonyManager.listen(this.phoneStateListener, 1);
    }

    public interface ServiceStateListener {
        void onServiceStateChanged(ServiceState serviceState);
    }
}
