package com.oplus.engineernetwork.call;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.StandInModem;

/** The Call screens of a Qualcomm user build whose radio requests go through the STS interface. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CallStsTest {

    @Before
    public void device() {
        ShadowSystemProperties.override("persist.radio.multisim.config", "dsds");
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
    }

    @Test
    public void autoAnswerIsSwitchedOnTheModem() throws Exception {
        // The same flow as the Auto Answer test of CallScreensTest, now going through the STS
        // path.
        Activity answer = AppStart.tap(AppStart.tap(AppStart.launch(), "Call"), "Auto Answer");
        AppStart.await(() -> "Disabled".equals(CallScreensTest.text(answer, R.id.auto_answer_button)));
        AppStart.click(answer, "Disabled");
        AppStart.await(() -> answer.findViewById(R.id.auto_answer_button).isEnabled());
        assertEquals("Enabled", CallScreensTest.text(answer, R.id.auto_answer_button));
    }

    @Test
    public void csfbArfcnFilterIsSetAndCleanedOnTheChosenSim() throws Exception {
        Activity filter = AppStart.tap(AppStart.tap(AppStart.launch(), "Call"), "Filter Csfb Arfcn");
        AppStart.click(filter, "SIM 2");
        ((EditText) filter.findViewById(R.id.arfcn_value_et)).setText("1000");
        AppStart.click(filter, "Set ARFCN");
        assertEquals("Set Arfcn Success!\nThis set need to reboot to take effect!!", ShadowToast.getTextOfLatestToast());
        // The stored ARFCN is a short, keyed by slot 1 for SIM 2.
        assertEquals((short) 1000, (short) StandInModem.get().get("filterArfcn:1", (short) 0));

        AppStart.click(filter, "Clean ARFCN");
        assertEquals("Clean Arfcn Success!\nThis set need to reboot to take effect!!", ShadowToast.getTextOfLatestToast());
        // Clean stores -1 in place of the ARFCN.
        assertEquals((short) -1, (short) StandInModem.get().get("filterArfcn:1", (short) 0));
    }
}
