package com.brameno.android.ui.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brameno.android.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ArrayAdapter whose selected item is shown in a KarmaTextView (layout karma_spinner_item).
 * The drop-down rows use whatever setDropDownViewResource names.
 */
public class KarmaSpinnerAdapter extends ArrayAdapter<CharSequence> {

    public KarmaSpinnerAdapter(Context context, CharSequence[] items) {
        // A mutable copy, as ArrayAdapter.createFromResource keeps.
        super(context, R.layout.karma_spinner_item, new ArrayList<>(Arrays.asList(items)));
    }

    /**
     * Same as ArrayAdapter.createFromResource, but in the Karma font.
     */
    public static KarmaSpinnerAdapter createFromResource(Context context, int textArrayResId) {
        return new KarmaSpinnerAdapter(context, context.getResources().getTextArray(textArrayResId));
    }
}
