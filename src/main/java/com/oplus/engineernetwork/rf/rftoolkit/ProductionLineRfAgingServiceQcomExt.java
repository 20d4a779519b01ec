/*
 * Runs a production-line RF power-amplifier aging test as an Android service that takes text
 * commands over a local socket. A START_AGING command starts a chain of events on a dedicated
 * handler thread: wait for the mdlog service, enter FTM mode, start aging, query each radio
 * technology's bands, and build one test item per band from the replies. Each item is switched to
 * transmit, its output power is read and stored for the current round, and it is switched off
 * before the next item starts. After the set number of rounds, out-of-window items are reported
 * over the socket and the process kills itself.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.radio.info.VeldaZoItem;
import app.veldazo.FtmManager;
import util.FeatureFlags;
import util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every FtmManager request gets a handler Message whose what code names the step that handles its
 * reply. The socket listener also writes testing, testItemIndex and testRound, which the handler
 * thread reads.
 */
public class ProductionLineRfAgingServiceQcomExt extends Service {
  private static final String TAG = "ProductionLineRfAgingServiceQcomExt";
  /**
   * Bundle keys in FTM replies: result is 0 on success, keyLong carries the band value given to
   * the item builders, and keyInt carries a measured TX power.
   */
  private static final String KEY_FTM_RESULT = "result";
  private static final String KEY_FTM_RESULT_BAND = "keyLong";
  private static final String KEY_FTM_RESULT_TX_PWR = "keyInt";
  /**
   * Readings at or below this raw value count as too low and trigger up to two re-reads of the
   * same item.
   */
  private static final int MIN_PWR = 15;
  /**
   * Event codes are offsets from this base; the handler accepts offsets 8 and 10 silently, and
   * codes with no case are only logged by the default branch.
   */
  private static final int EVENT_BASE = 1000;
  private static final int EVENT_EXIT_TEST = EVENT_BASE + 5;
  /**
   * Default for paBandAgingPerTime when the start intent has no option_pa_per_channel_delay extra.
   */
  private static final int PA_BAND_AGING_PER_TIME = 20;
  /**
   * These are read once at class load: debugEnabled adds the two NR5G band queries, and
   * gsmFbrxNotCalibrated lets type-3 items pass without a measurement.
   */
  private static final boolean debugEnabled = SystemPropertyUtil.isDebugEnabled();
  private static final boolean gsmFbrxNotCalibrated = FeatureFlags.isGsmFbrxNotCalibrated();
  /**
   * PID of this service's own process, which exitTest kills.
   */
  private static final int processId = Process.myPid();
  /**
   * Aging version from the start intent; 20 switches to four rounds and 4 s delays.
   */
  private int agingVersion = 13;
  /**
   * Counts FTM init replies since the last START_AGING; init gives up on the tenth failure.
   */
  private int ftmRetryCount = 0;
  private Handler handler;
  /**
   * Band values from each query reply; they are only logged, while the items built from them go
   * into testItems.
   */
  private long gwcBands = 0;
  private long tdsBands = 0;
  private long lteBands = 0;
  private long lteHighBands = 0;
  private long nr5gBands = 0;
  private long nr5gHighBands = 0;
  /**
   * True at start and after a successful FTM init; exitTest turns off the current item's TX only
   * while this is set, then clears it.
   */
  private boolean jniInit = true;
  private Looper looper;
  /**
   * Rounds each item is measured; also the number of txPowers slots that are written and then
   * checked per item.
   */
  private int needRound = 2;
  private int paBandAgingPerTime = PA_BAND_AGING_PER_TIME;
  /**
   * Index of the item under test: -1 before the first getNextItem, and equal to testItems.size()
   * once the list is used up.
   */
  private int testItemIndex = -1;
  /**
   * Rounds finished so far; a reading is stored in the txPowers slot with this index.
   */
  private int testRound = 0;
  /**
   * True from START_AGING until exitTest or an init failure; it blocks a second start and makes
   * STOP_AGING a no-op when idle.
   */
  private boolean testing = false;
  private List<VeldaZoItem> testItems = new ArrayList<>();
  /**
   * Milliseconds between a successful TX-on and the power read.
   */
  private long txDelay = 8000;
  /**
   * Milliseconds between storing a reading and turning the item's TX off.
   */
  private long waitingItemTestEnd = 8000;
  /**
   * Power reads for the current item, reset when the next item starts; it caps the low-power
   * retries.
   */
  private int powerReadCount = 0;

