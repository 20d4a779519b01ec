package util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its jobs one after another on a looper. Each job's reply comes back as message 1000; a
 * failed reply or a job that gets none within its timeout ends the run. The result message then
 * carries "result" 0 when every job succeeded, 1 otherwise.
 */
public class AsyncJobHandler extends Handler {
    private static final int MSG_REPLY = 1000;
    private static final int MSG_TIMEOUT = 1001;

    private final Message resultMessage;
    private final List<AsyncJob> jobs = new ArrayList<>();
    /**
     * Index of the running job; -1 before start.
     */
    private int current = -1;
    /**
     * Once true, late replies and timeouts are dropped, and resultMessage is never sent a second
     * time.
     */
    private boolean finished;

    public AsyncJobHandler(Looper looper, Message resultMessage) {
        super(looper);
        this.resultMessage = resultMessage;
    }

    public void addJob(AsyncJob job) {
        jobs.add(job);
    }

    /** Runs the first job on the looper. */
    public void start() {
        post(this::runNext);
    }

    private void runNext() {
        current++;
        if (current >= jobs.size()) {
            // An empty job list ends at once with result 0.
            finish(0);
            return;
        }
        AsyncJob job = jobs.get(current);
        job.onRun();
        // The timeout starts after onRun. For example, a timeout of 5 posts MSG_TIMEOUT after 5000
        // ms.
        sendEmptyMessageDelayed(MSG_TIMEOUT, job.getTimeout() * 1000L);
    }

    private void finish(int result) {
        if (finished) {
            return;
        }
        finished = true;
        removeMessages(MSG_TIMEOUT);
        if (resultMessage != null) {
            Bundle data = new Bundle();
            data.putInt("result", result);
            // setData replaces any data the caller had put in resultMessage.
            resultMessage.setData(data);
            resultMessage.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (finished) {
            return;
        }
        if (msg.what == MSG_REPLY) {
            // Cancels this job's timeout before the next job starts its own.
            removeMessages(MSG_TIMEOUT);
            if (jobs.get(current).onResult(msg)) {
                runNext();
            } else {
                finish(1);
            }
        } else if (msg.what == MSG_TIMEOUT) {
            finish(1);
        }
    }
}
