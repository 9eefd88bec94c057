/*
 * Intent service that loads a saved cache map file into a fresh map, sized by
 * AudioCacheService.defaultCacheSize, and registers that map with AudioCacheService under the
 * file's name. Every request ends with a local broadcast whose action suffix gives the outcome and
 * whose extras echo the request. The static read is shared with AudioCacheUpdater.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map file FILENAME from the app's files into a new map, registers it with
 * AudioCacheService.putCacheMap and answers LOADED, FILE_NOT_FOUND or ERROR, echoing FILENAME and
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    /**
     * Shared with AudioCacheSaver and AudioCacheUpdater for their action and extra names, so
     * broadcast receivers must use the same prefix.
     */
    static final String PREFIX = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.";
    static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";
    static final String EXTRA_MERGE_AND_DELETE = PREFIX + "extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /** Reads a cache file into the map; the loader and the updater read the same files. */
    static void read(Context context, String filename, AudioCacheMap cacheMap) throws IOException {
        // getFileStreamPath resolves the name in the app's private files directory. A missing file
        // throws FileNotFoundException, which onHandleIntent reports on its own.
        InputStream in = new FileInputStream(context.getFileStreamPath(filename));
        try {
            cacheMap.readFrom(in);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String reply = "ERROR";
        // A missing or empty name skips reading and answers ERROR.
        if (filename != null && filename.length() > 0) {
            AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            try {
                read(this, filename, cacheMap);
                // Registration happens only after a complete read; a failed read does not touch
                // what AudioCacheService holds.
                AudioCacheService.putCacheMap(filename, cacheMap);
                reply = "LOADED";
            } catch (FileNotFoundException e) {
                reply = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // For example, a successful load broadcasts PREFIX + "AudioCacheLoader.broadcast.LOADED"
        // with the DEFAULT category.
        Intent answer = new Intent(PREFIX + "AudioCacheLoader.broadcast." + reply);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra(EXTRA_FILENAME, filename);
        // MERGE_AND_DELETE is only echoed, defaulting to false; this service never acts on it.
        answer.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }
}
