/*
 * Horizontally scrolling bar chart built on AdapterView: for each adapter position it adds a bar
 * view and an axis view, scales bar heights to the tallest visible value, and keeps a fixed
 * selection indicator centred over the bar at the current scroll offset. Touch events and a
 * Scroller both write newOffsetX and call requestLayout; onLayout then runs positionItems, which
 * clamps the offset, lays out every child, and posts another layout per animation frame while the
 * scroller is running. currentOffsetX records the offset as of the last layout, which onLayout
 * compares against to report scrolls. Data changes and setAdapter call reset, which drops all
 * children so the next layout rebuilds them from the adapter.
 */
package com.brameno.android.ui.widget.bars;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EdgeEffect;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.brameno.android.R;
import com.brameno.android.ui.widget.textviews.KarmaFont;
import com.brameno.android.ui.widget.textviews.KarmaStyle;
import com.brameno.android.ui.widget.textviews.KarmaTextView;

import java.util.ArrayList;
import java.util.List;

public class BarView extends AdapterView<ListAdapter> {

    private static final String TAG = BarView.class.getSimpleName();

    /**
     * Pixel width of each bar and the unit all offsets snap to; 45dp, so 90px at density 2.
     */
    private int barWidth;

    /**
     * Pixel height of the strip under the bars that holds the axis views; bars end at getHeight()
     * minus this.
     */
    private int axisHeight;
    /**
     * Offset as of the previous layout; onLayout reports a scroll only when newOffsetX differs
     * from it.
     */
    private int currentOffsetX = 0;
    /**
     * Pending scroll offset in pixels; 0 puts bar 0 under the centred indicator, and each further
     * barWidth moves one more bar under it.
     */
    private int newOffsetX = 0;

    /**
     * Stays Integer.MAX_VALUE until onLayout sets it to (bar count - 1) * barWidth; reset restores
     * it.
     */
    private int maxOffsetX = Integer.MAX_VALUE;

    /**
     * Parallel lists indexed by adapter position, filled together in onLayout and cleared together
     * by reset.
     */
    private final List<View> barViews = new ArrayList<View>();
    private List<View> axisViews = new ArrayList<View>();

    private SelectionIndicatorView selectionIndicatorView;

    private UsageAdapter adapter;

    private Scroller flingTracker;

    /**
     * Recomputed on each positionItems pass; the index stays -1 when no bar is on screen.
     */
    private int firstVisibleBarIndex;
    private int numberOfVisibleBars;

    private ScrollListener onScrollListener;

    private ScrollListener.ScrollState scrollState = ScrollListener.ScrollState.SCROLL_STATE_IDLE;

    float mLastMotionX;
    float mLastMotionY;
    private VelocityTracker mVelocityTracker;

    private EdgeEffect edgeEffectLeft;
    private EdgeEffect edgeEffectRight;
    private GestureDetector gestureDetector;
    private ViewGroup.LayoutParams barParams;

    public BarView(Context context) {
        super(context);
        init();
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        axisHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());

        selectionIndicatorView = new SelectionIndicatorView(getContext());
        selectionIndicatorView.setBackgroundColor(getResources().getColor(R.color.karma_black_10));

        // The arrow base sits one pixel below the top of the axis strip, so it lands on the white
        // axis line drawn in dispatchDraw.
        selectionIndicatorView.setArrowBottomInset(axisHeight - 1);

        flingTracker = new Scroller(getContext());
        // A friction of 0.06 sets how quickly flings decelerate; the same Scroller also runs
        // programmatic scrolls and snap-backs.
        flingTracker.setFriction(0.06f);


