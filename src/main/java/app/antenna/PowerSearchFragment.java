package app.antenna;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oplus.engineernetwork.R;

import networksearch.RadioController;

/**
 * CMCC OTA evaluation: fixes the antenna that the host's "AntPosition" extra names ("Button" the
 * bottom one, "TOP" the top one), then turns the radio off and on and times how long the search
 * takes until the phone is in service. Here the antenna is fixed through the STS manager.
 */
public class PowerSearchFragment extends Fragment implements RadioController.ServiceStateListener {
    static final String TAG = "CmccEvaluationOTA";
    /** Antenna positions of the fix request. */
    static final int ANT_TOP = 0;
    static final int ANT_BOTTOM = 1;
    private static final int EVENT_FIX_ANTENNA = 1010;

    RadioController radioController;
    private TextView statusView;
    private Chronometer chronometer;
    private boolean radioOff;
    private boolean searching;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_FIX_ANTENNA) {
                Bundle data = msg.getData();
                // Only a "result" of 0 counts as fixed. A missing Bundle or key reads as -1, which
                // is a failure.
                onAntennaFixed(data != null && data.getInt("result", -1) == 0);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        radioController = new RadioController(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cmcc_evaluation, container, false);
        TextView positionView = view.findViewById(R.id.cmcc_position);
        statusView = view.findViewById(R.id.cmcc_status);
        chronometer = view.findViewById(R.id.cmcc_chronometer);
        // Any other value, null included, shows the position as unknown and starts neither the fix
        // nor the search.
        String position = requireActivity().getIntent().getStringExtra("AntPosition");
        if ("Button".equals(position) || "TOP".equals(position)) {
            boolean bottom = "Button".equals(position);
            positionView.setText(bottom ? R.string.cmcc_ant_bottom : R.string.cmcc_ant_top);
            statusView.setText(R.string.cmcc_ant_fixing);
            fixAntenna(bottom ? ANT_BOTTOM : ANT_TOP);
        } else {
            positionView.setText(R.string.cmcc_ant_unknown);
        }
        return view;
    }

    /** Asks for the antenna at position; the reply comes to onAntennaFixed. */
    void fixAntenna(int position) {
        radioController.sendThreeArgCommand(0, 0, position, handler.obtainMessage(EVENT_FIX_ANTENNA));
    }

    /** With the antenna fixed, turns the radio off; the service state then drives the search. */
    void onAntennaFixed(boolean fixed) {
        Log.d(TAG, "onAntennaFixed " + fixed);
        // Without a view there is no status to show, so the search is not started.
        if (statusView == null) {
            return;
        }
        if (!fixed) {
            statusView.setText(R.string.cmcc_ant_fix_failed);
            statusView.setTextColor(Color.RED);
            return;
        }
        statusView.setText(R.string.cmcc_searching);
        // The listener is set before listening starts, so the first service state change reaches
        // onServiceStateChanged.
        radioController.setListener(this);
        radioController.startListening();
        // true turns the radio off, as in AirplaneModeController. onServiceStateChanged turns it
        // back on with false.
        radioController.setRadioPower(true);
    }

    /**
     * Power off or out of service after the radio went off: turns it back on and starts the
     * clock. In service while searching: stops it.
     */
    @Override
    public void onServiceStateChanged(ServiceState state) {
        int s = state.getState();
        Log.d(TAG, "onServiceStateChanged " + s);
        // radioOff lets this branch run once. A later power-off or out-of-service state neither
        // restarts the radio nor resets the clock.
        if ((s == ServiceState.STATE_POWER_OFF || s == ServiceState.STATE_OUT_OF_SERVICE) && !radioOff) {
            radioOff = true;
            searching = true;
            radioController.setRadioPower(false);
            // The clock counts from the moment the radio is turned back on.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        } else if (s == ServiceState.STATE_IN_SERVICE && searching) {
            searching = false;
            chronometer.stop();
            statusView.setText(R.string.cmcc_in_service);
            statusView.setTextColor(Color.GREEN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        radioController.stopListening();
        // Sent on every destroy, whether the search finished or not.
        RadioController.sendNextIntentBroadcast(requireContext());
    }
}
