/*
 * Drives the store card: it lists products, builds a receipt for the chosen one, and animates the
 * purchase area through select, in-progress, error and completion states. NewStorePresenter makes
 * the decisions, and this view calls back into it from the list's collapse and expand listeners,
 * the receipt and promo buttons, and the purchase container's click listener. That click listener
 * is shared state: the show listener installs the purchase action, the hide listener and
 * enterPurchase remove it, and setPaymentInfoNull swaps in the payment setup action. initView must
 * run before the other methods because they use the views it looks up, and setAllPulse and
 * setRefuelStore only reach the presenter if called before setPresenter creates it. The completion
 * and neverstop_store layouts come from ViewStubs that are inflated on demand.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameno.android.BalanceFormatter;
import com.brameno.android.R;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.api.models.Product;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.enums.ProductType;
import com.brameno.android.presenter.NewStorePresenter;
import com.brameno.android.ui.DateUtil;
import com.brameno.android.ui.ViewAnimatorUtil;
import com.brameno.android.ui.events.ForceUserEvent;
import com.brameno.android.ui.widget.ProductInfoView;
import com.brameno.android.ui.widget.ProductListView;
import com.brameno.android.ui.widget.ReceiptView;
import com.brameno.android.ui.widget.textviews.KarmaTextView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.CurrentUserUpdater;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * Typed on NewStorePresenter, so getPresenter() returns that class and the callbacks below call
 * its methods directly.
 */
public class NewStoreView extends LCEScrollingView<NewStorePresenter> {

    private static final String TAG = NewStoreView.class.getSimpleName();

    /**
     * Product list area; setPaymentInfoNull makes it INVISIBLE and shows the no-payment container
     * in its place.
     */
    protected RelativeLayout productContainer;

    //Store card header
    protected ProductListView productListView;
    /**
     * These header views are looked up once in initView; the balance pair is shown or hidden by
     * setSubscription, setRefuel, hideStoreBalance and initPending.
     */
    protected ImageView dismissArrow;
    protected TextView storeTitle;
    protected TextView currentBalanceText;
    protected TextView currentBalance;
    protected TextView newBalance;
    protected View divider;

    //Cancelled header card views
    protected TextView subscriptionDescription;
    /**
     * subscriptionDescription and subscriptionLevel stay null until initCancelled, initDowngrade
     * or initPending looks them up.
     */
    protected TextView subscriptionLevel;

    //Purchase button
    protected RelativeLayout purchaseContainer;
    /**
     * Its text is rewritten for each selection by setSelectedProduct, and to a payment setup label
     * by setPaymentInfoNull.
     */
    protected KarmaTextView purchaseButton;
    /**
     * Slid into place by enterPurchase and slid back out by both completion animations and the
     * error-return animation.
     */
    protected ProgressBar orderProgress;
    /**
     * Faded in and brought to the front by enterPurchase; hidden again by showErrorAnimation and
     * the error-return animation.
     */
    protected FrameLayout darkenView;
    /**
     * Holds the line items and total built by setSelectedProduct; tapping its payment row asks the
     * presenter to change the payment method.
     */
    protected ReceiptView receiptView;

    /**
     * completionTitle, completionSubtitle and completionButton stay null until
     * initDowngradeCompletionView inflates their stub at the end of either completion animation.
     */
    protected TextView completionTitle;
    protected TextView completionSubtitle;
    protected TextView completionButton;
    /**
     * Assigned only by initCompletionView.
     */
    protected RelativeLayout completionView;

    /**
     * Assigned only by initDowngradeCompletionView.
     */
    protected RelativeLayout downgradeCompletionView;

    // Shown when the user hasn't entered payment info.
    protected RelativeLayout noPaymentContainer;

    // Promo banner at the bottom of the product list.
    protected RelativeLayout cancelledBottomPromo;
    /**
     * The promo text and both buttons are filled differently by initCancelled and initDowngrade,
     * and all three are hidden by initPending.
     */
    protected TextView cancelledBottomPromoText;
    protected TextView cancelledBottomPromoButton;
    protected TextView cancelledBottomPromoButton2;

    /**
     * Both flags are copied into the presenter when setPresenter first creates it; allPulse is
     * also read directly by setProducts to decide whether downgrade and current plan rows are
     * listed.
     */
    boolean allPulse;
    boolean refuelStore;

