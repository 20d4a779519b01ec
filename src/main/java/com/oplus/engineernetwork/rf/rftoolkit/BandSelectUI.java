/*
 * Lets the user choose which radio bands to use per technology (GSM, WCDMA, TD-SCDMA, LTE, CDMA
 * and NR) through a grid of checkboxes, and returns the choice as 64-bit masks. onCreate loads the
 * masks from the launching Intent into static fields. Each setup method then builds checkboxes
 * from paired label and bit-index resource arrays and wraps each one in a BandItem: BandCapService
 * decides whether the box is enabled, and the static masks decide whether it is checked. Set
 * rebuilds the masks from the checked boxes, Reset reloads them from the capability masks, and
 * None only unchecks boxes. LTE and NR each use two masks, and a bit index of 64 or more goes into
 * the high mask at index minus 64. Set and Back both return the masks as extras with
 * RESULT_CANCELED.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.oplus.engineernetwork.R;

import java.util.ArrayList;

import app.veldazo.BandCapService;
import radio.util.NetworkType;

public class BandSelectUI extends Activity implements View.OnClickListener {
    // Band type codes stored in BandItem.bandType
    private static final int BAND_GSM = 0;
    private static final int BAND_WCDMA = 1;
    private static final int BAND_TDSCDMA = 2;
    private static final int BAND_LTE = 3;
    private static final int BAND_CDMA = 4;
    private static final int BAND_NR5G = 5;

    private Button setButton;
    private Button resetButton;
    private Button noneButton;

    /**
     * Current selection masks, one bit per band. Being static, they are shared by every instance
     * of the activity and keep their values after it finishes. The static getters expose them to
     * the static nested BandItem class.
     */
    private static long lteBands = 0x0;
    private static long lteHighBands = 0x0;
    private static long gsmBands = 0x0;
    private static long wcdmaBands = 0x0;
    private static long cdmaBands = 0x0;
    private static long tdsBands = 0x0;
    private static long nr5gBands = 0x0;
    private static long nr5gHighBands = 0x0;

    /**
     * Assigned in onCreate before any setup method runs, because isBandEnabled dereferences it for
     * every checkbox.
     */
    private BandCapService bandCapability;
    /**
     * Holds every checkbox of every technology in setup order; all three buttons iterate this
     * list.
     */
    private ArrayList<BandItem> bandItems = new ArrayList<>();

    /**
     * Binds one checkbox to its technology code and its bit index within that technology's mask or
     * masks.
     */
    private static class BandItem {
        public CheckBox checkBox;
        public boolean supported;
        public int bandType;
        public int bandBit;

        /**
         * The constructor calls refreshCheckState at once, so the static masks must already hold
         * their starting values before any BandItem is built.
         */
        BandItem(CheckBox checkbox, int type, int bit, boolean support) {
            Log.d("BandSelectUI", "create a Band: " + checkbox.getText() + ", bit=" + bit
                    + ", support=" + support);
            this.checkBox = checkbox;
            this.bandType = type;
            this.bandBit = bit;
            this.supported = support;
            refreshCheckState();
        }

        /**
         * An unsupported box is only disabled and its checked state is left alone. A freshly
         * created CheckBox starts unchecked, so it shows unchecked unless something else checks
         * it.
         */
        void refreshCheckState() {
            if (this.supported) {
                checkBox.setEnabled(true);
                boolean selected = isSelected();
                if (selected) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setEnabled(false);
            }
        }

        /**
         * Tests bit bandBit in the mask for this item's type. For LTE and NR, indexes of 64 and
         * above test the high mask instead; for example, LTE bit 66 tests bit 2 of lteHighBands.
         */
        private boolean isSelected() {
            switch (bandType) {
                case BAND_GSM:
                    if ((1L << bandBit & getGsmBands()) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                case BAND_WCDMA:
                    if ((1L << bandBit & getWcdmaBands()) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                case BAND_CDMA:
                    if ((1L << bandBit & getCdmaBands()) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                case BAND_LTE:
                    if (bandBit < 64) {
                        if ((1L << bandBit & getLteBands()) > 0) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if ((1L << (bandBit - 64) & getLteHighBands()) > 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                case BAND_TDSCDMA:
                    if ((1L << bandBit & getTdsBands()) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                case BAND_NR5G:
                    if (bandBit < 64) {
                        if ((1L << bandBit & getNr5gBands()) > 0) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if ((1L << (bandBit - 64) & getNr5gHighBands()) > 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
            }
            // Reached only for a type code that matches none of the cases, which counts as not
            // selected.
            return false;
        }
    }

    static long getLteBands() {
        return lteBands;
    }

    static long getLteHighBands() {
        return lteHighBands;
    }

    static long getGsmBands() {
        return gsmBands;
    }

    static long getWcdmaBands() {
        return wcdmaBands;
    }

    static long getCdmaBands() {
        return cdmaBands;
    }

    static long getNr5gBands() {
        return nr5gBands;
    }

    static long getNr5gHighBands() {
        return nr5gHighBands;
    }

    static long getTdsBands() {
        return tdsBands;
    }

    private static void logDebug(String msg) {
        Log.d("BandSelectUI", msg);
    }

    /**
     * Set calls this before OR-ing in the checked boxes, so a band whose box is unchecked ends up
     * with its bit cleared rather than keeping an old value.
     */
    private void resetBandMasks() {
        lteBands = 0x0;
        lteHighBands = 0x0;
        nr5gHighBands = 0x0;
        nr5gBands = 0x0;
        tdsBands = 0x0;
        gsmBands = 0x0;
        wcdmaBands = 0x0;
        cdmaBands = 0x0;
    }

    /**
     * Lays the labels out three to a TableRow, so seven labels give rows of 3, 3 and 1. The
     * returned list follows label order, which is what lets the callers pair entry i with bit
     * index i.
     */
    private ArrayList<CheckBox> createCheckBoxes(int parentId, int checkBoxTextId) {
        TableLayout layout = (TableLayout) findViewById(parentId);
        String[] checkBoxTexts = getResources().getStringArray(checkBoxTextId);
        ArrayList<CheckBox> checkBoxes = new ArrayList<>(checkBoxTexts.length);
        final int boxNumPerLine = 3;

        // Stretching all three columns makes them share the table's width evenly.
        layout.setColumnStretchable(0, true);
        layout.setColumnStretchable(1, true);
        layout.setColumnStretchable(2, true);

        int i, j;
        // The outer loop has no increment of its own; the inner loop advances i while it fills
        // each row.
        for (i = 0; i < checkBoxTexts.length; ) {
            TableRow tableRow = new TableRow(this);
            for (j = 0; j < boxNumPerLine && i < checkBoxTexts.length; j++, i++) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(checkBoxTexts[i]);
                tableRow.addView(checkBox);
                checkBoxes.add(checkBox);
            }
            layout.addView(tableRow);
        }
        return checkBoxes;
    }

    /**
     * Moves bit indexes of 64 or more onto the high capability mask, but only for LTE and SUB6.
     * For example, LTE bit 70 becomes bit 6 of LTE_High. Every other type is queried with its own
     * type and the reduced bit.
     */
    private boolean isBandEnabled(NetworkType type, int bit) {
        if (bit >= 64) {
            bit -= 64;
            if (type == NetworkType.LTE) {
                type = NetworkType.LTE_High;
            } else if (type == NetworkType.SUB6) {
                type = NetworkType.NR5G_High;
            }
        }

        if ((bandCapability.getBandFrequency(type) & ((long) 1L << bit)) != 0L) {
            return true;
        } else {
            return false;
        }
    }

    private void setupGsmBands() {
        findViewById(R.id.TableLayout_GSM).setVisibility(View.VISIBLE);
        // The bit array must have at least as many entries as the label array, otherwise
        // bitIndex[i] below throws ArrayIndexOutOfBoundsException.
        int[] bitIndex = getResources().getIntArray(R.array.gsm_band_bit);
        ArrayList<CheckBox> checkBoxes = createCheckBoxes(R.id.TableLayout_GSM,
                R.array.gsm_band_sel);

        // Each box is enabled only if its bit is set in the device's capability mask for this
        // technology.
        for (int i = 0; i < checkBoxes.size(); i++) {
            BandItem item = new BandItem(checkBoxes.get(i), BAND_GSM,
                    bitIndex[i], isBandEnabled(NetworkType.GSM, bitIndex[i]));
            bandItems.add(item);
        }
    }

    private void setupWcdmaBands() {
        findViewById(R.id.TableLayout_WCDMA).setVisibility(View.VISIBLE);
        int[] bitIndex = getResources().getIntArray(R.array.wcdma_band_bit);
        ArrayList<CheckBox> checkBoxes = createCheckBoxes(R.id.TableLayout_WCDMA,
                R.array.wcdma_band_sel);

        for (int i = 0; i < checkBoxes.size(); i++) {
            BandItem item = new BandItem(checkBoxes.get(i), BAND_WCDMA,
                    bitIndex[i], isBandEnabled(NetworkType.WCDMA, bitIndex[i]));
            bandItems.add(item);
        }
    }

    /**
     * Bit indexes here may pass 63; BandItem and onClick route those to lteHighBands.
     */
    private void setupLteBands() {
        findViewById(R.id.TableLayout_LTE).setVisibility(View.VISIBLE);
        int[] bitIndex = getResources().getIntArray(R.array.rf_tool_lte_band_bit);
        ArrayList<CheckBox> checkBoxes = createCheckBoxes(R.id.TableLayout_LTE,
                R.array.rf_tool_lte_band_sel);

        for (int i = 0; i < checkBoxes.size(); i++) {
            BandItem item = new BandItem(checkBoxes.get(i), BAND_LTE,
                    bitIndex[i], isBandEnabled(NetworkType.LTE, bitIndex[i]));
            bandItems.add(item);
        }
    }

    private void setupTdsBands() {
        findViewById(R.id.TableLayout_TDS).setVisibility(View.VISIBLE);
        int[] bitIndex = getResources().getIntArray(R.array.tdscdma_band_bit);
        ArrayList<CheckBox> checkBoxes = createCheckBoxes(R.id.TableLayout_TDS,
                R.array.tdscdma_band_sel);

        for (int i = 0; i < checkBoxes.size(); i++) {
            BandItem item = new BandItem(checkBoxes.get(i), BAND_TDSCDMA,
                    bitIndex[i], isBandEnabled(NetworkType.TDSCDMA, bitIndex[i]));
            bandItems.add(item);
        }
    }

    private void setupCdmaBands() {
        findViewById(R.id.TableLayout_CDMA).setVisibility(View.VISIBLE);
        int[] bitIndex = getResources().getIntArray(R.array.cdma_band_bit);
        ArrayList<CheckBox> checkBoxes = createCheckBoxes(R.id.TableLayout_CDMA,
                R.array.cdma_band_sel);

        for (int i = 0; i < checkBoxes.size(); i++) {
            BandItem item = new BandItem(checkBoxes.get(i), BAND_CDMA,
                    bitIndex[i], isBandEnabled(NetworkType.CDMA, bitIndex[i]));
            bandItems.add(item);
        }
    }

    /**
     * NR boxes query capability under NetworkType.SUB6, which isBandEnabled maps to NR5G_High for
     * bit indexes of 64 and above.
     */
    private void setupNr5gBands() {
        findViewById(R.id.TableLayout_NR5G).setVisibility(View.VISIBLE);
        int[] bitIndex = getResources().getIntArray(R.array.nr5g_band_bit);
        ArrayList<CheckBox> checkBoxes = createCheckBoxes(R.id.TableLayout_NR5G,
                R.array.nr5g_band_sel);

        for (int i = 0; i < checkBoxes.size(); i++) {
            BandItem item = new BandItem(checkBoxes.get(i), BAND_NR5G,
                    bitIndex[i], isBandEnabled(NetworkType.SUB6, bitIndex[i]));
            bandItems.add(item);
        }
    }

    /**
     * Buttons are matched by view id, so the Set, Reset and None ids must be distinct.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == setButton.getId()) {
            // Clearing first makes the result reflect exactly the boxes that are checked now.
            resetBandMasks();
            for (BandItem item : bandItems) {
                // Disabled boxes are skipped the same way as long as they stay unchecked.
                if (!item.checkBox.isChecked()) {
                    continue;
                }
                if (item.bandType == BAND_LTE) {
                    // The 64 split mirrors isSelected; for example, bit 65 sets bit 1 of
                    // lteHighBands.
                    if (item.bandBit < 64) {
                        lteBands |= 1L << item.bandBit;
                    } else {
                        lteHighBands |= 1L << (item.bandBit - 64);
                    }
                } else if (item.bandType == BAND_GSM) {
                    gsmBands |= 1L << item.bandBit;
                } else if (item.bandType == BAND_WCDMA) {
                    wcdmaBands |= 1L << item.bandBit;
                } else if (item.bandType == BAND_CDMA) {
                    cdmaBands |= 1L << item.bandBit;
                } else if (item.bandType == BAND_TDSCDMA) {
                    tdsBands |= 1L << item.bandBit;
                } else if (item.bandType == BAND_NR5G) {
                    if (item.bandBit < 64) {
                        nr5gBands |= 1L << item.bandBit;
                    } else {
                        nr5gHighBands |= 1L << (item.bandBit - 64);
                    }
                }
            }

            // These extra keys are the same ones onCreate reads, so passing this result back into
            // a new launch restores the same selection.
            Intent intent = new Intent();
            intent.putExtra("ltebands", lteBands);
            intent.putExtra("ltehighbands", lteHighBands);
            intent.putExtra("wcdmabands", wcdmaBands);
            intent.putExtra("gsmbands", gsmBands);
            intent.putExtra("cdmabands", cdmaBands);
            intent.putExtra("tdsbands", tdsBands);
            intent.putExtra("nr5gbands", nr5gBands);
            intent.putExtra("nr5ghighbands", nr5gHighBands);
            // The masks are sent with RESULT_CANCELED, not RESULT_OK, so a caller that checks for
            // RESULT_OK would ignore them.
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } else if (v.getId() == resetButton.getId()) {
            // Reset replaces the selection with the device capability masks for all eight fields.
            // The boxes change only through the refresh below, and nothing is returned until Set
            // or Back is pressed.
            lteBands = bandCapability.getBandFrequency(NetworkType.LTE);
            lteHighBands = bandCapability.getBandFrequency(NetworkType.LTE_High);
            tdsBands = bandCapability.getBandFrequency(NetworkType.TDSCDMA);
            gsmBands = bandCapability.getBandFrequency(NetworkType.GSM);
            wcdmaBands = bandCapability.getBandFrequency(NetworkType.WCDMA);
            cdmaBands = bandCapability.getBandFrequency(NetworkType.CDMA);
            nr5gBands = bandCapability.getBandFrequency(NetworkType.SUB6);
            nr5gHighBands = bandCapability.getBandFrequency(NetworkType.NR5G_High);
            // refreshCheckState checks each enabled box whose bit is set in the freshly loaded
            // masks.
            for (BandItem item : bandItems) {
                item.refreshCheckState();
            }
        } else if (v.getId() == noneButton.getId()) {
            // None touches only the checkboxes and leaves the static masks as they were. Back
            // pressed right after None therefore still reports the earlier masks.
            for (BandItem item : bandItems) {
                item.checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before the setup calls below, because every BandItem's enabled state is read
        // from it.
        bandCapability = BandCapService.getInstance(this);

        setContentView(R.layout.activity_qcom_rftool_newbandselect);

        setButton = (Button) findViewById(R.id.BandSel_Btn_Set);
        resetButton = (Button) findViewById(R.id.BandSel_Btn_Reset);
        noneButton = (Button) findViewById(R.id.BandSel_Btn_None);

        // The extras are read before the setup calls because the BandItem constructors check their
        // boxes against these masks. A missing extra defaults to 0, which leaves that technology's
        // boxes unchecked.
        Intent intent = this.getIntent();
        lteBands = intent.getLongExtra("ltebands", 0L);
        lteHighBands = intent.getLongExtra("ltehighbands", 0L);
        gsmBands = intent.getLongExtra("gsmbands", 0L);
        wcdmaBands = intent.getLongExtra("wcdmabands", 0L);
        cdmaBands = intent.getLongExtra("cdmabands", 0L);
        tdsBands = intent.getLongExtra("tdsbands", 0L);
        nr5gBands = intent.getLongExtra("nr5gbands", 0L);
        nr5gHighBands = intent.getLongExtra("nr5ghighbands", 0L);

        logDebug("onCreate lte:" + lteBands
                + ", lte high:" + lteHighBands
                + ", gsm:" + gsmBands
                + ", wcdma:" + wcdmaBands
                + ", cdma:" + cdmaBands
                + ",sTdsTestBands:" + tdsBands
                + ",sNr5gTestBands:" + nr5gBands
                + ",sNr5gTestHighBands;" + nr5gHighBands);

        // This call order fixes the order of bandItems; each setup also makes its own table
        // visible.
        setupGsmBands();
        setupWcdmaBands();
        setupLteBands();
        setupTdsBands();
        setupCdmaBands();
        setupNr5gBands();

        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        noneButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // The static masks are not cleared here, so a later launch that passes no extras still
        // starts from these values because the extras default to 0 and overwrite them.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the static masks as they stand, not the checkbox states. Boxes toggled
        // without pressing Set are therefore not reported, while a Reset before Back does report
        // the capability masks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("ltebands", lteBands);
            intent.putExtra("ltehighbands", lteHighBands);
            intent.putExtra("wcdmabands", wcdmaBands);
            intent.putExtra("gsmbands", gsmBands);
            intent.putExtra("cdmabands", cdmaBands);
            intent.putExtra("tdsbands", tdsBands);
            intent.putExtra("nr5gbands", nr5gBands);
            intent.putExtra("nr5ghighbands", nr5gHighBands);
            setResult(Activity.RESULT_CANCELED, intent);
        }
        // The key is always passed on, so the normal back handling still runs after the result is
        // set.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // No extra work on resume; the checkbox states are not refreshed from the masks here.
        super.onResume();
    }
}
