/*
 * Runs one station of an automated network-search test. After confirming a card of type 9 is
 * present, it sets the transmit antenna for the station named by the launching intent and sends
 * setup AT commands through the vendor telephony client. It then steps the modem through
 * preferred-network-type changes before asking the airplane-mode controller to start the search.
 * The handler chains those steps as numbered messages, each setting step putting the
 * setPreferredNetworkType result into its follow-up message, and the vendor callback records a
 * successful 1001 reply as duplex world mode "1". An up-counting chronometer starts with the view
 * and stops at the first in-service report after a search starts, a 20-minute countdown closes the
 * activity, and onDestroy resets the antenna and unregisters the callback.
 */
package app.networksearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import java.lang.reflect.Field;

import garlatix.GarlaTixConfig;
import networksearch.RadioController;
import app.engineer.telephony.OplusTelephonyManager2;
import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * Registered as the controller's callback so service-state changes reach onServiceStateChanged.
 * The context is cast to Activity for finish, getIntent and getActionBar, so the host must be an
 * Activity.
 */
public class NetworkSearchFragment extends Fragment implements AirplaneModeController.Callback {
    /**
     * Vendor telephony client from onCreate, used for card-type checks, for AT command requests
     * with event id 1001, and for the callback registration that onDestroy undoes.
     */
    private OplusTelephonyManager2 atClient;
    /**
     * Counts down from 20 minutes once onResume starts it; its tick listener finishes the activity
     * when it reaches zero.
     */
    private Chronometer countDownTimer;
    /**
     * Bound to the main looper, so delayed steps and the posted Runnable run on the UI thread;
     * onDestroy clears every pending message and callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message setMessage;
            Log.e("NetworkSearchNewForMTK", "handleMessage:" + msg.what);
            switch (msg.what) {
                case 1:
                    ((Activity) NetworkSearchFragment.this.context).finish();
                    return;
                case 2:
                    // Case 2 expects an AsyncResult. Only a non-null result without an exception
                    // schedules the search start 1800 ms later, followed by turning airplane mode
                    // on; a failure is only logged.
                    AsyncResult ar = (AsyncResult) msg.obj;
                    if (ar != null && ar.exception == null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NetworkSearchFragment.this.controller.startSearch();
                                Log.d("NetworkSearchNewForMTK", "setAirplaneModeOn true");
                                NetworkSearchFragment.this.controller.setAirplaneModeOn(true);
                            }
                        }, 1800);
                        return;
                    }
                    Log.e("NetworkSearchNewForMTK", ar != null ? "Error Message: " + ar.exception : "Error Message: ar is null!");
                    return;
                case 3:
                    Log.d("NetworkSearchNewForMTK", "Recover Rx Path");
                    return;
                case 101:
                    Log.e("NetworkSearchNewForMTK", "EVENT_SET_NETWORKMODE_GSM_ONLY");
                    // Chain for devices without NR: 101 sets the type the logs call GSM only on
                    // the default data subscription and passes the boolean result to 102. On
                    // success, 102 waits 500 ms, then 103 sets LTE_GSM_WCDMA and 104 starts the
                    // search. A false result at either check ends the chain with a log, so no
                    // search starts.
                    setMessage = NetworkSearchFragment.this.handler.obtainMessage(102);
                    // The boolean result is boxed into obj and unboxed by the next case, so obj
                    // must never reach 102 or 104 as null.
                    setMessage.obj = NetworkSearchFragment.this.telephonyManager.setPreferredNetworkType(SubscriptionManager.getDefaultDataSubscriptionId(), 1);
                    NetworkSearchFragment.this.handler.sendMessageDelayed(setMessage, 0);
                    return;
                case 102:
                    if (!(Boolean) msg.obj) {
                        Log.e("NetworkSearchNewForMTK", "set GSM only preferred error");
                        return;
                    }
                    Log.e("NetworkSearchNewForMTK", "set GSM only preferred done. Set LTE_GSM_WCDMA preferred mode in 0.5s.isNrSupport = " + NetworkSearchFragment.this.nrSupported);
                    NetworkSearchFragment.this.handler.sendEmptyMessageDelayed(103, 500);
                    return;
                case 103:
                    Log.e("NetworkSearchNewForMTK", "set LTE_GSM_WCDMA mode.");
                    setMessage = NetworkSearchFragment.this.handler.obtainMessage(104);
                    setMessage.obj = NetworkSearchFragment.this.telephonyManager.setPreferredNetworkType(SubscriptionManager.getDefaultDataSubscriptionId(), 9);
                    NetworkSearchFragment.this.handler.sendMessageDelayed(setMessage, 0);
                    return;
                case 104:
                    if (!(Boolean) msg.obj) {
                        Log.e("NetworkSearchNewForMTK", "set LTE_GSM_WCDMA mode error");
                        return;
                    }
                    Log.e("NetworkSearchNewForMTK", "set LTE_GSM_WCDMA mode done");
                    // timerRunning is set before startSearch so that the first in-service report
                    // after the search begins stops normalTimer.
                    NetworkSearchFragment.this.timerRunning = true;
                    NetworkSearchFragment.this.controller.startSearch();
                    return;
                case 107:
                    Log.e("NetworkSearchNewForMTK", "set NR_LTE mode.");
                    // NR path, chosen when the product config reports NR support: a single setting
                    // step with the type the logs call NR_LTE, after which 108 starts the search
                    // on success.
                    setMessage = NetworkSearchFragment.this.handler.obtainMessage(108);
                    setMessage.obj = NetworkSearchFragment.this.telephonyManager.setPreferredNetworkType(SubscriptionManager.getDefaultDataSubscriptionId(), 26);
                    NetworkSearchFragment.this.handler.sendMessageDelayed(setMessage, 0);
                    return;
                case 108:
                    if (((Boolean) msg.obj).booleanValue()) {
                        Log.e("NetworkSearchNewForMTK", "set NR_LTE mode done");
                        NetworkSearchFragment.this.timerRunning = true;
                        NetworkSearchFragment.this.controller.startSearch();
                        return;
                    }
                    Log.e("NetworkSearchNewForMTK", "set NR_LTE mode error");
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Result of GarlaTixConfig.loadProductConfig for the project; it picks the NR network-mode
     * path and gates the 5G antenna stations.
     */
    private boolean nrSupported;
    /**
     * Created only after a type-9 card is found and stays null otherwise, which is why onDestroy
     * checks testSim before releasing it.
     */
    private AirplaneModeController controller = null;
    /**
     * Set in onAttach, which the Fragment lifecycle runs before onCreate reads it.
     */
    private Context context;
    private Chronometer normalTimer;
    /**
     * Slot used by sendAtCommand. It stays 0 unless isTestSim, on a dual-SIM device, moves it to
     * 1.
     */
    private int simSlot = 0;
    /**
     * Handles only event 1001. A reply without the exception flag and with a non-null "result"
     * array stores duplex world mode "1", which onCreate checks when choosing the duplex-switch
     * path.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle msgData) {
            Log.d("NetworkSearchNewForMTK", " callback onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + msgData);
            if (eventId == 1001) {
                String[] msgResult = msgData.getStringArray("result");
                boolean hasException = msgData.getBoolean("exception");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("onTelephonyEventReport hasException:").append(hasException).append(",msgResult:");
                // Logs the array length, or nothing after the colon when the array is null.
                Log.d("NetworkSearchNewForMTK", stringBuilder.append(msgResult != null ? String.valueOf(msgResult.length) : "").toString());
                if (hasException || msgResult == null) {
                    Log.d("NetworkSearchNewForMTK", "EVENT_SET_DUPLEX_WORLD_MODE Fail.");
                } else {
                    Log.d("NetworkSearchNewForMTK", "EVENT_SET_DUPLEX_WORLD_MODE Success.");
                    SystemPropertyUtil.setDuplexWorldMode("1");
                }
            }
        }
    };
    private TelephonyManager telephonyManager;
    /**
     * Result of isTestSim from onCreate; onDestroy uses it to tell whether the station setup went
     * past the card check.
     */
    private boolean testSim;
    /**
     * True from a search start until the first in-service state stops normalTimer.
     */
    private boolean timerRunning;

