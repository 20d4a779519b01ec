package app.shadows;

import com.oplus.engineernetwork.rf.rftoolkit.RfToolkitDiagDci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.DiagCommands;
import standin.StandInModem;

import java.util.Arrays;

/**
 * The host's stand-in for the natives of the device library "rftoolkit": each reply is computed
 * from the arguments and from the stand-in modem's bands. A transmission that SetTxOn turns on is
 * read back by GetTxAdc of the same band in hundredths of a dBm (powerTime10 x 10, less the power
 * amplifier's loss "txLoss"); -1 while off.
 */
@Implements(RfToolkitDiagDci.class)
public class ShadowRfToolkitDiagDci {
    /**
     * Shared by every caller: only one band transmits at a time, and -1 means none.
     */
    private static int txBand = -1;
    private static int txPowerTime10;

    @Implementation
    protected static void __staticInitializer__() {
        // the library is the host's: nothing to load
    }

    private static int setTx(int band, boolean on, int powerTime10) {
        // Turning any band off clears the transmission, even when another band is on. The power is
        // kept.
        txBand = on ? band : -1;
        txPowerTime10 = powerTime10;
        return 0;
    }

    private static int readTx(int band) {
        // Example: power 200 (20.0 dBm) reads back 200 x 10 = 2000, less txLoss, so 2000 with no
        // loss set. Any other band reads -1.
        return band == txBand ? txPowerTime10 * 10 - StandInModem.get().get("txLoss", 0) : -1;
    }

    @Implementation
    protected static boolean SetRfcInitDelayTimer(int timerValue) {
        return timerValue >= 0;
    }

    @Implementation
    protected static boolean DisplayAllRffeRegistValue(int slot) {
        return slot >= 0;
    }

    @Implementation
    protected static int Init(int slot, boolean coreDumpFilter, boolean enablePrint) {
        // 0 is success; a negative slot fails with -1.
        return slot >= 0 ? 0 : -1;
    }

    @Implementation
    protected static boolean Deinit(int slot) {
        // Deinit also ends any transmission.
        txBand = -1;
        return slot >= 0;
    }

    // The Tx natives take the band first and the power, in tenths of a dBm, in their short argument
    // (GSM's: the third), as the toolkit helper's callers and the vendor library's twin calls
    // (RfPaIcqConfig) give them; the header's parameter names say otherwise.

    @Implementation
    protected static int WcdmaSetTxOn(int band, int channel, int dlChannel, short power, boolean txOn, int antenna) {
        return setTx(band, txOn, power);
    }

    @Implementation
    protected static int WcdmaGetTxAdc(int band, int channel, int dlChannel, short power, int antenna) {
        return readTx(band);
    }

    @Implementation
    protected static int LteSetTxOn(int band, int bandwidth, int channel, int dlChannel, short power, boolean txOn,
            int antenna, int rbStart, int rbNum) {
        // Only turning on stores the channels; turning off keeps the last pair.
        if (txOn) {
            // The modem keeps the uplink and downlink channels that it transmits on.
            StandInModem.get().put("lteTxChannels", new int[] {channel, dlChannel});
        }
        return setTx(band, txOn, power);
    }

    @Implementation
    protected static int LteGetTxAdc(int band, int bandwidth, int channel, int dlChannel, short power, int antenna) {
        return readTx(band);
    }

    @Implementation
    protected static int TdscdmaSetTxOn(int band, int channel, short power, boolean txOn, int antenna) {
        return setTx(band, txOn, power);
    }

    @Implementation
    protected static int TdscdmaGetTxAdc(int band, int channel, short power, int antenna) {
        return readTx(band);
    }

    @Implementation
    protected static int GsmSetTxOn(int band, int channel, int power, boolean txOn, int antenna) {
        return setTx(band, txOn, power);
    }

    @Implementation
    protected static int GsmGetTxAdc(int band, int channel, int power, int antenna) {
        return readTx(band);
    }

    @Implementation
    protected static int CdmaSetTxOn(int band, int channel, short power, boolean txOn, int antenna) {
        return setTx(band, txOn, power);
    }

    @Implementation
    protected static int CdmaGetTxAdc(int band, int channel, short power, int antenna) {
        return readTx(band);
    }

    @Implementation
    protected static int nr5gSetTxOn(int band, int bandwidth, long channel, long dlChannel, short power, boolean txOn,
            int antenna, int txConfig) {
        return setTx(band, txOn, power);
    }

    @Implementation
    protected static int Nr5gGetTxAdc(int band, int bandwidth, long channel, long dlChannel, short power, int antenna) {
        return readTx(band);
    }

    @Implementation
    protected static boolean ConfigPaIcqData(boolean vgComDebugOn, int techType, int band, int ulmode,
            int regAddr0, int regAddr1, int regAddr2, int r00, int r01, int r02, int r03,
            int r10, int r11, int r12, int r13, int r20, int r21, int r22, int r23) {
        return techType >= 0 && band > 0 && regAddr0 >= 0;
    }

    @Implementation
    protected static boolean checkRfPath(short channel, int band, int bandInfo, int gain, int logType) {
        return band > 0;
    }

    /** One transmitter on a band of the modem's mask for mode (bit band - 1, above 64 the next mode). */
    @Implementation
    protected static int getBandsTxNum(short mode, int dsdsMode, int band) {
        // Bands 1 to 64 use the mask of mode and bands 65 to 128 that of mode + 1. For example,
        // band 41 is bit 40 of mode, and band 66 is bit 1 of mode + 1.
        long mask = StandInModem.get().get("bands:" + (band > 64 ? mode + 1 : mode), 0L);
        // 1L keeps the shift in 64 bits, whereas an int 1 would wrap for bits above 31. Band 0 or
        // less never counts.
        return band > 0 && (mask & (1L << ((band - 1) % 64))) != 0 ? 1 : 0;
    }

    @Implementation
    protected static long getSupportBand(short mode) {
        return StandInModem.get().get("bands:" + mode, 0L);
    }

    @Implementation
    protected static boolean ControlLteRxChains(int num) {
        return num >= 1 && num <= 4;
    }

    @Implementation
    protected static boolean TriggerModemCrash() {
        StandInModem.get().restart();
        return true;
    }

    /** The diagnostic channel hands the request to the modem's DCI handler, which answers it. */
    @Implementation
    protected static byte[] DiagSendDciSyncReqAndRsp(byte[] request, int requestSize, int responseMaxSize) {
        // The buffer may be longer than the request, so only requestSize bytes are handed on.
        return DiagCommands.run(StandInModem.get(), Arrays.copyOf(request, requestSize), responseMaxSize);
    }

    @Implementation
    protected static int MobileEnterMode(int mode) {
        // The mode entered is kept in the modem as "opmode".
        StandInModem.get().put("opmode", mode);
        return 0;
    }

    @Implementation
    protected static int QlinkPingTest(int type) {
        return type >= 0 ? 0 : -1;
    }

    @Implementation
    protected static int QlinkBlerTest(int type) {
        return type >= 0 ? 0 : -1;
    }

    @Implementation
    protected static int QlinkReasSlavedId(int type) {
        return type >= 0 ? 0 : -1;
    }
}
