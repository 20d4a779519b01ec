package com.oplus.engineernetwork.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInModem;

/** The RF misc screens on a Qualcomm phone, user build, without the STS interface. */
@RunWith(RobolectricTestRunner.class)
public class RfMiscQcomTest {
    /** Card type of a test SIM in the telephony extension. */
    private static final int TEST_CARD = 9;

    @Before
    public void setUp() {
        // Every test here runs on a Qualcomm user build without the STS interface.
        AppStart.installDevice("qcom", "user");
    }

    private static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.launch();
        for (String tap : taps) {
            activity = AppStart.tap(activity, tap);
        }
        return activity;
    }

    @Test
    public void encryptedCodeDebuggingOpensStationsWithTheirStep() throws Exception {
        Activity codes = open("RF", "Encrypted Code Debugging");
        // The 5G Ant0 station is not offered on this device.
        assertFalse(AppStart.texts(codes).contains("Network Search 5G Ant0"));

        // click() returns the intent that would be started. Each station passes its step in
        // Step_Num.
        Intent search = AppStart.click(codes, "Network Search 838");
        assertEquals("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew", search.getComponent().getClassName());
        assertEquals("Second", search.getStringExtra("Step_Num"));
        Intent cmcc = AppStart.click(codes, "CMCC Search Top");
        assertEquals("com.oplus.engineernetwork.rf.cmccevaluation.CmccEvaluationOTA", cmcc.getComponent().getClassName());
        // The CMCC stations pass the antenna position in upper case.
        assertEquals("TOP", cmcc.getStringExtra("AntPosition"));
    }

    @Test
    public void networkSearchShowsTheModemModeOfATestSim() throws Exception {
        StandInModem.get().put("cardType:0", TEST_CARD);
        Activity search = open("RF", "Encrypted Code Debugging", "Network Search 818");
        // The modem mode shows up only after the main looper has run.
        shadowMainLooper().idle();

        assertTrue(AppStart.texts(search).toString(), AppStart.texts(search).contains("oprt_mode: ONLINE"));
    }

    @Test
    public void networkSearchWithoutTestSimWarns() throws Exception {
        // Unlike the MediaTek screen, this one stays open and warns in its own text.
        Activity search = open("RF", "Network Search New");

        assertTrue(AppStart.texts(search).contains("Please insert a test SIM"));
    }

    @Test
    public void cmccFixesTheBottomAntennaAndTimesTheSearch() throws Exception {
        Activity cmcc = open("RF", "Encrypted Code Debugging", "CMCC Search Bottom");
        assertTrue(AppStart.texts(cmcc).contains("Antenna: bottom"));
        assertTrue(AppStart.texts(cmcc).contains("Antenna fixed, searching"));

        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        ServiceState state = new ServiceState();
        // The timer needs a change from power off to in service. Three seconds pass between the
        // two states.
        state.setState(ServiceState.STATE_POWER_OFF);
        shadowOf(phone).setServiceState(state);
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        state.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(phone).setServiceState(state);
        shadowMainLooper().idle();

        assertTrue(AppStart.texts(cmcc).contains("In service"));
    }

    @Test
    public void setRxChainSetsAndClearsTheConfigThenOffersReboot() throws Exception {
        Activity rx = open("RF", "Set Rx Chain");
        ((Spinner) rx.findViewById(R.id.rx_channel)).setSelection(2);
        shadowMainLooper().idle();

        AppStart.click(rx, "Set Rx Chain");
        assertEquals((byte) 3, (byte) StandInModem.get().get("rxChain", (byte) 0));
        assertTrue(AppStart.texts(rx).contains("Reboot Phone"));
        AppStart.click(rx, "Cancel");

        AppStart.click(rx, "Cancel Rx Chain");
        // After cancelling, rxChain is either absent or null.
        assertFalse(StandInModem.get().has("rxChain") && StandInModem.get().get("rxChain", null) != null);
        assertTrue(AppStart.texts(rx).contains("Reboot Phone"));
    }

    @Test
    public void missingRffePassesWhenTheModemMissesNothing() throws Exception {
        Activity rffe = open("RF", "Missing RFFE");
        // The RFFE result appears later, so the test polls for it.
        AppStart.await(() -> AppStart.texts(rffe).contains("Pass"));

        assertTrue(AppStart.texts(rffe).contains("Pass"));
    }

    @Test
    public void missingRffeListsKnownAndUnknownDevices() throws Exception {
        // One missing device is known and shows its name and vendor. The other is unknown and
        // shows its ids in hex.
        StandInModem.get().put("mipi.missing", new int[] {2, 0x1a5, 0x8a, 0, 0x123, 0x45, 3});
        Activity rffe = open("RF", "Missing RFFE");
        AppStart.await(() -> AppStart.texts(rffe).contains("Fail"));

        List<String> texts = AppStart.texts(rffe);
        assertTrue(texts.toString(), texts.contains("Fail"));
        assertTrue(texts.contains("LB PA"));
        assertTrue(texts.contains("Vendor A"));
        assertTrue(texts.contains("0x123"));
        assertTrue(texts.contains("0x45"));
    }

    @Test
    public void clearAcqDbFromTheNvOptions() throws Exception {
        Activity options = open("RF", "NV Backup UI");
        // On this device the menu offers NV Backup Upgrade but not NV Backup Status.
        assertTrue(AppStart.texts(options).contains("NV Backup Upgrade"));
        assertFalse(AppStart.texts(options).contains("NV Backup Status"));

        Activity clear = AppStart.tap(options, "Clear Acq Db");
        AppStart.click(clear, "Clear acquisition database");

        assertTrue(AppStart.texts(clear).contains("Acquisition database cleared"));
    }

    @Test
    public void nvBackupUpgradeShowsTheReportAndBacksUp() throws Exception {
        StandInModem.get().put("nv:10", new byte[] {1});
        StandInModem.get().put("nv:20", new byte[] {2});
        Activity upgrade = open("RF", "NV Backup UI", "NV Backup Upgrade");
        shadowMainLooper().idleFor(Duration.ofSeconds(1));

        List<String> texts = AppStart.texts(upgrade);
        assertTrue(texts.toString(), texts.contains("Total: " + StandInModem.get().count("nv:")));
        // There is no backup yet, so no item is valid and the verify step reports an error.
        assertTrue(texts.contains("Valid: 0"));
        assertTrue(texts.contains("Verify: Error"));

        AppStart.click(upgrade, "Backup");
        // The backup runs in the background, so the test waits for the toast and for every NV item
        // to have a backup.
        AppStart.await(() -> "OK".equals(ShadowToast.getTextOfLatestToast())
                && StandInModem.get().count("nv:") == StandInModem.get().count("nvbak:"));
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertEquals(StandInModem.get().count("nv:"), StandInModem.get().count("nvbak:"));
    }
}