        edgeEffectLeft = new EdgeEffect(getContext());
        edgeEffectRight = new EdgeEffect(getContext());
        // Shared layout params for the indicator: one bar wide and full height.
        barParams = new ViewGroup.LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT);

    }


    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && isAttachedToWindow()) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        // The cast means only a UsageAdapter or null can be passed; any other ListAdapter throws
        // ClassCastException.
        this.adapter = (UsageAdapter) adapter;
        if (adapter != null && isAttachedToWindow()) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        reset();
    }

    /**
     * Removes every child, including the selection indicator, so the getChildCount() == 0 check in
     * onLayout rebuilds all views from the adapter on the next pass.
     */
    private void reset() {
        barViews.clear();
        axisViews.clear();
        currentOffsetX = 0;
        maxOffsetX = Integer.MAX_VALUE;
        newOffsetX = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.white));
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(0, getHeight() - axisHeight, getWidth(), getHeight() - axisHeight, paint);

        if (adapter != null) {
            if(adapter.getCount() > 0) {


                // Vertical separators are drawn at bar boundaries, starting half a screen of bars
                // left of bar 0; e.g. width 720 and barWidth 90 give 8 bars and extraRoom 360, so
                // at offset 0 the first line is at x = 315 - 360 = -45, then one every 90px while
                // x stays below maxOffsetX + 360.
                int numberOfBars = (getWidth() / barWidth);
                int extraRoom = (numberOfBars / 2) * barWidth;
                int x = -newOffsetX + (getWidth() / 2 - barWidth / 2) - extraRoom;
                for (; x < maxOffsetX + extraRoom; x += barWidth) {
                    canvas.drawLine(x, 0, x, getHeight(), paint);
                }
            }
        }


        int saveCount = canvas.save();

        // Draw the overscroll glow.
        if (!edgeEffectLeft.isFinished()) {

            // The rotation and translation place the glow, which EdgeEffect draws along a
            // horizontal top edge, against the left side; a true return from draw means it is
            // still animating, so another frame is requested.
            canvas.rotate(-90, 0, 0);
            canvas.translate(-getHeight() + getPaddingBottom(), -newOffsetX);
            edgeEffectLeft.setSize(getHeight(), getWidth());
            if (edgeEffectLeft.draw(canvas)) {
                invalidate();
            }
        }
        if (!edgeEffectRight.isFinished()) {
            // Same for the right edge, rotated the other way and shifted by the distance remaining
            // to maxOffsetX.
            canvas.rotate(90, 0, 0);
            canvas.translate(getPaddingTop(), -getWidth() - (maxOffsetX - newOffsetX));
            edgeEffectRight.setSize(getHeight(), getWidth());
            if (edgeEffectRight.draw(canvas)) {
                invalidate();
            }
        }
        // Restoring before super.dispatchDraw keeps the rotations off the children.
        canvas.restoreToCount(saveCount);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        UsageAdapter adapter = (UsageAdapter) getAdapter();
        if (adapter != null) {

            selectionIndicatorView.setVisibility(adapter.getCount() > 0 ? VISIBLE : INVISIBLE);

            // Children are created only when none exist, which is the first layout after reset;
            // later layouts only reposition them.
            if (getChildCount() == 0) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View view = adapter.getView(i, null, this);
                    addAndMeasureBar(view);

                    View axisView = adapter.getAxisView(i, null, this);
                    addAndMeasureAxisView(axisView);

                    // Each axis view must contain a KarmaTextView with this id, or the cast or the
                    // call fails.
                    KarmaTextView axisTextView = (KarmaTextView) axisView.findViewById(R.id.axis_label_top);
                    axisTextView.setCustomFont(KarmaFont.APERCU, KarmaStyle.LIGHT);
                }
                // The indicator is added last and raised so it draws above the bars; its measure
                // specs are built by OR-ing EXACTLY with the pixel sizes.
                addViewInLayout(selectionIndicatorView, -1, barParams);
                selectionIndicatorView.measure(MeasureSpec.EXACTLY | barWidth, MeasureSpec.EXACTLY | getHeight());
                bringChildToFront(selectionIndicatorView);
            }


            // Offset of the last bar: with 10 bars and barWidth 90 it is 810, and 0 when there are
            // no bars.
            maxOffsetX = Math.max(getBarCount() - 1, 0) * barWidth;
            positionItems();
            // The listener is told only when the offset moved since the previous layout, with the
            // visible range positionItems just computed.
            if (newOffsetX != currentOffsetX && getOnScrollListener() != null) {
                getOnScrollListener().onScroll(this, firstVisibleBarIndex,
                        numberOfVisibleBars, getAdapter().getCount());
            }
            currentOffsetX = newOffsetX;
        }
    }


    @Override
    public void scrollTo(int x, int y) {
        scrollTo(x, y, 250);
    }
    
    public void scrollTo(int x, int y, int duration) {
        // Animates from the last laid-out offset; positionItems reads the scroller on each layout
        // and clamps the result to 0..maxOffsetX.
        flingTracker.startScroll(currentOffsetX, 0, x - currentOffsetX, 0, duration);
        setScrollState(ScrollListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
    }

    public void scrollToBar(int barIndex) {
        scrollToBar(barIndex, 250);
    }

    public void scrollToBar(int barIndex, int duration) {
        // Bar i is under the indicator at offset i * barWidth.
        scrollTo(barIndex * barWidth, 0, duration);
    }

    private void addAndMeasureBar(View view) {
        addAndMeasureChild(view);

        barViews.add(view);
    }

    private void addAndMeasureAxisView(View view) {
        addAndMeasureChild(view);
        axisViews.add(view);
    }

    private void addAndMeasureChild(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(view, -1, params, true);
        // Raw ints serve as measure specs: barWidth with its mode bits zero is UNSPECIFIED with
        // that size, and 0 is UNSPECIFIED for height; final sizes come from the layout calls in
        // positionItems.
        view.measure(barWidth, 0);
    }

    private View getBarAt(int index) {
        View view;
        try {
            // An index one past the end returns the last bar instead; larger or negative indexes
            // still throw.
            view = barViews.get(index);
        } catch (IndexOutOfBoundsException e) {
            view = barViews.get(index - 1);
        }
        return view;
    }


    private int getBarCount() {
        return barViews.size();
    }

    private void positionItems() {

        // computeScrollOffset advances the scroller and returns true only while it runs, so
        // touch-driven offsets are kept when it is idle.
        if (flingTracker.computeScrollOffset()) {
            newOffsetX = flingTracker.getCurrX();
        }
        // Clamping at either end stops the scroller, and an idle glow absorbs its current velocity
        // so that edge flashes.
        if (newOffsetX < 0) {
            newOffsetX = 0;
            if (edgeEffectLeft.isFinished()) {
                edgeEffectLeft.onAbsorb((int) flingTracker.getCurrVelocity());
            }
            flingTracker.forceFinished(true);
            setScrollState(ScrollListener.ScrollState.SCROLL_STATE_IDLE);

        } else if (newOffsetX > (getBarCount() - 1) * barWidth) {
            // Past the last bar the offset snaps to maxOffsetX, which onLayout set from the same
            // bar count just before.
            newOffsetX = maxOffsetX;
            if (edgeEffectRight.isFinished()) {
                edgeEffectRight.onAbsorb((int) flingTracker.getCurrVelocity());
            }
            flingTracker.forceFinished(true);
            setScrollState(ScrollListener.ScrollState.SCROLL_STATE_IDLE);
        }
        invalidate();
        // First pass sets only horizontal positions: bar i's left is centre minus half a bar minus
        // the offset plus i * barWidth, so visibility can be tested before heights are known.
        int x = -newOffsetX;
        float yFactor = 1;
        x += getWidth() / 2 - barWidth / 2;
        long maxUsage = 0;
        numberOfVisibleBars = 0;
        firstVisibleBarIndex = -1;
        for (int i = 0; i < getBarCount(); i++) {
            View view = getBarAt(i);
            // Items are cast to Long, so the adapter's getItem must return Long values.
            long usage = (Long) getAdapter().getItem(i);
            int viewLeft = x;
            int width = barWidth;
            view.layout(viewLeft, 0, viewLeft + width, 0);
            if (isChildVisible(view)) {
                // Only bars at least partly on screen count towards the scale, so heights change
                // as bars scroll in and out.
                maxUsage = Math.max(usage, maxUsage);
                numberOfVisibleBars++;
                if (firstVisibleBarIndex == -1) {
                    firstVisibleBarIndex = i;
                }
            }
            x += width;
        }

        // Second pass scales heights; e.g. height 600 and axisHeight 130 leave 470px, a visible
        // maximum of 940 gives yFactor 0.5, and usage 300 becomes a 150px bar with its top at 320.
        // When every visible value is zero, yFactor stays 1.
        int barsHeight = getHeight() - axisHeight;
        if (maxUsage != 0) {
            yFactor = (float) barsHeight / maxUsage;
        }
        for (int i = 0; i < getBarCount(); i++) {
            View view = getBarAt(i);
            long usage = (Long) getAdapter().getItem(i);
            int barHeight = (int) (Math.floor(usage * yFactor));
            int barTop = barsHeight - barHeight;
            view.layout(view.getLeft(), barTop, view.getLeft() + view.getWidth(), barTop + barHeight);

            // Each axis view sits directly under its bar, with the same left and width and
            // axisHeight tall.
            View axisView = getAxisViewAt(i);
            int axisLeft = view.getLeft();
            axisView.layout(axisLeft, view.getBottom(), axisLeft + view.getWidth(),
                    view.getBottom() + axisHeight);

        }

        // The indicator stays fixed at the horizontal centre; only the bars move beneath it.
        int left = getWidth() / 2 - barWidth / 2;
        selectionIndicatorView.layout(left, 0, left + barWidth, getHeight());


        // While the scroller runs, a layout is requested on the next animation frame, so each
        // frame repeats this method; when a fling ends, the glows are released and the state goes
        // idle.
        if (flingTracker.isFinished()) {
            if (scrollState == ScrollListener.ScrollState.SCROLL_STATE_FLING) {
                releaseEdgeGlow();
                setScrollState(ScrollListener.ScrollState.SCROLL_STATE_IDLE);
            }
        } else {
            ViewCompat.postOnAnimation(BarView.this, new Runnable() {

                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private View getAxisViewAt(int index) {
        return axisViews.get(index);
    }

    /**
     * True when any part of the view lies between x = 0 and this view's width.
     */
    private boolean isChildVisible(View view) {
        return view.getRight() > 0 && view.getLeft() <= getWidth();
    }

    /**
     * The observer is registered only while attached: here, and by setAdapter when attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null && dataSetObserver != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    private void scrollBy(int delta) {
        newOffsetX += delta;
        requestLayout();
    }

    @Override
    public int getSelectedItemPosition() {
        // Rounds the offset to the nearest bar: offset 130 with barWidth 90 gives round(1.44) = 1.
        return Math.round((float) newOffsetX / barWidth);
    }

    @Override
    public View getSelectedView() {
        return getBarAt(getSelectedItemPosition());
    }

    public View getSelectedAxisView() {
        return getAxisViewAt(getSelectedItemPosition());
    }

    @Override
    public void setSelection(int position) {
        // Animates to the position over 250ms rather than jumping.
        scrollToBar(position);

    }

    public ScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(ScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private void setScrollState(ScrollListener.ScrollState scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily and recycled on up or cancel, so each gesture starts with
        // a fresh one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        mVelocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down stops any running scroll and keeps parents from intercepting the gesture.
                flingTracker.forceFinished(true);
                setScrollState(ScrollListener.ScrollState.SCROLL_STATE_IDLE);
                requestDisallowInterceptTouchEvent(true);
                mLastMotionX = x;
                mLastMotionY = y;

                return true;

            case MotionEvent.ACTION_UP:
                setScrollState(ScrollListener.ScrollState.SCROLL_STATE_FLING);
                // Velocity is negated because the offset grows as the finger moves left; the fling
                // is bounded to 0..maxOffsetX and its end snapped to a bar, e.g. 200 becomes
                // round(2.22) * 90 = 180.
                flingTracker.fling(newOffsetX, 0,
                        (int) -mVelocityTracker.getXVelocity(),
                        0, 0, maxOffsetX, 0, 0);
                int finalX = flingTracker.getFinalX();
                finalX = Math.round((float) finalX / barWidth) * barWidth;
                flingTracker.setFinalX(finalX);
                requestLayout();
                if (flingTracker == null || flingTracker.isFinished()) {
                    setScrollState(ScrollListener.ScrollState.SCROLL_STATE_IDLE);
                }
                releaseEdgeGlow();

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // Without a fling under way, a cancelled drag animates to the nearest bar
                // boundary.
                if(scrollState != ScrollListener.ScrollState.SCROLL_STATE_FLING) {
                    int leftOffset = Math.round((float) newOffsetX / barWidth) * barWidth;
                    int delta = leftOffset - newOffsetX;
                    flingTracker.startScroll(newOffsetX, 0, delta, 0);
                    requestLayout();
                }
                if (flingTracker == null || flingTracker.isFinished()) {
                    setScrollState(ScrollListener.ScrollState.SCROLL_STATE_IDLE);
                }
                releaseEdgeGlow();

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
            case MotionEvent.ACTION_MOVE:

                // Positive distanceX means the finger moved left, which increases the offset.
                final float distanceX = mLastMotionX - x;
                final float distanceY = mLastMotionY - y;
                mVelocityTracker.computeCurrentVelocity(1000);
                // A downward drag whose vertical speed exceeds its horizontal speed hands the
                // gesture back to the parent; velocities are in pixels per second from
                // computeCurrentVelocity(1000).
                if (distanceY < 0 &&
                        Math.abs(mVelocityTracker.getXVelocity()) < Math.abs(mVelocityTracker.getYVelocity())) {
                    requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                setScrollState(ScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                scrollBy((int) (distanceX));
                updateOverscrollAnimation(Math.round(distanceX));
                mLastMotionX = x;
                mLastMotionY = y;


                return true;

            default:
                return super.onTouchEvent(event);
        }

    }

    private void releaseEdgeGlow() {
        if (edgeEffectLeft != null) {
            edgeEffectLeft.onRelease();
        }
        if (edgeEffectRight != null) {
            edgeEffectRight.onRelease();
        }
    }


    private void updateOverscrollAnimation(int deltaX) {
        if (edgeEffectLeft != null && edgeEffectRight != null) {
            // Uses the offset from the last layout plus this move's delta; beyond either end the
            // pull grows that glow by delta over view width and releases the opposite glow, and
            // nothing happens while the scroller runs.
            final int nextScrollPosition = currentOffsetX + deltaX;
            if (flingTracker == null || flingTracker.isFinished()) {
                if (nextScrollPosition < 0) {
                    final int pullDistance = Math.abs(deltaX);
                    edgeEffectLeft.onPull((float) pullDistance / (float) getWidth());
                    if (!edgeEffectRight.isFinished()) {
                        edgeEffectRight.onRelease();
                    }
                } else if (nextScrollPosition > maxOffsetX) {
                    final int pullDistance = Math.abs(deltaX);
                    edgeEffectRight.onPull((float) pullDistance / (float) getWidth());
                    if (!edgeEffectLeft.isFinished()) {
                        edgeEffectLeft.onRelease();
                    }
                }
            }
        }
    }


    /**
     * Receives the first visible index, the visible count and the adapter count after layouts that
     * moved the offset.
     */
    public interface ScrollListener {
        public void onScroll(BarView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);

        public enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }
    }

    /**
     * Both a change and an invalidation rebuild every child through reset.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            reset();
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

}
