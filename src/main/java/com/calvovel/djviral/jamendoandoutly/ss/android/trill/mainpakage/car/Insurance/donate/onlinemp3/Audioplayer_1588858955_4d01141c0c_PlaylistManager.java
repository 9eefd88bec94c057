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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * step's status goes to a field and to shared preferences, so readStatus can see it from other
 * components. Results go out through localBroadcastManager.
 */
public class Audioplayer_1588858955_4d01141c0c_PlaylistManager extends IntentService
{
  // common prefix of actions, broadcasts and preferences
  private static final String ACTION_PREFIX;

  // actions
  private static final String ACTION_LOAD;
  private static final String ACTION_EXPAND;
  private static final String ACTION_SAVE;
  private static final String ACTION_CANCEL;

  // extras
  private static final String EXTRA_FILENAME;
  private static final String EXTRA_PLAYLIST_ID;
  private static final String EXTRA_STATUS;
  private static final String EXTRA_MAX_AGE_MILLISECS;
  private static final String EXTRA_FILES_RES_ID;
  private static final String EXTRA_TITLES_RES_ID;
  private static final String EXTRA_DESCRIPTIONS_RES_ID;
  private static final String EXTRA_TRACK_TYPES_RES_ID;
  private static final String EXTRA_SAVE_AFTER_EXPANDING;

  // broadcasts
  private static final String BROADCAST_PREFIX;
  private static final String BROADCAST_ERROR;
  private static final String BROADCAST_PLAYLIST_LOADED;
  private static final String BROADCAST_PLAYLIST_NOT_LOADED;
  private static final String BROADCAST_PLAYLIST_SAVED;
  private static final String BROADCAST_PLAYLIST_EXPANDED;

  // preferences
  private static final String PREFS_CLASS;
  private static final String PREFS_STATUS_KEY;

  // playlist shared with the rest of the app
  private static Playlist currentPlaylist;

  private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistBuilder builder;
  private volatile boolean cancelled;
  private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;

  static
  {
    // Actions, broadcasts and the preferences file take their names from className, and extras
    // take theirs from extraClassName. For example, ACTION_LOAD is className + ".action.LOAD".
    // Senders and receivers must use these exact strings.
    String className = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager";
    String extraClassName = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager";

    ACTION_PREFIX = className + ".";

    ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    EXTRA_FILENAME = extraClassName + ".extra.FILENAME";
    EXTRA_PLAYLIST_ID = extraClassName + ".extra.PLAYLIST_ID";
    EXTRA_STATUS = extraClassName + ".extra.STATUS";
    EXTRA_MAX_AGE_MILLISECS = extraClassName + ".extra.MAX_AGE_MILLISECS";
    EXTRA_FILES_RES_ID = extraClassName + ".extra.FILES_RES_ID";
    EXTRA_TITLES_RES_ID = extraClassName + ".extra.TITLES_RES_ID";
    EXTRA_DESCRIPTIONS_RES_ID = extraClassName + ".extra.DESCRIPTIONS_RES_ID";
    EXTRA_TRACK_TYPES_RES_ID = extraClassName + ".extra.TRACK_TYPES_RES_ID";
    EXTRA_SAVE_AFTER_EXPANDING = extraClassName + ".extra.SAVE_AFTER_EXPANDING";

    BROADCAST_PREFIX = className + ".broadcast.";

    BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    PREFS_CLASS = className;
    PREFS_STATUS_KEY = "STATUS";
  }

  // -------------------------------------------------------------
  // Constructor

  public Audioplayer_1588858955_4d01141c0c_PlaylistManager()
  {
    super(Audioplayer_1588858955_4d01141c0c_PlaylistManager.class.getSimpleName());
  }

  // -------------------------------------------------------------
  // Access

  static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  // -------------------------------------------------------------
  // Partial IntentService override

  @Override
  public void onCreate()
  {
    super.onCreate();
    localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While a save is running, the loader is the writer, so it is left alone. The builder is
    // cancelled whatever the status.
    if (status != PlaylistManagerStatus.SAVING)
      if (loader != null && (loader.isPending() || loader.isRunning()))
        loader.state = Playlist.PlaylistLoader.State.CANCELLED;

    if (builder != null && (builder.isPending() || builder.isRunning()))
      builder.cancel();

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();

      // Cancel is handled here, on the main thread, because onHandleIntent takes queued intents
      // one at a time. If it waited there, a cancel queued behind a running load would only be
      // seen after that load finished.
      if (ACTION_CANCEL.equals(action))
      {
        // set cancelled flag
        cancelled = true;

        // cancel in-progress operation
        if (loader != null)
          loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        if (builder != null)
          builder.cancel();

        // stop service
        stopSelf();
      }
    }

