// Stand-in for the modem's diagnostic (DCI) command handler; not the real one.
package standin;

import java.util.Arrays;

/**
 * Answers a DCI request packet from the modem's state. The answer is the request, cut or padded to
 * the answer's size, with the fields that the command reads filled in:
 * <ul>
 * <li>4B 0B 14 .. RFFE register access: byte 13 is 1 to read, 0 to write; byte 14 the channel,
 * 15 the slave id, 16 the register address and 18 the data. A write stores the data, a read
 * answers the stored value in byte 18 (the same registers as the RFFE event of the extension
 * service).</li>
 * <li>4B 72 A6 00 n sets the fixed antenna configuration n; 4B 72 A7 00 reads it back in byte 5.</li>
 * </ul>
 * Any other packet is echoed.
 */
public final class DiagCommands {
    private DiagCommands() {
    }

    public static byte[] run(StandInModem modem, byte[] req, int rspLen) {
        if (req == null) {
            return null;
        }
        byte[] rsp = Arrays.copyOf(req, Math.max(req.length, rspLen));
        if (is(req, 0x4B, 0x0B, 0x14) && req.length >= 20) {
            String reg = "rffe:" + (req[14] & 0xFF) + ":" + (req[15] & 0xFF) + ":" + (req[16] & 0xFF);
            if (req[13] == 1) {
                rsp[18] = (byte) (int) modem.get(reg, 0);
            } else {
                modem.put(reg, req[18] & 0xFF);
            }
        } else if (is(req, 0x4B, 0x72, 0xA6) && req.length >= 5) {
            modem.put("dci.antConfig", req[4] & 0xFF);
        } else if (is(req, 0x4B, 0x72, 0xA7) && rsp.length >= 6) {
            rsp[5] = (byte) (int) modem.get("dci.antConfig", 0);
        }
        return rsp;
    }

    private static boolean is(byte[] req, int b0, int b1, int b2) {
        return req.length >= 3 && (req[0] & 0xFF) == b0 && (req[1] & 0xFF) == b1 && (req[2] & 0xFF) == b2;
    }
}
