/*
 * After a data change, the next layout drops the old children and creates one child per adapter
 * item, with no view recycling. Every layout then places the children left to right, at full
 * height and natural width, shifted left by scrollPos. Drags and flings go through a
 * GestureDetector into scrollTo, which moves the existing children without a new layout. A tap is
 * matched to the child under it and reported as an item click.
 */
package org.dalmevia.dalmevia.utility;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A simple horizontally scrolling list: one child per adapter item, laid out in a row. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left, kept between 0 and contentWidth minus the view's width.
     */
    private int scrollPos;
    private int contentWidth;
    private boolean dataChanged = true;
    private GestureDetector detector;

    private final DataSetObserver observer = new DataSetObserver() {
        // Only marks the data as stale. The rebuild happens in the next onLayout.
        @Override public void onChanged() { dataChanged = true; requestLayout(); invalidate(); }
        @Override public void onInvalidated() { onChanged(); }
    };

    private final GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event makes the detector go on to report scrolls, flings and taps.
        @Override public boolean onDown(MotionEvent e) { return true; }

        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // dx is the previous position minus the new one. Dragging 30 px to the left gives dx =
            // 30, which moves the content 30 px left.
            scrollTo(scrollPos + (int) dx);
            return true;
        }

        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // vx is positive for a rightward fling, so a fling of 2000 px/s to the right moves
            // back 500 px before clamping.
            scrollTo(scrollPos - (int) (vx / 4)); // short glide, no animation
            return true;
        }

        @Override public boolean onSingleTapUp(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    // The child index equals the adapter position because children are added in
                    // adapter order and never recycled.
                    performItemClick(child, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, gestures);
        detector.setIsLongpressEnabled(false); // a long press would swallow the tap
    }

    @Override public ListAdapter getAdapter() { return adapter; }

    @Override public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // A new adapter starts at the left edge and is built on the next layout.
        scrollPos = 0;
        observer.onChanged();
    }

    @Override public View getSelectedView() { return null; }

    @Override public void setSelection(int position) { }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                addViewInLayout(child, -1, lp, true);
            }
            dataChanged = false;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is left open so each child keeps its natural width, while the height is
            // forced to the view's own.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Example: three 100 px children with scrollPos 50 get left edges at -50, 50 and 150.
            child.layout(x - scrollPos, 0, x - scrollPos + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        scrollPos = clamp(scrollPos);
    }

    private int clamp(int pos) {
        // With 300 px of content in a 200 px view, the range is 0 to 100. Content narrower than
        // the view keeps the position at 0.
        return Math.max(0, Math.min(pos, Math.max(0, contentWidth - getWidth())));
    }

    private void scrollTo(int pos) {
        pos = clamp(pos);
        if (pos == scrollPos) return;
        // dx is old minus new, so moving from 20 to 50 shifts every child 30 px left.
        int dx = scrollPos - pos;
        scrollPos = pos;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetLeftAndRight(dx);
        invalidate();
    }

    // Take every gesture ourselves so each event reaches the detector exactly once.
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
