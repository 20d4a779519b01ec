/*
 * Radio calls addressed by subscription id, each answered through the Message passed in;
 * DefaultRadioRequester maps each to an EngineerStsManager method.
 */
package quavofen.ui;

import android.os.Message;

public interface RadioRequester {

   void requestRadioInfo(int subId ,int method, Message req_msg);

   void setAntennaMode(int subId ,int RxType, int value, Message req_msg);

   void setAntennaPosition(int subId ,int position, int mode, Message req_msg);

   void requestQuavofenState(int subId ,int position , Message req_msg);

   void requestTxRxInfo(int subId ,int type , Message req_msg);

   void requestSarBack(int subId ,int type , Message req_msg);
}
