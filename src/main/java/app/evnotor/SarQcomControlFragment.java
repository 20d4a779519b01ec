/*
 * Lets a user switch a back-off mode and a sensor on or off through a telephony manager, and shows
 * each outcome as a toast and as button states. onAttach stores the context that onCreate needs to
 * get the manager and register the callback; onDestroy unregisters it. Clicks only send requests,
 * and nothing changes locally until the callback receives the matching report. The callback then
 * moves to the main thread, records the result in a global setting or through BandConfigUtil, and
 * re-runs updateButtonStates. Those two stores are the shared state that onResume and every
 * handled report read to decide which button of each pair is enabled.
 */
package app.evnotor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import garlatix.BandConfigUtil;
import app.engineer.telephony.OplusTelephonyManager2;
import util.FeatureFlags;

public class SarQcomControlFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreate, so the manager lookup, settings access and
     * toasts can all rely on it.
     */
    private Context context;
    private Button disableButton;
    private Button enableButton;
    /**
     * Obtained in onCreate and used both to send requests and to unregister the callback in
     * onDestroy.
     */
    private OplusTelephonyManager2 engineerService;
    private Button sensorDisableButton;
    private Button sensorEnableButton;

    /**
     * A setting value of 0 enables disableButton and greys enableButton, 1 does the reverse, and
     * any other value greys both. The sensor pair follows bit 0: when it is set only
     * sensorDisableButton is enabled, when clear only sensorEnableButton. Without sensor support
     * the sensor buttons keep their layout state.
     */
    private void updateButtonStates() {
        int sar_state_value = Settings.Global.getInt(this.context.getContentResolver(), "oplus_sar_state", 0);
        this.disableButton.setEnabled(sar_state_value == 0);
        this.enableButton.setEnabled(1 == sar_state_value);
        if (FeatureFlags.isSensorSupported(this.context)) {
            this.sensorDisableButton.setEnabled(BandConfigUtil.isRfBitSet(0));
            this.sensorEnableButton.setEnabled(!BandConfigUtil.isRfBitSet(0));
        }
    }

    private void showToast(String message) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context.getApplicationContext(), message, 0).show();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so reports stop reaching this fragment once it
        // is destroyed.
        this.engineerService.unregisterCallback(this.telephonyCallback);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Re-reads the stored state on every resume, so changes made while the fragment was hidden
        // are shown.
        updateButtonStates();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Bundle data = new Bundle();
        // Each case fills a fresh Bundle and sends it with slot 0. The reply arrives later in the
        // callback carrying the same module string, which is how the callback tells the requests
        // apart.
        switch (v.getId()) {
            case R.id.button_disable:
                data.putInt("status", 4);
                data.putInt("num", 1);
                // On a successful report for "bypass_sarback" the callback stores 1, which greys
                // this button and enables the other.
                data.putString("module", "bypass_sarback");
                this.engineerService.requestForTelephonyEvent(0, 5005, data);
                return;
            case R.id.button_enable:
                data.putInt("status", 4);
                data.putInt("num", 0);
                data.putString("module", "enable_sarback");
                this.engineerService.requestForTelephonyEvent(0, 5005, data);
                return;
            case R.id.button_sar_sensor_disable:
                // Uses the same bit check that enables this button, so a request is sent only from
                // the state the button implies; otherwise the click does nothing.
                if (BandConfigUtil.isRfBitSet(0)) {
                    data.putInt("cmd", 2);
                    data.putInt("count", 1);
                    // The single data byte is the requested value: 0 here and 1 in the enable
                    // case.
                    data.putByte("data0", (byte) 0);
                    data.putInt("datalen", 1);
                    data.putString("module", "disable");
                    this.engineerService.requestForTelephonyEvent(0, 2004, data);
                    return;
                }
                return;
            case R.id.button_sar_sensor_enable:
                if (!BandConfigUtil.isRfBitSet(0)) {
                    data.putInt("cmd", 2);
                    data.putInt("count", 1);
                    data.putByte("data0", (byte) 1);
                    data.putInt("datalen", 1);
                    data.putString("module", "enable");
                    this.engineerService.requestForTelephonyEvent(0, 2004, data);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback field is initialized when the fragment is constructed, so it is already
        // non-null when registered here.
        OplusTelephonyManager2 oplusTelephonyManager2 = OplusTelephonyManager2.getInstance(this.context);
        this.engineerService = oplusTelephonyManager2;
        oplusTelephonyManager2.registerCallback(this.context.getPackageName(), this.telephonyCallback);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sar_control, container, false);
        // The buttons are looked up and wired only when both the inflated view and the context
        // exist.
        if (!(view == null || this.context == null)) {
            this.disableButton = (Button) view.findViewById(R.id.button_disable);
            this.enableButton = (Button) view.findViewById(R.id.button_enable);
            this.sensorDisableButton = (Button) view.findViewById(R.id.button_sar_sensor_disable);
            this.sensorEnableButton = (Button) view.findViewById(R.id.button_sar_sensor_enable);
            this.disableButton.setOnClickListener(this);
            this.enableButton.setOnClickListener(this);
            this.sensorDisableButton.setOnClickListener(this);
            this.sensorEnableButton.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Handles reports for events 2004 and 5005, logs any other event id, and ignores reports with
     * null data.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override // com.android.internal.telephony.IOplusTelephonyExtCallback
        public void onTelephonyEventReport(final int slotId, final int eventId, final Bundle data) {
            // A report on a binder thread is handed to the main thread, which owns the buttons.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The posted lambda calls this same method again; that call passes the looper
                // check and runs the body once.
                new Handler(Looper.getMainLooper()).post(() -> onTelephonyEventReport(slotId, eventId, data));
                return;
            }
            Log.d("EvnoTorFragmentForQCOM", "onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + data);
            if (data != null) {
                switch (eventId) {
                    case 2004:
                        boolean hasException = data.getBoolean("exception");
                        byte[] oemByte = data.getByteArray("result");
                        String oemModule = data.getString("module");
                        Object obj = "";
                        Log.d("EvnoTorFragmentForQCOM", "onTelephonyEventReport hasException:" + hasException + ",oemModule:" + oemModule + ",oemByte:" + (oemByte != null ? Integer.valueOf(oemByte.length) : obj));
                        // An exception flag or a missing or empty result counts as failure.
                        // Returning here skips updateButtonStates, so the buttons keep their
                        // state.
                        if (hasException || oemByte == null || oemByte.length <= 0) {
                            Toast.makeText(context.getApplicationContext(), "Failure!", 0).show();
                            return;
                        }
                        String msg = "Succeed!";
                        if ("disable".equals(oemModule)) {
                            // Only a first result byte of 1 updates the bit; any other value gives
                            // "Failure!" but still refreshes the buttons. A module matching
                            // neither name shows "Succeed!" without touching the bit.
                            if (1 == oemByte[0]) {
                                BandConfigUtil.disableRfBit(0);
                            } else {
                                msg = "Failure!";
                            }
                        } else if ("enable".equals(oemModule)) {
                            if (1 == oemByte[0]) {
                                BandConfigUtil.enableRfBit(0);
                            } else {
                                msg = "Failure!";
                            }
                        }
                        showToast(msg);
                        updateButtonStates();
                        return;
                    case 5005:
                        // The result array is only logged; the outcome of this event depends only
                        // on the exception flag.
                        int[] gpioState = data.getIntArray("result");
                        boolean gpioHasException = data.getBoolean("exception");
                        String module = data.getString("module");
                        Log.d("EvnoTorFragmentForQCOM", "onTelephonyEventReport setGpioMsg:" + (gpioState != null ? Integer.valueOf(gpioState.length) : "") + ",module:" + module + ",gpioHasException:" + gpioHasException);
                        if (gpioHasException) {
                            Toast.makeText(context.getApplicationContext(), "Failure!", 0).show();
                            return;
                        }
                        // The module echoed from the request decides the stored value:
                        // "bypass_sarback" writes 1 and "enable_sarback" writes 0. Any other
                        // module leaves the setting unchanged but still shows success.
                        if ("bypass_sarback".equals(module)) {
                            Settings.Global.putInt(context.getContentResolver(), "oplus_sar_state", 1);
                        } else if ("enable_sarback".equals(module)) {
                            Settings.Global.putInt(context.getContentResolver(), "oplus_sar_state", 0);
                        }
                        showToast("Succeed!");
                        updateButtonStates();
                        return;
                    default:
                        Log.d("EvnoTorFragmentForQCOM", " callback onTelephonyEventReport invalid event id!");
                        return;
                }
            }
        }
    };
}
