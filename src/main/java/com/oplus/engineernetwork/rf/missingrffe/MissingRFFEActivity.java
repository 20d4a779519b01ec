/*
 * Shows whether RF front-end devices are missing. On creation it starts a RffeInfoPresenter query
 * and receives the missing-device list through the MissingListener callback. It then fills a list
 * with one row per device and shows a pass or fail label. The callback comes from the presenter's
 * background thread, so it only builds the adapter and posts the list size to a main-thread
 * Handler, which attaches the adapter and colours the result. The presenter is released in
 * onDestroy.
 */
package com.oplus.engineernetwork.rf.missingrffe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.radio.info.MipiDeviceInfo;

import com.oplus.engineernetwork.R;

import java.util.List;

public class MissingRFFEActivity extends Activity implements RffeInfoPresenter.MissingListener {

    /**
     * Adapter over the reported device list. Each row shows status, model, vendor and extra info,
     * and formatValue masks absent values.
     */
    private class DeviceListAdapter extends BaseAdapter {
        class ViewHolder {
            public TextView manufactureText;
            public TextView nameText;
            public TextView otherInfoText;
            public TextView versionText;

            ViewHolder() {
            }
        }

        private List<MipiDeviceInfo> devices;
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context, List<MipiDeviceInfo> list) {
            devices = list;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            Log.e(TAG, "DeviceInfoAdapter MIPIDevice size:" + devices.size());
        }

        /**
         * A null value, or any value containing the text "(null)", is shown as a slash
         * placeholder; for example "(null)" becomes "    /".
         */
        private String formatValue(String value) {
            if (value == null || value.contains("(null)")) {
                return "    /";
            }
            return value;
        }

        @Override
        public int getCount() {
            return (devices == null) ? 0 : devices.size();
        }

        @Override
        public Object getItem(int i) {
            return (devices == null) ? null : devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override // android.widget.Adapter
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = this.inflater.inflate(
                        R.layout.layout_device_list_item, null);
                viewHolder.nameText = (TextView) view.findViewById(R.id.device_name);
                viewHolder.versionText = (TextView) view.findViewById(R.id.device_version);
                viewHolder.manufactureText = (TextView) view.findViewById(R.id.device_manufacture);
                viewHolder.otherInfoText = (TextView) view.findViewById(R.id.device_otherinfo);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            MipiDeviceInfo mipiDeviceInfo = devices.get(i);
            viewHolder.nameText.setText(mipiDeviceInfo.getStatus());
            viewHolder.versionText.setText(formatValue(mipiDeviceInfo.getModel()));
            viewHolder.manufactureText.setText(formatValue(mipiDeviceInfo.getVendor()));
            viewHolder.otherInfoText.setText(formatValue(mipiDeviceInfo.getOtherInfo()));

            return view;
        }
    }

    private static final String TAG = "MissingRFFEActivity";
    private static final int MSG_MISSING_RFFE = 1000;

    private DeviceListAdapter adapter;
    /**
     * Created while the activity's fields are initialised on the main thread, so handleMessage can
     * touch views even when the presenter callback ran on another thread.
     */
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Log.d(TAG, "handleMessage what:" + message.what);
            if (message.what == MSG_MISSING_RFFE) {
                MissingRFFEActivity.this.updateView(message.arg1);
            }
        }
    };

    private ListView deviceList;
    private RffeInfoPresenter presenter = null;
    private TextView resultText;

    /**
     * A count above zero means at least one device was reported missing and shows fail in red;
     * zero shows pass in green. For example, arg1 of 3 gives a red fail.
     */
    private void updateView(int i) {
        this.deviceList.setAdapter(this.adapter);
        boolean hasMissing = i > 0;
        this.resultText.setText(hasMissing ? R.string.fail : R.string.pass);
        this.resultText.setTextColor(hasMissing ? Color.RED : Color.GREEN);
    }

    @Override // RffeInfoPresenter.MissingListener
    public void onMissingDevicesFound(List<MipiDeviceInfo> list) {
        if (list == null) {
            return;
        }
        this.adapter = new DeviceListAdapter(this, list);
        Message message = this.handler.obtainMessage(MSG_MISSING_RFFE);
        message.arg1 = list.size();
        this.handler.sendMessage(message);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_missing_rffe);
        this.resultText = (TextView) findViewById(R.id.rffe_state);
        this.deviceList = (ListView) findViewById(R.id.missing_rffe_list);
        RffeInfoPresenter rffeInfoPresenter = new RffeInfoPresenter(this);
        this.presenter = rffeInfoPresenter;
        // The listener is registered before the query starts, because the presenter drops results
        // while its listener is null.
        rffeInfoPresenter.setListener(this);
        this.presenter.startQuery();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        this.presenter.release();
    }
}
