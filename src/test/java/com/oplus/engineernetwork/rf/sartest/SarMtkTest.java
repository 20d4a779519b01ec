package com.oplus.engineernetwork.rf.sartest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.os.SystemProperties;

import app.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInModem;

/** The SAR screens of a MediaTek user build, which drive the modem with AT commands. */
@RunWith(RobolectricTestRunner.class)
public class SarMtkTest {

    /**
     * Every test starts from a MediaTek user build; the device kind decides which SAR entries the
     * menu shows and which modem path the screens use.
     */
    @Before
    public void setUp() {
        AppStart.installDevice("mtk", "user");
    }

    /**
     * Each label is tapped on the activity the previous tap returned, so the labels must follow
     * the menu order from the launcher.
     */
    private static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.launch();
        for (String label : taps) {
            activity = AppStart.tap(activity, label);
        }
        return activity;
    }

    private static String at(String command) {
        return StandInModem.get().get("at:" + command, null);
    }

    @Test
    public void menuKeepsTheModemSensorEntry() throws Exception {
        List<String> texts = AppStart.texts(open("RF", "Sar Test"));
        assertTrue(texts.contains("Modem SAR Sensor Test"));
        assertTrue(texts.contains("SAR Control"));
    }

    @Test
    public void sarTestSetsTheAntennaByAtCommand() throws Exception {
        // Without a ready SIM the screen only asks for the test SIM, as the next test shows.
        ShadowSystemProperties.override("gsm.sim.state", "READY");
        Activity activity = open("RF", "Sar Test", "SAR Test");

        AppStart.click(activity, "Antenna down");
        // The click posts its work to the main looper, which has to run before the modem and the
        // property hold the new values.
        shadowMainLooper().idle();

        assertEquals("1,3,0,,0", at("+ETXANT"));
        assertEquals("2", SystemProperties.get("sys.oplus.radio.sar_ant_pos"));
    }

    @Test
    public void sarTestWithoutSimAsksForTheTestSim() throws Exception {
        // gsm.sim.state is not overridden here, so the screen sees no ready SIM.
        open("RF", "Sar Test", "SAR Test");
        assertEquals("Please insert test sim!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simulatedSensorSendsTheChosenChannels() throws Exception {
        ShadowSystemProperties.override("gsm.sim.state", "READY");
        // The simulation entry needs this property as well as a ready SIM.
        ShadowSystemProperties.override("oplus.software.radio.sar.sensor.simulation.support", "true");
        Activity activity = open("RF", "Sar Test", "SAR Test", "Simulate SAR sensor");

        AppStart.click(activity, "Open SAR sensor");
        AppStart.click(activity, "Channel 1");
        AppStart.click(activity, "Channel 2");
        AppStart.click(activity, "Send channels");
        shadowMainLooper().idle();

        assertEquals("0,0", at("+ESARSEN"));
        assertEquals("0,3", at("+ESARSIDX"));
    }

    @Test
    public void modemSensorTestShowsTheModemReading() throws Exception {
        Activity activity = open("RF", "Sar Test", "Modem SAR Sensor Test");
        assertTrue(AppStart.texts(activity).contains("Get Status Fail"));

        StandInModem.get().put("at:+ERFIDX", "0,0,1");
        // Moving the clock by one second lets the screen read the modem again and pick up the new
        // reply.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertTrue(AppStart.texts(activity).contains("Near"));
    }

    @Test
    public void sarControlDisablesSarByAtCommand() throws Exception {
        Activity activity = open("RF", "Sar Test", "SAR Control");
        AppStart.click(activity, "Disable SAR");
        shadowMainLooper().idle();

        // One click sends both commands; the test checks each command's stored value.
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("1,0,0,0", at("+ERFTX"));
        assertEquals("1,-1", at("+ERFIDX"));
    }
}
