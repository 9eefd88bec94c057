package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's front: this build shows no ads. The layout the screens hand in
 * may be null.
 */
public class AdManager {

    public static void loadBanner(Activity activity, LinearLayout adLayout) {
    }

    public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.AdPlacement placement) {
    }

    public static void refresh() {
    }

    public static void onActivityStop(Activity activity) {
    }
}
