package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackDetails trackDetails) {
        owner.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(owner);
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
        AudioplayerActivity.updateTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(owner);
        owner.showDialog(2);
    }
}
