/*
 * Robolectric tests that put the app's widgets on a plain activity's FrameLayout, act on them, and
 * check the result. The actions are saving and restoring view state, tapping rows, swapping chart
 * adapters, applying fonts and drawing to a canvas. Each test gets its screen from screen(), which
 * starts an activity through Harness, and closeApp runs after every test. Timed work queued on the
 * main looper only runs when idle moves the looper's clock forward.
 */
package com.brameno.android.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.brameno.android.Harness;
import com.brameno.android.R;
import com.brameno.android.api.models.UsageEntry;
import com.brameno.android.ui.widget.bars.BarView;
import com.brameno.android.ui.widget.bars.UsageAdapter;
import com.brameno.android.ui.widget.textviews.KarmaEditText;
import com.brameno.android.ui.widget.textviews.KarmaTextViewHalfNHalf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The app's own widgets, built on a screen and driven as a user (or a recreated screen) would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @After
    public void closeApp() {
        Harness.closeAll();
    }

    @Test
    public void productRowGetsItsSavedStateBack() {
        FrameLayout screen = screen();
        ProductInfoView row = new ProductInfoView(screen.getContext());
        // saveHierarchyState stores a view's state under its id, so the recreated view must carry
        // the same id 7 to find it.
        row.setId(7);
        screen.addView(row);
        row.setTranslationY(40);
        row.setTextColor(Color.RED);
        SparseArray<Parcelable> state = new SparseArray<>();
        screen.saveHierarchyState(state);

        // The recreated row is never attached; restoreHierarchyState reads entry 7 of the saved
        // array straight into it.
        ProductInfoView recreated = new ProductInfoView(screen.getContext());
        recreated.setId(7);
        recreated.restoreHierarchyState(state);
        assertEquals(40f, recreated.translationY, 0f);
        assertEquals(Color.RED, recreated.textColor);
    }

    @Test
    public void selectedProductTappedAgainExpandsWithoutAnExpandListener() {
        FrameLayout screen = screen();
        ProductListView list = new ProductListView(screen.getContext());
        screen.addView(list);
        list.addHeaderView("Add Data", "A one-time purchase");
        ProductInfoView row = list.addProductView();
        // Only a collapse listener is set, so the second tap below runs with no expand listener
        // present.
        list.setOnCollapseListener(index -> true);
        // Lets the work posted while building the list run before any tap.
        idle(1);

        row.performClick();
        // Two seconds gives any delayed reaction to the tap time to finish before selection is
        // read.
        idle(2);
        assertTrue(row.isSelected());
        row.performClick();
        idle(2);
        assertFalse(row.isSelected());
    }

    @Test
    public void usageChartTakesANewAdapterAfterBeingReattached() {
        FrameLayout screen = screen();
        BarView bars = new BarView(screen.getContext());
        screen.addView(bars);
        bars.setAdapter(new UsageAdapter(screen.getContext(), entries(1)));
        idle(1);
        // The chart is detached and reattached before the new adapter arrives, so the swap happens
        // on a reattached view.
        screen.removeView(bars);
        screen.addView(bars);

        bars.setAdapter(new UsageAdapter(screen.getContext(), entries(3)));
        // Worked count: three entries give 3 bars, 3 labels and 1 indicator, so 7. The one-entry
        // adapter would leave 3, so 7 means the old children were replaced.
        idle(1);
        // a bar and a label per entry, and the selection indicator
        assertEquals(7, bars.getChildCount());
    }

    @Test
    public void editTextTakesTheMediumStyle() {
        KarmaEditText edit = new KarmaEditText(screen().getContext());
        edit.setCustomFont("apercu", "medium");
        assertNotNull(edit.getTypeface());
    }

    @Test
    public void editTextWithAFontButNoStyleIsRegular() {
        Activity activity = (Activity) screen().getContext();
        // The attribute set names only a font and no style.
        KarmaEditText edit = new KarmaEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.karmaFont, "apercu").build());
        assertNotNull(edit.getTypeface());
    }

    @Test
    public void notificationButtonBuiltInCodeKeepsADefaultTextColor() {
        KarmaNotificationRadioButton button = new KarmaNotificationRadioButton(screen().getContext());
        assertNotNull(button.textView.getTextColors());
    }

    @Test
    public void halfNHalfDrawsItsSecondTextWhenTheMainTextIsEmpty() {
        KarmaTextViewHalfNHalf view = new KarmaTextViewHalfNHalf(screen().getContext());
        view.setText2("MB");
        view.layout(0, 0, 200, 60);
        List<String> drawn = new ArrayList<>();
        // The canvas subclass records every drawText call and still draws it, so the test sees
        // exactly what the view wrote.
        view.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        // Only the second text was set, so a single call means the empty main text drew nothing.
        assertEquals(1, drawn.size());
        assertEquals("MB", drawn.get(0));
    }

    /** An empty screen on a visible activity, for widgets to be put on. */
    private static FrameLayout screen() {
        Activity activity = Harness.start(Activity.class, new Intent(Harness.app(), Activity.class));
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // idle(0) runs the tasks already due, such as those from setContentView, without moving
        // the clock.
        idle(0);
        return screen;
    }

    private static List<UsageEntry> entries(int count) {
        List<UsageEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Entry i is dated i + 1 days after the epoch, at 86400000 ms a day; for i = 2 that is
            // day 3 with 3000 as the second value.
            entries.add(new UsageEntry(new Date(86400000L * (i + 1)), 1000L * (i + 1), 100L));
        }
        return entries;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
