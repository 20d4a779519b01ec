/*
 * Drives a SAR test screen. On resume it registers a telephony callback, finds the first slot with
 * card type 9, and asks that slot for its current antenna state and a bypass_sarback reply;
 * refreshPendingButtons joins the two replies to set the antenna buttons. Antenna clicks send
 * set_quavofen through sendQuavofenCommand, and every click of any kind ends with an
 * enable_sarback request. Replies arrive on telephonyCallback, move to the main thread and are
 * routed by their module string to the apply methods, which update garlaTix and button states.
 * Near/far, receiver, SAR-sensor, motor and Wi-Fi buttons send permission-guarded broadcasts
 * instead. The proximity listener shows near or away only while garlaTix holds 0 to 3, and
 * onDestroy broadcasts and stores the NULL simulate state.
 */
package com.oplus.engineernetwork.rf.sartest.upgrade;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import garlatix.BandConfigUtil;
import app.engineer.telephony.OplusTelephonyManager2;
import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * Screen for forcing the antenna-switch (QUAVOFEN) state on the test-card slot and for sending
 * simulated near/far, motor and Wi-Fi states. Every change goes out as a request for telephony
 * event 5005, and results come back through telephonyCallback.
 */
public class QuavofenSarTestFragment extends Fragment implements View.OnClickListener {
    private Button quavofenDownButton;
    /**
     * Bit 0 of the antenna mask. onClick shifts it left by 0 to 9 to pick the bit tested for each
     * antenna button.
     */
    private int antBitBase = 1;
    /**
     * Holds the low 16 bits set and is not reassigned in this class, so every bit test in onClick
     * passes. For MIMO down, 1 << 3 = 8 and 8 & 65535 = 8, which is non-zero.
     */
    private int antMask = 65535;
    /**
     * Last antenna value accepted from a set or get reply. It starts at 255, the ANTENNA_INVAILID
     * value, so the proximity listener leaves the status text alone until a reply of 0 to 3
     * arrives. Set replies of 4 to 7 are also stored here, but the listener ignores them.
     */
    private int garlaTix = 255;
    private Context context;
    /**
     * Reused by both motor buttons. Each click overwrites its "order" extra before broadcasting.
     */
    private Intent engineerModeIntent;
    private Button fakeFarButton;
    /**
     * Reused by the near/far, receiver and SAR-sensor clicks and by onDestroy. Each send first
     * overwrites the STATUS extra with simulateState.
     */
    private Intent fakeNearFarIntent;
    private Button fakeNearButton;
    /**
     * True until the first accepted antenna reply. applySetQuavofenResult writes the idle text
     * only while this is true. A get reply of 0 to 3 clears it without touching the text, so the
     * idle text is then never written.
     */
    private boolean firstReport = true;
    private Button jumpSensorButton;
    private Button quavofenUpButton;
    private Button mimoUpButton;
    private Button mimoDownButton;
    private Button nrDrxButton;
    private Button nrDrxMimoButton;
    private Button nrPrxButton;
    private Button nrPrxMimoButton;
    private Button motorDownButton;
    private Button motorUpButton;
    private OplusTelephonyManager2 phoneManager;
    private Button receiverOffButton;
    private Button receiverOnButton;
    private Button sarSensorFarButton;
    private Button sarSensorNearButton;
    private TextView sensorStateView;
    private Button wifi24OnButton;
    private Button wifi24OffButton;
    private Button wifi5OnButton;
    private Button wifi5OffButton;
    private Intent wifi24Intent;
    private Intent wifi5Intent;
    /**
     * Antenna codes compared with element 0 of the "result" array in set_quavofen and get_quavofen
     * replies. Values 0 to 7 match the AntennaType values.
     */
    private static int ANTENNA_UP = 0;
    private static int ANTENNA_DOWN = 1;
    private static int ANTENNA_MIMO_UP = 2;
    private static int ANTENNA_MIMO_DOWN = 3;
    private static int ANTENNA_NR_PRX = 4;
    private static int ANTENNA_NR_DRX = 5;
    private static int ANTENNA_NR_PRX_MIMO = 6;
    private static int ANTENNA_NR_DRX_MIMO = 7;
    /**
     * Reply value meaning no antenna is fixed. It re-enables the antenna buttons and shows the
     * not-selected text.
     */
    private static int ANTENNA_INVAILID = 255;
    /**
     * Read once at class load. With bit 5 set, both MIMO buttons are managed. Otherwise, with bit
     * 4 set, only the MIMO down button is managed.
     */
    private static final boolean supportsMimoAnt = BandConfigUtil.isRfBitSet(5);
    private static final boolean supportsMimoDownOnly = BandConfigUtil.isRfBitSet(4);

    /**
     * Bit 6 decides only whether the four NR buttons are shown. It is not checked again when their
     * replies arrive.
     */
    private static final boolean supportsNrAnt = BandConfigUtil.isRfBitSet(6);

