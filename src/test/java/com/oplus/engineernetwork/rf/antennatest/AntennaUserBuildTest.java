package com.oplus.engineernetwork.rf.antennatest;

import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.fragment;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.insertSim;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.open;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.text;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.topWindow;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInModem;

/**
 * The antenna screens of a Qualcomm user build without the STS interface (a lab test image with
 * three- and four-way antennas): each opened from the RF menu, acting through the stand-in modem.
 */
@RunWith(RobolectricTestRunner.class)
public class AntennaUserBuildTest {
    private Activity rf;

    @Before
    public void setUp() throws Exception {
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("sys.oplus.radio.rffeature", "48");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.labtest_version", "1");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.antenna_fix", "true");
        insertSim();
        rf = AppStart.tap(AppStart.launch(), "RF");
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

    @Test
    public void fixAntDownShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("LTE ANT:1\nNR ANT:1", text(open(rf, "Antenna Test Fix Ant Down"), R.id.ant_down_tv));
    }

    @Test
    public void fixAntUpShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("LTE ANT:0\nNR ANT:0", text(open(rf, "Antenna Test Fix Ant UP"), R.id.ant_up_tv));
    }

    @Test
    public void fixAntMimoDownShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("LTE ANT:3\nNR ANT:3", text(open(rf, "Antenna Test Fix Ant Mimo Down"), R.id.mimo_down_tv));
    }

    @Test
    public void fixAntMimoUpShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("LTE ANT:2\nNR ANT:2", text(open(rf, "Antenna Test Fix Ant Mimo UP"), R.id.mimo_up_tv));
    }

    @Test
    public void quavofenSettingsSwitchesFixesAndFloatsTheAntennaState() throws Exception {
        Activity screen = open(rf, "QUAVOFEN Settings");
        assertEquals("LTE ANT:AUTO", text(screen, R.id.quavofen_state));
        ToggleButton toggle = screen.findViewById(R.id.quavofen_enable_disable);
        assertEquals("QUAVOFEN disabled", toggle.getText().toString());

        AppStart.click(screen, "QUAVOFEN disabled");
        shadowMainLooper().idle();
        assertEquals("QUAVOFEN enabled", toggle.getText().toString());

        fragment(screen).onContextItemSelected(new RoboMenuItem(2));
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals("Antenna DOWN", ShadowToast.getTextOfLatestToast());
        assertEquals("LTE ANT:1", text(screen, R.id.quavofen_state));

        AppStart.click(screen, "Show float frame");
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        TextView frame = (TextView) topWindow(screen);
        assertTrue(frame.getText().toString().startsWith("LTE ANT:1\nNR ANT:AUTO"));
        AppStart.click(screen, "Close float frame");
        assertNotSame(frame, topWindow(screen));
    }

    @Test
    public void gsmPowerSettingSetsAndReadsThePowerControlLevel() throws Exception {
        Activity screen = open(rf, "Gsm Pwr Setting");
        AppStart.click(screen, "Set PCL");
        assertEquals("Succeed!", ShadowToast.getTextOfLatestToast());
        AppStart.click(screen, "Get PCL");
        assertEquals("GSM900 PCL:5\nLocked band: Not set", text(screen, R.id.pwr_setting_state));

        type(screen, R.id.pcl_et, "20");
        AppStart.click(screen, "Set PCL");
        assertEquals("Invalid input value! Normal range 5~19", ShadowToast.getTextOfLatestToast());
        AppStart.click(screen, "Max power");
        AppStart.click(screen, "Get PCL");
        assertEquals("GSM900 PCL:Max\nLocked band: Not set", text(screen, R.id.pwr_setting_state));
    }

    @Test
    public void forceAntennaFixesTheAntennaDownAndReboots() throws Exception {
        Activity screen = open(rf, "Force Antenna For Lab Test");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fix the antenna down? The phone reboots to apply it.",
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals("0", SystemProperties.get("persist.sys.oplus.radio.fix_ant_pos"));
        assertEquals("1,6,0,,1", StandInModem.get().get("at:+ETXANT", null));
        assertEquals(1, shadowOf(screen.getSystemService(PowerManager.class)).getTimesRebooted());
    }
}
