/*
 * Shows one product row: name, an extra line, a struck-through extra line, a price and a checkbox
 * image, filled from XML attributes or from a Product. init inflates the layout and applies text,
 * colour scheme, checkbox visibility and greying in that order, since each later step overrides
 * colours set by an earlier one. animatorToSelected and animatorToUnselected build colour
 * animations between the orange and white schemes that setProductLight also uses. textColor and
 * translationY go through Icepick's companion class when the view state is saved and restored.
 */
package com.brameno.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brameno.android.R;
import com.brameno.android.api.models.Product;
import com.brameno.android.enums.ProductType;
import com.brameno.android.ui.widget.textviews.KarmaTextView;

import icepick.Icepick;
import icepick.Icicle;

import java.text.DecimalFormat;

public class ProductInfoView extends RelativeLayout {

    private static final String TAG =  ProductInfoView.class.getSimpleName();

    /**
     * Holds the last value passed to setTranslationY(int).
     */
    @Icicle
    float translationY;

    /**
     * Holds the last colour passed to setTextColor, including each animation frame.
     */
    @Icicle
    int textColor;

    KarmaTextView productName;
    KarmaTextView productExtra;
    KarmaTextView productExtraCrossed;
    KarmaTextView productPrice;
    ImageView checkBox;

    /**
     * Records the position given to setProduct.
     */
    int index;

    /**
     * The shorter constructors chain here with defStyleAttr 0, so init runs once per instance.
     */
    public ProductInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ProductInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductInfoView(Context context) {
        this(context, null);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Icepick wraps the parent's state in a Bundle together with the @Icicle fields.
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Reads the two @Icicle fields back and hands the parent its own state.
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
    }

    private void init(AttributeSet attrs) {

        inflate(getContext(), R.layout.product_info, this);

        // Makes the row take touches, so its state-list backgrounds can show the pressed state.
        setClickable(true);

        // The view has no parent yet while constructing, so getRootView() is this view and the
        // lookups search the inflated children.
        productName = (KarmaTextView) getRootView().findViewById(R.id.product_name_text);
        productExtra = (KarmaTextView) getRootView().findViewById(R.id.product_extra_text);
        productExtraCrossed = (KarmaTextView) getRootView().findViewById(R.id.product_extra_crossed_text);
        productPrice = (KarmaTextView) getRootView().findViewById(R.id.product_price_text);
        checkBox = (ImageView) getRootView().findViewById(R.id.product_checkbox);

        productName.setSaveEnabled(true);
        productExtra.setSaveEnabled(true);
        productExtraCrossed.setSaveEnabled(true);
        productPrice.setSaveEnabled(true);

        // Styleable indices: 1 name, 2 extra, 3 extra crossed, 4 price, 5 light, 6 greyed, 7 radio button
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ProductInfoView ,0, 0);

