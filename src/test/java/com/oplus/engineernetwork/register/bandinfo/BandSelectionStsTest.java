package com.oplus.engineernetwork.register.bandinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;

import app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInModem;

/** Band Selection through the STS interface: a lock restarts the modem behind a waiting dialog. */
@RunWith(RobolectricTestRunner.class)
public class BandSelectionStsTest {

    @Test
    public void lockingNrBandsRestartsTheModem() throws Exception {
        // The STS property must be in place before the device is installed, or the extension path
        // is taken instead.
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        AppStart.installDevice("qcom", "eng");
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Band Selection");
        AppStart.click(screen, "5G");
        AppStart.click(screen, "BAND N78");
        AppStart.click(screen, "Lock");
        assertArrayEquals(new byte[] {78}, StandInModem.get().get("bandPrefer:0:5", null));
        // The waiting dialog stays up while the modem restarts after the lock.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());

        // Looper time is moved past the restart wait, so the dialog is closed and the success
        // toast is posted.
        shadowMainLooper().idleFor(Duration.ofSeconds(11));
        assertFalse(waiting.isShowing());
        assertEquals("Lock/Unlock bands success!", ShadowToast.getTextOfLatestToast());
    }
}
