// Stand-in for the vendor radio library's per-subscription radio manager; not the real one.
package com.oplus.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;

import standin.DiagCommands;
import standin.HostPhone;
import standin.StandInModem;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Radio requests of one SIM slot. Each goes to the stand-in modem, which sets or reads its state,
 * and is answered through the request's Message: data "result" (0 on success) with the payload
 * under keyInt, keyLong, keyByte, keyBoolean, keyIntArray, keyByteArray, keyObject or
 * keyObjectArray, and the payload as an AsyncResult in obj.
 */
public class RadioManager {
    /** Minidump state "ENBL" of the dump type report. */
    private static final int MINIDUMP_ENABLED = 0x454e424c;

    private final int slot;
    /**
     * Technology of each network type code in the antenna report: GSM is GERAN (2), CDMA 1x (0),
     * WCDMA UMTS (3), TD-SCDMA 4, LTE 5, NR 6 and EVDO HDR (1).
     */
    private static final int[] TECH_OF_RAT = {2, 0, 3, 4, 5, 6, 1};

    private RadioManager(int slot) {
        this.slot = slot;
    }

    public static RadioManager getInstance() {
        return new RadioManager(0);
    }

    public static RadioManager createForSubscriptionId(int subId) {
        return new RadioManager(Math.max(SubscriptionManager.getSlotIndex(subId), 0));
    }

    /** Looked up by reflection. */
    public static RadioManager createForSlotId(Context context, int slotId) {
        return new RadioManager(slotId);
    }

    private static StandInModem modem() {
        return StandInModem.get();
    }

    /** Stores a setting and acknowledges it. */
    private static void set(String key, Object value, Message msg) {
        modem().put(key, value);
        modem().reply(msg, null);
    }

    /** Answers the setting stored under key, or fails when none is. */
    private static void read(String key, Message msg) {
        Object value = modem().get(key, null);
        if (value == null) {
            modem().fail(msg);
        } else {
            modem().reply(msg, value);
        }
    }

    /** Applies a transmit setting and acknowledges it with 1. */
    private static void transmit(SubsysRadioTxInfo info, Message msg) {
        modem().put("tx", info);
        modem().reply(msg, 1);
    }

    private static void register(String kind, Handler handler, int what) {
        modem().registrants(kind).put(handler, what);
    }

    private static void unregister(String kind, Handler handler) {
        modem().registrants(kind).remove(handler);
    }

    // --- Modem ---

    /**
     * The modem's own operation modes (5 online, 6 low power, 1 FTM, 2 offline, 7 reset, 0 power
     * off) as this interface reads them (0 online, 1 low power, 2 FTM, 3 offline, 4 resetting, 5
     * shutting down); other modes read as they are.
     */
    private static final int[] OWN_OP_MODES = {5, 6, 1, 2, 7, 0};

    public void getOperationMode(Message msg) {
        Integer mode = modem().get("opmode", null);
        if (mode == null) {
            modem().fail(msg);
            return;
        }
        int code = mode;
        for (int i = 0; i < OWN_OP_MODES.length; i++) {
            if (OWN_OP_MODES[i] == mode) {
                code = i;
            }
        }
        modem().reply(msg, code);
    }

    public void setOperationMode(int mode, Message msg) {
        set("opmode", mode, msg);
    }

    /** Radio power state: on (1) while the modem runs in an operation mode, else unavailable (2). */
    public void getCurrentStatus(Message msg) {
        modem().reply(msg, modem().has("opmode") ? 1 : 2);
    }

    public void requireModemReboot(Message msg) {
        modem().reply(msg, null);
        modem().restart();
    }

    /** Accepted (true); the modem restarts. */
    public void triggerModemCrash(Message msg) {
        modem().reply(msg, true);
        modem().restart();
    }

    public void resetModemConfig(Message msg) {
        modem().reply(msg, null);
    }

    /**
     * Answers the dump type, and reports the minidump state ("minidump_encrypt_status", "ENBL" while
     * minidump is on) to the handlers registered for the dump type.
     */
    public void getModemdumpType(byte type, Message msg) {
        modem().reply(msg, modem().get("dumpType:" + type, 1));
        Bundle data = new Bundle();
        data.putInt("minidump_encrypt_status", modem().get("minidumpEncrypt", MINIDUMP_ENABLED));
        for (Map.Entry<Handler, Integer> r : new HashMap<>(modem().registrants("dumpType")).entrySet()) {
            Message report = Message.obtain(r.getKey(), r.getValue());
            report.setData(new Bundle(data));
            report.sendToTarget();
        }
    }

    public void registerModemDumpTypeMessage(Handler handler, int what) {
        register("dumpType", handler, what);
    }

    public void unregisterModemDumpTypeMessage(Handler handler) {
        unregister("dumpType", handler);
    }

