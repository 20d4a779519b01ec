package app.engineer.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.Preference;

import app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start on a Qualcomm user build: the six categories, a category's list and an entry's screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The category must be a FragmentHostActivity holding a BasePreferenceFragment. A key that the
     * build hides gives null.
     */
    static Preference entry(Activity category, String key) {
        return ((BasePreferenceFragment) ((FragmentHostActivity) category).fragment).findPreference(key);
    }

    @Test
    public void launcherOpensACategoryAndAnEntryOpensItsScreen() throws Exception {
        AppStart.installDevice("qcom", "user");
        Activity main = AppStart.launch();
        assertEquals(Arrays.asList("Register", "Call", "Data", "RF", "SIM", "Others"),
                AppStart.texts(main).subList(0, 6));

        Activity register = AppStart.tap(main, "Register");
        assertTrue(((FragmentHostActivity) register).fragment instanceof RegisterFragment);
        assertEquals("Register", register.getTitle().toString());
        assertTrue(entry(register, "radio_info").isEnabled());

        // click only returns the intent, so this checks the target without building the entry's
        // screen.
        Intent screen = AppStart.click(register, "Radio Info");
        assertEquals("com.oplus.engineernetwork.register.radioinfo.RadioInfoActivity",
                screen.getComponent().getClassName());
    }

    @Test
    public void userBuildHidesTheEngineerEntries() throws Exception {
        AppStart.installDevice("qcom", "user");
        Activity main = AppStart.launch();
        Activity register = AppStart.tap(main, "Register");
        // A Qualcomm user build shows the Qualcomm entries and hides the MediaTek and
        // engineer-only ones.
        assertNotNull(entry(register, "lte_ca"));
        assertNull(entry(register, "mtk_band_mode"));
        assertNull(entry(AppStart.tap(main, "RF"), "max_tx_power_tuning"));
        assertNotNull(entry(AppStart.tap(main, "Call"), "filter_csfb"));
        Activity sim = AppStart.tap(main, "SIM");
        assertNull(entry(sim, "ust_selvaza"));
        assertNull(entry(sim, "esim_switch"));
        Activity others = AppStart.tap(main, "Others");
        assertNull(entry(others, "svn"));
        assertNull(entry(others, "modem_task_heap"));
        // Checked by its text, since no entry key is looked up for it.
        assertFalse(AppStart.texts(others).contains("Lab Test Mode"));
    }
}
