/*
 * Renders a billing page in four panels: a subscription panel, a premium panel, the payment method
 * and the billing address. It fills in hooks of LCEEmbeddedScrollView: a layout id, a presenter
 * created on first request, and initView, which binds every child view, wires the two edit rows
 * and starts in the LOADING state. The public set methods each switch one panel into one state by
 * rewriting visibility, text, colour and click listeners on shared views, so the latest call for a
 * panel decides what is shown. Taps on buttons go back to BillingPagePresenter methods through
 * getPresenter(), except the switch warning, which posts an event to ViewChangeNotifier.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameno.android.BalanceFormatter;
import com.brameno.android.R;
import com.brameno.android.api.models.BillingAddress;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.presenter.BillingPagePresenter;
import com.brameno.android.ui.ViewAnimatorUtil;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.updaters.ViewChangeNotifier;

/**
 * All view fields start null and are assigned only in initView, so every public set method needs
 * initView to have run first.
 */
public class BillingPageView extends LCEEmbeddedScrollView {

    private static final String TAG = BillingPageView.class.getSimpleName();

    /**
     * Package-private and created lazily by setPresenter. Click listeners reach it through
     * getPresenter() when they fire, not when they are attached.
     */
    BillingPagePresenter presenter;


    /**
     * Header of the subscription panel. setSubscription recolours these views, and setRefuel
     * rewrites the title and service text.
     */
    private TextView subscriptionTitle;
    private TextView subscriptionSwitchWarning;
    private TextView serviceType;
    private ImageView circleImage;
    private View serviceTypeBackground;

    /**
     * Detail rows that every method here that touches them sets to GONE.
     */
    private TextView neverstopSpeed;
    private TextView neverstopPeriod;
    private LinearLayout neverstopDetails;


    /**
     * Amount and date rows used by setSubscription in two layouts; the TextViews are reused, so
     * their labels change with the layout.
     */
    private View subscriptionInfoLayout;
    private TextView subscriptionInfo1Title;
    private TextView subscriptionInfo2Title;

    private TextView subscriptionInfo1;
    private TextView subscriptionInfo2;
    private TextView subscriptionInfo3;
    /**
     * Third row, shown only when the allotment is split into a primary part and a one-time part.
     */
    private View nextPaymentSecondary;

    /**
     * Error block of the subscription panel. Its message, button text and button listener are
     * replaced by each subscription state method.
     */
    private LinearLayout errorLayout;
    private TextView errorMessage;
    private TextView errorButton;

    /**
     * Premium panel rows; the premium state methods write fixed literals such as "Active" or
     * "Inactive" into them.
     */
    private TextView premiumSubscriptionInfo1Title;
    private TextView premiumSubscriptionInfo2Title;
    private ImageView premiumImage;
    private TextView premiumSubscriptionInfo1;
    private TextView premiumSubscriptionInfo2;
    private View premiumSubscription2;

    /**
     * Error block of the premium panel, handled the same way as the subscription error block.
     */
    private LinearLayout premiumErrorLayout;
    private TextView premiumErrorMessage;
    private TextView premiumErrorButton;

    /**
     * Flip rows hold the state's main action; their text and listener are swapped together so the
     * label and the action match.
     */
    private TextView wantSurfText;
    private TextView subscriptionFlip;
    private TextView premiumSubscriptionFlip;
    private View subDivider;

    /**
     * Payment and address section. payOptionInfo's colour is also set by both subscription and
     * premium state methods, so whichever runs last decides it.
     */
    private LinearLayout paymentEdit;
    private LinearLayout billingEdit;
    private TextView payOptionInfo;
    private ImageView ccImage;
    private TextView billingName;
    private TextView address1;
    private TextView address2;
    private TextView address3;

    /**
     * Image swapped between cc_dots and cc_dots_issue. Only setPaymentInfoNull changes its
     * visibility, setting it to GONE, and no method in this class sets it back.
     */
    private ImageView dotdotdotdot;