  private static final int EVENT_INIT_START = EVENT_BASE + 0;
  private static final int EVENT_TEST_NEXT_ITEM = EVENT_BASE + 2;
  private static final int EVENT_GET_TX_POWER = EVENT_BASE + 3;
  private static final int EVENT_STOP_ITEM = EVENT_BASE + 4;
  private static final int EVENT_NEXT_ROUND = EVENT_BASE + 6;
  private static final int EVENT_START_AGING = EVENT_BASE + 7;
  private static final int EVENT_QUERY_GWC_LTE_FDD = EVENT_BASE + 9;
  private static final int EVENT_QUERY_TDS = EVENT_BASE + 11;
  private static final int EVENT_QUERY_LTE_TDD = EVENT_BASE + 12;
  private static final int EVENT_QUERY_LTE_TDD_HIGH = EVENT_BASE + 13;
  private static final int EVENT_QUERY_NR5G = EVENT_BASE + 14;
  private static final int EVENT_QUERY_NR5G_HIGH = EVENT_BASE + 15;
  private static final int EVENT_INIT_FTM = EVENT_BASE + 16;
  private static final int EVENT_INIT_RF_PATH = EVENT_BASE + 17;
  private static final int EVENT_SET_TX_POWER = EVENT_BASE + 18;
  private static final int EVENT_SET_TX_POWER_OFF = EVENT_BASE + 19;
  private static final int EVENT_EXIT_TX_POWER_OFF = EVENT_BASE + 20;
  private static final int EVENT_GET_TX_POWER_ON = EVENT_BASE + 22;
  private static final int EVENT_SET_FTM_MODE = EVENT_BASE + 23;
  private static final int EVENT_SET_MODE_FTM_SEMI = EVENT_BASE + 24;

  /**
   * Command channel named PA_AGING_SOCKET: START/STOP commands come in, and status and failed-band
   * reports go out.
   */
  private LocalSocketClient socket;
  private LocalSocketClient.SocketListener socketListener =
          new LocalSocketClient.SocketListener() {
            @Override
            public void onCommand(String command) {
              logUnconditionally("onCommandReceived command = " + command);
              if (command == null) {
                return;
              }
              // Commands other than these two are ignored.
              switch (command) {
                case "START_AGING":
                  logUnconditionally("onCommandReceived START_AGING:" + testing);
                  if (testing) {
                    return;
                  }
                  // State is reset here before posting, so a fresh run starts at the first item
                  // and round zero; everything after runs on the handler thread.
                  testing = true;
                  testItemIndex = -1;
                  testRound = 0;
                  handler.sendEmptyMessage(EVENT_START_AGING);
                  break;
                case "STOP_AGING":
                  logUnconditionally("onCommandReceived STOP_AGING:" + testing);
                  if (!testing) {
                    return;
                  }
                  // Posted rather than called, so exitTest runs on the handler thread after the
                  // message it is currently handling.
                  handler.sendEmptyMessage(EVENT_EXIT_TEST);
                  break;
              }
            }

            @Override
            public void onConnected() {
              logUnconditionally("onConnected");
            }

            @Override
            public void onDisconnected() {
              logUnconditionally("onDisconnected");
            }
          };

  /**
   * Obtained in onCreate; every request passes a reply Message that targets this service's
   * handler.
   */
  private FtmManager ftmManager;

  private void logUnconditionally(String msg) {
    Log.d("ProductionLineRfAgingServiceQcomExt", msg);
  }

