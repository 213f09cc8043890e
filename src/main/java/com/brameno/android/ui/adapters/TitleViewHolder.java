/*
 * Holds the title TextView of a row, looked up by id once when the holder is built.
 */
package com.brameno.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {
  TextView title;

  public TitleViewHolder(View convertView) {
    super(convertView);
    title = (TextView) convertView.findViewById(R.id.title);
  }
}
