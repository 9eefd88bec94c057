package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** Marks a service that fetches tracks for the players (AudioCacheService). */
public interface TrackFetcher {
}
