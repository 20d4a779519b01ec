package com.oplus.engineernetwork.rf.sartest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInModem;

/** The SAR screens of a Qualcomm build with the STS interface. */
@RunWith(RobolectricTestRunner.class)
public class SarStsTest {

    /**
     * The STS flag replaces SAR Control with the New SAR Test, Simulate, Factory and DSI Auto
     * entries, as the menu test checks.
     */
    @Before
    public void setUp() {
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
    }

    private static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.launch();
        for (String label : taps) {
            activity = AppStart.tap(activity, label);
        }
        return activity;
    }

    /**
     * Generic so callers get an EditText or CheckBox without a cast; a wrong type fails with
     * ClassCastException at the assignment.
     */
    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Depth first, checking the view before its children; returns null when no text matches the
     * label.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuKeepsTheStsEntries() throws Exception {
        List<String> texts = AppStart.texts(open("RF", "Sar Test"));
        assertTrue(texts.contains("New SAR Test"));
        assertTrue(texts.contains("Simulate SAR Sensor"));
        assertTrue(texts.contains("SAR Factory Test"));
        assertTrue(texts.contains("SAR DSI Auto Test"));
        assertFalse(texts.contains("SAR Control"));
    }

    @Test
    public void newSarTestSimulatesHeadNearAndKeepsItOnReturn() throws Exception {
        Activity activity = open("RF", "Sar Test", "New SAR Test");
        assertTrue(find(activity.getWindow().getDecorView(), "Simulate head near").isEnabled());

        AppStart.click(activity, "Simulate head near");
        assertEquals("Set simulate head near or far success!", ShadowToast.getTextOfLatestToast());

        // Back on the screen, the buttons follow the state that the modem holds.
        Activity again = open("RF", "Sar Test", "New SAR Test");
        // A new activity cannot inherit the first screen's buttons, so these states come from the
        // modem.
        assertFalse(find(again.getWindow().getDecorView(), "Simulate head near").isEnabled());
        assertTrue(find(again.getWindow().getDecorView(), "Simulate head far").isEnabled());
    }

    @Test
    public void newSarTestSetsAndReadsTheDsi() throws Exception {
        Activity activity = open("RF", "Sar Test", "New SAR Test");
        EditText dsi = view(activity, com.oplus.engineernetwork.R.id.dsi_state_et);
        dsi.setText("7");
        AppStart.click(activity, "Set DSI state");
        assertEquals("Set sar dsi state success!", ShadowToast.getTextOfLatestToast());

        // Clearing the field first proves that Get writes the value read back, not leftover text.
        dsi.setText("");
        AppStart.click(activity, "Get DSI state");
        assertEquals("7", dsi.getText().toString());
    }

    @Test
    public void newSarTestSwitchesSarControlAndRtSarMode() throws Exception {
        Activity activity = open("RF", "Sar Test", "New SAR Test");
        AppStart.click(activity, "Open SAR control");
        // After a click the button shows the opposite action.
        assertTrue(AppStart.texts(activity).contains("Close SAR control"));

        AppStart.click(activity, "Peak mode");
        assertTrue(AppStart.texts(activity).contains("Time average mode"));
    }

    @Test
    public void simulateSarSensorSetsAndReadsTheChannels() throws Exception {
        Activity activity = open("RF", "Sar Test", "Simulate SAR Sensor");
        CheckBox channel = view(activity, com.oplus.engineernetwork.R.id.sar_saensor1_channel2);
        channel.setChecked(true);
        AppStart.click(activity, "Set channels");
        assertEquals("Set Sar Sensor channel success!", ShadowToast.getTextOfLatestToast());

        // Unchecking first proves that Get sets the box from the modem's reply.
        channel.setChecked(false);
        AppStart.click(activity, "Get channels");
        assertTrue(channel.isChecked());
    }

    @Test
    public void factoryTestSetsTheDsiInDsiModeAndReadsItBack() throws Exception {
        Activity activity = open("RF", "Sar Test", "SAR Factory Test");
        TextView result = view(activity, com.oplus.engineernetwork.R.id.result_tv);
        // Id 26 enters DSI mode; the result view shows the reply with its CR LF ending.
        factoryCommand(activity, 26);
        assertEquals("OK:SetDsiMode\r\n", result.getText().toString());
        // In DSI mode id 12 is DSI 10; id 44 leaves the mode.
        factoryCommand(activity, 12);
        assertEquals("OK:SetDsi10\r\n", result.getText().toString());
        factoryCommand(activity, 44);
        // Id 27 after leaving the mode still reads 10, so the DSI set inside the mode is kept.
        factoryCommand(activity, 27);
        assertEquals("OK:GetDestDsi10\r\n", result.getText().toString());
    }

    @Test
    public void factoryTestChainsTheLowerAntennaWithTheBackOff() throws Exception {
        Activity activity = open("RF", "Sar Test", "SAR Factory Test");
        // Id 16 sets asdiv:0:0 to 1 and evnotor:0 to 0; the -1 defaults show whether anything was
        // written.
        factoryCommand(activity, 16);
        TextView result = view(activity, com.oplus.engineernetwork.R.id.result_tv);
        assertEquals("OK:SetLowerANTBackOffOn\\r\\n", result.getText().toString());
        assertEquals(1, (int) StandInModem.get().get("asdiv:0:0", -1));
        assertEquals(0, (int) StandInModem.get().get("evnotor:0", -1));

        // The same id again is ignored until another id has shown its result.
        StandInModem.get().put("evnotor:0", 1);
        // evnotor:0 was set to 1, so a repeated id that ran would write 0 back.
        factoryCommand(activity, 16);
        assertEquals(1, (int) StandInModem.get().get("evnotor:0", -1));
    }

    /**
     * Types the id and presses Set; the idle runs the posted reply so the result view is current
     * on return.
     */
    private static void factoryCommand(Activity activity, int id) {
        EditText cmd = view(activity, com.oplus.engineernetwork.R.id.cmd_id_et);
        cmd.setText(String.valueOf(id));
        AppStart.click(activity, "Set");
        shadowMainLooper().idle();
    }

    @Test
    public void dsiAutoTestUnlocksStepTwoByPasswordAndFailsStepOneWithoutConfig() throws Exception {
        Activity activity = open("RF", "Sar Test", "SAR DSI Auto Test");
        // A wrong password only shows a toast, and step 2 stays locked.
        enterPassword(activity, "111111");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // 123123 is the password that opens step 2 here.
        enterPassword(activity, "123123");
        // The device has no SAR config: step 2 has no test sequence and passes as not supported,
        TextView result = view(activity, com.oplus.engineernetwork.R.id.test_result);
        assertEquals("Not Support", result.getText().toString());
        // and step 1 walks the default events, which the modem does not support, to a failure.
        shadowMainLooper().idleFor(Duration.ofSeconds(10));
        TextView step1 = view(activity, com.oplus.engineernetwork.R.id.step1_start_test);
        assertEquals("Fail", step1.getText().toString());
    }

    /**
     * Takes the latest dialog as the password dialog, so no other dialog may open between the
     * click and this lookup.
     */
    private static void enterPassword(Activity activity, String password) {
        AppStart.click(activity, "STEP2 START");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
    }

    /**
     * Returns the first EditText, depth first; null when there is none, which would make setText
     * throw.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
