/*
 * Opens the track's URL in the background and passes the stream to readTags. On completion it
 * hands the result to the listener, or null when opening or reading throws an IOException.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads the tags of a remote track from the start of its file, by URL. */
final class StreamLookupTask extends TrackInfoTask<String, TrackDetails> {

    private final TrackDetailsListener listener;

    StreamLookupTask(TrackDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackDetails doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return readTags(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        listener.onTrackDetails(details);
    }
}
