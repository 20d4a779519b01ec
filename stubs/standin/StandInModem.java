// Stand-in for the phone's modem behind the vendor telephony parts; not the real one.
package standin;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.IOplusTelephonyExt;
import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.android.internal.telephony.OplusTxRxInfo;
import com.oplus.network.IOplusNetworkManagementService;
import com.oplus.telephony.RadioRsuSimlockLockStatus;
import com.oplus.telephony.SubsysRadioTxInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one modem behind the stand-ins: it holds the radio's state, which requests set and read, and
 * answers each request in the shape its caller waits for.
 */
public final class StandInModem {
    static final String TAG = "StandInModem";
    /** Name under which the app looks up the telephony extension service. */
    public static final String EXT_SERVICE = "oplus_telephony_ext";
    /** Name under which the app looks up the network management service. */
    public static final String NETWORK_SERVICE = "oplusnetworkmanagement";
    /** "result" of a failed radio request: the radio's generic failure. */
    static final int FAILURE = 2;
    /** Operation mode of a modem that is on line. */
    static final int ONLINE = 5;
    /** Control-command value that has never been written. */
    static final int UNSET = 255;
    /** Time the modem takes to restart, longer than the few seconds that its callers wait before they listen. */
    static final long RESTART_MILLIS = 5000;

    private static StandInModem sModem;

    private final Map<String, Object> state = new HashMap<>();
    private final List<IOplusTelephonyExtCallback> callbacks = new CopyOnWriteArrayList<>();

    private StandInModem() {
        // Bands of the RF front end, per band type of getBand: 0 WCDMA, 3 GSM and 4 CDMA (one
        // mask of GSM, WCDMA and CDMA bits, whichever is asked), 2 LTE, 5 LTE above band 64, 6 NR,
        // 7 NR above band 64. GSM 900/1800, WCDMA B1/B5, LTE B1/3/5/8/38/39/40/41, NR n1/3/28/41
        // and n77/78.
        long gwc = 0x100L | 0x80L | 0x400000L | 0x4000000L;
        state.put("bands:0", gwc);
        state.put("bands:3", gwc);
        state.put("bands:4", gwc);
        state.put("bands:2", (1L << 0) | (1L << 2) | (1L << 4) | (1L << 7) | (1L << 37) | (1L << 38)
                | (1L << 39) | (1L << 40));
        state.put("bands:6", (1L << 0) | (1L << 2) | (1L << 27) | (1L << 40));
        state.put("bands:7", (1L << 12) | (1L << 13));
        state.put("opmode", ONLINE);
        // NV item 4205, the power-up delay setting: 82 bytes, the delay at 0.
        state.put("nv:4205", new byte[82]);
    }

    /** The modem in use; a new one comes with each install. */
    public static synchronized StandInModem get() {
        if (sModem == null) {
            sModem = new StandInModem();
        }
        return sModem;
    }

    /**
     * Powers up a new modem and registers the services that the app looks up by name.
     * The device profile (platform, build type) is the caller's system properties.
     */
    public static void install(Context context) {
        synchronized (StandInModem.class) {
            sModem = new StandInModem();
        }
        addService(EXT_SERVICE, IOplusTelephonyExt.class, new TelephonyExtService());
        addService(NETWORK_SERVICE, IOplusNetworkManagementService.class, new NetworkManagementService());
        EuiccController.register();
        HostPhone.install(context);
    }

