package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** Receives the tags that an AssetLoadTask or StreamLookupTask read, on the main thread. */
interface TrackDetailsListener {

    /** @param details the tags, or null when the file could not be read */
    void onTrackDetails(TrackDetails details);
}
