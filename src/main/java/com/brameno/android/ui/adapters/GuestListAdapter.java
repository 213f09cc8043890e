/*
 * Backs a list whose first two rows are fixed: row 0 is a header layout, row 1 shows the user's
 * guest count and formatted total earned, and each later row shows one guest connection with its
 * avatar, name and last-connected date. getCount, getItem and getItemViewType all share the same
 * offset of two between list positions and guestConnections indexes. setUser and
 * setGuestConnections replace the data and call notifyDataSetChanged so the list redraws.
 */
package com.brameno.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ocpsoft.pretty.time.PrettyTime;
import com.squareup.picasso.Picasso;
import com.brameno.android.BalanceFormatter;
import com.brameno.android.R;
import com.brameno.android.api.models.Guest;
import com.brameno.android.api.models.GuestConnection;
import com.brameno.android.api.models.User;
import com.brameno.android.picasso.RoundedTransformation;
import com.brameno.android.ui.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class GuestListAdapter extends BaseAdapter {

  /**
   * Starts empty, so before setGuestConnections is called the adapter shows only the two fixed
   * rows.
   */
  List<GuestConnection> guestConnections = new ArrayList<>();
  /**
   * Stays null until setUser is called, and while it is null the overview row keeps whatever text
   * its layout starts with.
   */
  User                  user;
  Context               context;
  LayoutInflater        inflater;

  public GuestListAdapter(Context c) {
    this.context = c;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    int rowType = getItemViewType(position);

    switch (rowType) {
      // The header and overview rows are inflated fresh on every call and never reuse convertView.
      case 0: {
        convertView = inflater.inflate(R.layout.top_guest_connection, parent, false);
        convertView.setTag(rowType);
      }
      break;
      case 1: {
        convertView = inflater.inflate(R.layout.overview_guest_connections, parent, false);
        convertView.setTag(rowType);
        TextView guestNumber = (TextView) convertView.findViewById(R.id.guest_connections_total_guests_number);
        TextView earnedNumber = (TextView) convertView.findViewById(R.id.guest_connections_data_number);
        if (user != null) {
          guestNumber.setText(String.valueOf(user.getGuestCount()));
          earnedNumber.setText(BalanceFormatter.formatBalance(user.getTotalEarned()));
        }
      }
      break;
      default: {
        if (convertView == null || ((Integer) convertView.getTag()) != 3) {
          convertView = inflater.inflate(R.layout.guest_connection_item, parent, false);
        }
        convertView.setTag(rowType);

        GuestConnection conn = getItem(position);
        Guest g = conn.getGuest();
        ImageView userImage = (ImageView) convertView.findViewById(R.id.account_user_image);
        // Picasso loads the avatar asynchronously and applies a rounded transform before setting
        // it on the image view.
        Picasso.with(context).load(g.getAvatarUrl()).transform(new RoundedTransformation(4, 1)).into(userImage);

        TextView userName = (TextView) convertView.findViewById(R.id.account_user_name);
        userName.setText(g.getName());

        TextView connected = (TextView) convertView.findViewById(R.id.connected_date);
        // Formats lastConnectedAt as month and day through DateUtil, then inserts it into the
        // guest_connected_date format string.
        String dateStr = DateUtil.dateFormat_MMM_d().format(getItem(position).getLastConnectedAt());
        connected
            .setText(String.format(context.getString(R.string.guest_connected_date), dateStr));
      }
    }

    return convertView;
  }

  private String relativeDate(Date date) {
    LocalDateTime now = LocalDateTime.now(DateTimeZone.UTC);
    PrettyTime t = new PrettyTime(now.toDate());
    return t.format(date);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public GuestConnection getItem(int position) {
    // Positions 0 and 1 return null because they are the fixed rows. Position 2 maps to index 0,
    // so the last row, at getCount minus 1, maps to the list's last element.
    return position > 1 ? guestConnections.get(position - 2) : null;
  }

  @Override
  public int getCount() {
    // Counts two fixed rows plus one per connection, so an empty list still gives 2.
    return guestConnections.size() + 2;
  }

  @Override
  public int getViewTypeCount() {
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    // Position 0 gives type 0, position 1 gives type 1, and any later position gives type 2, which
    // matches the three types declared above.
    return position > 1 ? 2 : position;
  }

  public void setUser(User user) {
    this.user = user;
    notifyDataSetChanged();
  }

  /**
   * Stores the caller's list itself rather than a copy. It must not be null, because getCount
   * calls size on it.
   */
  public void setGuestConnections(List<GuestConnection> guestConnections) {
    this.guestConnections = guestConnections;
    notifyDataSetChanged();
  }
}
