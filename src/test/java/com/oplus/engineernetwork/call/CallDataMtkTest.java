package com.oplus.engineernetwork.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The Call and Data menus on a MediaTek user build: the Qualcomm-only screens are not offered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CallDataMtkTest {

    @Test
    public void qualcommOnlyScreensAreNotOffered() throws Exception {
        AppStart.installDevice("mtk", "user");
        // The Call menu must be exactly these three entries, in this order.
        Activity main = AppStart.launch();
        // Ecc Test is the way to the ECC lists and the entry editor, which take their data from it.
        assertEquals(Arrays.asList("Auto Answer", "Ecc Test", "Call"), AppStart.texts(AppStart.tap(main, "Call")));

        List<String> data = AppStart.texts(AppStart.tap(main, "Data"));
        // These Qualcomm-only entries are absent here, while Mtu stays.
        assertFalse(data.contains("Fast Dormancy"));
        assertFalse(data.contains("Tcp Dump"));
        assertTrue(data.contains("Mtu"));
    }
}
