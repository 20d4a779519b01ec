package com.oplus.engineernetwork.others;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.AppStart;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.others.svn.SVNUpdateTool;
import com.oplus.telephony.RadioTaskHeapInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInModem;

/**
 * The Others screens on a dual-SIM Qualcomm userdebug build with the limited tool set, each opened
 * from the Others menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersScreensTest {
    private StandInModem modem;

    @Before
    public void installDevice() {
        AppStart.installDevice("qcom", "user");
        // The build type is overridden after installDevice("qcom", "user"), so the screens see
        // userdebug.
        ShadowSystemProperties.override("ro.build.type", "userdebug");
        ShadowSystemProperties.override("ro.oplus.radio.limited_build", "true");
        // Two active modems make the screens show the dual-SIM rows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setActiveModemCount(2);
        modem = StandInModem.get();
    }

    private static Activity open(String title) throws Exception {
        return AppStart.tap(AppStart.tap(AppStart.launch(), "Others"), title);
    }

    @Test
    public void forceLogBackFindsNoLogsAndKeepsItsButtonOff() throws Exception {
        Activity logBack = open("Force Log Back");
        assertFalse(logBack.findViewById(R.id.log_back).isEnabled());
        // No logs are present, so the button stays disabled and a toast says why.
        assertEquals("There is no de logs,not support force log back!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caCapInfoSetsTheCapabilityOnceConfirmed() throws Exception {
        Activity ca = open("Ca Cap Info");
        assertTrue(AppStart.texts(ca).contains("Off"));

        AppStart.click(ca, "CA capability");
        assertTrue(AppStart.texts(ca).contains("Turn the CA capability on?"));
        // Cancel sends nothing; the stored capability keeps its default 0.
        AppStart.click(ca, "Cancel");
        assertEquals((byte) 0, (byte) modem.get("capability", (byte) 0));

        AppStart.click(ca, "CA capability");
        AppStart.click(ca, "OK");
        assertTrue(AppStart.texts(ca).contains("On"));
        assertTrue(AppStart.texts(open("Ca Cap Info")).contains("On"));
    }

    @Test
    public void modemRalroVioInfoListsTheHeapOfEachTask() throws Exception {
        // The heap list is shown as name, size pairs in the order the modem returns them.
        modem.put("taskHeap", new RadioTaskHeapInfo[] {
                new RadioTaskHeapInfo("NAS", 2048), new RadioTaskHeapInfo("RRC", 512)});
        Activity heap = open("Modem Ralro Vio Info");
        AppStart.await(() -> AppStart.texts(heap).contains("NAS"));
        assertEquals(List.of("NAS", "2048", "RRC", "512"), AppStart.texts(heap));
    }

    @Test
    public void labTestModeReadsAndSetsThePowerUpDelay() throws Exception {
        Activity lab = open("Lab Test Mode");
        TextView delay = lab.findViewById(R.id.power_up_delay_value);
        assertEquals("0", delay.getText().toString());

        ((EditText) lab.findViewById(R.id.power_up_delay_set_value)).setText("200");
        // 200 is above the 0 to 127 range and is refused; 12 is then accepted and written as an
        // 82-byte NV item.
        AppStart.click(lab, "Set delay");
        assertEquals("Invalid value: 0 to 127", ShadowToast.getTextOfLatestToast());

        ((EditText) lab.findViewById(R.id.power_up_delay_set_value)).setText("12");
        AppStart.click(lab, "Set delay");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("12", delay.getText().toString());
        assertEquals(82, ((byte[]) modem.get("nv:4205", null)).length);
    }

    @Test
    public void labTestModeSwitchesAndModemRequestsAct() throws Exception {
        Activity lab = open("Lab Test Mode");
        press(lab, R.id.mandatory_switch);
        assertTrue(SystemProperties.getBoolean("persist.sys.oplus.radio.lab_test_mode", false));
        // Turning lab test mode on also writes the no-service recovery property.
        assertEquals("1,0,100,8", SystemProperties.get("persist.sys.oplus.radio.no_service_recovery"));

        Switch volte = lab.findViewById(R.id.disable_volte_1_switch);
        // The VoLTE switch of SIM 1 starts checked; a press clears it, and a fresh screen reads it
        // back cleared.
        assertTrue(volte.isChecked());
        press(lab, R.id.disable_volte_1_switch);
        assertFalse(volte.isChecked());
        assertFalse(((Switch) open("Lab Test Mode").findViewById(R.id.disable_volte_1_switch)).isChecked());

        AppStart.click(lab, "Reset MBN SIM1");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        modem.put("mcc2arfcn", new byte[] {1});
        AppStart.click(lab, "Delete MCC2ARFCN");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertNull(modem.get("mcc2arfcn", null));
    }

    /** A user's press: the switch acts only on a pressed tap. */
    private static Switch press(Activity screen, int id) {
        Switch button = screen.findViewById(id);
        // The screen treats only a pressed tap as a user's act; the pressed state is cleared
        // afterwards and the looper drained so the queued work has finished.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        shadowMainLooper().idle();
        return button;
    }

    @Test
    public void operatorRecoveryWritesTheRecoveryProperties() throws Exception {
        Activity recovery = open("Operator Recovery");
        AppStart.click(recovery, "Enable IMS");
        assertEquals("true", SystemProperties.get("persist.sys.oplus.radio.ims_recovery"));
        assertEquals("After set ims on, you should reboot phone to work", ShadowToast.getTextOfLatestToast());
        AppStart.click(recovery, "Disable no-service");
        assertEquals("0,0,0,0", SystemProperties.get("persist.sys.oplus.radio.no_service_recovery"));
        AppStart.click(recovery, "Disable WFC");
        assertEquals("false", SystemProperties.get("persist.sys.oplus.radio.wfc_recovery"));
    }

    @Test
    public void subsystemDumpSwitcherShowsTheModemDumpAndSwitchesItToSsr() throws Exception {
        // With minidump enabled, the screen shows "Minidump" and the toggle starts checked.
        ShadowSystemProperties.override("persist.sys.oplus.radio.enable_minidump", "1");
        Activity dump = open("Subsystem Dump Switcher");
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertTrue(AppStart.texts(dump).contains("Modem dump: Minidump"));
        ToggleButton toggle = dump.findViewById(R.id.modemdump_swither_bt);
        assertTrue(toggle.isChecked());

        AppStart.click(dump, "Modem minidump");
        // Switching writes both the dump type and the SSR level before asking for a reboot.
        assertEquals("1", SystemProperties.get("persist.sys.oplus.radio.modemdump_type"));
        assertEquals("2", SystemProperties.get("persist.sys.oplus.radio.modem_ssr_level"));
        assertEquals("Please reboot the device after 6s", ShadowToast.getTextOfLatestToast());

        // With minidumpEncrypt at 0, a reopened screen shows the subsystem ramdump.
        modem.put("minidumpEncrypt", 0);
        Activity reopened = open("Subsystem Dump Switcher");
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertTrue(AppStart.texts(reopened).contains("Modem dump: Subsystem Ramdump"));
    }

    @Test
    public void svnUpdateToolWritesTheSvnAndAsksForAReboot() throws Exception {
        Activity svn = open("SVN Update Tool");
        ((EditText) svn.findViewById(R.id.text_svn)).setText("7");
        AppStart.click(svn, "Set SVN");
        assertTrue(AppStart.texts(svn).contains("The new SVN applies after a reboot. Reboot now?"));
        AppStart.click(svn, "OK");
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        // The shadow PowerManager records the reboot reason the tool passes.
        assertEquals("SVNUpdateTool EVENT_SET_SVN Request", shadowOf(power).getRebootReasons().get(0));

        Activity reopened = open("SVN Update Tool");
        assertEquals("7", ((TextView) reopened.findViewById(R.id.text_svn)).getText().toString());
        AppStart.click(reopened, "Restore default SVN");
        assertTrue(AppStart.texts(reopened).contains("The default SVN returns after a reboot. Reboot now?"));
        // Restoring the default writes 0 into the first mcfg byte.
        assertEquals(0, ((byte[]) modem.get("mcfg", null))[0]);
    }

    @Test
    public void svnUpdateToolSetFromAdbKeepsTheStoredCustomisationBytes() throws Exception {
        ShadowSystemProperties.override("ro.vendor.oplus.radio.svn_update", "true");
        modem.put("mcfg", new byte[] {0, 5, 6});
        // The SVN comes as the intent's data URI, as it does from adb; with svn_update on, the
        // tool writes it and finishes without any UI.
        Intent adb = new Intent(RuntimeEnvironment.getApplication(), SVNUpdateTool.class).setData(Uri.parse("99"));
        SVNUpdateTool svn = Robolectric.buildActivity(SVNUpdateTool.class, adb).setup().get();
        shadowMainLooper().idle();
        // Only the first byte changes, from 0 to 1; the bytes after it are kept.
        assertArrayEquals(new byte[] {1, 5, 6}, modem.get("mcfg", null));
        assertTrue(svn.isFinishing());
    }
}
