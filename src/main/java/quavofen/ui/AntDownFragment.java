/*
 * Forces one antenna setting on SIM slot 0, then keeps reading the quavofen state and showing the
 * first rat, sub and position values. onActivityCreated builds an AntennaTestFixHelper with this
 * fragment as listener and fires the two SAR requests and the antenna request. A successful set
 * reply starts a read. Each valid state callback stores the text and schedules the next read 1000
 * ms later. A separate 500 ms runnable copies the latest text into the view. Both loops run on the
 * main looper and are cleared in onDestroy.
 */
package quavofen.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oplus.engineernetwork.R;

import app.radio.info.QuavofenStateInfo;
import app.radio.info.TxRxInfo;

/**
 * Forces the antenna into the lower position and keeps showing the latest quavofen state, re-reading
 * it about once a second.
 */
public class AntDownFragment extends Fragment implements AntennaInfoListener {

    /**
     * Layout, view id and antenna value come from the constructor, so a subclass can run this same
     * flow on another screen with another antenna value.
     */
    private final int layoutId;
    private final int statusViewId;
    private final int antenna;
    /**
     * Written by the handler and read by updateRunnable; both run on the main thread, so no
     * locking is used. It starts empty, so the view stays blank until a valid state arrives.
     */
    private String statusText = "";
    private AntennaTestFixHelper helper;
    /**
     * Set in onDestroy; a state reply handled afterwards is ignored, which keeps the 1000 ms read
     * loop from restarting.
     */
    private boolean destroyed;
    private TextView statusView;

    public AntDownFragment() {
        // Uses the down layout and ANT_DOWN (1); Fragment needs a public no-argument constructor
        // so the system can recreate it.
        this(R.layout.activity_antenna_fix_down, R.id.ant_down_tv, ANT_DOWN);
    }

    /** A fragment of layoutId showing the state in statusViewId, forcing the antenna value. */
    protected AntDownFragment(int layoutId, int statusViewId, int antenna) {
        this.layoutId = layoutId;
        this.statusViewId = statusViewId;
        this.antenna = antenna;
    }

    private void showStatusText(){
        statusView.setText(statusText);
    }


    /**
     * Bound to the main looper, so the three events below are handled on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
           logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_SET_RADIO_BLOCK_DONE:
                    // Fires 1000 ms after a state was shown and reads it again for slot 0 with rat
                    // type 0.
                    helper.requestAntennaTest(0, 0);
                    break;
                case EVENT_INIT_ANT_STATE:
                    QuavofenStateInfo info = (QuavofenStateInfo) msg.obj;
                    // Checked before the array tests so a late reply neither updates the text nor
                    // schedules another read.
                    if (destroyed) {
                        return;
                    }
                    // Any empty array drops the reply, and since only a shown state schedules the
                    // next read, polling stops here.
                    if (info == null ||
                            info.rat.length <= 0 ||
                            info.sub.length <= 0 ||
                            info.position.length <= 0){
                        return;
                    }
                    // Only index 0 of each array is shown; for example rat {5, 2}, sub {0, 1} and
                    // position {1, 0} give "5 0 1".
                    statusText = info.rat[0] + " " + info.sub[0] + " " + info.position[0];
                    handler.sendEmptyMessageDelayed(EVENT_SET_RADIO_BLOCK_DONE,1000);
                    break;
                case EVENT_SET_ANT_DONE:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                       logDebug("handleMessage bundle is null!");
                        return;
                    }
                    // Bundle.getInt returns 0 when the key is absent, so a reply without a result
                    // counts as success.
                    int result = bundle.getInt("result");
                    if (result != 0) {
                        return;
                    }
                    // First read after the antenna is set; from here the 1000 ms cycle in
                    // EVENT_INIT_ANT_STATE takes over. A non-zero result above starts no read and
                    // leaves the text empty.
                    helper.requestAntennaTest(0, 0);
                    break;
            }
        }
    };


    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            showStatusText();
            // Reposts itself every DELAY_TIME until onDestroy removes it.
            handler.postDelayed(updateRunnable,DELAY_TIME);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(layoutId, container, false);
        statusView = view.findViewById(statusViewId);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
        destroyed = true;
        // Clearing queued events and the runnable ends both loops; the destroyed flag covers a
        // reply that the helper posts after this point.
        handler.removeMessages(EVENT_SET_ANT_DONE);
        handler.removeMessages(EVENT_INIT_ANT_STATE);
        handler.removeMessages(EVENT_SET_RADIO_BLOCK_DONE);
        handler.removeCallbacks(updateRunnable);
    }

    private static void logDebug(String msg) {
        Log.d("TestFixAntDownFragment", msg);
    }

    @Override
    public void onTxRxInfo(int type, TxRxInfo info) {

    }


    @Override
    public void onQuavofenState(QuavofenStateInfo info) {
        // Passes the info through this fragment's handler so the destroyed check and the
        // rescheduling stay in handleMessage.
        Message msg = handler.obtainMessage(EVENT_INIT_ANT_STATE);
        msg.obj = info;
        handler.sendMessage(msg);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView, so statusView is already set when updateRunnable first
        // runs.
        helper = new AntennaTestFixHelper(this);
        // The reply to the antenna request comes straight to this fragment's handler as
        // EVENT_SET_ANT_DONE, not to the helper.
        Message msgAntSet = handler.obtainMessage(EVENT_SET_ANT_DONE);
        helper.requestBypassSar();
        helper.startSarBackClose();
        // Slot 0, mode ANT_MODE (5) and the antenna value given to the constructor.
        helper.sendAntennaRequest(0, ANT_MODE, antenna, msgAntSet);
        handler.postDelayed(updateRunnable,DELAY_TIME);
    }

    /**
     * Display refresh interval; the state reads use a separate 1000 ms delay.
     */
    private static final long DELAY_TIME = 500L;
    private static final int EVENT_BASE = 1000;
    private static final int EVENT_SET_ANT_DONE = EVENT_BASE;
    private static final int EVENT_INIT_ANT_STATE = EVENT_BASE + 1;
    private static final int EVENT_SET_RADIO_BLOCK_DONE = EVENT_BASE + 2;
    private static final int ANT_MODE = 5;
    private static final int ANT_DOWN = 1;
}