    /**
     * Both constructors pass straight to the base view and set no fields, so allPulse and
     * refuelStore start false until their setters run.
     */
    public NewStoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewStoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.new_store_view;
    }

    /**
     * Creates the presenter only once; later calls keep the existing one, so flag changes made
     * after that point are not passed on to it.
     */
    @Override
    protected void setPresenter() {
        if (presenter == null) {
            presenter = new NewStorePresenter();
            getPresenter().setAllPulse(allPulse);
            getPresenter().setRefuelStore(refuelStore);
        }
    }

    /**
     * Reaches the presenter only if called before setPresenter creates it; setProducts reads the
     * field at call time either way.
     */
    public void setAllPulse(boolean allPulse) {
        this.allPulse = allPulse;
    }

    /**
     * Like setAllPulse, this reaches the presenter only if called before setPresenter creates it.
     */
    public void setRefuelStore(boolean refuelStore) {
        this.refuelStore = refuelStore;
    }

    @Override
    protected void initView() {
        // The base initView runs first, and the lookups below follow it.
        super.initView();

        productListView = (ProductListView) findViewById(R.id.product_list_view);
        purchaseContainer = (RelativeLayout) findViewById(R.id.purchase_container);
        storeTitle = (TextView) findViewById(R.id.store_title);
        purchaseButton = (KarmaTextView) findViewById(R.id.purchase_button);
        orderProgress = (ProgressBar) findViewById(R.id.order_progress);
        darkenView = (FrameLayout) findViewById(R.id.darken_view);
        noPaymentContainer = (RelativeLayout) findViewById(R.id.no_payment_container);
        productContainer = (RelativeLayout) findViewById(R.id.product_container);

        dismissArrow = (ImageView) findViewById(R.id.dismiss_arrow);
        currentBalanceText = (TextView) findViewById(R.id.store_balance_title);
        currentBalance = (TextView) findViewById(R.id.store_balance_number);
        cancelledBottomPromo = (RelativeLayout) findViewById(R.id.cancelled_bottom_promo_container);
        cancelledBottomPromoText = (TextView) findViewById(R.id.cancelled_bottom_promo_text);
        cancelledBottomPromoButton = (TextView) findViewById(R.id.cancelled_bottom_promo_button);
        cancelledBottomPromoButton2 = (TextView) findViewById(R.id.cancelled_bottom_promo_button_2);

        divider = findViewById(R.id.divider);
        receiptView = (ReceiptView) findViewById(R.id.receipt_view);
        // Raising the title and dismiss arrow within their parents keeps them drawn above sibling
        // views that overlap them.
        storeTitle.bringToFront();
        dismissArrow.bringToFront();
        // Tapping the receipt's payment row hands control to the presenter to pick another payment
        // method.
        receiptView.setPaymentViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().changePaymentMethod();
            }
        });
    }

    /**
     * Fills the list with section headers and product rows, then wires the list's collapse and
     * expand to select and deselect through the presenter. The list must hold at least one
     * product, because the first product's type is read before any loop and decides the layout: a
     * null type gives a plain one-time list, and anything else gives a plan list grouped by type.
     */
    public void setProducts(List<Product> products, boolean showOverage, boolean showSavings) {
        int offset = 0;

        Log.i(TAG, "Type: " + products.get(0).getType());

        // With a null first type there is one "Add Data" header, then every product becomes a row,
        // with offsets 0, 1, 2 and so on in list order.
        if (products.get(0).getType() == null) {
            productListView.addHeaderView("Add Data", "A one-time purchase");
            for (Product product : products) {
                ProductInfoView productInfoView = productListView.addProductView();
                productInfoView.setProduct(product, offset++, showSavings);
            }
        } else {
            // Holds the type that last produced a header; it is null only before the first
            // product.
            ProductType lastProductType = null;
            for (Product product : products) {
                // A header is added for the first product's type and again when the first OVERAGE
                // product follows a different type; a return from OVERAGE to another type, or a
                // repeat of OVERAGE, adds no header.
                if (lastProductType == null || (lastProductType != product.getType() && product.getType() == ProductType.OVERAGE)) {
                    lastProductType = product.getType();
                    // The first product's type is non-null in this branch, and later products
                    // reach this switch only when they are OVERAGE, so the switch never receives
                    // null.
                    switch (lastProductType) {
                        case DOWNGRADE:
                        case UPGRADE:
                        case CURRENT:
                            // Current, upgrade and downgrade plans share the "Change Plan" header,
                            // which still appears when the current or downgrade row itself is
                            // skipped below.
                            productListView.addHeaderView("Change Plan", "A monthly purchase");
                            break;
                        case SUBSCRIPTION:
                            productListView.addHeaderView("Choose Plan", "A monthly purchase");
                            break;
                        case OVERAGE:
                            // With showOverage false, no header is added for the one-time section.
                            if(showOverage)
                                productListView.addHeaderView("Buy Data", "A one-time purchase");
                            break;
                    }
                }
                // Hidden OVERAGE rows are skipped without advancing offset.
                if(!showOverage && (product.getType() == ProductType.OVERAGE)){
                    continue;
                } else if (showOverage && (product.getType() == ProductType.DOWNGRADE
                        || product.getType() == ProductType.CURRENT) && !allPulse) {
                    // When overage is shown and allPulse is false, downgrade and current rows are
                    // dropped but still use up an offset. Example: [CURRENT, UPGRADE, OVERAGE,
                    // OVERAGE] with showOverage true gives a "Change Plan" header, no CURRENT row,
                    // UPGRADE at offset 1, a "Buy Data" header, then the two overage rows at
                    // offsets 2 and 3.
                    offset++;
                    continue;
                }
                // Each shown row gets the next offset along with the showSavings flag.
                ProductInfoView productInfoView = productListView.addProductView();
                productInfoView.setProduct(product, offset++, showSavings);
            }
        }

        // Both animations are built here, once per call, and reused for every select and deselect;
        // building the select animation also brings the title and purchase container to the front
        // immediately.
        productListView.setOnCollapseAnimation(getProductSelectAnimation());
        productListView.setOnExpandAnimation(getProductReturnAnimation());
        productListView.setOnCollapseListener(new ProductListView.OnCollapseListener() {
            @Override
            public boolean onCollapse(int position) {
                // The boolean from productSelected is handed back to ProductListView as the
                // collapse result.
                return getPresenter().productSelected(position);
            }
        });
        productListView.setOnExpandListener(new ProductListView.OnExpandListener() {
            @Override
            public void onExpand() {
                // Expanding the list again tells the presenter the selection has been dropped.
                getPresenter().productDeselected();
            }
        });
    }

    /**
     * Adds receipt lines for the chosen product, sets the receipt total and explanation, and
     * labels the purchase button, with the null-type branch and each ProductType case building
     * these differently. Wherever credits apply, they are capped at the amount still owed and the
     * total never drops below zero.
     */
    public void setSelectedProduct(final Product product, float creditValue) {
        // The "#.00" pattern always prints two decimal places, so a total of 6 appears as "6.00".
        final DecimalFormat df = new DecimalFormat("#.00");

        // The running total starts from the product's price; the DOWNGRADE case sets its receipt
        // total from the plan's monthly price instead.
        double totalPriceDouble = product.getPrice();

        // A null type is a one-time refuel with no explanation text.
        if (product.getType() == null) {
            receiptView.setReceiptExplanationText(null);
            receiptView.addItemView("Refuel data - " + product.getName(), product.getPrice());
            if(creditValue > 0) {

                // The credits line shows the smaller of credit and price, so it never exceeds what
                // is owed. Example: price 10 and credit 4 give a "Credits" line of -4, a total of
                // 6 and a button ending "$6.00"; with credit 15 the line is -10 and the total is
                // 0.
                if(creditValue > totalPriceDouble) {
                    receiptView.addItemView("Credits", -totalPriceDouble);
                } else {
                    receiptView.addItemView("Credits", -creditValue);
                }
            }

            // Subtracting the full credit can take the total below zero, so the next line clamps
            // it to zero.
            totalPriceDouble -= creditValue;
            totalPriceDouble = totalPriceDouble < 0 ? 0 : totalPriceDouble;
            receiptView.setTotalPrice(totalPriceDouble);
            receiptView.setReceiptExplanationText(null);
            purchaseButton.setText("Buy " + product.getName()
                    + " - $" + df.format(totalPriceDouble));

        } else {
            // Every case below reads the current user's subscription from CurrentUserUpdater, so a
            // current user with a subscription must be in place before a plan product is selected.
            switch (product.getType()) {
                case DOWNGRADE:
                    // Without a next billing day the explanation names only the current plan;
                    // otherwise it also gives that date formatted as month and day.
                    if (CurrentUserUpdater.getCurrentUser().getSubscription().getNextBillingDay() == null) {
                        receiptView.setReceiptExplanationText(String.format(
                                getResources().getString(R.string.store_downgrade_explanation),
                                CurrentUserUpdater.getCurrentUser().getSubscription().getPlan().getName()));
                    } else {
                        receiptView.setReceiptExplanationText(String.format(
                                getResources().getString(R.string.store_downgrade_explanation_date),
                                CurrentUserUpdater.getCurrentUser().getSubscription().getPlan().getName(),
                                DateUtil.dateFormat_MMM_d().
                                        format(CurrentUserUpdater.getCurrentUser().getSubscription().
                                                getNextBillingDay())));
                    }
                    // A downgrade adds no line items and no credits; the receipt total is the
                    // target plan's monthly price, and the button label has no price.
                    receiptView.setTotalPrice(product.getPlan().getMonthlyPrice());
                    purchaseButton.setText("Switch to " + product.getPlan().getName());
                    break;
                case UPGRADE:
                    // The current plan's monthly price is negated and cast to int, so any fraction
                    // is dropped: 9.99 becomes -9 on the "Amount already paid" line.
                    int paid = (int) -CurrentUserUpdater.getCurrentUser().getSubscription().getPlan().getMonthlyPrice();
                    receiptView.addItemView(product.getPlan().getName(),
                            product.getPlan().getMonthlyPrice());
                    receiptView.addItemView("Amount already paid", paid);
                    // Credits and the total below are computed from product.getPrice(), not from
                    // the two lines just added.
                    if(creditValue > 0) {

                        if(creditValue > totalPriceDouble) {
                            receiptView.addItemView("Credits", -totalPriceDouble);
                        } else {
                            receiptView.addItemView("Credits", -creditValue);
                        }
                    }

                    totalPriceDouble -= creditValue;
                    totalPriceDouble = totalPriceDouble < 0 ? 0 : totalPriceDouble;
                    receiptView.setTotalPrice(totalPriceDouble);
                    // The upgrade explanation adds the next billing date only when the
                    // subscription has one.
                    if (CurrentUserUpdater.getCurrentUser().getSubscription().getNextBillingDay() == null) {
                        receiptView.setReceiptExplanationText(getResources().getString(R.string.store_upgrade_explanation));
                    } else {
                        receiptView.setReceiptExplanationText(String.format(getResources().
                                        getString(R.string.store_upgrade_explanation_with_date),
                                DateUtil.dateFormat_MMM_d().
                                        format(CurrentUserUpdater.getCurrentUser().getSubscription().
                                                getNextBillingDay())));
                    }
                    purchaseButton.setText("Switch to " + product.getPlan().getName()
                            + " - $" + df.format(totalPriceDouble));
                    break;
                case SUBSCRIPTION:
                    receiptView.addItemView(product.getPlan().getName(),
                            product.getPlan().getMonthlyPrice());
                    // A nonzero discount gets its own line with the value as given, and is taken
                    // off the running total before credits, so credits are capped at the
                    // discounted amount. Example: price 30, discount 5 and credit 40 give a
                    // "Credits" line of -25 and a total of 0.
                    if (product.getDiscount() != 0) {
                        receiptView.addItemView("Discount",
                                product.getDiscount());
                        totalPriceDouble -= product.getDiscount();
                    }
                    if(creditValue > 0) {

                        if(creditValue > totalPriceDouble) {
                            receiptView.addItemView("Credits", -totalPriceDouble);
                        } else {
                            receiptView.addItemView("Credits", -creditValue);
                        }
                    }

                    totalPriceDouble -= creditValue;
                    totalPriceDouble = totalPriceDouble < 0 ? 0 : totalPriceDouble;

                    receiptView.setTotalPrice(totalPriceDouble);
                    // Same explanation rule as in the upgrade case.
                    if(CurrentUserUpdater.getCurrentUser().getSubscription().getNextBillingDay() == null) {
                        receiptView.setReceiptExplanationText(getResources().getString(R.string.store_upgrade_explanation));
                    } else {
                        receiptView.setReceiptExplanationText(String.format(getResources().
                                        getString(R.string.store_upgrade_explanation_with_date),
                                DateUtil.dateFormat_MMM_d().
                                        format(CurrentUserUpdater.getCurrentUser().getSubscription().
                                                getNextBillingDay())));
                    }
                    // New subscriptions use the "Switch to" label with the final price, as
                    // upgrades do.
                    purchaseButton.setText("Switch to " + product.getPlan().getName()
                            + " - $" + df.format(totalPriceDouble));
                    break;
                case OVERAGE:
                    // The one-time data explanation always formats the subscription's next billing
                    // day; the product line and credits then follow the same rules as a refuel.
                    receiptView.setReceiptExplanationText(String.format(
                            getResources().getString(R.string.store_overage_explanation),
                            DateUtil.dateFormat_MMM_d().
                                    format(CurrentUserUpdater.getCurrentUser().getSubscription().
                                            getNextBillingDay())));
                    receiptView.addItemView("Pulse one-time data - " + product.getName(), product.getPrice());
                    if(creditValue > 0) {

                        if(creditValue > totalPriceDouble) {
                            receiptView.addItemView("Credits", -totalPriceDouble);
                        } else {
                            receiptView.addItemView("Credits", -creditValue);
                        }
                    }

                    totalPriceDouble -= creditValue;
                    totalPriceDouble = totalPriceDouble < 0 ? 0 : totalPriceDouble;
                    receiptView.setTotalPrice(totalPriceDouble);
                    purchaseButton.setText("Buy " + product.getName()
                            + " - $" + df.format(totalPriceDouble));
                    break;
            }
        }
    }

    public void setPaymentInfo(PaymentOption paymentOption) {
        // Passes the payment option straight to the receipt's payment row.
        receiptView.setPaymentInfo(paymentOption);
    }

    public void deselectProduct() {
        // Clears the receipt's item views so that lines from an earlier setSelectedProduct call do
        // not carry over to the next one.
        receiptView.clearItemViews();
    }

    public void setCurrentBalance(long currentBalance) {
        // Does nothing if initView did not find the balance view.
        if (this.currentBalance != null) {
            this.currentBalance.setText(BalanceFormatter.formatBalance(currentBalance));
        }
    }

    /**
     * Shows the remaining amount, which is amount minus usage, and turns the label into an overrun
     * notice when nothing remains. Only currentBalance is null-checked, so this also needs
     * currentBalanceText to have been found.
     */
    public void setSubscriptionBalance(long amount, long usage) {
        if (this.currentBalance != null) {
            currentBalanceText.setText("Balance of " + BalanceFormatter.formatBalance(amount));
            currentBalance.setText(BalanceFormatter.formatBalance(amount - usage));

            // Zero counts as exceeded. Example: amount 1000 and usage 1000 leave 0, so both texts
            // turn orange and the label reads "Exceeded" followed by the formatted 1000; usage 400
            // leaves 600, shown in black under a gray "Balance of" label.
            if (amount - usage <= 0) {
                currentBalance.setTextColor(getResources().getColor(R.color.karma_orange));
                currentBalanceText.setTextColor(getResources().getColor(R.color.karma_orange));
                currentBalanceText.setText("Exceeded " + BalanceFormatter.formatBalance(amount));
            } else {
                currentBalance.setTextColor(getResources().getColor(R.color.karma_black));
                currentBalanceText.setTextColor(getResources().getColor(R.color.karma_dark_gray));
            }
        }
    }

    /**
     * The header views are looked up here and not in initView, after setViewState(CONTENT). The promo
     * text shows the subscription's end date, and its two buttons open the refuel store or keep
     * the subscription.
     */
    public void initCancelled(final Subscription subscription) {
        setViewState(CONTENT);

        subscriptionDescription = (TextView) findViewById(R.id.subscription_description);
        subscriptionLevel = (TextView) findViewById(R.id.subscription_level);

        subscriptionDescription.setText(getResources().getText(R.string.store_pulse_cancelled_description));
        subscriptionLevel.setText(subscription.getPlan().getName());
        storeTitle.setText(getResources().getText(R.string.subscription));

        // Show promo messaging at the bottom of the product list
        cancelledBottomPromo.setVisibility(VISIBLE);
        // The end date is formatted with the full month name before it goes into the promo text.
        cancelledBottomPromoText.setText(String.format(
            getResources().getString(R.string.store_cancelled_promo_text),
                DateUtil.dateFormat_MMMM_d().format(subscription.getEndsAt())
        ));

        // The first promo button opens the refuel store and the second keeps the subscription;
        // initDowngrade repurposes the first and hides the second.
        cancelledBottomPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().startRefuelStore();
            }
        });

        cancelledBottomPromoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().staySubscription();
            }
        });
    }

    /**
     * Fills the same header and bottom promo for a scheduled downgrade. Unlike initCancelled it
     * does not change the view state, and its promo text needs a planned change and a next billing
     * day on the subscription.
     */
    public void initDowngrade(final Subscription subscription) {
        subscriptionDescription = (TextView) findViewById(R.id.subscription_description);
        subscriptionLevel = (TextView) findViewById(R.id.subscription_level);

        subscriptionDescription.setText(getResources().getText(R.string.store_pulse_cancelled_description));
        subscriptionLevel.setText(subscription.getPlan().getName());
        storeTitle.setText(getResources().getText(R.string.subscription));

        cancelledBottomPromo.setVisibility(VISIBLE);
        cancelledBottomPromoText.setText(String.format(
                getResources().getString(R.string.store_downgrade_promo_text),
                subscription.getPlannedChange().getNewPlan().getName(),
                DateUtil.dateFormat_MMMM_d().format(subscription.getNextBillingDay()))
        );
        // The first button keeps the current plan by cancelling the downgrade, and the second
        // button is hidden.
        cancelledBottomPromoButton.setText("Stay on " + subscription.getPlan().getName());
        cancelledBottomPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().cancelDowngrade();
            }
        });

        cancelledBottomPromoButton2.setVisibility(View.GONE);
    }

    /**
     * Hides the balance, shows the pending notice, and keeps the promo container visible while
     * hiding all three of its children; the content state is set last, after the header texts are
     * filled.
     */
    public void initPending(final Subscription subscription) {
        currentBalance.setVisibility(View.GONE);
        currentBalanceText.setVisibility(View.GONE);

        subscriptionDescription = (TextView) findViewById(R.id.subscription_description);
        subscriptionLevel = (TextView) findViewById(R.id.subscription_level);

        subscriptionDescription.setText(getResources().getText(R.string.store_pulse_cancelled_description));
        subscriptionLevel.setText(subscription.getPlan().getName());


        // pending_text is looked up only here, where it is made visible.
        View pendingText = findViewById(R.id.pending_text);
        pendingText.setVisibility(VISIBLE);

        storeTitle.setText(getResources().getText(R.string.subscription));

        cancelledBottomPromo.setVisibility(VISIBLE);
        cancelledBottomPromoText.setVisibility(View.GONE);
        cancelledBottomPromoButton2.setVisibility(View.GONE);
        cancelledBottomPromoButton.setVisibility(View.GONE);

        setViewState(CONTENT);
    }

    /**
     * Inflates the completion stub and underlines the new balance text. A ViewStub leaves the
     * hierarchy when inflated, so a second call would not find it, and this must run at most once
     * per view.
     */
    private void initCompletionView() {
        ViewStub completionViewStub = (ViewStub) findViewById(R.id.completion_view_stub_please);
        completionViewStub.inflate();

        completionView = (RelativeLayout) findViewById(R.id.completion_view_inflated);

        newBalance = (TextView) findViewById(R.id.new_balance);
        newBalance.setPaintFlags(newBalance.getPaintFlags()  | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * The same one-time rule applies: inflating removes the stub, so only one completion animation
     * may finish on this view. The completion button is wired to dismiss the store through the
     * presenter.
     */
    private void initDowngradeCompletionView() {
        ViewStub downgradeCompletionViewStub = (ViewStub) findViewById(R.id.completion_view_stub_2);
        downgradeCompletionViewStub.inflate();

        downgradeCompletionView = (RelativeLayout) findViewById(R.id.completion_view_inflated_downgrade);

        completionTitle = (TextView) findViewById(R.id.downgrade_completion_title);
        completionSubtitle = (TextView) findViewById(R.id.downgrade_completion_subtitle);
        completionButton = (TextView) findViewById(R.id.downgrade_completion_button);

        completionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().dismiss();
            }
        });
    }

    //Enter purchase state from selecting product
    public void enterPurchase() {
        // The purchase button slides down by the container's height, the dark overlay fades in,
        // then the progress bar slides into place, one after another at 125 ms each from the
        // setDuration below.
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(
                ViewAnimatorUtil.getTransYToHeightAnimator(purchaseButton, purchaseContainer.getHeight()),
                ViewAnimatorUtil.getToVisibleAnimator(darkenView),
                ViewAnimatorUtil.getTransYToZeroAnimator(orderProgress));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Scrolling is locked and the container's click is removed at the start so the
                // purchase can't be triggered again mid-order; the completion and error paths
                // unlock scrolling again.
                setScrollLock(true);
                purchaseContainer.setOnClickListener(null);
                darkenView.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The button is set to GONE only after it has slid out of sight.
                purchaseButton.setVisibility(GONE);
            }
        });
        set.setDuration(125);
        set.start();
    }


    //Enter complete state from being in purchase state
    public void showCompletion(final long amount, final String level, final Date nextBillingDate) {
        // Slides the progress bar away, then grows the purchase container from its measured height
        // to this view's full height over 300 ms, and fills in the completion texts once it is
        // full.
        AnimatorSet set = new AnimatorSet();

        Animator progressAnimation = ViewAnimatorUtil.getTransYToHeightAnimator(orderProgress, purchaseContainer.getHeight());

        // The container's height is driven frame by frame through its layout params, so it lays
        // out again at each step as it grows.
        final ValueAnimator anim = ValueAnimator.ofInt(purchaseContainer.getMeasuredHeight(), getHeight());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = purchaseContainer.getLayoutParams();
                layoutParams.height = val;
                purchaseContainer.setLayoutParams(layoutParams);
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The background switches to the orange card as the growth begins.
                purchaseContainer.setBackground(getResources().getDrawable(R.drawable.orange_card_background));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The completion text views exist only after this inflation, so it must come
                // before the setText calls below.
                initDowngradeCompletionView();

                // A null level means a refuel, which gets the refuel title and a subtitle with the
                // formatted amount; a level means a plan change, which puts its name in the title
                // and adds the next billing date to the subtitle only when one is given.
                if(level != null) {
                    completionTitle.setText(String.format(getResources().
                            getString(R.string.store_upgrade_completion_title), level));
                    if(nextBillingDate != null) {
                        completionSubtitle.setText(String.format(getResources().
                                        getString(R.string.store_upgrade_completion_subtitle_date),
                                BalanceFormatter.formatBalance(amount),
                                DateUtil.dateFormat_MMMM_d().format(nextBillingDate)));
                    } else {
                        completionSubtitle.setText(String.format(getResources().
                                        getString(R.string.store_upgrade_completion_subtitle),
                                BalanceFormatter.formatBalance(amount)));
                    }
                } else {
                    completionTitle.setText(getResources().
                            getString(R.string.store_refuel_completion_title));
                    completionSubtitle.setText(String.format(getResources().
                                    getString(R.string.store_refuel_completion_subtitle),
                            BalanceFormatter.formatBalance(amount)));
                }

                // Releases the scroll lock taken in enterPurchase.
                setScrollLock(false);
            }
        });
        anim.setDuration(300);

        set.playSequentially(progressAnimation, anim);
        set.start();
    }

    /**
     * Same grow-and-fill sequence as showCompletion, with downgrade wording: the level always goes
     * into the title, and dataLeft, plus the optional next billing date, goes into the subtitle.
     */
    public void showDowngradeCompletion(String level, long dataLeft, Date nextBillingDate) {
        AnimatorSet set = new AnimatorSet();

        Animator progressAnimation = ViewAnimatorUtil.getTransYToHeightAnimator(orderProgress, purchaseContainer.getHeight());

        final ValueAnimator anim = ValueAnimator.ofInt(purchaseContainer.getMeasuredHeight(), getHeight());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = purchaseContainer.getLayoutParams();
                layoutParams.height = val;
                purchaseContainer.setLayoutParams(layoutParams);
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                purchaseContainer.setBackground(getResources().getDrawable(R.drawable.orange_card_background));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                initDowngradeCompletionView();

                completionTitle.setText(String.format(getResources().
                        getString(R.string.store_downgrade_completion_title), level));

                // The subtitle carries a date only when a next billing date is passed.
                if(nextBillingDate != null) {
                    completionSubtitle.setText(String.format(getResources().
                                    getString(R.string.store_downgrade_completion_subtitle_date),
                            BalanceFormatter.formatBalance(dataLeft),
                            DateUtil.dateFormat_MMMM_d().format(nextBillingDate)));
                } else {
                    completionSubtitle.setText(String.format(getResources().
                                    getString(R.string.store_downgrade_completion_subtitle),
                            BalanceFormatter.formatBalance(dataLeft)));
                }

                // Unlocks scrolling, as showCompletion does.
                setScrollLock(false);
            }
        });
        anim.setDuration(300);

        set.playSequentially(progressAnimation, anim);
        set.start();
    }

    public void errorDismiss() {
        // Plays the return-from-error animation, which brings the button and purchase container
        // back after showErrorAnimation has hidden them.
        getReturnFromErrorAnimation().start();
    }

    /**
     * Hides the purchase container over 500 ms with acceleration, and the shared hide listener
     * clears its click at the end. The set is returned unstarted so callers can add listeners.
     */
    public AnimatorSet getShowErrorAnimation() {
        AnimatorSet set = new AnimatorSet();

        set.playTogether(ViewAnimatorUtil.getHideViewAnimator(purchaseContainer, purchaseContainer.getHeight()));
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(hidePurchaseContainerListener);
        set.setDuration(500);
        return set;
    }

    /**
     * Plays together: the progress bar sliding out followed by the button sliding back, the
     * overlay going away, and the container being shown. The shared show listener raises the
     * container at the start and restores the purchase click at the end; the set is returned
     * unstarted.
     */
    public AnimatorSet getReturnFromErrorAnimation() {
        AnimatorSet set = new AnimatorSet();

        AnimatorSet midSet = new AnimatorSet();
        midSet.playSequentially(ViewAnimatorUtil.getTransYToHeightAnimator(orderProgress, purchaseContainer.getHeight()).setDuration(250),
                ViewAnimatorUtil.getTransYToZeroAnimator(purchaseButton).setDuration(250));

        set.playTogether(midSet, ViewAnimatorUtil.getToGoneAnimator(darkenView), ViewAnimatorUtil.getShowViewAnimator(purchaseContainer));
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Removes any click listener on the overlay before it fades out.
                darkenView.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        set.addListener(showPurchaseContainerListener);
        set.setDuration(500);
        return set;
    }

    /**
     * Used as the list's collapse animation: the first two sets play together, then the bouncing
     * container reveal and the receipt's select animation follow.
     */
    public AnimatorSet getProductSelectAnimation() {
        AnimatorSet firstSet = new AnimatorSet();
        AnimatorSet secondSet = new AnimatorSet();

        // This bringToFront, and the one on the container below, take effect when the animation is
        // built, not when it plays.
        storeTitle.bringToFront();

        AnimatorSet set = new AnimatorSet();
        AnimatorSet purchaseAnimator = ViewAnimatorUtil.getShowViewAnimator(purchaseContainer);
        purchaseAnimator.setInterpolator(new BounceInterpolator());
        set.setInterpolator(new DecelerateInterpolator(2.0f));
        set.play(firstSet).
                with(secondSet).
                before(purchaseAnimator).
                before(receiptView.getProductSelectAnimation());
        // When it ends, the container becomes clickable for purchase.
        set.addListener(showPurchaseContainerListener);
        purchaseContainer.bringToFront();
        return set;
    }

    /**
     * Used as the list's expand animation: hides the container while the receipt's return
     * animation plays, over 200 ms with acceleration, and the hide listener clears the container's
     * click at the end.
     */
    public AnimatorSet getProductReturnAnimation() {
        AnimatorSet set = new AnimatorSet();
        AnimatorSet firstSet = new AnimatorSet();
        AnimatorSet secondSet = new AnimatorSet();
        set.playTogether(firstSet, secondSet,
                ViewAnimatorUtil.getHideViewAnimator(purchaseContainer, purchaseContainer.getHeight()),
                receiptView.getProductReturnAnimation().setDuration(100));
        set.setDuration(200);
        set.setInterpolator(new AccelerateInterpolator(2.0f));
        set.addListener(hidePurchaseContainerListener);
        return set;
    }

    /**
     * Hides the purchase container, removing the overlay at the start and releasing the scroll
     * lock from enterPurchase at the end.
     */
    public void showErrorAnimation() {
        AnimatorSet set = getShowErrorAnimation();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                darkenView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setScrollLock(false);
            }
        });
        set.start();
    }

    /**
     * Shows the balance under the subscription title and posts a ForceUserEvent through the
     * CurrentUserNotifier singleton.
     */
    public void setSubscription() {
        storeTitle.setText(getResources().getString(R.string.subscription));
        currentBalanceText.setVisibility(View.VISIBLE);
        currentBalance.setVisibility(View.VISIBLE);


        CurrentUserNotifier.getInstance().post(new ForceUserEvent());
    }

    /**
     * Shows the subscription title and inflates the never-stop store view if it isn't there yet.
     */
    public void setCancelled() {
        storeTitle.setText(getResources().getString(R.string.subscription));
        // The neverstop_store id exists only after inflation, so this check keeps the stub from
        // being inflated twice.
        if (findViewById(R.id.neverstop_store) == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.neverstop_store_stub);
            stub.inflate();
        }
    }

    /**
     * Both parts are null-checked, so this works whether or not the neverstop_store view was
     * inflated.
     */
    public void hideCancelled() {
        if (findViewById(R.id.neverstop_store) != null) {
            findViewById(R.id.neverstop_store).setVisibility(View.GONE);
        }

        if (cancelledBottomPromo != null) {
            cancelledBottomPromo.setVisibility(View.GONE);
        }
    }

    public void hideBottomPromo() {

    }

    public void hideAllPulse() {
    }

    public void hideStoreBalance() {
        // Hides the balance number and its label together.
        currentBalance.setVisibility(View.GONE);
        currentBalanceText.setVisibility(View.GONE);
    }

    /**
     * Does the same as setSubscription but leaves the title unchanged.
     */
    public void setRefuel() {

        currentBalanceText.setVisibility(View.VISIBLE);
        currentBalance.setVisibility(View.VISIBLE);

        CurrentUserNotifier.getInstance().post(new ForceUserEvent());
    }

    /**
     * Replaces the product list with the no-payment container and turns the purchase container
     * into a payment setup button.
     */
    public void setPaymentInfoNull() {
        // INVISIBLE hides the list but keeps its layout space.
        productContainer.setVisibility(View.INVISIBLE);
        noPaymentContainer.setVisibility(VISIBLE);
        // Resetting the translation puts the container back in place even if a hide animation
        // moved it away.
        purchaseContainer.setTranslationY(0);
        purchaseContainer.setVisibility(View.VISIBLE);
        purchaseButton.setText(getResources().getString(R.string.store_setup_payment));

        // This click listener lasts until showPurchaseContainerListener replaces it or
        // hidePurchaseContainerListener clears it.
        purchaseContainer.setOnClickListener(view -> getPresenter().updatePayment());
    }

    /**
     * Installed on the purchase container by showPurchaseContainerListener when a show animation
     * ends.
     */
    private View.OnClickListener purchaseSelected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPresenter().purchaseSelected();
        }
    };


    /**
     * Shared by the product-select and error-return animations.
     */
    public AnimatorListenerAdapter showPurchaseContainerListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            purchaseContainer.bringToFront();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            purchaseContainer.setOnClickListener(purchaseSelected);
        }
    };

    /**
     * Shared by the error and product-return animations; clearing the click at the end stops taps
     * on a container that has been hidden.
     */
    public AnimatorListenerAdapter hidePurchaseContainerListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            purchaseContainer.setOnClickListener(null);
        }

    };

    private OnClickListener refuelPromoOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getPresenter().cancelSubscription();
        }
    };

}
