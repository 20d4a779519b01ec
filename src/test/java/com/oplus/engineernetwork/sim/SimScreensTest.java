package com.oplus.engineernetwork.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.telephony.euicc.EuiccManager;

import app.AppStart;

import com.oplus.engineernetwork.sim.esim.EsimSwitchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInModem;

/**
 * The SIM screens on a dual-SIM Qualcomm userdebug build with an eSIM and SIM slot detection, each
 * opened from the SIM menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SimScreensTest {
    private StandInModem modem;

    @Before
    public void installDevice() {
        // esim_support is set before installDevice and the rest after it; moving a line across
        // that call may change which value wins.
        ShadowSystemProperties.override("ro.oplus.radio.esim_support", "true");
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.build.type", "userdebug");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.sim_slot_detect", "true");
        modem = StandInModem.get();
    }

    private static Activity open(String title) throws Exception {
        return AppStart.tap(AppStart.tap(AppStart.launch(), "SIM"), title);
    }

    /** Lets the screen's worker threads and delayed posts run until it shows text. */
    private static List<String> waitFor(Activity screen, String text) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep and 100 ms of looper clock, so about 10 s real and 50
        // s of clock at most.
        for (int i = 0; i < 500 && !AppStart.texts(screen).contains(text); i++) {
            Thread.sleep(20);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
        List<String> texts = AppStart.texts(screen);
        assertTrue(text + " not in " + texts, texts.contains(text));
        return texts;
    }

    @Test
    public void esimSwitchTurnsTheEsimOnAndReadsItsEid() throws Exception {
        Activity esim = open("Esim Switch");
        // By default the eSIM is off and no EID can be read.
        assertTrue(AppStart.texts(esim).contains("eSIM is off"));
        assertTrue(AppStart.texts(esim).contains("unable to get eid"));

        AppStart.click(esim, "Switch eSIM on");
        List<String> texts = waitFor(esim, "eSIM is on");
        assertTrue(texts.contains("eid = " + AppStart.EID));
        assertTrue(texts.contains("Switch eSIM off"));

        AppStart.click(esim, "Erase eSIM profiles");
        assertEquals("EraseSubscriptions Succ!", ShadowToast.getTextOfLatestToast());
        // The -1 default tells "never written" apart from the zero profiles left by the erase.
        assertEquals(0, (int) modem.get("esim.profiles", -1));
    }

    @Test
    public void esimSwitchFlagsAnEidWhoseCheckDigitsDoNotMatch() throws Exception {
        // With esim.gpio 1 the screen reads the EID; this one is expected to fail its check digits
        // and is shown after "eid error !!".
        modem.put("esim.gpio", 1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(EuiccManager.class))
                .setEid("89049032000000000000000000012384");
        assertTrue(AppStart.texts(open("Esim Switch"))
                .contains("eid error !!89049032000000000000000000012384"));
    }

    @Test
    public void esimSwitchWithTheEuiccManagerOffShowsThatItHasNoEid() throws Exception {
        modem.put("esim.gpio", 1);
        // A disabled EuiccManager gives no EID, shown as the text "null".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(EuiccManager.class))
                .setIsEnabled(false);
        assertTrue(AppStart.texts(open("Esim Switch")).contains("eid error !!null"));
    }

    @Test
    public void esimSwitchServiceTurnsTheEsimOnlyTowardsTheStateAsked() throws Exception {
        // -1 leaves the eSIM off; only 1 turns it on.
        start(-1);
        assertTrue(AppStart.texts(open("Esim Switch")).contains("eSIM is off"));
        start(1);
        waitFor(open("Esim Switch"), "eSIM is on");
    }

    /**
     * Starts the service directly with the operation extra and waits up to 250 × 20 ms = 5 s for
     * it to stop itself; the assertion fails if it never does.
     */
    private void start(int operation) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EsimSwitchService.class)
                .putExtra("operation_number", operation);
        EsimSwitchService service = Robolectric.buildService(EsimSwitchService.class, intent)
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void regionLockShowsTheBasicInfoAndTheBitmasksOfTheModem() throws Exception {
        Activity regionLock = open("Region Lock");
        AppStart.click(regionLock, "Show basic info");
        List<String> texts = AppStart.texts(regionLock);
        // The third text holds the basic info; startsWith allows more lines after Brand.
        assertTrue(texts.toString(), texts.get(2).startsWith("Region: NA\nState: 0\nBrand: 0"));

        AppStart.click(regionLock, "Show bitmask info");
        // After the bitmask click the screen holds two texts.
        assertEquals(2, AppStart.texts(regionLock).size());
    }

    @Test
    public void selvazaTestShowsTheLockOperatorAndRefreshesOnATap() throws Exception {
        // The screen shows the operator number as well as its name.
        modem.put("simlock.operator", 19);
        ShadowSystemProperties.override("persist.subsidylock.lockstatus", "1");
        Activity selvaza = open("Selvaza Test");
        List<String> texts = waitFor(selvaza, "Jio");
        assertTrue(texts.contains("Locked"));
        assertTrue(texts.contains("19"));

        modem.put("simlock.operator", 0);
        // Tapping the status reads the operator again; with 0 it shows Unlocked even though
        // lockstatus is still 1.
        AppStart.click(selvaza, "Locked");
        texts = waitFor(selvaza, "Unlocked");
        assertTrue(texts.contains("Common"));
        assertTrue(texts.contains("0"));
    }

    @Test
    public void doubleSimSlotsCheckCountsTheCardsInTheTrays() throws Exception {
        // With no tray value put, one card is reported; putting tray 1 makes two.
        waitFor(open("Double Sim Slots Check"), "One SIM card inserted");
        modem.put("tray:1", 1);
        waitFor(open("Double Sim Slots Check"), "Two SIM cards inserted");
    }

    @Test
    public void singleSimTestShowsTheOperatorMarkList() throws Exception {
        // The list is stored as one comma-separated string and shown unchanged.
        modem.put("engineer:1000110", "46001,46009");
        Activity singleSim = open("Single Sim Test");
        AppStart.click(singleSim, "Show operator mark list");
        assertTrue(AppStart.texts(singleSim).contains("46001,46009"));
    }

    @Test
    public void selvaZaCategoryDataShowsTheNetworkCodesOfTheLock() throws Exception {
        modem.put("simlock.category", new byte[] {0, 1, '4', '6', '0', 2, '0', '1', 0});
        Activity category = open("Selva Za Category Data");
        // The idle lets the posted read finish before the text is taken.
        shadowMainLooper().idle();
        // The whole text is compared, so the double spaces after the colons and the trailing
        // newline must match.
        assertEquals("Category type:  CATEGORY_3GPP_NW\nNumber of codes:  1\nPLMN list:\n460-01\n",
                AppStart.texts(category).get(0));
    }

    @Test
    public void selvaZaCategoryDataShowsBothGid1BytesOfAServiceProviderLock() throws Exception {
        modem.put("simlock.category", new byte[] {2, 1, '3', '1', '0', 2, '2', '6', 0, 0,
                (byte) 0xAB, 0, 0, 0, 0, 0, 0, 0});
        Activity category = open("Selva Za Category Data");
        shadowMainLooper().idle();
        // Unlike the network lock text, this one ends without a newline, and GID1 shows both bytes
        // in hex.
        assertEquals("Category type:  CATEGORY_3GPP_SP\nNumber of selvaza sp codes:  1\n\nSet # 1:\n"
                + "PLMN: 310-26\nGID1: AB00", AppStart.texts(category).get(0));
    }

    @Test
    public void ustSelvaZaShowsSecureBootFuseAndLockStatus() throws Exception {
        modem.put("simlock.fuse", new byte[] {1, 0});
        modem.put("simlock.status", (byte) 1);
        Activity ust = open("Ust Selva Za");
        shadowMainLooper().idle();
        // The values follow simlock.fuse and simlock.status as put above.
        assertEquals(List.of("Modem secure boot", "On", "SIM lock fuse", "Off", "SIM lock", "On"),
                AppStart.texts(ust).subList(AppStart.texts(ust).size() - 6, AppStart.texts(ust).size()));
    }
}
