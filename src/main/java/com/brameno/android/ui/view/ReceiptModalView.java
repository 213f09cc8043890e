/*
 * Shows a receipt modal for a premium purchase: it fades in when attached, shows plan pricing for
 * the pulse or regular case, and shows the saved payment method with the matching purchase action.
 * Button taps go to the ReceiptModalPresenter singleton, which getPresenter returns instead of a
 * stored presenter. disappear fades the modal out, notifies the single registered
 * OnViewChangeListener, then calls goPremium on the shared PremiumSwitchingPresenter. The listener
 * must therefore be registered through addOnViewChangeListener before disappear runs.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.enums.PaymentType;
import com.brameno.android.presenter.PremiumSwitchingPresenter;
import com.brameno.android.presenter.ReceiptModalPresenter;
import com.brameno.android.ui.ViewAnimatorUtil;

public class ReceiptModalView extends MVPView implements ViewChanger {

    ViewChanger.OnViewChangeListener listener;
    protected TextView totalPrice;
    protected TextView paymentInfoText;
    protected ImageView paymentInfoImage;
    protected View paymentInfo;
    protected TextView priceText;
    private TextView purchaseButton;

    public ReceiptModalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReceiptModalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(250);
        // Fill-after keeps the final alpha of 1 applied after the 250 ms fade ends.
        anim.setFillAfter(true);
        startAnimation(anim);
    }

    public void disappear() {
        Animator animator = ViewAnimatorUtil.getToInvisibleAnimator(this);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is told first, and only then is the premium presenter asked to go
                // premium.
                notifyViewChanged();

                PremiumSwitchingPresenter.getInstance().goPremium();

            }
        });

        animator.start();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_modal_view;
    }

    @Override
    protected void initView() {

        purchaseButton = (TextView) findViewById(R.id.purchase_button);
        totalPrice = (TextView) findViewById(R.id.total_number);
        paymentInfoImage = (ImageView) findViewById(R.id.payment_info_image);
        paymentInfoText = (TextView) findViewById(R.id.payment_info_text);
        paymentInfo = findViewById(R.id.payment_info);
        priceText = (TextView) findViewById(R.id.price_text);
    }

    public void setActivePulse(boolean isPulse) {
        // Non-pulse shows $15 monthly with a $10.00 total; pulse shows $5 monthly with a FREE
        // total. These figures match the prices PremiumSwitchingView.setPulse shows.
        if (!isPulse) {
            priceText.setText("$15 monthly");
            totalPrice.setText("$10.00");
        } else {
            priceText.setText("$5 monthly");
            totalPrice.setText("FREE");
        }
    }

    public void setPaymentInfo(PaymentOption paymentOption) {
        // With no payment option, the card icon is hidden and the button leads to updating the
        // payment method.
        if (paymentOption == null) {
            paymentInfoText.setText("Add Method");
            paymentInfoImage.setVisibility(GONE);

            purchaseButton.setText("Update Payment Method");
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().updatePayment();
                }
            });
        } else if (paymentOption.getType() == PaymentType.paypal) {
            // PayPal changes only the label and icon. The purchase button and payment row keep
            // whatever text and listeners an earlier call set.
            paymentInfoText.setText(getResources().getString(R.string.paypal));
            paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_paypal_white));
            paymentInfoImage.setVisibility(VISIBLE);
        } else {
            // Picks the card icon by card type; any type not listed falls back to the generic
            // icon.
            switch (paymentOption.getCardType()) {

                case VISA:
                    paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_visa_white));
                    break;
                case AMEX:
                    paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_amex_white));
                    break;
                case DISCOVER:
                    paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_discover_white));
                    break;
                case JCB:
                    paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_jcb_white));
                    break;
                case DINERSCLUB:
                    paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_dinersclub_white));
                    break;
                case MASTERCARD:
                    paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_mastercard_white));
                    break;
                default:
                    paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_generic_white));
            }
            paymentInfoText.setText(paymentOption.getPartialNumber());
            paymentInfoImage.setVisibility(VISIBLE);
            // With a card on file, tapping the payment row opens payment update and the button
            // starts the purchase.
            paymentInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().updatePayment();
                }
            });
            purchaseButton.setText("Start Subscription");
            purchaseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    getPresenter().purchase();

                }
            });
        }
    }

    @Override
    protected ReceiptModalPresenter getPresenter() {
        return ReceiptModalPresenter.getInstance();
    }

    @Override
    protected void setPresenter() {

    }

    @Override
    public void addOnViewChangeListener(OnViewChangeListener listener) {
        // Holds only one listener, so a later call replaces the earlier one.
        this.listener = listener;
    }

    @Override
    public void notifyViewChanged() {
        listener.onViewChange();
    }
}
