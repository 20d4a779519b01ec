/*
 * Screen for reading, setting and locking GSM transmit power levels on GSM900 or GSM1800, chosen
 * by a toggle (unchecked is 900, checked is 1800). onClick calls PowerTuningPresenter with a mode
 * or level derived from the toggle. Results come back through the PowerTuningListener callbacks,
 * which wrap each result Bundle in a Message with code 1000 to 1003 and send it to uiHandler. The
 * handler toasts success, records a band lock in the "LockGsmBandInfo" preferences, or renders a
 * read level with updateBandDisplay, which also shows the lock saved there. The toggle is read
 * when a result is handled, not when it was requested.
 */
package com.oplus.engineernetwork.rf.powerantennatuning;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.oplus.engineernetwork.R;

import app.power.PowerTuningListener;
import app.power.PowerTuningPresenter;

public class GsmPwrSetting extends Activity implements View.OnClickListener, PowerTuningListener {
    private ToggleButton bandToggle;
    private Button getButton;
    private EditText inputEditText;
    private ImageView pwrImage;
    private Button lockButton;
    private Button maxButton;
    private Button setButton;
    private TextView stateText;
    private PowerTuningPresenter antennaController;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, which is the main thread, so UI updates posted by the callbacks run there. Each
     * case returns early when the Bundle is missing and ignores a non-zero "result".
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logDebug("handleMessage what:" + msg.what);

