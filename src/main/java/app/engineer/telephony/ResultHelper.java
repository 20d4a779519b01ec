package app.engineer.telephony;

import android.os.Bundle;

/**
 * Helper Class that Judging Return Value
 */
public class ResultHelper {

    public static boolean isSuccess(Bundle result) {
        // A missing "result" key reads as 0, so it also counts as success.
        return result.getInt("result") == 0;
    }
}
