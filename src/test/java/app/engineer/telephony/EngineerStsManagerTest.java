package app.engineer.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInModem;

/** Radio requests through EngineerStsManager, answered by the stand-in modem through the Message. */
@RunWith(RobolectricTestRunner.class)
public class EngineerStsManagerTest {

    @Test
    public void replyComesBackThroughTheMessage() {
        StandInModem.install(RuntimeEnvironment.getApplication());
        List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the message once handleMessage returns.
                Message copy = Message.obtain(msg);
                replies.add(copy);
            }
        };
        // -1 selects no particular subscription.
        EngineerStsManager manager = EngineerStsManager.getInstanceBySubId(-1);

        manager.setOperationMode(1, handler.obtainMessage(1));
        manager.getOperationMode(handler.obtainMessage(2));
        // Replies are posted to the main looper, so none arrive before this idle.
        shadowMainLooper().idle();

        assertEquals(2, replies.size());
        // Replies keep the order of the requests, so the second reply answers the get.
        Message reply = replies.get(1);
        assertEquals(2, reply.what);
        assertEquals(0, reply.getData().getInt("result"));
        // The mode read back must appear both in the data bundle and as the AsyncResult's result.
        assertEquals(reply.getData().getInt("keyInt"), ((AsyncResult) reply.obj).result);
    }
}
