package com.oplus.engineernetwork.rf.rftoolkit;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

/**
 * A host activity whose only job is to place a SetTxFragment in main_container.
 */
public class RfToolkitFactorySetTx extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        SetTxFragment setTxFragment = new SetTxFragment();
        // p and h are methods of the fragment transaction and are used here as they stand.
        getSupportFragmentManager().beginTransaction()
                .p(R.id.main_container, setTxFragment)
                .h();
    }

}
