/*
 * Holds one connection tile's views, looked up once when the holder is built, so binding in
 * ConnectionsAdapter can set a name, image and gradient without searching the layout again.
 */
package com.brameno.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameno.android.R;

public class ConnectionViewHolder extends RecyclerView.ViewHolder {

    TextView clientName;
    ImageView clientType;
    View gradient;

    public ConnectionViewHolder(View itemView) {
        super(itemView);
        clientName = (TextView) itemView.findViewById(R.id.client_name);
        clientType = (ImageView) itemView.findViewById(R.id.client_type);
        gradient = itemView.findViewById(R.id.gradient);
    }
}
