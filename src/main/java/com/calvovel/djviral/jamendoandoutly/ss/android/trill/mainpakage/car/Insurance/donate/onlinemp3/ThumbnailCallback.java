package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a photo that ImageLoader decoded in the background. The ImageView gets it only while
 * its tag still names that asset path: a recycled view that was bound to another photo meanwhile
 * keeps its own.
 */
public class ThumbnailCallback {

    private final ImageView target;
    private final String assetPath;

    public ThumbnailCallback(ImageView target, String assetPath) {
        this.target = target;
        this.assetPath = assetPath;
    }

    void onLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(target.getTag())) {
            target.setImageDrawable(drawable);
            target.setTag(null);
        }
    }
}
