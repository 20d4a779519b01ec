/*
 * Runs an ordered chain of pre-test conditions on a private handler thread and reports each
 * outcome to a listener. initTargets builds the list, startCheck or startRecovery posts the first
 * target, and CheckHandler handles each target, moving on only after a pass. A check that needs a
 * radio reply returns PENDING from getPrimaryPlan or getSecondaryPlan after storing currentTarget
 * and pendingMode, and the reply message resumes the chain from that target. The busy flag,
 * guarded by lock, allows one run at a time and is cleared when the chain ends, fails or is
 * stopped. startThread must run before a run or a plan call, since both post to handler.
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.RebootModemService;
import com.oplus.engineernetwork.rf.rftoolkit.RfOperation;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import com.oplus.engineernetwork.rf.rftoolkit.TestState;

import sar.RadioSarController;
import util.FeatureFlags;
import util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.List;

public class PreConditionChecker implements TestParamProvider {
    private static final String TAG = "PreConditionCheckService";
    private static final int MSG_SIM_CHECK = 1;
    private static final int MSG_RECOVERY_MODE_CHECK = 2;
    private static final int MSG_MODEM_LOG_CHECK = 3;
    private static final int MSG_SAR_CHECK = 4;
    private static final int MSG_AIRPLANE_MODE_PRETEST = 5;
    private static final int MSG_GPS_PRETEST = 6;
    private static final int MSG_TEST_MODE_RSP = 100;
    private static final int MSG_START_RECOVERY = 101;
    private static final int MSG_START_CHECK = 102;
    private static final int MSG_SAR_RSP = 103;
    private static final int HANDLE_CHECK = 0;
    private static final int HANDLE_RECOVERY = 1;
    /**
     * Read once when the class loads. When either of the first two flags is set, the SAR check
     * waits for a reply from the SAR controller; sameOrder moves the airplane-mode item to the end
     * of the list.
     */
    private static final boolean skipSim = FeatureFlags.isSarSupported();
    private static final boolean skipNetwork = FeatureFlags.isSarEnabled();
    private static final boolean sameOrder = SystemPropertyUtil.isAirplaneModeLast();
    protected static PreConditionChecker instance = null;
    protected List<TestItem> targets;
    private final Object lock = new Object();
    private HandlerThread thread = null;
    private Handler handler;
    private Context context;
    private RebootModemService toolkit;
    /**
     * Set when a check or recovery run starts and cleared by clearBusy or stopThread; a second
     * start while it is set is ignored.
     */
    private Boolean busy;
    private ResultCallback listener;
    /**
     * Index of the target waiting for a radio reply, or -1 when none is pending.
     */
    private int currentTarget;
    /**
     * HANDLE_CHECK or HANDLE_RECOVERY for the pending reply. It decides whether the reply stores
     * the result on the target, and which action the chain continues with.
     */
    private int pendingMode;

    private RadioSarController delayer;

    protected PreConditionChecker(Context context) {
        this.context = context;
        busy = false;
        FtmManager.getInstance(context);
        delayer = new RadioSarController();
        listener = null;
        targets = new ArrayList<>();
        currentTarget = -1;
        toolkit = RebootModemService.getInstance(this.context);
    }

    /**
     * Returns the item after the one whose index is cid, or null when that item is last or absent.
     * For example, in [GPS, SIM, SAR], cid 1 (SIM) yields the SAR item.
     */
    private TestItem findNextTarget(int cid) {
        for (int i = 0; i < targets.size(); i++) {
            TestItem target = targets.get(i);
            if (target.index == cid) {
                if (i + 1 < targets.size()) {
                    return targets.get(i + 1);
                }
            }
        }
        return null;
    }

    private TestItem findTargetById(int cid) {
        for (TestItem target : targets) {
            if (target.index == cid) {
                return target;
            }
        }
        return null;
    }

    /**
     * One-based position for the progress text; a target not in the list gives indexOf -1, so the
     * result is 0.
     */
    private int targetPosition(TestItem target) {
        int pos = 0;
        if (targets != null) {
            pos = targets.indexOf(target) + 1;
        }
        return pos;
    }

    private void clearBusy() {
        synchronized (lock) {
            busy = false;
        }
    }

    public static PreConditionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PreConditionChecker(context);
        }
        return instance;
    }

    /**
     * A non-empty detail on the item wins; otherwise a fixed default key is used, with the SIM and
     * recovery-mode checks mapped to their own keys.
     */
    private static String titleKeyFor(TestItem target) {
        String title = "t05050102";
        if (target.getDetail() != null && target.getDetail().length() > 0) {
            title = target.getDetail();
        } else {
            switch (target.index) {
                case MSG_SIM_CHECK:
                    title = "t05050103";
                    break;
                case MSG_RECOVERY_MODE_CHECK:
                    title = "t05050105";
                    break;
            }
        }
        return title;
    }

    /**
     * Builds text such as "3/5 name:PASS" from the one-based position and the list size; nothing
     * is reported when no listener is set.
     */
    private void reportResult(TestItem target, TestState result, int mode) {
        if (listener != null) {
            int index = targetPosition(target);
            ConditionDetails details = new ConditionDetails(mode, result, String.format("%d/%d",
                    index, targets.size()) + " " + target.getName() + ":" + result, target.getName(),
                    titleKeyFor(target));
            // Marks the last target's report with quit so the listener knows the chain has ended.
            // With an empty target list the report is always marked with quit.
            if (targets.isEmpty() || target == targets.get(targets.size() - 1)) {
                details.quit = true;
            }
            listener.onResult(details);
        }
    }

    @Override
    public String getModeName(int mode) {
        int resId;
        switch (mode) {
            case MSG_SIM_CHECK:
                resId = R.string.label_wizarUI_cond_simcard;
                break;
            case MSG_MODEM_LOG_CHECK:
                resId = R.string.label_wizarUI_cond_modemlog;
                break;
            case MSG_RECOVERY_MODE_CHECK:
                resId = R.string.label_wizarUI_cond_modemstatus;
                break;
            case MSG_SAR_CHECK:
                return "SAR";
            default:
                return "Unknown";
        }
        return context.getString(resId);
    }

    @Override
    public TestState getPrimaryPlan(int type) {
        TestState result = TestState.FAIL;
        Message message;
        switch (type) {
            // Passes only when neither slot 0 nor slot 1 reports an ICC card, so any inserted SIM
            // fails the check.
            case MSG_SIM_CHECK:
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context
                        .TELEPHONY_SERVICE);
                boolean mSim1Exists = manager.hasIccCard(0);
                boolean mSim2Exists = manager.hasIccCard(1);
                Log.d(TAG, "mSim1Exists=" + mSim1Exists + ", mSim2Exists=" + mSim2Exists);
                if (!mSim1Exists && !mSim2Exists) {
                    result = TestState.PASS;
                }
                break;
            case MSG_RECOVERY_MODE_CHECK:
                // Asynchronous: the reply to the test-mode request arrives as MSG_TEST_MODE_RSP,
                // and currentTarget plus pendingMode tell the handler which target and action to
                // resume.
                message = handler.obtainMessage(MSG_TEST_MODE_RSP);
                toolkit.requestEnterTestMode(message);
                currentTarget = type;
                pendingMode = HANDLE_CHECK;
                result = TestState.PENDING;
                break;
            case MSG_SAR_CHECK:
                // With either SAR flag set, the controller is asked to reply on MSG_SAR_RSP and
                // the check waits; otherwise it passes at once.
                if (skipSim || skipNetwork) {
                    Message msg = handler.obtainMessage(MSG_SAR_RSP);
                    delayer.request(1, msg);
                    currentTarget = type;
                    pendingMode = HANDLE_CHECK;
                    result = TestState.PENDING;
                } else {
                    result = TestState.PASS;
                }
                break;
        }
        Log.d(TAG, "docheck  " + getModeName(type) + " return " + result);
        return result;
    }

    @Override
    public TestState getSecondaryPlan(int type) {
        TestState result = TestState.FAIL;
        Message message;
        switch (type) {
            case MSG_SIM_CHECK:
                result = TestState.PASS;
                break;
            case MSG_RECOVERY_MODE_CHECK:
                message = handler.obtainMessage(MSG_TEST_MODE_RSP);
                toolkit.requestQuitTestMode(message);
                currentTarget = type;
                // HANDLE_RECOVERY makes the reply report without overwriting the result stored
                // during the check.
                pendingMode = HANDLE_RECOVERY;
                result = TestState.PENDING;
                break;
            case MSG_SAR_CHECK:
                result = TestState.PASS;
                break;
        }
        Log.d(TAG, "dorecovery  " + getModeName(type) + " return " + result);
        return result;
    }

    /**
     * Ignored while a run is active; busy stays set until the chain ends, fails or stopThread
     * runs.
     */
    public void startCheck() {
        synchronized (lock) {
            if (!busy) {
                busy = true;
                handler.sendEmptyMessage(MSG_START_CHECK);
            }
        }
    }

    /**
     * Rebuilds the list in run order: GPS when that operation is supported, SIM except in CLSS
     * mode, and airplane mode before SAR unless sameOrder places it last. SAR and recovery mode
     * follow. Each item gets this checker as its provider.
     */
    public void initTargets(TestMode mode) {
        Log.e(TAG, "init target with mode = " + mode);
        targets.clear();
        if (TestCaseManager.getInstance(context).isSupported(RfOperation.SWITCHOFF_GPS)) {
            Log.e(TAG, "add GPS in pre-conditions");
            targets.add(new GpsConditionItem(MSG_GPS_PRETEST, this, context));
        }
        if (mode != TestMode.CLSS) {
            targets.add(new TestItem(MSG_SIM_CHECK, this));
        }
        if (!sameOrder) {
            targets.add(new AirplaneModeCondition(MSG_AIRPLANE_MODE_PRETEST, this,
                    context, mode));
        }
        targets.add(new TestItem(MSG_SAR_CHECK, this));
        targets.add(new TestItem(MSG_RECOVERY_MODE_CHECK, this));
        if (sameOrder) {
            targets.add(new AirplaneModeCondition(MSG_AIRPLANE_MODE_PRETEST, this,
                                                  context, mode));
        }
    }

    /**
     * Also clears busy and stops the toolkit, so a run interrupted here can start again after
     * startThread.
     */
    public void stopThread() {
        synchronized (lock) {
            if (thread != null) {
                Log.d(TAG, "quit thread ...");
                thread.quitSafely();
                thread = null;
            }
            busy = false;
            toolkit.stop();
        }
    }

    public void startRecovery() {
        synchronized (lock) {
            if (!busy) {
                busy = true;
                handler.sendEmptyMessage(MSG_START_RECOVERY);
            }
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * The toolkit is started on every call, while the thread and handler are created only once; if
     * the looper is unavailable, handler is left unset.
     */
    public void startThread() {
        synchronized (lock) {
            toolkit.start();
            if (thread == null) {
                Log.d(TAG, "start thread ...");
                thread = new HandlerThread("PreConditionCheck-thread");
                thread.start();
                Looper looper = thread.getLooper();
                if (looper != null) {
                    handler = new CheckHandler(looper);
                } else {
                    Log.e(TAG, "workThread looper is null!");
                }
            }
        }
    }

    /**
     * Clears the current listener, whatever argument is passed.
     */
    public void clearListener(ResultCallback listener) {
        this.listener = null;
    }

    class CheckHandler extends Handler {

        public CheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            TestState result = TestState.UNKNOWN;
            Log.d(TAG, "handle message = " + msg.what + ", action =" + msg.arg1 + ", pendingTarget=" +
                    currentTarget);
            int action = msg.arg1;
            // action and lastTarget default to this message's own arg1 and what; the reply cases
            // overwrite them with the stored pending values.
            int lastTarget = msg.what;
            switch (msg.what) {
                case MSG_START_RECOVERY:
                case MSG_START_CHECK:
                    // The first target's index becomes the message what, so target indices must
                    // stay clear of the control codes from 100 upward.
                    int size = targets.size();
                    if (size > 0) {
                        Message message = obtainMessage(targets.get(0).index);
                        message.arg1 = (msg.what == MSG_START_CHECK) ? HANDLE_CHECK : HANDLE_RECOVERY;
                        message.sendToTarget();
                    } else {
                        Log.e(TAG, "no precondition targets!");
                        // With no targets, a placeholder item passes, so the listener still gets
                        // one final report marked quit.
                        TestItem def = new TestItem(0, PreConditionChecker.this);
                        reportResult(def, TestState.PASS, msg.what);
                        clearBusy();
                    }
                    return;
                default:
                    // Only PASS and FAIL are reported here; PENDING is reported later by the reply
                    // case.
                    if (msg.arg1 == HANDLE_CHECK) {
                        TestItem target = findTargetById(msg.what);
                        if (target != null) {
                            result = target.execute();
                            if (result == TestState.FAIL || result == TestState.PASS) {
                                reportResult(target, result, msg.arg1);
                            }
                        }
                    } else {
                        // Recovery reads back the result the item already holds rather than
                        // executing it again.
                        TestItem target = findTargetById(msg.what);
                        if (target != null) {
                            result = target.getResult();
                            if (result == TestState.FAIL || result == TestState.PASS) {
                                reportResult(target, result, msg.arg1);
                            }
                        }
                    }
                    break;
                case MSG_TEST_MODE_RSP:
                case MSG_SAR_RSP:
                    Bundle data = msg.getData();
                    // Missing data or any non-zero result counts as FAIL.
                    result = TestState.FAIL;
                    if (data != null) {
                        if (data.getInt("result") == 0) {
                            result = TestState.PASS;
                        }
                    }
                    // set status to target
                    TestItem target = findTargetById(currentTarget);
                    if (target != null) {
                        Log.d(TAG, (pendingMode == HANDLE_CHECK ? "check  " : "recover ") + target
                                .getName() + " return " + result);
                        if (pendingMode == HANDLE_CHECK) {
                            target.setResult(result);
                        }
                        reportResult(target, result, pendingMode);
                    } else {
                        Log.e(TAG, " target is null!");
                    }
                    // Resumes the chain from the target that was waiting, with the action it was
                    // waiting in, and clears the pending marker.
                    action = pendingMode;
                    lastTarget = currentTarget;
                    currentTarget = -1;
                    break;
            }

            // move on to the next target after a pass
            if (result == TestState.PASS) {
                // For example, after SIM passes during a check, the SAR item is posted 500 ms
                // later; during recovery, the next item is posted at once. After the last item,
                // busy is cleared.
                TestItem next = findNextTarget(lastTarget);
                if (next != null) {
                    Message message = obtainMessage(next.index);
                    message.arg1 = action;
                    // delay action of check to next
                    if (action == HANDLE_CHECK) {
                        sendMessageDelayed(message, 500);
                    } else {
                        message.sendToTarget();
                    }
                } else {
                    clearBusy();
                }
            } else if (result != TestState.PENDING || currentTarget == -1) {
                clearBusy();
            }
        }
    }
}
