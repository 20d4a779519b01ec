/*
 * Runs a radio test screen. On creation it queries the modem's operation mode and each SIM slot's
 * card type, and sends SAR and ACL bypass commands. Two seconds later it powers the radio off, so
 * that the service-state callback can turn it back on and the normal chronometer can time how long
 * service takes to return. Every modem reply comes back as a Message to the single handler field.
 * Its cases chain preferred-network-type changes and, for a test card, send an antenna command
 * chosen by the Step_Num extra. A 20-minute countdown, onPause and onStop each finish the host
 * activity, and onDestroy stops listening and broadcasts the next test order.
 */
package networksearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import com.oplus.engineernetwork.R;

import java.lang.reflect.Field;

import util.SystemPropertyUtil;
import garlatix.BandConfigUtil;

/**
 * Implements RadioController.ServiceStateListener and registers itself in onCreate, so
 * service-state changes reach onServiceStateChanged.
 */
public class NetworkSearchFragment2 extends Fragment implements RadioController.ServiceStateListener {
    private static final int EVENT_BAND_INFO_DONE = 1001;
    private static final int EVENT_BACKUP_BAND_INFO_DONE = 1007;
    private static final int EVENT_SIM_INFO_DONE = 1009;
    private static final int EVENT_SIM_INFO_DONE_SLOT = 1013;
    /**
     * Read once when the class loads. isDualSimMode treats only dsds, dsda or tsts as dual-SIM,
     * which decides whether one or two slot queries are sent.
     */
    private static final String simModeProperty = SystemPropertyUtil.getMultiSimConfig();
    private Context context;
    private Chronometer normalChronometer;
    private Chronometer countDownChronometer;
    private RadioController radioController;
    private TelephonyManager telephonyManager;
    /**
     * Stays -1 in dual-SIM mode; only the single-SIM branch of onCreate replaces it with the
     * default data subscription. The handler passes it to every setPreferredNetworkType call.
     */
    private int subscriptionId=-1;
    private static  final  int EVENT_FAKE_PROGRESS_FINISH=1003;
    private static final int EVENT_DISABLE_LTE_DONE=1004;
    private static final int EVENT_ENABLE_LTE_DONE=1000;
    private static final int EVENT_DISABLE_GSM_ONLY_RADIO_DONE=1005;
    private static final int EVENT_CDMA_ONLY_DONE=1006;
    private static final int EVENT_ENABLE_GSM_ONLY_RADIO_DONE=1002;
    private static final int EVENT_FORCE_REATTACH=1008;
    private static final int EVENT_TEST_CARD=1010;
    private static final int EVENT_BYPASS_SAR=1011;
    private static final int EVENT_BYPASS_ACL=1012;
    private TextView operatorModeView=null;
    /**
     * Set true when the radio is cycled or an LTE preference succeeds. The next in-service state
     * stops normalChronometer once and clears the flag.
     */
    private boolean waitingForService=false;
    /**
     * Starts true and is cleared only at the end of onCreate. It is set again the first time the
     * radio is seen powered off or out of service. While it is false, that state turns the radio
     * back on, and onDestroy may restore radio power.
     */
    private boolean airplaneModeToggling=true;



    /**
     * Accumulated with OR across slot replies, so one test card in any slot keeps it true for the
     * rest of the run.
     */
    private boolean testCard=false;
    /**
     * Number of slot card-type replies still expected: 2 in dual-SIM mode and 1 otherwise. Each
     * EVENT_SIM_INFO_DONE_SLOT reply takes one off.
     */
    private int pendingRequests=0;


    /**
     * Value of the Step_Num extra; the slot-reply case maps it to an antenna option. It is null if
     * the intent has no such extra.
     */
    private String stepNum="";