    /**
     * Project names for which onCreate sends AT+ERFIDX=1,-1 instead of AT+ERFTX=1,0,0,0; matching
     * ignores case.
     */
    private static final String[] testSimCodes = new String[]{"DD161", "DD163", "DD167", "DD178", "19131", "19420", "19421", "20001", "20200", "20075", "20131", "20133", "BD352", "20645", "20255", "20257", "BD376", "BD392", "20151", "20302", "20301", "20015", "20016", "20651", "20652", "20653", "20654", "20601", "20602", "20611", "20610", "20686", "20613", "20625", "20630", "20631", "20633", "20638", "20639", "206B7", "20660", "20680", "206B4", "20609", "2060A", "2060B", "2070C", "206FF", "21747", "216A0", "20796", "20795", "21748", "20171", "20353", "20817", "20827", "20831", "21881", "21882", "20181", "20355", "21061", "21015", "21217", "21081", "AB142", "20615", "20662", "20619", "21609", "21651", "AB144", "20108", "20109", "21041", "21042", "20307", "20391", "21037", "19536", "19537", "19538", "19539", "19541", "20291", "20292", "20293", "20294", "20295", "20095", "212A1", "21851", "210A0"};
    /**
     * Read once at class load. It chooses between the fixed three-command antenna setting and the
     * table-driven smart-antenna setting.
     */
    private static final boolean smartAntennaEnabled = FeatureFlags.isSmartAntennaSupported();

