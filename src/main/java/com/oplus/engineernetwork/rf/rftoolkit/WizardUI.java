/*
 * Runs an RF test wizard as an Activity, driven by a chain of messages on messageHandler. onCreate
 * gets the singleton helpers, starts the precondition checker thread and queues
 * INIT_PHONE_SETTINGS. The flow then runs as follows: INIT_PHONE_SETTINGS starts the precondition
 * check, directly in service mode or after the welcome dialog otherwise. The check reports through
 * onResult as CHECK_CONDITION_FINISHED. A passing check starts aging, whose reply MSG_INIT_RF
 * leads to BAND_CAPS_READY and then PA_READY, which launches TestUI in service mode. The band
 * fields are shared with BandSelectUI (request 0) and TestUI (request 1); buildOutcome classifies
 * TestUI's measurements and finishWithResult maps the outcome to an activity result code. In CLSS
 * mode, pa_start and pa_end marker files bracket the run.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.veldazo.BandCapService;
import app.veldazo.ChannelMeasurement;
import app.veldazo.ConditionDetails;
import app.veldazo.FtmManager;
import app.veldazo.OlcTracker;
import app.veldazo.PaInstanceManager;
import app.veldazo.PaStampManager;
import app.veldazo.PreConditionChecker;
import app.veldazo.ResultCallback;
import app.veldazo.RfLogger;
import app.veldazo.RfToolkitUtils;
import app.veldazo.TestCaseManager;

import radio.util.NetworkType;

import app.engineer.telephony.EngineerStsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WizardUI extends Activity
        implements View.OnClickListener, ResultCallback  {
    private static final String TAG = "WizardUI";
    /**
     * Dialog id used by showDialog and removeDialog; onCreateDialog builds the progress dialog for
     * it.
     */
    private static final int DLG_INIT_RF = 100;
    /**
     * Message codes handled by messageHandler; MSG_INIT_RF, BAND_CAPS_READY and PA_READY form a
     * chain in which each step sends the next.
     */
    private static final int CHECK_CONDITION_FINISHED = 1005;
    private static final int INIT_PHONE_SETTINGS = 1006;
    private static final int MSG_INIT_RF = 1014;
    private static final int BAND_CAPS_READY = 1020;
    private static final int COMPLETE = 1021;
    private static final int PA_READY = 1022;
    /**
     * Marker file names used only in CLSS mode: pa_start is written when the check starts, and
     * finishWithResult deletes it and writes pa_end with the outcome JSON.
     */
    private static final String PA_START_MARKER = "pa_start";
    private static final String PA_END_MARKER = "pa_end";
    /*
     * RF Bands
     */
    private long wcdmaBands = 0;
    /**
     * Band values are filled from BandCapService on BAND_CAPS_READY, may be replaced by what
     * BandSelectUI returns under request 0, and are sent to both activities as long extras; zero
     * remains until a value is read.
     */
    private long gsmBands = 0;
    private long cdmaBands = 0;
    private long lteBands = 0;
    private long lteHighBands = 0;
    private long tdsBands = 0;
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;
    /*
     * Test plan parameters
     */
    private TestMode wizardMode;
    /**
     * Loop count, per-channel transmit time and sleep between loops come from the spinners in
     * launchTestUI; resetTestCounts sets all three to 1 in service mode after validation.
     */
    private int loops;
    private int sleepTimer;
    private int transmitTimer;
    /**
     * Set only by TemperatureListener; initViews checks the ordinary radio button after attaching
     * the listener, so this holds ORDINARY before any launch.
     */
    private PriorityLevel temperatureMode;
    /*
     * Callback handler
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                case MSG_INIT_RF:
                    // The code returned by startAging is only logged; the band capabilities are
                    // requested whatever it is, by handing BAND_CAPS_READY to bandCapsProvider.
                    int code = msg.getData().getInt("result");
                    Log.d(TAG, "handleMessage set rf path result:" + code);
                    Message message = obtainMessage(BAND_CAPS_READY);
                    bandCapsProvider.dispatchMessage(message);
                    break;

                // band caps return
                case BAND_CAPS_READY:
                    // Copies each network type's band value into the fields, closes the init
                    // progress dialog, and then asks paStamp to answer with PA_READY for the
                    // current mode.
                    RfLogger.logDebug(TAG,"all band caps are ready.");
                    gsmBands = bandCapsProvider.getBandFrequency(NetworkType.GSM);
                    wcdmaBands = bandCapsProvider.getBandFrequency(NetworkType.WCDMA);
                    cdmaBands = bandCapsProvider.getBandFrequency(NetworkType.CDMA);
                    lteBands = bandCapsProvider.getBandFrequency(NetworkType.LTE);
                    lteHighBands = bandCapsProvider.getBandFrequency(NetworkType.LTE_High);
                    tdsBands = bandCapsProvider.getBandFrequency(NetworkType.TDSCDMA);
                    nr5gBands = bandCapsProvider.getBandFrequency(NetworkType.SUB6);
                    nr5gHighBands = bandCapsProvider.getBandFrequency(NetworkType.NR5G_High);
                    removeDialog(DLG_INIT_RF);
                    paStamp.dispatchWithMode(obtainMessage(PA_READY), wizardMode);
                    break;
                case PA_READY:
                    Log.d(TAG, "PA stamp is ready.");
                    // In service mode the test starts with no user input, using the spinner
                    // defaults set in initViews. In other modes the user presses Start, and
                    // RfToolkitUtils.showQuitDialog is called with the high-temperature warning
                    // when high-temperature aging is off.
                    if (RfToolkitUtils.isServiceMode(wizardMode)) {
                        launchTestUI();
                    } else {
                        if (!RfToolkitUtils.isHighTempAging()){
                            RfToolkitUtils.showQuitDialog(WizardUI.this, getString(R.string.label_WizardUI_hightemp_warning));
                        }
                    }
                    break;
                case COMPLETE:
                    // obj carries the TestOutcome; the bypass path below sends this message after
                    // a delay.
                    TestOutcome resultReport = (TestOutcome)msg.obj;
                    finishWithResult(resultReport);
                    break;
                case CHECK_CONDITION_FINISHED:
                    // With action 0, a PASS that also sets quit starts aging, and a FAIL is stored
                    // in checkResult so that finishWithResult reports its error number. An
                    // action-0 PASS without quit only updates the dialog text. Any other action
                    // finishes the activity when quit is set or the status is FAIL.
                    final ConditionDetails result = (ConditionDetails) msg.obj;
                    Log.d(TAG, "condition check detail = " + result);
                    // initDialog stays null until showDialog(DLG_INIT_RF) first calls
                    // onCreateDialog.
                    if (initDialog != null) {
                        initDialog.setMessage(result.description);
                    }
                    if (result.action == 0) {
                        if (result.quit && result.status == TestState.PASS) {
                            rfPathSetter.startAging(messageHandler.obtainMessage(MSG_INIT_RF));
                        } else if (result.status == TestState.FAIL) {
                            checkResult = result;
                            removeDialog(DLG_INIT_RF);
                            // Disable command buttons
                            startButton.setEnabled(false);
                            setButton.setEnabled(false);
                            Log.e(TAG, "precondition check fail:" + result.description);
                            // Diagnostic mode starts recovery at once; other modes wait until the
                            // user confirms the alert.
                            if (RfToolkitUtils.isDiagnosticMode(wizardMode)) {
                                testController.startRecovery();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(WizardUI.this);
                                builder.setTitle(getResources().getString(R.string.title_tips));
                                builder.setMessage(result.description);
                                builder.setPositiveButton(getResources().getString(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            testController.startRecovery();
                                        }
                                    }).show();
                            }
                        }
                    } else {
                        if (result.quit || result.status == TestState.FAIL) {
                            // lowBattery and exception come from the last TestUI result. Before
                            // any run both are false, so the outcome is built from the
                            // TestCaseManager's measurements.
                            finishWithResult(buildOutcome(lowBattery, exception));
                        }
                    }
                    break;
                case INIT_PHONE_SETTINGS:
                    // Delivered after onCreate hands this message to testStamp.enqueueMessage.
                    testController.initTargets(wizardMode);
                    if (RfToolkitUtils.isServiceMode(wizardMode)) {
                        boolean bypass = testStamp.isSupported(RfOperation.BYPASS_TEST);
                        Log.d(TAG, "bypass feature = " + bypass);
                        // When bypass is supported no check runs: PASS is shown and COMPLETE is
                        // sent 1500 ms later, leaving the result on screen that long before the
                        // activity finishes.
                        if (bypass) {
                            TestOutcome bypassResult = new TestOutcome();
                            bypassResult.state = ResultState.PASS;
                            postResult("Test Result: " + bypassResult.describeState(WizardUI.this) + "<br/>");
                            // send delay
                            Message tm = obtainMessage(COMPLETE, bypassResult);
                            sendMessageDelayed(tm, 1500);
                        } else {
                            startPreconditionCheck();
                            if (wizardMode == TestMode.CLSS) {
                                // create 'pa_start' marker
                                RfToolkitUtils.writeFile(WizardUI.this, PA_START_MARKER, "start");
                                RfToolkitUtils.deleteFile(WizardUI.this, PA_END_MARKER);
                            }
                        }
                    } else {
                        // The welcome dialog's OK button starts the precondition check and its
                        // Cancel button finishes the activity.
                        showWelcomeDialog();
                    }
                    break;
                default:
                    Log.d(TAG, "handleMessage invalid what event!");
                    break;
            }
        }
    };
    private Button setButton;
    private Button startButton;
    private Button cancelButton;
    private Spinner sleepSpinner;
    private Spinner timesSpinner;
    private Spinner testSpinner;
    private TextView resultView;
    private RadioGroup temperatureGroup;
    /**
     * Created by onCreateDialog and reused by the framework on later showDialog calls for the same
     * id.
     */
    private ProgressDialog initDialog;
    /*
     * Test OutCome: PASS, FAIL, or EXCEPTION
     */
    private boolean lowBattery;
    private boolean exception;

    private TestCaseManager testStamp;
    /**
     * Non-null only after a failed precondition check, and it then takes priority over any test
     * outcome in finishWithResult.
     */
    private ConditionDetails checkResult;
    /**
     * Shows the progress dialog before starting the check so that CHECK_CONDITION_FINISHED can
     * replace its message; the checker answers through onResult.
     */
    private void startPreconditionCheck() {
        RfLogger.logDebug(TAG,"Start preconditions check ...");
        showDialog(DLG_INIT_RF);
        testController.startCheck();
    }


    /**
     * Result codes are 1 for pass, 2 for a test failure with the summary as PHENOMENON, and 3 with
     * a PHENOMENON error number for precondition failures, low battery and exceptions. One
     * checkResult error number gives 1 instead when paStamp has no data. With a null outcome and
     * no checkResult, or an UNKNOWN state, no result is set before finishing.
     */
    private void finishWithResult(TestOutcome outcome) {
        OlcTracker.getInstance().requestRaise();
        if (wizardMode == TestMode.CLSS) {
            RfToolkitUtils.deleteFile(WizardUI.this, PA_START_MARKER);
            RfToolkitUtils.writeFile(WizardUI.this, PA_END_MARKER, outcome != null ? outcome.toJson().toString() : "");
        }
        Intent data = new Intent();
        if (checkResult != null) {
            if ("t05050105".equals(checkResult.errorNo) && !paStamp.hasData()) {
                setResult(1);
            } else {
                data.putExtra("PHENOMENON", checkResult.errorNo);
                setResult(3, data);
            }
        } else if (outcome != null) {
            if (outcome.state == ResultState.PASS) {
                setResult(1);
            } else if(outcome.state == ResultState.LOWBAT) {
                data.putExtra("PHENOMENON", "t05050107");
                setResult(3, data);
            } else if(outcome.state == ResultState.EXCEPTION) {
                data.putExtra("PHENOMENON", "t05050106");
                setResult(3, data);
            } else if(outcome.state == ResultState.FAIL) {
                data.putExtra("PHENOMENON", outcome.summary);
                setResult(2, data);
            }
        }
        this.finish();
    }

    /**
     * Returns the first run of digits in text, e.g. "30s" gives 30 and "sleep 5 min" gives 5;
     * returns -1 when there is no digit. A run too large for int throws NumberFormatException.
     */
    private static int parseFirstInt(String text) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group());
        }
        return -1;
    }

    /**
     * Low battery takes priority over exception. Otherwise each measurement is sorted by its
     * overall result, and only failed or error cases whose band paStamp.isBandOk accepts count.
     * In-stamp failures give FAIL and otherwise in-stamp errors give EXCEPTION, each with
     * ';'-joined descriptions, e.g. descriptions "A" and "B" give "A;B". With neither, the outcome
     * is PASS, even when there are no measurements at all.
     */
    private TestOutcome buildOutcome(boolean lowBattery, boolean exception) {
        TestOutcome result = new TestOutcome();
        String summary;
        if (lowBattery) {
            summary = "low battery.";
            result.state = ResultState.LOWBAT;
        } else if (exception) {
            result.state = ResultState.EXCEPTION;
            summary = "";
        } else {
            Iterator<ChannelMeasurement> iter = TestCaseManager.getInstance(this).iterator();
            List<ChannelMeasurement> passing = new ArrayList<>();
            List<ChannelMeasurement> failed = new ArrayList<>();
            List<ChannelMeasurement> failedInStamp = new ArrayList<>();
            List<ChannelMeasurement> error = new ArrayList<>();
            List<ChannelMeasurement> errorInStamp = new ArrayList<>();
            List<ChannelMeasurement> unknown = new ArrayList<>();
            while (iter.hasNext()) {
                ChannelMeasurement mc = iter.next();
                switch (mc.getOverallResult()) {
                    case PASS:
                        passing.add(mc);
                        break;
                    case FAIL:
                        failed.add(mc);
                        break;
                    case EXPECTION:
                        error.add(mc);
                        break;
                    case UNKNOWN:
                        unknown.add(mc);
                        break;
                }
            }
            // passing and unknown are collected only for this log line.
            Log.d(TAG, "passing=" + passing.size() + ", failed=" + failed.size() + ", error=" + error.size() + ", unknown=" + unknown.size() + ", total=" + TestCaseManager.getInstance(this).getTestCaseCount());
            for (ChannelMeasurement mc : failed) {
                if (paStamp.isBandOk(mc.getBand())) {
                    failedInStamp.add(mc);
                    Log.d(TAG, "find failed case " + mc.getBand() + " in stamp.");
                }
            }
            for (ChannelMeasurement mc : error) {
            	if (paStamp.isBandOk(mc.getBand())) {
                    errorInStamp.add(mc);
                    Log.d(TAG, "find error case " + mc.getBand() + " in stamp.");
                }
            }
            if (failedInStamp.size() > 0) {
                result.state = ResultState.FAIL;
                List<String> phenomenon = new ArrayList<>();
                for (ChannelMeasurement mc : failedInStamp) {
                    phenomenon.add(mc.getDescription());
                }
                summary = String.join(";", phenomenon);
            } else if (errorInStamp.size() > 0) {
                result.state = ResultState.EXCEPTION;
                List<String> phenomenon = new ArrayList<>();
                for (ChannelMeasurement mc : errorInStamp) {
                    phenomenon.add(mc.getDescription());
                }
                summary = String.join(";", phenomenon);
            } else {
                // PASS returns early; summary stays null unless the manager holds no test cases.
                if (TestCaseManager.getInstance(this).getTestCaseCount() == 0) {
                    summary = "No test cases.";
                    result.summary = summary;
                }
                result.state = ResultState.PASS;
                return result;
            }
        }
        result.summary = summary;
        return result;
    }

    private void initViews() {
        setContentView(R.layout.activity_rftool_wizard);
        startButton = (Button) findViewById(R.id.btnStart);
        setButton = (Button) findViewById(R.id.btnSet);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        startButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sleepSpinner = (Spinner) findViewById(R.id.sleep_sel_spinner);
        ArrayAdapter<CharSequence> sleepAdapter = ArrayAdapter.createFromResource(this, R.array.sleep_sel, android.R.layout.simple_spinner_item);
        sleepAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sleepSpinner.setAdapter(sleepAdapter);
        testSpinner = (Spinner) findViewById(R.id.test_sel_spinner);
        ArrayAdapter<CharSequence> timers = ArrayAdapter.createFromResource(this, R.array.timer_sel, android.R.layout.simple_spinner_item);
        timers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        testSpinner.setAdapter(timers);
        // With timesSpinner at position 4 below, launchTestUI computes 5 loops because it adds 1
        // to the position.
        testSpinner.setSelection(10); //selection default timer via spin
        timesSpinner = (Spinner) findViewById(R.id.test_times);
        ArrayAdapter<CharSequence> times = ArrayAdapter.createFromResource(this, R.array.times_sel, android.R.layout.simple_spinner_item);
        times.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timesSpinner.setAdapter(times);
        timesSpinner.setSelection(4); //selection default loops via spin
        resultView = (TextView) findViewById(R.id.resultShow);
        // Service mode hides the plan parameters and disables both buttons, since PA_READY starts
        // the run itself; other modes hide the result view instead.
        if (RfToolkitUtils.isServiceMode(wizardMode)) {
            findViewById(R.id.test_plan_paramters).setVisibility(View.GONE);
            startButton.setEnabled(false);
            setButton.setEnabled(false);
        } else {
            resultView.setVisibility(View.GONE);
        }
        temperatureGroup = findViewById(R.id.temperature_mode);
        temperatureGroup.setOnCheckedChangeListener(new TemperatureListener());
        RadioButton rb = findViewById(R.id.ordinary_temperature_rb);
        // Checking this after setOnCheckedChangeListener fires TemperatureListener, which sets
        // temperatureMode; launchTestUI later calls ordinal() on it.
        rb.setChecked(true);
    }

    private void displayResult(String text) {
        // Spaces become &nbsp; before coloring because the inserted font tags contain a space that
        // must stay intact. Callers mark line breaks with <br/>.
        text = text.replaceAll(" ", "&nbsp;");
        text = text.replaceAll("FAIL", "<font color='#FF0000'>FAIL</font>");
        text = text.replaceAll("PASS", "<font color='#00EC00'>PASS</font>");
        resultView.setText(Html.fromHtml(text));
    }

    /**
     * Only service mode is changed, and the values are overwritten after launchTestUI has
     * validated the spinner choices.
     */
    private void resetTestCounts(TestMode mode) {
        if (RfToolkitUtils.isServiceMode(mode)) {
            loops = 1;
            sleepTimer = 1;
            transmitTimer = 1;
        }
    }

    /**
     * Singletons obtained in onCreate; testController also delivers check results back through
     * onResult.
     */
    private PreConditionChecker testController;
    private PaStampManager paStamp;
    private FtmManager rfPathSetter;
    private BandCapService bandCapsProvider;

    private void showWelcomeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so only the two buttons can close the dialog.
        builder.setCancelable(false);//this dialog can not be canceled.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_dialog_rftoolkit_wizardui_welcome,null);
        Button btnOk = view.findViewById(R.id.dialog_btn_ok);
        Button btnCancel = view.findViewById(R.id.dialog_btn_cancel);
        TextView tip_1_Text = view.findViewById(R.id.welcome_tip1);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The custom view replaces the window content after show(), because the dialog installs
        // its own layout when it is first shown.
        dialog.getWindow().setContentView(view);

        tip_1_Text.setText("1. " + getString(R.string.item_rf_toolkit_diaglog_warning));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startPreconditionCheck();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void postResult(String text) {
        // Posting lets callers change resultView from any thread, since the change runs on the
        // handler's thread.
        messageHandler.post(() -> displayResult(text));
    }

    private void launchTestUI() {
        // A transmit time under 10, including -1 when the item has no digit, shows a toast and
        // aborts. A sleep time of -1 falls back to 10. For example, items "20" and "5" with
        // position 4 give transmitTimer 20, sleepTimer 5 and 5 loops.
        transmitTimer = parseFirstInt(testSpinner.getSelectedItem().toString());
        sleepTimer = parseFirstInt(sleepSpinner.getSelectedItem().toString());
        loops = timesSpinner.getSelectedItemPosition();
        loops += 1;
        if (transmitTimer < 10) {
            Toast.makeText(this, R.string.text_rf_toolkit_timer_err, Toast.LENGTH_LONG).show();
            return;
        }
        if (loops <= 0) {
            Toast.makeText(this, "Please input the right parameter", Toast.LENGTH_LONG).show();
            return;
        }
        if (sleepTimer < 0) {
            sleepTimer = 10;
        }
        resetTestCounts(wizardMode);
        Intent intent = new Intent();
        intent.setClass(WizardUI.this, TestUI.class);
        intent.putExtra("ltebands", lteBands);
        intent.putExtra("ltehighbands", lteHighBands);
        intent.putExtra("gsmbands", gsmBands);
        intent.putExtra("wcdmabands", wcdmaBands);
        intent.putExtra("cdmabands", cdmaBands);
        intent.putExtra("tdsbands", tdsBands);
        intent.putExtra("testtimes", loops);
        intent.putExtra("testtimer", transmitTimer);
        intent.putExtra("sleeptimer", sleepTimer);
        intent.putExtra("5gBands",nr5gBands);
        intent.putExtra("5gHighBands",nr5gHighBands);

        // Mode and temperature travel as enum ordinals, so the receiver must map them back with
        // the same enum order.
        intent.putExtra("WizardMode", wizardMode.ordinal());
        intent.putExtra("TempMode", temperatureMode.ordinal());
        RfLogger.logDebug(TAG,"start TestUI with paramters: mode=" + wizardMode + ", transmitPerChan=" + transmitTimer + ", sleepBetloop=" + sleepTimer + ", loops=" + loops + ", temp=" + temperatureMode );
        // Request code 1 returns to onActivityResult case 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onResult(ConditionDetails result) {
        messageHandler.obtainMessage(CHECK_CONDITION_FINISHED, result).sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult:requestCode=" + requestCode + " data=" + data);
        switch (requestCode) {
            case 0:
                if (data != null) {
                    lteBands = data.getLongExtra("ltebands", 0);
                    lteHighBands= data.getLongExtra("ltehighbands", 0);
                    wcdmaBands = data.getLongExtra("wcdmabands", 0);
                    gsmBands = data.getLongExtra("gsmbands", 0);
                    cdmaBands = data.getLongExtra("cdmabands", 0);
                    tdsBands = data.getLongExtra("tdsbands", 0);
                    nr5gBands = data.getLongExtra("nr5gbands",0);
                    nr5gHighBands = data.getLongExtra("nr5ghighbands",0);
                }
                Log.e(TAG, "onActivityResult:mLteBands = " + lteBands + ", mWcdmaBands = " + wcdmaBands + ", mGsmBands=" + gsmBands + ", mCdmaBands="+cdmaBands+",mTdsBands = " + tdsBands +"mLteHighBands"+lteHighBands);
                break;
            case 1:
                lowBattery = false;
                exception = false;
                if (data != null) {
                    lowBattery = data.getBooleanExtra("low_battery", false);
                    exception = data.getBooleanExtra("timeout", false) || data.getBooleanExtra("rebooterr", false);
                } else {
                    exception = true;
                }
                TestOutcome report = buildOutcome(lowBattery, exception);
                Log.d(TAG, "low battery:" + lowBattery + ", isException:" + exception);
                if (RfToolkitUtils.isServiceMode(wizardMode)) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("Test Result: " + report.describeState(this) + "<br/>");
                    // LOWBAT's summary is "low battery." and EXCEPTION's is empty, so the
                    // exception line may end right after "Exception: ".
                    if (report.state == ResultState.EXCEPTION || report.state == ResultState.LOWBAT) {
                        buf.append("Exception: " + report.summary + "<br/>");
                    } else if (report.state == ResultState.FAIL) {
                        buf.append("Failure: " + report.summary + "<br/>");
                    }
                    postResult(buf.toString());
                    if (RfToolkitUtils.isDiagnosticMode(wizardMode)) {
                        testController.startRecovery();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent selectBand;
        int btnId = v.getId();
        switch (btnId) {
            case R.id.btnStart:
                launchTestUI();
                break;
            case R.id.btnSet:
                selectBand = new Intent();
                selectBand.setClass(WizardUI.this, BandSelectUI.class);
                selectBand.putExtra("ltebands", lteBands);
                selectBand.putExtra("ltehighbands", lteHighBands);
                selectBand.putExtra("nr5gbands",nr5gBands);
                selectBand.putExtra("nr5ghighbands",nr5gHighBands);
                selectBand.putExtra("gsmbands", gsmBands);
                selectBand.putExtra("wcdmabands", wcdmaBands);
                selectBand.putExtra("cdmabands", cdmaBands);
                selectBand.putExtra("tdsbands", tdsBands);
                startActivityForResult(selectBand, 0);
                break;
            case R.id.btnCancel:
                RfToolkitUtils.showQuitDialogAndFinish(WizardUI.this, testController);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testStamp = TestCaseManager.getInstance(this);
        wizardMode = TestMode.fromIndex(getIntent().getIntExtra("WizardMode", TestMode.QtTest.ordinal()));
        Log.e(TAG, "onCreate with mode = " + wizardMode);
        // Keeps the screen on for the whole wizard, which can run long tests.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rfPathSetter = FtmManager.getInstance(this);
        paStamp = PaStampManager.getInstance(this);
        checkResult = null;
        bandCapsProvider = BandCapService.getInstance(this);
        PaInstanceManager.getInstance(this);
        testController = PreConditionChecker.getInstance(this);
        testController.startThread();
        testController.setListener(this);
        initViews();
        if (wizardMode == TestMode.Diagnostic) {
            OlcTracker.getInstance().start();
        }
        testStamp.setMode(wizardMode);
        testStamp.enqueueMessage(messageHandler.obtainMessage(INIT_PHONE_SETTINGS));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateDialog...");

        switch (id) {
            case DLG_INIT_RF:
                initDialog = new ProgressDialog(this);
                initDialog.setTitle("InitDiag");
                initDialog.setMessage("Initing test environment,\r\nplease wait... ");
                initDialog.setCancelable(false);
                initDialog.create();
                return initDialog;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        testController.clearListener(this);
        testController.stopThread();
        if (wizardMode == TestMode.Diagnostic) {
            OlcTracker.getInstance().stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown KEY=" + keyCode + ", event=" + event);
        // Back goes through the quit dialog instead of finishing at once, and returning true
        // consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            RfToolkitUtils.showQuitDialogAndFinish(WizardUI.this, testController);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
        // Paired with onResume, which sets mode 2 while the activity is in the foreground; mode 0
        // is set on leaving.
        RfToolkitUtils.setKeyLockMode(TAG, getApplicationContext(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RfToolkitUtils.setKeyLockMode(TAG, getApplicationContext(), 2);
    }

    /**
     * An unknown id is logged and leaves temperatureMode unchanged.
     */
    private class TemperatureListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.high_temperature_rb:
                    Log.d(TAG, "high temp checked.");
                    temperatureMode = PriorityLevel.HIGH;
                    break;
                case R.id.low_temperature_rb:
                    Log.d(TAG, "low temp checked.");
                    temperatureMode = PriorityLevel.LOW;
                    break;
                case R.id.ordinary_temperature_rb:
                    Log.d(TAG, "ordinary temp checked.");
                    temperatureMode = PriorityLevel.ORDINARY;
                    break;
                default:
                    Log.e(TAG, "error id!!!");
            }
        }
    }

    /**
     * Carries the state and summary from buildOutcome or the bypass path; summary may be null for
     * PASS.
     */
    static class TestOutcome {
        public ResultState state;
        public String summary;

        /**
         * state must be set before calling, because switching on null throws NullPointerException.
         * EXCEPTION and LOWBAT share one localized label.
         */
        public String describeState(Context context) {
            String stateDesc;
            switch (state) {
                case PASS:
                    stateDesc = "PASS";
                    break;
                case FAIL:
                    stateDesc = "FAIL";
                    break;
                case EXCEPTION:
                case LOWBAT:
                    stateDesc = context.getResources().getString(R.string.label_wizarUI_exception_note);
                    break;
                case UNKNOWN:
                default:
                    stateDesc = "UNKNOWN";
                    break;
            }
            return stateDesc;
        }

        /**
         * A JSONException is ignored, so the object may lack the keys that come after the failing
         * put; setSimPower is read for subscription id -1.
         */
        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("state", state);
                obj.put("summary", summary);
                obj.put("setSimPower", EngineerStsManager.getInstanceBySubId(-1).supportsSetSimPower());
            } catch (JSONException e) {
                // swallow it
            }
            return obj;
        }
    }

    /**
     * finishWithResult maps PASS to result 1, FAIL to 2, and EXCEPTION and LOWBAT to 3; UNKNOWN
     * sets no result.
     */
    public enum ResultState {
        PASS,
        FAIL,
        EXCEPTION,
        LOWBAT,
        UNKNOWN
    }

}
