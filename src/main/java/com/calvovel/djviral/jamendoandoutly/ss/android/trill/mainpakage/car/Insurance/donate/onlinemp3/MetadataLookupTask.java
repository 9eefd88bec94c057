package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up a live stream's status on its server's status page, /7.html on the stream's host:
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
final class MetadataLookupTask extends TrackInfoTask<String, TrackMetadata> {

    /** Failure codes: the server could not be reached, or it answered with no status page. */
    static final int ERROR_CONNECTION = -1;
    static final int ERROR_NO_STATUS_PAGE = -3;

    private static final Pattern BODY = Pattern.compile("<body>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    interface LoadListener {
        void onLoaded(TrackMetadata metadata);

        /**
         * @param url the stream URL that was looked up
         * @param code ERROR_CONNECTION, ERROR_NO_STATUS_PAGE or the HTTP status the server gave
         */
        void onLoadError(String url, int code);
    }

    private final LoadListener listener;
    private String url;
    private int errorCode;

    MetadataLookupTask(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        url = urls[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // stream servers hand the status page to browsers only
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                errorCode = connection.getResponseCode();
                if (errorCode != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                errorCode = ERROR_NO_STATUS_PAGE;
                return parse(read(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            errorCode = ERROR_CONNECTION;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onLoaded(metadata);
        } else {
            listener.onLoadError(url, errorCode);
        }
    }

    /** The status page's values, or null when the page holds no such line. */
    static TrackMetadata parse(String page) {
        Matcher body = BODY.matcher(page);
        String[] values = body.find() ? body.group(1).trim().split(",", 7) : new String[0];
        if (values.length < 7) {
            return null;
        }
        TrackMetadata metadata = new TrackMetadata();
        try {
            metadata.currentListeners = Integer.parseInt(values[0].trim());
            metadata.status = Integer.parseInt(values[1].trim());
            metadata.peakListeners = Integer.parseInt(values[2].trim());
            metadata.maxListeners = Integer.parseInt(values[3].trim());
            metadata.uniqueListeners = Integer.parseInt(values[4].trim());
            metadata.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        metadata.songTitle = values[6];
        return metadata;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream page = in) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = page.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        }
    }
}
