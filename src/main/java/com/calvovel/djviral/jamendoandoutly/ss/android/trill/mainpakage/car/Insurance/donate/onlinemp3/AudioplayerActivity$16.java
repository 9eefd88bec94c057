package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class AudioplayerActivity$16 implements MetadataLookupTask.LoadListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        AudioplayerActivity.applyTrackMetadata(owner, this.item, trackMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        if (i == -3 || i == -1) {
            this.owner.lastTrackHtml = str;
        }
    }
}
