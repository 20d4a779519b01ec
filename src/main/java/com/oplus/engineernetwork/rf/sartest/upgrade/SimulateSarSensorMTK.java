/*
 * Screen for simulating a SAR sensor on MTK-based devices by sending AT command strings through
 * OplusTelephonyManager2. The open and close buttons each send a fixed command and swap which of
 * the two buttons is enabled. The send button first calls getCommand, which turns the spinner
 * choice and the six channel checkboxes into a 16-bit mask in mCmdString and mCmdInt. It then
 * sends that mask as a decimal number. sendAtCommands packs the commands into a Bundle and sends
 * one request for each phone slot the TelephonyManager reports.
 */
package com.oplus.engineernetwork.rf.sartest.upgrade;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyManager2;

public class SimulateSarSensorMTK extends Activity implements View.OnClickListener {

    private static final String TAG = "SimulateSarSensorMTK";
    /**
     * Always 16 binary digits, and index 15 is the least significant bit; getCommand resets it to
     * all zeros before each build.
     */
    private String mCmdString = "0000000000000000";
    /**
     * Decimal value of mCmdString; with 16 binary digits it stays between 0 and 65535, so parsing
     * cannot overflow.
     */
    private int mCmdInt = 0;
    private Button mOpenButton;
    private Button mCloseButton;
    private Button mSendButton;
    private Spinner mSarSensorSpinner;
    private CheckBox mSarSensorCh1;
    private CheckBox mSarSensorCh2;
    private CheckBox mSarSensorCh3;
    private CheckBox mSarSensorCh4;
    private CheckBox mSarSensorCh5;
    private CheckBox mSarSensorCh6;
    /**
     * Set in onCreate before initViews, so any click handler can use it.
     */
    private OplusTelephonyManager2 mAtCmdClient;

    /**
     * Spinner position 0 maps channels 1–6 to bits 0–5 (string indexes 15 down to 10), and
     * position 1 maps them to bits 8–13 (indexes 7 down to 2). Any other position, or no checked
     * box, gives 0. For example, position 1 with Ch1 and Ch3 checked sets indexes 7 and 5, which
     * are bits 8 and 10, so 256 + 1024 = 1280.
     */
    private void getCommand() {
        mCmdString = "0000000000000000";

        int sel_num = mSarSensorSpinner.getSelectedItemPosition();
        StringBuilder PntString = new StringBuilder(mCmdString);

        if (sel_num == 0 && mSarSensorCh1.isChecked()) {
            PntString.setCharAt(15, '1');
        }
        if (sel_num == 0 && mSarSensorCh2.isChecked()) {
            PntString.setCharAt(14, '1');
        }
        if (sel_num == 0 && mSarSensorCh3.isChecked()) {
            PntString.setCharAt(13, '1');
        }
        if (sel_num == 0 && mSarSensorCh4.isChecked()) {
            PntString.setCharAt(12, '1');
        }
        if (sel_num == 0 && mSarSensorCh5.isChecked()) {
            PntString.setCharAt(11, '1');
        }
        if (sel_num == 0 && mSarSensorCh6.isChecked()) {
            PntString.setCharAt(10, '1');
        }
        // Only one spinner branch can match, so the two bit ranges are never set together.
        if (1 == sel_num && mSarSensorCh1.isChecked()) {
            PntString.setCharAt(7, '1');
        }
        if (1 == sel_num && mSarSensorCh2.isChecked()) {
            PntString.setCharAt(6, '1');
        }
        if (1 == sel_num && mSarSensorCh3.isChecked()) {
            PntString.setCharAt(5, '1');
        }
        if (1 == sel_num && mSarSensorCh4.isChecked()) {
            PntString.setCharAt(4, '1');
        }
        if (1 == sel_num && mSarSensorCh5.isChecked()) {
            PntString.setCharAt(3, '1');
        }
        if (1 == sel_num && mSarSensorCh6.isChecked()) {
            PntString.setCharAt(2, '1');
        }

        mCmdString = PntString.toString();
        // Radix 2 reads the string as binary; position 0 with only Ch1 and Ch2 checked gives
        // "0000000000000011", which parses to 3.
        mCmdInt = Integer.parseInt(mCmdString, 2);
    }

