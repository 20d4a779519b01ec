package selvaza;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import app.telephony.SubscriptionUtils;

import util.FeatureFlags;

/**
 * Queries the SIM lock operator and reports it to the listener as a decimal string.
 */
public class SelvaZaMonitor {
   private SelvaZaListener callback;
   private static final boolean supportsSts = FeatureFlags.isStsInterfaceSupported();
   private static final boolean isLegacySelvaZa = FeatureFlags.isLegacySelvaZa();
   private Handler handler;
   private SelvaZaModel model;

   public SelvaZaMonitor(Context context, SelvaZaListener callback) {
      this.log("SelvaZaPresenter mSupportSTSInterface:" + supportsSts);
      this.log("SelvaZaPresenter isLegacySelvaza:" + isLegacySelvaZa);
      // The legacy flag takes precedence over STS support. With neither flag set, legacy is used
      // as well.
      if (isLegacySelvaZa) {
         this.model = new LegacySelvaZaModel(context);
      } else if (supportsSts) {
         this.model = new StsSelvaZaModel();
      } else {
         this.model = new LegacySelvaZaModel(context);
      }

      this.callback = callback;
      // Replies and listener calls run on this thread, not on the caller's thread.
      HandlerThread handlerThread = new HandlerThread("SelvaZaPresenter");
      handlerThread.start();
      Looper looper = handlerThread.getLooper();
      if (looper != null) {
         this.handler = new SelvaZaHandler(looper);
      }
   }

   private void log(String message) {
      Log.d("SelvaZaPresenter", message);
   }

   public void querySelvaZaOperator(int slotId) {
      this.model.querySelvaZaOperator(this.toSubscriptionId(slotId), this.handler);
   }

   public int toSubscriptionId(int slotId) {
      int subId = SubscriptionUtils.getSubscriptionId(slotId);
      // Integer.MAX_VALUE from the lookup falls back to the default subscription.
      return subId == Integer.MAX_VALUE ? SubscriptionManager.getDefaultSubscriptionId() : subId;
   }

   /**
    * Drops the listener and quits the handler thread. Later replies are not delivered.
    */
   public void release() {
      this.callback = null;
      if (this.handler != null) {
         this.handler.getLooper().quitSafely();
      }
   }

   private class SelvaZaHandler extends Handler {
      public SelvaZaHandler(Looper looper) {
         super(looper);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         SelvaZaMonitor.this.log("handleMessage what:" + msg.what);
         Bundle data;
         int operator;
         switch(msg.what) {
         case 1000:
            data = msg.getData();
            if (data == null) {
               return;
            }

            int result = data.getInt("result");
            // Any nonzero result ends handling without notifying the listener.
            if (result != 0) {
               return;
            }

            byte keyByte = data.getByte("keyByte");
            // Masks the signed byte into 0..255. For example, byte -1 becomes 255 and byte -128
            // becomes 128.
            operator = keyByte & 255;
            // an unset key byte (0xFF) is reported as -1
            if (operator == 255) {
               operator = -1;
            }
            break;
         case 1001:
            // Legacy replies carry the operator, or -1 on failure, in arg1.
            operator = msg.arg1;
            break;
         default:
            return;
         }

         // Read once into a local so a concurrent release cannot null it between the check and the
         // call.
         SelvaZaListener listener = SelvaZaMonitor.this.callback;
         if (listener != null) {
            listener.onSelvaZaInfoUpdated(String.valueOf(operator));
         }
      }
   }
}
