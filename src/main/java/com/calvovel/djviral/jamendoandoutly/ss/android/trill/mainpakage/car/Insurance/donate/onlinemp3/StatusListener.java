package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** Told of every state change of an AudioCacheMap entry, with the entry's URI. */
public interface StatusListener {
    void onStatusChanged(String fromUri, CacheItem.CacheState state);
}
