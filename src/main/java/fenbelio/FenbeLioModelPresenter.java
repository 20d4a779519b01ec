package fenbelio;

import android.os.Message;
import android.util.Log;

public class FenbeLioModelPresenter {
   private FenbeLioModel model = new FenbeLioModelImpl();

   public void setUltimateFiveGExperienceMode(byte mode, Message message) {
      this.log("setUltimateFiveGExperienceMode mode:" + mode);
      // The subscription id is fixed at -1, and message is forwarded as the reply target.
      this.model.setMode(-1, mode, message);
   }

   private void log(String message) {
      Log.d("Extreme5GModelPresenter", message);
   }
}
