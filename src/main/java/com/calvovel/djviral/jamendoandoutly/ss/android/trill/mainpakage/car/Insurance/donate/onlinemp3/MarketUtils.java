package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Store flags of this build and the opening of store links. This is the plain Google Play build. */
public class MarketUtils {

    public static boolean isAmazonMarket() {
        return false;
    }

    public static boolean isAlternateMarket() {
        return false;
    }

    /** Whether this build withholds the galleries' "set as wallpaper" actions. */
    public static boolean isWallpaperRestricted() {
        return false;
    }

    public static String toAmazonPath(String sublink) {
        return "";
    }

    public static String getAlternateMarketLink(Context context, String sublink) {
        return null;
    }

    /** Opens the store's own link, or the web link when no app takes it. */
    public static void openMarketLink(Context context, String marketUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