  /**
   * Stops a run and ends the process. Pending events are dropped first, even when no run is
   * active, so nothing queued can start more TX work. During an active run, after a successful FTM
   * init, the current item (if any) has TX turned off; then query 4 is sent, jniInit is cleared,
   * PA_AGING_EXIT_TEST is sent while the socket is up, the socket is stopped, and the own process
   * is killed.
   */
  private void exitTest() {
    logUnconditionally(
            "exitTest:" + testing + ",mJniInit:" + jniInit);
    cancelPendingMessages();
    if (!testing) {
      return;
    }
    testing = false;
    if (jniInit) {
      VeldaZoItem item = null;
      if (testItemIndex >= 0 && testItemIndex < testItems.size()) {
        item = testItems.get(testItemIndex);
        logUnconditionally("onDestroy testing items: " + item.txOn);
      }
      // restore testing state
      if (item != null) {
        if (item.type == 2) {
          item.state = 2;
        }
        // EVENT_EXIT_TX_POWER_OFF has no case in AgingHandler, so its reply reaches only the
        // default log.
        ftmManager.sendItemWithPower(item, 0, 8, handler.obtainMessage(EVENT_EXIT_TX_POWER_OFF));
      }
    }
    // Query 4 is sent whether or not FTM init succeeded; its reply Message has what 0, which also
    // only reaches the default log.
    ftmManager.sendQuery(4, handler.obtainMessage());
    jniInit = false;
    if (socket != null && socket.isConnected()) {
      socket.sendCommand("PA_AGING_EXIT_TEST");
    }

    if (socket != null) {
      socket.stop2();
      socket = null;
    }
    Process.killProcess(processId);
    logUnconditionally("exitTest done");
  }

  /**
   * Sends one band query per technology group, each on its own FTM mode number, with a reply event
   * that builds that group's items. NR5G queries go out only when debugEnabled; the last expected
   * reply (LTE high, or NR5G high with debug) starts testing. The list is cleared after the
   * queries are sent; replies that arrive through this handler's queue are handled only after this
   * method returns, so the clear still comes before any additions.
   */
  private void getBandInfo() {
    logUnconditionally("getBandInfo");
    // query gwc band
    Message messageQueryGWC = handler.obtainMessage(EVENT_QUERY_GWC_LTE_FDD);
    ftmManager.setMode(4, messageQueryGWC);

    // query tds band
    Message messageQueryLTE = handler.obtainMessage(EVENT_QUERY_TDS);
    ftmManager.setMode(1, messageQueryLTE);

    // query lte band
    Message messageTDSType = handler.obtainMessage(EVENT_QUERY_LTE_TDD);
    ftmManager.setMode(2, messageTDSType);

    // query lte high band
    Message messageLTE = handler.obtainMessage(EVENT_QUERY_LTE_TDD_HIGH);
    ftmManager.setMode(5, messageLTE);

    if (debugEnabled) {
      // query nr5g band
      Message messageNr5G = handler.obtainMessage(EVENT_QUERY_NR5G);
      ftmManager.setMode(6, messageNr5G);

      // query nr5g high band
      Message messageNr5GHigh = handler.obtainMessage(EVENT_QUERY_NR5G_HIGH);
      ftmManager.setMode(7, messageNr5GHigh);
    }
    // clear test item
    testItems.clear();
  }

