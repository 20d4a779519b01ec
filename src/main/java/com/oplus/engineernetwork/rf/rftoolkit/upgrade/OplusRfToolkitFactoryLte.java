/*
 * Drives a factory LTE transmit test screen with band and bandwidth spinners and fields for uplink
 * and downlink channel, power, start RB, RB count and antenna number. Selecting a band fills the
 * fields with per-band defaults drawn from several string arrays aligned by position. Set and
 * Reset both go through onStopTest. On enable it checks the band against two 64-bit support masks
 * and both channels against per-band ranges, then calls lteSetTxOn with the current field values.
 * A disable skips those checks. The ADC button reads a transmit ADC value while the inherited
 * isTestRunning flag is set.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import rf.aging.RfAgingHelper;
import rf.aging.RfToolkitBaseActivity;

public class OplusRfToolkitFactoryLte extends RfToolkitBaseActivity implements View.OnClickListener {
    private Spinner bandSpinner = null;
    private Spinner bandwidthSpinner = null;
    private EditText channelEdit = null;
    private EditText dlChannelEdit = null;
    private EditText powerEdit = null;
    private EditText adcEdit = null;
    private EditText startRbEdit = null;
    private EditText rbNumberEdit = null;
    private EditText antNumberEdit = null;
    private Button setButton = null;
    private Button resetButton = null;
    private Button getAdcButton = null;
    /**
     * Spinner position the defaults were last filled for. -1 makes initView fill them on first
     * setup.
     */
    private int lastBandPosition = -1;
    private RfAgingHelper rfManager;

    /**
     * Selecting a band resets every field, and also moves bandwidth back to position 2.
     */
    private AdapterView.OnItemSelectedListener bandSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> arg0, View view, int pos,
                                   long id) {
            Log.d("OplusRfToolkitFactoryLte", "Selected pos: " + pos);
            lastBandPosition = pos;
            setDefaultValues();
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> arg0) {

        }

    };

    private void handleGetAdc()
    {
        Log.d("OplusRfToolkitFactoryLte", "handleGetAdc");
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        // lte_all_band holds the band numbers and is aligned by position with the lte_all_band_sel
        // labels shown in the spinner.
        int band = Integer.parseInt((getResources().getStringArray(R.array.lte_all_band)[bandSelIndex].toString()));
        // Bandwidth is passed to the helper as the spinner position, not as a width value.
        int bandwidth = bandwidthSpinner.getSelectedItemPosition();
        int channel;
        int dlChannel;
        short power;
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            dlChannel = Integer.parseInt(dlChannelEdit.getText().toString());
            // Power goes in tenths as a short, so "23" becomes 230.
            power = (short) (Float.parseFloat(powerEdit.getText().toString()) * 10);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }

        // The last argument is fixed at 0, so the antenna field is not used for the ADC read.
        int adc = rfManager.lteGetTxAdc(band, bandwidth, channel, dlChannel, power, 0);
        adcEdit.setText("" + (adc / 100.0));
    }

    private void initView() {
        channelEdit = (EditText) findViewById(R.id.lte_edit_channel);
        dlChannelEdit = (EditText) findViewById(R.id.lte_edit_dl_channel);
        powerEdit = (EditText) findViewById(R.id.lte_edit_power);
        adcEdit = (EditText) findViewById(R.id.lte_edit_adc);

        setButton = (Button) findViewById(R.id.set_bt);
        resetButton = (Button) findViewById(R.id.reset_bt);
        getAdcButton = (Button) findViewById(R.id.lte_get_adc_bt);
        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        getAdcButton.setOnClickListener(this);

        startRbEdit = (EditText) findViewById(R.id.test_startrb);
        rbNumberEdit = (EditText) findViewById(R.id.test_rbnumber);
        antNumberEdit = (EditText) findViewById(R.id.test_antnumber);
        bandSpinner = (Spinner) findViewById(R.id.lte_band_sel_spinner);
        bandwidthSpinner = (Spinner) findViewById(R.id.lte_bandwidth_sel_spinner);
        ArrayAdapter<CharSequence> bandwidth3_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item);
        bandwidth3_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<CharSequence> band_adapter = ArrayAdapter.createFromResource(
                this, R.array.lte_all_band_sel,
                android.R.layout.simple_spinner_item);
        band_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandSpinner.setAdapter(band_adapter);
        bandSpinner.setOnItemSelectedListener(bandSelectedListener);

        ArrayAdapter<CharSequence> bandwidth_adapter = ArrayAdapter.createFromResource(this,
                R.array.lte_bandwidth_sel, android.R.layout.simple_spinner_item);
        bandwidth_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandwidthSpinner.setAdapter(bandwidth_adapter);

        // After setAdapter the spinner position differs from the initial -1, so defaults are
        // filled here during setup.
        if (lastBandPosition != bandSpinner.getSelectedItemPosition()) {
            setDefaultValues();
            lastBandPosition = bandSpinner.getSelectedItemPosition();
        }
    }

    private void setDefaultValues() {
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        // Every band change puts bandwidth at position 2 of lte_bandwidth_sel.
        bandwidthSpinner.setSelection(2);
        // Defaults take the low-end channels: uplink from lte_all_band_channel_low and downlink
        // from lte_all_band_dl_channel_low, both indexed by spinner position.
        channelEdit.setText(
                getResources().getStringArray(R.array.lte_all_band_channel_low)[bandSelIndex]
                        .toString());
        dlChannelEdit.setText(
                getResources().getStringArray(R.array.lte_all_band_dl_channel_low)[bandSelIndex]
                        .toString());
        // The default power of 23 becomes 230 after the tenths conversion in onStopTest.
        powerEdit.setText("23");
        startRbEdit.setText("24");
        rbNumberEdit.setText("1");
        antNumberEdit.setText("0");
    }

    @Override
    protected void onStopTest(boolean enable) {
        // Unlike the GSM screen, a disable rebuilds the command from the current fields rather
        // than from saved settings, so edits made after Set change the off command that is sent.
        Log.d("OplusRfToolkitFactoryLte", "handleClickBtn enable: " + enable);
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        int band = Integer.parseInt((getResources().getStringArray(R.array.lte_all_band)[bandSelIndex].toString()));
        int bandwidth = bandwidthSpinner.getSelectedItemPosition();
        int channel;
        int dlChannel;
        short power;
        int startRb;
        int rbNumber;
        int antNumber;
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            dlChannel = Integer.parseInt(dlChannelEdit.getText().toString());
            power = (short) (Float.parseFloat(powerEdit.getText().toString()) * 10);
            startRb = Integer.parseInt(startRbEdit.getText().toString());
            rbNumber = Integer.parseInt(rbNumberEdit.getText().toString());
            antNumber = Integer.parseInt(antNumberEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            // onClick may have disabled either button before calling here, so each early return
            // re-enables both.
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        }
        // Four separate arrays hold the inclusive uplink and downlink limits, all indexed by
        // spinner position.
        int maxChannel =
                Integer.parseInt((getResources().getStringArray(R.array.lte_all_band_max_ul_channel)[bandSelIndex]
                        .toString()));
        int minChannel =
                Integer.parseInt((getResources().getStringArray(R.array.lte_all_band_minimum_ul_channel)[bandSelIndex]
                        .toString()));
        int maxDlChannel =
                Integer.parseInt((getResources().getStringArray(R.array.lte_all_band_max_dl_channel)[bandSelIndex]
                        .toString()));
        int minDlChannel =
                Integer.parseInt((getResources().getStringArray(R.array.lte_all_band_minimum_dl_channel)[bandSelIndex]
                        .toString()));
        // The mask bit tested below is the spinner position itself, not the band number.
        long supportBand2 = rfManager.getSupportBand((short) 2);
        long supportBand5 = rfManager.getSupportBand((short) 5);
        // Bands below index 64 are in the first mask, the rest in the second one
        if (enable && ((bandSelIndex < 64 && (supportBand2 & (1L << bandSelIndex)) == 0) ||
                (bandSelIndex >= 64 && (supportBand5 & (1L << (bandSelIndex - 64))) == 0))) {
            // Reached when the position's bit is clear; for example, position 70 tests bit 6 of
            // the second mask. Both buttons are re-enabled so the user can retry.
            Toast.makeText(OplusRfToolkitFactoryLte.this, R.string.text_rf_toolkit_band_err, Toast.LENGTH_LONG).show();
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        }
        // Both ranges are inclusive, and either channel out of range rejects the enable.
        if (enable && (channel > maxChannel || channel < minChannel || dlChannel > maxDlChannel || dlChannel < minDlChannel)) {
            Toast.makeText(OplusRfToolkitFactoryLte.this, R.string.text_rf_toolkit_channel_err, Toast.LENGTH_LONG)
                    .show();
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        }
        // startRb and rbNumber are sent as entered, with no range check.
        rfManager.lteSetTxOn(band, bandwidth, channel, dlChannel, power, enable, antNumber, startRb, rbNumber);
        // isTestRunning mirrors the last command sent and gates both the stop-before-start and the
        // ADC read.
        isTestRunning = enable;
    }

    @Override
    protected void showStartDialog() {
        super.showStartDialog();
    }

    @Override
    public void onClick(View v) {
        // Any empty field blocks all three buttons, Reset included.
        if (channelEdit.getText().toString().equals("")
                || dlChannelEdit.getText().toString().equals("")
                || powerEdit.getText().toString().equals("")
                || startRbEdit.getText().toString().equals("")
                || rbNumberEdit.getText().toString().equals("")
                || antNumberEdit.getText().toString().equals("")) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
        } else if (v.getId() == setButton.getId()) {
            setButton.setEnabled(false);

            // A running transmission is turned off before the new settings are sent.
            if (isTestRunning) {
                onStopTest(false);
            }
            onStopTest(true);

            resetButton.setEnabled(true);
        } else if (v.getId() == resetButton.getId()) {
            resetButton.setEnabled(false);
            onStopTest(false);

            setButton.setEnabled(true);
        } else if (v.getId() == getAdcButton.getId()) {
            adcEdit.setText("");
            getAdcButton.setEnabled(false);
            // With no transmission on, the ADC field is only cleared.
            if (isTestRunning) {
                handleGetAdc();
            }
            getAdcButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rf_toolkit_factory_lte);
        super.onCreate(savedInstanceState);
        // rfManager must be set before any click, because onStopTest and handleGetAdc call it
        // directly.
        rfManager = RfAgingHelper.getInstance(this);
        initView();
        showStartDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
