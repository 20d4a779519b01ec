/*
 * Runs one station of an automated network-search test. It checks for a test SIM, chooses an
 * antenna position from the "Step_Num" intent extra, switches the preferred network mode (or the
 * duplex mode through AT commands), and times how long service takes to return. The calls run in
 * this order: onAttach stores the host context, onCreate sets up services and sends the commands,
 * onCreateView starts the elapsed-time chronometer, and onResume arms a countdown. Mode-switch
 * steps travel as messages through a main-thread handler. The handler and onServiceStateChanged
 * share the switchingMode flag, which decides when the elapsed timer stops. Pausing, stopping or
 * reaching the countdown deadline finishes the host activity.
 */
package networksearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import app.engineer.telephony.OplusTelephonyManager2;
import util.FeatureFlags;
import util.SystemPropertyUtil;

public class NetworkSearchFragment extends Fragment implements RadioController.ServiceStateListener {
    /**
     * Read once when the class loads; it gates the NR mode switch and every Nr_ant station in
     * onCreate.
     */
    private static final boolean supportsNr = FeatureFlags.isNrSupported();
    /**
     * Captured at class load and passed to isDualSimMode in checkTestSim.
     */
    private static final String simKey = SystemPropertyUtil.getMultiSimConfig();
    /**
     * Registered in onCreate before the SIM check and unregistered on both paths of onDestroy.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle args) {
            logMessage(" mCallback onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + args);
            // Event 1001 is the id that sendAtCommand sends, so this branch handles AT command
            // replies. A reply with the exception flag set or with no "result" array is only
            // logged; only a success writes duplex world mode "1".
            if (eventId == 1001) {
                String[] result = args.getStringArray("result");
                boolean hasException = args.getBoolean("exception");

                logMessage("onTelephonyEventReport hasException:" + hasException + ",msgResult:" + (result != null ? Integer.valueOf(result.length) : ""));
                if (hasException || result == null) {
                    logMessage("EVENT_SET_DUPLEX_WORLD_MODE Fail.");
                    return;
                }
                logMessage("EVENT_SET_DUPLEX_WORLD_MODE Success.");
                SystemPropertyUtil.setDuplexWorldMode("1");
            }
        }
    };
    /**
     * Configured in onResume as the auto-exit countdown and stopped in onStop.
     */
    private Chronometer countDownChronometer;
    private Context hostContext;
    /**
     * Bound to the main looper, so every mode-switch step, delayed runnable and command reply
     * below runs on the UI thread, one at a time.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            logMessage("handleMessage what:" + msg.what);
            String errorMsg;
            switch (msg.what) {
                case 1:
                    ((Activity) hostContext).finish();
                    return;
                case 2:
                    // A null result or a result carrying an exception is only logged. On success,
                    // listening starts and radio power is turned on 1800 ms later, with listening
                    // first so the resulting service-state change is seen.
                    AsyncResult ar = (AsyncResult) msg.obj;
                    if (ar == null || ar.exception != null) {
                        if (ar != null) {
                            errorMsg = "Error Message: " + ar.exception;
                        } else {
                            errorMsg = "Error Message: ar is null!";
                        }
                        logMessage(errorMsg);
                        return;
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSearchController(NetworkSearchFragment.this).startListening();
                            logMessage("setAirplaneModeOn true");
                            getSearchController(NetworkSearchFragment.this).setRadioPower(true);
                        }
                    }, 1800);
                    return;
                case 3:
                    logMessage("Recover Rx Path");
                    return;
                case 101:
                    logMessage("EVENT_SET_NETWORKMODE_GSM_ONLY");
                    // Cases 101 to 104 form a chain: set type 1, check the result, wait 500 ms,
                    // set type 9, check again. Only two true results set switchingMode and start
                    // listening. setPreferredNetworkType runs synchronously here, and its boolean
                    // result rides in msg.obj to the next case.
                    Message gsmMsg = handler.obtainMessage(102);
                    gsmMsg.obj = telephonyManager.setPreferredNetworkType(SubscriptionManager.getDefaultDataSubscriptionId(), 1);
                    handler.sendMessageDelayed(gsmMsg, 0);
                    return;
                case 102:
                    // A false result ends the chain with a log line; no step is retried.
                    if (((Boolean) msg.obj).booleanValue()) {
                        handler.sendEmptyMessageDelayed(103, 500);
                        return;
                    }
                    errorMsg = "set GSM only preferred error";
                    logMessage(errorMsg);
                    return;
                case 103:
                    logMessage("set LTE_GSM_WCDMA mode.");
                    Message lteGsmWcdmaMsg = handler.obtainMessage(104);
                    lteGsmWcdmaMsg.obj = telephonyManager.setPreferredNetworkType(SubscriptionManager.getDefaultDataSubscriptionId(), 9);
                    handler.sendMessageDelayed(lteGsmWcdmaMsg, 0);
                    return;
                case 104:
                    // Arming switchingMode makes onServiceStateChanged stop normalChronometer at
                    // the next in-service report.
                    if (((Boolean) msg.obj).booleanValue()) {
                        switchingMode = true;
                        searchController.startListening();
                        return;
                    }
                    errorMsg = "set LTE_GSM_WCDMA mode error";
                    logMessage(errorMsg);
                    return;
                case 107:
                    logMessage("set NR_LTE mode.");
                    Message nrMsg = handler.obtainMessage(108);
                    // A two-step form of the chain: set type 26 here, then case 108 checks the
                    // result.
                    nrMsg.obj = telephonyManager.setPreferredNetworkType(SubscriptionManager.getDefaultDataSubscriptionId(), 26);
                    handler.sendMessageDelayed(nrMsg, 0);
                    return;
                case 108:
                    Boolean set = (Boolean) msg.obj;
                    if (set.booleanValue()) {
                        switchingMode = true;
                        searchController.startListening();
                        return;
                    }
                    errorMsg = "set NR_LTE mode error";
                    logMessage(errorMsg);
                    return;
                case 1010:
                    // 1010 and 1011 are the what values of the reply messages handed to the
                    // antenna and one-arg commands in onCreate.
                    if (msg.getData() == null) {
                        return;
                    }
                    errorMsg = "handleMessage set quavofen fix position done!";
                    logMessage(errorMsg);
                    return;
                case 1011:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // Bundle.getInt returns 0 for a missing key, so a bundle without "result" is
                    // also logged as success.
                    if (bundle.getInt("result") == 0) {
                        errorMsg = "handleMessage bypass sar success!";
                    } else {
                        errorMsg = "handleMessage bypass sar fail!";
                    }

                    logMessage(errorMsg);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Created in onCreate; the delayed runnable in case 2 reaches it through getSearchController.
     */
    private RadioController searchController;
    /**
     * Slot used by the AT commands and by sendOneArgCommand. It stays 0 in single-SIM mode;
     * checkTestSim sets it in dual-SIM mode.
     */
    private int simSlot = 0;
    /**
     * Holds checkTestSim's result; onDestroy uses it to choose its teardown path.
     */
    private boolean simValid;
    /**
     * True from a started mode switch until the next in-service state.
     */
    private boolean switchingMode;
    private TelephonyManager telephonyManager;
    private OplusTelephonyManager2 phoneService;
    private Chronometer normalChronometer;

