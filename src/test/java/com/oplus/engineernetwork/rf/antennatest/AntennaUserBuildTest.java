package com.oplus.engineernetwork.rf.antennatest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The antenna screens of a Qualcomm user build without the STS interface: each opened from the
 * RF menu, acting through the stand-in modem.
 */
@RunWith(RobolectricTestRunner.class)
public class AntennaUserBuildTest {
    private Activity rf;

    @Before
    public void setUp() throws Exception {
        AppStart.installDevice("qcom", "user");
        rf = AppStart.tap(AppStart.launch(), "RF");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pdsDetectShowsUnknownWithoutItsNode() throws Exception {
        Activity pds = AppStart.tap(rf, "Ant Pds Detect");

        assertEquals("Unknown", text(pds, R.id.first_level_result));
        assertEquals("Unknown", text(pds, R.id.second_level_result));
        assertEquals(Color.RED, ((TextView) pds.findViewById(R.id.first_level_result)).getCurrentTextColor());
    }

    @Test
    public void debugToolBoxWritesAndReadsAnRffeRegister() throws Exception {
        Activity box = AppStart.tap(rf, "Ant Debug Tool Box");
        type(box, R.id.et_slaveId, "12");
        type(box, R.id.et_address, "28");
        type(box, R.id.et_data, "23");
        AppStart.click(box, "Write");
        assertEquals("Write Success!", ShadowToast.getTextOfLatestToast());

        type(box, R.id.et_data, "");
        AppStart.click(box, "Read");
        assertEquals("23", text(box, R.id.et_data));
        assertEquals("Read Success:23!", ShadowToast.getTextOfLatestToast());

        type(box, R.id.et_address, "5000");
        AppStart.click(box, "Read");
        assertEquals("Input is invalid!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugToolBoxSetsAGpioAndReadsItBack() throws Exception {
        Activity box = AppStart.tap(rf, "Ant Debug Tool Box");
        ToggleButton first = box.findViewById(R.id.toggleButton_1);
        type(box, R.id.input_1, "42");
        first.setChecked(true);
        AppStart.click(box, "Set");
        assertEquals("Set Succeed!", ShadowToast.getTextOfLatestToast());

        first.setChecked(false);
        AppStart.click(box, "Get");
        assertTrue(first.isChecked());
        assertEquals("Get Succeed!", ShadowToast.getTextOfLatestToast());
    }
}
