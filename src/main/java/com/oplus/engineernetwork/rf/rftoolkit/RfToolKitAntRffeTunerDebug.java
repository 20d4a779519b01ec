/*
 * Provides a debug screen that reads, writes and triggers single registers over RFFE through
 * FtmManager. For register buttons, onClick first validates the hex and decimal inputs.
 * sendCommand then fills a 20-byte frame from the fields that readInputs loads and hands it to
 * sendRaw along with a Handler message. Replies come back as Message objects and are routed by
 * their what code into handleMessageResult, which updates the result view or logs. A successful
 * MSG_SET_FTM reply enables the read, write and trigger buttons and starts the RF path step.
 * Channel type, channel number, speed, slave ID and address are saved to activity preferences in
 * onDestroy and restored during listener setup.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import app.veldazo.FtmManager;

public class RfToolKitAntRffeTunerDebug extends Activity implements View.OnClickListener{

    private static final String TAG = "AntTunerDebugBox";
    // Register access modes
    private static final int READ_REGISTER = 1;
    /**
     * Write and trigger share the value 0, so byte 13 of a trigger frame is the same as a write's;
     * a trigger differs only in taking its address and data from the trigger fields.
     */
    private static final int WRITE_REGISTER = 0;
    private static final int TRIGGER_REGISTER = 0;

    private static final int FIRST_FRONTEND = 0;
    private static final int ANT_SLAVE_ID = 0;
    private static final int ANT_ADDRESS = 0;
    private static final int FTC_SPEED = 0;

    // Handler message codes
    private static final int MSG_SET_FTM = 1000;
    private static final int MSG_SET_ONLINE = 1001;
    private static final int MSG_SET_RF_PATH = 1002;
    private static final int MSG_READ_TUNER_DATA = 1003;
    private static final int MSG_WRITE_TUNER_DATA = 1004;
    private static final int MSG_TRIGGER_TUNER_DATA = 1005;

    // Query modes passed to the helper
    private static final int QUERY_SET_FTM = 3;
    private static final int QUERY_SET_ONLINE = 4;

    private static final String PREF_KEY_CHANNELTYPE = "ChannelType";
    private static final String PREF_KEY_CHANNELNUMBER = "ChannelNum";
    private static final String PREF_KEY_TRIGGER_SPEED = "Speed";
    private static final String PREF_KEY_SLAVEID = "SlaveId";
    private static final String PREF_KEY_ADDRESS = "Address";
    private static final String PREF_KEY_DATA = "Data";

    /**
     * Last data value parsed by readInputs; it is also placed in byte 18 of read frames and is
     * compared with the echoed byte after a write.
     */
    private int data = 0;

    /**
     * Stays 0 because no code in this class reassigns it and the mode spinner is disabled, so byte
     * 12 of every frame is 0.
     */
    private int commandType = FIRST_FRONTEND;
    private int channelType = 0;
    /**
     * Holds the spinner position, or the position plus 0x20 when channelType is not 0; readInputs
     * and savePreferences both overwrite it.
     */
    private int channelNum = FIRST_FRONTEND;
    private int slaveId = ANT_SLAVE_ID;
    private int address = ANT_ADDRESS;
    private int speed = FTC_SPEED;

    private boolean ftmEnabled;

    private FtmManager rffeManager;

    private Spinner modeSpinner;
    private Spinner channelTypeSpinner;
    private Spinner channelNumSpinner;
    private Spinner speedSpinner;

    private EditText slaveIdEdit;
    private EditText addressEdit;
    private EditText dataEdit;
    private EditText triggerAddressEdit;
    private EditText triggerDataEdit;

    private Button clearButton;
    private Button readButton;
    private Button writeButton;
    private Button triggerButton;
    private Button onlineButton;
    private Button ftmButton;

    private TextView resultText;

    private SharedPreferences prefs;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * FtmManager replies reach handleMessageResult on that thread and can update views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RfToolKitAntRffeTunerDebug.this.handleMessageResult(msg);

        }
    };

    /**
     * Dispatches a reply by its what code; each reply carries an int under "result" where 0 means
     * success, and the register cases read the response frame under "keyByteArray" only on
     * success.
     */
    private void handleMessageResult(Message msg){
        switch (msg.what) {
            case MSG_SET_FTM:
                Bundle bundle = msg.getData();
                int resultRPC = bundle.getInt("result");
                Log.d(TAG, "handleMessage set ftm mode result:" + resultRPC);
                if (resultRPC == 0) {
                    // Starts the RF path step only after FTM succeeds; that step's reply comes
                    // back as MSG_SET_RF_PATH and is only logged.
                    rffeManager.startAging(messageHandler.obtainMessage(MSG_SET_RF_PATH));
                    ftmEnabled = true;
                    readButton.setEnabled(true);
                    writeButton.setEnabled(true);
                    triggerButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "set ftm success" ,Toast.LENGTH_SHORT).show();
                    } else {
                        ftmEnabled = false;
                        String ftmMsg = getResources().getString(R.string.init_ftm_failure);
                        new AlertDialog.Builder(RfToolKitAntRffeTunerDebug.this).setTitle(R.string.title_tips).setMessage(ftmMsg).setPositiveButton(R.string.button_ok, null).show();
                        Log.e(TAG, "VeldaZoDiagDci Init Fail!");
                        // After an FTM failure, read, write and trigger stay disabled until FTM
                        // is set successfully.
                        readButton.setEnabled(false);
                        writeButton.setEnabled(false);
                        triggerButton.setEnabled(false);
                    }
                break;
            case MSG_SET_ONLINE:
                Bundle bundleSetOnline = msg.getData();
                int rsp = bundleSetOnline.getInt("result");
                Log.d(TAG, "handleMessage set online mode result:" + rsp);
                if (rsp == 0) {
                    Toast.makeText(getApplicationContext(), "set online success" ,Toast.LENGTH_SHORT).show();
                } else {
                    String onlineMsg = getResources().getString(R.string.online_failure);
                    new AlertDialog.Builder(RfToolKitAntRffeTunerDebug.this).setTitle(R.string.title_tips).setMessage(onlineMsg).setPositiveButton(R.string.button_ok, null).show();
                    Log.e(TAG, "VeldaZoDiagDci Deinit Last Online Set Fail!");
                }
                break;
            case MSG_SET_RF_PATH:
                Bundle bundleRfPath = msg.getData();
                int reps = bundleRfPath.getInt("result");
                Log.d(TAG, "handleMessage set rf path result:" + reps);
                break;
            case MSG_READ_TUNER_DATA:
                Bundle bundleTunerData = msg.getData();
                int readResult = bundleTunerData.getInt("result");
                Log.d(TAG, "handleMessage read data result:" + readResult);
                byte[] dci_rsp_data = null;
                if (readResult == 0) {
                    // Get the RSP byte[]
                    dci_rsp_data = bundleTunerData
                            .getByteArray("keyByteArray");
                    // The value sits at byte 18, the same offset the request uses for data, so at
                    // least 20 bytes are required; a missing or shorter frame returns early and
                    // skips the null log below.
                    if (null != dci_rsp_data && dci_rsp_data.length >= 18 + 2) {
                        Log.d(TAG, "onClick: rspData[18] = " + dci_rsp_data[18]);
                        resultText.setText("");
                        // Masking with 0xFF shows the byte unsigned, so a response byte of -1
                        // displays as 255.
                        resultText.setText(Integer.toString(dci_rsp_data[18]& 0xFF));
                    } else{// dci_rsp_data is null or too short
                        String alert = "onClick: rspData content is not expected!";
                        Log.e(TAG, alert, null);
                        return;
                    }
                }
                if (dci_rsp_data == null) {
                    Log.d(TAG, "ftmTunerRffeReadWriteCMD: dci_rsp_data is null");
                }
                break;
            case MSG_WRITE_TUNER_DATA:
                Bundle bundleTunerDataWrite = msg.getData();
                byte[] ftm_rsp_data_write = null;
                int rspwrite = bundleTunerDataWrite.getInt("result");
                Log.d(TAG, "handleMessage write data result:" + rspwrite);
                if (rspwrite == 0) {
                    // Get the RSP byte[]
                    ftm_rsp_data_write = bundleTunerDataWrite
                            .getByteArray("keyByteArray");
                    // Only a frame of exactly 20 bytes is checked and other lengths pass without a
                    // check; a mismatch between echoed byte 18 and the written data is only
                    // logged.
                    if (null != ftm_rsp_data_write && ftm_rsp_data_write.length == 18 + 2) {
                        if(ftm_rsp_data_write[18] != data){
                            String alert = "onClick: set data != rsp data";
                            Log.e(TAG,alert , null);
                            return;
                        }
                    }
                }
                if (ftm_rsp_data_write == null) {
                    Log.d(TAG, "ftmTunerRffeReadWriteCMD: dci_rsp_data is null");
                }
                break;
            case MSG_TRIGGER_TUNER_DATA:
                Bundle bundleTrigger = msg.getData();
                byte[] dci_rsp_data_trig = null;
                int trig = bundleTrigger.getInt("result");
                Log.d(TAG, "handleMessage trigger result:" + trig);
                // A trigger reply is only logged; nothing from its frame reaches the screen.
                if (trig == 0) {
                    // Get the RSP byte[]
                    dci_rsp_data_trig = bundleTrigger
                            .getByteArray("keyByteArray");
                }
                if (dci_rsp_data_trig == null) {
                    Log.d(TAG, "ftmTunerRffeReadWriteCMD: dci_rsp_data is null");
                }
                break;
            default:
                break;
        }
    }

    private Handler mProgressDialogHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                case 102:
                    removeDialog(100);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * MIPI Selection Listener
     */
    private AdapterView.OnItemSelectedListener mipiSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
            Log.d(TAG, "Selected mipi pos: " + position);
            // Records the channel type on every selection; readInputs uses it to decide whether
            // the channel number gets the 0x20 offset.
            channelType = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Resets the spinners to their first entries and empties the register fields, but refills the
     * trigger fields with defaults so a trigger afterwards needs only a slave ID and address.
     */
    private void clearInputs(){
        // Clear displayed values
        modeSpinner.setSelection(FIRST_FRONTEND);
        channelTypeSpinner.setSelection(FIRST_FRONTEND);
        channelNumSpinner.setSelection(FIRST_FRONTEND);
        speedSpinner.setSelection(FIRST_FRONTEND);
        slaveIdEdit.setText("");
        addressEdit.setText("");
        dataEdit.setText("");
        resultText.setText("----");
        triggerAddressEdit.setText("0x1C");
        triggerDataEdit.setText("0x01");
    }

    // read input value from inputBox
    private void readInputs(int get_set,boolean trigger){
        // Relies on the validators having passed, since parseHex and parseInt here are unguarded
        // and throw NumberFormatException on bad text. Type 0 uses the position as is, and any
        // other type adds 0x20, so position 3 becomes 0x23 (35).
        if (channelType == 0) {
            channelNum = channelNumSpinner.getSelectedItemPosition();
            Log.d(TAG, "ChannelType is MDM MIPI, ChannelTypeNum is " + channelNum);
        }else {
            channelNum = channelNumSpinner.getSelectedItemPosition() + 0x20;
            Log.d(TAG, "ChannelType is SDR MIPI, ChannelTypeNum is " + channelNum);
        }

        speed = speedSpinner.getSelectedItemPosition();
        slaveId = parseHex(slaveIdEdit.getText().toString());
        address = parseHex(addressEdit.getText().toString());
        // Write data is parsed as decimal to match validateData, so "200" gives 200; a read leaves
        // data at its previous value.
        if(get_set == WRITE_REGISTER && !trigger){
            data = Integer.parseInt(dataEdit.getText().toString());
        }

        // A trigger keeps the slave ID but replaces address and data with the hex trigger fields,
        // so the defaults "0x1C" and "0x01" give 28 and 1.
        if(trigger){
            address = parseHex(triggerAddressEdit.getText().toString());
            data = parseHex(triggerDataEdit.getText().toString());
        }
    }

    /**
     * Builds one 20-byte request from the current inputs and sends it; what selects the handler
     * case that will receive the reply.
     */
    private void sendCommand(int get_set,boolean trigger, int what) {
        int size = 20;
        readInputs(get_set,trigger);
        // New Java arrays start zeroed, so bytes 3, 10, 11 and 17, which are never assigned, go
        // out as 0.
        byte[] src = new byte[size];

        // Command header
        // Byte 0~2
        src[0] = (byte) 0x4B;
        src[1] = (byte) 0x0B;
        src[2] = (byte) 0x14;

        // Byte 4~9
        src[4] = (byte) 0x6F;
        src[5] = (byte) 0x02;
        src[6] = (byte) 0x0A;
        src[7] = (byte) 0x00;
        src[8] = (byte) 0x14;
        src[9] = (byte) 0x00;

        // RFFE command fields
        // Byte 12-19
        src[12] = (byte) commandType;
        src[13] = (byte) get_set;
        // Converting to hex text and parsing it back as hex returns the same number, so channelNum
        // 0x21 becomes "21" and then 33, stored unchanged.
        src[14] = (byte) Integer.parseInt(Integer.toHexString(channelNum), 16);
        src[15] = (byte) slaveId;
        src[16] = (byte) address;
        // Each cast keeps only the low 8 bits; for a read, this byte is whatever data last held.
        src[18] = (byte) data;
        src[19] = (byte) speed;

        // The handler message carries the what code back with the reply; the third argument is 20,
        // equal to the frame size.
        rffeManager.sendRaw(src, src.length, 20 , messageHandler.obtainMessage(what));

    }

    // Parses a hex string, with or without a 0x/0X prefix
    private int parseHex(String value) {
        // Strips only a 0x or 0X prefix; an empty string or a bare "0x" leaves nothing to parse,
        // and like any non-hex digit it throws NumberFormatException.
        return Integer.parseInt(value.startsWith("0x") || value.startsWith("0X") ? value.substring(2) : value, 16);
    }

    private void bindViews() {
        // getPreferences returns storage private to this activity, and it must be loaded before
        // setupListeners calls restorePreferences.
        prefs = getPreferences(MODE_PRIVATE);
        modeSpinner = (Spinner) findViewById(R.id.mode_select);
        channelTypeSpinner = (Spinner) findViewById(R.id.channel_type);
        channelNumSpinner = (Spinner) findViewById(R.id.channel_num);
        speedSpinner = (Spinner) findViewById(R.id.speed_option);
        slaveIdEdit = (EditText) findViewById(R.id.editSlaveId);
        addressEdit = (EditText) findViewById(R.id.editAdress);
        dataEdit = (EditText) findViewById(R.id.editData);
        triggerAddressEdit = (EditText) findViewById(R.id.trigger_adress_value);
        triggerDataEdit = (EditText) findViewById(R.id.trigger_data_value);
        clearButton = (Button) findViewById(R.id.clear);
        readButton = (Button) findViewById(R.id.read);
        writeButton = (Button) findViewById(R.id.write);
        triggerButton = (Button) findViewById(R.id.trigger);
        onlineButton = (Button) findViewById(R.id.modem_online);
        ftmButton = (Button) findViewById(R.id.modem_FTM);
        resultText = (TextView) findViewById(R.id.dataRsult);
        setupListeners();
    }

    /**
     * Returns true when the data field is invalid, so callers proceed only on false; valid input
     * is decimal 0 to 255, so "255" passes while "256" or "0x10" fail with a toast.
     */
    private boolean validateData() {
        String dataString = dataEdit.getText().toString();
        boolean notOK = true;
        if (!dataString.equals("")) {
            try {
                int dataValue = Integer.parseInt(dataString);
                if (dataValue >= 0 && dataValue <= 255) {
                    notOK = false;
                }
            } catch (NumberFormatException e) {
                // leave notOK true
            }
        }
        if (notOK) Toast.makeText(getApplicationContext(), "Input is Invalid", Toast.LENGTH_SHORT).show();
        return notOK;
    }

    /**
     * Uses the same inverted result, where true means invalid; both fields must be non-empty hex
     * from 0 to 255, so "0x3F" is 63 and passes.
     */
    private boolean validateSlaveAndAddress() {
        String slaveIdString = slaveIdEdit.getText().toString();
        String addressString = addressEdit.getText().toString();
        boolean notOK = true;
        if (!slaveIdString.equals("") && !addressString.equals("")) {
            try {
                int slaveIdValue = parseHex(slaveIdString);
                int addressValue = parseHex(addressString);
                // Addresses are allowed up to 255, because sendCommand stores only one byte for
                // the address.
                if (slaveIdValue >= 0 && slaveIdValue <= 255 && addressValue >= 0 && addressValue <= 255) {
                    notOK = false;
                }
            } catch (NumberFormatException e) {
                // leave notOK true
            }
        }
        if (notOK) Toast.makeText(getApplicationContext(), "Input is Invalid!", Toast.LENGTH_SHORT).show();
        return notOK;
    }

    /**
     * Applies the same hex 0 to 255 rule to the trigger address and data fields, returning true on
     * failure.
     */
    private boolean validateTrigger() {
        String triggerRegString = triggerAddressEdit.getText().toString();
        String triggerDataString = triggerDataEdit.getText().toString();
        boolean notOK = true;
        if (!triggerRegString.equals("") && !triggerDataString.equals("")) {
            try {
                int triggerRegValue = parseHex(triggerRegString);
                int triggerDataValue = parseHex(triggerDataString);
                if (triggerRegValue >= 0 && triggerRegValue <= 255 && triggerDataValue >= 0 && triggerDataValue <= 255) {
                    notOK = false;
                }
            } catch (NumberFormatException e) {
                // leave notOK true
            }
        }
        if (notOK) Toast.makeText(getApplicationContext(), "Input is Invalid", Toast.LENGTH_SHORT).show();
        return notOK;
    }

    private void readRegister() {
        Log.d(TAG, "onClick: Read Reg Data Start...");
        // A read needs only slave ID and address; the data field is not checked.
        if (!validateSlaveAndAddress()) {
            sendCommand(READ_REGISTER,false, MSG_READ_TUNER_DATA);
        }
        Log.d(TAG, "onClick: Read Reg Data Done");
    }
    private void triggerRegister() {
        Log.d(TAG, "onClick: Trigger Reg Data Start...");
        // The && short-circuits, so when slave ID or address fail, the trigger fields are not
        // checked and only one toast appears.
        if (!validateSlaveAndAddress() && !validateTrigger()) {
            sendCommand(TRIGGER_REGISTER,true, MSG_TRIGGER_TUNER_DATA);
        }
        Log.d(TAG, "onClick: Trigger Reg Data End");
    }
    private void writeRegister() {
        Log.d(TAG, "onClick: Write Reg Data Start...");
        // Data is validated only after slave ID and address pass, again giving at most one toast.
        if (!validateSlaveAndAddress() && !validateData()) {
            sendCommand(WRITE_REGISTER,false, MSG_WRITE_TUNER_DATA);
        }
        Log.d(TAG, "onClick: Write Reg Data Done");
    }

    protected void setupListeners() {

        // Mode selection is fixed, matching commandType, which stays 0.
        modeSpinner.setEnabled(false);
        String[] myRffeTypes = getResources().getStringArray(R.array.oplus_rffe_type);
        // In this code only the channel type spinner gets an adapter and a selection listener.
        ArrayAdapter<String> spinnerParagram = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, myRffeTypes);
        spinnerParagram.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelTypeSpinner.setAdapter(spinnerParagram);
        channelTypeSpinner.setOnItemSelectedListener(mipiSelectListener);

        clearButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        triggerButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        ftmButton.setOnClickListener(this);

        // Runs last, after every view is bound and the channel type adapter is in place.
        restorePreferences();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ant_rffe_tuner_debug);
        Log.d(TAG, "On Create");
        // FtmManager is fetched before bindViews so it exists before any button can be pressed.
        rffeManager = FtmManager.getInstance(this);
        bindViews();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume...");
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Saves before super.onDestroy while the views still hold the user's inputs.
        savePreferences();
        Log.d(TAG, "onDestroy...");
        super.onDestroy();
    }

    protected void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_KEY_CHANNELTYPE, channelType);
        // Stores the raw spinner position, not the offset value readInputs computes, so
        // restorePreferences can pass it straight back to setSelection.
        channelNum = channelNumSpinner.getSelectedItemPosition();
        editor.putInt(PREF_KEY_CHANNELNUMBER, channelNum);
        speed = speedSpinner.getSelectedItemPosition();
        editor.putInt(PREF_KEY_TRIGGER_SPEED, speed);
        editor.putString(PREF_KEY_SLAVEID, slaveIdEdit.getText().toString());
        editor.putString(PREF_KEY_ADDRESS, addressEdit.getText().toString());
        // commit writes synchronously, so the values are stored before the activity finishes.
        editor.commit();

    }

    protected void restorePreferences() {
        modeSpinner.setSelection(FIRST_FRONTEND);
        // When nothing was saved, the spinners default to 0 and the text fields to empty.
        channelType = prefs.getInt(PREF_KEY_CHANNELTYPE, FIRST_FRONTEND);
        channelTypeSpinner.setSelection(channelType);
        channelNum = prefs.getInt(PREF_KEY_CHANNELNUMBER, FIRST_FRONTEND);
        channelNumSpinner.setSelection(channelNum);
        speed = prefs.getInt(PREF_KEY_TRIGGER_SPEED, FTC_SPEED);
        speedSpinner.setSelection(speed);
        slaveIdEdit.setText(prefs.getString(PREF_KEY_SLAVEID, ""));
        addressEdit.setText(prefs.getString(PREF_KEY_ADDRESS, ""));
        // savePreferences writes no Data key, so this restores a value only if one was stored
        // under Data some other way, and otherwise an empty field.
        dataEdit.setText(prefs.getString(PREF_KEY_DATA, ""));
    }

    /**
     * Control the button action
     */
    @Override
    public void onClick(View v) {
        // Register buttons go through validation first, while the online and FTM buttons send a
        // query at once and their replies land in handleMessageResult.
        switch (v.getId()) {
            case R.id.clear:
                clearInputs();
                break;
            case R.id.write:
                writeRegister();
                break;
            case R.id.trigger:
                triggerRegister();
                break;
            case R.id.read:
                readRegister();
                break;
            case R.id.modem_online:
                rffeManager.sendQuery(QUERY_SET_ONLINE, messageHandler.obtainMessage(MSG_SET_ONLINE));
                break;
            case R.id.modem_FTM:
                // The read, write and trigger buttons are enabled only when this query's reply
                // reports success.
                rffeManager.sendQuery(QUERY_SET_FTM,messageHandler.obtainMessage(MSG_SET_FTM));
                break;
            default:
                Log.d(TAG, "onClick: Default");
                break;
        }
    }

}
