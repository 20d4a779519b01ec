package com.oplus.engineernetwork.register.bandinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInModem;

/** Band Selection on a Qualcomm engineer build, through the telephony extension (no STS). */
@RunWith(RobolectricTestRunner.class)
public class BandSelectionActivityTest {

    /**
     * This is a Qualcomm engineer build and the STS property is not set, so Band Selection goes
     * through the telephony extension.
     */
    private static Activity open() throws Exception {
        AppStart.installDevice("qcom", "eng");
        return AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Band Selection");
    }

    @Test
    public void a2g3gBandIsPickedFromTheModemsBandModes() throws Exception {
        Activity screen = open();
        AppStart.click(screen, "Automatic");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals("Band mode of SIM1 [Automatic] Band mode set",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Automatic is stored as band mode 0. The default of -1 shows whether anything was
        // written.
        assertEquals(0, (int) StandInModem.get().get("bandMode:0", -1));
    }

    @Test
    public void lteBandsAreLockedShownAgainAndUnlocked() throws Exception {
        Activity screen = open();
        AppStart.click(screen, "4G");
        ListView bands = screen.findViewById(R.id.mul_band);
        // No band is checked before anything is locked.
        assertEquals(0, bands.getCheckedItemCount());
        AppStart.click(screen, "BAND 3");
        AppStart.click(screen, "BAND 41");
        AppStart.click(screen, "Lock");
        // The bands are stored as bytes in the order they were picked, so 3 comes before 41.
        assertArrayEquals(new byte[] {3, 41}, StandInModem.get().get("bandPrefer:0:4", null));
        assertEquals("Please reboot the device", ShadowToast.getTextOfLatestToast());

        // Switching away and back reads the locked bands again. Rows 2 and 25 are where BAND 3 and
        // BAND 41 sit in the 4G list.
        AppStart.click(screen, "5G");
        AppStart.click(screen, "4G");
        assertTrue(bands.isItemChecked(2));
        assertTrue(bands.isItemChecked(25));

        AppStart.click(screen, "Unlock");
        // Unlock stores an empty array rather than removing the key.
        assertArrayEquals(new byte[0], StandInModem.get().get("bandPrefer:0:4", null));
        assertFalse(bands.isItemChecked(2));
    }
}
