package com.oplus.engineernetwork.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.StandInModem;

/** The network search on a MediaTek phone, user build, with the STS interface. */
@RunWith(RobolectricTestRunner.class)
public class RfMiscStsMtkTest {

    @Before
    public void setUp() {
        AppStart.installDevice("mtk", "user");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
    }

    private static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.launch();
        for (String tap : taps) {
            activity = AppStart.tap(activity, tap);
        }
        return activity;
    }

    @Test
    public void networkSearchBypassesSarForATestSim() throws Exception {
        RfMiscSims.insert(true);
        Activity search = open("RF", "Network Search New");

        assertEquals(1, (int) StandInModem.get().get("evnotor:0", 0));
        assertTrue(AppStart.texts(search).contains("Search time"));
    }

    @Test
    public void networkSearchWithoutTestSimQuits() throws Exception {
        RfMiscSims.insert(false);
        Activity search = open("RF", "Network Search New");

        assertTrue(search.isFinishing());
        assertEquals("Please insert test sim!", ShadowToast.getTextOfLatestToast());
    }
}
