package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** Stand-in for the ad service's placement names: this build shows no ads. */
public class AdConfig {

    public enum AdPlacement {
        CONTENT,
        PHOTO_BANNER
    }
}
