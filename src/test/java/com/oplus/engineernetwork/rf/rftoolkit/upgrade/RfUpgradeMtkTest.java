package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import static com.oplus.engineernetwork.rf.rftoolkit.upgrade.RfUpgradeQcomTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.AppStart;

import com.oplus.engineernetwork.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;


/** The RF toolkit upgrade screens on a MediaTek user build, from RF > RF toolkit (MediaTek). */
@RunWith(RobolectricTestRunner.class)
public class RfUpgradeMtkTest {
    private Activity toolkit;

    @Before
    public void start() throws Exception {
        AppStart.installDevice("mtk", "user");
        toolkit = AppStart.tap(AppStart.tap(AppStart.launch(), "RF"), "RF toolkit (MediaTek)");
    }

    @Test
    public void customerServiceChecksThePowerOfEveryBand() throws Exception {
        Activity check = AppStart.tap(toolkit, "Customer service test");
        assertTrue(check instanceof OplusRfToolkitCustomerServiceMtkExt);
        // Each band is set by AT command and its power comes back in the modem's report; the
        // summary replaces the log once every band passed.
        await(() -> log(check).contains("W B1"));
        await(() -> log(check).trim().equals("Test Result: PASS"));
    }

    @Test
    public void agingBandSelectionReturnsTheCheckedBands() throws Exception {
        Activity select = agingBands();
        assertTrue(select instanceof OplusRfToolkitBandSelectMtkExt);
        AppStart.click(select, "Reset");
        AppStart.click(select, "LTE B3");
        AppStart.click(select, "Set");
        Intent result = shadowOf(select).getResultIntent();
        assertEquals((1L << 0) | (1L << 4) | (1L << 7) | (0xfL << 37), result.getLongExtra("ltebands", 0));
        assertEquals((1L << 1) | (1L << 3), result.getLongExtra("gsmbands", 0));
        assertEquals((1L << 0) | (1L << 4), result.getLongExtra("combinebands", 0));
    }

    @Test
    public void agingBandSelectionOffersEveryBandThatTheModemSupports() throws Exception {
        Activity select = agingBands();
        // PCS 1900 is supported but not among the GSM bands that the aging screen passes in.
        ArrayList<View> pcs = new ArrayList<>();
        select.getWindow().getDecorView().findViewsWithText(pcs, "PCS 1900", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(pcs.get(0).isEnabled());
    }

    /** Opens the PA aging test, confirms it and opens its band selection. */
    private Activity agingBands() throws Exception {
        Activity aging = AppStart.tap(toolkit, "PA aging test");
        await(() -> AppStart.texts(aging).contains("OK"));
        AppStart.click(aging, "OK");
        // The aging screen reads the modem's bands by AT command before its Bands button opens.
        await(() -> AppStart.texts(aging).contains("Bands"));
        return AppStart.tap(aging, "Bands");
    }

    /** The screen's result log as a reader sees it. */
    private static String log(Activity activity) {
        return ((TextView) activity.findViewById(R.id.resultShow)).getText().toString().replace('\u00a0', ' ');
    }
}
