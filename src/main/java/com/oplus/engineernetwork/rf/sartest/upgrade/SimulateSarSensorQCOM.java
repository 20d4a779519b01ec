/*
 * Screen for simulating a SAR sensor on Qualcomm-based devices by sending Bundles with numeric
 * commands to phone slot 0 through OplusTelephonyManager2. The open and close buttons send command
 * 60 with a one-byte payload of 0 or 1, and swap which of the two buttons is enabled. The send
 * button first calls updateCommands, which builds two 6-bit channel masks, one for each sensor,
 * from the spinner and the checkboxes. It then sends both masks as bytes under command 61. Each
 * request goes out only when BandConfigUtil.isRfBitSet(0) is true, but the button states change
 * either way.
 */
package com.oplus.engineernetwork.rf.sartest.upgrade;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.oplus.engineernetwork.R;

import garlatix.BandConfigUtil;

import app.engineer.telephony.OplusTelephonyManager2;

public class SimulateSarSensorQCOM extends Activity implements View.OnClickListener {

    private static final String TAG = "SimulateSarSensorQCOM";
    /**
     * Eight binary digits, with index 7 as bit 0; updateCommands resets both strings to zeros on
     * every call.
     */
    private String sensor0ChString = "00000000";
    private String sensor1ChString = "00000000";
    /**
     * The highest reachable value is 63 (bits 0–5), so the later byte casts keep it intact.
     */
    private int sensor0ChInt = 0;
    private int sensor1ChInt = 0;
    private Button openButton;
    private Button closeButton;
    private Button sendButton;
    private Spinner sarSensorSpinner;
    private CheckBox channel1CheckBox;
    private CheckBox channel2CheckBox;
    private CheckBox channel3CheckBox;
    private CheckBox channel4CheckBox;
    private CheckBox channel5CheckBox;
    private CheckBox channel6CheckBox;
    /**
     * Created in onCreate before any click can arrive.
     */
    private OplusTelephonyManager2 atCommandClient;

    /**
     * The spinner position selects which mask gets the checked channels: position 0 fills sensor0,
     * position 1 fills sensor1, and the other mask stays 0. Channels 1–6 map to bits 0–5. For
     * example, position 1 with channel 2 and channel 6 checked sets indexes 6 and 2, so
     * sensor1ChInt becomes 2 + 32 = 34 and sensor0ChInt stays 0.
     */
    private void updateCommands() {
        sensor0ChString = "00000000";
        sensor1ChString = "00000000";

        int slot = sarSensorSpinner.getSelectedItemPosition();
        StringBuilder gpsTestResultString = new StringBuilder(sensor0ChString);

        if (slot == 0 && channel1CheckBox.isChecked()) {
            gpsTestResultString.setCharAt(7, '1');
        }
        if (slot == 0 && channel2CheckBox.isChecked()) {
            gpsTestResultString.setCharAt(6, '1');
        }
        if (slot == 0 && channel3CheckBox.isChecked()) {
            gpsTestResultString.setCharAt(5, '1');
        }
        if (slot == 0 && channel4CheckBox.isChecked()) {
            gpsTestResultString.setCharAt(4, '1');
        }
        if (slot == 0 && channel5CheckBox.isChecked()) {
            gpsTestResultString.setCharAt(3, '1');
        }
        if (slot == 0 && channel6CheckBox.isChecked()) {
            gpsTestResultString.setCharAt(2, '1');
        }

        // A separate builder for sensor 1, so the unselected sensor is always sent as 0 and not as
        // a leftover value.
        StringBuilder slot1Builder = new StringBuilder(sensor1ChString);
        if (1 == slot && channel1CheckBox.isChecked()) {
            slot1Builder.setCharAt(7, '1');
        }
        if (1 == slot && channel2CheckBox.isChecked()) {
            slot1Builder.setCharAt(6, '1');
        }
        if (1 == slot && channel3CheckBox.isChecked()) {
            slot1Builder.setCharAt(5, '1');
        }
        if (1 == slot && channel4CheckBox.isChecked()) {
            slot1Builder.setCharAt(4, '1');
        }
        if (1 == slot && channel5CheckBox.isChecked()) {
            slot1Builder.setCharAt(3, '1');
        }
        if (1 == slot && channel6CheckBox.isChecked()) {
            slot1Builder.setCharAt(2, '1');
        }

        sensor0ChString = gpsTestResultString.toString();
        sensor1ChString = slot1Builder.toString();

        // Radix 2 parsing; both results fit in 0–63.
        sensor0ChInt = Integer.parseInt(sensor0ChString, 2);
        sensor1ChInt = Integer.parseInt(sensor1ChString, 2);

    }

