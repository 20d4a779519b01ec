package com.oplus.engineernetwork.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInModem;

/** The Data screens on a Qualcomm user build, each opened from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DataScreensTest {

    @Before
    public void device() {
        AppStart.installDevice("qcom", "user");
    }

    /**
     * Each call starts again from the launched start screen through "Data", so state carried
     * across calls must have been stored.
     */
    static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.tap(AppStart.launch(), "Data");
        for (String tap : taps) {
            activity = AppStart.tap(activity, tap);
        }
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Casts to TextView, so this also reads EditText and Button fields, since both extend it.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    static boolean checked(Activity activity, int id) {
        // CompoundButton covers switches, check boxes and toggle buttons alike.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void mtuIsSetWithinItsRangeOnly() throws Exception {
        Activity mtu = open("Mtu");
        type(mtu, R.id.mtu_set_value, "1400");
        AppStart.click(mtu, "Set MTU");
        assertEquals("MTU = 1400", text(mtu, R.id.mtu_value));

        // 67 is one below the lower bound 68 in the toast; the shown MTU stays at 1400.
        type(mtu, R.id.mtu_set_value, "67");
        AppStart.click(mtu, "Set MTU");
        assertEquals("The MTU must be from 68 to 10000", ShadowToast.getTextOfLatestToast());
        assertEquals("MTU = 1400", text(mtu, R.id.mtu_value));
    }

    @Test
    public void tcpdumpPacketSizeIsStoredAndReadBack() throws Exception {
        Activity tcpdump = open("Tcp Dump");
        // The field shows "1500" after the set, while the property keeps the typed "01500" (see
        // the last assert).
        type(tcpdump, R.id.PktSize_set_value, "01500");
        AppStart.click(tcpdump, "Set packet size");
        assertEquals("1500", text(tcpdump, R.id.PktSize_set_value));

        // 65536 is one above the upper bound 65535; it is refused and the stored value stays as it
        // was.
        type(tcpdump, R.id.PktSize_set_value, "65536");
        AppStart.click(tcpdump, "Set packet size");
        assertEquals("The packet size must be from 0 to 65535", ShadowToast.getTextOfLatestToast());
        assertEquals("01500", SystemProperties.get("persist.sys.oplus.radio.tcpdump_pkt_size"));
    }

    @Test
    public void gameStatsTraceToggles() throws Exception {
        Activity stats = open("Game Stats Config");
        AppStart.click(stats, "Enable trace");
        assertEquals("Stop trace", text(stats, R.id.gameTraceEnableButton));
        // A fresh screen shows the same label, so the trace state is stored outside the activity.
        assertEquals("Stop trace", text(open("Game Stats Config"), R.id.gameTraceEnableButton));
        AppStart.click(stats, "Stop trace");
        assertEquals("Enable trace", text(stats, R.id.gameTraceEnableButton));
    }

    @Test
    public void dataLimitOffersOnlyTheOtherState() throws Exception {
        Activity limit = open("Data Limit");
        // Data limit starts on, so only the disable button is enabled; each click offers only the
        // other state.
        assertFalse(enabled(limit, R.id.dataLimitEnableButton));
        AppStart.click(limit, "Disable data limit");
        assertTrue(enabled(limit, R.id.dataLimitEnableButton));
        assertFalse(enabled(limit, R.id.dataLimitDisableButton));
        assertFalse(enabled(open("Data Limit"), R.id.dataLimitDisableButton));
    }

    @Test
    public void fastDormancyIsStoredAndTheDeviceReboots() throws Exception {
        Activity dormancy = open("Fast Dormancy");
        assertFalse(checked(dormancy, R.id.switch_fastdormancy));
        AppStart.click(dormancy, "Fast dormancy (reboots)");
        assertTrue(SystemProperties.getBoolean("persist.sys.oplus.radio.fast_dormancy", false));
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.POWER_SERVICE);
        // The shadow PowerManager counts reboots, so exactly one reboot was asked for.
        assertEquals(1, Shadows.shadowOf(pm).getTimesRebooted());
        assertTrue(checked(open("Fast Dormancy"), R.id.switch_fastdormancy));
    }

    @Test
    public void fastRecoveryIsSwitchedOffAndOn() throws Exception {
        Activity recovery = open("Fast Recovery Config");
        assertFalse(enabled(recovery, R.id.fastRecoveryEnableButton));
        AppStart.click(recovery, "Disable fast recovery");
        // The buttons change only after a delay; 500 ms is enough here.
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertTrue(enabled(recovery, R.id.fastRecoveryEnableButton));
        assertFalse(enabled(recovery, R.id.fastRecoveryDisableButton));
        // The base values stay as they were.
        assertEquals("10", text(AppStart.tap(recovery, "Base config"), R.id.editBaseStallTime));
    }

    @Test
    public void fastRecoveryBaseValuesAreSavedOnlyWhenPositive() throws Exception {
        Activity base = open("Fast Recovery Config", "Base config");
        type(base, R.id.editBaseActionInterval, "120");
        AppStart.click(base, "Set");
        // 0 is refused because the base values must be positive; the field goes back to the stored
        // 10, while the earlier 120 stays saved.
        type(base, R.id.editBaseDailyCount, "0");
        AppStart.click(base, "Set");
        assertEquals("save config failed!", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(base, R.id.editBaseDailyCount));
        assertEquals("120", text(open("Fast Recovery Config", "Base config"), R.id.editBaseActionInterval));
    }

    @Test
    public void tacListIsSavedOnlyWhenEveryItemIsATac() throws Exception {
        Activity tac = open("Fast Recovery Config", "TAC config");
        type(tac, R.id.tacListEditText, "4660, 22136");
        AppStart.click(tac, "Set");
        // 16777216 is 2^24, just past a 24-bit value; one bad item rejects the whole list, so Read
        // returns the earlier one.
        type(tac, R.id.tacListEditText, "4660,16777216");
        AppStart.click(tac, "Set");
        assertEquals("save config failed!", ShadowToast.getTextOfLatestToast());
        AppStart.click(tac, "Read");
        assertEquals("4660, 22136", text(tac, R.id.tacListEditText));
    }

    @Test
    public void debugConfigIsSavedAndReloaded() throws Exception {
        Activity debug = open("Fast Recovery Config", "Debug config");
        AppStart.click(debug, "Ping debug");
        type(debug, R.id.editTextLteRat, "13");
        AppStart.click(debug, "Set");
        // The switch is disabled while the save runs and enabled again about a second later.
        assertFalse(enabled(debug, R.id.pingDebugSwitch));
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertTrue(enabled(debug, R.id.pingDebugSwitch));

        Activity again = open("Fast Recovery Config", "Debug config");
        assertTrue(checked(again, R.id.pingDebugSwitch));
        assertEquals("13", text(again, R.id.editTextLteRat));
        // An empty user RAT makes the whole save fail.
        type(again, R.id.editTextUserRat, "");
        AppStart.click(again, "Set");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("save config failed!"));
    }

    @Test
    public void slowNetworkConfigIsAppliedOnlyWhenValid() throws Exception {
        Activity slow = open("Fast Recovery Config", "Slow network config");
        type(slow, R.id.editSlowCheckIntvl, "5");
        AppStart.click(slow, "Set");
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals("5", text(slow, R.id.editSlowCheckIntvl));

        // A high score of 101 makes the whole set fail: the valid 7 is dropped too, and both
        // fields go back to 80 and 5.
        type(slow, R.id.editSlowHighScore, "101");
        type(slow, R.id.editSlowCheckIntvl, "7");
        AppStart.click(slow, "Set");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("set data failed!"));
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals("80", text(slow, R.id.editSlowHighScore));
        assertEquals("5", text(slow, R.id.editSlowCheckIntvl));
    }

    @Test
    public void recoveryToastSwitchesAreStored() throws Exception {
        Activity toast = open("Fast Recovery Config", "Toast config");
        AppStart.click(toast, "Radio exception toast");
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // Only the switch that was tapped changes; the data exception switch stays off.
        assertTrue(checked(toast, R.id.radioExceptionRecoverySwitch));
        assertFalse(checked(toast, R.id.dataExceptionRecoverySwitch));
        assertTrue(checked(open("Fast Recovery Config", "Toast config"), R.id.radioExceptionRecoverySwitch));
    }

    @Test
    public void networkControlSetsTheFirewallRuleAndShowsTheReply() throws Exception {
        Activity control = open("Network Control");
        AppStart.click(control, "Disable data");
        assertEquals("Set Data Disalbed", ShadowToast.getTextOfLatestToast());
        assertTrue(enabled(control, R.id.enable_network));
        assertFalse(enabled(control, R.id.disable_network));
        assertEquals(2, (int) StandInModem.get().get("firewall:2:-100", 0));

        AppStart.click(control, "Enable data");
        assertEquals("Set Data Enalbed", ShadowToast.getTextOfLatestToast());
        assertFalse(enabled(control, R.id.enable_network));
        assertTrue(enabled(control, R.id.disable_network));
    }
}
