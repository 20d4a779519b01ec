/*
 * Fetches per-task heap usage and hands it to a RalroVioView. requestRalroVioInfo gives the
 * MessageSender a what-1000 message owned by a handler on a private HandlerThread. When that
 * message is handled, PresenterHandler reads the Parcelable array under keyObjectArray, and
 * sendRalroVioInfo turns each RadioTaskHeapInfo into a map with heapName and heapUsed keys before
 * calling the view. The view is therefore called on the handler thread, not on the caller's
 * thread. stop clears pending messages and quits the looper, after which messages are no longer
 * handled.
 */
package app.ralrovio;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.oplus.telephony.RadioTaskHeapInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RalroVioInfoPresenter {
    private Handler handler;
    private RalroVioView view;
    private MessageSender sender;

    public RalroVioInfoPresenter(RalroVioView view) {
        this.view = view;
        this.sender = new DefaultMessageSender();
        this.log("RalroVioInfoPresenter mIRalroVioView:" + view);
        HandlerThread handlerThread = new HandlerThread("RalroVioInfoPresenter");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper returns null only if the thread has already ended; a null handler makes
        // requestRalroVioInfo do nothing.
        this.handler = looper != null ? new PresenterHandler(looper) : null;
    }

    private void log(String message) {
        Log.d("RalroVioInfoPresenter", message);
    }

    private void sendRalroVioInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // A bundle without this array is logged and the view is not called; an empty array still
        // sends an empty list to the view.
        Parcelable[] parcelableArray = bundle.getParcelableArray("keyObjectArray");
        if (parcelableArray == null) {
            log("sendRalroVioInfo parcelableArray is null!");
            return;
        }
        // Copying into a RadioTaskHeapInfo array throws ArrayStoreException if any element is of
        // another type.
        RadioTaskHeapInfo[] radioRalroVioInfos = Arrays.copyOf(parcelableArray, parcelableArray.length, RadioTaskHeapInfo[].class);
        if (radioRalroVioInfos == null) {
            return;
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (RadioTaskHeapInfo radioRalroVioInfo : radioRalroVioInfos) {
            log("handleMessage taskName:" + radioRalroVioInfo.taskName + ",heapUsed:" + radioRalroVioInfo.mHeapUsed);
            Map<String ,String> map = new HashMap<>();
            map.put("heapName", radioRalroVioInfo.taskName);
            // Heap usage is stored as its decimal string, e.g. 4096 becomes "4096".
            map.put("heapUsed", "" + radioRalroVioInfo.mHeapUsed);
            list.add(map);
        }
        this.view.showRalroVioInfo(list);
    }

    public void requestRalroVioInfo() {
        Handler handler = this.handler;
        if (handler != null) {
            // The reply arrives on the same handler with what == 1000
            this.sender.send(handler.obtainMessage(1000));
        }
    }

    /**
     * Throws NullPointerException when the handler thread gave no looper; otherwise the handler
     * thread's looper is quit so the thread ends.
     */
    public void stop() {
        Handler handler = this.handler;
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    private class PresenterHandler extends Handler {
        public PresenterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are only logged.
            logMessage(RalroVioInfoPresenter.this, "handleMessage what:" + msg.what);
            if (msg.what == 1000) {
                Bundle bundle = msg.getData();
                // The class loader must be set before the bundle is read, so that the
                // RadioTaskHeapInfo parcelables can be recreated.
                bundle.setClassLoader(RalroVioInfoPresenter.class.getClassLoader());
                dispatchBundle(RalroVioInfoPresenter.this, bundle);
            }
        }
    }

    /**
     * These static bridges let the inner handler reach the presenter's private log and
     * sendRalroVioInfo.
     */
    static void logMessage(RalroVioInfoPresenter ralroVioInfoPresenter, String message) {
        ralroVioInfoPresenter.log(message);
    }

    static void dispatchBundle(RalroVioInfoPresenter ralroVioInfoPresenter, Bundle bundle) {
        ralroVioInfoPresenter.sendRalroVioInfo(bundle);
    }
}