    /**
     * Static accessors give same-package code access to private fields; the case 2 runnable reads
     * the controller through getSearchController.
     */
    static Context getHostContext(NetworkSearchFragment fragment) {
        return fragment.hostContext;
    }

    static Handler getHandler(NetworkSearchFragment fragment) {
        return fragment.handler;
    }

    static RadioController getSearchController(NetworkSearchFragment fragment) {
        return fragment.searchController;
    }

    static TelephonyManager getTelephonyManager(NetworkSearchFragment fragment) {
        return fragment.telephonyManager;
    }

    static void setSwitchingMode(NetworkSearchFragment fragment, boolean switching) {
        fragment.switchingMode = switching;
    }

    private static void logMessage(String str) {
        logDebug(str);
    }

    // A card type of 9 marks a test SIM; in dual-SIM mode the slot holding it is selected.
    private boolean checkTestSim() {
        boolean isTestSim;
        String msg;
        // Single-SIM mode checks only simSlot. In dual mode, a test card in slot 1 always raises
        // the warning dialog, and slot 0 is preferred. For card types (9, 9), slot 0 is chosen and
        // the result is true while the dialog still shows. For (other, 9), slot 1 and true. For
        // (other, other), slot 1 and false.
        if (!searchController.isDualSimMode(simKey)) {
            isTestSim = phoneService.getCardType(simSlot) == 9;
        } else {
            boolean sub2TestSim = phoneService.getCardType(1) == 9;
            msg = "is sub2 sim card" + sub2TestSim;
            logDebug(msg);
            if (sub2TestSim) {
                showSubSimDialog();
                logDebug("sub2 insert sim card!");
            }
            if (phoneService.getCardType(0) == 9) {
                simSlot = 0;
                isTestSim = true;
            } else {
                isTestSim = phoneService.getCardType(1) == 9;
                simSlot = 1;
            }
        }
        msg = "The SIM is test sim: " + isTestSim;
        logDebug(msg);
        return isTestSim;
    }

