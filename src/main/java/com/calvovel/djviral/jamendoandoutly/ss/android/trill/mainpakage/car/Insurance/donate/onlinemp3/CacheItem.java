package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/**
 * One entry of an AudioCacheMap: the local copy of a remote track. fileName is the file's name
 * inside the cache directory, cached is set once the file is complete.
 */
public class CacheItem {

    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
    }

    public String fileName = "";
    public boolean cached;
    public CacheState state = CacheState.NONE;
    public int size;
    public String tempPath = "";

    /** A blank entry for a URI that no map tracks. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
