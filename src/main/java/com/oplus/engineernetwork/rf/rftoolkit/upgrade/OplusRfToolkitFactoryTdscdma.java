/*
 * Drives a TD-SCDMA transmitter for factory testing. The user picks a band from a spinner and
 * enters channel, power and antenna number; Set turns TX on through the RF helper and Reset turns
 * it off. Get ADC reads a TX ADC value for the same settings while TX is on and shows it divided
 * by 100. The spinner position indexes several parallel resource arrays: band code, default
 * channel, channel limits and band bit. onStopTest is the single path that validates the inputs
 * and switches TX, and it records the resulting state in isTestRunning.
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

public class OplusRfToolkitFactoryTdscdma extends RfToolkitBaseActivity implements View.OnClickListener {
    private RfAgingHelper ftm;
    private EditText channelEt = null;
    private EditText powerEt = null;
    private EditText adcEt = null;
    private EditText antNumberEt = null;
    private Button setButton = null;
    private Button resetButton = null;
    private Button getAdcButton = null;
    private Spinner bandSpinner = null;
    /**
     * Last spinner position whose defaults were applied; the initial -1 makes initViews fill the
     * fields once.
     */
    private int mSelectedBand = -1;

    /**
     * Any new selection overwrites channel, power and antenna number with that band's defaults.
     */
    private AdapterView.OnItemSelectedListener bandSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("OplusRfToolkitFactoryTdscdma", "Selected pos: " + position);
            mSelectedBand = position;
            applyBandDefaults();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The power text is scaled by 10 into a short, so "23" becomes 230 and "23.5" becomes 235. The
     * returned ADC is shown divided by 100, so 1234 displays as 12.34.
     */
    private void readAdc() {
        Log.d("OplusRfToolkitFactoryTdscdma", "handleGetAdc");
        int bandSelectPos = bandSpinner.getSelectedItemPosition();
        // tdscdma_band needs an entry at every position of tdscdma_band_sel, because the spinner
        // position indexes it directly.
        String band = getResources().getStringArray(R.array.tdscdma_band)[bandSelectPos];
        int bandType = Integer.parseInt(band);
        int channel;
        short power;
        try {
            channel = Integer.parseInt(channelEt.getText().toString());
            power = (short) (Float.parseFloat(powerEt.getText().toString()) * 10);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }

        int aic = ftm.tdscdmaGetTxAdc(bandType, channel, power, 0);
        double vol = aic;
        vol = vol / 100;
        adcEt.setText("" + vol);
    }

    private void initViews() {
        channelEt = (EditText) findViewById(R.id.edit_channel);
        powerEt = (EditText) findViewById(R.id.edit_power);
        adcEt = (EditText) findViewById(R.id.edit_adc);

        setButton = (Button) findViewById(R.id.set_bt);
        resetButton = (Button) findViewById(R.id.reset_bt);
        getAdcButton = (Button) findViewById(R.id.get_adc_bt);
        antNumberEt = (EditText) findViewById(R.id.test_antnumber);
        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        getAdcButton.setOnClickListener(this);
        bandSpinner = (Spinner) findViewById(R.id.band_sel_spinner);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This resource-backed adapter replaces the one built above, so the spinner lists
        // tdscdma_band_sel.
        adapter = ArrayAdapter.createFromResource(this, R.array.tdscdma_band_sel,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandSpinner.setAdapter(adapter);
        bandSpinner.setOnItemSelectedListener(bandSelectedListener);
        if (mSelectedBand != bandSpinner.getSelectedItemPosition()) {
            applyBandDefaults();
            mSelectedBand = bandSpinner.getSelectedItemPosition();
        }
    }

    private void applyBandDefaults() {
        int bandSelectPos = bandSpinner.getSelectedItemPosition();
        String channelLimit = getResources().getStringArray(R.array.tdscdma_channel_limit)[bandSelectPos]
                .toString();
        channelEt.setText(channelLimit);
        // The default power of 23 is scaled to 230 by onStopTest before the helper call.
        powerEt.setText("23");
        antNumberEt.setText("0");
    }

    @Override
    protected void onStopTest(boolean isTesting) {
        Log.d("OplusRfToolkitFactoryTdscdma", "handleClickBtn enable: " + isTesting);
        int bandSelectPos = bandSpinner.getSelectedItemPosition();
        String band = getResources().getStringArray(R.array.tdscdma_band)[bandSelectPos];
        int bandType = Integer.parseInt(band);
        int channel;
        short power;
        int antNumber;
        try {
            channel = Integer.parseInt(channelEt.getText().toString());
            power = (short) (Float.parseFloat(powerEt.getText().toString()) * 10);
            antNumber = Integer.parseInt(antNumberEt.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            getAdcButton.setEnabled(false);
            setButton.setEnabled(true);
            return;
        }
        String strMaxChan = getResources().getStringArray(R.array.tdscdma_channel_max)[bandSelectPos]
                .toString();
        String strMinChan = getResources().getStringArray(R.array.tdscdma_channel_minimum)[bandSelectPos]
                .toString();
        int maxChannel = Integer.parseInt(strMaxChan);
        int minChannel = Integer.parseInt(strMinChan);
        int index = getResources().getIntArray(R.array.tdscdma_band_bit)[bandSelectPos];
        // When turning TX on, requires the band's bit from tdscdma_band_bit in the mask for band
        // class 1; e.g. index 3 needs bit 0x8 set.
        if (isTesting && ((1 << index) & ftm.getSupportBand((short) 1)) <= 0) {
            // The literal 1 passed as duration equals Toast.LENGTH_LONG.
            Toast.makeText(this, R.string.text_rf_toolkit_band_err, 1).show();
            getAdcButton.setEnabled(false);
            setButton.setEnabled(true);
            return;
        }

        // When turning TX on, channel must lie within the inclusive min and max limits for the selected band.
        if (isTesting && ((channel > maxChannel) || (channel < minChannel))) {
            Toast.makeText(this, R.string.text_rf_toolkit_channel_err, 1).show();
            getAdcButton.setEnabled(false);
            setButton.setEnabled(true);
            return;
        }
        // isTestRunning is updated only after the helper call; the Set and Get ADC handlers read
        // it to tell whether TX is on.
        ftm.tdscdmaSetTxOn(bandType, channel, power, isTesting, antNumber);
        isTestRunning = isTesting;
    }

    @Override
    protected void showStartDialog() {
        super.showStartDialog();
    }

    @Override
    public void onClick(View v) {
        // All three fields must be non-empty before any button acts, so Reset is blocked too while
        // a field is empty.
        if (channelEt.getText().toString().equals("") || powerEt.getText().toString().equals("")
                || antNumberEt.getText().toString().equals("")) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }
        if (v.getId() == setButton.getId()) {
            setButton.setEnabled(false);
            // A running TX is turned off before it is turned on again with the new settings.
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
            adcEt.setText("");
            getAdcButton.setEnabled(false);
            // The ADC is read only while TX is on; otherwise the field stays empty.
            if (isTestRunning) {
                readAdc();
            }
            getAdcButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_toolkit_factory_c_tds);

        ftm = RfAgingHelper.getInstance(this);
        initViews();
        showStartDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
