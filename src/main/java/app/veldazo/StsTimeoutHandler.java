/*
 * Sends a single radio request on a private thread and forwards a result to the caller's Message.
 * That result is either the radio's reply data or, after 20 seconds, a result code of
 * timeoutResult. Each send method stores the caller Message, issues one FtmManager call whose
 * reply is MSG_REPLY, and schedules MSG_TIMEOUT. Whichever arrives first is forwarded; quit then
 * removes the other and stops the thread, so one instance serves one request.
 */
package app.veldazo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class StsTimeoutHandler {
    private Message pendingMessage;
    private Handler handler;
    private HandlerThread handlerThread;
    private FtmManager radio;
    private int timeoutResult;

    public StsTimeoutHandler(Context ct) {
        Log.d("STSTimeoutHandler", "start ...");
        this.radio = FtmManager.getInstance(ct);
        this.handlerThread = new HandlerThread("STSTimeoutHandler-thread");
        this.handlerThread.start();
        this.handler = new TimeoutHandler(this.handlerThread.getLooper());
        this.pendingMessage = null;
        // The default constructor uses 10, the same code as the long-timeout form.
        this.timeoutResult = 10;
    }

    public StsTimeoutHandler(Context ct, boolean longTimeout) {
        Log.d("STSTimeoutHandler", "start ...");
        this.radio = FtmManager.getInstance(ct);
        this.handlerThread = new HandlerThread("STSTimeoutHandler-thread");
        this.handlerThread.start();
        this.handler = new TimeoutHandler(this.handlerThread.getLooper());
        this.pendingMessage = null;
        // longTimeout only selects the result code written on timeout, 10 instead of 1; the wait
        // is 20 seconds either way.
        this.timeoutResult = 1;
        if (longTimeout)
            this.timeoutResult = 10;
    }

    private void quit() {
        Log.d("STSTimeoutHandler", "quit ...");
        // Removing both kinds means the caller Message is sent at most once, e.g. when a reply is
        // queued just after a timeout fired.
        this.handler.removeMessages(TimeoutHandler.MSG_REPLY);
        this.handler.removeMessages(TimeoutHandler.MSG_TIMEOUT);
        this.handlerThread.quitSafely();
        this.handlerThread = null;
    }

    public void sendRequest(Message sm) {
        // The caller Message is stored before the radio call, so a fast reply already finds it.
        this.pendingMessage = sm;
        this.radio.queryStatus(this.handler.obtainMessage(TimeoutHandler.MSG_REPLY));
        this.handler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT, 20000);
    }

    public void sendRequestFor(ChannelMeasurement item, Message sm) {
        this.pendingMessage = sm;
        this.radio.sendRxParams(item, this.handler.obtainMessage(TimeoutHandler.MSG_REPLY));
        this.handler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT, 20000);
    }

    public void sendReadRequest(Message sm) {
        this.pendingMessage = sm;
        this.radio.finish(this.handler.obtainMessage(TimeoutHandler.MSG_REPLY));
        this.handler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT, 20000);
    }

    public void sendRequestWithValue(ChannelMeasurement item, int val, Message sm) {
        this.pendingMessage = sm;
        this.radio.sendTxConfig(item, val, this.handler.obtainMessage(TimeoutHandler.MSG_REPLY));
        this.handler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT, 20000);
    }

    public void sendRequestWithPower(ChannelMeasurement item, int val, Message sm) {
        this.pendingMessage = sm;
        this.radio.sendRadioTxInfo(item, val, this.handler.obtainMessage(TimeoutHandler.MSG_REPLY));
        this.handler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT, 20000);
    }

    class TimeoutHandler extends Handler {
        private static final int MSG_REPLY = 1;
        private static final int MSG_TIMEOUT = 2;

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPLY:
                    if (pendingMessage != null) {
                        // The radio reply's bundle replaces any data already on the caller
                        // Message.
                        pendingMessage.setData(msg.getData());
                        pendingMessage.sendToTarget();
                    }
                    break;
                case MSG_TIMEOUT:
                    Log.e("STSTimeoutHandler", "STS response timeout!");
                    if (pendingMessage != null) {
                        // getData creates a bundle when the Message has none, so on timeout only
                        // "result" is set.
                        pendingMessage.getData().putInt("result", timeoutResult);
                        pendingMessage.sendToTarget();
                    }
                    break;
                default:// ignore
                    // Unknown message codes return before quit, leaving the thread running.
                    return;
            }
            quit();
        }
    }
}
