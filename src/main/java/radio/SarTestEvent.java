package radio;

import com.oplus.engineernetwork.rf.sartest.SarTestState;

/**
 * A SAR event under test: its name and id, the state the modem last reported for it, and the
 * test's verdict. The verdict starts INITIAL; while the event is the one under test (running) and
 * INITIAL it is pending, and a report that the event is active passes it.
 */
public class SarTestEvent {
    private final String name;
    private final int id;
    private SarTestState state = SarTestState.INITIAL;
    private SarTestState reported = SarTestState.INITIAL;
    private boolean active;
    private boolean running;
    private boolean done;

    public SarTestEvent(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /** The verdict: INITIAL until decided. */
    public SarTestState getState() {
        return state;
    }

    public void setState(SarTestState state) {
        // Only this setter and reset change the verdict.
        this.state = state;
    }

    /** The state last reported for the event (TRUE/FALSE, or NEAR/FAR for a sensor channel). */
    public SarTestState getReportedState() {
        return reported;
    }

    /** Records a reported state; TRUE and NEAR make the event active. */
    public void updateState(SarTestState reported) {
        this.reported = reported;
        // active follows every report: TRUE or NEAR sets it, and FALSE, FAR or anything else
        // clears it.
        this.active = reported == SarTestState.TRUE || reported == SarTestState.NEAR;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // The next updateState overwrites this.
        this.active = active;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts or ends the event's turn under test; ending it makes the event done. */
    public void setRunning(boolean running) {
        // done is set only when a running event stops; setRunning(false) on an idle event leaves
        // done as it was.
        if (this.running && !running) {
            done = true;
        }
        this.running = running;
    }

    /** Under test and not yet decided. */
    public boolean isPending() {
        return running && state == SarTestState.INITIAL;
    }

    /** Its turn under test has ended. */
    public boolean isDone() {
        return done;
    }

    /** Back to INITIAL, not under test; the reported state stays. */
    public void reset() {
        // reported and active are kept, so the last report still shows after a reset.
        state = SarTestState.INITIAL;
        running = false;
        done = false;
    }
}
