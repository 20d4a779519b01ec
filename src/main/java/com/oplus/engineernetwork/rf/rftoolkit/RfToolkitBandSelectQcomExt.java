/*
 * Shows a screen of check boxes, one per radio band, in GSM, WCDMA, LTE, TDS, CDMA and (when NR is
 * supported) NR5G tables, and returns the selection as long bitmasks in a result Intent. onCreate
 * copies the incoming masks from the launching Intent into static fields, builds the boxes from
 * paired string and bit-index resource arrays, and each BandCheckItem enables and checks its box
 * from those masks. Set rebuilds the masks from the checked boxes and finishes. Back returns the
 * masks unchanged. Reset asks FtmManager for each mode's masks; the handler stores the replies and
 * refreshes every box after the last expected one.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.oplus.engineernetwork.R;

import app.veldazo.FtmManager;

import util.FeatureFlags;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity that edits band bitmasks; the masks are static so the static nested BandCheckItem can
 * read them through the static getters below.
 */
public class RfToolkitBandSelectQcomExt extends Activity implements View.OnClickListener {
    /**
     * Shared mask for GSM, WCDMA and CDMA boxes (band types 0, 1 and 4); each box owns one bit
     * position in it. Being static, all six masks outlive an instance, and onCreate rewrites the
     * NR5G pair only when NR is supported.
     */
    private static long combineBands;
    private static long lteBands;
    /**
     * Holds LTE bit positions 64 and up, shifted down by 64, since one long carries only 64 bits;
     * nr5gHighBands does the same for NR5G.
     */
    private static long lteHighBands;
    private static long nr5gBands;
    private static long nr5gHighBands;
    private static long tdsBands;
    /**
     * Read once at class load; it decides whether the NR5G table is built, whether the NR5G extras
     * are read and returned, and which reply refreshes the boxes.
     */
    private static final boolean nr5gSupported = FeatureFlags.isNrSupported();
    /**
     * Every check box on screen, filled by the setup methods in creation order; the Set button and
     * the handler walk it in full.
     */
    private ArrayList<BandCheckItem> bandItems = new ArrayList<>();
    private FtmManager modemClient;
    private Button resetButton;
    private Button setButton;
    /**
     * Receives replies to the Reset button's setMode requests. Codes 1000 to 1005 match the
     * messages made in onClick; each case stores the reply's "keyLong" mask only when its "result"
     * is 0, and otherwise leaves the old mask.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RfToolkitBandSelectQcomExt.log("handleMessage what:" + msg.what);
            switch (msg.what) {
                case 1000:
                    Bundle data = msg.getData();
                    // A reply with a missing bundle or a nonzero result changes nothing, so that
                    // mask keeps its previous value.
                    if (data != null && data.getInt("result") == 0) {
                        RfToolkitBandSelectQcomExt.setCombineBands(data.getLong("keyLong"));
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("handleMessage sCombineTestBands:");
                        sb2.append(RfToolkitBandSelectQcomExt.getCombineBands());
                        RfToolkitBandSelectQcomExt.log(sb2.toString());
                        return;
                    }
                    return;
                case 1001:
                    Bundle data2 = msg.getData();
                    if (data2 != null && data2.getInt("result") == 0) {
                        RfToolkitBandSelectQcomExt.setTdsBands(data2.getLong("keyLong"));
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("handleMessage sTdsTestBands:");
                        sb3.append(RfToolkitBandSelectQcomExt.getTdsBands());
                        RfToolkitBandSelectQcomExt.log(sb3.toString());
                        return;
                    }
                    return;
                case 1002:
                    Bundle data3 = msg.getData();
                    if (data3 != null && data3.getInt("result") == 0) {
                        RfToolkitBandSelectQcomExt.setLteBands(data3.getLong("keyLong"));
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("handleMessage sLteTestBands:");
                        sb4.append(RfToolkitBandSelectQcomExt.getLteBands());
                        RfToolkitBandSelectQcomExt.log(sb4.toString());
                        return;
                    }
                    return;
                case 1003:
                    Bundle data4 = msg.getData();
                    if (data4 != null && data4.getInt("result") == 0) {
                        RfToolkitBandSelectQcomExt.setLteHighBands(data4.getLong("keyLong"));
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("handleMessage sLteTestHighBands:");
                        sb5.append(RfToolkitBandSelectQcomExt.getLteHighBands());
                        RfToolkitBandSelectQcomExt.log(sb5.toString());
                        // Without NR5G this is the last reply, so refresh the check boxes now
                        if (!RfToolkitBandSelectQcomExt.nr5gSupported) {
                            Iterator it = RfToolkitBandSelectQcomExt.this.bandItems.iterator();
                            while (it.hasNext()) {
                                ((BandCheckItem) it.next()).updateCheckState();
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 1004:
                    Bundle data5 = msg.getData();
                    if (data5 != null && data5.getInt("result") == 0) {
                        RfToolkitBandSelectQcomExt.setNr5gBands(data5.getLong("keyLong"));
                        StringBuilder sb6 = new StringBuilder();
                        sb6.append("handleMessage sNr5gTestBands:");
                        sb6.append(RfToolkitBandSelectQcomExt.getNr5gBands());
                        RfToolkitBandSelectQcomExt.log(sb6.toString());
                        return;
                    }
                    return;
                case 1005:
                    Bundle data6 = msg.getData();
                    if (data6 != null && data6.getInt("result") == 0) {
                        RfToolkitBandSelectQcomExt.setNr5gHighBands(data6.getLong("keyLong"));
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append("handleMessage sNr5gTestHighBands:");
                        sb7.append(RfToolkitBandSelectQcomExt.getNr5gHighBands());
                        RfToolkitBandSelectQcomExt.log(sb7.toString());
                        // With NR this reply, not 1003, triggers the refresh; boxes are updated
                        // only when its result is 0.
                        if (RfToolkitBandSelectQcomExt.nr5gSupported) {
                            Iterator it2 = RfToolkitBandSelectQcomExt.this.bandItems.iterator();
                            while (it2.hasNext()) {
                                ((BandCheckItem) it2.next()).updateCheckState();
                            }
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Static accessor for an instance's box list.
     */
    static ArrayList getBandItems(RfToolkitBandSelectQcomExt x0) {
        return x0.bandItems;
    }

