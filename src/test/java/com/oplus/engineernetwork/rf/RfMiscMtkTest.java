package com.oplus.engineernetwork.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;

import app.AppStart;

import com.oplus.engineernetwork.rf.cmccevaluation.CmccEvaluationOTA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInModem;

/** The RF misc screens on a MediaTek phone, user build, without the STS interface. */
@RunWith(RobolectricTestRunner.class)
public class RfMiscMtkTest {

    @Before
    public void setUp() {
        AppStart.installDevice("mtk", "user");
    }

    private static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.launch();
        for (String tap : taps) {
            activity = AppStart.tap(activity, tap);
        }
        return activity;
    }

    @Test
    public void cmccFixesTheTopAntennaByAtCommandsAndFreesItOnLeaving() throws Exception {
        Intent top = AppStart.click(open("RF", "Encrypted Code Debugging"), "CMCC Search Top");
        ActivityController<CmccEvaluationOTA> cmcc = Robolectric.buildActivity(CmccEvaluationOTA.class, top).setup();
        shadowMainLooper().idle();

        assertTrue(AppStart.texts(cmcc.get()).contains("Antenna: top"));
        assertTrue(AppStart.texts(cmcc.get()).contains("Antenna fixed, searching"));
        assertEquals("1,3,1,,0", StandInModem.get().get("at:+ETXANT", ""));

        cmcc.pause().stop().destroy();
        shadowMainLooper().idle();
        assertEquals("0,3,255,,0", StandInModem.get().get("at:+ETXANT", ""));
    }

    @Test
    public void networkSearchSendsTheRfCommandForATestSim() throws Exception {
        RfMiscSims.insert(true);
        Activity search = open("RF", "Network Search New");

        assertEquals("1,0,0,0", StandInModem.get().get("at:+ERFTX", ""));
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
