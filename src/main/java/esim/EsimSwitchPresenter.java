/*
 * Runs an eSIM power switch as a chain of asynchronous steps on its own HandlerThread. Each
 * request method maps the SIM id to a subscription id and gives the hardware a reply message
 * tagged with an event code. EsimSwitchHandler reacts to a reply whose data holds result 0 by
 * issuing the next request: GPIO-on leads to UIM-on and then an immediate power query, while
 * UIM-off and GPIO-off alternate until mGpioReady is cleared. mCardStatus, mExpectedStatus,
 * mEnabled and mGpioReady carry state between steps, and outcomes go to the SwitchCallback until
 * release.
 */
package esim;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import app.telephony.SubscriptionUtils;

public class EsimSwitchPresenter {
    private static final String TAG = "EsimSwitchPresenter";
    
    private static final int BASE = 1000;
    
    /**
     * The codes run from 1000 to 1006; this one is package-visible because EsimHardwareImpl posts
     * it directly, with the status in arg1.
     */
    static final int EVENT_QUERY_GPIO_DONE = BASE + 0;
    private static final int EVENT_SET_GPIO_ON = BASE + 1;
    private static final int EVENT_GET_ESIM_POWER_IMMEDIATE = BASE + 2;
    private static final int EVENT_SET_UIM_ON = BASE + 3;
    private static final int EVENT_SET_GPIO_OFF = BASE + 4;
    private static final int EVENT_GET_ESIM_POWER_DELAY = BASE + 5;
    private static final int EVENT_SET_UIM_OFF = BASE + 6;

    /**
     * These are the keyInt values of a power query reply; CARD_ON is 0, yet the handler writes
     * GPIO byte 1 for it.
     */
    private static final int CARD_ON = 0;
    private static final int CARD_OFF = 1;

    private EsimHardware mHardware;
    private Handler mHandler;
    /**
     * Stays -1 unless a delayed query supplies a target; a delayed reply with CARD_ON counts as
     * done while this is -1 or CARD_ON.
     */
    private int mExpectedStatus = -1;
    /**
     * Holds the last keyInt from a successful power query and stays -1 until one arrives; the
     * UIM-off step reads it to choose the GPIO byte.
     */
    private int mCardStatus = -1;
    private SwitchCallback mCallback;
    /**
     * True until a UIM-on step succeeds, and nothing here sets it back, so after that an immediate
     * query only reports the status instead of writing GPIO.
     */
    private boolean mEnabled = true;
    /**
     * Cleared when a GPIO-off step succeeds; the next UIM-off success then reports onSwitchFailed
     * rather than writing GPIO again, so the off path gets a single successful GPIO-off write.
     */
    private boolean mGpioReady = true;

    public EsimSwitchPresenter(Context context, SwitchCallback callback) {
        mCallback = callback;
        // The handler, and with it every state change made in handleMessage, runs on this
        // dedicated thread rather than on the caller's.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Looper looper = thread.getLooper();
        if (looper != null) {
            mHandler = new EsimSwitchHandler(looper);
        }
        mHardware = new EsimHardwareImpl(context, mHandler);
    }

    public int getSwitchStatus() {
        // A synchronous read on the caller's thread; it yields 0 or -1 through EsimHardwareImpl's
        // fallbacks when no status comes back.
        return mHardware.getGpioStatus();
    }

    /**
     * An immediate request ignores expectedStatus. A delayed request stores it first so that the
     * delayed reply can be compared against it, and it stays set until the next delayed request.
     */
    public void requestEsimStatus(int simId, boolean immediate, int expectedStatus) {
        if (immediate) {
            mHardware.queryGpioStatus(toSubscriptionId(simId),
                mHandler.obtainMessage(EVENT_GET_ESIM_POWER_IMMEDIATE));
        } else {
            mExpectedStatus = expectedStatus;
            mHardware.queryGpioStatus(toSubscriptionId(simId),
                mHandler.obtainMessage(EVENT_GET_ESIM_POWER_DELAY));
        }
    }

    /**
     * on chooses which reply event the hardware gets, and so which handler step follows; status is
     * passed through unchanged.
     */
    public void setUimStatus(int simId, byte status, boolean on) {
        if (on) {
            mHardware.setUimStatus(toSubscriptionId(simId),
                status, mHandler.obtainMessage(EVENT_SET_UIM_ON));
        } else {
            mHardware.setUimStatus(toSubscriptionId(simId),
                status, mHandler.obtainMessage(EVENT_SET_UIM_OFF));
        }
    }

    /**
     * Same pattern for GPIO: on leads to the EVENT_SET_GPIO_ON step and off to EVENT_SET_GPIO_OFF.
     */
    public void setGpioStatus(int simId, byte status, boolean on) {
        if (on) {
            mHardware.setGpioStatus(toSubscriptionId(simId),  status,
                mHandler.obtainMessage(EVENT_SET_GPIO_ON));
        } else {
            mHardware.setGpioStatus(toSubscriptionId(simId),  status,
                mHandler.obtainMessage(EVENT_SET_GPIO_OFF));
        }
    }

