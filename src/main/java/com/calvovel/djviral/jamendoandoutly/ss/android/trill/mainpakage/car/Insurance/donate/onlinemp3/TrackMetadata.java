package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** What a live stream's server reports on its status page. */
public class TrackMetadata {

    private static final TrackMetadata EMPTY = new TrackMetadata();

    /** Non-zero while the stream is online. */
    public int status;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    /** In kbit/s. */
    public int bitrate;
    String songTitle = "";

    /** The one "no metadata" instance; the players compare against it by reference. */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    /** The song playing now, or "". */
    public String getSongTitle() {
        return songTitle;
    }
}
