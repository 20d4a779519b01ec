package app.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The MediaTek RF toolkit menu: the MediaTek and the platform-neutral toolkit screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RfToolkitMtkMenuTest {

    @Test
    public void menuListsTheMediaTekScreens() throws Exception {
        AppStart.installDevice("mtk", "user");
        Activity menu = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (MediaTek)");
        List<String> texts = AppStart.texts(menu);
        assertFalse(texts.toString(), texts.contains("All path test"));
        Intent next = AppStart.click(menu, "PA aging test");
        assertEquals("com.oplus.engineernetwork.rf.rftoolkit.upgrade.OplusRfToolkitAgingTestMtkExt",
                next.getComponent().getClassName());
        assertTrue(texts.contains("PA test (customer service)"));
    }
}
