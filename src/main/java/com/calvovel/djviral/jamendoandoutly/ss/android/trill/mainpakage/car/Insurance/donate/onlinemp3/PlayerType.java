package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** How the players take a remote track: streamed, or downloaded first. */
public enum PlayerType {
    STREAM,
    DOWNLOAD
}
