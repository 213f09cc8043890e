package com.brameno.android.ui.widget.bars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameno.android.BalanceFormatter;
import com.brameno.android.R;
import com.brameno.android.api.models.UsageEntry;
import com.brameno.android.ui.DateUtil;

import java.util.List;

/**
 * Feeds a BarView: one bar per usage entry, with an axis label (date above, amount below)
 * under it.
 */
public class UsageAdapter extends BaseAdapter {

    private final Context context;
    private final List<UsageEntry> entries;

    public UsageAdapter(Context context, List<UsageEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    /**
     * The entry's total in bytes, as a Long: BarView scales the bars by it.
     */
    @Override
    public Object getItem(int position) {
        return entries.get(position).getTotal();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The bar itself. BarView sets its height.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View bar = convertView;
        if (bar == null) {
            bar = new View(context);
            bar.setBackgroundColor(context.getResources().getColor(R.color.karma_orange));
        }
        return bar;
    }

    /**
     * The label under bar position; it holds R.id.axis_label_top, which BarView styles.
     */
    public View getAxisView(int position, View convertView, ViewGroup parent) {
        View axis = convertView;
        if (axis == null) {
            axis = LayoutInflater.from(context).inflate(R.layout.usage_axis_item, parent, false);
        }
        UsageEntry entry = entries.get(position);
        ((TextView) axis.findViewById(R.id.axis_label_top)).setText(DateUtil.dateFormat_MMM_d().format(entry.getDate()));
        ((TextView) axis.findViewById(R.id.axis_label_bottom)).setText(BalanceFormatter.formatBalance(entry.getTotal()));
        return axis;
    }
}
