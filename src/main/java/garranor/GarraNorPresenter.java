package garranor;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.util.Log;

import app.telephony.SubscriptionUtils;

import util.FeatureFlags;

/**
 * Picks the STS or legacy model once and converts slot ids to subscription ids for it.
 */
public class GarraNorPresenter implements GarraNorCallback {
   private GarraNorListener callback;
   private GarraNorModel model;
   private static final boolean SUPPORTS_STS = FeatureFlags.isStsInterfaceSupported();

   public GarraNorPresenter(Context context, GarraNorListener callback) {
      log("GarraNorPresenter mSupportSTSInterface:" + SUPPORTS_STS);
      if (SUPPORTS_STS) {
         this.model = new StsGarraNorModel(this);
      } else {
         this.model = new LegacyGarraNorModel(context, this);
      }

      this.callback = callback;
   }

   private static void log(String message) {
      Log.d("GarraNorPresenter", message);
   }

   @Override
   public void onResult(Bundle bundle) {
      // Forwards without a null check, so callback must be non-null.
      this.callback.onResult(bundle);
   }

   public int toSubscriptionId(int slotId) {
      int subId = SubscriptionUtils.getSubscriptionId(slotId);
      // Integer.MAX_VALUE from the lookup falls back to the default subscription.
      return subId == Integer.MAX_VALUE ? SubscriptionManager.getDefaultSubscriptionId() : subId;
   }

   public void garraNor(int slotId, int cellType, int arfcn, int pci, int band, int frequencyLow, int frequencyHigh, int cellBitmap) {
      this.model.garraNor(this.toSubscriptionId(slotId), cellType, arfcn, pci, band, frequencyLow, frequencyHigh, cellBitmap);
   }

   public void unlock() {
      this.model.unlock();
   }

   public void lockBand(int slotId, int band) {
      this.model.lockBand(this.toSubscriptionId(slotId), band);
   }
}
