package garranor;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.util.Log;

import app.engineer.telephony.OplusTelephonyManager2;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Maps lock requests to telephony events. Modes 0 and 4 report through the event callback, and
 * mode 5 reports synchronously.
 */
public class LegacyGarraNorModel implements GarraNorModel {
   IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
      @Override
      public void onTelephonyEventReport(int slot, int eventId, Bundle data) {
         LegacyGarraNorModel.this.log("onTelephonyEventReport slotId:" + slot + ",eventId:" + eventId + ",data:" + data);
         if (data != null) {
            // Only replies to events 5008 and 5009 are reported to the listener.
            if (eventId != 5008 && eventId != 5009) {
               LegacyGarraNorModel.this.log(" callback onTelephonyEventReport invalid event id!");
               return;
            }

            int[] oemMsg = data.getIntArray("result");
            boolean hasException = data.getBoolean("exception");
            int arg1 = data.getInt("arg1");
            LegacyGarraNorModel.this.log("onTelephonyEventReport oemMsg:" + (oemMsg != null ? oemMsg.length : "") + ",arg1:" + arg1 + ",hasException:" + hasException);
            // Requests send arg1 0 to lock and 1 to unlock, so arg1 0 marks a lock reply.
            boolean isLock = arg1 == 0;
            // Success needs no exception and a first result element of 0. A missing or empty
            // result counts as failure.
            boolean success = !hasException && oemMsg != null && oemMsg.length > 0 && oemMsg[0] == 0;
            LegacyGarraNorModel.this.notifySetResult(isLock, success);
         }

      }
   };
   private GarraNorCallback listener;
   private OplusTelephonyManager2 telephony;

   public LegacyGarraNorModel(Context context, GarraNorCallback listener) {
      this.listener = listener;
      this.telephony = OplusTelephonyManager2.getInstance(context);
      // Registered at construction and unregistered only in unlock.
      this.telephony.registerCallback(LegacyGarraNorModel.class.getPackageName(), this.telephonyCallback);
   }

   private void garraNorArfcn(int slotId, int arfcn) {
      Bundle b = new Bundle();
      b.putInt("arfcn1", arfcn);
      b.putInt("arg1", 0);
      this.telephony.requestForTelephonyEvent(slotId, 5008, b);
   }

   private void garraNorArfcnPci(int slotId, int arfcn, int pci) {
      Bundle b = new Bundle();
      b.putInt("arfcn", arfcn);
      b.putInt("pci", pci);
      b.putInt("arg1", 0);
      this.telephony.requestForTelephonyEvent(slotId, 5009, b);
   }

   private void garraNorAndBand(int slotId, boolean lock, int mode, int para1, int para2, int para3, int para4) {
      this.log("garraNorAndBand slotId:" + slotId + ",isLock:" + lock + "," + mode + "," + para1 + "," + para2 + "," + para3 + "," + para4);
      // Modes 1, 2 and unknown values send nothing and report no result.
      switch(mode) {
      case 0:
         if (lock) {
            this.garraNorArfcn(slotId, para1);
         } else {
            this.unlockCellArfcn(slotId);
         }
         break;
      case 1:
      case 2:
      default:
         break;
      case 3:
         this.log("checkParameterValidity not support 3G cell lock!");
         break;
      case 4:
         if (lock) {
            this.garraNorArfcnPci(slotId, para1, para2);
         } else {
            this.unlockCellArfcnPci(slotId);
         }
         break;
      case 5:
         this.lockBandWithHook(slotId, lock, para1, para2, para3, para4);
      }

   }

   private void log(String message) {
      Log.d("OplusGarraNorModel", message);
   }

   private void lockBandWithHook(int slotId, boolean lock, int mode, int gsmParam, int umtsParam, int lteParam) {
      // Four ints of four bytes each fill the 16 bytes, written in native byte order.
      byte[] hookData = new byte[16];
      ByteBuffer byteBuffer = ByteBuffer.wrap(hookData);
      byteBuffer.order(ByteOrder.nativeOrder());
      // Field order is gsmParam, mode, umtsParam, lteParam, which differs from the parameter
      // order.
      byteBuffer.putInt(gsmParam);
      byteBuffer.putInt(mode);
      byteBuffer.putInt(umtsParam);
      byteBuffer.putInt(lteParam);
      Bundle bundle = new Bundle();
      bundle.putByteArray("hookdata", hookData);
      Bundle responseBundle = this.telephony.requestForTelephonyEvent(slotId, 5029, bundle);
      // Counts as success only when the reply names the same event.
      boolean result = responseBundle != null && responseBundle.getInt("event") == 5029;
      this.notifySetResult(lock, result);
   }

   private void unlockCellArfcn(int slotId) {
      Bundle b = new Bundle();
      b.putInt("arfcn1", '\uffff');
      b.putInt("arg1", 1);
      this.telephony.requestForTelephonyEvent(slotId, 5008, b);
   }

   private void unlockCellArfcnPci(int slotId) {
      Bundle b = new Bundle();
      b.putInt("arfcn", '\uffff');
      b.putInt("pci", '\uffff');
      b.putInt("arg1", 1);
      this.telephony.requestForTelephonyEvent(slotId, 5009, b);
   }

   private void notifySetResult(boolean isLock, boolean success) {
      this.log("updateSetResult isLock:" + isLock + ",success:" + success);
      Bundle data = new Bundle();
      // result is 0 on success and 1 on failure.
      data.putInt("result", success ? 0 : 1);
      data.putBoolean("isLock", isLock);
      this.listener.onResult(data);
   }

   @Override
   public void unlock() {
      // After this call, event reports no longer reach the listener.
      this.telephony.unregisterCallback(this.telephonyCallback);
      this.log("onDestroy");
   }

   @Override
   public void lockBand(int subId, int band) {
      // Events are addressed by phone slot, so the subscription id is mapped first.
      int slotId = SubscriptionManager.getPhoneId(subId);
      this.garraNorAndBand(slotId, false, band, 0, 0, 0, 0);
   }

   @Override
   public void garraNor(int subId, int cellType, int arfcn, int pci, int band, int frequencyLow, int frequencyHigh, int cellBitmap) {
      int slotId = SubscriptionManager.getPhoneId(subId);
      this.garraNorAndBand(slotId, true, cellType, arfcn, pci, band, frequencyLow);
   }
}
