/*
 * An Android activity that reads nineteen numeric fields plus a band and TX/RX spinner choice,
 * validates each field and re-encodes it into the range 0..255, and stores the results in three
 * int arrays. onCreate inflates the layout, shows a note dialog, binds the views in initUI and
 * creates a single-thread executor. The start button reaches startTest2 through onClick.
 * startTest2 checks the fields in a fixed order with inputIllegalCheck and stops at the first bad
 * one with an alert. Only when all pass does it fill GsmTimingDataStart, GsmTimingDataEnd and
 * GsmTimingDataVoice, show a result dialog and queue phoneruunaable, which runs setTestItem off
 * the UI thread.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.oplus.engineernetwork.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RfToolkitConfigGsmTimingData extends Activity implements View.OnClickListener {
    /**
     * Built during activity construction with the no-argument Handler constructor, so it is tied
     * to the main thread's looper. Every message falls into the default branch, which only logs
     * msg.what and returns.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    Log.d("RfToolkitConfigGsmTimingData", " handleMessage msg:" + msg.what);
                    return;
            }
        }
    };
    /**
     * Both hold -1 until a start request passes all nineteen field checks. After that they hold
     * the zero-based position selected in the band spinner and the TX/RX spinner.
     */
    private int mConfigGsmTimingDataBand = -1;
    private int mConfigGsmTimingDataIsTx = -1;
    /**
     * The nineteen inputs are bound in initUI. Num0..Num5 read the rfc_start_data views,
     * Num6..Num9, NumVoice and Num11 read the rfc_stop_data views, and Num12..Num18 read the
     * nv_data views. startTest2 copies each group, in that order, into the matching int array.
     */
    private EditText mConfigGsmTimingDataStartNum0;
    private EditText mConfigGsmTimingDataStartNum1;
    private EditText mConfigGsmTimingDataStartNum2;
    private EditText mConfigGsmTimingDataStartNum3;
    private EditText mConfigGsmTimingDataStartNum4;
    private EditText mConfigGsmTimingDataStartNum5;
    private EditText mConfigGsmTimingDataStartNum6;
    private EditText mConfigGsmTimingDataStartNum7;
    private EditText mConfigGsmTimingDataStartNum8;
    private EditText mConfigGsmTimingDataStartNum9;
    /**
     * Despite its name, this field is bound to rfc_stop_data4, and its decoded value ends up in
     * GsmTimingDataEnd[4].
     */
    private EditText mConfigGsmTimingDataStartNumVoice;
    private EditText mConfigGsmTimingDataStartNum11;
    private EditText mConfigGsmTimingDataStartNum12;
    private EditText mConfigGsmTimingDataStartNum13;
    private EditText mConfigGsmTimingDataStartNum14;
    private EditText mConfigGsmTimingDataStartNum15;
    private EditText mConfigGsmTimingDataStartNum16;
    private EditText mConfigGsmTimingDataStartNum17;
    private EditText mConfigGsmTimingDataStartNum18;
    private Spinner mConfigGsmTimingDataBandSpinner;
    private Spinner mConfigGsmTimingDataTxRxSpinner;
    private Button mConfigGsmTimingDataStartBtn;
    /**
     * Set to true at the start of every startTest2 call, before any field is validated. It stays
     * true even if a later check fails. setTestItem on the executor thread does nothing while it
     * is false.
     */
    private boolean mConfigGsmTimingDataStartState = false;
    /**
     * Static, so a later onCreate of another instance replaces the executor that earlier instances
     * hand work to. Because it has a single thread, queued runnables run one at a time in
     * submission order.
     */
    private static ExecutorService executorService;
    /**
     * Shows a modal dialog with the given title and message and one OK button. The button's null
     * listener means a tap just dismisses the dialog. It builds and shows a window, so it is only
     * called from the UI thread: onCreate and the onClick path.
     */
    private void ConfigGsmTimingDataDisplayAlertNotify(String title, String message) {
        Resources res = getResources();
        Log.e("RfToolkitConfigGsmTimingData", " displayAlertNotify()");
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
    builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(res.getString(R.string.button_ok), null).show();

    }
    //UI
    private void initUI() {
        // Must run after setContentView in onCreate. Otherwise findViewById finds nothing and the
        // casts and setOnClickListener calls fail on null. The start button's clicks route to this
        // activity's onClick.
        this.mConfigGsmTimingDataStartBtn = (Button)this.findViewById(R.id.gsm_timing_data_start);
        this.mConfigGsmTimingDataStartBtn.setOnClickListener(this);
        this.mConfigGsmTimingDataStartNum0 = (EditText)this.findViewById(R.id.rfc_start_data0);
        this.mConfigGsmTimingDataStartNum1 = (EditText)this.findViewById(R.id.rfc_start_data1);
        this.mConfigGsmTimingDataStartNum2 = (EditText)this.findViewById(R.id.rfc_start_data2);
        this.mConfigGsmTimingDataStartNum3 = (EditText)this.findViewById(R.id.rfc_start_data3);
        this.mConfigGsmTimingDataStartNum4 = (EditText)this.findViewById(R.id.rfc_start_data4);
        this.mConfigGsmTimingDataStartNum5 = (EditText)this.findViewById(R.id.rfc_start_data5);
        this.mConfigGsmTimingDataStartNum6 = (EditText)this.findViewById(R.id.rfc_stop_data0);
        this.mConfigGsmTimingDataStartNum7 = (EditText)this.findViewById(R.id.rfc_stop_data1);
        this.mConfigGsmTimingDataStartNum8 = (EditText)this.findViewById(R.id.rfc_stop_data2);
        this.mConfigGsmTimingDataStartNum9 = (EditText)this.findViewById(R.id.rfc_stop_data3);
        this.mConfigGsmTimingDataStartNumVoice = (EditText)this.findViewById(R.id.rfc_stop_data4);
        this.mConfigGsmTimingDataStartNum11 = (EditText)this.findViewById(R.id.rfc_stop_data5);
        this.mConfigGsmTimingDataStartNum12 = (EditText)this.findViewById(R.id.nv_data0);
        this.mConfigGsmTimingDataStartNum13 = (EditText)this.findViewById(R.id.nv_data1);
        this.mConfigGsmTimingDataStartNum14 = (EditText)this.findViewById(R.id.nv_data2);
        this.mConfigGsmTimingDataStartNum15 = (EditText)this.findViewById(R.id.nv_data3);
        this.mConfigGsmTimingDataStartNum16 = (EditText)this.findViewById(R.id.nv_data4);
        this.mConfigGsmTimingDataStartNum17 = (EditText)this.findViewById(R.id.nv_data5);
        this.mConfigGsmTimingDataStartNum18 = (EditText)this.findViewById(R.id.nv_data6);
        this.mConfigGsmTimingDataBandSpinner= (Spinner)findViewById(R.id.band_sel_spinner);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter that reaches the spinner is the one built from R.array.gsm_band_sel. It
        // replaces the empty adapter created two lines above, so the drop-down layout is set again
        // on the new object.
        adapter = ArrayAdapter.createFromResource(this, R.array.gsm_band_sel, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mConfigGsmTimingDataBandSpinner.setAdapter(adapter);
        // Position 0 is preselected, so getSelectedItemPosition in startTest2 returns 0 if the
        // user never touches the spinner.
        this.mConfigGsmTimingDataBandSpinner.setSelection(0);

        this.mConfigGsmTimingDataTxRxSpinner = (Spinner)findViewById(R.id.tx_rx_sel_spinner);
        ArrayAdapter<CharSequence> adapterModule = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        adapterModule.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The same replace-and-reconfigure pattern as the band spinner, here with entries from
        // R.array.tx_or_rx_sel and preselected position 0.
        adapterModule = ArrayAdapter.createFromResource(this, R.array.tx_or_rx_sel, android.R.layout.simple_spinner_item);
        adapterModule.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mConfigGsmTimingDataTxRxSpinner.setAdapter(adapterModule);
        this.mConfigGsmTimingDataTxRxSpinner.setSelection(0);
        Log.e("RfToolkitConfigGsmTimingData", " initUI done!");
    }
    /**
     * Runs on the executor thread, not the UI thread, so setTestItem must not touch views. It only
     * clears and logs the list.
     */
    private Runnable phoneruunaable = new Runnable(){

        @Override
        public void run() {
            setTestItem();
        }
    };

    /**
     * Guarded by mConfigGsmTimingDataStartState, which startTest2 sets before queuing this work.
     * mConfigGsmTimingDataList is a plain ArrayList, cleared here off the UI thread.
     */
    private void setTestItem() {
        if(mConfigGsmTimingDataStartState) {
            Log.e("RfToolkitConfigGsmTimingData", " setTestItem:requestCode=true");
            mConfigGsmTimingDataList.clear();
            addTestItems();
        }
    }

    /**
     * The TestItem is constructed without being stored. The size logged is that of
     * mConfigGsmTimingDataList, which setTestItem has just cleared.
     */
    private void addTestItems() {
        new RfToolkitConfigGsmTimingData.TestItem();
        Log.d("RfToolkitConfigGsmTimingData", " Test item number is: " + mConfigGsmTimingDataList.size());
    }

    /**
     * Reads all nineteen fields one after another with the same validate-then-decode block. The
     * first field that fails shows the format-error alert and returns at once. Fields checked
     * before it keep their newly decoded values in the GsmTimingDataStartNum ints, but the three
     * arrays and the spinner fields are left unchanged.
     */
    private void startTest2() {
        String gsmTimingDataStartBtnString0;
        Log.e("RfToolkitConfigGsmTimingData", " startTest()");
        // Set before validation, so a request rejected by a bad field still leaves this true for
        // any later setTestItem run.
        mConfigGsmTimingDataStartState = true;
        // inputIllegalCheck either returns the text unchanged, returns "255" for an empty field,
        // or returns "error". So only the "error" prefix needs testing, and parseInt below always
        // gets a number from -199 to 54, or 255.
        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum0.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum0 = Integer.parseInt(gsmTimingDataStartBtnString0);
            // Decoding: 255, which comes only from an empty field, passes through unchanged. A
            // positive n becomes 255 - n, for example 20 -> 235 and 54 -> 201. Zero or a negative
            // n is negated, for example -10 -> 10 and -199 -> 199. Results therefore fall in
            // 0..199, 201..254, or exactly 255.
            if (GsmTimingDataStartNum0 != 0xFF) {
                if (GsmTimingDataStartNum0 > 0) {
                    GsmTimingDataStartNum0 = 0xFF - GsmTimingDataStartNum0;
                } else {
                    // Covers zero as well as negatives: 0 is not greater than 0, and -0 stays 0.
                    GsmTimingDataStartNum0 = -GsmTimingDataStartNum0;
                }
            }
        }

        // From here the block repeats for each remaining field with identical checks and decoding.
        // Only the source EditText and the target int change.
        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum1.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum1 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum1 != 0xFF) {
                if (GsmTimingDataStartNum1 > 0) {
                    GsmTimingDataStartNum1 = 0xFF - GsmTimingDataStartNum1;
                } else {
                    GsmTimingDataStartNum1 = -GsmTimingDataStartNum1;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum2.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum2 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum2 != 0xFF) {
                if (GsmTimingDataStartNum2 > 0) {
                    GsmTimingDataStartNum2 = 0xFF - GsmTimingDataStartNum2;
                } else {
                    GsmTimingDataStartNum2 = -GsmTimingDataStartNum2;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum3.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum3 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum3 != 0xFF) {
                if (GsmTimingDataStartNum3 > 0) {
                    GsmTimingDataStartNum3 = 0xFF - GsmTimingDataStartNum3;
                } else {
                    GsmTimingDataStartNum3 = -GsmTimingDataStartNum3;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum4.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum4 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum4 != 0xFF) {
                if (GsmTimingDataStartNum4 > 0) {
                    GsmTimingDataStartNum4 = 0xFF - GsmTimingDataStartNum4;
                } else {
                    GsmTimingDataStartNum4 = -GsmTimingDataStartNum4;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum5.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum5 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum5 != 0xFF) {
                if (GsmTimingDataStartNum5 > 0) {
                    GsmTimingDataStartNum5 = 0xFF - GsmTimingDataStartNum5;
                } else {
                    GsmTimingDataStartNum5 = -GsmTimingDataStartNum5;
                }
            }
        }

        // The second group of six starts here: the rfc_stop_data inputs, which later fill
        // GsmTimingDataEnd.
        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum6.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum6 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum6 != 0xFF) {
                if (GsmTimingDataStartNum6 > 0) {
                    GsmTimingDataStartNum6 = 0xFF - GsmTimingDataStartNum6;
                } else {
                    GsmTimingDataStartNum6 = -GsmTimingDataStartNum6;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum7.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum7 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum7 != 0xFF) {
                if (GsmTimingDataStartNum7 > 0) {
                    GsmTimingDataStartNum7 = 0xFF - GsmTimingDataStartNum7;
                } else {
                    GsmTimingDataStartNum7 = -GsmTimingDataStartNum7;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum8.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum8 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum8 != 0xFF) {
                if (GsmTimingDataStartNum8 > 0) {
                    GsmTimingDataStartNum8 = 0xFF - GsmTimingDataStartNum8;
                } else {
                    GsmTimingDataStartNum8 = -GsmTimingDataStartNum8;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum9.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum9 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum9 != 0xFF) {
                if (GsmTimingDataStartNum9 > 0) {
                    GsmTimingDataStartNum9 = 0xFF - GsmTimingDataStartNum9;
                } else {
                    GsmTimingDataStartNum9 = -GsmTimingDataStartNum9;
                }
            }
        }

        // Reads rfc_stop_data4. The decoded value goes to GsmTimingDataEnd[4], not to
        // GsmTimingDataVoice.
        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNumVoice.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNumVoice = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNumVoice != 0xFF) {
                if (GsmTimingDataStartNumVoice > 0) {
                    GsmTimingDataStartNumVoice = 0xFF - GsmTimingDataStartNumVoice;
                } else {
                    GsmTimingDataStartNumVoice = -GsmTimingDataStartNumVoice;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum11.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum11 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum11 != 0xFF) {
                if (GsmTimingDataStartNum11 > 0) {
                    GsmTimingDataStartNum11 = 0xFF - GsmTimingDataStartNum11;
                } else {
                    GsmTimingDataStartNum11 = -GsmTimingDataStartNum11;
                }
            }
        }

        // The third group of seven starts here: the nv_data inputs, which later fill
        // GsmTimingDataVoice[0..6].
        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum12.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum12 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum12 != 0xFF) {
                if (GsmTimingDataStartNum12 > 0) {
                    GsmTimingDataStartNum12 = 0xFF - GsmTimingDataStartNum12;
                } else {
                    GsmTimingDataStartNum12 = -GsmTimingDataStartNum12;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum13.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum13 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum13 != 0xFF) {
                if (GsmTimingDataStartNum13 > 0) {
                    GsmTimingDataStartNum13 = 0xFF - GsmTimingDataStartNum13;
                } else {
                    GsmTimingDataStartNum13 = -GsmTimingDataStartNum13;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum14.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum14 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum14 != 0xFF) {
                if (GsmTimingDataStartNum14 > 0) {
                    GsmTimingDataStartNum14 = 0xFF - GsmTimingDataStartNum14;
                } else {
                    GsmTimingDataStartNum14 = -GsmTimingDataStartNum14;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum15.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum15 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum15 != 0xFF) {
                if (GsmTimingDataStartNum15 > 0) {
                    GsmTimingDataStartNum15 = 0xFF - GsmTimingDataStartNum15;
                } else {
                    GsmTimingDataStartNum15 = -GsmTimingDataStartNum15;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum16.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum16 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum16 != 0xFF) {
                if (GsmTimingDataStartNum16 > 0) {
                    GsmTimingDataStartNum16 = 0xFF - GsmTimingDataStartNum16;
                } else {
                    GsmTimingDataStartNum16 = -GsmTimingDataStartNum16;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum17.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum17 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum17 != 0xFF) {
                if (GsmTimingDataStartNum17 > 0) {
                    GsmTimingDataStartNum17 = 0xFF - GsmTimingDataStartNum17;
                } else {
                    GsmTimingDataStartNum17 = -GsmTimingDataStartNum17;
                }
            }
        }

        gsmTimingDataStartBtnString0 = inputIllegalCheck(this.mConfigGsmTimingDataStartNum18.getText().toString());
        if(gsmTimingDataStartBtnString0.startsWith("error")) {
            ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                    getResources().getString(R.string.notify_data_format_error_msg));
            return;
        } else {
            GsmTimingDataStartNum18 = Integer.parseInt(gsmTimingDataStartBtnString0);
            if (GsmTimingDataStartNum18 != 0xFF) {
                if (GsmTimingDataStartNum18 > 0) {
                    GsmTimingDataStartNum18 = 0xFF - GsmTimingDataStartNum18;
                } else {
                    GsmTimingDataStartNum18 = -GsmTimingDataStartNum18;
                }
            }
        }

        // Reached only when all nineteen fields have passed. The positions are zero-based indexes
        // into the spinner arrays, for example 0 for the first entry of R.array.gsm_band_sel.
        mConfigGsmTimingDataBand = this.mConfigGsmTimingDataBandSpinner.getSelectedItemPosition();
        mConfigGsmTimingDataIsTx = this.mConfigGsmTimingDataTxRxSpinner.getSelectedItemPosition();

        Log.e("RfToolkitConfigGsmTimingData"," SelSpinner mConfigGsmTimingDataBand:" +
                mConfigGsmTimingDataBand);
        Log.e("RfToolkitConfigGsmTimingData"," SelSpinner mConfigGsmTimingDataIsTx:" +
                mConfigGsmTimingDataIsTx);
        // The arrays are written only after every field has passed, so a rejected request never
        // leaves them half-updated.
        GsmTimingDataStart[0] = GsmTimingDataStartNum0;
        GsmTimingDataStart[1] = GsmTimingDataStartNum1;
        GsmTimingDataStart[2] = GsmTimingDataStartNum2;
        GsmTimingDataStart[3] = GsmTimingDataStartNum3;
        GsmTimingDataStart[4] = GsmTimingDataStartNum4;
        GsmTimingDataStart[5] = GsmTimingDataStartNum5;
        GsmTimingDataEnd[0] = GsmTimingDataStartNum6;
        GsmTimingDataEnd[1] = GsmTimingDataStartNum7;
        GsmTimingDataEnd[2] = GsmTimingDataStartNum8;
        GsmTimingDataEnd[3] = GsmTimingDataStartNum9;
        GsmTimingDataEnd[4] = GsmTimingDataStartNumVoice;
        GsmTimingDataEnd[5] = GsmTimingDataStartNum11;
        GsmTimingDataVoice[0] = GsmTimingDataStartNum12;
        GsmTimingDataVoice[1] = GsmTimingDataStartNum13;
        GsmTimingDataVoice[2] = GsmTimingDataStartNum14;
        GsmTimingDataVoice[3] = GsmTimingDataStartNum15;
        GsmTimingDataVoice[4] = GsmTimingDataStartNum16;
        GsmTimingDataVoice[5] = GsmTimingDataStartNum17;
        GsmTimingDataVoice[6] = GsmTimingDataStartNum18;
        // Shows the notify_success_reboot_msg string once the arrays are filled. The dialog
        // appears before the background work is queued on the next line.
        ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_fail_title),
                getResources().getString(R.string.notify_success_reboot_msg));
        // Runs phoneruunaable on the single executor thread, after anything queued earlier such as
        // the onCreate log task. The executor exists by now because onCreate creates it before any
        // click can arrive.
        executorService.execute(phoneruunaable);
    }

    /**
     * Cleared by setTestItem on the executor thread. Nothing in this activity adds to it, so its
     * logged size after a clear is 0.
     */
    private List<RfToolkitConfigGsmTimingData.TestItem> mConfigGsmTimingDataList = new ArrayList();
    /**
     * Returns the input unchanged if it is acceptable, "255" if it is null or empty, and "error"
     * otherwise. Callers only test for the "error" prefix.
     */
    public String inputIllegalCheck(String val) {
        String value = val;
        Log.e("RfToolkitConfigGsmTimingData", " inputIllegalCheck():" + value);
        if(value != null && !value.equals("")) {
            // Rejects text longer than four characters before parsing. "-199" (four characters)
            // passes this step, while "00054" (five characters) fails here even though it parses
            // to 54.
            if(value.length() > 4) {
                return "error";
            }
            try {
                // The accepted numeric range is -199 to 54 inclusive. For example, 55 and -200
                // both return "error". A typed "255" is also rejected here, so 255 can only come
                // from an empty field.
                if(Integer.parseInt(value) > 54 || Integer.parseInt(value) <= -200) {
                    return "error";
                }
            } catch (NumberFormatException e) {
                // Covers non-numeric text such as "1a" or a lone "-". A leading "+" parses
                // normally, so "+54" is accepted as 54.
                return "error";
            }

        } else {
            // an empty field stands for 255
            value = "255";
        }

        // The original string is returned, not a normalised one, so startTest2 parses it again
        // itself.
        return value;
    }
    /**
     * Registered on the start button in initUI. Any other view id is ignored.
     */
    public void onClick(View paramView) {
        Log.e("RfToolkitConfigGsmTimingData", " onClick :" + paramView.getId());
        switch(paramView.getId()) {
            case R.id.gsm_timing_data_start:
                startTest2();
                break;
            default:
                break;
        }
    }

    /**
     * Hold the decoded value of each field, in 0..255, between validation and the copy into the
     * arrays. Because they persist across requests, a rejected request can leave some of them at
     * new values and others at old ones.
     */
    private int GsmTimingDataStartNum0;
    private int GsmTimingDataStartNum1;
    private int GsmTimingDataStartNum2;
    private int GsmTimingDataStartNum3;
    private int GsmTimingDataStartNum4;
    private int GsmTimingDataStartNum5;
    private int GsmTimingDataStartNum6;
    private int GsmTimingDataStartNum7;
    private int GsmTimingDataStartNum8;
    private int GsmTimingDataStartNum9;
    private int GsmTimingDataStartNumVoice;
    private int GsmTimingDataStartNum11;
    private int GsmTimingDataStartNum12;
    private int GsmTimingDataStartNum13;
    private int GsmTimingDataStartNum14;
    private int GsmTimingDataStartNum15;
    private int GsmTimingDataStartNum16;
    private int GsmTimingDataStartNum17;
    private int GsmTimingDataStartNum18;
    /**
     * Sizes match the groups read in startTest2: six start values, six end values and seven nv
     * values. They keep their previous contents, initially all 0, until a request passes every
     * check.
     */
    private int[] GsmTimingDataStart = new int[6];
    private int[] GsmTimingDataEnd = new int[6];
    private int[] GsmTimingDataVoice = new int[7];
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The order matters here. The layout must be set before initUI looks up views, and the
        // executor is created before onCreate returns, so it exists before any button click can
        // reach startTest2.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_gsm_timing_data);
        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("RfToolkitConfigGsmTimingData", " onCreate");
        // The note dialog is shown before initUI, and it appears as soon as the activity starts.
        ConfigGsmTimingDataDisplayAlertNotify(getResources().getString(R.string.notify_note_title),
                getResources().getString(R.string.notify_note_data_msg));
        initUI();
        executorService = Executors.newSingleThreadExecutor();
        // The first task on the new executor only logs. It runs before any phoneruunaable queued
        // later by a start request.
        executorService.execute(() -> logOnCreateRun());
    }
    /**
     * Static because it uses no instance state. It runs on the executor thread and only writes a
     * log line.
     */
    private static void logOnCreateRun() {
        Log.e("RfToolkitConfigGsmTimingData",
                " onCreate  run()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs every key code and then returns the superclass result, so keys such as Back keep their
     * default behavior.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.e("RfToolkitConfigGsmTimingData", " setTestItem:keyCode=" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs and defers to the superclass. No view or field state is refreshed on resume.
     */
    protected void onResume() {
        Log.e("RfToolkitConfigGsmTimingData", " onResume()");
        super.onResume();
    }

    /**
     * Has no members. addTestItems constructs one, and the list field is typed by it.
     */
    private class TestItem {
    }


}
