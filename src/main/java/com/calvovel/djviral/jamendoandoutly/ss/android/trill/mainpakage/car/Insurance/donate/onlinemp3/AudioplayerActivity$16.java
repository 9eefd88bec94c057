package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class AudioplayerActivity$16 implements MetadataLookupTask.LoadListener {
    final Audioplayer_1600788911_776b8675ee owner;
    final AudioItem item;

    AudioplayerActivity$16(Audioplayer_1600788911_776b8675ee activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        owner.applyTrackMetadata(this.item, trackMetadata);
    }

    @Override
    public final void onLoadError(String str, int i) {
        if (i == -3 || i == -1) {
            this.owner.lastTrackInfoHtml = str;
        }
    }
}
