/*
 * Lists modem heap entries, each shown as a name and a used amount in a two-column row. onCreate
 * binds a SimpleAdapter to the heapItems list, creates the presenter with this view and asks it
 * for data. The presenter sends results to showRalroVioInfo, which appends them to the same list
 * and refreshes the adapter. Rows are only ever added, so each delivery adds to the list.
 * onDestroy stops the presenter.
 */
package com.oplus.engineernetwork.others.modemtaskheap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.oplus.engineernetwork.R;

import app.ralrovio.RalroVioInfoPresenter;
import app.ralrovio.RalroVioView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per heap entry, filled by the presenter through showRalroVioInfo.
 */
public class ModemRalroVioInfo extends Activity implements RalroVioView {
    private static final String TAG = "ModemRalroVioInfo";

    /**
     * This is the same list instance the adapter reads, so it must not be replaced, and it changes
     * only inside runOnUiThread.
     */
    private List<Map<String, String>> heapItems = new ArrayList<>();

    private RalroVioInfoPresenter monitor;
    private ListView ralroVioList;
    private SimpleAdapter adapter;

    private static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void showRalroVioInfo(List<Map<String, String>> list) {
        logDebug("updateRalroVioInfo list.size:" + list.size());
        // The presenter calls back on its own thread, so the list and the view change on the main
        // thread.
        runOnUiThread(() -> {
            heapItems.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        setContentView(R.layout.activity_task_heap);
        ralroVioList = (ListView) findViewById(R.id.task_heap_list);
        // Each map must hold the heapName and heapUsed keys, which fill the heap_name_tv and
        // heap_used_tv views.
        adapter = new SimpleAdapter(this, heapItems, R.layout.layout_task_heap_info,
                new String[]{"heapName", "heapUsed"},
                new int[]{R.id.heap_name_tv, R.id.heap_used_tv});
        monitor = new RalroVioInfoPresenter(this);
        monitor.requestRalroVioInfo();
        ralroVioList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
        monitor.stop();
    }
}
