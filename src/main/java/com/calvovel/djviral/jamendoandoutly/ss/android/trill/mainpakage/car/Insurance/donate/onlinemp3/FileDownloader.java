/*
 * Downloads a URI to a file path on the service's worker thread and reports each stage through
 * local broadcasts: DOWNLOADING before the transfer, PROGRESS in chunks, then DOWNLOADED,
 * CANCELLED or ERROR. onHandleIntent reads the request extras, drops the request if a matching
 * cancel was queued, and calls downloadFile. downloadFile resolves the target file, holds a Wi-Fi
 * lock, and passes a DownloadProgressListener to FileTransfer.download. Cancellation state (the
 * cancelled flags, the current URI and timestamp, queuedCancels) is written on one thread and read
 * on the other. Every broadcast copies the extras of the request that caused it and then sets the
 * URI.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs queued download requests one at a time on a worker thread, while cancel requests are seen
 * in onStartCommand on the main thread and can stop the download in flight or a queued one.
 */
public class FileDownloader extends IntentService {

    /**
     * Action of an intent that asks to cancel a download; onStartCommand handles it, and
     * onHandleIntent ignores it when it reaches the queue.
     */
    public static final String ACTION_CANCEL =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.FileDownloader.action.CANCEL";

    /**
     * Broadcast action sent after the target file is resolved and before the transfer starts; it
     * carries the absolute target path.
     */
    public static final String ACTION_DOWNLOADING =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.FileDownloader.broadcast.DOWNLOADING";
    public static final String ACTION_PROGRESS =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.FileDownloader.broadcast.PROGRESS";
    public static final String ACTION_DOWNLOADED =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.FileDownloader.broadcast.DOWNLOADED";
    public static final String ACTION_CANCELLED =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.FileDownloader.broadcast.CANCELLED";
    public static final String ACTION_ERROR =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.FileDownloader.broadcast.ERROR";

    /**
     * Keys for request extras, which are copied back into every broadcast; TO_PATH may be a
     * directory, and the broadcasts replace it with the resolved file path.
     */
    private static final String EXTRA_FROM_URI =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI";
    private static final String EXTRA_TO_PATH =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_OVERWRITE =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.OVERWRITE";
    /**
     * Time of the request or cancel; 0 means unknown and matches in either direction of the cancel
     * check.
     */
    private static final String EXTRA_TIMESTAMP =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TIMESTAMP";

    /**
     * Keys used only in PROGRESS and ERROR broadcasts.
     */
    private static final String EXTRA_PROGRESS_BYTES =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TOTAL_BYTES";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE";

