package fenbelio;

import android.os.Message;

public interface FenbeLioModel {
   /**
    * Passes mode through as given; the caller's message is the reply target.
    */
   void setMode(int subId, byte mode, Message message);
}
