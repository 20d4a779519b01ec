/*
 * Shows the status for the num-2 antenna screen, and sends its requests when either RF bit 4 or RF
 * bit 5 is set. In that case onActivityCreated registers telephonyCallback and sends two
 * event-5005 requests (status 24 and 23, num 2) on slot 0. Each 5005 reply triggers an event-5015
 * query, and each 5015 reply without the exception flag stores its text in garlaTix and queues
 * another query 1000 ms later through retryHandler. With neither bit set, garlaTix holds a fixed
 * unsupported message instead. A 500 ms loop on the main looper copies garlaTix into the TextView
 * until onDestroy removes it and unregisters the callback.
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

public class AntennaFixMimoUpFragment extends Fragment {
    /**
     * Both flags are static finals, read once at class initialisation and shared across instances.
     */
    private static final boolean supportsFourWay = BandConfigUtil.isRfBitSet(5);
    private static final boolean supportsThreeWay = BandConfigUtil.isRfBitSet(4);
    /**
     * Never reassigned, so requests always target slot 0.
     */
    private int slotId = 0;
    private TextView statusView;
    private Context context;
    private OplusTelephonyManager2 serviceClient;
    /**
     * Written by the callback or by the unsupported branch and read by refreshStatus; empty until
     * one of them sets it.
     */
    private String garlaTix = "";
    /**
     * Main-looper handler whose message 17 sends the next 5015 query, closing the polling loop
     * started by a 5005 reply.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            Log.d("AntennaTestFixAntMimoUP", "handleMessage:" + msg.what);
            if (msg.what == 17) {
                Bundle data = new Bundle();
                data.putInt("rat", 0);
                serviceClient.requestForTelephonyEvent(slotId, 5015, data);
            }
        }
    };

    /**
     * The empty handleMessage is enough because only updateTimerThread is posted, and posted
     * Runnables bypass handleMessage.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
        }
    };

    /**
     * Pushes garlaTix to the view every 500 ms on the main looper; the binder callback never
     * touches the view directly.
     */
    Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
            // Each run schedules the next, so the loop continues until removeCallbacks in
            // onDestroy.
            timerHandler.postDelayed(updateTimerThread, 500);
        }
    };



    // 5005: FTM test mode was set, 5015: antenna state result
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            Log.d("OplusTestFixAntMimoUPFragment", "onTelephonyEventReport slotId:" +
                    slotId + ",eventId:" + eventId + ",data:" + data);
            if (data != null) {
                switch (eventId) {
                    case 5005:
                        int[] setMsg = data.getIntArray("result");
                        Log.d("OplusTestFixAntMimoUPFragment", "onTelephonyEventReport setMsg:" +
                                (setMsg != null ? setMsg.length : ""));
                        Bundle queryData = new Bundle();
                        queryData.putInt("rat", 0);
                        // The field is qualified because the callback parameter slotId hides it.
                        // Each 5005 reply starts a query whatever its result array holds, so the
                        // two requests can each start a chain.
                        serviceClient.requestForTelephonyEvent(AntennaFixMimoUpFragment.this.slotId, 5015, queryData);
                        break;

                    case 5015:
                        String gpioMsg = data.getString("result");
                        boolean exception = data.getBoolean("exception");
                        Log.d("AntennaTestFixAntMimoUP", "onTelephonyEventReport garlaTix:" + gpioMsg + ",exception:" + exception);
                        // An exception reply ends this chain and leaves the previous text in
                        // garlaTix.
                        if (!exception) {
                            garlaTix = gpioMsg;
                            retryHandler.sendEmptyMessageDelayed(17, 1000);
                        }
                        break;
                    default:
                        Log.d("OplusTestFixAntMimoUPFragment", " callback onTelephonyEventReport invalid event id!");
                        break;
                }

            }
        }
    };

    private void refreshStatus() {
        // Relies on statusView from onCreateView and must be called on the main thread.
        statusView.setText(garlaTix);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AntennaTestFixAntMimoUP", "onDestroy");
        // The callback is dropped first, then the next line stops the display loop.
        serviceClient.unregisterCallback(telephonyCallback);
        timerHandler.removeCallbacks(updateTimerThread);
    }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        serviceClient = OplusTelephonyManager2.getInstance(context);

        // Registration comes before the requests, so their replies have somewhere to go.
        serviceClient.registerCallback(context.getPackageName(), telephonyCallback);

        // Either bit is enough here, so a device with only bit 5 set also runs this screen.
        if (supportsThreeWay || supportsFourWay) {
            Bundle params3R = new Bundle();
            params3R.putInt("status", 24);
            // num is 2 on this screen, and the status values are 24, then 23 in the next request.
            params3R.putInt("num", 2);
            serviceClient.requestForTelephonyEvent(slotId, 5005, params3R);

            Bundle params4R = new Bundle();
            params4R.putInt("status", 23);
            params4R.putInt("num", 2);
            serviceClient.requestForTelephonyEvent(slotId, 5005, params4R);
        }else {
            // No request goes out in this branch, so this text stays on screen for the fragment's
            // lifetime.
            garlaTix = "No Support 3-Way Antenna";
        }
        // Start ant monitor task
        timerHandler.postDelayed(updateTimerThread, 500);
    }

    @Override
    public void onAttach( final Context context) {
        super.onAttach(context);
        // Needed later in onActivityCreated for the service instance and package name.
        this.context = context;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(com.oplus.engineernetwork.R.layout.activity_antenna_fix_mimo_up, container, false);
        // Saved for refreshStatus.
        statusView = (TextView) fragmentView.findViewById(com.oplus.engineernetwork.R.id.mimo_up_tv);
        return fragmentView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
