/*
 * Handles a track-details result for the owner: it closes progress dialog 3, resets the track-info
 * state, fills the track-info fields from the item and the result, marks the info as showing, then
 * opens dialog 2. Title and description always come from the item, and the shoutcast field is
 * always cleared.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class TrackInfoCallback implements TrackDetailsListener {
    final Audioplayer_1600788911_776b8675ee owner;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1600788911_776b8675ee owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails result) {
        // close the progress dialog
        owner.removeDialog(3);
        owner.clearTrackInfoState();
        owner.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings.
        if (result != null) {
            owner.trackInfoArtist = result.artist;
            owner.trackInfoAlbum = result.album;
            owner.trackInfoYear = result.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        // Runs after every field and the showing flag are set.
        owner.updateTrackInfoState();
        // show the track info dialog
        owner.showDialog(2);
    }
}
