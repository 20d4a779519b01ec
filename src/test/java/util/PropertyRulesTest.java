package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The property rules that the platform and feature branches of the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PropertyRulesTest {

    @Test
    public void platformComesFromTheSocManufacturerElseTheHardwareName() {
        ShadowSystemProperties.override("ro.soc.manufacturer", "QTI");
        ShadowSystemProperties.override("ro.hardware", "mt6789");
        // A non-empty SoC manufacturer decides, whatever the hardware name says.
        assertFalse(SystemPropertyUtil.isMtkPlatform());
        // Only once the manufacturer is empty does the hardware name decide.
        ShadowSystemProperties.override("ro.soc.manufacturer", "");
        assertTrue(SystemPropertyUtil.isMtkPlatform());
    }

    @Test
    public void flagsAreOffUntilTheirPropertySaysSo() {
        // With the property unset the flag is off.
        assertFalse(FeatureFlags.isStsInterfaceSupported());
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        assertTrue(FeatureFlags.isStsInterfaceSupported());
    }

    @Test
    public void testSimIsReadPerSlot() {
        // The property ending in .2 belongs to slot index 1, so the names count slots from 1.
        ShadowSystemProperties.override("vendor.gsm.sim.ril.testsim.2", "1");
        assertFalse(SystemPropertyUtil.isTestSim(0));
        assertTrue(SystemPropertyUtil.isTestSim(1));
    }
}
