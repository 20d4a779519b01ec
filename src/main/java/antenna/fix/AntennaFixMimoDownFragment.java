/*
 * Shows the status for the num-3 antenna screen, and only sends its requests when RF bit 5 is set.
 * When the bit is set, onActivityCreated registers telephonyCallback and sends two event-5005
 * requests (status 24 and 23, num 3) on slot 0. Each 5005 reply then triggers an event-5015 query,
 * and each good 5015 reply updates garlaTix and schedules another query after 1000 ms. When the
 * bit is clear, no request is sent and garlaTix holds a fixed unsupported message. In both cases a
 * 500 ms main-thread loop copies garlaTix into the TextView until onDestroy unregisters the
 * callback and removes the loop.
 */
package antenna.fix;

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

import androidx.fragment.app.Fragment;

import garlatix.BandConfigUtil;
import app.engineer.telephony.OplusTelephonyManager2;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

public class AntennaFixMimoDownFragment extends Fragment {
    /**
     * Static and final, so it is read once when the class is initialised and shared by every
     * instance.
     */
    private static final boolean supportsFourWay = BandConfigUtil.isRfBitSet(5);
    private static final boolean supportsThreeWay = BandConfigUtil.isRfBitSet(4);

    /**
     * Never reassigned here, so all requests target slot 0.
     */
    private int slotId = 0;
    private TextView statusView;
    private Context context;
    private OplusTelephonyManager2 serviceClient;
    /**
     * Holds either the latest 5015 result or the unsupported message; starts empty, so the view is
     * blank until one of those is written.
     */
    private String garlaTix = "";
    /**
     * On the main looper; message 17 issues the next 5015 query, so each good reply leads to
     * exactly one follow-up query about one second later.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            Log.d("AntennaTestFixAntMimoDown", "handleMessage:" + msg.what);
            if (msg.what == 17) {
                Bundle data = new Bundle();
                data.putInt("rat", 0);
                serviceClient.requestForTelephonyEvent(slotId, 5015, data);
            }
        }
    };

    /**
     * handleMessage does nothing because this handler only receives the posted Runnable, which
     * runs without passing through handleMessage.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
        }
    };

    /**
     * Refreshes the view every 500 ms so values written to garlaTix on the binder thread reach the
     * UI from the main thread.
     */
    Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
            // Re-posting keeps the refresh going until onDestroy calls removeCallbacks.
            timerHandler.postDelayed(updateTimerThread, 500);
        }
    };


    // 5005: FTM test mode was set, 5015: antenna state result
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            Log.d("OplusTestFixAntMimoDownFragment", "onTelephonyEventReport slotId:" +
                    slotId + ",eventId:" + eventId + ",data:" + data);
            if (data != null) {
                switch (eventId) {
                    case 5005:
                        int[] setMsg = data.getIntArray("result");
                        Log.d("OplusTestFixAntMimoDownFragment", "onTelephonyEventReport setMsg:" +
                                (setMsg != null ? setMsg.length : ""));
                        Bundle queryData = new Bundle();
                        queryData.putInt("rat", 0);
                        // The qualified slotId is used because the callback parameter shadows the
                        // field. Every 5005 reply starts a query whatever its result array holds,
                        // so the two 5005 requests may run two query chains side by side.
                        serviceClient.requestForTelephonyEvent(AntennaFixMimoDownFragment.this.slotId, 5015, queryData);
                        break;

                    case 5015:
                        String gpioMsg = data.getString("result");
                        boolean exception = data.getBoolean("exception");
                        Log.d("AntennaTestFixAntMimoDown", "onTelephonyEventReport garlaTix:" + gpioMsg + ",exception:" + exception);
                        // An exception reply leaves garlaTix unchanged and schedules no further
                        // query.
                        if (!exception) {
                            garlaTix = gpioMsg;
                            retryHandler.sendEmptyMessageDelayed(17, 1000);
                        }
                        break;
                    default:
                        Log.d("OplusTestFixAntMimoDownFragment", " callback onTelephonyEventReport invalid event id!");
                        break;
                }
            }
        }
    };

    private void refreshStatus() {
        // Needs statusView from onCreateView and the main thread, which the timer loop provides.
        statusView.setText(garlaTix);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AntennaTestFixAntMimoDown", "onDestroy");
        // After this the service has no callback to deliver to, and the next line ends the display
        // loop.
        serviceClient.unregisterCallback(telephonyCallback);
        timerHandler.removeCallbacks(updateTimerThread);
    }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        serviceClient = OplusTelephonyManager2.getInstance(context);
        // Registered before any request is sent, so replies to the following requests have a
        // listener.
        serviceClient.registerCallback(context.getPackageName(), telephonyCallback);
        // Only this flag is checked here; when it is false no 5005 request goes out, so no 5015
        // chain ever starts.
        if (supportsFourWay) {
            Bundle params3R = new Bundle();
            params3R.putInt("status", 24);
            // num is 3 on this screen; the two requests differ only in status, 24 then 23.
            params3R.putInt("num", 3);
            serviceClient.requestForTelephonyEvent(slotId, 5005, params3R);
            Bundle params4R = new Bundle();
            params4R.putInt("status", 23);
            params4R.putInt("num", 3);
            serviceClient.requestForTelephonyEvent(slotId, 5005, params4R);
        }else {
            // With no requests sent nothing overwrites this text, so the display loop keeps
            // showing it.
            garlaTix = "No Support 4-Way Antenna";
        }
        // Start ant monitor task
        timerHandler.postDelayed(updateTimerThread, 500);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Saved for onActivityCreated, which runs later and needs the service instance and package
        // name.
        this.context = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(com.oplus.engineernetwork.R.layout.activity_antenna_fix_mimo_down, container, false);
        // Kept so the timer loop can write garlaTix into it.
        statusView = (TextView) fragmentView.findViewById(com.oplus.engineernetwork.R.id.mimo_down_tv);
        return fragmentView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