  /**
   * Checks the mdlog service state up to 10 times, 5 s apart, on the handler thread, which blocks
   * all other events meanwhile. The first check that sees it not running sends FTM init (query 3)
   * with EVENT_INIT_FTM as the reply. Example: if checks 1 and 2 see it running and check 3 does
   * not, init goes out with waitCount 2. If it runs through all 10 checks, waitCount reaches 10
   * after about 50 s of sleep; then PA_AGING_INIT_FAILED is sent and testing is cleared.
   */
  private void waitMdlogThenInit() {
    int waitCount = 0;
    while (waitCount < 10) {
      boolean mdlogIsRunning = false;
      if ("running".equals(SystemProperties.get("init.svc.oplus_diag_mdlog_start", "unknown"))) {
        logUnconditionally("init,MDlog is running" + " and retry " + waitCount + " times!");
        mdlogIsRunning = true;
      }
      if (mdlogIsRunning) {
        waitCount++;
        try {
          Thread.sleep(5000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        continue;
      }
      ftmManager.sendQuery(3, handler.obtainMessage(EVENT_INIT_FTM));

      break;
    }
    if (waitCount == 10) {
      if (socket != null && socket.isConnected()) {
        socket.sendCommand("PA_AGING_INIT_FAILED");
      }
      testing = false;
    }
  }

  /**
   * Advances first and bounds-checks after, so past the end it returns null and leaves the index
   * at size, which EVENT_TEST_NEXT_ITEM treats as the end of a round.
   */
  public VeldaZoItem getNextItem() {
    testItemIndex++;
    logUnconditionally("getNextItem mTestItemIndex:" + testItemIndex);
    if (testItemIndex < 0 || testItemIndex >= testItems.size()) {
      return null;
    }
    VeldaZoItem item = testItems.get(testItemIndex);
    return item;
  }

  /**
   * Returns the item at the current index without moving it; null before the first item or after
   * the last.
   */
  public VeldaZoItem getCurrentItem() {
    if (testItemIndex < 0 || testItemIndex >= testItems.size()) {
      return null;
    }
    VeldaZoItem item = testItems.get(testItemIndex);
    return item;
  }

  /**
   * An item passes if any of its needRound readings lies within ±7 of power/10, scaled by 100.
   * Example: power 230 gives the window 1600..3000, so readings 1500 then 1800 pass on the second
   * round. Each failing item sends PA_AGING_BAND_ plus its band; passing items send nothing.
   */
  public void reportTestResult() {
    for (int i = 0; i < testItems.size(); i++) {
      VeldaZoItem item = testItems.get(i);
      boolean txPowerPass = false;
      for (int roundIndex = 0; roundIndex < needRound; roundIndex++) {
        // GSM FBRX is not calibrated, skip GSM FBRX items
        if (gsmFbrxNotCalibrated && item.type == 3) {
          txPowerPass = true;
          logUnconditionally("reportTestResult GSM FBRX is not calibration, report PASS even no power measured");
          break;
        } else {
          if (item.txPowers[roundIndex] >= (item.power / 10.0 - 7.0) * 100.0
                  && item.txPowers[roundIndex] <= (item.power / 10.0 + 7.0) * 100.0) {
            txPowerPass = true;
            break;
          }
          // Logged once per failing round, with the item's target power rather than the reading.
          logUnconditionally("reportTestResult fail band:" + item.band + ",txpwr:" + item.power);
        }
      }
      if (!txPowerPass) {
        if (socket != null && socket.isConnected()) {
          socket.sendCommand("PA_AGING_BAND_" + item.band);
        }
      }
    }
  }

  /**
   * Clearing txOn lets EVENT_TEST_NEXT_ITEM start every item again; with the index back at -1, the
   * next getNextItem returns the first item.
   */
  public void resetForNextRound() {
    if (testItems != null && testItems.size() > 0) {
      for (int i = 0; i < testItems.size(); i++) {
        testItems.get(i).txOn = false;
      }
    }
    testItemIndex = -1;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    logUnconditionally("onCreate");
    super.onCreate();
    ftmManager = FtmManager.getInstance(this);

    logUnconditionally("onCreate GSM FBRX is not calibrated = " + gsmFbrxNotCalibrated);

    // ftm request thread
    HandlerThread ftmThread = new HandlerThread("ProductionLineRfAgingServiceQcomExt");
    ftmThread.start();
    looper = ftmThread.getLooper();
    handler = looper != null ? new AgingHandler(looper) : null;

    // command socket
    if (socket == null) {
      socket = new LocalSocketClient("PA_AGING_SOCKET");
      socket.setListener(socketListener);
      socket.connect2();
    }
    SystemPropertyUtil.setPaAgingRunning("true");
  }

  @Override
  public void onDestroy() {
    logUnconditionally("onDestroy");
    super.onDestroy();

    // The socket is stopped and nulled before exitTest runs, so on this path exitTest sends no
    // PA_AGING_EXIT_TEST.
    if (socket != null) {
      socket.stop2();
      socket = null;
    }
    exitTest();
    SystemPropertyUtil.setPaAgingRunning("false");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      if (intent != null) {
        paBandAgingPerTime = intent.getIntExtra("option_pa_per_channel_delay", PA_BAND_AGING_PER_TIME);
        agingVersion = intent.getIntExtra("option_pa_aging_version", 13);
        logUnconditionally("onStartCommand mPaBandAgingPerTime:" + paBandAgingPerTime + ",mAgingVer:" + agingVersion);
        if (agingVersion == 20) {
          needRound = 4;
          txDelay = 4000;
          waitingItemTestEnd = 4000;
          logUnconditionally("onStartCommand needRound:" + needRound + ",getTxDelay:" + txDelay + ",waitingItemTestEnd:" + waitingItemTestEnd);
        }
      }
    } catch (Exception e) {
      logUnconditionally("onStartCommand Exception:" + e.toString());
    }
    return Service.START_NOT_STICKY;
  }

  /**
   * Runs every step of a run on the FTM thread; each case handles the reply or timer for one step
   * and posts the next. Per item the chain is TEST_NEXT_ITEM, SET_TX_POWER, a txDelay wait,
   * GET_TX_POWER, GET_TX_POWER_ON, a waitingItemTestEnd wait, STOP_ITEM, SET_TX_POWER_OFF, then
   * TEST_NEXT_ITEM again.
   */
  private class AgingHandler extends Handler {
    public AgingHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      logUnconditionally("handleMessage:" + msg.what);
      VeldaZoItem item = null;
      Bundle bundle;
      switch (msg.what) {
        case EVENT_INIT_START:
          // Drops any queued duplicates so repeated starts run the mdlog wait only once.
          handler.removeMessages(EVENT_INIT_START);
          waitMdlogThenInit();
          break;
        case EVENT_START_AGING:
          // Reset so a new run gets its full 10 init attempts.
          ftmRetryCount = 0;
          handler.sendEmptyMessage(EVENT_INIT_START);
          break;
        case EVENT_INIT_FTM:
          // Counted on every reply, success or failure.
          ftmRetryCount++;
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            jniInit = true;
            // The startAging reply drives band discovery.
            ftmManager.startAging(handler.obtainMessage(EVENT_INIT_RF_PATH));
          } else {
            Toast.makeText(ProductionLineRfAgingServiceQcomExt.this, R.string.init_ftm_failure, Toast.LENGTH_LONG).show();
            jniInit = false;
            logUnconditionally("handleMessage set ftm mode fail" + " and retry " + ftmRetryCount + " times!");
            // Example: failing replies 1 to 9 each sleep 5 s on this thread and resend query 3;
            // the tenth failure sends PA_AGING_INIT_FAILED and clears testing.
            if (ftmRetryCount < 10) {
              try {
                Thread.sleep(5000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              ftmManager.sendQuery(3, handler.obtainMessage(EVENT_INIT_FTM));
            } else {
              if (socket != null && socket.isConnected()) {
                socket.sendCommand("PA_AGING_INIT_FAILED");
              }
              testing = false;
            }
          }
          break;
        case EVENT_INIT_RF_PATH:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            // query rf band
            getBandInfo();
          } else {
            // Nothing further is posted on failure, so testing stays true and the run waits for
            // STOP_AGING or destroy.
            logUnconditionally("handleMessage EVENT_INIT_RF_PATH fail");
          }
          break;
        case EVENT_QUERY_GWC_LTE_FDD:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            gwcBands = bundle.getLong(KEY_FTM_RESULT_BAND);
            logUnconditionally("handleMessage mGWCBands:" + gwcBands);
            // gsm
            List<VeldaZoItem> gsmItems = ftmManager.buildGsmItems(gwcBands, TAG, 0, 0, 0);
            // cdma
            List<VeldaZoItem> cdmaItems =
                    ftmManager.buildCdmaItems(gwcBands, TAG, 0, 0);
            // wcdma
            List<VeldaZoItem> wcdmaItems =
                    ftmManager.buildWcdmaItems(gwcBands, TAG, 0, 0);
            // Appended in GSM, CDMA, WCDMA order; items are tested in list order.
            testItems.addAll(gsmItems);
            testItems.addAll(cdmaItems);
            testItems.addAll(wcdmaItems);
          }
          break;
        case EVENT_QUERY_TDS:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            tdsBands = bundle.getLong(KEY_FTM_RESULT_BAND);
            logUnconditionally("handleMessage mTdsBands:" + tdsBands);
            //tdscdma
            List<VeldaZoItem> tdscdmaItems = ftmManager.buildTdscdmaItems(tdsBands, TAG, 0, 0);
            testItems.addAll(tdscdmaItems);
          }
          break;
        case EVENT_QUERY_LTE_TDD:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            lteBands = bundle.getLong(KEY_FTM_RESULT_BAND);
            logUnconditionally("handleMessage mLteBands:" + lteBands);
            // lte
            List<VeldaZoItem> lteItems =
                    ftmManager.buildLteItems(
                            lteBands, TAG, 0, 0, 0, false,
                            0, 0);
            testItems.addAll(lteItems);
          }
          break;
        case EVENT_QUERY_LTE_TDD_HIGH:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            lteHighBands = bundle.getLong(KEY_FTM_RESULT_BAND);
            logUnconditionally("handleMessage mLteHighBands:" + lteHighBands);
            // lte_high
            List<VeldaZoItem> lteHighItems =
                    ftmManager.buildLteHighItems(lteHighBands, TAG, 0, 0);
            testItems.addAll(lteHighItems);
            // without nr5g queries the item list is complete here
            if (!debugEnabled) {
              logUnconditionally("handleMessage test item number: " + testItems.size());
              handler.sendEmptyMessage(EVENT_TEST_NEXT_ITEM);
            }
          }
          break;
        case EVENT_QUERY_NR5G:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            nr5gBands = bundle.getLong(KEY_FTM_RESULT_BAND);
            logUnconditionally("handleMessage mNr5gBands:" + nr5gBands);
            // nr5g
            List<VeldaZoItem> nr5gitems = ftmManager.buildNr5gItems(nr5gBands, TAG, 0, false, false);
            testItems.addAll(nr5gitems);
          }
          break;
        case EVENT_QUERY_NR5G_HIGH:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            nr5gHighBands = bundle.getLong(KEY_FTM_RESULT_BAND);
            logUnconditionally("handleMessage mNr5gHighBands:" + nr5gHighBands);
            // nr5g high band
            List<VeldaZoItem> nr5gHighitems = ftmManager.buildNr5gHighItems(nr5gHighBands, TAG, 1);
            testItems.addAll(nr5gHighitems);
            logUnconditionally("handleMessage test item number: " + testItems.size());
            // With debugEnabled this is the last band reply, so the first round starts here.
            handler.sendEmptyMessage(EVENT_TEST_NEXT_ITEM);
          }
          break;
        case EVENT_NEXT_ROUND:
          logUnconditionally("handleMessage EVENT_NEXT_ROUND...");
          resetForNextRound();
          Message nextMessage = handler.obtainMessage(EVENT_TEST_NEXT_ITEM);
          handler.sendMessage(nextMessage);
          break;
        case EVENT_TEST_NEXT_ITEM:
          powerReadCount = 0;
          item = getNextItem();
          logUnconditionally("handleMessage will test:" + item);
          if (item != null) {
            // An item already marked as transmitting is not started again and no event follows, so
            // the chain stops here.
            if (item.txOn) {
              return;
            }
            // TX on for the item on its path; txOn is set at once, before the reply arrives.
            ftmManager.runSetTxPowerJob(item, 1, 1, item.path, handler.obtainMessage(EVENT_SET_TX_POWER));
            item.txOn = true;
          } else {
            // End of the list: below needRound, the next round starts after 60 s; otherwise
            // results are reported and the process exits. Example: needRound 2 runs rounds 0 and
            // 1, then reports.
            testRound = testRound + 1;
            logUnconditionally("handleMessage mTestRound:" + testRound);
            if (testRound < needRound) {
              handler.sendEmptyMessageDelayed(EVENT_NEXT_ROUND, 60000);
            } else {
              reportTestResult();
              exitTest();
            }
          }
          break;
        case EVENT_GET_TX_POWER:
          item = getCurrentItem();
          if (item != null) {
            // Power read; its reply comes back as EVENT_GET_TX_POWER_ON.
            ftmManager.sendItem(item, handler.obtainMessage(EVENT_GET_TX_POWER_ON));
          }
          break;
        case EVENT_STOP_ITEM:
          item = testItems.get(testItemIndex);
          if (!item.txOn) {
            return;
          }
          // Clearing txOn and the off reply together move the run to the next item.
          ftmManager.runSetTxPowerJob(item, 1, 0, item.path, handler.obtainMessage(EVENT_SET_TX_POWER_OFF));
          item.txOn = false;
          break;
        case EVENT_SET_TX_POWER:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            // Waits txDelay before reading power; on failure nothing is posted and the item is
            // never read.
            handler.sendEmptyMessageDelayed(EVENT_GET_TX_POWER, txDelay);
          } else {
            logUnconditionally("handleMessage EVENT_SET_TX_POWER_ON_DONE fail!");
          }
          break;
        case EVENT_SET_TX_POWER_OFF:
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            // Only a successful TX-off moves on to the next item.
            handler.sendEmptyMessage(EVENT_TEST_NEXT_ITEM);
          } else {
            logUnconditionally("handleMessage EVENT_SET_TX_POWER_ON_DONE fail!");
          }
          break;
        case EVENT_GET_TX_POWER_ON:
          // Counted before the result is checked, so failed replies also use up reads.
          powerReadCount++;
          item = getCurrentItem();
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            int txPwr = bundle.getInt(KEY_FTM_RESULT_TX_PWR);
            // Readings above MIN_PWR are stored at once in the slot for the current round.
            if (txPwr > MIN_PWR) {
              if (item == null) {
                logUnconditionally(
                        "handleMessage EVENT_GET_TX_POWER_ON_DONE items is null!");
                return;
              }
              if (testRound >= 0 && testRound < needRound) {
                logUnconditionally("handleMessage pwr>MIN_PWR(" + MIN_PWR + ")" + " mTestRound:" + testRound + ",testBand:" + item.band + ",get txpwr:" + txPwr);
                item.txPowers[testRound] = txPwr;
              }
            } else {
              if (item == null) {
                logUnconditionally("handleMessage EVENT_GET_TX_POWER_ON_DONE items is null!");
                return;
              }
              // Example: reads 1 and 2 at or below MIN_PWR each turn TX off, sleep 500 ms, and
              // re-enter FTM through query 5 and then query 3 before reading again; read 3 is
              // stored whatever its value.
              if (powerReadCount < 3) {
                // power too low: tx off, re-enter ftm mode and read again
                ftmManager.sendItemWithPower(item, 0, item.path, handler.obtainMessage());
                sleepThread(500);
                ftmManager.sendQuery(5, handler.obtainMessage(EVENT_SET_FTM_MODE));
                return;
              } else if (testRound >= 0 && testRound < needRound) {
                logUnconditionally("handleMessage pwr<=MIN_PWR(" + MIN_PWR + ")" + " mTestRound:" + testRound + ",testBand:" + item.band + ",get txpwr:" + txPwr);
                item.txPowers[testRound] = txPwr;
              }
            }
            // After a stored reading, TX stays on for waitingItemTestEnd; a reply with a non-zero
            // result posts nothing, so the item is neither stopped nor advanced.
            handler.sendEmptyMessageDelayed(EVENT_STOP_ITEM, waitingItemTestEnd);
          }
          break;
        case EVENT_SET_FTM_MODE:
          // Second half of FTM re-entry after a low reading; the query 5 result is not checked.
          ftmManager.sendQuery(3, handler.obtainMessage(EVENT_SET_MODE_FTM_SEMI));
          break;
        case EVENT_SET_MODE_FTM_SEMI:
          item = getCurrentItem();
          bundle = msg.getData();
          if (bundle == null) {
            return;
          }
          if (bundle.getInt(KEY_FTM_RESULT) == 0) {
            if (item == null) {
              logUnconditionally("handleMessage EVENT_SET_FTM_MODE_DONE items is null!");
              return;
            }
            // TX goes back on for the item, with a 1 s wait on this thread, then another read
            // through EVENT_GET_TX_POWER_ON, where powerReadCount keeps counting.
            ftmManager.sendItemWithPower(item, 1, item.path, handler.obtainMessage());
            sleepThread(1000);
            ftmManager.sendItem(item, handler.obtainMessage(EVENT_GET_TX_POWER_ON));
          } else {
            // Failing to re-enter FTM ends the whole run with the B255 report instead of a
            // per-item result.
            if (socket != null && socket.isConnected()) {
              logUnconditionally("handleMessage PA_AGING_BAND_X...");
              socket.sendCommand("PA_AGING_BAND_X B255");
            }

            // The index is reset first, so exitTest finds no current item and sends no TX-off
            // request.
            testItemIndex = -1;
            exitTest();
          }
          break;
        case EVENT_EXIT_TEST:
          exitTest();
          break;
        // events that are ignored
        case EVENT_BASE + 8:
        case EVENT_BASE + 10:
          break;
        default:
          logUnconditionally("handleMessage invalid what event!");
          break;
      }
    }
  }

  /**
   * Removes every queued message and callback on the handler, including the delayed item and round
   * timers.
   */
  private void cancelPendingMessages() {
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Blocks the handler thread; an interrupt is only logged and ends the wait early.
   */
  private void sleepThread(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException e) {
      logUnconditionally("threadSleep InterruptedException! ");
    }
  }
}