    /**
     * A host whose service manager ignores addService (the JVM host's shadow) takes the service
     * through that shadow's own registration.
     */
    private static void addService(String name, Class<? extends IInterface> type, Binder service) {
        ServiceManager.addService(name, service);
        IBinder found = ServiceManager.getService(name);
        if (found != null && found.queryLocalInterface(service.getInterfaceDescriptor()) == service) {
            return;
        }
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadows.ShadowServiceManager");
            shadow.getMethod("addBinderService", String.class, Class.class, IInterface.class)
                    .invoke(null, name, type, service);
            shadow.getMethod("setServiceAvailability", String.class, boolean.class).invoke(null, name, true);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot register " + name, e);
        }
    }

    // --- State ---

    public synchronized void put(String key, Object value) {
        state.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key, T fallback) {
        Object value = state.get(key);
        return value == null ? fallback : (T) value;
    }

    public synchronized boolean has(String key) {
        return state.containsKey(key);
    }

    /** Moves every key that starts with "from" to the same name under "to". */
    public synchronized void copyAll(String from, String to) {
        Map<String, Object> copies = new HashMap<>();
        for (Map.Entry<String, Object> e : state.entrySet()) {
            if (e.getKey().startsWith(from)) {
                copies.put(to + e.getKey().substring(from.length()), e.getValue());
            }
        }
        state.putAll(copies);
    }

    /** The names of the keys that start with prefix, without it. */
    public synchronized List<String> keys(String prefix) {
        List<String> names = new ArrayList<>();
        for (String key : state.keySet()) {
            if (key.startsWith(prefix)) {
                names.add(key.substring(prefix.length()));
            }
        }
        return names;
    }

    public synchronized int count(String prefix) {
        int n = 0;
        for (String key : state.keySet()) {
            n += key.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** The handlers registered for one kind of indication, with the what each asked for. */
    @SuppressWarnings("unchecked")
    public synchronized Map<Handler, Integer> registrants(String kind) {
        return (Map<Handler, Integer>) state.computeIfAbsent("registrants:" + kind, k -> new HashMap<>());
    }

    // --- NV items and their backup ---

    /** Copies every NV item ("nv:<id>") to its backup ("nvbak:<id>") and dates the backup. */
    public void backupNv() {
        copyAll("nv:", "nvbak:");
        Calendar now = Calendar.getInstance();
        put("nvbak.date", new byte[] {(byte) (now.get(Calendar.YEAR) % 100),
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH)});
    }

    /** The ids of the NV items that have no backup, in order. */
    public int[] unbackedNvItems() {
        List<String> backedUp = keys("nvbak:");
        return keys("nv:").stream().filter(id -> !backedUp.contains(id))
                .mapToInt(Integer::parseInt).sorted().toArray();
    }

    /**
     * The NV backup hook (event 6060): "cmd" 1 the backup report (total and backed-up counts as
     * little-endian shorts, 1 when all are backed up, the count and ids of those that are not),
     * 2 the dates of the dynamic and the static backup, 3 status item (3, 9): whether the NV
     * restore is disabled, 4 a backup, 5 the flag that restores at the next start.
     */
    private byte[] nvHook(int cmd, byte[] in) {
        switch (cmd) {
            case 1:
                int[] missing = unbackedNvItems();
                ByteBuffer report = ByteBuffer.allocate(6 + 2 * missing.length).order(ByteOrder.LITTLE_ENDIAN);
                report.putShort((short) count("nv:")).putShort((short) count("nvbak:"));
                report.put((byte) (missing.length == 0 ? 1 : 0)).put((byte) missing.length);
                for (int id : missing) {
                    report.putShort((short) id);
                }
                return report.array();
            case 2:
                byte[] date = get("nvbak.date", new byte[3]);
                return new byte[] {date[0], date[1], date[2], date[0], date[1], date[2]};
            case 3:
                if (in == null || in.length < 2 || in[0] != 3 || in[1] != 9) {
                    return new byte[] {0};
                }
                return new byte[] {1, (byte) (get("nvRestoreState", (byte) 0) == 1 ? 0 : 1)};
            case 4:
                backupNv();
                return new byte[] {1};
            case 5:
                put("nvbak.bootRestore", true);
                return new byte[] {1};
            default:
                return null;
        }
    }

    /** Transmit power of the transmitter, in dBm, or null while it is off. */
    public Integer txPower() {
        SubsysRadioTxInfo tx = get("tx", null);
        return tx == null || tx.onOff == 0 ? null : tx.dbm;
    }

    /**
     * The modem restarts a moment after the request that reset it has been answered; it comes back
     * on line and tells whoever registered for modem status.
     */
    public void restart() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            put("opmode", ONLINE);
            put("tx", null);
            if (has("reg:2007")) {
                report(0, 2007, new Bundle());
            }
        }, RESTART_MILLIS);
    }

    // --- Replies ---

    /** Answers a radio request through its Message: "result" 0 and the payload under its type's key. */
    public void reply(Message msg, Object payload) {
        if (msg == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("result", 0);
        if (payload instanceof Integer) {
            data.putInt("keyInt", (Integer) payload);
        } else if (payload instanceof Long) {
            data.putLong("keyLong", (Long) payload);
        } else if (payload instanceof Byte) {
            data.putByte("keyByte", (Byte) payload);
        } else if (payload instanceof Boolean) {
            data.putBoolean("keyBoolean", (Boolean) payload);
        } else if (payload instanceof int[]) {
            data.putIntArray("keyIntArray", (int[]) payload);
        } else if (payload instanceof byte[]) {
            data.putByteArray("keyByteArray", (byte[]) payload);
        } else if (payload instanceof Parcelable[]) {
            data.putParcelableArray("keyObjectArray", (Parcelable[]) payload);
        } else if (payload instanceof Parcelable) {
            data.putParcelable("keyObject", (Parcelable) payload);
        }
        msg.setData(data);
        AsyncResult.forMessage(msg, payload, null);
        msg.sendToTarget();
    }

    /** Answers a radio request that the modem cannot serve. */
    public void fail(Message msg) {
        if (msg == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("result", FAILURE);
        msg.setData(data);
        AsyncResult.forMessage(msg, null, CommandException.fromRilErrno(FAILURE));
        msg.sendToTarget();
    }

    void addCallback(IOplusTelephonyExtCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(IOplusTelephonyExtCallback callback) {
        callbacks.remove(callback);
    }

    /** Reports an event to every registered callback, later, on the main thread. */
    void report(int slotId, int eventId, Bundle data) {
        Handler main = new Handler(Looper.getMainLooper());
        for (IOplusTelephonyExtCallback callback : callbacks) {
            Bundle copy = new Bundle(data);
            main.post(() -> {
                try {
                    callback.onTelephonyEventReport(slotId, eventId, copy);
                } catch (RemoteException e) {
                    removeCallback(callback);
                }
            });
        }
    }

    // --- Telephony events ---

    /**
     * Serves one telephony event. Events that callers read from the return value are answered
     * there; the others are accepted and answered by a report with the request's extras, the
     * "exception" flag and the "result". An unknown event is reported as an exception and returns
     * null.
     */
    Bundle request(int slotId, int eventId, Bundle extras) {
        Bundle req = extras == null ? new Bundle() : new Bundle(extras);
        Bundle answer = answer(slotId, eventId, req);
        if (answer != null) {
            return answer;
        }
        Bundle reply = new Bundle(req);
        Boolean known = serve(slotId, eventId, req, reply);
        if (known == null) {
            return ack();
        }
        reply.putBoolean("exception", !known);
        report(slotId, eventId, reply);
        return known ? ack() : null;
    }

    private static Bundle ack() {
        Bundle ack = new Bundle();
        ack.putBoolean("request_result", true);
        return ack;
    }

    /** Events read through the return value; null for the others. */
    private Bundle answer(int slotId, int eventId, Bundle req) {
        Bundle out = new Bundle();
        switch (eventId) {
            case 1002: // region net lock password check
                String password = get("netlock.password", null);
                out.putBoolean("matchUnLock", password != null && password.equals(req.getString("password")));
                return out;
            case 2010: // LTE CA info
                out.putIntArray("result", get("ca", new int[0]));
                return out;
            case 2011: // region net lock state
                out.putString("netlockstate", get("netlockstate", "0"));
                out.putString("netlockcountry", get("netlockcountry", "NA"));
                out.putString("netlockconfig", get("netlockconfig", ""));
                return out;
            case 2012: // region net lock write
                put("netlockstate", req.getString("netlockstate"));
                put("netlockcountry", req.getString("netlockcountry"));
                out.putBoolean("result", true);
                return out;
            case 2013: // region lock bitmasks: none held
                out.putString("length", "0");
                return out;
            case 2015: // radio capability switching
                out.putBoolean("isCapability", false);
                return out;
            case 4010: // auto answer state
                out.putBoolean("enabled", get("autoAnswer", false));
                return out;
            case 4011: // auto answer switch
                put("autoAnswer", req.getBoolean("enabled"));
                out.putBoolean("result", true);
                return out;
            case 5029: // band lock through a hook
                put("hook:5029", req.getByteArray("hookdata"));
                out.putInt("event", eventId);
                return out;
            case 6008: // SIM lock operator, -1 while none is set
                int operator = get("simlock.operator", UNSET);
                out.putInt("result", operator == UNSET ? -1 : operator);
                return out;
            case 6032: // eSIM GPIO status
                out.putInt("gpioStatus", get("esim.gpio", 0));
                return out;
            case 6060: // NV backup hook
                out.putByteArray("hookdata", nvHook(req.getInt("cmd"), req.getByteArray("hookdata")));
                return out;
            case 6048: // region lock basic info
                out.putString("region", get("netlockcountry", "NA"));
                out.putString("state", get("netlockstate", "0"));
                return out;
            default:
                return null;
        }
    }

    /**
     * Fills the report of an event that callers wait for through their callback: true when
     * served, false when the modem does not know the event, null for a registration that is
     * reported later.
     */
    private Boolean serve(int slotId, int eventId, Bundle req, Bundle reply) {
        switch (eventId) {
            case 1001: // AT command
                String[] lines = AtCommands.run(this, req);
                if (lines == null) {
                    return false;
                }
                reply.putStringArray("result", lines);
                return true;
            case 2004: // raw OEM hook: "cmd" with "datalen" bytes "data0".."dataN"
                int cmd = req.getInt("cmd");
                byte[] data = new byte[req.getInt("datalen")];
                for (int i = 0; i < data.length; i++) {
                    data[i] = req.getByte("data" + i);
                }
                put("oem:" + cmd, data);
                // Command 11 reads the operation mode; the others are acknowledged with 1.
                int answer = cmd == 11 ? get("opmode", ONLINE) : 1;
                reply.putByteArray("result", new byte[] {(byte) answer});
                return true;
            case 2005: // clear the acquisition database
                reply.putIntArray("result", new int[] {0});
                return true;
            case 2003: // NR transmit/receive chains
            case 5006: // transmit/receive chains of a system mode
                reply.putParcelable("result", txRxInfo());
                return true;
            case 2007: // register for modem status
            case 5018: // register for transmit power reports
                put("reg:" + eventId, true);
                return null;
            case 4002: // emergency numbers of the slot
                reply.putBoolean("result", true);
                reply.putByteArray("EccListData", get("ecc:" + slotId, null));
                reply.putInt("EccListSize", get("eccSize:" + slotId, 0));
                return true;
            case 4003: // write emergency numbers
                put("ecc:" + slotId, req.getByteArray("EccListData"));
                put("eccSize:" + slotId, req.getInt("EccListSize"));
                reply.putBoolean("result", true);
                return true;
            case 5001: // band mode
                put("bandMode:" + slotId, req.getInt("bandMode"));
                return true;
            case 5003: // available band modes
                reply.putIntArray("result", get("bandModes", new int[] {0}));
                return true;
            case 5005: // control command "status" with its argument "num"
                reply.putIntArray("result", new int[] {control(req.getInt("status"), req.getInt("num"))});
                return true;
            case 5007: // CSFB ARFCN filter
            case 5008: // cell lock by ARFCN
            case 5009: // cell lock by ARFCN and PCI
                put("lock:" + eventId + ":" + slotId, req);
                reply.putIntArray("result", new int[] {0});
                return true;
            case 5011: // MIPI device detection: the count of missing devices, then (mid, pid, bus) each
                reply.putIntArray("result", get("mipi.missing", new int[] {0}));
                return true;
            case 5030: // SA/NSA mode of the slot: the disabled mode (0 none, 1 SA, 2 NSA), SA enabled
                reply.putIntArray("result", new int[] {get("saNsaMode:" + slotId, 0), 1});
                return true;
            case 5031: // set the SA/NSA mode of the slot
                put("saNsaMode:" + slotId, (int) req.getByte("mode"));
                return true;
            case 5032: // smart 5G thermal control of the slot
                put("thermalControl:" + slotId, req.getBoolean("enable"));
                return true;
            case 5014: // RFFE register access: reserved, opType, channel, slave, address, data, speed
                int[] p = new int[7];
                for (int i = 0; i < p.length; i++) {
                    p[i] = req.getInt("params" + i);
                }
                String reg = "rffe:" + p[2] + ":" + p[3] + ":" + p[4];
                if (p[1] != 1) {
                    put(reg, p[5]);
                }
                reply.putIntArray("result", new int[] {get(reg, 0)});
                return true;
            case 5015: // antenna state text: one line per technology
                reply.putString("result", "LTE ANT:" + antenna(24) + "\nNR ANT:" + antenna(23));
                return true;
            case 5020: // SAR hooks: hookdata in, hookdata out, -1 for a failure
            case 5021:
            case 5022:
            case 5023:
            case 5024:
            case 5025:
            case 5026:
            case 5027:
            case 5028:
            case 5037:
                reply.putByteArray("hookdata", sarHook(eventId, req.getByteArray("hookdata")));
                return true;
            case 6033: // eSIM GPIO
                put("esim.gpio", req.getInt("gpioStatus"));
                return true;
            case 6034: // eSIM UIM status
                put("esim.uim", req.getInt("uimStatus"));
                return true;
            case 6041: // SIM lock status
                byte status = get("simlock.status", (byte) 0);
                reply.putParcelable("keyObject", new RadioRsuSimlockLockStatus(status));
                reply.putByteArray("hookdata", new byte[] {status});
                return true;
            case 6042: // SIM lock category data
                reply.putByteArray("hookdata", get("simlock.category", new byte[] {-1}));
                return true;
            case 6043: // secure boot and fuse state
                reply.putByteArray("hookdata", get("simlock.fuse", new byte[] {0, 0}));
                return true;
            default:
                Log.w(TAG, "unknown telephony event " + eventId);
                return false;
        }
    }

    /**
     * Control commands of event 5005. 0 and 1 set GPIO "num" to that level and 6 reads it; 8, 17
     * and 18 read what 7, 15 and 16 wrote; any other command stores its argument. The answer is
     * the value now held.
     */
    private int control(int status, int num) {
        switch (status) {
            case 0:
            case 1:
                put("gpio:" + num, status);
                return status;
            case 6:
                return get("gpio:" + num, 0);
            case 8:
                return get("ctrl:7", UNSET);
            case 17:
                return get("ctrl:15", UNSET);
            case 18:
                return get("ctrl:16", UNSET);
            default:
                put("ctrl:" + status, num);
                return num;
        }
    }

    /** Antenna fixed by control command 24 (LTE) or 23 (NR), or AUTO when none is fixed. */
    private String antenna(int command) {
        Integer position = get("ctrl:" + command, null);
        return position == null ? "AUTO" : String.valueOf(position);
    }

    private byte[] sarHook(int eventId, byte[] in) {
        byte first = in != null && in.length > 0 ? in[0] : 0;
        switch (eventId) {
            case 5021: // MCC write
                put("sar.mcc", in);
                return new byte[] {0};
            case 5022: // MCC read
                return get("sar.mcc", new byte[] {-1});
            case 5023: // DSI write
                put("sar.dsiHook", in);
                return new byte[] {0};
            case 5024: // DSI read
                return get("sar.dsiHook", new byte[] {-1});
            case 5025: // sensor: 1 registers, 2 releases, 0 reads; the answer is the state
                if (first == 1 || first == 2) {
                    put("sar.sensor", first == 1 ? 1 : 0);
                }
                return new byte[] {(byte) (int) get("sar.sensor", 0)};
            case 5026: // OTA switch: 5 turns it on (state 0), 6 off (state 1)
                put("sar.ota", first == 5 ? 0 : 1);
                return new byte[] {1};
            case 5027: // OTA switch read
                return new byte[] {(byte) (int) get("sar.ota", 1)};
            case 5028: // SAR version: none loaded
                return get("sar.version", new byte[] {-1});
            default: // antenna lock, speaker
                put("hook:" + eventId, in);
                return new byte[] {0};
        }
    }

    /** The chains as they are: the transmitter as last set, no receive chain measured. */
    private OplusTxRxInfo txRxInfo() {
        Integer power = txPower();
        int none = Short.MIN_VALUE;
        OplusTxRxInfo.RxChain idle = new OplusTxRxInfo.RxChain(none, none, none);
        OplusTxRxInfo.RxChain[] rx = new OplusTxRxInfo.RxChain[4];
        Arrays.fill(rx, idle);
        return new OplusTxRxInfo(power == null ? 0 : 1,
                new OplusTxRxInfo.Tx(power == null ? 0 : 1, power == null ? 0 : power * 10),
                new int[4], rx);
    }
}
