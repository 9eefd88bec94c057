package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/**
 * Simple Worker/Proxy class to implement a callback for updating the running Track Info dialog.
 */
final class PlaylistLoadListener implements MetadataLookupTask.LoadListener {
    final Audioplayer_1600788911_776b8675ee owner;
    final AudioItem item;

    PlaylistLoadListener(Audioplayer_1600788911_776b8675ee owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        // The loaded result goes straight to the activity, together with the item this listener
        // was made for.
        owner.showTrackInfo(item, metadata);
    }

    @Override
    public final void onLoadError(String url, int statusCode) {
        // Keep the URL reported with status codes -3 and -1
        if (statusCode == MetadataLookupTask.ERROR_NO_STATUS_PAGE || statusCode == MetadataLookupTask.ERROR_CONNECTION) {
            // Other status codes leave the previously kept URL unchanged.
            owner.lastBadPage = url;
        }
        // The lookup ends here: the progress dialog closes with a toast.
        owner.clearTrackInfoState();
        new TrackInfoErrorRunnable(owner).run();
    }
}