    static long getCombineBands() {
        return combineBands;
    }

    static long getLteBands() {
        return lteBands;
    }

    static long getLteHighBands() {
        return lteHighBands;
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

    static boolean isNr5gSupported() {
        return nr5gSupported;
    }

    /**
     * Forwards to logMessage, which writes at debug level under the class name as tag.
     */
    static void log(String x0) {
        logMessage(x0);
    }

    static void setCombineBands(long j2) {
        combineBands = j2;
    }

    static void setLteBands(long j2) {
        lteBands = j2;
    }

    static void setLteHighBands(long j2) {
        lteHighBands = j2;
    }

    static void setNr5gBands(long j2) {
        nr5gBands = j2;
    }

    static void setNr5gHighBands(long j2) {
        nr5gHighBands = j2;
    }

    static void setTdsBands(long j2) {
        tdsBands = j2;
    }

    private static void logMessage(String msg) {
        Log.d("RfToolkitBandSelectQcomExt", msg);
    }

    /**
     * Order matters: the masks must be loaded from the Intent before the setup methods run,
     * because each BandCheckItem constructor sets its box from the current masks.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.modemClient = FtmManager.getInstance(this);
        setContentView(R.layout.activity_qcom_rftool_bandselect);
        this.setButton = (Button) findViewById(R.id.BandSel_Btn_Set);
        this.resetButton = (Button) findViewById(R.id.BandSel_Btn_Reset);
        Intent intent = getIntent();
        // A missing extra falls back to 0, leaving every box of that group disabled; any exception
        // is only logged and the masks read so far are kept.
        try {
            lteBands = intent.getLongExtra("ltebands", 0);
            lteHighBands = intent.getLongExtra("ltehighbands", 0);
            combineBands = intent.getLongExtra("combinebands", 0);
            tdsBands = intent.getLongExtra("tdsbands", 0);
            // Without NR the NR5G masks are not read here, so they keep whatever the static fields
            // last held.
            if (nr5gSupported) {
                nr5gBands = intent.getLongExtra("nr5gbands", 0);
                nr5gHighBands = intent.getLongExtra("nr5ghighbands", 0);
            }
        } catch (Exception e) {
            logMessage("Extra fail.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("onCreate sLteTestBands:");
        sb.append(lteBands);
        sb.append(",sLteTestHighBands:");
        sb.append(lteHighBands);
        sb.append(",sCombineTestBands:");
        sb.append(combineBands);
        sb.append(",sTdsTestBands:");
        sb.append(tdsBands);
        sb.append(",sNr5gTestBands:");
        sb.append(nr5gBands);
        sb.append(",sNr5gTestHighBands;");
        sb.append(nr5gHighBands);
        logMessage(sb.toString());
        // Each setup call appends to bandItems, so the list follows this table order.
        setupGsmBands();
        setupWcdmaBands();
        setupLteBands();
        setupTdsBands();
        setupCdmaBands();
        if (nr5gSupported) {
            setupNr5gBands();
        }
        this.setButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
    }

    /**
     * Shows the GSM table and pairs the n-th box with the n-th entry of gsm_band_bit as type 0.
     * The bit array must have at least as many entries as the string array, or indexing it throws.
     * The other setup methods follow the same pattern with their own arrays.
     */
    private void setupGsmBands() {
        ((TableLayout) findViewById(R.id.TableLayout_GSM)).setVisibility(0);
        int[] bitPosition = getResources().getIntArray(R.array.gsm_band_bit);
        ArrayList<CheckBox> cb_list = buildCheckBoxes(R.id.TableLayout_GSM, R.array.gsm_band_sel);
        for (int idx = 0; idx < cb_list.size(); idx++) {
            this.bandItems.add(new BandCheckItem(cb_list.get(idx), 0, bitPosition[idx]));
        }
    }

    /**
     * WCDMA boxes use type 1, so they share the combined mask with GSM and CDMA.
     */
    private void setupWcdmaBands() {
        ((TableLayout) findViewById(R.id.TableLayout_WCDMA)).setVisibility(0);
        int[] bitPosition = getResources().getIntArray(R.array.wcdma_band_bit);
        ArrayList<CheckBox> cb_list = buildCheckBoxes(R.id.TableLayout_WCDMA, R.array.wcdma_band_sel);
        for (int idx = 0; idx < cb_list.size(); idx++) {
            this.bandItems.add(new BandCheckItem(cb_list.get(idx), 1, bitPosition[idx]));
        }
    }

    /**
     * TDS boxes use type 2 and their own tdsBands mask.
     */
    private void setupTdsBands() {
        ((TableLayout) findViewById(R.id.TableLayout_TDS)).setVisibility(0);
        int[] bitPosition = getResources().getIntArray(R.array.tdscdma_band_bit);
        ArrayList<CheckBox> cb_list = buildCheckBoxes(R.id.TableLayout_TDS, R.array.tdscdma_band_sel);
        for (int idx = 0; idx < cb_list.size(); idx++) {
            this.bandItems.add(new BandCheckItem(cb_list.get(idx), 2, bitPosition[idx]));
        }
    }

    /**
     * CDMA uses type 4 and is set up after TDS even though its type number is higher; the type,
     * not the call order, picks the mask.
     */
    private void setupCdmaBands() {
        ((TableLayout) findViewById(R.id.TableLayout_CDMA)).setVisibility(0);
        int[] bitPosition = getResources().getIntArray(R.array.cdma_band_bit);
        ArrayList<CheckBox> cb_list = buildCheckBoxes(R.id.TableLayout_CDMA, R.array.cdma_band_sel);
        for (int idx = 0; idx < cb_list.size(); idx++) {
            this.bandItems.add(new BandCheckItem(cb_list.get(idx), 4, bitPosition[idx]));
        }
    }

    /**
     * LTE boxes use type 3, whose bit positions may run past 63 into the high mask.
     */
    private void setupLteBands() {
        ((TableLayout) findViewById(R.id.TableLayout_LTE)).setVisibility(0);
        int[] bitPosition = getResources().getIntArray(R.array.rf_tool_lte_band_bit);
        ArrayList<CheckBox> cb_list = buildCheckBoxes(R.id.TableLayout_LTE, R.array.rf_tool_lte_band_sel);
        for (int idx = 0; idx < cb_list.size(); idx++) {
            this.bandItems.add(new BandCheckItem(cb_list.get(idx), 3, bitPosition[idx]));
        }
    }

    /**
     * NR5G boxes use type 5 and, like LTE, split across a low and a high mask at position 64.
     */
    private void setupNr5gBands() {
        ((TableLayout) findViewById(R.id.TableLayout_NR5G)).setVisibility(0);
        int[] bitPosition = getResources().getIntArray(R.array.nr5g_band_bit);
        ArrayList<CheckBox> cb_list = buildCheckBoxes(R.id.TableLayout_NR5G, R.array.nr5g_band_sel);
        for (int idx = 0; idx < cb_list.size(); idx++) {
            this.bandItems.add(new BandCheckItem(cb_list.get(idx), 5, bitPosition[idx]));
        }
    }

    /**
     * Set: clears all six masks, then ORs in one bit per checked box by its type and position, and
     * returns them. Reset: sends one setMode request per mode and waits for the handler to refresh
     * the boxes.
     */
    public void onClick(View v) {
        View view = v;
        if (view.getId() == this.setButton.getId()) {
            // Clearing first means a box that was unchecked drops its bit; the masks then hold
            // only the checked boxes.
            lteBands = 0;
            lteHighBands = 0;
            combineBands = 0;
            tdsBands = 0;
            nr5gBands = 0;
            nr5gHighBands = 0;
            Iterator it = this.bandItems.iterator();
            while (it.hasNext()) {
                BandCheckItem item = (BandCheckItem) it.next();
                if (item.checkBox.isChecked()) {
                    int i2 = item.bandType;
                    // Bit indexes of 64 and above go into the high mask
                    if (i2 == 3) {
                        if (item.bitIndex < 64) {
                            lteBands |= 1L << item.bitIndex;
                        } else {
                            lteHighBands |= 1L << (item.bitIndex - 64);
                        }
                    } else if (i2 == 2) {
                        tdsBands |= 1L << item.bitIndex;
                    } else if (i2 == 0 || i2 == 1 || i2 == 4) {
                        combineBands |= 1L << item.bitIndex;
                    } else if (i2 == 5) {
                        if (item.bitIndex < 64) {
                            nr5gBands |= 1L << item.bitIndex;
                        } else {
                            nr5gHighBands |= 1L << (item.bitIndex - 64);
                        }
                    }
                }
            }
            // The same keys as onCreate reads, so the caller can pass the result back in on the
            // next launch. The NR5G keys are left out without NR support.
            Intent rs = new Intent();
            rs.putExtra("ltebands", lteBands);
            rs.putExtra("ltehighbands", lteHighBands);
            rs.putExtra("combinebands", combineBands);
            rs.putExtra("tdsbands", tdsBands);
            if (nr5gSupported) {
                rs.putExtra("nr5gbands", nr5gBands);
                rs.putExtra("nr5ghighbands", nr5gHighBands);
            }
            setResult(0, rs);
            finish();
        } else if (view.getId() == this.resetButton.getId()) {
            // Each request is handed a message whose code selects the handler case that stores
            // that mode's reply: mode 4 to the combined mask, 1 to TDS, 2 to LTE low, 5 to LTE
            // high, and 6 and 7 to the NR5G pair.
            Message msg_c2k = this.handler.obtainMessage(1000);
            this.modemClient.setMode(4, msg_c2k);
            Message msg_tds = this.handler.obtainMessage(1001);
            this.modemClient.setMode(1, msg_tds);
            Message msg_tl = this.handler.obtainMessage(1002);
            this.modemClient.setMode(2, msg_tl);
            Message msg_lte = this.handler.obtainMessage(1003);
            this.modemClient.setMode(5, msg_lte);
            if (nr5gSupported) {
                Message msg_1 = this.handler.obtainMessage(1004);
                this.modemClient.setMode(6, msg_1);
                Message msg_2 = this.handler.obtainMessage(1005);
                this.modemClient.setMode(7, msg_2);
            }
        }
    }

    /**
     * Lays out one check box per string in rows of three, in string order, and returns them in
     * that order so the caller can pair them by index with the bit array. Example: 7 strings give
     * rows of 3, 3 and 1.
     */
    private ArrayList<CheckBox> buildCheckBoxes(int TableId, int ArrayId) {
        TableLayout tl_bands = (TableLayout) findViewById(TableId);
        String[] band_strings = getResources().getStringArray(ArrayId);
        ArrayList<CheckBox> cblist = new ArrayList<>(band_strings.length);
        int maxColumn = 3;
        // Stretching all three columns spreads the boxes across the table width.
        tl_bands.setColumnStretchable(0, true);
        tl_bands.setColumnStretchable(1, true);
        tl_bands.setColumnStretchable(2, true);
        int l3 = 0;
        while (l3 < band_strings.length) {
            TableRow tb_row = new TableRow(this);
            int col = 0;
            // The row ends at three boxes or when the strings run out, so the last row may be
            // short.
            while (col < maxColumn && l3 < band_strings.length) {
                CheckBox cb = new CheckBox(this);
                cb.setText(band_strings[l3]);
                tb_row.addView(cb);
                cblist.add(cb);
                col++;
                l3++;
            }
            tl_bands.addView(tb_row);
        }
        return cblist;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back key (code 4): returns the current static masks as the result, without reading the check
     * boxes, so unsaved edits to boxes are not included. The super call then handles the key as
     * usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            Intent rs = new Intent();
            rs.putExtra("ltebands", lteBands);
            rs.putExtra("ltehighbands", lteHighBands);
            rs.putExtra("combinebands", combineBands);
            rs.putExtra("tdsbands", tdsBands);
            if (nr5gSupported) {
                rs.putExtra("nr5gbands", nr5gBands);
                rs.putExtra("nr5ghighbands", nr5gHighBands);
            }
            setResult(0, rs);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ties one check box to a band type (0 to 5, as chosen by the setup methods) and a bit
     * position within that type's mask; the constructor syncs the box with the masks right away.
     */
    private static class BandCheckItem {
        public int bandType;
        public int bitIndex;
        public CheckBox checkBox;

        BandCheckItem(CheckBox cb2, int band, int idx) {
            this.checkBox = cb2;
            this.bandType = band;
            this.bitIndex = idx;
            updateCheckState();
        }

        /**
         * Picks the long that holds this item's bit: the combined mask for types 0, 1 and 4, and
         * for LTE and NR5G the low or high mask by whether bitIndex is below 64. Unknown types get
         * 0.
         */
        long getBandMask() {
            switch (this.bandType) {
                case 0:
                case 1:
                case 4:
                    return RfToolkitBandSelectQcomExt.getCombineBands();
                case 2:
                    return RfToolkitBandSelectQcomExt.getTdsBands();
                case 3:
                    return this.bitIndex < 64 ? RfToolkitBandSelectQcomExt.getLteBands() : RfToolkitBandSelectQcomExt.getLteHighBands();
                case 5:
                    return this.bitIndex < 64 ? RfToolkitBandSelectQcomExt.getNr5gBands() : RfToolkitBandSelectQcomExt.getNr5gHighBands();
                default:
                    return 0;
            }
        }

        /**
         * Tests the same bit that updateCheckState tests, shifting by bitIndex minus 64 for
         * positions in a high mask.
         */
        boolean isBandSelected() {
            boolean z = false;
            switch (this.bandType) {
                case 0:
                case 1:
                case 4:
                    if ((RfToolkitBandSelectQcomExt.getCombineBands() & (1L << this.bitIndex)) > 0) {
                        return true;
                    }
                    return false;
                case 2:
                    if ((RfToolkitBandSelectQcomExt.getTdsBands() & (1L << this.bitIndex)) > 0) {
                        z = true;
                    }
                    return z;
                case 3:
                    if (this.bitIndex < 64) {
                        if ((RfToolkitBandSelectQcomExt.getLteBands() & (1L << this.bitIndex)) > 0) {
                            z = true;
                        }
                        return z;
                    } else if ((RfToolkitBandSelectQcomExt.getLteHighBands() & (1L << (this.bitIndex - 64))) > 0) {
                        z = true;
                    }
                    return z;
                case 5:
                    if (this.bitIndex < 64) {
                        if ((RfToolkitBandSelectQcomExt.getNr5gBands() & (1L << this.bitIndex)) > 0) {
                            z = true;
                        }
                        return z;
                    } else if ((RfToolkitBandSelectQcomExt.getNr5gHighBands() & (1L << (this.bitIndex - 64))) > 0) {
                        z = true;
                    }
                    return z;
                default:
                    return false;
            }
        }

        /**
         * A box whose bit is clear in its mask is disabled and keeps its checked state; a box
         * whose bit is set is enabled and checked from isBandSelected, which reads the same bit.
         * Example: LTE bitIndex 66 with lteHighBands 4 gives 4 & 4 > 0, so the box is enabled and
         * checked.
         */
        void updateCheckState() {
            long mask = getBandMask();
            if ((this.bitIndex < 64 && ((1L << this.bitIndex) & mask) > 0) || (this.bitIndex >= 64 && (mask & (1L << (this.bitIndex - 64))) > 0)) {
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

    protected void onResume() {
        super.onResume();
    }
}
