package selvaza;

import android.os.Handler;

public interface SelvaZaModel {
   /**
    * Each implementation reports to handler with its own message what code.
    */
   void querySelvaZaOperator(int subId, Handler handler);
}
