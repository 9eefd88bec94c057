package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** The playback service of the soundboard: the same service under the soundboard's own actions. */
public class SoundboardService extends AudioService {

    @Override
    protected String getActionPrefix() {
        return PREFIX + "soundboard.action.";
    }
}