    /** The heap statistics that the modem's tasks keep: none until some are held. */
    public void getModemRalroVioInfo(Message msg) {
        modem().reply(msg, modem().get("taskHeap", new RadioTaskHeapInfo[0]));
    }

    public void getCapability(Message msg) {
        modem().reply(msg, modem().get("capability", (byte) 0));
    }

    public void setCapability(byte value, Message msg) {
        set("capability", value, msg);
    }

    // --- NV items and their backup ---

    public void readNv(int item, Message msg) {
        read("nv:" + item, msg);
    }

    public void writeNv(int item, byte[] data, Message msg) {
        set("nv:" + item, data, msg);
    }

    public void backupNvBackup(Message msg) {
        modem().backupNv();
        modem().reply(msg, null);
    }

    public void restoreNvBackup(Message msg) {
        modem().copyAll("nvbak:", "nv:");
        modem().reply(msg, null);
    }

    /** Counts of the NV items and of their backup, the items not backed up, the backup's date. */
    public void getNvBackupStat(byte type, Message msg) {
        int[] missing = modem().unbackedNvItems();
        byte[] date = modem().get("nvbak.date", new byte[3]);
        modem().reply(msg, new RadioNvBackupStat(modem().count("nv:"), modem().count("nvbak:"),
                missing.length == 0, missing, modem().get("nv.imageVersion", ""), date[0], date[1], date[2]));
    }

    public void setNvRestoreState(byte state, Message msg) {
        set("nvRestoreState", state, msg);
    }

    public void restoreNvBackupAllowed(Message msg) {
        modem().reply(msg, modem().get("nvRestoreState", (byte) 0));
    }

    // --- Bands and cells ---

    public void setBandMode(int mode, Message msg) {
        set("bandMode:" + slot, mode, msg);
    }

    public void getAvailableBandModes(Message msg) {
        modem().reply(msg, modem().get("bandModes", new int[] {0}));
    }

    /** Band mask of one band type (see the stand-in modem's bands). */
    public void getBand(int type, Message msg) {
        modem().reply(msg, modem().get("bands:" + type, 0L));
    }

    public void setBandPrefer(int rat, byte[] bands, Message msg) {
        set("bandPrefer:" + slot + ":" + rat, bands, msg);
    }

    public void getBandPrefer(int rat, Message msg) {
        modem().reply(msg, modem().get("bandPrefer:" + slot + ":" + rat, new byte[0]));
    }

    /**
     * One transmit chain on a band that the front end has (type 2 LTE, 6 NR), none on others. The
     * RF toolkit names the type by its band index on MediaTek and by its network code elsewhere
     * (4 LTE, 5 NR).
     */
    public void getBandsTxNum(int type, int band, int channel, Message msg) {
        if (!SystemProperties.get("ro.soc.manufacturer", "").equals("MediaTek")) {
            type = type == 4 ? 2 : type == 5 ? 6 : -1;
        }
        long mask = modem().get("bands:" + (band > 64 ? type + 1 : type), 0L);
        int bit = (band - 1) % 64;
        modem().reply(msg, band > 0 && (mask & (1L << bit)) != 0 ? 1 : 0);
    }

    public void garraNorAndBand(int rat, int band, int bandwidth, int ulChannel, int dlChannel,
            int pci, int cellId, Message msg) {
        set("cellLock:" + slot, new int[] {rat, band, bandwidth, ulChannel, dlChannel, pci, cellId}, msg);
    }

    public void unlockCellAndBand(int rat, Message msg) {
        set("cellLock:" + slot, null, msg);
    }

    public void setFilterArfcn(short arfcn, Message msg) {
        set("filterArfcn:" + slot, arfcn, msg);
    }

    /** The cell that the slot's SIM is camped on; a failure when it is camped on none. */
    public void getServingCellInfo(Message msg) {
        RadioCellInfo cell = HostPhone.servingCell(slot);
        if (cell == null) {
            modem().fail(msg);
        } else {
            modem().reply(msg, cell);
        }
    }

    /** The NR cell that the slot's SIM is camped on; a failure when it is on no NR cell. */
    public void getNrServingCellInfo(Message msg) {
        RadioNrCellInfo cell = HostPhone.nrCell(slot);
        if (cell == null) {
            modem().fail(msg);
        } else {
            modem().reply(msg, cell);
        }
    }

    /** Tells the handler the CA state at once, as obj, and again on each change. */
    public void registerLteCaInfoChanged(Handler handler, int what) {
        register("ca", handler, what);
        int[] ca = modem().get("ca", new int[0]);
        Message msg = handler.obtainMessage(what, new LteCaInfo(ca, ca.length));
        msg.getData().putInt("result", 0);
        msg.sendToTarget();
    }

    public void unregisterLteCaInfoChanged(Handler handler) {
        unregister("ca", handler);
    }

