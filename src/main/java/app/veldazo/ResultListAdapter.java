/*
 * Shows TestItemInfo results in an AdapterView, one inflated row per item with band name, result,
 * expected and measured text. The adapter keeps the caller's list object itself. Items added
 * through addItem refresh the view, but changes made directly to the list appear only at the next
 * data-set notification.
 */
package app.veldazo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import java.util.LinkedList;

public class ResultListAdapter extends BaseAdapter {

    private LinkedList<TestItemInfo> items;
    private Context context;

    public ResultListAdapter(LinkedList<TestItemInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void addItem(TestItemInfo item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated once and their TextViews cached in a ViewHolder tag. A recycled row
        // reuses them, so every colour set below must be reset for each item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_testui_item, viewGroup, false);
            holder = new ViewHolder();
            holder.bandText = (TextView) view.findViewById(R.id.txt_band);
            holder.resultText = (TextView) view.findViewById(R.id.txt_result);
            holder.expectedText = (TextView) view.findViewById(R.id.txt_expected);
            holder.measuredText = (TextView) view.findViewById(R.id.txt_measured);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // expectedText is never recoloured here, so its colours still hold the layout default and
        // serve as the normal colour to restore on recycled rows.
        final ColorStateList normalColor = holder.expectedText.getTextColors();
        holder.bandText.setText(items.get(i).name);
        if (items.get(i).enabled) {
            holder.bandText.setTextColor(context.getColor(R.color.red));
        } else {
            holder.bandText.setTextColor(normalColor);
        }
        holder.resultText.setText(items.get(i).high);
        // Ignoring case, FAIL shows red, PASS the normal colour and any other non-empty result
        // green. An empty result leaves whatever colour the recycled row last had.
        if (!items.get(i).high.isEmpty()) {
            if (items.get(i).high.equalsIgnoreCase("FAIL")) {
                holder.resultText.setTextColor(context.getColor(R.color.red));
            } else {
                if (items.get(i).high.equalsIgnoreCase("PASS")) {
                    holder.resultText.setTextColor(normalColor);
                } else {
                    holder.resultText.setTextColor(context.getColor(R.color.green));
                }
            }
        }
        holder.expectedText.setText(items.get(i).label);
        holder.measuredText.setText(items.get(i).low);
        return view;
    }

    private class ViewHolder {

        TextView bandText;
        TextView expectedText;
        TextView measuredText;
        TextView resultText;
    }

}
