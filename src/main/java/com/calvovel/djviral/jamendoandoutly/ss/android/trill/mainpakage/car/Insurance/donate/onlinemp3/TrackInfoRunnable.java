package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class TrackInfoRunnable implements Runnable {
    final Audioplayer_1600788911_776b8675ee owner;
    final AudioItem item;

    TrackInfoRunnable(Audioplayer_1600788911_776b8675ee owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // close the progress dialog
        owner.removeDialog(3);
        owner.clearTrackInfoState();
        // Here the state update runs right after clearing, before any field or the showing flag is
        // set. TrackInfoCallback does it last.
        owner.updateTrackInfoState();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast =  "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        // show the track info dialog
        owner.showDialog(2);
    }
}
