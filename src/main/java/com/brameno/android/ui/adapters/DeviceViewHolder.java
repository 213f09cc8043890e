/*
 * Holds one device card's views, found once when the holder is built. It gives each card its own
 * ConnectionsAdapter on a horizontal RecyclerView for the guest strip. DeviceListAdapter reads the
 * protected fields from the same package during binding to set text, colours, visibility and the
 * strip's contents.
 */
package com.brameno.android.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.api.models.Guest;
import com.brameno.android.ui.widget.BatteryMeterView;

import java.util.ArrayList;

public class DeviceViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = DeviceViewHolder.class.getSimpleName();

    protected CardView card;
    protected View settingsGear, divider;
    protected TextView ssidText, networkText, deviceNameText, noConnectionsText, connectionTitle;
    protected View cardHeader;
    protected RelativeLayout infoHeader, noConnectionsContainer;
    protected ImageView charger, circle1, circle2, circle3, privateModeLock;
    protected RelativeLayout activeConnections;
    protected BatteryMeterView batteryMeterView;
    protected RecyclerView connectionsGridView;

    protected ConnectionsAdapter connectionsAdapter;

    /**
     * The context serves both the strip's layout manager and the nested adapter; the user goes
     * only to the nested adapter.
     */
    public DeviceViewHolder(View view, Context context, Guest user) {
        super(view);

        card = (CardView) view.findViewById(R.id.card_view);
        settingsGear = view.findViewById(R.id.settings_icon);
        divider = view.findViewById(R.id.divider);
        ssidText = (TextView) view.findViewById(R.id.ssid_text);
        // The header is looked up as a LinearLayout but kept as a plain View, which is all the
        // binding code needs for background and click handling.
        cardHeader = (LinearLayout) view.findViewById(R.id.card_header);
        infoHeader = (RelativeLayout) view.findViewById(R.id.info_header);
        networkText = (TextView) view.findViewById(R.id.network_text);
        charger = (ImageView) view.findViewById(R.id.charger);
        batteryMeterView = (BatteryMeterView) view.findViewById(R.id.battery_view);
        circle1 = (ImageView) view.findViewById(R.id.circle1);
        circle2 = (ImageView) view.findViewById(R.id.circle2);
        circle3 = (ImageView) view.findViewById(R.id.circle3);
        connectionsGridView = (RecyclerView) view.findViewById(R.id.connections_gridview);
        // Horizontal and not reversed, so connection tiles sit in a single row in adapter order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        connectionsGridView.setLayoutManager(layoutManager);
        activeConnections = (RelativeLayout) view.findViewById(R.id.active_connections);
        connectionTitle = (TextView) view.findViewById(R.id.connections_title);
        noConnectionsText = (TextView) view.findViewById(R.id.no_grey_text);
        noConnectionsContainer = (RelativeLayout) view.findViewById(R.id.no_connections_container);

        // Starts empty; DeviceListAdapter resets and refills it on each bind with guests, which
        // lets a reused card switch to another device's guests.
        connectionsAdapter = new ConnectionsAdapter(context, new ArrayList<Guest>(), user);
        connectionsGridView.setAdapter(connectionsAdapter);

        // setLetterSpacing exists from API 21, so API 21 itself gets the spacing too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            noConnectionsText.setLetterSpacing(0.09f);
        }

        // Alpha is applied on every API level, unlike the letter spacing above.
        noConnectionsText.setAlpha(0.64f);
    }
}
