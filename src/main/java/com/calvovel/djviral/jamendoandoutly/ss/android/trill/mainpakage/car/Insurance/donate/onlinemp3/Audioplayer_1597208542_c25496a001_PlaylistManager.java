/*
 * Loads, expands and saves one shared Playlist on the IntentService worker thread, driven by
 * ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE intents, and reports each outcome as a local
 * broadcast (PLAYLIST_LOADED, PLAYLIST_EXPANDED, PLAYLIST_NOT_LOADED, PLAYLIST_SAVED or ERROR). A
 * load reads a file through a PlaylistLoader and, if fresh, makes it the static current playlist.
 * An expand rebuilds the current playlist from four string-array resources with a PlaylistBuilder
 * and can save it straight after, and a save writes the current playlist to a file. Every status
 * change goes through setStatus, which also commits it to private SharedPreferences so static
 * helpers such as isExpanding can read it from any context. ACTION_CANCEL is caught in
 * onStartCommand before the request is queued, so it can flag and stop a load or expand that is
 * already running.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class is an {@link IntentService} subclass for handling asynchronous
 * loading, expansion, and saving of Playlist object(s). The assynchronous
 * handling is implemented using a worker thread to process work requests.
 */
public class Audioplayer_1597208542_c25496a001_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance; a successful load or expand replaces it,
     * and ACTION_EXPAND and ACTION_SAVE both read it.
     */
    static private Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read or change them on the main thread; status starts as UNKNOWN in each new instance, while
     * the persisted copy lives in preferences.
     */
    private volatile PlaylistManagerStatus status       = PlaylistManagerStatus.UNKNOWN;
    /**
     * Both loadPlaylist and savePlaylist store a new PlaylistLoader here, which is why onDestroy
     * leaves the loader alone while status is SAVING.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set by ACTION_CANCEL in onStartCommand; the load path checks it after loading and the expand
     * path checks it before building.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, so no broadcast can be sent before onCreate has run; every result and
     * error goes through it and reaches only receivers in this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;

    //===================================================================
    //
    // Overrides
    //
    //===================================================================

    /**
     * Constructor
     */
    public Audioplayer_1597208542_c25496a001_PlaylistManager() {
        // The name is given to the worker thread that IntentService creates to run onHandleIntent.
        super("Audioplayer_1597208542_c25496a001_PlaylistManager");
    }

    /**
     * Static method for overriding the current, in-memory, Playlist object.
     * @param playlist the new current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Static method for getting the current, in-memory, Playlist object.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Called when the IntentService is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Keep a reference to this application's broadcast manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called when the IntentService is being destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancel any in-progress loading, unless a save is underway.
        if (status != PlaylistManagerStatus.SAVING &&
            null != loader && (true == loader.isPending() || true == loader.isRunning())) {

            // Tell the object doing the loading to stop as well.
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }

        // Cancel any in-progress expansion.
        if (null != builder &&
            (true == builder.isPending() || true == builder.isRunning())) {
            builder.cancel();
        }

        // Perform any final cleanup before the intentService is destroyed.
        super.onDestroy();
    }

    /**
     * Called when each start request is sent to the IntentService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            // onStartCommand runs on the main thread, so this check sees a cancel even while
            // onHandleIntent is still busy with an earlier request on the worker thread.
            if (Audioplayer_1597208542_c25496a001_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
                // Mark the service as cancelled.
                cancelled = true;

                // Tell the Loader and Expander objects to cancel as well.
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (null != builder) {
                    builder.cancel();
                }
                // Stopping the service leads to onDestroy, which again cancels any loader or
                // builder still pending or running.
                this.stopSelf();
            }
        }

        // Every intent, the cancel included, is still handed to super, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called to handle each action request that was sent to the IntentService.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistManagerStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 86,400,000 ms, which is 24 hours;
                // createLoadIntent passes 0 instead, and that turns the age check in loadPlaylist
                // off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist playlist = null;

                // A null or empty filename skips loading entirely and ends in ERROR_LOADING with
                // an ERROR broadcast that carries no filename.
                if (null != filename && ! "".equals(filename)) {
                    // Load the playlist from local storage
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked before the result. A cancel seen through the flag,
                    // the loader or the builder always ends in CANCELLED_LOADING and an ERROR
                    // broadcast.
                    if (true == cancelled || (null != loader && true == loader.isCancelled()) || (null != builder && true == builder.isCancelled())) {
                        setStatus(PlaylistManagerStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else if (null == playlist) {
                        // A null result without cancellation can mean NOT_FOUND, ERROR_LOADING or
                        // STALE from loadPlaylist, or a loader that failed, which leaves status at
                        // LOADING; EXTRA_STATUS carries the status name so receivers can tell
                        // these cases apart.
                        final Intent errorIntent = new Intent();

                        errorIntent.setAction(PLAYLIST_NOT_LOADED);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);

                        localBroadcastManager.sendBroadcast(errorIntent);
                    } else {
                        if (null != playlist) {
                            // Notify the entire application that the playlist has been loaded
                            final Intent loadedIntent = new Intent();

                            loadedIntent.setAction(PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast goes out, so a
                            // receiver that calls getCurrentPlaylist sees the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            localBroadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistManagerStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistManagerStatus.EXPANDING);

                // Expansion works on the static current playlist; if there is none, it ends at
                // once with ERROR_EXPANDING and an ERROR broadcast that carries neither a filename
                // nor an id.
                Playlist originalPlaylist = currentPlaylist;
                String playlistId         = null;
                int filesResId            = 0;
                int titlesResId           = 0;
                int descriptionsResId     = 0;
                int trackTypesResId       = 0;
                String filename           = null;
                boolean saveAfterExpanding = false;
                Playlist playlist         = null;

                if (null != originalPlaylist) {
                    playlistId = originalPlaylist.id;
                    // Each of the four ids must name a string-array resource, because
                    // Resources.getStringArray throws Resources.NotFoundException for an id that
                    // has no resource, and the default 0 names none.
                    filesResId        = intent.getIntExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    titlesResId       = intent.getIntExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId   = intent.getIntExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename   = intent.getStringExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_FILENAME);
                    // Saving needs both the flag and a filename that is not empty; savePlaylist
                    // then turns a null filename into ERROR_SAVING.
                    saveAfterExpanding = ! "".equals(filename)
                                 && intent.getBooleanExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The flag is checked only here, before building; a cancel that arrives during
                    // the build is seen later through builder.isCancelled.
                    if (true == cancelled) {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);

                        broadcastError(null
                                       , originalPlaylist.id);
                        playlist = null;
                        return;
                    } else if (null != originalPlaylist) {
                        // create the expanded playlist from the string array resources named in the intent
                        final Resources res = getResources();

                        if (null != res) {
                            // The builder is stored in the field before addTracks and build run,
                            // so onStartCommand and onDestroy can cancel it while it is working.
                            builder = new Playlist.PlaylistBuilder(originalPlaylist.id,
                                    originalPlaylist.name);
                            if (null != builder) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] types = res.getStringArray(trackTypesResId);

                                // Finish setting up the builder
                                builder.source = originalPlaylist.source;
                                // Source, order, repeat mode and owner carry over from the original;
                                // only the tracks come from the resources.
                                builder.playbackOrder = originalPlaylist.playbackOrder;
                                builder.repeatMode = originalPlaylist.repeatMode;
                                builder.ownerClassName = originalPlaylist.ownerClassName;

                                playlist = builder
                                           .addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // A cancelled builder takes precedence over any playlist it returned, so
                    // nothing is announced as expanded and nothing is saved.
                    if (null != builder && true == builder.isCancelled()) {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (null != playlist) {
                        // final status(expanded)
                        setStatus(PlaylistManagerStatus.EXPANDED);

                        // AudioService learns of the new playlist before currentPlaylist is
                        // replaced and before the PLAYLIST_EXPANDED broadcast is sent.
                        AudioService.onPlaylistExpanded(playlist);

                        if (null != playlist) {
                            // Notify the entire application that the playlist has been expanded
                            final Intent expandedIntent = new Intent();

                            expandedIntent.setAction(PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            localBroadcastManager.sendBroadcast(expandedIntent);
                        }

                        // If specified, write the playlist to disk.
                        if (true == saveAfterExpanding) {
                            // Perform any saving operations in the Worker Thread
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // final status(error - xpanding)
                        // broadcast status

                        setStatus(PlaylistManagerStatus.ERROR_EXPANDING);

                        // Reached when no playlist came back, for example when getResources
                        // returned null; status is set first so that EXTRA_STATUS in the broadcast
                        // reads ERROR_EXPANDING.
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistManagerStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Status stays SAVING through savePlaylist, which stops onDestroy from cancelling
                // the loader that does the writing.
                setStatus(PlaylistManagerStatus.SAVING);

                // Saves whatever the static field holds at this moment; if that is null, the
                // request ends in ERROR_SAVING.
                final Playlist playlist = Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist();
                final String filename   = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    //===================================================================
    //
    // Public constants
    //
    //===================================================================

    static public final String ACTION_LOAD                    = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "action.LOAD";
    static public final String ACTION_SAVE                    = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "action.SAVE";
    static public final String ACTION_EXPAND                  = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "action.EXPAND";
    static public final String ACTION_CANCEL                  = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "action.CANCEL";

    /**
     * Extras use a fixed string, while actions and broadcasts are built from getActionPrefix; the
     * two prefixes differ, so match against these constants instead of building names by hand.
     */
    static public final String EXTRA_STATUS                   = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.STATUS";
    static public final String EXTRA_FILENAME                 = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME";
    static public final String EXTRA_MAX_AGE_MILLISECS        = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static public final String EXTRA_FILES_RES_ID             = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILES_RES_ID";
    static public final String EXTRA_TITLES_RES_ID            = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TITLES_RES_ID";
    static public final String EXTRA_DESCRIPTIONS_RES_ID      = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static public final String EXTRA_TRACK_TYPES_RES_ID          = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static public final String EXTRA_PLAYLIST_ID              = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.PLAYLIST_ID";
    static public final String EXTRA_SAVE_AFTER_EXPANDING     = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Each broadcast intent also carries CATEGORY_DEFAULT, so a receiver's IntentFilter must list
     * that category as well as the action, or it will not match.
     */
    static public final String PLAYLIST_LOADED                = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static public final String PLAYLIST_EXPANDED              = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static public final String PLAYLIST_NOT_LOADED            = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static public final String PLAYLIST_SAVED                 = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static public final String ERROR                          = Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix() + "broadcast.ERROR";

    /**
     * setStatus and readStatus must both open this same file name to share the persisted status.
     */
    static private final String SHARED_PREFERENCES_FILENAME   = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager";
    static private final String STATUS_KEY                    = "STATUS";

    /**
     * Static and returning a literal, so the static final fields above can call it during class
     * initialization.
     */
    static public String getActionPrefix() {
        return "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.";
    }

    //---------------------- private methods ----------------------------

    /**
     * Call the loader to load the current playlist from local storage.
     */
    private Playlist loadPlaylist(final String filename, final long max_age_milliseconds) {

        // Stays null unless the load succeeds and the file is fresh; which failure happened is
        // recorded only in status.
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // Taken before the load, so the file's age is measured from the start of the
                // request rather than its end.
                long started_milliseconds = System.currentTimeMillis();

                loader.load(this, filename);

                // Skip the rest if the loader was cancelled or failed to load the playlist.
                if (false == loader.isCancelled() && false == loader.hasFailed()) {
                    // Example: start 10,000 and timestamp 4,000 give an age of 6,000; with a max
                    // age of 5,000 that is STALE and null is returned, while a max age of 0 or
                    // less accepts any age.
                    long age_milliseconds = started_milliseconds - loader.timestamp;

                    // A playlist older than the maximum age (or dated in the future) is stale
                    if (max_age_milliseconds > 0 &&
                        (age_milliseconds < 0 || age_milliseconds > max_age_milliseconds)) {
                        setStatus(PlaylistManagerStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistManagerStatus.FRESH);

                        // AudioService is told before onHandleIntent updates currentPlaylist and
                        // sends its broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e_file_not_found) {
                // A missing file maps to NOT_FOUND and any other IOException to ERROR_LOADING;
                // both cases return null.
                setStatus(PlaylistManagerStatus.NOT_FOUND);
            } catch (IOException e_io) {
                e_io.printStackTrace();
                setStatus(PlaylistManagerStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {

        // A null playlist, a null or empty filename, or an IOException from save all fall through
        // to ERROR_SAVING; only success returns early.
        if (null != playlist && null != filename && ! "".equals(filename)) {

            setStatus(PlaylistManagerStatus.SAVING);

            // Replaces the loader field, so a later onDestroy sees this saving loader, which the
            // SAVING status protects.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader) return;

            try {
                loader.save(this, filename);

                // notify the system that the playlist has been saved
                setStatus(PlaylistManagerStatus.SAVED);

                // PLAYLIST_SAVED carries only the filename, not the playlist id.
                broadcastSaved(filename);

                return;
            } catch (IOException e_io) {
                e_io.printStackTrace();
            }
        }

        setStatus(PlaylistManagerStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    //---------------------- Status management -------------------------

    private void setStatus(final PlaylistManagerStatus new_status) {
        // The in-memory field is set first and then the preference is written synchronously, so
        // the status is on disk before any broadcast that follows.
        status = new_status;

        // Make a note of it in persistant storage as well
        saveStatus(STATUS_KEY, new_status);
    }

    private void saveStatus(final String key, final PlaylistManagerStatus status) {
        // Opens the same private preferences file that readStatus reads, so other components can
        // see the last status even after this service has stopped.
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);

        if (null != prefs) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());

                // Here the app will block until the preference is saved
                editor.commit();
            }
        }
    }

    static PlaylistManagerStatus readStatus(final ContextWrapper ctx_wrapper) {
        // If there is no file or no STATUS key, the result is UNKNOWN.
        PlaylistManagerStatus returned_status = PlaylistManagerStatus.UNKNOWN;

        // Check the preferences file to see what we were up to last
        SharedPreferences prefs = ctx_wrapper.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (null != prefs && true == prefs.contains(STATUS_KEY)) {
            final String status_name = prefs.getString(STATUS_KEY, PlaylistManagerStatus.UNKNOWN.name());

            // Stored by enum name. valueOf throws IllegalArgumentException if the stored name
            // matches no PlaylistManagerStatus constant, for example after a rename.
            returned_status = PlaylistManagerStatus.valueOf(status_name);
        }

        return returned_status;
    }


/**
 * These helpers read the persisted status, not the in-memory field, so they work from any
 * ContextWrapper without this service running and report the last status that was written.
 */
static boolean isExpanding(final ContextWrapper ctx_wrapper) {
    return PlaylistManagerStatus.EXPANDING == Audioplayer_1597208542_c25496a001_PlaylistManager.readStatus(ctx_wrapper);
}

static boolean isLoadingOrExpanding(final ContextWrapper ctx_wrapper) {
    final PlaylistManagerStatus current_status = readStatus(ctx_wrapper);
    return PlaylistManagerStatus.LOADING == current_status ||
           PlaylistManagerStatus.EXPANDING == current_status;
}

static boolean isSavingOrExpanding(final ContextWrapper ctx_wrapper) {
    final PlaylistManagerStatus current_status = readStatus(ctx_wrapper);
    return PlaylistManagerStatus.SAVING == current_status ||
           PlaylistManagerStatus.EXPANDING == current_status;
}

/**
 * Max age 0 disables the staleness check, so a load started with this intent accepts a file of any
 * age; the explicit class makes startService deliver it to this service.
 */
static Intent createLoadIntent(Context packageContext, String filename) {
    Intent intent = new Intent(Audioplayer_1597208542_c25496a001_PlaylistManager.ACTION_LOAD, null
                               , packageContext, Audioplayer_1597208542_c25496a001_PlaylistManager.class);

    intent.putExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_FILENAME, filename)
    .putExtra(Audioplayer_1597208542_c25496a001_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

    return intent;
}

//---------------------- msg broadcasting---------------------------
private void broadcastSaved(final String filename) {
    final Intent playlistSavedIntent = new Intent();

    playlistSavedIntent.setAction(PLAYLIST_SAVED);
    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);

    localBroadcastManager.sendBroadcast(playlistSavedIntent);
}

/**
 * Sends ERROR with the current status name, which is why callers set status first; filename and
 * playlist id are added only when non-null, so a receiver must handle either one being absent.
 */
private void broadcastError(final String filename, final String playlistId) {
    final Intent broadcastIntent = new Intent();

    broadcastIntent.setAction(ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (null != filename) {
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (null != playlistId) {
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    localBroadcastManager.sendBroadcast(broadcastIntent);
}

}
