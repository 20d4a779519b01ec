/*
 * Runs an engineer-mode preference screen that sends SAR-related byte commands to the modem
 * through OplusTelephonyManager2 and shows the replies. Each send method puts a byte array under
 * "hookdata" in a Bundle and calls requestForTelephonyEvent with its own event id. Replies come
 * back to telephonyCallback with the same id and update the matching preference. onCreate must
 * load the preferences, look them up and get the manager before onResume runs refreshUi and the
 * MCC and DSI queries, because those use both. lowAntEnabled, upAntEnabled and antLockType are
 * static, so every instance of the activity shares them.
 */
package com.oplus.engineernetwork.rf.sartest.upgrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import java.util.Arrays;

import app.engineer.telephony.OplusTelephonyManager2;

public class OpSarTest extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private static final String TAG = "SarTestMode";
    /**
     * Bundle keys under which onSaveInstanceState stores the two antenna flags and onCreate reads
     * them back.
     */
    private static final String KEY_LOWANT_SAR = "KEY_LOWANT_SAR";
    private static final String KEY_UPANT_SAR = "KEY_UPANT_SAR";

    /**
     * Static, so the value outlives a single activity instance. onCreate resets it from the saved
     * state, or to false when there is none.
     */
    private static boolean lowAntEnabled = false;
    private static boolean upAntEnabled = false;
    /**
     * Message code (2, 3 or 4) picked when an antenna-lock dialog opens. The dialog's Apply button
     * reads it back through getAntLockType, and messageHandler switches on it.
     */
    private static int antLockType = 0;
    private CheckBoxPreference sarTestModePref;
    private CheckBoxPreference lowAntPref;
    private CheckBoxPreference upAntPref;
    private CheckBoxPreference sarSensorPref;
    private CheckBoxPreference otaSwitchPref;
    private CheckBoxPreference speakerSwitchPref;
    private Preference ltePref;
    private Preference nrPref;
    private Preference caPref;
    private Preference mccPref;
    private Preference dsiPref;
    private Preference sarVersionPref;
    /**
     * Holds the checkbox state from just before a 5025 report, so that a report value other than 0
     * or 1 can put the checkbox back.
     */
    private boolean sarSensorChecked = false;
    private boolean otaSwitchChecked = false;
    private OplusTelephonyManager2 telephonyManager;
    /**
     * These three fields are reassigned to the views of each newly opened antenna-lock dialog, so
     * messageHandler always parses the dialog opened last.
     */
    private EditText aclEdit;
    private EditText ant1Edit;
    private EditText ant2Edit;

    /**
     * Sends with id 5025, whose reply sets the sensor checkbox. refreshUi sends {0}, and the click
     * handler sends {1} when the box is checked and {2} when it is cleared.
     */
    private void sendSarSensorCommand(byte[] lock) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", lock);
        telephonyManager.requestForTelephonyEvent(0, 5025, params);
    }

    /**
     * Sends a one-byte DSI value from setDsi with id 5023. The 5023 reply only changes the DSI
     * summary, or its title on -1.
     */
    private void sendDsiCommand(byte[] dsi) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", dsi);
        telephonyManager.requestForTelephonyEvent(0, 5023, params);
    }

    /**
     * Sends the DSI query with id 5024. The 5024 reply writes the joined bytes into the DSI title.
     */
    private void sendDsiQueryCommand(byte[] query) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", query);
        telephonyManager.requestForTelephonyEvent(0, 5024, params);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. Besides the what codes 2, 3 and 4 from the antenna-lock dialog, it also runs the
     * callback reports posted from binder threads. Each code builds a four-byte 5020 command {acl,
     * type, ant1, ant2}, and only the type byte differs: 0x15, 0x14 or 0x16.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            byte acl = 0;
            byte ant1 = 0;
            byte ant2 = 0;
            String temp = null;
            try {
                switch (msg.what) {
                    case 2:
                        temp = aclEdit.getText().toString();
                        // An empty ACL field is sent as 0. The Apply button already refuses empty
                        // ant1 or ant2 fields, so only ACL may be blank here.
                        if (TextUtils.isEmpty(temp)) {
                            acl = 0x00;
                        } else {
                            acl = Byte.parseByte(temp);
                        }
                        ant1 = Byte.parseByte(ant1Edit.getText().toString());
                        ant2 = Byte.parseByte(ant2Edit.getText().toString());
                        Log.d(TAG, "EVENT_CA_ANT_LOCK:" + acl + "," + ant1 + "," + ant2);
                        // Example: ACL blank, ant1 "1", ant2 "3", what 2 gives {0, 0x15, 1, 3}.
                        // Text that is not a number also throws NumberFormatException, and the
                        // catch below drops it in the same way.
                        sendAntLockCommandRaw(new byte[]{acl, 0x15, ant1, ant2});
                        break;
                    case 3:
                        temp = aclEdit.getText().toString();
                        if (TextUtils.isEmpty(temp)) {
                            acl = 0x00;
                        } else {
                            acl = Byte.parseByte(temp);
                        }
                        ant1 = Byte.parseByte(ant1Edit.getText().toString());
                        ant2 = Byte.parseByte(ant2Edit.getText().toString());
                        Log.d(TAG, "EVENT_NSA_ANT_LOCK"+ acl + "," + ant1 + "," + ant2);
                        sendAntLockCommandRaw(new byte[]{acl, 0x14, ant1, ant2});
                        break;
                    case 4:
                        temp = aclEdit.getText().toString();
                        if (TextUtils.isEmpty(temp)) {
                            acl = 0x00;
                        } else {
                            acl = Byte.parseByte(temp);
                        }
                        ant1 = Byte.parseByte(ant1Edit.getText().toString());
                        ant2 = Byte.parseByte(ant2Edit.getText().toString());
                        Log.d(TAG, "EVENT_SA_ANT_LOCK"+ acl + "," + ant1 + "," + ant2);
                        sendAntLockCommandRaw(new byte[]{acl, 0x16, ant1, ant2});
                        break;
                }
            } catch (NumberFormatException e) {
                // A value outside -128..127 is not sent.
                Log.d(TAG, "ant lock input out of range: " + e.getMessage());
            }
        }
    };
    /**
     * Needs initPreferences to have run first, since a preference that was not found is null and
     * would throw here. sarTestModePref gets no listener, because onPreferenceTreeClick handles
     * it.
     */
    private void setPreferenceListeners() {
        lowAntPref.setOnPreferenceClickListener(this);
        upAntPref.setOnPreferenceClickListener(this);
        sarSensorPref.setOnPreferenceClickListener(this);
        otaSwitchPref.setOnPreferenceClickListener(this);
        mccPref.setOnPreferenceClickListener(this);
        ltePref.setOnPreferenceClickListener(this);
        caPref.setOnPreferenceClickListener(this);
        nrPref.setOnPreferenceClickListener(this);
        speakerSwitchPref.setOnPreferenceClickListener(this);
        dsiPref.setOnPreferenceClickListener(this);
    }

    /**
     * A binder stub registered in onCreate and unregistered in onDestroy. It switches on
     * telephonyEventId, which matches the id each send method used. In most cases a first byte of
     * -1 is treated as a failed request.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {

        @Override
        public void onTelephonyEventReport(int eventId, int telephonyEventId, Bundle params) {
            // A report on a binder thread is handed to the main thread, which owns the preferences.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-runs this same method on the main looper, where the looper check passes and
                // the report is processed.
                messageHandler.post(() -> onTelephonyEventReport(eventId, telephonyEventId, params));
                return;
            }
            // Reports that carry no "hookdata" array are ignored.
            byte[] data = params.getByteArray("hookdata");
            if (data == null) {
                return;
            }
            switch (telephonyEventId) {
                case 5020:
                    byte data_0 = data[0];
                    break;
                case 5021:
                    // -1 puts the error title on the MCC entry. Any other value keeps the title
                    // that setMcc already set and marks it as updated.
                    if (data[0] == -1) {
                        mccPref.setTitle(R.string.mcc_error_value);
                        mccPref.setSummary(R.string.mcc_summary);
                    } else {
                        mccPref.setSummary(R.string.mcc_summary_update);
                    }
                    break;
                case 5022:
                    if (data[0] != -1) {
                        // The bytes are joined as decimal digits, so a reply of {4, 6, 0} becomes
                        // the title "460".
                        String mccJson = bytesToString(data);
                        Log.i(TAG, "GET MCC result:" + mccJson);
                        if (mccJson != null && data.length > 0) {
                            mccPref.setTitle(mccJson);
                            mccPref.setSummary(R.string.mcc_summary_update);
                        }
                    }
                    break;
                case 5023:
                    if (data[0] == -1) {
                        dsiPref.setTitle(R.string.dsi_error_value);
                        dsiPref.setSummary(R.string.mcc_summary);
                    } else {
                        dsiPref.setSummary(R.string.mcc_summary_update);
                    }
                    break;
                case 5024:
                    if (data[0] != -1) {
                        String dsiJson = bytesToString(data);
                        Log.i(TAG, "" + dsiJson);
                        if (dsiJson != null && data.length > 0) {
                            dsiPref.setTitle(dsiJson);
                            dsiPref.setSummary(R.string.mcc_summary_update);
                        }
                    }
                    break;
                case 5025:
                    Log.i(TAG, "Sar Sensor State = " + data[0]);
                    // Saves the pre-report state so that the else branch below can restore it when
                    // the modem reports neither 1 nor 0.
                    sarSensorChecked = sarSensorPref.isChecked();
                    if (data[0] == 1) {
                        sarSensorPref.setSummary(R.string.sar_sensor_registered);
                        sarSensorPref.setChecked(true);
                    } else if (data[0] == 0) {
                        sarSensorPref.setSummary(R.string.sar_sensor_release);
                        sarSensorPref.setChecked(false);
                    } else {
                        sarSensorPref.setSummary(R.string.sar_sensor_error);
                        sarSensorPref.setChecked(sarSensorChecked);
                    }
                    break;
                case 5026:
                    // The click handler has already set the on or off summary. This reply only
                    // overwrites it, with the error text, when the first byte is not 1.
                    if (data[0] != 1) {
                        otaSwitchPref.setSummary(R.string.switch_error);
                    }
                    break;
                case 5027:
                    // Reply to the {4} query from refreshUi. Here 1 means off and 0 means on, and
                    // -1 or any other value shows the error text.
                    if (data[0] == -1) {
                        otaSwitchPref.setSummary(R.string.switch_error);
                        otaSwitchPref.setChecked(false);
                    } else {
                        if(data.length <= 0){
                            otaSwitchPref.setSummary(R.string.switch_error);
                            break;
                        }
                        Log.e(TAG, "AP_2_MODEM_SAR_FUC_OPERATOR(poll) lock[0]  " + data[0]);
                        if (data[0] == 1) {
                            otaSwitchPref.setSummary(R.string.switch_off);
                            otaSwitchPref.setChecked(false);
                        } else if (data[0] == 0){
                            otaSwitchPref.setChecked(true);
                            otaSwitchPref.setSummary(R.string.switch_on);
                        }
                        else{
                            otaSwitchPref.setSummary(R.string.switch_error);
                        }
                    }
                    break;
                case 5028:
                    if (data[0] == -1) {
                        Log.e(TAG, "qurey exception ");
                        sarVersionPref.setSummary(R.string.sar_sensor_error);
                    } else {
                        Log.i(TAG, "Sar version: " + bytesToString(data));
                        sarVersionPref.setSummary(bytesToString(data));
                    }
                    // The version entry is disabled after every reply, so it only displays the
                    // text.
                    sarVersionPref.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * Every reply decoder goes through this one entry point to joinBytesToString.
     */
    private static String bytesToString(byte[] data) {
        return joinBytesToString(data);
    }

    /**
     * Appends each byte's signed decimal value with no separator, so {1, -2, 30} becomes "1-230"
     * and digit boundaries cannot be recovered. It returns null for a null or empty array.
     */
    private static String joinBytesToString(byte[] data) {
        String reStr = null;
        if (data != null && data.length >= 1) {
            StringBuffer key = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                key.append(data[i]);
            }
            reStr = key.toString();
        }
        return reStr;
    }

    /**
     * Looks up each entry by key in the resource loaded in onCreate, so it must run after
     * addPreferencesFromResource. findPreference returns null for a key the resource lacks.
     */
    private void initPreferences() {
        sarTestModePref = (CheckBoxPreference) findPreference("sar_test_mode");
        lowAntPref = (CheckBoxPreference) findPreference("");
        upAntPref = (CheckBoxPreference) findPreference("");
        sarSensorPref = (CheckBoxPreference) findPreference("");
        otaSwitchPref = (CheckBoxPreference) findPreference("ota_switch");
        speakerSwitchPref = (CheckBoxPreference) findPreference("speaker_switch");
        ltePref = findPreference("");
        nrPref = findPreference("");
        caPref = findPreference("");
        sarVersionPref = (Preference)findPreference("sar_version");
        mccPref = (Preference)findPreference("");
        dsiPref = (Preference)findPreference("");
    }
    /**
     * Sends the MCC query with id 5022. The 5022 reply replaces the MCC title with the joined
     * bytes.
     */
    private void sendMccQueryCommand(byte[] query) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", query);
        telephonyManager.requestForTelephonyEvent(0, 5022, params);
    }
    /**
     * Sends the three MCC digit bytes from setMcc with id 5021. The 5021 reply confirms the value
     * or sets the error title.
     */
    private void sendMccCommand(byte[] mcc) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", mcc);
        telephonyManager.requestForTelephonyEvent(0, 5021, params);
    }

    /**
     * Sends the switch state query with id 5027. refreshUi sends {4}, and case 5027 in the
     * callback maps the answer onto the switch checkbox.
     */
    private void sendSwitchQueryCommand(byte[] query) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", query);
        telephonyManager.requestForTelephonyEvent(0, 5027, params);
    }

    /**
     * Sends with id 5037 and an empty payload in both speaker states; the state itself is kept in
     * the "gsm.sim.test.speaker" property. No case in telephonyCallback handles 5037, so no reply
     * changes the screen.
     */
    private void sendSpeakerCommand(byte[] query) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", query);
        telephonyManager.requestForTelephonyEvent(0, 5037, params);
    }

    /**
     * Splits the decimal digits into three bytes, padded with zeros on the left. For example, 460
     * gives {4, 6, 0}, 46 gives {0, 4, 6} and 7 gives {0, 0, 7}. Any other length returns null.
     * setMcc only passes 1..999, so only the three padded cases are reached from it.
     */
    private static byte[] mccToBytes(Integer mcc) {
        int length = ((String.valueOf(mcc)).length());
        byte[] bytes = new byte[3];
        switch (length) {
            case 3:
                bytes[0] = (Byte.parseByte(String.valueOf(mcc).substring(0, 1)));
                bytes[1] = (Byte.parseByte(String.valueOf(mcc).substring(1, 2)));
                bytes[2] = (Byte.parseByte(String.valueOf(mcc).substring(2, 3)));
                break;
            case 2:
                bytes[0] = (byte) 0;
                bytes[1] = (Byte.parseByte(String.valueOf(mcc).substring(0, 1)));
                bytes[2] = (Byte.parseByte(String.valueOf(mcc).substring(1, 2)));
                break;
            case 1:
                bytes[0] = (byte) 0;
                bytes[1] = (byte) 0;
                bytes[2] = (Byte.parseByte(String.valueOf(mcc)));
                break;
            default:
                bytes = null;
                break;
        }
        return bytes;
    }

    /**
     * Sends an antenna-lock command with id 5020. The checkbox branches send two bytes, and the
     * dialog path through messageHandler sends four.
     */
    private void sendAntLockCommandRaw(byte[] anctLock) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", anctLock);
        telephonyManager.requestForTelephonyEvent(0, 5020, params);
    }

    /**
     * Sets the fixed summaries and copies the test-mode property and the static antenna flags onto
     * the checkboxes. It then fires the sensor, switch and version queries, whose replies update
     * the screen later through telephonyCallback. Because onResume calls it, it runs on every
     * return to the screen.
     */
    private void refreshUi() {
        String lteFeature = "LTE+LTE";
        String nrFeature = "NR+LTE";
        String caPrompt = "";
        String testModePrompt = "";
        String sarVersion = "";
        // The default "false" applies when the property is unset. Only the exact text "true"
        // counts as on.
        String sarTestMode = SystemProperties.get("persist.radio.testmode", "false");
        caPref.setSummary(caPrompt);
        ltePref.setSummary(lteFeature);
        nrPref.setSummary(nrFeature);

        if (sarTestMode.equals("true")) {
            sarTestModePref.setChecked(true);
            testModePrompt = getString(R.string.sar_on);
            sarTestModePref.setSummary(testModePrompt);
        } else {
            sarTestModePref.setChecked(false);
            testModePrompt = getString(R.string.sar_off);
            sarTestModePref.setSummary(testModePrompt);
        }

        if (lowAntEnabled) {
            lowAntPref.setChecked(true);
            lowAntPref.setSummary(R.string.ant_sar_open);
        } else {
            lowAntPref.setChecked(false);
            lowAntPref.setSummary(R.string.ant_sar_close);
        }

        if (upAntEnabled) {
            upAntPref.setChecked(true);
            upAntPref.setSummary(R.string.ant_sar_open);
        } else {
            upAntPref.setChecked(false);
            upAntPref.setSummary(R.string.ant_sar_close);
        }

        // The sensor query payload is 0. The 5025 reply then sets the checkbox and its summary.
        sendSarSensorCommand(new byte[]{0});
        // The sensor checkbox stays disabled until setMcc receives 777, which enables it again.
        sarSensorPref.setEnabled(false);

        sendSwitchQueryCommand(new byte[]{4});

        // An unset property reads as "0". Any value other than "0" is shown as on.
        String speakerState = SystemProperties.get("gsm.sim.test.speaker",String.valueOf(0));
        if(speakerState.equals("0")){
            speakerSwitchPref.setSummary(R.string.switch_off);
        }else{
            speakerSwitchPref.setSummary(R.string.switch_on);
        }

        // Clears the version text before the query goes out, so stale text is not shown while the
        // 5028 reply is pending.
        sarVersionPref.setSummary(sarVersion);
        sendVersionQueryCommand(new byte[]{0x01});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference resource must be loaded before initPreferences calls findPreference.
        addPreferencesFromResource(R.layout.activity_opls_sar_test);
        // A fresh start without saved state resets the shared static flags to false, even if
        // another instance had set them.
        lowAntEnabled = savedInstanceState != null ? savedInstanceState.getBoolean(KEY_LOWANT_SAR, false) : false;
        upAntEnabled = savedInstanceState != null ? savedInstanceState.getBoolean(KEY_UPANT_SAR, false) : false;
        initPreferences();
        setPreferenceListeners();

        telephonyManager = OplusTelephonyManager2.getInstance(this);
        // Reports are delivered only while this registration lasts, from here until onDestroy.
        telephonyManager.registerCallback(this.getPackageName(), telephonyCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops reports from reaching the callback, and so the preferences of a destroyed
        // activity.
        telephonyManager.unregisterCallback(telephonyCallback);
        Log.d(TAG, "onDestroy");
    }


    /**
     * A CheckBoxPreference toggles itself before this listener runs, so isChecked reads the new
     * state. The result is true only in the MCC dialog branch; every other branch returns false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        boolean handled = false;
        if ("".equals(key)) {
            boolean isLow = lowAntPref.isChecked();
            // Forces this box back to checked, so clicking it cannot clear it. When it was
            // checked, the other antenna box is cleared and {0x00, 0x02} is sent, which keeps the
            // two antenna flags mutually exclusive.
            lowAntPref.setChecked(true);
            if (isLow) {
                lowAntPref.setSummary(R.string.ant_sar_open);
                lowAntEnabled = true;
                // isLow is true here, so this clears the other antenna box.
                upAntPref.setChecked(!isLow);
                upAntEnabled = false;
                upAntPref.setSummary(R.string.ant_sar_close);

                sendAntLockCommandRaw(new byte[]{0x00, 0x02});
            }else {
                lowAntEnabled = false;
            }
        } else if ("".equals(key)) {
            boolean isUp = upAntPref.isChecked();
            // Mirrors the branch above for the other antenna box, sending {0x01, 0x02} and
            // clearing the first box.
            upAntPref.setChecked(true);
            if (isUp) {
                upAntPref.setSummary(R.string.ant_sar_open);
                upAntEnabled = true;
                lowAntPref.setChecked(!isUp);
                lowAntEnabled = false;
                lowAntPref.setSummary(R.string.ant_sar_close);

                sendAntLockCommandRaw(new byte[]{0x01, 0x02});
            }else {
                upAntEnabled = false;
            }
        } else if ("".equals(key)) {
            boolean isSensor = sarSensorPref.isChecked();
            // Keeps the toggled state and sends 1 to register or 2 to release. The 5025 reply then
            // confirms the state, or restores the previous one on an unknown value.
            sarSensorPref.setChecked(isSensor);
            if (isSensor) {
                sarSensorPref.setSummary(R.string.sar_sensor_registered);
                sendSarSensorCommand(new byte[]{1});
            } else {
                sarSensorPref.setSummary(R.string.sar_sensor_release);
                sendSarSensorCommand(new byte[]{2});
            }
        } else if ("ota_switch".equals(key)) {
            otaSwitchChecked = otaSwitchPref.isChecked();
            otaSwitchPref.setChecked(otaSwitchChecked);
            // 0x05 turns the switch on and 0x06 turns it off. The summary is set right away, and
            // only a 5026 reply whose first byte is not 1 replaces it with the error text.
            sendOtaSwitchCommand(new byte[]{(byte)(otaSwitchChecked ? 0x05 : 0x06)});
            otaSwitchPref.setSummary(otaSwitchChecked ? R.string.switch_on : R.string.switch_off);
        } else if ("".equals(key)) {
            // The positive button passes the raw text to setMcc, which does all the validation.
            View viewMCC = LayoutInflater.from(this).inflate(R.layout.layout_opls_sar_set_mcc_dialog, null);
            final EditText mccEdit = (EditText) viewMCC.findViewById(R.id.mcc);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OpSarTest.this);
            dialogBuilder.setTitle(R.string.mcc_dialogTitle).setView(viewMCC).setPositiveButton(R.string.select_state,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String mccString = mccEdit.getText().toString();
                            setMcc(mccString);
                        }
                    }).setNegativeButton(R.string.cancel_state, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            handled = true;
        } else if("speaker_switch".equals(key)){
            boolean speakerSwitchChecked =  speakerSwitchPref.isChecked();
            speakerSwitchPref.setChecked(speakerSwitchChecked);
            if (speakerSwitchChecked){
                // The property keeps the speaker state that refreshUi reads back on the next
                // resume.
                SystemProperties.set("gsm.sim.test.speaker", "1");
                sendSpeakerCommand(new byte[]{});
            }else{
                SystemProperties.set("gsm.sim.test.speaker", "0");
                sendSpeakerCommand(new byte[]{});
            }
        } else if("".equals(key)) {
            View viewDsi = LayoutInflater.from(this).inflate(R.layout.layout_opls_sar_set_dsi_dialog, null);
            final EditText dsiEdit = (EditText) viewDsi.findViewById(R.id.dsi);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OpSarTest.this);
            dialogBuilder.setTitle(R.string.dsi_dialogTitle).setView(viewDsi).setPositiveButton(R.string.select_state,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String dsiString = dsiEdit.getText().toString();
                            setDsi(dsiString);
                        }
                    }).setNegativeButton(R.string.cancel_state, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        }
        return handled;
    }

    /**
     * Test mode is toggled from the system property, not from the checkbox, so the checkbox always
     * follows the stored value. Returning true consumes the click.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("sar_test_mode".equals(preference.getKey())) {
            String sarTestMode = SystemProperties.get("persist.radio.testmode", "false");
            if (sarTestMode.equals("true")) {
                SystemProperties.set("persist.radio.testmode", "false");
                sarTestModePref.setChecked(false);
                sarTestModePref.setSummary(R.string.sar_off);
            } else {
                SystemProperties.set("persist.radio.testmode", "true");
                sarTestModePref.setChecked(true);
                sarTestModePref.setSummary(R.string.sar_on);
            }
            return true;
        }else if("".equals(preference.getKey())
                || "".equals(preference.getKey())
                || "".equals(preference.getKey())){
            String antLockTitle = "";
            View view = LayoutInflater.from(this).inflate(R.layout.layout_opls_sar_ant_lock, null);
            if ("".equals(preference.getKey())) {
                // The values 2, 3 and 4 must match the cases in messageHandler. The value is
                // stored statically so that the Apply listener reads the type of the dialog opened
                // last.
                antLockType = 2;
                antLockTitle = "";
            } else if ("".equals(preference.getKey())) {
                antLockType = 3;
                antLockTitle = "";
            } else if ("".equals(preference.getKey())) {
                antLockType = 4;
                antLockTitle = "";
            }

            // Points the shared fields at this dialog's views so that messageHandler parses them
            // when Apply is pressed.
            aclEdit = (EditText) view.findViewById(R.id.acl);
            ant1Edit = (EditText) view.findViewById(R.id.ant1);
            ant2Edit = (EditText) view.findViewById(R.id.ant2);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OpSarTest.this);
            dialogBuilder.setTitle(antLockTitle).setView(view).setPositiveButton(R.string.select_state,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "onclick apply");
                            // Nothing is sent while ant1 or ant2 is blank. The ACL field may be
                            // left empty, and messageHandler turns it into 0.
                            if (ant1Edit.getText().toString().length() == 0
                                    || ant2Edit.getText().toString().length() == 0) {
                                return;
                            }
                            // Parsing and sending happen on the main looper in messageHandler,
                            // with the what code set to the stored lock type.
                            messageHandler.sendEmptyMessage(getAntLockType());
                            Log.d(TAG, "onclick sendEmptyMessage");
                        }
                    }).setNegativeButton(R.string.cancel_state, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshUi comes first, then the MCC query {0x02} and the DSI query {0x03}. Their replies
        // rewrite the two titles on every resume.
        refreshUi();
        sendMccQueryCommand(new byte[]{0x02});
        sendDsiQueryCommand(new byte[]{0x03});
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the static antenna flags so that a recreated instance can restore them in
        // onCreate.
        outState.putBoolean(KEY_LOWANT_SAR, lowAntEnabled);
        outState.putBoolean(KEY_UPANT_SAR, upAntEnabled);
    }

    /**
     * Sends the version query with id 5028. refreshUi sends {0x01}, and the reply fills the
     * version summary.
     */
    public void sendVersionQueryCommand(byte[] ver) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", ver);
        telephonyManager.requestForTelephonyEvent(0, 5028, params);
    }

    /**
     * Sends the switch on or off byte with id 5026. Only a first reply byte other than 1 changes
     * the summary, to the error text.
     */
    private void sendOtaSwitchCommand(byte[] queryData) {
        Bundle params = new Bundle();
        params.putByteArray("hookdata", queryData);
        telephonyManager.requestForTelephonyEvent(0, 5026, params);
    }

    /**
     * Empty text stays 0 and text that does not parse becomes -1, so both fall through to the
     * range alert. For example, "460" sends {4, 6, 0} with id 5021 and sets the title "460" before
     * any reply arrives, and "1000" shows the alert.
     */
    public void setMcc(String mcc) {
        Log.e(TAG, "setMCC result:" + mcc);
        int mccInt = 0;
        if (!"".equals(mcc)) {
            try {
                mccInt = Integer.parseInt(mcc);
            } catch (NumberFormatException e) {
                // Not a number that fits an int: the range alert below shows.
                mccInt = -1;
            }
        }
        // 777 also lies within 1..999, so besides enabling the sensor checkbox it is sent as an
        // MCC of {7, 7, 7}.
        if (mccInt == 777) {
            sarSensorPref.setEnabled(true);
            Log.d(TAG, "set mSarSensorOp to true");
        }
        // 0 < mcc <= 999
        if (mccInt <= 999 && mccInt >= 1) {
            byte[] mccBytes = mccToBytes(mccInt);
            Log.e(TAG, "setMCC EditText:" + mccInt +
                    "bytes:" + Arrays.toString(mccBytes));
            // Send command if mccByte is not null.
            if (mccBytes != null) {
                sendMccCommand(mccBytes);
                mccPref.setTitle(String.valueOf(mccInt));
            }
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mcc_confirm);
            builder.setMessage(R.string.mcc_alertTitle);
            builder.setPositiveButton(R.string.select_state,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Accepts 0..100, which fits in one signed byte, so the cast keeps the value. Empty text stays
     * 0 and is therefore sent as DSI 0. Text that does not parse becomes -1 and shows the alert.
     */
    public void setDsi(String dsi) {
        Log.d(TAG, "setDSI result:" + dsi);
        int dsiInt = 0;
        if (!"".equals(dsi)) {
            try {
                dsiInt = Integer.parseInt(dsi);
            } catch (NumberFormatException e) {
                // Not a number that fits an int: the range alert below shows.
                dsiInt = -1;
            }
        }

        // 0 =< dsi <= 100
        if (dsiInt <= 100 && dsiInt >= 0) {
            byte[] dsiBytes = new byte[1];
            dsiBytes[0] = (byte)dsiInt;
            Log.d(TAG, "setDSI EditText:" + dsiInt +
                    "bytes:" + Arrays.toString(dsiBytes));

            sendDsiCommand(dsiBytes);
            // The title is set before the 5023 reply arrives. A reply of -1 then replaces it with
            // the error title.
            dsiPref.setTitle(String.valueOf(dsiInt));
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mcc_confirm);
            builder.setMessage(R.string.dsi_alertTitle);
            builder.setPositiveButton(R.string.select_state,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }
    /**
     * Lets the anonymous dialog listener read the shared static lock type.
     */
    private static int getAntLockType() { return antLockType; }
}
