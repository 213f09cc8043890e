/*
 * Holds the image, name and connection-date text of one guest row, looked up once in the
 * constructor so binding code can set them directly.
 */
package com.brameno.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameno.android.R;

public class GuestConnectionViewHolder extends RecyclerView.ViewHolder {

    ImageView userImage;
    TextView userName;
    TextView connected;

    public GuestConnectionViewHolder(View convertView) {
        super(convertView);

        userImage = (ImageView) convertView.findViewById(R.id.account_user_image);
        userName = (TextView) convertView.findViewById(R.id.account_user_name);
        connected = (TextView) convertView.findViewById(R.id.connected_date);
    }
}