    /**
     * Bit 16 gates the receiver buttons, both for visibility and for every later enable or
     * disable.
     */
    private static final boolean supportsReceiverSim = BandConfigUtil.isRfBitSet(16);
    /**
     * -1 means no get_quavofen result is waiting. refreshPendingButtons acts only when this and
     * pendingBypassResult are both set.
     */
    private int pendingGarlaTix = -1;
    /**
     * Set only by a bypass_sarback reply that has at least one element. -1 means no result is
     * waiting.
     */
    private int pendingBypassResult = -1;
    /**
     * Slot that set_quavofen and enable_sarback go to. It stays 0 unless initTelephony finds a
     * test card in another slot.
     */
    private int simSlot = 0;

    /**
     * Last near/far string sent on fakeNearFarIntent. Besides the broadcast, only the SAR-sensor
     * buttons and onDestroy also write it to the system property.
     */
    private String simulateState = "NULL";
    /**
     * Last Wi-Fi string, shared by the 2.4G and 5G buttons. Each intent carries its own copy in
     * WIFI_STATUS.
     */
    private String wifiSimulateState = "NULL";

    /**
     * Keeps the host context. Every broadcast, service lookup and motor feature check in this
     * fragment goes through it, so they all need the fragment to be attached first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * The numbers match the ANTENNA_* constants and are sent as "num" with set_quavofen.
     */
    public enum AntennaType {
        UP_ANT(0),
        DOWN_ANT(1),
        MIMO_UP_ANT(2),
        MIMO_DOWN_ANT(3),
        NR_PRX_ANT(4),
        NR_DRX_ANT(5),
        NR_PRX_MIMO_ANT(6),
        NR_DRX_MIMO_ANT(7);

        private int value = 0;

        AntennaType(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }
    }

    private static final String TAG = "SarTestForQCOM";

    /**
     * Request code for the SAR sensor screen launched from onClick.
     */
    static final int TELEPHONY_REGISTER = 0;

