/*
 * Runs an eSIM test screen that shows the switch state, flips it, and erases eSIM profiles. On
 * create it reads the config property and either disables the switch button or shows the status it
 * gets from the presenter. A tap on the switch button runs a timed presenter sequence on a worker
 * thread: setUimStatus with 0, a GPIO value opposite to the current status, then setUimStatus with
 * 1. The status is then posted to the handler, which redraws the texts. When the status is
 * nonzero, the EID is read and checked against its mod-97 check digits, and an erase request
 * reports back through a private broadcast that colors the clear button.
 */
package com.oplus.engineernetwork.sim.esim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import esim.EsimSwitchPresenter;
import esim.SwitchCallback;

import java.math.BigInteger;
import java.util.List;

import o3.DisplayUtil;
import util.SystemPropertyUtil;

public class EsimSwitch extends Activity implements View.OnClickListener, SwitchCallback {
    private static final String TAG = "EsimSwitch";
    private EsimSwitchPresenter esimManager;
    /**
     * Read once when the class loads, so the value "1" turns switching off for every instance
     * until the process restarts.
     */
    private static final String esimConfigType = SystemPropertyUtil.getEsimConfigType();
    /**
     * What-code of messages that carry a card status in arg1; the handler passes that status to
     * updateEsimStatus.
     */
    private static final int MSG_EUICC_RSULT = 1000;
    /**
     * Request code of the PendingIntent handed to eraseSubscriptions.
     */
    private static final int EUICC_FACTORY_RESET = 19999;
    private int cardStatus = -1;
    private boolean esimSwitchEnabled = true;
    private TextView eidText = null;
    private TextView switchResultText = null;
    private Button switchButton = null;
    private Button clearProfileButton = null;
    /**
     * Bound to the looper of the thread that builds the activity, so worker threads and callbacks
     * post their status here and only this handler touches the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage what:" + msg.what);
            switch (msg.what) {
                case MSG_EUICC_RSULT:
                    updateEsimStatus(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Receives the broadcast fired through the PendingIntent from cleanAllProfiles; the outcome of
     * the erase is in the result code, not in the intent.
     */
    private BroadcastReceiver euiccResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log("onReceive action:" + intent.getAction());
            switch(intent.getAction()) {
                case ACTION_EUICC_FACTORY_RESET:
                    // The result code is the one supplied when the PendingIntent was sent; only
                    // EMBEDDED_SUBSCRIPTION_RESULT_OK counts as success, and any other code is
                    // shown in the toast.
                    int resultCode = getResultCode();
                    log("onReceive clear profile result = " + resultCode);
                    if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
                        showToast("EraseSubscriptions Succ!");
                        clearProfileButton.setBackgroundColor(getResources().getColor(R.color.green));
                    }else {
                        showToast("EraseSubscriptions Fail! "+ resultCode);
                        clearProfileButton.setBackgroundColor(getResources().getColor(R.color.red));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esim_switch_layout);
        esimManager = new EsimSwitchPresenter(this, this);
        switchResultText = findViewById(R.id.esim_switch_result);
        eidText = findViewById(R.id.eid_text);
        switchButton = findViewById(R.id.esim_switch_button);
        clearProfileButton = findViewById(R.id.esim_clear_profile_button);
        switchButton.setOnClickListener(this);
        clearProfileButton.setOnClickListener(this);

        IntentFilter mEuiccIntentFilter = new IntentFilter();
        mEuiccIntentFilter.addAction(ACTION_EUICC_FACTORY_RESET);
        // Registered before any erase can be requested, so the result broadcast has a receiver;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending this action to it.
        registerReceiver(euiccResetReceiver, mEuiccIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        String esimStatus = esimConfigType;
        logDebugConfig(esimStatus);
        // The value "1" disables the button, and the status is never read; any other value reads
        // the current status from the presenter at once.
        if (esimStatus.equals("1")) {
            esimSwitchEnabled = false;
        }

        if (esimSwitchEnabled) {
            updateEsimStatus(esimManager.getSwitchStatus());
        } else {
            switchButton.setEnabled(false);
            switchResultText.setText("single card can not change esimstate");
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and unregisters the receiver added in onCreate, before the
        // activity is torn down.
        esimManager.release();
        unregisterReceiver(euiccResetReceiver);
        super.onDestroy();
    }

    /**
     * Runs on a worker thread because each step sleeps 200 ms; an interrupt only prints a stack
     * trace, and the remaining steps still run in the same order.
     */
    public void switchEsim() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                log("switchEsimGpio");
                Message msg = new Message();
                esimManager.setUimStatus(1, (byte) 0, true);
                try {
                    Thread.currentThread().sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This local status picks the GPIO value: 0 sets it to 1, and any other status
                // sets it to 0, so each run flips the reported state.
                int cardStatus = esimManager.getSwitchStatus();
                if (cardStatus == 0) {
                    esimManager.setGpioStatus(1, (byte) 1, true);
                } else {
                    esimManager.setGpioStatus(1, (byte) 0, true);
                }
                try {
                    Thread.currentThread().sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                esimManager.setUimStatus(1, (byte) 1, true);
                try {
                    Thread.currentThread().sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                msg.what = MSG_EUICC_RSULT;
                // The status is read again after the sequence and delivered 500 ms later, so the
                // screen shows what the presenter reports, not what was requested.
                msg.arg1 = esimManager.getSwitchStatus();
                handler.sendMessageDelayed(msg, 500);
            }
        });
        thread.start();
    }
    @Override
    public void onClick(View view) {
        log("onClick");
        // The view id selects the action; taps on any other view are only logged.
        switch (view.getId()) {
            case R.id.esim_switch_button:
                log("onClick esimswtich");
                switchEsim();
                break;
             case R.id.esim_clear_profile_button:
                 log("onClick clear profile");
                 cleanAllProfiles();
                 break;
        }
    }

