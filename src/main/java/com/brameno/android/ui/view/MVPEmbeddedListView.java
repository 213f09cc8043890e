package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brameno.android.presenter.Presenter;
import com.brameno.android.ui.widget.EmbeddedListView;

/**
 * Embedded list view that inflates its layout and binds a presenter while attached.
 */
public abstract class MVPEmbeddedListView extends EmbeddedListView 
{
	public MVPEmbeddedListView(Context aContext,
							   AttributeSet aAttr) 
	{
		super(aContext, aAttr);
		// onFinishInflate runs after this inflate, so initView can find the children.
		inflate(getContext(), getLayoutResource(), this);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initView();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The presenter is bound on every attach, as onDetachedFromWindow unbinds it. There is no
		// setPresenter step, so getPresenter must already return one.
		getPresenter().setView(this);
		getPresenter().onCreate();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		getPresenter().onDestroy();
		getPresenter().unsetView();
		super.onDetachedFromWindow();
	}

	protected abstract int getLayoutResource();

	protected abstract Presenter getPresenter();

	protected abstract void initView();
}
