package com.oplus.engineernetwork.rf.rftoolkit;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

/**
 * A host activity whose only job is to place the set-TX fragment in main_container.
 */
public class RfToolkitFactorySetTx extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        RfToolkitFactorySetTx2 setTxFragment = new RfToolkitFactorySetTx2();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, setTxFragment)
                .commit();
    }

}
