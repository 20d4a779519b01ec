package app.engineer.telephony;

import static app.engineer.telephony.StartTest.entry;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category lists on a MediaTek engineer build. */
@RunWith(RobolectricTestRunner.class)
public class EngineerBuildStartTest {

    @Test
    public void engineerBuildOnMediaTekKeepsItsOwnEntries() throws Exception {
        AppStart.installDevice("mtk", "eng");
        Activity main = AppStart.launch();
        // Each tap starts from the launcher; the category opened before is left as it is.
        Activity register = AppStart.tap(main, "Register");
        // On a MediaTek engineer build the Qualcomm-only entries are absent, while the MediaTek
        // and engineer-only ones are present.
        assertNull(entry(register, "lte_ca"));
        assertNull(entry(register, "lock_cell"));
        assertNotNull(entry(register, "mtk_band_mode"));
        assertNotNull(entry(AppStart.tap(main, "RF"), "max_tx_power_tuning"));
        assertNull(entry(AppStart.tap(main, "Call"), "filter_csfb"));
        Activity data = AppStart.tap(main, "Data");
        assertNull(entry(data, "network_fastdormancy"));
        assertNull(entry(data, "tcpdump_config"));
        Activity others = AppStart.tap(main, "Others");
        assertNull(entry(others, "modem_task_heap"));
        assertNotNull(entry(others, "svn"));
    }
}
