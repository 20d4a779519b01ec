package app.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemProperties;

import app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** The Qualcomm RF toolkit menu, from the RF category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RfToolkitMenuTest {

    @Test
    public void menuOpensTheToolkitScreensAndHidesTheNvGatedOnes() throws Exception {
        AppStart.installDevice("qcom", "user");
        Activity menu = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
        List<String> texts = AppStart.texts(menu);
        assertTrue(texts.toString(), texts.contains("PA aging test"));
        // This entry is hidden without rffeature bit 18 (see the next test).
        assertFalse(texts.contains("Config PA ICQ"));
        // Opening the menu turns the device diag port on.
        assertEquals("1", SystemProperties.get("persist.sys.adddevdiag"));

        // click returns the intent it started, not a running screen.
        Intent next = AppStart.click(menu, "Diag: RF devices report");
        assertEquals("com.oplus.engineernetwork.rf.rftoolkit.upgrade.OplusRfToolkitSendDiagCommands",
                next.getComponent().getClassName());
        // Only the presence of the extra is checked, not its value.
        assertTrue(next.hasExtra("rfdebug_rf_devices_report"));
    }

    @Test
    public void rfFeatureBit18ShowsThePaIcqEntries() throws Exception {
        AppStart.installDevice("qcom", "user");
        // 1L << 18 is 262144, written in decimal, with every other bit clear.
        ShadowSystemProperties.override("sys.oplus.radio.rffeature", String.valueOf(1L << 18));
        Activity menu = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (Qualcomm)");
        Intent next = AppStart.click(menu, "Config PA ICQ");
        assertEquals("com.oplus.engineernetwork.rf.rftoolkit.RfToolkitConfigPaIcqData", next.getComponent().getClassName());
    }
}
