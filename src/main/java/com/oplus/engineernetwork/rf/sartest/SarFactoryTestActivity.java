/*
 * Runs a factory SAR test screen that first waits for the device to be held in set positions, then
 * runs numbered commands and shows each outcome as text and as a QR code. Accelerometer samples
 * drive a state machine, and commands from the bound audio command service are only acted on once
 * it reaches its end state; ids typed into the edit box run at any time. processSarCmd handles
 * synchronous commands directly and passes the others to the radio SAR controller, whose replies
 * come back to mHandler as the command id plus 2000. Every result goes through showResult, which
 * also wakes the screen, schedules dimming and schedules the duplicate-command reset.
 */
package com.oplus.engineernetwork.rf.sartest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.veldazo.BandCapService;
import app.veldazo.KeyEventInterceptor;

import sar.RadioSarController;

import util.QrCodeGenerator;
import util.SystemPropertyUtil;

import radio.util.AntennaType;
import radio.util.NetworkType;

import app.obnonor.IAudioCallback;
import app.obnonor.IAudioService;

import java.util.List;

/**
 * Acts as its own click and sensor listener. The sensor is registered without a handler and audio
 * callbacks are forwarded through mHandler, so the fields below are used from the main thread.
 */
public class SarFactoryTestActivity extends Activity implements View.OnClickListener, SensorEventListener {

