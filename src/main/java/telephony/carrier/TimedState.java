/*
 * Abstract base holding a mutable integer state starting at 1 and a lastTime value; subclasses
 * supply message handling and execution.
 */
package telephony.carrier;

import android.os.Message;

public abstract class TimedState {
    abstract public boolean handleMessage(Message msg);
    abstract public void execute();

    private int state = 1;
    private long lastTime = 0;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public long getLastTime() {
        return lastTime;
    }
}