    private static void logDebug(String str) {
        Log.d("NetworkSearchNewForMTK", str);
    }

    /**
     * The commands are packed as "count" plus "string0", "string1" and so on, then sent as event
     * 1001 on simSlot; the reply arrives in telephonyCallback. A two-element command gives
     * count=2, string0 and string1.
     */
    private void sendAtCommand(String[] command, int val) {
        logDebug("invokeATCmd.." + command[0]);
        Bundle sendData = new Bundle();
        sendData.putInt("count", command.length);
        for (int i = 0; i < command.length; i++) {
            sendData.putString("string" + i, command[i]);
        }
        phoneService.requestForTelephonyEvent(simSlot, 1001, sendData);
    }

    private void showSubSimDialog() {
        // The dialog cannot be cancelled by touch or back; both buttons have null listeners, so
        // either one just dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(hostContext).setTitle(getString(R.string.oplus_nwsrch_warnig_title)).setMessage(getString(R.string.oplus_nwsrch_insert_sub2)).setPositiveButton("OK", null).setNegativeButton("Cancel", null).setCancelable(false);
        AlertDialog subSimDialog = dialog.create();
        subSimDialog.show();
        // Reflection on AlertDialog's private mAlert and on the controller's mMessageView restyles
        // the message text. A missing field or denied access is only printed, and the dialog stays
        // shown with default styling.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(subSimDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(-65536);
            mMessageView.setTextSize(20);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued chain steps and the 1800 ms runnable so none of them runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        logDebug("onDestroy");
        // Listeners were only fully set up when a test SIM was found, so their teardown is skipped
        // otherwise. The callback is registered before that check, though.
        if (!simValid) {
            phoneService.unregisterCallback(telephonyCallback);
            return;
        }
        // Listening is stopped before the next-step broadcast is sent through RadioController.
        if (searchController != null) {
            searchController.stopListening();
            RadioController.sendNextIntentBroadcast(hostContext);
        }
        phoneService.unregisterCallback(telephonyCallback);
    }

