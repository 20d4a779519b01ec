package sar;

import android.os.Message;

import com.oplus.telephony.RadioManager;

/**
 * SAR requests to the modem through the vendor radio manager (the STS interface). SAR state is the
 * modem's, one for all slots, so every request goes to the default manager; the slot argument is
 * used only where the request is per slot (the SIM card type). Each reply comes back on the
 * caller's Message with a Bundle holding "result" (0 success, 2 not supported, else failure) and,
 * for a query, its value as "keyInt", "keyBoolean" or "keyByte".
 */
public class RadioSarController {
    /**
     * One manager for every slot, because the modem holds a single SAR state.
     */
    private final RadioManager manager = RadioManager.getInstance();

    // --- SAR back-off (EvnoTor state): 0 keeps SAR back-off on, 1 bypasses it ---

    public void setSarBackoff(int state, Message response) {
        manager.setEvnoTorState(state, response);
    }

    /** Same as setSarBackoff. */
    public void setBackOff(int state, Message response) {
        setSarBackoff(state, response);
    }

    /** Same as setSarBackoff. */
    public void setSarBackState(int state, Message response) {
        setSarBackoff(state, response);
    }

    /** Same as setSarBackoff. */
    public void request(int state, Message response) {
        setSarBackoff(state, response);
    }

    /** Turns the SAR function on: back-off state 0. */
    public void setSarFunc(int slotId, Message response) {
        // slotId is ignored. This always sends back-off state 0, so it cannot turn SAR off.
        setSarBackoff(0, response);
    }

    // --- SAR events (1 head, 2 5G Wi-Fi, 3 2.4G Wi-Fi, 6 Bluetooth, ...) ---

    public void setSarEvent(int eventId, boolean state, Message response) {
        manager.setSarEvent(eventId, state, response);
    }

    /** Same as setSarEvent: a simulated event state. */
    public void setSimulateState(int eventId, boolean state, Message response) {
        setSarEvent(eventId, state, response);
    }

    /** Same as setSarEvent: the simulated receiver (head) event. */
    public void setSimulateReceiver(int eventId, boolean state, Message response) {
        setSarEvent(eventId, state, response);
    }

    /** The state of one event, as "keyBoolean". */
    public void querySarEventState(int slotId, int eventId, Message response) {
        // slotId is ignored; the event state belongs to the modem, not to a slot.
        manager.getSarEvent(eventId, response);
    }

    /** Same as querySarEventState. */
    public void getSimulateState(int slotId, int eventId, Message response) {
        querySarEventState(slotId, eventId, response);
    }

    // --- DSI ---

    public void setDsiState(int slotId, int dsi, Message response) {
        // slotId is ignored; the DSI is one value for the whole modem.
        manager.setSarDsiState(dsi, response);
    }

    /** Same as setDsiState. */
    public void setDsi(int slotId, int dsi, Message response) {
        setDsiState(slotId, dsi, response);
    }

    /** The DSI in use, as "keyInt". */
    public void getDsiState(int slotId, Message response) {
        manager.getSarDsiState(response);
    }

    /** Same as getDsiState. */
    public void getDestDsi(int subId, Message response) {
        // subId lands in getDsiState's slotId parameter, which is ignored, so any value gives the
        // same answer.
        getDsiState(subId, response);
    }

    /** Same as getDsiState. */
    public void queryDsiValue(int channel, Message response) {
        // channel is passed as a slot and ignored; it does not select a DSI channel.
        getDsiState(channel, response);
    }

    // --- Real-time SAR mode: 0 dynamic, 2 static ---

    public void setRtSarMode(int slotId, int mode, Message response) {
        // slotId is ignored; mode goes to the modem unchecked.
        manager.setRtSarMode(mode, response);
    }

    /** Same as setRtSarMode. */
    public void setSarMode(int subId, int mode, Message response) {
        setRtSarMode(subId, mode, response);
    }

    // --- Forced antenna (QuavoFen position) ---

    public void setAntenna(int slotId, int rat, int antenna, Message response) {
        // slotId is ignored. rat and antenna go to the modem as given, with no range check here.
        manager.setQuavofenFixPosition(rat, antenna, response);
    }

    /** Same as setAntenna. */
    public void setAntennaCommand(int slotId, int rat, int antenna, Message response) {
        setAntenna(slotId, rat, antenna, response);
    }

    /** Same as setAntenna. */
    public void setQuavofenWithGet(int slotId, int rat, int antenna, Message response) {
        // Sends the set only, exactly as setAntenna does; no query follows.
        setAntenna(slotId, rat, antenna, response);
    }

    /** Whether the SIM in slotId is a test card, as "keyByte" (1 for a test card). */
    public void queryTestCard(int slotId, Message response) {
        // The only per-slot request here: slotId reaches the manager.
        manager.getSimCardType(slotId, response);
    }

    // --- SAR sensor ---

    public void connectSarSensor(int slotId, Message response) {
        // The sensor belongs to the modem, so slotId is ignored.
        manager.connectSarSensor(response);
    }

    /** Same as connectSarSensor. */
    public void connect(int slotId, Message response) {
        connectSarSensor(slotId, response);
    }

    /** Same as connectSarSensor. */
    public void openSarSensor(int slotId, Message response) {
        connectSarSensor(slotId, response);
    }

    public void disconnectSarSensor(int slotId, Message response) {
        manager.disconnectSarSensor(response);
    }

    /** Same as disconnectSarSensor. */
    public void disconnectSensor(int slotId, Message response) {
        disconnectSarSensor(slotId, response);
    }

    /** Same as disconnectSarSensor. */
    public void closeSarSensor(int slotId, Message response) {
        disconnectSarSensor(slotId, response);
    }

    /** Sets the simulated near channels: sensor 0 in bits 0-7, sensor 1 in bits 8-15. */
    public void setSarSensorChannel(int slotId, int channels, Message response) {
        // Example: 0x0201 puts 0x01 in sensor 0's byte and 0x02 in sensor 1's byte.
        manager.setSarSensorChannel(channels, response);
    }

    /** Same as setSarSensorChannel. */
    public void setSnsChannel(int slotId, int channels, Message response) {
        setSarSensorChannel(slotId, channels, response);
    }

    /** The near channels, as "keyInt" in the layout of setSarSensorChannel. */
    public void getSarSensorChannel(int slotId, Message response) {
        // Decode the reply's keyInt as channels & 0xFF for sensor 0 and (channels >> 8) & 0xFF for
        // sensor 1.
        manager.getSarSnsData(response);
    }

    /** Same as getSarSensorChannel. */
    public void querySnsData(int slotId, Message response) {
        getSarSensorChannel(slotId, response);
    }
}
