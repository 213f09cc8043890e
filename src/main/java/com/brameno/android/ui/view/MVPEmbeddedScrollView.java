/*
 * Binds a presenter to an embedded scroll view for as long as it is attached. The constructor
 * inflates the subclass layout. Each attach calls initView, then setPresenter, then binds the view
 * and calls onCreate. Detach calls onDestroy before unbinding.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brameno.android.presenter.Presenter;
import com.brameno.android.ui.widget.EmbeddedScrollView;

/**
 * Embedded scroll view that inflates its layout and binds a presenter when attached.
 */
public abstract class MVPEmbeddedScrollView extends EmbeddedScrollView
{   
	public MVPEmbeddedScrollView(Context aContext,
								 AttributeSet aAttr)
	{	
		super(aContext, aAttr);
		inflate(getContext(), getLayoutResource(), this);
	}

	@Override
	protected void onAttachedToWindow()
	{   
		super.onAttachedToWindow();

		// initView comes before setPresenter, so the views are looked up before the presenter is
		// created and bound.
		initView();
		
		setPresenter();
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

	protected abstract void setPresenter();
	
	protected abstract void initView();
}
