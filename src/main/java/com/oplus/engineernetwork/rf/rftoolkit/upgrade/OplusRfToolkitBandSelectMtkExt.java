/*
 * Lets the user pick radio bands per technology and hands the choice back to the caller as long
 * bitmasks in result extras. onCreate loads the caller's selected masks from the launching intent
 * and fills in fixed supported masks. It then builds a grid of checkboxes for each technology from
 * paired label and bit-index resource arrays, wrapping each box in a BandItem. BandItem reads the
 * static masks to enable a box only when its bit is supported and to check it when its bit is
 * selected. Set rebuilds the selected masks from the checked boxes and returns them, Reset reloads
 * them from the intent, and Back returns the masks as they stand.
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
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import java.util.ArrayList;
import java.util.List;

import util.FeatureFlags;

public class OplusRfToolkitBandSelectMtkExt extends Activity implements View.OnClickListener {

    /**
     * These masks are static so the static nested BandItem can read them directly; they also keep
     * their last values across instances in the same process. Bit indexes 0 to 63 live in the
     * plain mask, and 64 and above live in the matching Big mask at bit index minus 64.
     */
    static long supportedLteBands = 0;
    static long supportedLteBandsBig = 0;
    static long selectedLteBands = 0;
    static long selectedLteBandsBig = 0;
    static long supportedTdsBands = 0;
    static long selectedTdsBands = 0;
    static long supportedWcdmaBands = 0;

    static long supportedGsmBands = 0;
    static long selectedGsmBands = 0;
    static long supportedCdmaBands = 0;
    static long selectedCdmaBands = 0;
    static long supportedNrBands = 0;
    static long selectedNrBands = 0;
    static long supportedNrBandsBig = 0;
    static long selectedNrBandsBig = 0;
    /**
     * WCDMA selections are stored here and exchanged under the combinebands key, while the
     * supported side uses supportedWcdmaBands.
     */
    static long selectedCombineBands = 0;
    /**
     * Holds one entry per checkbox across all tables, in the order the init methods run; Set and
     * Reset walk this list.
     */
    private final ArrayList<BandItem> bandItems = new ArrayList<>();
    private Button setButton;
    private Button resetButton;
    private List<Integer> lteBandBits = new ArrayList<>();
    private List<Integer> wcdmaBandBits = new ArrayList<>();
    private List<Integer> tdsBandBits = new ArrayList<>();
    private List<Integer> gsmBandBits = new ArrayList<>();
    private List<Integer> cdmaBandBits = new ArrayList<>();
    private List<Integer> nrBandBits = new ArrayList<>();
    /**
     * Read from FeatureFlags at create; when false, no NR table is built and the NR extras are
     * neither read nor returned.
     */
    private boolean nrSupported = false;

    /**
     * Returns the boxes in label order, and that order is what ties box i to entry i of the
     * matching bit array in the init methods. For example, 7 labels give rows of 3, 3 and 1.
     */
    private ArrayList<CheckBox> buildBandCheckBoxes(int layoutId, int labelArrayId) {
        TableLayout table = (TableLayout) findViewById(layoutId);
        String[] bandLabels = getResources().getStringArray(labelArrayId);
        ArrayList<CheckBox> boxes = new ArrayList<>(bandLabels.length);

        final int columns = 3;
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        table.setColumnStretchable(2, true);

        // i advances only in the inner loop, so each outer pass takes up to three labels and ends
        // the row early once labels run out.
        for (int i = 0; i < bandLabels.length; )  {
            TableRow row = new TableRow(this);
            for (int c = 0; c < columns && i < bandLabels.length; i++, c++)  {
                CheckBox cb = new CheckBox(this);
                cb.setText(bandLabels[i]);
                row.addView(cb);
                boxes.add(cb);
            }
            table.addView(row);
        }

        return boxes;
    }

    /**
     * Despite the name, this assigns the supported masks as fixed constants and logs each one; it
     * must run before any BandItem is built, because the constructor reads these masks.
     */
    private void logSupportedBands() {
        // wcdma
        supportedWcdmaBands = 2147483803L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get WcdmaBands band" + supportedWcdmaBands);
        // tdscdma
        supportedTdsBands = 33L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get TdsBands band" + supportedTdsBands);
        // lte
        supportedLteBands = 2199023255551L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get sLteBands band" + supportedLteBands);
        // lte_big
        supportedLteBandsBig = 4294967295L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get sLteBands_Big band" + supportedLteBandsBig);
        // gsm
        supportedGsmBands = 154L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get sGsmBands band" + supportedGsmBands);
        //cdma
        supportedCdmaBands = 1L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get mCdmaBands band" + supportedCdmaBands);
        //nr
        supportedNrBands = 1786841139415L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get mNrBands band" + supportedNrBands);
        //nrbig
        supportedNrBandsBig = 28738L;
        Log.d("OplusRfToolkitBandSelectMtkExt", "get mNrBands_Big band" + supportedNrBandsBig);
    }

    /**
     * Each init method follows the same steps: show the table, copy the bit array into its list,
     * build the boxes, and pair box i with bit i under a fixed type code. The bit array must have
     * at least as many entries as there are labels, or the pairing loop indexes past its end.
     */
    private void initGsmBands() {
        TableLayout tableLayout_gsm = (TableLayout) findViewById(R.id.TableLayout_GSM);
        tableLayout_gsm.setVisibility(View.VISIBLE);
        int[] gsmBandBitsTmp = getResources().getIntArray(R.array.mtk_gsm_band_bit);
        for(int i : gsmBandBitsTmp) {
            gsmBandBits.add(i);
        }
        ArrayList<CheckBox> gsmCheckBoxes = buildBandCheckBoxes(R.id.TableLayout_GSM, R.array.gsm_band_sel);
        for (int i = 0; i < gsmCheckBoxes.size(); i++) {
            // GSM is type 0; the BandItem constructor immediately sets the box's enabled and
            // checked state from the static masks.
            bandItems.add(new BandItem(gsmCheckBoxes.get(i), 0, gsmBandBitsTmp[i]));
        }
    }

    private void initWcdmaBands() {
        TableLayout tableLayout_wcdma = (TableLayout) findViewById(R.id.TableLayout_WCDMA);
        tableLayout_wcdma.setVisibility(View.VISIBLE);
        int[] wcdmaBandBitsTmp = getResources().getIntArray(R.array.mtk_wcdma_band_bit);
        for(int i : wcdmaBandBitsTmp) {
            wcdmaBandBits.add(i);
        }
        ArrayList<CheckBox> wcdmaCheckBoxes = buildBandCheckBoxes(R.id.TableLayout_WCDMA, R.array.wcdma_band_sel);
        for (int i = 0; i < wcdmaCheckBoxes.size(); i++) {
            // WCDMA is type 1, and onClick routes its selections into selectedCombineBands.
            bandItems.add(new BandItem(wcdmaCheckBoxes.get(i), 1, wcdmaBandBitsTmp[i]));
        }
    }

    private void initLteBands() {
        TableLayout tableLayout_lte = (TableLayout) findViewById(R.id.TableLayout_LTE);
        tableLayout_lte.setVisibility(View.VISIBLE);
        int[] lteBandBitsTmp = getResources().getIntArray(R.array.mtk_lte_band_bit);
        for(int i : lteBandBitsTmp) {
            lteBandBits.add(i);
        }
        ArrayList<CheckBox> lteCheckBoxes = buildBandCheckBoxes(R.id.TableLayout_LTE, R.array.mtk_lte_band_sel);
        for (int i = 0; i < lteCheckBoxes.size(); i++) {
            // LTE is type 3; bit indexes of 64 or more are handled through the Big masks.
            bandItems.add(new BandItem(lteCheckBoxes.get(i), 3, lteBandBitsTmp[i]));
        }
    }

    private void initTdsBands() {
        TableLayout tableLayout_tds = (TableLayout) findViewById(R.id.TableLayout_TDS);
        tableLayout_tds.setVisibility(View.VISIBLE);
        int[] tdsBandBitsTmp = getResources().getIntArray(R.array.tdscdma_band_bit);
        for(int i : tdsBandBitsTmp) {
            tdsBandBits.add(i);
        }
        ArrayList<CheckBox> tdsCheckBoxes = buildBandCheckBoxes(R.id.TableLayout_TDS, R.array.tdscdma_band_sel);
        for (int i = 0; i < tdsCheckBoxes.size(); i++) {
            // TDS-CDMA is type 2.
            bandItems.add(new BandItem(tdsCheckBoxes.get(i), 2, tdsBandBitsTmp[i]));
        }
    }

    private void initNrBands() {
        TableLayout tableLayout_nr = (TableLayout) findViewById(R.id.TableLayout_NR);
        tableLayout_nr.setVisibility(View.VISIBLE);
        int[] nrBandBitsTmp = getResources().getIntArray(R.array.mtk_nr_band_bit);
        // Reads index 0, so the NR bit array must not be empty when this runs.
        Log.d("OplusRfToolkitBandSelectMtkExt", "nr5g bandbits" + nrBandBitsTmp[0]);
        for (int i : nrBandBitsTmp) {
            nrBandBits.add(i);
        }
        ArrayList<CheckBox> nrCheckBoxes = buildBandCheckBoxes(R.id.TableLayout_NR, R.array.mtk_nr_band_sel);
        for (int i = 0; i < nrCheckBoxes.size(); i++) {
            // NR is type 11; like LTE, it splits bits at 64 between the plain and Big masks.
            bandItems.add(new BandItem(nrCheckBoxes.get(i), 11, nrBandBitsTmp[i]));
        }
    }

    private void initCdmaBands() {
        TableLayout tableLayout_cdma = (TableLayout) findViewById(R.id.TableLayout_CDMA);
        tableLayout_cdma.setVisibility(View.VISIBLE);
        int[] cdmaBandBitsTmp = getResources().getIntArray(R.array.mtk_cdma_band_bit);
        for (int i : cdmaBandBitsTmp) {
            cdmaBandBits.add(i);
        }
        ArrayList<CheckBox> cdmaCheckBoxes = buildBandCheckBoxes(R.id.TableLayout_CDMA, R.array.cdma_band_sel);
        for (int i = 0; i < cdmaCheckBoxes.size(); i++) {
            // CDMA is type 4.
            bandItems.add(new BandItem(cdmaCheckBoxes.get(i), 4, cdmaBandBitsTmp[i]));
        }
    }

    @Override
    public void onClick(View view) {
        // On Set, every selected mask is cleared first so that only boxes checked now contribute.
        // Disabled boxes stay unchecked, because updateCheckBox never checks them and the user
        // cannot click them.
        if (view.getId() == setButton.getId()) {
            selectedLteBands = 0;
            selectedLteBandsBig = 0;
            selectedCombineBands = 0;
            selectedTdsBands = 0;
            selectedGsmBands = 0;
            selectedCdmaBands = 0;
            selectedNrBands = 0;
            selectedNrBandsBig = 0;
            for (BandItem item : bandItems) {
                if (item.checkBox.isChecked()) {
                    if (item.bandType == 3) {  // LTE case
                        if (item.bandBit < 64) {
                            // For example, an LTE box with bandBit 66 sets bit 2 of
                            // selectedLteBandsBig, while bandBit 2 would set bit 2 of
                            // selectedLteBands.
                            selectedLteBands |= (1L << item.bandBit);
                        } else {
                            selectedLteBandsBig |= (1L << (item.bandBit - 64));
                        }
                    } else if (item.bandType == 1) {  // WCDMA case
                        selectedCombineBands |= (1L << item.bandBit);
                    } else if (item.bandType == 2) {  // TDS_CDMA case
                        selectedTdsBands |= (1L << item.bandBit);
                    } else if (item.bandType == 0) {  // GSM case
                        selectedGsmBands |= (1L << item.bandBit);
                    } else if (item.bandType == 4) {  // CDMA case
                        selectedCdmaBands |= (1L << item.bandBit);
                    } else if (item.bandType == 11) {  // 5G_NR case
                        if (item.bandBit < 64) {
                            selectedNrBands |= (1L << item.bandBit);
                        } else {
                            selectedNrBandsBig |= (1L << (item.bandBit - 64));
                        }
                    }
                }
            }
            // With nothing checked, a toast is shown and the activity stays open; every mask has
            // already been zeroed at this point.
            if (selectedLteBands == 0 && selectedLteBandsBig == 0 && selectedCombineBands == 0 && selectedTdsBands == 0 && selectedGsmBands == 0 && selectedCdmaBands == 0
                    && selectedNrBands == 0 && selectedNrBandsBig == 0) {
                Toast.makeText(getApplicationContext(), "Must select one band!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent_t = new Intent();
                intent_t.putExtra("ltebands", selectedLteBands);
                intent_t.putExtra("ltebands_big", selectedLteBandsBig);
                intent_t.putExtra("combinebands", selectedCombineBands);
                intent_t.putExtra("tdsbands", selectedTdsBands);
                intent_t.putExtra("gsmbands", selectedGsmBands);
                intent_t.putExtra("cdmabands", selectedCdmaBands);
                if (nrSupported) {
                    intent_t.putExtra("nrbands", selectedNrBands);
                    intent_t.putExtra("nrbands_big", selectedNrBandsBig);
                }
                // Set and Back both report result code 0 with the same extra keys.
                setResult(0, intent_t);
                finish();
            }
        } else if (view.getId() == resetButton.getId()) {
            // Reset drops unsaved checkbox changes by reloading the masks from the launching
            // intent and reapplying them to every box; the NR masks are reloaded only when NR is
            // supported.
            Intent intent_get = this.getIntent();
            selectedLteBands = intent_get.getLongExtra("ltebands", 0);
            selectedLteBandsBig = intent_get.getLongExtra("ltebands_big", 0);
            selectedCombineBands = intent_get.getLongExtra("combinebands", 0);
            selectedTdsBands = intent_get.getLongExtra("tdsbands", 0);
            selectedGsmBands = intent_get.getLongExtra("gsmbands", 0);
            selectedCdmaBands = intent_get.getLongExtra("cdmabands", 0);
            if(nrSupported) {
                selectedNrBands = intent_get.getLongExtra("nrbands", 0);
                selectedNrBandsBig = intent_get.getLongExtra("nrbands_big", 0);
            }
            for (BandItem item : bandItems) {
                // updateCheckBox overwrites the checked state of every enabled box, so boxes
                // checked since launch but absent from the intent are unchecked again.
                item.updateCheckBox();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nrSupported = FeatureFlags.isNrSupported();
        setContentView(R.layout.activity_mtk_rftool_bandselect);

        setButton = findViewById(R.id.BandSel_Btn_Set);
        resetButton = findViewById(R.id.BandSel_Btn_Reset);

        // The selected masks must be loaded before the init methods run, because each BandItem
        // sets its checked state from them as it is created; a missing extra yields 0, meaning
        // nothing selected.
        Intent intent = getIntent();
        selectedLteBands = intent.getLongExtra("ltebands", 0);
        selectedLteBandsBig = intent.getLongExtra("ltebands_big", 0);
        selectedCombineBands = intent.getLongExtra("combinebands", 0);
        selectedTdsBands = intent.getLongExtra("tdsbands", 0);
        selectedGsmBands = intent.getLongExtra("gsmbands", 0);
        selectedCdmaBands = intent.getLongExtra("cdmabands", 0);
        // When NR is unsupported, the NR selected masks keep whatever static values they already
        // had.
        if(nrSupported) {
            selectedNrBands = intent.getLongExtra("nrbands", 0);
            selectedNrBandsBig = intent.getLongExtra("nrbands_big", 0);
        }
        logSupportedBands();
        initGsmBands();
        initWcdmaBands();
        initLteBands();
        initTdsBands();
        initCdmaBands();
        if(nrSupported) {
            initNrBands();
        }

        setButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        // Back returns the masks as they stand, not the checkbox state, so boxes checked but not
        // yet applied with Set are left out. After Reset the masks equal the intent values; after
        // a Set that found nothing checked they are all zero. The key event still goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("ltebands", selectedLteBands);
            intent.putExtra("ltebands_big", selectedLteBandsBig);
            intent.putExtra("combinebands", selectedCombineBands);
            intent.putExtra("tdsbands", selectedTdsBands);
            intent.putExtra("gsmbands", selectedGsmBands);
            intent.putExtra("cdmabands", selectedCdmaBands);
            if(nrSupported) {
                intent.putExtra("nrbands", selectedNrBands);
                intent.putExtra("nrbands_big", selectedNrBandsBig);
            }
            setResult(0, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Pairs one checkbox with its technology type code and bit index, and derives the box's
     * enabled and checked state from the activity's static masks.
     */
    private static class BandItem {

        public CheckBox checkBox; /* Reference to the instance so we can update it */
        public int bandType; /* Possible values:
                              * 0 - GSM
                              * 1 - WCDMA
                              * 2 - TDSCDMA
                              * 3 - LTE
                              * 4 - CDMA
                              * 11 - NR
                              */
        public int bandBit;

        /**
         * The constructor applies the masks immediately, so the static masks must be set before
         * any BandItem is created.
         */
        BandItem(CheckBox cb, int type, int bit) {
            this.checkBox = cb; this.bandType = type; this.bandBit = bit;
            updateCheckBox();
        }

        /**
         * Returns the mask that decides whether the checkbox is enabled. For every type it is
         * the supported mask. Unknown types
         * return 0, which disables the box.
         */
        long getBandMask() {
            // For LTE and NR, the bit index also picks the mask: below 64 the plain mask, from 64
            // the Big mask, which updateCheckBox then tests at bandBit minus 64.
            switch (this.bandType) {
            case 0: /* GSM */
                return OplusRfToolkitBandSelectMtkExt.supportedGsmBands;
            case 1: /* WCDMA */
                return OplusRfToolkitBandSelectMtkExt.supportedWcdmaBands;
            case 2: /* TDS_CDMA */
                return OplusRfToolkitBandSelectMtkExt.supportedTdsBands;
            case 3: /* LTE */
                if (bandBit < 64) {
                    return OplusRfToolkitBandSelectMtkExt.supportedLteBands;
                } else {
                    return OplusRfToolkitBandSelectMtkExt.supportedLteBandsBig;
                }
            case 4: /* CDMA */
                return OplusRfToolkitBandSelectMtkExt.supportedCdmaBands;
            case 11: /* NR */
                if (bandBit < 64) {
                    return OplusRfToolkitBandSelectMtkExt.supportedNrBands;
                } else {
                    return OplusRfToolkitBandSelectMtkExt.supportedNrBandsBig;
                }
            default:
                break;
            }

            return 0;
        }

        /**
         * Tests this item's bit in the selected mask for its type. WCDMA reads
         * selectedCombineBands, LTE and NR index the Big mask at bandBit minus 64, and unknown
         * types are never selected.
         */
        boolean isBandSelected() {
            switch (this.bandType) {
            case 0: /* GSM */
                if (((1L << this.bandBit) & OplusRfToolkitBandSelectMtkExt.selectedGsmBands ) > 0) {
                    return true;
                    }
                break;
            case 1: /* WCDMA */
                if (((1L << this.bandBit) & OplusRfToolkitBandSelectMtkExt.selectedCombineBands) > 0) {
                    return true;
                    }
                break;
            case 2: /* TDS_CDMA */
                if (((1L << this.bandBit) & OplusRfToolkitBandSelectMtkExt.selectedTdsBands) > 0) {
                    return true;
                    }
                break;
            case 3: /* LTE */
                if (bandBit < 64) {
                    if (((1L << this.bandBit) & OplusRfToolkitBandSelectMtkExt.selectedLteBands) > 0) {
                        return true;
                    }
                } else {
                    if (((1L << (this.bandBit - 64)) & OplusRfToolkitBandSelectMtkExt.selectedLteBandsBig) > 0) {
                        return true;
                    }
                }
                break;
            case 4: /* CDMA */
                if (((1L << this.bandBit) & OplusRfToolkitBandSelectMtkExt.selectedCdmaBands) > 0) {
                    return true;
                }
                break;
            case 11: /* NR */
                if (bandBit < 64) {
                    if (((1L << this.bandBit) & OplusRfToolkitBandSelectMtkExt.selectedNrBands) > 0) {
                        return true;
                    }
                } else {
                    if (((1L << (this.bandBit - 64)) & OplusRfToolkitBandSelectMtkExt.selectedNrBandsBig) > 0) {
                        return true;
                    }
                }
                break;
            default:
                break;
            }
            return false;
        }

        /**
         * A box is enabled only when its bit is set in the supported mask, and only then is its
         * checked state overwritten from the selected mask; a disabled box keeps its current
         * checked state. For example, an NR item with bandBit 70 tests bit 6 of
         * supportedNrBandsBig and, if that bit is set, bit 6 of selectedNrBandsBig.
         */
        void updateCheckBox() {
            long bandMask = getBandMask();
            if (this.bandBit < 64) {
                if ((bandMask & (1L << this.bandBit)) > 0) {
                    this.checkBox.setEnabled(true);
                    Log.d("OplusRfToolkitBandSelectMtkExt", "update check box" + this.checkBox.getText());
                    if (isBandSelected()) {
                        this.checkBox.setChecked(true);
                    } else {
                        this.checkBox.setChecked(false);
                    }
                } else {
                    this.checkBox.setEnabled(false);
                }
            } else {
                if ((bandMask & (1L << (this.bandBit - 64))) > 0) {
                    this.checkBox.setEnabled(true);
                    if (isBandSelected()) {
                        this.checkBox.setChecked(true);
                    } else {
                        this.checkBox.setChecked(false);
                    }
                } else {
                    this.checkBox.setEnabled(false);
                }
            }
        }
    }
}
