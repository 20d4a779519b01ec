package app.engineer.telephony;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.engineernetwork.R;

/**
 * The launcher: lists the six categories and opens the one tapped in {@link FragmentHostActivity}.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The order must match R.array.main_categories, because the tapped position indexes both. A
     * seventh title would throw ArrayIndexOutOfBoundsException.
     */
    private static final Class<?>[] CATEGORIES = {RegisterFragment.class, CallPreferenceFragment.class,
            DataPreferenceFragment.class, RfFragment.class, SimFragment.class, OtherContainerFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = getResources().getStringArray(R.array.main_categories);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The host gets the title and the class name of the fragment to show.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, FragmentHostActivity.class).putExtra("title", titles[position])
                        .putExtra("fragment", CATEGORIES[position].getName())));
        setContentView(list);
    }
}
