package radio;

/**
 * One SAR event of a test case: the event id and the state it is set to.
 */
public class SarEventState {
    public int eventId;
    /**
     * A Boolean, so the state may also be null.
     */
    public Boolean state;

    public SarEventState(int eventId, Boolean state) {
        this.eventId = eventId;
        this.state = state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }
}
