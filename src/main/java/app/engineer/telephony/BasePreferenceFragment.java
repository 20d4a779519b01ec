/*
 * Base preference screen that remembers the attaching Context, paints its list on a dark grey
 * background, enables only top-level entries that lead somewhere, and opens a tapped entry's
 * fragment in FragmentHostActivity. onAttach stores the context that onCreateView later uses for
 * the theme and onPreferenceStartFragment uses to build the Intent. Subclasses fill the screen in
 * onCreatePreferences, which runs before onViewCreated, so the enable pass always sees their final
 * entries. Because getCallbackFragment returns this fragment, the preference library routes
 * fragment-start requests here.
 */
package app.engineer.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.oplus.engineernetwork.R;

/**
 * Define some essential attributions and handle preferences jump.
 */
public class BasePreferenceFragment extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Null until onAttach, so the view and navigation callbacks depend on the fragment already
     * being attached.
     */
    protected Context context;

    /**
     * Left empty so the base screen shows no entries; subclasses load their XML here.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        if (onCreateView != null) {
            // The color is resolved against the attached context's theme.
            onCreateView.setBackgroundColor(getResources().getColor(R.color.material_grey_850, this.context.getTheme()));
        }
        return onCreateView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        PreferenceGroup preferenceScreen = getPreferenceManager().getPreferenceScreen();
        if(preferenceScreen != null){
            // Only direct children of the screen are visited; an entry nested in a group keeps its
            // own state, while the group itself is judged by its own fragment and intent.
            for(int i = 0; i < preferenceScreen.getPreferenceCount(); i++){
                Preference preference = preferenceScreen.getPreference(i);
                // An entry with neither a target fragment nor an intent is disabled, since a tap on
                // it would have nowhere to go.
                if(preference.getFragment() != null || preference.getIntent() != null){
                    preference.setEnabled(true);
                } else {
                    Log.d("EngineerFragmentCompat", "onViewCreated preference is not available for i:"+ i);
                    preference.setEnabled(false);
                }
            }
        }
    }

    // Opens the preference's target fragment in a separate host activity.
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        Intent intent = new Intent(this.context, FragmentHostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The preference's extras go in first, so the "title" and "fragment" keys written next
        // replace any extras of the same name.
        intent.putExtras(preference.getExtras());
        intent.putExtra("title", preference.getTitle());
        intent.putExtra("fragment", preference.getFragment());
        startActivity(intent);
        // Returning true marks the request as handled, so the library does not swap the fragment
        // in place.
        return true;
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }
}
