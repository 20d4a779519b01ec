package com.oplus.engineernetwork.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.AppStart;

import com.oplus.engineernetwork.R;
import com.oplus.telephony.RadioTaskHeapInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInModem;

/**
 * The Others screens on a dual-SIM Qualcomm userdebug build with the limited tool set, each opened
 * from the Others menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersScreensTest {
    private StandInModem modem;

    @Before
    public void installDevice() {
        AppStart.installDevice("qcom", "user");
        ShadowSystemProperties.override("ro.build.type", "userdebug");
        ShadowSystemProperties.override("ro.oplus.radio.limited_build", "true");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setActiveModemCount(2);
        modem = StandInModem.get();
    }

    private static Activity open(String title) throws Exception {
        return AppStart.tap(AppStart.tap(AppStart.launch(), "Others"), title);
    }

    @Test
    public void forceLogBackFindsNoLogsAndKeepsItsButtonOff() throws Exception {
        Activity logBack = open("Force Log Back");
        assertFalse(logBack.findViewById(R.id.log_back).isEnabled());
        assertEquals("There is no de logs,not support force log back!!", ShadowToast.getTextOfLatestToast());
    }






    @Test
    public void operatorRecoveryWritesTheRecoveryProperties() throws Exception {
        Activity recovery = open("Operator Recovery");
        AppStart.click(recovery, "Enable IMS");
        assertEquals("true", SystemProperties.get("persist.sys.oplus.radio.ims_recovery"));
        assertEquals("After set ims on, you should reboot phone to work", ShadowToast.getTextOfLatestToast());
        AppStart.click(recovery, "Disable no-service");
        assertEquals("0,0,0,0", SystemProperties.get("persist.sys.oplus.radio.no_service_recovery"));
        AppStart.click(recovery, "Disable WFC");
        assertEquals("false", SystemProperties.get("persist.sys.oplus.radio.wfc_recovery"));
    }


}
