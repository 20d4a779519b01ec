/*
 * Runs a staged configuration load on a dedicated HandlerThread and holds client messages until
 * loading has finished. Callers post work through startLoading, submitMessage or enqueueMessage.
 * LoadHandler moves loadState from NOT_LOADED through LOADING to LOADED, and on reaching LOADED
 * calls dispatchQueuedMessages, which sends each held Message to its own target. Subclasses
 * override the protected hooks; the int those hooks return (EVT_RETRY_LOAD or EVT_LOAD_DONE) is
 * turned into the next handler event by sendNextStep. loadState is changed only inside
 * handleMessage, so every transition runs on that one thread.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CommonCfgManager {

    public enum LoadState {
        NOT_LOADED, LOADING, LOADED
    }

    private static final int EVENT_START_LOAD = 100;
    private static final int EVENT_LOAD_ALL = 101;
    private static final int EVENT_INIT = 102;
    private static final int EVENT_RETRY_LOAD = 103;
    private static final int EVENT_LOAD_DONE = 104;
    private static final int EVENT_NOTIFY = 105;

    // step results returned by the load callbacks
    private static final int EVT_RETRY_LOAD = 1;
    private static final int EVT_LOAD_DONE = 3;

    private String tag = "CommonCfgManager";
    protected Context context;
    private HandlerThread thread;
    private LinkedBlockingQueue<Message> messageQueue;
    protected LoadState loadState;
    protected Handler handler;

    /**
     * Static accessors for the tag and the queue flush; LoadHandler calls
     * dispatchQueued(CommonCfgManager.this) from each path that reaches LOADED.
     */
    static String getTag(CommonCfgManager manager) {
        return manager.tag;
    }

    static void dispatchQueued(CommonCfgManager manager) {
        manager.dispatchQueuedMessages();
    }

    protected CommonCfgManager(Context context, String tag) {
        initialize(context, tag);
    }

    private void initialize(Context context, String tag) {
        this.context = context;
        loadState = LoadState.NOT_LOADED;

        // An empty tag keeps the default "CommonCfgManager"; a null tag throws
        // NullPointerException here, before the thread is created.
        if (!tag.isEmpty()) {
            this.tag = tag;
        }
        // Holds at most 10 waiting messages; offer returns false and the message is not kept once
        // 10 are already queued.
        messageQueue = new LinkedBlockingQueue<Message>(10);

        Log.d(this.tag, "start handler thread ...");
        // The thread is started before getLooper(), which waits for its looper; every LoadHandler
        // event, and so every hook, runs on this thread rather than on the caller's.
        thread = new HandlerThread(this.tag + "-thread");
        thread.start();
        handler = new LoadHandler(thread.getLooper());
    }

    /**
     * Each poll waits up to 500 ms, so the loop ends only after 500 ms with nothing queued, and
     * messages offered meanwhile are still sent. Holding the queue lock makes enqueueMessage and
     * submitMessage wait until the drain ends.
     */
    private void dispatchQueuedMessages() {
        Log.d(this.tag, "notify callbacks.");
        synchronized (messageQueue) {
            Message m = null;
            do {
                try {
                    m = messageQueue.poll(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    Log.e(this.tag, "queue poll " + ex.toString());
                }
                if (m != null) {
                    m.sendToTarget();
                }
            } while (m != null);
        }

    }

    /**
     * Queues msg and posts EVENT_NOTIFY; the queue is flushed only if loadState is already LOADED,
     * otherwise msg waits for the next load to complete. Unlike submitMessage, this never starts a
     * load.
     */
    public void enqueueMessage(Message msg) {
        synchronized (messageQueue) {
            messageQueue.offer(msg);
        }
        handler.obtainMessage(EVENT_NOTIFY).sendToTarget();// trigger queue notification
    }

    class LoadHandler extends Handler {

        public LoadHandler(Looper looper) {
            super(looper);
        }

        /**
         * EVT_RETRY_LOAD runs runLoadLoop again through EVENT_RETRY_LOAD, and EVT_LOAD_DONE marks
         * LOADED and flushes through EVENT_LOAD_DONE. Any other value posts nothing and leaves
         * loadState as it was, for example LOADING.
         */
        private void sendNextStep(int evt) {
            switch (evt) {
                case EVT_RETRY_LOAD:
                    sendEmptyMessage(EVENT_RETRY_LOAD);
                    break;
                case EVT_LOAD_DONE:
                    sendEmptyMessage(EVENT_LOAD_DONE);
                default:
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            int ret;
            Log.d(tag, "handle message = " + msg.what);
            switch (msg.what) {
                // Only the first start from NOT_LOADED loads; further calls while LOADING or
                // LOADED are ignored.
                case EVENT_START_LOAD:
                    if (loadState == LoadState.NOT_LOADED) {
                        loadState = LoadState.LOADING;
                        sendEmptyMessage(EVENT_LOAD_ALL);
                    }
                    break;
                // The three loaders run in this order and their boolean results are not checked,
                // so the state becomes LOADED even if one returns false.
                case EVENT_LOAD_ALL:
                    loadDefaults();
                    loadProjects();
                    loadUser();
                    loadState = LoadState.LOADED;
                    dispatchQueued(CommonCfgManager.this);
                    break;
                case EVENT_RETRY_LOAD:
                    ret = runLoadLoop();
                    Log.d(tag, "get evt = " + ret);
                    sendNextStep(ret);
                    break;
                case EVENT_LOAD_DONE:
                    loadState = LoadState.LOADED;
                    dispatchQueued(CommonCfgManager.this);
                    break;
                // initLoop runs from NOT_LOADED or LOADED alike, so each submitMessage after a
                // finished load starts a new init round; only a load already in progress skips it.
                case EVENT_INIT:
                    if (loadState != LoadState.LOADING) {
                        loadState = LoadState.LOADING;
                        ret = initLoop();
                        sendNextStep(ret);
                    }
                    break;
                case EVENT_NOTIFY:
                    if (loadState == LoadState.LOADED) {
                        dispatchQueued(CommonCfgManager.this);
                    }
                    break;
                // Any other message id goes to onCustomMessage, whose result is chained like the
                // other hooks.
                default:
                    ret = onCustomMessage(msg.what, msg.getData());
                    sendNextStep(ret);
                    break;
            }
        }
    }

    /**
     * The default hooks only log and report EVT_LOAD_DONE, so without an override EVENT_INIT
     * reaches LOADED in one step.
     */
    protected int initLoop() {
        Log.d(tag, "init loop ...");
        return EVT_LOAD_DONE;
    }

    protected int onCustomMessage(int what, Bundle data) {
        Log.d(tag, "do nothing ...");
        return EVT_LOAD_DONE;
    }

    protected int runLoadLoop() {
        Log.d(tag, "load loop ...");
        return EVT_LOAD_DONE;
    }

    protected boolean loadUser() {
        Log.d(tag, "load User ...");
        return true;
    }

    protected boolean loadProjects() {
        Log.d(tag, "load Projects ...");
        return true;
    }

    protected boolean loadDefaults() {
        Log.d(tag, "load Default ...");
        return true;
    }

    public void startLoading() {
        handler.obtainMessage(EVENT_START_LOAD).sendToTarget();
    }

    /**
     * msg is sent once the initLoop chain reaches EVENT_LOAD_DONE; if a load is already in
     * progress, msg waits for that load to finish.
     */
    public void submitMessage(Message msg) {
        synchronized (messageQueue) {
            messageQueue.offer(msg);
        }
        handler.obtainMessage(EVENT_INIT).sendToTarget();// trigger init, if necessary
    }
}
