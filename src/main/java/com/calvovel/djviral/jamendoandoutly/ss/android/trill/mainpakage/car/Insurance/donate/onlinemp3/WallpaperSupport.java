package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Activity;
import android.content.Intent;

/** How the galleries set a photo as wallpaper on this build. */
public class WallpaperSupport {

    /** True: a photo is offered to the system's "set as" apps rather than written directly. */
    public static boolean isSupported() {
        return true;
    }

    /** True: when no app takes a photo, the system's wallpaper picker opens instead of writing it directly. */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
