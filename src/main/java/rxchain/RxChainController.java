package rxchain;

import android.content.Context;
import android.os.Handler;

import app.engineer.telephony.EngineerStsManager;

/**
 * Sets and clears the modem's Rx chain configuration of a slot. The handler gets message 1000 for a
 * set and 1001 for a cancel, with "result" 0 on success in the data.
 */
public class RxChainController {
    /**
     * These are the what codes of the reply messages; the handler tells a set from a cancel by
     * them.
     */
    private static final int EVENT_SET_RX_CHAIN = 1000;
    private static final int EVENT_CANCEL_RX_CHAIN = 1001;

    private Context context;

    public RxChainController(Context context) {
        this.context = context;
    }

    /** The slot's manager, or null when the slot has none. */
    private EngineerStsManager manager(int slotId) {
        // After release the context is null, so every later request finds no manager and is
        // dropped without a reply.
        return context != null ? EngineerStsManager.getInstanceBySlotId(context, slotId) : null;
    }

    public void setRxChain(int slotId, byte config, Handler handler) {
        EngineerStsManager sts = manager(slotId);
        if (sts != null) {
            // handler is used only when a manager exists; its message carries the modem's reply.
            sts.setRxChainConfig(config, handler.obtainMessage(EVENT_SET_RX_CHAIN));
        }
    }

    public void cancelRxChain(int slotId, Handler handler) {
        EngineerStsManager sts = manager(slotId);
        if (sts != null) {
            sts.cleanRxChainConfig(handler.obtainMessage(EVENT_CANCEL_RX_CHAIN));
        }
    }

    /** Drops the context; later requests are ignored. */
    public void release() {
        context = null;
    }
}
