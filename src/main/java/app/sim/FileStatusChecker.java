/*
 * Reads one status value per slot from two engineer data records and posts both to the handler as
 * message 1001 with the int array {slot1, slot2}. If either record cannot be read, nothing is
 * posted. A record whose text is not an integer counts as 0.
 */
package app.sim;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import app.engineer.telephony.OplusTelephonyReflect;

public class FileStatusChecker implements StatusChecker{

    @Override
    public void requestStatus(int subId, Handler handler) {
        // Get sim1 status
        int checkSim1Result = 0;
        // A null read ends the request with no message, so the presenter's callback is not called
        // for it.
        byte[] checkSim1Buf = OplusTelephonyReflect.readEngineerData(1000100);
        if (checkSim1Buf == null) {
            logStatus("getSimTrayStatus checkSim1Result can not read file");
            return;
        }
        // Text stops at the first zero byte and is then trimmed, so bytes '1', '\n', 0 give "1"
        // and a result of 1.
        String resultSim1 = decodeString(checkSim1Buf);
        if (resultSim1 != null) {
            resultSim1 = resultSim1.trim();
            try {
                // On a parse failure the value stays 0.
                checkSim1Result = Integer.parseInt(resultSim1);
            } catch (NumberFormatException e) {
                logStatus("getSimTrayStatus sim1 NumberFormatException result:" + resultSim1);
            }
        }
        //Get sim2 status
        int checkSim2Result = 0;
        byte[] checkSim2Buf = OplusTelephonyReflect.readEngineerData(1000097);
        if (checkSim2Buf == null) {
            logStatus("getSimTrayStatus checkSim2Result can not read file");
            return;
        }
        String resultSim2 = decodeString(checkSim2Buf);
        if (resultSim2 != null) {
            resultSim2 = resultSim2.trim();
            try {
                checkSim2Result = Integer.parseInt(resultSim2);
            } catch (NumberFormatException e) {
                logStatus("getSimTrayStatus sim2 NumberFormatException result:" + resultSim2);
            }
        }
        logStatus("getSimTrayStatus sim1Result:" + checkSim1Result
                + ",sim2Result:" + checkSim2Result);

        // Message 1001 carries the array in obj, which StatusHandler hands straight to the
        // callback without the Bundle step used for 1000.
        Message msg = handler.obtainMessage(1001);
        msg.obj = new int[]{checkSim1Result, checkSim2Result};
        handler.sendMessage(msg);
    }



    private void logStatus(String log) {
        Log.d("OplusStatusCheckModel", log);
    }



    /**
     * Converts bytes before the first zero byte into UTF-8 text, so {0x31, 0x32, 0, 0x33} gives
     * "12"; an array without a zero byte is used whole, and a null or empty array gives null.
     */
    public static String decodeString(byte[] in) {
        int len;
        String ret = null;

        if (in != null && in.length > 0) {
            for (len = 0; len < in.length; len++) {
                if (in[len] == '\0') {
                    break;
                }
            }
            ret = new String(in, 0, len, StandardCharsets.UTF_8);
        }
        return ret;
    }
}
