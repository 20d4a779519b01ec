package app.threading;

import android.os.Handler;
import android.os.Process;

import app.callback.Callback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An utility class to execute tasks with a custom thread pool
 */
class ExecutorUtils {

    /**
     * Create a thread pool with only one thread, and set custom thread priority.
     * And the thread exits when it receives no new tasks within the given time in milliseconds.
     *
     * @param name         name of the pool's thread
     * @param priority     priority of the pool's thread
     * @param caTimeMillis keep-alive time in milliseconds
     * @return the created thread pool
     */
    static ThreadPoolExecutor createThreadPool(String name,
                                               int priority,
                                               int caTimeMillis) {

        // Zero core threads and a maximum of one mean tasks run one at a time in submission order.
        // The unbounded deque means the pool never grows past one thread and never rejects for
        // capacity.
        ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(
                0,
                1,
                caTimeMillis,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(),
                new NamedThreadFactory(name, priority));
        // With zero core threads this call has no thread to time out, but it throws if
        // caTimeMillis is zero. The idle worker exits after caTimeMillis because it is a non-core
        // thread.
        mThreadPool.allowCoreThreadTimeOut(true);
        return mThreadPool;
    }

    /**
     * Run a task in the thread pool, and the callback of the task would be executed
     * in the handler thread.
     *
     * @param pool     the thread pool
     * @param task     the task that would run in the thread pool
     * @param callback the callback of the task, that would run in the handler thread
     * @param <T>      the type of result
     */
    static <T> void executeWithCallback(Executor pool, Callable<T> task, Callback<T> callback) {
        // Callbacks are always posted to this handler, whatever thread calls this method.
        Handler handler = MainHandler.getHandler();
        pool.execute(new CallbackTask<T>(handler, task, callback));
    }

    /**
     * Submit a task to a thread pool, and time out if it is not finished within the given time.
     *
     * @param pool          the thread pool
     * @param task          the callable task which returns a result
     * @param timeoutMillis milliseconds that can be regarded as a timeout
     * @param <T>           the type of result
     * @return result of the callable task
     * @throws InterruptedException if a timetout occurs (message is "timeout"),
     *                              or the running thread is interrupted while waiting
     */
    static <T> T submitWithTimeout(ExecutorService pool, Callable<T> task, int timeoutMillis) throws InterruptedException {
        // A task that throws surfaces here as ExecutionException, not from submit.
        Future<T> future = pool.submit(task);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Checked task failures are rethrown unchecked, with the original failure kept as the
            // cause.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            // A timeout is reported as an interruption with message "timeout". The future is not
            // cancelled, so the task may keep running and occupy the pool's single thread.
            throw new InterruptedException("timeout");
        }
    }

    /**
     * Task with result and callback.
     *
     * @param <T> type of result
     */
    private static class CallbackTask<T> implements Runnable {
        /**
         * The task runs on the pool thread, and its callback runs on the handler's thread.
         */
        private Callable<T> task;
        private Callback<T> callback;
        private Handler handler;

        CallbackTask(Handler handler, Callable<T> task, Callback<T> callback) {
            this.task = task;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T value = null;
            try {
                // Only Exception is caught. An Error thrown here skips the callback entirely.
                value = task.call();
            } catch (Exception e) {
                // a failed task still reports, with a null result
            }
            // A final copy is needed so the anonymous Runnable can capture the result.
            final T result = value;

            // The callback runs later on the handler's thread, not on the pool thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The result is null when the task threw, so a null from a successful task
                    // cannot be told apart from a failure.
                    callback.onResult(result);
                }
            });
        }
    }

    /**
     * User defined factory for creating threads.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Every thread this factory creates gets the same name and priority.
         */
        private String threadName;
        private int priority;

        NamedThreadFactory(String threadName, int priority) {
            this.threadName = threadName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Priority is set in run, not here, because Process.setThreadPriority applies only to
            // the calling thread.
            return new PriorityThread(r, threadName, priority);
        }

        /**
         * A thread that runs with a specific priority
         */
        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Setting the priority here applies it to this thread before the task starts. It
                // uses Android process priority values, not Thread.setPriority values.
                Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

}
