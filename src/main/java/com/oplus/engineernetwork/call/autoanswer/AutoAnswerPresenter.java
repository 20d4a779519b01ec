/*
 * Bridges the auto-answer screen and an AutoAnswerService, choosing the implementation from the
 * STS feature flag read once per class load. Each query or set passes the service a handler that
 * runs on the presenter's own HandlerThread. Replies are therefore decoded off the main thread and
 * forwarded to the listener, which must move to the UI thread itself. After a successful set, a
 * fresh query is sent, so the listener hears the state read back from the service rather than the
 * requested one. release drops the listener and stops the thread.
 */
package com.oplus.engineernetwork.call.autoanswer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import util.FeatureFlags;

import autoanswerapi.AutoAnswerListener;
import autoanswerapi.AutoAnswerService;
import app.autoanswer.DefaultAutoAnswer;
import app.autoanswer.OplusAutoAnswer;

public class AutoAnswerPresenter {

    private AutoAnswerListener listener;
    private static final boolean supportSTS = FeatureFlags.isStsInterfaceSupported();
    private AutoAnswerService service;
    private Handler handler;

    private void logDebug(String msg) {
        Log.d("AutoAnswerPresenter", msg);
    }

    private class PresenterHandler extends Handler {

        public PresenterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            boolean enabled;
            super.handleMessage(msg);
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                // Query reply: result 0 means success and keyBoolean holds the state;
                // Bundle.getInt gives 0 for an absent key, so a bundle without result is treated
                // as success. Non-zero results are dropped without telling the listener.
                case 1000:
                    Bundle replyBundle = msg.getData();
                    if (replyBundle == null) {
                        logDebug("handleMessage bundle is null!");
                        return;
                    }
                    int result = replyBundle.getInt("result");
                    if (result == 0) {
                        enabled = replyBundle.getBoolean("keyBoolean");
                        logDebug("handleMessage EVENT_GET_AUTOANSWER_STATUS_DONE "
                                + "mAutoAnswer:" + enabled);
                        // The listener is cleared once the view is released
                        if (listener != null) {
                            listener.onAutoAnswerStatus(enabled);
                        }
                    }
                    break;
                case 1001:
                    replyBundle = msg.getData();
                    if (replyBundle == null) {
                        logDebug("handleMessage bundle is null!");
                        return;
                    }
                    result = replyBundle.getInt("result");
                    if (result == 0) {
                        // Re-reads rather than trusting the requested value, so the listener
                        // receives the state the service now holds.
                        queryAutoAnswerStatus();
                    } else {
                        logDebug("EVENT_SET_AUTOANSWER_STATUS_DONE error!");
                    }
                    break;
                // A reply carrying the state as a Boolean in obj, rather than in a bundle, is
                // forwarded unchanged.
                case 1002:
                    enabled = (boolean) msg.obj;
                    if (listener != null) {
                        listener.onAutoAnswerStatus(enabled);
                    }
                    break;
            }
        }
    }

    public AutoAnswerPresenter(Context context, AutoAnswerListener listener) {
        logDebug("AutoAnswerPresenter mSupportSTSInterface:" + supportSTS);
        this.listener = listener;
        // The flag is static, so every presenter in the process picks the same service type.
        if (supportSTS) {
            service = new DefaultAutoAnswer();
        } else {
            service = new OplusAutoAnswer(context);
        }

        // The thread is quit in release(), so each presenter keeps its own looper thread until then.
        HandlerThread thread = new HandlerThread("AutoAnswerPresenter");
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper blocks until the started thread has its looper, and returns null only if the
        // thread is no longer alive, in which case no handler is created.
        handler = looper != null ? new PresenterHandler(looper) : null;
    }

    /**
     * Both calls hand the service the worker handler, and whatever the service posts there is
     * decoded by PresenterHandler.
     */
    public void queryAutoAnswerStatus() {
        service.queryAutoAnswer(handler);
    }

    public void setAutoAnswer(boolean enabled){
        service.setAutoAnswer(enabled, handler);
    }

    /**
     * Clears the listener and quits the worker thread. The service remains, and later replies are
     * ignored.
     */
    protected void release(){
        listener = null;
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }

}
