/*
 * Shows an intro screen with a header and two link text views, paired with an IntroBoostPresenter
 * that setPresenter creates only when none exists. initView finds the widgets after LayerView's
 * own setup. The fields are public, so other code can set their text.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.IntroBoostPresenter;

public class IntroBoostView extends LayerView {
	private static final String TAG = IntroBoostView.class.getSimpleName();

	public TextView introHeader, dashboardLink, blogLink;

	public IntroBoostView(Context aContext,
						  AttributeSet aAttr) {
		super(aContext,
			  aAttr);
	}

	public IntroBoostView(Context aContext,
						  AttributeSet aAttr,
						  int aDefStyle) {
		super(aContext,
			  aAttr,
			  aDefStyle);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.intro_boost_view;
	}

	@Override
	protected IntroBoostPresenter getPresenter() {
		return (IntroBoostPresenter) presenter;
	}

	@Override
	protected void setPresenter() {
		if (presenter == null) {
			presenter = new IntroBoostPresenter();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		introHeader = (TextView) findViewById(R.id.intro_header);
		dashboardLink = (TextView) findViewById(R.id.dashboard_link);
		blogLink = (TextView) findViewById(R.id.blog_link);
		// LinkMovementMethod makes the link spans in the blog text respond to taps; dashboardLink
		// gets no movement method here.
		blogLink.setMovementMethod(LinkMovementMethod.getInstance());
	}


}
