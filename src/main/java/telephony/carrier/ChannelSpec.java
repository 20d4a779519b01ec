package telephony.carrier;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * The adjust channel to the modem: a handle over the telephony extension whose requests are
 * telephony events answered with a "result" byte array.
 */
final class ChannelSpec {
    private ChannelSpec() {
    }

    /** An open channel and the callback it tells. */
    private static final class Channel {
        final OplusTelephonyManager2 telephonyExt;
        final AdjustCallback callback;
        /**
         * Cleared once by close. Both the posted onAdjustOn and request check it.
         */
        boolean open = true;

        Channel(OplusTelephonyManager2 telephonyExt, AdjustCallback callback) {
            this.telephonyExt = telephonyExt;
            this.callback = callback;
        }
    }

    /** Opens the channel; the callback hears onAdjustOn once the caller's setup has returned. */
    static Object open(Context context, final AdjustCallback callback) {
        final Channel channel = new Channel(OplusTelephonyManager2.getInstance(context), callback);
        // Posting instead of calling lets the caller store the handle before onAdjustOn runs. A
        // close in between cancels the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (channel.open) {
                    callback.onAdjustOn();
                }
            }
        });
        return channel;
    }

    /** Closes the channel and tells its callback. A null or closed handle is left alone. */
    static void close(Object handle) {
        // open is cleared before the callback, so a close made from inside onAdjustOff does not
        // call it twice.
        if (handle instanceof Channel && ((Channel) handle).open) {
            ((Channel) handle).open = false;
            ((Channel) handle).callback.onAdjustOff();
        }
    }

    /** Sends request id on the channel and returns the modem's answer. */
    static byte[] request(Object handle, int requestId) throws IOException {
        if (!(handle instanceof Channel) || !((Channel) handle).open) {
            throw new IOException("adjust channel is closed");
        }
        // Every request goes to slot 0; a channel holds no slot of its own.
        Bundle reply = ((Channel) handle).telephonyExt.requestForTelephonyEvent(0, requestId, null);
        if (reply == null) {
            throw new IOException("no answer to request " + requestId);
        }
        // Returns null when the answer carries no "result" array.
        return reply.getByteArray("result");
    }
}
