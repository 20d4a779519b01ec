package app.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.AppStart;
import app.shadows.ShadowLocalSocketImpl;

import com.oplus.engineernetwork.rf.rftoolkit.TestService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import standin.PaAgingDaemon;
import standin.StandInModem;

/**
 * The factory PA aging service: the aging daemon starts it over the local socket, it checks the
 * phone, runs the factory cases and reports the bands whose every reading failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocketImpl.class)
public class TestServiceTest {
    @BeforeClass
    public static void files() throws Exception {
        RfToolkitFiles.install();
    }

    @AfterClass
    public static void removeFiles() throws Exception {
        RfToolkitFiles.remove();
    }

    @Test
    public void daemonStartsTheAgingAndGetsTheFailedBands() throws Exception {
        AppStart.installDevice("qcom", "user");
        // The daemon must be up before the service starts, since the service connects during
        // startCommand.
        PaAgingDaemon daemon = PaAgingDaemon.start();
        // The power amplifier gives 10 dB less than it is asked for.
        StandInModem.get().put("txLoss", 1000);
        // One loop with a short duration and pause keeps the run short.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TestService.class)
                .putExtra("option_pa_aging_loops", 1)
                .putExtra("option_pa_aging_duration", 1L)
                .putExtra("option_pa_aging_pause", 1L);
        Robolectric.buildService(TestService.class, start).create().startCommand(0, 1);
        // The service is connected to the daemon's local socket by the time startCommand returns.
        assertEquals(1, daemon.clientCount());

        daemon.send("START_AGING");
        // This allows 20 minutes of looper time.
        assertTrue(daemon.reports().toString(), RfToolkitFiles.runUntil(
                () -> daemon.reports().contains("PA_AGING_EXIT_TEST"), Duration.ofMinutes(20)));
        // The whole list is compared, so order matters, no other report may appear, and the exit
        // comes last.
        List<String> reports = daemon.reports();
        // The user's bands B1 and B3, and B41 of the shipped defaults.
        assertEquals(List.of("PA_AGING_BAND_LTE B1", "PA_AGING_BAND_LTE B3", "PA_AGING_BAND_LTE B41",
                "PA_AGING_EXIT_TEST"), reports);
    }
}
