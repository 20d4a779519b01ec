/*
 * Drives two kinds of modem requests from one tabbed screen: RFFE register commands (read, write,
 * trigger) on one tab and GPIO line set/get on the other. A button press checks the text fields,
 * packs the values into a Bundle and sends it with requestForTelephonyEvent, using event 5014 for
 * RFFE and 5005 for GPIO. Replies come back through the registered callback, which moves onto the
 * main thread and then shows a toast, fills the data field or, for GPIO, goes through
 * handleGpioResult. That method counts down how many replies are still expected before it reports
 * the batch. The field contents and spinner positions are restored from activity preferences when
 * the views are found and saved again in onDestroy.
 */
package com.oplus.engineernetwork.rf.antennatest.upgrade;

import android.app.TabActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * Two-tab activity: "MIPI control" sends RFFE read, write and trigger commands, and "GPIO control"
 * sets or reads back up to seven modem GPIO lines. Both tabs send requests through
 * OplusTelephonyManager2, and the results come back asynchronously in telephonyCallback.
 */
public class AntDebugToolBox extends TabActivity implements View.OnClickListener {
    private static final String TAG = "AntDebugToolBox";
    /**
     * Modem GPIO controller
     */
    private EditText input1;
    private EditText input2;
    private EditText input3;
    private EditText input4;
    private EditText input5;
    private EditText input6;
    private EditText input7;

    /**
     * Each toggle serves two purposes: on set it gives the level to write for its line, and on get
     * it is checked or cleared to show the level read back.
     */
    private ToggleButton toggleButton1;
    private ToggleButton toggleButton2;
    private ToggleButton toggleButton3;
    private ToggleButton toggleButton4;
    private ToggleButton toggleButton5;
    private ToggleButton toggleButton6;
    private ToggleButton toggleButton7;

    private Button setButton;
    private Button getButton;
    private Button clearButton;

    private TabHost tabHost;

    /**
     * pendingSets counts set replies still expected in the current batch, and setRequested stays
     * nonzero while a batch is open. Both go back to zero when the batch finishes or when any
     * reply fails.
     */
    private int pendingSets = 0;
    private int setRequested = 0;
    /**
     * Same pair of counters as for sets, kept for the get batch. handleGpioResult lowers
     * pendingGets once per quavofen reply.
     */
    private int pendingGets = 0;
    private int getRequested = 0;

    /**
     * Level each set line should read back (1 or 0, from its toggle), or -1 for lines left out of
     * the batch. Only replies to set requests are compared against it.
     */
    private int expectedGpio1;
    private int expectedGpio2;
    private int expectedGpio3;
    private int expectedGpio4;
    private int expectedGpio5;
    private int expectedGpio6;
    private int expectedGpio7;

    /**
     * Activity-private preferences that hold the seven GPIO fields, slave id, address, speed,
     * channel and rffe type between launches.
     */
    private SharedPreferences preferences;
    /**
     * Obtained and registered in onCreate, unregistered in onDestroy. Every request in this class
     * goes out through it.
     */
    private OplusTelephonyManager2 rfService;

