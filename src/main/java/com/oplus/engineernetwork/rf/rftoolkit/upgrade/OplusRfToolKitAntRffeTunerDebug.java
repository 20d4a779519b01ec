/*
 * Implements an activity for reading, writing and triggering registers on RFFE tuner devices over
 * the modem diag channel. Clicks on the buttons go through validation, then prepareRequest copies
 * spinner and text-field values into shared int fields, and sendRffeCommand packs those fields
 * into a fixed 20-byte request for RfAgingHelper. The modem buttons deinit and reinit the helper
 * with argument 3 or 4, and the FTM path ends in a warning dialog whose OK runs initDiagDci and
 * enables or disables the register buttons. Channel, speed and address inputs are restored from
 * activity preferences on create and saved on destroy.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import rf.aging.RfAgingHelper;

import util.FeatureFlags;

/**
 * Serves as the click listener for its six buttons, so every button press is routed through the
 * single onClick switch.
 */
public class OplusRfToolKitAntRffeTunerDebug extends Activity implements View.OnClickListener{

    /**
     * Compared against channelType, which holds the channel-type spinner position, so position 0
     * selects the MDM channel numbering.
     */
    private static final int MDM = 0;
    private static final String TAG = "OplusRfToolKitAntRffeTunerDebug";
    /**
     * Passed as the timeout argument of each synchronous diag request.
     */
    private static final int TIMEOUT_DIAG_DCI_RSP = 20;
    private int channelNum = 0;
    private int mode = 0;
    private int channelType = 0;
    private int slaveId = 0;
    private int address = 0;
    private int speed = 0;
    private int data = 0;
    /**
     * Starts true and is only ever set to false in initDiagDci, whose return value is this field.
     */
    private boolean diagReady = true;
    private boolean offlineMode = false;
    private SharedPreferences preferences;
    private RfAgingHelper diagDci;
    private String devDiagValue = "";
    private TextView resultText;
    private Button clearButton;
    private Button readButton;
    private Button writeButton;
    private Button triggerButton;
    private Button modemOnlineButton;
    private Button modemFtmButton;
    private EditText slaveIdInput;
    private EditText addressInput;
    private EditText dataInput;
    private EditText triggerAddressInput;
    private EditText triggerDataInput;
    private Spinner modeSpinner;
    private Spinner channelTypeSpinner;
    private Spinner channelNumSpinner;
    private Spinner speedSpinner;
    /**
     * Keeps channelType in step with the spinner so prepareRequest and savePreferences can read it
     * without querying the spinner.
     */
    private AdapterView.OnItemSelectedListener mipiSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "Selected mipi pos: " + position);
            channelType = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Removes dialog 100 when message 102 arrives; the warning dialog's OK posts 102 five seconds
     * after showing that dialog.
     */
    private final Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            if (msg.what == 102) {
                removeDialog(100);
            }
        }
    };

    /**
     * Returns false without calling diagDci.init when the diag_mdlog_start service reports
     * "running", and otherwise also returns false if init(3) returns a negative code.
     */
    private boolean initDiagDci() {
        devDiagValue = SystemProperties.get("persist.sys.adddevdiag", "0");
        // Only a stored value of "0" is changed to "1"; any other value, including the "0" default
        // for an unset property, is handled the same way as "0".
        if ("0".equals(devDiagValue)) {
            SystemProperties.set("persist.sys.adddevdiag", "1");
        }
        Resources resources = getResources();
        if ("running".equals(SystemProperties.get("init.svc.diag_mdlog_start", "unknown"))) {
            diagReady = false;
            new AlertDialog.Builder(this).setTitle(R.string.title_tips)
                    .setMessage(R.string.device_log_warning)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        } else {
            int ret = diagDci.init(3, offlineMode);
            if (ret < 0) {
                diagReady = false;
                // A return of -3 selects the offline warning; any other negative code shows the
                // generic FTM init failure.
                String mString = resources.getString(ret == -3 ? R.string.offline_warning : R.string.init_ftm_failure);
                new AlertDialog.Builder(this).setTitle(R.string.title_tips)
                        .setMessage(mString)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
                Log.e(TAG, "VeldaZoDiagDci Init Fail!");
            }
        }
        return diagReady;
    }

    /**
     * Toast content is invalid. check it again
     */
    private boolean validateData() {
        boolean isInvalid = true;
        String dataString = dataInput.getText().toString();
        if (!dataString.equals("")) {
            try {
                int dataInt = Integer.parseInt(dataString);
                if (dataInt >= 0 && dataInt <= 255) {
                    isInvalid = false;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (isInvalid) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getApplicationContext(), "Input is Invalid", 0).show();
        }
        return isInvalid;
    }

    /**
     * Toast content is invalid. check it again
     */
    private boolean validateAddress() {
        boolean isInvalid = true;
        String slaveIdString = slaveIdInput.getText().toString();
        String addrString = addressInput.getText().toString();
        if (!slaveIdString.equals("") && !addrString.equals("")) {
            try {
                int slaveIdInt = parseHex(slaveIdString);
                int addrInt = parseHex(addrString);
                if (slaveIdInt >= 0x00 && slaveIdInt <= 0xFF && addrInt >= 0x00 && addrInt <= 0xFF) {
                    isInvalid = false;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (isInvalid) {
            Toast.makeText(getApplicationContext(), "Input is Invalid!", 0).show();
        }
        return isInvalid;
    }

    /**
     * Toast content is invalid. check it again
     */
    private boolean validateTrigger() {
        boolean isInvalid = true;
        String slaveIdString = triggerAddressInput.getText().toString();
        String addrString = triggerDataInput.getText().toString();
        if (!slaveIdString.equals("") && !addrString.equals("")) {
            try {
                int slaveIdInt = parseHex(slaveIdString);
                int addrInt = parseHex(addrString);
                if (slaveIdInt >= 0x00 && slaveIdInt <= 0xFF && addrInt >= 0x00 && addrInt <= 0xFF) {
                    isInvalid = false;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (isInvalid) {
            Toast.makeText(getApplicationContext(), "Input is Invalid", 0).show();
        }
        return isInvalid;
    }

    /**
     * reset every input and the trigger defaults
     */
    private void resetInputs() {
        modeSpinner.setSelection(0);
        channelTypeSpinner.setSelection(0);
        channelNumSpinner.setSelection(0);
        speedSpinner.setSelection(0);
        slaveIdInput.setText("");
        addressInput.setText("");
        dataInput.setText("");
        resultText.setText("----");
        // These defaults are what a later trigger sends as register address and data.
        triggerAddressInput.setText("0x1C");
        triggerDataInput.setText("0x01");
    }

    /**
     * Reads the current UI into the shared request fields; callers must validate first, because
     * the parse calls throw NumberFormatException on empty or malformed text.
     */
    private void prepareRequest(int i, boolean isTrigger) {
        if (channelType == MDM) {
            channelNum = channelNumSpinner.getSelectedItemPosition();
            Log.d(TAG, "ChannelType is MDM MIPI, ChannelTypeNum is " + channelNum);
        } else {
            // Non-MDM channels are offset by 32, so spinner position 2 gives channel 34.
            channelNum = 32 + channelNumSpinner.getSelectedItemPosition();
            Log.d(TAG, "ChannelType is SDR MIPI, ChannelTypeNum is " + channelNum);
        }
        speed = speedSpinner.getSelectedItemPosition();
        slaveId = parseHex(slaveIdInput.getText().toString());
        address = parseHex(addressInput.getText().toString());
        // command 0 is a write
        if(i == 0 && !isTrigger) {
            // Only a plain write reads the data field, and it reads it as decimal; a read leaves
            // data at its value from the last write or trigger and still sends it in byte 18.
            data = Integer.parseInt(dataInput.getText().toString());
        }
        // A trigger keeps the slave ID from the main field but takes address and data from the
        // trigger fields, e.g. the defaults give address 0x1C and data 0x01.
        if (isTrigger) {
            address = parseHex(triggerAddressInput.getText().toString());
            data = parseHex(triggerDataInput.getText().toString());
        }
    }

    /**
     * Argument i becomes the operation byte: readRegister passes 1, while writeRegister and
     * triggerRegister pass 0. Returns the raw response, or null when the helper returns none.
     */
    private byte[] sendRffeCommand(int i, boolean isTrigger) {
        prepareRequest(i, isTrigger);
        byte[] cmd_data = {0x4B, 0x0B, 0x14, 0x00, 0x6F, 0x02, 0x0A, 0x00, 0x14, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        // Bytes 12 to 19 carry the request fields; byte 17 is left at 0, and the leading header
        // bytes are sent as written.
        cmd_data[12] = (byte) mode;
        cmd_data[13] = (byte) i;
        // Formatting as hex and parsing back as hex yields the same number, e.g. 33 becomes "21",
        // which parses back to 33.
        cmd_data[14] = (byte) Integer.parseInt(Integer.toHexString(channelNum), 16);
        cmd_data[15] = (byte) slaveId;
        cmd_data[16] = (byte) address;
        cmd_data[18] = (byte) data;
        cmd_data[19] = (byte) speed;
        byte[] rsp_data = diagDci.diagSendDciSyncReqAndRsp(cmd_data, cmd_data.length, TIMEOUT_DIAG_DCI_RSP);
        if (rsp_data == null) {
            Log.d(TAG, "ftmTunerRffeReadWriteCMD: dci_rsp_data is null");
        }
        return rsp_data;
    }

    /**
     * parse a hex string, with or without a 0x prefix
     */
    private int parseHex(String resultString) {
        if (resultString.startsWith("0x") || resultString.startsWith("0X")) {
            resultString = resultString.substring(2);
        }
        return Integer.parseInt(resultString, 16);
    }

    private void initViews() {
        setContentView(R.layout.activity_ant_rffe_tuner_debug);
        // Mode 0 gives preferences private to this activity, which loadPreferences and
        // savePreferences share.
        this.preferences = getPreferences(0);
        this.modeSpinner = (Spinner) findViewById(R.id.mode_select);
        this.channelTypeSpinner = (Spinner) findViewById(R.id.channel_type);
        this.channelNumSpinner = (Spinner) findViewById(R.id.channel_num);
        this.speedSpinner = (Spinner) findViewById(R.id.speed_option);
        this.slaveIdInput = (EditText) findViewById(R.id.editSlaveId);
        this.addressInput = (EditText) findViewById(R.id.editAdress);
        this.dataInput = (EditText) findViewById(R.id.editData);
        this.triggerAddressInput = (EditText) findViewById(R.id.trigger_adress_value);
        this.triggerDataInput = (EditText) findViewById(R.id.trigger_data_value);
        this.clearButton = (Button) findViewById(R.id.clear);
        this.readButton = (Button) findViewById(R.id.read);
        this.writeButton = (Button) findViewById(R.id.write);
        this.triggerButton = (Button) findViewById(R.id.trigger);
        this.modemOnlineButton = (Button) findViewById(R.id.modem_online);
        this.modemFtmButton = (Button) findViewById(R.id.modem_FTM);
        this.resultText = (TextView) findViewById(R.id.dataRsult);
        // Runs last, because setupListeners and the loadPreferences call inside it use every view
        // looked up above.
        setupListeners();
    }

    private void showWarningDialog() {
        // Not cancelable, so the user must choose OK, which runs the diag init, or Exit, which
        // finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.item_rf_toolkit_diaglog_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.item_rf_toolkit_diaglog_warning);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                showDialog(100);
                // Clearing any pending 102 first means repeated OK presses leave only one
                // scheduled dismissal.
                dialogHandler.removeMessages(102);
                dialogHandler.sendEmptyMessageDelayed(102, 5000L);
                // On a failed init the read, write and trigger buttons are disabled until a later
                // init succeeds.
                boolean initDone = initDiagDci();
                readButton.setEnabled(initDone);
                writeButton.setEnabled(initDone);
                triggerButton.setEnabled(initDone);
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Runs from the FTM button: it deinits with argument 4, reports a failure, and shows the
     * warning dialog whatever the result, so its OK then reinits with argument 3.
     */
    private void deinitModemOnline() {
        Resources resources = getResources();
        if (!diagDci.deinit(4)) {
            String mString = resources.getString(R.string.deinit_online_failure);
            new AlertDialog.Builder(this).setTitle(R.string.title_tips)
                    .setMessage(mString)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
            Log.e(TAG, "VeldaZoDiagDci Deinit Last Online Set Fail!");
        }
        showWarningDialog();
    }

    /**
     * Runs from the online button: it deinits with argument 3, then inits with argument 4,
     * reporting each step that fails without stopping the next one.
     */
    private void switchModemOnline() {
        Resources resources = getResources();
        if (!diagDci.deinit(3)) {
            String mString = resources.getString(R.string.deinit_ftm_failure);
            new AlertDialog.Builder(this).setTitle(R.string.title_tips)
                    .setMessage(mString)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
            Log.e(TAG, "VeldaZoDiagDci Deinit Last FTM Set Fail!");
        }
        int ret = diagDci.init(4, offlineMode);
        if (ret < 0) {
            String mString = resources.getString(R.string.online_failure);
            new AlertDialog.Builder(this).setTitle(R.string.title_tips)
                    .setMessage(mString)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
            Log.e(TAG, "VeldaZoDiagDci Online Fail!");
        }
    }

    private void readRegister() {
        Log.d(TAG, "onClick: Read Reg Data Start...");
        if (!validateAddress()) {
            byte[] rsp_data = sendRffeCommand(1, false);
            // A response shorter than 20 bytes has no byte 18 to show, so the result text is left
            // unchanged.
            if (rsp_data == null || rsp_data.length < 20) {
                Log.e(TAG, "onClick: rsp_data content is not expected!", null);
                return;
            }
            Log.d(TAG, "onClick: rsp_data[18] = " + rsp_data[18]);
            resultText.setText("");
            // Masking with 0xFF shows the byte unsigned, e.g. byte -86 displays as "aa".
            resultText.setText(Integer.toHexString(rsp_data[18] & 0xFF));
        }
        Log.d(TAG, "onClick: Read Reg Data Done");
    }

    private void triggerRegister() {
        Log.d(TAG, "onClick: Trigger Reg Data Start...");
        // Because of short-circuiting, the trigger fields are checked, and can raise a second
        // toast, only when the main address fields are valid.
        if (!validateAddress() && !validateTrigger()) {
            sendRffeCommand(0, true);
        }
        Log.d(TAG, "onClick: Trigger Reg Data End");
    }

    private void writeRegister() {
        Log.d(TAG, "onClick: Write Reg Data Start...");
        if (!validateAddress() && !validateData()) {
            byte[] rsp_data = sendRffeCommand(0, false);
            // The check runs only when the response is exactly 20 bytes; it compares the echoed
            // byte 18 with the decimal value written, e.g. writing 200 expects 0xC8.
            if (rsp_data != null && rsp_data.length == 20 && (rsp_data[18] & 0xFF) != data) {
                Log.e(TAG, "onClick: set data != rsp data", null);
                return;
            }
        }
        Log.d(TAG, "onClick: Write Reg Data Done");
    }

    protected void setupListeners() {
        // The mode spinner cannot be changed, and loadPreferences pins it to position 0.
        modeSpinner.setEnabled(false);
        String[] ue_mode = getResources().getStringArray(R.array.oplus_rffe_type);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, ue_mode);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelTypeSpinner.setAdapter(spinnerAdapter);
        channelTypeSpinner.setOnItemSelectedListener(mipiSelectListener);
        clearButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        triggerButton.setOnClickListener(this);
        modemOnlineButton.setOnClickListener(this);
        modemFtmButton.setOnClickListener(this);
        // Called after the adapter is set, so the saved channel-type position has an item to
        // select.
        loadPreferences();
    }

    protected void loadPreferences() {
        modeSpinner.setSelection(0);
        // Setting the selection fires the spinner listener, which also writes channelType.
        channelType = preferences.getInt("ChannelType", 0);
        channelTypeSpinner.setSelection(channelType);
        channelNum = preferences.getInt("ChannelNum", 0);
        channelNumSpinner.setSelection(channelNum);
        speed = preferences.getInt("Speed", 0);
        speedSpinner.setSelection(speed);
        slaveIdInput.setText(preferences.getString("SlaveId", ""));
        addressInput.setText(preferences.getString("Address", ""));
        dataInput.setText(preferences.getString("Data", ""));
    }

    /**
     * Each case returns immediately, so only one action runs per click.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                resetInputs();
                return;
            case R.id.read:
                readRegister();
                return;
            case R.id.trigger:
                triggerRegister();
                return;
            case R.id.write:
                writeRegister();
                return;
            case R.id.modem_FTM:
                deinitModemOnline();
                return;
            case R.id.modem_online:
                switchModemOnline();
                return;
            default:
                Log.d(TAG, "onClick: Default");
                return;
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "On Create");
        // Both values are set before initViews so the click handlers can use them.
        diagDci = RfAgingHelper.getInstance(this);
        offlineMode = FeatureFlags.isOfflineMode();
        initViews();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // Runs before super.onDestroy so the view fields it reads are still populated.
        savePreferences();
        Log.d(TAG, "onDestroy...");
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onResume() {
        Log.d(TAG, "onResume...");
        super.onResume();
    }

    protected void savePreferences() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("ChannelType", this.channelType);
        // Re-read from the spinner because prepareRequest may have left channelNum at 32 plus the
        // position, which would be an invalid index for the next restore.
        this.channelNum = this.channelNumSpinner.getSelectedItemPosition();
        editor.putInt("ChannelNum", this.channelNum);
        this.speed = this.speedSpinner.getSelectedItemPosition();
        editor.putInt("Speed", this.speed);
        editor.putString("SlaveId", this.slaveIdInput.getText().toString());
        editor.putString("Address", this.addressInput.getText().toString());
        // commit writes synchronously, so the values are stored before the activity finishes.
        editor.commit();
    }
}