    public void registerNr5gFreqTypeChanged(Handler handler, int what) {
        register("nrFreqType", handler, what);
    }

    public void unregisterNr5gFreqTypeChanged(Handler handler) {
        unregister("nrFreqType", handler);
    }

    public void registerNrIconTypeChanged(Handler handler, int what) {
        register("nrIconType", handler, what);
    }

    public void unregisterNrIconTypeChanged(Handler handler) {
        unregister("nrIconType", handler);
    }

    public void registerNr5gStatsEvent(byte type, Message msg) {
        set("nrStats:" + slot, type, msg);
    }

    /** Service domain: 0 CS only, 1 PS only, 2 CS and PS. */
    public void setServiceMode(int mode, Message msg) {
        set("serviceMode:" + slot, mode, msg);
    }

    public void setUltimateFiveGExperienceMode(byte mode, Message msg) {
        set("ultimate5g:" + slot, mode, msg);
    }

    public void setAclState(byte state, Message msg) {
        set("acl:" + slot, state, msg);
    }

    // --- SIM ---

    /** 1 for a test SIM (card type 9 of the telephony extension), 0 for any other. */
    public void getSimCardType(int slotId, Message msg) {
        modem().reply(msg, (byte) (modem().get("cardType:" + slotId, 0) == 9 ? 1 : 0));
    }

    /** Looked up by reflection. */
    public void setSimPower(boolean on, Message msg) {
        set("simPower:" + slot, on, msg);
    }

    public void getSimTrayStatus(Message msg) {
        modem().reply(msg, new int[] {modem().get("tray:0", 0), modem().get("tray:1", 0)});
    }

    public void getSelvazaOperatorId(Message msg) {
        modem().reply(msg, (byte) (int) modem().get("simlock.operator", 255));
    }

    public void getSelvazaLockStatus(Message msg) {
        modem().reply(msg, new RadioRsuSimlockLockStatus(modem().get("simlock.status", (byte) 0)));
    }

    public void getSelvazaFuseStatus(Message msg) {
        modem().reply(msg, modem().get("simlock.fuse", new byte[] {0, 0}));
    }

    public void getSelvazaCategoryData(Message msg) {
        read("simlock.category", msg);
    }

    public void setAutoAnswerStatus(boolean on, Message msg) {
        set("autoAnswer", on, msg);
    }

    public void getAutoAnswerStatus(Message msg) {
        modem().reply(msg, modem().get("autoAnswer", false));
    }

    // --- SAR ---

    public void getSarDsiState(Message msg) {
        modem().reply(msg, modem().get("sar.dsi", 0));
    }

    public void setSarDsiState(int state, Message msg) {
        set("sar.dsi", state, msg);
    }

    public void getSarEvent(int event, Message msg) {
        modem().reply(msg, modem().get("sar.event:" + event, false));
    }

    public void setSarEvent(int event, boolean state, Message msg) {
        set("sar.event:" + event, state, msg);
    }

    /** The sensor data follow the channels that the sensor simulation set. */
    public void getSarSnsData(Message msg) {
        modem().reply(msg, modem().get("sar.channel", 0));
    }

    public void setSarSensorChannel(int channels, Message msg) {
        modem().put("sar.channel", channels);
        modem().reply(msg, channels);
    }

    public void connectSarSensor(Message msg) {
        set("sar.sensor", 1, msg);
    }

    public void disconnectSarSensor(Message msg) {
        set("sar.sensor", 0, msg);
    }

    public void setEvnoTorState(int state, Message msg) {
        set("evnotor:" + slot, state, msg);
    }

    public void setRtSarMode(int mode, Message msg) {
        set("rtSar:" + slot, mode, msg);
    }

    // --- Antennas and transmit power ---

    /** Fixes the antenna of a network type (radio.util.NetworkType code) on this slot. */
    public void setQuavofenFixPosition(int rat, int position, Message msg) {
        set("asdiv:" + slot + ":" + rat, position, msg);
    }

    /**
     * The antennas fixed on this slot, of every network type for rat 0 and of that one otherwise:
     * each with its technology (TECH_OF_RAT), its subscription (slot + 1) and its position.
     */
    public void getQuavofenStates(int rat, Message msg) {
        int[] rats = new int[TECH_OF_RAT.length];
        int[] subs = new int[TECH_OF_RAT.length];
        int[] positions = new int[TECH_OF_RAT.length];
        int n = 0;
        for (int r = 0; r < TECH_OF_RAT.length; r++) {
            String key = "asdiv:" + slot + ":" + r;
            if ((rat == 0 || rat == r) && modem().has(key)) {
                rats[n] = TECH_OF_RAT[r];
                subs[n] = slot + 1;
                positions[n++] = modem().get(key, 0);
            }
        }
        modem().reply(msg, new RadioAsdivState(Arrays.copyOf(rats, n), Arrays.copyOf(subs, n),
                Arrays.copyOf(positions, n), n));
    }