    /**
     * Must run after setContentView; these ids belong to the Qualcomm layout.
     */
    private void initViews() {
        setContentView(R.layout.activity_simulate_sar_sensor_qcom);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        openButton = findViewById(R.id.switch_sar_sensor_qcom_open);
        openButton.setOnClickListener(this);
        closeButton = findViewById(R.id.switch_sar_sensor_qcom_close);
        closeButton.setOnClickListener(this);
        sarSensorSpinner = findViewById(R.id.choose_sar_sensor_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.sar_sensor_sel, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sarSensorSpinner.setAdapter(adapter);
        // Defaults to position 0, so an untouched spinner targets sensor0.
        sarSensorSpinner.setSelection(0);


        channel1CheckBox = findViewById(R.id.sar_saensor_channel_1);
        channel2CheckBox = findViewById(R.id.sar_saensor_channel_2);
        channel3CheckBox = findViewById(R.id.sar_saensor_channel_3);
        channel4CheckBox = findViewById(R.id.sar_saensor_channel_4);
        channel5CheckBox = findViewById(R.id.sar_saensor_channel_5);
        channel6CheckBox = findViewById(R.id.sar_saensor_channel_6);
        sendButton = findViewById(R.id.send_sar_sensor_cmd);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_sar_sensor_qcom_open:
                // When this check is false, no request goes out, but the button enable states
                // below still toggle.
                if (BandConfigUtil.isRfBitSet(0)) {
                    Bundle bundleOpen = new Bundle();
                    // Command 60 with one data byte; open sends 0 and close sends 1, and "count"
                    // and "datalen" both match the single byte.
                    int openEvent = 60;
                    int openCount = 1;
                    int openData0 = 0;
                    bundleOpen.putInt("cmd", openEvent);
                    bundleOpen.putInt("count", openCount);
                    bundleOpen.putByte("data0", (byte) openData0);
                    bundleOpen.putInt("datalen", openCount);
                    // Always addressed to phone index 0, unlike the MTK screen, which loops over
                    // every phone.
                    atCommandClient.requestForTelephonyEvent(0, 2004, bundleOpen);
                    Log.d(TAG, " switch_sar_sensor_qcom_open ");
                }
                // Set after the request, so the buttons always swap, whatever the check above
                // returned.
                openButton.setEnabled(false);
                closeButton.setEnabled(true);
                break;

            case R.id.switch_sar_sensor_qcom_close:
                if (BandConfigUtil.isRfBitSet(0)) {
                    Bundle bundleClose = new Bundle();
                    int closeEvent = 60;
                    int closeCount = 1;
                    int closeData = 1;
                    bundleClose.putInt("cmd", closeEvent);
                    bundleClose.putInt("count", closeCount);
                    bundleClose.putByte("data0", (byte) closeData);
                    bundleClose.putInt("datalen", closeCount);
                    atCommandClient.requestForTelephonyEvent(0, 2004, bundleClose);
                    Log.d(TAG, " switch_sar_sensor_qcom_close ");
                }
                openButton.setEnabled(true);
                closeButton.setEnabled(false);
                break;
            // updateCommands must run first, because the logs and the Bundle below read the fields
            // it recomputes.
            case R.id.send_sar_sensor_cmd:
                updateCommands();
                Log.d(TAG, " get cmd mSaeSensor0ch: " + sensor0ChString);
                Log.d(TAG, " get cmd mSaeSensor1ch: " + sensor1ChString);
                Log.d(TAG, " get cmd mSaeSensor0chInt: " + sensor0ChInt);
                Log.d(TAG, " get cmd mSaeSensor1chInt: " + sensor1ChInt);
                // Nothing is sent when the check is false, though the masks were already rebuilt
                // and logged.
                if (BandConfigUtil.isRfBitSet(0)) {
                    Bundle dataBundle = new Bundle();
                    int cmdEvent = 61;
                    int countNumber = 2;
                    dataBundle.putInt("cmd", cmdEvent);
                    dataBundle.putInt("count", countNumber);
                    // The data bytes follow sensor order, data0 then data1; with the example above
                    // they are 0 and 34, and "count" and "datalen" are 2.
                    dataBundle.putByte("data0", (byte) sensor0ChInt);
                    dataBundle.putByte("data1", (byte) sensor1ChInt);
                    dataBundle.putInt("datalen", countNumber);
                    atCommandClient.requestForTelephonyEvent(0, 2004, dataBundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the client before initViews sets up the click listeners that use it.
        atCommandClient = OplusTelephonyManager2.getInstance(this);
        initViews();
        Log.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the cancelled result and lets super.onKeyDown handle the back press as usual.
            setResult(Activity.RESULT_CANCELED, new Intent());
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initViews sets the same cancelled result as back, then
            // finishes the activity.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

}
