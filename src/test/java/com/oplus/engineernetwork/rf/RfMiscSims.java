package com.oplus.engineernetwork.rf;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import standin.StandInModem;

/** The SIM cards of the RF misc tests: what a user puts into the phone before starting a screen. */
final class RfMiscSims {
    /** Card type that the telephony extension reports for a test SIM. */
    static final int TEST_CARD = 9;

    private RfMiscSims() {
    }

    /** A SIM in slot 0 (subscription 1), the default one; a test SIM when test is true. */
    static void insert(boolean test) {
        SubscriptionInfo info = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).buildSubscriptionInfo();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(info);
        ShadowSubscriptionManager.putPhoneId(1, 0);
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        StandInModem.get().put("cardType:0", test ? TEST_CARD : 0);
    }
}
