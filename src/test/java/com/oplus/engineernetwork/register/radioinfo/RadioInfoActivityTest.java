package com.oplus.engineernetwork.register.radioinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInModem;

/**
 * Radio Info on a dual-SIM 5G device: SIM1 on LTE, SIM2 on NR SA. The helper answers on its own
 * thread, so the checks wait for the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioInfoActivityTest {

    /**
     * The screen is kept so that leave() can destroy it after each test.
     */
    private RadioInfoActivity screen;

    private RadioInfoActivity open() throws Exception {
        // NR support and the dual-SIM config are set before installing, which gives the screen two
        // SIM tabs and the NR fields.
        ShadowSystemProperties.override("ro.vendor.oplus.radio.nr_support", "true");
        ShadowSystemProperties.override("persist.radio.multisim.config", "dsds");
        AppStart.installDevice("qcom", "user");
        screen = (RadioInfoActivity) AppStart.tap(AppStart.tap(AppStart.launch(), "Register"), "Radio Info");
        return screen;
    }

    /** Leaving the screen releases its helper, a process-wide one, for the next screen. */
    @After
    public void leave() {
        // screen stays null when open() was never reached or failed.
        if (screen != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The helper answers on its own thread. Once the condition holds, idling the main looper runs
     * what that answer posted.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        AppStart.await(condition);
        shadowMainLooper().idle();
    }

    @Test
    public void sim1TabShowsTheLteCellAndItsSignal() throws Exception {
        open();
        assertEquals("Stand-in , 00101", text(screen, R.id.radio_info_operator_value));
        assertEquals("LTE", text(screen, R.id.val_data_rat));
        assertEquals("4660", text(screen, R.id.val_data_tac));
        assertEquals("101", text(screen, R.id.val_data_pci));
        assertEquals("3", text(screen, R.id.val_data_band));
        assertEquals("1300", text(screen, R.id.val_voice_arfcn));
        // Each neighbour row shows the rat and then two signal columns.
        assertTrue(text(screen, R.id.ncell_value).contains("     lte     -95     -10\n     lte    -105"));

        TelephonyManager sim1 = screen.getSystemService(TelephonyManager.class).createForSubscriptionId(1);
        // This is a new signal strength for SIM1. The screen shows rsrp and rssi as given, but an
        // rssnr of 25 appears as 2.
        shadowOf(sim1).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-70, -98, -11, 25, 1, 9, 0), new CellSignalStrengthNr()));
        shadowMainLooper().idle();
        assertEquals("-98", text(screen, R.id.val_data_rsrp));
        assertEquals("2", text(screen, R.id.val_data_rssnr));
        assertEquals("-70", text(screen, R.id.val_data_rssi));
    }

    @Test
    public void sim2TabShowsTheNrSaCell() throws Exception {
        open();
        // The tab tagged "sub1" is SIM2.
        screen.getTabHost().setCurrentTabByTag("sub1");
        await(() -> "NR".equals(text(screen, R.id.val_data_rat)));
        assertEquals("NCI", text(screen, R.id.tit_data_gci));
        assertEquals("123456789", text(screen, R.id.val_data_gci));
        assertEquals("78", text(screen, R.id.val_data_band));
        assertEquals("636666", text(screen, R.id.val_data_arfcn));
        // The SA/NSA setting is hidden on the SIM2 tab.
        assertEquals(View.GONE, screen.findViewById(R.id.sa_nsa_setting).getVisibility());

        // Coming back to the screen queries the NR cell again, now that the tab's cell is known.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        // The NR cell is queried again only on resume, once the tab's cell is known.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // The NR rsrp and rsrq are shown with a decimal part, unlike the LTE fields.
        await(() -> "-95.5".equals(text(screen, R.id.val_nr_rsrp)));
        assertEquals("78", text(screen, R.id.val_nr_band));
        assertEquals("100", text(screen, R.id.val_nr_bandwidth));
        assertEquals("-11.0", text(screen, R.id.val_nr_rsrq));
        assertEquals("1.25", text(screen, R.id.val_nr_bler));
        assertEquals("30kHz", text(screen, R.id.val_other_scs));
        assertEquals("Allocated", text(screen, R.id.val_other_bear));
        assertEquals("SA", text(screen, R.id.val_other_sansa));
    }

    @Test
    public void saNsaModeIsShownAndSet() throws Exception {
        open();
        // The SA/NSA mode is read after opening, through the helper, so the test waits for it.
        await(() -> "NSA/SA Mode".equals(text(screen, R.id.sa_nsa_mode_tv)));
        assertEquals("DISABLE_MODE_NONE", text(screen, R.id.sa_nsa_state_tv));

        AppStart.click(screen, "SA/NSA");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 of the dialog is SA mode. It reaches the modem as 2 and shows up as
        // DISABLE_MODE_NSA.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "SA Mode".equals(text(screen, R.id.sa_nsa_mode_tv)));
        assertEquals("DISABLE_MODE_NSA", text(screen, R.id.sa_nsa_state_tv));
        assertEquals(2, (int) StandInModem.get().get("saNsaMode:0", 0));
        assertEquals("SA/NSA mode set success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatWindowRepeatsTheServingCell() throws Exception {
        open();
        AppStart.click(screen, "Float Window");
        ShadowWindowManagerImpl windowManager = Shadow.extract(screen.getApplicationContext().getSystemService(WindowManager.class));
        List<View> windows = windowManager.getViews();
        // The float window is the last view added to the window manager, and its first child holds
        // the text.
        TextView floating = (TextView) ((android.view.ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        assertTrue(floating.getText().toString().startsWith("SIM1:\nDataRat:  LTE"));
    }
}