    /** state 1 forces the antenna of the technology, 0 lets the modem switch it. */
    public void setAntForceStateByRat(int rat, int state, Message msg) {
        set("antForce:" + rat, state, msg);
    }

    /** The switching (QUAVOFEN) state: 0 while an antenna is forced, 1 otherwise. */
    public void getAntForceStateByRat(int rat, Message msg) {
        modem().reply(msg, modem().get("antForce:" + rat, 0) == 1 ? 0 : 1);
    }

    public void setAntMaxPower(byte antennas, Message msg) {
        set("antMaxPower", antennas, msg);
    }

    public void setTasForceIdxByRat(int rat, int index, int savePower, int offset, Message msg) {
        set("tas:" + rat, new int[] {index, savePower, offset}, msg);
    }

    public void setMaxTxPower(int rat, int band, int power, Message msg) {
        set("maxTxPower:" + rat + ":" + band, power, msg);
    }

    public void setGsmPclPwr(int band, int pcl, Message msg) {
        set("gsmPcl:" + band, pcl, msg);
    }

    /**
     * A read names the band by its write code + 2 (0x11 reads what 0x0F wrote, as event 5005's
     * control commands do); 255 while no power level was set for the band.
     */
    public void getGsmPclPwr(int band, Message msg) {
        modem().reply(msg, new int[] {modem().get("gsmPcl:" + (band - 2), 255)});
    }

    public void getTxRxInfo(int rat, Message msg) {
        Integer power = modem().txPower();
        RadioTxRxInfo.RxChain off = new RadioTxRxInfo.RxChain(0, Short.MIN_VALUE, Short.MIN_VALUE,
                Short.MIN_VALUE, Short.MIN_VALUE, 0);
        modem().reply(msg, new RadioTxRxInfo(power == null ? 0 : 1,
                new RadioTxRxInfo.Tx(power == null ? 0 : 1, power == null ? 0 : power * 10),
                new RadioTxRxInfo.RxChain[] {off, off, off, off}));
    }

    /** Looked up by reflection: the antenna that transmits. */
    public void getTxAntenna(int subsys, int rat, int txNum, int sarControl, Message msg) {
        SubsysRadioTxInfo tx = modem().get("tx", null);
        modem().reply(msg, new int[] {tx == null ? 0 : tx.ant});
    }

    // --- RF test ---

    public void setRfTxInfo(SubsysRadioTxInfo info, Message msg) {
        transmit(info, msg);
    }

    /** Looked up by reflection. */
    public void setRfTxPower(SubsysRadioTxInfo info, Message msg) {
        transmit(info, msg);
    }

    /** Transmits the first item of the combination. */
    public void setComboRfTxInfo(SubsysRadioTxInfo[] infos, Message msg) {
        SubsysRadioTxInfo first = null;
        for (SubsysRadioTxInfo info : infos) {
            if (first == null) {
                first = info;
            }
        }
        transmit(first, msg);
    }

    /**
     * The ADC reading follows the power transmitted, less the loss of a damaged power amplifier
     * (state "txLoss", hundredths of a dB); it fails while nothing transmits.
     */
    public void getTxAdc(RfTxAdcInfo info, Message msg) {
        Integer power = modem().txPower();
        if (power == null) {
            modem().fail(msg);
        } else {
            // The RF toolkit sets the power in tenths of a dBm and reads it in hundredths.
            modem().reply(msg, power * 10 - modem().get("txLoss", 0));
        }
    }

    public void configPaIcqData(RfCfgPaInfo info, Message msg) {
        modem().put("paIcq", info);
        modem().reply(msg, true);
    }

    /** Stores the mask and accepts it (true). */
    public void setRfDebugMask(int mask, Message msg) {
        modem().put("rfDebugMask", mask);
        modem().reply(msg, true);
    }

    public void initRfPath(Message msg) {
        modem().reply(msg, null);
    }

    public void setRxChainConfig(byte config, Message msg) {
        set("rxChain", config, msg);
    }

    public void cleanRxChainConfig(Message msg) {
        set("rxChain", null, msg);
    }

    /** The diagnostic channel answers in the request's buffer (see DiagCommands). */
    public void sendDciSyncReqAndRsp(byte[] data, int reqLen, int rspLen, Message msg) {
        modem().reply(msg, DiagCommands.run(modem(), data, rspLen));
    }

    public void testQlinkPing(int count, Message msg) {
        modem().reply(msg, null);
    }

    public void testQlinkSlaveId(int id, Message msg) {
        modem().reply(msg, null);
    }

    public void detectMipiDevice(Message msg) {
        // The count of missing devices, then a (mid, pid, bus) triple for each.
        modem().reply(msg, modem().get("mipi.missing", new int[] {0}));
    }
}
