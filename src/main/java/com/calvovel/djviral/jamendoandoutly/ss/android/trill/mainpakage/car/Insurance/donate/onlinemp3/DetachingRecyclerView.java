/*
 * Empties a RecyclerView when it leaves its window: on detach it swaps in no adapter, so views and
 * the old adapter's observers are let go. The three constructors just pass through to
 * RecyclerView.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null adapter with removeAndRecycleExistingViews true recycles the current children and
        // unregisters this view from the old adapter; super runs first so the normal detach work
        // still happens.
        swapAdapter(null, true);
    }
}
