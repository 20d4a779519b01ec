/*
 * Engineering screen that toggles lab-test modem and IMS settings and sends one-off modem
 * requests. Modem requests go through a MessageRouter created in onCreate, and each carries a
 * Message from the shared handler, so replies come back to handleMessage and are dispatched by
 * event code. The power-up delay is read and cached in four fields, then written back with only
 * its delay byte changed. Switch changes are stored through SystemPropertyUtil or
 * NvBackupCallback, and the IMS and WFC switches are then redrawn from the stored values. onResume
 * reloads every switch and asks for the delay again, so onCreate must bind all views and create
 * the router before it runs.
 */
package com.oplus.engineernetwork.others.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.telephony.CarrierConfigManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import rf.message.route.MessageRouter;
import rf.message.route.PowerUpDelaySetting;

import util.NvBackupCallback;
import util.SystemPropertyUtil;

public class LabTestModeActivity extends Activity {
    private static final String TAG = "LabTestModeActivity";

    /**
     * Read once when the activity object is constructed. Second-slot views are only bound when it
     * exceeds 1, and resetMbn rejects any index at or above it.
     */
    private final int activeModemCount = TelephonyManager.getDefault().getActiveModemCount();

    private Switch mandatorySwitch;

    private Button resetMbn1Button;
    private Button resetMbn2Button;

    private Button deleteMcc2ArfcnPreConditionButton;
    private Button deleteMcc2ArfcnButton;

    private Switch ccSetUaSwitch;

    private Button vvmSwitchPreConditionButton;
    private Button openVvmButton;
    private Button closeVvmButton;

    private Button enableCmasDuplicateDetectButton;
    private Button disableCmasDuplicateDetectButton;

    private TextView powerUpDelayValueView;
    private TextView powerUpDelaySetValueView;
    private Button setDelayValueButton;
    /**
     * Created in onCreate; every request passes a Message from handler, so the reply is handled in
     * handleMessage by its what code.
     */
    private MessageRouter requestSender;

    /**
     * Cache of the last power-up delay record, filled by EVENT_GET_POWER_UP_DELAY and reused by
     * setPowerUpDelay so the other parts are written back unchanged. The one-byte initial arrays
     * make setPowerUpDelay refuse to send until a read has filled them.
     */
    private short powerUpDelay = 0;
    private byte[] firstBlock = {0};
    private byte powerUpDelayItem = 0;
    private byte[] secondBlock = {0};

    private Switch deactivateWfcNrMode1Switch;
    private Switch deactivateWfcNrMode2Switch;

    private Switch disableVolte1Switch;
    private Switch disableVt1Switch;
    private Switch disableWfc1Switch;
    private Switch disableUt1Switch;

    private Switch disableVolte2Switch;
    private Switch disableVt2Switch;
    private Switch disableWfc2Switch;
    private Switch disableUt2Switch;

