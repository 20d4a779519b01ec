/*
 * Drives a factory GSM transmit test screen: the user picks a band from a spinner and enters
 * channel, power and antenna number. Set turns a transmission on through RfAgingHelper and Reset
 * turns it off. Picking a band fills the fields with defaults from the gsm_band_limit row at that
 * spinner position. onStopTest does the work for both buttons: when a transmission is running and
 * a disable is asked, it turns off the one recorded in the active fields; otherwise it checks the
 * band's support bit and channel range before sending. The ADC button reads a transmit ADC value
 * only while the inherited isTestRunning flag is set.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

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
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import rf.aging.RfAgingHelper;
import rf.aging.RfToolkitBaseActivity;

public class OplusRfToolkitFactoryGsm extends RfToolkitBaseActivity
        implements View.OnClickListener {

    private Spinner bandSpinner = null;
    private EditText channelEdit = null;
    private EditText powerEdit = null;
    private EditText adcEdit = null;
    private EditText antNumberEdit = null;
    private Button setButton = null;
    private Button resetButton = null;
    private Button getAdcButton = null;
    /**
     * Spinner position the defaults were last filled for. -1 means none yet, so initView fills
     * them on first setup.
     */
    private int lastBandPosition = -1;
    private RfAgingHelper rfManager;
    // Settings of the transmission currently on, used to turn that same transmission off.
    private int activeBand;
    private int activeChannel;
    private int activePower;
    private int activeAntNumber;

    {
        // The handler is created but never kept, so nothing posts to it
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e("OplusRfToolkitFactoryGsm", "handleMessage:" + msg.what);
                switch (msg.what) {
                    case 700:
                    case 800:
                        setButton.setEnabled(true);
                        break;

                    case 500:
                        resetButton.setEnabled(true);
                        break;
                }
            }
        };
    }

    /**
     * Each band change overwrites channel, power and antenna number with that band's defaults, so
     * user edits are discarded.
     */
    private AdapterView.OnItemSelectedListener bandSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        android.widget.AdapterView<?> arg0, android.view.View view, int pos, long id) {
                    Log.d("OplusRfToolkitFactoryGsm", "Selected pos: " + pos);
                    lastBandPosition = pos;
                    setDefaultValues();
                }

                @Override
                public void onNothingSelected(
                        android.widget.AdapterView<?> arg0) {
                }
            };

    /**
     * Reads the transmit ADC for the current band, channel and power fields. The last argument to
     * gsmGetTxAdc is fixed at 0, so the antenna field plays no part here.
     */
    private void handleGetAdc() {
        Log.d("OplusRfToolkitFactoryGsm", "handleGetAdc");
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        // gsm_band holds the band number sent to the helper and is aligned by position with the
        // spinner's gsm_band_sel labels, so both arrays must keep the same order.
        int band =
                Integer.parseInt(getResources().getStringArray(R.array.gsm_band)[bandSelIndex]);
        int channel;
        int power;
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            // Power is sent in tenths: "23.5" becomes 235, and the cast drops any further
            // fraction.
            power = (int) (Float.parseFloat(powerEdit.getText().toString()) * 10);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }

        int adc = rfManager.gsmGetTxAdc(band, channel, power, 0);
        // The helper's value is shown divided by 100, so 2350 displays as 23.5.
        adcEdit.setText("" + (adc / 100.0));
    }

    private void initView() {
        channelEdit = (EditText) findViewById(R.id.gsm_edit_channel);
        powerEdit = (EditText) findViewById(R.id.gsm_edit_power);
        setButton = (Button) findViewById(R.id.set_bt);
        resetButton = (Button) findViewById(R.id.reset_bt);
        adcEdit = (EditText) findViewById(R.id.edit_adc);
        antNumberEdit = (EditText) findViewById(R.id.test_antnumber);
        getAdcButton = (Button) findViewById(R.id.get_adc_bt);
        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        getAdcButton.setOnClickListener(this);

        bandSpinner = (Spinner) findViewById(R.id.gsm_band_sel_spinner);
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<>(
                        OplusRfToolkitFactoryGsm.this,
                        android.R.layout.simple_spinner_item,
                        getResources().getStringArray(R.array.gsm_band_sel));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandSpinner.setAdapter(adapter);
        bandSpinner.setOnItemSelectedListener(bandSelectedListener);

        // lastBandPosition starts at -1 and the spinner's position after setAdapter differs from
        // it, so defaults appear before any selection event arrives.
        if (lastBandPosition != bandSpinner.getSelectedItemPosition()) {
            setDefaultValues();
            lastBandPosition = bandSpinner.getSelectedItemPosition();
        }
    }

    private void setDefaultValues() {
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        // Each gsm_band_limit entry is a comma-separated row. Field 0 is the default channel, 1
        // the minimum channel, 2 the maximum channel and 3 the default power.
        String[] bandLimitArray =
                getResources().getStringArray(R.array.gsm_band_limit)[bandSelIndex].split(",");

        channelEdit.setText(bandLimitArray[0]);
        powerEdit.setText(bandLimitArray[3]);
        antNumberEdit.setText("0");
    }

    @Override
    protected void onStopTest(boolean enable) {
        super.onStopTest(enable);
        // Stopping a running transmission uses the saved active settings rather than the fields,
        // so edits made since Set cannot change which transmission is stopped. When nothing is
        // running, a disable falls through, is still validated and sends an off command built from
        // the fields.
        if (!enable && isTestRunning) {
            rfManager.gsmSetTxOn(activeBand, activeChannel, activePower, false, activeAntNumber);
            isTestRunning = false;
            return;
        }
        int bandSelIndex = bandSpinner.getSelectedItemPosition();
        int band =
                Integer.parseInt(getResources().getStringArray(R.array.gsm_band)[bandSelIndex]);
        int channel;
        int power;
        int antNumber;
        try {
            channel = Integer.parseInt(channelEdit.getText().toString());
            power = (int) (Float.parseFloat(powerEdit.getText().toString()) * 10);
            antNumber = Integer.parseInt(antNumberEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
            // onClick disables Set before calling here, so each early return re-enables it.
            setButton.setEnabled(true);
            return;
        }

        int maxchannel =
                Integer.parseInt(getResources().getStringArray(R.array.gsm_band_limit)[bandSelIndex].split(",")[2]);
        int minchannel =
                Integer.parseInt(getResources().getStringArray(R.array.gsm_band_limit)[bandSelIndex].split(",")[1]);
        // gsm_band_bit gives this row's bit position in the support mask; for example, bit index 3
        // tests mask value 8.
        int bandIndex = getResources().getIntArray(R.array.gsm_band_bit)[bandSelIndex];
        // The argument 3 selects which support mask the helper returns; the LTE screen makes the
        // same call with 2 and 5.
        long supportBand2 = rfManager.getSupportBand((short) 3);
        // Each bit of the support mask marks one supported band
        if ((supportBand2 & (1 << bandIndex)) <= 0) {
            Toast.makeText(OplusRfToolkitFactoryGsm.this, R.string.text_rf_toolkit_band_err, Toast.LENGTH_LONG).show();
            setButton.setEnabled(true);
            return;
        }

        // The range is inclusive, so a channel equal to the minimum or maximum passes.
        if (channel > maxchannel || channel < minchannel) {
            Toast.makeText(OplusRfToolkitFactoryGsm.this, R.string.text_rf_toolkit_channel_err, Toast.LENGTH_LONG)
                    .show();
            setButton.setEnabled(true);
            return;
        }

        // Only an enable records the settings, so a later stop targets exactly what was turned on.
        if (enable) {
            activeBand = band;
            activeChannel = channel;
            activePower = power;
            activeAntNumber = antNumber;
        }
        rfManager.gsmSetTxOn(band, channel, power, enable, antNumber);
        // isTestRunning follows the last command sent. It drives both the stop-before-start in
        // onClick and the ADC button.
        isTestRunning = enable;
    }

    @Override
    protected void showStartDialog() {
        super.showStartDialog();
    }

    @Override
    public void onClick(View v) {
        // Empty fields block every button, including Reset, so a running transmission cannot be
        // stopped from here until the fields are filled.
        if (channelEdit.getText().toString().equals("")
                || powerEdit.getText().toString().equals("")
                || antNumberEdit.getText().toString().equals("")) {
            Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
        } else if (v.getId() == setButton.getId()) {
            setButton.setEnabled(false);
            // Any running transmission is stopped first, so a new Set does not send a second
            // enable on top of the first.
            if (isTestRunning) {
                onStopTest(false);
            }
            onStopTest(true);

            // Reset is enabled even when onStopTest returned early on invalid input.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_toolkit_factory_gsm);
        rfManager = RfAgingHelper.getInstance(this);
        initView();
        // The dialog is shown after initView, so the fields already hold the band defaults.
        showStartDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
