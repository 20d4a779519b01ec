/*
 * Shows the status for the num-0 antenna screen, which runs without any RF capability check.
 * onActivityCreated registers telephonyCallback and sends two event-5005 requests on slot 0, with
 * status 24 and 23 and num 0. Each 5005 reply triggers an event-5015 query. Each 5015 reply
 * without the exception flag stores its text in garlaTix and schedules retryHandler to query again
 * after 1000 ms. A 500 ms loop on the main looper copies garlaTix into the TextView. onDestroy
 * unregisters the callback, drops any queued retry and stops that loop.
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

import app.engineer.telephony.OplusTelephonyManager2;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

public class AntennaFixUpFragment extends Fragment {
    /**
     * Never changed here, so every request uses slot 0.
     */
    private int slotId = 0;
    private TextView statusView;
    private Context context;
    private OplusTelephonyManager2 serviceClient;
    /**
     * Most recent 5015 result text; empty until the first successful reply, so the view starts
     * blank.
     */
    private String garlaTix = "";
    /**
     * Runs on the main looper; message 17 sends a fresh 5015 query, so the poll repeats about once
     * a second for as long as replies succeed.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            Log.d("AntennaTestFixAntUP", "handleMessage:" + msg.what);
            if (msg.what == 17) {
                Bundle data = new Bundle();
                data.putInt("rat", 0);
                serviceClient.requestForTelephonyEvent(slotId, 5015, data);
            }
        }
    };

    /**
     * Nothing is handled in handleMessage because only a Runnable is posted, and posted Runnables
     * are run directly.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
        }
    };

    /**
     * Copies garlaTix to the view every 500 ms so binder-thread updates are shown from the main
     * thread.
     */
    Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
            // The self-repost keeps the refresh cycle running until onDestroy removes it.
            timerHandler.postDelayed(updateTimerThread, 500);
        }
    };



    // 5005: FTM test mode was set, 5015: antenna state result
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            Log.d("OplusTestFixAntUPFragment", "onTelephonyEventReport slotId:" +
                    slotId + ",eventId:" + eventId + ",data:" + data);
            if (data != null) {
                switch (eventId) {
                    case 5005:
                        int[] setMsg = data.getIntArray("result");
                        Log.d("OplusTestFixAntUPFragment", "onTelephonyEventReport setMsg:" +
                                (setMsg != null ? setMsg.length : ""));
                        Bundle queryData = new Bundle();
                        queryData.putInt("rat", 0);
                        // The callback's own slotId parameter shadows the field, hence the
                        // qualified name. Any 5005 reply starts a query whatever its result array
                        // holds, so both requests may start their own chain.
                        serviceClient.requestForTelephonyEvent(AntennaFixUpFragment.this.slotId, 5015, queryData);
                        break;
                    case 5015:
                        String gpioMsg = data.getString("result");
                        boolean exception = data.getBoolean("exception");
                        Log.d("AntennaTestFixAntUP", "onTelephonyEventReport garlaTix:" + gpioMsg + ",exception:" + exception);
                        // An exception reply stops this chain and keeps the older text.
                        if (!exception) {
                            garlaTix = gpioMsg;
                            retryHandler.sendEmptyMessageDelayed(17, 1000);
                        }
                        break;
                    default:
                        Log.d("OplusTestFixAntUPFragment", " callback onTelephonyEventReport invalid event id!");
                        break;
                }

            }
        }
    };

    private void refreshStatus(){
        // Needs statusView from onCreateView and the main thread.
        statusView.setText(garlaTix);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AntennaTestFixAntUP","onDestroy");
        serviceClient.unregisterCallback(telephonyCallback);
        // Removes a pending query so retryHandler sends no more 5015 requests after the callback
        // is gone.
        retryHandler.removeMessages(17);
        timerHandler.removeCallbacks(updateTimerThread);

    }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        serviceClient = OplusTelephonyManager2.getInstance(context);
        // Registered before the requests, so their replies reach telephonyCallback.
        serviceClient.registerCallback(context.getPackageName(), telephonyCallback);

        Bundle params3R = new Bundle();
        params3R.putInt("status", 24);
        // num is 0 on this screen; the second request differs only in status 23 instead of 24.
        params3R.putInt("num", 0);
        serviceClient.requestForTelephonyEvent(slotId, 5005, params3R);

        Bundle params4R = new Bundle();
        params4R.putInt("status", 23);
        params4R.putInt("num", 0);
        serviceClient.requestForTelephonyEvent(slotId, 5005, params4R);
        // Start ant monitor task
        timerHandler.postDelayed(updateTimerThread, 500);
    }

    @Override
    public void onAttach( final Context context) {
        super.onAttach(context);
        // Kept for onActivityCreated, which needs the service instance and package name.
        this.context = context;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(com.oplus.engineernetwork.R.layout.activity_antenna_fix_up, container, false);
        // Saved for refreshStatus in the timer loop.
        statusView = (TextView) fragmentView.findViewById(com.oplus.engineernetwork.R.id.ant_up_tv);
        return fragmentView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
