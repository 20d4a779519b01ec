package com.oplus.engineernetwork.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInModem;

/** The Others screens that branch on the platform, on a MediaTek engineer build. */
@RunWith(RobolectricTestRunner.class)
public class OthersMtkEngineerTest {

    @Test
    public void svnUpdateToolReadsTheSvnButCannotRestoreOnMediaTek() throws Exception {
        // Each test installs its own device, since this class has no shared setup.
        AppStart.installDevice("mtk", "eng");
        // The single SVN byte 3 is shown as "3".
        StandInModem.get().put("imeiSvn", new byte[] {3});
        Activity svn = AppStart.tap(AppStart.tap(AppStart.launch(), "Others"), "SVN Update Tool");
        assertEquals("3", ((TextView) svn.findViewById(R.id.text_svn)).getText().toString());
        // The restore button is disabled on this platform.
        assertFalse(svn.findViewById(R.id.restore_svn).isEnabled());
    }

    @Test
    public void labTestModeHidesTheModemRowsOnMediaTek() throws Exception {
        AppStart.installDevice("mtk", "eng");
        Activity lab = AppStart.tap(AppStart.tap(AppStart.launch(), "Others"), "Lab Test Mode");
        // The power-up delay row and the MBN reset rows are hidden, while the lab test mode switch
        // stays.
        assertEquals(View.GONE, lab.findViewById(R.id.power_up_delay).getVisibility());
        List<String> texts = AppStart.texts(lab);
        assertFalse(texts.contains("Reset MBN SIM1"));
        assertTrue(texts.contains("Lab test mode"));
    }
}
