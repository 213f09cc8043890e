/*
 * Shows a card entry form whose save area either submits a Stripe Card to EditPaymentPresenter or
 * shows a progress spinner. LayerView calls initView on each attach, which finds the widgets and
 * enters the ready state. setSubmitting and setReady switch between the two states, and each also
 * sets LayerView's scroll lock.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stripe.android.model.Card;
import com.brameno.android.R;
import com.brameno.android.presenter.EditPaymentPresenter;

import me.brendanweinstein.views.FieldHolder;

public class EditPaymentView extends LayerView {

	private static final String TAG = EditPaymentView.class.getSimpleName();

	private TextView submitButton;
	private RelativeLayout saveLayout;
	private ProgressBar progressBar;

	private FieldHolder fieldHolder;

	public EditPaymentView(Context aContext,
						   AttributeSet aAttrs) {
		super(aContext,
			  aAttrs);
	}

	@Override
	protected int getLayoutResource()
	{
		return R.layout.edit_payment_view;
	}

	@Override
	protected void initView()
	{
		super.initView();

		submitButton = (TextView) findViewById(R.id.save);
		fieldHolder = (FieldHolder) findViewById(R.id.field_holder);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		saveLayout = (RelativeLayout) findViewById(R.id.save_layout);

		// The font is loaded from the app assets on every initView call, so once per attach.
		fieldHolder.setTypeFace(Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_regular.otf"));
		setReady();
	}

	@Override
	protected EditPaymentPresenter getPresenter()
	{
		// presenter is declared in the raw LayerView, so it is cast here; setPresenter below only
		// ever stores an EditPaymentPresenter.
		return (EditPaymentPresenter) presenter;
	}

	@Override
	protected void setPresenter()
	{
		if (presenter == null)
		{
			presenter = new EditPaymentPresenter();
		}
	}

	public void setSubmitting()
	{
		submitButton.setVisibility(GONE);
		// Clearing the listener stops a second submit while one is in flight; setReady installs a
		// fresh listener.
		saveLayout.setOnClickListener(null);
		progressBar.setVisibility(VISIBLE);
		setScrollLock(true);
	}

	public void setReady()
	{
		submitButton.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		saveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Invalid fields make the click a no-op. This handler does not enter the spinner
				// state; that is left to whoever calls setSubmitting.
				if (fieldHolder.isFieldsValid()) {
					Card card = new Card(fieldHolder.getCardNumber(),
							Integer.valueOf(fieldHolder.getExpirationMonth()),
							Integer.valueOf(fieldHolder.getExpirationYear()),
							fieldHolder.getCVVCode());
					getPresenter().submitCard(card);
				}
			}
		});
		setScrollLock(false);
	}
}
