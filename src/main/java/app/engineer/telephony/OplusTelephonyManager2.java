/*
 * Wraps the "oplus_telephony_ext" system service binder in a process-wide singleton and forwards
 * settings calls, event queries and callback registration to it. getServiceRunnable looks up the
 * service and links deathRecipient to it. When the proxy is null or its binder is not alive,
 * retryGetService re-posts that runnable on the ServiceHandler every RETRY_INTERVAL ms, up to
 * MAX_RETRY times, and deathRecipient restarts the same loop after the service dies. When retries
 * run out, or when a death was seen and the service is reachable again, handleServiceMessage shows
 * a toast. Synchronous calls go through the AIDL proxy and return fixed defaults when it is null
 * or throws, while the VoNR calls go through a Messenger taken from the service and answer on the
 * caller's Message target.
 */
package app.engineer.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.IOplusTelephonyExt;
import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class OplusTelephonyManager2 {
    private static OplusTelephonyManager2 sInstance;
    /**
     * Counts delayed lookups posted since the last reset; retryGetService stops posting once it
     * reaches MAX_RETRY.
     */
    private int retryCount = 0;
    private boolean binderAlive = false;
    /**
     * Set when a lookup returned no proxy; the next lookup that finds a proxy with a dead binder
     * resets retryCount and clears this flag, giving the dead binder a fresh retry budget.
     */
    private boolean needsRetry = false;
    /**
     * Set by binderDied and not cleared in this class, so once it is set, every later lookup that
     * finds a live binder posts MSG_BINDER_DIED.
     */
    private boolean deathTriggered = false;
    /**
     * Used by every forwarding method and rewritten by the runnable on the handler thread; it
     * stays null until the service is found.
     */
    private IOplusTelephonyExt telephonyExt;

    /**
     * Runs once synchronously from the constructor and afterwards on the handler after each
     * postDelayed; it keeps the current proxy while its binder is alive instead of looking the
     * service up again.
     */
    private Runnable getServiceRunnable = new Runnable() {
        @Override
        public void run() {
            String content;
            if (telephonyExt == null || !telephonyExt.asBinder().isBinderAlive()) {
                telephonyExt =
                        IOplusTelephonyExt.Stub.asInterface(ServiceManager.getService("oplus_telephony_ext"));
            }
            if (telephonyExt == null) {
                // No proxy yet: mark that the service was absent and schedule another attempt,
                // which counts against MAX_RETRY.
                needsRetry = true;
                retryGetService();
                content = "mGetIOplusTelephonyExtRunnable OplusTelephonyService is null!";
            } else {
                IBinder asBinder = telephonyExt.asBinder();
                binderAlive = asBinder.isBinderAlive();
                if (binderAlive) {
                    try {
                        // Lets binderDied restart polling if the service process dies; a
                        // RemoteException here is only logged and the proxy is kept.
                        asBinder.linkToDeath(deathRecipient, 0 /* flags */);
                    } catch (RemoteException e) {
                        content = "mGetIOplusTelephonyExtRunnable exception:" + e.getMessage();
                        log(content);
                    }
                    // A live binder after a death means the service came back, and MSG_BINDER_DIED
                    // makes the handler show the died notice.
                    if (deathTriggered) {
                        handler.sendEmptyMessage(MSG_BINDER_DIED);
                    }
                } else {
                    // Example: two lookups return null (retryCount 2), then a dead binder appears;
                    // the counter drops to 0, so that binder still gets five more attempts.
                    if (needsRetry) {
                        retryCount = 0;
                        needsRetry = false;
                    }
                    retryGetService();
                }
                content = "mGetIOplusTelephonyExtRunnable binder:" + telephonyExt + ",mAlive:" + binderAlive;
            }
            log(content);
        }
    };

    /**
     * When the service process dies, the retry counter restarts and polling resumes. telephonyExt
     * is not cleared here; the runnable looks the service up again while the held proxy is dead.
     */
    private final IBinder.DeathRecipient deathRecipient  = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            deathTriggered = true;
            String content = mContext.getPackageName() + " IOplusTelephonyExt DeathRecipient triggered!!!";
            log(content);
            retryCount = 0;
            retryGetService();
        }
    };

    /**
     * Creates the manager on the first call under the class lock and returns the same instance
     * afterwards, so only the first caller's context is used. The handler field is built with
     * Handler's no-argument constructor during construction, so the first call must come from a
     * thread with a Looper, and retries and toasts run on that thread.
     */
    @Deprecated
    public static OplusTelephonyManager2 getInstance(Context context) {
        synchronized (OplusTelephonyManager2.class) {
            if (sInstance == null)
                sInstance = new OplusTelephonyManager2(context);
            return sInstance;
        }
    }

    /**
     * Keeps the application context so the singleton does not hold the caller's context; when the
     * caller's feature id differs, a feature context with that id is created from it. Falls back
     * to the given context when getApplicationContext returns null.
     */
    private OplusTelephonyManager2(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            if (Objects.equals(context.getFeatureId(), applicationContext.getFeatureId())) {
                this.mContext = applicationContext;
            } else {
                this.mContext = applicationContext.createFeatureContext(context.getFeatureId());
            }
        } else {
            this.mContext = context;
        }

        // Eager lookup; the run call below reuses this proxy if its binder is alive, or else
        // starts the retry loop.
        telephonyExt =
                IOplusTelephonyExt.Stub.asInterface(ServiceManager.getService("oplus_telephony_ext"));
        retryCount = 0;
        getServiceRunnable.run();
    }

    /**
     * removeCallbacks comes first so at most one lookup is pending even when the runnable and
     * binderDied both ask for a retry. With MAX_RETRY 5 and RETRY_INTERVAL 1000, calls made at
     * retryCount 0 through 4 each post a lookup 1000 ms later, and the sixth call, at 5, gives up.
     */
    private void retryGetService() {
        log("retryGetOplusTeleExtService mRetryCount:" + retryCount);
        handler.removeCallbacks(getServiceRunnable);
        if (retryCount < MAX_RETRY) {
            handler.postDelayed(getServiceRunnable, RETRY_INTERVAL);
            retryCount++;
        } else {
            // Giving up unlinks deathRecipient from the held proxy and posts the retry-failed
            // toast; polling stays stopped unless binderDied later resets retryCount.
            if (telephonyExt != null) {
                telephonyExt.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            handler.sendEmptyMessage(MSG_BINDER_RETRY_FAILED);
        }
    }

    /**
     * Both bounds are exclusive, so 1001 through 6999 pass: 4012 is accepted, while 1000 and 7000
     * are rejected.
     */
    public static boolean isValidEventId(int eventId) {
        return eventId > 1000 && eventId < 7000;
    }

    /**
     * Wraps the IBinder returned by the service's getRemoteMessenger in a Messenger; returns null
     * when no proxy is held, and a RemoteException from the call reaches the caller.
     */
    private Messenger getRemoteMessenger() throws RemoteException {
        Messenger messenger = null;
        if (telephonyExt != null) {
            messenger = new Messenger(telephonyExt.getRemoteMessenger());
        } else {
            log("getRemoteMessenger OplusTelephonyService is null!");
        }
        return messenger;
    }

    private Context mContext;
    /**
     * Retry budget and spacing: five delayed lookups, 1000 ms apart.
     */
    private static final int MAX_RETRY = 5;
    private static final int RETRY_INTERVAL = 1000;
    /**
     * Local handler codes for the two toasts, used only between retryGetService, the runnable and
     * ServiceHandler.
     */
    private static final int MSG_BINDER_DIED = 1001;
    private static final int MSG_BINDER_RETRY_FAILED = 1000;
    private ServiceHandler handler = new ServiceHandler(this);
    /**
     * what values of the requests sent to the service's Messenger for setting and reading VoNR
     * state.
     */
    private static final int EVENT_SET_VONR = 4012;
    private static final int EVENT_GET_VONR = 4013;

    /**
     * Forwards each message to handleServiceMessage while the manager is still reachable through
     * the weak reference, and drops it otherwise.
     */
    public class ServiceHandler extends Handler {
        private final WeakReference<OplusTelephonyManager2> outerRef;

        public ServiceHandler(OplusTelephonyManager2 outer) {
            outerRef = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            OplusTelephonyManager2 outer = outerRef.get();
            if (outer != null)
                outer.handleServiceMessage(msg);
        }
    }

    /**
     * Only the two binder codes map to a string resource; any other code is logged and ignored.
     */
    private void handleServiceMessage(Message msg) {
        String content = "handleMessage what:" + msg.what;
        log(content);
        int messageResId;
        switch (msg.what) {
            case MSG_BINDER_RETRY_FAILED:
                messageResId = R.string.ext_binder_retry_fail_notice;
                break;
            case MSG_BINDER_DIED:
                messageResId = R.string.ext_binder_died_notice;
                break;
            default:
                return;
        }
        Toast.makeText(mContext, mContext.getText(messageResId), Toast.LENGTH_LONG)
                .show();
    }

    public static void log(String content) {
        Log.d("OplusTelephonyManager_ENG", content);
    }

    /**
     * Passes the callback straight to the service; with no proxy the call is skipped, and any
     * exception is printed rather than thrown.
     */
    public void registerCallback(String pkgName, IOplusTelephonyExtCallback callback) {
        log("registerCallback:" + callback + ", package:" + pkgName);
        try {
            if (telephonyExt != null)
                telephonyExt.registerCallback(pkgName, callback);
        } catch (Exception conn) {
            conn.printStackTrace();
        }
    }

    /**
     * Returns null for an invalid slot, an event id outside isValidEventId, no proxy, or a failed
     * call; otherwise it returns the service's Bundle.
     */
    public Bundle requestForTelephonyEvent(int phoneId, int eventId, Bundle param) {
        Bundle result = null;
        log("requestForTelephonyEvent.slotId:" + phoneId + ", eventId:" + eventId);
        if (!SubscriptionManager.isValidSlotIndex(phoneId) || !isValidEventId(eventId))
            return result;
        try {
            if (telephonyExt != null)
                result = telephonyExt.requestForTelephonyEvent(phoneId, eventId, param);
        } catch (Exception conn) {
            conn.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true only when the service call returned without throwing, and false when there is
     * no proxy or the call threw.
     */
    public boolean setNrModeChangedAllow(boolean allow) {
        log("setNrModeChangedAllow : enable = " + allow);
        try {
            if (telephonyExt != null) {
                telephonyExt.setNrModeChangedAllow(allow);
                return true;
            }
        } catch (Exception conn) {
            conn.printStackTrace();
        }
        return false;
    }

    /**
     * No result is reported; a missing proxy or a failure is only logged or printed.
     */
    public void setSupSlotSaSupport(boolean setEnable) {
        log("setSupSlotSaSupport : support = " + setEnable);
        try {
            if (telephonyExt != null) {
                telephonyExt.setSupSlotSaSupport(setEnable);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Same as setVoNrStateEx with fromUi true.
     */
    public void setVoNrState(int phoneId, boolean enable, Message msg) {
        setVoNrStateEx(phoneId, enable, true, msg);
    }

    /**
     * The caller's msg supplies only its target Handler and its what. The request goes out with
     * what EVENT_SET_VONR, carries msg.what under "what" in the bundle, and its replyTo wraps that
     * target so the reply lands there. msg needs a target, because obtainMessage is called on it.
     */
    public void setVoNrStateEx(int phoneId, boolean enable, boolean fromUi, Message msg) {
        log("setVoNrState slotId:" + phoneId + ",enabled:" + enable + ",isFromUi:" + fromUi);
        Handler handler = msg.getTarget();
        Messenger messenger = new Messenger(handler);
        try {
            Messenger remoteMessenger = getRemoteMessenger();
            if (remoteMessenger != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("what", msg.what);
                bundle.putInt("phoneId", phoneId);
                bundle.putBoolean("enabled", enable);
                bundle.putBoolean("isFromUi", fromUi);
                Message reqMsg = handler.obtainMessage(EVENT_SET_VONR);
                reqMsg.setData(bundle);
                reqMsg.replyTo = messenger;
                remoteMessenger.send(reqMsg);
            } else {
                log("setVoNrState error");
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public void unregisterCallback(IOplusTelephonyExtCallback callback) {
        try {
            if (telephonyExt != null)
                telephonyExt.unRegisterCallback(callback);
        } catch (Exception conn) {
            conn.printStackTrace();
        }
    }

    /**
     * Defaults to true when no proxy is held or the call throws, so callers see support unless the
     * service answers otherwise.
     */
    public boolean canSupSlotSaSupport() {
        log("canSupSlotSaSupport ...");
        try {
            if (telephonyExt != null)
                return telephonyExt.canSupSlotSaSupport();
        } catch (Exception er) {
            er.printStackTrace();
        }
        return true;
    }

    /**
     * Returns -1 for an invalid phone id, no proxy, or a failed call.
     */
    public int getCardType(int phoneId) {
        if (!SubscriptionManager.isValidPhoneId(phoneId))
            return -1;
        try {
            if (telephonyExt != null)
                return telephonyExt.getCardType(phoneId);
        } catch (Exception conn) {
            conn.printStackTrace();
        }
        return -1;
    }

    /**
     * Falls back to true, like canSupSlotSaSupport, when the service cannot be asked.
     */
    public boolean getNrModeChangedAllow() {
        log("getNrModeChangedAllow ...");
        try {
            if (telephonyExt != null)
                return telephonyExt.getNrModeChangedAllow();
        } catch (Exception conn) {
            conn.printStackTrace();
        }
        return true;
    }

    /**
     * Returns an empty Bundle rather than null when the service is unavailable, so callers can
     * read keys without a null check.
     */
    public Bundle getNrModeChangedInfo() {
        log("getNrModeChangedInfo ...");
        try {
            if (telephonyExt != null)
                return telephonyExt.getNrModeChangedEvent();
        } catch (Exception conn) {
            conn.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Reports true when there is no proxy or the call throws.
     */
    public boolean getSupSlotSaSupport() {
        log("getSupSlotSaSupport ...");
        try {
            if (telephonyExt != null)
                return telephonyExt.getSupSlotSaSupport();
        } catch (Exception er) {
            er.printStackTrace();
        }
        return true;
    }

    /**
     * Same as getVoNrStateEx with fromUi true.
     */
    public void getVoNrState(int phoneId, Message msg) {
        getVoNrStateEx(phoneId, true, msg);
    }

    /**
     * Uses the same Messenger exchange as setVoNrStateEx, with what EVENT_GET_VONR and no
     * "enabled" key; the answer arrives later on msg's target handler.
     */
    public void getVoNrStateEx(int phoneId, boolean fromUi, Message msg) {
        log("getVoNrState slotId:" + phoneId + ",isFromUi:" + fromUi);
        Handler handler = msg.getTarget();
        Messenger messenger = new Messenger(handler);
        try {
            Messenger remoteMessenger = getRemoteMessenger();
            if (remoteMessenger != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("what", msg.what);
                bundle.putInt("phoneId", phoneId);
                bundle.putBoolean("isFromUi", fromUi);
                Message reqMsg = handler.obtainMessage(EVENT_GET_VONR);
                reqMsg.setData(bundle);
                reqMsg.replyTo = messenger;
                remoteMessenger.send(reqMsg);
            } else {
                log("getVoNrState error");
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

}
