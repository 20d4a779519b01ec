package com.oplus.engineernetwork.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInModem;

/** The RF misc screens on a Qualcomm phone, user build, with the STS interface and radio debug on. */
@RunWith(RobolectricTestRunner.class)
public class RfMiscStsQcomTest {
    /** Card type of a test SIM in the telephony extension. */
    private static final int TEST_CARD = 9;

    @Before
    public void setUp() {
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        ShadowSystemProperties.override("persist.sys.oplus.radio.debug", "true");
    }

    private static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.launch();
        for (String tap : taps) {
            activity = AppStart.tap(activity, tap);
        }
        return activity;
    }

    @Test
    public void encryptedCodeDebuggingInDebugOffersTheNrStations() throws Exception {
        Activity codes = open("RF", "Encrypted Code Debugging");
        // In radio debug the list has no "Ant Up" entry, yet it still offers the NR network search
        // entries.
        assertFalse(AppStart.texts(codes).contains("Ant Up"));

        // The click returns the launch intent instead of opening the screen, and the step name
        // travels in the "Step_Num" extra.
        Intent search = AppStart.click(codes, "Network Search 5G Ant2");
        assertEquals("Nr_ant2", search.getStringExtra("Step_Num"));
    }

    @Test
    public void networkSearchShowsTheModemModeAndBypassesSarForATestSim() throws Exception {
        StandInModem.get().put("cardType:0", TEST_CARD);
        Activity search = open("RF", "Encrypted Code Debugging", "Network Search 818");

        // The text list is the failure message, so a missing mode line shows what the screen held.
        assertTrue(AppStart.texts(search).toString(), AppStart.texts(search).contains("oprt_mode: ONLINE"));
        assertEquals(1, (int) StandInModem.get().get("evnotor:0", 0));
        // The default 1 means a 0 can only come from a write by the screen; the same holds for
        // "evnotor:0" with its default 0.
        assertEquals(0, (byte) StandInModem.get().get("acl:0", (byte) 1));
    }

    @Test
    public void networkSearchWithoutTestSimWarns() throws Exception {
        Activity search = open("RF", "Network Search New");

        // This build keeps the screen open and warns in its text, unlike the MediaTek build, which
        // quits.
        assertTrue(AppStart.texts(search).contains("Please insert a test SIM"));
    }

    @Test
    public void missingRffeListsWhatTheStsManagerReports() throws Exception {
        StandInModem.get().put("mipi.missing", new int[] {1, 0x134, 0x40, 1});
        Activity rffe = open("RF", "Missing RFFE");
        // The result arrives later, so wait for "Fail" before reading the list; the asserts after
        // it repeat the check with the texts as the message.
        AppStart.await(() -> AppStart.texts(rffe).contains("Fail"));

        List<String> texts = AppStart.texts(rffe);
        assertTrue(texts.toString(), texts.contains("Fail"));
        assertTrue(texts.contains("NR PA"));
    }

    @Test
    public void nvBackupStatusReportsTogglesRestoreAndBacksUp() throws Exception {
        // Back up first and then change item 7, so the status lists item 7 as not backed up.
        StandInModem.get().backupNv();
        StandInModem.get().put("nv:7", new byte[] {7});
        Activity options = open("RF", "NV Backup UI");
        assertFalse(AppStart.texts(options).contains("NV Backup Upgrade"));
        Activity nv = AppStart.tap(options, "NV Backup Status");

        List<String> texts = AppStart.texts(nv);
        assertTrue(texts.toString(), texts.contains("Total: " + StandInModem.get().count("nv:")));
        assertTrue(texts.contains("Not backed up: 7"));
        assertTrue(texts.contains("Disabled"));

        nv.findViewById(R.id.togglebutton_nv_restore).performClick();
        shadowMainLooper().idle();
        assertTrue(AppStart.texts(nv).contains("Enabled"));
        // The toggle state reaches the modem as a byte; the default 0 makes the 1 a real write.
        assertEquals(1, (byte) StandInModem.get().get("nvRestoreState", (byte) 0));

        AppStart.click(nv, "Backup");
        // Backup finishes later: wait for the OK toast and for as many "nvbak:" items as "nv:"
        // items.
        AppStart.await(() -> "OK".equals(ShadowToast.getTextOfLatestToast())
                && StandInModem.get().count("nv:") == StandInModem.get().count("nvbak:"));
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertEquals(StandInModem.get().count("nv:"), StandInModem.get().count("nvbak:"));
    }
}
