package com.oplus.engineernetwork.register.bandinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInModem;

/** Band Selection on a MediaTek engineer build: 2G/3G bands only, the modem's count skipped. */
@RunWith(RobolectricTestRunner.class)
public class BandSelectionMtkTest {

    @Test
    public void mediaTekListsTheScannedBandsWithoutTheCount() throws Exception {
        AppStart.installDevice("mtk", "eng");
        // The first value, 2, is the count of the bands that follow, so the list shows two rows,
        // not three.
        StandInModem.get().put("bandModes", new int[] {2, 31, 32});
        Activity screen = AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Band Selection");
        // The 4G tab is hidden on this platform.
        assertEquals(View.GONE, screen.findViewById(R.id.band_mode_4G).getVisibility());
        ListView bands = screen.findViewById(R.id.band);
        assertEquals(2, bands.getAdapter().getCount());
        assertEquals("GSM 850", bands.getAdapter().getItem(0).toString());
        assertEquals("PGSM 900", bands.getAdapter().getItem(1).toString());
        // This path shows no warning about a modem restart.
        assertFalse(AppStart.texts(screen).contains("Locking or unlocking bands restarts the modem."));
    }
}
