/*
 * Keeps an in-memory map of cached audio files keyed by source URI, starts FileDownloader to fetch
 * entries, and writes or reads named copies of that map through the AudioCacheSaver,
 * AudioCacheLoader and AudioCacheUpdater services. Results come back as local broadcasts to four
 * inner receivers registered in onCreate. Each receiver updates the active map, the
 * pendingDownloads set and the activeDownloads counter, then sends its own AudioCache broadcasts.
 * Maps are passed to and from the other services through the static sCacheMaps registry, keyed by
 * cache filename; currentName names the active one. Each download puts the service in the
 * foreground, and when the count of active downloads drops back to zero the current map is saved
 * if it changed and the notification is removed.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheMap.CacheMapListener;
import com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound and started service that owns the active AudioCacheMap; callers use its public methods
 * through the binder from onBind, or send it action intents handled in onStartCommand.
 */
public class AudioCacheService extends Service implements TrackFetcher {
    /**
     * Receiver for FileDownloader progress and result broadcasts; null until onCreate registers
     * it, and set back to null in onDestroy after it is unregistered.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private NotificationManager notificationManager;
    /**
     * URIs whose download was started here or reported as DOWNLOADING. It is created lazily by
     * addPending and set back to null whenever it becomes empty, so null means nothing is pending;
     * isPending treats null as false.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of startForegroundNotification calls not yet matched by a finished, cancelled or
     * failed download. Every decrement is clamped at zero, and reaching zero triggers a save of
     * the current map and stopForeground.
     */
    private int activeDownloads;
    /**
     * Built once by getNotificationBuilder and reused, so progress updates change the same
     * notification rather than creating new ones.
     */
    private NotificationCompat.Builder notificationBuilder;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Time of the last status change or load. hasUnsavedChanges compares it with lastSaveTime, so
     * any change to the map after the last confirmed save marks it as needing a save.
     */
    private long lastLoadTime;
    /**
     * Set only when AudioCacheSaver confirms a save of the name in pendingSaveName; a cancelled or
     * failed save leaves it unchanged, so the map still counts as changed.
     */
    private long lastSaveTime;
    /**
     * Name of the save in flight, or "" when none. startSave refuses to start a second save of the
     * same name, and the saver receiver clears the field on SAVED, CANCELLED or ERROR for that
     * name.
     */
    private String pendingSaveName;
    /**
     * Name of the load in flight, or "" when none. load skips a name equal to it, and the loader
     * receiver clears it when that load ends.
     */
    private String loadingName;
    /**
     * Name under which the active cacheMap is stored, or "" before any switch. It is the fallback
     * filename for SAVE_CACHE and LOAD_CACHE, and it is stamped on each download so results can be
     * matched to the map that started them.
     */
    private String currentName = "";
    /**
     * Name to load once the current save ends. Each saver outcome loads it when it is non-empty
     * and then resets it to "".
     */
    private String queuedName = "";
    /**
     * The active map. It is replaced by setCurrent and by the merge path of the loader receiver,
     * and it is null after onDestroy, which is why the accessors below check for null.
     */
    private AudioCacheMap cacheMap;
    /**
     * Turns a delete result reported by the map into either a DELETED broadcast or an error
     * broadcast carrying the unable_to_delete_file message.
     */
    private CacheMapListener cacheMapListener =
            new CacheMapListener() {

                @Override
                public final void onDeleteResult(String fromUri, String toPath, boolean deleted) {
                    if (deleted) {
                        broadcastDeleted(fromUri, toPath);
                    } else {
                        broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
                    }
                }
            };
    /**
     * Attached to every map this service adopts. It reports each state change as a broadcast and
     * to the optional external listener.
     */
    private StatusListener statusListener =
            new StatusListener() {

                @Override
                public final void onStatusChanged(String fromUri, CacheState state) {
                    // Bumping the load time here makes hasUnsavedChanges true after any state
                    // change later than the last save, so the next saveCurrentIfChanged writes the
                    // map.
                    lastLoadTime = System.currentTimeMillis();
                    broadcastStatus(fromUri, state);
                    if (externalStatusListener != null) externalStatusListener.onStatusChanged(fromUri, state);
                }
            };
    /**
     * Optional second receiver of status changes, called after the broadcast whenever it is
     * non-null.
     */
    private StatusListener externalStatusListener;
    /**
     * Set in onCreate. Every broadcast sent and received here goes through it, so these intents
     * stay inside the app process.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Capacity argument for every AudioCacheMap this service creates.
     */
    static int defaultCacheSize() {
        return 1024;
    }
    /**
     * Process-wide registry of maps keyed by cache filename. It is static so a map can be handed
     * to another service by name: the saver request carries only the filename. It is created
     * lazily as a ConcurrentHashMap.
     */
    private static Map<String, AudioCacheMap> sCacheMaps;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Creates the map before onCreate so cacheMap is never null while the service is alive; the
     * status listener is attached later, in onCreate.
     */
    public AudioCacheService() {
        cacheMap = new AudioCacheMap(defaultCacheSize(), cacheMapListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The id "audio_cache" must match the
        // channel id used by getNotificationBuilder. The channel is low importance, with no
        // lights, vibration or badge, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", this.getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Replaces a missing map, or the shared EMPTY map, so listeners are never attached to the
        // shared EMPTY instance.
        if (this.cacheMap == null || this.cacheMap == AudioCacheMap.EMPTY) {
            this.cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), this.cacheMapListener);
        }
        // The constructor leaves the status listener unset; it is attached here so that from now
        // on status changes are broadcast and update lastLoadTime.
        this.cacheMap.statusListener = this.statusListener;
        IntentFilter filter;
        // Each receiver block checks for null so a receiver is registered at most once per
        // instance. The filter lists every FileDownloader action handled by
        // FileDownloaderReceiver.
        if (this.downloaderReceiver == null) {
            filter = new IntentFilter(FileDownloader.ACTION_DOWNLOADED);
            filter.addAction(FileDownloader.ACTION_DOWNLOADING);
            filter.addAction(FileDownloader.ACTION_PROGRESS);
            filter.addAction(FileDownloader.ACTION_CANCELLED);
            filter.addAction(FileDownloader.ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            filter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.saverReceiver, filter);
                // Starts with no save in flight, so the first startSave for any name is not
                // blocked by the duplicate check.
                this.pendingSaveName = "";
            }
        }
        if (this.loaderReceiver == null) {
            filter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.loaderReceiver, filter);
                // Starts with no load in flight, so the first load for any name passes the
                // duplicate check.
                this.loadingName = "";
            }
        }
        // Receives results of SET_DOWNLOADED requests, which update a cache file other than the
        // current one after its download finishes.
        if (this.updaterReceiver == null) {
            filter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.updaterReceiver, filter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and SET_ITEM only make sure the service is running. SAVE_CACHE and LOAD_CACHE use
        // the FILENAME extra, falling back to currentName when it is missing or empty.
        // START_NOT_STICKY means a killed service is not recreated until it is started again.
        String action = intent.getAction();
        String filename;
        if (action.equals("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.START")) {
        } else if (action.equals("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.SAVE_CACHE")) {
            filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
            // If both the extra and currentName are empty, filename stays empty and startSave
            // ignores it.
            if ((filename == null || filename.length() == 0) && currentName != null && currentName.length() > 0) {
                filename = currentName;
            }
            // With ONLY_IF_CHANGED false the save always starts. With it true, a map last changed
            // at 500 ms and saved at 700 ms is skipped, while one changed at 900 ms is saved.
            if (!intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges()) {
                saveFile(filename);
            }
        } else if (action.equals("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.LOAD_CACHE")) {
            filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentName != null && currentName.length() > 0) {
                filename = currentName;
            }
            // load ignores an empty name or a name already being loaded.
            load(filename);
        } else if (action.equals("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD")) {
            // DOWNLOAD passes the overwrite, autoplay and autoplay intent extras through
            // unchanged; the boolean result of startDownload is dropped here.
            startDownload(intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI"),
                    intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT"));
        } else if (action.equals("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DELETE")) {
            deleteCached(intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI"));
        }
        return START_NOT_STICKY;
    }

    /**
     * Every call adds one to activeDownloads, even though all downloads share one notification id.
     * startForeground with that id only updates the shown notification, and the counter is what
     * decides when to leave the foreground.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves under currentName. When no name has been set, startSave rejects the empty name and
     * nothing is written.
     */
    private void saveCurrentIfChanged() {
        if (hasUnsavedChanges()) {
            startSave(currentName, cacheMap);
        }
    }

    private void saveFile(String filename) {
        startSave(filename, cacheMap);
    }

    /**
     * Registers the map in sCacheMaps under the filename before AudioCacheSaver starts, because
     * the intent carries only the filename. A save of a name already in flight is skipped.
     * ContextCompat uses startForegroundService on API 26 and later, and startService before that.
     */
    private void startSave(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0 && cacheMap != null && !filename.equals(pendingSaveName)) {
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            putCacheMap(filename, cacheMap);
            saverIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME", filename);
            pendingSaveName = filename;
            ContextCompat.startForegroundService(this, saverIntent);
        }
    }

    /**
     * Starts AudioCacheLoader for the name unless that name is already loading. Clearing
     * queuedName when it matches prevents the saver receiver from loading the same name again once
     * a save ends.
     */
    final void load(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingName)) {
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME", filename);
            loadingName = filename;
            startService(loaderIntent);
            if (filename.equals(queuedName)) {
                queuedName = "";
            }
        }
    }

    /**
     * A null map removes the entry for that filename; a null or empty filename is ignored. The
     * registry is created on the first put.
     */
    public static void putCacheMap(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0) {
            if (sCacheMaps == null) {
                sCacheMaps = new ConcurrentHashMap<>();
            }

            if (sCacheMaps != null) {
                if (cacheMap != null) {
                    sCacheMaps.put(filename, cacheMap);
                } else {
                    sCacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any map has been registered, or when nothing
     * is registered under the name.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        return filename != null && filename.length() > 0 && sCacheMaps != null ? sCacheMaps.get(filename) : null;
    }

    /**
     * Asks AudioCacheLoader to load another cache file with MERGE_AND_DELETE, so its entries are
     * merged into the active map and the file is removed. filename must not be null. A name equal
     * to currentName is skipped, and so is a name recorded by markNotFound; nothing in this class
     * clears that preference.
     */
    public final void requestLoad(String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                notFound = prefs.getBoolean("notfound_" + filename, false);
            }
            if (!notFound && !filename.equals(currentName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME", filename);
                intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * With no map registered for the name, creates an empty map, registers it and starts a load to
     * fill it. When that load reports LOADED for currentName, the loader receiver calls this
     * method again and adopts whatever map is then registered under the name. With a registered
     * map, this method repoints its listeners to this service and, when asked, merges the old
     * active map into it.
     */
    private void setCurrent(String filename, boolean mergeFromCurrent) {
        AudioCacheMap cacheMap = getCacheMap(filename);
        if (cacheMap == null) {
            this.cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), this.cacheMapListener);
            this.cacheMap.statusListener = this.statusListener;
            putCacheMap(filename, this.cacheMap);
            load(filename);
        } else {
            cacheMap.cacheMapListener = this.cacheMapListener;
            cacheMap.statusListener = this.statusListener;
            // The merge runs only for two distinct non-null maps, so a map is never merged into
            // itself.
            if (mergeFromCurrent && this.cacheMap != null && cacheMap != this.cacheMap) {
                cacheMap.mergeFrom(this.cacheMap);
            }
            this.cacheMap = cacheMap;
        }
        // Set in both branches, so download results stamped with this name count as forCurrent
        // from now on.
        currentName = filename;
    }

    /**
     * Switching to the current name does nothing. If there is no current name yet, the new map
     * absorbs the existing entries through a merge. Otherwise the old map is registered and saved
     * under its own name before the new one is adopted without a merge. filename must not be null.
     */
    public final void switchTo(String filename) {
        if (filename.length() > 0) {
            if (this.cacheMap != null) {
                if (filename.equals(currentName)) return;
                if (currentName == null || currentName.length() <= 0) {
                    this.setCurrent(filename, true);
                    return;
                }
                // The old map must be in the registry before saveFile runs, because the saver
                // finds it there by name.
                putCacheMap(currentName, this.cacheMap);
                saveFile(currentName);
            }
            this.setCurrent(filename, false);
        }
    }

    /**
     * Example: lastLoadTime 1200 and lastSaveTime 1000 gives true; equal times give false, so a
     * map that has never changed or been saved (both 0) counts as unchanged.
     */
    private boolean hasUnsavedChanges() {
        return lastLoadTime > lastSaveTime;
    }

    /**
     * ArraySet ignores duplicates, so re-adding a URI on its DOWNLOADING broadcast does not change
     * the set.
     */
    private void addPending(String fromUri) {
        if (pendingDownloads == null) {
            this.pendingDownloads = new ArraySet<>();
        }
        this.pendingDownloads.add(fromUri);
    }

    final boolean isPending(String fromUri) {
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    /**
     * Plain download: no overwrite, no autoplay.
     */
    public final boolean download(String fromUri) {
        return startDownload(fromUri, false, false, null);
    }

    /**
     * setOnlyAlertOnce keeps repeated progress updates from alerting again, and setOngoing keeps
     * the notification from being swiped away while downloads run.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(this.getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download).setTicker("")
                    .setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }
        return this.notificationBuilder;
    }

    /**
     * Returns true without posting a new notification when the URI is already pending. An existing
     * file with overwrite off is reported as ALREADY_IN_CACHE and marked READY instead of
     * downloaded, and its autoplay intent is sent. Returns false when downloads are not allowed or the URI is empty.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayPendingIntent) {
        // A pending URI returns before startForegroundNotification, so a second request does not
        // add an activeDownloads count that no result would remove.
        if (isPending(fromUri)) {
            return true;
        }
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            String path;
            // path is assigned only once isInCache is true. The existence check sends an entry
            // whose file is gone down to a fresh download, so a cached file that was deleted
            // outside this service is fetched again.
            if (!overwrite && cacheMap.isInCache(fromUri) && new File(path = cacheMap.getPath(fromUri)).exists()) {
                cacheMap.setState(fromUri, CacheState.READY);
                broadcastAlreadyInCache(fromUri, path);
                if (autoplay && autoplayPendingIntent != null) {
                    try {
                        autoplayPendingIntent.send();
                    } catch (PendingIntent.CanceledException ignored) {
                    }
                }
                return true;
            }
            // This check comes after the already-in-cache branch, so files that are already
            // present are still reported and autoplayed while downloads are not allowed.
            if (!CachePrefs.isDownloadAllowed()) {
                return false;
            }
            // Setting QUEUED first broadcasts the status through the listener. The cache directory
            // is created and the temp path recorded before FileDownloader starts writing.
            cacheMap.setState(fromUri, CacheState.QUEUED);
            new File(cacheMap.getDirectory()).mkdirs();
            String tempPath = cacheMap.createTempPath(fromUri);
            cacheMap.setTempPath(fromUri, tempPath);
            Intent downloadIntent = new Intent(this, FileDownloader.class);
            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", fromUri);
            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH", cacheMap.getPath(fromUri));
            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ACCEPT_HEADER", "audio/*");
            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", autoplay);
            // Stamps the active map's name so FileDownloaderReceiver can tell whether the map was
            // switched before the result arrived.
            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUDIO_CACHE_FILENAME", currentName);
            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TIMESTAMP", System.currentTimeMillis());
            if (autoplayPendingIntent != null) {
                downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
            }
            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.OVERWRITE", overwrite);

            // A response of type text/html is listed as unacceptable for the download.
            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
            unacceptableMimeTypes.add("text/html");
            downloadIntent.putStringArrayListExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
            // Enters the foreground, with empty text until the first progress broadcast, before
            // the download service starts.
            startForegroundNotification(getNotificationBuilder().setContentText("").build());
            startService(downloadIntent);

            // Added after startService; the DOWNLOADING broadcast adds the same URI again, which
            // the set ignores.
            addPending(fromUri);
            return true;
        }
        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING entries get a cancel request. The state change and the counter
     * update happen later, when FileDownloader broadcasts ACTION_CANCELLED.
     */
    public final void cancelDownload(String fromUri) {
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            CacheState state = cacheMap.getState(fromUri);
            if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
                Intent downloadIntent = new Intent(
                        FileDownloader.ACTION_CANCEL,
                        null,
                        this.getApplicationContext(),
                        FileDownloader.class);
                downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", fromUri);
                downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TIMESTAMP", System.currentTimeMillis());
                downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUDIO_CACHE_FILENAME", currentName);
                this.startService(downloadIntent);
            }
        }
    }

    /**
     * Returns true for any in-cache entry once downloads are allowed, even when the path is empty
     * or the delete is still running. The outcome arrives as a DELETED or error broadcast from the
     * callback.
     */
    public final boolean deleteCached(String fromUri) {
        if (cacheMap != null && fromUri != null && fromUri.length() > 0 && CachePrefs.isDownloadAllowed()
                && cacheMap.isInCache(fromUri)) {
            String path = cacheMap.getPath(fromUri);
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    // FileDeleteTask deletes the file asynchronously; the callback clears the
                    // complete flag and resets the entry to READY only after a successful delete.
                    new FileDeleteTask(
                            new FileDeleteTask.FileDeleteCallback() {
                                @Override
                                public final void onDeleted(boolean deleted) {
                                    if (deleted) {
                                        cacheMap.setComplete(fromUri, false);
                                        cacheMap.setState(fromUri, CacheState.READY);
                                        broadcastDeleted(fromUri, path);
                                    } else {
                                        broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            })
                            .execute(path);
                } else {
                    // A file that is already missing is treated as deleted, so the entry is reset
                    // to READY, but no DELETED broadcast is sent in this branch.
                    cacheMap.setComplete(fromUri, false);
                    cacheMap.setState(fromUri, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This accessor and the ones below delegate to the active map. After onDestroy they return "",
     * false or CacheItem.empty(), or do nothing, instead of failing.
     */
    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getDirectory();
        }
        return "";
    }

    public final CacheItem getCacheItem(String fromUri) {
        return cacheMap != null ? cacheMap.getItem(fromUri) : CacheItem.empty();
    }

    public final boolean isTracked(String fromUri) {
        return cacheMap != null ? cacheMap.isTracked(fromUri) : false;
    }

    public final boolean isInCache(String fromUri) {
        return cacheMap != null ? cacheMap.isInCache(fromUri) : false;
    }

    public final void setComplete(String fromUri, boolean complete) {
        if (cacheMap != null) {
            cacheMap.setComplete(fromUri, complete);
        }
    }

    public final void setSize(String fromUri, int size) {
        if (cacheMap != null) {
            cacheMap.setSize(fromUri, size);
        }
    }

    public final void setState(String fromUri, CacheState state) {
        if (cacheMap != null) {
            cacheMap.setState(fromUri, state);
        }
    }

    public final void updateState(String fromUri, int size, CacheState state) {
        if (cacheMap != null) {
            cacheMap.updateState(fromUri, size, state);
        }
    }

    public final String getPath(String fromUri) {
        if (cacheMap != null) return cacheMap.getPath(fromUri);
        return "";
    }

    public final String getTempPath(String fromUri) {
        if (cacheMap != null) return cacheMap.getTempPath(fromUri);
        return "";
    }

    /**
     * Receivers are unregistered before saveCurrentIfChanged, so the saver's result no longer
     * reaches this instance and pendingSaveName is not consulted again. Detaching the listeners
     * stops a map kept in sCacheMaps from calling back into the destroyed service.
     */
    @Override
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.pendingSaveName = "";
        }
        if (this.loaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingName = "";
        }
        if (this.updaterReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        this.saveCurrentIfChanged();
        if (this.cacheMap != null) {
            this.cacheMap.statusListener = null;
            this.cacheMap.cacheMapListener = null;
        }
        this.cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when a client binds again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Each bind gets a new binder wrapping this instance, which clients use to call the public
     * methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new AudioServiceBinder<AudioCacheService>(this);
    }

    /**
     * Sends the state as its enum name string, so receivers compare or parse names rather than
     * ordinals.
     */
    private void broadcastStatus(String fromUri, CacheState state) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.STATUS", state.name());
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILE", fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", fromUri);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    // Hands a finished download of another cache file to the updater service.
    private void startSetDownloaded(String cacheFilename, String key, String path, Intent sourceIntent) {
        // Nothing is sent unless the cache filename, the key (source URI) and the path are all
        // non-empty.
        if (cacheFilename != null && !cacheFilename.isEmpty() && key != null && !key.isEmpty()
                && path != null && !path.isEmpty()) {
            Intent updaterIntent = new Intent(
                    "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheUpdater.action.SET_DOWNLOADED",
                    null,
                    getApplicationContext(),
                    AudioCacheUpdater.class);
            if (sourceIntent != null) {
                // Copies every extra of the downloader broadcast, such as AUTOPLAY and
                // AUTOPLAY_INTENT, which the updater receiver reads back from the SAVED result.
                // The three extras added afterwards overwrite any copied values under the same
                // keys.
                updaterIntent.putExtras(sourceIntent.getExtras());
            }
            updaterIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUDIO_CACHE_FILENAME", cacheFilename);
            updaterIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.KEY", key);
            updaterIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PATH", path);
            ContextCompat.startForegroundService(this, updaterIntent);
        }
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", fromUri);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", fromUri);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", fromUri);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE, used when no message or URI is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Error broadcast with the URI and a readable message; it uses the same action as
     * broadcastError, so receivers tell them apart by the extras.
     */
    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILE", fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Records in private preferences that the named cache file could not be merged or found, so
     * requestLoad skips it from then on. apply writes in the background.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Handles saver results only when the filename matches pendingSaveName, so results for any
     * other name are ignored. Every matching outcome clears pendingSaveName and then starts any
     * queued load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveName)) {
                    // Only a confirmed save moves lastSaveTime forward, making hasUnsavedChanges
                    // false until the next status change.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);
                    pendingSaveName = "";
                    if (queuedName != null && queuedName.length() > 0) {
                        load(queuedName);
                        queuedName = "";
                    }
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveName)) {
                    broadcastCancelled(filename);
                    pendingSaveName = "";
                    if (queuedName != null && queuedName.length() > 0) {
                        load(queuedName);
                        queuedName = "";
                    }
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveName)) {
                    broadcastError();
                    pendingSaveName = "";
                    if (queuedName != null && queuedName.length() > 0) {
                        load(queuedName);
                        queuedName = "";
                    }

                }
            }
        }
    }

    /**
     * Handles loader results. MERGE_AND_DELETE results come from requestLoad; the others come from
     * load.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.MERGE_AND_DELETE", false);
                    // Merge path. Example: with current "a", requestLoad("b") leads here. The map
                    // registered under "b" absorbs the entries of "a", becomes the active map and
                    // is registered under "a". The file for "b" is then deleted, "b" is marked not
                    // found and its registry entry is dropped; currentName stays "a".
                    if (mergeAndDelete) {
                        boolean mergeAndDeleteSucceeded = false;
                        if (filename != null && filename.length() > 0 && !filename.equals(currentName)) {
                            AudioCacheMap cacheMap = getCacheMap(filename);
                            if (cacheMap != null) {
                                if (cacheMap != null) {
                                    cacheMap.cacheMapListener = cacheMapListener;
                                    cacheMap.statusListener = statusListener;
                                    if (cacheMap != AudioCacheService.this.cacheMap
                                            && AudioCacheService.this.cacheMap != null) {
                                        cacheMap.mergeFrom(AudioCacheService.this.cacheMap);
                                    }
                                    AudioCacheService.this.cacheMap = cacheMap;
                                    putCacheMap(currentName, AudioCacheService.this.cacheMap);
                                }
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory; the delete result is not used.
                                File file = AudioCacheService.this.getFileStreamPath(filename);
                                String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    new FileDeleteTask(
                                            new FileDeleteTask.FileDeleteCallback() {

                                                @Override
                                                public final void onDeleted(boolean deleted) {
                                                }
                                            })
                                            .execute(path);
                                }
                                AudioCacheService.markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0 && sCacheMaps != null) {
                                    sCacheMaps.remove(filename);
                                }
                                mergeAndDeleteSucceeded = true;
                            }
                        }
                        // If no map was registered for the name, or the name is current, nothing
                        // is broadcast and the merge is skipped.
                        if (mergeAndDeleteSucceeded) {
                            lastLoadTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            return;
                        }
                    } else if (filename.equals(currentName)) {
                        setCurrent(filename, true);
                        if (filename.equals(queuedName)) {
                            queuedName = "";
                        }
                        lastLoadTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingName = "";
                    }
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
                if (filename != null && filename.equals(loadingName)) {
                    broadcastCancelled(filename);
                    loadingName = "";

                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.MERGE_AND_DELETE", false);

                // For a merge request, a missing file only marks the name so requestLoad skips it
                // later. For a normal load of the name in loadingName, an error is broadcast and
                // the in-flight name is cleared.
                if (mergeAndDelete) {
                    AudioCacheService.markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingName)) {
                    broadcastError();
                    loadingName = "";
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.MERGE_AND_DELETE", false);
                // Loader errors for merge requests are dropped silently; only the tracked normal
                // load reports an error.
                if (!mergeAndDelete && filename != null && filename.equals(loadingName)) {
                    broadcastError();
                    loadingName = "";
                }
            }
        }
    }

    /**
     * Handles FileDownloader broadcasts. forCurrent is true when the download was started for the
     * map still active. Results stamped with another map name are applied to the active map only
     * when it tracks the URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFilename = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUDIO_CACHE_FILENAME");
            final boolean forCurrent =
                    cacheFilename != null && cacheFilename.equals(AudioCacheService.this.currentName);
            String fromUri;
            String toPath;
            // DOWNLOADING is checked in a separate if, but the actions are distinct strings, so at
            // most one branch below runs.
            if (FileDownloader.ACTION_DOWNLOADING.equals(action)) {
                fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                if (!forCurrent && !cacheMap.isTracked(fromUri)) {
                    return;
                }
                toPath = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH");

                cacheMap.setState(fromUri, CacheState.DOWNLOADING);


                // Re-adds the URI so the result handler counts this download as pending.
                addPending(fromUri);

                AudioCacheService.this.broadcastDownloading(fromUri, toPath);
            }
            if (FileDownloader.ACTION_DOWNLOADED.equals(action)) {
                fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (forCurrent || cacheMap.isTracked(fromUri)) {
                        toPath = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH");
                        // The complete flag is set before the state changes, so listeners notified
                        // of DOWNLOADED see a complete entry.
                        cacheMap.setComplete(fromUri, true);
                        cacheMap.setState(fromUri, CacheState.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent playIntent = intent.getParcelableExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT");
                            if (playIntent != null) {
                                try {
                                    playIntent.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }
                        // Read before the removal below, because removing the URI makes isPending
                        // false.
                        boolean pending = forCurrent || AudioCacheService.this.isPending(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        // Only downloads counted here reduce activeDownloads. When the last one
                        // finishes, the map is saved if it changed and stopForeground(true)
                        // removes the notification.
                        if (pending) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A result stamped with another map name is also passed to AudioCacheUpdater
                    // so that cache file records the download. If the block above already removed
                    // the URI from pendingDownloads, the updater receiver only rebroadcasts and
                    // does not decrement the counter again.
                    if (!forCurrent) {
                        toPath = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH");
                        AudioCacheService.this.startSetDownloaded(cacheFilename, fromUri, toPath, intent);
                    }
                }
            } else if (FileDownloader.ACTION_PROGRESS.equals(action)) {
                fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (forCurrent || cacheMap.isTracked(fromUri)) {
                        long progress = intent.getLongExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PROGRESS_BYTES", 0);
                        long max = intent.getLongExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TOTAL_BYTES", 0);
                        toPath = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TO_PATH");
                        String filename = "";
                        if (toPath != null) {
                            // Takes the last path segment for the notification text. For example,
                            // "/sdcard/cache/track.mp3" gives "track.mp3"; a backslash is tried
                            // when there is no slash, and a path without separators is used whole.
                            int index = toPath.lastIndexOf('/');
                            if (index < 0) {
                                index = toPath.lastIndexOf('\\');
                            }
                            if (index >= 0) {
                                filename = toPath.substring(index + 1);
                            } else {
                                filename = toPath;
                            }
                        }
                        Notification notification =
                                getNotificationBuilder()
                                        .setContentText(filename)
                                        .setProgress((int) max, (int) progress, false)
                                        .build();
                        // Uses the id passed to startForeground, so the foreground notification is
                        // updated in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if (FileDownloader.ACTION_CANCELLED.equals(action)) {
                fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (forCurrent || cacheMap.isTracked(fromUri)) {
                        // Marks the entry CANCELLED; the counter and foreground handling below
                        // match the DOWNLOADED branch.
                        cacheMap.setState(fromUri, CacheState.CANCELLED);
                        if (forCurrent || AudioCacheService.this.isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentIfChanged();
                                stopForeground(true);
                            }
                        }

                    }
                }
            } else if (FileDownloader.ACTION_ERROR.equals(action)) {
                fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (forCurrent || cacheMap.isTracked(fromUri)) {
                        cacheMap.setState(fromUri, CacheState.ERROR);

                        // Forwards the downloader's message as a broadcast with the URI; without a
                        // message, the generic error with an empty FILE is sent instead.
                        String errorMessage =
                                intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FILE", fromUri);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            AudioCacheService.this.broadcastError();
                        }
                        if (forCurrent || AudioCacheService.this.isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results of SET_DOWNLOADED requests. KEY holds the source URI and PATH the saved
     * file. Autoplay fires only after the other cache file has been updated.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    String toPath = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent playIntent = intent.getParcelableExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT");
                        if (playIntent != null) {
                            try {
                                playIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    // The counter changes only for URIs still pending, because the downloader
                    // receiver may already have handled this download; either way DOWNLOADED is
                    // broadcast.
                    if (AudioCacheService.this.isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, toPath);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(fromUri, toPath);
                    }
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    // A cancelled update broadcasts nothing, but still releases its
                    // activeDownloads count so the foreground can end.
                    if (AudioCacheService.this.isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    // A failed update broadcasts nothing either; it only releases its pending
                    // entry and activeDownloads count.
                    if (AudioCacheService.this.isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
