/*
 * Runs a factory transmit test. The user picks one of six technologies, which loads that
 * technology's band list into the band spinner and shows or hides the downlink, resource-block,
 * bandwidth and subband rows. Picking a band refills the power and channel fields with defaults
 * from resource arrays. The Set, Reset and Get ADC buttons all go through handleOperation, which
 * parses the fields, looks up the band limits, checks them against supported-band masks and sends
 * a ChannelMeasurement to FtmManager together with a Message for messageHandler. The masks are
 * filled by replies to queries sent in onActivityCreated, and messageHandler also handles TX
 * replies: a failure disables the action buttons and opens a dialog that finishes the activity.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.engineernetwork.R;

import app.veldazo.ChannelMeasurement;
import app.veldazo.RfBand;
import app.veldazo.FtmManager;
import app.veldazo.RfToolkitFragment;
import app.veldazo.RfToolkitUtils;
import util.FeatureFlags;
import util.SystemPropertyUtil;
import radio.util.NetworkType;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory TX test screen. It picks a technology, band and channel, turns transmit on or off
 * through FtmManager, and reads back the measured TX power. All replies arrive
 * asynchronously through messageHandler.
 */
@SuppressLint({"InflateParams", "SetTextI18n"})
@SuppressWarnings({"MemberName"})
public class RfToolkitFactorySetTx2 extends RfToolkitFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private static final String LOGTAG = "RfToolkitFactorySetTx";
    // Read once when the class loads. When false, registerBandCallbacks skips both NR queries, so
    // both NR masks stay 0 and validateNr5gBand rejects every NR position.
    private static final boolean nrBandsEnabled = FeatureFlags.isNrSupported();
    // Set in onAttach and used for every toast, adapter and dialog. showQuitDialog casts it to
    // Activity to finish the screen.
    private Context context2;
    private FtmManager rfService;
    private EditText ulChannelEdit;
    private EditText dlChannelEdit;
    private EditText powerEdit;
    private EditText adcEdit;
    private Button setButton;
    private Button resetButton;
    private Button getAdcButton;

    private Button gsmTechButton;
    private Button cdmaTechButton;
    private Button wcdmaTechButton;
    private Button tdscdmaTechButton;
    private Button lteTechButton;
    private Button nrTechButton;
    // Set to the txOn value of a request only after that request passes validation, and before
    // FtmManager replies. The Set handler reads it to decide whether to send a TX-off first, and
    // Get ADC only measures while it is true.
    private boolean txEnabled = false;
    // Holds the code of the selected technology, written by the technology buttons and by
    // onActivityCreated. setDefaultValue and handleOperation compare it with the literals 0 to 5.
    private int techType = 0;
    private Spinner bandSpinner;
    // Last position reported by the band spinner. handleOperation and setDefaultValue read the
    // spinner directly, so this field mainly records the last change.
    private int selectedBandPosition = 0;

    // Uplink channel parsed from the UL field by readInputFields; validators check it inclusively
    // against minUlChannel..maxUlChannel.
    private int channel = 0;
    // Downlink channel, parsed only for WCDMA, LTE and NR. For the other technologies it keeps its
    // last value and is not sent.
    private int dlChannel = 0;
    // The four limits are reloaded from resource arrays in handleOperation on every request,
    // before validation, so they always match the current technology and band.
    private int minUlChannel = 0;
    private int maxUlChannel = 0;
    private int minDlChannel = 0;
    private int maxDlChannel = 0;
    // Power as typed in the field. It is sent in hundredths, rounded, so 23.5 becomes 2350.
    private float power = 0;
    private int band = 0;
    private LinearLayout rbTextLayout;
    private LinearLayout dlTextLayout;
    private EditText rbStartEdit;
    private EditText rbNumberEdit;
    // The RB start and count are parsed only for LTE and NR, but handleOperation copies both into
    // every request, so other technologies send whatever was last parsed (0 at first).
    private int rbStart = 0;
    private int rbNumber = 0;
    private Spinner antennaSpinner;
    // 65535 when the antenna spinner shows "default", otherwise the chosen value from 0 to 254.
    private int antennaNumber = 0;
    private Spinner subbandSpinner;
    // Subband chosen in its spinner, 0 to 4.
    private int subband = 0;
    private Spinner bandwidthSpinner;
    private LinearLayout bandwidthLayout;
    private LinearLayout subbandLayout;
    // Bit position of the selected band inside the technology's supported-band mask. It is set
    // from a *_band_bit array for GSM, CDMA, WCDMA and TDSCDMA; LTE and NR use the spinner
    // position instead.
    private int bandBitIndex = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag that the last step of onActivityCreated sets.
        SystemPropertyUtil.setRfToolkitRunning("false");
    }

    @Override
    protected void showWelcomeDialog() {
        super.showWelcomeDialog();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // One handler serves the action buttons and the technology buttons, chosen by view id.
        // Each technology case swaps the band list, sets which rows are visible and resets the ADC
        // field and the antenna.
        switch (view.getId()) {
            case R.id.set_bt:
                // An empty field gets its own message here. handleOperation would otherwise report
                // it as a non-numeric value.
                if (hasEmptyInput()) {
                    Toast.makeText(this.context2, "Please input parameter", Toast.LENGTH_LONG).show();
                    return;
                }
                // If TX is on, an off request is sent first and an on request right after it. Both
                // go out in the same call, without waiting for the off reply.
                if (txEnabled) {
                    setRfInfo(false);
                }
                setRfInfo(true);
                return;
            case R.id.get_adc_bt:
                if (hasEmptyInput()) {
                    Toast.makeText(this.context2, "Please input parameter", Toast.LENGTH_LONG).show();
                    return;
                }
                // The old reading is cleared first. The button is enabled again as soon as the
                // request is sent, and the new value arrives later through messageHandler.
                adcEdit.setText("");
                getAdcButton.setEnabled(false);
                // When TX is off, no measurement is requested and the ADC field stays empty.
                if (this.txEnabled) {
                    getTxPower();
                }
                getAdcButton.setEnabled(true);
                return;

            case R.id.gsm_tech_radio_button:
                // techType is assigned before the band adapter changes, so any band-selection
                // callback that follows fills defaults for the new technology.
                techType = NetworkType.GSM.code;
                ArrayAdapter gsmBandSelectorList = createBandAdapter(this.context2, R.array.gsm_band_sel);
                this.bandSpinner.setAdapter(gsmBandSelectorList);
                bandwidthLayout.setVisibility(View.GONE);
                rbTextLayout.setVisibility(View.GONE);
                dlTextLayout.setVisibility(View.GONE);
                subbandLayout.setVisibility(View.GONE);
                adcEdit.setText("");
                // Only button states change. No TX-off request goes to FtmManager, so Set becomes
                // usable again right away.
                updateButtonStates(false);
                // Position 0 is the "default" entry, which the antenna listener turns into 65535.
                antennaSpinner.setSelection(0);
                return;
            case R.id.cdma_tech_radio_button:
                techType = NetworkType.CDMA.code;
                ArrayAdapter cdmaBandSelectorList = createBandAdapter(this.context2, R.array.cdma_band_sel);
                this.bandSpinner.setAdapter(cdmaBandSelectorList);
                bandwidthLayout.setVisibility(View.GONE);
                rbTextLayout.setVisibility(View.GONE);
                dlTextLayout.setVisibility(View.GONE);
                subbandLayout.setVisibility(View.GONE);
                adcEdit.setText("");
                updateButtonStates(false);
                antennaSpinner.setSelection(0);
                return;
            case R.id.wcdma_tech_radio_button:
                techType = NetworkType.WCDMA.code;
                ArrayAdapter wcdmaBandSelectorList = createBandAdapter(this.context2, R.array.wcdma_band_sel);
                this.bandSpinner.setAdapter(wcdmaBandSelectorList);
                bandwidthLayout.setVisibility(View.GONE);
                rbTextLayout.setVisibility(View.GONE);
                // WCDMA shows the DL row because readInputFields and hasEmptyInput both need a DL
                // channel for it.
                dlTextLayout.setVisibility(View.VISIBLE);
                subbandLayout.setVisibility(View.GONE);
                adcEdit.setText("");
                updateButtonStates(false);
                antennaSpinner.setSelection(0);
                return;
            case R.id.tdscdma_tech_radio_button:
                techType = NetworkType.TDSCDMA.code;
                ArrayAdapter tdscdmaBandSelectorList = createBandAdapter(this.context2, R.array.tdscdma_band_sel);
                this.bandSpinner.setAdapter(tdscdmaBandSelectorList);
                bandwidthLayout.setVisibility(View.GONE);
                rbTextLayout.setVisibility(View.GONE);
                dlTextLayout.setVisibility(View.GONE);
                subbandLayout.setVisibility(View.GONE);
                adcEdit.setText("");
                updateButtonStates(false);
                antennaSpinner.setSelection(0);
                return;
            case R.id.lte_tech_radio_button:
                techType = NetworkType.LTE.code;
                ArrayAdapter lteBandSelectorList = createBandAdapter(this.context2, R.array.lte_all_band_sel);
                this.bandSpinner.setAdapter(lteBandSelectorList);
                // The same helper fills the bandwidth spinner. handleOperation later reads the
                // text of the selected item before its first "M" as megahertz.
                ArrayAdapter lteBandwidthSelectorList = createBandAdapter(this.context2, R.array.lte_bandwidth_sel);
                this.bandwidthSpinner.setAdapter(lteBandwidthSelectorList);
                bandwidthLayout.setVisibility(View.VISIBLE);
                rbTextLayout.setVisibility(View.VISIBLE);
                dlTextLayout.setVisibility(View.VISIBLE);
                subbandLayout.setVisibility(View.VISIBLE);
                adcEdit.setText("");
                updateButtonStates(false);
                antennaSpinner.setSelection(0);
                return;
            case R.id.nr_tech_radio_button:
                techType = NetworkType.SUB6.code;
                ArrayAdapter nrBandSelectorList = createBandAdapter(this.context2, R.array.NR_all_band_sel);
                this.bandSpinner.setAdapter(nrBandSelectorList);
                // Preselects position 77, which handleOperation turns into band number 78 because
                // NR bands are position + 1.
                this.bandSpinner.setSelection(77);
                ArrayAdapter nrBandwidthSelectorList = createBandAdapter(this.context2, R.array.nr_bandwidth_sel);
                this.bandwidthSpinner.setAdapter(nrBandwidthSelectorList);
                bandwidthLayout.setVisibility(View.VISIBLE);
                rbTextLayout.setVisibility(View.VISIBLE);
                dlTextLayout.setVisibility(View.VISIBLE);
                subbandLayout.setVisibility(View.VISIBLE);
                this.adcEdit.setText("");
                updateButtonStates(false);
                this.antennaSpinner.setSelection(0);
                return;
            case R.id.reset_bt:
                if (hasEmptyInput()) {
                    Toast.makeText(this.context2, "Please input parameter", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reset only sends a TX-off request. The reply re-enables Set through
                // messageHandler.
                setRfInfo(false);
                return;
            default:
                return;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        logMessage("onItemSelected position: " + i);
        // Only the band spinner reports to this method (see setListeners). Each band change
        // overwrites the power and channel fields with that band's defaults.
        this.selectedBandPosition = i;
        setDefaultValue();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs context2, which onAttach has already stored by the time this lifecycle step runs.
        rfService = FtmManager.getInstance(context2);
        // Must run after onCreateView, because it attaches listeners to the views found there.
        setListeners();

        // Subband choices are the strings "0" to "4". The listener below parses the selected
        // string back into subband.
        List<String> antennaList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            antennaList.add(String.valueOf(i));
        }
        ArrayAdapter<String> subbandList = new ArrayAdapter<>(
                this.context2, R.layout.layout_spinner_rftoolkit_antenna, antennaList);
        subbandList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subbandSpinner.setAdapter(subbandList);
        subbandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get selected string
                Object selected = parent.getItemAtPosition(position);
                if (selected != null) {
                    String selectedString = selected.toString();
                    Log.d(LOGTAG, "selected subband = " + selectedString);
                    // Every entry is a string of decimal digits, so parseInt returns the listed
                    // value.
                    subband = Integer.parseInt(selectedString);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nop
            }
        });
        subbandSpinner.setSelection(0);
        // Hidden at start; only the LTE and NR buttons make the subband row visible.
        subbandLayout.setVisibility(View.GONE);

        // 256 entries: "default" at position 0, then "0" to "254".
        List<String> list = new ArrayList<>();
        list.add("default");
        for (int i = 0; i < 255; i++) {
            list.add(String.valueOf(i));
        }
        ArrayAdapter<String> antennaList2 = new ArrayAdapter<>(
                this.context2, R.layout.layout_spinner_rftoolkit_antenna, list);
        antennaList2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        antennaSpinner.setAdapter(antennaList2);
        antennaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get selected string
                Object selected = parent.getItemAtPosition(position);
                if (selected != null) {
                    String selectedString = selected.toString();
                    Log.d(LOGTAG, "selected antenna number = " + selectedString);
                    // Maps "default" to 65535, the same value handleOperation puts in paIndex.
                    antennaNumber = selectedString.equals("default") ? 65535 : Integer.parseInt(selectedString);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nop
            }
        });
        antennaSpinner.setSelection(0);

        // Starts on GSM: loads the GSM band list so the screen begins in the same state the GSM
        // button would leave it in.
        ArrayAdapter gsmBandSelectorList = createBandAdapter(this.context2, R.array.gsm_band_sel);
        this.bandSpinner.setAdapter(gsmBandSelectorList);
        int selectedGsmBandPosition = bandSpinner.getSelectedItemPosition();
        // Defaults are refilled only when the stored position differs from the spinner's. The UL
        // field is set from the band limits in either case.
        if (this.selectedBandPosition != selectedGsmBandPosition) {
            setDefaultValue();
            this.selectedBandPosition = selectedGsmBandPosition;
        }
        // Each gsm_band_limit entry is comma-separated: field 0 is the default UL channel, fields
        // 1 and 2 are the minimum and maximum that handleOperation enforces, and field 3, if
        // present, is the default power.
        String defaultChannel = getResources().getStringArray(R.array.gsm_band_limit)[selectedGsmBandPosition].split(",")[0];
        ulChannelEdit.setText(defaultChannel);
        bandwidthLayout.setVisibility(View.GONE);
        rbTextLayout.setVisibility(View.GONE);
        dlTextLayout.setVisibility(View.GONE);
        techType = NetworkType.GSM.code;
        // Set is enabled and Reset and Get ADC are disabled until a request passes validation.
        updateButtonStates(false);

        showWelcomeDialog();
        // Until the band replies arrive, every mask is 0 and each validator rejects the selected
        // band.
        registerBandCallbacks();

        // Marks the test as running. onDestroy clears this flag again.
        SystemPropertyUtil.setRfToolkitRunning("true");
    }

    // Used for GSM, CDMA and TDSCDMA. It first tests the band's bit in the mask and then the
    // inclusive UL range. For example, bit index 2 with mask 0b101 gives 0b101 & 0b100 = 4, so the
    // band passes and only the channel decides. A pass records txOn, and the button states follow
    // the result.
    private boolean validateBandChannel(long bandMask, boolean txOn) {
        int bitIndex = this.bandBitIndex;
        boolean result = true;
        if ((bandMask & (1 << bitIndex)) <= 0) {
            Toast.makeText(this.context2, R.string.text_rf_toolkit_band_err, 0).show();
            result = false;
        } else if (channel > maxUlChannel || channel < minUlChannel) {
            Toast.makeText(this.context2, R.string.text_rf_toolkit_channel_err, 0).show();
            result = false;
        } else {
            txEnabled = txOn;
        }
        // A pass disables Set even for an off request. Set comes back only when the
        // EVENT_SET_TX_POWER_OFF_DONE reply succeeds.
        updateButtonStates(result);
        return result;
    }

    private boolean validateLteBand(boolean txOn) {
        int selectedBandPosition = this.bandSpinner.getSelectedItemPosition();
        boolean result = true;
        boolean bandUnsupported = false;
        // Because && binds tighter than ||, the band is rejected when either holds: position below
        // 64 with its bit clear in mLTEBands, or position 64 or more with bit (position - 64)
        // clear in mLTEHighBands. For example, position 70 tests bit 6 of the high mask.
        if ((this.mLTEBands & (1L << selectedBandPosition)) == 0 && selectedBandPosition < 64 || selectedBandPosition >= 64 &&
                (this.mLTEHighBands & (1L << selectedBandPosition - 64)) == 0) {
            bandUnsupported = true;
            result = false;
        } else if (this.channel > this.maxUlChannel || this.channel < this.minUlChannel || this.dlChannel > this.maxDlChannel || this.dlChannel < this.minDlChannel) {
            result = false;
        } else {
            this.txEnabled = txOn;
        }
        if (!result) {
            // One toast covers both failures: an unsupported band gets the band message, and a
            // supported band with a bad channel gets the channel message.
            Toast.makeText(this.context2, bandUnsupported ? R.string.text_rf_toolkit_band_err : R.string.text_rf_toolkit_channel_err, 0).show();
        }
        updateButtonStates(result);
        return result;
    }

    private boolean validateNr5gBand(boolean txOn) {
        // Only the band is checked against the masks: positions 0 to 63 use mNR5gBands and higher
        // positions use bit (position - 64) of mNR5gHighBands. Channels go out as typed.
        int item = this.bandSpinner.getSelectedItemPosition();
        boolean result = true;
        if (item >= 0 && item < 64) {
            if ((mNR5gBands & (1L << item)) == 0) {
                result = false;
            }
        } else if (item <= 0 || item < 64 || (mNR5gHighBands & (1L << item - 64)) == 0) {
            result = false;
        }
        if (!result) {
            int messageRes;
            // Positions 28, 74 and 75 get the alternative band message; every other rejected
            // position gets the general one.
            if (item != 28 && item != 74 && item != 75) {
                messageRes = R.string.text_rf_toolkit_band_err;
            } else {
                messageRes = R.string.text_rf_toolkit_band_err_sdl;
            }
            Toast.makeText(this.context2, messageRes, Toast.LENGTH_SHORT).show();
        } else {
            txEnabled = txOn;
        }
        updateButtonStates(result);
        return result;
    }

    // Same pattern as validateBandChannel, but it uses mWCDMABands with a long shift and also
    // checks the inclusive DL range. messageRes stays 0 only on success, when no toast is shown.
    private boolean validateWcdmaBand(boolean txOn) {
        long bandMaskVal = this.mWCDMABands;
        int messageRes = 0;
        boolean validResult = false;
        int bitIndex = bandBitIndex;
        if ((bandMaskVal & (1L << bitIndex)) <= 0) {
            messageRes = R.string.text_rf_toolkit_band_err;
        } else {
            if (this.channel > this.maxUlChannel || this.channel < this.minUlChannel || this.dlChannel > this.maxDlChannel || this.dlChannel < this.minDlChannel) {
                messageRes = R.string.text_rf_toolkit_channel_err;
            } else {
                validResult = true;
                this.txEnabled = txOn;
            }
        }
        if (!validResult) {
            Toast.makeText(this.context2, messageRes, Toast.LENGTH_SHORT).show();
        }
        updateButtonStates(validResult);
        return validResult;
    }

    // Used after a failed reply, before the quit dialog opens. The technology buttons stay
    // enabled.
    private void disableTxButtons() {
        this.setButton.setEnabled(false);
        this.resetButton.setEnabled(false);
        this.getAdcButton.setEnabled(false);
    }

    // Builds a spinner adapter from a string-array resource, with the platform's standard item and
    // drop-down layouts.
    private ArrayAdapter createBandAdapter(Context context, int resourceId) {
        ArrayAdapter band = ArrayAdapter.createFromResource(context, resourceId, android.R.layout.simple_spinner_item);
        band.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return band;
    }

    // Throws NumberFormatException on empty or non-numeric text; handleOperation catches it and
    // stops the request. Power may have a fraction, for example "23.5".
    private void readInputFields() {
        channel = Integer.parseInt(ulChannelEdit.getText().toString());
        if (techType != NetworkType.GSM.code && techType != NetworkType.TDSCDMA.code && techType != NetworkType.CDMA.code) {
            dlChannel = Integer.parseInt(dlChannelEdit.getText().toString());
        }
        power = Float.parseFloat(powerEdit.getText().toString());
        if (techType == NetworkType.LTE.code || techType == NetworkType.SUB6.code) {
            rbStart = Integer.parseInt(rbStartEdit.getText().toString());
            rbNumber = Integer.parseInt(rbNumberEdit.getText().toString());
        }
    }

    private boolean hasEmptyInput() {
        if (techType == NetworkType.SUB6.code || techType == NetworkType.LTE.code) {
            // LTE and NR need all five fields: UL, DL, power, RB start and RB count.
            return "".equals(ulChannelEdit.getText().toString()) || "".equals(dlChannelEdit.getText().toString()) || "".equals(powerEdit.getText().toString()) || "".equals(rbStartEdit.getText().toString()) || "".equals(rbNumberEdit.getText().toString());
        } else if (techType == NetworkType.WCDMA.code) {
            return "".equals(ulChannelEdit.getText().toString()) || "".equals(dlChannelEdit.getText().toString()) || "".equals(powerEdit.getText().toString());
        } else return (techType == NetworkType.GSM.code || techType == NetworkType.CDMA.code || techType == NetworkType.TDSCDMA.code) && ("".equals(ulChannelEdit.getText().toString()) || "".equals(powerEdit.getText().toString()));
    }

    // true means a request has passed validation: only Reset and Get ADC are usable. false means
    // the reverse, with only Set enabled.
    private void updateButtonStates(boolean hasSetDone) {
        if (hasSetDone) {
            this.setButton.setEnabled(false);
            this.resetButton.setEnabled(true);
            this.getAdcButton.setEnabled(true);
        } else {
            this.setButton.setEnabled(true);
            this.resetButton.setEnabled(false);
            this.getAdcButton.setEnabled(false);
        }
    }

    // Works out the default power, UL channel and DL channel for the selected band and technology,
    // and writes all three into the fields. Hidden fields get empty strings. For LTE and NR it
    // also sets the bandwidth spinner and the RB fields.
    private void setDefaultValue() {
        String dbm = "24";
        String ulChannel = "";
        String dlChannel = "";
        // Reads the spinner directly; this local hides the field of the same name.
        int selectedBandPosition = this.bandSpinner.getSelectedItemPosition();
        // tech codes: 0 GSM, 1 CDMA, 2 WCDMA, 3 TDSCDMA, 4 LTE, 5 NR
        if (this.techType == 0) {
            // Field 3 is used as the power only when the entry has more than three fields. An
            // entry with only three comma-separated fields falls back to "23".
            if (getResources().getStringArray(R.array.gsm_band_limit)[selectedBandPosition].split(",") != null && 3 < getResources().getStringArray(com.oplus.engineernetwork.R.array.gsm_band_limit)[selectedBandPosition].split(",").length) {
                dbm = getResources().getStringArray(R.array.gsm_band_limit)[selectedBandPosition].split(",")[3];
            } else {
                dbm = "23";
            }
            if (getResources().getStringArray(R.array.gsm_band_limit)[selectedBandPosition].split(",") != null && getResources().getStringArray(R.array.gsm_band_limit)[selectedBandPosition].split(",").length > 0) {
                ulChannel = getResources().getStringArray(R.array.gsm_band_limit)[selectedBandPosition].split(",")[0];
            }
        } else {
            if (this.techType == 2) {
                ulChannel = getResources().getStringArray(R.array.wcdma_channel_limit)[selectedBandPosition];
                dlChannel = getResources().getStringArray(R.array.wcdma_channel_dl_limit)[selectedBandPosition];
                dbm = "23";
            } else {
                // CDMA sets no power here, so its default stays at the initial "24". Every other
                // technology ends up with "23" unless the GSM entry supplies field 3.
                if (this.techType == 1) {
                    ulChannel = getResources().getStringArray(R.array.cdma_channel_limit)[selectedBandPosition];
                } else {
                    if (this.techType == 3) {
                        ulChannel = getResources().getStringArray(R.array.tdscdma_channel_limit)[selectedBandPosition];
                        dbm = "23";
                    } else {
                        if (this.techType == 4) {
                            ulChannel = getResources().getStringArray(R.array.lte_all_band_channel_low)[selectedBandPosition];
                            dlChannel = getResources().getStringArray(R.array.lte_all_band_dl_channel_low)[selectedBandPosition];
                            // LTE defaults to bandwidth position 2, RB start 24 and one RB.
                            bandwidthSpinner.setSelection(2);
                            rbStartEdit.setText("24");
                            rbNumberEdit.setText("1");
                            dbm = "23";
                        } else if (this.techType == 5) {
                            ulChannel = getResources().getStringArray(R.array.nr_channel_center)[selectedBandPosition];
                            dlChannel = getResources().getStringArray(R.array.nr_dl_channel_center)[selectedBandPosition];
                            String selectedBandName = "";
                            if (this.bandSpinner.getSelectedItem() != null) {
                                selectedBandName = this.bandSpinner.getSelectedItem().toString();
                            }
                            // NR bands that the utility reports as 100 MHz defaults select
                            // bandwidth position 10; all others select position 0. RB start and
                            // count both default to 1.
                            if (RfToolkitUtils.isDefault100MBand(selectedBandName)) {
                                bandwidthSpinner.setSelection(10);
                            } else {
                                bandwidthSpinner.setSelection(0);
                            }
                            rbStartEdit.setText("1");
                            rbNumberEdit.setText("1");
                            dbm = "23";
                        } else {
                            dbm = "23";
                        }
                    }
                }
            }
        }

        logMessage("setDefaultValue dbm:" + dbm + ",ulChannel:" + ulChannel + ",dlChannel:" + dlChannel);
        powerEdit.setText(dbm);
        ulChannelEdit.setText(ulChannel);
        dlChannelEdit.setText(dlChannel);
    }

    // Opens a modal dialog with a single OK button. OK dismisses it and finishes the hosting
    // activity, so every failure reply ends the test screen.
    private void showQuitDialog(String details) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context2);
        // Back and outside taps cannot close it; OK is the only way out.
        builder.setCancelable(false);
        @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(this.context2)
                .inflate(R.layout.layout_dialog_rftoolkit_testui_quit, null);
        final Button okButton = dialogView.findViewById(R.id.dialog_btn_ok);
        final TextView detailsContent = dialogView.findViewById(R.id.details_content);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(dialogView);

        // An empty text hides the details view. Every caller in messageHandler passes a non-empty
        // message.
        if (details.isEmpty()) {
            detailsContent.setVisibility(View.GONE);
        } else {
            detailsContent.setText(details);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) context2).finish();
            }
        });
    }

    private void logMessage(String message) {
        Log.d(LOGTAG, message);
    }

    // Created with the no-argument constructor, so it is tied to the looper of the thread that
    // builds the fragment. Each FtmManager reply is routed here by its what code.
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            switch (msg.what) {
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_GSM:
                    bundle = msg.getData();
                    // A band reply updates its mask only when result is 0. Any other result leaves
                    // the mask unchanged, so the bands stay rejected.
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mGSMBands = bundle.getLong("keyLong");
                        logMessage("handleMessage mGSMBands:" + mGSMBands);
                    }
                    return;
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_CDMA:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mCDMABands = bundle.getLong("keyLong");
                        logMessage("handleMessage mCDMABands:" + mCDMABands);
                    }
                    return;
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_WCDMA:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mWCDMABands = bundle.getLong("keyLong");
                        logMessage("handleMessage mWCDMABands:" + mWCDMABands);
                    }
                    return;
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_TDSCDMA:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mTDSCDMABands = bundle.getLong("keyLong");
                        logMessage("handleMessage mTDSCDMABands:" + mTDSCDMABands);
                    }
                    return;
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_LTE:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mLTEBands = bundle.getLong("keyLong");
                        logMessage("handleMessage mLTEBands:" + mLTEBands);
                    }
                    return;
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_LTE_HIGH:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mLTEHighBands = bundle.getLong("keyLong");
                        logMessage("handleMessage mLTEHighBands:" + mLTEHighBands);
                    }
                    return;
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_NR5G:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mNR5gBands = bundle.getLong("keyLong");
                        logMessage("handleMessage mNR5gBands:" + mNR5gBands);
                    }
                    return;
                case EVENT_GET_SUPPORTED_BAND_ON_DONE_NR5G_HIGH:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        mNR5gHighBands = bundle.getLong("keyLong");
                        logMessage("handleMessage mNR5gHighBands:" + mNR5gHighBands);
                    }
                    return;
                case EVENT_SET_TX_POWER_ON_DONE:
                    Bundle data = msg.getData();
                    if (data == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (data.getInt("result") != 0) {
                        logMessage("handleMessage EVENT_SET_TX_POWER_ON_DONE fail!");
                        disableTxButtons();
                        String message = "setting tx on with error!";
                        showQuitDialog(message);
                    }
                    return;
                case EVENT_SET_TX_POWER_OFF_DONE:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") != 0) {
                        logMessage("handleMessage EVENT_SET_TX_POWER_OFF_DONE fail!");
                        disableTxButtons();
                        String message = "setting tx off with error!";
                        showQuitDialog(message);
                    } else {
                        // A successful TX-off re-enables Set and disables Reset and Get ADC.
                        updateButtonStates(false);
                    }
                    return;
                case EVENT_GET_TX_POWER_ON_DONE:
                    bundle = msg.getData();
                    if (bundle == null) {
                        logMessage("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        // The reading arrives in hundredths of a unit, so 2315 is shown as 23.15.
                        int txpwr = bundle.getInt("keyInt");
                        logMessage("handleMessage EVENT_GET_TX_POWER_ON_DONE txpwr:" + txpwr);
                        adcEdit.setText("" + (txpwr / 100.0));
                        // After every successful reading TX is switched off again. This re-parses
                        // the fields and validates them like a Reset press.
                        setRfInfo(false);
                    } else {
                        disableTxButtons();
                        String message = "tx measure with error!";
                        showQuitDialog(message);
                    }
                    return;
            }
        }
    };
    // Supported-band bit masks, one bit per band, filled by messageHandler from the band replies.
    // They stay 0 until a successful reply arrives.
    private long mGSMBands = 0;
    private long mCDMABands = 0;
    private long mWCDMABands = 0;
    private long mTDSCDMABands = 0;
    private long mLTEBands = 0;
    private long mLTEHighBands = 0;
    private long mNR5gBands = 0;
    private long mNR5gHighBands = 0;

    // The 1000 to 1007 codes tag the band queries and the 1008 to 1010 codes tag TX requests. Each
    // must match a case in messageHandler.
    private static final int EVENT_SET_TX_POWER_ON_DONE = 1008;
    private static final int EVENT_SET_TX_POWER_OFF_DONE = 1009;
    private static final int EVENT_GET_TX_POWER_ON_DONE = 1010;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_GSM = 1000;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_CDMA = 1001;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_WCDMA = 1002;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_TDSCDMA = 1003;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_LTE = 1004;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_LTE_HIGH = 1005;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_NR5G = 1006;
    private static final int EVENT_GET_SUPPORTED_BAND_ON_DONE_NR5G_HIGH = 1007;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts, adapters and dialogs, because onActivityCreated and the click handlers
        // use it rather than a fresh context.
        this.context2 = context;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NonConstantResourceId")
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Only finds the views here. Listeners and spinner contents are set up in
        // onActivityCreated, which runs after this method returns.
        View view = inflater.inflate(
                R.layout.activity_rf_toolkit_factory, container, false);

        ulChannelEdit = view.findViewById(R.id.edit_ul_channel);
        dlChannelEdit = view.findViewById(R.id.edit_dl_channel);
        powerEdit = view.findViewById(R.id.edit_power);
        adcEdit = view.findViewById(R.id.edit_adc);
        setButton = view.findViewById(R.id.set_bt);
        resetButton = view.findViewById(R.id.reset_bt);
        getAdcButton = view.findViewById(R.id.get_adc_bt);
        gsmTechButton = view.findViewById(R.id.gsm_tech_radio_button);
        cdmaTechButton = view.findViewById(R.id.cdma_tech_radio_button);
        wcdmaTechButton = view.findViewById(R.id.wcdma_tech_radio_button);
        tdscdmaTechButton = view.findViewById(R.id.tdscdma_tech_radio_button);
        lteTechButton = view.findViewById(R.id.lte_tech_radio_button);
        nrTechButton = view.findViewById(R.id.nr_tech_radio_button);
        this.rbStartEdit = view.findViewById(R.id.test_startrb);
        this.rbNumberEdit = view.findViewById(R.id.test_rbnumber);
        this.antennaSpinner = view.findViewById(R.id.test_antnumber);
        this.subbandSpinner = view.findViewById(R.id.test_subband);

        bandSpinner = view.findViewById(R.id.lte_band_sel_spinner);
        bandwidthSpinner = view.findViewById(R.id.lte_bandwidth_sel_spinner);
        rbTextLayout = view.findViewById(R.id.rb_text_edit_view);
        dlTextLayout = view.findViewById(R.id.dl_text_edit_view);
        bandwidthLayout = view.findViewById(R.id.bandwidth_linearlayout);
        subbandLayout = view.findViewById(R.id.subband_spinner_view);

        return view;
    }

    // Queries the supported bands of each technology; the results arrive in messageHandler.
    private void registerBandCallbacks() {
        // Each call passes a different first argument and a Message tagged with the event whose
        // handler case stores the matching mask.
        rfService.setMode(
                3,
                messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_GSM));
        rfService.setMode(
                4,
                messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_CDMA));
        rfService.setMode(
                0,
                messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_WCDMA));
        rfService.setMode(
                1,
                messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_TDSCDMA));
        rfService.setMode(
                2,
                messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_LTE));
        rfService.setMode(
                5,
                messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_LTE_HIGH));
        if (nrBandsEnabled) {
            rfService.setMode(
                    6,
                    messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_NR5G));
            rfService.setMode(
                    7,
                    messageHandler.obtainMessage(EVENT_GET_SUPPORTED_BAND_ON_DONE_NR5G_HIGH));
        }
    }

    private void setRfInfo(boolean txOn) {
        // Shared by Set, Reset and the step after a reading. txOn picks both the request value and
        // the reply event.
        handleOperation(Operation.SET_RF_INFO, txOn);
    }

    // Parses the fields, loads the selected band's number and limits from resources, validates
    // through the technology's validator and, if that passes, fills a ChannelMeasurement and sends
    // it. If parsing or validation fails, nothing is sent and the obtained Message is unused.
    private void handleOperation(Operation op, boolean txOn) {
        ChannelMeasurement channelMeas = null;
        logMessage("handleGeneralClick op=" + op + ", enable: "+ txOn);
        // Parsing happens before validation. Values that are not numbers stop the operation here
        // with an input error, and hasEmptyInput only guards against empty fields.
        try {
            readInputFields();
        } catch (NumberFormatException e) {
            Toast.makeText(this.context2, "Please input valid parameter", Toast.LENGTH_LONG).show();
            return;
        }
        int selectedBandPosition = this.bandSpinner.getSelectedItemPosition();
        Message message = null;
        if (Operation.GET_TX_PWR == op) {
            message = this.messageHandler.obtainMessage(EVENT_GET_TX_POWER_ON_DONE);
        } else if (Operation.SET_RF_INFO == op) {
            // The reply code depends on txOn, so messageHandler can tell an on reply from an off
            // reply.
            message = this.messageHandler.obtainMessage(txOn ? EVENT_SET_TX_POWER_ON_DONE : EVENT_SET_TX_POWER_OFF_DONE);
        }
        // tech codes: 0 GSM, 1 CDMA, 2 WCDMA, 3 TDSCDMA, 4 LTE, 5 NR
        if (techType == 0) {
            // For GSM the band number comes from gsm_band, and fields 1 and 2 of the
            // gsm_band_limit entry give the UL range.
            this.band = Integer.parseInt(getResources().getStringArray(R.array.gsm_band)[selectedBandPosition]);
            this.minUlChannel = Integer.parseInt(getResources().getStringArray(R.array.gsm_band_limit)[selectedBandPosition].split(",")[1]);
            this.maxUlChannel = Integer.parseInt(getResources().getStringArray(R.array.gsm_band_limit)[selectedBandPosition].split(",")[2]);
            this.bandBitIndex = getResources().getIntArray(R.array.gsm_band_bit)[selectedBandPosition];
            if (validateBandChannel(mGSMBands, txOn)) {
                channelMeas = new ChannelMeasurement(new RfBand(NetworkType.GSM, this.band), antennaNumber, subband);
            }
        } else if (techType == 1) {
            // CDMA uses the spinner position itself as the band number.
            this.band = selectedBandPosition;
            this.minUlChannel = Integer.parseInt(getResources().getStringArray(R.array.cdma_channel_minimum)[selectedBandPosition]);
            this.maxUlChannel = Integer.parseInt(getResources().getStringArray(R.array.cdma_channel_max)[selectedBandPosition]);
            this.bandBitIndex = getResources().getIntArray(R.array.cdma_band_bit)[selectedBandPosition];
            if (validateBandChannel(mCDMABands, txOn)) {
                channelMeas = new ChannelMeasurement(new RfBand(NetworkType.CDMA, this.band), antennaNumber, subband);
            }
        } else if (techType == 2) {
            this.band = Integer.parseInt(getResources().getStringArray(R.array.wcdma_band)[selectedBandPosition]);
            this.minUlChannel = Integer.parseInt(getResources().getStringArray(R.array.wcdma_channel_ul_minimum)[selectedBandPosition]);
            this.maxUlChannel = Integer.parseInt(getResources().getStringArray(R.array.wcdma_channel_ul_max)[selectedBandPosition]);
            this.minDlChannel = Integer.parseInt(getResources().getStringArray(R.array.wcdma_channel_dl_minimum)[selectedBandPosition]);
            this.maxDlChannel = Integer.parseInt(getResources().getStringArray(R.array.wcdma_channel_dl_max)[selectedBandPosition]);
            this.bandBitIndex = getResources().getIntArray(R.array.wcdma_band_bit)[selectedBandPosition];
            if (validateWcdmaBand(txOn)) {
                channelMeas = new ChannelMeasurement(new RfBand(NetworkType.WCDMA, this.band), antennaNumber, subband);
            }
        } else if (techType == 3) {
            this.band = Integer.parseInt(getResources().getStringArray(R.array.tdscdma_band)[selectedBandPosition]);
            this.minUlChannel = Integer.parseInt(getResources().getStringArray(R.array.tdscdma_channel_minimum)[selectedBandPosition]);
            this.maxUlChannel = Integer.parseInt(getResources().getStringArray(R.array.tdscdma_channel_max)[selectedBandPosition]);
            this.bandBitIndex = getResources().getIntArray(R.array.tdscdma_band_bit)[selectedBandPosition];
            if (validateBandChannel(mTDSCDMABands, txOn)) {
                channelMeas = new ChannelMeasurement(new RfBand(NetworkType.TDSCDMA, this.band), antennaNumber, subband);
            }
        } else if (techType == 4) {
            // LTE does not set bandBitIndex, because validateLteBand tests the spinner position
            // against the two LTE masks.
            this.band = Integer.parseInt(getResources().getStringArray(R.array.lte_all_band)[selectedBandPosition]);
            this.minUlChannel = Integer.parseInt(getResources().getStringArray(R.array.lte_all_band_minimum_ul_channel)[selectedBandPosition]);
            this.maxUlChannel = Integer.parseInt(getResources().getStringArray(R.array.lte_all_band_max_ul_channel)[selectedBandPosition]);
            this.minDlChannel = Integer.parseInt(getResources().getStringArray(R.array.lte_all_band_minimum_dl_channel)[selectedBandPosition]);
            this.maxDlChannel = Integer.parseInt(getResources().getStringArray(R.array.lte_all_band_max_dl_channel)[selectedBandPosition]);
            if (validateLteBand(txOn)) {
                channelMeas = new ChannelMeasurement(new RfBand(NetworkType.LTE, this.band), antennaNumber, subband);
                String bandwidthString = this.bandwidthSpinner.getSelectedItem().toString();
                // Takes the text before the first "M" as megahertz and stores kilohertz, so
                // "1.4M…" gives 1400 and "20M…" gives 20000.
                channelMeas.bandwidth = Math.round(Float.parseFloat(bandwidthString.substring(0, bandwidthString.indexOf("M"))) * 1000.0f);
            }
        } else if (techType == 5) {
            // NR band numbers are spinner position + 1, so position 0 is band 1 and position 77 is
            // band 78.
            this.band = selectedBandPosition + 1;
            if (validateNr5gBand(txOn)) {
                channelMeas = new ChannelMeasurement(new RfBand(NetworkType.SUB6, this.band), antennaNumber, subband);
                String bandwidthString = this.bandwidthSpinner.getSelectedItem().toString();
                channelMeas.bandwidth = Math.round(Float.parseFloat(bandwidthString.substring(0, bandwidthString.indexOf("M"))) * 1000.0f);
            }
        }

        if (channelMeas != null) {
            // The UL channel always goes to setBandIndex. setChannelIndex gets the DL channel for
            // WCDMA, LTE and NR, and the UL channel again for GSM, CDMA and TDSCDMA.
            channelMeas.setBandIndex(this.channel);
            if (techType != 0 && techType != 1 && techType != 3) {
                channelMeas.setChannelIndex(this.dlChannel);
            } else {
                channelMeas.setChannelIndex(this.channel);
            }
            // Power goes out in hundredths, rounded: 23.456 becomes 2346.
            channelMeas.setPower(Math.round(this.power * 100.0f));
            channelMeas.startRb = this.rbStart;
            channelMeas.rbNumber = this.rbNumber;
            // Fixed at 65535, the same value the antenna spinner uses for "default".
            channelMeas.paIndex = 65535;
            if (Operation.GET_TX_PWR == op) {
                // A reading goes out through sendRxParams and a TX on/off request through
                // sendTxConfig with 1 or 0. Both pass the Message that messageHandler later
                // receives.
                rfService.sendRxParams(channelMeas, message);
            } else if (Operation.SET_RF_INFO == op) {
                rfService.sendTxConfig(channelMeas, txOn ? 1 : 0, message);
            }
        }
    }

    private void getTxPower() {
        // Passes false as txOn, so a passing validation here also sets txEnabled to false and
        // switches the buttons to the set state.
        this.handleOperation(Operation.GET_TX_PWR, false);
    }

    // The two kinds of request handleOperation can send: a TX on/off configuration or a power
    // reading.
    public enum Operation {
        SET_RF_INFO,
        GET_TX_PWR
    }

    // The three action buttons and the six technology buttons share onClick, which tells them
    // apart by view id. The band spinner reports to onItemSelected, while the antenna and subband
    // spinners have their own listeners.
    private void setListeners() {
        this.setButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        this.getAdcButton.setOnClickListener(this);
        this.gsmTechButton.setOnClickListener(this);
        this.cdmaTechButton.setOnClickListener(this);
        this.wcdmaTechButton.setOnClickListener(this);
        this.tdscdmaTechButton.setOnClickListener(this);
        this.lteTechButton.setOnClickListener(this);
        this.nrTechButton.setOnClickListener(this);
        this.bandSpinner.setOnItemSelectedListener(this);
    }
}
