package h2;

import android.os.Message;

import com.oplus.telephony.EfsItems;
import com.oplus.telephony.NvItems;

import app.engineer.telephony.EngineerStsManager;

/**
 * Reads and writes the IMEI SVN and the NV backup configuration item of the default modem; each
 * reply comes back through the given Message.
 */
public class AgingController {
    /**
     * Looked up once, when the controller is built, with subscription id -1 for the default modem.
     */
    private final EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(-1);

    public void getImeiSvn(Message response) {
        sts.getImeiSvn(response);
    }

    /** Reads the three bytes of the NV backup configuration item. */
    public void getNvBackupState(Message response) {
        sts.getNvBackupState(response);
    }

    public void setImeiSvn(NvItems.ImeiSvn svn, Message response) {
        sts.setImeiSvn(svn, response);
    }

    /**
     * The item is passed on unchanged; the reply arrives on response.
     */
    public void setNvBackupEnableOrDisable(EfsItems.OemMcfgItem item, Message response) {
        sts.setNvBackupEnableOrDisable(item, response);
    }
}
