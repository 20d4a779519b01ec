/*
 * Runs a watchdog loop on its own thread: each feed call queues a token, and if no token arrives
 * within 15 seconds the loop logs and sends the armed timeout Message once. setTimeoutMessage arms
 * it, and after it fires the field is cleared, so later silent periods only log until a new
 * Message is set. Interrupting the thread ends the loop.
 */
package app.veldazo;

import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NptWatchdog implements Runnable {
    private static final long TIMEOUT_SECONDS = 15L;
    private final BlockingQueue<Boolean> queue = new LinkedBlockingQueue<>();

    private Message timeoutMessage = null;

    public void setTimeoutMessage(Message newMessage) {
        this.timeoutMessage = newMessage;
    }

    public void feed() {
        // A burst of feeds is drained at once by back-to-back polls, so it pushes the 15-second
        // window no further than a single feed.
        this.queue.add(Boolean.TRUE);
    }

    public void run() {
        Thread.currentThread().setName("NPTWatchdog");
        while (true) {
            try {
                if (this.queue.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS) == null) {
                    Log.d("NPTWatchDog", "watchdog bite!!");
                    if (this.timeoutMessage != null) {
                        this.timeoutMessage.sendToTarget();
                    }
                    // Cleared after firing so the same Message is never sent a second time.
                    this.timeoutMessage = null;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before leaving so code that joins or checks the
                // thread can see why it stopped.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
