/*
 * Builds a receipt panel from an inflated layout. Purchased items are stacked as rows under the
 * explanation text, with the divider kept below the newest row, and the total and payment method
 * go into fixed views from the layout. Rows are chained by generated view ids kept in viewList,
 * which clearItemViews uses to remove them. Two animators grow the panel's layout height from zero
 * to its measured height and shrink it back to zero, hiding it at the end, and onDraw fills a
 * zigzag edge along the bottom.
 */
package com.brameno.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.enums.PaymentType;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReceiptView extends RelativeLayout {
    private final static String TAG = ReceiptView.class.getSimpleName();

    protected View paymentInfo;
    protected ImageView paymentInfoImage;
    protected TextView paymentInfoText;
    protected TextView totalPrice;
    protected View divider;
    protected TextView receiptExplanation;


    public ReceiptView(Context context) {
        this(context, null);
    }

    public ReceiptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReceiptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Inflating with this view as the parent makes the layout's views direct children, so the
     * lookups below find them; the other methods rely on these fields being set here.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.receipt_dropdown, this);
        setBackgroundColor(getResources().getColor(R.color.karma_blue));

        divider = findViewById(R.id.divider);
        totalPrice = (TextView) findViewById(R.id.total_number);
        paymentInfoImage = (ImageView) findViewById(R.id.payment_info_image);
        paymentInfoText = (TextView) findViewById(R.id.payment_info_text);
        paymentInfo = findViewById(R.id.payment_info);
        receiptExplanation = (TextView) findViewById(R.id.receipt_explanation);
    }


    /*
    * Add a view representing a product that was purchased
    * */
    ArrayList<Integer> viewList = new ArrayList<Integer>();
    /**
     * Rows are chained: the first goes below receipt_explanation, each later one below the last id
     * in viewList, and the divider is moved below the new row. After adding rows a and b the order
     * is explanation, a, b, divider. Prices get two decimals, so 3.5 shows as "$3.50".
     */
    public View addItemView(String itemName, double itemPrice) {
        View newItemView = inflate(getContext(), R.layout.generic_receipt_item_view, null);
        DecimalFormat df = new DecimalFormat("0.00");
        TextView item = (TextView) newItemView.findViewById(R.id.item_text);
        item.setText(itemName);
        TextView price = (TextView) newItemView.findViewById(R.id.price_text);
        price.setText("$" + df.format(itemPrice));

        //View.generateViewId only exists in API 17 and above
        int newID;
        // Below API 17 the id comes from ProductListView's counter, which counts up from 1 and
        // wraps before reaching the high byte.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newID = ProductListView.generateViewId();
        } else {
            newID = View.generateViewId();
        }
        newItemView.setId(newID);
        if(viewList.size() == 0) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(BELOW, R.id.receipt_explanation);
            newItemView.setLayoutParams(layoutParams);

        } else {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(BELOW, viewList.get(viewList.size() - 1));
            newItemView.setLayoutParams(layoutParams);
        }

        // The divider's params are edited and reapplied to request a new layout; addRule with
        // BELOW replaces the earlier anchor instead of adding a second one.
        LayoutParams dividerParams = (LayoutParams) divider.getLayoutParams();
        dividerParams.addRule(BELOW, newID);
        divider.setLayoutParams(dividerParams);

        viewList.add(newID);
        addView(newItemView);

        return newItemView;
    }

    /**
     * Same format as item prices, so 12 shows as "$12.00".
     */
    public void setTotalPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        totalPrice.setText("$"+df.format(price));
    }


    /**
     * After the recorded rows are removed and viewList is emptied, the divider is anchored under
     * receipt_explanation again, so the next addItemView starts a new chain there.
     */
    public void clearItemViews() {
        for (int i : viewList) {
            removeView(findViewById(i));
        }
        viewList.clear();
        LayoutParams dividerParams = (LayoutParams) divider.getLayoutParams();
        dividerParams.addRule(BELOW, R.id.receipt_explanation);
        divider.setLayoutParams(dividerParams);
    }

    public void setPaymentInfo(PaymentOption partialPaymentOption) {
        // PayPal gets a fixed label and icon; any other type is treated as a card, with an icon
        // chosen by card type, a generic icon for types not listed, and the partial card number as
        // text.
        if(partialPaymentOption.getType()==PaymentType.paypal){
            paymentInfoText.setText(getResources().getString(R.string.paypal));
            paymentInfoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_card_paypal_white));
            paymentInfoImage.setVisibility(View.VISIBLE);
        } else {
            switch (partialPaymentOption.getCardType()){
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
                    break;
            }
            paymentInfoText.setText(partialPaymentOption.getPartialNumber());
            paymentInfoImage.setVisibility(View.VISIBLE);
        }
    }

    public Animator getProductSelectAnimation() {
        // Unspecified specs let the panel report its full natural height whatever its current
        // params are; this end value is read once when the animator is built.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);

        final int targetHeight = getMeasuredHeight();
        Log.i(TAG, "Measured Height: "+targetHeight);

        ValueAnimator anim = ValueAnimator.ofInt(0,
                targetHeight);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Becoming visible on start undoes the GONE set by getProductReturnAnimation, so
                // the panel shows while it grows from zero.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fixed pixel height is swapped for WRAP_CONTENT at the end, so later content
                // changes resize the panel.
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                setLayoutParams(layoutParams);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated value into the current params and reapplies them,
                // which lays the panel out at that height.
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = val;
                setLayoutParams(layoutParams);
            }
        });
        return anim;
    }

    public void setReceiptExplanationText(String genericReceiptExplanation){
        // Null hides the explanation with GONE so it takes no space.
        if(genericReceiptExplanation==null) {
            receiptExplanation.setVisibility(GONE);
        } else {
            receiptExplanation.setText(genericReceiptExplanation);
            receiptExplanation.setVisibility(VISIBLE);
        }
    }

    public void setPaymentViewOnClickListener(OnClickListener onClickListener) {
        paymentInfo.setOnClickListener(onClickListener);
    }

    public Animator getProductReturnAnimation() {
        // Shrinks from the current laid-out height, then sets GONE at the end.
        ValueAnimator anim = ValueAnimator.ofInt(getHeight(),
                0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.GONE);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = val;
                setLayoutParams(layoutParams);
            }
        });
        return anim;
    }

    Paint paint = new Paint();
    Path path = new Path();
    private float px;
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.karma_smoke));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        float width = getWidth();
        float height = getHeight();

        path.reset();
        path.moveTo(0, getHeight());
        // Each tooth is 2*px wide and px tall, with px being 5.5 dp in pixels; at density 2, px is
        // 11, giving teeth 22 wide and 11 tall.
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()) * 5.5f;
        Log.d(TAG, "PIxels "+px);

        //Zigzag edge along the bottom
        for (int i=0; i<width; i+=(int)(px*2)) {
            // Each step rises to a tip at height - px halfway across, then returns to the bottom
            // edge. The int casts truncate: at density 1.5, px is 8.25, so teeth are 16 wide with
            // tips 8 up. The last tooth may run past the right edge.
            path.lineTo((int)px+i, height-(int)px);
            path.lineTo((int)(px*2) + i, height);
        }

        // Closing runs back along the bottom to the start corner, so only the teeth are filled.
        path.close();
        canvas.drawPath(path, paint);
         super.onDraw(canvas);

    }

}
