package app.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.AppStart;
import app.shadows.ShadowLocalSocketImpl;

import com.oplus.engineernetwork.rf.rftoolkit.ProductionLineRfAgingServiceQcomExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;

import standin.PaAgingDaemon;
import standin.StandInModem;

/**
 * The production line's PA aging on Qualcomm: started by the line, commanded by the aging daemon,
 * it transmits on every band the modem has, two rounds, and reports the bands whose power stayed
 * out of its window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocketImpl.class)
public class ProductionLineAgingTest {

    @Test
    public void agingReportsTheWeakBandsButNotUncalibratedGsm() throws Exception {
        AppStart.installDevice("qcom", "user");
        // With this property true, GSM bands are not reported, though they lose power like the
        // rest.
        ShadowSystemProperties.override("ro.vendor.oplus.radio.gsm_fbrx_not_calibrated", "true");
        PaAgingDaemon daemon = PaAgingDaemon.start();
        // The power amplifier gives 8 dB less than it is asked for, out of the 7 dB window.
        StandInModem.get().put("txLoss", 800);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProductionLineRfAgingServiceQcomExt.class);
        // The service is started the way the line starts it. The aging itself is then commanded by
        // the daemon's START_AGING.
        Robolectric.buildService(ProductionLineRfAgingServiceQcomExt.class, start).create().startCommand(0, 1);

        daemon.send("START_AGING");
        // This allows 30 minutes of looper time for two rounds over every band.
        assertTrue(daemon.reports().toString(), RfToolkitFiles.runUntil(
                () -> daemon.reports().contains("PA_AGING_EXIT_TEST"), Duration.ofMinutes(30)));
        List<String> reports = daemon.reports();
        assertTrue(reports.toString(), reports.contains("PA_AGING_BAND_41"));
        assertTrue(reports.contains("PA_AGING_BAND_5"));
        // There is no GSM report, because of the property above.
        assertFalse(reports.contains("PA_AGING_BAND_900"));
        // The exit report must come last, after every band report.
        assertEquals("PA_AGING_EXIT_TEST", reports.get(reports.size() - 1));
        // Leaving, the service puts the modem back to normal operation (mode 4).
        assertEquals(Integer.valueOf(4), StandInModem.get().get("opmode", null));
    }
}