            switch (msg.what) {
                // Posted by onMaxTxPowerSet; a result of 0 records the band lock.
                case 1000:
                    Bundle bundle1 = msg.getData();
                    if (bundle1 == null) {
                        return;
                    }
                    final int result = bundle1.getInt("result");
                    if (result == 0) {
                        saveBandLock();
                    }
                    break;

                // Posted by onQuavofenPowerGet; "keyIntArray" may be absent, which
                // updateBandDisplay shows as not set.
                case 1002:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    final int result2 = bundle.getInt("result");
                    if (result2 == 0) {
                        final int[] ret = bundle.getIntArray("keyIntArray");
                        updateBandDisplay(ret);
                    }
                    break;

                // 1001 and 1003 come from onQuavofenPowerSet with type 0 and type 1; both only
                // toast on success.
                case 1001:
                    Bundle bundle4 = msg.getData();
                    if (bundle4 == null) {
                        return;
                    }
                    if (bundle4.getInt("result") != 0) {
                        return;
                    }
                    Toast.makeText(getApplicationContext(),
                            "Succeed!", Toast.LENGTH_SHORT).show();
                    break;

                case 1003:
                    Bundle bundle5 = msg.getData();
                    if (bundle5 == null) {
                        return;
                    }
                    if (bundle5.getInt("result") != 0) {
                        return;
                    }
                    Toast.makeText(getApplicationContext(), "Set GSM max power transmition successfully!",
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    private void logDebug(String txt) {
        Log.d("GsmPwrSetting", txt);
    }

    /**
     * Uses the toggle state at the moment the result arrives: unchecked means GSM900, checked
     * means GSM1800. Exactly one of the two keys is stored true, which updateBandDisplay relies
     * on. commit writes synchronously, and mode 0 is MODE_PRIVATE.
     */
    private void saveBandLock() {
        boolean isBand1800 = bandToggle.isChecked();
        StringBuilder sb = new StringBuilder();
        SharedPreferences pref = getSharedPreferences("LockGsmBandInfo", 0);
        SharedPreferences.Editor editor = pref.edit();

        if (!isBand1800) {
            sb.append("Locked on GSM900!");
            editor.putBoolean("GSM900", true);
            editor.putBoolean("GSM1800", false);
        } else {
            sb.append("Locked on GSM1800!");
            editor.putBoolean("GSM900", false);
            editor.putBoolean("GSM1800", true);
        }
        editor.commit();
        Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the state text from the pwr_setting_state template: the level goes right after the
     * first ':', the band number right after the first "GSM", and the locked band is appended.
     * Both offsets come from the unchanged template, so the band lands correctly only when "GSM"
     * precedes the colon. For example, with "GSM" at 0 and ':' at 4, level 12 goes in at 5 and
     * "900" at 3.
     */
    private void updateBandDisplay(int[] bandarry) {
        int result = -1;
        boolean isBand1800 = bandToggle.isChecked();
        StringBuilder b = new StringBuilder(getString(R.string.pwr_setting_state));
        String state = getString(R.string.pwr_setting_state);

        if (bandarry == null) {
            logDebug("EVENT_BAND_SCAN_COMPLETED_2: ret == null");
            // A template with no ':' gives indexOf -1, so the text is inserted at offset 0.
            result = state.indexOf(":") + 1;
            b.insert(result, getString(R.string.not_set));

        } else if (bandarry[0] == 255) {
            result = state.indexOf(":") + 1;
            b.insert(result, getString(R.string.not_set));

        } else if (!isBand1800) {
            int mPwr = bandarry[0];
            // 34 is the level that the Max button sends, so it is displayed as "Max" instead of
            // the number.
            if (mPwr == 34) {
                b.insert(state.indexOf(":") + 1, "Max");
            } else {
                b.insert(state.indexOf(":") + 1, mPwr);
            }
            result = state.indexOf("GSM") + 3;
            b.insert(result, "900");
        } else {
            int mPwr = bandarry[0];
            if (mPwr == 34) {
                b.insert(state.indexOf(":") + 1, "Max");
            } else {
                b.insert(state.indexOf(":") + 1, mPwr);
            }
            result = state.indexOf("GSM") + 3;
            b.insert(result, "1800");
        }

        SharedPreferences pref = getSharedPreferences("LockGsmBandInfo", 0);
        boolean lockon900 = pref.getBoolean("GSM900", false);
        boolean lockon1800 = pref.getBoolean("GSM1800", false);
        // A locked band is shown only when exactly one of the two keys is true; neither or both
        // shows not set.
        if (true == lockon900 && !lockon1800) {
            b.append("GSM900");
        } else if (true == lockon1800 && !lockon900) {
            b.append("GSM1800");
        } else {
            b.append(getString(R.string.not_set));
        }
        stateText.setText(b.toString());
    }

    @Override
    public void onMaxTxPowerSet(Bundle result) {
        Message msg = uiHandler.obtainMessage(1000);
        msg.setData(result);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onQuavofenPowerSet(Bundle result, int type) {
        // Any type other than 0 or 1 leaves the code at -1, which the handler's default case
        // ignores.
        int message = -1;
        if (type == 0) {
            message = 1001;
        } else if (type == 1) {
            message = 1003;
        }
        Message msg = uiHandler.obtainMessage(message);
        msg.setData(result);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onBandSet(Bundle result) {

    }

    @Override
    public void onQuavofenPowerGet(Bundle result) {
        Message msg = uiHandler.obtainMessage(1002);
        msg.setData(result);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = bandToggle.isChecked();
        switch (v.getId()) {

            case R.id.band_toggle_bt:
                // Resets the input to the low end of the new band's range (5 for unchecked GSM900,
                // 0 for checked GSM1800) and moves the cursor to the end.
                String msg = isChecked ? "0" : "5";
                inputEditText.setText(msg);
                inputEditText.setSelection(inputEditText.getText().length());
                break;

            case R.id.button_get: {
                // Mode 0x12 is sent for GSM1800 and 0x11 for GSM900.
                int mode = isChecked ? 0x12 : 0x11;
                logDebug("onClick get state:" + isChecked + ",mode:" + mode);
                antennaController.getQuavofenBand(0, mode);
                break;
            }

            case R.id.button_set: {
                // Empty input is dropped without any message.
                if (inputEditText == null || inputEditText.getText().toString().equals("")) {
                    break;
                }
                final int pwr = Integer.parseInt(inputEditText.getText().toString());
                logDebug("onClick set value:" + pwr + " as state:" + isChecked);
                // GSM900 accepts 5 to 19 and sends 15 as the second argument; GSM1800 accepts 0 to
                // 15 and sends 16. For example, entering 20 with the toggle unchecked only shows
                // the range toast.
                if (!isChecked) {
                    if (pwr <= 19 && pwr >= 5) {
                        antennaController.setQuavofenBandWithPcl(0, 15, pwr, 0);
                    } else {
                        Toast.makeText(this, "Invalid input value! Normal range 5~19", Toast.LENGTH_SHORT).show();
                    }
                } else if (pwr <= 15 && pwr >= 0) {
                    antennaController.setQuavofenBandWithPcl(0, 16, pwr, 0);
                } else {
                    Toast.makeText(this, "Invalid input value! Normal range 0~15", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.button_lock: {
                // Mode 0x21 is sent for GSM1800 and 0x20 for GSM900.
                int mode = isChecked ? 0x21 : 0x20;
                logDebug("onClick mGsmBand: " + mode);
                antennaController.queryQuavofenBand(0, mode);
                break;
            }

            case R.id.button_max:
                // Sends level 34 with a final argument of 1, using mode 0x10 for GSM1800 and 0x0F
                // for GSM900; a read-back of 34 is displayed as "Max".
                int mode = isChecked ? 0x10 : 0x0F;
                antennaController.setQuavofenBandWithPcl(0, mode, 34, 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 8 is View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, which keeps autofill off for
        // the whole window.
        getWindow().getDecorView().setImportantForAutofill(8);
        setContentView(R.layout.activity_gsm_power_setting);
        // Passing this as the listener routes presenter results into the callbacks above.
        antennaController = new PowerTuningPresenter(this, this);
        inputEditText = findViewById(R.id.pcl_et);
        bandToggle = findViewById(R.id.band_toggle_bt);
        stateText = findViewById(R.id.pwr_setting_state);
        pwrImage = findViewById(R.id.pwr_image);
        setButton = findViewById(R.id.button_set);
        getButton = findViewById(R.id.button_get);
        lockButton = findViewById(R.id.button_lock);
        maxButton = findViewById(R.id.button_max);
        lockButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        maxButton.setOnClickListener(this);
        bandToggle.setOnClickListener(this);
        // The initial state matches the unchecked toggle: the GSM900 picture and its minimum level
        // of 5.
        pwrImage.setImageResource(R.drawable.gsm900_pcl);
        inputEditText.setText("5");
        inputEditText.setSelection(inputEditText.getText().length());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener registration made by passing this to the presenter in onCreate.
        antennaController.unregisterCallback();
    }
}
