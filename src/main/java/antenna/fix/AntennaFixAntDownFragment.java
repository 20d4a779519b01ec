/*
 * Shows a live text status for one antenna test screen by running a request/reply exchange with
 * the telephony extension service and polling its result. onActivityCreated registers
 * telephonyCallback and sends two event-5005 requests on slot 0, one with status 24 and one with
 * status 23, both with num 1. Each 5005 reply triggers an event-5015 query, and each 5015 reply
 * without the exception flag stores its result in garlaTix and has retryHandler query again 1000
 * ms later. The callback only writes garlaTix, while a 500 ms loop on timerHandler copies it into
 * the TextView on the main thread. onDestroy unregisters the callback and stops the display loop.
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

public class AntennaFixAntDownFragment extends Fragment {
    /**
     * Never reassigned in this class, so every request goes to slot 0.
     */
    private int slotId = 0;
    private TextView statusView;
    private Context context;
    private OplusTelephonyManager2 serviceClient;
    /**
     * Latest 5015 result string; starts empty, so the view stays blank until the first successful
     * reply.
     */
    private String garlaTix ="";
    /**
     * Runs on the main looper; message 17 sends one more 5015 query, so each successful reply
     * re-arms one query about a second later and forms a polling chain.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage( final Message msg) {
            Log.d("AntennaTestFixAntDown","handleMessage:"+msg.what);
            if (msg.what == 17) {
                Bundle data = new Bundle();
                data.putInt("rat", 0);
                serviceClient.requestForTelephonyEvent(slotId, 5015, data);
            }
        }
    };

    /**
     * handleMessage is empty because only the Runnable is posted here, and posted Runnables run
     * directly without reaching handleMessage.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage( final Message msg) {
        }
    };

    /**
     * Copies garlaTix into the view every 500 ms on the main looper, so binder-thread writes to
     * garlaTix show up without touching the view off the main thread.
     */
    Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
            // Reposting itself keeps the loop alive until onDestroy removes it.
            timerHandler.postDelayed(updateTimerThread, 500);
        }
    };



    // 5005: FTM test mode was set, 5015: antenna state result
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            Log.d("OplusTestFixAntDownFragment", "onTelephonyEventReport slotId:" +
                    slotId + ",eventId:" + eventId + ",data:" + data);
            if (data != null) {
                switch (eventId) {
                    case 5005:
                        int[] setGpioMsg = data.getIntArray("result");
                        Log.d("OplusTestFixAntDownFragment", "onTelephonyEventReport setGpioMsg:" +
                                (setGpioMsg != null ? setGpioMsg.length : ""));
                        Bundle queryData = new Bundle();
                        queryData.putInt("rat", 0);
                        // The outer slotId is qualified because the callback parameter of the same
                        // name shadows the field. A 5005 reply starts a query whatever its result
                        // array holds, so the two 5005 requests can start two separate 5015
                        // chains.
                        serviceClient.requestForTelephonyEvent(AntennaFixAntDownFragment.this.slotId, 5015, queryData);
                        break;

                    case 5015:
                        String gpioMsg = data.getString("result");
                        boolean exception = data.getBoolean("exception");
                        Log.d("AntennaTestFixAntDown","onTelephonyEventReport garlaTix:"+gpioMsg+",exception:"+exception);
                        // On an exception reply this chain ends, and garlaTix keeps the last good
                        // text.
                        if (!exception){
                            garlaTix = gpioMsg;
                            retryHandler.sendEmptyMessageDelayed(17,1000);
                        }
                        break;
                    default:
                        Log.d("OplusTestFixAntDownFragment", " callback onTelephonyEventReport invalid event id!");
                        break;
                }

            }
        }
    };
    private void refreshStatus(){
        // Must run on the main thread and after onCreateView, which sets statusView.
        statusView.setText(garlaTix);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AntennaTestFixAntDown","onDestroy");
        // Unregisters before stopping the loop, so no further replies are delivered once the
        // display stops.
        serviceClient.unregisterCallback(telephonyCallback);
        timerHandler.removeCallbacks(updateTimerThread);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the context saved in onAttach, which runs before this method.
        serviceClient = OplusTelephonyManager2.getInstance(context);

        // Registered before the requests are sent, so the callback is in place when their replies
        // arrive.
        serviceClient.registerCallback(context.getPackageName(), telephonyCallback);

        // The two requests differ only in status (24, then 23), and num is 1 on this screen.
        Bundle params3R = new Bundle();
        params3R.putInt("status", 24);
        params3R.putInt("num", 1);
        serviceClient.requestForTelephonyEvent(slotId, 5005, params3R);

        Bundle params4R = new Bundle();
        params4R.putInt("status", 23);
        params4R.putInt("num", 1);
        serviceClient.requestForTelephonyEvent(slotId, 5005, params4R);
        // Start ant monitor task
        timerHandler.postDelayed(updateTimerThread, 500);
    }

    @Override
    public void onAttach( final Context context) {
        super.onAttach(context);
        // Kept for onActivityCreated, which needs it for the service instance and the package
        // name.
        this.context = context;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(com.oplus.engineernetwork.R.layout.activity_antenna_fix_down, container, false);
        // Stored so refreshStatus can update it from the timer loop.
        statusView = (TextView) fragmentView.findViewById(com.oplus.engineernetwork.R.id.ant_down_tv);
        return fragmentView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
