/*
 * Covers the SAR menu and screens on a Qualcomm user build. The tests check which entries the menu
 * lists, the antenna and backoff buttons, the OPLS screen's modem states, its OTA switch and range
 * alerts, the simulated sensor's channel masks, and SarTestItem's event states. The screens are
 * reached by tapping labels from the launcher through open. Buttons are found by exact text
 * through a depth-first walk of the window. Modem state and system properties are set before a
 * screen opens, because the screens read them while opening or resuming.
 */
package com.oplus.engineernetwork.rf.sartest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.AppStart;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.sartest.upgrade.OpSarTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInModem;

/** The SAR screens of a Qualcomm user build without the STS interface (the legacy entries). */
@RunWith(RobolectricTestRunner.class)
public class SarQcomTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from a Qualcomm user build.
        AppStart.installDevice("qcom", "user");
    }

    /**
     * Starts at the launcher and taps each label in turn; each tap returns the next screen, so the
     * labels must follow the menu path in order.
     */
    private static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.launch();
        for (String label : taps) {
            activity = AppStart.tap(activity, label);
        }
        return activity;
    }

    /**
     * Searches the whole window, so the first view showing the label is returned whether or not it
     * is enabled.
     */
    private static View button(Activity activity, String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    /**
     * Walks the tree depth-first and checks a view before its children. contentEquals compares the
     * characters of any CharSequence, so styled text still matches. Returns null when no view
     * shows the label.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuKeepsTheLegacyEntriesAndTheOplsOneWhenFlagged() throws Exception {
        // With the property unset, only the two legacy entries are offered.
        List<String> texts = AppStart.texts(open("RF", "Sar Test"));
        assertTrue(texts.contains("SAR Test"));
        assertTrue(texts.contains("SAR Control"));
        assertFalse(texts.contains("OPLS SAR Test"));
        assertFalse(texts.contains("Modem SAR Sensor Test"));
        assertFalse(texts.contains("New SAR Test"));

        // The menu reads the property when it opens, so it is opened again after the override.
        ShadowSystemProperties.override("ro.vendor.oplus.radio.opls_sar_test", "true");
        assertTrue(AppStart.texts(open("RF", "Sar Test")).contains("OPLS SAR Test"));
    }

    @Test
    public void sarTestForcesTheAntennaOfTheTestCard() throws Exception {
        // The modem's cardType:0 is set to 9 before the screen opens. With this value the antenna
        // buttons are enabled; without it, as the next test shows, they are disabled.
        StandInModem.get().put("cardType:0", 9);
        Activity activity = open("RF", "Sar Test", "SAR Test");
        assertTrue(button(activity, "Force up antenna").isEnabled());

        AppStart.click(activity, "Force down antenna");
        // The click's work is posted to the main looper, so the looper is idled before the buttons
        // are checked.
        shadowMainLooper().idle();

        // Forcing down disables its own button, while Force up stays available.
        assertFalse(button(activity, "Force down antenna").isEnabled());
        assertTrue(button(activity, "Force up antenna").isEnabled());
    }

    @Test
    public void sarTestWithoutTestCardDisablesTheAntennaButtons() throws Exception {
        Activity activity = open("RF", "Sar Test", "SAR Test");
        assertTrue(AppStart.texts(activity).contains("Test card not found"));
        assertFalse(button(activity, "Force up antenna").isEnabled());
        assertFalse(button(activity, "Simulate near").isEnabled());
    }

    @Test
    public void sarControlBypassesAndEnablesSarBackoff() throws Exception {
        Activity activity = open("RF", "Sar Test", "SAR Control");
        assertTrue(button(activity, "Disable SAR").isEnabled());
        assertFalse(button(activity, "Enable SAR").isEnabled());

        // Disabling SAR shows a success toast and stores 1 in oplus_sar_state, then swaps which of
        // the two buttons is enabled.
        AppStart.click(activity, "Disable SAR");
        shadowMainLooper().idle();
        assertEquals("Succeed!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), "oplus_sar_state", 0));
        assertFalse(button(activity, "Disable SAR").isEnabled());
        assertTrue(button(activity, "Enable SAR").isEnabled());

        AppStart.click(activity, "Enable SAR");
        shadowMainLooper().idle();
        assertTrue(button(activity, "Disable SAR").isEnabled());
    }

    @Test
    public void oplsSarTestShowsTheModemStatesAndSwitchesOta() throws Exception {
        ShadowSystemProperties.override("ro.vendor.oplus.radio.opls_sar_test", "true");
        Activity activity = open("RF", "Sar Test", "OPLS SAR Test");
        List<String> texts = AppStart.texts(activity);
        assertTrue(texts.toString(), texts.contains("SAR sensor released"));
        assertTrue(texts.contains("SAR test mode off"));

        // The switch's state is shown by the text just after its label, so the state is read at
        // the label's index plus one.
        assertEquals("Off", texts.get(texts.indexOf("OTA switch") + 1));
        AppStart.click(activity, "OTA switch");
        shadowMainLooper().idle();
        // Coming back to the screen reads the switch from the modem again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowMainLooper().idle();
        texts = AppStart.texts(activity);
        assertEquals("On", texts.get(texts.indexOf("OTA switch") + 1));
    }

    @Test
    public void oplsSarTestShowsTheRangeAlertForAnMccOrDsiTooLongForAnInt() throws Exception {
        ShadowSystemProperties.override("ro.vendor.oplus.radio.opls_sar_test", "true");
        OpSarTest activity = (OpSarTest) open("RF", "Sar Test", "OPLS SAR Test");
        // 11 digits exceed Integer.MAX_VALUE (2147483647, 10 digits), so the value cannot be
        // parsed as an int and the range alert appears.
        activity.setMcc("12345678901");
        assertEquals(activity.getString(R.string.mcc_alertTitle), alertMessage());
        activity.setDsi("12345678901");
        assertEquals(activity.getString(R.string.dsi_alertTitle), alertMessage());
    }

    private static String alertMessage() {
        // Returns the message of the most recently shown alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void simulatedSensorSendsTheChannelMasksOfTheChosenSensor() throws Exception {
        // The property is set before the screens open, so they read the new value.
        ShadowSystemProperties.override("sys.oplus.radio.rffeature", "1");
        Activity activity = open("RF", "Sar Test", "SAR Test", "Simulate SAR sensor");

        AppStart.click(activity, "Open SAR sensor");
        // Opening the sensor sends the single byte 0 under oem:60.
        assertEquals("[0]", java.util.Arrays.toString(StandInModem.get().get("oem:60", new byte[0])));
        AppStart.click(activity, "Channel 1");
        AppStart.click(activity, "Channel 6");
        // Channel n maps to bit n-1, so channels 1 and 6 give 1 + 32 = 33 in sensor 0's byte.
        AppStart.click(activity, "Send channels");

        // Sensor 0 with channels 1 and 6; sensor 1 stays 0.
        assertEquals("[33, 0]", java.util.Arrays.toString(StandInModem.get().get("oem:61", new byte[0])));
        assertFalse(button(activity, "Open SAR sensor").isEnabled());
    }

    @Test
    public void testItemMarksTheEventsOfItsMask() {
        // The ids are event numbers, and mask bit n marks event n. So 32 (bit 5) marks event 5,
        // and 65536|4 marks event 2 plus the OTA flag. The states come out in the order of the
        // ids.
        java.util.ArrayList<Integer> ids = new java.util.ArrayList<>(java.util.Arrays.asList(2, 3, 4, 5));
        // Event 5 alone also sets event 3; without the OTA flag (bit 16) event 4 is on.
        assertEquals("[false, true, true, true]", states(new SarTestItem("32", "-1", "3").buildItemList(ids)));
        // With the OTA flag, event 4 follows the mask.
        assertEquals("[true, false, false, false]",
                states(new SarTestItem(String.valueOf(65536 | 4), "1", "0").buildItemList(ids)));
        // A null mask gives SNS command 0 and DSI 255, whatever the other arguments.
        SarTestItem missing = new SarTestItem(null, "1", "3");
        assertEquals("0", missing.getSnsCommand());
        assertEquals("255", missing.getDsiValue());
        // A mask of 1 with -1 as the second argument also gives SNS command 0.
        assertEquals("0", new SarTestItem("1", "-1", "3").getSnsCommand());
    }

    private static String states(List<radio.SarEventState> items) {
        // Collects each item's state in list order, so the resulting string lines up with the ids
        // passed in.
        java.util.List<Boolean> states = new java.util.ArrayList<>();
        for (radio.SarEventState item : items) {
            states.add(item.state);
        }
        return states.toString();
    }
}
