/*
 * Runs the front screen of an RF transmit aging test: it checks preconditions, initialises the
 * diagnostic helper, collects test settings from spinners and hands them to a sub-test activity.
 * onCreate builds the views, shows a warning dialog, loads supported band masks on a background
 * executor and starts the PreConditionCheckService thread with this activity as its listener.
 * After the user confirms, the service's results arrive through onResult, are posted to mHandler,
 * and drive the progress dialog, the diag init and the button states. The band and channel screens
 * return their choices through onActivityResult into shared fields, which startTest packs into the
 * intent for OplusRfToolkitAgingSubTestQcomExt. onDestroy turns transmitters off when the sub test
 * reported a key press, then deinitialises the helper.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.TestState;
import com.oplus.engineernetwork.rf.rftoolkit.RfToolkitSetLteChannel;

import app.veldazo.ConditionDetails;
import app.veldazo.ResultCallback;
import app.veldazo.RfToolkitUtils;

import rf.aging.KeepScreenOnActivity;
import rf.aging.PreConditionCheckService;
import rf.aging.RfAgingHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.FeatureFlags;

public class OplusRfToolkitAgingTestQcomExt extends KeepScreenOnActivity implements
        View.OnClickListener, ResultCallback {
    private static final String TAG = "OplusRfToolkitAgingTestQcomExt";
    /**
     * Millisecond values; getTimerMillis maps a position from 0 to 11 onto these twelve entries in
     * order.
     */
    private static final int TIMER_5S = 5000;
    private static final int TIMER_10S = 10000;
    private static final int TIMER_15S = 15000;
    private static final int TIMER_20S = 20000;
    private static final int TIMER_25S = 25000;
    private static final int TIMER_30S = 30000;
    private static final int TIMER_40S = 40000;
    private static final int TIMER_50S = 50000;
    private static final int TIMER_60S = 60000;
    private static final int TIMER_80S = 80000;
    private static final int TIMER_100S = 100000;
    private static final int TIMER_200S = 200000;
    /**
     * Unlike the millisecond constants above, these three are seconds; startTest multiplies
     * spinner positions by them.
     */
    private static final int TIMER_30_M = 1800;
    private static final int TIMER_3_M = 180;
    private static final int TIMER_10_S = 10;
    /**
     * Ids passed to showDialog and onCreateDialog; TIME_OUT is the only message code mHandler acts
     * on.
     */
    private static final int INIT_DIALOG_ID = 100;
    private static final int EXIT_DIALOG_ID = 101;
    private static final int TIME_OUT = 102;
    /**
     * Defaults for resource block start, count and bandwidth; onActivityResult case 2 falls back
     * to the same values when the channel screen omits them.
     */
    private int mStartRb = 24;
    private int mRbNumber = 1;
    private int mBandwidth = 2;
    private int mChannelSet = 0;
    private int mNrBandwidthPosition = 1;
    private int mUlChannel = 0;
    private int mDlChannel = 0;
    private int mLtePwr = 0;
    private int mWcdmaPwr = 0;
    private int mGsmLbPwr = 0;
    private int mGsmHbPwr = 0;
    private int mCdmaPwr = 0;
    private int mTdsPwr = 0;
    /**
     * Copied from the sub test's "keydown" result; a value above zero makes onDestroy switch every
     * radio's transmitter off.
     */
    private int mKeyDown = 0;
    /**
     * Starts true and only flips to false when helper.init fails, so onDestroy also deinitialises
     * when init was never attempted.
     */
    private boolean mInitOk = true;

    private int mBand = 0;
    /**
     * Band bitmasks from helper.getSupportBand; loadBands on the executor and startTest or
     * onActivityResult on the UI thread all write them.
     */
    private long mCombineBands = 0;
    private long mLteBands = 0;
    private long mLteHighBands = 0;
    private long mTdsBands = 0;
    private long mNr5gBands;
    private long mNr5gHighBands;
    private boolean mNrSupported = false;

    /**
     * Static, so each onCreate replaces the executor that an earlier instance created.
     */
    private static ExecutorService executor;
    private int mTestTimes;
    private int mTimerSeconds;
    private int mSleepTimer;
    private int mMargin;
    private int mNrBandwidth;

    private Spinner mTestSelSpinner;
    private Spinner mTestTimesSpinner;
    private Spinner mThresholdSpinner;
    private Spinner mSleepSpinner;
    private Button mBtnStart;
    private Button mBtnSet;
    private Button mBtnChannel;
    private ProgressDialog mProgressDialog;
    private PreConditionCheckService mController;
    private RfAgingHelper helper;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so listener
     * results are handled on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            ConditionDetails detail;
            switch (msg.what) {
                case TIME_OUT:
                    // The ConditionDetails passed in by onResult; mProgressDialog must already
                    // exist, which holds because startCheck is only called right after
                    // showDialog(INIT_DIALOG_ID).
                    detail = (ConditionDetails) msg.obj;
                    Log.d(TAG, "condition check detail = " + detail);
                    mProgressDialog.setMessage(detail.description);
                    // Action 0 covers the check sequence: quit with PASS ends it successfully,
                    // FAIL ends it with an error, and any other result only updates the progress
                    // text.
                    if (detail.action == 0) {
                        if ((detail.quit) && (detail.status == TestState.PASS)) {
                            // A failed diag init has already shown its own alert, so here only the
                            // buttons are disabled to stop a test from being started.
                            if (!initDiagClient()) {
                                mBtnStart.setEnabled(false);
                                mBtnSet.setEnabled(false);
                                mBtnChannel.setEnabled(false);
                            }
                            removeDialog(INIT_DIALOG_ID);
                            // When the device is not in high-temperature aging mode, a warning
                            // quit dialog is shown on top of the screen.
                            if (!RfToolkitUtils.isHighTempAging()) {
                                RfToolkitUtils.showQuitDialog(OplusRfToolkitAgingTestQcomExt.this,
                                        getString(R.string.label_WizardUI_hightemp_warning));
                            }
                            return;
                        }

                        // A failed precondition locks all three buttons; pressing OK also stops
                        // the controller thread.
                        if (detail.status == TestState.FAIL) {
                            removeDialog(INIT_DIALOG_ID);
                            mBtnStart.setEnabled(false);
                            mBtnSet.setEnabled(false);
                            mBtnChannel.setEnabled(false);
                            new AlertDialog.Builder(OplusRfToolkitAgingTestQcomExt.this)
                                    .setTitle(getResources().getString(R.string.title_tips))
                                    .setMessage(detail.description)
                                    .setPositiveButton(getResources().getString(R.string.button_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    mController.stopThread();
                                                }
                                            }).show();
                            return;
                        }
                    } else if (detail.quit) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Initialises the diag client through helper.init(3, mNrSupported); any negative return counts
     * as failure, with -3 selecting the offline message and every other negative code the FTM
     * failure message. Returns mInitOk, so once a call fails later calls still return false.
     */
    private boolean initDiagClient() {
        int ret;
        ret = helper.init(3, mNrSupported);
        if (0 > ret) {
            mInitOk = false;
            String message;
            if (ret == -3) {
                message = getResources().getString(R.string.offline_warning);
            } else {
                message = getResources().getString(R.string.init_ftm_failure);
            }
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_tips))
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.button_ok), null)
                    .show();
            Log.e(TAG, "VeldaZoDiagDciI init fail!");
        }

        return mInitOk;
    }

    /**
     * Runs on the executor from onCreate; queries type codes 4, 1, 2 and 5, logged as GWC, TDS,
     * LTE and LTE high, and types 6 and 7 for NR only when NR is supported.
     */
    private void loadBands() {
        mCombineBands = helper.getSupportBand((short) 4);
        Log.d(TAG, "get GWCBands band" + mCombineBands);
        mTdsBands = helper.getSupportBand((short) 1);
        Log.d(TAG, "get TdsBands band" + mTdsBands);
        mLteBands = helper.getSupportBand((short) 2);
        Log.d(TAG, "get mLteBands band" + mLteBands);
        mLteHighBands = helper.getSupportBand((short) 5);
        Log.d(TAG, "get mLteBands high band" + mLteHighBands);
        if (mNrSupported) {
            mNr5gBands = helper.getSupportBand((short) 6);
            Log.d(TAG, "get mNr5gBands band" + mNr5gBands);
            mNr5gHighBands = helper.getSupportBand((short) 7);
            Log.d(TAG, "get mNr5gHighBands high band" + mNr5gHighBands);
        }
    }

    /**
     * Maps a spinner position to one of the millisecond constants, for example position 1 to 10000
     * and position 11 to 200000; any other position, including -1, returns 0. startTest uses it to
     * turn mNrBandwidthPosition into mNrBandwidth.
     */
    private int getTimerMillis(int timerPostion) {
        int timer = 0;
        switch (timerPostion) {
            case 0:
                timer = TIMER_5S;
                break;
            case 1:
                timer = TIMER_10S;
                break;
            case 2:
                timer = TIMER_15S;
                break;
            case 3:
                timer = TIMER_20S;
                break;
            case 4:
                timer = TIMER_25S;
                break;
            case 5:
                timer = TIMER_30S;
                break;
            case 6:
                timer = TIMER_40S;
                break;
            case 7:
                timer = TIMER_50S;
                break;
            case 8:
                timer = TIMER_60S;
                break;
            case 9:
                timer = TIMER_80S;
                break;
            case 10:
                timer = TIMER_100S;
                break;
            case 11:
                timer = TIMER_200S;
                break;
            default:
                break;
        }
        return timer;
    }

    private void initViews() {
        setContentView(R.layout.activity_qcom_rftool_rf_tx_test);
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnSet = (Button) findViewById(R.id.btnSet);
        mBtnChannel = (Button) findViewById(R.id.btnCh);
        mBtnStart.setOnClickListener(this);
        mBtnSet.setOnClickListener(this);
        mBtnChannel.setOnClickListener(this);
        // init spinners
        mSleepSpinner = (Spinner) findViewById(R.id.sleep_sel_spinner);
        ArrayAdapter<CharSequence> sleepAdapter = ArrayAdapter.createFromResource(this,
                R.array.sleep_sel, android.R.layout.simple_spinner_item);
        sleepAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSleepSpinner.setAdapter(sleepAdapter);
        // Sleep position 1 becomes 180 seconds in startTest.
        mSleepSpinner.setSelection(1);

        mTestSelSpinner = (Spinner) findViewById(R.id.test_sel_spinner);
        ArrayAdapter<CharSequence> timerAdapter = ArrayAdapter.createFromResource(this,
                R.array.timer_sel, android.R.layout.simple_spinner_item);
        timerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTestSelSpinner.setAdapter(timerAdapter);
        // Test timer position 10 becomes 10 * 180 = 1800 seconds in startTest.
        mTestSelSpinner.setSelection(10);
        mTestTimesSpinner = (Spinner) findViewById(R.id.test_times);
        ArrayAdapter<CharSequence> timesAdapter = ArrayAdapter.createFromResource(this,
                R.array.times_sel, android.R.layout.simple_spinner_item);
        timesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTestTimesSpinner.setAdapter(timesAdapter);
        // Test times position 5 becomes 6 runs, because startTest adds one.
        mTestTimesSpinner.setSelection(5);
        mThresholdSpinner = (Spinner) findViewById(R.id.test_threshhold);
        ArrayAdapter<CharSequence> threshAdapter = ArrayAdapter.createFromResource(this,
                R.array.margin_sel, android.R.layout.simple_spinner_item);
        threshAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mThresholdSpinner.setAdapter(threshAdapter);
        mThresholdSpinner.setSelection(7);
    }

    /**
     * Not cancelable, so the user must choose: OK opens the init progress dialog and starts the
     * precondition check, Exit closes the activity. mController is assigned later in onCreate but
     * is set by the time either button can be pressed.
     */
    private void showStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.item_rf_toolkit_diaglog_title));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.item_rf_toolkit_diaglog_warning));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showDialog(INIT_DIALOG_ID);
                mController.startCheck();
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    private void startTest() {
        // Position 0 means 10 seconds and any other position n means n * 180 seconds, so position
        // 3 gives 540.
        mTimerSeconds = mTestSelSpinner.getSelectedItemPosition();
        if (mTimerSeconds == 0) {
            mTimerSeconds = TIMER_10_S;
        } else {
            mTimerSeconds = mTimerSeconds * TIMER_3_M;
        }
        // Positions count from zero, so the run count is position + 1.
        mTestTimes = mTestTimesSpinner.getSelectedItemPosition();
        mTestTimes = mTestTimes + 1;
        mMargin = mThresholdSpinner.getSelectedItemPosition();
        // Uses the position returned by the channel screen, defaulting to 1 and so giving 10000
        // until that screen has returned.
        mNrBandwidth = getTimerMillis(mNrBandwidthPosition);

        mSleepTimer = mSleepSpinner.getSelectedItemPosition();
        Log.e(TAG, "mSleepTimer" + mSleepTimer);

        // Position 0 gives 10 seconds, 1 gives 180, and n >= 2 gives (n - 1) * 1800, so position 3
        // gives 3600 seconds.
        if (mSleepTimer == 0) {
            mSleepTimer = TIMER_10_S;
        } else if (1 == mSleepTimer) {
            mSleepTimer = TIMER_3_M;
        } else {
            mSleepTimer = (mSleepTimer - 1) * TIMER_30_M;
        }
        Log.e(TAG, "mSleepTimer" + mSleepTimer);


        // These guards only fire when a spinner has no selection: getSelectedItemPosition returns
        // -1, so the timer becomes -180, the run count 0 and the margin -1.
        if (mTimerSeconds < TIMER_10_S) {
            Toast.makeText(this, R.string.text_rf_toolkit_timer_err, Toast.LENGTH_LONG).show();
            return;
        }
        if (mTestTimes <= 0) {
            Toast.makeText(this, "Please input the right parameter", Toast.LENGTH_LONG).show();
            return;
        }
        if (mMargin < 0) {
            Toast.makeText(this, "Please input the right parameter", Toast.LENGTH_LONG).show();
            return;
        }
        int num = 0;
        // retry loading bands while none are known yet
        while (mCombineBands == 0 && mTdsBands == 0 && mLteBands == 0 && mNr5gBands == 0
                && mNr5gHighBands == 0) {
            mCombineBands = helper.getSupportBand((short) 4);
            Log.d(TAG, "get GWCBands band" + mCombineBands);
            mTdsBands = helper.getSupportBand((short) 1);
            Log.d(TAG, "get TdsBands band" + mTdsBands);
            mLteBands = helper.getSupportBand((short) 2);
            Log.d(TAG, "get mLteBands band" + mLteBands);
            num++;
            if (num > 5) {
                Toast.makeText(this, "Get device support bands fail. Please try again.",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        // LTE high bands are filled in separately because the retry loop above does not query
        // them.
        if (mLteHighBands == 0) {
            mLteHighBands = helper.getSupportBand((short) 5);
            Log.d(TAG, "get mLteHighBands band" + mLteHighBands);
        }

        Intent intent = new Intent();
        intent.setClass(this, OplusRfToolkitAgingSubTestQcomExt.class);
        intent.putExtra("ltebands", mLteBands);
        intent.putExtra("ltehighbands", mLteHighBands);
        intent.putExtra("combinebands", mCombineBands);
        intent.putExtra("tdsbands", mTdsBands);

        intent.putExtra("testtimes", mTestTimes);
        intent.putExtra("testtimer", mTimerSeconds);
        intent.putExtra("sleeptimer", mSleepTimer);
        intent.putExtra("margin", mMargin);
        intent.putExtra("startrb", mStartRb);
        intent.putExtra("rbnumber", mRbNumber);
        intent.putExtra("bandwidth", mBandwidth);
        // If the uplink channel, downlink channel or band is still zero, the band sent becomes 100
        // while both channels are sent as they are.
        if (mUlChannel == 0 || mDlChannel == 0 || mBand == 0) {
            mBand = 100;
        }
        intent.putExtra("ulchannel", mUlChannel);
        intent.putExtra("dlchannel", mDlChannel);
        intent.putExtra("band", mBand);
        intent.putExtra("ltepwr", mLtePwr);
        intent.putExtra("wcdmapwr", mWcdmaPwr);
        intent.putExtra("gsmlbpwr", mGsmLbPwr);
        intent.putExtra("gsmhbpwr", mGsmHbPwr);
        intent.putExtra("cdmapwr", mCdmaPwr);
        intent.putExtra("tdspwr", mTdsPwr);
        intent.putExtra("channelset", mChannelSet);
        // NR extras are added only when NR is supported; mNrBandwidth is the millisecond value
        // derived in startTest.
        if (mNrSupported) {
            intent.putExtra("nrbw", mNrBandwidth);
            intent.putExtra("5gBands", mNr5gBands);
            Log.d(TAG, "put nr5g band" + mNr5gBands);
            intent.putExtra("5gHighBands", mNr5gHighBands);
            Log.d(TAG, "put nr5g high band" + mNr5gHighBands);
        }
        intent.putExtra("keydown", mKeyDown);
        // Request code 1 routes the sub test's result to the "keydown" branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onResult(ConditionDetails result) {
        mHandler.obtainMessage(TIME_OUT, result).sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg = "";
        Log.e(TAG, "onActivityResult:requestCode=" + requestCode);
        // Request codes come from onClick (0 for band select, 2 for channel) and startTest (1 for
        // the sub test). A null data intent throws on its first read and is caught, leaving the
        // fields unchanged.
        switch (requestCode) {
            case 0:
                try {
                    mLteBands = data.getLongExtra("ltebands", 0);
                    mLteHighBands = data.getLongExtra("ltehighbands", 0);
                    mCombineBands = data.getLongExtra("combinebands", 0);
                    mTdsBands = data.getLongExtra("tdsbands", 0);
                    if (mNrSupported) {
                        // The NR masks are updated only when NR is supported, which matches the
                        // extras that onClick sends to the band screen.
                        mNr5gBands = data.getLongExtra("nr5gbands", 0);
                        mNr5gHighBands = data.getLongExtra("nr5ghighbands", 0);
                    }
                    msg = "onActivityResult:mLteBands = " + mLteBands + "mGWCBands = "
                            + mCombineBands + "mTdsBands = " + mTdsBands + "mLteHighBands"
                            + mLteHighBands;
                    Log.e(TAG, msg);
                } catch (Exception e) {
                    Log.d(TAG, "Extra fail.");
                }
                break;
            case 1:
                try {
                    mKeyDown = data.getIntExtra("keydown", 0);
                    msg = "is click back key to exit mIsKeyDown = " + mKeyDown;
                    Log.e(TAG, msg);
                } catch (Exception e) {
                    Log.d(TAG, "Extra fail.");
                }
                break;
            case 2:
                try {
                    mUlChannel = data.getIntExtra("ulchannel", 0);
                    mDlChannel = data.getIntExtra("dlchannel", 0);
                    mBand = data.getIntExtra("band", 0);
                    mLtePwr = data.getIntExtra("ltepwr", 0);
                    mWcdmaPwr = data.getIntExtra("wcdmapwr", 0);
                    mGsmLbPwr = data.getIntExtra("gsmlbpwr", 0);
                    mGsmHbPwr = data.getIntExtra("gsmhbpwr", 0);
                    mCdmaPwr = data.getIntExtra("cdmapwr", 0);
                    mTdsPwr = data.getIntExtra("tdspwr", 0);
                    // The defaults match the fields' initial values, so a missing extra restores
                    // 24, 1 and 2 rather than zero.
                    mStartRb = data.getIntExtra("startrb", 24);
                    mRbNumber = data.getIntExtra("rbnumber", 1);
                    mBandwidth = data.getIntExtra("bandwidth", 2);
                    mChannelSet = data.getIntExtra("channelset", 0);
                    // Without this extra the position becomes 10, which getTimerMillis turns into
                    // 100000.
                    mNrBandwidthPosition = data.getIntExtra("nrbandwidthposition", 10);
                    long band;
                    // A zero NR band clears both NR masks; any other value reloads both masks from
                    // the helper, discarding what the band screen set.
                    if (mNrSupported) {
                        band = data.getIntExtra("nrband", 0);
                        mNr5gBands = ((band == 0) ? 0 : helper
                                .getSupportBand((short) 6));
                        mNr5gHighBands = ((band == 0) ? 0 : helper
                                .getSupportBand((short) 7));
                    }
                    msg = "onActivityResult:mLteUlChannel = " + mUlChannel
                            + "mLteDlChannel = " + mDlChannel
                            + "mBand = " + mBand;
                    Log.e(TAG, msg);
                    msg = "onActivityResult:ltepwr = " + mLtePwr
                            + "wcdmapwr = " + mWcdmaPwr
                            + "gsmlbpwr = " + mGsmLbPwr
                            + "gsmhbpwr = " + mGsmHbPwr
                            + "cdmapwr = " + mCdmaPwr
                            + "tdsbpwr = " + mTdsPwr
                            ;
                    Log.e(TAG, msg);
                } catch (Exception e) {
                    Log.d(TAG, "Extra fail.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // requestCode stays 0 for the band select screen; the channel screen sets it to 2 so each
        // result is handled by its own branch.
        Intent intent = new Intent();
        int requestCode = 0;
        switch (v.getId()) {
            // Start does not launch through the shared call below; startTest builds and sends its
            // own intent.
            case R.id.btnStart:
                startTest();
                return;
            case R.id.btnSet:
                intent.setClass(this, OplusRfToolkitBandSelectQcomExt.class);
                intent.putExtra("ltebands", mLteBands);
                intent.putExtra("ltehighbands", mLteHighBands);
                if (mNrSupported) {
                    intent.putExtra("nr5gbands", mNr5gBands);
                    intent.putExtra("nr5ghighbands", mNr5gHighBands);
                }
                intent.putExtra("combinebands", mCombineBands);
                intent.putExtra("tdsbands", mTdsBands);
                break;
            case R.id.btnCh:
                intent.setClass(this, RfToolkitSetLteChannel.class);
                intent.putExtra("ulchannel", mUlChannel);
                intent.putExtra("dlchannel", mDlChannel);
                intent.putExtra("band", mBand);
                if (mNrSupported) {
                    intent.putExtra("nrband", mNr5gBands);
                }
                requestCode = 2;
                break;
            default:
                // Clicks from any other view launch nothing.
                return;
        }
        startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper and NR flag are set before anything that reads them: initDiagClient,
        // loadBands and the NR branches in startTest and onClick.
        helper = RfAgingHelper.getInstance(this);
        mNrSupported = FeatureFlags.isNrSupported();
        initViews();
        showStartDialog();
        // Band loading runs off the UI thread so the screen and start dialog appear without
        // waiting for the diag queries.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadBands();
            }
        });
        mController = PreConditionCheckService.getInstance(this);
        // The listener is registered after the thread starts; results reach this activity only
        // through onResult.
        mController.startThread();
        mController.setListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateDialog...");
        switch (id) {
            case INIT_DIALOG_ID:
                // Created on the first showDialog(INIT_DIALOG_ID) from the start dialog; mHandler
                // later writes check progress into its message and removes it when the check ends.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setTitle("InitDiag");
                mProgressDialog.setMessage("Initing test environment,\r\nplease wait... ");
                mProgressDialog.setCancelable(false);
                mProgressDialog.create();
                return mProgressDialog;
            case EXIT_DIALOG_ID:
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Close")
                        .setMessage("Exiting test environment,please wait.")
                        .setCancelable(false)
                        .create();
                // Counts down 10 seconds in 1-second ticks and shows the remaining whole seconds,
                // for example 9500 ms shows 9. When it finishes it cancels the dialog and finishes
                // the activity.
                CountDownTimer timer = new CountDownTimer(10000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        alertDialog.setMessage("Wait for exit test environment: "
                                + millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        alertDialog.cancel();
                        finish();
                    }
                };
                timer.start();
                return alertDialog;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy.");
        // Set from the sub test's result; each radio's TxOn call is made with fixed arguments, and
        // only the LTE call uses the current bandwidth and RB settings.
        if (mKeyDown > 0) {
            helper.lteSetTxOn(1, mBandwidth, 18575, 575, (short) 1, false, 1, mStartRb, mRbNumber);
            helper.wcdmaSetTxOn(1, 9750, 10700, (short) 1, false, 1);
            helper.gsmSetTxOn(1, 192, 1, false, 1);
            helper.cdmaSetTxOn(1, 384, (short) 1, false, 1);
            helper.tdscdmaSetTxOn(1, 10081, (short) 1, false, 1);
            Log.e(TAG, "Stop Tx finish.");
        }

        // Deinitialises with the same client type 3 that initDiagClient passed to helper.init.
        if (mInitOk) {
            Log.e(TAG, "Deinit.");
            helper.deinit(3);
        }
        // Detaches this activity so the controller's later results are not delivered to it.
        mController.clearListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown KEY=" + keyCode + ", event=" + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always goes through the shared quit dialog with the controller, and
                // returning true keeps the default back handling from running.
                RfToolkitUtils.showQuitDialogAndFinish(this, mController);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