    /**
     * Shows a non-cancelable warning whose buttons only dismiss it. The dialog is styled after
     * show(), because the message view is reached through AlertDialog's private controller fields.
     * If either field is missing, the stack trace is printed and the dialog keeps its default text
     * style.
     */
    private void showErrorDialog(String msg) {
        AlertDialog mDialog = new AlertDialog.Builder(context).setTitle(getString(R.string.oplus_nwsrch_warnig_title)).setMessage(msg).setPositiveButton("OK", null).setNegativeButton("Cancel", null).setCancelable(false).create();
        mDialog.show();
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(mDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.RED);
            mMessageView.setTextSize(20);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    static {
        BandConfigUtil.isRfBitSet(5);
        BandConfigUtil.isRfBitSet(4);
    }

    /**
     * These static helpers let the anonymous handler and the tick listener read and write the
     * fragment's private state through an explicit outer instance.
     */
    static Context contextOf(NetworkSearchFragment2 outerInstance) {
        return outerInstance.context;
    }

    static Handler handlerOf(NetworkSearchFragment2 outerInstance) {
        return outerInstance.handler;
    }

    static boolean isTestCard(NetworkSearchFragment2 outerInstance) {
        return outerInstance.testCard;
    }

    static RadioController radioControllerOf(NetworkSearchFragment2 outerInstance) {
        return outerInstance.radioController;
    }

    static int subscriptionIdOf(NetworkSearchFragment2 outerInstance) {
        return outerInstance.subscriptionId;
    }

    static TelephonyManager telephonyManagerOf(NetworkSearchFragment2 outerInstance) {
        return outerInstance.telephonyManager;
    }

    static String stepNumOf(NetworkSearchFragment2 outerInstance) {
        return outerInstance.stepNum;
    }

    static int pendingRequestsOf(NetworkSearchFragment2 outerInstance) {
        return outerInstance.pendingRequests;
    }

    static void setTestCard(NetworkSearchFragment2 outerInstance, boolean testCard) {
        outerInstance.testCard = testCard;
    }

    static void setWaitingForService(NetworkSearchFragment2 outerInstance, boolean waitingForService) {
        outerInstance.waitingForService = waitingForService;
    }

    static void setPendingRequests(NetworkSearchFragment2 outerInstance, int pendingRequests) {
        outerInstance.pendingRequests = pendingRequests;
    }

    static void showErrorMessage(NetworkSearchFragment2 outerInstance, String msg) {
        outerInstance.showErrorDialog(msg);
    }

    static void setOperatorMode(NetworkSearchFragment2 outerInstance, Byte oprtMode) {
        outerInstance.showOperatorMode(oprtMode);
    }

    static void logMessage(String msg) {
        logDebug(msg);
    }

    /**
     * Only checks that reading ro.rf_version yields a non-null string, without looking at its
     * content. Any exception from the read is printed and gives false. onDestroy uses the result
     * to decide whether to restore radio power.
     */
    public static boolean isSupportCdma() {
        boolean reuslt = false;
        try {
            String rfVesion = SystemPropertyUtil.get("ro.rf_version");
            logDebug("isSupportCdma rfVesion:" + rfVesion);
            if (null != rfVesion) {
                reuslt = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reuslt;
    }

    /**
     * Receives every modem reply and every chained step. Each preference step runs
     * setPreferredNetworkType synchronously, stores the boolean in obj and posts it with zero
     * delay, so the follow-up case runs on a later loop pass.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            logMessage("handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_ENABLE_LTE_DONE:
                    // obj is always a Boolean set by the case that posted this message. A true
                    // result arms waitingForService and starts listening, so the next in-service
                    // state stops the timer.
                    boolean band_success = (boolean) msg.obj;
                    if (!band_success) {
                        logMessage("set LTE mode error");
                    } else {
                        setWaitingForService(NetworkSearchFragment2.this, true);
                        radioControllerOf(NetworkSearchFragment2.this).startListening();
                    }
                    break;
                case EVENT_BAND_INFO_DONE: {
                    // Applies preferred network type 20 for subscriptionId; the outcome is judged
                    // in EVENT_ENABLE_LTE_DONE.
                    Message lteMessage = handlerOf(NetworkSearchFragment2.this).obtainMessage(EVENT_ENABLE_LTE_DONE);
                    boolean lte_result = telephonyManagerOf(NetworkSearchFragment2.this).setPreferredNetworkType(subscriptionIdOf(NetworkSearchFragment2.this), 20);

                    lteMessage.obj = lte_result;
                    handlerOf(NetworkSearchFragment2.this).sendMessageDelayed(lteMessage, 0);
                    break;
                }
                case EVENT_ENABLE_GSM_ONLY_RADIO_DONE:
                    boolean enable_gsm_only_radio_done = (boolean) msg.obj;
                    if (!enable_gsm_only_radio_done) {
                        logMessage("set G only preferred error");
                    } else {
                        // A 500 ms pause separates a successful GSM-only setting from the next
                        // preference step.
                        handlerOf(NetworkSearchFragment2.this).sendEmptyMessageDelayed(EVENT_BAND_INFO_DONE, 500);
                    }
                    break;
                case EVENT_FAKE_PROGRESS_FINISH: {
                    Message reattachMessage = handlerOf(NetworkSearchFragment2.this).obtainMessage(EVENT_FORCE_REATTACH);
                    // Sends action 47 through sendTwoArgCommand, which PhoneCommandAdapter routes
                    // to setBandMode. The reply returns as EVENT_FORCE_REATTACH, and result 0
                    // there leads to EVENT_BAND_INFO_DONE after 500 ms.
                    radioControllerOf(NetworkSearchFragment2.this).sendTwoArgCommand(0,47, reattachMessage);
                    break;
                }
                case EVENT_DISABLE_LTE_DONE: {
                    Message gmessage = handlerOf(NetworkSearchFragment2.this).obtainMessage(EVENT_ENABLE_GSM_ONLY_RADIO_DONE);
                    // GSM only
                    boolean g_result = telephonyManagerOf(NetworkSearchFragment2.this).setPreferredNetworkType(subscriptionIdOf(NetworkSearchFragment2.this), 1);

                    gmessage.obj = g_result;
                    handlerOf(NetworkSearchFragment2.this).sendMessageDelayed(gmessage, 0);
                    break;
                }
                case EVENT_DISABLE_GSM_ONLY_RADIO_DONE: {
                    Message cdmaMessage = handlerOf(NetworkSearchFragment2.this).obtainMessage(EVENT_CDMA_ONLY_DONE);
                    // CDMA only
                    boolean cdma_result = telephonyManagerOf(NetworkSearchFragment2.this).setPreferredNetworkType(subscriptionIdOf(NetworkSearchFragment2.this), 5);

                    cdmaMessage.obj = cdma_result;
                    handlerOf(NetworkSearchFragment2.this).sendMessageDelayed(cdmaMessage, 0);
                    break;
                }
                case EVENT_CDMA_ONLY_DONE:
                    boolean cdma_success = (boolean) msg.obj;
                    if (!cdma_success) {
                        logMessage("set CDMA only preferred error");
                    } else {
                        handlerOf(NetworkSearchFragment2.this).sendEmptyMessageDelayed(EVENT_BACKUP_BAND_INFO_DONE, 500);
                    }
                    break;
                case EVENT_BACKUP_BAND_INFO_DONE: {
                    Message lteMessage = handlerOf(NetworkSearchFragment2.this).obtainMessage(EVENT_ENABLE_LTE_DONE);
                    // Second route to EVENT_ENABLE_LTE_DONE, reached after a successful CDMA-only
                    // step, applying type 10 instead of 20.
                    boolean lte_result = telephonyManagerOf(NetworkSearchFragment2.this).setPreferredNetworkType(subscriptionIdOf(NetworkSearchFragment2.this), 10);

                    lteMessage.obj = lte_result;
                    handlerOf(NetworkSearchFragment2.this).sendMessageDelayed(lteMessage, 0);
                    break;
                }
                case EVENT_FORCE_REATTACH: {
                    Bundle bundle = msg.getData();

                    if (null == bundle) {
                        return;
                    }
                    int result = bundle.getInt("result");
                    if (result == 0) {
                        handlerOf(NetworkSearchFragment2.this).sendEmptyMessageDelayed(EVENT_BAND_INFO_DONE, 500);
                    } else {
                        logMessage("handleMessage set band mode error!");
                    }
                    break;
                }
                case EVENT_SIM_INFO_DONE: {
                    Bundle bundle1 = msg.getData();
                    if (null == bundle1) {
                        return;
                    }
                    int result1 = bundle1.getInt("result");
                    logMessage("nice mode :" + bundle1.getInt("keyInt"));
                    /**
                     * result 0 success
                     *        1 fail
                     */
                    if (result1 == 0) {
                        // The cast keeps only the low 8 bits of keyInt; for example, 258 would
                        // display as mode 2.
                        byte oprtMode = (byte) bundle1.getInt("keyInt");
                        logMessage("oprtMode :" + oprtMode);
                        setOperatorMode(NetworkSearchFragment2.this, oprtMode);
                    } else {
                        logMessage("get mode info fail");
                    }
                    break;
                }
                case EVENT_TEST_CARD:
                    if (null == msg.getData()) {
                        return;
                    }
                    logMessage("handleMessage set quavofen fix position done!");
                    break;
                case EVENT_BYPASS_SAR: {
                    Bundle sarMsg = msg.getData();
                    if (null == sarMsg) {
                        return;
                    }
                    int sarData = sarMsg.getInt("result");
                    if (sarData == 0) {
                        logMessage("handleMessage bypass sar success!");
                    } else {
                        logMessage("handleMessage bypass sar fail!");
                    }
                    break;
                }
                case EVENT_BYPASS_ACL: {
                    Bundle aclMsg = msg.getData();
                    if (null == aclMsg) {
                        return;
                    }
                    int aclData = aclMsg.getInt("result");
                    if (aclData == 0) {
                        logMessage("handleMessage bypass acl success!");
                    } else {
                        logMessage("handleMessage bypass acl fail!");
                    }
                    break;
                }
                case EVENT_SIM_INFO_DONE_SLOT: {
                    Bundle data0 = msg.getData();
                    if (null == data0) {
                        return;
                    }
                    // The count drops before the result is checked, so failed and successful
                    // replies both count toward reaching zero.
                    setPendingRequests(NetworkSearchFragment2.this, pendingRequestsOf(NetworkSearchFragment2.this) - 1);
                    int result0 = data0.getInt("result");


                    /**
                     * result 0 success
                     * 1 fail
                     */
                    if (result0 == 0) {
                        Byte test = data0.getByte("keyByte");
                        // Only a keyByte of exactly 1 marks a test card. For example, with two
                        // slots, slot 0 replying 0 leaves the flag false with one reply pending,
                        // and slot 1 replying 1 then sets it.
                        setTestCard(NetworkSearchFragment2.this, isTestCard(NetworkSearchFragment2.this) | test == 1);
                        logMessage("testcard is " + test);

                        if (isTestCard(NetworkSearchFragment2.this)) {
                            Message message = handlerOf(NetworkSearchFragment2.this).obtainMessage(EVENT_TEST_CARD);
                            String step = stepNumOf(NetworkSearchFragment2.this);
                            // First maps to option 1, Second to 0, Third to 2 and Fourth to 3. Any
                            // other step, including null, sends nothing. While the flag stays set,
                            // every later successful slot reply sends the command again.
                            if ("First".equals(step)) {
                                logMessage("*#818#, force antenna to bottom");
                                radioControllerOf(NetworkSearchFragment2.this).sendThreeArgCommand(0,0, 1,message);
                            } else if ("Second".equals(step)) {
                                logMessage("*#838#, force antenna to top");
                                radioControllerOf(NetworkSearchFragment2.this).sendThreeArgCommand(0,0, 0,message);
                            } else if ("Third".equals(step)) {
                                logMessage("*#858#, force antenna to bottom MIMO ANT");
                                radioControllerOf(NetworkSearchFragment2.this).sendThreeArgCommand(0,0, 2,message);
                            } else if ("Fourth".equals(step)) {
                                logMessage("*#878#, force antenna to top MIMO ANT");
                                radioControllerOf(NetworkSearchFragment2.this).sendThreeArgCommand(0,0, 3,message);
                            }

                        } else {
                            // A successful reply saying "not a test card" shows the error only
                            // after the last pending slot has answered and no slot is a test card.
                            logMessage("get simcard type not testcard");
                            if (pendingRequestsOf(NetworkSearchFragment2.this) == 0) {
                                showErrorMessage(NetworkSearchFragment2.this, getString(R.string.oplus_nwsrch_need_insert_sim_card));
                            }

                        }
                    } else {

                        // A failed query shows the error only when it is the last reply and no
                        // earlier slot reported a test card.
                        if (pendingRequestsOf(NetworkSearchFragment2.this) == 0 && !isTestCard(NetworkSearchFragment2.this)) {
                            showErrorMessage(NetworkSearchFragment2.this, getString(R.string.oplus_nwsrch_need_insert_sim_card));
                        }

                        logMessage("get simcard type fail");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Maps modem operation-mode codes 0 to 11 to labels for operatorModeView, so the view must
     * already be inflated by onCreateView.
     */
    private void showOperatorMode(Byte oprtMode) {
        StringBuffer modeSB=new StringBuffer();
        switch(oprtMode){
            case 0:
                modeSB.append("ONLINE");
                // Only ONLINE turns the text green. onCreateView starts it red, and nothing here
                // turns it back.
                operatorModeView.setTextColor(Color.GREEN);
                break;
            case 1:
                modeSB.append("LPM");
                break;
            case 2:
                modeSB.append("FTM");
                break;
            case 3:
                modeSB.append("OFFLINE");
                break;
            case 4:
                modeSB.append("RESTTING");
                break;
            case 5:
                modeSB.append("SHUTING DOWN");
                break;
            case 6:
                modeSB.append("PERSISTENT LOW POWER");
                break;
            case 7:
                modeSB.append("Mode-only low power");
                break;
            case 8:
                modeSB.append("Conducting network test for GSM/WCDMA");
                break;
            case 9:
                modeSB.append("Camp only");
                break;
            case 10:
                modeSB.append("Low Power mode 2");
                break;
            case 11:
                modeSB.append("Software defined radio mode");
                break;
            default:
                break;
        }
        // A code outside 0 to 11 leaves the builder empty, so only the prefix is shown.
        operatorModeView.setText("oprt_mode: "+modeSB);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");

        // Passing null clears every pending message and the delayed radio-off runnable, so no
        // chained step runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (radioController != null ) {
            radioController.stopListening();
            // setRadioPower(false) turns the radio on. This runs only when the radio was never
            // seen off, because airplaneModeToggling is still false.
            if (isSupportCdma() && !airplaneModeToggling) {
                radioController.setRadioPower(false);
            }
            // Forwards to the next test only if the config file names a target.
            RadioController.sendNextIntentBroadcast(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logDebug("onPause");

        ((Activity) context).finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Quit automatically after 20 minutes
        countDownChronometer.setBase(SystemClock.elapsedRealtime() + 1200000);
        countDownChronometer.setCountDown(true);
        // Chronometer ticks about once per second. The listener quits once the deadline set above
        // is reached, and each onResume pushes the deadline 1,200,000 ms past the current time.
        countDownChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                if (cArg.getBase() <= SystemClock.elapsedRealtime()) {
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(contextOf(NetworkSearchFragment2.this), "time's up, auto quit!", 1).show();
                    ((Activity)contextOf(NetworkSearchFragment2.this)).finish();
                }
            }
        });
        countDownChronometer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        logDebug("onStop");

        ((Activity) context).finish();
        // Stops countdown ticks, so no further timeout check runs.
        countDownChronometer.stop();
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        logDebug("onServiceStateChanged()");

        // In Android's ServiceState, 3 is STATE_POWER_OFF and 1 is STATE_OUT_OF_SERVICE. The first
        // such state after onCreate reacts once, and then airplaneModeToggling blocks repeats.
        if (3 == serviceState.getState() || 1 == serviceState.getState()) {
            logDebug("onServiceStateChanged(), entered the airplaneMode");
            if (!airplaneModeToggling) {
                // Through RadioController's inverted flag, false turns the radio back on.
                // waitingForService is armed so the next in-service state stops normalChronometer.
                radioController.setRadioPower(false);
                airplaneModeToggling = true;
                waitingForService = true;
            }
        } else if (serviceState.getState() == 0 ) {
            logDebug("onServiceStateChanged(), ServiceState.STATE_IN_SERVICE");
            // STATE_IN_SERVICE stops the timer only once per arming, so later in-service updates
            // leave the displayed time unchanged.
            if (waitingForService){
                normalChronometer.stop();
                waitingForService=false;
                logDebug("Stop time");
            }
        }
    }
    private static void logDebug(String msg) {
        Log.d("NetworkSearchNew",msg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later casts to Activity in onCreate, onPause, onStop and the tick listener, so
        // the host must be an Activity.
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = ((Activity)context).getIntent();
        stepNum = intent.getStringExtra("Step_Num");
        logDebug("onCreate Enter " + stepNum + " Station");

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        radioController=new RadioController(context);
        // Queries the operation mode for slot 0; the reply is handled by EVENT_SIM_INFO_DONE.
        radioController.sendRequest(0,handler.obtainMessage(EVENT_SIM_INFO_DONE));
        // Dual-SIM queries both slots, and with the increment after the branch pendingRequests
        // reaches 2. The single-SIM branch reaches 1.
        if(radioController.isDualSimMode(simModeProperty )){
            radioController.sendSlotRequest(0,handler.obtainMessage(EVENT_SIM_INFO_DONE_SLOT));
            pendingRequests++;
            radioController.sendSlotRequest(1,handler.obtainMessage(EVENT_SIM_INFO_DONE_SLOT));
        }else {
            subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
            radioController.sendSlotRequest(0,handler.obtainMessage(EVENT_SIM_INFO_DONE_SLOT));
        }
        pendingRequests++;

        Message mMessage = handler.obtainMessage(EVENT_BYPASS_SAR);
        // The SAR bypass reply goes to EVENT_BYPASS_SAR and the ACL bypass reply to
        // EVENT_BYPASS_ACL; both are only logged.
        radioController.sendOneArgCommand(0,1, mMessage);
        Message mMessage2 = handler.obtainMessage(EVENT_BYPASS_ACL);
        radioController.sendByteCommandToSlot(0,(byte)0, mMessage2);
        // The listener is set and airplaneModeToggling cleared before the delayed runnable starts
        // listening, so the power-off state it causes gets its response.
        radioController.setListener(this);
        airplaneModeToggling = false;

        // Turn airplane mode on after a 2s delay
        Handler handlerAirEg = handler;
        // Listening starts before the radio is switched, so the power-off state change is
        // delivered. onDestroy removes this runnable if it has not yet run.
        handlerAirEg.postDelayed(new Runnable() {
            @Override
            public void run() {
                radioController.startListening();
                logMessage("setAirplaneModeOn true");
                radioController.setRadioPower(true);
            }
        }, 2000);




    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_network_search, container, false);
        operatorModeView = (TextView) view.findViewById(R.id.oprt_mode_tv);

        normalChronometer = (Chronometer) view.findViewById(R.id.normal_chronometer);
        countDownChronometer = (Chronometer) view.findViewById(R.id.count_down_chronometer);
            // The elapsed timer starts when the view is built and is stopped by the first
            // in-service state after the radio cycle.
            normalChronometer.start();
        logDebug("onCreateView Start times");
        operatorModeView.setTextColor(Color.RED);
        return view;
    }


}