    private static final String TAG = "SarFactoryTestActivity";
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG, null);

    static {
        // Queried once at class load; the result is not used.
        TelephonyManager.getDefault().getPhoneCount();
    }

    // Indexed by command id; reported after "OK:" / "NG:"
    private static final String[] commandNames = new String[]{
            "",
            "SetSIM1NR\\r\\n",//1
            "SetSIM1LTEWCDMAGSM\\r\\n",//2
            "SetSIM1ALL\\r\\n",//3
            "SetSIM2NR\\r\\n",//4
            "SetSIM2LTEWCDMAGSM\\r\\n",//5
            "SetSIM2ALL\\r\\n",//6
            "SetFlyModeOn\\r\\n",//7
            "SetFlyModeOff\\r\\n",//8
            "SetSimulateReceiverOn\\r\\n",//9
            "SetSimulateReceiverOff\\r\\n",//10
            "SetBackOffOn\\r\\n",//11
            "SetBackOffOff\\r\\n",//12
            "SetUpperANT\\r\\n",//13
            "SetLowerANT\\r\\n",//14
            "SwitchFlyMode\\r\\n",//15
            "SetLowerANTBackOffOn\\r\\n",//16
            "SetUpperANTBackOffOn\\r\\n",//17
            "Set5GPRXANT\\r\\n",//18
            "Set5GDRXANT\\r\\n",//19
            "Set5GPRXMIMOANT\\r\\n",//20
            "Set5GDRXMIMOANT\\r\\n",//21
            "GetBandCapInfo\\r\\n",//22
            "ExitTesting\\r\\n",//23
            "SetPMimoANT\\r\\n",//24
            "SetDMimoANT\\r\\n",//25
            "SetDsiMode\\r\\n", //26
            "GetDestDsi\\r\\n", //27
            "SetDynamicMode\\r\\n", //28
            "SetStaticMode\\r\\n", //29
            "GetDeviceInfo\\r\\n",//30
            "ConnectSarSensor\\r\\n",//31
            "DisconnectSarSensor\\r\\n",//32
            "SetSIM1WCDMA\\r\\n",//33
            "SetSIM1GSM\\r\\n",//34
            "SetSIM2WCDMA\\r\\n",//35
            "SetSIM2GSM\\r\\n",//36
            "GetBatteryInfo\\r\\n",//37
    };

    /**
     * Positioning stages in order: Z angle near 270 found, held 5 s, then X angle near 180 found,
     * held 5 s. Only WAITING_STATE_END lets audio commands through, and command 23 sets
     * WAITING_STATE_INIT again.
     */
    private enum WaitingState {
        WAITING_STATE_INIT,
        WAITING_STATE_HORIZONTAL_FOUND,
        WAITING_STATE_HORIZONTAL_STABLE,
        WAITING_STATE_FLAT_FOUND,
        WAITING_STATE_END
    }

    /**
     * Local message ids stay below 2000 or at 5000, so they cannot clash with radio replies, which
     * use 2009 to 2032 and 2116 to 2117.
     */
    private static final int MSG_HORIZONTAL_STABLE = 1001;
    private static final int MSG_HORIZONTAL_TIMEOUT = 1002;
    private static final int MSG_FLAT_STABLE = 1003;
    private static final int MSG_REPORT_CONDITION = 1011;
    private static final int MSG_RESET_LAST_CMD = 1012;
    private static final int MSG_CLEAR_RESULT = 1013;
    private static final int MSG_TURN_DOWN_BRIGHTNESS = 1021;
    private static final int MSG_BAND_CAP_READY = 1030;
    private static final int MSG_QUIT_DSI_MODE = 5000;

    // Replies of the radio SAR controller arrive as command id + this offset
    private static final int MSG_OFFSET_RADIO_SAR = 2000;

    /**
     * Each result, resume or end of positioning restarts this 3-minute dimming timer.
     */
    private static final int SCREEN_OFF_TIMEOUT_MS = 3 * 60 * 1000;
    /**
     * After a result is shown, the same command id is ignored as a duplicate for this long.
     */
    private static final int AUDIO_CMD_VALID_TIMEOUT_MS = 30 * 1000;
    /**
     * How long each positioning stage must be held before it advances; also the deadline for the
     * horizontal timeout.
     */
    private static final int STATE_STABLE_DELAY_MS = 5 * 1000;

    /**
     * Set only in onServiceConnected and cleared on unbind or disconnect; command 23 reports OK
     * only when it is null afterwards.
     */
    private IAudioService mAudioService;
    /**
     * onCommandStatus forwards the command id as arg1 of MSG_REPORT_CONDITION, so the id is
     * handled on the handler's thread; onCommandResult ignores its values.
     */
    private final IAudioCallback mAudioCallback = new IAudioCallback.DefaultCallback() {
        @Override
        public void onCommandResult(long timestamp, int status) {
        }

        @Override
        public void onCommandStatus(int msg) {
            Message audioMsg = mHandler.obtainMessage(MSG_REPORT_CONDITION);
            audioMsg.arg1 = msg;

            mHandler.sendMessage(audioMsg);
        }
    };

    private TextView mServiceStatusTv;
    private TextView mWaitingStateTv;
    private TextView mAngleXTv;
    private TextView mAngleZTv;
    private TextView mResultTv;
    private ImageView mQRCodeIv;
    private EditText mCmdIdEt;
    private Button mSetBt;
    private Switch mScreenOnSwitch;

    private BandCapService mBandCapService;
    private RadioSarController mRadioSarController;

    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private TelephonyManager mTelephonyManager;
    private PowerManager mPowerManager;
    private ContentResolver mContentResolver;
    /**
     * Latest angles from computeAngle, 0 to 359, or -1 when the sample does not define that angle;
     * -1 never falls in any band.
     */
    private int mAngleAxisX = -1;
    private int mAngleAxisZ = -1;
    private SarFactoryTestActivity.WaitingState mWaitingState =
            SarFactoryTestActivity.WaitingState.WAITING_STATE_INIT;
    private boolean mBoundService = false;
    /**
     * Holds -1 at start and 0 after the 30 s reset; processSarCmd drops both before comparing, so
     * neither matches a real command. Otherwise it is the id of the last shown result, which can
     * differ from the raw input: a DSI reply stores 26.
     */
    private int mLastCmd = -1;
    private boolean mLastResult = false;
    /**
     * Edge length of the QR bitmap in pixels; onCreate replaces this default.
     */
    private int mQRCodeSize = 480;
    /**
     * Set when MSG_BAND_CAP_READY reaches the handler; until then command 22 reports NG.
     */
    private boolean mBandCapReady = false;
    /**
     * While true, processSarCmd reads every input as a DSI value; only MSG_QUIT_DSI_MODE, posted
     * for input 44, clears it.
     */
    private boolean mIsDsiMode = false;
    /**
     * Last DSI value sent (input minus 2), used to build the SetDsi reply text.
     */
    private int mDsiValue = 0;
    /**
     * Screen-always-on switch state; while true, turnDownBrightness does nothing.
     */
    private boolean mIsScreenOnFlag = false;

    /**
     * Callbacks for the audio command service bound in bindAudioService; both refresh the status
     * label.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logMessage("onServiceConnected name = " + name.toString());
            mAudioService = IAudioService.Stub.asInterface(service);
            // This flag stays false unless both the callback registration and the monitoring
            // start (isEnabled) succeed.
            mBoundService = false;

            try {
                // bind and register for server callback
                if (mAudioService != null) {
                    mAudioService.registerCallback(mAudioCallback);
                    mAudioService.isEnabled();
                    mBoundService = true;
                } else {
                    Log.e(TAG, "onServiceConnected: Fail to get AudioCommandService");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            mServiceStatusTv.setText(Boolean.toString(mBoundService));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logMessage("onServiceDisconnected name = " + name.toString());
            mAudioService = null;
            mBoundService = false;

            mServiceStatusTv.setText(Boolean.toString(mBoundService));
        }
    };

    /**
     * Created on the activity's thread, so radio replies, delayed timers and forwarded audio
     * commands all run here one at a time.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logMessage("handleMessage what:" + msg.what);

            Bundle bundle = null;

            switch (msg.what) {
                // Comes back through the message handed to BandCapService in
                // requestBandCapability.
                case MSG_BAND_CAP_READY:
                    Log.i(TAG, "Get band capability ready");
                    mBandCapReady = true;
                    break;
                case MSG_TURN_DOWN_BRIGHTNESS:
                    turnDownBrightness();
                    break;
                // Fires 5 s after the Z angle entered the horizontal band, unless handleAngle
                // removed it because the device moved away.
                case MSG_HORIZONTAL_STABLE:
                    setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_HORIZONTAL_STABLE);
                    break;
                case MSG_HORIZONTAL_TIMEOUT:
                    // not turned flat in time, start over again
                    setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_INIT);
                    break;
                // Fires 5 s after the X angle entered the flat band; the side effects of reaching
                // END run on the next sensor sample in handleAngle.
                case MSG_FLAT_STABLE:
                    setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_END);
                    break;
                // Audio commands that arrive before positioning ends are dropped, not queued.
                case MSG_REPORT_CONDITION:
                    if (mWaitingState != SarFactoryTestActivity.WaitingState.WAITING_STATE_END) {
                        break;
                    }

                    SarFactoryTestActivity.this.processSarCmd(msg.arg1);
                    break;
                // Zero is rejected by processSarCmd just like the initial -1, so after this any
                // command id is accepted again.
                case MSG_RESET_LAST_CMD:
                    mLastCmd = 0;
                    break;
                case MSG_CLEAR_RESULT:
                    showResult("");
                    break;
                // Reported under id 63, so an input of 63 within the next 30 s is dropped as a
                // duplicate.
                case MSG_QUIT_DSI_MODE:
                    mIsDsiMode = false;
                    SarFactoryTestActivity.this.processNamedResult(63, "QuitDsiMode", 1);
                    break;
                // First step of SwitchFlyMode: arg1 tells whether setAirplaneMode(true) returned
                // true 100 ms earlier. A 0 reports NG for 15 and does not leave airplane mode.
                case 15 + MSG_OFFSET_RADIO_SAR:
                    if (msg.arg1 == 1) {
                        // airplane mode entered, now leave it again (command 115)
                        processSarCmd(msg.what - MSG_OFFSET_RADIO_SAR + 100);
                        break;
                    }
                    processResult(msg.what - MSG_OFFSET_RADIO_SAR, 0);
                    break;
                // Antenna step of commands 16 and 17: a result of 0 in the bundle is success. A
                // missing bundle or any other value reports NG under 16 or 17 and ends the chain.
                case 16 + MSG_OFFSET_RADIO_SAR:
                case 17 + MSG_OFFSET_RADIO_SAR:
                    bundle = msg.getData();
                    if (bundle == null || bundle.getInt("result") != 0) {
                        processResult(msg.what - MSG_OFFSET_RADIO_SAR, 0);
                        break;
                    }
                    // antenna set, continue with the back off (commands 116 / 117)
                    processSarCmd(msg.what - MSG_OFFSET_RADIO_SAR + 100);
                    break;
                // Back-off step of the chain; the outcome is reported under the first id. Example:
                // 2116 - 2000 - 100 = 16, so the text names SetLowerANTBackOffOn.
                case 116 + MSG_OFFSET_RADIO_SAR:
                case 117 + MSG_OFFSET_RADIO_SAR:
                    bundle = msg.getData();
                    if (bundle == null || bundle.getInt("result") != 0) {
                        processResult(msg.what - MSG_OFFSET_RADIO_SAR - 100, 0);
                        break;
                    }
                    processResult(msg.what - MSG_OFFSET_RADIO_SAR - 100, 1);
                    break;
                // Single-step radio commands: result 0 in the bundle reports OK, anything else or
                // no bundle reports NG, under what minus 2000. Example: 2013 reports under 13.
                case 9 + MSG_OFFSET_RADIO_SAR:
                case 10 + MSG_OFFSET_RADIO_SAR:
                case 11 + MSG_OFFSET_RADIO_SAR:
                case 12 + MSG_OFFSET_RADIO_SAR:
                case 13 + MSG_OFFSET_RADIO_SAR:
                case 14 + MSG_OFFSET_RADIO_SAR:
                case 18 + MSG_OFFSET_RADIO_SAR:
                case 19 + MSG_OFFSET_RADIO_SAR:
                case 20 + MSG_OFFSET_RADIO_SAR:
                case 21 + MSG_OFFSET_RADIO_SAR:
                case 24 + MSG_OFFSET_RADIO_SAR:
                case 25 + MSG_OFFSET_RADIO_SAR:
                case 28 + MSG_OFFSET_RADIO_SAR:
                case 29 + MSG_OFFSET_RADIO_SAR:
                case 31 + MSG_OFFSET_RADIO_SAR:
                case 32 + MSG_OFFSET_RADIO_SAR:
                    bundle = msg.getData();
                    if (bundle != null && bundle.getInt("result") == 0) {
                        processResult(msg.what - MSG_OFFSET_RADIO_SAR, 1);
                        break;
                    }
                    processResult(msg.what - MSG_OFFSET_RADIO_SAR, 0);
                    break;
                // With no bundle nothing is shown and mLastCmd keeps its old value. On success the
                // DSI read back is appended to the name, e.g. 5 gives OK:GetDestDsi5 and a line
                // break.
                case 27 + MSG_OFFSET_RADIO_SAR:
                    bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt("result") == 0) {
                        int dsi = bundle.getInt("keyInt");
                        processNamedResult(msg.what - MSG_OFFSET_RADIO_SAR,
                                "GetDestDsi" + dsi, 1);
                    } else {
                        processNamedResult(msg.what - MSG_OFFSET_RADIO_SAR,
                                "GetDestDsi", 0);
                    }
                    break;
                // Reply to a DSI value sent by processSetSarDsiCmd; reported under id 26 with the
                // value stored in mDsiValue, and with no bundle nothing is shown.
                case 26 + MSG_OFFSET_RADIO_SAR:
                    bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt("result") == 0) {
                        processNamedResult(msg.what - MSG_OFFSET_RADIO_SAR,
                                "SetDsi" + mDsiValue, 1);
                    } else {
                        processNamedResult(msg.what - MSG_OFFSET_RADIO_SAR,
                                "SetDsi" + mDsiValue, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Discards its argument, so no logMessage call produces output.
     */
    private void logMessage(String str) {
    }

    /**
     * Turns one accelerometer sample into the X and Z angles and moves the positioning state
     * machine. Entry bands are ±5 degrees and the bands that keep a found state are ±16, so small
     * wobble after entry does not reset the stage.
     */
    private void handleAngle(float x, float y, float z) {

        // The X angle uses the y/z plane, and the Z angle rotates the axes so it uses the x/y
        // plane. Example: x=9.8, y=0, z=0 gives a Z angle of 270 and an X angle of -1.
        mAngleAxisX = this.computeAngle(x, y, z);
        mAngleAxisZ = this.computeAngle(z, x, y);

        mAngleXTv.setText(String.valueOf(mAngleAxisX));
        mAngleZTv.setText(String.valueOf(mAngleAxisZ));

        switch (mWaitingState) {
            // Entering 265..275 starts the 5 s hold timer.
            case WAITING_STATE_INIT:
                if (mAngleAxisZ >= 270 - 5 && mAngleAxisZ <= 270 + 5) {
                    setWaitingState(SarFactoryTestActivity.WaitingState
                            .WAITING_STATE_HORIZONTAL_FOUND);
                    mHandler.sendEmptyMessageDelayed(MSG_HORIZONTAL_STABLE,
                            STATE_STABLE_DELAY_MS);
                }
                break;
            // Leaving 254..286 cancels the hold timer, so MSG_HORIZONTAL_STABLE never fires after
            // an unsteady hold.
            case WAITING_STATE_HORIZONTAL_FOUND:
                if (mAngleAxisZ >= 270 - 16 && mAngleAxisZ <= 270 + 16) {
                    break;
                }
                mHandler.removeMessages(MSG_HORIZONTAL_STABLE);
                setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_INIT);
                break;
            // MSG_HORIZONTAL_TIMEOUT is posted only here, so a fall back to INIT needs at least
            // one later sample with Z in 265..275. Each such sample pushes the deadline another 5
            // s out.
            case WAITING_STATE_HORIZONTAL_STABLE:
                if (mAngleAxisX >= 180 - 5 && mAngleAxisX <= 180 + 5) {
                    mHandler.removeMessages(MSG_HORIZONTAL_TIMEOUT);
                    setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_FLAT_FOUND);
                    mHandler.sendEmptyMessageDelayed(MSG_FLAT_STABLE,
                            STATE_STABLE_DELAY_MS);
                } else if (mAngleAxisZ >= 270 - 5 && mAngleAxisZ <= 270 + 5) {
                    // re-post timeout message
                    mHandler.removeMessages(MSG_HORIZONTAL_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_HORIZONTAL_TIMEOUT,
                            STATE_STABLE_DELAY_MS);
                }
                break;
            // Leaving 164..196 before MSG_FLAT_STABLE fires cancels it and starts again from INIT.
            case WAITING_STATE_FLAT_FOUND:
                if (mAngleAxisX >= 180 - 16 && mAngleAxisX <= 180 + 16) {
                    break;
                }
                mHandler.removeMessages(MSG_FLAT_STABLE);
                setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_INIT);
                break;
            // Runs on the first sample after END is reached. The sensor is then unregistered, so
            // this normally runs once; it does the same steps as command 63.
            case WAITING_STATE_END:
                unregisterSensor();
                powerOnScreen();
                setAirplaneMode(false);
                mHandler.removeMessages(MSG_TURN_DOWN_BRIGHTNESS);
                mHandler.sendEmptyMessageDelayed(MSG_TURN_DOWN_BRIGHTNESS, SCREEN_OFF_TIMEOUT_MS);
                break;
            default:
                Log.e(TAG, "onAngleChanged: unknown WaitingState=" + mWaitingState);
        }
        logMessage("onAngleChanged: mAngleAxisX=" + mAngleAxisX + ", mAngleAxisZ=" +
                mAngleAxisZ + ", mWaitingState=" + mWaitingState);

    }

    /**
     * Unless the always-on switch is set, writes 0 to screen_brightness_mode and lowers this
     * window's brightness to 25 of 255.
     */
    private void turnDownBrightness() {
        if (mIsScreenOnFlag){
            return;
        }
        logMessage("Turn down the brightness");
        ContentResolver cr = this.mContentResolver;
        if (cr == null) {
            Log.e("SarFactoryTestActivity", "mContentResolver is null!");
        } else {
            try {
                // If the setting is missing, SettingNotFoundException skips the window brightness
                // change too.
                if (Settings.System.getInt(cr, "screen_brightness_mode") != 0) {
                    Settings.System.putInt(this.mContentResolver, "screen_brightness_mode", 0);
                }

                this.setScreenBrightness(25);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Undoes turnDownBrightness: wakes the screen if it is off, sets this window to 125 of 255 and
     * writes 1 to screen_brightness_mode.
     */
    private void powerOnScreen() {
        logMessage("powerOnScreen");
        if (mPowerManager != null && !mPowerManager.isScreenOn()) {
            long now = SystemClock.uptimeMillis();
            mPowerManager.wakeUp(now, 2, PowerManager.wakeReasonToString(2));
        }

        if (mContentResolver == null) {
            Log.e("SarFactoryTestActivity", "mContentResolver is null!");
        } else {
            try {
                // Window brightness is set before the setting is read, so it still applies if the
                // setting is missing.
                this.setScreenBrightness(125);
                if (Settings.System.getInt(mContentResolver,
                        "screen_brightness_mode")
                        != 1) {
                    Settings.System.putInt(this.mContentResolver, "screen_brightness_mode", 1);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Turns off Wi-Fi and the hotspot, then enters airplane mode. Each step runs even if an
     * earlier one fails; failures only show a toast and a log line.
     */
    private void resetNetworkState() {
        WifiManager wm = (WifiManager) this.getSystemService(WIFI_SERVICE);
        if (wm != null) {
            // setWifiEnabled is called only when Wi-Fi is on, so a radio that is already off is
            // not reported as a failure.
            if (wm.isWifiEnabled() && !wm.setWifiEnabled(false)) {
                Toast.makeText(this, "Disable WIFI Failed!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Disable WIFI Failed!");
            }

            if (!wm.stopSoftAp()) {
                Toast.makeText(this, "Disable Hotspot Failed!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Disable Hotspot Failed!");
            }
        } else {
            Log.e(TAG, "Get WifiManager Failed!");
        }

        if (!this.setAirplaneMode(true)) {
            Toast.makeText(this, "Enter AirPlane Mode Failed!", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Enter AirPlane Mode Failed!");
        }

    }

    /**
     * Result with no extra text; 1 means OK and any other value NG.
     */
    private void processResult(int cmd, int result) {
        processResultWithPadding(cmd, result, null);
    }

    /**
     * Records cmd and outcome for the duplicate check, then shows OK: or NG: and the commandNames
     * entry; cmd must be 1 to 37 or the array lookup throws. The entries end in the four literal
     * characters \r\n, while padding is joined with a real line break. Example: cmd 37, result 1,
     * padding " BatteryLev=80" shows OK:GetBatteryInfo\r\n, a line break, then BatteryLev=80.
     */
    private void processResultWithPadding(int cmd, int result, String padding) {
        Log.d(TAG, "processResult: cmd=" + cmd + " result=" + result
                + " padding=" + padding);
        mLastCmd = cmd;
        mLastResult = result == 1;
        String msg = mLastResult ? "OK:" : "NG:";
        msg += commandNames[cmd];
        if (padding != null) {
            msg += "\r\n" + padding;
        }
        showResult(msg);
    }

    /**
     * Like processResultWithPadding, but the caller builds the text and a real line break ends it;
     * used where the text carries a value, such as DSI results.
     */
    private void processNamedResult(int cmd, String  name, int result) {
        Log.d(TAG, "processResult: cmd=" + name + " result=" + result);
        mLastCmd = cmd;
        mLastResult = result == 1;
        String msg = mLastResult ? "OK:" : "NG:";
        msg += name;
        msg +=  "\r\n";
        showResult(msg);
    }

    /**
     * Runs one command id. Order matters: 0 and -1 are dropped, then a repeat of mLastCmd, then
     * DSI mode takes any other input, then 63 and the switch run. Synchronous commands report at
     * once; radio commands report when the controller's reply reaches mHandler. Ids 115 to 117 are
     * second steps of chains started by 15 to 17.
     */
    private void processSarCmd(int cmd) {
        String result = null;
        int ret = 0;

        if (cmd == -1 || cmd == 0) {
            return;
        }
        // mLastCmd changes only when a result is shown, so a command still waiting for its radio
        // reply can be sent again. Example: 13 reported at t=0 is ignored if it comes again at
        // t=10 s but runs after the 30 s reset.
        if (cmd == mLastCmd) {
            logMessage("Duplicated cmd=" + cmd);
            return;
        }
        Log.d(TAG, "processSarCmd: cmd=" + cmd);

        // In DSI mode even 63 and the normal ids are read as DSI values; only input 44 leaves it.
        if (mIsDsiMode) {
            //set dsi process
            Log.d(TAG, "process on SetDsiMode");
            processSetSarDsiCmd(cmd);
            return;
        }

        // The same steps as the END branch of handleAngle, but at once and without the positioning
        // stages. No result is shown, so mLastCmd is not set to 63.
        if (cmd == 63) {
            // ends the positioning wait
            setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_END);
            unregisterSensor();
            powerOnScreen();
            setAirplaneMode(false);
            mHandler.removeMessages(MSG_TURN_DOWN_BRIGHTNESS);
            mHandler.sendEmptyMessageDelayed(MSG_TURN_DOWN_BRIGHTNESS, SCREEN_OFF_TIMEOUT_MS);
            return;
        }

        // Command ids index commandNames; network modes are preferred network type codes
        switch (cmd) {
            case 1:
                // Commands 1 to 3, 33 and 34 use the subscription of slot 0, and 4 to 6, 35 and 36
                // that of slot 1; a slot with no subscription passes -1.
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(0), 23) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(0)));
                processResult(1, ret);
                break;
            case 2:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(0), 9) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(0)));

                processResult(2, ret);
                break;
            case 3:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(0), 24) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(0)));
                processResult(3, ret);
                break;
            case 4:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(1), 23) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(1)));
                processResult(4, ret);
                break;
            case 5:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(1), 9) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(1)));
                processResult(5, ret);
                break;
            case 6:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(1), 24) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(1)));
                processResult(6, ret);
                break;
            case 7:
                // setAirplaneMode returns true after writing the setting and sending the
                // broadcast, so this reports OK.
                ret = setAirplaneMode(true) ? 1 : 0;
                processResult(7, ret);
                break;
            case 8:
                ret = setAirplaneMode(false) ? 1 : 0;
                processResult(8, ret);
                break;
            case 9:
                // Each Message passed to the controller targets mHandler with what set to the id
                // plus 2000, which matches a reply case in handleMessage.
                Message simulateOnMsg = mHandler.obtainMessage(9 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setSimulateReceiver(1, true, simulateOnMsg);
                break;
            case 10:
                Message simulateOffMsg = mHandler.obtainMessage(10 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setSimulateReceiver(1, false, simulateOffMsg);
                break;
            case 11:
                Message boOnMsg = mHandler.obtainMessage(11 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setBackOff(0, boOnMsg);
                break;
            case 12:
                Message boOffMsg = mHandler.obtainMessage(12 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setBackOff(1, boOffMsg);
                break;
            case 13:
                Message aOnMsg = mHandler.obtainMessage(13 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.UP_ANT.getCode(), aOnMsg);
                break;
            case 14:
                Message aOffMsg = mHandler.obtainMessage(14 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.DOWN_ANT.getCode(), aOffMsg);
                break;
            // Turns airplane mode on now and posts the outcome 100 ms later. The handler then
            // sends 115 to turn it off and report SwitchFlyMode.
            case 15:
                Message sfMsg = mHandler.obtainMessage(15 + MSG_OFFSET_RADIO_SAR);
                sfMsg.arg1 = setAirplaneMode(true) ? 1 : 0;

                mHandler.sendMessageDelayed(sfMsg, 100);

                break;
            // First step of SetLowerANTBackOffOn; a successful reply leads to 116.
            case 16:
                Message uaMsg = mHandler.obtainMessage(16 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.DOWN_ANT.getCode(), uaMsg);
                break;
            // First step of SetUpperANTBackOffOn; a successful reply leads to 117.
            case 17:
                Message ubMsg = mHandler.obtainMessage(17 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.UP_ANT.getCode(), ubMsg);
                break;
            case 18:
                Message PRxMsg = mHandler.obtainMessage(18 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.NR_PRX_ANT.getCode(), PRxMsg);
                break;
            case 19:
                Message DRxMsg = mHandler.obtainMessage(19 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.NR_DRX_ANT.getCode(), DRxMsg);
                break;
            case 20:
                Message PRxLteDRxNrMsg = mHandler.obtainMessage(20 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.NR_PRX_MIMO_ANT.getCode(), PRxLteDRxNrMsg);
                break;
            case 21:
                Message PRxNrDRxLteNrMsg = mHandler.obtainMessage(21 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.NR_DRX_MIMO_ANT.getCode(), PRxNrDRxLteNrMsg);
                break;
            // Reports NG until the band capability is ready.
            case 22:
                showBandCapInfo();
                break;
            // Returns to INIT without registering the sensor again, so positioning does not
            // restart. Then unbinds the audio service and enters airplane mode.
            case 23:
                setWaitingState(SarFactoryTestActivity.WaitingState.WAITING_STATE_INIT);
                unbindAudioService();
                boolean airplaneOn = setAirplaneMode(true);
                if (mAudioService == null && airplaneOn) {
                    processResult(23, 1);
                    break;
                }
                processResult(23, 0);
                break;
            case 24:
                Message dualMinUpMsg = mHandler.obtainMessage(24 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.MIMO_UP_ANT.getCode(), dualMinUpMsg);
                break;
            case 25:
                Message dualDownMsg = mHandler.obtainMessage(25 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setAntenna(0, 0, AntennaType.MIMO_DOWN_ANT.getCode(), dualDownMsg);
                break;
            // From here on each input is a DSI value until 44 is sent.
            case 26:
                mIsDsiMode = true;
                processNamedResult(26, "SetDsiMode", 1);
                break;
            case 27:
                Message getDsiMsg = mHandler.obtainMessage(27 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.getDestDsi(getSubId(0), getDsiMsg);
                break;
            case 28:
                Message setDyMsg = mHandler.obtainMessage(28 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setSarMode(getSubId(0), 0, setDyMsg);
                break;
            case 29:
                Message setStMsg = mHandler.obtainMessage(29 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setSarMode(getSubId(0), 2, setStMsg);
                break;
            // Synchronous: the signal text and battery level follow a line break.
            case 30:
                result = getDeviceInfo();
                processResultWithPadding(30, 1, result);
                break;
            case 31:
                Message csMsg = mHandler.obtainMessage(31 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.connectSarSensor(-1, csMsg);
                return;
            case 32:
                Message discsMsg = mHandler.obtainMessage(32 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.disconnectSarSensor(-1, discsMsg);
                return;
            case 33:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(0), 2) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(0)));

                processResult(33, ret);
                break;
            case 34:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(0), 1) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(0)));

                processResult(34, ret);
                break;
            case 35:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(1), 2) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(1)));

                processResult(35, ret);
                break;
            case 36:
                ret = mTelephonyManager.setPreferredNetworkType(getSubId(1), 1) ? 1 : 0;
                Log.i(TAG, "processSarCmd: cmd=" + cmd + "; ret=" + (ret != 0) + "; currMode=" +
                        mTelephonyManager.getPreferredNetworkType(getSubId(1)));

                processResult(36, ret);
                break;
            case 37:
                result = getBatteryInfo();
                processResultWithPadding(37, 1, result);
                break;
            // The outcome is reported under 15, so the text reads SwitchFlyMode and mLastCmd
            // becomes 15, not 115.
            case 115:
                // second step of SwitchFlyMode
                ret = setAirplaneMode(false) ? 1 : 0;
                processResult(15, ret);
                break;
            // Reached only from the reply to 16; success and failure are both reported as 16 by
            // the 2116 case.
            case 116:
                Message lowerBoMsg = mHandler.obtainMessage(116 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setBackOff(0, lowerBoMsg);
                break;
            // Reached only from the reply to 17; reported as 17 by the 2117 case.
            case 117:
                Message upperBoMsg = mHandler.obtainMessage(117 + MSG_OFFSET_RADIO_SAR);
                mRadioSarController.setBackOff(0, upperBoMsg);
                break;
            // Any id not listed is only logged and leaves mLastCmd unchanged.
            default:
                Log.e(TAG, "UNKNOWN CMD " + cmd);
                break;
        }
    }

    /**
     * Maps a DSI-mode input to a DSI value: 1 to 42 send input minus 2, so 1 gives -1 and 42 gives
     * 40. Input 44 leaves DSI mode through MSG_QUIT_DSI_MODE; 43 and everything else is only
     * logged. Example: input 12 stores mDsiValue 10 and a successful reply shows OK:SetDsi10.
     */
    private void processSetSarDsiCmd(int cmd) {
        if (cmd < 43 && cmd > 0) {
            mDsiValue = cmd - 2;
            Message dsiMsg = mHandler.obtainMessage(26 + MSG_OFFSET_RADIO_SAR);
            mRadioSarController.setDsi(0, mDsiValue, dsiMsg);
        } else if (cmd == 44)  {
            Message dsiMsg = mHandler.obtainMessage(MSG_QUIT_DSI_MODE);
            mHandler.sendMessage(dsiMsg);
        } else {
            Log.d(TAG, "processSetSarDsiCmd Invalid DSI Value");
        }
    }

    /**
     * Marks the service bound before binding, so the label and keep-screen-on flag cover a pending
     * bind; onServiceConnected sets the final value later. Binding is skipped when an interface is
     * already held.
     */
    private void bindAudioService() {
        mBoundService = true;
        if (mAudioService == null) {
            Intent intent = new Intent();
            intent.setClassName("com.oplus.engineermode",
                    "com.oplus.engineermode.audiocommand.monitor.AudioCommandMonitorService");

            // Binds by explicit component; false means the system did not bind, and the flag is
            // reset.
            boolean result = this.bindService(intent,
                    mConnection,
                    BIND_AUTO_CREATE);
            Log.i(TAG, "bind result = " + result);
            if (!result) {
                mBoundService = false;
            }
        }

        mServiceStatusTv.setText(Boolean.toString(mBoundService));

        // Keeps the screen on only when the bind call succeeded; unbindAudioService clears the
        // flag.
        if (mBoundService) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Writes the global airplane-mode setting and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the
     * new state. Returns true once both calls complete; it has no failure value of its own.
     */
    private boolean setAirplaneMode(boolean on) {
        Settings.Global.putInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON,
                on ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", on);
        this.sendBroadcast(intent);
        return true;
    }

    /**
     * Overrides only this window's brightness; 0 to 255 maps to 0.0 to 1.0, so 25 gives about
     * 0.098 and 125 about 0.49.
     */
    private void setScreenBrightness(int screenBrightness) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            float fvalue = screenBrightness;
            lp.screenBrightness = fvalue / 255.0F;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the state and its label only on a change, so repeating the same state logs nothing.
     */
    private void setWaitingState(SarFactoryTestActivity.WaitingState state) {
        if (state != this.mWaitingState) {
            Log.d(TAG, "setWaitingState: mAngleAxisX=" + mAngleAxisX + ", mAngleAxisZ=" + mAngleAxisZ +
                    ", currWaitingState=" + state);
            mWaitingState = state;
            this.mWaitingStateTv.setText(String.valueOf(state));
        }

    }

    /**
     * Writes one line per NetworkType except UNKNOWN as NAME:value; plus a line break, with the
     * 64-bit band value in 16 hex digits. toUpperCase also turns the prefix into 0X, so 255
     * becomes 0X00000000000000FF.
     */
    private void showBandCapInfo() {
        logMessage("showBandCapInfo enter");

        StringBuilder sb = new StringBuilder();
        if (mBandCapReady) {
            for (NetworkType type : NetworkType.values()) {
                if (type == NetworkType.UNKNOWN) {
                    continue;
                }

                long v = mBandCapService.getBandFrequency(type);
                Log.i(TAG, "append " + type.toString() + ":"
                        + String.format("0x%016x", v).toUpperCase());
                sb.append(type.toString());
                sb.append(":");
                sb.append(String.format("0x%016x", v).toUpperCase());
                sb.append(";\r\n");
            }
            processResultWithPadding(22, 1, sb.toString());
        } else {
            processResult(22, 0);
        }
    }

    /**
     * Empty text clears the label and image; any other text is encoded into a square QR bitmap
     * mQRCodeSize wide. Either way the screen is woken, dimming is rescheduled and a duplicate
     * reset is queued, so the startup serial number display starts both timers too.
     */
    private void showResult(String result) {
        Bitmap qrCode = null;
        if (!result.isEmpty()) {
            qrCode = QrCodeGenerator.generate(result, mQRCodeSize, mQRCodeSize);
            mResultTv.setText(result);
            mQRCodeIv.setImageBitmap(qrCode);
        } else {
            mResultTv.setText("");
            mQRCodeIv.setImageBitmap(qrCode);
        }

        powerOnScreen();
        // Dim the screen after 3 min
        mHandler.removeMessages(MSG_TURN_DOWN_BRIGHTNESS);
        mHandler.sendEmptyMessageDelayed(MSG_TURN_DOWN_BRIGHTNESS, SCREEN_OFF_TIMEOUT_MS);

        // Forget the last command after 30 seconds so it may be repeated
        mHandler.sendEmptyMessageDelayed(MSG_RESET_LAST_CMD,
                AUDIO_CMD_VALID_TIMEOUT_MS);
    }

    /**
     * Clears the callback and calls isActive before unbinding; mAudioService is set to null even
     * if those calls throw. The keep-screen-on flag is cleared whether or not a service was held.
     */
    private void unbindAudioService() {
        if (mAudioService != null) {
            try {
                // unbind and unregister for server callback
                mAudioService.registerCallback(null);
                mAudioService.isActive();
                mBoundService = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            unbindService(mConnection);
            mAudioService = null;
        }

        mServiceStatusTv.setText(Boolean.toString(mBoundService));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Setting the sensor to null marks it unregistered, so repeat calls do nothing and
     * registerSensor can register it again.
     */
    private void unregisterSensor() {
        if (mAccelerometerSensor != null) {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
            mAccelerometerSensor = null;
        }
    }

    /**
     * Returns the angle in degrees, 0 to 359, of the gravity vector in the plane of y and z, or -1
     * when x is more than twice that plane's magnitude; 57.295776 converts radians to degrees.
     * Example: x=0, y=0, z=-9.8 gives atan2(-9.8, -0.0) = -90, and 90 - (-90) = 180.
     */
    private int computeAngle(float x, float y, float z) {
        int result;
        // Only meaningful when the y/z plane carries enough of the gravity vector
        if ((y * y + z * z) * 4.0f >= x * x) {
            result = Math.round((float) Math.atan2(z, -y) * 57.295776f);

            // Java's % keeps the sign, so negative values are shifted up: -90 becomes 270.
            result = (90 - result) % 360;
            if (result < 0) {
                result += 360;
            }
        } else {
            result = -1;
        }

        return result;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sample values are passed in x, y, z order; other sensor types are only logged.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.handleAngle(event.values[SensorManager.DATA_X], event.values[SensorManager.DATA_Y],
                    event.values[SensorManager.DATA_Z]);
        } else {
            Log.e(TAG, "onSensorChanged: unexpected type=" + sensor.getType());
        }
    }

    /**
     * Handles the Set button and the screen-always-on switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmd_id_set_bt:
                // Typed ids go through processSarCmd like audio commands but do not wait for
                // positioning to end.
                if (mCmdIdEt != null && mCmdIdEt.getText() != null &&
                        !mCmdIdEt.getText().toString().equals("")
                        && !mCmdIdEt.getText().toString().trim().equals("")) {
                    // Surrounding whitespace is trimmed. Text that is not a number shows a toast.
                    int cmd;
                    try {
                        cmd = Integer.parseInt(mCmdIdEt.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(this,"Please input CMD ID!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    processSarCmd(cmd);
                } else {
                    Toast.makeText(this,"Please input CMD ID!", Toast.LENGTH_SHORT).show();
                }
                break;
            // Toggles the flag: on wakes the screen, off schedules dimming in 3 min. Timers posted
            // while the flag is on still fire, but turnDownBrightness ignores them.
            case R.id.screen_always_on:
                if (mIsScreenOnFlag == false) {
                    mIsScreenOnFlag = true;
                    powerOnScreen();
                } else {
                    mIsScreenOnFlag = false;
                    // Dim the screen after 3 min
                    mHandler.sendEmptyMessageDelayed(MSG_TURN_DOWN_BRIGHTNESS, SCREEN_OFF_TIMEOUT_MS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Views must be found before showResult and bindAudioService write to them. After that the
     * serial number is shown, band capability is requested, the network is reset, the sensor is
     * registered and the audio service is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBandCapService = BandCapService.getInstance(this);
        mRadioSarController = new RadioSarController();

        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

        mTelephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);

        mContentResolver = this.getContentResolver();

        // 75% of the SAR_QRCODE dimension, rounded; e.g. 640 px gives 480.
        mQRCodeSize = (int) Math.round(this.getResources().getDimensionPixelOffset(R.dimen.SAR_QRCODE) * 0.75);
        this.logMessage("mQRCodeSize = " + this.mQRCodeSize);

        mWaitingState = SarFactoryTestActivity.WaitingState.WAITING_STATE_INIT;
        mBoundService = false;
        mLastCmd = -1;
        mLastResult = false;

        setContentView(R.layout.activity_sar_factory_test);

        // bind controls
        mServiceStatusTv = findViewById(R.id.audio_service_status_tv);
        mWaitingStateTv = findViewById(R.id.waiting_state_tv);
        mAngleXTv = findViewById(R.id.angle_x_tv);
        mAngleZTv = findViewById(R.id.angle_z_tv);
        mQRCodeIv = findViewById(R.id.sar_test_qrcode);
        mResultTv = findViewById(R.id.result_tv);
        mCmdIdEt = findViewById(R.id.cmd_id_et);
        mSetBt = findViewById(R.id.cmd_id_set_bt);
        mSetBt.setOnClickListener(this);

        mScreenOnSwitch = findViewById(R.id.screen_always_on);
        mScreenOnSwitch.setOnClickListener(this);

        // update initial values
        mServiceStatusTv.setText(Boolean.toString(mBoundService));
        mWaitingStateTv.setText(String.valueOf(mWaitingState));
        // The serial number is the first text and QR code shown; this also starts the dimming and
        // reset timers.
        showResult(SystemPropertyUtil.getSerialNumber());

        // check its readiness as soon as possible
        requestBandCapability();

        // initialize for operation
        resetNetworkState();
        registerSensor();
        bindAudioService();
    }

    /**
     * Leaves the airplane mode that resetNetworkState turned on; Wi-Fi and the hotspot are not
     * turned back on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        logMessage("onDestroy");

        unregisterSensor();
        unbindAudioService();
        setAirplaneMode(false);
    }

    /**
     * The key interceptor is active only while the activity is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        logMessage("onPause");
        mKeyEventInterceptor.unregisterInterceptor();
    }

    /**
     * Resuming also restarts the 3-minute dimming timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logMessage("onResume");
        mKeyEventInterceptor.registerInterceptor(55);

        // Dim the screen after 3 min
        mHandler.removeMessages(MSG_TURN_DOWN_BRIGHTNESS);
        mHandler.sendEmptyMessageDelayed(MSG_TURN_DOWN_BRIGHTNESS, SCREEN_OFF_TIMEOUT_MS);
    }

    /**
     * Does nothing once positioning has ended, when there is no SensorManager, or when already
     * registered; samples go to handleAngle at the normal delay rate.
     */
    private void registerSensor() {
        if (mWaitingState == WaitingState.WAITING_STATE_END) {
            return;
        }

        if (mSensorManager == null) {
            Log.e(TAG, "registerSensor: missing SensorManager");
            return;
        }

        if (mAccelerometerSensor != null) {
            return;
        }

        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mAccelerometerSensor != null) {
            mSensorManager.registerListener(this, mAccelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.e(TAG, "registerSensor: Fail tio get AccelerometerSensor");
        }
    }

    /**
     * Hands BandCapService a message that targets mHandler as MSG_BAND_CAP_READY; mBandCapReady
     * turns true when the handler receives it.
     */
    private void requestBandCapability() {
        Message getBandCapMsg = mHandler.obtainMessage(MSG_BAND_CAP_READY);
        mBandCapService.dispatchMessage(getBandCapMsg);
    }

    /**
     * Returns text such as " BatteryLev=80" with a leading space; command 37 puts it after a line
     * break.
     */
    private String getBatteryInfo() {
        int batteryState = getBatteryLevel();

        String strBatteryRet = " BatteryLev=" + batteryState;

        Log.d(TAG, "getBatteryInfo: " + batteryState);

        return strBatteryRet;
    }

    /**
     * BATTERY_PROPERTY_CAPACITY is the remaining charge in percent.
     */
    private int getBatteryLevel() {
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        int battery_state = batteryManager
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Log.d(TAG, "getBatteryLevel state:" + battery_state);
        return battery_state;
    }

    /**
     * Returns the first cell entry's text after its last ':' and before "rsrq", plus the overall
     * level. Returns null when there is no entry or any step throws, including when "rsrq" is
     * absent and indexOf gives -1. Example: "Lte: rssi=-60 rsrp=-90 rsrq=-10" at level 3 gives "
     * rssi=-60 rsrp=-90  level=3".
     */
    private String getSignalInfo(){
        if (mTelephonyManager != null) {
            try {
                int state = mTelephonyManager.getSignalStrength().getLevel();
                Log.d(TAG, "signalStrengthsChanged state:" + state);
                // Get the first signal strength from the list
                List<CellSignalStrength> cellSignalStrengths =
                        mTelephonyManager.getSignalStrength().getCellSignalStrengths();
                if (cellSignalStrengths != null && !cellSignalStrengths.isEmpty()) {
                    // The loop returns on its first entry, so only the first cell is read.
                    for (CellSignalStrength cellSignalStrength : cellSignalStrengths) {
                        String signal = cellSignalStrength.toString();
                        // keep the value text between the last ':' and "rsrq"
                        signal = signal.substring(0, signal.indexOf("rsrq"));
                        signal = signal.substring(signal.lastIndexOf(":") + 1);
                        signal += " level=" + String.valueOf(state);
                        Log.d(TAG, "signalStrengthsChanged:" + signal);
                        return signal;
                    }
                }
            } catch (Exception e) {
                // do nothing, return null
            }
        }
        return null;
    }

    /**
     * Uses a fixed placeholder when no signal text is available; in both cases the battery level
     * is appended, e.g. " BatteryLev=80".
     */
    private String getDeviceInfo() {

        int batteryState = getBatteryLevel();
        String strRet = "CellSignalStrength: rssi=null rsrp=null level = null";

        // Get the signal strength
        String signal = getSignalInfo();
        if(signal != null){
            strRet = signal;
        }
        strRet += " BatteryLev=" + batteryState;
        Log.d(TAG, "getDeviceInfo: " +strRet);
        return strRet;
    }

    /**
     * Returns the first subscription id for the SIM slot, or -1 when the slot has none.
     */
    private int getSubId(int slotId) {
        int id = -1;
        int[] subId = SubscriptionManager.getSubId(slotId);
        if (subId != null && subId.length >= 1) {
            id = subId[0];
        }
        return id;
    }
}
