/*
 * Runs a CDMA transmit test from a band spinner and channel, power and antenna fields, and reads
 * back the transmit ADC while the test runs. The spinner position serves as the band index into
 * several resource arrays (channel defaults, limits and band bits), so those arrays must line up
 * with cdma_band_sel. Set stops any running test and starts a new one through onStopTest(true),
 * and Reset stops it. Get ADC reads only while isTestRunning, which onStopTest updates when a call
 * succeeds.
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

public class OplusRfToolkitFactoryCdma extends RfToolkitBaseActivity
                        implements View.OnClickListener{

    private Spinner  bandSpinner = null;

    private EditText channelEdit = null;
    private EditText powerEdit = null;
    private EditText adcEdit = null;
    private EditText antennaEdit = null;

    private Button setButton = null;
    private Button resetButton = null;
    private Button getAdcButton = null;
    private RfAgingHelper rfHelper;

    /**
     * Starts at -1 so that initViews sees it differ from the spinner position and fills the
     * default fields on first setup.
     */
    private int selectedPos = -1;

    private AdapterView.OnItemSelectedListener bandSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(
                final AdapterView<?> parent,
                final View view,
                final int position,
                final long id) {
            Log.d("OplusRfToolkitFactoryCdma", "Selected pos: " + position);
            selectedPos = position;
            loadChannelDefaults();
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };

    /**
     * Reads the ADC for the band, channel and power on screen; the antenna argument is always 0
     * here, whatever the antenna field holds.
     */
    private void readAdc() {
        Log.d("OplusRfToolkitFactoryCdma", "handleGetAdc");

        final int Band = bandSpinner.getSelectedItemPosition();
        final int channel;
        final int power;
        // Power is sent in tenths of a unit, so an entry of 24.5 becomes 245. Text that is not a
        // number reads nothing.
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            power = (int) (Float.parseFloat(powerEdit.getText().toString()) * 10);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }

        final int antenna = 0;

        // The ADC value is shown divided by 100, so a reading of 1234 is displayed as 12.34.
        final int adc = rfHelper.cdmaGetTxAdc(Band, channel, (short) power, antenna);
        adcEdit.setText("" + adc / 100.0);
    }

    /**
     * Sets the channel to the band's entry in cdma_channel_limit and the power and antenna to
     * fixed values; it runs on first setup and each time the spinner reports a selection.
     */
    private void loadChannelDefaults() {
        final int Band = bandSpinner.getSelectedItemPosition();
        channelEdit.setText(getResources()
                .getStringArray(R.array.cdma_channel_limit)[Band].toString());
        powerEdit.setText("24");
        antennaEdit.setText("0");
    }

    private void initViews() {
        channelEdit = (EditText) findViewById(R.id.edit_channel);
        powerEdit = (EditText) findViewById(R.id.edit_power);
        adcEdit = (EditText) findViewById(R.id.edit_adc);
        setButton = (Button) findViewById(R.id.set_bt);
        resetButton = (Button) findViewById(R.id.reset_bt);
        getAdcButton = (Button) findViewById(R.id.get_adc_bt);
        antennaEdit = (EditText) findViewById(R.id.test_antnumber);

        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        getAdcButton.setOnClickListener(this);

        bandSpinner = (Spinner) findViewById(R.id.band_sel_spinner);
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Only adapter2, built from cdma_band_sel, is attached, so the spinner items and their
        // positions come from that array.
        final ArrayAdapter<CharSequence> adapter2 =
                ArrayAdapter.createFromResource(this, R.array.cdma_band_sel,
                        android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandSpinner.setAdapter(adapter2);

        bandSpinner.setOnItemSelectedListener(bandSelectedListener);

        if (selectedPos != bandSpinner.getSelectedItemPosition()) {
            loadChannelDefaults();
            selectedPos = bandSpinner.getSelectedItemPosition();
        }

    }

    /**
     * Locks the inputs while a test runs so the shown values match what was sent.
     */
    private void setInputsEnabled(final boolean enabled) {
        bandSpinner.setEnabled(enabled);
        channelEdit.setEnabled(enabled);
        powerEdit.setEnabled(enabled);
        antennaEdit.setEnabled(enabled);
    }

    /**
     * Starts the test when enable is true and stops it when false, running the same checks either
     * way. Power is sent in tenths and cast to short, e.g. 24 becomes 240.
     */
    @Override
    protected void onStopTest(final boolean enable) {
        Log.d("OplusRfToolkitFactoryCdma", "handleClickBtn enable: " + enable);
        final int Band = bandSpinner.getSelectedItemPosition();

        // onClick has already rejected empty fields; text that is not a number is refused here.
        final int channel;
        final int power;
        final int antenna;
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            power = (int) (Float.parseFloat(powerEdit.getText().toString()) * 10);
            antenna = Integer.parseInt(antennaEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            setButton.setEnabled(true);
            return;
        }
        final int maxChannel = Integer.parseInt(getResources().getStringArray(
                R.array.cdma_channel_max)[Band]
                .toString());
        final int minChannel = Integer.parseInt(getResources().getStringArray(
                R.array.cdma_channel_minimum)[Band]
                .toString());
        // The band is accepted only if its bit is set in the mask from getSupportBand((short) 4);
        // for bit index 3 the test is mask & 8.
        final int bandBitIndex = getResources().getIntArray(R.array.cdma_band_bit)[Band];
        final long sBandMask = rfHelper.getSupportBand((short) 4);
        final int bandMaskShifted = 1 << bandBitIndex;
        if ((sBandMask & bandMaskShifted) <= 0) {
            Toast.makeText(this, R.string.text_rf_toolkit_band_err, Toast.LENGTH_LONG).show();
            setButton.setEnabled(true);
            return;
        }
        // The limits are inclusive: a channel equal to the max or the min passes.
        if (channel > maxChannel || channel < minChannel) {
            Toast.makeText(this, R.string.text_rf_toolkit_channel_err, Toast.LENGTH_LONG).show();
            setButton.setEnabled(true);
            return;
        }
        // isTestRunning and the input lock change only once this call is made; a rejection above
        // re-enables Set and leaves both unchanged.
        rfHelper.cdmaSetTxOn(Band, channel, (short) power, enable, antenna);
        isTestRunning = enable;
        setInputsEnabled(!enable);
    }

    @Override
    protected void showStartDialog() {
        super.showStartDialog();
    }

    @Override
    public void onClick(final View paramView) {
        // All three fields must be filled before any button acts, including Reset and Get ADC.
        if (channelEdit.getText().toString().equals("")
                || powerEdit.getText().toString().equals("")
                || antennaEdit.getText().toString().equals("")) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }
        // A running test is stopped before the new one starts, so pressing Set again restarts with
        // the current inputs. Set then stays disabled until Reset, unless a check rejects the
        // input and re-enables it.
        if (paramView.getId() == setButton.getId()) {
            setButton.setEnabled(false);
            if (isTestRunning) {
                onStopTest(false);
            }
            onStopTest(true);
            resetButton.setEnabled(true);
            return;
        }
        if (paramView.getId() == resetButton.getId()) {
            resetButton.setEnabled(false);
            onStopTest(false);
            setButton.setEnabled(true);
            return;
        }
        // The field is cleared first, so it stays empty when no test is running.
        if (paramView.getId() == getAdcButton.getId()) {
            adcEdit.setText("");
            getAdcButton.setEnabled(false);
            if (isTestRunning) {
                readAdc();
            }
            getAdcButton.setEnabled(true);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView, as it looks up its views in that layout.
        setContentView(R.layout.activity_rf_toolkit_factory_c_tds);
        rfHelper = RfAgingHelper.getInstance(this);
        initViews();
        showStartDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
