package com.oplus.engineernetwork.rf;

import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * The host's SubscriptionManager, which on this Android release leaves the phone id of a
 * subscription unanswered: here it is the slot of the subscription's SIM.
 */
@Implements(SubscriptionManager.class)
public class ShadowPhoneIds extends ShadowSubscriptionManager {
    @Implementation
    protected static int getPhoneId(int subId) {
        return getSlotIndex(subId);
    }
}