    /**
     * On dual-SIM devices, a type-9 card in slot 1 first shows the warning dialog, even if slot 0
     * also holds one. Slot 0 then wins if it holds a type-9 card (simSlot 0, true). Otherwise
     * simSlot becomes 1 and the result is true only if slot 1 holds one. Single-SIM devices check
     * the current simSlot, 0 by default. Example: dual SIM with type 9 only in slot 1 gives the
     * dialog, simSlot 1 and true.
     */
    private boolean isTestSim() {
        boolean isdsds = false;
        boolean ruim;
        if (isDualSimDevice()) {
            ruim = this.atClient.getCardType(1) == 9;
            Log.e("NetworkSearchNewForMTK", "is sub2 sim card" + ruim);
            if (ruim) {
                showSubSimDialog();
                Log.e("NetworkSearchNewForMTK", "sub2 insert sim card!");
            }
            if (this.atClient.getCardType(0) == 9) {
                ruim = true;
            } else {
                ruim = false;
            }
            if (ruim) {
                this.simSlot = 0;
                isdsds = ruim;
            } else if (this.atClient.getCardType(1) == 9) {
                isdsds = true;
                this.simSlot = 1;
            } else {
                this.simSlot = 1;
                isdsds = ruim;
            }
        } else if (this.atClient.getCardType(this.simSlot) == 9) {
            isdsds = true;
        } else {
            isdsds = false;
        }
        Log.d("NetworkSearchNewForMTK", "The SIM is test sim: " + isdsds);
        return isdsds;
    }

    /**
     * True only for the multi-SIM config values dsds, dsda or tsts; null or any other value counts
     * as single SIM.
     */
    private boolean isDualSimDevice() {
        String simMode = SystemPropertyUtil.getMultiSimConfig();
        return simMode != null && (simMode.equals("dsds") || simMode.equals("dsda") || simMode.equals("tsts"));
    }

    /**
     * Packs the strings into a new Bundle as count plus string0, string1, and so on, and sends it
     * as event 1001 for simSlot; the reply arrives through telephonyCallback. Each call stores the
     * current string references in its own Bundle, so callers may refill the same array between
     * calls. cmdStr needs at least one element for the log.
     */
    private void sendAtCommand(String[] cmdStr, int msgId) {
        Log.e("NetworkSearchNewForMTK", "invokeATCmd.." + cmdStr[0]);
        Bundle data = new Bundle();
        data.putInt("count", cmdStr.length);
        for (int i = 0; i < cmdStr.length; i++) {
            data.putString("string" + i, cmdStr[i]);
        }
        this.atClient.requestForTelephonyEvent(this.simSlot, 1001, data);
    }

