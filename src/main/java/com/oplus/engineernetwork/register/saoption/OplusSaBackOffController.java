/*
 * Shows whether NR mode changes are allowed, lets the user flip that setting, and lists recorded
 * mode-change events as time and event rows. Button clicks and onResume do no work directly: they
 * post message codes 1000, 1001 and 1002 to a handler, which calls handleMessage2 on the thread
 * that created it. The allow state is cached in mSwitch_status and read back from the telephony
 * manager after a successful change. mEventList is shared between the loader that fills it and the
 * adapter that draws it.
 */
package com.oplus.engineernetwork.register.saoption;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.engineer.telephony.OplusTelephonyManager2;

import app.radio.info.SaBackOffInfo;

public class OplusSaBackOffController extends Activity implements View.OnClickListener {
    private static final String TAG = OplusSaBackOffController.class.getSimpleName();
    private Button mInfoButton;
    private ListView mInfoLv;
    private SaInfoAdapter mInfoadapter;
    private OplusTelephonyManager2 mSaManager;
    private Button mSwitch;
    private BackOffHandler mHandler;
   /**
    * Backing data for SaInfoAdapter; loadNrModeEvents replaces its contents and then tells the
    * adapter to redraw.
    */
   private List<SaBackOffInfo> mEventList = new ArrayList<>();
    /**
     * Last known allow state; toggleSaBackOff requests its inverse, so it must match the manager
     * before a click.
     */
    private boolean mSwitch_status = true;

    /**
     * Forwards each message to handleMessage2 while the weak reference still resolves; if it
     * yields null, the message is ignored.
     */
    public class BackOffHandler extends Handler {
        // Holds the controller through a weak reference
        private final WeakReference<OplusSaBackOffController> ctrlRef;

        public BackOffHandler(OplusSaBackOffController controller){
            ctrlRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            OplusSaBackOffController controller = ctrlRef.get();
            if (controller != null) {
                controller.handleMessage2(msg);
            }
        }
    }

    /**
     * Draws one row per mEventList entry and reads the list at draw time, so it must be notified
     * after the list changes.
     */
    public class SaInfoAdapter extends BaseAdapter {
        private Context mContext;

        private class InfoViewHolder {
            TextView timeTv;
            TextView eventTv;

            private InfoViewHolder() {
            }
        }

        public SaInfoAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return OplusSaBackOffController.this.mEventList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int itemId) {
            return (long) itemId;
        }

