package app.veldazo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.AppStart;
import app.engineer.telephony.FragmentHostActivity;

import com.oplus.engineernetwork.rf.rftoolkit.Level;
import com.oplus.engineernetwork.rf.rftoolkit.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import radio.util.NetworkType;
import standin.StandInModem;

/** The rules that the PA test's cases, parameters and verdicts rest on. */
@RunWith(RobolectricTestRunner.class)
public class RfToolkitRulesTest {

    private static BandSpecParam spec(String duplex, String bands, String value) {
        BandSpecParam spec = new BandSpecParam(duplex, bands);
        spec.setValue(value);
        return spec;
    }

    @Test
    public void aParameterOfTheBandItselfWinsOverItsDuplexGroup() {
        GeneralParams power = new GeneralParams("Power");
        power.addItem(spec("fdd", null, "2000"));
        power.addItem(spec(null, "1,3", "2500"));
        // B3 is named in "1,3", so that 2500 wins over the fdd group's 2000.
        assertEquals("2500", power.select(new RfBand(NetworkType.LTE, 3), Level.MID).getValue());
        // B7 belongs only to the fdd group.
        assertEquals("2000", power.select(new RfBand(NetworkType.LTE, 7), Level.MID).getValue());
        // B38 is TDD and named nowhere, so the result is null rather than a default.
        assertEquals(null, power.select(new RfBand(NetworkType.LTE, 38), Level.MID));
    }

    @Test
    public void comboCasesCrossEveryChannelOfEachBand() {
        ComboTestCase combo = new ComboTestCase();
        BandTestCase lte = new BandTestCase("LTE", "1");
        lte.addChannel(new ChannelCase("LOW"));
        lte.addChannel(new ChannelCase("HIGH"));
        BandTestCase nr = new BandTestCase("SUB6", "41");
        nr.addChannel(new ChannelCase("LOW"));
        nr.addChannel(new ChannelCase("MID"));
        nr.addChannel(new ChannelCase("HIGH"));
        combo.addItem(lte);
        combo.addItem(nr);
        List<ComboConfig> configs = combo.expand();
        // 2 LTE channels times 3 NR channels gives 6 configurations, each with one channel per
        // band.
        assertEquals(6, configs.size());
        for (ComboConfig config : configs) {
            assertEquals(2, config.getCount());
        }
        // The last configuration pairs the last channel of each band.
        assertEquals(Level.HIGH, configs.get(5).getItem(0).getCarrierType());
        assertEquals(Level.HIGH, configs.get(5).getItem(1).getCarrierType());
    }

    @Test
    public void aReadingPassesInsideTheThresholdWindowAndAnyPassPassesTheCase() {
        ChannelMeasurement m = new ChannelMeasurement(new RfBand(NetworkType.LTE, 1), Level.MID, 0);
        m.setPower(2300);
        // 2801 is 501 above the 2300 asked for, and it fails.
        m.addResult(new PaResult(2801, 0));
        // An error code with no reading makes the case EXPECTION, and it is reported as "e3".
        m.addResult(new PaResult(0, 3));
        assertEquals(TestResult.FAIL, m.getResult(0));
        assertEquals(TestResult.EXPECTION, m.getOverallResult());
        assertEquals("e3", m.toReportItem().high);
        // 1800 is 500 below the power asked for and passes. One pass makes the whole case PASS
        // despite the earlier fail and error.
        m.addResult(new PaResult(1800, 0));
        assertEquals(TestResult.PASS, m.getLastResult());
        assertEquals(TestResult.PASS, m.getOverallResult());
    }

    @Test
    public void bandMasksGiveBandsWithHighMasksAboveBand64AndNoDownlinkOnlyBands() {
        BandCapService caps = BandCapService.getInstance(RuntimeEnvironment.getApplication());
        // Bit 28 would be B29, which is downlink only, so it is dropped.
        assertEquals("[LTE B1]", caps.getBandChannels(NetworkType.LTE, (1L << 28) | 1L).toString());
        // The high mask starts at B65, so bit 1 is B66; for NR, bit 12 is N77.
        assertEquals("[LTE B66]", caps.getBandChannels(NetworkType.LTE_High, 1L << 1).toString());
        assertEquals("[N77]", caps.getBandChannels(NetworkType.NR5G_High, 1L << 12).toString());
        assertEquals("[G850, G1900]", caps.getBandChannels(NetworkType.GSM, (1L << 19) | (1L << 21)).toString());
    }

    @Test
    public void anUplinkChannelOfBand66GivesItsDownlinkChannel() {
        // Uplink 132072 is 100 above B66's first uplink channel, 131972, so the downlink is 100
        // above 66436: 66536.
        assertEquals(66536, new ArfcnChannel(new RfBand(NetworkType.LTE, 66), "MID", "132072").getFrequency());
    }

    @Test
    public void leavingAToolkitScreenTakesTheModemOutOfTestMode() throws Exception {
        AppStart.installDevice("qcom", "user");
        // The modem is set to mode 3 first, so only the screen's exit can bring back mode 4.
        StandInModem.get().put("opmode", 3);
        Intent host = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("fragment", RfToolkitFragment.class.getName());
        Robolectric.buildActivity(FragmentHostActivity.class, host).setup().destroy();
        // The result is ignored here; the assertion below reports the failure.
        RfToolkitFiles.runUntil(() -> Integer.valueOf(4).equals(StandInModem.get().get("opmode", null)),
                Duration.ofMinutes(1));
        assertEquals(Integer.valueOf(4), StandInModem.get().get("opmode", null));
    }
}
