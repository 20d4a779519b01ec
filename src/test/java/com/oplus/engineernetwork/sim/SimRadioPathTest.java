package com.oplus.engineernetwork.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.telephony.TelephonyManager;

import app.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;

import standin.StandInModem;

/**
 * The SIM screens on a device whose modem takes the STS and radio SIM lock interfaces, reports the
 * trays through the HAL (test mode) and has a single-card eSIM configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class SimRadioPathTest {
    private StandInModem modem;

    @Before
    public void installDevice() {
        // The overrides come after installDevice, so a value it set for the same key cannot
        // replace them.
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.build.type", "userdebug");
        ShadowSystemProperties.override("ro.oplus.radio.esim_support", "true");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.esim_config", "1");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.radio_selvaza", "true");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sim_slot_detect", "true");
        ShadowSystemProperties.override("persist.radio.testmode", "true");
        // Two active modems make the device dual SIM, while esim_config 1 marks the eSIM as single
        // card.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setActiveModemCount(2);
        modem = StandInModem.get();
    }

    private static Activity open(String title) throws Exception {
        return AppStart.tap(AppStart.tap(AppStart.launch(), "SIM"), title);
    }

    /**
     * Up to 500 rounds, each sleeping 20 ms for worker threads and moving the looper clock 100 ms:
     * at most about 10 s of real time and 50 s of clock. The failure message lists the texts seen.
     */
    private static List<String> waitFor(Activity screen, String text) throws InterruptedException {
        for (int i = 0; i < 500 && !AppStart.texts(screen).contains(text); i++) {
            Thread.sleep(20);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
        List<String> texts = AppStart.texts(screen);
        assertTrue(text + " not in " + texts, texts.contains(text));
        return texts;
    }

    @Test
    public void singleCardEsimCannotBeSwitched() throws Exception {
        Activity esim = open("Esim Switch");
        assertTrue(AppStart.texts(esim).contains("single card can not change esimstate"));
        // With the single-card configuration the switch button is disabled.
        assertFalse(esim.findViewById(com.oplus.engineernetwork.R.id.esim_switch_button).isEnabled());
    }

    @Test
    public void stsModelReportsAnUnsetOperatorAsUnlocked() throws Exception {
        List<String> texts = waitFor(open("Selvaza Test"), "-1");
        assertTrue(texts.contains("Unlocked"));
        assertTrue(texts.contains("Common"));
    }

    @Test
    public void radioPresenterTakesTheSimLockRepliesFromTheEventCallback() throws Exception {
        modem.put("simlock.fuse", new byte[] {1, 1});
        Activity ust = open("Ust Selva Za");
        shadowMainLooper().idle();
        // Only the last six texts are compared, as three label and value pairs.
        List<String> texts = AppStart.texts(ust);
        assertEquals(List.of("Modem secure boot", "On", "SIM lock fuse", "On", "SIM lock", "Off"),
                texts.subList(texts.size() - 6, texts.size()));
    }

    @Test
    public void halReportsTheTraysAndEmptyTraysShowNone() throws Exception {
        modem.put("tray:0", 0);
        waitFor(open("Double Sim Slots Check"), "No SIM card inserted");
        // Each open reads the trays again, so the second screen sees both cards.
        modem.put("tray:0", 1);
        modem.put("tray:1", 1);
        waitFor(open("Double Sim Slots Check"), "Two SIM cards inserted");
    }
}
