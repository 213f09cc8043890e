/*
 * Lists devices in a vertical RecyclerView with a rebound item animator, and shows a placeholder
 * picture when the list is empty. The adapter is a public field that other code sets. If it is
 * already set when initView runs, it is attached, and a non-empty list switches the view straight
 * to its content state. placeholderCheck toggles the placeholder from the current item count. Two
 * text links open web pages in the browser.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brameno.android.R;
import com.brameno.android.presenter.DeviceListPresenter;
import com.brameno.android.ui.ReboundItemAnimator;
import com.brameno.android.ui.adapters.DeviceListAdapter;

public class DeviceListView extends LCESlidingView<DeviceListPresenter> {
    public static final String TAG = DeviceListView.class.getSimpleName();
    public DeviceListAdapter deviceListAdapter;
    public RecyclerView deviceList;
    private View placeholder;
    private ImageView cat;
    private TextView buyNow;
    private TextView help;

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected DeviceListPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        // Keeps an existing presenter, so repeated calls reuse the same one.
        if (presenter == null) {
            presenter = new DeviceListPresenter();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_device_list;
    }

    @Override
    protected void initView() {
        super.initView();
        deviceList = (RecyclerView) findViewById(R.id.device_list);
        placeholder = findViewById(R.id.placeholder);
        cat = (ImageView) findViewById(R.id.cat_picture);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setItemAnimator(new ReboundItemAnimator());
        // setHasFixedSize(false) lets changes to the items also change the list's size.
        deviceList.setHasFixedSize(false);
        // A null adapter leaves the list without one, and an adapter with zero items leaves the
        // view state unchanged.
        if (deviceListAdapter != null) {
            deviceList.setAdapter(deviceListAdapter);
            if (deviceListAdapter.getItemCount() > 0) {
                setViewState(CONTENT);
            }
        }

        buyNow = (TextView) findViewById(R.id.buy_now);
        help = (TextView) findViewById(R.id.help);

        buyNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store"));
                // The page is opened with this view's context as an ACTION_VIEW intent.
                getContext().startActivity(browserIntent);
            }
        });
        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/help"));
                getContext().startActivity(browserIntent);
            }
        });
    }

    /**
     * deviceListAdapter must be set, or the count call throws NullPointerException. An empty list
     * shows the placeholder and loads the picture into cat through Picasso on each call. One or
     * more items hide the placeholder.
     */
    public void placeholderCheck() {
        if (deviceListAdapter.getItemCount() == 0) {
            placeholder.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(R.drawable.cat).into(cat);
        } else {
            placeholder.setVisibility(View.GONE);
        }
    }
}
