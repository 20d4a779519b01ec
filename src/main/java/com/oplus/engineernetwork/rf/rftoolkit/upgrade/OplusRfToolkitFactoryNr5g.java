/*
 * Drives a factory NR transmit test screen with band and bandwidth spinners and the same channel,
 * power, RB and antenna fields as the LTE screen. Selecting a band fills defaults from
 * center-channel arrays, and the default bandwidth depends on whether the band text counts as a
 * default-100M band. The band number is the spinner position plus one, and bandwidthForIndex turns
 * the bandwidth position into a width value before each helper call. Band readiness is queried
 * from isDeviceReady on each click. Transmit state is tracked in the local lastEnabled flag rather
 * than in the inherited isTestRunning.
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

import app.veldazo.RfToolkitUtils;

import rf.aging.RfAgingHelper;
import rf.aging.RfToolkitBaseActivity;

public class OplusRfToolkitFactoryNr5g extends RfToolkitBaseActivity implements View.OnClickListener{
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
    private int lastBandPosition = -1;
    private RfAgingHelper rfManager;
    /**
     * True after an enable command is sent and false after a disable. It gates the
     * stop-before-start, the ADC read and whether an off command may go to a band that is not
     * ready.
     */
    private boolean lastEnabled = false;

    private android.widget.AdapterView.OnItemSelectedListener bandSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> arg0, android.view.View view, int pos,
                                   long id) {
            Log.d("OplusRfToolkitFactoryNr5g", "Selected pos: " + pos);
            lastBandPosition = pos;

            // The selected item's text decides the default bandwidth, so a null adapter or item
            // leaves all fields unchanged.
            if (arg0 != null && arg0.getItemAtPosition(pos) != null) {
                Log.d("OplusRfToolkitFactoryNr5g", "ItemContent: " + arg0.getItemAtPosition(pos).toString());
                setDefaultValues(arg0.getItemAtPosition(pos).toString());
            }
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> arg0) {

        }
    };

    /**
     * Maps the bandwidth spinner position to the width value the helper takes, from 5000 at 0 up
     * to 200000 at 11; any other position gives 0. The nr_bandwidth_sel entries must stay in this
     * order.
     */
    private int bandwidthForIndex(int bandwidthIndex) {
        switch (bandwidthIndex) {
            case 0:
                return 5000;
            case 1:
                return 10000;
            case 2:
                return 15000;
            case 3:
                return 20000;
            case 4:
                return 25000;
            case 5:
                return 30000;
            case 6:
                return 40000;
            case 7:
                return 50000;
            case 8:
                return 60000;
            case 9:
                return 80000;
            case 10:
                return 100000;
            case 11:
                return 200000;
            default:
                return 0;
        }
    }

    private void handleGetAdc()
    {
        Log.d("OplusRfToolkitFactoryNr5g", "handleGetAdc");
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        // The band number is the position plus one, so position 77 sends band 78.
        int band = bandSelIndex + 1;
        int bandwidth = bandwidthSpinner.getSelectedItemPosition();
        int channel;
        int dlChannel;
        int power;
        int antNumber;
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            dlChannel = Integer.parseInt(dlChannelEdit.getText().toString());
            // Power goes in tenths, so "23" becomes 230 before the short cast at the call.
            power = (int) (Float.parseFloat(powerEdit.getText().toString()) * 10);
            antNumber = Integer.parseInt(antNumberEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }
        int nActBandWith = bandwidthForIndex(bandwidth);
        // Unlike the LTE screen, the antenna field is passed to the ADC read.
        int adc = rfManager.nr5gGetTxAdc(band, nActBandWith, channel, dlChannel, (short) power, antNumber);
        // The helper's value is shown divided by 100, so 2350 displays as 23.5.
        adcEdit.setText("" + (adc / 100.0));
    }

    private void initView(){
        channelEdit = (EditText) findViewById(R.id.edit_channel);
        dlChannelEdit = (EditText) findViewById(R.id.edit_dl_channel);
        powerEdit = (EditText) findViewById(R.id.edit_power);
        adcEdit = (EditText) findViewById(R.id.edit_adc);

        setButton = (Button) findViewById(R.id.set_bt);
        resetButton = (Button) findViewById(R.id.reset_bt);
        getAdcButton = (Button) findViewById(R.id.get_adc_bt);
        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        getAdcButton.setOnClickListener(this);

        startRbEdit = (EditText) findViewById(R.id.test_startrb);
        rbNumberEdit = (EditText) findViewById(R.id.test_rbnumber);
        antNumberEdit = (EditText) findViewById(R.id.test_antnumber);
        bandSpinner = (Spinner) findViewById(R.id.band_sel_spinner);
        bandwidthSpinner = (Spinner) findViewById(R.id.bandwidth_sel_spinner);
        ArrayAdapter<CharSequence> bandwidth3_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item);
        bandwidth3_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<CharSequence> band_adapter = ArrayAdapter.createFromResource(
                this, R.array.NR_all_band_sel,
                android.R.layout.simple_spinner_item);
        band_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandSpinner.setAdapter(band_adapter);
        bandSpinner.setOnItemSelectedListener(bandSelectedListener);

        ArrayAdapter<CharSequence> bandwidth_adapter = ArrayAdapter.createFromResource(this, R.array.nr_bandwidth_sel, android.R.layout.simple_spinner_item);
        bandwidth_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandwidthSpinner.setAdapter(bandwidth_adapter);
        // Position 77 is preselected, so the first defaults are for band 78 rather than band 1.
        bandSpinner.setSelection(77);

        Log.d("OplusRfToolkitFactoryNr5g", "Init UI");
        
        // After setSelection(77) the position differs from -1, so defaults are filled here during
        // setup.
        if (lastBandPosition != bandSpinner.getSelectedItemPosition()) {
            setDefaultValues(bandSpinner.getSelectedItem().toString());
            lastBandPosition = bandSpinner.getSelectedItemPosition();
        }
    }

    private void setDefaultValues(String SpinnerString) {
        int bandSelIndex = bandSpinner.getSelectedItemPosition();

        Log.d("OplusRfToolkitFactoryNr5g", "SpinnerString = " + SpinnerString);
        // Position 10 maps to 100000 in bandwidthForIndex, and position 0 maps to 5000.
        if (RfToolkitUtils.isDefault100MBand(SpinnerString)) {
            bandwidthSpinner.setSelection(10);
        } else {
            bandwidthSpinner.setSelection(0);
        }
        Log.d("OplusRfToolkitFactoryNr5g", "SetDefaultValue");

        // Default channels are the band's center values from nr_channel_center and
        // nr_dl_channel_center, indexed by spinner position.
        channelEdit.setText(getResources().getStringArray(R.array.nr_channel_center)[bandSelIndex].toString());
        dlChannelEdit.setText(getResources().getStringArray(R.array.nr_dl_channel_center)[bandSelIndex].toString());

        powerEdit.setText("23");
        startRbEdit.setText("1");
        rbNumberEdit.setText("1");
        antNumberEdit.setText("0");
    }

    @Override
    protected void onStopTest(boolean enable) {
        Log.d("OplusRfToolkitFactoryNr5g", "handleClickBtn enable: " + enable);
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        int band = bandSelIndex + 1;
        int bandwidth = bandwidthSpinner.getSelectedItemPosition();
        int channel;
        int dlChannel;
        int power;
        int startRb;
        int rbNumber;
        int antNumber;
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            dlChannel = Integer.parseInt(dlChannelEdit.getText().toString());
            power = (int) (Float.parseFloat(powerEdit.getText().toString()) * 10);
            startRb = Integer.parseInt(startRbEdit.getText().toString());
            rbNumber = Integer.parseInt(rbNumberEdit.getText().toString());
            antNumber = Integer.parseInt(antNumberEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            resetButton.setEnabled(true);
            setButton.setEnabled(true);
            return;
        }
        // isDeviceReady takes the spinner position, not the band number.
        boolean bandSupport = rfManager.isDeviceReady(this, bandSelIndex);
        int nActBandWith = bandwidthForIndex(bandwidth);
        Log.d("OplusRfToolkitFactoryNr5g", "bandIndex = " + bandSelIndex);
        // A disable while a transmission is on is sent even if the band no longer reports ready,
        // so an active transmission can still be turned off. Otherwise an unready band sends
        // nothing.
        if (bandSupport || (!enable && lastEnabled)) {
            // No channel range check is done before sending, and the final argument is fixed at 1.
            rfManager.nr5gSetTxOn(band, nActBandWith, channel, dlChannel, (short) power, enable, antNumber, 1);
            // lastEnabled is updated only when the command was sent.
            lastEnabled = enable;
        } else {
            int errStringId = R.string.text_rf_toolkit_band_err;
            // These three spinner positions show the band_err_sdl message instead of the general
            // band error.
            if (bandSelIndex == 28 || bandSelIndex == 74 || bandSelIndex == 75) {
                errStringId = R.string.text_rf_toolkit_band_err_sdl;
            }
            Toast.makeText(OplusRfToolkitFactoryNr5g.this, errStringId, Toast.LENGTH_LONG)
                    .show();
            // Nothing was sent, so Reset stays disabled while Set is re-enabled for another try.
            resetButton.setEnabled(false);
            setButton.setEnabled(true);
        }
    }

    @Override
    protected void showStartDialog() {
        super.showStartDialog();
    }

    @Override
    public void onClick(View v) {
        // Readiness is read before the click is handled and decides which button stays enabled
        // after Set.
        boolean bandSupport = rfManager.isDeviceReady(this, bandSpinner.getSelectedItemPosition());
        if (channelEdit.getText().toString().equals("")
                || dlChannelEdit.getText().toString().equals("")
                || powerEdit.getText().toString().equals("")
                || startRbEdit.getText().toString().equals("")
                || rbNumberEdit.getText().toString().equals("")
                || antNumberEdit.getText().toString().equals("")) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
        } else if (v.getId() == setButton.getId()) {
            setButton.setEnabled(!bandSupport);

            // The running transmission is turned off before the new one is sent.
            if (lastEnabled) {
                onStopTest(false);
            }
            onStopTest(true);

            resetButton.setEnabled(bandSupport);
        } else if (v.getId() == resetButton.getId()) {
            resetButton.setEnabled(false);
            // This sends an off command only if the band is ready or lastEnabled is still true.
            onStopTest(false);

            setButton.setEnabled(true);
        } else if (v.getId() == getAdcButton.getId()) {
            adcEdit.setText("");
            getAdcButton.setEnabled(false);
            // With no transmission on, the ADC field is only cleared.
            if (lastEnabled) {
                handleGetAdc();
            }
            getAdcButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is fetched before initView, so it is in place before any click can reach
        // onClick.
        rfManager = RfAgingHelper.getInstance(this);
        setContentView(R.layout.activity_rf_toolkit_factory_nr);
        initView();
        showStartDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
