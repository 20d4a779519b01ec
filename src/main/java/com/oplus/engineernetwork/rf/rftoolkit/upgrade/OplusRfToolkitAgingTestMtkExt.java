/*
 * Runs a precondition check, then reads the modem's supported band masks through a chain of AT
 * commands, so that the user can start an RF aging test or edit the bands. Check results reach
 * onResult and are handled on the main thread by the handler. A passing final result starts the
 * chain. Each AT command goes out through invokeOemRilRequestStrings with a module tag. The
 * telephony callback dispatches each reply on that tag to send the next command or parse bands, in
 * the order FDD, TDD, NR, then CDMA. The parsed masks are kept in the band fields; the band-select
 * screen can overwrite them, and the sub-test screen receives them as extras.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.TestState;

import rf.aging.KeepScreenOnActivity;
import rf.aging.PreConditionCheckService;

import util.FeatureFlags;

import app.veldazo.ConditionDetails;
import app.veldazo.ResultCallback;
import app.veldazo.RfToolkitUtils;

import app.engineer.telephony.OplusTelephonyManager2;

public class OplusRfToolkitAgingTestMtkExt extends KeepScreenOnActivity implements View.OnClickListener, ResultCallback{
    private static final String TAG = "OplusRfToolkitAgingTestMtkExt";

    /**
     * Band bitmasks, each left at 0 until its parse step fills it or the band-select screen
     * returns new values. The _Big fields hold the part of the LTE and NR masks beyond the base
     * long.
     */
    private long mLteBands = 0;
    private long mLteBands_Big = 0;
    private long mWcdmaBands = 0;
    private long mTdsBands = 0;
    private long mGsmBands = 0;
    private long mCdmaBands = 0;
    private long mNrBands = 0;
    private long mNrBands_Big = 0;

    /**
     * Set only by startTest, after the timer and count fields pass validation.
     */
    private int mTestTimes;
    private int mTestTimer;
    private EditText mEtTimer, mEtTimes, mEtThreshold;
    private Button mBtnStart, mBtnSet;
    private OplusTelephonyManager2 mTm2;

    /**
     * Threshold taken from mEtThreshold; startTest rejects values below 0.
     */
    private  int mMargin;
    /**
     * Pair of strings for the next modem request, sent as string0 and string1. Every chain step
     * replaces the whole array before sending.
     */
    private String mAtCmd[];

    /**
     * Read once in onCreate. When true, FDD bands are queried with AT+EPBSEH and parsed as hex;
     * otherwise AT+EPBSE is used and the reply is parsed as decimal.
     */
    private boolean mSupportHexBandCfg;

    /**
     * Built during activity construction, so it runs messages on the main thread whatever thread
     * calls onResult or the parse methods.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                // Posted 5 seconds after the CDMA parse, which is the last step of the band chain.
                // It closes the progress dialog, and shows the warning dialog only when
                // high-temperature aging is off.
                case 27:
                    removeDialog(100);
                    if (!RfToolkitUtils.isHighTempAging()) {
                        RfToolkitUtils.showQuitDialog(OplusRfToolkitAgingTestMtkExt.this, getString(R.string.label_WizardUI_hightemp_warning));
                    }
                    break;
                // mProgressDialog must already exist here; initViews creates it through
                // showDialog(100) before onCreate starts the check.
                case 101: {
                    ConditionDetails details = (ConditionDetails)msg.obj;
                    Log.d(TAG, "condition check detail = " + details);
                    mProgressDialog.setMessage(details.description);
                    // Action 0 carries the check verdict. A pass only counts once quit is set, so
                    // intermediate pass reports just update the dialog text.
                    if (details.action == 0) {
                        if (details.quit && details.status == TestState.PASS) {
                            // A final pass starts the AT chain; the progress dialog stays up until
                            // message 27.
                            sendSetFddCommand();
                        } else if (details.status == TestState.FAIL) {
                            removeDialog(100);
                            // Both buttons stay disabled after a failed check, so neither test nor
                            // band edit can start on this screen.
                            mBtnStart.setEnabled(false);
                            mBtnSet.setEnabled(false);
                            new AlertDialog.Builder(OplusRfToolkitAgingTestMtkExt.this)
                                    .setTitle(getResources().getString(R.string.title_tips))
                                    .setMessage(details.description)
                                    .setPositiveButton(getResources()
                                            .getString(R.string.button_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    // Recovery starts only after the user acknowledges
                                                    // the failure.
                                                    veldaZoManager.startRecovery();
                                                }
                                            }).show();
                        }
                    } else if (details.quit) {
                        // Any other action with quit set closes the screen without running the
                        // chain.
                        finish();
                    }
                }
                break;
            }
        }
    };
    private PreConditionCheckService veldaZoManager;
    private ProgressDialog mProgressDialog;

    /**
     * First step of the chain. The set_fdd reply triggers the AT+ECSRA request tagged
     * set_fdd_done.
     */
    private void sendSetFddCommand() {
        mAtCmd = new String[]{"AT+EWMPOLICY=0", "+EPBSE:"};
        sendAtCommand(mAtCmd, "set_fdd");
    }

    /**
     * Final parse step. Each reply line loses its first 13 characters; the first comma-separated
     * field becomes the CDMA mask. With several lines, the last one wins. The dialog timeout is
     * armed whether or not parsing happened.
     */
    private void parseCdmaBands(boolean isException, String[] result) {
        if (!isException && result != null) {
            for (String line : result) {
                Log.d(TAG, "AT Rturn value : " + line);
                String value = line.substring(13);
                String[] cdmaBands = value.split(",");
                mCdmaBands = Long.parseLong(cdmaBands[0]);
                Log.d(TAG, "GET_BAND_INFO CDMA" + mCdmaBands);
            }

        } else {
            Log.d(TAG, "GET_BAND_INFO failed.... ");
        }
        // Clearing a pending 27 first keeps only one timeout queued if this runs twice.
        handler.removeMessages(27);
        handler.sendEmptyMessageDelayed(27, 5000);
    }

    /**
     * Parses the FDD band reply, then always sends the TDD step, even on failure, so the chain
     * continues with earlier values kept.
     */
    private void parseGsmLteBands(boolean isException, String[] result) {
        if (!isException && result != null) {
            // Declared outside the loop, so a later line shorter than 25 characters keeps the
            // value from an earlier line, or "0".
            String lte_2_1 = "0";
            for (String line : result) {
                if (!mSupportHexBandCfg) {
                    Log.d(TAG, "AT Rturn value : " + line);
                    // Drops eight characters, as many as in "+EPBSE: " with its space. The fields
                    // then read GSM, WCDMA, LTE low 32 bits, LTE high 32 bits, LTE extra.
                    String value = line.substring(8);
                    String[] bands = value.split(",");
                    mGsmBands = Long.parseLong(bands[0]);
                    mWcdmaBands = Long.parseLong(bands[1]);
                    long beforeLteBands = Long.parseLong(bands[2]);
                    long afterLteBands = Long.parseLong(bands[3]);
                    // Example: fields "5" and "1" give 5 | (1 << 32) = 4294967301.
                    mLteBands = beforeLteBands | (afterLteBands << 32);
                    mLteBands_Big = Long.parseLong(bands[4]);
                    Log.d(TAG, "GET_BAND_INFO GSM bands" + mGsmBands);
                    Log.d(TAG, "GET_BAND_INFO WCDMA bands" + mWcdmaBands);
                    Log.d(TAG, "GET_BAND_INFO LTE bands" + mLteBands);
                    Log.d(TAG, "GET_BAND_INFO LTE big bands" + mLteBands_Big);
                } else {
                    Log.d(TAG, "AT Rturn value : " + line);
                    // Nine characters, as many as in "+EPBSEH: ". Each field then starts with one
                    // skipped character, followed by 8-hex-digit groups.
                    String value_mix = line.substring(9);
                    String[] bands = value_mix.split(",");

                    String gsm_value = bands[0].substring(1, 9);
                    String wcdma_1 = bands[1].substring(1, 9);
                    String lte_1 = bands[2].substring(1, 9);
                    String lte_2 = bands[2].substring(9, 17);
                    // The second group forms the high half. For example, "00000005" and "00000001"
                    // give "0000000100000005", which is 4294967301, the same mask as the decimal
                    // case.
                    String lte_1_2 = lte_2 + lte_1;
                    // A third group, hex digits 17 to 24, exists only when the field has at least
                    // 25 characters.
                    if (bands[2].length() >= 25) {
                      lte_2_1 = bands[2].substring(17, 25);
                    }

                    mGsmBands = Long.parseLong(gsm_value, 16);
                    mWcdmaBands = Long.parseLong(wcdma_1, 16);
                    // A 16 digit value with the top bit set is above Long.MAX_VALUE, so it is
                    // parsed as unsigned.
                    mLteBands = Long.parseUnsignedLong(lte_1_2, 16);
                    mLteBands_Big = Long.parseLong(lte_2_1, 16);

                    Log.d(TAG, "GET_BAND_INFO 1 LTE bands " + lte_1_2 + " Dec = " + mLteBands);
                    Log.d(TAG, "GET_BAND_INFO 2 LTE bands big " + lte_2_1 + " Dec = " + mLteBands_Big);
                }

            }
        } else {
            Log.d(TAG, "GET_BAND_INFO failed.... ");
        }
        // Changes to the TDD configuration. The set_tdd reply sends AT+ECSRA tagged set_tdd_done,
        // which then queries AT+EPBSE tagged get_tdd_band_info.
        mAtCmd = new String[]{"AT+EWMPOLICY=0", ""};
        sendAtCommand(mAtCmd, "set_tdd");
    }

    /**
     * Reads the TDD query reply. The second field is the TD-SCDMA mask.
     */
    private void parseTdsBands(boolean isException, String[] result) {
        if (!isException && result != null) {
            for (String line : result) {
                Log.d(TAG, "AT Rturn value : " + line);
                String value = line.substring(8);
                String[] tdsBands = value.split(",");
                mTdsBands = Long.parseLong(tdsBands[1]);
                // Relies on mWcdmaBands from the earlier FDD parse. A value equal to it is treated
                // as no TD-SCDMA bands and cleared, so FDD must be parsed before TDD.
                if (mWcdmaBands == mTdsBands) {
                    mTdsBands = 0;
                }
                Log.d(TAG, "GET_BAND_INFO TDSCDMA" + mTdsBands);
            }
        } else {
            Log.d(TAG, "GET_BAND_INFO failed.... ");
        }
        // Starts the NR step, which queries AT+EPBSEH tagged get_nr_band_info.
        mAtCmd = new String[]{"AT+EWMPOLICY=0", ""};
        sendAtCommand(mAtCmd, "set_nr");
    }

    private void parseNrBands(boolean isException, String[] result) {
        if (!isException && result != null) {
            for (String line : result) {
                Log.d(TAG, "AT Rturn value : " + line);
                String value = line.substring(8);
                String[] bands = value.split(",");
                // Replies with three or fewer fields leave the NR masks unchanged. The fourth
                // field is unquoted and split by RfToolkitUtils into the low and high parts.
                if (bands.length > 3) {
                    String nr_bands = bands[3].trim().replaceAll("\"", "");
                    mNrBands = RfToolkitUtils.parseLowBits(nr_bands);
                    mNrBands_Big = RfToolkitUtils.parseHighBits(nr_bands);
                }
            }
        } else {
            Log.d(TAG, "GET_BAND_INFO NR failed.... ");
        }
        // Last query; its reply goes to parseCdmaBands.
        mAtCmd = new String[]{"AT+ECBANDCFG?", "+ECBANDCFG:"};
        sendAtCommand(mAtCmd, "get_cmda");
    }

    /**
     * Fills the fields with defaults of 1800, 1 and 7. It then shows the non-cancelable progress
     * dialog, which stays up until message 27 or a failed check removes it.
     */
    private void initViews() {
        setContentView(R.layout.activity_mtk_rftool_rf_tx_test);

        mBtnStart = (Button)findViewById(R.id.btnStart);

        mBtnStart.setOnClickListener(this);

        mBtnSet = (Button)findViewById(R.id.btnSet);
        mBtnSet.setOnClickListener(this);

        mEtTimer = (EditText)findViewById(R.id.test_timer);
        mEtTimer.setText("1800");
        mEtTimes = (EditText)findViewById(R.id.test_times);
        mEtTimes.setText("1");

        mEtThreshold = (EditText)findViewById(R.id.test_threshhold);
        mEtThreshold.setText("7");
        showDialog(100);
    }

    /**
     * Sends each request to the slot from getMajorSimId, which is -99 when no major SIM is known.
     */
    private void sendAtCommand(String[] atcmd, String module) {
        Log.d(TAG, "sendAtCommand send: " + atcmd[0] + ",module:" + module);
        // An empty module is sent as null, so the request carries no module key.
        if (!module.equals("")) {
            invokeOemRilRequestStrings(getMajorSimId(), atcmd, module);
        } else {
            invokeOemRilRequestStrings(getMajorSimId(), atcmd, null);
        }
    }

    /**
     * Checks that every field is non-empty, then parses and range-checks them: timer at least 5,
     * count at least 1, margin at least 0. It then starts the sub-test with all masks and
     * parameters.
     */
    private void startTest() {
        String text = mEtTimer.getText().toString();

        if (text.equals("")) {
            Toast.makeText(this,
                    R.string.text_rf_toolkit_timer_err, Toast.LENGTH_LONG).show();
            return;
        }

        if (mEtTimes.getText().toString().equals("")) {
            Toast.makeText(this,
                    "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }

        if (mEtThreshold.getText().toString().equals("")) {
            Toast.makeText(this,
                    "Please input parameter", Toast.LENGTH_LONG).show();
            return;
        }

        // Integer.parseInt throws NumberFormatException on text that is not an integer, such as a
        // value too large for an int.
        mTestTimer = Integer.parseInt(mEtTimer.getText().toString());
        mTestTimes = Integer.parseInt(mEtTimes.getText().toString());
        mMargin = Integer.parseInt(mEtThreshold.getText().toString());

        if (mTestTimer < 5) {
            Toast.makeText(this,
                    R.string.text_rf_toolkit_timer_err, Toast.LENGTH_LONG).show();
            return;
        }

        if (mTestTimes <= 0) {
            Toast.makeText(this,
                    "Please input the right parameter", Toast.LENGTH_LONG).show();
            return;
        }

        if (mMargin < 0) {
            Toast.makeText(this,
                    "Please input the right parameter", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, OplusRfToolkitAgingSubTestMtkExt.class);
        intent.putExtra("ltebands", mLteBands);
        intent.putExtra("ltebands_big", mLteBands_Big);
        intent.putExtra("nrbands", mNrBands);
        intent.putExtra("nrbands_big", mNrBands_Big);
        intent.putExtra("combinebands", mWcdmaBands);
        intent.putExtra("tdsbands", mTdsBands);
        intent.putExtra("gsmbands", mGsmBands);
        intent.putExtra("cdmabands", mCdmaBands);
        intent.putExtra("testtimes", mTestTimes);
        intent.putExtra("testtimer", mTestTimer);
        intent.putExtra("margin", mMargin);
        // Request code 1 is ignored by onActivityResult, which only handles the band-select code
        // 0.
        startActivityForResult(intent, 1);
    }

    /**
     * Dispatches replies to requests sent with event 1001. The reply's module key picks the next
     * chain step: set_fdd, set_fdd_done, get_fdd_band_info, set_tdd, set_tdd_done,
     * get_tdd_band_info, set_nr, get_nr_band_info, then get_cmda.
     */
    IOplusTelephonyExtCallback mTelephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int msgId, Bundle data) {
            Log.d(TAG, " callback onTelephonyEventReport slotId:" + slotId + ",eventId:" + msgId + "," +
                    "data:" + data);
            String[] result;
            switch (msgId) {
                case 1001:
                    result = data.getStringArray("result");
                    boolean isException = data.getBoolean("exception");
                    String module = data.getString("module");
                    Log.d(TAG, "onTelephonyEventReport hasException:" + isException + ",msgResult:"
                            + (result != null ? result.length : "") + ",module:" + module);
                    // The set_fdd, set_tdd and set_nr replies move on without checking the
                    // exception flag. Only the parse methods look at it.
                    if ("set_fdd".equals(module)) {
                        mAtCmd = new String[]{"AT+ECSRA=2,1,0,1,1,0", ""};
                        sendAtCommand(mAtCmd, "set_fdd_done");
                    } else if ("get_cmda".equals(module)) {
                        parseCdmaBands(isException, result);
                    } else if ("set_tdd".equals(module)) {
                        mAtCmd = new String[]{"AT+ECSRA=2,0,1,0,1,0", ""};
                        sendAtCommand(mAtCmd, "set_tdd_done");
                    } else if ("set_fdd_done".equals(module)) {
                        // Same flag as parseGsmLteBands, so the query form always matches the
                        // parser branch.
                        if (mSupportHexBandCfg) {
                            mAtCmd = new String[]{"AT+EPBSEH=?", "+EPBSEH:"};
                        } else {
                            mAtCmd = new String[]{"AT+EPBSE=?", "+EPBSE:"};
                        }
                        sendAtCommand(mAtCmd, "get_fdd_band_info");
                    } else if ("get_fdd_band_info".equals(module)) {
                        parseGsmLteBands(isException, result);
                    } else if ("set_tdd_done".equals(module)) {
                        mAtCmd = new String[]{"AT+EPBSE=?", "+EPBSE:"};
                        sendAtCommand(mAtCmd, "get_tdd_band_info");
                    } else if ("set_nr".equals(module)) {
                        mAtCmd = new String[]{"AT+EPBSEH=?", "+EPBSEH:"};
                        sendAtCommand(mAtCmd, "get_nr_band_info");
                    } else if ("get_nr_band_info".equals(module)) {
                        parseNrBands(isException, result);
                    } else if ("get_tdd_band_info".equals(module)) {
                        parseTdsBands(isException, result);
                    } else {
                        Log.d(TAG, "onTelephonyEventReport inValid module:" + module +
                                ",invokeOemRilRequestStrings fail!");
                        return;
                    }
                    Log.d(TAG, "onTelephonyEventReport " + (!isException ? "invokeOemRilRequestStrings " +
                            "success!" : "invokeOemRilRequestStrings fail!"));
                    break;
            }
        }
    };

    /**
     * Called by the check service. It only posts the details as message 101, so all UI work
     * happens on the handler's thread.
     */
    @Override
    public void onResult(ConditionDetails details) {
        handler.obtainMessage(101, details).sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult:requestCode=" + requestCode);
        // Only the band-select screen, started with code 0, returns masks. Each missing extra
        // falls back to 0.
        if (0 == requestCode) {

            mLteBands = data.getLongExtra("ltebands", 0);
            mLteBands_Big = data.getLongExtra("ltebands_big", 0);
            mWcdmaBands = data.getLongExtra("combinebands", 0);
            mTdsBands = data.getLongExtra("tdsbands", 0);
            mGsmBands = data.getLongExtra("gsmbands", 0);
            mCdmaBands = data.getLongExtra("cdmabands", 0);
            mNrBands = data.getLongExtra("nrbands", 0);
            mNrBands_Big = data.getLongExtra("nrbands_big", 0);

            Log.e(TAG, "onActivityResult:mLteBands = " + mLteBands + "mLteBands_Big = " + mLteBands_Big +
                "mWcdmaBands = " + mWcdmaBands + "mTdsBands = " + mTdsBands + "mNrBands = " + mNrBands +
                "mNrBands_Big = " + mNrBands_Big);

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                startTest();
                break;
            // Opens band-select with the current masks; its result comes back through
            // onActivityResult with code 0.
            case R.id.btnSet:
                Intent intent = new Intent();
                intent.setClass(this, OplusRfToolkitBandSelectMtkExt.class);
                intent.putExtra("ltebands", mLteBands);
                intent.putExtra("ltebands_big", mLteBands_Big);
                intent.putExtra("combinebands", mWcdmaBands);
                intent.putExtra("tdsbands", mTdsBands);
                intent.putExtra("gsmbands", mGsmBands);
                intent.putExtra("cdmabands", mCdmaBands);
                intent.putExtra("nrbands", mNrBands);
                intent.putExtra("nrbands_big", mNrBands_Big);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The callback is registered before initViews and the check, so it is in place before the AT
     * chain can start from a passing result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any chain step, because both set_fdd_done and parseGsmLteBands branch
        // on it.
        mSupportHexBandCfg = FeatureFlags.supportsEpbseh();
        mTm2 = OplusTelephonyManager2.getInstance(this);
        mTm2.registerCallback(this.getPackageName(), mTelephonyCallback);
        initViews();
        veldaZoManager = PreConditionCheckService.getInstance(this);
        veldaZoManager.startThread();
        veldaZoManager.setListener(this);
        // Results arrive through onResult; see the handler's case 101.
        veldaZoManager.startCheck();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateDialog...");
        switch (id) {
            // Dialog id 100 is the only one built here. It cannot be cancelled, so only
            // removeDialog(100) in the handler closes it.
            case 100:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setTitle("InitDiag");
                mProgressDialog.setMessage("Initing test environment,\r\nplease wait... ");
                mProgressDialog.setCancelable(false);
                mProgressDialog.create();

                return mProgressDialog;

            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy.");
        super.onDestroy();
        // Runs after super.onDestroy; it stops replies and check results from reaching this
        // activity.
        mTm2.unregisterCallback(mTelephonyCallback);
        veldaZoManager.clearListener(this);
    }
    /**
     * Catch the key "Back" event and show the quit dialog
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown KEY=" + keyCode + ", event=" + event);
        // Back is consumed, and the quit dialog is given the check service.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RfToolkitUtils.showQuitDialogAndFinish(this, veldaZoManager);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the major SIM slot as the property value minus 1; for example, "2" gives slot 1. It
     * returns -99 while the radio capability is switching or when the property is empty. A
     * non-numeric property makes parseInt throw.
     */
    public int getMajorSimId() {
        boolean isSwitching = false;
        // event 2015 reports whether the radio capability is switching
        Bundle result = mTm2.requestForTelephonyEvent(0, 2015, null);
        if (result != null) {
            try {
                isSwitching = result.getBoolean("isCapability");
                Log.d(TAG, "getMajorSim isCapabilitySwitching:" + isSwitching);
            } catch (Exception e) {
                Log.d(TAG, "getMajorSim Exception e:" + e.toString());
            }
        }
        if (!isSwitching) {
            String currMajorSim = SystemProperties.get("persist.vendor.radio.simswitch", "");
            if (currMajorSim != null && !currMajorSim.equals("")) {
                Log.d(TAG, "[getMajorSim] currMajorSim-1: " + (Integer.parseInt(currMajorSim) - 1));
                return Integer.parseInt(currMajorSim) - 1;
            } else {
                Log.d(TAG, "[getMajorSim]: fail to get major SIM");
                return -99;
            }
        } else {
            Log.d(TAG, "[getMajorSim]: radio capability is switching");
            return -99;
        }
    }

    /**
     * Packs the strings as count plus string0..stringN, and adds the module only when it is not
     * null. It sends them as event 1001, whose reply reaches mTelephonyCallback. A null array
     * sends nothing, which stalls the chain.
     */
    public void invokeOemRilRequestStrings(int slotId, String[] strings, String module) {
        Log.d(TAG, "invokeOemRilRequestStrings()");
        if (strings == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("count", strings.length);
        for (int i = 0; i < strings.length; i++) {
            data.putString("string" + i, strings[i]);
        }

        if (module != null) {
            data.putString("module", module);
        }

        mTm2.requestForTelephonyEvent(slotId, 1001, data);
    }
}
