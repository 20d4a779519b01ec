/*
 * Drives SAR test commands for the radio through a RadioSarController and shows the results on one
 * screen. Each button click in onClick makes one controller call, or one shared setAntennaCommand
 * call for the antenna buttons. Each call carries a Message from the handler, and its what code
 * picks the branch that reads the reply. onCreate binds the views and sends a test-card query for
 * slot 0. onResume queries every slot, then fetches the simulated head-near, Wi-Fi and Bluetooth
 * states so each on/off button pair matches the device. The forced antennas, the backoff and
 * real-time SAR mode flags, and phoneIndex are written by click and lifecycle code and read later
 * by the handler.
 */
package com.oplus.engineernetwork.rf.sartest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import radio.util.AntennaType;
import sar.RadioSarController;
import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * Engineering screen for SAR test commands: forces QuavoFen and NR antennas, simulates head-near,
 * Wi-Fi and Bluetooth states, and toggles real-time SAR mode, SAR backoff and the DSI state. Every
 * request carries a Message from the handler below, and the reply arrives there with an int
 * "result" in its data, where 0 means success.
 */
public class NewSarTestActivity extends Activity implements View.OnClickListener {
    /**
     * Read once when the class loads. When false, onCreate hides the four NR antenna buttons.
     * Nothing else in this class reads it.
     */
    private static final boolean nrFeatureEnabled = FeatureFlags.isNrSupported();
    /**
     * Chooses the next backoff request. With false, onClick sends setSarBackoff(0) with reply
     * 1006; with true, it sends setSarBackoff(1) with reply 1007. Only a reply with result 0 in
     * those branches changes it.
     */
    private boolean sarStatusOpen = false;
    /**
     * Chooses the next real-time SAR mode request. With false, onClick sends mode 2 with reply
     * 1013, and that branch sets it true; with true, it sends mode 0 with reply 1012, and that
     * branch sets it false. onCreate starts it at true when duty-cycle mode is reported.
     */
    private boolean rtSarStatic = false;
    /**
     * All view fields are null until onCreate looks them up. The handler branches use them, which
     * works because every request is sent from onCreate or later.
     */
    private Button quavoFenUpButton;
    private Button quavoFenDownButton;
    private Button quavoFenMimoUpButton;
    private Button quavoFenMimoDownButton;
    private Button nrPrxButton;
    private Button nrDrxButton;
    private Button nrPrxMimoButton;
    private Button nrDrxMimoButton;
    /**
     * The far and near buttons form a pair whose enabled states are kept opposite: onClick swaps
     * them at once, and the 2001 reply sets them from the device state.
     */
    private Button fakeFarButton;
    private Button fakeNearButton;
    private Button wifi24OnButton;
    private Button wifi24OffButton;
    private Button wifi5OnButton;
    private Button wifi5OffButton;
    private Button btOnButton;
    private Button btOffButton;
    private Button rtSarModeButton;
    private Button sarSensorTestButton;
    /**
     * The sar_control_cmd button. It is disabled while a backoff request is pending and enabled
     * again by the 1006 or 1007 reply, which also swaps its label between the open and close
     * strings on success.
     */
    private Button evnoTorButton;
    private Button dsiSetButton;
    private Button dsiGetButton;
    /**
     * Both the input for setDsiState and the target where a successful 1010 reply writes the
     * queried value.
     */
    private EditText dsiStateEdit;

