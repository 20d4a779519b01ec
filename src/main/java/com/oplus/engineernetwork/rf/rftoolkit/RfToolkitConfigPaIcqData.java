/*
 * Lets the user enter up to three register addresses, each with four range values, pick a band and
 * an RF mode, and pass all of them to RfToolkitModel.configPaIcqData in one call. initUI fills the
 * text fields with defaults. The start button runs startTest3, which converts each field through
 * checkInputIllegal and parseHexOrDec into the int fields and stops at the first bad one. The call
 * carries a Message with what 1000 aimed at mHandler. When such a message arrives with result 0,
 * the handler shows a success or fail dialog and queues resetIfRunning on the single-thread
 * executor that onCreate creates.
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
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.veldazo.RfToolkitModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RfToolkitConfigPaIcqData extends Activity implements View.OnClickListener {
    private Button mBtnConfigPaIcqDataStart;

    private EditText mEditConfigPaIcqDataRegAddr0;
    private EditText mEditConfigPaIcqDataRegAddr1;
    private EditText mEditConfigPaIcqDataRegAddr2;

    private EditText mEditConfigPaIcqDataRegAddr0Range0;
    private EditText mEditConfigPaIcqDataRegAddr0Range1;
    private EditText mEditConfigPaIcqDataRegAddr0Range2;
    private EditText mEditConfigPaIcqDataRegAddr0Range3;
    private EditText mEditConfigPaIcqDataRegAddr1Range0;
    private EditText mEditConfigPaIcqDataRegAddr1Range1;
    private EditText mEditConfigPaIcqDataRegAddr1Range2;
    private EditText mEditConfigPaIcqDataRegAddr1Range3;
    private EditText mEditConfigPaIcqDataRegAddr2Range0;
    private EditText mEditConfigPaIcqDataRegAddr2Range1;
    private EditText mEditConfigPaIcqDataRegAddr2Range2;
    private EditText mEditConfigPaIcqDataRegAddr2Range3;
    private Spinner mTechTypeSpinner;
    private Spinner mBandSpinner;
    private Spinner mRfModeSpinner;

    /**
     * Decimal values of the text fields, written one at a time as startTest3 runs. After an early
     * return, fields parsed before the bad one keep their new values and the rest keep their old
     * ones.
     */
    private int mRegAddr0;
    private int mRegAddr1;
    /**
     * -1 marks the third address and its four ranges as absent. startTest3 sends these -1 values
     * whenever the third address field is empty or holds NA.
     */
    private int mRegAddr2 = -1;
    private int mRegAddr0Range0;
    private int mRegAddr0Range1;
    private int mRegAddr0Range2;
    private int mRegAddr0Range3;
    private int mRegAddr1Range0;
    private int mRegAddr1Range1;
    private int mRegAddr1Range2;
    private int mRegAddr1Range3;
    private int mRegAddr2Range0 = -1;
    private int mRegAddr2Range1 = -1;
    private int mRegAddr2Range2 = -1;
    private int mRegAddr2Range3 = -1;

    /**
     * Set only by startTest3 just before the model call, so each stays -1 until the first run that
     * passes every field.
     */
    private int mConfigPaIcqTechType = -1;
    private int mConfigPaIcqBand = -1;
    private int mConfigPaIcqRfMode = -1;

    private RfToolkitModel mRfToolkitManager;
    /**
     * Set true at the start of every startTest3 call, even one that returns early, and not cleared
     * anywhere here. resetIfRunning reads it to decide whether to do anything.
     */
    private boolean mTestOn = false;
    /**
     * Holds the last result of parseHexOrDec made through checkInputIllegal, which is the string
     * "error" after a failed conversion.
     */
    private String mHexOut;
    /**
     * Only cleared by resetIfRunning and measured by setTestItem here.
     */
    private List<TestItem> mTestItems = new ArrayList<TestItem>();
    /**
     * True only when the last startTest3 call parsed a third address. It decides whether the third
     * address's range fields are read.
     */
    private boolean mRegAddr2Exist = false;

    /**
     * Built with the no-argument Handler constructor while the activity is being created, so it is
     * bound to the main thread's looper and handleMessage may show dialogs.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("jdoe RfToolkitConfigPaIcqData", " handleMessage msg:" + msg.what);
            switch (msg.what) {
                case 1000: {
                    Bundle bundle = msg.getData();

                    // Only what 1000 is handled, which is the code of the Message obtained at the
                    // end of startTest3. Bundle.getInt gives 0 for an absent key, so a reply
                    // without "result" counts as 0. Any other result shows no dialog and skips
                    // resetIfRunning.
                    if (bundle.getInt("result") == 0) {
                        // getBoolean gives false when "keyBoolean" is absent, which selects the
                        // fail dialog.
                        boolean configPaIcqDataRet = bundle
                                .getBoolean("keyBoolean");
                        Log.e("jdoe RfToolkitConfigPaIcqData", " configPaIcqDataRet: " + configPaIcqDataRet);
                        if (configPaIcqDataRet) {
                            displayAlertNotify(
                                    getResources().getString(
                                        R.string.notify_success_title),
                                    getResources().getString(
                                        R.string.notify_rx_control_reboot_need));
                        } else {
                            displayAlertNotify(
                                    getResources().getString(
                                        R.string.notify_fail_title),
                                    getResources().getString(
                                        R.string.notify_success_reboot_msg));
                        }
                        // Runs after the dialog has been shown, off the main thread, on the
                        // executor created in onCreate.
                        executor.execute(() -> resetIfRunning());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Does nothing until startTest3 has run at least once. After that it empties mTestItems
        // and calls setTestItem, which only logs the flag and the count, now 0.
        private void resetIfRunning() {
            if (mTestOn == true) {
                Log.e("jdoe RfToolkitConfigPaIcqData", " setTestItem:requestCode=" + mTestOn);
                mTestItems.clear();
                setTestItem();
            }
        }
    };

    private class TestItem {}

    /**
     * Logs every key code and leaves the handling to Activity's default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("jdoe RfToolkitConfigPaIcqData", " setTestItem:keyCode=" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static and replaced by a new single-thread executor on each onCreate. onCreate and the reply
     * handler both submit work to whichever instance is current.
     */
    private static ExecutorService executor;

    /**
     * Accepts only hex with a 0x or 0X prefix and returns the value as a decimal string, for
     * example "0x1A" gives "26". Anything else, plain decimal digits included, gives "error". An
     * input such as "0xZZ" passes the prefix check but also gives "error".
     */
    public static String parseHexOrDec(String input) {
        String binaryValue = null;
        // Requires '0' at index 0, the first 'x' or 'X' at index 1, and at least one more
        // character. "0x" alone, the default range text, therefore fails here.
        if (input.length() > 2 && input.indexOf("0") == 0
                && ((1 == input.indexOf("x")) || (1 == input.indexOf("X")))) {
            try {
                // The regex strips the prefix and the rest is read as base 16. Values above
                // 0x7FFFFFFF, such as 0x80000000, overflow int and land in the catch.
                binaryValue = Integer.toString(Integer.parseInt(input.replaceAll("^0[x|X]", ""), 16));
            } catch (NumberFormatException e) {
                Log.e("jdoe RfToolkitConfigPaIcqData", " illegality input");
                binaryValue = "error";
            }
        } else {
            Log.e("jdoe RfToolkitConfigPaIcqData", " illegality input");
            binaryValue = "error";
        }
        return binaryValue;
    }

    /**
     * The first two addresses default to 0x02 and 0x03. Their range fields show only 0x and must
     * be completed before a run passes. The third address and its ranges show NA, which startTest3
     * treats as absent. If a third address is typed, its range fields must also be changed from NA
     * or the run stops at them.
     */
    private void initUI() {
        mBtnConfigPaIcqDataStart = (Button) findViewById(R.id.button_config_pa_icq_data_start);
        mBtnConfigPaIcqDataStart.setOnClickListener(this);

        mEditConfigPaIcqDataRegAddr0 = (EditText) findViewById(R.id.config_pa_icq_reg_addr0);
        mEditConfigPaIcqDataRegAddr0.setText("0x02");
        mEditConfigPaIcqDataRegAddr1 = (EditText) findViewById(R.id.config_pa_icq_reg_addr1);
        mEditConfigPaIcqDataRegAddr1.setText("0x03");
        mEditConfigPaIcqDataRegAddr2 = (EditText) findViewById(R.id.config_pa_icq_reg_addr2);
        mEditConfigPaIcqDataRegAddr2.setText("NA");

        mEditConfigPaIcqDataRegAddr0Range0 = (EditText) findViewById(R.id.config_pa_icq_reg_addr0_range0_data);
        mEditConfigPaIcqDataRegAddr0Range0.setText("0x");
        mEditConfigPaIcqDataRegAddr0Range1 = (EditText) findViewById(R.id.config_pa_icq_reg_addr0_range1_data);
        mEditConfigPaIcqDataRegAddr0Range1.setText("0x");
        mEditConfigPaIcqDataRegAddr0Range2 = (EditText) findViewById(R.id.config_pa_icq_reg_addr0_range2_data);
        mEditConfigPaIcqDataRegAddr0Range2.setText("0x");
        mEditConfigPaIcqDataRegAddr0Range3 = (EditText) findViewById(R.id.config_pa_icq_reg_addr0_range3_data);
        mEditConfigPaIcqDataRegAddr0Range3.setText("0x");
        mEditConfigPaIcqDataRegAddr1Range0 = (EditText) findViewById(R.id.config_pa_icq_reg_addr1_range0_data);
        mEditConfigPaIcqDataRegAddr1Range0.setText("0x");
        mEditConfigPaIcqDataRegAddr1Range1 = (EditText) findViewById(R.id.config_pa_icq_reg_addr1_range1_data);
        mEditConfigPaIcqDataRegAddr1Range1.setText("0x");
        mEditConfigPaIcqDataRegAddr1Range2 = (EditText) findViewById(R.id.config_pa_icq_reg_addr1_range2_data);
        mEditConfigPaIcqDataRegAddr1Range2.setText("0x");
        mEditConfigPaIcqDataRegAddr1Range3 = (EditText) findViewById(R.id.config_pa_icq_reg_addr1_range3_data);
        mEditConfigPaIcqDataRegAddr1Range3.setText("0x");
        mEditConfigPaIcqDataRegAddr2Range0 = (EditText) findViewById(R.id.config_pa_icq_reg_addr2_range0_data);
        mEditConfigPaIcqDataRegAddr2Range0.setText("NA");
        mEditConfigPaIcqDataRegAddr2Range1 = (EditText) findViewById(R.id.config_pa_icq_reg_addr2_range1_data);
        mEditConfigPaIcqDataRegAddr2Range1.setText("NA");
        mEditConfigPaIcqDataRegAddr2Range2 = (EditText) findViewById(R.id.config_pa_icq_reg_addr2_range2_data);
        mEditConfigPaIcqDataRegAddr2Range2.setText("NA");
        mEditConfigPaIcqDataRegAddr2Range3 = (EditText) findViewById(R.id.config_pa_icq_reg_addr2_range3_data);
        mEditConfigPaIcqDataRegAddr2Range3.setText("NA");

        // Each spinner gets an adapter built from a string-array resource and starts at position
        // 0. startTest3 reads only the positions of the band and RF mode spinners.
        mTechTypeSpinner = (Spinner) findViewById(R.id.rfdebugtoolkit_config_pa_icq_tech_type_sel_spinner);
        ArrayAdapter<CharSequence> adapterCH = new ArrayAdapter<CharSequence>(
                this, android.R.layout.simple_spinner_item);
        adapterCH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence> adapterCH2 = ArrayAdapter.createFromResource(this,
                R.array.rfdebugtoolkit_config_pa_icq_tech_type, android.R.layout.simple_spinner_item);
        adapterCH2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTechTypeSpinner.setAdapter(adapterCH2);
        mTechTypeSpinner.setSelection(0);

        mBandSpinner = (Spinner) findViewById(R.id.rfdebugtoolkit_config_pa_icq_band_sel_spinner);
        ArrayAdapter<CharSequence> adapterBand = new ArrayAdapter<CharSequence>(
                this, android.R.layout.simple_spinner_item);
        adapterBand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence> adapterBand2 = ArrayAdapter.createFromResource(this,
                R.array.gsm_band_sel, android.R.layout.simple_spinner_item);
        adapterBand2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBandSpinner.setAdapter(adapterBand2);
        mBandSpinner.setSelection(0);

        mRfModeSpinner = (Spinner) findViewById(R.id.rfdebugtoolkit_config_pa_icq_rfmode_sel_spinner);
        ArrayAdapter<CharSequence> adapterRfMode = new ArrayAdapter<CharSequence>(
                this, android.R.layout.simple_spinner_item);
        adapterRfMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence> adapterRfMode2 = ArrayAdapter.createFromResource(this,
                R.array.rfdebugtoolkit_config_pa_icq_rfmode, android.R.layout.simple_spinner_item);
        adapterRfMode2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRfModeSpinner.setAdapter(adapterRfMode2);
        mRfModeSpinner.setSelection(0);
        Log.e("jdoe RfToolkitConfigPaIcqData", " initUI done!");
    }

    private static void logStartup() {
        Log.e("jdoe RfToolkitConfigPaIcqData", " onCreate  run()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_pa_icq_data_setting);
        // Keeps the display awake while this activity's window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("jdoe RfToolkitConfigPaIcqData", " onCreate");
        mRfToolkitManager = RfToolkitModel.getInstance();
        // The dialog does not block, so initUI and the executor setup go on while it is shown.
        displayAlertNotify(getResources().getString(R.string.oplus_nwsrch_warnig_title),
                getResources().getString(R.string.alert_input_notify));
        initUI();
        // Created here before any click can reach startTest3, because the reply handler submits
        // resetIfRunning to this executor.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> logStartup());
    }

    private void setTestItem() {
        TestItem item = new TestItem();
        Log.e("jdoe RfToolkitConfigPaIcqData", " setTestItem mRegAddr2Exist :" + mRegAddr2Exist);
        Log.d("jdoe RfToolkitConfigPaIcqData", " Test item number is: " + mTestItems.size());
    }

    /**
     * Sets mTestOn first, then converts and stores each field in order, and calls the model only
     * if every needed field passed. Any failure returns after a toast and makes no call. Example:
     * with the defaults and the eight range fields set to 0x10, the third address is NA, so the
     * call sends addresses 2, 3, -1, eight ranges of 16 and four -1 values.
     */
    private void startTest3() {
        Log.e("jdoe RfToolkitConfigPaIcqData", " startTest()");
        mTestOn = true;
        String tempInputStr;
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr0.getText().toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr0 = Integer.parseInt(tempInputStr);

        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr1.getText().toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr1 = Integer.parseInt(tempInputStr);

        tempInputStr = mEditConfigPaIcqDataRegAddr2.getText().toString();
        Log.e("jdoe RfToolkitConfigPaIcqData", " mEditConfigPaIcqDataRegAddr2 tempInputStr: " + tempInputStr);
        // The third address skips checkInputIllegal. An empty field or NA is accepted and means no
        // third address, while any other text must pass parseHexOrDec.
        if (tempInputStr != null && !tempInputStr.equals("") && !tempInputStr.equals("NA")) {
        tempInputStr = parseHexOrDec(tempInputStr);
        if (tempInputStr.startsWith("error")) {
              Toast.makeText(this, "Please input the right DEC or HEX data",
                   Toast.LENGTH_LONG).show();
              return;
        }
        else {
            mRegAddr2 = Integer.parseInt(tempInputStr);
            mRegAddr2Exist = true;
        }
        }
        else {
            Log.e("jdoe RfToolkitConfigPaIcqData", " mEditConfigPaIcqDataRegAddr2 no input,it is normal");
            // All five third-address values go back to -1 so that values from an earlier run are
            // not sent again.
            mRegAddr2Exist = false;
            mRegAddr2 = -1;
            mRegAddr2Range0 = -1;
            mRegAddr2Range1 = -1;
            mRegAddr2Range2 = -1;
            mRegAddr2Range3 = -1;
        }

        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr0Range0.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr0Range0 = Integer.parseInt(tempInputStr);
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr0Range1.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr0Range1 = Integer.parseInt(tempInputStr);
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr0Range2.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr0Range2 = Integer.parseInt(tempInputStr);
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr0Range3.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr0Range3 = Integer.parseInt(tempInputStr);
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr1Range0.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr1Range0 = Integer.parseInt(tempInputStr);
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr1Range1.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr1Range1 = Integer.parseInt(tempInputStr);
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr1Range2.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr1Range2 = Integer.parseInt(tempInputStr);
        tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr1Range3.getText()
                .toString());
        if (tempInputStr.startsWith("error")) return;
        else mRegAddr1Range3 = Integer.parseInt(tempInputStr);
        Log.e("jdoe RfToolkitConfigPaIcqData", " startTest() mRegAddr2Exist:" + mRegAddr2Exist);
        // The third address range fields are read only when that address parsed. Otherwise the
        // values sent are -1.
        if (mRegAddr2Exist == true) {
            tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr2Range0.getText()
                    .toString());
            if (tempInputStr.startsWith("error")) return;
            else mRegAddr2Range0 = Integer.parseInt(tempInputStr);
            tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr2Range1.getText()
                    .toString());
            if (tempInputStr.startsWith("error")) return;
            else mRegAddr2Range1 = Integer.parseInt(tempInputStr);
            tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr2Range2.getText()
                    .toString());
            if (tempInputStr.startsWith("error")) return;
            else mRegAddr2Range2 = Integer.parseInt(tempInputStr);
            tempInputStr = checkInputIllegal(mEditConfigPaIcqDataRegAddr2Range3.getText()
                    .toString());
            if (tempInputStr.startsWith("error")) return;
            else  mRegAddr2Range3 = Integer.parseInt(tempInputStr);
        }
        // The tech type spinner is not read here; the tech type sent is always 2.
        mConfigPaIcqTechType = 2;
        mConfigPaIcqBand = mBandSpinner.getSelectedItemPosition();
        // Maps the band spinner position to the value sent: 0 gives 18, 1 gives 10, 2 gives 11 and
        // 3 gives 12. Any other position, including -1 when nothing is selected, gives -1.
        switch (mConfigPaIcqBand) {
            case 0:
                mConfigPaIcqBand = 18;
                break;
            case 1:
                mConfigPaIcqBand = 10;
                break;
            case 2:
                mConfigPaIcqBand = 11;
                break;
            case 3:
                mConfigPaIcqBand = 12;
                break;
            default:
                mConfigPaIcqBand = -1;
                break;
        }

        // The RF mode position is sent as it is, with no mapping.
        mConfigPaIcqRfMode = mRfModeSpinner.getSelectedItemPosition();
        Log.e("jdoe RfToolkitConfigPaIcqData", " SelSpinner mConfigPaIcqTechType:" + mConfigPaIcqTechType);
        Log.e("jdoe RfToolkitConfigPaIcqData", " SelSpinner mConfigPaIcqBand:" + mConfigPaIcqBand);
        Log.e("jdoe RfToolkitConfigPaIcqData", " SelSpinner mConfigPaIcqRfMode:" + mConfigPaIcqRfMode);
        // The first argument is fixed at 1. The last argument is a Message with what 1000 whose
        // target is mHandler, which matches the case handled in handleMessage.
        mRfToolkitManager.configPaIcqData(1, mConfigPaIcqTechType, mConfigPaIcqBand,
                mConfigPaIcqRfMode, mRegAddr0, mRegAddr1, mRegAddr2, mRegAddr0Range0, mRegAddr0Range1,
                mRegAddr0Range2, mRegAddr0Range3, mRegAddr1Range0, mRegAddr1Range1, mRegAddr1Range2,
                mRegAddr1Range3, mRegAddr2Range0, mRegAddr2Range1, mRegAddr2Range2, mRegAddr2Range3,
                mHandler.obtainMessage(1000));
    }

    /**
     * Returns the decimal string for a valid 0x-prefixed hex input, or "error" after a toast. Null
     * or empty input shows "Please input parameter", and anything parseHexOrDec rejects shows the
     * other message. Callers test the result with startsWith("error") and only then parse it as an
     * int.
     */
    public String checkInputIllegal(String temp) {
        Log.e("jdoe RfToolkitConfigPaIcqData", " inputIllegalCheck():" + temp);
        if (temp != null && !temp.equals("")) {
            mHexOut = parseHexOrDec(temp);
            if (!mHexOut.startsWith("error")) {
                Log.e("jdoe RfToolkitConfigPaIcqData", " inputIllegalCheck(),out :" + mHexOut);
                return mHexOut;
            }
            else
                Toast.makeText(this, "Please input the right DEC or HEX data",
                        Toast.LENGTH_LONG).show();
                return "error";
        }
        Toast.makeText(this, "Please input parameter", Toast.LENGTH_LONG).show();
        return "error";
    }

    @Override
    public void onClick(View v) {
        Log.e("jdoe RfToolkitConfigPaIcqData", " onClick :" + v.getId());
        if (v.getId() == R.id.button_config_pa_icq_data_start) {
            startTest3();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.e("jdoe RfToolkitConfigPaIcqData", " onResume()");
        super.onResume();
    }
    /**
     * The OK button has no listener, so pressing it only dismisses the dialog. Callers carry on at
     * once without waiting for it.
     */
    private void displayAlertNotify(String title, String msg) {
        Resources res = getResources();
        Log.e("jdoe RfToolkitConfigPaIcqData", " displayAlertNotify()");
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(res.getString(R.string.button_ok),
                        null).show();
    }
}
