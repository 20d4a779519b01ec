// Stand-in for the vendor radio library's modem configuration interface; not the real one.
package com.oplus.telephony;

import android.os.Message;

import standin.StandInModem;

/** Modem-wide configuration items, answered like RadioManager's requests. */
public class RadioConfig {
    private static final RadioConfig INSTANCE = new RadioConfig();

    public static RadioConfig getInstance() {
        return INSTANCE;
    }

    private static StandInModem modem() {
        return StandInModem.get();
    }

    public void setImeiSvn(NvItems.ImeiSvn svn, Message msg) {
        modem().put("imeiSvn", new byte[] {svn.mUeImeiSvn});
        modem().reply(msg, null);
    }

    /** Fails while no SVN was written. */
    public void getImeiSvn(Message msg) {
        byte[] svn = modem().get("imeiSvn", null);
        if (svn == null) {
            modem().fail(msg);
        } else {
            modem().reply(msg, svn);
        }
    }

    public void setNvBackupEnableOrDisable(EfsItems.OemMcfgItem item, Message msg) {
        modem().put("mcfg", item.data);
        modem().reply(msg, null);
    }

    /** Fails while no configuration item was written. */
    public void getNvBackupState(Message msg) {
        byte[] item = modem().get("mcfg", null);
        if (item == null) {
            modem().fail(msg);
        } else {
            modem().reply(msg, item);
        }
    }

    public void deleteMcc2ArfcnFile(Message msg) {
        modem().put("mcc2arfcn", null);
        modem().reply(msg, null);
    }
}