    // The cancel intent is still queued; onHandleIntent treats it as a no-op.
    return super.onStartCommand(intent, flags, startId);
  }

  // -------------------------------------------------------------
  // Partial IntentService override

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();

      if (ACTION_LOAD.equals(action))
      {
        // If the max-age extra is missing, the default is 86400000 ms (24 × 60 × 60 × 1000, one
        // day). createLoadIntent always passes 0, which turns the staleness check off.
        setStatus(PlaylistManagerStatus.LOADING);

        // get playlist filename
        String file = intent.getStringExtra(EXTRA_FILENAME);

        // get max age
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        // load playlist
        Playlist playlist = null;
        // A null or empty filename reports ERROR_LOADING without creating a loader.
        if (file != null && !"".equals(file))
          playlist = loadPlaylist(file, maxAgeMillisecs);
        else
        {
          setStatus(PlaylistManagerStatus.ERROR_LOADING);
          broadcastError(file, null);
          return;
        }

        // check for cancellation
        if (cancelled ||
            (loader != null && loader.isCancelled()) ||
            (builder != null && builder.isCancelled()))
        {
          // Cancellation is checked after the read, so a cancel during the read wins over a good
          // result. loadPlaylist may already have set FRESH and notified AudioService, but nothing
          // is broadcast and currentPlaylist is unchanged.
          setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
          broadcastError(file, null);
          return;
        }

        // broadcast appropriate response
        if (playlist != null)
          broadcastPlaylistLoaded(playlist, file);
        else
          broadcastPlaylistNotLoaded(file);
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistManagerStatus.EXPANDING);

        // get current playlist
        Playlist current = currentPlaylist;

        // Expanding needs a currentPlaylist set by an earlier load or expand.
        if (current == null)
        {
          setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }

        String playlistID = current.id;

        // get resIDs to fill in entries
        int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        // All four resource IDs are required. A missing extra leaves 0, and getStringArray rejects
        // 0 with Resources.NotFoundException.
        int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

        // get playlist filename
        String file = intent.getStringExtra(EXTRA_FILENAME);

        // get flag for saving
        boolean saveAfterExpanding = !"".equals(file) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        Playlist playlist = null;

        // check for cancellation
        if (cancelled)
        {
          setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
          broadcastError(null, current.id);
          return;
        }
        else
        {
          // expand playlist
          Resources r = getResources();

          if (r != null)
          {
            // The builder is stored before the arrays are read, so onStartCommand or onDestroy
            // can cancel the build.
            builder = new Playlist.PlaylistBuilder(current.id, current.name);

            if (builder != null)
            {
              // read file names
              String[] files = r.getStringArray(filesResID);

              // read titles, descriptions and track types
              String[] titles = r.getStringArray(titlesResID);
              String[] descriptions = r.getStringArray(descriptionsResID);
              String[] types = r.getStringArray(typesResID);

              // The expanded playlist keeps the source, playback order, repeat mode and owner of
              // the current one.
              builder.source = current.source;
              builder.playbackOrder = current.playbackOrder;
              builder.repeatMode = current.repeatMode;
              builder.ownerClassName = current.ownerClassName;

              // expand playlist
              playlist = builder.addTracks(files, titles, descriptions, types)
                                .build();
            }
          }
        }

        // check for cancellation
        if (builder != null && builder.isCancelled())
        {
          // This is checked again after the build, because cancel may arrive while the tracks are
          // being added.
          setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistID);
          return;
        }

        // broadcast
        if (playlist != null)
        {
          setStatus(PlaylistManagerStatus.EXPANDED);

          // AudioService gets the expanded playlist. The broadcast below then replaces
          // currentPlaylist with it.
          AudioService.onPlaylistExpanded(playlist);

          broadcastPlaylistExpanded(playlist);

          // saveAfterExpanding is also true for a null filename when the flag is set;
          // savePlaylist then reports ERROR_SAVING. The status moves from EXPANDED to SAVING
          // and then to SAVED or ERROR_SAVING.
          if (saveAfterExpanding)
            savePlaylist(playlist, file);
        }
        else
        {
          setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
          broadcastError(null, playlistID);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // Saves whatever currentPlaylist holds; if it is null, this reports ERROR_SAVING.
        setStatus(PlaylistManagerStatus.SAVING);

        // get playlist filename
        String file = intent.getStringExtra(EXTRA_FILENAME);

        // save playlist
        savePlaylist(currentPlaylist, file);
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // handled in onStartCommand
      }
    }
  }

  // -------------------------------------------------------------
  // Internal methods

  /**
   * Loads playlist from the given file.
   *
   * @param  file             playlist file to read
   * @param  maxAgeMillisecs  if positive, playlists older than this are
   *                          treated as stale and not loaded
   * @return                  Playlist, null if none loaded
   */
  private Playlist loadPlaylist(String file, long maxAgeMillisecs)
  {
    // initialize playlist loader
    loader = new Playlist.PlaylistLoader();

    // attempt to read playlist from file
    Playlist playlist = null;

    if (loader != null)
    {
      try
      {
        // The time is taken before the read, so the read's own duration does not add to the age.
        long currentTime = System.currentTimeMillis();

        // read playlist
        loader.load(this, file);

        // get loader status
        if (!loader.isCancelled() && !loader.hasFailed())
        {
          // A cancelled or failed read skips this block, returns null and leaves the status at
          // LOADING.
          long lastLocalEdit = loader.timestamp;

          long age = currentTime - lastLocalEdit;

          // Example: with maxAge 86400000 and a timestamp 90000000 ms old, the playlist is STALE,
          // null is returned and the caller broadcasts NOT_LOADED. A timestamp in the future
          // (negative age) also counts as stale.
          if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
          {
            // stale
            setStatus(PlaylistManagerStatus.STALE);
          }
          else
          {
            // create playlist
            playlist = loader.toPlaylist(this);

            // fresh
            setStatus(PlaylistManagerStatus.FRESH);

            AudioService.onPlaylistLoaded(playlist);
          }
        }
      }
      catch (FileNotFoundException e)
      {
        // This catch must come before IOException, because FileNotFoundException is a subclass of
        // it.
        setStatus(PlaylistManagerStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistManagerStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Saves playlist to the given file.
   *
   * @param  playlist  the playlist to save
   * @param  file      the file to save the playlist as
   */
  private void savePlaylist(Playlist playlist, String file)
  {
    // saved stays false for a null playlist or a null or empty file, so every failure path ends in
    // ERROR_SAVING.
    boolean saved = false;

    if (playlist != null && file != null && !"".equals(file))
    {
      setStatus(PlaylistManagerStatus.SAVING);

      // save playlist
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null)
        return;

      try
      {
        // The loader is replaced by a writer here; onDestroy relies on the SAVING status to leave
        // it running.
        loader.save(this, file);

        saved = true;
        setStatus(PlaylistManagerStatus.SAVED);

        broadcastPlaylistSaved(file);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    if (!saved)
    {
      setStatus(PlaylistManagerStatus.ERROR_SAVING);
      broadcastError(file, null);
    }
  }

  /**
   * commit writes synchronously, so once this returns, readStatus in other components sees the new
   * status.
   */
  private void setStatus(PlaylistManagerStatus status)
  {
    this.status = status;
    saveStatus(PREFS_STATUS_KEY, status);
  }

  private void saveStatus(String key, PlaylistManagerStatus status)
  {
    SharedPreferences sp = getSharedPreferences(PREFS_CLASS, MODE_PRIVATE);
    if (sp != null)
    {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when nothing is stored. valueOf accepts only names written by saveStatus.
   */
  static PlaylistManagerStatus readStatus(ContextWrapper context)
  {
    PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;

    SharedPreferences sp = context.getSharedPreferences(PREFS_CLASS, MODE_PRIVATE);
    if (sp != null && sp.contains(PREFS_STATUS_KEY))
      status = PlaylistManagerStatus.valueOf(sp.getString(PREFS_STATUS_KEY, PlaylistManagerStatus.UNKNOWN.name()));

    return status;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistManagerStatus.EXPANDING;
  }

  /**
   * These read the stored status, not the field, so they still answer after the service is gone.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistManagerStatus status = readStatus(context);
    return (status == PlaylistManagerStatus.LOADING ||
            status == PlaylistManagerStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistManagerStatus status = readStatus(context);
    return (status == PlaylistManagerStatus.SAVING ||
            status == PlaylistManagerStatus.EXPANDING);
  }

  // -------------------------------------------------------------
  // Intent creation

  static Intent createLoadIntent(Context context, String file)
  {
    // A max age of 0 turns the staleness check off, so any readable saved playlist is loaded.
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588858955_4d01141c0c_PlaylistManager.class);

    intent.putExtra(EXTRA_FILENAME, file);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

    return intent;
  }

  // -------------------------------------------------------------
  // Broadcasting

  private void broadcastPlaylistSaved(String file)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    intent.putExtra(EXTRA_FILENAME, file);

    localBroadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistLoaded(Playlist playlist, String file)
  {
    // currentPlaylist is set before the broadcast, so receivers calling getCurrentPlaylist see the
    // new playlist.
    if (playlist != null)
    {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);

      // set current playlist to incoming one
      setCurrentPlaylist(playlist);

      // set other data
      intent.putExtra(EXTRA_FILENAME, file);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

      localBroadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistNotLoaded(String file)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    // The status here is STALE, NOT_FOUND, ERROR_LOADING or LOADING, depending on how loadPlaylist
    // ended.
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, file);

    localBroadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist)
  {
    if (playlist != null)
    {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);

      // set current playlist to incoming one
      setCurrentPlaylist(playlist);

      // set other data
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

      localBroadcastManager.sendBroadcast(intent);
    }
  }

  /**
   * Broadcasts an error together with the current status.
   *
   * @param  file        file name to include, or null
   * @param  playlistID  playlist id to include, or null
   */
  private void broadcastError(String file, String playlistID)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    // Receivers tell error causes apart by this status, because the filename and playlist ID are
    // optional.
    intent.putExtra(EXTRA_STATUS, status.name());

    if (file != null)
      intent.putExtra(EXTRA_FILENAME, file);

    if (playlistID != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);

    localBroadcastManager.sendBroadcast(intent);
  }

  // -------------------------------------------------------------
  // Access

  public static String getActionPrefix() { return ACTION_PREFIX; }

}
