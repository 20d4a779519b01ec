package selvaza;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.engineer.telephony.OplusTelephonyManager2;

public class LegacySelvaZaModel implements SelvaZaModel {
   private OplusTelephonyManager2 service;

   public LegacySelvaZaModel(Context context) {
      this.service = OplusTelephonyManager2.getInstance(context);
   }

   @Override
   public void querySelvaZaOperator(int subId, Handler handler) {
      int result = -1;
      Bundle bundle = new Bundle();
      // This call is synchronous. A null reply or an unreadable result leaves result at -1.
      Bundle objBinder = this.service.requestForTelephonyEvent(0, 6008, bundle);
      if (objBinder != null) {
         try {
            result = objBinder.getInt("result");
         } catch (Exception e) {
            e.printStackTrace();
            result = -1;
         }
      }

      this.log("getSelvaZaOperator slotId:0,result:" + result);
      // Always replies with what 1001 and the operator, or -1, in arg1. Handler must be non-null.
      Message msg = handler.obtainMessage(1001);
      msg.arg1 = result;
      handler.sendMessage(msg);
   }

   private void log(String text) {
      Log.d("OplusSelvaZaModel", text);
   }
}
