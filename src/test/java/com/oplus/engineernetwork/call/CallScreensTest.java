package com.oplus.engineernetwork.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.AppStart;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.call.ecc.EccSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInModem;

/** The Call screens on a dual-SIM Qualcomm user build, each opened from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CallScreensTest {

    /**
     * The device profile: a dual-SIM phone (its host telephony and stand-in modem), the PLMN that
     * its telephony publishes for the two SIMs, and the call features.
     */
    @Before
    public void device() {
        // The multi-SIM mode is set before installDevice and the other properties after it, in the
        // same order as the STS test of the Call screens.
        ShadowSystemProperties.override("persist.radio.multisim.config", "dsds");
        AppStart.installDevice("qcom", "user");
        // Both SIMs publish PLMN 00101, which the ECC rows show as "MCC 1, MNC 1" (MCC "001" is 1,
        // MNC "01" is 1).
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "00101,00101");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.vonr_switch", "true");
        ShadowSystemProperties.override("ro.vendor.oplus.radio.custom_ecc_writable", "true");
    }

    /**
     * Each call starts again from the launched start screen through "Call", so a second open sees
     * only what was stored, not state held by an earlier activity.
     */
    static Activity open(String... taps) throws Exception {
        Activity activity = AppStart.tap(AppStart.launch(), "Call");
        for (String tap : taps) {
            activity = AppStart.tap(activity, tap);
        }
        return activity;
    }

    /**
     * Casts to Button, so the id must name a Button or a subclass of it.
     */
    static String text(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void vonrIsReadPerSimAndSwitched() throws Exception {
        Activity nr = open("NR Tool Options");
        assertEquals("VoNR off", text(nr, R.id.vonr_sim1_bt));
        assertEquals("VoNR off", text(nr, R.id.vonr_sim2_bt));

        nr.findViewById(R.id.vonr_sim2_bt).performClick();
        // Runs the work queued on the main looper so the new label and the toast are in place
        // before the asserts.
        shadowMainLooper().idle();
        assertEquals("VoNR on", text(nr, R.id.vonr_sim2_bt));
        assertEquals("VoNR switched", ShadowToast.getTextOfLatestToast());

        // A fresh screen must read each SIM's value on its own: SIM 1 stays off while SIM 2 is now
        // on.
        Activity again = open("NR Tool Options");
        assertEquals("VoNR off", text(again, R.id.vonr_sim1_bt));
        assertEquals("VoNR on", text(again, R.id.vonr_sim2_bt));
    }

    @Test
    public void customEccNumberIsAddedEditedAndKeptByTheModem() throws Exception {
        // The suffix 1 is the second SIM's list; its two numbers give the "Numbers: 2" on the SIM
        // 2 screen.
        ShadowSystemProperties.override("ril.ecclist1", "112,911");
        Activity slots = open("Ecc Test");
        assertTrue(AppStart.texts(slots).containsAll(Arrays.asList("SIM 1", "SIM 2")));
        Activity lists = AppStart.tap(slots, "SIM 2");
        assertEquals("SIM 2", lists.getTitle().toString());
        // The count appears only once the list has been read, so the test waits for it rather than
        // asserting at once.
        AppStart.await(() -> AppStart.texts(lists).contains("Numbers: 2"));
        Activity all = AppStart.tap(lists, "All ECC list");
        assertTrue(AppStart.texts(all).contains("911\nMCC 1, MNC 1, category 0, mask 0, mode 0, condition 0"));

        Activity custom = AppStart.tap(lists, "Custom ECC list");
        addNumber(custom, "110");
        assertTrue(AppStart.texts(custom).contains("110\nMCC 1, MNC 1, category 0, mask 0, mode 0, condition 0"));

        // Menu.FIRST + 1 sends the custom list. Robolectric records started activities without
        // running them, so the result is handed back to the list screen by hand.
        shadowOf(custom).clickMenuItem(Menu.FIRST + 1);
        Intent edited = shadowOf(lists).getNextStartedActivityForResult().intent;
        shadowOf(lists).receiveResult(edited, Activity.RESULT_CANCELED, shadowOf(custom).getResultIntent());
        AppStart.await(() -> "Custom ECC list set".equals(ShadowToast.getTextOfLatestToast()));

        // A new visit reads the custom list back from the modem.
        Activity again = AppStart.tap(open("Ecc Test"), "SIM 2");
        // The count is now 1: the single custom number read back, not the two numbers of
        // ril.ecclist1.
        AppStart.await(() -> AppStart.texts(again).contains("Numbers: 1"));
        assertTrue(AppStart.texts(AppStart.tap(again, "Custom ECC list")).get(0).startsWith("110\n"));
    }

    /** Adds a number to the custom list of the list screen through the entry editor. */
    static void addNumber(Activity custom, String number) {
        shadowOf(custom).clickMenuItem(Menu.FIRST);
        Intent add = shadowOf(custom).getNextStartedActivityForResult().intent;
        EccSettingActivity setting = Robolectric.buildActivity(EccSettingActivity.class, add).setup().get();
        setting.onPreferenceChange(setting.findPreference("key_number"), number);
        shadowOf(setting).clickMenuItem(Menu.FIRST);
        shadowOf(custom).receiveResult(add, Activity.RESULT_CANCELED, shadowOf(setting).getResultIntent());
        shadowMainLooper().idle();
    }

    @Test
    public void eccEntryEditIsResetOrCancelledAndTheEntryDeleted() throws Exception {
        // Slot index 1 is absent, so only SIM 1 is offered.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        Activity slots = open("Ecc Test");
        assertFalse(AppStart.texts(slots).contains("SIM 2"));
        Activity lists = AppStart.tap(slots, "SIM 1");
        AppStart.await(() -> AppStart.texts(lists).contains("Custom ECC list"));
        Activity custom = AppStart.tap(lists, "Custom ECC list");
        addNumber(custom, "110");

        ListView rows = custom.findViewById(R.id.ecc_list);
        // A tap on the first row opens the editor filled from that entry; its MCC summary "1"
        // comes from 00101.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = shadowOf(custom).getNextStartedActivityForResult().intent;
        EccSettingActivity setting = Robolectric.buildActivity(EccSettingActivity.class, edit).setup().get();
        assertEquals("1", setting.findPreference("key_mcc").getSummary());
        setting.onPreferenceChange(setting.findPreference("key_number"), "119");
        assertEquals("119", setting.findPreference("key_number").getSummary());
        // Menu.FIRST + 1 resets the edit to the stored 110; Menu.FIRST + 2 cancels, finishing the
        // editor with no result intent.
        shadowOf(setting).clickMenuItem(Menu.FIRST + 1);
        assertEquals("110", setting.findPreference("key_number").getSummary());
        shadowOf(setting).clickMenuItem(Menu.FIRST + 2);
        assertTrue(setting.isFinishing());
        assertEquals(null, shadowOf(setting).getResultIntent());

        // A long press followed by the positive button deletes the only entry, leaving the adapter
        // empty.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void autoAnswerIsSwitchedOnTheModem() throws Exception {
        Activity answer = open("Auto Answer");
        // The label is loaded after the screen opens; the button is enabled again once the switch
        // has been answered.
        AppStart.await(() -> "Disabled".equals(text(answer, R.id.auto_answer_button)));
        AppStart.click(answer, "Disabled");
        AppStart.await(() -> answer.findViewById(R.id.auto_answer_button).isEnabled());
        assertEquals("Enabled", text(answer, R.id.auto_answer_button));

        Activity again = open("Auto Answer");
        AppStart.await(() -> "Enabled".equals(text(again, R.id.auto_answer_button)));
    }

    @Test
    public void csfbArfcnFilterIsSetForTheChosenSimOnly() throws Exception {
        // 200 is refused with a toast; 600 is accepted.
        Activity filter = open("Filter Csfb Arfcn");
        AppStart.click(filter, "SIM 2");
        ((EditText) filter.findViewById(R.id.arfcn_value_et)).setText("200");
        AppStart.click(filter, "Set ARFCN");
        assertEquals("The Arfcn is not valid,Please input the right value!", ShadowToast.getTextOfLatestToast());

        ((EditText) filter.findViewById(R.id.arfcn_value_et)).setText("600");
        AppStart.click(filter, "Set ARFCN");
        AppStart.await(() -> "Set Arfcn Success!".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful set, Set stays disabled until Clean enables it again.
        assertFalse(filter.findViewById(R.id.button_set).isEnabled());
        // The key ends in 1, the slot of SIM 2. Only that SIM's field carries the value, and the
        // other SIM's field holds 65535.
        Bundle sent = StandInModem.get().get("lock:5007:1", null);
        assertEquals(65535, sent.getInt("arfcn1"));
        assertEquals(600, sent.getInt("arfcn2"));

        AppStart.click(filter, "Clean ARFCN");
        assertTrue(filter.findViewById(R.id.button_set).isEnabled());
    }
}
