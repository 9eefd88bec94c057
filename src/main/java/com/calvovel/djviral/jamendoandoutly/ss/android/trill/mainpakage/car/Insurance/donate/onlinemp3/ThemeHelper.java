package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Context;

/** The app name that share texts use. */
public class ThemeHelper {

    public static int getThemeId(Context context) {
        return R.string.app_name;
    }

    public static String getAppName(Context context, int themeId) {
        return context.getString(themeId);
    }
}
