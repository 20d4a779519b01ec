/*
 * Engineering screen that shows whether the device is SIM locked, which operator the lock belongs
 * to, and that operator's numeric code. The operator code is requested from SelvaZaMonitor on
 * resume, on each tap of the state view and on each lock state broadcast. The monitor answers
 * through onSelvaZaInfoUpdated, which stores the code in operatorCode and posts message 1000 to
 * the handler. The handler runs updateLockState, which also reads a persisted lock status property
 * and redraws all three views. onResume registers the broadcast receiver, and onDestroy
 * unregisters it and releases the monitor.
 */
package com.oplus.engineernetwork.sim.selvaza;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import selvaza.SelvaZaListener;
import selvaza.SelvaZaMonitor;

/**
 * Shows the device SIM lock state and operator from SelvaZaMonitor, and refreshes on SIM lock
 * state change broadcasts and on taps of the state view.
 */
public class SelvazaTest extends Activity implements View.OnClickListener, SelvaZaListener {

    private SelvaZaMonitor selvaZaMonitor;
    private TextView stateTextView = null;
    private TextView operatorTypeTextView = null;
    private TextView operatorTypeIdTextView = null;
    /**
     * Written by onSelvaZaInfoUpdated and read by updateLockState. It starts at "-1", so the first
     * draw in onCreate shows the unlocked state.
     */
    private String operatorCode = "-1";
    /**
     * Refreshed from the persist.subsidylock.lockstatus system property on every redraw,
     * defaulting to "-1". It only changes the display when operatorCode is "19".
     */
    private String lockStatus = null;
    private IntentFilter selvaZaFilter;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * updateLockState runs there instead of on the thread that calls onSelvaZaInfoUpdated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message myMsg) {
            super.handleMessage(myMsg);
            logDebug("handleMessage what:" + myMsg.what);
            // 1000: SIM lock info updated
            if (myMsg.what == 1000) {
                updateLockState();
            }
        }
    };
    /**
     * A lock state change only triggers a new query; the display updates later through
     * onSelvaZaInfoUpdated.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logDebug("onReceive received action:" + intent.getAction());
            String action = intent.getAction();
            if (action.equals("oplus.intent.action.SIM_LOCK_STATE_CHANGE")) {
                selvaZaMonitor.querySelvaZaOperator(0);
            }
        }
    };

    /**
     * Maps a numeric operator code to its display string resource. Codes 1 to 35 and 254 each have
     * their own string, while null, an empty string and any other number fall back to
     * operator_common. For example, "7" gives operator_viettel, and "0" or "-1" give
     * operator_common. The code goes through Integer.parseInt, so it has to be a decimal integer.
     */
    private int getOperatorNameRes(String type) {
        int operatorNameRes = R.string.operator_common;
        if ("".equals(type) || type == null) {
            return operatorNameRes;
        }
        switch (Integer.parseInt(type)) {
            case 1:
                operatorNameRes = R.string.operator_smart;
                break;
            case 2:
                operatorNameRes = R.string.operator_optus_prepaid;
                break;
            case 3:
                operatorNameRes = R.string.operator_ais;
                break;
            case 4:
                operatorNameRes = R.string.operator_true;
                break;
            case 5:
                operatorNameRes = R.string.operator_dtac;
                break;
            case 6:
                operatorNameRes = R.string.operator_smart_devicelock;
                break;
            case 7:
                operatorNameRes = R.string.operator_viettel;
                break;
            case 8:
                operatorNameRes = R.string.operator_tmo;
                break;
            case 9:
                operatorNameRes = R.string.operator_retailor;
                break;
            case 10:
                operatorNameRes = R.string.operator_mx_telcel;
                break;
            case 11:
                operatorNameRes = R.string.operator_digi;
                break;
            case 12:
                operatorNameRes = R.string.operator_vzy;
                break;
            case 13:
                operatorNameRes = R.string.operator_vodafone;
                break;
            case 14:
                operatorNameRes = R.string.operator_softbank;
                break;
            case 15:
                operatorNameRes = R.string.operator_mx_att;
                break;
            case 16:
                operatorNameRes = R.string.operator_jp_ymobile;
                break;
            case 17:
                operatorNameRes = R.string.operator_kddi;
                break;
            case 18:
                operatorNameRes = R.string.operator_ph_guanzon;
                break;
            case 19:
                operatorNameRes = R.string.operator_jio;
                break;
            case 20:
                operatorNameRes = R.string.operator_my_maxis;
                break;
            case 21:
                operatorNameRes = R.string.operator_my_umobile;
                break;
            case 22:
                operatorNameRes = R.string.operator_my_celcom;
                break;
            case 23:
                operatorNameRes = R.string.operator_za_mtn;
                break;
            case 24:
                operatorNameRes = R.string.operator_in_flipkart;
                break;
            case 25:
                operatorNameRes = R.string.operator_lk_dialog;
                break;
            case 26:
                operatorNameRes = R.string.operator_lk_mobitel;
                break;
            case 27:
                operatorNameRes = R.string.operator_lk_abans;
                break;
            case 28:
                operatorNameRes = R.string.operator_lk_singhagir;
                break;
            case 29:
                operatorNameRes = R.string.operator_latam_claro;
                break;
            case 30:
                operatorNameRes = R.string.operator_kh_smart;
                break;
            case 31:
                operatorNameRes = R.string.operator_usa_metro;
                break;
            case 32:
                operatorNameRes = R.string.operator_usa_usku;
                break;
            case 33:
                operatorNameRes = R.string.operator_usa_vzw;
                break;
            case 34:
                operatorNameRes = R.string.operator_ky_safaricom;
                break;
            case 35:
                operatorNameRes = R.string.operator_za_vodacom;
                break;
            case 254:
                operatorNameRes = R.string.operator_whitecard;
                break;
            default:
                operatorNameRes = R.string.operator_common;
                break;
        }
        return operatorNameRes;
    }

    private void logDebug(String message) {
        Log.d("SelvazaTest", message);
    }

    /**
     * Redraws all three views from operatorCode and lockStatus. Codes "-1" and "0" show unlocked
     * in green; any other code shows locked in white. The exception is "19", whose locked or
     * unlocked text depends on whether lockStatus is "1", while its colour stays white. For
     * example, code "19" with the property at "0" shows unlocked in white, and the operator view
     * shows operator_jio.
     */
    private void updateLockState() {
        lockStatus = SystemProperties.get(
                "persist.subsidylock.lockstatus",
                "-1");

        if (stateTextView != null) {
            // Operator code "-1" or "0" means no SIM lock
            stateTextView.setText("-1".
                    equals(operatorCode) || "0".
                    equals(operatorCode) ? R.string.device_selvaza_unlocked : R.string.device_selvaza_locked);
            stateTextView.setTextColor(operatorCode.equals("0")
                    || operatorCode.equals("-1") ?
                    Color.GREEN : Color.WHITE);
            // This override has to follow the generic setText above so the property value wins for
            // code 19.
            if ("19".equals(operatorCode)) {
                logDebug("Jio SIM lock, mJioLockStatus is " + lockStatus);
                stateTextView.setText("1".
                        equals(lockStatus) ? R.string.device_selvaza_locked :
                        R.string.device_selvaza_unlocked);
            }
        }
        if (stateTextView != null) {
            // Shows the raw code, coloured green for "0" and "-1" to match the state view.
            operatorTypeIdTextView.setText(String.valueOf(operatorCode));
            operatorTypeIdTextView.setTextColor(operatorCode.equals("0")
                    || operatorCode.equals("-1") ?
                    Color.GREEN : Color.WHITE);

        }
        if (operatorTypeTextView != null) {
            operatorTypeTextView.setText(getOperatorNameRes(operatorCode));
            operatorTypeTextView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onSelvaZaInfoUpdated(String operator) {
        logDebug("updateSelvaZaInfo operator:" + operator);
        // A null operator falls back to the default "-1" shown before the monitor reports.
        operatorCode = operator == null ? "-1" : operator;
        // The view update is handed to the handler instead of being done here.
        Message msg = handler.obtainMessage(1000);
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        logDebug("onClick");
        if (view.getId() == R.id.selvaza_state) {
            // A tap only starts a query; the views change later, when the monitor calls back.
            selvaZaMonitor.querySelvaZaOperator(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selvaza_test);
        // The activity is passed twice: once as context and once as the SelvaZaListener that
        // receives operator updates.
        selvaZaMonitor = new SelvaZaMonitor(this, this);
        stateTextView = (TextView) findViewById(R.id.selvaza_state);
        operatorTypeTextView = (TextView) findViewById(R.id.opertor_type);
        operatorTypeIdTextView = (TextView) findViewById(R.id.operator_type_id);
        stateTextView.setOnClickListener(this);
        // Draws the default state for operatorCode "-1" before any monitor report arrives.
        updateLockState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
        selvaZaMonitor.release();
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(stateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("onResume");
        // Each resume asks for a fresh operator code and starts listening for lock state
        // broadcasts.
        selvaZaMonitor.querySelvaZaOperator(0);
        selvaZaFilter = new IntentFilter("oplus.intent.action.SIM_LOCK_STATE_CHANGE");
        this.registerReceiver(stateReceiver, selvaZaFilter);
    }
}
