package com.oplus.engineernetwork.rf.rftoolkit;

import static com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest.await;
import static com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest.shows;
import static com.oplus.engineernetwork.rf.rftoolkit.RfToolsQcomTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInModem;

/** The RF toolkit tool screens on a MediaTek user build without NR, from RF > RF toolkit (MediaTek). */
@RunWith(RobolectricTestRunner.class)
public class RfToolsMtkTest {
    private Activity toolkit;

    @Before
    public void start() throws Exception {
        AppStart.installDevice("mtk", "user");
        // Both taps run before each test, so every test starts on the MediaTek toolkit menu.
        toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (MediaTek)");
    }

    @Test
    public void factoryHostsTheMediaTekMenu() throws Exception {
        Activity factory = AppStart.tap(toolkit, "RF toolkit factory");
        assertTrue(shows(factory, "Customer service test"));
        // The MediaTek factory menu has no band select entry, unlike the Qualcomm one.
        assertFalse(shows(factory, "Band select"));
    }

    @Test
    public void queryBandInfoWithoutNrShowsOnceTheLteHighBandsCome() throws Exception {
        Activity query = AppStart.tap(toolkit, "Query band info");
        // The band lists arrive later; wait for the LTE line, then check the others directly.
        await(() -> shows(query, "LTE FDD : B1;B3;B5;B8;"));
        assertTrue(shows(query, "GSM : GSM900;GSM1800;"));
        // Without nr_support, the NR5G line stays hidden.
        assertFalse(query.findViewById(R.id.TV_NR5G).isShown());
    }

    @Test
    public void setTxTransmitsLteAndRefusesNrWithoutNrSupport() throws Exception {
        Activity setTx = AppStart.tap(toolkit, "Set Tx");
        // Confirm the opening prompt before using the form.
        AppStart.click(setTx, "OK");
        AppStart.click(setTx, "NR");
        AppStart.click(setTx, "Set");
        // NR is refused on this device before anything is sent.
        assertEquals("This band is not supported.", ShadowToast.getTextOfLatestToast());
        AppStart.click(setTx, "LTE");
        AppStart.click(setTx, "Set");
        // Transmission starts later; wait until the modem holds a Tx power.
        await(() -> StandInModem.get().txPower() != null);
        AppStart.click(setTx, "Get power");
        await(() -> !text(setTx, R.id.edit_adc).isEmpty());
        assertEquals("23.0", text(setTx, R.id.edit_adc));
    }

    @Test
    public void paTestPassesTheWizardResultBack() throws Exception {
        Activity service = AppStart.tap(toolkit, "PA test (customer service)");
        Intent wizard = shadowOf(service).getNextStartedActivity();
        // The wizard starts in customer service mode, passed as the enum's ordinal.
        assertEquals(TestMode.CustomService.ordinal(), wizard.getIntExtra("WizardMode", -1));
        // Result code 2 and its extra are passed back unchanged, and the screen closes.
        shadowOf(service).receiveResult(wizard, 2, new Intent().putExtra("PHENOMENON", "LTE B1;"));
        shadowMainLooper().idle();
        assertTrue(service.isFinishing());
        assertEquals(2, shadowOf(service).getResultCode());
        assertEquals("LTE B1;", shadowOf(service).getResultIntent().getStringExtra("PHENOMENON"));

        Activity again = AppStart.tap(toolkit, "PA test (customer service)");
        // Code 1 comes back with no result intent, even though the wizard returned one.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), 1, new Intent());
        assertEquals(1, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent());
    }
}
