/*
 * Runs playlist load, expand and save requests as an IntentService, taking queued intents one at a
 * time on its worker thread and reporting each outcome as a local broadcast. A load reads a file
 * through a Playlist.PlaylistLoader and, when a positive maximum age is given, drops files that
 * are too old; a successful load becomes the static currentPlaylist when its broadcast is sent.
 * Expand rebuilds the current playlist with tracks from four string-array resources and can save
 * it afterwards, while save writes the current playlist through a new loader. A cancel intent is
 * caught in onStartCommand on the main thread and sets state that the worker checks after each
 * long step. Every status change is also stored in private shared preferences, so the static
 * helpers can query progress from any ContextWrapper.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles load, expand and save requests for a playlist one at a time on a worker thread. Each
 * step's status is also written to shared preferences, so other components can read it through
 * readStatus without binding.
 */
public class Audioplayer_1588641789_dc2046896e_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts share this prefix, and getActionPrefix returns it to callers.
     */
    private static final String actionPrefix = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.";
    // extras use a shorter prefix than actions and broadcasts
    private static final String extraPrefix = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.";
    private static final String actionLoad = actionPrefix + "action.LOAD";
    private static final String actionExpand = actionPrefix + "action.EXPAND";
    private static final String actionSave = actionPrefix + "action.SAVE";
    private static final String actionCancel = actionPrefix + "action.CANCEL";

    private static final String broadcastPlaylistLoaded = actionPrefix + "broadcast.PLAYLIST_LOADED";
    private static final String broadcastPlaylistNotLoaded = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String broadcastPlaylistExpanded = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
    private static final String broadcastPlaylistSaved = actionPrefix + "broadcast.PLAYLIST_SAVED";
    private static final String broadcastError = actionPrefix + "broadcast.ERROR";

    /**
     * Not-loaded and error broadcasts carry PlaylistManagerStatus.name() under this key, so a
     * receiver can tell which step failed.
     */
    private static final String extraStatus = extraPrefix + "extra.STATUS";
    private static final String extraFilename = extraPrefix + "extra.FILENAME";
    private static final String extraPlaylistId = extraPrefix + "extra.PLAYLIST_ID";
    /**
     * These four ids name string arrays that are read with getStringArray during expand; each
     * defaults to 0 when the extra is absent.
     */
    private static final String extraFilesResId = extraPrefix + "extra.FILES_RES_ID";
    private static final String extraTitlesResId = extraPrefix + "extra.TITLES_RES_ID";
    private static final String extraDescriptionsResId = extraPrefix + "extra.DESCRIPTIONS_RES_ID";
    private static final String extraTrackTypesResId = extraPrefix + "extra.TRACK_TYPES_RES_ID";
    private static final String extraSaveAfterExpanding = extraPrefix + "extra.SAVE_AFTER_EXPANDING";
    /**
     * When the extra is absent, onHandleIntent uses one day, which is 86,400,000 ms.
     * createLoadIntent sets it to 0, and 0 turns the age check off.
     */
    private static final String extraMaxAgeMillisecs = extraPrefix + "extra.MAX_AGE_MILLISECS";

    /**
     * The preferences file holds a single key, STATUS, whose value is the enum constant's name.
     */
    private static final String prefsName = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager";
    private static final String prefsKeyPlaylistStatus = "STATUS";

    /**
     * Static, so it is shared by every instance and outlives the service. sendPlaylistLoaded,
     * sendPlaylistExpanded and setCurrentPlaylist write it, and the expand and save requests read
     * it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because it is written on the worker thread and read by onDestroy on the main
     * thread.
     */
    private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Builder and loader are replaced on each request and never cleared. They are volatile so that
     * the cancel path on the main thread sees the objects the worker is using right now.
     */
    private volatile Playlist.PlaylistBuilder builder;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Only ever set to true, so after one cancel every later expand handled by this instance takes
     * the cancelled branch.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588641789_dc2046896e_PlaylistManager() {
        // The name given to super becomes the name of the worker thread.
        super("Audioplayer_1588641789_dc2046896e_PlaylistManager");
    }

    /**
     * Lets code in the same package install a playlist for later expand or save requests.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588641789_dc2046896e_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588641789_dc2046896e_PlaylistManager.currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is only marked cancelled when the status is not SAVING, so a save that is
        // running is left to finish while a pending or running load is stopped.
        if (status != PlaylistManagerStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed straight to the superclass without checking its action.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        // IntentService queues each intent for its worker, so a cancel handled there would only
        // run after the current work ends. Here it takes effect at once. The cancel intent is
        // still queued by super.onStartCommand, and onHandleIntent returns on it without doing
        // anything.
        if (actionCancel.equals(action)) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (actionLoad.equals(action)) {
            setStatus(PlaylistManagerStatus.LOADING);
            String filename = intent.getStringExtra(extraFilename);
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before it is widened
            // to the long default.
            long maxAgeMilliSecs = intent.getLongExtra(extraMaxAgeMillisecs, 1000 * 60 * 60 * 24);
            // one day

            if (filename == null || "".equals(filename)) {
                // A missing or empty filename is reported as a load error before any loader is
                // created.
                setStatus(PlaylistManagerStatus.ERROR_LOADING);
                sendError(filename);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
            // Cancellation is checked after the load returns, because a cancel can arrive while
            // the load is running. The builder field may still hold a builder from an earlier
            // expand, and if that builder was cancelled, this load is reported as cancelled too.
            if (cancelled || (loader != null && loader.isCancelled()) ||
                    (builder != null && builder.isCancelled())) {
                setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
                sendError(filename);
                return;
            }

            // A null result covers stale, missing, failed and cancelled-in-loader cases.
            // loadPlaylist has already set the status, and the not-loaded broadcast carries it.
            if (playlist == null) {
                sendPlaylistNotLoaded(filename);
            } else {
                sendPlaylistLoaded(playlist, filename);
            }
        } else if (actionExpand.equals(action)) {
            setStatus(PlaylistManagerStatus.EXPANDING);
            // Copied into a local variable, so a concurrent setCurrentPlaylist cannot change which
            // playlist this expand works on.
            Playlist current = Audioplayer_1588641789_dc2046896e_PlaylistManager.currentPlaylist;
            if (current == null) {
                setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            }

            int filesResId = intent.getIntExtra(extraFilesResId, 0);
            int titlesResId = intent.getIntExtra(extraTitlesResId, 0);
            int descriptionsResId = intent.getIntExtra(extraDescriptionsResId, 0);
            int trackTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);
            String filename = intent.getStringExtra(extraFilename);
            // A null filename passes the empty-string test. If the save flag is also set,
            // savePlaylist then rejects the null filename with ERROR_SAVING after the expand has
            // succeeded.
            boolean saveAfterExpanding = !"".equals(filename) &&
                                         intent.getBooleanExtra(extraSaveAfterExpanding, false);

            Playlist playlist = null;
            if (!cancelled) {

                if (current != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The new builder keeps the current playlist's id and name, so the
                        // expanded playlist replaces it under the same id.
                        builder = new Playlist.PlaylistBuilder(current.id, current.name);

                        if (builder != null) {

                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Source, playback order, repeat mode and owner class are copied from
                            // the current playlist, so only the tracks come from the resources.
                            builder.source = current.source;
                            builder.playbackOrder = current.playbackOrder;
                            builder.repeatMode = current.repeatMode;
                            builder.ownerClassName = current.ownerClassName;
                            // The four arrays are handed to addTracks together as one set of track
                            // fields.
                            playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            } else {
                // A cancel that arrived before the build started skips all resource reads.
                setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                sendError(null, current.id);
                return;
            }

            // builder.cancel() can be called from the main thread while build() is running, so the
            // builder's own cancelled state is checked here as well.
            if (builder != null && builder.isCancelled()) {
                setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                sendError(null, current.id);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistManagerStatus.EXPANDED);
                // AudioService is told first, then the broadcast is sent, which also sets
                // currentPlaylist, and then the optional save runs. As a result the status goes
                // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    sendPlaylistExpanded(playlist);
                }
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                sendError(null, current.id);
            }
        } else if (actionSave.equals(action)) {
            setStatus(PlaylistManagerStatus.SAVING);
            // The current playlist is used as it is; if it is null, savePlaylist reports
            // ERROR_SAVING and an error broadcast.
            Playlist playlist = Audioplayer_1588641789_dc2046896e_PlaylistManager.currentPlaylist;
            String filename = intent.getStringExtra(extraFilename);
            savePlaylist(playlist, filename);
        } else if (actionCancel.equals(action)) {
            // handled in onStartCommand
            return;
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        // Stored in the field before load starts, so onStartCommand and onDestroy can mark it
        // cancelled while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        try {
            // The time is read before loading, so the age is measured from the start of the
            // request and does not include the time the load takes.
            long now = System.currentTimeMillis();

            loader.load(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                return null;
            }

            // if maxAge was set, check if the file is too old, then discard it
            long age = now - loader.timestamp;
            // Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before now, the
            // age exceeds the limit, so the status is STALE and null is returned. A negative age,
            // meaning a timestamp later than now, is also treated as stale. A max age of 0 or less
            // skips the check.
            if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                setStatus(PlaylistManagerStatus.STALE);
                return null;
            }

            playlist = loader.toPlaylist(this);
            setStatus(PlaylistManagerStatus.FRESH);
            // AudioService is told before currentPlaylist changes; the field is only set when
            // sendPlaylistLoaded runs.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first. Here
            // it sets NOT_FOUND and falls through to return the still-null playlist, without
            // printing a stack trace.
            setStatus(PlaylistManagerStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistManagerStatus.ERROR_LOADING);
            return null;
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistManagerStatus.ERROR_SAVING);
            sendError(filename);
            return;
        }

        setStatus(PlaylistManagerStatus.SAVING);

        // The save loader replaces any load loader in the field. onDestroy leaves it alone while
        // the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistManagerStatus.SAVED);
            // The saved broadcast is sent only when save returns without throwing.
            sendPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistManagerStatus.ERROR_SAVING);
            sendError(filename);
        }
    }

    /**
     * Every change is written to preferences as well, so readStatus in another component sees the
     * latest step.
     */
    private void setStatus(PlaylistManagerStatus status) {
        this.status = status;
        saveStatus(prefsKeyPlaylistStatus, status);
    }

    private void saveStatus(String key, PlaylistManagerStatus value) {
        // commit() writes synchronously on this worker thread, so a readStatus made right after
        // setStatus returns sees the new value.
        SharedPreferences settings = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when the key has never been written. valueOf throws IllegalArgumentException
     * if the stored name matches no enum constant.
     */
    static PlaylistManagerStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences settings = contextWrapper.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        PlaylistManagerStatus value = PlaylistManagerStatus.UNKNOWN;

        if (settings != null && settings.contains(prefsKeyPlaylistStatus)) {
            String statusName = settings.getString(prefsKeyPlaylistStatus, PlaylistManagerStatus.UNKNOWN.name());
            value = PlaylistManagerStatus.valueOf(statusName);
        }

        return value;
    }

    /**
     * These checks read the stored status rather than the instance field, so they work without a
     * service instance. onDestroy does not reset the stored value, so it keeps the last step that
     * was written.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistManagerStatus status = readStatus(contextWrapper);
        return status == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistManagerStatus status = readStatus(contextWrapper);
        return status == PlaylistManagerStatus.LOADING ||
            status == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistManagerStatus status = readStatus(contextWrapper);
        return status == PlaylistManagerStatus.SAVING || status == PlaylistManagerStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent aimed at this service class. Setting the max age to 0 means loads
        // built here never count as stale.
        Intent intent = new Intent(actionLoad, null, context, Audioplayer_1588641789_dc2046896e_PlaylistManager.class);
        intent.putExtra(extraFilename, filename);
        intent.putExtra(extraMaxAgeMillisecs, 0L);
        return intent;
    }

    private void sendPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistLoaded);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static field is set before sendBroadcast, so receivers that call getCurrentPlaylist
        // already see the new playlist.
        Audioplayer_1588641789_dc2046896e_PlaylistManager.currentPlaylist = playlist;
        intent.putExtra(extraFilename, filename);
        intent.putExtra(extraPlaylistId, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistNotLoaded);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status here is the one loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(extraStatus, status.name());
        intent.putExtra(extraFilename, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistExpanded);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Audioplayer_1588641789_dc2046896e_PlaylistManager.currentPlaylist = playlist;
        intent.putExtra(extraPlaylistId, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistSaved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraFilename, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendError(String filename) {
        sendError(filename, null);
    }

    // send an error message
    private void sendError(String filename, String playlistId) {
        // The filename and playlist id extras are added only when they are not null. The expand
        // paths pass a null filename, so their error broadcasts carry just the status and, where
        // known, the id.
        Intent intent = new Intent();
        intent.setAction(broadcastError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraStatus, status.name());
        if (filename != null) {
            intent.putExtra(extraFilename, filename);
        }
        if (playlistId != null) {
            intent.putExtra(extraPlaylistId, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Exposes the shared prefix of the action and broadcast names to callers.
     */
    static public String getActionPrefix() {
        return actionPrefix;
    }
}
