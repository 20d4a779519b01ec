/*
 * Throttles exception reports to OlcManagerHelper: callers may request a raise from any thread,
 * and a background handler thread folds bursts of requests into at most one report every 60
 * seconds. requestRaise records a pending event and posts message 5, and the handler drains the
 * list and reports once. raisePending then holds off further reports until message 6 arrives a
 * minute later. start must run before requestRaise, which is ignored while no handler exists.
 */
package app.veldazo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class OlcTracker {
    private static OlcTracker instance = null;
    private static final Object lock = new Object();
    /**
     * Only whether the list is empty matters, since entries are placeholder objects; it is locked
     * because requestRaise adds from caller threads while the handler thread clears it.
     */
    private ArrayList<Object> pendingEvents;
    /**
     * Read and written only inside handleMessage on the handler thread, so it needs no lock.
     */
    private boolean raisePending;
    private HandlerThread thread = null;

    private Handler handler;

    private OlcTracker() {
        this.pendingEvents = new ArrayList<>();
        this.raisePending = false;
    }

    public static OlcTracker getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new OlcTracker();
            }
            return instance;
        }
    }

    public void stop() {
        if (this.thread != null) {
            Log.d("OlcTracker", "quit ...");
            this.thread.quitSafely();
            // Clearing the field lets a later start create a fresh HandlerThread and handler.
            this.thread = null;
        }
    }

    public void requestRaise() {
        // Before start the handler is null, so the request is dropped entirely and not queued for
        // later.
        if (this.handler != null) {
            Log.d("OlcTracker", "require to raise exception");
            synchronized (this.pendingEvents) {
                // The event is added before the message is posted, so the message 5 that follows
                // either finds it or an earlier message 5 has already reported it.
                this.pendingEvents.add(new Object());
            }
            //将一个 Message 发送到消息队列的尾部，等待消息队列中的前面的消息被处理完后再处理该消息。
            this.handler.obtainMessage(5).sendToTarget();
        }
    }

    public void start() {
        if (this.thread == null) {
            Log.d("OlcTracker", "start ...");
            this.thread = new HandlerThread("olctracker-thread");
            this.thread.start();
            //Handler 绑定到子线程的 Looper，消息在该子线程中处理
            this.handler = new OlcTrackerHandler(this.thread.getLooper());
        }
    }

    class OlcTrackerHandler extends Handler {
        public OlcTrackerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("OlcTracker", "handle message = " + msg.what + ", arg1 = " + msg.arg1);
            switch (msg.what) {
                case 5:
                    // Example: a report goes out at time 0, and three requests follow within 10
                    // seconds; each message 5 returns here, then message 6 at 60 seconds clears
                    // the flag and reposts 5, which drains all three and reports once.
                    if (!OlcTracker.this.raisePending) {
                        boolean request = false;
                        synchronized (OlcTracker.this.pendingEvents) {
                            // An empty list means an earlier message 5 already reported these
                            // events, so no second raise is made.
                            if (OlcTracker.this.pendingEvents.size() > 0) {
                                OlcTracker.this.pendingEvents.clear();
                                request = true;
                            }
                        }
                        if (request) {
                            OlcManagerHelper.getInstance().raiseOlcException(268595201);
                            OlcTracker.this.raisePending = true;
                            //60 秒后发送消息 6，解除 raisePending 并重新检查待上报事件
                            sendEmptyMessageDelayed(6, 60000);
                            return;
                        }
                        return;
                    }
                    return;
                case 6:
                    OlcTracker.this.raisePending = false;
                    sendEmptyMessage(5);
                    return;
                default:
                    return;
            }
        }
    }
}