    @Override
    public void onPause() {
        // Leaving the foreground ends the station, and onStop does the same, so the test cannot
        // resume later.
        super.onPause();
        ((Activity) hostContext).finish();
        logDebug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The deadline is now plus 1,200,000 ms, which is 20 minutes, measured on the
        // elapsedRealtime clock.
        countDownChronometer.setBase(SystemClock.elapsedRealtime() + 1200000);
        countDownChronometer.setCountDown(true);
        countDownChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // getBase holds the deadline. Once it has passed, each tick shows a long toast
                // (duration 1) and finishes the activity.
                if (chronometer.getBase() <= SystemClock.elapsedRealtime()) {
                    logMessage("time's up, auto quit!");
                    Toast.makeText(hostContext, "time's up, auto quit!", 1).show();
                    ((Activity) hostContext).finish();
                }
            }
        });
        countDownChronometer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((Activity) hostContext).finish();
        logDebug("onStop");
        // Stopping the ticks keeps the timeout from firing after the fragment has stopped.
        countDownChronometer.stop();
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        logDebug("onServiceStateChanged()");
        // States 3 and 1 are only logged; only state 0 can stop the timer.
        if (3 == serviceState.getState() || 1 == serviceState.getState()) {
            logDebug("onServiceStateChanged(), entered the airplaneMode");
        } else if (serviceState.getState() == 0) {
            logDebug("onServiceStateChanged(), ServiceState.STATE_IN_SERVICE");
            // Without switchingMode, an in-service report leaves the timer running. Clearing the
            // flag makes later reports do nothing.
            if (switchingMode) {
                normalChronometer.stop();
                logDebug("Stop time");
                switchingMode = false;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate, toasts and the dialog; every cast of it to Activity assumes an
        // activity hosts this fragment.
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered before the SIM check so that the unconditional unregister in
        // onDestroy always has a matching registration.
        phoneService = OplusTelephonyManager2.getInstance(hostContext);
        phoneService.registerCallback(hostContext.getPackageName(), telephonyCallback);
        telephonyManager = (TelephonyManager) hostContext.getSystemService("phone");
        searchController = new RadioController(hostContext);
        // With no test SIM, onCreate shows a toast, finishes the activity and returns before any
        // listener or command is set up.
        simValid = checkTestSim();
        if (!simValid) {
            Toast.makeText(hostContext.getApplicationContext(), "Please insert test sim!", 0).show();
            ((Activity) hostContext).finish();
            return;
        }
        Intent intent = ((Activity) hostContext).getIntent();
        // The reply message for the antenna command is obtained before the branch, so every
        // station uses this one message.
        Message msg = handler.obtainMessage(1010);
        String param = intent.getStringExtra("Step_Num");
        switchingMode = false;
        searchController.setListener(this);
        // Step_Num selects the station. First to Fourth send a third argument of 0 to 3, and
        // Nr_ant0 to Nr_ant3 send 4 to 7. A missing or unknown value sends no antenna command but
        // still goes on to the 1011 command and the mode switch.
        if ("First".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网第一站");
            logDebug("First Station: set bottom Ant");
            searchController.sendThreeArgCommand(0, 0, 1, msg);
        } else if ("Second".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网第二站");
            logDebug("Second Station: set top Ant");
            searchController.sendThreeArgCommand(0, 0, 0, msg);
        } else if ("Third".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网第三站");
            logDebug("Third Station: set pmimo Ant");
            searchController.sendThreeArgCommand(0, 0, 2, msg);
        } else if ("Fourth".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网第四站");
            logDebug("Fourth Station: set dmimo Ant");
            searchController.sendThreeArgCommand(0, 0, 3, msg);
        } else if ("Nr_ant0".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网5G ANT0");
            logDebug("Station for 5G: set bottom 5G Ant0 -3");
            // Without NR support, each Nr station returns here, which skips the 1011 command and
            // any mode switch.
            if (supportsNr) {
                searchController.sendThreeArgCommand(0, 0, 4, msg);
            } else {
                logDebug("Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        } else if ("Nr_ant1".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网5G ANT1");
            boolean supported = supportsNr;
            logDebug("Station for 5G: set bottom 5G Ant1 -12,SUPPORT_5G:" + supported);
            if (supported) {
                searchController.sendThreeArgCommand(0, 0, 5, msg);
            } else {
                logDebug("Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        } else if ("Nr_ant2".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网5G ANT2");
            logDebug("Station for 5G: set bottom 5G Ant2 -2");
            if (supportsNr) {
                logDebug("Nr Ant onCheckedChanged, setAntPos Ant2 --2");
                searchController.sendThreeArgCommand(0, 0, 6, msg);
            } else {
                logDebug("Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        } else if ("Nr_ant3".equals(param)) {
            ((Activity) hostContext).getActionBar().setTitle("自动搜网5G ANT3");
            logDebug("Station for 5G: set bottom 5G Ant3 -10");
            if (supportsNr) {
                searchController.sendThreeArgCommand(0, 0, 7, msg);
            } else {
                logDebug("Station for 5G: UE does not support 5G smart antenna");
                return;
            }
        }
        // Sent for every station that reaches this point, on the slot that checkTestSim chose.
        msg = handler.obtainMessage(1011);
        searchController.sendOneArgCommand(simSlot, 1, msg);
        try {
            // There are three paths. If the duplex mode property is not 1 and duplex world mode is
            // "1", two AT commands go out and listening starts at once. Otherwise the NR chain
            // (107) or the GSM-then-LTE chain (101) runs through the handler. A non-numeric duplex
            // mode throws NumberFormatException, which is logged, and then none of the three paths
            // runs.
            if (Integer.parseInt(SystemPropertyUtil.getDuplexMode()) != 1 && SystemPropertyUtil.getDuplexWorldMode().equals("1")) {
                logDebug("start switch duplex mode.");
                sendAtCommand(new String[]{"AT+EWMPOLICY=0", "+EWMPOLICY"}, -1);
                sendAtCommand(new String[]{"AT+ECSRA=2,1,0,1,1,0", "+ECSRA"}, 106);
                // The flag is set without waiting for the AT replies, so the timer stops at the
                // next in-service report whatever those replies say.
                switchingMode = true;
                searchController.startListening();
            } else if (supportsNr) {
                logDebug("start switch NR_LTE engineernetwork mode.");
                handler.sendEmptyMessage(107);
            } else {
                logDebug("start switch engineernetwork mode.");
                handler.sendEmptyMessage(101);
            }
        } catch (NumberFormatException e) {
            logDebug(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // normalChronometer starts when the view is created, so its reading runs from here until
        // onServiceStateChanged stops it.
        View view = inflater.inflate(R.layout.activity_network_search, container, false);
        normalChronometer = (Chronometer) view.findViewById(R.id.normal_chronometer);
        normalChronometer.start();
        logDebug("Start times");
        // Looked up here but only configured and started in onResume.
        countDownChronometer = (Chronometer) view.findViewById(R.id.count_down_chronometer);
        return view;
    }
}
