package app.veldazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.AppStart;

import com.oplus.engineernetwork.rf.rftoolkit.PATestCallback;
import com.oplus.engineernetwork.rf.rftoolkit.PATestService;
import com.oplus.engineernetwork.rf.rftoolkit.PaTestIntfService;
import com.oplus.telephony.SubsysRadioTxInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.StandInModem;

/**
 * The PA test interface that a test station binds to: it readies the modem, lists the bands and
 * antennas it can test, turns one transmission on, reads its power and releases the modem.
 */
@RunWith(RobolectricTestRunner.class)
public class PaTestIntfServiceTest {
    /**
     * One thread stands for the station, so each binder call comes from off the main thread while
     * the test thread drives the looper.
     */
    private final ExecutorService station = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void files() throws Exception {
        RfToolkitFiles.install();
    }

    @AfterClass
    public static void removeFiles() throws Exception {
        RfToolkitFiles.remove();
    }

    /** Runs a binder call as the station does, from its own thread, while the app's clock runs. */
    private <T> T call(Callable<T> request) throws Exception {
        // The test thread must not block in get() at once: only runUntil moves the main looper,
        // and a call may be waiting on it.
        Future<T> answer = station.submit(request);
        // This is 60 s of looper time, in 100 ms steps. A call that never finishes fails here
        // instead of hanging in get().
        assertTrue(RfToolkitFiles.runUntil(answer::isDone, Duration.ofSeconds(60)));
        return answer.get();
    }

    @Test
    public void stationRunsOneTransmissionThroughTheService() throws Exception {
        AppStart.installDevice("qcom", "user");
        PATestService api = (PATestService) Robolectric.buildService(PaTestIntfService.class).create().get()
                .onBind(new Intent());
        List<Boolean> callbacks = new ArrayList<>();
        PATestCallback callback = new PATestCallback.PATestCallbackStub() {
            @Override
            public void onCallback(boolean ok) {
                callbacks.add(ok);
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };

        assertTrue(call(api::isReady));
        // LTE (code 4): the modem's bands that have a MID channel (the shipped defaults), B1, B3 and
        // B41; both antennas of B1 in the NPT case.
        assertArrayEquals(new int[] {1, 3, 41}, call(() -> api.getValues(4)));
        // B1's antennas come from the NPT case of the user cases, whose Antenna list is "0,1".
        assertArrayEquals(new int[] {0, 1}, call(() -> api.getResults(4, 1)));

        assertTrue(call(() -> api.runBypass(4, 1, 0, 1, 2300, -1, -1, -1, -1, true)));
        SubsysRadioTxInfo tx = StandInModem.get().get("tx", null);
        assertEquals(230, tx.dbm);
        // The status gives back the power asked for: 2300.
        assertArrayEquals(new int[] {0, 2300}, call(api::getStatus));
        assertTrue(call(() -> api.configure(4, 1, 0, 1, -1, false)));

        call(() -> {
            api.unregisterCallback(callback);
            return null;
        });
        // The callback arrives asynchronously after unregisterCallback, so the test waits for it.
        assertTrue(RfToolkitFiles.runUntil(() -> !callbacks.isEmpty(), Duration.ofSeconds(30)));
        // Exactly one callback, true; a second delivery fails this.
        assertEquals(List.of(true), callbacks);
        // Released: the modem is back in normal operation (mode 4).
        assertEquals(Integer.valueOf(4), StandInModem.get().get("opmode", null));
    }
}
