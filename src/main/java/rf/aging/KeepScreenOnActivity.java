package rf.aging;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * An Activity marked with {@link WindowManager.LayoutParams#FLAG_KEEP_SCREEN_ON} so the screen stays on
 * while it is shown.
 */
public class KeepScreenOnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag applies only while this window is visible, so subclasses keep the screen on
        // without holding a wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
