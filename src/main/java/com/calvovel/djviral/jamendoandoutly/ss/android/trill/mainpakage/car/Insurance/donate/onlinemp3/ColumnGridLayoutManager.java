/*
 * Grid layout manager that picks its column count from the RecyclerView's width when
 * ThemeUtils.hasAdaptiveColumns holds for the context, and otherwise keeps the count given to the
 * constructor. It computes the count when attached; if the view has not been measured yet (width
 * 0), a one-shot global layout listener repeats the calculation after layout. The view is held
 * through a weak reference that detach clears, so the manager does not keep a removed view alive.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    /**
     * Mirrors the last count passed to setSpanCount.
     */
    protected int spanCount;

    /** The column count given to the constructor, from which every recalculation starts. */
    private final int baseSpanCount;

    @Override
    public void setSpanCount(int count) {
        super.setSpanCount(count);
        spanCount = count;
    }

    public ColumnGridLayoutManager(Context context, int columns) {
        super(context, columns);
        baseSpanCount = columns;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        // Recalculation starts from the constructor's count, so the same width gives the same count.
        setSpanCount(calculateSpanCount(baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Example: a preferred width of 1200 and 3 columns give an ideal of 400 px. For a width of
     * 2000, 3 columns give 666 (diff 266), 4 give 500 (100), 5 give 400 (0) and 6 give 333 (67);
     * the diff grew, so 5 is returned. At most nine counts, from columns to columns+8, are tried,
     * and ties keep the smaller count.
     */
    protected final int calculateSpanCount(final int columns) {
        final RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView == null) {
            return columns;
        }

        // Width 0 means the view is not yet laid out; the listener recalculates later and the base
        // count is used meanwhile.
        if (recyclerView.getWidth() == 0) {
            ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new SpanLayoutListener(recyclerView));
            return columns;
        }

        final Context context = recyclerView.getContext();
        final int rvWidth = recyclerView.getWidth();
        if (ThemeUtils.hasAdaptiveColumns(context)) {
            int idealColumnWidth = ThemeUtils.getPreferredGridWidth(context) / columns;
            int diffFromIdeal = Integer.MAX_VALUE;
            int lastDiff = Integer.MAX_VALUE;
            int result = columns;
            for (int i = 0; i < 9; i++) {
                int thisCols = columns + i;
                int thisColWidth = rvWidth / thisCols;
                int thisDiff = Math.abs(thisColWidth - idealColumnWidth);
                if (thisDiff < diffFromIdeal) {
                    diffFromIdeal = thisDiff;
                    result = thisCols;
                }
                else if (thisDiff > lastDiff){
                    return result;
                }
                lastDiff = thisDiff;
            }
            return result;
        }

        return columns;
    }

    protected final class SpanLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public final void onGlobalLayout() {
            View view = recyclerView;
            if (Build.VERSION.SDK_INT < 16) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanCount(calculateSpanCount(baseSpanCount));
        }

        public SpanLayoutListener(RecyclerView rv) {
            this.recyclerView = rv;
        }

    }
}
