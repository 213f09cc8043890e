/*
 * Holds the two TextViews of an overview row, the total guests number and the data number. Both
 * are looked up by id once, when the holder is built, so binding code does not search the view
 * again.
 */
package com.brameno.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.R;

public class OverviewViewHolder extends RecyclerView.ViewHolder {
  TextView totalGuests;
  TextView totalData;

  public OverviewViewHolder(View convertView) {
    super(convertView);
    totalGuests = (TextView) convertView.findViewById(R.id.guest_connections_total_guests_number);
    totalData = (TextView) convertView.findViewById(R.id.guest_connections_data_number);
  }
}
