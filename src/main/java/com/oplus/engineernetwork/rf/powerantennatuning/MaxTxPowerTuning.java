/*
 * Screen for forcing the antenna up or down and for setting maximum transmit power for a chosen
 * GSM band (a DAC value) or LTE band (a Tx offset). It closes at once unless a test SIM is in slot
 * 0 or 1. Antenna clicks store the target in fixAntPos and post message 1000. Its handler sends
 * force commands, stores the position and a fixed flag, and refreshes the buttons; 1500 ms later,
 * message 1001 replaces the progress dialog with a finished dialog. Power requests read the
 * spinner and text field when a set button is pressed, and onBandSet results come back as message
 * 1002, with a result of 0 toasted.
 */
package com.oplus.engineernetwork.rf.powerantennatuning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.power.PowerTuningListener;
import app.power.PowerTuningPresenter;

import util.SystemPropertyUtil;

public class MaxTxPowerTuning extends Activity implements View.OnClickListener, PowerTuningListener {
    /**
     * Each row holds a project name, a GSM DAC string and an LTE index string, matched by
     * initBandTable.
     */
    private static final String[][] bandDacTable;
    /**
     * Read once at class load and used as the slot of every command.
     */
    private static final int simSlot = SystemPropertyUtil.getSimSlot();
    private Button antUpButton;
    private Button antDownButton;
    private Button gsmSetButton;
    private Button lteSetButton;
    private EditText gsmDacEdit;
    private EditText lteTxOffsetEdit;
    /**
     * True when either slot 0 or slot 1 holds a test SIM.
     */
    private boolean isTestSim;
    private PowerTuningPresenter antennaController;
    private ProgressDialog progressDialog = null;
    private Spinner gsmBandSpinner = null;
    private Spinner lteBandSpinner = null;
    /**
     * Target antenna position: "1" after the up button, "0" after the down button, otherwise the
     * property value read in onCreate.
     */
    private String fixAntPos = "";

    static {
        String[][] table = {new String[]{"DD161", "0", "3"}, new String[]{"DD163", "0", "3"}};
        bandDacTable = table;
    }

    /**
     * Compares the project name with the first column of each row, ignoring case.
     */
    private void initBandTable() {
        String vendor = SystemPropertyUtil.getProjectName();
        for (int i = 0; i < bandDacTable.length; i++) {
            if (bandDacTable[i][0].equalsIgnoreCase(vendor)) {
                String gsmDac = bandDacTable[i][1];

                String lteIndex = bandDacTable[i][2];
            }
        }
    }

