/*
 * Carries out the hardware operations by sending numbered telephony events through the shared
 * OplusTelephonyManager2 instance, with values passed in a Bundle. Writes send event 6034 for UIM
 * and 6033 for GPIO, each with the status under a fixed key. Reads send event 6032 and take
 * gpioStatus from the returned Bundle. A query posts its result to the handler given at
 * construction, as EVENT_QUERY_GPIO_DONE with the status in arg1.
 */
package esim;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.engineer.telephony.OplusTelephonyManager2;

public class EsimHardwareImpl implements EsimHardware {

    private Context mContext;
    private Handler mHandler;
    private OplusTelephonyManager2 mService;

    public EsimHardwareImpl(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mService = OplusTelephonyManager2.getInstance(context);
    }

    @Override
    public void setUimStatus(int slotId, byte status, Message message) {
        Bundle bundle = new Bundle();
        // The byte widens to int, so a status such as (byte) -1 is stored as -1.
        bundle.putInt("uimStatus", status);
        mService.requestForTelephonyEvent(1, 6034, bundle);
    }

    @Override
    public void setGpioStatus(int slotId, byte status, Message message) {
        Bundle bundle = new Bundle();
        bundle.putInt("gpioStatus", status);
        mService.requestForTelephonyEvent(1, 6033, bundle);
    }

    @Override
    public int getGpioStatus() {
        int gpioStatus = 0;
        try {
            Bundle bundle = new Bundle();
            Bundle result = mService.requestForTelephonyEvent(1, 6032, bundle);
            if (result != null) {
                // A reply without the key yields -1, while a null reply or a thrown exception
                // leaves 0, so callers can see two different fallback values.
                gpioStatus = result.getInt("gpioStatus", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gpioStatus;
    }

    @Override
    public void queryGpioStatus(int slotId, Message message) {
        int gpioStatus = 0;
        try {
            Bundle bundle = new Bundle();
            Bundle result = mService.requestForTelephonyEvent(1, 6032, bundle);
            if (result != null) {
                gpioStatus = result.getInt("gpioStatus", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The status is reported through a new message instead of the one passed in
        if (mHandler != null) {
            // With the presenter's handler, this lands in its EVENT_QUERY_GPIO_DONE case, which
            // passes arg1 to onCardStatus.
            Message obtainMessage = mHandler.obtainMessage(EsimSwitchPresenter.EVENT_QUERY_GPIO_DONE);
            obtainMessage.arg1 = gpioStatus;
            mHandler.sendMessage(obtainMessage);
        }
    }
}
