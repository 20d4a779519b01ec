package com.oplus.engineernetwork.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.AppStart;

import com.oplus.engineernetwork.rf.cmccevaluation.CmccEvaluationOTA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInModem;

/** The RF misc screens on a MediaTek phone, user build, without the STS interface. */
@RunWith(RobolectricTestRunner.class)
public class RfMiscMtkTest {
    /** Card type of a test SIM in the telephony extension. */
    private static final int TEST_CARD = 9;

    @Before
    public void setUp() {
        // Every test here runs on a MediaTek user build.
        AppStart.installDevice("mtk", "user");
    }

    /**
     * Each label is tapped on the activity that the previous tap opened.
     */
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
        // click() returns the intent without starting it. Building the activity here lets the test
        // drive its lifecycle up to destroy.
        ActivityController<CmccEvaluationOTA> cmcc = Robolectric.buildActivity(CmccEvaluationOTA.class, top).setup();
        shadowMainLooper().idle();

        assertTrue(AppStart.texts(cmcc.get()).contains("Antenna: top"));
        assertTrue(AppStart.texts(cmcc.get()).contains("Antenna fixed, searching"));
        // Fixing the top antenna sends +ETXANT with "1,3,1,,0". Leaving the screen sends
        // "0,3,255,,0".
        assertEquals("1,3,1,,0", StandInModem.get().get("at:+ETXANT", ""));

        // Only destroying the screen frees the antenna, so the whole lifecycle is run.
        cmcc.pause().stop().destroy();
        shadowMainLooper().idle();
        assertEquals("0,3,255,,0", StandInModem.get().get("at:+ETXANT", ""));
    }

    @Test
    public void networkSearchSendsTheRfCommandForATestSim() throws Exception {
        // A card type of TEST_CARD on slot 0 marks the inserted SIM as a test SIM.
        StandInModem.get().put("cardType:0", TEST_CARD);
        Activity search = open("RF", "Network Search New");

        // The RF command is sent as soon as the screen opens.
        assertEquals("1,0,0,0", StandInModem.get().get("at:+ERFTX", ""));
        assertTrue(AppStart.texts(search).contains("Search time"));
        // The search runs in the network mode that the mode chain sets: GSM only, then LTE/GSM/WCDMA.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // The preferred mode is checked on the default data subscription.
        int sub = SubscriptionManager.getDefaultDataSubscriptionId();
        assertEquals(TelephonyManager.NETWORK_MODE_LTE_GSM_WCDMA,
                search.getSystemService(TelephonyManager.class).createForSubscriptionId(sub).getPreferredNetworkType(sub));
    }

    @Test
    public void networkSearchWithoutTestSimQuits() throws Exception {
        Activity search = open("RF", "Network Search New");

        // Without a test SIM, the screen finishes at once and shows a toast.
        assertTrue(search.isFinishing());
        assertEquals("Please insert test sim!", ShadowToast.getTextOfLatestToast());
    }
}
