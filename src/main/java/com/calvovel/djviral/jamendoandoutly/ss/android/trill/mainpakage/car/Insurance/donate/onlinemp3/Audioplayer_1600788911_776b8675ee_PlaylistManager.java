/*
 * Runs playlist work on the IntentService worker thread: loading a saved playlist from a file and
 * checking its age, expanding the current in-memory playlist with tracks from four string-array
 * resources, and saving a playlist to a file. Each action sets a status that is kept in memory and
 * also written to SharedPreferences, so static helpers such as readStatus and isExpanding can
 * query it from any context. Results go out as local broadcasts carrying the filename, playlist id
 * or status name. The static currentPlaylist links the steps: LOAD and EXPAND replace it, while
 * EXPAND and SAVE read it. Cancellation arrives through onStartCommand on the main thread, and the
 * worker sees it through volatile fields.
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
 * 管理播放列表的加载，扩展，保存和缓存。
 *
 */
public class Audioplayer_1600788911_776b8675ee_PlaylistManager extends IntentService {
	/**
	 * Shared root for the action and broadcast names below and, minus its last character, for the
	 * SharedPreferences file name.
	 */
	private static final String ACTION_PREFIX = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	public static final String EXTRA_PLAYLIST_ID = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_FILES_RES_ID = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_FILENAME = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_STATUS = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.STATUS";

	public static final String EXTRA_MAX_AGE_MILLISECS = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Builder of the expansion in progress; volatile because onStartCommand and onDestroy, on the
	 * main thread, cancel it while onHandleIntent runs on the worker.
	 */
	private volatile Playlist.PlaylistBuilder builder;
	
	/**
	 * Loader of the last load or save; savePlaylist replaces it, so after a save it points at the
	 * saving loader.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Set by ACTION_CANCEL in onStartCommand; LOAD checks it after loading and EXPAND checks it
	 * before building.
	 */
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the last status; setStatus keeps it equal to the value written to
	 * SharedPreferences, and the broadcasts report its name.
	 */
	private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;

	/**
	 * Static, so every service instance and every static caller of getCurrentPlaylist sees the
	 * same playlist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcastManager;

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1600788911_776b8675ee_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * 返回播放列表管理器正在处理的内存中的当前（最新版本）播放列表。
	 * @return Playlist currently being processed by the PlaylistManager.
	 */
	static Playlist getCurrentPlaylist() {
		return Audioplayer_1600788911_776b8675ee_PlaylistManager.currentPlaylist;
	}

	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Audioplayer_1600788911_776b8675ee_PlaylistManager() {
		super("Audioplayer_1600788911_776b8675ee_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All broadcasts go through this local manager, so only receivers in the same process get
		// them.
		localBroadcastManager =  LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish, so a pending or running load is marked cancelled only
		// outside SAVING; the builder is cancelled whatever the status.
		if (status != PlaylistManagerStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)  {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// stopSelf leads to onDestroy, which cancels whatever loader or builder is still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on the worker thread, one intent at a time, and dispatches on the action; each branch
	 * sets a status first so that readStatus callers see the work in progress.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String filename;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistManagerStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 86400000 ms, that is 24 hours; createLoadIntent
				// passes 0, which turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra
						(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A missing or empty filename ends with ERROR_LOADING and an error broadcast that
				// carries only the status.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistManagerStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked after loading, so a cancelled load reports
				// CANCELLED_LOADING even if the file was read.
				if (cancelled || (loader != null && loader.isCancelled())
						|| (builder != null && builder.isCancelled())) {
					setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The loaded playlist becomes the current one, which later EXPAND and SAVE
						// intents use.
						Audioplayer_1600788911_776b8675ee_PlaylistManager.currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
					return;
				}
				else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries whatever status loadPlaylist left, for example STALE for an old file
					// or NOT_FOUND for a missing one.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
				return;
			}
			
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistManagerStatus.EXPANDING);
				String id = null;
				Playlist toExpand = getCurrentPlaylist();
				// EXPAND needs a playlist already in memory, normally from an earlier LOAD.
				if (toExpand == null) {
					setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				else {
					id = toExpand.id;
				}

				// Each resource id defaults to 0 when its extra is absent; the four arrays supply
				// the files, titles, descriptions and track types of the added tracks.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// The save flag is read only when the filename is not the empty string; a null
				// filename still reads it, and savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				Resources resources = null;
				Playlist playlist = null;
				
				if (cancelled) {
					setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
					broadcastError(null, toExpand.id);
					playlist = null;
					return;
				}
				else {
					if (toExpand != null) {
						resources = getResources();
						if (resources != null) {
							// The new builder keeps the id and name of the current playlist, so
							// the expanded playlist replaces it under the same id.
							builder = new Playlist.PlaylistBuilder(toExpand.id, toExpand.name);
							if (builder != null) {
								String[] jamendoFileNames = resources.getStringArray(filesResId);
								String[] jamendoTitles = resources.getStringArray(titlesResId);
								String[] jamendoDescriptions = resources.getStringArray(descriptionsResId);
								String[] jamendoTrackTypes = resources.getStringArray(trackTypesResId);
								// The expanded playlist keeps the source, playback order, repeat mode
								// and owner of the current one.
								builder.source = toExpand.source;
								builder.playbackOrder = toExpand.playbackOrder;
								builder.repeatMode = toExpand.repeatMode;
								builder.ownerClassName = toExpand.ownerClassName;
								playlist = builder.addTracks(jamendoFileNames, jamendoTitles,
										jamendoDescriptions, jamendoTrackTypes).build();
							}
						}
					}
				}
				// Checked after build, so a cancel during addTracks or build discards the result.
				if (builder != null && builder.isCancelled()) { //It may cancelled by the user
					setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}
				
				if (playlist != null) {
					setStatus(PlaylistManagerStatus.EXPANDED);
					// AudioService is notified with the expanded playlist, ahead of the swap below.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1600788911_776b8675ee_PlaylistManager.currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
					// Saving happens after the broadcast, so listeners see the expanded playlist
					// before SAVED or a save error arrives.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
					return;
				}
				else {
					setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
				return;
			}
			
			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistManagerStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
				return;
			}
			
			if (ACTION_CANCEL.equals(action)) {
				return;
			}
		}
	}

