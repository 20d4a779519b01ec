/*
 * Exercises PA aging on a MediaTek user build: the aging screen's band query and the intent its
 * Start button sends, the sub-test screen's per-band power check over one or two rounds, and the
 * production-line aging service driven over a socket by PaAgingDaemon. Each test reads
 * StandInModem's state, where txLoss sets how far the reported power falls below the requested
 * power. All waiting goes through await, which advances the main looper in simulated time.
 */
package com.oplus.engineernetwork.rf.rftoolkit.aging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.AppStart;
import app.shadows.ShadowLocalSocketImpl;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.upgrade.OplusProductionLineRfAgingServiceMtkExt;
import com.oplus.engineernetwork.rf.rftoolkit.upgrade.OplusRfToolkitAgingSubTestMtkExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PaAgingDaemon;
import standin.StandInModem;

/** PA aging on a MediaTek user build: the aging screen, its run, and the production line's aging service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocketImpl.class)
public class AgingMtkTest {

    @Before
    public void device() {
        // Runs before each test, so every test starts from a MediaTek user build.
        AppStart.installDevice("mtk", "user");
    }

    @Test
    public void agingScreenReadsTheModemsBandsAndRunsEachOfThem() throws Exception {
        Activity toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (MediaTek)");
        Activity aging = AppStart.tap(toolkit, "PA aging test");
        // The preconditions pass, the band queries run, and the high temperature warning shows.
        await(() -> AppStart.texts(aging).contains("OK"), Duration.ofMinutes(1));
        AppStart.click(aging, "OK");
        ((EditText) aging.findViewById(R.id.test_timer)).setText("5");
        Intent run = AppStart.click(aging, "Start");
        // The LTE mask passed to the run must be exactly the modem's bands:2 value.
        assertEquals((long) StandInModem.get().get("bands:2", 0L), run.getLongExtra("ltebands", -1));
        // In the modem's GSM layout, 0x02 is GSM 900 and 0x08 is GSM 1800, so 0x0a carries both.
        assertEquals(0x0a, run.getLongExtra("gsmbands", -1));
        // 0x11 sets bits 0 and 4, which in the UMTS layout (bit n-1 for band n) are W B1 and W B5.
        assertEquals(0x11, run.getLongExtra("combinebands", -1));
        assertEquals(0x3000, run.getLongExtra("nrbands_big", -1));

        // follow opens the sub-test activity from the Start intent, so the run sees exactly those
        // extras.
        Activity sub = AppStart.follow(aging, run);
        String shown = awaitEnd(sub);
        assertTrue(shown, shown.contains("LTE B41H          26          26          PASS"));
        assertTrue(shown.contains("G 900          33          N/A          PASS"));
        assertTrue(shown.contains("W B5          23          23          PASS"));
        assertTrue(shown.contains("NR B78H          26          26          PASS"));
        assertTrue(shown.contains("All Pass!"));
        assertEquals(null, StandInModem.get().txPower());
    }

    @Test
    public void agingPassesWithinTheMarginOnly() throws Exception {
        // The power amplifier gives 7 dB less than it is asked for.
        StandInModem.get().put("txLoss", 700);
        // With a 7 dB loss, a band asked for 26 reads 19. The 7 dB shortfall is within a margin of
        // 7, so every band passes in the first round.
        String withinMargin = awaitEnd(runAging(7));
        assertTrue(withinMargin, withinMargin.contains("LTE B1L          26          19          PASS"));
        assertTrue(withinMargin.contains("All Pass!"));

        // The same 7 dB shortfall exceeds a margin of 6, so LTE fails, a second round runs
        // (testtimes is 2) and the fail list is printed.
        String outOfMargin = awaitEnd(runAging(6));
        assertTrue(outOfMargin, outOfMargin.contains("Aging test round 2"));
        assertTrue(outOfMargin.contains("LTE B1H          26          19          FAIL"));
        // GSM has no power reading and passes as it is.
        assertTrue(outOfMargin.contains("G 900          33          N/A          PASS"));
        assertTrue(outOfMargin.contains("Fail Items :"));
        assertFalse(outOfMargin.contains("All Pass!"));
    }

    @Test
    public void productionLineAgingReportsTheBandsThatFailBothRounds() throws Exception {
        // The power amplifier gives 8 dB less than it is asked for, out of the 7 dB window.
        StandInModem.get().put("txLoss", 800);
        // The daemon is started before the service is created, so the service has a socket to
        // connect to.
        PaAgingDaemon daemon = PaAgingDaemon.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OplusProductionLineRfAgingServiceMtkExt.class);
        Robolectric.buildService(OplusProductionLineRfAgingServiceMtkExt.class, start).create().startCommand(0, 1);
        daemon.send("START_AGING");
        // The limit is looper time: each await step advances 100 ms, so 60 minutes is at most
        // 36,000 steps.
        await(() -> daemon.reports().contains("PA_AGING_EXIT_TEST"), Duration.ofMinutes(60));
        List<String> reports = daemon.reports();
        assertTrue(reports.toString(), reports.contains("PA_AGING_BAND_LTE B1L"));
        assertTrue(reports.contains("PA_AGING_BAND_W B1"));
        assertTrue(reports.contains("PA_AGING_BAND_NR B78H"));
        // GSM has no power reading, so it never fails and is never reported.
        assertFalse(reports.contains("PA_AGING_BAND_G 900"));
        // The exit message must come after every band report.
        assertEquals("PA_AGING_EXIT_TEST", reports.get(reports.size() - 1));
    }

    /** The aging run of LTE B1 and GSM 900, two rounds, 5 s a band, with the margin given. */
    private static Activity runAging(int margin) {
        // LTE mask 1 selects band 1 only, and GSM mask 2 selects GSM 900 only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OplusRfToolkitAgingSubTestMtkExt.class)
                .putExtra("ltebands", 1L).putExtra("gsmbands", 2L)
                .putExtra("testtimes", 2).putExtra("testtimer", 5).putExtra("margin", margin);
        return Robolectric.buildActivity(OplusRfToolkitAgingSubTestMtkExt.class, intent).setup().get();
    }

    private static String awaitEnd(Activity run) throws InterruptedException {
        // Reads the result view that the sub-test screen keeps appending to, and returns its whole
        // text once the end marker appears.
        TextView result = run.findViewById(R.id.resultShow);
        await(() -> result.getText().toString().contains("Test End..."), Duration.ofMinutes(10));
        return result.getText().toString();
    }

    /**
     * Each step advances the main looper by 100 ms of simulated time, then sleeps 1 ms of real
     * time so background threads can progress. The loop stops as soon as the condition holds or
     * the limit is used up.
     */
    static void await(BooleanSupplier condition, Duration limit) throws InterruptedException {
        for (long ms = 0; ms < limit.toMillis() && !condition.getAsBoolean(); ms += 100) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(1);
        }
        // The condition is evaluated once more, so a condition met on the last step still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