    /**
     * Two-argument constructor used when the view is inflated from XML; it assigns none of the
     * fields.
     */
    public BillingPageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BillingPagePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        if(presenter == null)
            presenter = new BillingPagePresenter();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.billing_page_view;
    }

    @Override
    protected void initView() {
        super.initView();
        subscriptionTitle = (TextView) this.findViewById(R.id.billing_subscription_title);
        serviceType = (TextView) this.findViewById(R.id.billing_service_type);
        circleImage = (ImageView)this.findViewById(R.id.circle_image);
        serviceTypeBackground = findViewById(R.id.service_type_background);
        subscriptionSwitchWarning = (TextView) this.findViewById(R.id.subscription_switch_warning);
        // Two string resources joined by a space and parsed as HTML, so markup inside them renders
        // as styled text.
        subscriptionSwitchWarning.setText(Html.fromHtml(this.getResources().getText(R.string.billing_subscription_neverstop_switch) + " " + this.getResources().getText(R.string.billing_more_info)));
        subscriptionSwitchWarning.setMovementMethod(LinkMovementMethod.getInstance());
        // The whole text carries one OnClickListener, so a tap on it runs the handler below rather
        // than following a link.
        subscriptionSwitchWarning.setLinksClickable(false);
        subscriptionSwitchWarning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Posts to the ViewChangeNotifier singleton with a null payload instead of calling
                // the presenter, so whatever listens for INTRO_PULSE handles the tap.
                ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.INTRO_PULSE, null));
            }
        });

        neverstopDetails = (LinearLayout) this.findViewById(R.id.billing_neverstop_info);
        neverstopSpeed = (TextView) this.findViewById(R.id.billing_neverstop_speed);
        neverstopPeriod = (TextView) this.findViewById(R.id.billing_neverstop_period);

        subscriptionInfoLayout = findViewById(R.id.billing_subscription_info_layout);
        nextPaymentSecondary = findViewById(R.id.next_payment_secondary);
        subscriptionInfo1Title = (TextView) this.findViewById(R.id.billing_subscription_info_title_1);
        subscriptionInfo2Title = (TextView) this.findViewById(R.id.billing_subscription_info_title_2);
        subscriptionInfo1 = (TextView) this.findViewById(R.id.billing_subscription_info_1);
        subscriptionInfo2 = (TextView) this.findViewById(R.id.billing_subscription_info_2);
        subscriptionInfo3 = (TextView) this.findViewById(R.id.billing_subscription_info_3);

        errorLayout = (LinearLayout) this.findViewById(R.id.billing_error_layout);
        errorMessage = (TextView) this.findViewById(R.id.billing_error_message);
        errorButton = (TextView) this.findViewById(R.id.billing_error_button);

        premiumSubscriptionInfo1Title = (TextView) this.findViewById(R.id.billing_premium_info_title_1);
        premiumSubscriptionInfo2Title = (TextView) this.findViewById(R.id.billing_premium_info_title_2);
        premiumImage = (ImageView) this.findViewById(R.id.billing_premium_info_image);
        premiumSubscriptionInfo1 = (TextView) this.findViewById(R.id.billing_premium_info_1);
        premiumSubscriptionInfo2 = (TextView) this.findViewById(R.id.billing_premium_info_2);
        premiumSubscription2 = this.findViewById(R.id.premium_info_2_section);

        premiumErrorLayout = (LinearLayout) this.findViewById(R.id.billing_premium_error_layout);
        premiumErrorMessage = (TextView) this.findViewById(R.id.billing_premium_error_message);
        premiumErrorButton = (TextView) this.findViewById(R.id.billing_premium_error_button);
        premiumSubscriptionFlip = (TextView) this.findViewById(R.id.billing_premium_flip);

        subDivider = this.findViewById(R.id.billing_sub_divider);
        wantSurfText = (TextView) this.findViewById(R.id.billing_want_surf);
        subscriptionFlip = (TextView) this.findViewById(R.id.billing_subscription_flip);

        dotdotdotdot = (ImageView) this.findViewById(R.id.billing_dot_dot_dot_dot);
        paymentEdit = (LinearLayout) this.findViewById(R.id.billing_payment_info_edit);
        billingEdit = (LinearLayout) this.findViewById(R.id.billing_info_edit);

        billingName = (TextView) this.findViewById(R.id.billing_name);
        address1 = (TextView) this.findViewById(R.id.billing_address_1);
        address2 = (TextView) this.findViewById(R.id.billing_address_2);
        address3 = (TextView) this.findViewById(R.id.billing_address_3);

        payOptionInfo = (TextView) this.findViewById(R.id.billing_payment_option_info);
        ccImage = (ImageView) this.findViewById(R.id.billing_cc_image);


        // Both edit rows delegate to the presenter. paymentEditClicked is also the action behind
        // the error buttons in the two suspended states.
        paymentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().paymentEditClicked();
            }
        });
        billingEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().billingEditClicked();
            }
        });

        // The page starts in the base class's LOADING state.
        setViewState(LOADING);
    }

    /**
     * Shows a refuel balance in place of a subscription. The balance goes through BalanceFormatter
     * and then into the refuel_wtih_balance format string. The method does not touch circleImage
     * or the header colours that setSubscription sets.
     */
    public void setRefuel(long balance) {
        subscriptionTitle.setText(getResources().getString(R.string.billing_your_mem));
        subscriptionSwitchWarning.setVisibility(GONE);

        String balanceString = BalanceFormatter.formatBalance(balance);

        serviceType.setText(String.format(getResources().getString(R.string.refuel_wtih_balance), balanceString));

        neverstopDetails.setVisibility(GONE);
        neverstopPeriod.setTextColor(getResources().getColor(R.color.karma_black));
        dotdotdotdot.setImageDrawable(getResources().getDrawable(R.drawable.cc_dots));

        // Reuses setEnded, so the subscription panel shows the want-surf text and the try_boost
        // action.
        setEnded();
    }

    /**
     * Hides the premium image and second row, and clears the error block, including its listener,
     * so an earlier handler cannot fire. The only action left is the flip, which calls tryPremium.
     */
    public void setPremiumInactive() {
        premiumImage.setVisibility(GONE);
        premiumSubscriptionInfo1.setText("Inactive");
        premiumSubscriptionInfo1.setTextColor(getResources().getColor(R.color.karma_black));

        premiumSubscription2.setVisibility(GONE);
        premiumSubscriptionInfo2.setText("");
        premiumSubscriptionInfo2.setTextColor(getResources().getColor(R.color.karma_black));

        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        premiumErrorLayout.setVisibility(GONE);
        premiumErrorMessage.setText(null);
        premiumErrorButton.setText(null);
        premiumErrorButton.setOnClickListener(null);

        premiumSubscriptionFlip.setVisibility(VISIBLE);
        premiumSubscriptionFlip.setText(getResources().getString(R.string.billing_try_premium));
        premiumSubscriptionFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().tryPremium();
            }
        });
    }

    /**
     * Same reset as setPremiumInactive, except that the image stays visible and the flip row is
     * hidden.
     */
    public void setPremiumPending() {
        premiumImage.setVisibility(VISIBLE);
        premiumSubscriptionInfo1.setText("Pending");
        premiumSubscriptionInfo1.setTextColor(getResources().getColor(R.color.karma_black));

        premiumSubscription2.setVisibility(GONE);
        premiumSubscriptionInfo2.setText("");
        premiumSubscriptionInfo2.setTextColor(getResources().getColor(R.color.karma_black));

        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        premiumErrorLayout.setVisibility(GONE);
        premiumErrorMessage.setText(null);
        premiumErrorButton.setText(null);
        premiumErrorButton.setOnClickListener(null);

        premiumSubscriptionFlip.setVisibility(GONE);
        premiumSubscriptionFlip.setText(getResources().getString(R.string.billing_try_premium));
        premiumSubscriptionFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().tryPremium();
            }
        });
    }

    /**
     * Resets the header to the subscription look, then fills the amount rows in one of two layouts
     * depending on whether allotment exceeds primaryAllotment.
     */
    public void setSubscription(String aliasText, String nextPaymentDate, boolean isDue, long allotment, long usage, long primaryAllotment,String subscriptionCode) {
        neverstopDetails.setVisibility(GONE);
        subscriptionSwitchWarning.setVisibility(GONE);
        subscriptionTitle.setText(getResources().getString(R.string.billing_your_sub));
        serviceType.setText(getResources().getString(R.string.neverstop));
        circleImage.setImageDrawable(getResources().getDrawable(R.drawable.checkmark_sm_orange));

        subscriptionTitle.setBackgroundColor(getResources().getColor(R.color.white));
        subscriptionTitle.setTextColor(getResources().getColor(R.color.karma_black));

        serviceTypeBackground.setBackgroundColor(getResources().getColor(R.color.white));
        serviceType.setTextColor(getResources().getColor(R.color.karma_orange));

        errorLayout.setVisibility(GONE);

        // When allotment exceeds primaryAllotment, the extra above primaryAllotment is shown as a
        // separate one-time amount, and the date moves to the third row.
        if(allotment > primaryAllotment) {
            long primary_remaining;
            long pulse_remaining;

            // Usage is charged to the primary part first. With allotment 5000, primary 3000 and
            // usage 1000, the result is 2000 primary and 2000 one-time. With usage 4000, primary
            // is 0 and one-time is 1000. When usage equals primary, the else branch gives the same
            // numbers as the first branch.
            if(primaryAllotment - usage > 0){
                primary_remaining = primaryAllotment - usage;
                pulse_remaining = allotment - primaryAllotment;
            }else {
                primary_remaining = 0;
                pulse_remaining = allotment - usage;
            }

            nextPaymentSecondary.setVisibility(VISIBLE);

            subscriptionInfo1.setText(BalanceFormatter.formatBalance(primary_remaining) + " remaining");
            subscriptionInfo1.setTextColor(getResources().getColor(R.color.karma_orange));

            // info2's title must be set on every call because the same TextView serves as the
            // one-time row here and as the date row in the other layout.
            subscriptionInfo2Title.setText(R.string.billing_subscription_one_time);
            subscriptionInfo2.setText(BalanceFormatter.formatBalance(pulse_remaining) + " remaining");

            subscriptionInfo3.setText(nextPaymentDate);

            // A due payment turns the date orange and switches the dots image to its issue
            // variant.
            if(isDue){
                subscriptionInfo3.setTextColor(getResources().getColor(R.color.karma_orange));
                dotdotdotdot.setImageDrawable(getResources().getDrawable(R.drawable.cc_dots_issue));
            } else {
                subscriptionInfo3.setTextColor(getResources().getColor(R.color.karma_black));
                dotdotdotdot.setImageDrawable(getResources().getDrawable(R.drawable.cc_dots));
            }


        } else {
            // A single amount. It is not clamped at zero, so usage 3500 of allotment 3000 passes
            // -500 to the formatter.
            long remaining = allotment - usage;

            nextPaymentSecondary.setVisibility(View.GONE);

            // In this layout info2 holds the date, and the third row is hidden.
            subscriptionInfo2Title.setText(R.string.billing_subscription_date);
            subscriptionInfo1.setText(BalanceFormatter.formatBalance(remaining) + " remaining");
            subscriptionInfo1.setTextColor(getResources().getColor(R.color.karma_black));

            subscriptionInfo2.setText(nextPaymentDate);

            if(isDue) {
                subscriptionInfo2.setTextColor(getResources().getColor(R.color.karma_orange));
                dotdotdotdot.setImageDrawable(getResources().getDrawable(R.drawable.cc_dots_issue));
            } else {
                subscriptionInfo2.setTextColor(getResources().getColor(R.color.karma_black));
                dotdotdotdot.setImageDrawable(getResources().getDrawable(R.drawable.cc_dots));
            }
        }

        subscriptionTitle.setText(getResources().getString(R.string.billing_your_sub));
        // aliasText replaces the neverstop text set at the top of the method, so the header shows
        // the caller's alias.
        serviceType.setText(aliasText);

        neverstopDetails.setVisibility(GONE);
        // Makes the amount rows visible; no other method here hides them.
        subscriptionInfoLayout.setVisibility(VISIBLE);
        nextPaymentSecondary = findViewById(R.id.next_payment_secondary);
    }

    /**
     * Shows the cancellation message with cancelDate inserted by String.format. The error button
     * resumes the subscription. The flip row is hidden and its listener removed, so the panel
     * offers only one action.
     */
    public void setPulseCancelled(String cancelDate) {
        subDivider.setVisibility(GONE);
        wantSurfText.setVisibility(GONE);

        errorLayout.setVisibility(VISIBLE);

        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        String cancellationMessage = getResources().getString(R.string.billing_subscription_cancelled);
        String messageOut = String.format(cancellationMessage, cancelDate);
        errorMessage.setText(messageOut);
        errorButton.setText(getResources().getString(R.string.billing_resume_subscription));
        errorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().resumeSubscription();
            }
        });

        subscriptionFlip.setVisibility(GONE);
        subscriptionFlip.setText(null);
        subscriptionFlip.setOnClickListener(null);

    }

    /**
     * The premium panel still reads "Active", with "Cancelled" in the second row. The error block
     * carries the dated message and a stayPremium action, and the flip is hidden and its listener
     * cleared.
     */
    public void setPremiumCancelled(String cancelDate) {
        premiumImage.setVisibility(VISIBLE);
        premiumSubscriptionInfo1.setText("Active");
        premiumSubscriptionInfo1.setTextColor(getResources().getColor(R.color.karma_orange));

        premiumSubscription2.setVisibility(VISIBLE);
        premiumSubscriptionInfo2.setText("Cancelled");
        premiumSubscriptionInfo2.setTextColor(getResources().getColor(R.color.karma_orange));

        premiumErrorLayout.setVisibility(VISIBLE);

        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        String cancellationMessage = getResources().getString(R.string.billing_premium_cancelled);
        String messageOut = String.format(cancellationMessage, cancelDate);
        premiumErrorMessage.setText(messageOut);
        premiumErrorButton.setText(getResources().getString(R.string.billing_resume_premium));
        premiumErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().stayPremium();
            }
        });

        premiumSubscriptionFlip.setVisibility(GONE);
        premiumSubscriptionFlip.setText(null);
        premiumSubscriptionFlip.setOnClickListener(null);

    }

    /**
     * Turns the payment text orange to mark the payment method. The error button opens payment
     * editing, and the flip offers cancelSubscription, so this state has two actions.
     */
    public void setSuspended() {

        subDivider.setVisibility(GONE);
        wantSurfText.setVisibility(GONE);

        errorLayout.setVisibility(VISIBLE);

        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_orange));
        errorMessage.setText(getResources().getString(R.string.billing_neverstop_suspended));
        errorButton.setText(getResources().getString(R.string.billing_update_payment));
        errorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().paymentEditClicked();
            }
        });

        subscriptionFlip.setVisibility(VISIBLE);
        subscriptionFlip.setText(getResources().getString(R.string.billing_turn_off));
        subscriptionFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().cancelSubscription();
            }
        });
    }

    /**
     * Premium version of setSuspended. Both premium rows are orange, the error button opens
     * payment editing, and the flip calls cancelPremium.
     */
    public void setPremiumSuspended() {
        premiumImage.setVisibility(GONE);
        premiumSubscriptionInfo1.setText("Inactive");
        premiumSubscriptionInfo1.setTextColor(getResources().getColor(R.color.karma_orange));

        premiumSubscription2.setVisibility(VISIBLE);
        premiumSubscriptionInfo2.setText("Suspended");
        premiumSubscriptionInfo2.setTextColor(getResources().getColor(R.color.karma_orange));

        premiumErrorLayout.setVisibility(VISIBLE);

        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_orange));

        premiumErrorMessage.setText(getResources().getString(R.string.billing_premium_suspended));
        premiumErrorButton.setText(getResources().getString(R.string.billing_update_payment));
        premiumErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().paymentEditClicked();
            }
        });

        premiumSubscriptionFlip.setVisibility(VISIBLE);
        premiumSubscriptionFlip.setText(getResources().getString(R.string.billing_turn_off));
        premiumSubscriptionFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().cancelPremium();
            }
        });

    }

    /**
     * Clears the error block's text and listener so handlers from an earlier state cannot fire.
     * The divider shows without the want-surf text, and the flip offers cancelSubscription.
     */
    public void setActive() {
        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        subDivider.setVisibility(VISIBLE);
        wantSurfText.setVisibility(GONE);

        errorLayout.setVisibility(GONE);
        errorMessage.setText(null);
        errorButton.setText(null);
        errorButton.setOnClickListener(null);

        subscriptionFlip.setVisibility(VISIBLE);
        subscriptionFlip.setText(getResources().getString(R.string.billing_turn_off));
        subscriptionFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().cancelSubscription();
            }
        });
    }

    /**
     * The second row joins the two arguments as they are: renPrice "X" and renDate "Y" give "X on
     * Y", with no formatting or resource string.
     */
    public void setPremiumActive(String renDate, String renPrice) {
        premiumImage.setVisibility(VISIBLE);
        premiumSubscriptionInfo1.setText("Active");
        premiumSubscriptionInfo1.setTextColor(getResources().getColor(R.color.karma_orange));

        premiumSubscription2.setVisibility(VISIBLE);
        premiumSubscriptionInfo2.setText(renPrice + " on " + renDate);
        premiumSubscriptionInfo2.setTextColor(getResources().getColor(R.color.karma_black));

        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        premiumErrorLayout.setVisibility(GONE);
        premiumErrorMessage.setText(null);
        premiumErrorButton.setText(null);
        premiumErrorButton.setOnClickListener(null);

        premiumSubscriptionFlip.setVisibility(VISIBLE);
        premiumSubscriptionFlip.setText(getResources().getString(R.string.billing_premium_turn_off));
        premiumSubscriptionFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().cancelPremium();
            }
        });
    }

    /**
     * Shows the pending message with its button hidden and no listener attached. The flip row is
     * also hidden, and its listener is cleared.
     */
    public void setPending() {
        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        subDivider.setVisibility(GONE);
        wantSurfText.setVisibility(GONE);

        errorLayout.setVisibility(VISIBLE);
        errorMessage.setText(getResources().getString(R.string.billing_neverstop_pending));
        errorButton.setVisibility(GONE);
        errorButton.setOnClickListener(null);

        subscriptionFlip.setVisibility(GONE);
        subscriptionFlip.setText(getResources().getString(R.string.billing_turn_off));
        subscriptionFlip.setOnClickListener(null);

    }

    /**
     * Ending state, also reached through setRefuel. The want-surf text and the try_boost flip,
     * which calls tryNeverstop, are the only actions shown.
     */
    public void setEnded() {
        payOptionInfo.setTextColor(getResources().getColor(R.color.karma_black));

        subDivider.setVisibility(VISIBLE);
        wantSurfText.setVisibility(VISIBLE);

        errorLayout.setVisibility(GONE);
        errorMessage.setText(null);
        errorButton.setText(null);
        errorButton.setOnClickListener(null);

        subscriptionFlip.setVisibility(VISIBLE);
        subscriptionFlip.setText(getResources().getString(R.string.billing_try_boost));
        subscriptionFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().tryNeverstop();
            }
        });


    }

    /**
     * payment must be non-null, and so must its card type, because a Java switch on a null enum
     * throws NullPointerException. Card types not listed below get the generic icon.
     */
    public void setPaymentInfoCC(final PaymentOption payment) {
        payOptionInfo.setText(payment.getPartialNumber());
        switch (payment.getCardType()){
            case VISA:
                ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_visa));
                break;
            case AMEX:
                ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_amex));
                break;
            case DISCOVER:
                ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_discover));
                break;
            case JCB:
                ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_jcb));
                break;
            case DINERSCLUB:
                ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_dinersclub));
                break;
            case MASTERCARD:
                ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_mastercard));
                break;
            default:
                ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_generic));
                break;

        }
        // Shown again because setPaymentInfoNull hides it.
        ccImage.setVisibility(VISIBLE);

    }

    /**
     * Plays the hide animation on errorLayout, then the show animation on subscriptionFlip, one
     * after the other. setActive runs only when the whole set ends, so listeners from the earlier
     * state stay attached during the animation.
     */
    public void returnToActive(){
        final AnimatorSet set = new AnimatorSet();
        Animator finishOut = ViewAnimatorUtil.getHideViewAnimator(errorLayout);
        Animator finishIn = ViewAnimatorUtil.getShowViewAnimator(subscriptionFlip);
        set.playSequentially(finishOut, finishIn);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                setActive();
            }
        });
        set.start();
    }

    /**
     * Uses a fixed "Paypal" label and makes the icon visible again after setPaymentInfoNull.
     */
    public void setPaymentInfoPP() {
        ccImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_paypal));
        payOptionInfo.setText("Paypal");
        ccImage.setVisibility(VISIBLE);
    }

    /**
     * Hides both the card icon and the dots image.
     */
    public void setPaymentInfoNull() {
        payOptionInfo.setText("No Payment Information");
        ccImage.setVisibility(GONE);

        dotdotdotdot.setVisibility(GONE);
    }

    /**
     * A null address leaves the previously shown address as it was.
     */
    public void setUserBillingInfo(final BillingAddress address) {
        if(address != null) {
            billingName.setText(address.getFullName());
            address1.setText(address.getAddress());

            // The apartment line appears only when it is non-null and non-empty; otherwise the row
            // is removed.
            if (address.getApt() != null && !address.getApt().isEmpty()) {
                address2.setText(address.getApt());
                address2.setVisibility(VISIBLE);
            } else {
                address2.setVisibility(GONE);
            }

            // Built by string concatenation: "Austin", "TX" and "78701" give "Austin, TX 78701",
            // and a null part appears as the text "null".
            String address3Text = address.getCity() + ", " + address.getRegionCode() + " " + address.getPostalCode();
            address3.setText(address3Text);
        }
    }
}
