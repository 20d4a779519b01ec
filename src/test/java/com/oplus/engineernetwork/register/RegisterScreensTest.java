package com.oplus.engineernetwork.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInModem;

/**
 * The Register screens on a Qualcomm user build that allows the ultimate 5G switch and talks to
 * the modem through the telephony extension (no STS interface), each opened from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {

    /**
     * Installs the device before each launch. Tests that must prepare SIMs or the modem first call
     * install() and launch the screen themselves.
     */
    private static Activity open(String title) throws Exception {
        install();
        return AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), title);
    }

    private static void install() {
        ShadowSystemProperties.override("ro.oplus.radio.ultimate_5g", "true");
        AppStart.installDevice("qcom", "user");
    }

    /** Types the cell lock password into the dialog that guards the screen. */
    private static void unlock(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
    }

    /**
     * Just over a second, so that delayed screen updates have run.
     */
    private static void idle() {
        shadowMainLooper().idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void fivegPowerOptSwitchesTheLightOptMode() throws Exception {
        Activity screen = open("5G Power Opt");
        Button on = screen.findViewById(R.id.light_opt_enable);
        Button off = screen.findViewById(R.id.light_opt_disable);
        assertTrue(on.isEnabled());
        assertFalse(off.isEnabled());

        // Enabling stores light_opt_mode 1 and swaps which of the two buttons is enabled.
        on.performClick();
        assertEquals(1, Settings.System.getInt(screen.getContentResolver(), "oplus.radio.light_opt_mode", 0));
        assertFalse(on.isEnabled());
        assertTrue(off.isEnabled());
    }

    @Test
    public void signalSmoothStoresTheChoice() throws Exception {
        Activity screen = open("Signal Smooth");
        assertTrue(((RadioButton) screen.findViewById(R.id.signal_smooth_off_radio)).isChecked());

        ((RadioButton) screen.findViewById(R.id.signal_smooth_on_radio)).setChecked(true);
        AppStart.click(screen, "Set");
        assertEquals("1", SystemProperties.get("persist.sys.oplus.radio.signal_smooth"));
    }

    @Test
    public void plmnListOpensThePhonesListForTheDataSim() throws Exception {
        Activity screen = open("Plmn List Preference");
        // Robolectric records the started activity on the application without running it;
        // subscription 0 is the data SIM.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.phone.OplusPLMNListPreference", list.getComponent().getClassName());
        assertEquals(0, list.getIntExtra("subscription", -1));
    }

    @Test
    public void plmnListClosesWithoutASim() throws Exception {
        install();
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Both slots are absent, so the screen shows a toast and finishes.
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Plmn List Preference");
        assertEquals("Please insert sim", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dsdaTestShowsTheBandOfEachSimAndTheDsdaMode() throws Exception {
        Activity screen = open("Dsda Test");
        // The per-SIM band and the DSDA status are shown as soon as the screen opens.
        assertTrue(AppStart.texts(screen).contains("LTE band :[3]"));
        assertTrue(AppStart.texts(screen).contains("DSDA status:empty"));

        Settings.System.putString(screen.getContentResolver(), "oplus.radio.msim_sub_dsda_tx_mode", "tx on sim1");
        // The screen watches this setting; idling delivers the change.
        shadowMainLooper().idle();
        assertTrue(AppStart.texts(screen).contains("tx on sim1"));
    }

    @Test
    public void regionNetLockClearsTheLockWithTheRightPassword() throws Exception {
        install();
        StandInModem.get().put("netlockstate", "1");
        StandInModem.get().put("netlock.password", "2468");
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Region Net Lock Dialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();

        // A wrong password leaves the lock and the screen in place; only the stored "2468" clears
        // the lock state to "0" and finishes.
        input.setText("1111");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        input.setText("2468");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals("Password correct", ShadowToast.getTextOfLatestToast());
        assertEquals("0", StandInModem.get().get("netlockstate", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void secretVersionShowsTheLockedRegion() throws Exception {
        install();
        StandInModem.get().put("netlockstate", "1");
        StandInModem.get().put("netlockcountry", "IN");
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Secret Verson Show Activity");
        idle();
        // A locked state with country "IN" is shown as IN_RGNL_V2.
        assertTrue(AppStart.texts(screen).contains("IN_RGNL_V2"));
        assertTrue(AppStart.texts(screen).contains("LOCKED"));
    }

    @Test
    public void multNetworkModeSetShowsAndSetsTheSimsNetworkMode() throws Exception {
        Activity screen = open("Mult Network Mode Set");
        ListView modes = screen.findViewById(R.id.network_mode_list);
        // The current mode is checked once it has been read, at position 0 here.
        AppStart.await(() -> modes.getCheckedItemPosition() == 0);

        AppStart.click(screen, "LTE only");
        AppStart.click(screen, "Force Set");
        AppStart.await(() -> "Set sim1 rat mode successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // 11 is the platform's LTE-only network type, stored both in the setting and on
        // subscription 1.
        assertEquals(11, Settings.Global.getInt(screen.getContentResolver(), "preferred_network_mode1", -1));
        assertEquals(11, screen.getSystemService(TelephonyManager.class).createForSubscriptionId(1)
                .getPreferredNetworkType(1));
    }

    @Test
    public void saBackOffSwitchesWhetherNrModeChangesAreAllowed() throws Exception {
        Activity screen = open("Sa Back Off Controller");
        assertTrue(AppStart.texts(screen).contains("SA back-off allowed"));

        AppStart.click(screen, "SA back-off allowed");
        assertTrue(AppStart.texts(screen).contains("SA back-off not allowed"));
        // The default here is true, so false proves the value was written.
        assertFalse(StandInModem.get().get("nrModeChangedAllow", true));

        AppStart.click(screen, "NR Mode Change Events");
        // With no events received, the button only shows a toast.
        assertEquals("No NrMode Changed EVENT", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondaryCardSaSwitchTogglesSaOnTheSecondCard() throws Exception {
        Activity screen = open("Secondary Card Sa Switch");
        assertTrue(AppStart.texts(screen).contains("Disabled"));

        AppStart.click(screen, "Disabled");
        assertTrue(StandInModem.get().get("supSlotSa", false));
        assertTrue(AppStart.texts(screen).contains("Enabled"));
    }

    @Test
    public void smart5gThermalControlSwitchesTheModemsControl() throws Exception {
        Activity screen = open("Smart 5G Thermal Control");
        AppStart.click(screen, "Thermal Control Off");
        assertFalse(StandInModem.get().get("thermalControl:0", true));
        AppStart.click(screen, "Thermal Control On");
        assertTrue(StandInModem.get().get("thermalControl:0", false));
    }

    @Test
    public void lteCaStatusShowsTheModemsCarrierAggregation() throws Exception {
        install();
        StandInModem.get().put("ca", new int[] {122, 101, 1300, 5, 120, 202, 100, 3, 1, 2});
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Lte Ca Status");
        String ca = ((TextView) screen.findViewById(R.id.show_result)).getText().toString();
        assertTrue(ca.startsWith("CA Info:\n  PCell Info:\n    BAND: BAND_3\n    PCI : 101\n"));
        assertTrue(ca.contains("    DL_BW: NRB_100(20 MHz)\n  SCell Info:\n    BAND: BAND_1\n"));
        assertTrue(ca.endsWith("    SCell State: CONFIGURED_ACTIVATED\n"));
        // The notice is hidden once CA data is present.
        assertEquals(View.GONE, screen.findViewById(R.id.notify_tv).getVisibility());
    }

    @Test
    public void garraNorLocksAndUnlocksTheLteCell() throws Exception {
        Activity screen = open("Garra Nor Info");
        // 3344 opens the screen; 1234 is refused in a later test.
        unlock("3344");
        AppStart.click(screen, "4G");
        ((EditText) screen.findViewById(R.id.lock_cell_arfcn_et)).setText("1300");
        ((EditText) screen.findViewById(R.id.lock_cell_pci_et)).setText("101");
        AppStart.click(screen, "Lock");
        assertEquals("Cell locked", ShadowToast.getTextOfLatestToast());
        // A 4G lock is stored under the 5009 key with the ARFCN and PCI as typed.
        Bundle lock = StandInModem.get().get("lock:5009:0", null);
        assertEquals(1300, lock.getInt("arfcn"));
        assertEquals(101, lock.getInt("pci"));

        AppStart.click(screen, "Unlock");
        assertEquals("Cell unlocked", ShadowToast.getTextOfLatestToast());
        // Unlock writes PCI 0xffff under the same key.
        assertEquals(0xffff, ((Bundle) StandInModem.get().get("lock:5009:0", null)).getInt("pci"));
    }

    @Test
    public void garraNorSendsNoLockOutsideTheRules() throws Exception {
        Activity screen = open("Garra Nor Info");
        unlock("3344");
        ((EditText) screen.findViewById(R.id.lock_cell_arfcn_et)).setText("200");
        AppStart.click(screen, "Lock");
        assertEquals("Invalid ARFCN", ShadowToast.getTextOfLatestToast());

        AppStart.click(screen, "4G");
        ((EditText) screen.findViewById(R.id.lock_cell_arfcn_et)).setText("1300");
        ((EditText) screen.findViewById(R.id.lock_cell_pci_et)).setText("505");
        AppStart.click(screen, "Lock");
        assertEquals("Invalid PCI (0 to 504)", ShadowToast.getTextOfLatestToast());

        AppStart.click(screen, "5G");
        ((EditText) screen.findViewById(R.id.lock_cell_arfcn_et)).setText("636666");
        ((EditText) screen.findViewById(R.id.lock_cell_pci_et)).setText("500");
        ((EditText) screen.findViewById(R.id.lock_cell_scs_et)).setText("30");
        ((EditText) screen.findViewById(R.id.lock_cell_band_et)).setText("76");
        AppStart.click(screen, "Lock");
        assertEquals("This band does not take this SCS", ShadowToast.getTextOfLatestToast());
        // None of the refused locks reaches the modem under either the 4G or the 5G key.
        assertFalse(StandInModem.get().has("lock:5008:0") || StandInModem.get().has("lock:5009:0"));
    }

    @Test
    public void garraNorClosesWithoutThePassword() throws Exception {
        Activity screen = open("Garra Nor Info");
        unlock("1234");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // After a wrong password the lock button stays disabled, and the negative button closes
        // the screen.
        assertFalse(screen.findViewById(R.id.lock_cell_set_bt).isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowMainLooper().idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fenbeLioSwitchesTheUltimate5gExperience() throws Exception {
        Activity screen = open("Fenbe Lio Switch");
        AppStart.click(screen, "Ultimate 5G On");
        assertEquals("Set ultimate 5g experience open success!", ShadowToast.getTextOfLatestToast());
        // The defaults passed to get are the opposite values, so each assert proves a write.
        assertEquals(1, (byte) StandInModem.get().get("ultimate5g:0", (byte) 0));
        AppStart.click(screen, "Ultimate 5G Off");
        assertEquals("Set ultimate 5g experience close success!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (byte) StandInModem.get().get("ultimate5g:0", (byte) 1));
    }

    @Test
    public void networkSetSetsTheServiceMode() throws Exception {
        Activity screen = open("Network Set");
        AppStart.click(screen, "Service Mode");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 1 and pressing OK sets service mode 1 on slot 0.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals("Service mode set", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) StandInModem.get().get("serviceMode:0", -1));
    }
}
