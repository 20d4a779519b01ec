/*
 * Runs an automatic RF path test over every band the modem reports, and lets the user leave by
 * holding volume up and volume down together. onCreate fetches support masks and builds a list of
 * VeldaZoItem, and the items run one at a time on a single background executor. runTestItem checks
 * one item, then a delayed message 103 records its line and moves on, or message 104 retries it.
 * Progress lives only in the items' tested flags, since the next item is always the first untested
 * one in list order. The running flag stops queued work once exit is requested, and result lines
 * are rendered into a scrolling text view on the main thread.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.veldazo.RfToolkitUtils;

import rf.aging.KeepScreenOnActivity;
import rf.aging.RfAgingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.FeatureFlags;
import util.SystemPropertyUtil;

import app.radio.info.VeldaZoItem;

public class OplusRfToolkitPathTest extends KeepScreenOnActivity implements View.OnClickListener {

    /**
     * Read once per process; nr5gFlag1 gates both fetching the NR masks and adding NR items, and
     * the other flags are passed through to the helper.
     */
    private static final boolean nr5gFlag1 = FeatureFlags.isNrSupported();
    private static final boolean nr5gFlag2 = FeatureFlags.isNr5gFirstOptionEnabled();
    private static final boolean lteFlag = FeatureFlags.isLteOptionEnabled();
    private static final boolean nr5gFlag3 = FeatureFlags.isNr5gSecondOptionEnabled();
    /**
     * Passed as the extra argument for items of type 2.
     */
    private int netTypeTwoIndex = 2;
    private int nr5gIndex = 1;
    private int ltePowerParam = 0;
    private int gwcPowerParam = 0;
    private int gwcParamA = 0;
    private int gwcParamB = 0;
    private int testMode;
    private int wParam = 0;
    private int tdsParam = 0;
    private int lteSubParamA;
    private int lteParamB = 0;
    private int lteSubParamB;
    /**
     * Cleared only when the user asks to exit mid-test; every queued step checks it before
     * touching the items.
     */
    private boolean running = true;
    private TextView resultView;
    private ScrollView resultScroller;
    /**
     * Both volume flags must be true at once to trigger exit; onKeyUp clears them.
     */
    private boolean volumeDownHeld = false;
    private boolean volumeUpHeld = false;
    private RfAgingHelper rfService;
    private List<VeldaZoItem> testItems = new ArrayList<>();
    private long gwcBands = 0;
    private long lteBands = 0;
    private long lteHighBands = 0;
    private long tdsBands = 0;
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;
    /**
     * Line for the item just checked, set by runTestItem and appended when message 103 is handled.
     */
    private String resultText = "";

    // 103: record the current result and run the next item; 104: retry the current item
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("OplusRfToolkitPathTest", "handleMessage msg:" + msg.what);
            switch (msg.what) {
                case 103:
                    // Dropping any other pending 103 records one item's result only once. The work
                    // moves to the executor so the blocking check and its sleep stay off the main
                    // thread and run in order with the other steps.
                    handler.removeMessages(103);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (running) {
                                handleTestResult();
                            }
                            if (running) {
                                runNextItem();
                            }
                        }
                    });
                    break;
                case 104:
                    // A retry does not mark the item, so runNextItem picks the same untested item
                    // again.
                    handler.removeMessages(103);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (running) {
                                runNextItem();
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Each family's mask is fetched by its numeric code; without NR support the two NR masks stay
     * 0.
     */
    private void loadBandInfo() {
        gwcBands = rfService.getSupportBand((short) 4);
        Log.d("OplusRfToolkitPathTest", "get GWCBands band" + gwcBands);
        tdsBands = rfService.getSupportBand((short) 1);
        Log.d("OplusRfToolkitPathTest", "get TdsBands band" + tdsBands);
        lteBands = rfService.getSupportBand((short) 2);
        Log.d("OplusRfToolkitPathTest", "get mLteBands band" + lteBands);
        lteHighBands = rfService.getSupportBand((short) 5);
        Log.d("OplusRfToolkitPathTest", "get mLteBands high band" + lteHighBands);

        if (nr5gFlag1) {
            nr5gBands = rfService.getSupportBand((short) 6);
            Log.d("OplusRfToolkitPathTest", "get mNr5gBands band" + nr5gBands);
            nr5gHighBands = rfService.getSupportBand((short) 7);
            Log.d("OplusRfToolkitPathTest", "get mNr5gHighBands high band" + nr5gHighBands);
        }
    }

    /**
     * Counts the leading tested items and marks the first untested one, which is the item
     * runNextItem just ran. Example: with items 0 to 2 tested, item 3 is marked and resultText is
     * appended as its line.
     */
    private void handleTestResult() {
        int passedCount = 0;

        for (Iterator<VeldaZoItem> iterator = testItems.iterator(); iterator.hasNext(); ) {
            VeldaZoItem testItem = iterator.next();
            if (testItem.tested) {
                passedCount++;
            } else {
                break;
            }
        }
        Log.d("OplusRfToolkitPathTest", "handleTestResult:items=" + passedCount);
        if (passedCount < testItems.size()) {
            testItems.get(passedCount).tested = true;
        }
        appendResult(resultText);
    }

    private void initViews() {
        setContentView(R.layout.activity_rftool_rf_path_test);
        resultScroller = (ScrollView) findViewById(R.id.resultscroller);
        resultView = (TextView) findViewById(R.id.resultShow);
    }

    private void scrollToBottom() {
        resultScroller.post(new Runnable() {
            @Override
            public void run() {
                resultScroller.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The order of the addAll calls sets the run order: GSM, CDMA, WCDMA, TD-SCDMA, LTE, LTE high,
     * then NR. The GSM, CDMA and WCDMA lists are all built from the same gwcBands mask.
     */
    private void buildTestItems() {
        List<VeldaZoItem> itemList = rfService.setGsmItem(gwcBands, "OplusRfToolkitPathTest", testMode,
                gwcParamA, gwcParamB);
        List<VeldaZoItem> cdmaItemList = rfService.setCdmaItem(gwcBands,
                "OplusRfToolkitPathTest", testMode, wParam);
        List<VeldaZoItem> wcdmaItemList = rfService.setWcdmaItem(gwcBands,
                "OplusRfToolkitPathTest", testMode, gwcPowerParam);
        List<VeldaZoItem> tdscdmaItemList = rfService.setTdscdmaItem(tdsBands,
                "OplusRfToolkitPathTest", testMode, tdsParam);

        List<VeldaZoItem> lteItemList = rfService.setLteItem(lteBands, "OplusRfToolkitPathTest", testMode,
                ltePowerParam, lteParamB, lteFlag, lteSubParamB, lteSubParamA);
        List<VeldaZoItem> lteHighItemList = rfService.setLteHighItem(lteHighBands, "OplusRfToolkitPathTest",
                testMode, ltePowerParam);
        testItems.addAll(itemList);
        testItems.addAll(cdmaItemList);
        testItems.addAll(wcdmaItemList);
        testItems.addAll(tdscdmaItemList);
        testItems.addAll(lteItemList);
        testItems.addAll(lteHighItemList);

        if (nr5gFlag1) {
            Log.d("OplusRfToolkitPathTest", "Set nr5g test item band " + nr5gBands);
            // NR items get a fixed 0 where the other families pass testMode.
            List<VeldaZoItem> nr5gItemList = rfService.setNr5gItem(nr5gBands,
                    "OplusRfToolkitPathTest", 0, nr5gFlag2, nr5gFlag3);
            List<VeldaZoItem> nr5gHighItemList = rfService.setNr5gHighItem(nr5gHighBands,
                    "OplusRfToolkitPathTest", nr5gIndex);
            testItems.addAll(nr5gItemList);
            testItems.addAll(nr5gHighItemList);
        }
        Log.d("OplusRfToolkitPathTest", "Test item number is: " + testItems.size());
    }

    /**
     * Runs on the main thread. It rebuilds the whole text as HTML on each call, adding line breaks
     * before "Test" and "Fail" and after ":" and each separator, and coloring PASS/FAIL. Spaces
     * become &nbsp; so the columns keep their alignment.
     */
    private void appendResult(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reads back the displayed plain text, so earlier markup is gone and the whole
                // accumulated text is processed again on each call.
                String originalText = resultView.getText().toString();
                String newText = originalText + text;
                String processedText = newText.replaceAll("Test", "<br/>Test")
                        .replaceAll(" ", "&nbsp;")
                        .replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>")
                        .replaceAll("PASS", "<font color='#636363'>PASS</font><br/>")
                        .replaceAll("Fail", "<br/>Fail")
                        .replaceAll(":", ":<br/>")
                        .replaceAll("=========================================",
                                "<br/>=========================================<br/>");
                resultView.setText(Html.fromHtml(processedText));
                scrollToBottom();
            }
        });
    }

    /**
     * The clear is posted before the header lines, and appendResult posts to the same handler, so
     * the clear runs first.
     */
    private void startTest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultView.setText("");
            }
        });
        resultText = "";
        appendResult("Test Result:");
        appendResult("=========================================");
        appendResult("Test Band                                           Result");
        appendResult("=========================================");

        // Items are rebuilt on the executor, so each start begins from a fresh list with nothing
        // tested.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    testItems.clear();
                    buildTestItems();
                }
                if (running) {
                    runNextItem();
                }
            }
        });
    }

    /**
     * currentItemIndex ends at testItems.size() when every item is tested, which ends the run with
     * the exit hint. Example: with 5 items and the first 2 tested, the item at index 2 runs.
     */
    private void runNextItem() {
        int currentItemIndex = 0;
        int nextBandNumber = 0;

        for (Iterator<VeldaZoItem> iterator = testItems.iterator(); iterator.hasNext(); ) {
            VeldaZoItem testItem = iterator.next();
            if (!testItem.tested) {
                nextBandNumber = testItem.band;
                break;
            }
            currentItemIndex++;
        }
        Log.d("OplusRfToolkitPathTest", "testItem : Case number have to be test = " + currentItemIndex);
        Log.d("OplusRfToolkitPathTest", "testItem : mTestCase.size() = " + testItems.size());
        Log.d("OplusRfToolkitPathTest", "testItem : Case Band have to be test = " + nextBandNumber);

        if (currentItemIndex < testItems.size()) {
            VeldaZoItem nextTestItem = testItems.get(currentItemIndex);
            runTestItem(nextTestItem);
        } else {
            appendResult("Test finish! Press volume+ and volume- to exit test.");
        }
    }

    private void runTestItem(VeldaZoItem testItem) {
        int paramA = 0;

        // Only types 2 and 6 take an extra argument; type 6 uses the item's rbStart, and every
        // other type passes 0.
        if (2 == testItem.type) {
            paramA = netTypeTwoIndex;
        } else if (6 == testItem.type) {
            paramA = testItem.rbStart;
        }

        Log.d("OplusRfToolkitPathTest", "testPath:mTestNwType = " + testItem.type + ",band numb = " + testItem.band);
        // Blocking check on the executor thread; its result selects one of the three branches
        // below.
        boolean testPassed = rfService.checkParams((short) testItem.type, testItem.band, paramA,
                testItem.antenna, testItem.channel);

        if (testPassed) {
            // The 103 handler does the marking for every type, so no item is advanced twice.
            resultText = testItem.name + "                                                            PASS ";
            handler.removeMessages(103);
            handler.sendEmptyMessageDelayed(103, 500L);
            Log.d("OplusRfToolkitPathTest", "test nex item.");
        } else if (testItem.enabled) {
            resultText = testItem.name + "                                                            FAIL ";
            handler.removeMessages(103);
            handler.sendEmptyMessageDelayed(103, 500L);
        } else {
            // An item whose enabled flag was false gets it set and is retried once: a 500 ms sleep
            // here, then message 104 after another 500 ms reruns the same item.
            testItem.enabled = true;
            sleepSafely(500L);
            Log.d("OplusRfToolkitPathTest", "test fail and retry.");
            handler.removeMessages(103);
            handler.sendEmptyMessageDelayed(104, 500L);
        }
    }

    private void sleepSafely(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Log.e("OplusRfToolkitPathTest", "threadSleep InterruptedException! ");
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Static, so it is shared across instances; onCreate replaces it with a new single-thread
     * executor.
     */
    private static ExecutorService executor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rfService = RfAgingHelper.getInstance(this);
        // A single thread keeps band loading, item building and every item run strictly in
        // sequence.
        executor = Executors.newSingleThreadExecutor();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(3846);

        initViews();
        // Band masks must be loaded before startTest builds items, so both run in this one task.
        // The test-mode property is also set before item building, because that queued task waits
        // behind this one.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadBandInfo();
                startTest();
                SystemPropertyUtil.setTestModeProp("true");
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d("OplusRfToolkitPathTest", "onCreateDialog...");
        // Dialog 101 is the exit wait. It counts down 15 s, updating once per second with whole
        // seconds left (14999 ms shows 14), then cancels itself and finishes the activity.
        if (id == 101) {
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Close").setMessage(
                    "Exiting test environment,please wait.").setCancelable(false).create();

            CountDownTimer timer = new CountDownTimer(15000L, 1000L) {
                public void onTick(long millisUntilFinished) {
                    dialog.setMessage("Wait for exit test environment: " + millisUntilFinished / 1000L);
                }

                public void onFinish() {
                    dialog.cancel();
                    finish();
                }
            };
            timer.start();
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the helper with code 3, restores key lock mode 0 and clears the
        // test-mode property set in onCreate.
        super.onDestroy();
        Log.e("OplusRfToolkitPathTest", "Deinit.");
        rfService.deinit(3);
        RfToolkitUtils.setKeyLockMode("OplusRfToolkitPathTest", getApplicationContext(), 0);
        SystemPropertyUtil.setTestModeProp("false");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 25 and 24 are volume down and volume up.
        if (keyCode == 25) {
            volumeDownHeld = true;
        } else if (keyCode == 24) {
            volumeUpHeld = true;
        }

        // With both keys held, the activity finishes at once when every item is tested, when there
        // are no items, or when exit was already requested. Otherwise further steps are stopped
        // and the dialog counts down before finishing.
        if (volumeDownHeld && volumeUpHeld) {
            handler.removeMessages(103);
            int passedCount = 0;
            for (Iterator<VeldaZoItem> iterator = testItems.iterator(); iterator.hasNext(); ) {
                VeldaZoItem testItem = iterator.next();
                if (testItem.tested) {
                    passedCount++;
                } else {
                    break;
                }
            }
            if (passedCount >= testItems.size() || testItems.size() <= 0 || !running) {
                finish();
            } else {
                running = false;
                showDialog(101);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("OplusRfToolkitPathTest", "onKeyUp KEY:" + keyCode);

        if (keyCode == 25) {
            volumeDownHeld = false;
        } else if (keyCode == 24) {
            volumeUpHeld = false;
        }
        // Returns true for every key, so key-up events never reach the default handling.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("OplusRfToolkitPathTest", "onPause");
        RfToolkitUtils.setKeyLockMode("OplusRfToolkitPathTest", getApplicationContext(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Key lock mode is 2 only while the activity is in the foreground; onPause and onDestroy
        // set it back to 0.
        RfToolkitUtils.setKeyLockMode("OplusRfToolkitPathTest", getApplicationContext(), 2);
    }
}
