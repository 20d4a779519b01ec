package app.veldazo;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The customer-service PA test on MediaTek: the modem takes the bands by their MediaTek index, and
 * the stamp records tell only which technologies had a damaged power amplifier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaTestRunMtkTest {
    @BeforeClass
    public static void shippedDefaultsOnly() throws Exception {
        RfToolkitFiles.hold();
    }

    @AfterClass
    public static void removeFiles() throws Exception {
        RfToolkitFiles.remove();
    }

    @Test
    public void damagedPaOnAStampedTechnologyFailsItsBands() throws Exception {
        // The MediaTek stamp's content names B1 only.
        String shown = PaTestRunTest.runWithStamp("mtk", "053301", "{\"content\":\"PA LTE_OCP B1\"}");
        assertTrue(shown, shown.contains("Test Result: FAIL"));
        // B3 and B41 fail too. On MediaTek the stamp marks the whole technology, so every LTE band
        // of the run fails.
        assertTrue(shown, shown.contains("Failure: LTE B1 M;LTE B3 M;LTE B41 M"));
    }
}
