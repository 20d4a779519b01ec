/*
 * Runs the eSIM switch without a screen. Each start command carries an operation_number extra, and
 * a worker thread flips the switch only when the current status does not already match the
 * request, then stops the service. The flip uses the same presenter sequence as the activity, with
 * 300 ms gaps. An erase goes through EuiccManager, and its result broadcast leads to a run with
 * -1. The handler and scheduleNextCommand let the presenter's failure callback queue either an
 * erase or a run after a delay, keyed by cardStatus.
 */
package com.oplus.engineernetwork.sim.esim;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.euicc.EuiccManager;
import android.util.Log;

import esim.EsimSwitchPresenter;
import esim.SwitchCallback;

import util.SystemPropertyUtil;

public class EsimSwitchService extends Service implements SwitchCallback {
    private static final String TAG = "EsimSwitchService";
    private EsimSwitchPresenter esimManager;
    /**
     * Read once at class load; "1" disables switching in onStartCommand.
     */
    private static final String esimConfigType = SystemPropertyUtil.getEsimConfigType();
    /**
     * MSG_SWITCH leads the handler to cleanAllProfiles, and MSG_CLEAN_PROFILE leads it to
     * runEsimSwitchSequence(-1).
     */
    private static final int MSG_SWITCH = 1000;
    private static final int MSG_CLEAN_PROFILE = 1001;
    private int cardStatus = -1;
    private boolean esimSwitchEnabled = true;
    private static final String ACTION_EUICC_FACTORY_RESET=
            "com.android.internal.action.EUICC_FACTORY_RESET";
    private static final int EUICC_FACTORY_RESET = 19999;
    /**
     * 300 ms is both the gap between sequence steps and the delay before MSG_SWITCH;
     * WAITING_TIME_2 is the delay before MSG_CLEAN_PROFILE.
     */
    private static final long WAITING_TIME = 300;
    private static final long WAITING_TIME_2 = 4000;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage what:" + msg.what);
            switch (msg.what) {
                case MSG_SWITCH:
                    cleanAllProfiles();
                    break;
                case MSG_CLEAN_PROFILE:
                    runEsimSwitchSequence(-1);
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver euiccResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (ACTION_EUICC_FACTORY_RESET.equals(intent.getAction()))) {
                int resultCode = getResultCode();
                log("onReceive resultCode:" + resultCode);
                // The result code is only logged; the sequence runs with -1 whether the erase
                // succeeded or failed.
                runEsimSwitchSequence(-1);
            }
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but never bound.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        esimManager = new EsimSwitchPresenter(this, this);
        IntentFilter mEuiccIntentFilter = new IntentFilter();
        mEuiccIntentFilter.addAction(ACTION_EUICC_FACTORY_RESET);
        registerReceiver(euiccResetReceiver, mEuiccIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(euiccResetReceiver);
        log("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        if (intent != null) {
            String esimStatus= esimConfigType;
            // Nothing in the service sets the flag back to true, so once "1" is seen, every later
            // command skips the flip.
            if (esimStatus.equals("1")) {
                esimSwitchEnabled = false;
            }
            // A missing extra gives 0, which matches neither skip case, so the switch always
            // flips. 1 flips unless the status is already 1, and -1 flips unless it is already 0.
            int operationNumber = intent.getIntExtra("operation_number", 0);
            log("onStartCommand operationNumber:" + operationNumber + ",mEsimStatus:" + esimStatus);
            runEsimSwitchSequence(operationNumber);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onSwitchDone() {
        stopSelf();
    }

    @Override
    public void onSwitchFailed() {
        scheduleNextCommand();
    }

    /**
     * Every run ends in stopSelf on the worker thread, even when switching is disabled or the flip
     * is skipped.
     */
    public void runEsimSwitchSequence(int operationNumber) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (EsimSwitchService.this.esimSwitchEnabled) {
                    int cardStatus = esimManager.getSwitchStatus();
                    log("cardStatus = " + cardStatus +" command = " + operationNumber);
                    // Skip the toggle when the card is already in the requested state.
                    if (!(cardStatus == 0 && operationNumber == -1) && !(cardStatus == 1 && operationNumber == 1)) {
                        log("switchEsimGpio operationNumber = " + operationNumber);
                        EsimSwitchService.this.esimManager.setUimStatus(1, (byte) 0, true);
                        try {
                            Thread.currentThread().sleep(WAITING_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // As in the activity, status 0 sets the GPIO to 1 and any other status
                        // sets it to 0.
                        if (cardStatus == 0) {
                            EsimSwitchService.this.esimManager.setGpioStatus(1, (byte) 1, true);
                        } else {
                            EsimSwitchService.this.esimManager.setGpioStatus(1, (byte) 0, true);
                        }
                        try {
                            Thread.currentThread().sleep(WAITING_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EsimSwitchService.this.esimManager.setUimStatus(1, (byte) 1, true);
                        try {
                            Thread.currentThread().sleep(WAITING_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                stopSelf();
            }
        });
        thread.start();
    }

    private void cleanAllProfiles() {
        Intent intent = new Intent(ACTION_EUICC_FACTORY_RESET);
        intent.setPackage("com.oplus.engineernetwork");
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
                this,
                EUICC_FACTORY_RESET,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
        EuiccManager mEuiccManager = (EuiccManager)getSystemService(Context.EUICC_SERVICE);
        mEuiccManager.eraseSubscriptions(resultPendingIntent);
    }
    private void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Uses the cardStatus field as the message code: 1000 is sent after 300 ms and 1001 after 4000
     * ms. Any other value, including the initial -1, stops the service instead.
     */
    private void scheduleNextCommand() {
        Message msg = handler.obtainMessage(cardStatus);
        if (cardStatus == MSG_SWITCH) {
            handler.sendMessageDelayed(msg, WAITING_TIME);
        } else if (cardStatus == MSG_CLEAN_PROFILE) {
            handler.sendMessageDelayed(msg, WAITING_TIME_2);
        } else {
            stopSelf();
        }
    }

    /**
     * Status callbacks are ignored, because the worker reads the status directly from the
     * presenter.
     */
    @Override
    public void onCardStatus(int status) {}
}