    /**
     * Volatile because the worker thread writes these in onHandleIntent while onStartCommand reads
     * or sets them on the main thread.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;
    private volatile long timestamp;
    /** Cancel timestamps of queued downloads by URI, checked when their request comes up. */
    private final Map<String, Long> queuedCancels = new ConcurrentHashMap<>();
    /**
     * Replaced for each transfer, so a cancel reaches only the download currently running.
     */
    DownloadProgressListener progressListener;
    LocalBroadcastManager localBroadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside this app's process; every send below goes through this instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stops a transfer in flight when the service is destroyed, so it ends as cancelled
        // instead of running on.
        cancelled = true;
        if (progressListener != null)
            progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {

                // handle the cancel action
                if (action.equals(ACTION_CANCEL)) {
                    String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                    long cancelTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    // A cancel stops a started download only if it is not older than that request.
                    // For example, cancel 200 against a request at 150 matches, but cancel 100
                    // against 150 does not, and it is kept in queuedCancels instead.
                    boolean cancelIfStarted =
                            cancelTimestamp == 0
                                || timestamp == 0
                                || cancelTimestamp >= timestamp;
                    // A null URI cancels whatever is running. An empty URI never matches. Any
                    // other URI cancels the current download if it is that one, else its queued
                    // request.
                    if (fromUri == null
                            || (fromUri.length() > 0
                                    && fromUri.equals(this.fromUri)
                                    && cancelIfStarted)) {
                        cancelled = true;
                        if (progressListener != null)
                            progressListener.cancelled = true;
                    } else if (fromUri.length() > 0) {
                        queuedCancels.put(fromUri, cancelTimestamp);
                    }
                }
            }
        }
        // Cancel intents are still queued here, which is why onHandleIntent skips them.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (ACTION_CANCEL.equals(workIntent.getAction())) return;
        // Cleared for each request so a cancel for the previous download does not carry over.
        cancelled = false;

        // get parms from work intent
        fromUri = workIntent.getStringExtra(EXTRA_FROM_URI);
        timestamp = workIntent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = workIntent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = workIntent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes =
            workIntent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = workIntent.getBooleanExtra(EXTRA_OVERWRITE, true);
        File file;

        // validate required parms
        if (fromUri == null || toPath == null) {
            // The ERROR broadcast can carry a null URI here.
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), workIntent);
            return;
        }
        // remove consumes the queued cancel, so it applies to at most one later request for that
        // URI. It uses the same timestamp rule as onStartCommand.
        Long cancelTimestamp = queuedCancels.remove(fromUri);
        if (cancelTimestamp != null && (cancelTimestamp == 0 || timestamp == 0 || cancelTimestamp >= timestamp)) {
            broadcastCancelled(fromUri, workIntent);
            return;
        }

        // do the file download
        file = downloadFile(
            fromUri,
            toPath,
            acceptHeader,
            unacceptableMimeTypes,
            overwrite,
            workIntent
        );

        // broadcast result
        if (cancelled) {
            // Checked before the file result, so a cancelled transfer reports CANCELLED even when
            // downloadFile returned a file.
            broadcastCancelled(fromUri, workIntent);
        } else if (file != null) {
            broadcastDownloaded(fromUri, file.getAbsolutePath(), workIntent);
        }
    }

    /**
     * Returns the target file on success or when an existing file is kept, and null after an
     * IOException, which it has already broadcast as ERROR.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent sourceIntent) {
        if (fromUri == null || toPath == null) return null;

        // create file from toPath
        File file = new File(toPath);

        // append file name fromUri if file exists as directory
        if (file.isDirectory()) {
            // For example, a URI ending in song.mp3 with a directory toPath gives
            // directory/song.mp3.
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null) {
                file = new File(file, filename);
            } else {
                // This is not an IOException, so it escapes the catch below and leaves
                // onHandleIntent without any broadcast.
                throw new IllegalArgumentException(
                        getString(R.string.unable_to_determine_filename)
                );
            }
        }

        // if file exists and overwrite not enabled... return the existing file
        if (!overwrite && file.exists()) {
            // Returns early with no DOWNLOADING or PROGRESS broadcast, and onHandleIntent then
            // reports DOWNLOADED for the existing file.
            return file;
        }

        // hold a wifi lock while downloading
        WifiManager.WifiLock wifiLock =
            ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if (wifiLock != null) {
                // With reference counting off, one release frees the lock however often it was
                // acquired.
                wifiLock.setReferenceCounted(false);

                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // A failed acquire is only logged, and the download goes ahead without the
                    // lock.
                    e.printStackTrace();
                }
            }

            // broadcast file downloading...
            String filePath = file.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction(ACTION_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Copied first so the URI and resolved path put below override the request's values.
            if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            intent.putExtra(EXTRA_TO_PATH, filePath);
            localBroadcastManager.sendBroadcast(intent);

            // download to output file
            progressListener = new DownloadProgressListener(fromUri, new Intent(sourceIntent));
            FileTransfer.download(fromUri, file, acceptHeader, unacceptableMimeTypes,
                progressListener);

            return file;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), sourceIntent);
        } finally {
            // Runs on success, failure and the filename exception alike; isHeld avoids releasing a
            // lock whose acquire failed.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }
        return null;
    }

    private void broadcastDownloaded(String fromUri, String toPath, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // toPath is the resolved absolute path, which can differ from the requested path when that
        // was a directory.
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String error, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, error);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Created per download; FileTransfer supplies the total, asks for the chunk size, and calls
     * onProgress, while the main thread can set cancelled.
     */
    final class DownloadProgressListener implements FileTransfer.ProgressListener {
        private String fromUri;
        private long totalBytes;
        volatile boolean cancelled;
        private Intent requestIntent;
        DownloadProgressListener(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            requestIntent = intent;
        }
        // report progress every 5% of the total, but at least every 2 MiB
        @Override
        public final int getChunkSize() {
            // With 100 MiB (104857600 bytes), 5% is 5242880, so the chunk is 5 MiB; with 10 MiB,
            // 5% is 524288, so 2 MiB is used; a total of 0 also gives 2 MiB.
            return Math.max((int)(totalBytes * 0.05), 2097152);
        }
        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
        @Override
        public final boolean onProgress(long progress) {
            // Once cancelled, no further PROGRESS broadcasts are sent.
            if (!cancelled) {

                // broadcast download progress update
                Intent intent = new Intent();
                intent.setAction(ACTION_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (requestIntent != null)
                    intent.putExtras(requestIntent.getExtras());
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_PROGRESS_BYTES, progress);
                intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                localBroadcastManager.sendBroadcast(intent);
            }
            // Returns the cancel flag to FileTransfer on each progress call.
            return cancelled;
        }
    }
}