    /**
     * MIPI SDR control
     */
    private int rffeType = 0; // 0:msm mipi, 1:sdr mipi
    /**
     * Always reset to 0 before a command is built. It becomes the first element of the params
     * array.
     */
    private int rffeReserved = 0;
    private int rffeOpType = 0; // 0:write or trigger, 1:read
    /**
     * Holds the raw channel spinner position, except that during a send it briefly holds the
     * position plus 32 for the SDR type. saveSettings reads the spinner again, so only the raw
     * position is stored.
     */
    private int channelIndex = 0;
    private int slaveId = 0;
    private int address = 0;
    private int dataValue = 0;
    /**
     * Spinner position sent as the last params element. The list entries behind the position are
     * never read here.
     */
    private int speedIndex = 0;
    private EditText slaveIdInput;
    private EditText addressInput;
    private EditText dataInput;
    private Spinner extSpinner;
    private Spinner speedSpinner;
    private Spinner channelSpinner;
    private Spinner channelTypeSpinner;
    private Button readButton;
    private Button writeButton;
    private Button triggerButton;
    private Button clearAllButton;
    /**
     * Copies the channel-type spinner position straight into rffeType. At send time, 0 means MSM
     * and any other position means SDR.
     */
    private AdapterView.OnItemSelectedListener mipiSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "Selected mipi pos: " + position);
                    rffeType = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Single binder callback that handles both tabs. It is registered in onCreate and receives
     * every event report for this package.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int phoneId, int eventId, Bundle data) {
            // A report on a binder thread is handed to the main thread, which owns the views.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(() -> onTelephonyEventReport(phoneId, eventId, data));
                return;
            }
            Log.d(TAG, "onTelephonyEventReport slotId:" + phoneId + ",eventId:" + eventId + ",data:" + data);
            // A report with a null Bundle is logged and then dropped, so no toast appears and no
            // counter changes.
            if (data != null) {
                switch (eventId) {
                    // Set and get replies both arrive on 5005. handleGpioResult tells them apart
                    // by module name: gpio_valueN for a set, quavofen_valueN for a get.
                    case 5005: // GPIO set/get result
                        int[] quavofenMsg = data.getIntArray("result");
                        String quavofenModule = data.getString("module");
                        Log.d(TAG, "onTelephonyEventReport msg:"+ (quavofenMsg != null ? quavofenMsg.length : "") + ",gpioModule:" + quavofenModule);
                        handleGpioResult(quavofenMsg, quavofenModule);
                        break;
                    // The reply's module string decides which toast appears. A module other than
                    // write, read or trigger produces nothing.
                    case 5014: // RFFE command result
                        int[] rfMsg = data.getIntArray("result");
                        // Bundle.getBoolean returns false when the key is absent, so a reply
                        // without an exception flag counts as success.
                        boolean exception = data.getBoolean("exception");
                        String module = data.getString("module");
                        Log.d(TAG, "onTelephonyEventReport rfMsg:" + (rfMsg != null ? rfMsg.length : "") + ",module:" + module);
                        if ("write".equals(module)) {
                            Toast.makeText(getApplicationContext(), exception ? "Write Fail!" : "Write Success!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if ("read".equals(module)) {
                            // A read fails if the exception flag is set or if the result array is
                            // null or empty. Otherwise only its first element is used.
                            if (exception || rfMsg == null || rfMsg.length <= 0) {
                                Toast.makeText(getApplicationContext(), "Read Fail!", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // Putting the value read into the data field lets it feed straight
                                // into a later write.
                                dataInput.setText(String.valueOf(rfMsg[0]));
                                Toast.makeText(getApplicationContext(), "Read Success:" + String.valueOf(rfMsg[0]) + "!", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if ("trigger".equals(module)) {
                            Toast.makeText(getApplicationContext(), exception ? "Trigger Fail!" : "Trigger Success!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    default:
                        Log.d(TAG, " callback onTelephonyEventReport invalid event id!");
                }
            }
        }
    };

    /**
     * Are mipi read data valid.
     */
    private boolean isReadInputValid() {
        // Requires both slave id and address to be filled, parse as decimal ints, and fall in
        // 0..255 and 0..4095. For example, slave "300" fails the range check and address "1f"
        // throws NumberFormatException. Both cases return false and show a single toast.
        boolean inputOk = true;

        // Empty text is rejected before parsing so that an empty field and a bad number get the
        // same toast.
        if(slaveIdInput.getText().toString().equals("") || addressInput.getText().toString().equals("")){
            inputOk = false;
        } else {
            try {
                int slaveIdValue = Integer.parseInt(slaveIdInput.getText().toString());
                int addressValue = Integer.parseInt(addressInput.getText().toString());
                if(slaveIdValue < 0 || slaveIdValue > 255){
                    inputOk = false;
                }
                if(addressValue < 0 || addressValue > 4095){
                    inputOk = false;
                }
            } catch (NumberFormatException nfe) {
                inputOk = false;
            }
        }

        if(!inputOk) {
            Toast.makeText(getApplicationContext(),"Input is invalid!", Toast.LENGTH_SHORT).show();
        }
        return inputOk;
    }


    /**
     * Are mipi write data valid.
     */
    private boolean isWriteInputValid() {
        // Same checks as the read case, with one more: the data field must also be filled and fall
        // in 0..255. Data "256" or "-1" therefore fails.
        boolean inputOk = true;

        if(slaveIdInput.getText().toString().equals("") || addressInput.getText().toString().equals("") || dataInput.getText().toString().equals("")){
            inputOk = false;
        } else {
            try {
                int slaveIdValue = Integer.parseInt(slaveIdInput.getText().toString());
                int addressValue = Integer.parseInt(addressInput.getText().toString());
                int dataInputValue = Integer.parseInt(dataInput.getText().toString());
                if(slaveIdValue < 0 || slaveIdValue > 255){
                    inputOk = false;
                }
                if(addressValue < 0 || addressValue > 4095){
                    inputOk = false;
                }
                if(dataInputValue < 0 || dataInputValue > 255){
                    inputOk = false;
                }
            } catch (NumberFormatException nfe) {
                inputOk = false;
            }
        }

        // At most one toast per call, however many checks fail.
        if(!inputOk) {
            Toast.makeText(getApplicationContext(),"Input is invalid!", Toast.LENGTH_SHORT).show();
        }
        return inputOk;
    }

    /**
     * Builds one GPIO request for event 5005 with the line number, a status value and a module
     * tag. The callback returns the tag so that handleGpioResult can match the reply to its row.
     */
    private void sendGpioCommand(int phoneId, int status, int num, String module) {
        Bundle data = new Bundle();
        data.putInt("status", status);
        data.putInt("num", num);
        data.putString("module", module);
        rfService.requestForTelephonyEvent(phoneId, 5005, data);
    }

    /**
     * Matches the module tag to a row. gpio_valueN replies are checked against expectedGpioN and
     * lower pendingSets, while quavofen_valueN replies update toggleN and lower pendingGets. An
     * unknown tag changes no counter but still runs the batch checks below with succ true.
     */
    private void handleGpioResult(int[] result, String module) {
        boolean succ = true;
        // A null result counts as a failure. Otherwise the first element must equal the level
        // requested for that row.
        if ("gpio_value1".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_SET_GPIO_COMPLETED_1");
                succ = false;
            } else {
                if (result[0] == expectedGpio1)
                    Log.d(TAG, "success, EVENT_SET_GPIO_COMPLETED_1");
                else {
                    Log.e(TAG, "Error: incorrect read back value " + result[0] +
                            ", EVENT_SET_GPIO_COMPLETED_1");
                    succ = false;
                }
            }
            // The counter drops whether or not the reply matched, since every reply closes one
            // outstanding request.
            --pendingSets;
        } else if ("gpio_value2".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_SET_GPIO_COMPLETED_2");
                succ = false;
            } else {
                if (result[0] == expectedGpio2)
                    Log.d(TAG, "success, EVENT_SET_GPIO_COMPLETED_2");
                else {
                    Log.e(TAG, "Error: incorrect read back value " + result[0] +
                            ", EVENT_SET_GPIO_COMPLETED_2");
                    succ = false;
                }
            }
            --pendingSets;
        } else if ("gpio_value3".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_SET_GPIO_COMPLETED_3");
                succ = false;
            } else {
                if (result[0] == expectedGpio3)
                    Log.d(TAG, "success, EVENT_SET_GPIO_COMPLETED_3");
                else {
                    Log.e(TAG, "Error: incorrect read back value " + result[0] +
                            ", EVENT_SET_GPIO_COMPLETED_3");
                    succ = false;
                }
            }
            --pendingSets;
        } else if ("gpio_value4".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_SET_GPIO_COMPLETED_4");
                succ = false;
            } else {
                if (result[0] == expectedGpio4)
                    Log.d(TAG, "success, EVENT_SET_GPIO_COMPLETED_4");
                else {
                    Log.e(TAG, "Error: incorrect read back value " + result[0] +
                            ", EVENT_SET_GPIO_COMPLETED_4");
                    succ = false;
                }
            }
            --pendingSets;
        } else if ("gpio_value5".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_SET_GPIO_COMPLETED_5");
                succ = false;
            } else {
                if (result[0] == expectedGpio5)
                    Log.d(TAG, "success, EVENT_SET_GPIO_COMPLETED_5");
                else {
                    Log.e(TAG, "Error: incorrect read back value " + result[0] +
                            ", EVENT_SET_GPIO_COMPLETED_5");
                    succ = false;
                }
            }
            --pendingSets;
        } else if ("gpio_value6".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_SET_GPIO_COMPLETED_6");
                succ = false;
            } else {
                if (result[0] == expectedGpio6)
                    Log.d(TAG, "success, EVENT_SET_GPIO_COMPLETED_6");
                else {
                    Log.e(TAG, "Error: incorrect read back value " + result[0] +
                            ", EVENT_SET_GPIO_COMPLETED_6");
                    succ = false;
                }
            }
            --pendingSets;
        } else if ("gpio_value7".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_SET_GPIO_COMPLETED_7");
                succ = false;
            } else {
                if (result[0] == expectedGpio7)
                    Log.d(TAG, "success, EVENT_SET_GPIO_COMPLETED_7");
                else {
                    Log.e(TAG, "Error: incorrect read back value " + result[0] +
                            ", EVENT_SET_GPIO_COMPLETED_7");
                    succ = false;
                }
            }
            --pendingSets;

        } else if ("quavofen_value1".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_GET_GPIO_COMPLETED_1");
                succ = false;
            } else {
                // Only 1 checks the toggle, so 0 or any other value leaves it unchecked.
                toggleButton1.setChecked(result[0] == 1);
            }
            --pendingGets;
        } else if ("quavofen_value2".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_GET_GPIO_COMPLETED_2");
                succ = false;
            } else {
                toggleButton2.setChecked(result[0] == 1);
            }
            --pendingGets;
        } else if ("quavofen_value3".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_GET_GPIO_COMPLETED_3");
                succ = false;
            } else {
                toggleButton3.setChecked(result[0] == 1);
            }
            --pendingGets;
        } else if ("quavofen_value4".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_GET_GPIO_COMPLETED_4");
                succ = false;
            } else {
                toggleButton4.setChecked(result[0] == 1);
            }
            --pendingGets;
        } else if ("quavofen_value5".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_GET_GPIO_COMPLETED_5");
                succ = false;
            } else {
                toggleButton5.setChecked(result[0] == 1);
            }
            --pendingGets;
        } else if ("quavofen_value6".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_GET_GPIO_COMPLETED_6");
                succ = false;
            } else {
                toggleButton6.setChecked(result[0] == 1);
            }
            --pendingGets;
        } else if ("quavofen_value7".equals(module)) {
            if (result == null) {
                Log.e(TAG, "Error: empty result, EVENT_GET_GPIO_COMPLETED_7");
                succ = false;
            } else {
                toggleButton7.setChecked(result[0] == 1);
            }
            --pendingGets;
        }
        // Example: inputs 1 and 3 set gives pendingSets 2 and setRequested 2. The first good reply
        // leaves 1 and shows nothing, and the second gives 0 and shows "Set Succeed!". A bad first
        // reply shows "Set Failed!" at once and zeroes both counters, so the second reply shows no
        // toast.
        if (setRequested != 0) {
            if (succ == false) {
                Toast.makeText(getApplicationContext(), "Set Failed!", Toast.LENGTH_SHORT)
                        .show();
                pendingSets = 0;
                setRequested = 0;
            } else if (succ == true && pendingSets == 0) {
                Toast.makeText(getApplicationContext(), "Set Succeed!", Toast.LENGTH_SHORT)
                        .show();
                pendingSets = 0;
                setRequested = 0;
            }
        }
        // Same aggregation for get batches. If no field was filled, getRequested stays 0 and no
        // toast ever appears.
        if (getRequested != 0) {
            if (succ == false) {
                Toast.makeText(getApplicationContext(), "Get Failed!",
                        Toast.LENGTH_SHORT).show();
                pendingGets = 0;
                getRequested = 0;
            } else if (succ == true && pendingGets == 0) {
                Toast.makeText(getApplicationContext(), "Get Succeed!",
                        Toast.LENGTH_SHORT).show();
                pendingGets = 0;
                getRequested = 0;
            }
        }
    }

    /**
     * Missing keys fall back to the empty string, so on a first launch all seven fields start
     * empty.
     */
    protected void restoreInputs() {
        input1.setText(preferences.getString("Input1", ""));
        input2.setText(preferences.getString("Input2", ""));
        input3.setText(preferences.getString("Input3", ""));
        input4.setText(preferences.getString("Input4", ""));
        input5.setText(preferences.getString("Input5", ""));
        input6.setText(preferences.getString("Input6", ""));
        input7.setText(preferences.getString("Input7", ""));
    }
    /**
     * Must run after setContentView, and after preferences is assigned because restoreInputs reads
     * it. The three buttons all route to this activity's onClick.
     */
    protected void findGpioViews() {
        input1 = (EditText) findViewById(R.id.input_1);
        input2 = (EditText) findViewById(R.id.input_2);
        input3 = (EditText) findViewById(R.id.input_3);
        input4 = (EditText) findViewById(R.id.input_4);
        input5 = (EditText) findViewById(R.id.input_5);
        input6 = (EditText) findViewById(R.id.input_6);
        input7 = (EditText) findViewById(R.id.input_7);

        toggleButton1 = (ToggleButton) findViewById(R.id.toggleButton_1);
        toggleButton2 = (ToggleButton) findViewById(R.id.toggleButton_2);
        toggleButton3 = (ToggleButton) findViewById(R.id.toggleButton_3);
        toggleButton4 = (ToggleButton) findViewById(R.id.toggleButton_4);
        toggleButton5 = (ToggleButton) findViewById(R.id.toggleButton_5);
        toggleButton6 = (ToggleButton) findViewById(R.id.toggleButton_6);
        toggleButton7 = (ToggleButton) findViewById(R.id.toggleButton_7);
        setButton = (Button) findViewById(R.id.button_set);
        getButton = (Button) findViewById(R.id.button_get);
        clearButton = (Button) findViewById(R.id.button_clear);

        setButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Runs last, once all seven fields have been looked up.
        restoreInputs();
    }

    /**
     * Must run after setContentView and after preferences is assigned, because restoreRffeSettings
     * is called at the end.
     */
    protected void findRffeViews() {
        slaveIdInput = (EditText) findViewById(R.id.et_slaveId);
        addressInput = (EditText) findViewById(R.id.et_address);
        dataInput = (EditText) findViewById(R.id.et_data);
        readButton = (Button) findViewById(R.id.bt_read);
        writeButton = (Button) findViewById(R.id.bt_write);
        triggerButton = (Button) findViewById(R.id.bt_trigger);
        clearAllButton = (Button) findViewById(R.id.bt_clear);
        speedSpinner = (Spinner) findViewById(R.id.et_speed);
        extSpinner = (Spinner) findViewById(R.id.sp_ext);
        channelSpinner = (Spinner) findViewById(R.id.et_channel);

        // The channel-type choices come from a string array resource. The listener then keeps
        // rffeType in step with the selected position.
        String[] mipiType = getResources().getStringArray(
                R.array.oplus_rffe_type);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                mipiType);
        arrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        channelTypeSpinner = (Spinner) findViewById(R.id.et_channel_type);
        channelTypeSpinner.setAdapter(arrayAdapter);
        channelTypeSpinner.setOnItemSelectedListener(mipiSelectedListener);

        // The ext spinner is disabled here and forced to position 0 on restore and clear. Its
        // value is never sent.
        extSpinner.setEnabled(false);
        readButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        triggerButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);

        restoreRffeSettings();
    }

    /**
     * rffeType is read from preferences before the spinner selection is set, so the field is
     * already correct before the listener has a chance to run.
     */
    protected void restoreRffeSettings() {
        extSpinner.setSelection(0);
        speedIndex = preferences.getInt("Speed", 0);
        channelIndex = preferences.getInt("Channel", 0);
        rffeType = preferences.getInt("Rffetype", 0);
        channelTypeSpinner.setSelection(rffeType);
        speedSpinner.setSelection(speedIndex);
        channelSpinner.setSelection(channelIndex);
        // The data field is not saved or restored. It starts empty on each launch.
        slaveIdInput.setText(preferences.getString("SlaveId", ""));
        addressInput.setText(preferences.getString("Address", ""));
    }

    /**
     * Flattens the values into count plus params0..paramsN-1 keys and sends them as event 5014.
     * With the seven-element array from onClick, count is 7 and the keys run from params0 to
     * params6.
     */
    public void sendRffeCommand(int phoneId, int[] values, String module) {
        Bundle data = new Bundle();
        data.putInt("count", values.length);
        for (int i = 0; i < values.length; i++) {
            data.putInt("params" + i, values[i]);
        }
        data.putString("module", module);
        rfService.requestForTelephonyEvent(phoneId, 5014, data);
    }

    /**
     * Reads the spinner positions back into speedIndex and channelIndex before storing them, so
     * any SDR offset left in channelIndex is not saved.
     */
    protected void saveSettings() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Input1", input1.getText().toString());
        editor.putString("Input2", input2.getText().toString());
        editor.putString("Input3", input3.getText().toString());
        editor.putString("Input4", input4.getText().toString());
        editor.putString("Input5", input5.getText().toString());
        editor.putString("Input6", input6.getText().toString());
        editor.putString("Input7", input7.getText().toString());

        speedIndex = speedSpinner.getSelectedItemPosition();
        editor.putInt("Rffetype", rffeType);
        channelIndex = channelSpinner.getSelectedItemPosition();
        editor.putInt("Speed", speedIndex);
        editor.putInt("Channel", channelIndex);
        editor.putString("SlaveId", slaveIdInput.getText().toString());
        editor.putString("Address", addressInput.getText().toString());
        // commit writes synchronously, so the values are on disk before onDestroy continues.
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        // Each RFFE branch sends a seven-int command on phone 0 in a fixed order: reserved, op
        // type, channel, slave id, address, data and speed.
        switch (v.getId()) {
            case R.id.bt_trigger:
                // Trigger uses the read validation, so the address field must still be valid even
                // though the value sent in its place is fixed.
                if (isReadInputValid()) {
                    rffeReserved = 0;
                    rffeOpType = 0;
                    if (rffeType == 0) {
                        channelIndex = channelSpinner.getSelectedItemPosition();
                        Log.d(TAG, "This is MSM mipi " + channelIndex);
                    } else {
                        // SDR channels are offset by 32 from the spinner position. For example,
                        // position 2 sends channel 34, while the MSM type would send 2.
                        channelIndex = 32 + channelSpinner.getSelectedItemPosition();
                        Log.d(TAG, "This is SDR mipi " + channelIndex);
                    }
                    // This parse already passed validation. If it did fail, the catch would only
                    // log and the previous slaveId would be sent.
                    try {
                        slaveId = Integer.parseInt(slaveIdInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    // Trigger always sends address 0x1c and data 0x7, whatever the address and
                    // data fields contain.
                    address = 0x1c;
                    dataValue = 0x7;
                    speedIndex = speedSpinner.getSelectedItemPosition();
                    int[] values = new int[]{rffeReserved, rffeOpType, channelIndex, slaveId, address, dataValue, speedIndex};
                    sendRffeCommand(0, values, "trigger");

                    Log.d(TAG, "bt_trigger " + rffeReserved + " " + rffeOpType
                            + " " + channelIndex + " " + slaveId + " " +
                            address + " " + dataValue + " " + speedIndex + " ");
                }
                break;
            case R.id.bt_read:
                // Read sets op type 1 and sends data 0. The value comes back in the 5014 reply and
                // is written into dataInput.
                if (isReadInputValid()) {
                    rffeReserved = 0;
                    rffeOpType = 1;
                    if (rffeType == 0) {
                        channelIndex = channelSpinner.getSelectedItemPosition();
                        Log.d(TAG, "This is MSM mipi " + channelIndex);
                    } else {
                        channelIndex = 32 + channelSpinner.getSelectedItemPosition();
                        Log.d(TAG, "This is SDR mipi " + channelIndex);
                    }
                    try {
                        slaveId = Integer.parseInt(slaveIdInput.getText().toString());
                        address = Integer.parseInt(addressInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    dataValue = 0x00;
                    speedIndex = speedSpinner.getSelectedItemPosition();
                    int[] values = new int[]{rffeReserved, rffeOpType, channelIndex, slaveId, address, dataValue, speedIndex};
                    sendRffeCommand(0, values, "read");

                    Log.d(TAG, "bt_read " + rffeReserved + " " + rffeOpType
                            + " " + channelIndex + " " + slaveId + " " +
                            address + " " + dataValue + " " + speedIndex + " ");
                }
                break;
            case R.id.bt_write:
                // Write is the only command that sends user-entered data, so it uses the stricter
                // check that includes the data field.
                if (isWriteInputValid()) {
                    rffeReserved = 0;
                    rffeOpType = 0;
                    if (rffeType == 0) {
                        channelIndex = channelSpinner.getSelectedItemPosition();
                        Log.d(TAG, "This is MSM mipi " + channelIndex);
                    } else {
                        channelIndex = 32 + channelSpinner.getSelectedItemPosition();
                        Log.d(TAG, "This is SDR mipi " + channelIndex);
                    }
                    try {
                        slaveId = Integer.parseInt(slaveIdInput.getText().toString());
                        address = Integer.parseInt(addressInput.getText().toString());
                        dataValue = Integer.parseInt(dataInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    speedIndex = speedSpinner.getSelectedItemPosition();
                    int[] values = new int[]{rffeReserved, rffeOpType, channelIndex, slaveId, address, dataValue, speedIndex};
                    sendRffeCommand(0, values, "write");

                    Log.d(TAG, "bt_write " + rffeReserved + " " + rffeOpType
                            + " " + channelIndex + " " + slaveId + " " +
                            address + " " + dataValue + " " + speedIndex + " ");
                }
                break;
            // Clears the text fields and resets the spinners to position 0. The channel-type
            // spinner and rffeType are left as they are.
            case R.id.bt_clear:
                slaveIdInput.setText("");
                addressInput.setText("");
                dataInput.setText("");
                extSpinner.setSelection(0);
                speedSpinner.setSelection(0);
                channelSpinner.setSelection(0);
                break;

            case R.id.button_set: {
                // Each press starts a fresh batch. Counters left over from an unfinished earlier
                // batch are overwritten.
                pendingSets = 0;
                // Lines left empty keep -1, so a stray reply for one of them can never match.
                expectedGpio1 = -1;
                expectedGpio2 = -1;
                expectedGpio3 = -1;
                expectedGpio4 = -1;
                expectedGpio5 = -1;
                expectedGpio6 = -1;
                expectedGpio7 = -1;
                // shared across inputs: a failed parse keeps the previous value
                int igpio = -1;
                // Only rows with a filled line-number field are sent and counted. A row with a
                // number but an unchanged toggle is still sent.
                if (input1 != null && !input1.getText().toString().equals("")) {
                    pendingSets++;
                    try {
                        igpio = Integer.parseInt(input1.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    // A checked toggle requests level 1 and an unchecked one requests 0. The
                    // expected value is stored before the send so that the reply has something to
                    // compare against.
                    boolean enable = toggleButton1.isChecked();
                    expectedGpio1 = enable ? 1 : 0;
                    sendGpioCommand(0, enable ? 1 : 0, igpio, "gpio_value1");
                    Log.d(TAG, "mToggleButton1: set " + igpio + " as " + enable);
                }
                if (input2 != null && !input2.getText().toString().equals("")) {
                    pendingSets++;
                    try {
                        igpio = Integer.parseInt(input2.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    boolean enable = toggleButton2.isChecked();
                    expectedGpio2 = enable ? 1 : 0;
                    sendGpioCommand(0, enable ? 1 : 0, igpio, "gpio_value2");
                    Log.d(TAG, "mToggleButton2: set " + igpio + " as " + enable);
                }
                if (input3 != null && !input3.getText().toString().equals("")) {
                    pendingSets++;
                    try {
                        igpio = Integer.parseInt(input3.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    boolean enable = toggleButton3.isChecked();
                    expectedGpio3 = enable ? 1 : 0;
                    sendGpioCommand(0, enable ? 1 : 0, igpio, "gpio_value3");
                    Log.d(TAG, "mToggleButton3: set " + igpio + " as " + enable);
                }
                if (input4 != null && !input4.getText().toString().equals("")) {
                    pendingSets++;
                    try {
                        igpio = Integer.parseInt(input4.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    boolean enable = toggleButton4.isChecked();
                    expectedGpio4 = enable ? 1 : 0;
                    sendGpioCommand(0, enable ? 1 : 0, igpio, "gpio_value4");
                    Log.d(TAG, "mToggleButton4: set " + igpio + " as " + enable);
                }
                if (input5 != null && !input5.getText().toString().equals("")) {
                    pendingSets++;
                    try {
                        igpio = Integer.parseInt(input5.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    boolean enable = toggleButton5.isChecked();
                    expectedGpio5 = enable ? 1 : 0;
                    sendGpioCommand(0, enable ? 1 : 0, igpio, "gpio_value5");
                    Log.d(TAG, "mToggleButton5: set " + igpio + " as " + enable);
                }
                if (input6 != null && !input6.getText().toString().equals("")) {
                    pendingSets++;
                    try {
                        igpio = Integer.parseInt(input6.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    boolean enable = toggleButton6.isChecked();
                    expectedGpio6 = enable ? 1 : 0;
                    sendGpioCommand(0, enable ? 1 : 0, igpio, "gpio_value6");
                    Log.d(TAG, "mToggleButton6: set " + igpio + " as " + enable);
                }
                if (input7 != null && !input7.getText().toString().equals("")) {
                    pendingSets++;
                    try {
                        igpio = Integer.parseInt(input7.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    boolean enable = toggleButton7.isChecked();
                    expectedGpio7 = enable ? 1 : 0;
                    sendGpioCommand(0, enable ? 1 : 0, igpio, "gpio_value7");
                    Log.d(TAG, "mToggleButton7: set " + igpio + " as " + enable);
                }

                // Set only after every request has been sent. Replies that arrive through
                // runOnUiThread cannot run before this click handler returns.
                setRequested = pendingSets;
                Log.d(TAG, "==============================================");
            }
            break;

            case R.id.button_get: {
                pendingGets = 0;
                // shared across inputs: a failed parse keeps the previous value
                int igpio = -1;
                if (input1 != null && !input1.getText().toString().equals("")) {
                    pendingGets++;
                    try {
                        igpio = Integer.parseInt(input1.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    // Get requests send status 6 in place of the 0 or 1 used by set. The toggles
                    // are not read.
                    sendGpioCommand(0, 6, igpio, "quavofen_value1");
                    Log.d(TAG, "mToggleButton1: get " + igpio);
                }

                if (input2 != null && !input2.getText().toString().equals("")) {
                    pendingGets++;
                    try {
                        igpio = Integer.parseInt(input2.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    sendGpioCommand(0, 6, igpio, "quavofen_value2");
                    Log.d(TAG, "mToggleButton2: get " + igpio);
                }

                if (input3 != null && !input3.getText().toString().equals("")) {
                    pendingGets++;
                    try {
                        igpio = Integer.parseInt(input3.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    sendGpioCommand(0, 6, igpio, "quavofen_value3");
                    Log.d(TAG, "mToggleButton3: get " + igpio);
                }

                if (input4 != null && !input4.getText().toString().equals("")) {
                    pendingGets++;
                    try {
                        igpio = Integer.parseInt(input4.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    sendGpioCommand(0, 6, igpio, "quavofen_value4");
                    Log.d(TAG, "mToggleButton4: get " + igpio);
                }

                if (input5 != null && !input5.getText().toString().equals("")) {
                    pendingGets++;
                    try {
                        igpio = Integer.parseInt(input5.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    sendGpioCommand(0, 6, igpio, "quavofen_value5");
                    Log.d(TAG, "mToggleButton5: get " + igpio);
                }

                if (input6 != null && !input6.getText().toString().equals("")) {
                    pendingGets++;
                    try {
                        igpio = Integer.parseInt(input6.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    sendGpioCommand(0, 6, igpio, "quavofen_value6");
                    Log.d(TAG, "mToggleButton6: get " + igpio);
                }

                if (input7 != null && !input7.getText().toString().equals("")) {
                    pendingGets++;
                    try {
                        igpio = Integer.parseInt(input7.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                    }
                    sendGpioCommand(0, 6, igpio, "quavofen_value7");
                    Log.d(TAG, "mToggleButton4: get " + igpio);
                }

                // Zero when every field is empty. In that case handleGpioResult never shows a get
                // toast.
                getRequested = pendingGets;
                Log.d(TAG, "==============================================");
            }
            break;

            // Clears only the seven line-number fields. The toggles keep their state, and the
            // saved values are overwritten in onDestroy.
            case R.id.button_clear:
                input1.setText("");
                input2.setText("");
                input3.setText("");
                input4.setText("");
                input5.setText("");
                input6.setText("");
                input7.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // Excludes the whole view tree from autofill so that numeric entries are not filled in by
        // the system.
        getWindow().getDecorView().setImportantForAutofill(
                View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        setContentView(R.layout.activity_ant_debug_tool_box);

        // The callback is registered before the views are looked up.
        rfService = OplusTelephonyManager2.getInstance(this);
        rfService.registerCallback(getPackageName(), telephonyCallback);

        // The tab contents are view ids inside the same layout, so both tabs' views exist together
        // and can be found straight away.
        tabHost = getTabHost();
        TabHost.TabSpec spec = tabHost.newTabSpec("rffe_cmd");
        spec.setIndicator("MIPI control");
        spec.setContent(R.id.rffe_cmd);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("modem_gpio");
        spec2.setIndicator("GPIO control");
        spec2.setContent(R.id.modem_gpio);
        tabHost.addTab(spec);
        tabHost.addTab(spec2);

        // Must be assigned before findRffeViews and findGpioViews, because both restore fields
        // from it.
        preferences = getPreferences(MODE_PRIVATE);

        // RFFE views are set up first, then the GPIO views. Each one restores its own saved state.
        findRffeViews();
        findGpioViews();
    }

    @Override
    protected void onDestroy() {
        // Settings are saved first, while the views still hold the current values.
        saveSettings();
        super.onDestroy();
        // Stops further event reports from reaching this activity once it is destroyed.
        rfService.unregisterCallback(telephonyCallback);
    }
}
