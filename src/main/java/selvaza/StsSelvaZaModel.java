package selvaza;

import android.os.Handler;

import app.engineer.telephony.EngineerStsManager;

public class StsSelvaZaModel implements SelvaZaModel {
   @Override
   public void querySelvaZaOperator(int subId, Handler handler) {
      EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
      // The reply arrives as what 1000, with result and keyByte in its data.
      sts.getSelvaZaOperator(handler.obtainMessage(1000));
   }
}
