package telephony.selvaza;

public interface SelvaZaView {
    void reportEventId(int eventId);
    void reportText(String text);
    /**
     * Reports a received id alongside the id that was expected.
     */
    void reportEvent(int curentId, int expectId);
}
