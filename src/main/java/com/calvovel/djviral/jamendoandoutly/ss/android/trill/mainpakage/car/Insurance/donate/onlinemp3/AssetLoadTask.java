/*
 * Background task that opens a stream on an asset descriptor and passes it to the inherited
 * readTags. It then delivers the result to the listener after the task completes.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/** Reads the tags of an asset track through its AssetFileDescriptor. */
final class AssetLoadTask extends TrackInfoTask<AssetFileDescriptor, TrackDetails> {

    private final TrackDetailsListener listener;

    AssetLoadTask(TrackDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackDetails doInBackground(AssetFileDescriptor... files) {
        try (InputStream in = files[0].createInputStream()) {
            return readTags(in);
        } catch (IOException e) {
            // An I/O failure gives null, and the listener still receives that null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        listener.onTrackDetails(details);
    }
}