        try {

            // A missing string is null, and setText(null) shows empty text.
            String pName = typedArray.getString(1);
            String pExtra = typedArray.getString(2);
            String pExtraCross = typedArray.getString(3);
            String pPrice = typedArray.getString(4);

            productName.setText(pName);
            productExtra.setText(pExtra);
            // Goes through the setter so the strike-through flag and alpha apply from the start.
            setProductExtraCrossedText(pExtraCross);
            productPrice.setText(pPrice);

            boolean light = typedArray.getBoolean(5, false);
            boolean greyed = typedArray.getBoolean(6, false);
            // The checkbox shows by default.
            boolean radioButton = typedArray.getBoolean(7, true);

            // Must run before setRadioButton, which copies the price colour set here into the
            // name. With light=true and radio=false, the name ends black and the other texts
            // orange; greyed then overrides all four texts.
            setProductLight(light);
            setRadioButton(radioButton);

            if (greyed) {
                setGreyed();
            }

        } finally {
            typedArray.recycle();
        }

    }

    /**
     * Switches between two schemes: orange text on the white state list with the checkbox
     * selected, or white text on the orange state list.
     */
    public void setProductLight(boolean isLight) {
        if (isLight) {
            setTextColor(getResources().getColor(R.color.karma_orange));
            setBackground(getResources().getDrawable(R.drawable.switch_press_white));
            checkBox.setSelected(true);
        } else {
            setTextColor(getResources().getColor(R.color.white));
            setBackground(getResources().getDrawable(R.drawable.switch_press_orange));
            checkBox.setSelected(false);
        }
    }

    /**
     * When shown, the name takes the price text's default colour, so it must be called after that
     * colour is set.
     */
    public void setRadioButton(boolean radio) {
        if (!radio) {
            checkBox.setVisibility(View.GONE);
            productName.setTextColor(getResources().getColor(R.color.karma_black));
        } else {
            checkBox.setVisibility(View.VISIBLE);
            productName.setTextColor(productPrice.getTextColors().getDefaultColor());
        }
    }

    /**
     * Changes only the text colours; the background and checkbox keep their state.
     */
    public void setGreyed() {
        setTextColor(getResources().getColor(R.color.karma_smoke));
    }

    /**
     * The two extra lines are reset to 55% alpha each time, and the name and price stay opaque.
     */
    public void setTextColor(int color) {
        textColor = color;
        productExtra.setTextColor(color);
        productExtra.setAlpha(.55f);
        productExtraCrossed.setTextColor(color);
        productExtraCrossed.setAlpha(.55f);
        productName.setTextColor(color);
        productPrice.setTextColor(color);
    }

    /**
     * A null product leaves the view unchanged. "#.##" drops trailing zeros, so 10.0 prints "$10"
     * and 9.5 prints "$9.5". A plan takes over the name and adds "/mo" to its monthly price.
     */
    public void setProduct(Product product, int i, boolean shouldAdvertiseSavings) {
        if (product != null ) {

            index = i;

            Log.i(TAG, "Set product " + this + " i " + i);

            DecimalFormat df = new DecimalFormat("#.##");

            if (product.getType() != null) {
                // The checkmark icon is only ever set here, never put back, so a reused row keeps
                // it.
                if (product.getType() == ProductType.CURRENT) {
                    checkBox.setImageDrawable(getResources().getDrawable(R.drawable.checkmark_sm_white));
                }
            }

            if (product.getPlan() == null) {
                setProductNameText(product.getName());
                setProductPriceText("$" + df.format(product.getPrice()));
            } else {
                setProductNameText(product.getPlan().getName());
                setProductPriceText("$" + df.format(product.getPlan().getMonthlyPrice()) + "/mo");
            }

            // With 5 gigs at price 35, the regular price is 70, savings 70 - 35 = 35, and the
            // percentage 35 * 100 / 70 = 50. The savings cast drops any fraction. When the
            // condition fails, both extra lines keep their earlier text.
            if (product.getIncreaseInGigs() > 1 && shouldAdvertiseSavings) {
                int savings = (int) ((product.getIncreaseInGigs() * 14) - product.getPrice());
                String regularPrice = "$" + String.valueOf((product.getIncreaseInGigs() * 14));
                String percentageAsString =  String.valueOf((savings * 100) / (product.getIncreaseInGigs() * 14)) + "% savings";
                setProductExtraText(percentageAsString);
                setProductExtraCrossedText(regularPrice);
            }

        }
    }

    public void setProductNameText(String text) {
        productName.setText(text);
    }

    public void setProductExtraText(String text) {
        productExtra.setText(text);
        productExtra.setAlpha(.55f);
    }

    public void setProductExtraCrossedText(String text) {
        productExtraCrossed.setText(text);
        productExtraCrossed.setPaintFlags(productExtraCrossed.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productExtraCrossed.setAlpha(.55f);
    }

    public void setProductPriceText(String text) {
        productPrice.setText(text);
    }

    /**
     * This int overload sits beside View's float setTranslationY, so only calls with an int
     * argument update the saved field.
     */
    public void setTranslationY(int y) {
        super.setTranslationY(y);
        translationY = y;
    }

    /**
     * Reads the name's current colour, not the textColor field, so after setRadioButton(false) it
     * returns that name colour.
     */
    public int getTextColor() {
        return productName.getCurrentTextColor();
    }

    /**
     * The returned set must still be started by the caller. The background has to be a
     * StateListDrawable whose current layer is a ColorDrawable, or the cast throws while the set
     * is built. Update frames replace the background with plain colours, so this should not be
     * called again mid-animation.
     */
    public AnimatorSet animatorToSelected() {

        Integer colorFrom = getResources().getColor(R.color.karma_orange);
        Integer colorTo = getResources().getColor(R.color.white);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), ((ColorDrawable)((StateListDrawable) getBackground()).getCurrent()).getColor(), colorTo);
        ValueAnimator textAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getTextColor(), colorFrom);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        textAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setTextColor((Integer) animator.getAnimatedValue());
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(colorAnimation, textAnimation);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Marks the row selected at the first frame, not once the animation ends.
                setSelected(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores the white state list once the plain-colour frames finish.
                setBackground(getResources().getDrawable(R.drawable.switch_press_white));
            }
        });

        return animatorSet;
    }

    /**
     * Mirrors animatorToSelected: the background moves toward orange and the text toward white,
     * with the same cast requirements on the current background.
     */
    public AnimatorSet animatorToUnselected() {
        Integer colorFrom = getResources().getColor(R.color.karma_orange);
        Integer colorTo = getResources().getColor(R.color.white);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), ((ColorDrawable)((StateListDrawable) getBackground()).getCurrent()).getColor(), colorFrom);
        ValueAnimator textAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getTextColor(), colorTo);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        textAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setTextColor((Integer) animator.getAnimatedValue());
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(colorAnimation, textAnimation);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The orange state list comes back first, and the row is unselected only after the
                // animation has finished.
                setBackground(getResources().getDrawable(R.drawable.switch_press_orange));
                setSelected(false);
            }
        });

        return animatorSet;
    }



}
