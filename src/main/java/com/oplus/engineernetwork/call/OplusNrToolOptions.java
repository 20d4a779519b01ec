/*
 * Shows one VoNR toggle button per SIM slot and keeps each label in step with the state reported
 * through OplusTelephonyManager2. State reads start from onCreate, from onResume and from every
 * SIM_STATE_CHANGED broadcast. Each read or write hands the service a Message from the main-thread
 * handler, and the handler reads isSuccess and status from that message's data bundle. The two
 * boolean flags hold the cached state that the handler updates and that onClick inverts when it
 * asks for a change. A slot is queried only while TelephonyManager reports it READY, and the
 * receiver registered in onCreate is removed in onDestroy.
 */
package com.oplus.engineernetwork.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;

import app.engineer.telephony.OplusTelephonyManager2;

public class OplusNrToolOptions extends Activity implements View.OnClickListener {

    /**
     * Message codes for reads of the VoNR state, one per slot; writes reply with 1002 for slot 0
     * and 1003 for slot 1, as wired in onClick.
     */
    private static final int EVENT_GET_SIM1_VONR_STATE = 1000;
    private static final int EVENT_GET_SIM2_VONR_STATE = 1001;
    /**
     * Keys the handler reads from each reply's data bundle; Bundle.getBoolean gives false for an
     * absent key, so a reply without isSuccess counts as a failure.
     */
    private static final String EVENT_KEY_IS_SUCCESS = "isSuccess";
    private static final String EVENT_KEY_STATUS = "status";

    private Button sim1Button, sim2Button;
    /**
     * Last known state for each slot, false until a read succeeds; onClick requests the inverse of
     * this value, so it has to match the device for a tap to toggle it.
     */
    private boolean sim1VoNrEnabled = false;
    private boolean sim2VoNrEnabled = false;
    /**
     * Slot count, read once when the class loads and shared by every instance; it bounds the loops
     * in updateVoNrView and in the SIM receiver.
     */
    private static final int phoneCount;
    private OplusTelephonyManager2 voNrService;
    private TelephonyManager telephonyManager;

    static {
        // Runs before the phone count is read, inside the one-time static initializer.
        FeatureFlags.init();
        phoneCount = TelephonyManager.getDefault().getPhoneCount();
    }

