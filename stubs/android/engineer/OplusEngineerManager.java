// Stand-in for the vendor's engineering data manager; not the real one.
package android.engineer;

import java.nio.charset.StandardCharsets;

import standin.StandInModem;

/**
 * Engineering data items, each a text, read from the stand-in modem's state. The SIM tray items
 * tell the same tray state as RadioManager.getSimTrayStatus.
 */
public class OplusEngineerManager {
    /** Tray status of the first SIM slot: 1 with a card in it. */
    private static final int SIM1_TRAY = 1000100;
    /** Tray status of the second SIM slot. */
    private static final int SIM2_TRAY = 1000097;

    /** Looked up by reflection; null for an item that the device does not hold. */
    public static byte[] readEngineerData(int item) {
        StandInModem modem = StandInModem.get();
        switch (item) {
            case SIM1_TRAY:
                return text(String.valueOf(modem.get("tray:0", 0)));
            case SIM2_TRAY:
                return text(String.valueOf(modem.get("tray:1", 0)));
            default:
                String value = modem.get("engineer:" + item, null);
                return value == null ? null : text(value);
        }
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