    private CarrierConfigManager carrierConfigManager;
    /**
     * Dispatches button clicks by view id; any id not matched does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: " + v.getId());
            String packageName;
            String className;

            switch (v.getId()) {
                // Opens an activity by explicit component name; a missing component is turned into
                // a toast by openComponentActivity.
                case R.id.delete_mcc_2_arfcn_pre_condition:
                    packageName = "com.oplus.engineernetwork";
                    className = "com.oplus.engineernetwork.rf.nvbackupui.NVBackupUIActivity";
                    openComponentActivity(packageName, className);
                    break;
                case R.id.delete_mcc_2_arfcn_button:
                    try {
                        // The reply arrives as EVENT_DELETE_MCC_2_ARFCN. A NoSuchMethodError means
                        // the router method is absent at runtime, and it is reported as
                        // unsupported instead of ending the app.
                        requestSender.sendMessage(handler.obtainMessage(EVENT_DELETE_MCC_2_ARFCN));
                    } catch (NoSuchMethodError e) {
                        Toast.makeText(LabTestModeActivity.this,
                                R.string.device_not_support,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.vvm_switch_pre_condition:
                    packageName = "com.oplus.carrierconfig";
                    className = "com.oplus.carrierconfig.ui.DebugSettingsActivity";
                    openComponentActivity(packageName, className);
                    break;

                case R.id.lab_test_mode_open_vvm_button:
                    setVvmEnabled(true);
                    break;
                case R.id.lab_test_mode_close_vvm_button:
                    setVvmEnabled(false);
                    break;

                case R.id.set_delay_value:
                    // Empty input is ignored silently. Otherwise the number must lie in 0..127, so
                    // the later Byte.parseByte cannot overflow: "100" passes and is sent, while
                    // "200" shows the invalid-value toast.
                    String value = powerUpDelaySetValueView.getText().toString();
                    if (TextUtils.isEmpty(value)) return;
                    int test_value = Integer.parseInt(value);
                    Log.d(TAG, "powerUpDelay gotten from UI: " + test_value);
                    if (test_value < 0 || test_value > 127) {
                        Toast.makeText(getApplicationContext(), R.string.invalid_value, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    byte powerUpDelayItem = Byte.parseByte(value);
                    setPowerUpDelay(powerUpDelayItem);
                    break;

                case R.id.enable_cmas_duplicate_detect:
                    broadcastCmasDuplicateDetect(true);
                    break;
                case R.id.disable_cmas_duplicate_detect:
                    // Only the disable case warns that the setting does not survive a reboot.
                    broadcastCmasDuplicateDetect(false);
                    Toast.makeText(LabTestModeActivity.this,
                            R.string.no_effect_after_reboot,
                            Toast.LENGTH_SHORT).show();
                    break;

                // The buttons pass slot indexes 0 and 1; resetMbn drops any index not below
                // activeModemCount.
                case R.id.reset_mbn_1_button:
                    resetMbn(0);
                    break;
                case R.id.reset_mbn_2_button:
                    resetMbn(1);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends a reset request to the subscription that NvBackupCallback finds for the slot, and the
     * reply comes back as EVENT_RESET_MBN. An index below 0 or at or above activeModemCount, such
     * as 1 on a single-modem device, is ignored without any feedback.
     */
    private void resetMbn(int modemId) {
        if (modemId < 0 || modemId >= activeModemCount) {
            return;
        } else {
            try {
                requestSender.sendToSlot(NvBackupCallback.getSubId(this, modemId),
                        handler.obtainMessage(EVENT_RESET_MBN));
            } catch (NoSuchMethodError e) {
                Toast.makeText(this, R.string.device_not_support, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The what codes link the requests sent through requestSender to the cases in handleMessage,
     * so each must stay unique.
     */
    private static final int EVENT_GET_POWER_UP_DELAY = 0;
    private static final int EVENT_SET_POWER_UP_DELAY = 1;
    private static final int EVENT_RESET_MBN = 2;
    private static final int EVENT_DELETE_MCC_2_ARFCN = 3;

    /**
     * The no-argument constructor binds to the looper of the thread that creates the activity, so
     * replies run there and may update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "received  event " + msg.what);
            AlertDialog.Builder builder = new AlertDialog.Builder(LabTestModeActivity.this);

            switch (msg.what) {
                case EVENT_GET_POWER_UP_DELAY:
                    // A reply without the byte array leaves the cached record and the shown value
                    // unchanged.
                    byte[] keyByteArray = msg.getData().getByteArray("keyByteArray");
                    if (keyByteArray == null) {
                        Log.d(TAG, "EVENT_GET_POWER_UP_DELAY received data is null");
                        return;
                    }
                    // All four parts are cached so a later write can send them back with only the
                    // delay byte replaced.
                    PowerUpDelaySetting powerUpDelaySetting = new PowerUpDelaySetting(
                            keyByteArray);
                    powerUpDelay = powerUpDelaySetting.itemId;
                    firstBlock = powerUpDelaySetting.mainData;

                    powerUpDelayItem = powerUpDelaySetting.powerUpDelayValue;
                    Log.d(TAG, "Handler() mPowerUpDelayItem = " + powerUpDelayItem);
                    secondBlock = powerUpDelaySetting.reservedData;
                    powerUpDelayValueView.setText(String.valueOf(powerUpDelayItem));
                    break;

                case EVENT_DELETE_MCC_2_ARFCN:
                case EVENT_RESET_MBN:
                    // Zero means success and any other value failure. A reply with no result key
                    // also reads as 0, because Bundle.getInt returns 0 for a missing key.
                    int result = msg.getData().getInt("result");
                    Toast.makeText(LabTestModeActivity.this,
                            result == 0 ? R.string.success : R.string.failed,
                            Toast.LENGTH_SHORT).show();
                    break;

                case EVENT_SET_POWER_UP_DELAY:
                    // After a write is answered, the value is read again, so the shown value is
                    // what the modem returns rather than what was typed.
                    requestPowerUpDelay();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends an implicit broadcast with a boolean extra; receivers need no permission.
     */
    private void broadcastCmasDuplicateDetect(boolean enable) {
        Intent intent = new Intent("com.android.cellbroadcastservice.action.DUPLICATE_DETECTION");
        intent.putExtra("enable", enable);
        sendBroadcast(intent);
        Log.d(TAG, "sendBroadcastCmasDuplicateDetection: enable = " + enable);
    }

    /**
     * The extra is the string "true" or "false", not a boolean. The broadcast goes to all users
     * but only reaches receivers that hold the named permission.
     */
    private void setVvmEnabled(boolean enable) {
        String change_voicemail_status = enable ? "true" : "false";
        Intent intent = new Intent("com.oplus.android.labtest.action_TURN_ON_OFF_VOICE_MAIL");
        intent.putExtra("change_voicemail_status", change_voicemail_status);
        sendBroadcastAsUser(intent, UserHandle.ALL, "oplus.permission.OPLUS_COMPONENT_SAFE");
        Log.d(TAG, "sendBroadcastVVMEnabled: enable= " + enable);
    }

    private Boolean getLabTestMode() {
        Boolean enable = SystemPropertyUtil.getLabTestMode();
        Log.d(TAG, "getLabTestMode: enable = " + enable);
        return enable;
    }

    /**
     * Besides the lab-test flag, this writes the same no-service recovery strings that
     * OperatorRecoveryActivity writes, and stores state 0 when enabled and 1 when disabled. The
     * caller tells the user the change takes effect after a reboot.
     */
    private void setLabTestMode(boolean enable) {
        Log.d(TAG, "LabTestMode: enable= " + enable);
        if (enable) {
            SystemPropertyUtil.setNoServiceRecoveryParams("1,0,100,8");
            SystemPropertyUtil.setLabTestModeEnabled(true);
            SystemPropertyUtil.setLabTestModeState(this, 0);
        } else {
            SystemPropertyUtil.setNoServiceRecoveryParams("0,0,0,0");
            SystemPropertyUtil.setLabTestModeEnabled(false);
            SystemPropertyUtil.setLabTestModeState(this, 1);
        }
    }

    private Boolean getCcSetUaEnable() {
        Boolean enable = SystemPropertyUtil.getCcSetUaEnabled();
        Log.d(TAG, "getCCSetUAEnable: enable = " + enable);
        return enable;
    }

    private void setCcSetUaEnable(boolean enable) {
        Log.d(TAG, "setCCSetUAEnable: enable= " + enable);
        SystemPropertyUtil.setCcSetUaEnabled(enable);
    }

    private void requestPowerUpDelay() {
        requestSender.sendDefault(handler.obtainMessage(EVENT_GET_POWER_UP_DELAY));
    }

    /**
     * Rebuilds the cached record with the new delay byte and sends it; the reply starts a fresh
     * read. Both cached blocks must be longer than one byte, which only holds after a read has
     * filled them, so before that nothing is sent and the failure toast shows. The success toast
     * only means the request was sent, because it appears before any reply.
     */
    private void setPowerUpDelay(byte value) {
        short newPowerUpDelayValue = powerUpDelay;
        byte newPowerUpDelayItem = value;
        byte[] newData1 = firstBlock;
        byte[] newData2 = secondBlock;
        int resultId = R.string.failed;
        if (newData1.length > 1 && newData2.length > 1) {
            PowerUpDelaySetting powerUpDelaySetting = new PowerUpDelaySetting(
                    newPowerUpDelayValue, newData1, newPowerUpDelayItem, newData2);
            byte[] bytes = powerUpDelaySetting.toBytes();
            requestSender.sendRawData(bytes, handler.obtainMessage(EVENT_SET_POWER_UP_DELAY));
            resultId = R.string.success;
        }
        Toast.makeText(getApplicationContext(), resultId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts an activity by explicit package and class. If it cannot be found, a toast is shown
     * and the exception does not escape.
     */
    private void openComponentActivity(String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_target_interface, Toast.LENGTH_SHORT).show();
        }
    }

    // The switches show the deactivated state as it is stored.
    private void refreshWfcSwitches() {
        deactivateWfcNrMode1Switch.setChecked(
                NvBackupCallback.getDeactivateWfcNrMode(this, carrierConfigManager, 0));
        // The second slot's switch is only refreshed when a second modem exists and its view was
        // bound.
        if (activeModemCount > 1 && deactivateWfcNrMode2Switch != null) {
            deactivateWfcNrMode2Switch.setChecked(
                    NvBackupCallback.getDeactivateWfcNrMode(this, carrierConfigManager, 1));
        }
    }

    // The switches show the disabled state, so the carrier values are inverted.
    private void refreshImsSwitches() {
        disableVolte1Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 0, "carrier_volte_available_bool"));
        disableVt1Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 0, "carrier_vt_available_bool"));
        disableWfc1Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 0, "carrier_wfc_ims_available_bool"));
        disableUt1Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 0, "carrier_supports_ss_over_ut_bool"));

        if (activeModemCount > 1) {
            // Second-slot switches stay null on single-modem devices, so each one is checked
            // before use.
            if (disableVolte2Switch != null)
                disableVolte2Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 1, "carrier_volte_available_bool"));
            if (disableVt2Switch != null)
                disableVt2Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 1, "carrier_vt_available_bool"));
            if (disableWfc2Switch != null)
                disableWfc2Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 1, "carrier_wfc_ims_available_bool"));
            if (disableUt2Switch != null)
                disableUt2Switch.setChecked(!NvBackupCallback.getCarrierBoolean(this, carrierConfigManager, 1, "carrier_supports_ss_over_ut_bool"));
        }
    }


    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is only true for a user touch, so the setChecked calls in onResume and in
            // the refresh methods do not write their values back.
            if (!buttonView.isPressed()) {
                return;
            }
            Log.d(TAG, "onCheckedChanged: " + buttonView.getId());

            switch (buttonView.getId()) {
                case R.id.mandatory_switch:
                    setLabTestMode(isChecked);
                    Toast.makeText(LabTestModeActivity.this,
                            R.string.effect_after_reboot,
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.cc_set_ua_switch:
                    setCcSetUaEnable(isChecked);
                    Toast.makeText(LabTestModeActivity.this,
                            R.string.effect_after_reboot,
                            Toast.LENGTH_SHORT).show();
                    break;

                case R.id.disable_volte_1_switch:
                    // The switch shows "disabled", so its negation is stored under the key that
                    // means "available". After the write, the refresh redraws every switch from
                    // the stored config.
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 0,
                            "carrier_volte_available_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                case R.id.disable_vt_1_switch:
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 0,
                            "carrier_vt_available_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                case R.id.disable_wfc_1_switch:
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 0,
                            "carrier_wfc_ims_available_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                case R.id.disable_ut_1_switch:
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 0,
                            "carrier_supports_ss_over_ut_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                // These second-slot cases use slot index 1, and their switches are only bound, so
                // only fire, when activeModemCount exceeds 1.
                case R.id.disable_volte_2_switch:
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 1,
                            "carrier_volte_available_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                case R.id.disable_vt_2_switch:
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 1,
                            "carrier_vt_available_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                case R.id.disable_wfc_2_switch:
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 1,
                            "carrier_wfc_ims_available_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                case R.id.disable_ut_2_switch:
                    NvBackupCallback.setCarrierBoolean(LabTestModeActivity.this, carrierConfigManager, 1,
                            "carrier_supports_ss_over_ut_bool", !isChecked);
                    refreshImsSwitches();
                    break;

                // Unlike the IMS cases, the checked state is stored without negation, which
                // matches refreshWfcSwitches showing the stored value directly.
                case R.id.deactivate_wfc_nr_mode_1_switch:
                    NvBackupCallback.setDeactivateWfcNrMode(LabTestModeActivity.this, carrierConfigManager, 0, isChecked);
                    refreshWfcSwitches();
                    break;

                case R.id.deactivate_wfc_nr_mode_2_switch:
                    NvBackupCallback.setDeactivateWfcNrMode(LabTestModeActivity.this, carrierConfigManager, 1, isChecked);
                    refreshWfcSwitches();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The first-slot IMS switches are always bound, and the second-slot ones only when more than
     * one modem is active. Otherwise a title and the second-slot row are hidden and those fields
     * stay null.
     */
    private void bindImsSwitches() {

        disableVolte1Switch = (Switch) findViewById(R.id.disable_volte_1_switch);
        disableVolte1Switch.setOnCheckedChangeListener(checkedChangeListener);
        disableVt1Switch = (Switch) findViewById(R.id.disable_vt_1_switch);
        disableVt1Switch.setOnCheckedChangeListener(checkedChangeListener);
        disableWfc1Switch = (Switch) findViewById(R.id.disable_wfc_1_switch);
        disableWfc1Switch.setOnCheckedChangeListener(checkedChangeListener);
        disableUt1Switch = (Switch) findViewById(R.id.disable_ut_1_switch);
        disableUt1Switch.setOnCheckedChangeListener(checkedChangeListener);

        if (activeModemCount > 1) {
            disableVolte2Switch = (Switch) findViewById(R.id.disable_volte_2_switch);
            disableVolte2Switch.setOnCheckedChangeListener(checkedChangeListener);
            disableVt2Switch = (Switch) findViewById(R.id.disable_vt_2_switch);
            disableVt2Switch.setOnCheckedChangeListener(checkedChangeListener);
            disableWfc2Switch = (Switch) findViewById(R.id.disable_wfc_2_switch);
            disableWfc2Switch.setOnCheckedChangeListener(checkedChangeListener);
            disableUt2Switch = (Switch) findViewById(R.id.disable_ut_2_switch);
            disableUt2Switch.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            TextView ims_para1_title = findViewById(R.id.ims_para1_title);
            ims_para1_title.setVisibility(View.GONE);
            LinearLayout ims_para2 = (LinearLayout) findViewById(R.id.ims_para2);
            ims_para2.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same single-modem split as bindImsSwitches, here for the WFC-over-NR switches.
     */
    private void bindWfcSwitches() {
        deactivateWfcNrMode1Switch = findViewById(R.id.deactivate_wfc_nr_mode_1_switch);
        deactivateWfcNrMode1Switch.setOnCheckedChangeListener(checkedChangeListener);

        if (activeModemCount > 1) {
            deactivateWfcNrMode2Switch = findViewById(R.id.deactivate_wfc_nr_mode_2_switch);
            deactivateWfcNrMode2Switch.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            TextView deactivate_wfc_nr_mode_1 = findViewById(R.id.deactivate_wfc_nr_mode_1_title);
            deactivate_wfc_nr_mode_1.setVisibility(View.GONE);
            LinearLayout deactivate_wfc_nr_mode_2 = (LinearLayout) findViewById(R.id.deactivate_wfc_nr_mode_2);
            deactivate_wfc_nr_mode_2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carrierConfigManager = (CarrierConfigManager) getSystemService(Context.CARRIER_CONFIG_SERVICE);
        setContentView(R.layout.layout_lab_test_mode);

        // Only hides the rows; the buttons inside them are still found and bound below.
        if (SystemPropertyUtil.shouldHideModemItems()) {
            LinearLayout reset_mbn = (LinearLayout) findViewById(R.id.reset_mbn);
            reset_mbn.setVisibility(View.GONE);
            LinearLayout delete_mcc_2_arfcn = (LinearLayout) findViewById(R.id.delete_mcc_2_arfcn);
            delete_mcc_2_arfcn.setVisibility(View.GONE);
            LinearLayout power_up_delay_para =  findViewById(R.id.power_up_delay);
            power_up_delay_para.setVisibility(View.GONE);
        }


        mandatorySwitch = (Switch) findViewById(R.id.mandatory_switch);
        mandatorySwitch.setOnCheckedChangeListener(checkedChangeListener);

        resetMbn1Button = (Button) findViewById(R.id.reset_mbn_1_button);
        resetMbn1Button.setOnClickListener(onClickListener);
        resetMbn2Button = (Button) findViewById(R.id.reset_mbn_2_button);
        resetMbn2Button.setOnClickListener(onClickListener);

        // With one modem, the second reset button is removed and the first button's weight is set
        // to 0, so it no longer shares the row by weight.
        if (activeModemCount <= 1) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) resetMbn1Button.getLayoutParams();
            layoutParams.weight = 0;
            resetMbn1Button.setLayoutParams(layoutParams);
            resetMbn2Button.setVisibility(View.GONE);
        }

        deleteMcc2ArfcnPreConditionButton = (Button) findViewById(R.id.delete_mcc_2_arfcn_pre_condition);
        deleteMcc2ArfcnPreConditionButton.setOnClickListener(onClickListener);
        deleteMcc2ArfcnButton = (Button) findViewById(R.id.delete_mcc_2_arfcn_button);
        deleteMcc2ArfcnButton.setOnClickListener(onClickListener);

        ccSetUaSwitch = (Switch) findViewById(R.id.cc_set_ua_switch);
        ccSetUaSwitch.setOnCheckedChangeListener(checkedChangeListener);

        vvmSwitchPreConditionButton = (Button) findViewById(R.id.vvm_switch_pre_condition);
        vvmSwitchPreConditionButton.setOnClickListener(onClickListener);
        openVvmButton = (Button) findViewById(R.id.lab_test_mode_open_vvm_button);
        openVvmButton.setOnClickListener(onClickListener);
        closeVvmButton = (Button) findViewById(R.id.lab_test_mode_close_vvm_button);
        closeVvmButton.setOnClickListener(onClickListener);

        enableCmasDuplicateDetectButton = (Button)findViewById(R.id.enable_cmas_duplicate_detect);
        enableCmasDuplicateDetectButton.setOnClickListener(onClickListener);
        disableCmasDuplicateDetectButton = (Button)findViewById(R.id.disable_cmas_duplicate_detect);
        disableCmasDuplicateDetectButton.setOnClickListener(onClickListener);

        // Must exist before onResume, which sends the first power-up delay read straight away.
        requestSender = new MessageRouter();
        powerUpDelayValueView = findViewById(R.id.power_up_delay_value);
        powerUpDelaySetValueView = findViewById(R.id.power_up_delay_set_value);

        setDelayValueButton = (Button) findViewById(R.id.set_delay_value);
        setDelayValueButton.setOnClickListener(onClickListener);

        // onResume refreshes these switches, so they must be bound here first; the first-slot ones
        // are used there without null checks.
        bindWfcSwitches();
        bindImsSwitches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen comes back, including after the opened activities return, so
        // the switches show the stored values. The delay read refills the cache that
        // setPowerUpDelay needs.
        mandatorySwitch.setChecked(getLabTestMode());
        ccSetUaSwitch.setChecked(getCcSetUaEnable());
        refreshWfcSwitches();
        refreshImsSwitches();
        requestPowerUpDelay();
    }

}