    /**
     * Both outcome callbacks are empty; the screen learns results only from its own status reads
     * and from onCardStatus.
     */
    @Override
    public void onSwitchDone() {}

    @Override
    public void onSwitchFailed() {
    }

    /**
     * Routes the status through the handler, so updateEsimStatus runs on the handler's thread
     * whichever thread makes this callback.
     */
    @Override
    public void onCardStatus(int status) {
        Message msg = handler.obtainMessage(MSG_EUICC_RSULT);
        msg.arg1 = status;
        handler.sendMessage(msg);
    }

    // The last two digits are check digits: they must equal 98 minus (EID with them zeroed) mod 97.
    private boolean checkEidValid(String eid) {
        log("checkEidValid: eid:" + eid);
        // Null or empty input, any length other than 32, and any non-digit character each return
        // false before any arithmetic.
        if (TextUtils.isEmpty(eid)) {
            return false;
        }
        if (eid.length() != 32) {
            log("checkEidValid: eid len not 32");
            return false;
        }
        if (!eid.matches("\\d{32}")) {
            log("checkEidValid: eid is not 32 digitals");
            return false;
        }

        char[] eidArray = eid.toCharArray();
        char[] crc = new char[2];
        crc[0] = eidArray[30];
        crc[1] = eidArray[31];
        eidArray[30] = '0';
        eidArray[31] = '0';
        // BigInteger is needed because a 32-digit number is beyond the range of long.
        BigInteger eidNum = new BigInteger(String.valueOf(eidArray));
        // Example: if the EID with its last two digits set to 0 leaves remainder 5, then result is
        // 93 and the EID must end in "93".
        BigInteger remainder = eidNum.remainder(new BigInteger("97"));
        // Two digits parse to a value from 0 to 99, so "07" becomes 7 and is compared with result
        // as a number.
        int tail = Integer.parseInt(String.valueOf(crc));
        int result = 98 - remainder.intValue();
        log("checkEidValid: eidArray:" + String.valueOf(eidArray)
               + ", crc:" + tail + ",result:" + remainder.intValue() + ", checkcrc:" + result);
        if (tail == result) {
            return true;
        }
        log("checkEidValid: crc not match");
        return false;
    }

    /**
     * Returns as soon as the request is made; success or failure arrives later at
     * euiccResetReceiver through the PendingIntent.
     */
    private void cleanAllProfiles() {
        log("cleanAllProfiles");
        Intent intent = new Intent(ACTION_EUICC_FACTORY_RESET);
        // The package makes the broadcast explicit to this app, so the not-exported receiver can
        // get it.
        intent.setPackage("com.oplus.engineernetwork");
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
                this,
                EUICC_FACTORY_RESET,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
        EuiccManager mEuiccManager = (EuiccManager)getSystemService(Context.EUICC_SERVICE);
        mEuiccManager.eraseSubscriptions(resultPendingIntent);
    }

    @SuppressLint("MissingPermission")
    private String readEid() {
        EuiccManager mEuiccManager = (EuiccManager)getSystemService(Context.EUICC_SERVICE);
        String eid = null;
        if (mEuiccManager != null && mEuiccManager.isEnabled()) {
            eid = mEuiccManager.getEid();
        } else {
            log("can not get euiccmanager or euiccmanager is disabled");
        }
        if (eid == null) {
            log("can't not get info from euiccmanager");
            TelephonyManager tm = TelephonyManager.from(this);
            if (tm != null) {
                // Takes index 1 of the UICC card list as the eSIM card. A list with fewer than two
                // entries yields no EID.
                List<UiccCardInfo> cardsInfo = tm.getUiccCardsInfo();
                UiccCardInfo info = cardsInfo.size() > 1 ? cardsInfo.get(1) : null;
                if (info != null) {
                    eid = info.getEid();
                }
            }
            log("new eid update = " + eid);
        }
        return eid;
    }

    /**
     * Status 0 shows the closed state and skips the EID. Any other value shows the open state,
     * reads the EID and shows it green only when its check digits match.
     */
    private void updateEsimStatus(int status) {

        log("updateEsimStatus mCardStatus:" + cardStatus);
        if (status == 0) {
            switchResultText.setText(R.string.esim_status_close);
            switchButton.setText(R.string.esim_switch_to_open);
            eidText.setText("unable to get eid");
            eidText.setTextColor(Color.RED);
        } else {
            switchResultText.setText(R.string.esim_status_open);
            switchButton.setText(R.string.esim_switch_to_close);
            String eid = readEid();
            if (checkEidValid(eid)) {
                eidText.setText("eid = " + eid);
                eidText.setTextColor(Color.GREEN);
            } else {
                eidText.setText("eid error !!" + eid);
                eidText.setTextColor(Color.RED);
            }
        }
    }

    private void logDebugConfig(String esimStatus) {
        log("esim config type = " + esimStatus);
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    private void showToast(String toastText) {
        Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        // The offset is 30% of the screen height above the bottom; on a screen 2400 pixels tall,
        // the toast sits 720 pixels up.
        toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.getScreenSize(this).y * 3 / 10);
        toast.show();
    }

    /**
     * Shared by the receiver's filter and the intent wrapped in the PendingIntent; both must match
     * for the erase result to arrive.
     */
    private static final String ACTION_EUICC_FACTORY_RESET= "com.android.internal.action.EUICC_FACTORY_RESET";
}
