/*
 * Backs the horizontal strip of connection tiles inside a device card, with a header view at each
 * end. When the user is first in the guest list, each of the user's sessions gets its own "Your"
 * tile ahead of the other guests. Because of this, getItemCount, getItem and onBindViewHolder all
 * test the same condition and must change together. resetConnections empties the list without a
 * refresh; addConnections refills it and refreshes.
 */
package com.brameno.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.brameno.android.R;
import com.brameno.android.api.models.Guest;
import com.brameno.android.api.models.Session;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ConnectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ConnectionsAdapter.class.getSimpleName();
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = TYPE_HEADER + 1;
    List<Guest> guests;
    Context context;
    /**
     * Replaced by the matching incoming guest in addConnections, so its session list comes from
     * the latest data.
     */
    Guest user;

    public ConnectionsAdapter(Context context, List<Guest> guests, Guest user) {
        this.guests = guests;
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder retval;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.connection_layout, parent, false);
            retval = new ConnectionViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_header, parent, false);
            retval = new HeaderViewHolder(view);
        }

        return retval;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ConnectionViewHolder) {
            ConnectionViewHolder view = (ConnectionViewHolder) viewHolder;

            /** Show the user's own sessions first, labelled "Your" **/
            if (user != null
                    && getItem(0).equals(user)
                    && getItem(0).getSessions() != null
                    && position - 1 < getItem(0).getSessions().size()) {
                // Adapter position 0 is a header, so position - 1 indexes the session list; with
                // two sessions, positions 1 and 2 show sessions 0 and 1.
                view.clientName.setText("Your\n" + getItem(0).getSessions().get(position - 1).getClientName());
                view.clientType.setImageDrawable(null);
                view.gradient.setVisibility(View.GONE);

            } else {
                view.clientName.setText(getItem(position).getName());
                Picasso.with(view.clientType.getContext())
                        .load(getItem(position).getAvatarUrl())
                        .fit()
                        .centerCrop()
                        .into(view.clientType);
                view.gradient.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
        }
    }

    /**
     * With the user first and n sessions, a position below n reads the list directly, which
     * binding uses only at position 0 to reach the user. Later positions subtract n: guests [user,
     * g1] with two sessions put g1 at position 3, since 3 - 2 = 1. Otherwise position p returns
     * guest p - 1, and position 0 returns the first guest.
     */
    public Guest getItem(int position) {
        if (user != null
                && guests != null
                && guests.size() > 0
                && guests.get(0).equals(user)
                && user.getSessions() != null) {
            if (position < user.getSessions().size()) {
                return guests.get(position);
            } else {
                return guests.get(position - user.getSessions().size());
            }
        } else if (position == 0) {
            return this.guests.get(position);
        } else {
            return this.guests.get(position - 1);
        }
    }


    @Override
    public int getItemCount() {
        int count = 0;
        if (guests != null) {
            count+= guests.size();
        }

        // If the user's own sessions are showing, each session gets its own item
        if (user != null
                && guests != null
                && guests.size() > 0
                && guests.get(0).equals(user)
                && user.getSessions() != null) {
            // The user's own entry is replaced by one tile per session, hence the minus one; an
            // empty session list drops the user's tile altogether.
            count += (user.getSessions().size() - 1);
        }

        // Header items
        if (count > 0) {
            // One header before the tiles and one after; an empty list yields zero items and no
            // headers.
            count += 2;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position != 0 && position != (getItemCount() - 1)) {
            return TYPE_ITEM;
        }

        return TYPE_HEADER;
    }

    public void addConnections(Collection<? extends Guest> collection) {
        for (Guest item : collection) {
            if (!this.guests.contains(item)) {
                if (item.equals(user)) {
                    // The user goes to the front, which is the condition the count, mapping and
                    // binding code checks before showing session tiles.
                    this.guests.add(0, item);
                    this.user = item;
                } else {
                    this.guests.add(item);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    public void resetConnections() {
        this.guests.clear();
    }

    /**
     * Checks whether this adapter's list holds all of the given sessions and has the same size
     */
    public boolean needsSessionRefresh(Session[] sessions) {

        // A missing or empty MQTT array never matches
        if (sessions == null || sessions.length == 0) {
            return false;
        }

        // Our list contains all of the mqtt values and nothing more
        if (guests.containsAll(Arrays.asList(sessions))) {
            // Presence is checked by equals and duplicates are not counted, so sessions [a, a]
            // against a guest list [a, b] also return true.
            if (sessions.length == guests.size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Header positions bind no data; onBindViewHolder leaves them as inflated.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
