/*
 * Times how long the device takes to regain service after its preferred network type is changed,
 * as one station of a test run inside a host activity. onCreate finds the subscription and checks
 * for test cards. It then queries the modem operating mode and sends GPIO and SAR requests through
 * OplusTelephonyManager2. Last, it starts a chain of handler messages that set the preferred
 * network type, each step passing its boolean result to the next. Replies from the extension
 * manager arrive on telephonyCallback and are routed back onto the handler. A chronometer started
 * with the view stops at the first in-service report after the final mode step; a 20-minute
 * countdown, pause or stop finishes the activity, and onDestroy clears pending steps and calls
 * RadioController.sendNextIntentBroadcast.
 */
package app.networksearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncResult;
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

import garlatix.BandConfigUtil;
import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;
import java.lang.reflect.Field;
import networksearch.RadioController;
import app.engineer.telephony.OplusTelephonyManager2;
import util.FeatureFlags;
import util.SystemPropertyUtil;

public class NetworkSearchFragment2 extends Fragment implements
AirplaneModeController.Callback {

    /**
     * Logs the RF version read through SystemPropertyUtil and returns false in every case,
     * including when reading it throws, so onCreate and onDestroy take their false branches.
     */
    public static boolean checkRfVersion() {
        try {
            Log.e(TAG, "rfVesion:" + SystemPropertyUtil.getRfVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final String TAG = "NetworkSearchNew";

    /**
     * Chooses the delay before the first preferred-mode step in onCreate: 3000 ms when the feature
     * flag is off, 1000 ms when it is on.
     */
    private static final boolean isLongDelayNeeded = !FeatureFlags.isFeatureEnabled();
    /**
     * These are static, so the result of checkTestCard outlives this fragment instance;
     * checkTestCard overwrites them on every onCreate, and onCreate reads isTestCard to decide
     * whether to send the per-station GPIO 84 request.
     */
    private static boolean isTestCard = false;
    private static boolean isSub2TestCard = false;
    /**
     * Station name from the host intent's Step_Num extra; only "First" through "Fourth" select a
     * GPIO 84 setting, and any other value, including null, skips that step.
     */
    private static String stepNum = "";

    /**
     * The handler only logs for this code, depending on whether the AsyncResult in msg.obj carries
     * an exception.
     */
    private static final int EVENT_SET_ONLY_TDD_LTE_B41 = 1;

    // set the GSM mode
    private static final int EVENT_SET_G_ONLY_PREF_MODE = 1000;
    // result of setting the GSM mode
    private static final int EVENT_SET_G_ONLY_PREF_MODE_DONE = 800;
    /**
     * Expects an AsyncResult in msg.obj, unlike the other mode steps, which carry a Boolean; on
     * success it continues with EVENT_SET_W_G_PREF_MODE after 100 ms.
     */
    private static final int EVENT_SET_W_ONLY_PREF_MODE = 500;
    // set the LTE mode
    private static final int EVENT_SET_W_G_PREF_MODE = 700;
    // result of setting the LTE mode
    private static final int EVENT_SET_PREF_LTE_ONLY = 600;

    /**
     * Second preferred-mode chain: 1100 sets type 5, 1200 checks that result and waits 500 ms,
     * then 1300 sets type 10 and hands its result to EVENT_SET_PREF_LTE_ONLY, the same final step
     * as the first chain.
     */
    private static final int EVENT_SET_G_ONLY_PREF_MODE1 = 1100;
    private static final int EVENT_SET_W_G_PREF_MODE1 = 1200;
    private static final int EVENT_SET_LTE_PREF_MODE1 = 1300;

    /**
     * Handler step that sends an EVENT_TDD_FREQLOCK request with bandMode 47; a successful reply
     * in telephonyCallback continues with EVENT_SET_W_G_PREF_MODE.
     */
    private static final int EVENT_SET_TDD_FREQ_LOCK = 900;

    // event ids of the telephony extension requests and reports
    private static final int EVENT_AT_CMD = 2004;
    /**
     * telephonyCallback switches on these same ids to handle the replies to the requests sent with
     * them.
     */
    private static final int EVENT_TDD_FREQLOCK = 5001;
    private static final int EVENT_SET_GPIO = 5005;

    /**
     * Shows the modem operating mode; it starts red and turns green once displayOprtMode sees mode
     * 5. It stays null until onCreateView runs.
     */
    private TextView mOprtModeView = null;
    /**
     * Set when the last preferred-mode step succeeds, or in onServiceStateChanged. The next
     * in-service report stops normalChronometer and clears it, so only the first return to service
     * after that point is timed.
     */
    private boolean mWaitingForService = false;
    /**
     * Starts true; onServiceStateChanged turns airplane mode off and sets this back to true only
     * while it is false.
     */
    private boolean mAirplaneMode = true;
    private AirplaneModeController mAirplaneController = null;
    /**
     * Host activity, stored in onAttach, which runs before onCreate; methods cast it to Activity
     * to read the intent or call finish.
     */
    private Context context;
    /**
     * normalChronometer counts up from onCreateView, while countDownChronometer counts down from
     * each onResume.
     */
    private Chronometer normalChronometer;
    private Chronometer countDownChronometer;

    /**
     * RF capability bits read once when the class loads; bit 5 is required for the Fourth station,
     * and bit 4 or 5 for the Third.
     */
    private static final boolean supports4WayQuavofen = BandConfigUtil.isRfBitSet(5);
    private static final boolean supports3WayQuavofen = BandConfigUtil.isRfBitSet(4);

    private TelephonyManager mTelephonyManager;
    private OplusTelephonyManager2 mOplusTelephonyManager;
    /**
     * Slot for every extension-manager request and for the single-SIM card check; it is never
     * reassigned here, so it stays 0.
     */
    private int mSlotId = 0;
    /**
     * Replaced in onCreate; every setPreferredNetworkType call uses it.
     */
    private int mSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;

        /**
         * Runs each mode step on the thread that built the fragment. The main chain:
         * EVENT_SET_G_ONLY_PREF_MODE sets type 1, then _DONE follows after 0 ms; on true,
         * EVENT_SET_W_G_PREF_MODE runs after 500 ms and sets type 20, and EVENT_SET_PREF_LTE_ONLY
         * then starts the wait for service. A false result at any check logs and ends the chain.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                Log.e(TAG, "handleMessage:" + msg.what);
                switch (msg.what) {

                case EVENT_SET_W_ONLY_PREF_MODE:
                    boolean from5000W = ((AsyncResult) msg.obj).exception == null;
                    if (from5000W) {
                        Log.e(TAG, "set W only preferred done. Set W/G W preferred mode in 0.1s.");
                        handler.sendEmptyMessageDelayed(EVENT_SET_W_G_PREF_MODE, 100);
                    } else {
                        Log.e(TAG, "set W only preferred error");
                    }
                    break;
                case EVENT_SET_ONLY_TDD_LTE_B41:
                    boolean fromOnlyB41 = ((AsyncResult) msg.obj).exception == null;
                    Log.e(TAG, "SET_ONLY_TDD_LTE_B41 ");
                    String messageFromB41 = fromOnlyB41 ? "handleMessage:SET_ONLY_TDD_LTE_B41 done"
                    : "handleMessage:SET_ONLY_TDD_LTE_B41 error";
                    Log.e(TAG, messageFromB41);
                    break;
                case EVENT_SET_G_ONLY_PREF_MODE_DONE:
                    // Unboxes the Boolean that the EVENT_SET_G_ONLY_PREF_MODE step stored from
                    // setPreferredNetworkType.
                    if ((Boolean) msg.obj) {
                        Log.e(TAG, "set G only preferred done. delay 1000s.");
                        handler.sendEmptyMessageDelayed(EVENT_SET_W_G_PREF_MODE, 500);
                    } else {
                        Log.e(TAG, "set G only preferred error");
                    }
                    break;
                case EVENT_SET_PREF_LTE_ONLY:
                    // Reuses the from5000W local declared in the first case, since all switch
                    // cases share one scope; here msg.obj holds a Boolean, not an AsyncResult.
                    from5000W = (boolean) msg.obj;
                    if (from5000W) {
                    Log.e(TAG, "set LTE mode done");
                    // Arms onServiceStateChanged to stop normalChronometer at the next in-service
                    // report, then has the airplane controller prepare.
                    mWaitingForService = true;
                    mAirplaneController.prepareAirplaneMode();
                } else {
                    Log.e(TAG, "set LTE mode error");
                }
                break;
                case EVENT_SET_G_ONLY_PREF_MODE1:
                    Log.e(TAG, "EVENT_SET_G_ONLY_PREF_MODE");
                    Message msg5001g = handler.obtainMessage(EVENT_SET_W_G_PREF_MODE1);
                    // setPreferredNetworkType runs synchronously and its boolean result rides in
                    // the message, which is sent with 0 delay so the check runs on a later handler
                    // pass instead of inline.
                    msg5001g.obj = mTelephonyManager.setPreferredNetworkType(
                    mSubId, 5);
                    handler.sendMessageDelayed(msg5001g, 0);
                    break;
                case EVENT_SET_LTE_PREF_MODE1:
                    Log.e(TAG, "set LTE mode1.");
                    Message msg5001Lte = handler.obtainMessage(EVENT_SET_PREF_LTE_ONLY);
                    msg5001Lte.obj = mTelephonyManager.setPreferredNetworkType(
                    mSubId, 10);
                    handler.sendMessageDelayed(msg5001Lte, 0);
                    break;
                case EVENT_SET_W_G_PREF_MODE1:
                    boolean fromWG = (Boolean) msg.obj;
                    if (fromWG) {
                        Log.e(TAG, "set CDMA only preferred done. delay 1000s.");
                        handler.sendEmptyMessageDelayed(EVENT_SET_LTE_PREF_MODE1, 500);
                    } else {
                        Log.e(TAG, "set CDMA only preferred error");
                    }
                    break;
                case EVENT_SET_TDD_FREQ_LOCK:
                    Log.e(TAG, "send freq lock msg to modem");
                    Bundle params = new Bundle();
                    params.putInt("bandMode", 47);
                    mOplusTelephonyManager.requestForTelephonyEvent(mSlotId, EVENT_TDD_FREQLOCK, params);
                    break;

                case EVENT_SET_G_ONLY_PREF_MODE:
                    Log.e(TAG, "EVENT_SET_G_ONLY_PREF_MODE");
                    Message msg5000g = handler.obtainMessage(EVENT_SET_G_ONLY_PREF_MODE_DONE);
                    msg5000g.obj = mTelephonyManager.setPreferredNetworkType(
                    mSubId, 1);
                    handler.sendMessageDelayed(msg5000g, 0);
                    break;
                case EVENT_SET_W_G_PREF_MODE:
                    Log.e(TAG, "set LTE mode.");
                    Message msgLte = handler.obtainMessage(EVENT_SET_PREF_LTE_ONLY);
                    msgLte.obj = mTelephonyManager.setPreferredNetworkType(
                    mSubId, 20);
                    handler.sendMessageDelayed(msgLte, 0);
                    break;
                default:
                    break;
                }
            }
        };

        @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Log.e(TAG, "onCreate====");
                // Reads the station name from the host activity's intent; this relies on context
                // being set in onAttach.
                stepNum = ((Activity) context).getIntent().getStringExtra("Step_Num");
                Log.e(TAG, "Enter " + stepNum + " Station");
                mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mOplusTelephonyManager = OplusTelephonyManager2.getInstance(context);
                // Registers under this package name so that telephonyCallback receives the replies
                // to the requests below; it is unregistered in onDestroy.
                mOplusTelephonyManager.registerCallback(context.getPackageName(), telephonyCallback);
                // In dual-SIM configurations this takes slot 0's subscription, falling back to the
                // default data subscription as getSubIdForSlot does; otherwise it takes the
                // default data subscription directly.
                mSubId = isDualSimMode() ? getSubIdForSlot(0) : SubscriptionManager.getDefaultDataSubscriptionId();

                    // Must follow the manager lookup because it queries card types through
                    // mOplusTelephonyManager; it may show warning dialogs, but the setup continues
                    // either way.
                    checkTestCard();

                // query the current operator mode
                Bundle bundleLock = new Bundle();
                // Request with cmd 11 and a one-byte payload of 1; the first byte of the reply
                // becomes the mode shown by displayOprtMode.
                bundleLock.putInt("cmd", 11);
                bundleLock.putInt("count", 1);
                bundleLock.putByte("data0", (byte) 1);
                bundleLock.putInt("datalen", 1);
                mOplusTelephonyManager.requestForTelephonyEvent(mSlotId, EVENT_AT_CMD, bundleLock);

                // Only with a test card does the station set GPIO 84: First uses status 2, Second
                // 3, Third 31 and Fourth 30, and the last two check the RF capability bits first.
                if (isTestCard) {
                    if ("First".equals(stepNum)) {
                        Bundle params = new Bundle();
                        int setGpio84 = 2;
                        params.putInt("status", setGpio84);
                        params.putInt("num", 84);
                        mOplusTelephonyManager.requestForTelephonyEvent(mSlotId,
                        EVENT_SET_GPIO, params);
                        Log.e(TAG, stepNum + " Set GPIO 84:" + setGpio84);
                    } else if ("Second".equals(stepNum)) {
                        Bundle params = new Bundle();
                        int setGpio84 = 3;
                        params.putInt("status", setGpio84);
                        params.putInt("num", 84);
                        mOplusTelephonyManager.requestForTelephonyEvent(mSlotId,
                        EVENT_SET_GPIO, params);
                        Log.e(TAG, stepNum + " Set GPIO 84:" + setGpio84);
                    } else if ("Third".equals(stepNum)) {
                        // The third station needs 3-way or 4-way QUAVOFEN, and the fourth needs
                        // 4-way.
                        if (supports4WayQuavofen || supports3WayQuavofen) {
                            Bundle params = new Bundle();
                            final int setGpio84 = 31;
                            params.putInt("status", setGpio84);
                            params.putInt("num", 84);
                            mOplusTelephonyManager.requestForTelephonyEvent(mSlotId,
                            EVENT_SET_GPIO, params);
                            Log.e(TAG, stepNum + " Set GPIO 84:" + setGpio84);
                        } else {
                            // Returning here skips the SAR requests, the airplane controller and
                            // the mode chain, leaving mAirplaneController null; onDestroy still
                            // runs after finish.
                            Toast.makeText(context, "Not support 4-way QUAVOFEN or 3-way QUAVOFEN, disable *#858#",Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                            return;
                        }
                    } else if ("Fourth".equals(stepNum)) {
                        if (supports4WayQuavofen) {
                            Bundle params = new Bundle();
                            final int setGpio84 = 30;
                            params.putInt("status", setGpio84);
                            params.putInt("num", 84);
                            mOplusTelephonyManager.requestForTelephonyEvent(mSlotId,
                            EVENT_SET_GPIO, params);
                            Log.e(TAG, stepNum + " Set GPIO 84:" + setGpio84);
                        } else {
                            Toast.makeText(context, "Not support 4-way QUAVOFEN, disable *#878#",Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                            return;
                        }
                    }
                }
                // Two GPIO requests tagged by module name, sent whether or not a test card is
                // present; telephonyCallback logs each one's success or error by that name.
                Bundle params = new Bundle();

                params.putInt("status", 11);
                params.putInt("num", 1);
                params.putString("module", "bypass_sarback");

                mOplusTelephonyManager.requestForTelephonyEvent(mSlotId,
                EVENT_SET_GPIO, params);

                Bundle params2 = new Bundle();
                params2.putInt("status", 25);
                params2.putInt("num", 0);
                params2.putString("module", "enable_sarback");

                mOplusTelephonyManager.requestForTelephonyEvent(mSlotId,
                EVENT_SET_GPIO, params2);
                // Created only here, after the station checks; onServiceStateChanged arrives
                // through the callback registered on it.
                mAirplaneController = new AirplaneModeController(context);
                mAirplaneController.setCallback(this);
                if (checkRfVersion()) {
                    Message.obtain(handler, EVENT_SET_ONLY_TDD_LTE_B41);
                    mAirplaneMode = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mAirplaneController.prepareAirplaneMode();
                            Log.d(TAG, "setAirplaneModeOn true");
                            mAirplaneController.setAirplaneMode(true);
                        }
                    }, 2000);

                } else {
                    // Starts the handler chain at EVENT_SET_G_ONLY_PREF_MODE after 3000 or 1000
                    // ms, as isLongDelayNeeded selects.
                    handler.sendEmptyMessageDelayed(EVENT_SET_G_ONLY_PREF_MODE,isLongDelayNeeded ? 3000 : 1000);
                }
            }

        @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
                // Inflate the layout for this fragment
                View view = inflater.inflate(R.layout.activity_network_search, container, false);
                // Count the time..............................................................................
                normalChronometer = (Chronometer)view.findViewById(R.id.normal_chronometer);
                // The elapsed timer starts when the view is built and stops in
                // onServiceStateChanged once service returns after the last mode step.
                normalChronometer.start();
                Log.e(TAG, "Start times");
                // Count down
                countDownChronometer = (Chronometer) view.findViewById(R.id.count_down_chronometer);

                mOprtModeView = (TextView) view.findViewById(R.id.oprt_mode_tv);
                mOprtModeView.setTextColor(Color.RED);

                return view;
            }

    @Override
        public void onResume() {
            super.onResume();
            // The base is set 1,200,000 ms (20 minutes) ahead and is reset on every resume, so
            // each resume restarts the full 20 minutes.
            countDownChronometer.setBase(SystemClock.elapsedRealtime() + 1200000L); // 终止时间
            countDownChronometer.setCountDown(true);
            countDownChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer chronometer) {
                    // In count-down mode the base is the end time; once elapsedRealtime reaches
                    // it, for example 20 minutes after onResume, the host activity finishes.
                    if (chronometer.getBase() <= SystemClock.elapsedRealtime()) {
                        Log.i(TAG, "time's up, auto quit!");
                        Toast.makeText(context, "time's up, auto quit!", Toast.LENGTH_SHORT).show();
                        ((Activity) context).finish();
                    }
                }
            });
            countDownChronometer.start();

    }

    @Override
            public void onStop() {
                // Stopping ends the whole host activity, and onPause does the same, so the station
                // does not carry on after the user leaves the screen.
                super.onStop();
                ((Activity) context).finish();
                Log.e(TAG, "onStop");
                countDownChronometer.stop();
    }

    @Override
	public void onPause() {
		super.onPause();
		((Activity) context).finish();
		Log.e(TAG, "onPause");
	}
    @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops every pending delayed mode step and posted runnable, so none of them reaches
            // setPreferredNetworkType or the views after destroy.
            handler.removeCallbacksAndMessages(null);
            // mAirplaneController is null when a Third or Fourth station returned early from
            // onCreate.
            if (mAirplaneController != null) {
            mAirplaneController.release();
            }
            if (checkRfVersion() && !mAirplaneMode) {
            mAirplaneController.setAirplaneMode(false);
            }

            // Stops further extension-manager reports from reaching this fragment.
            mOplusTelephonyManager.unregisterCallback(telephonyCallback);
            Log.e(TAG, "onDestroy");
            // This broadcast runs on every destroy, including when a station finishes early for
            // lack of QUAVOFEN support.
            RadioController.sendNextIntentBroadcast(context);
    }
    @Override
        public void onServiceStateChanged(ServiceState state) {
            Log.d(TAG, "onServiceStateChanged()");
            // Power-off and out-of-service are both treated as having entered airplane mode.
            if (ServiceState.STATE_POWER_OFF == state.getState() || ServiceState.STATE_OUT_OF_SERVICE == state.getState()) {
            Log.e(TAG, "onServiceStateChanged(), entered the airplaneMode");
            // Only while mAirplaneMode is false does this turn airplane mode off through the
            // controller, record it, and arm the chronometer stop for the next in-service report.
            if (!mAirplaneMode) {
                mAirplaneController.setAirplaneMode(false);
                mAirplaneMode = true;
                mWaitingForService = true;
            }
            } else if (state.getState() == ServiceState.STATE_IN_SERVICE) {
            Log.e(TAG, "onServiceStateChanged(), ServiceState.STATE_IN_SERVICE");
                if (mWaitingForService) {
                normalChronometer.stop();
                Log.e(TAG, "Stop time");
                mWaitingForService = false;
            }
        }
    }

    @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
    }
    /**
     * Fetch subscription for one slot.
     * @param simSlot slot id
     * @return sub id
     */
    private int getSubIdForSlot(int simSlot) {
        // getSubId may give null or an empty array when the slot has no subscription; both cases
        // fall back to the default data subscription, otherwise the first entry is used.
        int[] subId = SubscriptionManager.getSubId(simSlot);
        if (null == subId || subId.length < 1) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            return subId[0];
        }
    }
    private boolean isDualSimMode() {
        // Counts dsds, dsda and tsts as multi-SIM; null or any other value gives false.
        String simMode = SystemPropertyUtil.getMultiSimConfig();
        return simMode != null && (simMode.equals("dsds") || simMode.equals("dsda") || simMode.equals("tsts"));
    }
    /* check test card */
    private void checkTestCard() {
        // Card type 9 marks a test card. In dual-SIM mode slots 0 and 1 are both checked and
        // either one counts; a test card in slot 1 also raises its own warning dialog.
        if (isDualSimMode()) {
            //Insert sub1 test card
            int ssp_sub1_cardType = mOplusTelephonyManager.getCardType(0);
            isTestCard = (ssp_sub1_cardType == 9);
            //Insert sub2 test card
            int ssp_sub2_cardType = mOplusTelephonyManager.getCardType(1);
            isSub2TestCard = (ssp_sub2_cardType == 9);
            Log.e(TAG, "is sub2 sim card" + isSub2TestCard);
            if (isSub2TestCard) {
                String message = getString(R.string.oplus_nwsrch_insert_sub2);
                showWarningDialog(message);
                Log.e(TAG, "sub2 insert sim card!");
            }
            isTestCard = isTestCard || isSub2TestCard;

        } else {
            //Insert sub1 test card
            int ssp_sub1_cardType = mOplusTelephonyManager.getCardType(mSlotId);
            isTestCard = (ssp_sub1_cardType == 9);
        }

        // With no test card in any checked slot, the insert-card warning is shown; onCreate
        // carries on and only skips the GPIO 84 step.
        if (!isTestCard) {
            String message = getString(R.string.oplus_nwsrch_need_insert_sim_card);
            showWarningDialog(message);
        }

        Log.e(TAG, "is test card: " + isTestCard);
    }
    private void showWarningDialog(String message) {
        // The dialog is not cancelable, so only OK or Cancel closes it; both have null listeners
        // and just dismiss.
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(getString(R.string.oplus_nwsrch_warnig_title))
            .setMessage(message)
            .setPositiveButton("OK", null)
            .setNegativeButton("Cancel", null)
            .setCancelable(false)
            .create();
            dialog.show();
        // Makes the message red at text size 20 by reading AlertDialog's private mAlert and its
        // mMessageView through reflection, after show() has built the dialog's content; if either
        // field is absent, the exception is printed and the default style remains.
        try {
            Field mAlertField = AlertDialog.class.getDeclaredField("mAlert");
            mAlertField.setAccessible(true);
            Object mAlert = mAlertField.get(dialog);
            Field mMessageField = mAlert.getClass().getDeclaredField("mMessageView");
            mMessageField.setAccessible(true);
            TextView mMessageView = (TextView) mMessageField.get(mAlert);
            mMessageView.setTextColor(Color.RED);
            mMessageView.setTextSize(20);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the operator mode reported by the modem.
     * @param mode 0~11
     */
    private void displayOprtMode(Byte mode) {
        // Labels modes 0 to 11; any other value leaves the label empty, giving "oprt_mode: ". Mode
        // 5 also turns the text green, and nothing sets it back to red. Example: byte 5 gives
        // "oprt_mode: ONLINE" in green.
        StringBuffer sbModes = new StringBuffer("");

        switch (mode) {
        case 0:
            sbModes.append("PWROFF");
            break;
        case 1:
            sbModes.append("FTM");
            break;

        case 2:
            sbModes.append("OFFLINE");
            break;

        case 3:
            sbModes.append("OFFLINE_AMPS");
            break;

        case 4:
            sbModes.append("OFFLINE_CDMA");
            break;

        case 5:
            sbModes.append("ONLINE");
            mOprtModeView.setTextColor(Color.GREEN);
            break;

        case 6:
            sbModes.append("LPM");
            break;

        case 7:
            sbModes.append("RESET");
            break;

        case 8:
            sbModes.append("NET_TEST_GW");
            break;

        case 9:
            sbModes.append("OFFLINE_IF_NOT_FTM");
            break;

        case 10:
            sbModes.append("PSEUDO_ONLINE");
            break;

        case 11:
            sbModes.append("RESET_MODEM");
            break;

        default:
            break;
        }
        mOprtModeView.setText("oprt_mode: " + sbModes);
    }
    /**
     * Receives extension-manager reports, returns early when data is null, and dispatches on the
     * event id; view updates are posted to handler because reports can arrive on a binder thread.
     */
    IOplusTelephonyExtCallback telephonyCallback  = new IOplusTelephonyExtCallback.Stub() {
        public void onTelephonyEventReport(int slotId, int event, Bundle data) {
            Log.d(TAG, "onTelephonyEventReport slotId:"+slotId+",eventId:"+event+",data:"+data);
            if((data == null)) {
               return;
            }

            switch(event) {
                case EVENT_AT_CMD :
                    boolean oemHasException =  data.getBoolean("exception");
                    byte[] oemByte =  data.getByteArray("result");
                    Log.d(TAG, "onTelephonyEventReport oemHasException:"+oemHasException + ",oemByte:"+((oemByte == null)? "" : oemByte.length));
                    // A missing result array counts as a failed query, the same as an explicit
                    // exception.
                    if ((oemHasException) || (oemByte == null)) {
                        Log.e(TAG, "query oprt mode erro.");
                    } else {
                        // Only the first byte, the operating mode, is used; it is copied into a
                        // final local so the posted runnable can read it.
                        final byte mode = oemByte[0];
                        Log.e(TAG, "handleMessage:EVENT_QUERY_OPRT_MODE_DONE sucess");
                        handler.post(new Runnable() {
                            public void run() {
                                // The view may not exist yet if the reply arrives before
                                // onCreateView.
                                if (mOprtModeView != null) {
                                    displayOprtMode(mode);
                                }
                            }
                        });
                    }
                    break;
                case EVENT_SET_GPIO :
                    int[] setGpioMsg =  data.getIntArray("result");
                    boolean setGpioHasException =  data.getBoolean("exception");
                    String module = data.getString("module");
                    Log.d(TAG, "onTelephonyEventReport setGpioMsg:"+((setGpioMsg == null)? "" : setGpioMsg.length) + ",module:"+module+",setGpioHasException:"+setGpioHasException);

                    String messageACL;
                    // Replies whose module is neither SAR name, or is absent, leave the switch
                    // without the result log.
                    if ("bypass_sarback".equals(module)) {
                        Log.e(TAG, "EVENT_BYPASS_SAR_BACKOFF");
                        messageACL = setGpioHasException ? "handleMessage:EVENT_BYPASS_SAR_BACKOFF_DONE error"
                        : "handleMessage:EVENT_BYPASS_SAR_BACKOFF_DONE sucess";
                    } else if ("enable_sarback".equals(module)) {
                        Log.e(TAG, "EVENT_DISABLE_ACL_DONE");
                        messageACL = setGpioHasException ? "handleMessage:EVENT_DISABLE_ACL_DONE error"
                        : "handleMessage:EVENT_DISABLE_ACL_DONE sucess";
                    } else {
                        // Other usage
                        break;
                    }
                    Log.e(TAG, messageACL);
                    break;
                // Reply to the request sent by EVENT_SET_TDD_FREQ_LOCK; on success the chain
                // continues at EVENT_SET_W_G_PREF_MODE after 500 ms, without the type-1 step.
                case EVENT_TDD_FREQLOCK :
                    boolean hasException =  data.getBoolean("exception");
                    Log.d(TAG, "onTelephonyEventReport hasException:"+hasException);
                    if (!hasException) {
                        Log.e(TAG, "Set LTE mode in 500s.");
                        handler.sendEmptyMessageDelayed(EVENT_SET_W_G_PREF_MODE,500);
                    } else {
                        Log.e(TAG, "TDD freq lock error");
                    }
                    break;
                default:
                    Log.d(TAG, " callback onTelephonyEventReport invalid event id!");
                    break;
            }
        }
    };

}