    /**
     * Sends the same ETXANT setting with second fields 1, 2 and 3. Example: setTxAntenna(1, 0)
     * sends AT+ETXANT=1,1,0,,0, then =1,2,0,,0 and =1,3,0,,0, each with +ETXANT: as the expected
     * reply prefix.
     */
    private void setTxAntenna(int rf, int ant) {
        sendAtCommand(new String[]{"AT+ETXANT=" + rf + ",1," + ant + ",,0", "+ETXANT:"}, -1);
        sendAtCommand(new String[]{"AT+ETXANT=" + rf + ",2," + ant + ",,0", "+ETXANT:"}, -1);
        sendAtCommand(new String[]{"AT+ETXANT=" + rf + ",3," + ant + ",,0", "+ETXANT:"}, -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending chain messages and the delayed search Runnable so none of them run after
        // destruction.
        this.handler.removeCallbacksAndMessages(null);
        Log.e("NetworkSearchNewForMTK", "onDestroy");
        // The antenna is reset before the testSim check, so it happens even when onCreate quit
        // early. The controller release and broadcast happen only when a test SIM was found; the
        // callback registered in onCreate is removed in both cases.
        setTxAntenna(0, 255);
        if (!this.testSim) {
            this.atClient.unregisterCallback(this.telephonyCallback);
            return;
        }
        if (this.controller != null) {
            this.controller.release();
        }
        RadioController.sendNextIntentBroadcast(this.context);
        this.atClient.unregisterCallback(this.telephonyCallback);
    }

    /**
     * Sends one ETXANT command per table row. Column 0 becomes the second field and column 1 the
     * fourth; ant 1 takes the third field from column 2, while ant 2 and 3 take it from column 3.
     * Example: rf 4, ant 1, row {"1","5","0","3"} gives AT+ETXANT=4,1,0,5,0. Integer.valueOf turns
     * "05" into 5, and a non-numeric cell throws NumberFormatException up through onCreate.
     */
    private void setSmartAntenna(String[][] smartAntInfo, int rf, int ant) {
        // The command array is reused and sent for every entry
        String[] testAntCmd = new String[2];
        for (String[] test_item : smartAntInfo) {
            if (1 == ant) {
                Log.d("NetworkSearchNewForMTK", "Ant Down SET Begin");
                testAntCmd[0] = "AT+ETXANT=" + rf + "," + Integer.valueOf(test_item[0]) + "," + Integer.valueOf(test_item[2]) + "," + Integer.valueOf(test_item[1]) + ",0";
                testAntCmd[1] = "+ETXANT:";
            } else if (2 == ant) {
                Log.d("NetworkSearchNewForMTK", "Ant Up SET Begin");
                testAntCmd[0] = "AT+ETXANT=" + rf + "," + Integer.valueOf(test_item[0]) + "," + Integer.valueOf(test_item[3]) + "," + Integer.valueOf(test_item[1]) + ",0";
                testAntCmd[1] = "+ETXANT:";
            } else if (3 == ant) {
                Log.d("NetworkSearchNewForMTK", "Disable Ant SET Begin");
                testAntCmd[0] = "AT+ETXANT=" + rf + "," + Integer.valueOf(test_item[0]) + "," + Integer.valueOf(test_item[3]) + "," + Integer.valueOf(test_item[1]) + ",0";
                testAntCmd[1] = "+ETXANT:";
            }
            sendAtCommand(testAntCmd, -1);
        }
        Log.d("NetworkSearchNewForMTK", "SET ANT OVER");
    }

    /**
     * Builds one EGMC NrForceTxRx command per row, with column 0 as the last field. For ant 1 to 4
     * the mode is 4 and the middle values come from columns ant and ant+4, so ant 4 needs nine
     * cells. Ant 5 uses mode 3 with column 1 and a fixed 1. Example: ant 2, row
     * {"7","1","2","3","4","10","11","12","13"} gives AT+EGMC=1,"NrForceTxRx",4,2,11,7.
     */
    private void setNrAntenna(String[][] smartAntInfo, int ant) {
        String[] testAntCmd = new String[2];
        for (String[] test_item : smartAntInfo) {
            if (1 == ant) {
                testAntCmd[0] = "AT+EGMC=1,\"NrForceTxRx\",4," + Integer.valueOf(test_item[1]) + "," + Integer.valueOf(test_item[5]) + "," + Integer.valueOf(test_item[0]);
                testAntCmd[1] = "+EGMC:";
            } else if (2 == ant) {
                testAntCmd[0] = "AT+EGMC=1,\"NrForceTxRx\",4," + Integer.valueOf(test_item[2]) + "," + Integer.valueOf(test_item[6]) + "," + Integer.valueOf(test_item[0]);
                testAntCmd[1] = "+EGMC:";
            } else if (3 == ant) {
                testAntCmd[0] = "AT+EGMC=1,\"NrForceTxRx\",4," + Integer.valueOf(test_item[3]) + "," + Integer.valueOf(test_item[7]) + "," + Integer.valueOf(test_item[0]);
                testAntCmd[1] = "+EGMC:";
            } else if (4 == ant) {
                testAntCmd[0] = "AT+EGMC=1,\"NrForceTxRx\",4," + Integer.valueOf(test_item[4]) + "," + Integer.valueOf(test_item[8]) + "," + Integer.valueOf(test_item[0]);
                testAntCmd[1] = "+EGMC:";
            } else if (5 == ant) {
                testAntCmd[0] = "AT+EGMC=1,\"NrForceTxRx\",3," + Integer.valueOf(test_item[1]) + ",1," + Integer.valueOf(test_item[0]);
                testAntCmd[1] = "+EGMC:";
            }
            sendAtCommand(testAntCmd, -1);
        }
        Log.d("NetworkSearchNewForMTK", "SET NR ANT OVER");
    }

    /**
     * Any pause finishes the host activity, which leads to onDestroy and the antenna reset; onStop
     * does the same.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((Activity) this.context).finish();
        Log.e("NetworkSearchNewForMTK", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Base is now plus 1,200,000 ms, so the display starts at 20:00; every onResume restarts
        // it from the full 20 minutes.
        this.countDownTimer.setBase(SystemClock.elapsedRealtime() + 1200000);
        this.countDownTimer.setCountDown(true);
        this.countDownTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer2) {
                // A base at or before now means the countdown has reached zero, so a long toast is
                // shown and the activity finishes.
                if (chronometer2.getBase() <= SystemClock.elapsedRealtime()) {
                    Log.i("NetworkSearchNewForMTK", "time's up, auto quit!");
                    Toast.makeText(NetworkSearchFragment.this.context, "time's up, auto quit!", 1).show();
                    ((Activity) NetworkSearchFragment.this.context).finish();
                }
            }
        });
        this.countDownTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((Activity) this.context).finish();
        Log.e("NetworkSearchNewForMTK", "onStop");
        this.countDownTimer.stop();
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        Log.d("NetworkSearchNewForMTK", "onServiceStateChanged()");
        // Power-off (3) and out-of-service (1) are both only logged as airplane mode; in-service
        // (0) is the only state that acts.
        if (3 == state.getState() || 1 == state.getState()) {
            Log.e("NetworkSearchNewForMTK", "onServiceStateChanged(), entered the airplaneMode");
        } else if (state.getState() == 0) {
            Log.e("NetworkSearchNewForMTK", "onServiceStateChanged(), ServiceState.STATE_IN_SERVICE");
            // The flag lets only the first in-service report after a search start stop
            // normalTimer, so the shown time runs from view creation to that report.
            if (this.timerRunning) {
                this.normalTimer.stop();
                Log.e("NetworkSearchNewForMTK", "Stop time");
                this.timerRunning = false;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered before any AT command is sent, and onDestroy unregisters it
        // on both the test-SIM path and the early-exit path.
        this.atClient = OplusTelephonyManager2.getInstance(this.context);
        this.atClient.registerCallback(this.context.getPackageName(), this.telephonyCallback);
        this.telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        this.testSim = isTestSim();
        // Without a type-9 card, this shows a short toast, finishes and returns before the
        // controller exists, so no antenna or network setting is sent.
        if (!this.testSim) {
            Toast.makeText(this.context.getApplicationContext(), "Please insert test sim!", 0).show();
            ((Activity) this.context).finish();
            return;
        }
        // Step_Num picks the station. A null or unknown value matches no branch, so no antenna is
        // set but the rest of the setup still runs.
        String stationNum = ((Activity) this.context).getIntent().getStringExtra("Step_Num");
        this.controller = new AirplaneModeController(this.context);
        this.timerRunning = false;
        this.controller.setCallback(this);
        SystemPropertyUtil.initProperties();
        String project = SystemPropertyUtil.getProjectName();
        // The station branches below read GarlaTixConfig.selectedPrimary and selectedSecondary
        // only after both config calls have run for this project.
        this.nrSupported = GarlaTixConfig.loadProductConfig(project);
        GarlaTixConfig.applyProductConfig(project);
        if ("First".equals(stationNum)) {
            ((Activity) this.context).getActionBar().setTitle("自动搜网第一站");
            Log.e("NetworkSearchNewForMTK", "First Station: set bottom Ant");
            // With smart antenna off, the fixed setTxAntenna uses rf 1 and ant 0 (1 for the second
            // station). With it on, the primary table is used with rf 4 and ant 1 (2 for the
            // second). A null table returns early and skips the SAR broadcast, AT setup and search
            // start, so only the countdown or leaving the screen ends the run.
            if (!smartAntennaEnabled) {
                setTxAntenna(1, 0);
            } else if (GarlaTixConfig.selectedPrimary == null) {
                Log.e("NetworkSearchNewForMTK", "First Station: UE does not support smart antenna");
                return;
            } else {
                setSmartAntenna(GarlaTixConfig.selectedPrimary, 4, 1);
            }
        } else if ("Second".equals(stationNum)) {
            ((Activity) this.context).getActionBar().setTitle("自动搜网第二站");
            Log.e("NetworkSearchNewForMTK", "Second Station: set top Ant");
            if (!smartAntennaEnabled) {
                setTxAntenna(1, 1);
            } else if (GarlaTixConfig.selectedPrimary == null) {
                Log.e("NetworkSearchNewForMTK", "Second Station: UE does not support smart antenna");
                return;
            } else {
                setSmartAntenna(GarlaTixConfig.selectedPrimary, 4, 2);
            }
        } else if ("Nr_ant0".equals(stationNum)) {
            ((Activity) this.context).getActionBar().setTitle("自动搜网5G ANT0");
            Log.e("NetworkSearchNewForMTK", "Station for 5G: set bottom 5G Ant0 -3");
            // The NR stations map Nr_ant0 to Nr_ant3 onto setNrAntenna ant 1 to 4 with the
            // secondary table. Without NR support they return early like the null-table case. With
            // NR support but no table, setup continues without any 5G antenna setting.
            if (this.nrSupported) {
                Log.d("NetworkSearchNewForMTK", "Nr Ant onCheckedChanged, setAntPos Ant0 --3 project = " + project);
                if (GarlaTixConfig.selectedSecondary != null) {
                    setNrAntenna(GarlaTixConfig.selectedSecondary, 1);
                } else {
                    Log.d("NetworkSearchNewForMTK", "Add Nr Ant up1 for project = " + project);
                }
            } else {
                Log.e("NetworkSearchNewForMTK", "Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        } else if ("Nr_ant1".equals(stationNum)) {
            ((Activity) this.context).getActionBar().setTitle("自动搜网5G ANT1");
            Log.e("NetworkSearchNewForMTK", "Station for 5G: set bottom 5G Ant1 -12");
            if (this.nrSupported) {
                Log.d("NetworkSearchNewForMTK", "Nr Ant onCheckedChanged, setAntPos Ant1 --12");
                if (GarlaTixConfig.selectedSecondary != null) {
                    setNrAntenna(GarlaTixConfig.selectedSecondary, 2);
                } else {
                    Log.d("NetworkSearchNewForMTK", "Add Nr Ant down1 for project = " + project);
                }
            } else {
                Log.e("NetworkSearchNewForMTK", "Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        } else if ("Nr_ant2".equals(stationNum)) {
            ((Activity) this.context).getActionBar().setTitle("自动搜网5G ANT2");
            Log.e("NetworkSearchNewForMTK", "Station for 5G: set bottom 5G Ant2 -2");
            if (this.nrSupported) {
                Log.d("NetworkSearchNewForMTK", "Nr Ant onCheckedChanged, setAntPos Ant2 --2");
                if (GarlaTixConfig.selectedSecondary != null) {
                    setNrAntenna(GarlaTixConfig.selectedSecondary, 3);
                } else {
                    Log.d("NetworkSearchNewForMTK", "Add Nr Ant up2 for project = " + project);
                }
            } else {
                Log.e("NetworkSearchNewForMTK", "Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        } else if ("Nr_ant3".equals(stationNum)) {
            ((Activity) this.context).getActionBar().setTitle("自动搜网5G ANT3");
            Log.e("NetworkSearchNewForMTK", "Station for 5G: set bottom 5G Ant3 -10");
            if (this.nrSupported) {
                Log.d("NetworkSearchNewForMTK", "Nr Ant onCheckedChanged, setAntPos Ant3 --10");
                if (GarlaTixConfig.selectedSecondary != null) {
                    setNrAntenna(GarlaTixConfig.selectedSecondary, 4);
                } else {
                    Log.d("NetworkSearchNewForMTK", "Add Nr Ant down2 for project = " + project);
                }
            } else {
                Log.e("NetworkSearchNewForMTK", "Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        }
        // Broadcast with ENG_SAR_BYPASS true, limited to receivers holding the named permission;
        // it is skipped when getContext() returns null.
        Intent sarIntent = new Intent("oplus.intent.action.SAR_UPDATE_BY_ENG");
        sarIntent.putExtra("ENG_SAR_BYPASS", true);
        if (getContext() != null) {
            getContext().sendBroadcast(sarIntent, "com.oplus.permission.safe.PHONE");
        }
        // The default command is AT+ERFTX=1,0,0,0, and a project listed in testSimCodes swaps in
        // AT+ERFIDX=1,-1. This request always goes to slot 0 rather than to simSlot.
        String[] sendATcmd = new String[]{"AT+ERFTX=1,0,0,0", ""};
        for (int i = 0; i < testSimCodes.length; i++) {
            if (testSimCodes[i].equalsIgnoreCase(project)) {
                sendATcmd[0] = "AT+ERFIDX=1,-1";
            }
        }
        Log.e("NetworkSearchNewForMTK", "invokeATCmd.." + sendATcmd[0]);
        Bundle data = new Bundle();
        data.putInt("count", sendATcmd.length);
        for (int i2 = 0; i2 < sendATcmd.length; i2++) {
            data.putString("string" + i2, sendATcmd[i2]);
        }
        this.atClient.requestForTelephonyEvent(0, 1001, data);
        try {
            String duplexMode = SystemPropertyUtil.getDuplexMode();
            // A duplex mode string that does not parse as an integer lands in the catch below,
            // where no branch runs and the search never starts.
            int mode = duplexMode != "" ? Integer.parseInt(duplexMode) : 0;
            // The duplex switch runs only when the duplex mode is not 1 and a previous 1001
            // success has set world mode "1". In the other branches the network mode chain starts
            // the search.
            if (mode != 1 && "1".equals(SystemPropertyUtil.getDuplexWorldMode())) {
                Log.d("NetworkSearchNewForMTK", "start switch duplex mode.");
                sendAtCommand(new String[]{"AT+EWMPOLICY=0", "+EWMPOLICY"}, -1);
                // This path starts the search right after the two commands are queued, without
                // waiting for their replies and without changing the preferred network type.
                sendAtCommand(new String[]{"AT+ECSRA=2,1,0,1,1,0", "+ECSRA"}, 106);
                this.timerRunning = true;
                this.controller.startSearch();
            } else if (this.nrSupported) {
                Log.d("NetworkSearchNewForMTK", "start switch NR_LTE engineernetwork mode.");
                this.handler.sendEmptyMessage(107);
            } else {
                Log.d("NetworkSearchNewForMTK", "start switch engineernetwork mode.");
                this.handler.sendEmptyMessage(101);
            }
        } catch (NumberFormatException e) {
            Log.e("NetworkSearchNewForMTK", e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // normalTimer starts counting up as soon as the view exists, before any search;
        // countDownTimer is only looked up here and is configured in onResume.
        View view = inflater.inflate(R.layout.activity_network_search, container, false);
        this.normalTimer = (Chronometer) view.findViewById(R.id.normal_chronometer);
        this.normalTimer.start();
        Log.e("NetworkSearchNewForMTK", "Start times");
        this.countDownTimer = (Chronometer) view.findViewById(R.id.count_down_chronometer);
        return view;
    }

    private void showSubSimDialog() {
        // Both buttons only dismiss the dialog, and the dialog cannot be cancelled with back.
        AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle(getString(R.string.oplus_nwsrch_warnig_title)).setMessage(getString(R.string.oplus_nwsrch_insert_sub2)).setPositiveButton("OK", null).setNegativeButton("Cancel", null).setCancelable(false).create();
        dialog.show();
        // Make the message red and larger through the dialog's internal message view
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.RED);
            mMessageView.setTextSize(20.0f);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        }
    }
}
