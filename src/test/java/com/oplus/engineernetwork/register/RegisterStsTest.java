package com.oplus.engineernetwork.register;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.StandInModem;

/** The Register screens that pick their model by the STS interface, on a device that has it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterStsTest {

    /**
     * The STS property is set before the device is installed, so every Register screen opened
     * afterwards takes the STS path.
     */
    private static void install() {
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        AppStart.installDevice("qcom", "user");
    }

    @Test
    public void lteCaStatusShowsTheCaReportedThroughSts() throws Exception {
        install();
        StandInModem.get().put("ca", new int[] {7, 101, 2, 1300, 75, 8, 202, 0, 100, 50, 2, 1,
                9, 303, 40, 38000, 100, 1, 0, 0, 0});
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Lte Ca Status");
        // The CA report reaches show_result only after the main looper runs what was posted to it.
        shadowMainLooper().idle();
        String ca = ((TextView) screen.findViewById(R.id.show_result)).getText().toString();
        assertTrue(ca, ca.startsWith("CA Info:\n  PCell Info:\n    ServingCID: 7\n    PCI : 101\n    BAND: 3\n"));
        assertTrue(ca, ca.contains("    DL_BW: NRB_75(15 MHz)\n  SCell Info:\n    ServingCID: 8\n"));
        assertTrue(ca, ca.endsWith("    ServingCID: 9\n    PCI : 303\n    BAND: 41\n    FREQ: 38000\n"
                + "    DL_BW: NRB_100(20 MHz)\n    SCell State: CONFIGURED_DEACTIVATED\n    ul enabled: 0\n    \n"));
    }

    @Test
    public void garraNorLocksAndUnlocksThroughSts() throws Exception {
        install();
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Garra Nor Info");
        // The screen asks for a password first, and the lock controls are used only after it is
        // accepted.
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(password).getView()).setText("3344");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();

        AppStart.click(screen, "4G");
        ((EditText) screen.findViewById(R.id.lock_cell_arfcn_et)).setText("1300");
        ((EditText) screen.findViewById(R.id.lock_cell_pci_et)).setText("101");
        AppStart.click(screen, "Lock");
        assertEquals("Cell locked", ShadowToast.getTextOfLatestToast());
        // The stored record starts with 4, then the arfcn 1300 and pci 101 as entered, padded with
        // zeros.
        assertArrayEquals(new int[] {4, 1300, 101, 0, 0, 0, 0}, StandInModem.get().get("cellLock:0", null));

        AppStart.click(screen, "Unlock");
        assertEquals("Cell unlocked", ShadowToast.getTextOfLatestToast());
        // Unlock removes the record instead of storing an empty one.
        assertNull(StandInModem.get().get("cellLock:0", null));
    }
}
