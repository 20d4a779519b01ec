/*
 * Sends SIM status, fuse and category requests through the telephony manager and relays the
 * answers to a Handler. The constructor registers the callback; each request posts a one-byte hook
 * event, and the callback turns the reported event into a message posted to the handler. release
 * unregisters the callback and drops the handler.
 */
package telephony.selvaza;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import app.engineer.telephony.OplusTelephonyManager2;

public class RadioSelvaZaPresenter implements SelvaZaPresenter {
    private OplusTelephonyManager2 telephonyManager;
    private Handler handler;

    IOplusTelephonyExtCallback callback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int phoneId, int responseEventId,
                Bundle result) {
            Log.d("OplusUstSelvaZaModel", "onTelephonyEventReport: " + phoneId + " " + responseEventId);
            // The copy keeps every incoming extra, so the handler receives the original hookdata
            // next to keyByteArray.
            Bundle response = new Bundle(result);
            int newEventId = -1;
            // Maps event 6041 to 100000, 6043 (fuse) to 100001 and 6042 (category) to 100002; any
            // other id keeps -1 and nothing is posted.
            switch(responseEventId) {
                case 6041:
                    newEventId = 100000;
                break;
                case 6042:
                    byte[] data = result.getByteArray("hookdata");
                    // A null payload or a first byte of -1 counts as failure, and then no message
                    // is sent.
                    if (data == null || data[0] == -1) {
                        Log.d("OplusUstSelvaZaModel", "Get sim category failed!");
                    } else {
                        Log.d("OplusUstSelvaZaModel", "Get sim category success.");
                        response.putByteArray("keyByteArray", data);
                        newEventId = 100002;
                    }
                break;
                case 6043:
                    data = result.getByteArray("hookdata");
                    if (data == null || data[0] == -1) {
                        Log.d("OplusUstSelvaZaModel", "Get sim fuse failed!");
                    } else {
                        Log.d("OplusUstSelvaZaModel", "Get sim fuse success.");
                        response.putByteArray("keyByteArray", data);
                        newEventId = 100001;
                    }
                break;
                default:
                    Log.d("OplusUstSelvaZaModel", "unhandled eventId");
            }
            Log.d("OplusUstSelvaZaModel", "final handled event " + newEventId);
            if (newEventId != -1) {
                Message message = handler.obtainMessage(newEventId);
                message.setData(response);
                handler.sendMessage(message);
            }
        }
    };

    public RadioSelvaZaPresenter(Context context, Handler mHandler) {
        handler = mHandler;
        telephonyManager = OplusTelephonyManager2.getInstance(context);
        // Callbacks can arrive from here on, so release must be called to unregister them.
        telephonyManager.registerCallback(context.getPackageName(), callback);
    }

    // Store a hook data in extra data of this event and send it. Id is the type of hook request.
    private void sendHookRequest(int id) {
        Bundle data = new Bundle();
        byte[] only = new byte[] {1};
        data.putByteArray("hookdata", only);
        // Every request targets phone 0 with the same one-byte payload.
        telephonyManager.requestForTelephonyEvent(0, id, data);
    }

    @Override
    public void release() {
        telephonyManager.unregisterCallback(callback);
        handler = null;
    }

    @Override
    public void requestSimStatus(Message response) {
        sendHookRequest(6041);
    }

    @Override
    public void requestSimFuse(Message response) {
        sendHookRequest(6043);
    }

    @Override
    public void requestSimCategory(Message response) {
        sendHookRequest(6042);
    }
}
