package quavofen.ui;

import com.oplus.engineernetwork.R;

/**
 * Forces the antenna into the upper position with value 0 and keeps showing the latest quavofen
 * state, re-reading it about once a second.
 */
public class AntUpFragment extends AntDownFragment {

    public AntUpFragment() {
        // Layout, text view id and value 0 are all this subclass gives AntDownFragment.
        super(R.layout.activity_antenna_fix_up, R.id.ant_up_tv, ANT_UP);
    }

    /**
     * Mode 5 with value 0 is what this fragment passes to setAntennaMode.
     */
    private static final int ANT_UP = 0;
}
