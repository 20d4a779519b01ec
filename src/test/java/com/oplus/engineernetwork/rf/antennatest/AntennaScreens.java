package com.oplus.engineernetwork.rf.antennatest;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.ServiceManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.AppStart;

import com.android.internal.telephony.ISub;
import com.oplus.engineernetwork.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/** The host's part that the antenna screens need beyond AppStart, and reading their views. */
final class AntennaScreens {
    private AntennaScreens() {
    }

    /**
     * The subscription (id 1) of the stand-in's SIM in slot 0, as the phone's subscription service
     * holds it: SubscriptionManager.getPhoneId asks that service, which the JVM host lacks.
     */
    static void insertSim() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        ISub service = (ISub) Proxy.newProxyInstance(ISub.class.getClassLoader(), new Class<?>[] {ISub.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPhoneId":
                        case "getSlotIndex":
                            return (Integer) args[0] == 1 ? 0 : -1;
                        case "asBinder":
                            return ServiceManager.getService("isub");
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : null;
                    }
                });
        ShadowServiceManager.addBinderService("isub", ISub.class, service);
    }

    /** Binds the app's QUAVOFEN float-frame service to a running instance, as the system would. */
    static void runQuavofenService() {
        Application app = RuntimeEnvironment.getApplication();
        QUAVOFENSettingsService service = Robolectric.setupService(QUAVOFENSettingsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QUAVOFENSettingsService.class), service.onBind(null));
    }

    /** Taps the RF menu entry and lets the screen run for three seconds. */
    static Activity open(Activity rf, String entry) throws Exception {
        Activity screen = AppStart.tap(rf, entry);
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        return screen;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Fragment fragment(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The topmost view that the app has added to the window manager, such as a float frame. */
    static View topWindow(Activity screen) {
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }
}
