package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class AudioplayerActivity$17 implements TrackDetailsListener {
    final Audioplayer_1600788911_776b8675ee owner;
    final AudioItem item;

    AudioplayerActivity$17(Audioplayer_1600788911_776b8675ee activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails) {
        owner.removeDialog(3);
        owner.clearTrackInfoState();
        owner.trackInfoTitle = this.item.title;
        if (trackDetails != null) {
            owner.trackInfoArtist = trackDetails.artist;
            owner.trackInfoAlbum = trackDetails.album;
            owner.trackInfoYear = trackDetails.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.item.description;
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.updateTrackInfoState();
        owner.showDialog(2);
    }
}
