package util;

import android.os.Message;

/**
 * One step of an AsyncJobHandler: onRun sends a request, onResult judges its reply. The handler
 * waits for the reply up to the timeout, in seconds.
 */
public abstract class AsyncJob {
    /**
     * In seconds. It is 0 unless set, so such a job times out as soon as the looper runs the
     * timeout.
     */
    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /** Sends the request, whose reply is the handler's message 1000. */
    public abstract void onRun();

    /** True when the reply tells of success. */
    public abstract boolean onResult(Message message);
}
