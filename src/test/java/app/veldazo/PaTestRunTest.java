package app.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import app.AppStart;

import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import com.oplus.engineernetwork.rf.rftoolkit.TestUI;
import com.oplus.engineernetwork.rf.rftoolkit.WizardUI;
import com.oplus.engineernetwork.rf.rftoolkit.upgrade.OplusRfToolkitCustomerServiceQcomExt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInModem;

/**
 * The customer-service PA test from the RF toolkit menu: the plan screen (WizardUI) checks the
 * phone, reads the bands from the modem and runs the test screen (TestUI), whose cases (the
 * toolkit's shipped defaults, with no project or user files) measure the transmit power through the
 * stand-in modem.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaTestRunTest {
    @BeforeClass
    public static void shippedDefaultsOnly() throws Exception {
        RfToolkitFiles.hold();
    }

    @AfterClass
    public static void removeFiles() throws Exception {
        RfToolkitFiles.remove();
    }

    @Test
    public void damagedPaOnAStampedBandFailsTheRun() throws Exception {
        // The log map is keyed to B1 only.
        String shown = runWithStamp("qcom", "053300", "{\"ErrCode2Cnt4LB1\":\"12\",\"ErrCode0Cnt4LB1\":\"2\"}");
        assertTrue(shown, shown.contains("Test Result: FAIL"));
        // The weak bands that the stamp does not name (B3, B41) do not count.
        assertTrue(shown, Arrays.asList(shown.split("\n")).contains("Failure: LTE B1 M"));

        // The customer service test opens after it, with a precondition checker of its own type.
        Activity toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
        assertTrue(AppStart.tap(toolkit, "Customer service test") instanceof OplusRfToolkitCustomerServiceQcomExt);
    }

    /**
     * Stamps a damaged power amplifier (the stamp's event id and log map), runs the test from the
     * platform's toolkit menu through WizardUI and TestUI, and returns what the plan screen shows.
     */
    static String runWithStamp(String platform, String eventId, String logmap) throws Exception {
        AppStart.installDevice(platform, "user");
        ContentValues stamp = new ContentValues();
        stamp.put("eventid", eventId);
        stamp.put("logmap", logmap);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), stamp);
        // The power amplifier gives 10 dB less than it is asked for.
        StandInModem.get().put("txLoss", 1000);

        String toolkit = "mtk".equals(platform) ? "RF toolkit (MediaTek)" : "RF toolkit (Qualcomm)";
        // The menu label depends on the platform's toolkit.
        Activity menu = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), toolkit);
        AppStart.tap(menu, "PA test (customer service)");
        // Robolectric records the start without running WizardUI, so the test builds it from this
        // intent.
        Intent plan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WizardUI.class.getName(), plan.getComponent().getClassName());
        // The mode travels as the enum's ordinal. The default -1 makes a missing extra fail.
        assertEquals(TestMode.CustomService.ordinal(), plan.getIntExtra("WizardMode", -1));
        WizardUI wizard = Robolectric.buildActivity(WizardUI.class, plan).setup().get();

        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent from the queue, so it can be read only once.
        Intent[] run = new Intent[1];
        assertTrue(RfToolkitFiles.runUntil(() ->
                (run[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                Duration.ofSeconds(60)));
        // Bit n-1 of ltebands is band n. 0x95 sets bits 0, 2, 4 and 7 (B1, B3, B5, B8), and 0x1e0
        // << 32 sets bits 37 to 40 (B38 to B41).
        assertEquals(TestUI.class.getName(), run[0].getComponent().getClassName());
        // The modem's LTE bands: B1, B3, B5, B8, B38 to B41.
        assertEquals(0x1e0_0000_0095L, run[0].getLongExtra("ltebands", 0));

        ActivityController<TestUI> test = Robolectric.buildActivity(TestUI.class, run[0]).setup();
        // This allows up to 20 minutes of looper time for all cases; TestUI finishes itself when
        // done.
        assertTrue(RfToolkitFiles.runUntil(() -> test.get().isFinishing(), Duration.ofMinutes(20)));
        Intent outcome = shadowOf(test.get()).getResultIntent();
        // The default is true, so a result intent without the extra fails as well.
        assertFalse(outcome.getBooleanExtra("rebooterr", true));
        assertTrue(AppStart.texts(test.get()).contains("Test End"));

        // Robolectric does not deliver activity results, so TestUI's code and intent are handed to
        // WizardUI by hand.
        shadowOf(wizard).receiveResult(run[0], shadowOf(test.get()).getResultCode(), outcome);
        // This only advances the clock one second so WizardUI can show the result; the false
        // return is ignored.
        RfToolkitFiles.runUntil(() -> false, Duration.ofSeconds(1));
        // The plan screen shows the result as HTML, its spaces non-breaking.
        return String.join("\n", AppStart.texts(wizard)).replace('\u00a0', ' ');
    }
}
