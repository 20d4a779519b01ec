package garranor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.engineer.telephony.EngineerStsManager;

import java.lang.ref.WeakReference;

/**
 * Sends lock requests through the STS manager and relays the replies to the listener.
 */
public class StsGarraNorModel implements GarraNorModel {
   private GarraNorCallback listener;
   private StsGarraNorHandler handler;

   public StsGarraNorModel(GarraNorCallback listener) {
      this.listener = listener;
      // The handler binds to the constructing thread's Looper, which must exist.
      this.handler = new StsGarraNorHandler(this);
   }

   private void onMessage(Message msg) {
      this.log("handleMessage what:" + msg.what);
      Bundle data;
      boolean isLock;
      // what 1000 answers garraNor and 1001 answers lockBand. Other codes are ignored.
      if (msg.what == 1000) {
         data = msg.getData();
         isLock = true;
      } else if (msg.what == 1001) {
         data = msg.getData();
         isLock = false;
      } else {
         return;
      }

      // Message.getData never returns null, so the reply Bundle is tagged and forwarded.
      data.putBoolean("isLock", isLock);
      this.listener.onResult(data);
   }

   @Override
   public void unlock() {
   }

   @Override
   public void lockBand(int subId, int band) {
      EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
      sts.unlockCellAndBand(band, this.handler.obtainMessage(1001));
   }

   @Override
   public void garraNor(int subId, int cellType, int arfcn, int pci, int band, int frequencyLow, int frequencyHigh, int cellBitmap) {
      EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
      sts.garraNorAndBand(cellType, arfcn, pci, band, frequencyLow, frequencyHigh, cellBitmap, this.handler.obtainMessage(1000));
   }

   private void log(String message) {
      Log.d("GarraNorModel", message);
   }

   public class StsGarraNorHandler extends Handler {
      /**
       * Held weakly so pending replies do not keep the model alive. Replies that arrive after the
       * model is collected are dropped.
       */
      private final WeakReference<StsGarraNorModel> modelRef;

      public StsGarraNorHandler(StsGarraNorModel model) {
         this.modelRef = new WeakReference<>(model);
      }

      @Override
      public void handleMessage(Message msg) {
         StsGarraNorModel model = this.modelRef.get();
         if (model != null) {
            model.onMessage(msg);
         }

      }
   }
}