    private void logDebug(String msg) {
        Log.d("OplusNrToolOptions", msg);
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main looper and every reply below runs on the UI thread, where the buttons and flags
     * may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_GET_SIM1_VONR_STATE: {
                    Bundle bundle = msg.getData();
                    boolean isSuccess = bundle.getBoolean(EVENT_KEY_IS_SUCCESS);
                    boolean state = bundle.getBoolean(EVENT_KEY_STATUS);
                    logDebug("handleMessage EVENT_GET_SIM1_VONR_STATE isSuccess:" + isSuccess
                            + ",state:" + state);
                    // A failed read leaves both the flag and the label unchanged; the null check
                    // covers a reply that arrives before onCreate has found the button.
                    if (isSuccess && sim1Button != null) {
                        sim1VoNrEnabled = state;
                        sim1Button.setText(sim1VoNrEnabled ?
                                getResources().getString(R.string.vonr_switch_on) :
                                getResources().getString(R.string.vonr_switch_off));
                    }
                }
                break;
                case EVENT_GET_SIM2_VONR_STATE: {
                    Bundle bundle = msg.getData();
                    boolean isSuccess = bundle.getBoolean(EVENT_KEY_IS_SUCCESS);
                    boolean state = bundle.getBoolean(EVENT_KEY_STATUS);
                    logDebug("handleMessage EVENT_GET_SIM2_VONR_STATE isSuccess:" + isSuccess
                            + ",state:" + state);
                    if (isSuccess && sim2Button != null) {
                        sim2VoNrEnabled = state;
                        sim2Button.setText(sim2VoNrEnabled ?
                                getResources().getString(R.string.vonr_switch_on) :
                                getResources().getString(R.string.vonr_switch_off));
                    }
                }
                break;
                // Write reply for slot 0: the flag is flipped rather than set from the reply,
                // because onClick asked for exactly the inverse. Example: the flag is false, a tap
                // sends true, and success makes the flag true and the label read on; a failure
                // keeps false and only shows a toast.
                case 1002: {
                    Bundle bundle = msg.getData();
                    boolean isSuccess = bundle.getBoolean(EVENT_KEY_IS_SUCCESS);
                    if (isSuccess) {
                        sim1VoNrEnabled = !sim1VoNrEnabled;
                        sim1Button.setText(sim1VoNrEnabled ?
                                getResources().getString(R.string.vonr_switch_on) :
                                getResources().getString(R.string.vonr_switch_off));
                        Toast.makeText(OplusNrToolOptions.this,
                                getResources().getString(R.string.vonr_switch_success),
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(OplusNrToolOptions.this,
                                getResources().getString(R.string.vonr_switch_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 1003: {
                    Bundle bundle = msg.getData();
                    boolean isSuccess = bundle.getBoolean(EVENT_KEY_IS_SUCCESS);
                    if (isSuccess) {
                        sim2VoNrEnabled = !sim2VoNrEnabled;
                        sim2Button.setText(sim2VoNrEnabled ?
                                getResources().getString(R.string.vonr_switch_on) :
                                getResources().getString(R.string.vonr_switch_off));
                        Toast.makeText(OplusNrToolOptions.this,
                                getResources().getString(R.string.vonr_switch_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OplusNrToolOptions.this,
                                getResources().getString(R.string.vonr_switch_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default: {
                    logDebug(" handleMessage invalid msg event id!");
                }
                break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Each button asks for the inverse of its cached flag and leaves the flag alone; the
        // handler flips it only on a successful reply, so a second tap before that reply arrives
        // sends the same request again.
        switch (v.getId()) {
            case R.id.vonr_sim1_bt:
                logDebug("updateVoNRView onCheckedChanged sim1 setVoNR:"
                        + !sim1VoNrEnabled + ",isSimReady:" + isSimReady(0));
                if (isSimReady(0)) {
                    voNrService.setVoNrState(0, !sim1VoNrEnabled, handler.obtainMessage(1002));
                } else {
                    Toast.makeText(this, getResources().
                    getString(R.string.sim_not_ready_and_5g_no), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.vonr_sim2_bt:
                logDebug("updateVoNRView onCheckedChanged sim2 setVoNR:"
                        + !sim2VoNrEnabled + ",isSimReady:" + isSimReady(1));
                if (isSimReady(1)) {
                    voNrService.setVoNrState(1, !sim2VoNrEnabled, handler.obtainMessage(1003));
                } else {
                    Toast.makeText(this, getResources().
                    getString(R.string.sim_not_ready_and_5g_no), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        setContentView(R.layout.activity_nr_tool_options);
        // Must be assigned before updateVoNrView runs, because isSimReady treats a null manager as
        // not ready and would skip every slot.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        voNrService = OplusTelephonyManager2.getInstance(this);
        sim1Button = findViewById(R.id.vonr_sim1_bt);
        sim2Button = findViewById(R.id.vonr_sim2_bt);
        LinearLayout sim1Layout = findViewById(R.id.sim1_layout);
        LinearLayout sim2Layout = findViewById(R.id.sim2_layout);
        // Listeners are attached before any state has arrived, so the buttons can be tapped while
        // the cached flags still hold their false defaults.
        sim1Button.setOnClickListener(this);
        sim2Button.setOnClickListener(this);
        updateVoNrView();
        // Registered after the first read; from here on, every SIM state change re-reads all ready
        // slots.
        registerSimReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("onCreate");
        updateVoNrView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logDebug("onCreate");
        // Pairs with the registration in onCreate; the anonymous receiver holds a reference to
        // this activity until it is removed.
        unregisterSimReceiver();
    }

    private void registerSimReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(simStateReceiver, filter);
    }

    private void unregisterSimReceiver() {
        unregisterReceiver(simStateReceiver);
    }

    BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logDebug("onReceive action:" + action);
            if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                // Every slot is re-read, not just the one whose state changed, because the
                // broadcast's extras are not inspected; a slot that is not READY is skipped and
                // keeps its last label.
                for (int i = 0; i < phoneCount; i++) {
                    logDebug("mBroadcastReceiver phone[" + i + "] "
                            + "isSimReady:" + isSimReady(i));
                    if (isSimReady(i)) {
                        // Slot 0 replies with the SIM1 code and slot 1 with the SIM2 code; the
                        // initial value is used for any other index.
                        int msgWhat = EVENT_GET_SIM1_VONR_STATE;
                        if (i == 0) {
                            msgWhat = EVENT_GET_SIM1_VONR_STATE;
                        } else if (i == 1) {
                            msgWhat = EVENT_GET_SIM2_VONR_STATE;
                        }
                        voNrService.getVoNrState(i, handler.obtainMessage(msgWhat));
                    }
                }
            }
        }
    };

    /**
     * Same per-slot read as the SIM receiver, sent on create and on every resume so the labels
     * pick up changes made while the activity was in the background.
     */
    private void updateVoNrView() {
        for (int i = 0; i < phoneCount; i++) {
            logDebug("updateVoNRView phone[" + i + "] "
                    + "isSimReady:" + isSimReady(i));
            if (isSimReady(i)) {
                int msgWhat = EVENT_GET_SIM1_VONR_STATE;
                if (i == 0) {
                    msgWhat = EVENT_GET_SIM1_VONR_STATE;
                } else if (i == 1) {
                    msgWhat = EVENT_GET_SIM2_VONR_STATE;
                }
                voNrService.getVoNrState(i, handler.obtainMessage(msgWhat));
            }
        }
    }

    /**
     * True only when TelephonyManager reports SIM_STATE_READY for the slot; absent, locked or
     * loading cards all count as not ready.
     */
    private boolean isSimReady(int slotId) {
        if (telephonyManager == null) {
            logDebug("isSimReady mTelephonyManager is null");
            return false;
        }
        return telephonyManager.getSimState(slotId) == TelephonyManager.SIM_STATE_READY;
    }

}
