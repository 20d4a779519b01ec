package fastrecovery;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * The tracking area codes where fast data recovery acts, kept as the text the user typed (TACs
 * separated by commas) in the platform setting oplus.radio.fast_recovery_tac_list.
 */
public class TacListStore {
    static final String KEY = "oplus.radio.fast_recovery_tac_list";
    /** The largest TAC: NR codes have 24 bits. */
    private static final int MAX_TAC = 0xFFFFFF;

    /** The stored text, "" when none is stored. */
    public static String load(Context context) {
        String stored = Settings.System.getString(context.getContentResolver(), KEY);
        // Null becomes "", so the result can go straight to parse.
        return stored == null ? "" : stored;
    }

    /**
     * The TACs of text (decimal, comma-separated, blanks ignored; empty text is the empty list),
     * or null when an item is not a number from 0 to 16777215.
     */
    public static ArrayList<Integer> parse(String text) {
        ArrayList<Integer> tacs = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return tacs;
        }
        // An empty item inside, as in "1,,2", makes the result null; String.split drops trailing
        // empty items, so "1,2," gives [1, 2].
        for (String item : text.split(",")) {
            try {
                // parseInt accepts a sign: "+5" is 5, and "-1" fails the range check.
                int tac = Integer.parseInt(item.trim());
                if (tac < 0 || tac > MAX_TAC) {
                    return null;
                }
                tacs.add(tac);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return tacs;
    }

    /** True when the text was written. */
    public static boolean save(Context context, String text) {
        // Written as given; it is not checked with parse.
        return Settings.System.putString(context.getContentResolver(), KEY, text);
    }
}
