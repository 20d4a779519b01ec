package util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Hides the status and navigation bars while a test screen runs and gives them back after. The
 * bars are hidden through the window and, for the whole system, through the immersive policy
 * setting, whose earlier value restoreSystemBars writes back.
 */
public final class SystemUiController {
    private static final String POLICY_CONTROL = "policy_control";
    /**
     * Created eagerly, so one hidden flag and one saved policy cover every screen in the process.
     */
    private static final SystemUiController INSTANCE = new SystemUiController();

    private boolean hidden;
    private String savedPolicy;

    private SystemUiController() {
    }

    public static SystemUiController getInstance() {
        return INSTANCE;
    }

    /** Hides both bars; immersive lets a swipe show them for a moment. */
    public synchronized void hideSystemBars(WindowInsetsController controller, View decorView,
            ContentResolver resolver, boolean immersive) {
        // The window part runs on every call; only the global setting is guarded by hidden.
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(immersive
                    ? WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    : WindowInsetsController.BEHAVIOR_DEFAULT);
        }
        if (decorView != null) {
            decorView.setKeepScreenOn(true);
        }
        // Saving only on the first hide keeps a second call from saving "immersive.full=*" over
        // the first value, which restore would then write back.
        if (!hidden) {
            // Null when policy_control was never set; restore writes that null back.
            savedPolicy = Settings.Global.getString(resolver, POLICY_CONTROL);
            // Writing Settings.Global needs the WRITE_SECURE_SETTINGS permission.
            Settings.Global.putString(resolver, POLICY_CONTROL, "immersive.full=*");
            hidden = true;
        }
    }

    /** Writes back the policy that hideSystemBars found; does nothing when they were not hidden. */
    public synchronized void restoreSystemBars(ContentResolver resolver) {
        // A restore with no hide before it leaves the setting untouched.
        if (hidden) {
            Settings.Global.putString(resolver, POLICY_CONTROL, savedPolicy);
            hidden = false;
        }
    }
}
