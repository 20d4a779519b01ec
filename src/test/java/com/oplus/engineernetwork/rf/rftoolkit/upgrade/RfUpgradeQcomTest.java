package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import static org.junit.Assert.assertTrue;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;

import app.AppStart;
import app.shadows.ShadowRfToolkitDiagDci;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The RF toolkit upgrade screens on a Qualcomm user build, from RF > RF toolkit (Qualcomm). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfToolkitDiagDci.class)
public class RfUpgradeQcomTest {
    private Activity toolkit;

    @Before
    public void start() throws Exception {
        AppStart.installDevice("qcom", "user");
        toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
    }

    @Test
    public void bandInfoListsTheModemBands() throws Exception {
        Activity query = AppStart.tap(toolkit, "Band info");
        assertTrue(query instanceof OplusRfToolkitQueryBandInfo);
        await(() -> shows(query, "LTE TDD : B38;B39;B40;B41;"));
        assertTrue(shows(query, "GSM : GSM900;GSM1800;"));
    }

    @Test
    public void factoryLteWarnsBeforeTheModemLeavesService() throws Exception {
        Activity lte = AppStart.tap(toolkit, "LTE Tx");
        assertTrue(lte instanceof OplusRfToolkitFactoryLte);
        assertTrue(shows(lte,
                "The modem leaves normal service while the RF toolkit runs. Calls and data stop until it quits."));
        AppStart.click(lte, "Exit");
        assertTrue(lte.isFinishing());
    }

    /** Runs the main looper, and the time that passes, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static boolean shows(Activity activity, String text) {
        for (String shown : AppStart.texts(activity)) {
            if (shown.replace('\u00a0', ' ').trim().equals(text)) {
                return true;
            }
        }
        return false;
    }
}
