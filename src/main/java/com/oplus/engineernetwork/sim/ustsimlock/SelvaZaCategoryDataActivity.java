/*
 * Screen that shows a SIM lock category dump as scrollable text. onCreate builds a
 * UstSelvaZaPresenter with this activity as its view and requests category data. The parsed text
 * comes back through onCategoryData, and the status callbacks stay empty because this screen asks
 * for nothing else. onDestroy releases the presenter so late replies are dropped.
 */
package com.oplus.engineernetwork.sim.ustsimlock;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import telephony.selvaza.SelvaZaView;

public class SelvaZaCategoryDataActivity extends Activity implements SelvaZaView {

    private UstSelvaZaPresenter mPresenter;
    private TextView mCategoryDataView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sim_lock_category_data_layout);
        mCategoryDataView = findViewById(R.id.sim_lock_category_data);
        // Lets long multi-set listings scroll inside the text view.
        mCategoryDataView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mPresenter = new UstSelvaZaPresenter(this, this);
        mPresenter.requestCategoryData();
    }

    @Override
    public void onSecureBootStatus(int modemSecureBootStatus, int selvaZaFuseStatus) {}

    @Override
    public void onSelvaZaStatus(int  selvaZaStatus) {}

    @Override
    public void onCategoryData(String categoryData) {
            mCategoryDataView.setText(categoryData);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        mPresenter.release();
    }

}
