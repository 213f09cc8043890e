/*
 * A relative layout with presenter binding. The subclass layout is inflated in the constructor,
 * and initView runs from onFinishInflate rather than on attach. Each attach then creates the
 * presenter through setPresenter, binds it and calls onCreate, and detach calls onDestroy before
 * unbinding.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brameno.android.presenter.Presenter;

public abstract class MVPView extends RelativeLayout {

	public MVPView(Context aContext, AttributeSet aAttr) {
		super(aContext, aAttr);
		// getLayoutResource runs before subclass fields are initialized, so its value must not
		// depend on them.
		inflate(aContext, getLayoutResource(), this);
	}

	public MVPView(Context aContext, AttributeSet aAttr, int aDefStyle) {
		super(aContext, aAttr, aDefStyle);
		inflate(aContext, getLayoutResource(), this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setPresenter();
		getPresenter().setView(this);
		getPresenter().onCreate();
	}

	@Override
	protected void onDetachedFromWindow() {
		getPresenter().onDestroy();
		getPresenter().unsetView();
		super.onDetachedFromWindow();
	}

	protected abstract int getLayoutResource();

	protected abstract Presenter getPresenter();

	protected abstract void setPresenter();

	protected abstract void initView();
}
