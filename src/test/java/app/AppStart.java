package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import app.engineer.telephony.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import app.shadows.ShadowLocalSocketImpl;
import app.shadows.ShadowRfToolkitDiagDci;

import standin.PaAgingDaemon;
import standin.StandInModem;
import standin.SystemStampProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * How a user starts the app here: does the host's part (the device profile and the device
 * stand-ins), launches the launcher, taps in order the items named by -Dtaps="A>B>..." (by their
 * text, following each activity that a tap starts), prints the texts of the final screen and writes
 * target/screen.png. -Dplatform=qcom|mtk, -Dbuild=user|eng and -Dsts=true (the modem's STS
 * interface) pick the device profile; -Dprops="name=value,..." sets more of its system properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = {ShadowLocalSocketImpl.class, ShadowRfToolkitDiagDci.class})
public class AppStart {
    /** The EID of the phone's eUICC, where it has one; its last two digits are its check digits. */
    public static final String EID = "89049032000000000000000000012385";

    @Test
    public void start() throws Exception {
        // -Dprops="name=value,...": more of the device's system properties, before the stand-ins
        // read them and again over the profile's.
        String[] props = System.getProperty("props", "").split(",");
        override(props);
        installDevice(System.getProperty("platform", "qcom"), System.getProperty("build", "user"));
        // Applied again because installDevice overwrites some of the same names (ro.build.type,
        // for one); the -Dprops value wins.
        override(props);
        // Set after -Dprops, so -Dsts=true wins over any value given there for this property.
        if (Boolean.getBoolean("sts")) {
            ShadowSystemProperties.override("ro.vendor.oplus.radio.sts_interface", "true");
        }
        Activity activity = launch();
        // An empty -Dtaps splits into one empty label; empty labels, as in "A>>B", are skipped
        // rather than looked up.
        for (String label : System.getProperty("taps", "").split(">")) {
            if (!label.trim().isEmpty()) {
                activity = tap(activity, label.trim());
            }
        }
        // A screen may start the next one by itself, as a user would see it do.
        for (Activity next = activity; next != null; ) {
            activity = next;
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next = started != null ? follow(activity, started) : null;
        }
        System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts(activity)) {
            System.out.println(text);
        }
        screenshot(activity, new File("target/screen.png"));
    }

    // Entries without '=' are ignored. The name ends at the first '=', so "a=b=c" sets a to "b=c".
    private static void override(String[] props) {
        for (String prop : props) {
            if (prop.contains("=")) {
                ShadowSystemProperties.override(prop.substring(0, prop.indexOf('=')).trim(),
                        prop.substring(prop.indexOf('=') + 1).trim());
            }
        }
    }

    /** The host's part: the system properties of the device profile, then the device stand-ins. */
    public static void installDevice(String platform, String build) {
        // Any platform but "mtk" gets the Qualcomm profile, and any build but "eng" gets the user
        // profile.
        ShadowSystemProperties.override("ro.soc.manufacturer", "mtk".equals(platform) ? "MediaTek" : "QTI");
        ShadowSystemProperties.override("ro.build.type", "eng".equals(build) ? "eng" : "user");
        if ("mtk".equals(platform)) {
            // A MediaTek phone names its major SIM slot, counted from 1.
            ShadowSystemProperties.override("persist.vendor.radio.simswitch", "1");
        }
        if ("eng".equals(build)) {
            ShadowSystemProperties.override("ro.oplus.image.my_engineering.type", "engineering");
        }
        StandInModem.install(RuntimeEnvironment.getApplication());
        if (SystemProperties.getBoolean("ro.oplus.radio.esim_support", false)) {
            // A phone with eSIM support has an enabled eUICC with its EID, in its second SIM slot.
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(app.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
            shadowOf(app.getSystemService(EuiccManager.class)).setIsEnabled(true);
            shadowOf(app.getSystemService(EuiccManager.class)).setEid(EID);
        }
        // The phone has no engineer-mode app whose audio service the SAR factory test binds to.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(
                "com.oplus.engineermode", "com.oplus.engineermode.audiocommand.monitor.AudioCommandMonitorService"));
        // The RF toolkit's PA aging daemon and the system's stamp database.
        PaAgingDaemon.start();
        // Created under its AUTHORITY so that content resolver queries from the app reach it.
        Robolectric.buildContentProvider(SystemStampProvider.class).create(SystemStampProvider.AUTHORITY);
    }

    public static Activity launch() {
        // setup() runs create, start and resume, so the launcher's list is laid out when this
        // returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the item that shows the label and returns the activity that shows next. */
    public static Activity tap(Activity activity, String label) throws ClassNotFoundException {
        return follow(activity, click(activity, label));
    }

    /** Shows the activity that the intent starts, if any, and returns the one that shows. */
    public static Activity follow(Activity activity, Intent next) throws ClassNotFoundException {
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        if (!next.getComponent().getPackageName().equals(activity.getPackageName())) {
            // Another app's screen (the phone app's, say) is the host's: the start shows the hand-over.
            System.out.println("-> " + next.getComponent().flattenToShortString() + " " + next.getExtras());
            return activity;
        }
        // A class not on the test classpath throws ClassNotFoundException; one that is not an
        // Activity throws ClassCastException.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the intent itself so that the activity's getIntent() carries the extras of
        // the tap.
        Activity started = Robolectric.buildActivity(type, next).setup().get();
        // Runs what the new screen posted while setting up, so its texts are final when it is
        // returned.
        shadowMainLooper().idle();
        return started;
    }

    /**
     * Lets the app's worker threads answer and post back to the main thread until done holds, 10 s
     * at most; the main looper's clock stays.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s bound. idle() runs only tasks that are already due, so
        // posted delays never elapse here.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowMainLooper().idle();
        }
        // Checked once more so that a condition met during the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the item that shows the label, scrolling down to it, and returns the activity it starts. */
    public static Intent click(Activity activity, String label) {
        View view = find(root(activity), label);
        // At most 20 scrolls. The search stops early once no view on screen can scroll further
        // down.
        for (int i = 0; view == null && i < 20 && scroll(root(activity)); i++) {
            shadowMainLooper().idle();
            view = find(root(activity), label);
        }
        if (view == null) {
            throw new AssertionError("no \"" + label + "\" on " + activity.getClass().getSimpleName()
                    + ": " + texts(activity));
        }
        click(view);
        shadowMainLooper().idle();
        // Null when the tap started nothing. The intent is taken off the queue, so the caller must
        // use it or lose it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts that the screen shows, its open dialog's first. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(root(activity), texts);
        return texts;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = root(activity);
        // createBitmap throws on a zero width or height, so an unlaid root still gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View root(Activity activity) {
        // A showing dialog covers the activity, so finding, tapping and reading all go to it. Only
        // the latest dialog is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private static View find(View view, String label) {
        // isShown() also checks the ancestors, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // Exact, case-sensitive match; the first match in depth-first order wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean scroll(View view) {
        if (!view.isShown()) {
            return false;
        }
        // Only downward scrolling, by half the view's height. A scrollable view's children are not
        // searched, but every scrollable sibling scrolls in the same pass.
        if (view.canScrollVertically(1)) {
            // A list view moves its items through scrollListBy rather than through its own scroll
            // offset.
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            return true;
        }
        boolean scrolled = false;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrolled |= scroll(group.getChildAt(i));
            }
        }
        return scrolled;
    }

    private static void click(View view) {
        for (View current = view; current != null; ) {
            ViewParent parent = current.getParent();
            // A row of a list, preferences included, is tapped through its AdapterView so the item
            // click listener fires with the row's position and id.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(current);
                list.performItemClick(current, position, list.getItemIdAtPosition(position));
                return;
            }
            if (current.isClickable()) {
                current.performClick();
                return;
            }
            // Walks up to the first clickable ancestor; if there is none, the tap does nothing and
            // throws nothing.
            current = parent instanceof View ? (View) parent : null;
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so labels cleared by the app do not show as blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