    /**
     * Every request in this class passes through here, and the handler's own follow-up steps
     * always use SIM id 1.
     */
    public int toSubscriptionId(int simId) {
        int subId = SubscriptionUtils.getSubscriptionId(simId);
        // Falls back to the default subscription when no id is known for the slot
        if (subId == Integer.MAX_VALUE) {
            subId = SubscriptionManager.getDefaultSubscriptionId();
        }
        return subId;
    }

    /**
     * The callback is dropped and the handler thread quits; a reply that arrives afterwards is
     * ignored.
     */
    public void release() {
        mCallback = null;
        if (mHandler != null) {
            mHandler.getLooper().quitSafely();
        }
    }

    private void logDebug(String content) {
        Log.d(TAG, content);
    }

    private class EsimSwitchHandler extends Handler {

        public EsimSwitchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logDebug("handleMessage what:" + msg.what);
            if (mCallback == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_QUERY_GPIO_DONE:
                    {
                        // arg1 holds the status from EsimHardwareImpl's query, which is 0 or -1
                        // when its lookup fell back.
                        int cardStatus = msg.arg1;
                        mCallback.onCardStatus(cardStatus);
                    }
                    break;
                case EVENT_SET_GPIO_ON:
                    {
                        // getInt defaults to 0, so in this and every later case a data bundle
                        // without a result key counts as success.
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            return;
                        }
                        int result = bundle.getInt("result");
                        if (result == 0) {
                            // A GPIO-on success moves on to UIM-on with status 1; any other result
                            // ends the chain without a callback.
                            setUimStatus(1, (byte) 1, true);
                        }
                    }
                    break;
                case EVENT_SET_UIM_ON:
                    {
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            return;
                        }
                        int result = bundle.getInt("result");
                        if (result == 0) {
                            // Cleared before the query so that its immediate reply reports the
                            // status instead of writing GPIO-on again, which would restart this
                            // chain.
                            mEnabled = false;
                            requestEsimStatus(1, true, -1);
                        }
                    }
                    break;
                case EVENT_GET_ESIM_POWER_IMMEDIATE:
                    {
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            return;
                        }
                        int result = bundle.getInt("result");
                        if (result == 0) {
                            int keyInt = bundle.getInt("keyInt");
                            mCardStatus = keyInt;
                            logDebug("EVENT_GET_ESIM_POWER_DONE mCardStatus:" +
                                mCardStatus);
                            if (mEnabled) {
                                // keyInt 0 (CARD_ON) writes GPIO byte 1, and any other value,
                                // including CARD_OFF, writes 0.
                                if (mCardStatus == CARD_ON) {
                                    setGpioStatus(1, (byte) 1, true);
                                } else {
                                    setGpioStatus(1, (byte) 0, true);
                                }
                            } else {
                                mCallback.onCardStatus(mCardStatus);
                            }
                        }
                    }
                    break;
                case EVENT_SET_GPIO_OFF:
                    {
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            return;
                        }
                        int result = bundle.getInt("result");
                        if (result == 0) {
                            // Cleared before the UIM-off request so that the resulting reply ends
                            // in onSwitchFailed instead of another GPIO-off.
                            mGpioReady = false;
                            setUimStatus(1, (byte) 1, false);
                        }
                    }
                    break;
                case EVENT_SET_UIM_OFF:
                    {
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            return;
                        }
                        int result = bundle.getInt("result");
                        if (result == 0) {
                            // While mGpioReady is still true, GPIO is written from the last known
                            // card status; an mCardStatus of -1 writes byte 0.
                            if (mGpioReady) {
                                if (mCardStatus == CARD_ON) {
                                    setGpioStatus(1, (byte) 1, false);
                                } else {
                                    setGpioStatus(1, (byte) 0, false);
                                }
                            } else {
                                mCallback.onSwitchFailed();
                            }
                        }
                    }
                    break;
                case EVENT_GET_ESIM_POWER_DELAY:
                    {
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            return;
                        }
                        int result = bundle.getInt("result");
                        if (result == 0) {
                            int keyInt = bundle.getInt("keyInt");
                            mCardStatus = keyInt;
                            logDebug("EVENT_GET_ESIM_POWER_DONE mCardStatus:" +
                                mCardStatus);
                            // Done once the card reached the expected state
                            if (mCardStatus == CARD_ON
                                    && (mExpectedStatus == -1 || mExpectedStatus == CARD_ON) ||
                                    mCardStatus == CARD_OFF && mExpectedStatus == CARD_OFF) {
                                mCallback.onSwitchDone();
                            } else {
                                setUimStatus(1, (byte) 0, false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
