/*
 * Inflates a fixed layout into this frame and configures it once from XML attributes: header and
 * details text, an orange or green pair of side backgrounds, and one of three white icons picked
 * by an integer attribute. All setup runs in init from the three-argument constructor, which the
 * shorter constructors chain to, so every instance ends up clickable with its children looked up
 * by id.
 */
package com.brameno.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameno.android.R;

public class StoreSelectionView extends FrameLayout {

    TextView headerText;

    TextView detailsText;

    ImageView storeImage;

    View leftSide;

    View rightSide;

    public StoreSelectionView(Context context) {
        this(context, null);
    }

    public StoreSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Constants are declared in the order the integer attribute indexes them; init selects by
     * position in values(), so reordering them changes which icon an attribute value maps to, and
     * the value field plays no part in that lookup.
     */
    private enum StoreType {
        REFUEL(0),
        PULSE(1),
        PREMIUM(2);

        private int value;
        StoreType(int index) {
            this.value = index;
        }
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.store_selection, this);

        leftSide = findViewById(R.id.left_rect);
        rightSide = findViewById(R.id.right_rect);
        headerText = (TextView) findViewById(R.id.store_selection_header);
        detailsText = (TextView) findViewById(R.id.store_selection_details);
        storeImage = (ImageView) findViewById(R.id.store_image);

        // Attributes are read with no default style; the array must be recycled, which the finally
        // block does even if the type lookup below throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.StoreSelectionView, 0, 0);
        String header;
        String details;
        boolean green;

        StoreType type;

        // Styleable indices: 0 = type, 1 = header, 2 = details, 3 = green
        try {
            header = a.getString(1);
            details = a.getString(2);
            green = a.getBoolean(3, false);
            int typeInt = a.getInt(0, 0);
            // A missing type attribute gives 0, so REFUEL; a value of 3 or more throws
            // ArrayIndexOutOfBoundsException out of the constructor.
            type = StoreType.values()[typeInt];
        } finally {
            a.recycle();
        }

        headerText.setText(header);
        detailsText.setText(details);

        // Without the green attribute the default false selects the orange backgrounds.
        if(green) {
            leftSide.setBackground(getResources().getDrawable(R.drawable.store_select_green_left_rect));
            rightSide.setBackground(getResources().getDrawable(R.drawable.store_select_green_right_rect));
        } else {
            leftSide.setBackground(getResources().getDrawable(R.drawable.store_select_orange_left_rect));
            rightSide.setBackground(getResources().getDrawable(R.drawable.store_select_orange_right_rect));
        }

        switch(type) {
            case REFUEL:
                storeImage.setImageResource(R.drawable.icon_refuel_white);
                break;
            case PREMIUM:
                storeImage.setImageResource(R.drawable.icon_premium_white_large);
                break;
            case PULSE:
                storeImage.setImageResource(R.drawable.icon_pulse_white);
                break;
        }
        setClickable(true);
    }
}
