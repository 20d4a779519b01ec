/*
 * Shows a switch for the modem's CA capability, reads its current state on start and writes a new
 * state after the user confirms. onCreate sends a request through MessageRouter. The reply returns
 * to the handler as a message whose what code picks the action. A read reply with a success result
 * sets the switch from the "keyByte" byte. A tap opens a confirm dialog: OK sends the new state as
 * 1 or 0, and Cancel or a failed write puts the switch back.
 */
package com.oplus.engineernetwork.others.cacapability;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.message.MessageRouter;

import app.engineer.telephony.ResultHelper;

public class CaCapInfoActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    private static final String TAG = "CaCapInfoActivity";

    private static final String CA_SWITCH_PREFERENCE_KEY = "ca_switch";

    /**
     * Each code is the what of both the request message and its reply, so the handler can tell
     * read replies from write replies.
     */
    private static final int REQUEST_CA_SWITCH_STATE = 100002;
    private static final int SET_CA_SWITCH_STATE = 100003;

    private SwitchPreference caSwitch = null;

    private MessageRouter capManager;

    /**
     * Replies are dispatched here on the looper of the thread that built the activity, and any
     * other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            logDebug("handleMessage: " + msg.what);
            switch (msg.what) {
                case REQUEST_CA_SWITCH_STATE: {
                    handleGetCaStatus(msg);
                    break;
                }
                case SET_CA_SWITCH_STATE: {
                    handleSetCaStatus(msg);
                    break;
                }
            }
        }
    };

    private void bindSwitch() {
        caSwitch = (SwitchPreference) findPreference(CA_SWITCH_PREFERENCE_KEY);
    }

    private void handleGetCaStatus(Message msg) {
        logInfo("ust handleGetCAStatus---");
        if (msg.getData() == null) {
            logDebug("ca capability null, do nothing");
            return;
        }
        // The byte is read only when ResultHelper reports success, so a failed read leaves the
        // switch and its summary unchanged.
        if (ResultHelper.isSuccess(msg.getData())) {
            updateSwitchState(msg.getData().getByte("keyByte"));
        }
    }

    private void handleSetCaStatus(Message msg) {
        // The switch has already flipped by the time the write is confirmed, so checked holds the
        // requested state, not the old one.
        boolean checked = caSwitch.isChecked();
        logDebug("handleSetCAStatus: " + checked);
        if (!ResultHelper.isSuccess(msg.getData())) {
            // Example: the user turns the switch on and the write fails, so checked is true, the
            // open-failed text is shown and the switch goes back to off.
            int resId = checked ? R.string.ca_switch_open_failed :
                    R.string.ca_switch_close_failed;
            logDebug("handleSetCAStatus: " + getString(resId));
            caSwitch.setChecked(!checked);
            Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
        // The summary is set after any rollback, so it always matches the state the switch finally
        // shows.
        caSwitch.setSummary(caSwitch.isChecked() ? R.string.switch_on : R.string.switch_off);
    }

    private void requestCaStatus() {
        if (capManager != null) {
            capManager.sendMessage(handler.obtainMessage(REQUEST_CA_SWITCH_STATE));
        }
    }

    private static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    private static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Only 0x00 and 0x01 are valid; any other value, such as 0x02, leaves the checked state as it
     * was and shows the error summary.
     */
    public void updateSwitchState(byte caCapability) {
        if (caCapability == 0x00) {
            caSwitch.setSummary(R.string.switch_off);
            caSwitch.setChecked(false);
        } else if (caCapability == 0x01) {
            caSwitch.setSummary(R.string.switch_on);
            caSwitch.setChecked(true);
        } else {
            caSwitch.setSummary(R.string.switch_error);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before bindSwitch, or findPreference returns null and
        // every later use of caSwitch fails.
        addPreferencesFromResource(R.layout.activity_ca_switch);
        bindSwitch();
        capManager = new MessageRouter();
        logInfo("ust capability---");
        requestCaStatus();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        logDebug("onPreferenceTreeClick: ");
        if (CA_SWITCH_PREFERENCE_KEY.equals(preference.getKey())) {
            final boolean isChecked = caSwitch.isChecked();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ca_confirm);
            builder.setCancelable(false);
            builder.setMessage(isChecked ? R.string.ca_switch_open :
                    R.string.ca_switch_close);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The byte sent is 1 when the switch was turned on and 0 when it was
                            // turned off.
                            byte bt = (byte) (isChecked ? 1 : 0);
                            logInfo("lock =!!! " + bt + " , isChecked =" + isChecked);
                            capManager.sendMessageWithType(bt, handler.obtainMessage(SET_CA_SWITCH_STATE));
                        }
                    }
            );
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel undoes the flip the tap already made, so the switch again
                            // shows the modem's state.
                            caSwitch.setChecked(!isChecked);
                            dialog.dismiss();
                        }
                    }
            );
            builder.show();
            return true;
        }
        // Any other preference gets the default tree-click handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
