package com.oplus.engineernetwork.rf.rftoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppStart;
import app.shadows.ShadowRfToolkitDiagDci;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.StandInModem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The RF toolkit tool screens on a Qualcomm user build with NR and the RF feature bit 18 (the PA
 * ICQ, GSM timing and diag entries), from RF > RF toolkit (Qualcomm); the toolkit library's natives
 * are the host's (ShadowRfToolkitDiagDci).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfToolkitDiagDci.class)
public class RfToolsQcomTest {
    private Activity toolkit;

    @Before
    public void start() throws Exception {
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.nr_support", "true");
        // Bit 18 is 262144, passed as its decimal string.
        ShadowSystemProperties.override("sys.oplus.radio.rffeature", String.valueOf(1L << 18));
        toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
    }

    /** Runs the main looper, and the time that passes, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of 100 ms of looper time, about 200 s of simulated time; the 2 ms
        // sleep gives background threads real time to post their results.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
        // Checked once more, so a timeout fails with "timed out" instead of passing.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether the screen shows the text (spaces and line ends as a reader sees them). */
    public static boolean shows(Activity activity, String text) {
        for (String shown : AppStart.texts(activity)) {
            // Non-breaking spaces become plain spaces and the ends are trimmed; the rest must
            // match in full, so a text that only contains the words does not count.
            if (shown.replace('\u00a0', ' ').trim().equals(text)) {
                return true;
            }
        }
        return false;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void factoryHostsTheToolkitMenu() throws Exception {
        Activity factory = AppStart.tap(toolkit, "RF toolkit factory");
        // On this vendor, the factory entry opens RfToolkitFactory itself.
        assertTrue(factory instanceof RfToolkitFactory);
        assertTrue(shows(factory, "Band select"));
        assertTrue(shows(factory, "Config PA ICQ"));
    }

    @Test
    public void queryBandInfoListsTheModemBands() throws Exception {
        Activity query = AppStart.tap(toolkit, "Query band info");
        // The band lists arrive later; once the NR5G TDD line shows, the other lines are checked
        // directly.
        await(() -> shows(query, "NR5G TDD : N41;N77;N78;"));
        assertTrue(shows(query, "LTE FDD : B1;B3;B5;B8;"));
        assertTrue(shows(query, "LTE TDD : B38;B39;B40;B41;"));
        assertTrue(shows(query, "WCDMA : B1;B5;"));
        assertTrue(shows(query, "GSM : GSM900;GSM1800;"));
        assertTrue(shows(query, "NR5G FDD : N1;N3;N28;"));
        // The modem lists no TDS bands, so that line is hidden.
        assertFalse(query.findViewById(R.id.TV_TDS).isShown());
    }

    @Test
    public void bandSelectResetReadsTheModemAndSetReturnsTheCheckedBands() throws Exception {
        Activity select = AppStart.tap(toolkit, "Band select");
        CheckBox b1 = box(select, "LTE B1");
        // Boxes stay disabled until Reset reads the modem's bands.
        assertFalse(b1.isEnabled());
        AppStart.click(select, "Reset");
        assertTrue(b1.isEnabled() && b1.isChecked());
        // B2 is not among the modem's bands, so it stays disabled after Reset.
        assertFalse(box(select, "LTE B2").isEnabled());
        assertTrue(box(select, "N78").isChecked());
        box(select, "LTE B3").setChecked(false);
        AppStart.click(select, "Set");
        Intent result = shadowOf(select).getResultIntent();
        assertTrue(select.isFinishing());
        // Bit n-1 stands for LTE band n: B1, B5 and B8 give bits 0, 4 and 7, B38 to B41 give 0xf
        // << 37, and the unchecked B3 leaves bit 2 clear.
        assertEquals((1L << 0) | (1L << 4) | (1L << 7) | (0xfL << 37), result.getLongExtra("ltebands", 0));
        assertEquals(0x100L | 0x80L | 0x400000L | 0x4000000L, result.getLongExtra("combinebands", 0));
        assertEquals((1L << 12) | (1L << 13), result.getLongExtra("nr5ghighbands", 0));
    }

    /**
     * Null when no view has the label, which makes the caller throw a NullPointerException; a
     * ClassCastException if the label belongs to a view that is not a CheckBox.
     */
    static CheckBox box(Activity activity, String label) {
        return (CheckBox) find(activity.getWindow().getDecorView(), label);
    }

    static android.view.View find(android.view.View view, String label) {
        // contentEquals compares the shown characters whether or not the text is styled; the first
        // match in depth-first order wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void diagTriggersAModemCrashOnceConfirmed() throws Exception {
        Activity diag = AppStart.tap(toolkit, "Diag (legacy): Trigger modem crash");
        // Yes confirms the crash prompt; Start then sends the command and turns itself off.
        AppStart.click(diag, "Yes");
        AppStart.click(diag, "Start");
        assertTrue(shows(diag, "The diag command was sent."));
        assertFalse(diag.findViewById(R.id.button_send_diag_command_start).isEnabled());
    }

    @Test
    public void diagCrashRefusedClosesTheScreen() throws Exception {
        Activity diag = AppStart.tap(toolkit, "Diag (legacy): Trigger modem crash");
        // No closes the screen without sending anything.
        AppStart.click(diag, "No");
        assertTrue(diag.isFinishing());
    }

    @Test
    public void diagPrintsTheChosenRffeRegisters() throws Exception {
        Activity diag = AppStart.tap(toolkit, "Diag (legacy): Print RFFE registers");
        AppStart.click(diag, "RFFE print type 5");
        AppStart.click(diag, "Select");
        AppStart.click(diag, "Start");
        assertTrue(shows(diag, "The diag command was sent."));
        // The chosen print type reaches the modem as the debug mask value 5.
        assertEquals(5, (int) StandInModem.get().get("rfDebugMask", 0));
    }

    @Test
    public void setTxTransmitsOnTheChosenBandAndReadsItsPower() throws Exception {
        Activity setTx = AppStart.tap(toolkit, "Set Tx");
        AppStart.click(setTx, "OK");
        AppStart.click(setTx, "Set");
        // Set is refused until a band is chosen.
        assertEquals("This band is not supported.", ShadowToast.getTextOfLatestToast());
        AppStart.click(setTx, "LTE");
        shadowMainLooper().idle();
        // Choosing LTE fills in uplink channel 18025.
        assertEquals("18025", text(setTx, R.id.edit_ul_channel));
        AppStart.click(setTx, "Set");
        await(() -> StandInModem.get().txPower() != null);
        // Set stays off while the phone is transmitting.
        assertFalse(setTx.findViewById(R.id.set_bt).isEnabled());
        AppStart.click(setTx, "Get power");
        await(() -> !text(setTx, R.id.edit_adc).isEmpty());
        assertEquals("23.0", text(setTx, R.id.edit_adc));
        // Once the modem's Tx power clears, Set turns back on.
        await(() -> StandInModem.get().txPower() == null);
        assertTrue(setTx.findViewById(R.id.set_bt).isEnabled());
    }

    @Test
    public void setTxRefusesAChannelThatIsNotANumber() throws Exception {
        Activity setTx = AppStart.tap(toolkit, "Set Tx");
        AppStart.click(setTx, "OK");
        ((EditText) setTx.findViewById(R.id.edit_ul_channel)).setText("-");
        AppStart.click(setTx, "Set");
        assertEquals("Please input valid parameter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceChecksThePowerOfEveryBand() throws Exception {
        Activity check = AppStart.tap(toolkit, "Customer service test (legacy)");
        // The rows are padded with spaces, so the texts are joined and the non-breaking spaces
        // replaced before the substring check.
        await(() -> String.join("", AppStart.texts(check)).replace('\u00a0', ' ')
                .contains("LTE B41H               26.0               26.00               PASS"));
        await(() -> shows(check, "Test Result: PASS"));
    }

    @Test
    public void customerServiceRefusesToRunInAirplaneMode() throws Exception {
        // Airplane mode must be on before the screen opens, because the screen checks it as it
        // starts.
        android.provider.Settings.Global.putInt(toolkit.getContentResolver(),
                android.provider.Settings.Global.AIRPLANE_MODE_ON, 1);
        Activity check = AppStart.tap(toolkit, "Customer service test (legacy)");
        assertTrue(shows(check, "Remove the SIM cards, turn airplane mode and the modem log off, then try again."));
        AppStart.click(check, "OK");
        assertTrue(check.isFinishing());
    }

    @Test
    public void antennaFixedSetsAConfigAndReadsItBack() throws Exception {
        Activity fixed = AppStart.tap(toolkit, "Antenna fixed (legacy)");
        ((Spinner) fixed.findViewById(R.id.config_num_select)).setSelection(1);
        AppStart.click(fixed, "Set config");
        assertEquals("set success", ShadowToast.getTextOfLatestToast());
        AppStart.click(fixed, "Get status");
        assertEquals("Config 3", text(fixed, R.id.config_num));
    }

    @Test
    public void rffeTunerWritesARegisterAndReadsItBack() throws Exception {
        Activity tuner = AppStart.tap(toolkit, "Antenna RFFE tuner debug (legacy)");
        AppStart.click(tuner, "Read");
        // Read is refused while the fields are empty.
        assertEquals("Input is Invalid!", ShadowToast.getTextOfLatestToast());
        // The slave id and address are accepted as hex with the 0x prefix.
        type(tuner, R.id.editSlaveId, "0x0C");
        type(tuner, R.id.editAdress, "0x20");
        type(tuner, R.id.editData, "200");
        AppStart.click(tuner, "Write");
        // Clear the data field so that "200" after Read can only come from the write.
        type(tuner, R.id.editData, "");
        AppStart.click(tuner, "Read");
        assertEquals("200", text(tuner, R.id.dataRsult));
        AppStart.click(tuner, "Modem FTM");
        assertEquals("set ftm success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qlinkTestRunsItsRounds() throws Exception {
        Activity qlink = AppStart.tap(toolkit, "NR Qlink test (legacy)");
        AppStart.click(qlink, "OK");
        // Two rounds with no failures give PASS.
        type(qlink, R.id.testTimesEt, "2");
        AppStart.click(qlink, "Start");
        await(() -> !text(qlink, R.id.testResultTv).isEmpty());
        assertEquals("PASS", text(qlink, R.id.testResultTv));
        assertEquals("Fail counts: 0", text(qlink, R.id.failCountTv));
        assertEquals("Test counts: 2", text(qlink, R.id.testCountTv));
    }

    @Test
    public void gsmTimingChecksTheRangeOfEachValue() throws Exception {
        Activity timing = AppStart.tap(toolkit, "Config GSM timing");
        AppStart.click(timing, "OK");
        // 60 is above the upper bound of 54, so the whole set is refused and the range is shown.
        type(timing, R.id.rfc_start_data0, "60");
        AppStart.click(timing, "Config GSM timing data");
        assertTrue(shows(timing, "A value is out of range (-199 to 54)."));
        // OK dismisses the range message before the next try.
        AppStart.click(timing, "OK");
        type(timing, R.id.rfc_start_data0, "-30");
        AppStart.click(timing, "Config GSM timing data");
        assertTrue(shows(timing, "Reboot the phone to apply the setting."));
    }

    @Test
    public void paIcqWritesTheRegisterData() throws Exception {
        Activity icq = AppStart.tap(toolkit, "Config PA ICQ");
        AppStart.click(icq, "OK");
        for (int id : new int[] {R.id.config_pa_icq_reg_addr0_range0_data, R.id.config_pa_icq_reg_addr0_range1_data,
                R.id.config_pa_icq_reg_addr0_range2_data, R.id.config_pa_icq_reg_addr0_range3_data,
                R.id.config_pa_icq_reg_addr1_range0_data, R.id.config_pa_icq_reg_addr1_range1_data,
                R.id.config_pa_icq_reg_addr1_range2_data, R.id.config_pa_icq_reg_addr1_range3_data}) {
            type(icq, id, "0x1A");
        }
        // "0x" with no digits is neither decimal nor hex, so the whole set is refused.
        type(icq, R.id.config_pa_icq_reg_addr1_range3_data, "0x");
        AppStart.click(icq, "Config PA ICQ data");
        assertEquals("Please input the right DEC or HEX data", ShadowToast.getTextOfLatestToast());
        type(icq, R.id.config_pa_icq_reg_addr1_range3_data, "0x1A");
        AppStart.click(icq, "Config PA ICQ data");
        assertTrue(shows(icq, "The PA ICQ data is set; reboot the phone to apply it."));
    }

    @Test
    public void lteChannelFormReturnsItsValues() throws Exception {
        // Built directly, with band 3 in the intent.
        Activity form = Robolectric.buildActivity(RfToolkitSetLteChannel.class,
                new Intent().putExtra("band", 3)).setup().get();
        type(form, R.id.band_number, "3");
        type(form, R.id.ul_channel, "19575");
        AppStart.click(form, "Set");
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(2, shadowOf(form).getResultCode());
        assertEquals(3, result.getIntExtra("band", 0));
        assertEquals(19575, result.getIntExtra("ulchannel", 0));
        // Start RB 24 and bandwidth position 10 were never typed; the form supplies them itself.
        assertEquals(24, result.getIntExtra("startrb", 0));
        assertEquals(10, result.getIntExtra("nrbandwidthposition", 0));
    }

    @Test
    public void paTestOpensTheWizardWhoseBandSelectionReadsTheModem() throws Exception {
        Activity service = AppStart.tap(toolkit, "PA test (customer service)");
        // Follows the started intent to check that it opens the wizard.
        assertTrue(AppStart.follow(service, org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof WizardUI);
        // The customer service mode keeps the band selection shut; the plan's own mode opens it.
        Activity wizard = Robolectric.buildActivity(WizardUI.class).setup().get();
        AppStart.click(wizard, "OK");
        // A build without high temperature aging shows a warning before the test; OK dismisses it.
        await(() -> shows(wizard, "This is not a high temperature aging build. Check the test temperature before starting."));
        AppStart.click(wizard, "OK");
        Activity select = AppStart.tap(wizard, "Set bands");
        assertTrue(select instanceof BandSelectUI);
        assertTrue(box(select, "LTE B1").isChecked());
        assertFalse(box(select, "LTE B2").isEnabled());
        // None clears every box; Reset restores the modem's bands.
        AppStart.click(select, "None");
        assertFalse(box(select, "LTE B1").isChecked());
        AppStart.click(select, "Reset");
        assertTrue(box(select, "GSM 900").isChecked() && box(select, "N78").isChecked());
        AppStart.click(select, "None");
        box(select, "LTE B3").setChecked(true);
        AppStart.click(select, "Set");
        Intent result = shadowOf(select).getResultIntent();
        // Only B3 is checked, so the mask is bit 2 alone; with no GSM band checked the GSM mask is
        // 0.
        assertEquals(1L << 2, result.getLongExtra("ltebands", -1));
        assertEquals(0, result.getLongExtra("gsmbands", -1));
        assertTrue(select.isFinishing());
    }
}
