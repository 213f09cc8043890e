/*
 * Displays guest connections through a GuestListAdapter, with GuestListPresenter behind the view.
 * The adapter is created and set on the list in initView, which LayerView runs on attach. Because
 * of that, setGuestConnections and setUser need the view to be attached first.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.brameno.android.R;
import com.brameno.android.api.models.GuestConnection;
import com.brameno.android.api.models.User;
import com.brameno.android.presenter.GuestListPresenter;
import com.brameno.android.ui.adapters.GuestListAdapter;

import java.util.Collections;
import java.util.List;

public class GuestListView extends LayerView {

	private static final String TAG = GuestListView.class.getSimpleName();


	private ListView guestList;
	private GuestListAdapter guestListAdapter;

	public GuestListView(Context aContext,
						 AttributeSet aAttr) {
		super(aContext,
			  aAttr);
	}

	public GuestListView(Context aContext,
						 AttributeSet aAttr,
						 int aDefStyle) {
		super(aContext,
			  aAttr,
			  aDefStyle);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.guest_list_view;
	}

	@Override
	protected GuestListPresenter getPresenter() {
		return (GuestListPresenter) presenter;
	}

	@Override
	protected void setPresenter() {
		if (presenter == null) {
			presenter = new GuestListPresenter();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		guestList = (ListView) findViewById(R.id.guest_list);
		guestListAdapter = new GuestListAdapter(getContext());
		guestList.setAdapter(guestListAdapter);
	}

	public void setGuestConnections(List<GuestConnection> guestConnections) {
		// Sorts the caller's list in place by GuestConnection's natural ordering before handing it
		// over, so the caller sees the new order too. A null list throws.
		Collections.sort(guestConnections);
		guestListAdapter.setGuestConnections(guestConnections);
	}

	public void setUser(User user) {
		guestListAdapter.setUser(user);
	}



}
