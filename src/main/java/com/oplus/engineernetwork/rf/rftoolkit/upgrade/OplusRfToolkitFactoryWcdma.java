/*
 * Drives a factory WCDMA transmit test from one screen. A band spinner prefills the uplink
 * channel, downlink channel, antenna and power fields from resource arrays. The Set, Reset and Get
 * ADC buttons turn those fields into calls on the shared RfAgingHelper. Every resource array is
 * read at the spinner's position, so all of them must stay index-aligned with wcdma_band_sel. Set
 * stops a running transmission before starting a new one, Reset stops it, and the ADC is read only
 * while isTestRunning, which onStopTest updates after each start or stop it accepts.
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

public class OplusRfToolkitFactoryWcdma extends RfToolkitBaseActivity implements View.OnClickListener {

    private Spinner bandSpinner = null;
    private EditText channelEdit = null;
    private EditText dlChannelEdit = null;
    private EditText powerEdit = null;
    private EditText adcEdit = null;
    private EditText antNumberEdit = null;
    private Button setButton = null;
    private Button resetButton = null;
    private Button getAdcButton = null;
    private RfAgingHelper rfService;
    /**
     * Spinner position whose defaults were last written; -1 means none yet, which forces initViews
     * to fill the fields on first load.
     */
    private int lastBandPosition = -1;

    /**
     * Each selection overwrites the channel, downlink channel, antenna and power fields with the
     * new band's defaults, discarding manual edits.
     */
    private AdapterView.OnItemSelectedListener bandSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
            Log.d("OplusRfToolkitFactoryWcdma", "Selected pos: " + position);
            lastBandPosition = position;
            handleBandSelected();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Reads the position from the spinner rather than the callback argument; both default arrays
     * need an entry at that index or the lookup throws. The power text 23 is later scaled to 230
     * tenths before it is sent.
     */
    private void handleBandSelected() {
        int bandPos = bandSpinner.getSelectedItemPosition();
        String[] uplMinChannelMin = this.getResources().getStringArray(R.array.wcdma_channel_limit);
        String minChannelNum = uplMinChannelMin[bandPos].toString();
        channelEdit.setText(minChannelNum);
        String[] dlMinChannelMax = this.getResources().getStringArray(R.array.wcdma_channel_dl_limit);
        String dlChannelNum = dlMinChannelMax[bandPos].toString();
        dlChannelEdit.setText(dlChannelNum);
        String antNumber = "0";
        antNumberEdit.setText(antNumber);
        String powerNum = "23";
        powerEdit.setText(powerNum);
    }

    private void readAdc() {
        Log.d("OplusRfToolkitFactoryWcdma", "handleGetAdc");
        // Index-matched to wcdma_band_sel, as in handleBandSelected; a non-numeric field reads
        // nothing.
        int bandPos = bandSpinner.getSelectedItemPosition();
        String[] bandNumbers = this.getResources().getStringArray(R.array.wcdma_band);
        int bandNum = Integer.parseInt(bandNumbers[bandPos]);
        int channelNum;
        int dlChannelNum;
        short power;
        try {
            channelNum = Integer.parseInt(channelEdit.getText().toString());
            dlChannelNum = Integer.parseInt(dlChannelEdit.getText().toString());
            // Power is sent in tenths and the cast truncates: 23 becomes 230, and 23.45 becomes
            // 234.
            power = (short) (Float.parseFloat(powerEdit.getText().toString()) * 10);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }
        // The antenna field is not read on this path; a fixed 0 is passed as the last argument.
        int adcValue = rfService.wcdmaGetTxAdc(bandNum, channelNum, dlChannelNum, power, 0);
        // Dividing by 100.0 keeps two decimals, so a raw 1234 is shown as 12.34.
        double adc = adcValue / 100.0;
        adcEdit.setText("" + adc);
    }

    private void initViews() {
        channelEdit = (EditText) findViewById(R.id.edit_channel);
        dlChannelEdit = (EditText) findViewById(R.id.edit_dl_channel);
        powerEdit = (EditText) findViewById(R.id.edit_power);
        adcEdit = (EditText) findViewById(R.id.edit_adc);
        antNumberEdit = (EditText) findViewById(R.id.test_antnumber);
        setButton = (Button) findViewById(R.id.set_bt);
        resetButton = (Button) findViewById(R.id.reset_bt);
        getAdcButton = (Button) findViewById(R.id.get_adc_bt);
        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        getAdcButton.setOnClickListener(this);
        bandSpinner = (Spinner) findViewById(R.id.band_sel_spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<CharSequence> itemBandAdapter = ArrayAdapter.createFromResource(this,
                R.array.wcdma_band_sel, android.R.layout.simple_spinner_item);
        itemBandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner shows the wcdma_band_sel labels, while the other arrays supply band numbers
        // and limits at the same index.
        bandSpinner.setAdapter(itemBandAdapter);
        bandSpinner.setOnItemSelectedListener(bandSelectListener);

        // Because lastBandPosition starts at -1, the first call always fills the defaults for the
        // spinner's current position, the same way handleBandSelected does.
        if (lastBandPosition != bandSpinner.getSelectedItemPosition()) {
            String[] uplMinChannelMin = this.getResources().getStringArray(R.array.wcdma_channel_limit);
            String minChannelNum = uplMinChannelMin[bandSpinner.getSelectedItemPosition()].toString();
            channelEdit.setText(minChannelNum);
            String[] dlMinChannelMax = this.getResources().getStringArray(R.array.wcdma_channel_dl_limit);
            String dlChannelNum = dlMinChannelMax[bandSpinner.getSelectedItemPosition()].toString();
            dlChannelEdit.setText(dlChannelNum);

            String antNumber = "0";
            antNumberEdit.setText(antNumber);
            String powerNum = "23";
            powerEdit.setText(powerNum);
            lastBandPosition = bandSpinner.getSelectedItemPosition();
        }
    }

    /**
     * Starts TX (true) or stops it (false) with the current fields. To start, the band must appear
     * in the support mask, and both channels must lie within the band's inclusive min/max, or
     * nothing is sent.
     */
    @Override
    protected void onStopTest(boolean bTxFlag) {
        Log.d("OplusRfToolkitFactoryWcdma", "handleClickBtn enable: " + bTxFlag);
        int bandPos = bandSpinner.getSelectedItemPosition();
        String[] bandNumbers = this.getResources().getStringArray(R.array.wcdma_band);
        int bandNum = Integer.parseInt(bandNumbers[bandPos]);
        int channelNum;
        int dlChannelNum;
        int antNumber;
        short power;
        // A stop request parses every field too, so an unreadable field aborts a stop as well as a
        // start; both buttons are re-enabled so the user can try again.
        try {
            channelNum = Integer.parseInt(channelEdit.getText().toString());
            dlChannelNum = Integer.parseInt(dlChannelEdit.getText().toString());
            antNumber = Integer.parseInt(antNumberEdit.getText().toString());
            power = (short) (Float.parseFloat(powerEdit.getText().toString()) * 10);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        }

        // Validation limits come from separate min and max arrays, not from the arrays that
        // prefill the fields. Example: with limits 100 and 200, a channel of 99 is rejected, while
        // 100 and 200 both pass.
        String[] ulMinChannels = this.getResources().getStringArray(R.array.wcdma_channel_ul_minimum);
        int minChannelNum = Integer.parseInt(ulMinChannels[bandPos].toString());
        String[] ulMaxChannel = this.getResources().getStringArray(R.array.wcdma_channel_ul_max);
        int maxChannelNum = Integer.parseInt(ulMaxChannel[bandPos].toString());

        String[] dlMinChannels = this.getResources().getStringArray(R.array.wcdma_channel_dl_minimum);
        int dlMinChannelNum = Integer.parseInt(dlMinChannels[bandPos].toString());
        String[] dlMaxChannel = this.getResources().getStringArray(R.array.wcdma_channel_dl_max);
        int dlMaxChannelNum = Integer.parseInt(dlMaxChannel[bandPos].toString());

        int[] bandBit = this.getResources().getIntArray(R.array.wcdma_band_bit);
        // Masks the support word for code 0 with the band's bit: with bandBit 3 the mask is 8, and
        // a zero result means the band is treated as unsupported.
        long rawSupport = rfService.getSupportBand((short) 0) & (1L << bandBit[bandPos]);
        // Checks apply only when starting; a stop goes straight to the call with bTxFlag false.
        if (bTxFlag && rawSupport <= 0) {
            Toast.makeText(this, R.string.text_rf_toolkit_band_err, Toast.LENGTH_LONG).show();
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        } else if (bTxFlag && (channelNum > maxChannelNum || channelNum < minChannelNum)) {
            Toast.makeText(this, R.string.text_rf_toolkit_channel_err, Toast.LENGTH_LONG).show();
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        } else if (bTxFlag && (dlChannelNum > dlMaxChannelNum || dlChannelNum < dlMinChannelNum)) {
            Toast.makeText(this, R.string.text_rf_toolkit_channel_err, Toast.LENGTH_LONG).show();
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        }
        // Only a call that reaches this point updates isTestRunning; every rejected start returns
        // earlier and leaves it unchanged.
        rfService.wcdmaSetTxOn(bandNum, channelNum, dlChannelNum, power, bTxFlag, antNumber);
        isTestRunning = bTxFlag;
    }

    @Override
    protected void showStartDialog() {
        super.showStartDialog();
    }

    @Override
    public void onClick(View v) {
        // All four input fields must be non-empty before any button acts; the ADC field is output
        // only and is not checked.
        if (channelEdit.getText().toString().equals("") || dlChannelEdit.getText().toString().equals("") || powerEdit.getText().toString().equals("")
                || antNumberEdit.getText().toString().equals("")) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }
        // A running test is stopped first, then restarted with the current fields. After a
        // successful start the Set button stays disabled until Reset re-enables it; failure paths
        // in onStopTest re-enable it instead.
        if (v.getId() == setButton.getId()) {
            setButton.setEnabled(false);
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
            // The ADC field is cleared first, so with no running test it simply stays empty.
            adcEdit.setText("");
            getAdcButton.setEnabled(false);
            if (isTestRunning) {
                readAdc();
            }
            getAdcButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_toolkit_factory_wcdma);
        // rfService is assigned before the views are wired, so every click handler can use it.
        rfService = RfAgingHelper.getInstance(this);
        initViews();
        showStartDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
