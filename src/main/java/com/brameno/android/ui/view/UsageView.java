package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.brameno.android.R;
import com.brameno.android.api.models.UsageEntry;
import com.brameno.android.presenter.UsagePresenter;
import com.brameno.android.ui.widget.bars.BarView;
import com.brameno.android.ui.widget.bars.UsageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Usage card: daily, weekly or monthly usage as a bar chart. Each timeframe tab reloads the
 * usage through the presenter.
 */
public class UsageView extends LCEScrollingView<UsagePresenter> {

    private static final String DAILY = "daily";
    private static final String WEEKLY = "weekly";
    private static final String MONTHLY = "monthly";

    private RadioButton dailyTab;
    private RadioButton weeklyTab;
    private RadioButton monthlyTab;
    private BarView barView;

    private String timeframe = DAILY;

    public UsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.usage_view;
    }

    @Override
    protected void setPresenter() {
        if (presenter == null) { presenter = new UsagePresenter(); }
    }

    @Override
    protected void initView() {
        super.initView();
        barView = (BarView) findViewById(R.id.usage_bars);
        dailyTab = (RadioButton) findViewById(R.id.usage_daily);
        weeklyTab = (RadioButton) findViewById(R.id.usage_weekly);
        monthlyTab = (RadioButton) findViewById(R.id.usage_monthly);

        dailyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTimeframe(DAILY);
            }
        });
        weeklyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTimeframe(WEEKLY);
            }
        });
        monthlyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTimeframe(MONTHLY);
            }
        });
    }

    /**
     * Selects the daily tab and loads its usage. The presenter calls this once it is created.
     */
    public void initClickDaily() {
        dailyTab.setChecked(true);
        loadTimeframe(DAILY);
    }

    private void loadTimeframe(String aTimeframe) {
        timeframe = aTimeframe;
        setViewState(LOADING);
        getPresenter().loadUsage();
    }

    /**
     * Query options for the usage request: the selected timeframe and the device's time zone,
     * so days start at local midnight.
     */
    public Map<String, String> getUsageOptions() {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("timeframe", timeframe);
        options.put("timezone", TimeZone.getDefault().getID());
        return options;
    }

    /**
     * Shows the entries oldest to newest (the API gives them in no order), with the newest bar
     * selected.
     */
    public void setUsage(List<UsageEntry> usage) {
        List<UsageEntry> entries = new ArrayList<>(usage);
        Collections.sort(entries, new Comparator<UsageEntry>() {
            @Override
            public int compare(UsageEntry a, UsageEntry b) {
                return a.getDate().compareTo(b.getDate());
            }
        });
        barView.setAdapter(new UsageAdapter(getContext(), entries));
        setViewState(CONTENT);
        if (!entries.isEmpty()) {
            barView.setSelection(entries.size() - 1);
        }
    }
}
