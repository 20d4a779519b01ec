package sync;

import android.os.Bundle;
import android.os.Handler;

/**
 * Blocking requests to a handler thread: the caller sends a request and waits until the handler
 * answers it with notifyResult.
 */
public final class Sync {

    private Sync() {
    }

    /** One waiting request: its arguments and, once answered, its result. */
    private static final class Request {
        final Bundle bundle;
        Object result;
        /**
         * Guarded by the request's monitor. sendAndWait loops on it to ride out spurious wakeups.
         */
        boolean done;

        Request(Bundle bundle) {
            this.bundle = bundle;
        }
    }

    /**
     * Sends what to handler with the request as obj and blocks until the request is answered.
     * Must not run on the handler's own thread.
     */
    public static Object sendAndWait(Handler handler, int what, Bundle bundle) {
        Request request = new Request(bundle);
        // The lock is held before sending, so an answer cannot land before the wait. notifyResult
        // blocks until wait releases the lock.
        synchronized (request) {
            handler.obtainMessage(what, request).sendToTarget();
            while (!request.done) {
                try {
                    request.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The caller then sees null, the same as a null
                    // result.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return request.result;
        }
    }

    /** Answers a request and wakes its caller; anything that is not a request is ignored. */
    public static void notifyResult(Object request, Object result) {
        if (request instanceof Request) {
            Request r = (Request) request;
            synchronized (r) {
                r.result = result;
                r.done = true;
                r.notifyAll();
            }
        }
    }

    /** The arguments a request was sent with. */
    public static Bundle getBundle(Object request) {
        // Throws ClassCastException for any object that is not a request.
        return ((Request) request).bundle;
    }
}