    /**
     * Slot passed to most controller calls. setSimulateState and setSarBackoff take no slot, and
     * queryTestCard in onCreate passes 0 directly. The onResume loop leaves it at the last slot,
     * for example 1 with two slots, or at its previous value when the phone count is 0.
     */
    private int phoneIndex = 0;
    /**
     * Antenna code of the last QuavoFen force request, used as the AntennaType.values() index in
     * failure toasts. -1 means none forced, so all four buttons are enabled. -2 means not
     * supported, which freezes the buttons.
     */
    private int quavofenAntenna = -1;
    /**
     * Same encoding as quavofenAntenna, for the NR antenna buttons.
     */
    private int nrAntenna = -1;
    /**
     * Receives every reply on the looper of the thread that constructs the activity, so the view
     * updates below run there. Codes 1000 to 1014 answer requests from onClick, 1008 answers
     * queryTestCard, 1004 answers the follow-up sent from the 1008 branch, and 2001 to 2004 answer
     * registerSensorCallbacks. A what code with no case falls to default and is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            log("handleMessage what:" + message.what);
            String str;
            Bundle data;
            switch(message.what)
            {
                // Reply to a head near or far request. onClick already swapped the far and near
                // buttons before sending, so this branch only reports the result and leaves the
                // buttons as they are on failure.
                case 1000:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") == 0) {
                        str = "Set simulate head near or far success!";
                    } else {
                        str = "Set simulate head near or far fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reply to a 5G Wi-Fi request. The 1002 branch for 2.4G Wi-Fi and the 1014 branch
                // for Bluetooth follow the same pattern: a toast only, with the buttons already
                // swapped in onClick.
                case 1001:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") == 0) {
                        str = "Set simulate 5g wifi success!";
                    } else {
                        str = "Set simulate 5g wifi fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                case 1002:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") == 0) {
                        str = "Set simulate 24g wifi success!";
                    } else {
                        str = "Set simulate 24g wifi fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                case 1003:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    // Result 2 means the antenna is not supported. Any other non-zero result is a
                    // failure. On success quavofenAntenna keeps the code set in onClick, so that
                    // button stays disabled.
                    int result = message.getData().getInt("result");
                    if (result == 2) {
                        Toast.makeText(NewSarTestActivity.this, "Force "
                                + AntennaType.values()[quavofenAntenna] + " is Not Support!",
                                Toast.LENGTH_SHORT).show();
                        // -2 makes updateQuavofenButtons return early, so the buttons stay as they
                        // were after an unsupported reply.
                        quavofenAntenna = -2;
                    } else if (result != 0) {
                        Toast.makeText(NewSarTestActivity.this, "Force "
                                + AntennaType.values()[quavofenAntenna] + " Failed!",
                                Toast.LENGTH_SHORT).show();
                        quavofenAntenna = -1;
                    }
                    updateQuavofenButtons();
                    return;
                }
                case 1004:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    // Reply to the setQuavofenWithGet call made from the 1008 branch. A failure is
                    // only logged.
                    if (message.getData().getInt("result") != 0) {
                        log("EVENT_SET_QUAVOFEN_WITH_GET_DONE Disable QuavoFen Fail!");
                    }
                    return;
                }
                // NR counterpart of the 1003 branch. It uses the same result codes, with nrAntenna
                // and updateNrButtons in place of the QuavoFen field and method. On success
                // nrAntenna keeps the code set in onClick, so only that NR button stays disabled.
                case 1005:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    int result = message.getData().getInt("result");
                    if (result == 2) {
                        Toast.makeText(NewSarTestActivity.this, "Force "
                                + AntennaType.values()[nrAntenna] + " is Not Support!",
                                Toast.LENGTH_SHORT).show();
                        nrAntenna = -2;
                    } else if (result != 0) {
                        Toast.makeText(NewSarTestActivity.this, "Force "
                                + AntennaType.values()[nrAntenna] + " Failed!",
                                Toast.LENGTH_SHORT).show();
                        nrAntenna = -1;
                    }
                    updateNrButtons();
                    return;
                }
                // Reply to setSarBackoff(0). The button is enabled again whatever the result.
                case 1006:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    evnoTorButton.setEnabled(true);
                    if (message.getData().getInt("result") == 0) {
                        // The state only changes on success. On failure the button is enabled
                        // again, so the request can be retried.
                        sarStatusOpen = true;
                        evnoTorButton.setText(getResources().getString(R.string.close_sar_control_cmd));
                    }
                    log("EVENT_SET_SARBACK_OPEN_DONE mSarStatusOpen:" + sarStatusOpen);
                    return;
                }
                // Reply to setSarBackoff(1). On result 0 the flag goes back to false, so the next
                // click sends setSarBackoff(0) again.
                case 1007:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    evnoTorButton.setEnabled(true);
                    if (message.getData().getInt("result") == 0) {
                        sarStatusOpen = false;
                        evnoTorButton.setText(getResources().getString(R.string.open_sar_control_cmd));
                    }
                    log("EVENT_SET_SARBACK_CLOSE_DONE mSarStatusOpen:" + sarStatusOpen);
                    return;
                }
                case 1008:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    // A non-zero result is read as "test card" info carried in "keyByte". Only
                    // byte value 1 triggers the follow-up QuavoFen call on phoneIndex. onCreate and
                    // onResume can each send this query, so the follow-up can run more than once.
                    if (message.getData().getInt("result") != 0) {
                        // Bundle.getByte returns 0 when "keyByte" is absent, so a reply without
                        // that key is boxed to 0 and sends no follow-up.
                        Byte isTestCard = message.getData().getByte("keyByte");
                        log("handleMessage isTestCard:" + isTestCard);
                        if (isTestCard.byteValue() == 1) {
                            // The follow-up asks for the 1004 code, so its reply lands in the
                            // branch that only logs a failure.
                            requestManager.setQuavofenWithGet(phoneIndex,
                                    10,
                                    1,
                                    handler.obtainMessage(1004));
                        }
                    }
                    return;
                }
                // Reply to setDsiState. It only shows a toast and leaves the edit text as typed.
                case 1009:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") == 0) {
                        str = "Set sar dsi state success!";
                    } else {
                        str = "Set sar dsi state fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the value from "keyInt" replaces the edit text. A later Set press
                // sends that same number back unless the user changes it.
                case 1010:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") == 0) {
                        int dsiState = message.getData().getInt("keyInt");
                        dsiStateEdit.setText("" + dsiState);
                        str = "Get sar dsi state success!";
                    } else {
                        str = "Get sar dsi state fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reply to the mode 0 request. Whatever the result, the button is enabled, the
                // flag becomes false and the label becomes sar_peak_mode, so the next click sends
                // mode 2. A failure adds only a toast.
                case 1012:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") != 0) {
                        Toast.makeText(NewSarTestActivity.this, "Set Dynamic SAR fail!", Toast.LENGTH_SHORT).show();
                    }
                    rtSarModeButton.setEnabled(true);
                    rtSarStatic = false;
                    rtSarModeButton.setText(getResources().getString(R.string.sar_peak_mode));
                    log("EVENT_SET_RT_SAR_TA_MODE mRtSarMode:" + rtSarStatic);
                    return;
                }
                // Reply to the mode 2 request. Whatever the result, the flag becomes true, so the
                // next click sends mode 0. The label comes from the same duty-cycle check that
                // onCreate uses.
                case 1013:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") != 0) {
                        Toast.makeText(NewSarTestActivity.this, "Set Static SAR fail!", Toast.LENGTH_SHORT).show();
                    }
                    rtSarModeButton.setEnabled(true);
                    rtSarStatic = true;
                    Button button = rtSarModeButton;
                    if (SystemPropertyUtil
                            .isSarDutyCycleMode()) {
                        str = getResources().getString(R.string.sar_duty_cycle_mode);
                    } else {
                        str = getResources().getString(R.string.sar_time_average_mode);
                    }
                    button.setText(str);
                    log("EVENT_SET_RT_SAR_PEAK_MODE mRtSarMode:" + rtSarStatic);
                    return;
                }
                case 1014:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    if (message.getData().getInt("result") == 0) {
                        str = "Set simulate bluetooth success!";
                    } else {
                        str = "Set simulate bluetooth fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The 2001 to 2004 branches share one shape. Result 0 sets the pair from
                // "keyBoolean": true enables far (or off) and disables near (or on). Result 2
                // hides both buttons for good. Any other result only shows a toast. For example, a
                // reply with result 0 and true for head near leaves only the far button usable,
                // the same as onClick does after a near request.
                case 2001:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    int result = message.getData().getInt("result");
                    if (result == 0) {
                        boolean isHeadNear = message.getData().getBoolean("keyBoolean");
                        fakeFarButton.setEnabled(isHeadNear);
                        // XOR with true is a logical negation, so the near button is enabled
                        // exactly when the far button is not.
                        fakeNearButton.setEnabled(isHeadNear ^ true);
                        return;
                    }
                    if (2 == result) {
                        fakeFarButton.setVisibility(View.GONE);
                        fakeNearButton.setVisibility(View.GONE);
                        return;
                    } else {
                        str = "Get head near state fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same handling as 2001, applied to the 5G Wi-Fi on/off pair.
                case 2002:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    int result = message.getData().getInt("result");
                    if(result == 0) {
                        boolean is5GWifiOn = message.getData().getBoolean("keyBoolean");
                        wifi5OffButton.setEnabled(is5GWifiOn);
                        wifi5OnButton.setEnabled(is5GWifiOn ^ true);
                        return;
                    }
                    if(2 == result) {
                        wifi5OffButton.setVisibility(View.GONE);
                        wifi5OnButton.setVisibility(View.GONE);
                        return;
                    } else {
                        str = "Get 5G wifi state fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same handling as 2001, applied to the 2.4G Wi-Fi on/off pair.
                case 2003:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    int result = message.getData().getInt("result");
                    if(result == 0) {
                        boolean is24GWifiOn = message.getData().getBoolean("keyBoolean");
                        wifi24OffButton.setEnabled(is24GWifiOn);
                        wifi24OnButton.setEnabled(is24GWifiOn ^ true);
                        return;
                    }
                    if(2 == result) {
                        wifi24OffButton.setVisibility(View.GONE);
                        wifi24OnButton.setVisibility(View.GONE);
                        return;
                    } else {
                        str = "Get 2.4G wifi state fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same handling as 2001, applied to the Bluetooth on/off pair.
                case 2004:
                {
                    if (message.getData() == null) {
                        return;
                    }
                    int result = message.getData().getInt("result");
                    if(result == 0) {
                        boolean isBTOn = message.getData().getBoolean("keyBoolean");
                        btOffButton.setEnabled(isBTOn);
                        btOnButton.setEnabled(isBTOn ^ true);
                        return;
                    }
                    if(2 == result) {
                        btOffButton.setVisibility(View.GONE);
                        btOnButton.setVisibility(View.GONE);
                        return;
                    } else {
                        str = "Get Bluetooth state fail!";
                    }
                    Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                default:
                {
                    return;
                }
            }
        }
    };
    /**
     * Created in onCreate, so it is null before then. Every request in this class goes through it,
     * including the follow-up sent from the handler.
     */
    private RadioSarController requestManager;