        /**
         * Reuses recycled rows: a new row is inflated once and its two text views are cached in
         * the tag, then each call fills them from the entry at paramInt.
         */
        @Override
        public View getView(int paramInt, View convertView, ViewGroup parent) {
            InfoViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_sa_backoff_info_item, parent, false);
                holder = new InfoViewHolder();
                holder.timeTv = convertView.findViewById(R.id.sa_backoff_info_time);
                holder.eventTv = convertView.findViewById(R.id.sa_backoff_info_event);
                convertView.setTag(holder);
            } else {
                holder = (InfoViewHolder) convertView.getTag();
            }
            holder.timeTv.setText(OplusSaBackOffController.this.mEventList.get(paramInt).getTime());
            holder.eventTv.setText(OplusSaBackOffController.this.mEventList.get(paramInt).getEvent());
            return convertView;
        }
    }

    /**
     * Reads the allow state from the manager and shows it on the switch label; it runs through
     * message 1002 on every resume, so the label is refreshed each time the screen returns.
     */
    private void updateSwitchState() {
        this.mSwitch_status = this.mSaManager.getNrModeChangedAllow();
        log("updateSaBackoffState mSwitch = " + this.mSwitch_status);
        int backoff_switch_status_id = this.mSwitch_status ? R.string.sa_backoff_on : R.string.sa_backoff_off;
        this.mSwitch.setText(backoff_switch_status_id);
    }

    /**
     * A null bundle, or a missing times or events list, returns without touching the list or the
     * adapter. If either list is empty, the rows are cleared and a toast is shown. Otherwise the
     * rows are rebuilt by pairing entries by index, with the count taken from times, so extra
     * events are ignored: times [t1, t2] with events [e1, e2, e3] gives rows (t1, e1) and (t2,
     * e2).
     */
    private void loadNrModeEvents() {
        log("getNrModeChangedEvent....");
        Bundle backOffInfos = this.mSaManager.getNrModeChangedInfo();
        if (backOffInfos != null) {
            ArrayList<String> times = backOffInfos.getStringArrayList("times");
            if (times == null) {
                log("getNrModeChangedEvent as key null");
                return;
            }
            ArrayList<String> events = backOffInfos.getStringArrayList("events");
            if (events == null) {
                log("getNrModeChangedEvent as event null");
                return;
            }
            if (times.isEmpty() || events.isEmpty()) {
                Toast.makeText(this, "No NrMode Changed EVENT", Toast.LENGTH_SHORT).show();
                this.mEventList.clear();
            } else {
                this.mEventList.clear();
                int length = times.size();
                for (int index = 0; index < length; index++) {
                    String time = times.get(index);
                    String event = events.get(index);
                    log("getSaBackOffInfo time = " + time + " , event = " + event);
                    this.mEventList.add(new SaBackOffInfo(time, event));
                }
            }
            this.mInfoadapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the message code: 1000 toggles the switch and carries the clicked view in obj,
     * 1001 reloads the events, and 1002 refreshes the label. Any other code is only logged.
     */
    private void handleMessage2(Message param) {
        log("handleMessage " + param.what);
        switch (param.what) {
            case 1000:
                toggleSaBackOff((View) param.obj);
                break;
            case 1001:
                loadNrModeEvents();
                break;
            case 1002:
                updateSwitchState();
                break;
       }
    }

    private void log(String s) {
        Log.d(TAG, s);
    }

    /**
     * Asks the manager for the opposite of the cached state. When it reports success, the state is
     * read back rather than assumed and the given button is relabelled. On failure a toast is
     * shown, and the cached state and label stay unchanged.
     */
    private void toggleSaBackOff(View switchView) {
        log("setSaBackOffSwitchState original mSwitch = " + this.mSwitch_status);
        if (this.mSaManager.setNrModeChangedAllow(!this.mSwitch_status)) {
            this.mSwitch_status = this.mSaManager.getNrModeChangedAllow();
            log("setSaBackOffSwitchState last mSwitch = " + this.mSwitch_status);
            int backoff_switch_status_id = this.mSwitch_status ? R.string.sa_backoff_on : R.string.sa_backoff_off;
            ((Button) switchView).setText(backoff_switch_status_id);
            return;
        }
        Toast.makeText(this, R.string.sa_set_backoff, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the two buttons to message codes and posts them; any other view id returns before a
     * message is built, so msg is always set when it is sent.
     */
    @Override
    public void onClick(View view) {
        Message msg;
        switch (view.getId()) {
            case R.id.sa_backoff_info_bt:
                msg = this.mHandler.obtainMessage(1001);
                break;
            case R.id.sa_backoff_switch_bt:
                msg = this.mHandler.obtainMessage(1000, view);
                break;
             default:
                return;
        }
        msg.sendToTarget();
    }

    /**
     * Wires both buttons and the list adapter; the handler must exist before any click or resume
     * posts to it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        log("OplusSaBackOffController create");
        setContentView(R.layout.activity_sabackoff);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mSaManager = OplusTelephonyManager2.getInstance(this);
        this.mSwitch = (Button) findViewById(R.id.sa_backoff_switch_bt);
        this.mInfoButton =(Button) findViewById(R.id.sa_backoff_info_bt);
        this.mSwitch.setOnClickListener(this);
        this.mInfoButton.setOnClickListener(this);
        this.mInfoLv = (ListView) findViewById(R.id.sa_backoff_info_lv);
        this.mInfoadapter = new SaInfoAdapter(this);
        this.mInfoLv.setAdapter(this.mInfoadapter);
        this.mHandler = new BackOffHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume....");
        this.mHandler.obtainMessage(1002).sendToTarget();
    }

}
