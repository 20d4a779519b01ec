package com.oplus.engineernetwork.rf.rftoolkit.aging;

import static com.oplus.engineernetwork.rf.rftoolkit.aging.AgingMtkTest.await;
import static com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppStart;
import app.shadows.ShadowLocalSocketImpl;
import app.shadows.ShadowRfToolkitDiagDci;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.upgrade.OplusProductionLineRfAgingServiceQcomExt;

import org.junit.Before;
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

/** PA aging on a Qualcomm user build: the aging screen, its run, and the production line's aging service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalSocketImpl.class, ShadowRfToolkitDiagDci.class})
public class AgingQcomTest {

    @Before
    public void device() {
        AppStart.installDevice("qcom", "user");
    }

    /** Opens the aging screen from the toolkit menu and passes its preconditions and warning. */
    private static Activity openAging() throws Exception {
        Activity toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
        Activity aging = AppStart.tap(toolkit, "PA aging test");
        AppStart.click(aging, "OK");
        // The preconditions pass, the modem enters FTM, and the high temperature warning shows.
        await(() -> AppStart.texts(aging).contains(aging.getString(R.string.label_WizardUI_hightemp_warning)),
                Duration.ofMinutes(1));
        AppStart.click(aging, "OK");
        return aging;
    }

    @Test
    public void agingScreenRunsTheModemsBandsUntilBothVolumeKeysStopIt() throws Exception {
        Activity aging = openAging();
        ((Spinner) aging.findViewById(R.id.test_sel_spinner)).setSelection(0);
        ((Spinner) aging.findViewById(R.id.test_times)).setSelection(0);
        Intent run = AppStart.click(aging, "Start");
        assertEquals((long) StandInModem.get().get("bands:2", 0L), run.getLongExtra("ltebands", -1));
        // With both spinners at their first entry, each band gets 10 s.
        assertEquals(10, run.getIntExtra("testtimer", -1));

        Activity sub = AppStart.follow(aging, run);
        TextView result = sub.findViewById(R.id.resultShow);
        // The rows keep their columns with non-breaking spaces.
        await(() -> result.getText().toString().replace('\u00a0', ' ').contains("G 900"), Duration.ofMinutes(30));
        String shown = result.getText().toString().replace('\u00a0', ' ');
        // This screen shows power with decimals (33.0 asked, 33.00 read), so the pattern allows
        // any run of spaces between columns.
        assertTrue(shown, shown.matches("(?s).*G 900 +33\\.0 +33\\.00 +PASS.*"));

        sub.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        sub.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Both volume keys must be down before the looper runs, or the exit dialog never shows.
        shadowMainLooper().idle();
        // Tx of the band under test goes off, and the exit dialog counts down 15 s.
        assertTrue(AppStart.texts(sub).toString(), AppStart.texts(sub).contains("Close"));
        // Sixteen seconds is one more than the 15 s countdown, so the screen has finished by the
        // time it is checked.
        shadowMainLooper().idleFor(Duration.ofSeconds(16));
        assertTrue(sub.isFinishing());
    }

    @Test
    public void agingSubTestRunsTheBandChannelsAndPowerChosenOnTheChannelScreen() throws Exception {
        Activity aging = openAging();
        Intent choose = AppStart.click(aging, "Channel");
        Activity form = AppStart.follow(aging, choose);
        type(form, R.id.band_number, "3");
        type(form, R.id.ul_channel, "19575");
        type(form, R.id.dl_channel, "1575");
        type(form, R.id.lte_power, "210");
        ((Spinner) form.findViewById(R.id.nr5g_sel)).setSelection(0);
        AppStart.click(form, "Set");
        // Robolectric does not deliver the form's result by itself, so it is passed to the aging
        // screen by hand.
        shadowOf(aging).receiveResult(choose, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ((Spinner) aging.findViewById(R.id.test_sel_spinner)).setSelection(0);
        ((Spinner) aging.findViewById(R.id.test_times)).setSelection(0);

        Activity sub = AppStart.follow(aging, AppStart.click(aging, "Start"));
        TextView result = sub.findViewById(R.id.resultShow);
        await(() -> result.getText().toString().replace('\u00a0', ' ').contains("Test End..."), Duration.ofMinutes(30));
        String shown = result.getText().toString().replace('\u00a0', ' ');
        assertTrue(shown, shown.matches("(?s).*LTE B3 +21\\.0 +21\\.00 +PASS.*"));
        // The chosen band is the only one tested: one row.
        assertEquals(shown, 2, shown.split("PASS", -1).length);
        assertArrayEquals(new int[] {19575, 1575}, StandInModem.get().get("lteTxChannels", null));
    }

    @Test
    public void productionLineAgingReportsTheBandsThatFailBothRounds() throws Exception {
        // The power amplifier gives 8 dB less than it is asked for, out of the 7 dB window; GSM's
        // feedback path is not calibrated, so GSM is not judged.
        StandInModem.get().put("txLoss", 800);
        // Overridden before the service starts, so GSM is left out of the judging from the first
        // round on.
        ShadowSystemProperties.override("ro.vendor.oplus.radio.gsm_fbrx_not_calibrated", "true");
        PaAgingDaemon daemon = PaAgingDaemon.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OplusProductionLineRfAgingServiceQcomExt.class);
        Robolectric.buildService(OplusProductionLineRfAgingServiceQcomExt.class, start).create().startCommand(0, 1);
        daemon.send("START_AGING");
        // Sixty minutes of looper time covers both rounds of every band.
        await(() -> daemon.reports().contains("PA_AGING_EXIT_TEST"), Duration.ofMinutes(60));
        List<String> reports = daemon.reports();
        assertTrue(reports.toString(), reports.contains("PA_AGING_BAND_LTE B41H"));
        assertTrue(reports.contains("PA_AGING_BAND_W B5"));
        assertFalse(reports.contains("PA_AGING_BAND_G 900"));
        // The exit report comes after every failing band's report.
        assertEquals("PA_AGING_EXIT_TEST", reports.get(reports.size() - 1));
    }
}
