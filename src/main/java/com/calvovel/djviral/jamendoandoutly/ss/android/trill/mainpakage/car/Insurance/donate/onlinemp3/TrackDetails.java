package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** The tags of an asset or remote track, as its file stores them; empty where it has none. */
public class TrackDetails {
    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
}