    /**
     * Bound to the main looper explicitly, so callbacks posted here run on the UI thread whatever
     * thread they arrive on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case 1000:
                    // Commands go out first, then the buttons refresh; 1500 ms later message 1001
                    // closes the progress dialog and shows the finished dialog.
                    handleAntPosChanged();
                    updateAntButtons();
                    sendEmptyMessageDelayed(1001, 1500);
                    return;
                case 1001:
                    showFixFinishedDialog();
                    return;
                case 1002:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt("result") == 0) {
                        // 0 is Toast.LENGTH_SHORT; a non-zero result shows nothing.
                        Toast.makeText(MaxTxPowerTuning.this, "Set DAC Value Done", 0).show();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Runs from message 1000, 100 ms after an antenna click. "0" sends primary 0 and "1" sends
     * primary 1, each with tas 1 and a last argument of 0, for the third-argument values 1 and 3
     * only. Any other value sends nothing, yet the fixed flag is still set to "1".
     */
    private void handleAntPosChanged() {
        logDebug("handleAntPosChanged mFixAntPos:" + fixAntPos);
        // Created only when none exists; showFixFinishedDialog clears the field, so the next
        // change shows a new one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(
                    this, "Fixing Antenna",
                    "Please wait...", true, false);
        }
        if (fixAntPos.equals("0")) {
            antennaController.setTasForceIdxByRat(simSlot, 1, 1, 0, 0);
            antennaController.setTasForceIdxByRat(simSlot, 1, 3, 0, 0);
            SystemPropertyUtil.setFixAntPos("0");
        } else if (fixAntPos.equals("1")) {
            antennaController.setTasForceIdxByRat(simSlot, 1, 1, 1, 0);
            antennaController.setTasForceIdxByRat(simSlot, 1, 3, 1, 0);
            SystemPropertyUtil.setFixAntPos("1");
        }
        SystemPropertyUtil.setAntFixedFlag("1");
    }

    private void setGsmDac() {
        // The spinner shows labels from gsm_band_sel but the band number is taken from gsm_band at
        // the same index, so both arrays must keep the same order and length.
        int selectItemPosition = gsmBandSpinner.getSelectedItemPosition();
        String[] gsmBandArray = getResources().getStringArray(R.array.gsm_band);
        int gsmBand = Integer.parseInt(gsmBandArray[selectItemPosition]);
        String dacValue = gsmDacEdit.getText().toString();
        // Empty text shows a prompt instead of sending; otherwise the text must be a whole number
        // for parseInt.
        if (!TextUtils.isEmpty(dacValue)) {
            int dac = Integer.parseInt(dacValue);
            // GSM requests pass 0 as the second argument; LTE requests in setLteTxOffset pass 4.
            antennaController.setMaxTxPower(simSlot, 0, gsmBand, dac);
        } else {
            Toast.makeText(getApplicationContext(), "Please input DAC Value", Toast.LENGTH_SHORT).show();
        }
    }

    private void setLteTxOffset() {
        int pos = lteBandSpinner.getSelectedItemPosition();
        // Uses the same pairing as setGsmDac: labels come from lte_band_sel, values from
        // lte_band_bit at the same index.
        String[] lteBandArray = getResources().getStringArray(R.array.lte_band_bit);
        int lteBand = Integer.parseInt(lteBandArray[pos]);
        String offset = lteTxOffsetEdit.getText().toString();
        if (!TextUtils.isEmpty(offset)) {
            int txOffset = Integer.parseInt(offset);
            antennaController.setMaxTxPower(simSlot, 4, lteBand, txOffset);
        } else {
            Toast.makeText(getApplicationContext(), "Please input Tx Offset", Toast.LENGTH_SHORT).show();
        }
    }

    private void logDebug(String msg) {
        Log.d("MaxTxPowerTuning", msg);
    }

    private void showFixFinishedDialog() {
        // Clearing the field lets handleAntPosChanged create a new progress dialog on the next
        // change.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        new AlertDialog.Builder(this)
                .setTitle("Fix Antenna")
                .setMessage("Finished fix antenna, will restore default after reboot device!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Disables the button for the position already held: "1" disables up, "0" disables down, and
     * any other value, such as "-1" or empty, leaves both enabled.
     */
    private void updateAntButtons() {
        if (fixAntPos.equals("1")) {
            antUpButton.setEnabled(false);
        } else if (fixAntPos.equals("0")) {
            antUpButton.setEnabled(true);
            antDownButton.setEnabled(false);
            return;
        } else {
            antUpButton.setEnabled(true);
        }
        antDownButton.setEnabled(true);
    }

    @Override
    public void onMaxTxPowerSet(Bundle result) {

    }

    @Override
    public void onQuavofenPowerSet(Bundle result, int type) {

    }

    @Override
    public void onBandSet(Bundle result) {
        // onBandSet results are shown through message 1002; the other three callbacks do nothing
        // on this screen.
        Message msg = uiHandler.obtainMessage(1002);
        msg.setData(result);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onQuavofenPowerGet(Bundle result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ant_up:
                fixAntPos = "1";
                // The delayed message moves the work out of the click callback; each click queues
                // its own message.
                uiHandler.sendEmptyMessageDelayed(1000, 100);
                break;
            case R.id.ant_down:
                fixAntPos = "0";
                uiHandler.sendEmptyMessageDelayed(1000, 100);
                break;
            case R.id.gsm_set_bt:
                setGsmDac();
                break;
            case R.id.lte_set_bt:
                setLteTxOffset();
                break;
            default:
                logDebug("onClick Ant onCheckedChanged, unsupport operation");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        antennaController = new PowerTuningPresenter(this, this);
        // A test SIM in either slot is enough.
        isTestSim = SystemPropertyUtil.isTestSim(0);
        isTestSim = isTestSim || SystemPropertyUtil.isTestSim(1);
        logDebug("onCreate mIsTestSim:" + isTestSim);
        // Without a test SIM the activity closes before setContentView, and the return keeps the
        // view setup below from running.
        if (!isTestSim) {
            Toast.makeText(getApplicationContext(), "Please insert test sim!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_max_tx_power_tuning);
        antUpButton = findViewById(R.id.ant_up);
        antDownButton = findViewById(R.id.ant_down);
        antUpButton.setOnClickListener(this);
        antDownButton.setOnClickListener(this);
        gsmSetButton = findViewById(R.id.gsm_set_bt);
        lteSetButton = findViewById(R.id.lte_set_bt);
        gsmSetButton.setOnClickListener(this);
        lteSetButton.setOnClickListener(this);
        gsmDacEdit = findViewById(R.id.gsm_dac_et);
        lteTxOffsetEdit = findViewById(R.id.lte_tx_offset_et);
        String[] gsmBandsArray = getResources().getStringArray(R.array.gsm_band_sel);
        ArrayAdapter<String> gsmBandsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, gsmBandsArray);
        gsmBandsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gsmBandSpinner = findViewById(R.id.gsm_band_sel_spinner);
        gsmBandSpinner.setAdapter(gsmBandsAdapter);
        gsmBandSpinner.setOnItemSelectedListener(gsmSpinnerListener);
        String[] lteBandsArray = getResources().getStringArray(R.array.lte_band_sel);
        ArrayAdapter<String> lteBandsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lteBandsArray);
        lteBandsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lteBandSpinner = findViewById(R.id.lte_band_sel_spinner);
        lteBandSpinner.setAdapter(lteBandsAdapter);
        lteBandSpinner.setOnItemSelectedListener(lteSpinnerListener);
        // The stored position sets the initial button states before any click.
        fixAntPos = SystemPropertyUtil.getFixAntPos();
        updateAntButtons();
        initBandTable();
    }

    /**
     * Both spinner listeners only log; the set methods read the selection at click time through
     * getSelectedItemPosition.
     */
    private AdapterView.OnItemSelectedListener gsmSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            logDebug("onItemSelected gsm pos: " + position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener lteSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            logDebug("onItemSelected lte pos: " + position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("onDestroy");
    }
}
