package app.veldazo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The MediaTek RF toolkit menu: the MediaTek and the platform-neutral toolkit screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RfToolkitMtkMenuTest {

    @Test
    public void menuListsTheMediaTekScreens() throws Exception {
        AppStart.installDevice("mtk", "user");
        // Only the first six entries are checked, in this order; any entries after them are not.
        Activity menu = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (MediaTek)");
        // The screens that run only over the Qualcomm diag helper (the Tx screens, band info and
        // antenna fixed) are not offered.
        assertEquals(Arrays.asList("Customer service test", "PA aging test", "PA test (customer service)",
                "RF toolkit factory", "Set Tx", "Query band info"), AppStart.texts(menu).subList(0, 6));
        // The aging entry opens the MediaTek extension.
        Intent next = AppStart.click(menu, "PA aging test");
        assertEquals("com.oplus.engineernetwork.rf.rftoolkit.upgrade.OplusRfToolkitAgingTestMtkExt",
                next.getComponent().getClassName());
    }
}
