package h3;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineernetwork.rf.sartest.SarTestState;

import java.util.List;

import radio.SarTestEvent;

/**
 * The SAR event list: one row per event with its name, the state last reported for it and the
 * verdict; green when passed, red when failed or timed out, yellow while under test.
 */
public class SarEventAdapter extends BaseAdapter {
    private final List<SarTestEvent> events;
    private final Context context;

    public SarEventAdapter(List<SarTestEvent> events, Context context) {
        this.events = events;
        this.context = context;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp, e.g. 24 px at density 3.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        SarTestEvent event = events.get(position);
        SarTestState state = event.getState();
        // TESTING stands in for INITIAL only while the event runs; other verdicts print their
        // names.
        row.setText(event.getName() + "  " + event.getReportedState() + "  "
                + (event.isRunning() && state == SarTestState.INITIAL ? "TESTING" : state));
        // The verdict beats running: a decided event stays green or red even while under test.
        if (state == SarTestState.TRUE) {
            row.setTextColor(Color.GREEN);
        } else if (state == SarTestState.FALSE || state == SarTestState.TIMEOUT) {
            row.setTextColor(Color.RED);
        } else if (event.isRunning()) {
            row.setTextColor(Color.YELLOW);
        } else {
            // Grey for any other verdict when not under test.
            row.setTextColor(Color.LTGRAY);
        }
        return row;
    }
}
