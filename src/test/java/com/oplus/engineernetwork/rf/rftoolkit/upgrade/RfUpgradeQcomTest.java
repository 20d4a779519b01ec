package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import static com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest.shows;
import static com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest.text;
import static com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import app.AppStart;
import app.shadows.ShadowRfToolkitDiagDci;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInModem;

/**
 * The RF toolkit upgrade screens on a Qualcomm user build with NR and the all path test, from
 * RF > RF toolkit (Qualcomm); the toolkit library's natives are the host's (ShadowRfToolkitDiagDci).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfToolkitDiagDci.class)
public class RfUpgradeQcomTest {
    private Activity toolkit;

    @Before
    public void start() throws Exception {
        AppStart.installDevice("qcom", "user");
        // Both properties are set before the toolkit screen opens, as the tests rely on its NR and
        // all path entries.
        ShadowSystemProperties.override("ro.vendor.oplus.radio.nr_support", "true");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.all_path_test", "true");
        toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
    }

    @Test
    public void bandInfoListsTheModemBands() throws Exception {
        Activity query = AppStart.tap(toolkit, "Band info");
        assertTrue(query instanceof OplusRfToolkitQueryBandInfo);
        await(() -> shows(query, "LTE TDD : B38;B39;B40;B41;"));
        assertTrue(shows(query, "GSM : GSM900;GSM1800;"));
    }

    @Test
    public void factoryLteWarnsBeforeTheModemLeavesService() throws Exception {
        Activity lte = AppStart.tap(toolkit, "LTE Tx");
        assertTrue(lte instanceof OplusRfToolkitFactoryLte);
        assertTrue(shows(lte,
                "The modem leaves normal service while the RF toolkit runs. Calls and data stop until it quits."));
        AppStart.click(lte, "Exit");
        assertTrue(lte.isFinishing());
    }

    @Test
    public void factoryLteTransmitsAndReadsItsPower() throws Exception {
        assertEquals("23.0", transmits("LTE Tx", R.id.lte_edit_adc));
    }

    @Test
    public void factoryLteTransmitsOnTheLastBandOfTheFirstMask() throws Exception {
        // B64 is bit 63 of the modem's first LTE mask, the sign bit of the long.
        StandInModem.get().put("bands:2", 1L << 63);
        Activity lte = AppStart.tap(toolkit, "LTE Tx");
        AppStart.click(lte, "OK");
        ((Spinner) lte.findViewById(R.id.lte_band_sel_spinner)).setSelection(63);
        // The looper runs so the selection takes effect before Set is clicked.
        shadowMainLooper().idle();
        AppStart.click(lte, "Set");
        AppStart.click(lte, "Get ADC");
        assertEquals("23.0", text(lte, R.id.lte_edit_adc));
    }

    @Test
    public void factoryWcdmaTransmitsAndReadsItsPower() throws Exception {
        assertEquals("23.0", transmits("WCDMA Tx", R.id.edit_adc));
    }

    @Test
    public void factoryNrTransmitsAndReadsItsPower() throws Exception {
        assertEquals("23.0", transmits("NR Tx", R.id.edit_adc));
    }

    @Test
    public void factoryGsmRefusesABandTheModemLacks() throws Exception {
        Activity gsm = AppStart.tap(toolkit, "GSM Tx");
        AppStart.click(gsm, "OK");
        // The first GSM entry is not among the modem's bands, so Set is refused with a toast.
        AppStart.click(gsm, "Set");
        assertEquals("This band is not supported.", ShadowToast.getTextOfLatestToast());
        ((Spinner) gsm.findViewById(R.id.gsm_band_sel_spinner)).setSelection(1);
        shadowMainLooper().idle();
        AppStart.click(gsm, "Set");
        AppStart.click(gsm, "Get ADC");
        assertEquals("33.0", text(gsm, R.id.edit_adc));
    }

    @Test
    public void factoryTdscdmaRefusesABandTheModemLacks() throws Exception {
        // Tx is never set on a band the modem lacks, so the power field stays empty.
        assertEquals("", transmits("TD-SCDMA Tx", R.id.edit_adc));
        assertEquals("This band is not supported.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void factoryCdmaRefusesABandTheModemLacks() throws Exception {
        assertEquals("", transmits("CDMA Tx", R.id.edit_adc));
        assertEquals("This band is not supported.", ShadowToast.getTextOfLatestToast());
    }

    /** Confirms the warning, sets Tx on the screen's first band and reads its power back (dBm). */
    private String transmits(String entry, int adc) throws Exception {
        Activity factory = AppStart.tap(toolkit, entry);
        AppStart.click(factory, "OK");
        AppStart.click(factory, "Set");
        AppStart.click(factory, "Get ADC");
        return text(factory, adc);
    }

    @Test
    public void qlinkTestRunsItsRounds() throws Exception {
        Activity qlink = AppStart.tap(toolkit, "NR Qlink test");
        assertTrue(qlink instanceof OplusRfToolkitFactoryNr5gQlink);
        AppStart.click(qlink, "OK");
        type(qlink, R.id.testTimesEt, "2");
        AppStart.click(qlink, "Start");
        await(() -> !text(qlink, R.id.testResultTv).isEmpty());
        assertEquals("PASS", text(qlink, R.id.testResultTv));
        assertEquals("Test counts: 2", text(qlink, R.id.testCountTv));
    }

    @Test
    public void rffeTunerWritesARegisterAndReadsItBack() throws Exception {
        Activity tuner = AppStart.tap(toolkit, "Antenna RFFE tuner debug");
        assertTrue(tuner instanceof OplusRfToolKitAntRffeTunerDebug);
        type(tuner, R.id.editSlaveId, "0x0C");
        type(tuner, R.id.editAdress, "0x20");
        type(tuner, R.id.editData, "200");
        AppStart.click(tuner, "Write");
        // The data field is cleared so the shown value can only come from Read.
        type(tuner, R.id.editData, "");
        AppStart.click(tuner, "Read");
        // 200 decimal is 0xc8, shown in lower-case hex without a prefix.
        assertEquals("c8", text(tuner, R.id.dataRsult));
    }

    @Test
    public void diagGeneratesTheRfDevicesReport() throws Exception {
        Activity diag = AppStart.tap(toolkit, "Diag: RF devices report");
        assertTrue(diag instanceof OplusRfToolkitSendDiagCommands);
        AppStart.click(diag, "GENERATE REPORT");
        assertTrue(shows(diag, "Diag指令发送成功"));
        // Once the command has been sent, the start button stays disabled.
        assertFalse(diag.findViewById(R.id.button_send_diag_command_start).isEnabled());
    }

    @Test
    public void allPathTestChecksThePathOfEveryBand() throws Exception {
        Activity all = AppStart.tap(toolkit, "All path test");
        assertTrue(all instanceof OplusRfToolkitAllPathTest);
        AppStart.click(all, "OK");
        // The init progress goes after 5 s (Robolectric's removeDialog leaves it drawn: tap below it).
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
        all.findViewById(R.id.btnStart).performClick();
        // A direct click is not followed for us, so the started intent is taken from the
        // application's queue.
        Activity path = AppStart.follow(all, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(path instanceof OplusRfToolkitPathTest);
        // The all path screen closes once the path test starts.
        assertTrue(all.isFinishing());
        await(() -> text(path, R.id.resultShow).replace('\u00a0', ' ').contains("Test finish!"));
        String result = text(path, R.id.resultShow).replace('\u00a0', ' ');
        assertTrue(result, result.contains("N78L                                                            PASS"));
        // The item after an LTE or NR item is tested too, under its own name.
        assertTrue(result, result.contains("LTE B1H                                                            PASS"));
        assertFalse(result.contains("FAIL"));
    }

    @Test
    public void agingBandSelectionReturnsTheCheckedBands() throws Exception {
        Activity aging = AppStart.tap(toolkit, "PA aging test");
        AppStart.click(aging, "OK");
        await(() -> shows(aging, "This is not a high temperature aging build. Check the test temperature before starting."));
        AppStart.click(aging, "OK");
        Activity select = AppStart.tap(aging, "Bands");
        assertTrue(select instanceof OplusRfToolkitBandSelectQcomExt);
        AppStart.click(select, "Reset");
        AppStart.click(select, "LTE B3");
        AppStart.click(select, "Set");
        assertTrue(select.isFinishing());
        // The modem's LTE bands B1, B5, B8 and B38-B41 without the unchecked B3; its NR bands above 64.
        Intent result = shadowOf(select).getResultIntent();
        assertEquals((1L << 0) | (1L << 4) | (1L << 7) | (0xfL << 37), result.getLongExtra("ltebands", 0));
        // NR bands above 64 travel in a separate mask. Bits 12 and 13 are the two high bands the
        // modem has.
        assertEquals((1L << 12) | (1L << 13), result.getLongExtra("nr5ghighbands", 0));
    }

    @Test
    public void customerServiceChecksThePowerOfEveryBand() throws Exception {
        Activity check = AppStart.tap(toolkit, "Customer service test");
        assertTrue(check instanceof OplusRfToolkitCustomerServiceQcomExt);
        await(() -> shows(check, "Test Result: PASS"));
    }

    /** Runs the main looper, and the time that passes, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
