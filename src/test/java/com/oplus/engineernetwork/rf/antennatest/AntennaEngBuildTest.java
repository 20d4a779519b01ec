package com.oplus.engineernetwork.rf.antennatest;

import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.insertSim;
import static com.oplus.engineernetwork.rf.antennatest.AntennaScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.os.SystemProperties;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Max Tx power tuning, which a MediaTek engineer build with the STS interface offers. */
@RunWith(RobolectricTestRunner.class)
public class AntennaEngBuildTest {
    private Activity rf;

    @Before
    public void setUp() throws Exception {
        AppStart.installDevice("mtk", "eng");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        insertSim();
        rf = AppStart.tap(AppStart.launch(), "RF");
    }

    @Test
    public void maxTxPowerTuningFixesTheAntennaUpAndSetsAGsmDac() throws Exception {
        ShadowSystemProperties.override("vendor.gsm.sim.ril.testsim", "1");
        Activity screen = AppStart.tap(rf, "Max Tx Power Tuning");
        type(screen, R.id.gsm_dac_et, "300");
        AppStart.click(screen, "Set");
        assertEquals("Set DAC Value Done", ShadowToast.getTextOfLatestToast());

        AppStart.click(screen, "Antenna up");
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals("Finished fix antenna, will restore default after reboot device!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("1", SystemProperties.get("persist.sys.oplus.radio.fix_ant_pos"));
        assertFalse(screen.findViewById(R.id.ant_up).isEnabled());
    }

    @Test
    public void maxTxPowerTuningNeedsATestSim() throws Exception {
        Activity screen = AppStart.tap(rf, "Max Tx Power Tuning");

        assertEquals("Please insert test sim!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
