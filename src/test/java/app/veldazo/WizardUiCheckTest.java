/*
 * Drives two flows through Robolectric. In the first, the PA test's plan screen fails its
 * airplane-mode precondition and hands that failure back to the screen that started it. The second
 * checks how often OlcTracker raises. The first test builds the wizard from the intent the caller
 * started, waits for the check text, confirms it, and then replays the wizard's result into the
 * caller by hand. The second test counts raises as log lines under the OlcManager tag.
 */
package app.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import app.AppStart;

import com.oplus.engineernetwork.rf.rftoolkit.RfToolkitCustomerService;
import com.oplus.engineernetwork.rf.rftoolkit.WizardUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The PA test's plan screen when the phone is not ready: airplane mode fails the precondition
 * check, the user confirms, the phone is recovered and the failed check goes back to
 * the caller as the test's phenomenon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WizardUiCheckTest {

    @Test
    public void airplaneModeFailsTheCheckAndIsReportedToTheCaller() throws Exception {
        AppStart.installDevice("qcom", "user");
        Application app = RuntimeEnvironment.getApplication();
        // Airplane mode is switched on before any screen opens, so the wizard's second check reads
        // it as on and fails.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Activity menu = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
        RfToolkitCustomerService caller = (RfToolkitCustomerService) AppStart.tap(menu, "PA test (customer service)");
        // Robolectric records started activities without launching them. The plan intent is
        // therefore taken from the application's queue and the wizard is built from it; the same
        // intent later identifies the request in receiveResult.
        Intent plan = shadowOf(app).getNextStartedActivity();
        WizardUI wizard = Robolectric.buildActivity(WizardUI.class, plan).setup().get();

        // The wizard's visible texts are the failure message, so a timeout shows what the screen
        // displayed instead.
        assertTrue(AppStart.texts(wizard).toString(), RfToolkitFiles.runUntil(
                () -> AppStart.texts(wizard).contains("2/4 Airplane mode off:FAIL"), Duration.ofSeconds(30)));
        AppStart.click(wizard, "OK");
        assertTrue(RfToolkitFiles.runUntil(wizard::isFinishing, Duration.ofSeconds(30)));

        assertEquals(3, shadowOf(wizard).getResultCode());
        Intent result = shadowOf(wizard).getResultIntent();
        assertEquals("t05050104", result.getStringExtra("PHENOMENON"));
        // Result code 3 and the wizard's result intent are delivered to the caller as if the
        // wizard had returned. The caller must then finish and pass on the same PHENOMENON.
        shadowOf(caller).receiveResult(plan, 3, result);
        assertTrue(caller.isFinishing());
        assertEquals("t05050104", shadowOf(caller).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void finishedTestsRaiseOneOlcExceptionAMinuteAtMost() throws Exception {
        OlcTracker tracker = OlcTracker.getInstance();
        tracker.start();
        tracker.requestRaise();
        // The first request must be raised within five seconds of polling.
        assertTrue(RfToolkitFiles.runUntil(() -> olcRaises() == 1, Duration.ofSeconds(5)));
        tracker.requestRaise();
        // Thirty seconds of looper time plus a short real sleep give any pending raise the chance
        // to run; the assertion below requires that none does.
        shadowMainLooper().idleFor(Duration.ofSeconds(30));
        Thread.sleep(100);
        // The second request waits for the next 60-second tick.
        assertEquals(1, olcRaises());
        tracker.stop();
    }

    private static long olcRaises() {
        // Every log line under this tag counts as one raise.
        return ShadowLog.getLogsForTag("OlcManager").size();
    }
}