    /**
     * All debug output of this screen uses the tag "SarTestActivity".
     */
    private void log(String str) {
        Log.d("SarTestActivity", str);
    }

    /**
     * Enables every QuavoFen button except the one for the forced antenna. With -1, none match, so
     * all four are enabled.
     */
    private void updateQuavofenButtons() {
        // After an unsupported reply the field stays at -2 until the next antenna click stores a
        // new code, so the button states are frozen until then.
        if (quavofenAntenna == -2) {
            return;
        }
        quavoFenUpButton.setEnabled(quavofenAntenna != AntennaType.UP_ANT.getCode());
        quavoFenDownButton.setEnabled(quavofenAntenna != AntennaType.DOWN_ANT.getCode());
        quavoFenMimoUpButton.setEnabled(quavofenAntenna != AntennaType.MIMO_UP_ANT.getCode());
        quavoFenMimoDownButton.setEnabled(quavofenAntenna != AntennaType.MIMO_DOWN_ANT.getCode());
    }

    /**
     * Enables every NR button except the one whose code nrAntenna holds. With -1 all four are
     * enabled, and with -2 the method returns without changing any button.
     */
    private void updateNrButtons() {
        if (nrAntenna == -2) {
            return;
        }
        nrPrxButton.setEnabled(nrAntenna != AntennaType.NR_PRX_ANT.getCode());
        nrDrxButton.setEnabled(nrAntenna != AntennaType.NR_DRX_ANT.getCode());
        nrPrxMimoButton.setEnabled(nrAntenna != AntennaType.NR_PRX_MIMO_ANT.getCode());
        nrDrxMimoButton.setEnabled(nrAntenna != AntennaType.NR_DRX_MIMO_ANT.getCode());
    }

