/*
 * Activity that shows the one fragment named in its launching intent, as sent by
 * BasePreferenceFragment. A non-empty "title" extra becomes the window title. The "fragment" extra
 * names the class, which is built through the FragmentManager's factory and given the intent's
 * extras as arguments. On recreation, it reuses the fragment already restored into the content
 * view instead of adding another.
 */
package app.engineer.telephony;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Provide bottom Fragment(XxxPreferenceFragment,based on PreferenceFragmentCompat)
 */
public class FragmentHostActivity extends AppCompatActivity {

    protected String fragmentName;
    protected Fragment fragment;
    @SuppressLint("IntentDosDetector")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            if(!TextUtils.isEmpty(title)){
                setTitle(title);
            }
        }

        if (intent.hasExtra("fragment")){
            fragmentName = getIntent().getStringExtra("fragment");

            // With an empty name the activity shows only its title.
            if(TextUtils.isEmpty(fragmentName)){
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            // After recreation the FragmentManager has already restored the earlier fragment;
            // adding another would stack a second copy.
            if (savedInstanceState != null) {
                fragment = fragmentManager.findFragmentById(android.R.id.content);
                if (fragment != null) {
                    return;
                }
            }

            // The arguments also carry the "title" and "fragment" keys.
            Bundle args = intent.getExtras();
            fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), fragmentName);
            fragment.setArguments(args);

            // Placed in the activity's root content view, since no layout is set.
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
