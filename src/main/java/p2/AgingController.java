package p2;

import android.content.Context;
import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

/**
 * Sets the service mode of the modem (0 CS only, 1 PS only, 2 CS and PS) through the STS manager;
 * the reply comes back through the given Message.
 */
public class AgingController {

    /**
     * context is not used.
     */
    public AgingController(Context context) {
    }

    public void setServiceMode(int mode, Message response) {
        // Subscription id -1, the default modem; mode is passed on unchecked.
        EngineerStsManager.getInstanceBySubId(-1).setServiceMode(mode, response);
    }
}