    /**
     * Previous proximity reading, as near or not, so onNearStateChanged runs only when the reading
     * changes side.
     */
    private boolean mIsProximityNear = false;
    /**
     * Receives the telephony event reports registered for this package. Only event 5005 with a
     * non-null bundle is processed, and the bundle's module string picks the handler.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(final int slotId, int eventId, Bundle bundle) {
            // A report on a binder thread is handed to the main thread, which owns the buttons.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-posting the same call with the same arguments means the rest of the method
                // runs on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> onTelephonyEventReport(slotId, eventId, bundle));
                return;
            }
            Log.d(TAG, "onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + bundle);
            // A null bundle is logged above and then ignored, whatever the event id.
            if (bundle != null) {
                switch (eventId) {
                    case 5005:
                        // The "result" array may be null or empty. Each handler checks this before
                        // reading element 0.
                        int[] setGpioArr = bundle.getIntArray("result");
                        String module = bundle.getString("module");
                        Log.d(TAG, "onTelephonyEventReport setGpioMsg:" + (setGpioArr != null ? Integer.valueOf(setGpioArr.length) : "") + ",module:" + module);
                        // set_quavofen replies update the buttons at once, while get_quavofen
                        // replies wait for the bypass reply.
                        if ("set_quavofen".equals(module)) {
                            applySetQuavofenResult(setGpioArr);
                        } else if ("get_quavofen".equals(module)) {
                            applyGetQuavofenResult(setGpioArr);
                        } else if ("bypass_sarback".equals(module)) {
                            // Stored, not shown. refreshPendingButtons below combines it with the
                            // get_quavofen value. A null or empty array leaves pendingBypassResult
                            // unchanged, so the pair stays incomplete.
                            if (setGpioArr != null && setGpioArr.length > 0) {
                                Log.d(TAG, "ret:" + setGpioArr[0]);
                                pendingBypassResult = setGpioArr[0];
                            } else {
                                Log.e(TAG, "EVENT_OPLUS_ENABLE_SAR_DONE, ar.result length is zero.");
                            }
                        } else if ("enable_sarback".equals(module)) {
                            // The enable_sarback reply, requested after every click, is only
                            // logged and changes no state.
                            if (setGpioArr != null && setGpioArr.length > 0) {
                                Log.d(TAG, "ret:" + setGpioArr[0]);
                            } else {
                                Log.e(TAG, "EVENT_OPLUS_ENABLE_SAR_DONE, ar.result length is zero.");
                            }
                        }
                        // Runs after every module under 5005, including unknown ones. It does
                        // nothing until both the get_quavofen and bypass_sarback results are in.
                        refreshPendingButtons();
                        return;
                    default:
                        Log.d(TAG, " mCallback onTelephonyEventReport invalid event id!");
                        return;
                }
            }
            return;
        }
    };

    /**
     * Undoes the registrations from onResume and resets the near/far simulation. phoneManager is
     * set in initTelephony and fakeNearFarIntent in onCreateView, so both must have run before
     * this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        phoneManager.unregisterCallback(this.telephonyCallback);
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .unregisterListener(mProximitySensorListener);
        // The reset goes out on two channels: the broadcast, and the system property that
        // otherwise only the SAR-sensor buttons write.
        simulateState = "NULL";
        fakeNearFarIntent.putExtra("STATUS", simulateState);
        context.sendBroadcast(fakeNearFarIntent, "oplus.permission.safe.radio.MODULE_REG");
        Log.d(TAG, "sendboard: SIMUL NULL");
        SystemPropertyUtil.setSimulateState(simulateState);
        logDeInit();
    }

    /**
     * Runs the full setup on each resume: a fresh callback registration, a new test-card search
     * and state query, then the proximity listener at normal delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Comes first so that phoneManager is set before any click can call sendQuavofenCommand.
        initTelephony();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(mProximitySensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Binds every button to this fragment's onClick and hides the groups whose feature checks
     * fail. It also builds the four broadcast intents that later clicks reuse. A hidden button
     * keeps its click listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(com.oplus.engineernetwork.R.layout.activity_oplus_sar_test_qti, container, false);
        sensorStateView = (TextView) view.findViewById(com.oplus.engineernetwork.R.id.sensor_state);
        jumpSensorButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.jump_to_sar_sensor);
        quavofenUpButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.quavofen_fix_up);
        quavofenDownButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.quavofen_fix_down);
        mimoUpButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.quavofen_fix_mimo_up);
        mimoDownButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.quavofen_fix_mimo_down);
        fakeNearButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.fake_near);
        fakeFarButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.fake_far);
        motorDownButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.motor_down);
        motorUpButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.motor_up);
        receiverOnButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.fake_receiver_on);
        receiverOffButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.fake_receiver_off);
        sarSensorNearButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.simulate_sar_sensor_near);
        sarSensorFarButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.simulate_sar_sensor_far);
        wifi24OnButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.simulate_2p4g_wifi_on);
        wifi24OffButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.simulate_2p4g_wifi_off);
        wifi5OnButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.simulate_5g_wifi_on);
        wifi5OffButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.simulate_5g_wifi_off);
        nrPrxButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.nr_ant_prx);
        nrDrxButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.nr_ant_drx);
        nrPrxMimoButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.nr_ant_prx_mimo);
        nrDrxMimoButton = (Button) view.findViewById(com.oplus.engineernetwork.R.id.nr_ant_drx_mimo);
        nrPrxButton.setOnClickListener(this);
        nrDrxButton.setOnClickListener(this);
        nrPrxMimoButton.setOnClickListener(this);
        nrDrxMimoButton.setOnClickListener(this);
        // The NR buttons get listeners before this check, so when bit 6 is clear they are hidden
        // but still wired.
        if (!supportsNrAnt) {
            nrPrxButton.setVisibility(View.GONE);
            nrDrxButton.setVisibility(View.GONE);
            nrPrxMimoButton.setVisibility(View.GONE);
            nrDrxMimoButton.setVisibility(View.GONE);
        }
        jumpSensorButton.setOnClickListener(this);
        quavofenUpButton.setOnClickListener(this);
        quavofenDownButton.setOnClickListener(this);
        mimoUpButton.setOnClickListener(this);
        mimoDownButton.setOnClickListener(this);
        fakeNearButton.setOnClickListener(this);
        fakeFarButton.setOnClickListener(this);
        motorDownButton.setOnClickListener(this);
        motorUpButton.setOnClickListener(this);
        receiverOnButton.setOnClickListener(this);
        receiverOffButton.setOnClickListener(this);
        sarSensorNearButton.setOnClickListener(this);
        sarSensorFarButton.setOnClickListener(this);
        wifi24OnButton.setOnClickListener(this);
        wifi24OffButton.setOnClickListener(this);
        wifi5OnButton.setOnClickListener(this);
        wifi5OffButton.setOnClickListener(this);
        // Built once per view and reused for every send. Only their extras change between sends.
        fakeNearFarIntent = new Intent("oplus.intent.action.FAKE_NEAR_FAR");
        engineerModeIntent = new Intent("com.oplus.engineermode.EngineerModeMain");
        wifi24Intent = new Intent("oplus.intent.action.FAKE_2P4G_WIFI_STATUS");
        wifi5Intent = new Intent("oplus.intent.action.FAKE_5G_WIFI_STATUS");
        // Motor support is read here and read again on each motor click and in initTelephony.
        if (!FeatureFlags.isMotorSupported(context)) {
            motorUpButton.setVisibility(View.GONE);
            motorDownButton.setVisibility(View.GONE);
        }
        // With neither bit set, both MIMO buttons are hidden. With bit 4 set, only the up button
        // is hidden, even when bit 5 is set too.
        if (!supportsMimoAnt && !supportsMimoDownOnly) {
            mimoUpButton.setVisibility(View.GONE);
            mimoDownButton.setVisibility(View.GONE);
        } else if (supportsMimoDownOnly) {
            mimoUpButton.setVisibility(View.GONE);
        }
        if (!supportsReceiverSim) {
            receiverOnButton.setVisibility(View.GONE);
            receiverOffButton.setVisibility(View.GONE);
        }
        // Feature 19 controls the SAR-sensor simulate buttons. The same check guards their
        // enabling in applyGetQuavofenResult and initTelephony.
        if (!BandConfigUtil.isRfBitSet(19)) {
            sarSensorNearButton.setVisibility(View.GONE);
            sarSensorFarButton.setVisibility(View.GONE);
        }
        // Bit 0 controls the button that opens the SAR sensor screen.
        if (!BandConfigUtil.isRfBitSet(0)) {
            jumpSensorButton.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Antenna buttons send a request and wait for the reply before any button changes. The
     * simulate, motor and Wi-Fi buttons broadcast and flip their own pair at once. After the
     * switch, every click sends enable_sarback with status 11 and num 0 to simSlot, including a
     * click whose antenna bit test fails.
     */
    @Override
    public void onClick(View arg) {
        AntennaType antennaType;
        switch (arg.getId()) {
            case com.oplus.engineernetwork.R.id.quavofen_fix_down:
                // Each antenna button checks its own bit of antMask before sending set_quavofen with
                // status 9: up uses bit 0, down bit 1, MIMO up bit 2, MIMO down bit 3. The button
                // state is updated only when the result comes back, not here.
                if ((antBitBase << 1 & antMask) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, AntennaType.DOWN_ANT.getValue());
                    Log.d(TAG, "quavofen_fix_down have set");
                    break;
                } else {
                    Log.d(TAG, "quavofen_fix_down have not set");
                    break;
                }
            case com.oplus.engineernetwork.R.id.quavofen_fix_mimo_down:
                if ((antMask & (antBitBase << 3)) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, AntennaType.MIMO_DOWN_ANT.getValue());
                    Log.d(TAG, "quavofen_fix_mimo_down have set");
                    break;
                } else {
                    Log.d(TAG, "quavofen_fix_mimo_down have not set");
                    break;
                }
            case com.oplus.engineernetwork.R.id.quavofen_fix_mimo_up:
                if ((antBitBase << 2 & antMask) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, AntennaType.MIMO_UP_ANT.getValue());
                    Log.d(TAG, "quavofen_fix_mimo_up have set");
                    break;
                } else {
                    Log.d(TAG, "quavofen_fix_mimo_up have not set");
                    break;
                }
            case com.oplus.engineernetwork.R.id.quavofen_fix_up:
                if ((antBitBase & antMask) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, AntennaType.UP_ANT.getValue());
                    Log.d(TAG, "quavofen_fix_up have set");
                    break;
                } else {
                    Log.d(TAG, "quavofen_fix_up have not set");
                    break;
                }
            // The near/far pair flips at once without waiting for any reply. This path does not
            // write the system property.
            case com.oplus.engineernetwork.R.id.fake_far:
                simulateState = "FAR";
                fakeNearFarIntent.putExtra("STATUS", simulateState);
                context.sendBroadcast(fakeNearFarIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: SIMUL FAR");
                fakeFarButton.setEnabled(false);
                fakeNearButton.setEnabled(true);
                break;
            case com.oplus.engineernetwork.R.id.fake_near:
                simulateState = "NEAR";
                fakeNearFarIntent.putExtra("STATUS", simulateState);
                context.sendBroadcast(fakeNearFarIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: SIMUL NEAR");
                fakeFarButton.setEnabled(true);
                fakeNearButton.setEnabled(false);
                break;
            // Receiver off sends the same FAR broadcast as the far button, and receiver on sends
            // the same NEAR one. Only the receiver pair changes, and only when bit 16 is set.
            case com.oplus.engineernetwork.R.id.fake_receiver_off:
                simulateState = "FAR";
                fakeNearFarIntent.putExtra("STATUS", simulateState);
                context.sendBroadcast(fakeNearFarIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: SIMUL FAR");
                if (supportsReceiverSim) {
                    receiverOffButton.setEnabled(false);
                    receiverOnButton.setEnabled(true);
                    break;
                }
                break;
            case com.oplus.engineernetwork.R.id.fake_receiver_on:
                simulateState = "NEAR";
                fakeNearFarIntent.putExtra("STATUS", simulateState);
                context.sendBroadcast(fakeNearFarIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: SIMUL NEAR");
                if (supportsReceiverSim) {
                    receiverOffButton.setEnabled(true);
                    receiverOnButton.setEnabled(false);
                    break;
                }
                break;
            // Opens the SAR sensor screen for a result, with TELEPHONY_REGISTER as the request
            // code.
            case com.oplus.engineernetwork.R.id.jump_to_sar_sensor:
                Intent sarSensorIntent = new Intent();
                sarSensorIntent.setClass(context, SimulateSarSensorQCOM.class);
                startActivityForResult(sarSensorIntent, TELEPHONY_REGISTER);
                break;
            // Both motor buttons share engineerModeIntent and differ only in the order string. The
            // pair flips only if the motor feature check passes again at click time.
            case com.oplus.engineernetwork.R.id.motor_down:
                engineerModeIntent.putExtra("order", "*#667610#");
                context.sendBroadcast(engineerModeIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: motor down");
                if (FeatureFlags.isMotorSupported(context)) {
                    motorUpButton.setEnabled(true);
                    motorDownButton.setEnabled(false);
                    break;
                }
                break;
            case com.oplus.engineernetwork.R.id.motor_up:
                engineerModeIntent.putExtra("order", "*#667611#");
                context.sendBroadcast(engineerModeIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: motor up");
                if (FeatureFlags.isMotorSupported(context)) {
                    motorUpButton.setEnabled(false);
                    motorDownButton.setEnabled(true);
                    break;
                }
                break;
            case com.oplus.engineernetwork.R.id.nr_ant_drx:
                // The NR buttons test higher bits: PRX bit 6, DRX bit 7, PRX MIMO bit 8 and DRX
                // MIMO bit 9. With antMask at 65535, 1 << 7 = 128 passes. antennaType is assigned
                // inline only so the log can print the value sent.
                if ((antMask & (antBitBase << 7)) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, (antennaType = AntennaType.NR_DRX_ANT).getValue());
                    Log.d(TAG, "nr_ant_drx have set " + antennaType.getValue());
                    break;
                } else {
                    Log.d(TAG, "nr_ant_drx have not set");
                    break;
                }
            case com.oplus.engineernetwork.R.id.nr_ant_drx_mimo:
                if ((antMask & (antBitBase << 9)) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, AntennaType.NR_DRX_MIMO_ANT.getValue());
                    Log.d(TAG, "nr_ant_drx_mimo have set");
                    break;
                } else {
                    Log.d(TAG, "nr_ant_drx_mimo have not set");
                    break;
                }
            case com.oplus.engineernetwork.R.id.nr_ant_prx:
                if ((antMask & (antBitBase << 6)) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, (antennaType = AntennaType.NR_PRX_ANT).getValue());
                    Log.d(TAG, "nr_ant_prx have set " + antennaType.getValue());
                    break;
                } else {
                    Log.d(TAG, "nr_ant_prx have not set");
                    break;
                }
            case com.oplus.engineernetwork.R.id.nr_ant_prx_mimo:
                if ((antMask & (antBitBase << 8)) != 0) {
                    sendQuavofenCommand("set_quavofen", simSlot, 9, AntennaType.NR_PRX_MIMO_ANT.getValue());
                    Log.d(TAG, "nr_ant_prx_mimo have set");
                    break;
                } else {
                    Log.d(TAG, "nr_ant_prx_mimo have not set");
                    break;
                }
            // The SAR-sensor pair also writes simulateState to the system property, which the
            // plain near/far buttons do not.
            case com.oplus.engineernetwork.R.id.simulate_sar_sensor_near:
                simulateState = "SAR_SENSOR_NEAR";
                fakeNearFarIntent.putExtra("STATUS", simulateState);
                context.sendBroadcast(fakeNearFarIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: Simulate sar sensor near");
                SystemPropertyUtil.setSimulateState(simulateState);
                sarSensorFarButton.setEnabled(true);
                sarSensorNearButton.setEnabled(false);
                break;
            case com.oplus.engineernetwork.R.id.simulate_sar_sensor_far:
                simulateState = "SAR_SENSOR_FAR";
                fakeNearFarIntent.putExtra("STATUS", simulateState);
                context.sendBroadcast(fakeNearFarIntent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: Simulate sar sensor far");
                SystemPropertyUtil.setSimulateState(simulateState);
                sarSensorFarButton.setEnabled(false);
                sarSensorNearButton.setEnabled(true);
                break;
            // Each Wi-Fi band has its own intent and button pair. Both bands share
            // wifiSimulateState, which holds only the most recent choice.
            case com.oplus.engineernetwork.R.id.simulate_2p4g_wifi_off:
                wifiSimulateState = "OFF";
                wifi24Intent.putExtra("WIFI_STATUS", wifiSimulateState);
                context.sendBroadcast(wifi24Intent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: Simulate 2.4G WIFI OFF");
                wifi24OnButton.setEnabled(true);
                wifi24OffButton.setEnabled(false);
                break;
            case com.oplus.engineernetwork.R.id.simulate_2p4g_wifi_on:
                wifiSimulateState = "ON";
                wifi24Intent.putExtra("WIFI_STATUS", wifiSimulateState);
                context.sendBroadcast(wifi24Intent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: Simulate 2.4G WIFI ON");
                wifi24OnButton.setEnabled(false);
                wifi24OffButton.setEnabled(true);
                break;
            case com.oplus.engineernetwork.R.id.simulate_5g_wifi_off:
                wifiSimulateState = "OFF";
                wifi5Intent.putExtra("WIFI_STATUS", wifiSimulateState);
                context.sendBroadcast(wifi5Intent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: Simulate 5G WIFI OFF");
                wifi5OnButton.setEnabled(true);
                wifi5OffButton.setEnabled(false);
                break;
            case com.oplus.engineernetwork.R.id.simulate_5g_wifi_on:
                wifiSimulateState = "ON";
                wifi5Intent.putExtra("WIFI_STATUS", wifiSimulateState);
                context.sendBroadcast(wifi5Intent, "oplus.permission.safe.radio.MODULE_REG");
                Log.d(TAG, "sendboard: Simulate 5G WIFI ON");
                wifi5OnButton.setEnabled(false);
                wifi5OffButton.setEnabled(true);
                break;
        }
        // Runs after every case, including the "have not set" paths and ids that match no case.
        sendQuavofenCommand("enable_sarback", simSlot, 11, 0);
    }

    /**
     * Updates the buttons from a set_quavofen result. Only element 0 is read. A null or empty array
     * just logs. The buttons for the active antenna are disabled and the others are enabled. An
     * unknown value leaves garlaTix unchanged.
     */
    private void applySetQuavofenResult(int[] setGpioArr) {
        if (setGpioArr != null && setGpioArr.length > 0) {
            Log.d(TAG, "ret:" + setGpioArr[0]);
            // 255 re-enables every antenna button but leaves firstReport as it is, so a later
            // accepted reply can still write the idle text.
            if (setGpioArr[0] == ANTENNA_INVAILID) {
                quavofenUpButton.setEnabled(true);
                quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    mimoUpButton.setEnabled(true);
                    mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    mimoDownButton.setEnabled(true);
                }
                sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_ant_not_select);
                garlaTix = setGpioArr[0];
                return;
            }
            // Each accepted value from 0 to 3 disables only the button of the active antenna,
            // which blocks clicking it again until another antenna is chosen.
            if (setGpioArr[0] == ANTENNA_UP) {
                quavofenUpButton.setEnabled(false);
                quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    mimoUpButton.setEnabled(true);
                    mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    mimoDownButton.setEnabled(true);
                }
                garlaTix = setGpioArr[0];
                // The idle text is written only on the first accepted reply. Later text comes from
                // the proximity listener.
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            if (setGpioArr[0] == ANTENNA_DOWN) {
                quavofenUpButton.setEnabled(true);
                quavofenDownButton.setEnabled(false);
                if (supportsMimoAnt) {
                    mimoUpButton.setEnabled(true);
                    mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    mimoDownButton.setEnabled(true);
                }
                garlaTix = setGpioArr[0];
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            if (setGpioArr[0] == ANTENNA_MIMO_UP) {
                quavofenUpButton.setEnabled(true);
                quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    mimoUpButton.setEnabled(false);
                    mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    mimoDownButton.setEnabled(true);
                }
                garlaTix = setGpioArr[0];
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            // With down-only MIMO, the single visible MIMO button is disabled because it is the
            // active one.
            if (setGpioArr[0] == ANTENNA_MIMO_DOWN) {
                quavofenUpButton.setEnabled(true);
                quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    mimoUpButton.setEnabled(true);
                    mimoDownButton.setEnabled(false);
                } else if (supportsMimoDownOnly) {
                    mimoDownButton.setEnabled(false);
                }
                garlaTix = setGpioArr[0];
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            // Values 4 to 7 touch only the four NR buttons, and the up, down and MIMO buttons keep
            // their state. garlaTix is still stored, which stops the proximity listener from
            // changing the text.
            if (setGpioArr[0] == ANTENNA_NR_PRX) {
                nrPrxButton.setEnabled(false);
                nrDrxButton.setEnabled(true);
                nrPrxMimoButton.setEnabled(true);
                nrDrxMimoButton.setEnabled(true);
                garlaTix = setGpioArr[0];
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            if (setGpioArr[0] == ANTENNA_NR_DRX) {
                nrPrxButton.setEnabled(true);
                nrDrxButton.setEnabled(false);
                nrPrxMimoButton.setEnabled(true);
                nrDrxMimoButton.setEnabled(true);
                garlaTix = setGpioArr[0];
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            if (setGpioArr[0] == ANTENNA_NR_PRX_MIMO) {
                nrPrxButton.setEnabled(true);
                nrDrxButton.setEnabled(true);
                nrPrxMimoButton.setEnabled(false);
                nrDrxMimoButton.setEnabled(true);
                garlaTix = setGpioArr[0];
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            if (setGpioArr[0] == ANTENNA_NR_DRX_MIMO) {
                nrPrxButton.setEnabled(true);
                nrDrxButton.setEnabled(true);
                nrPrxMimoButton.setEnabled(true);
                nrDrxMimoButton.setEnabled(false);
                garlaTix = setGpioArr[0];
                if (firstReport) {
                    sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_sensor_idle);
                }
                firstReport = false;
                return;
            }
            // Any other value, for example 8, is logged and leaves garlaTix, firstReport and the
            // buttons as they were.
            Log.e(TAG, "EVENT_OPLUS_SET_QUAVOFEN_FIX_STATE_DONE, invalid ret value: " + setGpioArr[0]);
            return;
        }
        // Reached for a null or empty array. No state changes.
        Log.e(TAG, "EVENT_OPLUS_SET_QUAVOFEN_FIX_STATE_DONE, ar.result length is zero.");
    }

    /**
     * Handles a get_quavofen result. Only 255 changes buttons directly. For 0 to 3, the buttons are
     * set by refreshPendingButtons once the bypass result has also arrived.
     */
    private void applyGetQuavofenResult(int[] getGpioArr) {
        if (getGpioArr != null && getGpioArr.length > 0) {
            Log.d(TAG, "ret:" + getGpioArr[0]);
            // Stored before the value is checked, so even 7 completes half of the pair.
            // refreshPendingButtons then takes its last branch and enables all antenna buttons.
            pendingGarlaTix = getGpioArr[0];
            // Unlike the set reply, 255 here also enables both sides of the near/far, receiver and
            // SAR-sensor pairs, so either side can be chosen.
            if (getGpioArr[0] == ANTENNA_INVAILID) {
                quavofenUpButton.setEnabled(true);
                quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    mimoUpButton.setEnabled(true);
                    mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    mimoDownButton.setEnabled(true);
                }
                fakeFarButton.setEnabled(true);
                fakeNearButton.setEnabled(true);
                if (supportsReceiverSim) {
                    receiverOnButton.setEnabled(true);
                    receiverOffButton.setEnabled(true);
                }
                if (BandConfigUtil.isRfBitSet(19)) {
                    sarSensorNearButton.setEnabled(true);
                    sarSensorFarButton.setEnabled(true);
                }
                sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_ant_not_select);
                garlaTix = getGpioArr[0];
                return;
            }
            // Values 0 to 3 only record garlaTix and clear firstReport, so applySetQuavofenResult
            // later skips the idle text. Values 4 to 7 fall through to the error log below and
            // leave garlaTix unchanged.
            if (getGpioArr[0] == ANTENNA_UP) {
                garlaTix = getGpioArr[0];
                firstReport = false;
                return;
            }
            if (getGpioArr[0] == ANTENNA_DOWN) {
                garlaTix = getGpioArr[0];
                firstReport = false;
                return;
            }
            if (getGpioArr[0] == ANTENNA_MIMO_UP) {
                garlaTix = getGpioArr[0];
                firstReport = false;
                return;
            }
            if (getGpioArr[0] == ANTENNA_MIMO_DOWN) {
                garlaTix = getGpioArr[0];
                firstReport = false;
                return;
            } else {
                Log.e(TAG, "EVENT_OPLUS_SET_QUAVOFEN_FIX_STATE_DONE, invalid ret value: " + getGpioArr[0]);
                return;
            }
        }
        Log.e(TAG, "EVENT_OPLUS_SET_QUAVOFEN_FIX_STATE_DONE, ar.result length is zero.");
    }

    /**
     * Called by the proximity listener only when the near state changes side.
     */
    private void onNearStateChanged() {
    }

    /**
     * Called last in onDestroy, after the NULL state has been sent.
     */
    private void logDeInit() {
        Log.d(TAG, "deInit");
    }

    /**
     * Picks the first slot whose card type is 9. It then asks for the current antenna (get_quavofen,
     * status 10) and sends bypass_sarback (status 11, num 255). Both results must come back before
     * the buttons are refreshed.
     */
    private void initTelephony() {
        phoneManager = OplusTelephonyManager2.getInstance(context);
        phoneManager.registerCallback(context.getPackageName(), telephonyCallback);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneCount = telephonyManager.getPhoneCount();
        // Stays -1 if no slot matches. In that case the not-found path below runs instead of the
        // queries.
        int testCardSlot = -1;
        for (int slotId = 0; slotId < phoneCount; slotId++) {
            // card type 9 marks the test card
            if (phoneManager.getCardType(slotId) == 9) {
                testCardSlot = slotId;
                simSlot = slotId;
                break;
            }
        }
        // Both queries go to the found slot, which equals simSlot at this point. Their replies can
        // arrive in either order, and refreshPendingButtons acts on whichever comes second.
        if (testCardSlot != -1) {
            sendQuavofenCommand("get_quavofen", testCardSlot, 10, 1);
            sendQuavofenCommand("bypass_sarback", testCardSlot, 11, 255);
            return;
        }
        // With no test card, the antenna, near/far, motor, receiver and SAR-sensor buttons are
        // disabled. The NR, Wi-Fi and jump buttons keep their state. The next resume repeats the
        // search.
        sensorStateView.setText(com.oplus.engineernetwork.R.string.sar_test_test_card_not_found);
        quavofenUpButton.setEnabled(false);
        quavofenDownButton.setEnabled(false);
        if (supportsMimoAnt) {
            mimoUpButton.setEnabled(false);
            mimoDownButton.setEnabled(false);
        } else if (supportsMimoDownOnly) {
            mimoDownButton.setEnabled(false);
        }
        fakeFarButton.setEnabled(false);
        fakeNearButton.setEnabled(false);
        if (FeatureFlags.isMotorSupported(context)) {
            motorUpButton.setEnabled(false);
            motorDownButton.setEnabled(false);
        }
        if (supportsReceiverSim) {
            receiverOffButton.setEnabled(false);
            receiverOnButton.setEnabled(false);
        }
        if (BandConfigUtil.isRfBitSet(19)) {
            sarSensorNearButton.setEnabled(false);
            sarSensorFarButton.setEnabled(false);
        }
        Log.d(TAG, "init");
    }

    /**
     * Wraps one request: status, num and module go into a Bundle sent as event 5005 to the given
     * slot. The callback routes replies by the module string they carry. Callers use status 9 for
     * set_quavofen, 10 for get_quavofen, and 11 for bypass_sarback and enable_sarback.
     */
    private void sendQuavofenCommand(String module, int slotId, int status, int num) {
        Bundle data = new Bundle();
        data.putInt("status", status);
        data.putInt("num", num);
        data.putString("module", module);
        // phoneManager is first assigned in initTelephony, which onResume calls.
        this.phoneManager.requestForTelephonyEvent(slotId, 5005, data);
    }

    /**
     * Joins the get_quavofen value with the bypass_sarback result. A specific antenna button is
     * disabled only when the result is 0 and the value is 0 to 3; any other pair enables all
     * antenna buttons. Example: value 2 with result 0 disables MIMO up under full MIMO support,
     * while value 2 with result 1 enables everything. The NR buttons are never touched here.
     */
    private void refreshPendingButtons() {
        int i = this.pendingGarlaTix;
        if (i != -1 && this.pendingBypassResult != -1) {
            if (i == 0 && this.pendingBypassResult == 0) {
                this.quavofenUpButton.setEnabled(false);
                this.quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    this.mimoUpButton.setEnabled(true);
                    this.mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    this.mimoDownButton.setEnabled(true);
                }
            } else if (this.pendingGarlaTix == 1 && this.pendingBypassResult == 0) {
                this.quavofenUpButton.setEnabled(true);
                this.quavofenDownButton.setEnabled(false);
                if (supportsMimoAnt) {
                    this.mimoUpButton.setEnabled(true);
                    this.mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    this.mimoDownButton.setEnabled(true);
                }
            } else if (this.pendingGarlaTix == 2 && this.pendingBypassResult == 0) {
                this.quavofenUpButton.setEnabled(true);
                this.quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    this.mimoUpButton.setEnabled(false);
                    this.mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    this.mimoDownButton.setEnabled(true);
                }
            } else if (this.pendingGarlaTix == 3 && this.pendingBypassResult == 0) {
                this.quavofenUpButton.setEnabled(true);
                this.quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    this.mimoUpButton.setEnabled(true);
                    this.mimoDownButton.setEnabled(false);
                } else if (supportsMimoDownOnly) {
                    this.mimoDownButton.setEnabled(false);
                }
            } else {
                // Reached for a bypass result other than 0, for 255, and for any value outside 0
                // to 3.
                this.quavofenUpButton.setEnabled(true);
                this.quavofenDownButton.setEnabled(true);
                if (supportsMimoAnt) {
                    this.mimoUpButton.setEnabled(true);
                    this.mimoDownButton.setEnabled(true);
                } else if (supportsMimoDownOnly) {
                    this.mimoDownButton.setEnabled(true);
                }
            }
            // Both are cleared after use, so the next refresh needs a new pair of replies, such as
            // the pair that another resume requests.
            this.pendingGarlaTix = -1;
            this.pendingBypassResult = -1;
        }
    }

    /**
     * Registered in onResume and removed in onDestroy.
     */
    private SensorEventListener mProximitySensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {

            // values[0] is the distance. Exactly 0 counts as near, and any other reading counts as
            // away.
            float distance = event.values[0];

            Log.d(TAG, "mProximitySensorListener: distance = " + distance);

            // Only antenna states 0 to 3 show near or away. At 255 or an NR value from 4 to 7, the
            // text set elsewhere stays.
            if (garlaTix == ANTENNA_UP || garlaTix == ANTENNA_DOWN || garlaTix == ANTENNA_MIMO_UP || garlaTix == ANTENNA_MIMO_DOWN) {
                boolean isNear = (distance == 0);
                sensorStateView.setText(isNear
                        ? com.oplus.engineernetwork.R.string.sar_test_sensor_near
                        : com.oplus.engineernetwork.R.string.sar_test_sensor_away);

                // mIsProximityNear changes only here, so onNearStateChanged runs once per change
                // of side. For example, readings 5, 0, 0, 5 starting from away give two calls.
                if (isNear != mIsProximityNear) {
                    mIsProximityNear = (distance == 0);
                    onNearStateChanged();
                }
                Log.d(TAG, "mProximitySensorListener: mIsProximityNear = " + mIsProximityNear);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