    // Query simulated states: 1 head near, 2 5G wifi, 3 2.4G wifi, 6 bluetooth
    private void registerSensorCallbacks() {
        // Each state query uses its own what code, so the four replies can arrive in any order and
        // still reach the matching button pair.
        requestManager
                .getSimulateState(phoneIndex,
                        1,
                        handler.obtainMessage(2001));
        requestManager
                .getSimulateState(phoneIndex,
                        2,
                        handler.obtainMessage(2002));
        requestManager
                .getSimulateState(phoneIndex,
                        3,
                        handler.obtainMessage(2003));
        requestManager
                .getSimulateState(phoneIndex,
                        6,
                        handler.obtainMessage(2004));
    }

    /**
     * Antenna buttons only pick a reply code and an antenna code, then break out of the switch to
     * the shared setAntennaCommand call at the end. Every other case returns inside the switch,
     * and an unknown view id returns without sending anything.
     */
    @Override
    public void onClick(View view) {
        Message message;
        int sarTestState;
        String str;
        switch (view.getId()) {
            // The code is stored before the request is sent, so the 1003 reply can name the
            // antenna in its toast and updateQuavofenButtons can disable that button. For example,
            // pressing up stores the UP_ANT code, and a successful reply then leaves only the up
            // button disabled.
            case R.id.quavofen_fix_up:
                message = handler.obtainMessage(1003);
                sarTestState = AntennaType.UP_ANT.getCode();
                quavofenAntenna = sarTestState;
                break;
            case R.id.quavofen_fix_down:
                message = handler.obtainMessage(1003);
                sarTestState = AntennaType.DOWN_ANT.getCode();
                quavofenAntenna = sarTestState;
                break;
            case R.id.quavofen_fix_mimo_up:
                message = handler.obtainMessage(1003);
                sarTestState = AntennaType.MIMO_UP_ANT.getCode();
                quavofenAntenna = sarTestState;
                break;
            case R.id.quavofen_fix_mimo_down:
                message = handler.obtainMessage(1003);
                sarTestState = AntennaType.MIMO_DOWN_ANT.getCode();
                quavofenAntenna = sarTestState;
                break;
            // The NR cases store into nrAntenna and use reply code 1005, so their replies reach
            // the NR branch rather than the QuavoFen one.
            case R.id.nr_ant_prx:
                message = handler.obtainMessage(1005);
                sarTestState = AntennaType.NR_PRX_ANT.getCode();
                nrAntenna = sarTestState;
                break;
            case R.id.nr_ant_drx:
                message = handler.obtainMessage(1005);
                sarTestState = AntennaType.NR_DRX_ANT.getCode();
                nrAntenna = sarTestState;
                break;
            case R.id.nr_ant_prx_mimo:
                message = handler.obtainMessage(1005);
                sarTestState = AntennaType.NR_PRX_MIMO_ANT.getCode();
                nrAntenna = sarTestState;
                break;
            case R.id.nr_ant_drx_mimo:
                message = handler.obtainMessage(1005);
                sarTestState = AntennaType.NR_DRX_MIMO_ANT.getCode();
                nrAntenna = sarTestState;
                break;
            // Both simulate-state paths update the button pair right away instead of waiting for
            // the reply, so a double press cannot send the same state twice.
            case R.id.fake_near:
                message = handler.obtainMessage(1000);
                requestManager.setSimulateState(1,
                        true,
                        message);
                fakeFarButton.setEnabled(true);
                fakeNearButton.setEnabled(false);
                return;
            case R.id.fake_far:
                message = handler.obtainMessage(1000);
                requestManager.setSimulateState(1,
                        false,
                        message);
                fakeFarButton.setEnabled(false);
                fakeNearButton.setEnabled(true);
                return;
            case R.id.simulate_5g_wifi_on:
                message = handler.obtainMessage(1001);
                requestManager.setSimulateState(
                        2,
                        true,
                        message);
                wifi5OnButton.setEnabled(false);
                wifi5OffButton.setEnabled(true);
                return;
            case R.id.simulate_5g_wifi_off:
                message = handler.obtainMessage(1001);
                requestManager.setSimulateState(
                        2,
                        false,
                        message);
                wifi5OnButton.setEnabled(true);
                wifi5OffButton.setEnabled(false);
                return;
            case R.id.simulate_2p4g_wifi_on:
                message = handler.obtainMessage(1002);
                requestManager.setSimulateState(
                        3,
                        true,
                        message);
                wifi24OnButton.setEnabled(false);
                wifi24OffButton.setEnabled(true);
                return;
            case R.id.simulate_2p4g_wifi_off:
                message = handler.obtainMessage(1002);
                requestManager.setSimulateState(
                        3,
                        false,
                        message);
                wifi24OnButton.setEnabled(true);
                wifi24OffButton.setEnabled(false);
                return;
            case R.id.simulate_bluetooth_on:
                message = handler.obtainMessage(1014);
                requestManager.setSimulateState(
                        6,
                        true,
                        message);
                btOnButton.setEnabled(false);
                btOffButton.setEnabled(true);
                return;
            case R.id.simulate_bluetooth_off:
                message = handler.obtainMessage(1014);
                requestManager.setSimulateState(
                        6,
                        false,
                        message);
                btOnButton.setEnabled(true);
                btOffButton.setEnabled(false);
                return;
            // The button stays disabled until the 1012 or 1013 reply enables it again, so only one
            // mode request is pending at a time.
            case R.id.rtsar_mode_change:
                rtSarModeButton.setEnabled(false);
                log("onClick RTSAR mode change:" + rtSarStatic);
                if (!rtSarStatic) {
                    requestManager.setRtSarMode(phoneIndex,
                            2,
                            handler.obtainMessage(1013));
                    return;
                } else {
                    requestManager.setRtSarMode(phoneIndex,
                            0,
                            handler.obtainMessage(1012));
                    return;
                }
            case R.id.sar_sensor_test_bt:
                // The intent names the SimulateSarSensor component explicitly, so that activity is
                // started directly without intent resolution.
                Intent intent = new Intent("com.oplus.engineernetwork.rf.sartest.SimulateSarSensor");
                intent.setComponent(new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.sartest.SimulateSarSensor"));
                startActivity(intent);
                return;
            case R.id.sar_control_cmd:
                // Disabled here and enabled again only by the 1006 or 1007 reply, so two backoff
                // requests cannot overlap.
                evnoTorButton.setEnabled(false);
                log("onClick mSarStatusOpen:" + sarStatusOpen);
                if (!sarStatusOpen) {
                    requestManager.setSarBackoff(0,
                            handler.obtainMessage(1006));
                    return;
                } else {
                    requestManager.setSarBackoff(1,
                            handler.obtainMessage(1007));
                    return;
                }
            case R.id.dsi_state_set_bt:
                // A missing field, empty or whitespace-only text, and text that is not an int all
                // end in the same toast. Text such as "abc" or "99999999999", which overflows int,
                // makes parseInt throw NumberFormatException.
                if (dsiStateEdit == null || dsiStateEdit.getText() == null) {
                    str = "Please input the dsi state!";
                } else if (dsiStateEdit.getText().toString().equals("")
                        || dsiStateEdit.getText().toString().trim().equals("")) {
                    str = "Please input the dsi state!";
                } else {
                    try {
                        // The text is trimmed before parsing, so " 3 " sends 3, and a leading sign
                        // is accepted, so "-1" sends -1. The early return skips the toast when the
                        // request is sent.
                        requestManager.setDsiState(phoneIndex,
                                Integer.parseInt(dsiStateEdit.getText().toString().trim()),
                                handler.obtainMessage(1009));
                        return;
                    } catch (NumberFormatException e) {
                        str = "Please input the dsi state!";
                    }
                }
                Toast.makeText(NewSarTestActivity.this, str, Toast.LENGTH_SHORT).show();
                return;
            case R.id.dsi_state_get_bt:
                // The value arrives in the 1010 branch, which writes it into the edit text.
                requestManager.getDsiState(phoneIndex,
                        handler.obtainMessage(1010));
                return;
            default:
                return;
        }
        // Reached only from the eight antenna cases. The what code of message, 1003 or 1005,
        // decides which handler branch reads the reply and which antenna field it updates.
        requestManager
                .setAntennaCommand(phoneIndex,
                        9,
                        sarTestState,
                        message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sar_test);
        requestManager = new RadioSarController();
        TextView sensorState = (TextView) findViewById(R.id.sensor_state);
        quavoFenUpButton = (Button) findViewById(R.id.quavofen_fix_up);
        quavoFenDownButton = (Button) findViewById(R.id.quavofen_fix_down);
        quavoFenMimoUpButton = (Button) findViewById(R.id.quavofen_fix_mimo_up);
        quavoFenMimoDownButton = (Button) findViewById(R.id.quavofen_fix_mimo_down);
        nrPrxButton = (Button) findViewById(R.id.nr_ant_prx);
        nrDrxButton = (Button) findViewById(R.id.nr_ant_drx);
        nrPrxMimoButton = (Button) findViewById(R.id.nr_ant_prx_mimo);
        nrDrxMimoButton = (Button) findViewById(R.id.nr_ant_drx_mimo);
        fakeNearButton = (Button) findViewById(R.id.fake_near);
        fakeFarButton = (Button) findViewById(R.id.fake_far);
        wifi24OnButton = (Button) findViewById(R.id.simulate_2p4g_wifi_on);
        wifi24OffButton = (Button) findViewById(R.id.simulate_2p4g_wifi_off);
        wifi5OnButton = (Button) findViewById(R.id.simulate_5g_wifi_on);
        wifi5OffButton = (Button) findViewById(R.id.simulate_5g_wifi_off);
        btOnButton = (Button) findViewById(R.id.simulate_bluetooth_on);
        btOffButton = (Button) findViewById(R.id.simulate_bluetooth_off);
        rtSarModeButton = (Button) findViewById(R.id.rtsar_mode_change);
        sarSensorTestButton = (Button) findViewById(R.id.sar_sensor_test_bt);
        evnoTorButton = (Button) findViewById(R.id.sar_control_cmd);
        dsiSetButton = (Button) findViewById(R.id.dsi_state_set_bt);
        dsiGetButton = (Button) findViewById(R.id.dsi_state_get_bt);
        dsiStateEdit = (EditText) findViewById(R.id.dsi_state_et);
        quavoFenUpButton.setOnClickListener(this);
        quavoFenDownButton.setOnClickListener(this);
        quavoFenMimoUpButton.setOnClickListener(this);
        quavoFenMimoDownButton.setOnClickListener(this);
        nrPrxButton.setOnClickListener(this);
        nrDrxButton.setOnClickListener(this);
        nrPrxMimoButton.setOnClickListener(this);
        nrDrxMimoButton.setOnClickListener(this);
        fakeNearButton.setOnClickListener(this);
        fakeFarButton.setOnClickListener(this);
        wifi24OnButton.setOnClickListener(this);
        wifi24OffButton.setOnClickListener(this);
        wifi5OnButton.setOnClickListener(this);
        wifi5OffButton.setOnClickListener(this);
        btOnButton.setOnClickListener(this);
        btOffButton.setOnClickListener(this);
        rtSarModeButton.setOnClickListener(this);
        sarSensorTestButton.setOnClickListener(this);
        dsiSetButton.setOnClickListener(this);
        dsiGetButton.setOnClickListener(this);
        evnoTorButton.setOnClickListener(this);
        // Hidden buttons stay hidden even if updateNrButtons later enables them, because
        // visibility and enabled state are separate.
        if (!nrFeatureEnabled) {
            nrPrxButton.setVisibility(View.GONE);
            nrDrxButton.setVisibility(View.GONE);
            nrPrxMimoButton.setVisibility(View.GONE);
            nrDrxMimoButton.setVisibility(View.GONE);
        }
        // In duty-cycle mode the flag starts true and the label shows sar_duty_cycle_mode, so the
        // first click sends mode 0 rather than mode 2.
        if (SystemPropertyUtil
                .isSarDutyCycleMode()) {
            rtSarModeButton.setEnabled(true);
            rtSarStatic = true;
            rtSarModeButton.setText(getResources().getString(R.string.sar_duty_cycle_mode));
        }
        // Slot 0 is passed directly rather than phoneIndex, so this query does not depend on the
        // later onResume loop.
        requestManager.queryTestCard(0,
                handler.obtainMessage(1008));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        // With a phone count of 0 the loop does not run and phoneIndex keeps its previous value.
        int phoneCount = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount();
        // One query goes to each slot. Replies are handled after the loop ends, when phoneIndex
        // already holds the last slot, so any follow-up QuavoFen call targets that slot.
        for(int i = 0; i < phoneCount; i++) {
            phoneIndex = i;
            requestManager.queryTestCard(i, handler.obtainMessage(1008));
        }
        // Runs after the loop, so the four state queries all use the last slot. With two slots,
        // for example, all of them query slot 1.
        registerSensorCallbacks();
    }
}
