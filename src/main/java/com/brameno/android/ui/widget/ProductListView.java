package com.brameno.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameno.android.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stacks header and product rows vertically, each anchored BELOW the previous one by id. Selecting
 * a product slides the rows up so only it remains in view; tapping it again slides everything
 * back.
 */
public class ProductListView extends RelativeLayout {

    public ProductListView(Context context) {
        super(context, null);
    }

    public ProductListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ProductListView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    ArrayList<Integer> viewList = new ArrayList<Integer>();
    AnimatorSet onCollapseAnimationSet;
    AnimatorSet onExpandAnimationSet;

    OnCollapseListener collapseListener;
    OnExpandListener expandListener;

    public static interface OnCollapseListener {
        /*
        * @params index of the product that was just selected
        * @return true if it is okay to collapse, false if the collapse shouldn't happen
        * */
        public boolean onCollapse(int index);
    }

    public static interface OnExpandListener {
        public void onExpand();
    }

    /*
    * Set a listener that will be notified before a collapse
    * Return true from onCollapseListener if the collapse should be allowed, or false if we shouldn't allow it
    * */
    public void setOnCollapseListener(OnCollapseListener listener) {
        collapseListener = listener;
    }

    /*
     * Set a listener that will be notified when an expand starts
     * Expanding occurs when a product is unselected
     * */
    public void setOnExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }


    /*
    * Add a header view to the list (not clickable)
    * */
    public View addHeaderView(String title, String subtitle) {
        View newHeaderView = inflate(getContext(), R.layout.generic_product_header_view, null);
        TextView headerTitle = (TextView) newHeaderView.findViewById(R.id.title);
        headerTitle.setText(title);
        TextView headerSubtitle = (TextView) newHeaderView.findViewById(R.id.subtitle);
        headerSubtitle.setText(subtitle);

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(viewList.size() > 0) {
            layoutParams.addRule(BELOW, viewList.get(viewList.size() - 1));
        }

        newHeaderView.setLayoutParams(layoutParams);

        //View.generateViewId only exists in API 17 and above
        int newID;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newID = generateViewId();
        } else {
            newID = View.generateViewId();
        }
        newHeaderView.setId(newID);


        viewList.add(newID);
        addView(newHeaderView);

        return newHeaderView;
    }

    //Implementation of the Android API call for backwards compatibility
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Counter shared by every caller in the process, including ReceiptView. The compare-and-set
     * retries if another thread moved it first. It returns the old value, so a counter at
     * 0x00ffffff hands out that id and stores 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public ProductInfoView addProductView() {
        ProductInfoView newProductView = new ProductInfoView(getContext());

        float dipPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)dipPixel);
        // Needs at least one view already in the list, usually a header. With an empty list,
        // get(-1) throws.
        layoutParams.addRule(BELOW, viewList.get(viewList.size() - 1));
        newProductView.setLayoutParams(layoutParams);

        //View.generateViewId only exists in API 17 and above
        int newID;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newID = generateViewId();
        } else {
            newID = View.generateViewId();
        }
        newProductView.setId(newID);

        viewList.add(newID);
        addView(newProductView);

        newProductView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collapse listener must be set before any product is clicked. Returning false
                // leaves the list untouched.
                if(collapseListener.onCollapse(((ProductInfoView)v).index)) {
                    collapse((ProductInfoView)v);
                }
            }
        });

        return newProductView;
    }

    /*
    * Set the animation to be run after the collapse animation
    * */
    public void setOnCollapseAnimation(AnimatorSet set) {
        this.onCollapseAnimationSet = set;
    }

    /*
     * Set the animation to be run before the expand animation
     * */
    public void setOnExpandAnimation(AnimatorSet set) {
        this.onExpandAnimationSet = set;
    }

    /*
    * Collapse all the products except for the one that is clickedView (change it's state to selected)
    * */
    public void collapse(final ProductInfoView clickedView) {
        // Holds the negative sum of the heights of every view so far, this one included. Heights
        // are read now, so the rows must already be laid out.
        int accumulatedHeight = 0;
        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = null;

        for(int i = 0; i < viewList.size(); i++) {
            int id = viewList.get(i);
            View current = findViewById(id);

            accumulatedHeight += -current.getHeight();
            // Each row moves up by its own height plus all rows above it, so its bottom lands on
            // the list's top edge. With a 40 px header and two 72 px products, the translations
            // are -40, -112 and -184.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(current, "translationY", 0, accumulatedHeight);

            if(!(current instanceof ProductInfoView)) {
                // Headers are drawn over sliding products. The selected row is raised after this,
                // so it stays on top of both.
                current.bringToFront();
            }

            //If we selected a product set up a different translation than just T = sum(product heights above us)
            //T = sum(product heights above us) + clickedView height
            if(clickedView == current) {
                objectAnimator = ObjectAnimator.ofFloat(current, "translationY", 0, accumulatedHeight + clickedView.getHeight());
                current.bringToFront();
            }

            if(i == 0) {
                builder = set.play(objectAnimator);
            } else {
                builder = builder.with(objectAnimator);
            }
        }

        // builder is null only when the list is empty. In that case the selected row's own
        // animator and the follow-up set are not added.
        if(builder != null) {
            //Animating to selected state
            builder = builder.with(clickedView.animatorToSelected());

            if(onCollapseAnimationSet != null) {
                // The caller's set plays after every translation has finished. The end listeners
                // below fire only once that set is done too.
                builder.before(onCollapseAnimationSet);
            }
        }

        //Mark the clicked product as selected before the animation runs
        clickedView.setSelected(true);
        clickedView.bringToFront();


        //Only the clicked product stays clickable, and clicking it expands the list
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for(int i = 0; i < viewList.size(); i++) {
                    int id = viewList.get(i);
                    View current = findViewById(id);
                    current.setOnClickListener(null);

                    if(clickedView == current) {
                        Log.i("ProductListView", "Called");
                        current.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                expand((ProductInfoView)v);
                                if(expandListener != null) {
                                    expandListener.onExpand();
                                }
                            }
                        });
                    }
                }
            }
        });

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // The selected row ignores taps while it animates. Listeners run in the order they were
        // added, so this one re-enables it after its expand handler is attached.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clickedView.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                clickedView.setClickable(false);

            }
        });
        set.start();
    }

    /*
    * Move all the products back to their starting positions (change view's state to NotSelected)
    * */
    public void expand(final ProductInfoView view) {
        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = null;

        //Work from the first views down to the later ones
        //Animate them to their starting positions
        for(int i = 0; i < viewList.size(); i++) {
            int id = viewList.get(i);
            View current = findViewById(id);

            // Animates from wherever each row currently sits, so an expand started during a
            // collapse still ends at 0.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(current, "translationY", current.getTranslationY(), 0);

            if(i == 0) {
                builder = set.play(objectAnimator);
            } else {
                builder = builder.with(objectAnimator);
            }
        }

        if(builder != null) {
            builder = builder.with(view.animatorToUnselected());
            if(onExpandAnimationSet != null) {
                // The caller's set plays first and the rows move back after it.
                builder.after(onExpandAnimationSet);
            }
        }

        // Once the whole set ends, each product row gets its collapse handler back. Header rows
        // get no handler.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for(int i = 0; i < viewList.size(); i++) {
                    int id = viewList.get(i);
                    View current = findViewById(id);
                    current.setOnClickListener(null);

                    if(current instanceof ProductInfoView) {
                        current.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(collapseListener.onCollapse(((ProductInfoView)v).index)) {
                                    collapse((ProductInfoView)v);
                                }
                            }
                        });
                    }
                }
            }
        });

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setClickable(false);
            }
        });
        set.start();
    }

}