    /**
     * Must run after setContentView, because every findViewById below depends on that layout.
     */
    private void initViews() {
        setContentView(R.layout.activity_simulate_sar_sensor_mtk);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("返回");
        }
        mOpenButton = findViewById(R.id.switch_sar_sensor_mtk_open);
        mOpenButton.setOnClickListener(this);
        mCloseButton = findViewById(R.id.switch_sar_sensor_mtk_close);
        mCloseButton.setOnClickListener(this);
        mSarSensorSpinner = findViewById(R.id.choose_sar_sensor_spinner_mtk);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.sar_sensor_sel, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSarSensorSpinner.setAdapter(adapter);
        // Starts on position 0, so a send with no spinner change fills the low bit range.
        mSarSensorSpinner.setSelection(0);


        mSarSensorCh1 = findViewById(R.id.sar_sensor_channel_1_mtk);
        mSarSensorCh2 = findViewById(R.id.sar_sensor_channel_2_mtk);
        mSarSensorCh3 = findViewById(R.id.sar_sensor_channel_3_mtk);
        mSarSensorCh4 = findViewById(R.id.sar_sensor_channel_4_mtk);
        mSarSensorCh5 = findViewById(R.id.sar_sensor_channel_5_mtk);
        mSarSensorCh6 = findViewById(R.id.sar_sensor_channel_6_mtk);
        mSendButton = findViewById(R.id.send_sar_sensor_cmd_mtk);
        mSendButton.setOnClickListener(this);
    }

    /**
     * Builds one Bundle for each phone, with "count" set to the array length and the entries under
     * keys "string0", "string1", and so on. If getPhoneCount returns 0, nothing is sent.
     */
    private void sendAtCommands(String[] atCommands, int id) {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        int phoneCount = telMgr.getPhoneCount();
        for (int i = 0; i < phoneCount; i++) {
            Log.e(TAG, "invokeATCmd atCmd[0].." + atCommands[0]);
            Bundle bundleAt = new Bundle();
            bundleAt.putInt("count", atCommands.length);
            for (int j = 0; j < atCommands.length; j++) {
                bundleAt.putString("string" + j, atCommands[j]);
            }
            // The phone loop index is passed as the first argument, so the same commands go to
            // every slot in turn.
            mAtCmdClient.requestForTelephonyEvent(i, 1001, bundleAt);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_sar_sensor_mtk_open:
                // Disabling open and enabling close keeps the two buttons in opposite states after
                // each press.
                mOpenButton.setEnabled(false);
                mCloseButton.setEnabled(true);
                String openSarSensor = "AT+ESARSEN=0,0";
                // Every command array here holds the command plus an empty string, so the Bundle's
                // count is 2.
                sendAtCommands(new String[]{openSarSensor, ""}, -1);
                break;
            case R.id.switch_sar_sensor_mtk_close:
                mOpenButton.setEnabled(true);
                mCloseButton.setEnabled(false);
                String closeSarSensor = "AT+ESARSEN=0,1";
                sendAtCommands(new String[]{closeSarSensor, ""}, -1);
                break;
            case R.id.send_sar_sensor_cmd_mtk:
                getCommand();
                // Sent as decimal text, so the mask 1280 from the example above produces
                // "AT+ESARSIDX=0,1280".
                String cmdSend = String.valueOf(mCmdInt);
                Log.d(TAG, " get command mCmdString: " + mCmdString);
                Log.d(TAG, " get command mCmdInt: " + mCmdInt);
                Log.d(TAG, " get command cmdSend: " + cmdSend);
                String sendSar = "AT+ESARSIDX=0," + cmdSend;
                sendAtCommands(new String[]{sendSar, ""}, -1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAtCmdClient = OplusTelephonyManager2.getInstance(this);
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
            // Only records a cancelled result; super.onKeyDown still handles the back press
            // itself.
            setResult(Activity.RESULT_CANCELED, new Intent());
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initViews lands here; it sets the same cancelled result as
            // the back key and then closes the activity.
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
