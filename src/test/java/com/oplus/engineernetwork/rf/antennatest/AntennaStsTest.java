package com.oplus.engineernetwork.rf.antennatest;

import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.fragment;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.insertSim;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.open;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.runQuavofenService;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.text;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.widget.TextView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The antenna screens of a Qualcomm 5G user build whose modem takes the STS interface: the
 * quavofen fragments and the STS power-tuning model, acting through the stand-in modem.
 */
@RunWith(RobolectricTestRunner.class)
public class AntennaStsTest {
    private Activity rf;

    @Before
    public void setUp() throws Exception {
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.nr_support", "true");
        insertSim();
        runQuavofenService();
        rf = AppStart.tap(AppStart.launch(), "RF");
    }

    @Test
    public void fixAntDownShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("6 1 1", text(open(rf, "Antenna Test Fix Ant Down"), R.id.ant_down_tv));
    }

    @Test
    public void fixAntUpShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("6 1 0", text(open(rf, "Antenna Test Fix Ant UP"), R.id.ant_up_tv));
    }

    @Test
    public void fixAntMimoDownShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("6 1 3", text(open(rf, "Antenna Test Fix Ant Mimo Down"), R.id.mimo_down_tv));
    }

    @Test
    public void fixAntMimoUpShowsTheAntennaThatTheModemFixed() throws Exception {
        assertEquals("6 1 2", text(open(rf, "Antenna Test Fix Ant Mimo UP"), R.id.mimo_up_tv));
    }

    @Test
    public void quavofenSettingsForcesFixesAndFloatsTheAntennaState() throws Exception {
        Activity screen = open(rf, "QUAVOFEN Settings");
        AppStart.click(screen, "QUAVOFEN enabled");

        fragment(screen).onContextItemSelected(new RoboMenuItem(2));
        fragment(screen).onContextItemSelected(new RoboMenuItem(5));
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals("5G Antenna UP", ShadowToast.getTextOfLatestToast());
        assertEquals("GERAN 1 ANT_DOWN", text(screen, R.id.quavofen_state));
        assertEquals("NR5G 1 ANT_UP", text(screen, R.id.quavofen_state_5g1));
        assertEquals("QUAVOFEN disabled", text(screen, R.id.quavofen_enable_disable));

        AppStart.click(screen, "Show float frame");
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        TextView frame = (TextView) topWindow(screen);
        assertTrue(frame.getText().toString().startsWith("GERAN 1 ANT_DOWN\nNR5G 1 ANT_UP\n"));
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

        AppStart.click(screen, "GSM900");
        AppStart.click(screen, "Max power");
        assertEquals("Set GSM max power transmition successfully!", ShadowToast.getTextOfLatestToast());
        AppStart.click(screen, "Get PCL");
        assertEquals("GSM1800 PCL:Max\nLocked band: Not set", text(screen, R.id.pwr_setting_state));
    }

    @Test
    public void forceAntennaIsRefusedOutsideALabTestImage() throws Exception {
        Activity screen = AppStart.tap(rf, "Force Antenna For Lab Test");

        assertEquals("It's not allowed for non-labtest version", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
