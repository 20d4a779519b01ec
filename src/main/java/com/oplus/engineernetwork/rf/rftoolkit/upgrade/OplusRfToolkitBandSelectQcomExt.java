/*
 * Shows the radio bands as check boxes, one table per technology, and hands the selection back as
 * bit masks. onCreate loads the current masks from the launching intent into static long fields.
 * Each init method then builds a table whose boxes are wrapped in EventState objects, and these
 * read the same fields to set their enabled and checked state, so the masks must be loaded before
 * the tables are built. Set rebuilds the masks from the checked boxes and finishes with them as
 * intent extras. Reset reloads the supported masks from RfAgingHelper and refreshes every box.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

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
import java.util.List;

import rf.aging.RfAgingHelper;
import util.FeatureFlags;

public class OplusRfToolkitBandSelectQcomExt extends Activity implements View.OnClickListener {

    private Button setButton;
    private Button resetButton;
    private RfAgingHelper rfToolkit;

    /**
     * The masks are static, so they are shared across instances of this activity in the process;
     * onCreate overwrites them each time, with 0 for any absent extra. GSM, WCDMA and CDMA all
     * share combineBands, while LTE and NR5G each split their bits across a low and a high 64-bit
     * mask.
     */
    static long lteBands = 0;
    static long lteHighBands = 0;
    static long combineBands = 0;
    static long tdsBands = 0;
    static long nr5gBands = 0;
    static long nr5gHighBands = 0;

    /**
     * Ties one check box to a band type (0 GSM, 1 WCDMA, 2 TDSCDMA, 3 LTE, 4 CDMA, 5 NR5G) and a
     * bit index. The constructor calls refreshState, so the static masks must already hold their
     * values when the object is created.
     */
    private static class EventState {
        public CheckBox checkBox;
        public int bandType;
        public int bitIndex;

        EventState(CheckBox box, int type, int bit) {
            checkBox = box;
            bandType = type;
            bitIndex = bit;
            Log.d("OplusRfToolkitBandSelectQcomExt", "BandModeMap");
            refreshState();
        }

        /**
         * Picks the mask that holds this box's bit; for LTE and NR5G an index of 64 or more picks
         * the high mask, e.g. LTE index 66 reads lteHighBands. Unknown types give 0.
         */
        long getBandMask() {
            switch (bandType) {
                case 0: /* fall through - GSM */
                case 1: /* fall through - WCDMA */
                case 4: /* CDMA */
                    return combineBands;
                case 2: /* TDSCDMA */
                    return tdsBands;
                case 3: /* LTE */
                    return bitIndex < 64 ? lteBands : lteHighBands;
                case 5: /* NR5G */
                    return bitIndex < 64 ? nr5gBands : nr5gHighBands;
            }
            return 0;
        }

        /**
         * Indices of 64 or more are tested against the high mask after subtracting 64, so LTE
         * index 66 tests bit 2 of lteHighBands.
         */
        boolean isBandChecked() {
            switch (bandType) {
                case 0: /* fall through - GSM */
                case 1: /* fall through - WCDMA */
                case 4: /* CDMA */
                    return (combineBands & (1L << bitIndex)) > 0;

                case 2: /* TDSCDMA */
                    return (tdsBands & (1L << bitIndex)) > 0;

                case 3: /* LTE */
                    return (bitIndex < 64 ?
                            ((lteBands & (1L << bitIndex)) > 0) :
                            ((lteHighBands & (1L << (bitIndex - 64))) > 0));
                case 5: /* NR5G */
                    return (bitIndex < 64 ?
                            ((nr5gBands & (1L << bitIndex)) > 0) :
                            ((nr5gHighBands & (1L << (bitIndex - 64))) > 0));
            }
            return false;
        }

        /**
         * A box is enabled only when its bit is set, and its checked state is then read from that
         * same bit, so an enabled box comes up checked. A box whose bit is clear is disabled and
         * setChecked is not called.
         */
        void refreshState() {
            long bandMask = getBandMask();
            boolean isAvailable = bitIndex < 64 ?
                    ((bandMask & (1L << bitIndex)) > 0) :
                    ((bandMask & (1L << (bitIndex - 64))) > 0);

            if (isAvailable) {
                checkBox.setEnabled(true);
                if (bitIndex < 64) {
                    Log.d("OplusRfToolkitBandSelectQcomExt", "update check box" + checkBox.getText());
                }
                checkBox.setChecked(isBandChecked());
            } else {
                checkBox.setEnabled(false);
            }
        }
    }

    private void initCdmaBands() {
        View table = findViewById(R.id.TableLayout_CDMA);
        table.setVisibility(View.VISIBLE);

        // Entry i of the bit array gives the bit for the i-th name in cdma_band_sel, so the bit
        // array must be at least as long as the name array; logging entry 0 needs it to be
        // non-empty.
        int[] bandbits = getResources().getIntArray(R.array.cdma_band_bit);
        Log.d("OplusRfToolkitBandSelectQcomExt", "cdma bandbits" + bandbits[0]);

        List<CheckBox> checkBox = buildCheckBoxes(R.id.TableLayout_CDMA, R.array.cdma_band_sel);
        Log.d("OplusRfToolkitBandSelectQcomExt", "cdma checkBox.size" + checkBox.size());

        for (int i = 0; i < checkBox.size(); i++) {
            bandMaps.add(new EventState(checkBox.get(i), 4, bandbits[i]));
        }

    }

    /**
     * Lays out one check box per name, three to a row with all three columns stretched; seven
     * names give rows of 3, 3 and 1. The list keeps the string array's order, which callers pair
     * by index with the bit array.
     */
    private List<CheckBox> buildCheckBoxes(int tableLayoutId, int bandArrayId) {
        TableLayout table = (TableLayout) findViewById(tableLayoutId);
        String[] cdmaband = getResources().getStringArray(bandArrayId);
        List<CheckBox> checkBoxList = new ArrayList<>(cdmaband.length);

        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        table.setColumnStretchable(2, true);
        for (int i = 0; i < cdmaband.length; ) {
            TableRow tr = new TableRow(this);
            for (int j = 0; j < 3 && i < cdmaband.length; ++j, ++i) {
                CheckBox box = new CheckBox(this);
                box.setText(cdmaband[i]);
                tr.addView(box);
                checkBoxList.add(box);
            }
            table.addView(tr);
        }
        return checkBoxList;
    }

    /**
     * GSM boxes use type 0 and write into combineBands.
     */
    private void initGsmBands() {
        View table = findViewById(R.id.TableLayout_GSM);
        table.setVisibility(View.VISIBLE);
        int[] bandbits = getResources().getIntArray(R.array.gsm_band_bit);
        List<CheckBox> checkBox = buildCheckBoxes(R.id.TableLayout_GSM, R.array.gsm_band_sel);
        for (int i = 0; i < checkBox.size(); i++) {
            bandMaps.add(new EventState(checkBox.get(i), 0, bandbits[i]));
        }

    }

    /**
     * WCDMA boxes use type 1 and also write into combineBands, so a bit index shared with GSM or
     * CDMA maps to one bit.
     */
    private void initWcdmaBands() {
        View table = findViewById(R.id.TableLayout_WCDMA);
        table.setVisibility(View.VISIBLE);
        int[] bandbits = getResources().getIntArray(R.array.wcdma_band_bit);
        List<CheckBox> checkBox = buildCheckBoxes(R.id.TableLayout_WCDMA, R.array.wcdma_band_sel);
        for (int i = 0; i < checkBox.size(); i++) {
            bandMaps.add(new EventState(checkBox.get(i), 1, bandbits[i]));
        }
    }

    /**
     * LTE boxes use type 3; bit indices of 64 or more land in lteHighBands.
     */
    private void initLteBands() {
        View table = findViewById(R.id.TableLayout_LTE);
        table.setVisibility(View.VISIBLE);
        int[] bandbits = getResources().getIntArray(R.array.rf_tool_lte_band_bit);
        List<CheckBox> checkBox = buildCheckBoxes(R.id.TableLayout_LTE, R.array.rf_tool_lte_band_sel);
        for (int i = 0; i < checkBox.size(); i++) {
            bandMaps.add(new EventState(checkBox.get(i), 3, bandbits[i]));
        }
    }

    private void initTdsBands() {
        View table = findViewById(R.id.TableLayout_TDS);
        table.setVisibility(View.VISIBLE);
        int[] bandbits = getResources().getIntArray(R.array.tdscdma_band_bit);
        List<CheckBox> checkBox = buildCheckBoxes(R.id.TableLayout_TDS, R.array.tdscdma_band_sel);
        for (int i = 0; i < checkBox.size(); i++) {
            bandMaps.add(new EventState(checkBox.get(i), 2, bandbits[i]));
        }
    }

    /**
     * Built only when NR is supported; NR5G boxes use type 5 and split at index 64 between
     * nr5gBands and nr5gHighBands.
     */
    private void initNr5gBands() {
        View table = findViewById(R.id.TableLayout_NR5G);
        table.setVisibility(View.VISIBLE);

        int[] bandbits = getResources().getIntArray(R.array.nr5g_band_bit);
        Log.d("OplusRfToolkitBandSelectQcomExt", "nr5g bandbits" + bandbits[0]);

        List<CheckBox> checkBox = buildCheckBoxes(R.id.TableLayout_NR5G, R.array.nr5g_band_sel);
        Log.d("OplusRfToolkitBandSelectQcomExt", "nr5g checkBox.size" + checkBox.size());

        for (int i = 0; i < checkBox.size(); i++) {
            bandMaps.add(new EventState(checkBox.get(i), 5, bandbits[i]));
        }
    }

    /**
     * Holds every box from every table in build order; Set reads their checked state and Reset
     * refreshes them.
     */
    private final ArrayList<EventState> bandMaps = new ArrayList<EventState>();
    private boolean nr5gSupported = false;


    @Override
    public void onClick(View v) {
        // Set clears all six masks first so that only boxes checked now count. Each checked box
        // ORs in its bit, e.g. LTE index 3 adds 8 to lteBands and LTE index 65 adds 2 to
        // lteHighBands.
        if (v.getId() == setButton.getId()) {
            lteBands = combineBands = tdsBands = nr5gBands = nr5gHighBands = lteHighBands = 0;
            for (EventState state : bandMaps) {
                if (state.checkBox.isChecked()) {
                    switch (state.bandType) {
                        case 3: { // LTE
                            if (state.bitIndex < 64) {
                                lteBands |= (1L << state.bitIndex);
                            } else {
                                lteHighBands |= (1L << (state.bitIndex - 64));
                            }
                            break;
                        }
                        case 5: { //NR5G
                            if (state.bitIndex < 64) {
                                nr5gBands |= (1L << state.bitIndex);
                            } else {
                                nr5gHighBands |= (1L << (state.bitIndex - 64));
                            }
                            break;
                        }
                        case 0: /* fall through - GSM */
                        case 1: /* fall through - WCDMA */
                        case 4: /* CDMA */
                            combineBands |= (1L << state.bitIndex);
                            break;
                        case 2: // TDSCDMA
                            tdsBands |= (1L << state.bitIndex);
                            break;
                    }
                }
            }

            // The masks go back under the same keys onCreate reads, with result code 0; NR keys
            // are added only when NR is supported.
            final Intent intent = new Intent();
            intent.putExtra("ltebands", lteBands);
            intent.putExtra("ltehighbands", lteHighBands);
            intent.putExtra("combinebands", combineBands);
            intent.putExtra("tdsbands", tdsBands);
            if (nr5gSupported) {
                intent.putExtra("nr5gbands", nr5gBands);
                intent.putExtra("nr5ghighbands", nr5gHighBands);
            }
            setResult(0, intent);
            finish();
        } else if (v.getId() == resetButton.getId()) {
            // Reset replaces the masks with what the helper reports for each category and
            // refreshes every box, so enabled and checked states follow that report.
            combineBands = rfToolkit.getSupportBand((short) 4);
            tdsBands = rfToolkit.getSupportBand((short) 1);
            lteBands = rfToolkit.getSupportBand((short) 2);
            lteHighBands = rfToolkit.getSupportBand((short) 5);
            if (nr5gSupported) {
                nr5gBands = rfToolkit.getSupportBand((short) 6);
                nr5gHighBands = rfToolkit.getSupportBand((short) 7);
                Log.d("OplusRfToolkitBandSelectQcomExt", "get sNr5gTestBands band" + nr5gBands);
            }

            for (EventState state : bandMaps) {
                state.refreshState();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must be set before the tables are built: rfToolkit serves Reset, and nr5gSupported
        // decides whether NR extras are read and the NR table is built.
        rfToolkit = RfAgingHelper.getInstance(this);
        nr5gSupported = FeatureFlags.isNrSupported();
        setContentView(R.layout.activity_qcom_rftool_bandselect);
        setButton = (Button) findViewById(R.id.BandSel_Btn_Set);
        resetButton = (Button) findViewById(R.id.BandSel_Btn_Reset);
        final Intent intent = this.getIntent();
        // If reading the extras throws, the failure is only logged and the tables are built from
        // whatever masks were assigned up to that point.
        try {
            lteBands = intent.getLongExtra("ltebands", 0);
            lteHighBands = intent.getLongExtra("ltehighbands", 0);
            combineBands = intent.getLongExtra("combinebands", 0);
            tdsBands = intent.getLongExtra("tdsbands", 0);
            if (nr5gSupported) {
                nr5gBands = intent.getLongExtra("nr5gbands", 0);
                nr5gHighBands = intent.getLongExtra("nr5ghighbands", 0);
                Log.d(
                        "OplusRfToolkitBandSelectQcomExt",
                        "get sNr5gTestBands band" + nr5gBands + "nr5ghighbands" + nr5gHighBands);
            }
        } catch (final Exception ex) {
            Log.d("OplusRfToolkitBandSelectQcomExt", "Extra fail.");
        }
        initGsmBands();
        initWcdmaBands();
        initLteBands();
        initTdsBands();
        initCdmaBands();
        if (nr5gSupported) {
            initNr5gBands();
        }
        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back returns the static masks as they stand, which reflect the last load or Reset rather
        // than unsaved box edits. The event still reaches the superclass, so normal back handling
        // follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Intent intent = new Intent();
            intent.putExtra("ltebands", lteBands);
            intent.putExtra("ltehighbands", lteHighBands);
            intent.putExtra("combinebands", combineBands);
            intent.putExtra("tdsbands", tdsBands);
            if (nr5gSupported) {
                intent.putExtra("nr5gbands", nr5gBands);
                intent.putExtra("nr5ghighbands", nr5gHighBands);
            }
            setResult(0, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
