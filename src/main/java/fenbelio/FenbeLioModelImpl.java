package fenbelio;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class FenbeLioModelImpl implements FenbeLioModel {
   @Override
   public void setMode(int subId, byte mode, Message message) {
      // Delegates straight to the per-subscription manager without checking mode.
      EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
      sts.setUltimateFiveGExperienceMode(mode, message);
   }
}
