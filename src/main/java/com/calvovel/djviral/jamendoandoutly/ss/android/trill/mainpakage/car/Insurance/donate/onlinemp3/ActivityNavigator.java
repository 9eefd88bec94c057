/*
 * Starts the given intent from the given activity, without changing the intent or adding flags.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Activity;
import android.content.Intent;

/** Opens a screen of the app. */
public class ActivityNavigator {

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
