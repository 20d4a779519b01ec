package app.engineer.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.os.Bundle;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInModem;

/** The facade over the telephony extension service, with the stand-in modem behind it. */
@RunWith(RobolectricTestRunner.class)
public class OplusTelephonyManager2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInModem.install(context);
        // The singleton keeps its binder and retry state, so every test starts from none and
        // clears it again afterwards.
        forgetInstance();
    }

    @After
    public void tearDown() throws Exception {
        forgetInstance();
    }

    /** The facade is a process-wide singleton; each test starts without one. */
    private static void forgetInstance() throws Exception {
        // Looked up by name; renaming the field makes every test fail with NoSuchFieldException.
        Field instance = OplusTelephonyManager2.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Bundle netLock(String state) {
        Bundle data = new Bundle();
        data.putString("netlockstate", state);
        data.putString("netlockcountry", "IN");
        return data;
    }

    @Test
    public void requestGoesToTheModemAndItsReplyComesBack() {
        OplusTelephonyManager2 manager = OplusTelephonyManager2.getInstance(context);

        assertTrue(manager.requestForTelephonyEvent(0, 2012, netLock("1")).getBoolean("result"));
        Bundle state = manager.requestForTelephonyEvent(0, 2011, null);

        assertEquals("1", state.getString("netlockstate"));
        assertEquals("IN", state.getString("netlockcountry"));
    }

    @Test
    public void atCommandReplyReachesTheRegisteredCallback() {
        OplusTelephonyManager2 manager = OplusTelephonyManager2.getInstance(context);
        List<String[]> replies = new ArrayList<>();
        IOplusTelephonyExtCallback callback = new IOplusTelephonyExtCallback.Stub() {
            @Override
            public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
                // Only SAR AT replies are kept. An exception reply is recorded as null so that it
                // fails the array checks below.
                if (eventId == 1001 && "sar".equals(data.getString("module"))) {
                    replies.add(data.getBoolean("exception") ? null : data.getStringArray("result"));
                }
            }
        };
        manager.registerCallback(context.getPackageName(), callback);

        manager.requestForTelephonyEvent(0, 1001, at("AT+ERFIDX=1,-1"));
        manager.requestForTelephonyEvent(0, 1001, at("AT+ERFIDX?"));
        // AT replies come through the callback posted to the main thread, never inside the request
        // call.
        assertTrue(replies.isEmpty());
        shadowMainLooper().idle();

        assertEquals(2, replies.size());
        // The set command answers OK; the query answers with the line that carries the prefix
        // given in string1.
        assertArrayEquals(new String[] {"OK"}, replies.get(0));
        assertArrayEquals(new String[] {"+ERFIDX: 1,-1"}, replies.get(1));
    }

    private static Bundle at(String command) {
        Bundle data = new Bundle();
        // count gives the number of stringN entries that follow.
        data.putInt("count", 2);
        data.putString("string0", command);
        data.putString("string1", "+ERFIDX:");
        data.putString("module", "sar");
        return data;
    }

    @Test
    public void missingServiceIsRetriedThenGivenUpWithANotice() {
        ShadowServiceManager.setServiceAvailability(StandInModem.EXT_SERVICE, false);
        OplusTelephonyManager2 manager = OplusTelephonyManager2.getInstance(context);

        // Ten seconds let every retry run and fail while the service stays absent.
        shadowMainLooper().idleFor(Duration.ofSeconds(10));

        assertNull(manager.requestForTelephonyEvent(0, 2011, null));
        // The notice is shown once the retries give up.
        assertEquals(context.getString(R.string.ext_binder_retry_fail_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceThatAppearsDuringTheRetriesIsUsed() {
        ShadowServiceManager.setServiceAvailability(StandInModem.EXT_SERVICE, false);
        OplusTelephonyManager2 manager = OplusTelephonyManager2.getInstance(context);
        // Before the service appears, a request gives null rather than throwing.
        assertNull(manager.requestForTelephonyEvent(0, 2011, null));

        ShadowServiceManager.setServiceAvailability(StandInModem.EXT_SERVICE, true);
        // One second falls within the retry window, so the next retry finds the service and no
        // notice is shown.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));

        assertEquals("0", manager.requestForTelephonyEvent(0, 2011, null).getString("netlockstate"));
        assertNull(ShadowToast.getLatestToast());
    }
}
