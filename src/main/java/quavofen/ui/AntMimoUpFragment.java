package quavofen.ui;

import com.oplus.engineernetwork.R;

/**
 * Forces the antenna into the MIMO upper position with value 2 and keeps showing the latest quavofen
 * state, re-reading it about once a second.
 */
public class AntMimoUpFragment extends AntDownFragment {

    public AntMimoUpFragment() {
        // Layout, text view id and value 2 are all this subclass gives AntDownFragment.
        super(R.layout.activity_antenna_fix_mimo_up, R.id.mimo_up_tv, ANT_MIMO_UP);
    }

    /**
     * Mode 5 with value 2 is what this fragment passes to setAntennaMode.
     */
    private static final int ANT_MIMO_UP = 2;
}
