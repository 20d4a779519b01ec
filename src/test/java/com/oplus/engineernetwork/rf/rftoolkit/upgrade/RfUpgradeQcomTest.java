package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.AppStart;
import app.shadows.ShadowRfToolkitDiagDci;

import com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        RfToolsQcomTest.await(() -> RfToolsQcomTest.shows(query, "LTE TDD : B38;B39;B40;B41;"));
        assertTrue(RfToolsQcomTest.shows(query, "GSM : GSM900;GSM1800;"));
    }

    @Test
    public void factoryLteWarnsBeforeTheModemLeavesService() throws Exception {
        Activity lte = AppStart.tap(toolkit, "LTE Tx");
        assertTrue(lte instanceof OplusRfToolkitFactoryLte);
        assertTrue(RfToolsQcomTest.shows(lte,
                "The modem leaves normal service while the RF toolkit runs. Calls and data stop until it quits."));
        AppStart.click(lte, "Exit");
        assertTrue(lte.isFinishing());
    }
}
