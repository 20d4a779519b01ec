/*
 * Runs the same steps as the down-antenna screen, with its own layout and the fixed antenna value
 * ANT_MIMO_DOWN (3). onActivityCreated sends the SAR requests and the antenna request. A
 * successful set reply starts a quavofen state read on slot 0. Each valid state sets the text and
 * schedules the next read 1000 ms later, while updateRunnable copies the text into the view every
 * 500 ms. onDestroy sets destroyed and clears both loops.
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

import garlatix.BandConfigUtil;
import app.radio.info.QuavofenStateInfo;
import app.radio.info.TxRxInfo;

public class AntMimoDownFragment extends Fragment implements AntennaInfoListener {

    static {
        // This runs once, when the class loads, before any instance exists. It sets RF
        // feature bit 5 (four-way antenna) for the whole process.
        BandConfigUtil.enableRfBit(5);
    }

    private AntennaTestFixHelper helper;
    /**
     * Once true, state replies are ignored and no further read is scheduled.
     */
    private boolean destroyed;
    private TextView statusView;
    /**
     * Shared by the handler and updateRunnable, both on the main thread; it stays empty until a
     * valid state arrives.
     */
    private String statusText = "";
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            showStatusText();
            // Keeps reposting every 500 ms until onDestroy removes it.
            handler.postDelayed(updateRunnable,DELAY_TIME);
        }
    };

    private void showStatusText(){
        statusView.setText(statusText);
    }

    /**
     * Main-looper handler for the set reply from the radio, the state callbacks from the helper
     * and this fragment's own read timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
           logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_INIT_ANT_STATE:
                    QuavofenStateInfo info = (QuavofenStateInfo) msg.obj;
                    // Checked first so a reply queued before onDestroy cannot restart polling.
                    if (destroyed) {
                        return;
                    }
                    // An empty array drops the reply; because only this branch schedules reads,
                    // polling stops there.
                    if (info == null ||
                            info.rat.length <= 0 ||
                            info.sub.length <= 0 ||
                            info.position.length <= 0){
                        return;
                    }
                    // Only the first entry of each array is shown; for example rat {6}, sub {0}
                    // and position {3} give "6 0 3".
                    statusText = info.rat[0] + " " + info.sub[0] + " " + info.position[0];
                    // A 1000 ms gap between reads; EVENT_SET_RADIO_BLOCK_DONE then starts the next
                    // one.
                    handler.sendEmptyMessageDelayed(EVENT_SET_RADIO_BLOCK_DONE, 1000);
                    break;
                case EVENT_SET_RADIO_BLOCK_DONE:
                    helper.requestAntennaTest(0, 0);
                    break;
                case EVENT_SET_ANT_DONE:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        logDebug("handleMessage bundle is null!");
                        return;
                    }
                    // getInt gives 0 for a missing key, so a reply with no result is treated as
                    // success.
                    int result = bundle.getInt("result");
                    if (result != 0) {
                        return;
                    }
                    // Initial read after the antenna is set; on a non-zero result none is made and
                    // the text stays empty.
                    helper.requestAntennaTest(0, 0);
                    break;
            }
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
        // attachToRoot is false; the fragment manager adds the view to container.
        View view =  inflater.inflate(R.layout.activity_antenna_fix_mimo_down, container, false);
        statusView = view.findViewById(R.id.mimo_down_tv);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
        destroyed = true;
        // Clearing queued events and the runnable ends both loops; destroyed catches replies
        // posted later.
        handler.removeMessages(EVENT_INIT_ANT_STATE);
        handler.removeMessages(EVENT_SET_RADIO_BLOCK_DONE);
        handler.removeMessages(EVENT_SET_ANT_DONE);
        handler.removeCallbacks(updateRunnable);
    }

    private static void logDebug(String msg) {
        Log.d("TestFixAntMimoDownFragment", msg);
    }

    @Override
    public void onTxRxInfo(int type, TxRxInfo info) {

    }




    @Override
    public void onQuavofenState(QuavofenStateInfo info) {
        // Routes the helper's callback through handleMessage so the destroyed check applies to it.
        Message msg = handler.obtainMessage(EVENT_INIT_ANT_STATE);
        msg.obj = info;
        handler.sendMessage(msg);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after onCreateView, so statusView is set before the runnable first fires.
        helper = new AntennaTestFixHelper(this);
        // The antenna request's reply is handled by this fragment as EVENT_SET_ANT_DONE.
        Message msgAntSet = handler.obtainMessage(EVENT_SET_ANT_DONE);
        helper.requestBypassSar();
        helper.startSarBackClose();
        // Slot 0, mode 5, antenna value 3.
        helper.sendAntennaRequest(0, ANT_MODE, ANT_MIMO_DOWN, msgAntSet);
        handler.postDelayed(updateRunnable,DELAY_TIME);
    }

    private static final long DELAY_TIME = 500L;
    private static final int EVENT_BASE = 1000;
    private static final int EVENT_SET_ANT_DONE = EVENT_BASE;
    private static final int EVENT_INIT_ANT_STATE = EVENT_BASE + 1;
    private static final int EVENT_SET_RADIO_BLOCK_DONE = EVENT_BASE + 2;
    private static final int ANT_MODE = 5;
    private static final int ANT_MIMO_DOWN = 3;
}
