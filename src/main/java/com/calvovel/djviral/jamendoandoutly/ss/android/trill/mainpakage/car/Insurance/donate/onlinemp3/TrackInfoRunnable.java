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
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast =  "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        // Runs after every field and the showing flag are set.
        owner.updateTrackInfoState();
        // show the track info dialog
        owner.showDialog(2);
    }
}