	/**
	 * Returns a playlist only when the load was neither cancelled nor failed and its age is in
	 * range, setting FRESH; otherwise it returns null with STALE, NOT_FOUND, ERROR_LOADING, or the
	 * status left as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// load.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() == false) {
					if (loader.hasFailed() == false) {
						long loadTimeMillisecs = loader.timestamp;
						long ageMillisecs = now - loadTimeMillisecs;
						// With a maximum age of 86400000, a timestamp one hour old gives an age of
						// 3600000 and counts as fresh; a timestamp in the future gives a negative
						// age and counts as stale. A maximum of 0 or less skips the check.
						if (maxAgeMillisecs > 0 &&
								(ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
							setStatus(PlaylistManagerStatus.STALE);
						}
						else {
							result = loader.toPlaylist(this);
							setStatus(PlaylistManagerStatus.FRESH);
							// AudioService hears of the load before onHandleIntent sends the
							// LOADED broadcast.
							AudioService.onPlaylistLoaded(result);
						}
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught ahead of its parent IOException, so a missing
				// file gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistManagerStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistManagerStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * On success it sets SAVED and broadcasts the filename; a null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistManagerStatus.SAVING);
			// Kept in the field so onDestroy sees this loader; onDestroy leaves it alone while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistManagerStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistManagerStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Same text as ACTION_PREFIX without its last character.
	 */
	private static final String SHARED_PREFS_FILENAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);

	/**
	 * Every status change goes through here, so the field and SharedPreferences stay in step.
	 */
	private void setStatus(PlaylistManagerStatus statusValue) {
		status = statusValue;
		saveStatus("STATUS", statusValue);
	}

	private void saveStatus(String statusKey, PlaylistManagerStatus statusValue) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			 SharedPreferences.Editor editor = prefs.edit();
			 if (editor != null) {
				 editor.putString(statusKey, statusValue.name());
				 // commit writes synchronously, so a later readStatus sees the value.
				 editor.commit();
			 }
		}
	}

	/**
	 * Reads the status setStatus last wrote, or UNKNOWN when none has been written yet.
	 */
	static PlaylistManagerStatus readStatus(ContextWrapper context) {
		final String statusKey = "STATUS";
		PlaylistManagerStatus result = PlaylistManagerStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(statusKey)) {
				String statusName = prefs.getString(statusKey, PlaylistManagerStatus.UNKNOWN.name());
				result = PlaylistManagerStatus.valueOf(statusName);
			}
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistManagerStatus status = readStatus(context);
		return (status == PlaylistManagerStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistManagerStatus status = readStatus(context);
		return (status == PlaylistManagerStatus.LOADING ||
				status == PlaylistManagerStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistManagerStatus status = readStatus(context);
		return (status == PlaylistManagerStatus.SAVING ||
				status == PlaylistManagerStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600788911_776b8675ee_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the freshness check, so a file of any age loads.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status name is always attached; the filename and playlist id are attached only when
	 * non-null, so receivers must handle their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
}
