package app.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemProperties;
import android.util.EventLog;

import app.AppStart;

import com.oplus.engineernetwork.rf.rftoolkit.MarketPaDamageDetectServiceMtkExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The PA damage self-test of MediaTek phones in the market: started with the bands to test, it
 * forces each transmission with AT commands, compares the power the modem reports with the target
 * and logs the verdict as an event.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketPaDamageTest {

    @Test
    public void selfTestLogsEachBandsPowerAndItsVerdict() throws Exception {
        AppStart.installDevice("mtk", "user");
        // Arms one self-test run for LTE band 1 and NR band 41, after the MediaTek user profile.
        ShadowSystemProperties.override("persist.sys.oplus.radio.need_market_pa_selftest", "1");
        ShadowSystemProperties.override("persist.sys.oplus.radio.need_market_pa_lte_items", "1");
        ShadowSystemProperties.override("persist.sys.oplus.radio.need_market_pa_nr_items", "41");
        MarketPaDamageDetectServiceMtkExt service =
                Robolectric.buildService(MarketPaDamageDetectServiceMtkExt.class).create().get();

        // Fails if the service has not stopped itself within two minutes.
        assertTrue(RfToolkitFiles.runUntil(() -> shadowOf(service).isStoppedBySelf(), Duration.ofMinutes(2)));
        List<EventLog.Event> events = new ArrayList<>();
        // Only events with this tag are read; a run logs exactly one verdict.
        EventLog.readEvents(new int[] {503}, events);
        assertEquals(1, events.size());
        // The NR band is listed before the LTE one. The reported power equals the target of 20, so
        // the verdict is PASS. The data is shown if the check fails.
        assertTrue(String.valueOf(events.get(0).getData()), String.valueOf(events.get(0).getData())
                .endsWith("N41 TPwr[20] PDPwr[20.00];B1 TPwr[20] PDPwr[20.00];PASS"));
        // One run is used up.
        assertEquals("0", SystemProperties.get("persist.sys.oplus.radio.need_market_pa_selftest"));
    }
}
