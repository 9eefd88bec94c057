package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.CacheItem.CacheState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: marks KEY downloaded in the cache map file AUDIO_CACHE_FILENAME, which is not
 * the current one (the registered map of that name, else the file's contents), and saves that
 * file. Answers SAVED or ERROR with the request's extras. It runs as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.startForeground(this, R.id.audio_cache_update_notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheLoader.PREFIX + "extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(AudioCacheLoader.PREFIX + "extra.KEY");
        boolean saved = false;
        if (filename != null && filename.length() > 0 && key != null && key.length() > 0) {
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
            if (cacheMap == null) {
                cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                try {
                    AudioCacheLoader.read(this, filename, cacheMap);
                } catch (FileNotFoundException e) {
                    // A file not saved yet starts empty.
                } catch (IOException e) {
                    cacheMap = null;
                }
            }
            if (cacheMap != null) {
                cacheMap.setComplete(key, true);
                cacheMap.setState(key, CacheState.DOWNLOADED);
                saved = AudioCacheSaver.save(this, filename, cacheMap);
            }
        }
        Intent answer = new Intent(AudioCacheLoader.PREFIX + "AudioCacheUpdater.broadcast." + (saved ? "SAVED" : "ERROR"));
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }
}
