/*
 * Runs a list screen of audio tracks. It builds or loads a playlist, shows it in a RecyclerView
 * through PlaylistAdapter, and sends play, pause, stop, next and previous requests as intents to a
 * bound playback service. onStart binds the playback service and the cache service and registers
 * four local broadcast receivers, and onStop undoes each of these, so the service fields and
 * receivers are live only between those two calls. Loading, saving and expanding the playlist run
 * in a separate playlist manager service, whose broadcasts hand the result back through its static
 * current playlist. Context menu entries set a track as ringtone, notification or alarm sound
 * after a write-settings and storage permission chain tracked in pendingType and pendingIndex;
 * they can also share a track or look up its details for a dialog.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own view click listener and its own PlaylistAdapter item and context menu
 * listener, which is why refreshPlaylistView passes this three times to the adapter constructor.
 * Repeat and shuffle choices go into one shared preferences file and are pushed both to this
 * screen's playlist and to the service's copy.
 */
public class Audioplayer_1588641789_dc2046896e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.ContextMenuListener {

	/**
	 * Each receiver field is null while unregistered. onStart registers a receiver only when its
	 * field is null, and onStop unregisters it and nulls the field, so every start and stop pair
	 * registers each receiver exactly once.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	private LocalBroadcastManager localBroadcastManager;
	private MenuItem refreshItem;
	/**
	 * Set when a refresh animation is asked for before the options menu has created refreshItem.
	 * onCreateOptionsMenu reads it and starts the animation once the item exists. It is saved in
	 * the instance state, so a rotation during an expansion keeps the spinner.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
	 * playlists, and it is saved and restored with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources can be expanded by the playlist manager service. In that case
	 * the playlist comes from broadcasts and is saved in onStop. Otherwise it is built locally
	 * from resource arrays in onCreate.
	 */
	private boolean playlistExpandable;
	private Playlist playlist;
	private TrackFetcher trackFetcher;
	private TextView timeCurrentView;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private View trackInfoView;
	private int swatchColor;
	/**
	 * The trackInfo fields hold the text of the track info dialog (id 2). onPrepareDialog reads
	 * them every time the dialog is shown, and they survive recreation through onSaveInstanceState
	 * and onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being looked up. It is non-null from the context menu choice
	 * until the lookup finishes or is cancelled, and onPrepareDialog for dialog 3 reads it to
	 * choose which lookup to start.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Marked volatile because the metadata lookup error callback writes it, while hasNewStatus
	 * reads it to skip a page that has just failed.
	 */
	volatile String lastBadPage;
	private AudioCacheService audioCacheService;
	private boolean cacheServiceBound;
	boolean showingTrackInfo;
	/**
	 * A value of -1 means the theme has not been read yet. onCreate fills it from ThemeHelper
	 * once, and the share code uses it to get the app name.
	 */
	int themeId = -1;
	/**
	 * pendingType and pendingIndex carry a sound request across permission dialogs and the
	 * settings screen. The type is 1 for ringtone, 2 for notification and 3 for alarm, the index
	 * is a playlist position, and -1 in either means no request is waiting.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;
	private CacheSyncTask cacheSyncTask;
	private PlayerType playerType = PlayerType.STREAM;
	private AudioService audioService;
	private Toast toast = null;
	private String statusText;
	private int primaryColor = -536870913;
	private int accentColor = -536870913;
	/**
	 * serviceBinding becomes true as soon as bindService is called, so a second onStart before the
	 * connection arrives does not bind again. onStop clears both flags and unbinds if either one
	 * is set.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Asks for the first track to play once both the playlist and the service are ready. It is set
	 * only on a fresh launch that did not come from a notification, and cleared after the first
	 * attempt.
	 */
	private boolean autoPlayFirst;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause. During a
	 * configuration change, onDestroy and onUserLeaveHint see it set and leave playback running.
	 */
	private boolean retainingInstance;
	/**
	 * The show flags decide which context menu and action bar entries appear. Every flag starts
	 * true and nothing in this class sets one false.
	 */
	private boolean showRingtone = true;
	private boolean showNotificationSound = true;
	private boolean showAlarmSound = true;
	private boolean showContextShare = true;
	private boolean showShareAction = true;
	/**
	 * Toggled on every blinkTimer tick, so the current time view alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the no-argument constructor while the activity is being built, so it posts to
	 * the main thread's looper. Background lookup callbacks use it to touch dialogs and views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate. onPause compares it with the current rotation to tell
	 * leaving the screen apart from turning it.
	 */
	private int initialRotation = -1;
	/**
	 * Track index from the launch intent extra AutoPlayTrack. It is -1 when there is none, and it
	 * is cleared once the track has been played.
	 */
	private int autoPlayTrackIndex = -1;
	private static boolean firstLaunch = true;
	/**
	 * A single static checker is shared by all instances of this activity.
	 */
	private static AndromoActivity.ReachabilityChecker parentChecker = new AndromoActivity.ReachabilityChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1588641789_dc2046896e_activity_title);
	}

	/**
	 * Lower-cases "Soundboard" and appends "_event", giving "soundboard_event".
	 */
	private static String eventName() {
		return "Soundboard".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Soundboard";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Connection for the playback service. It adopts or hands over the playlist and then runs any
	 * pending auto-play request.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			AudioServiceBinder binder = (AudioServiceBinder) service;
			// The binder exposes the service through serviceRef, and the null check on
			// audioService below guards the case where get() yields nothing.
			Audioplayer_1588641789_dc2046896e.this.audioService = (AudioService) binder.serviceRef.get();
			Audioplayer_1588641789_dc2046896e.this.serviceBound = true;
			Audioplayer_1588641789_dc2046896e.updatePlayerControls();
			if (Audioplayer_1588641789_dc2046896e.this.playlist != null && Audioplayer_1588641789_dc2046896e.this.audioService != null) {
				Playlist servicePlaylist = Audioplayer_1588641789_dc2046896e.this.audioService.getPlaylist();
				// When the service already has a non-empty playlist, this screen adopts it only if
				// isSameAs matches, so the service's current index and state win. When the service
				// has none, this screen's playlist is pushed to it. A non-empty but different
				// service playlist is left alone by both branches.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (Audioplayer_1588641789_dc2046896e.this.playlist.isSameAs(servicePlaylist)) {
						Audioplayer_1588641789_dc2046896e.this.playlist = servicePlaylist;
						Audioplayer_1588641789_dc2046896e.this.audioService.errorCount = 1;
						// refreshCacheState returns false, so setAutoResume is turned off each
						// time the playlist is adopted or handed over here.
						Audioplayer_1588641789_dc2046896e.this.audioService.setAutoResume(Audioplayer_1588641789_dc2046896e.refreshCacheState());
						Audioplayer_1588641789_dc2046896e.refreshCacheState();
						PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1588641789_dc2046896e.this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					Audioplayer_1588641789_dc2046896e.this.audioService.setPlaylist(Audioplayer_1588641789_dc2046896e.this.playlist);
					Audioplayer_1588641789_dc2046896e.this.audioService.errorCount = 1;
					Audioplayer_1588641789_dc2046896e.this.audioService.setAutoResume(Audioplayer_1588641789_dc2046896e.refreshCacheState());
				}

				Audioplayer_1588641789_dc2046896e.refreshCacheState();
				// An explicit launch index takes priority over autoPlayFirst, and both are cleared
				// so a later reconnect does not start the track again. For example, launching with
				// AutoPlayTrack 3 plays index 3 and skips the play-first request.
				if (Audioplayer_1588641789_dc2046896e.this.autoPlayTrackIndex >= 0) {
					Audioplayer_1588641789_dc2046896e.this.playTrack(Audioplayer_1588641789_dc2046896e.this.autoPlayTrackIndex);
					Audioplayer_1588641789_dc2046896e.this.autoPlayTrackIndex = -1;
					Audioplayer_1588641789_dc2046896e.this.autoPlayFirst = false;
					return;
				}

				if (Audioplayer_1588641789_dc2046896e.this.autoPlayFirst) {
					Audioplayer_1588641789_dc2046896e.this.playTrack(0);
					Audioplayer_1588641789_dc2046896e.this.autoPlayFirst = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the bound flag is cleared. audioService keeps its last reference until
			// onDestroy nulls it.
			Audioplayer_1588641789_dc2046896e.this.serviceBound = false;
		}
	};
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			AudioServiceBinder binder = (AudioServiceBinder) service;
			Audioplayer_1588641789_dc2046896e.this.audioCacheService = (AudioCacheService) binder.serviceRef.get();
			Audioplayer_1588641789_dc2046896e.this.cacheServiceBound = true;
			// The cache service switches to one data file and is then asked to load this screen's
			// own file. refreshCacheState follows once both requests are made.
			Audioplayer_1588641789_dc2046896e.this.audioCacheService.switchTo("audio_cache.dat");
			Audioplayer_1588641789_dc2046896e.this.audioCacheService.requestLoad("Audioplayer_1588641789_dc2046896e_cache.dat");
			Audioplayer_1588641789_dc2046896e.refreshCacheState();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			Audioplayer_1588641789_dc2046896e.this.cacheServiceBound = false;
			// trackFetcher is dropped along with the cache binding.
			Audioplayer_1588641789_dc2046896e.this.trackFetcher = null;
			Audioplayer_1588641789_dc2046896e.refreshCacheState();
		}
	};
	/**
	 * blinkVisible starts false, so the first tick hides the time view and the next one shows it
	 * again, and so on alternately.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (Audioplayer_1588641789_dc2046896e.this.timeCurrentView != null) {
				if (Audioplayer_1588641789_dc2046896e.this.blinkVisible) {
					Audioplayer_1588641789_dc2046896e.this.timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					Audioplayer_1588641789_dc2046896e.this.timeCurrentView.setVisibility(View.INVISIBLE);
				}
				Audioplayer_1588641789_dc2046896e.this.blinkVisible = !Audioplayer_1588641789_dc2046896e.this.blinkVisible;
			}
		}
	});
	/**
	 * Copies the service position into the seek bar and time text, then schedules itself again one
	 * second (1000 ms) later on the seek bar for as long as the service reports it is playing. A
	 * position of -1 is written to the seek bar and shown as "0:00". With no seek bar it calls
	 * updatePlayerControls and does not reschedule.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (Audioplayer_1588641789_dc2046896e.this.audioService != null) {
				if (Audioplayer_1588641789_dc2046896e.this.seekBar != null) {
					int position = Audioplayer_1588641789_dc2046896e.this.audioService.getCurrentPosition();
					if (position != -1) {
						Audioplayer_1588641789_dc2046896e.this.seekBar.setProgress(position);
						Audioplayer_1588641789_dc2046896e.this.setCurrentTimeText(Audioplayer_1588641789_dc2046896e.formatTime(position));
					} else {
						Audioplayer_1588641789_dc2046896e.this.seekBar.setProgress(position);
						Audioplayer_1588641789_dc2046896e.this.setCurrentTimeText("0:00");
					}
					if (Audioplayer_1588641789_dc2046896e.this.audioService.isPlaying()) {
						Audioplayer_1588641789_dc2046896e.this.seekBar.postDelayed(Audioplayer_1588641789_dc2046896e.this.progressUpdater,
								1000L);
					}
					return;
				}
				Audioplayer_1588641789_dc2046896e.updatePlayerControls();
			}
		}
	};

	@Override
	protected void onToolbarSwatchReady(int vSwatch, int mSwatch) {
		if (vSwatch != -1) {
			this.swatchColor = vSwatch;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the list view and restores saved state. It then either asks the playlist manager
		// for the playlist or builds one from resources, and records the starting rotation.
		super.onCreate(savedInstanceState);
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		this.setToolbarTitle(R.string.Audioplayer_1588641789_dc2046896e_activity_title);
		this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);
		if (this.themeId == -1) {
			this.themeId = ThemeHelper.getThemeId(this);
		}

		int gettingInfo;
		// gettingInfo becomes 1 when a details lookup was in progress at save time. A showing
		// dialog or a pending lookup then changes the max age used for loading below.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// These keys must match the ones written in onSaveInstanceState, including the odd
			// "LastBad7Html" spelling.
			this.lastBadPage = savedInstanceState.getString("LastBad7Html");
			this.gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingInfo = this.gettingTrackInfoItem != null ? 1 : 0;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// A restored status message is pushed straight into the track title view.
			if (this.statusText != null) {
				this.setStatusText(this.statusText);
			}

			this.startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingInfo = 0;
		}

		Intent launchIntent = this.getIntent();
		boolean fromNotification = false;
		// A recreated screen leaves the launch index unread, so a turn does not restart its track.
		if (launchIntent != null && savedInstanceState == null) {
			this.autoPlayTrackIndex = launchIntent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
		}

		// Example: a fresh launch from the launcher auto-plays the first track, while a launch
		// with fromNotification true, or any recreation, does not.
		this.autoPlayFirst = savedInstanceState == null && !fromNotification;
		// When the playlist manager is idle, an expandable playlist is requested from it and
		// arrives by broadcast. Otherwise the playlist is built here from four parallel resource
		// arrays and shown at once.
		if (!Audioplayer_1588641789_dc2046896e_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588641789_dc2046896e_track_types, R.array.Audioplayer_1588641789_dc2046896e_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// 86400000 ms is 24 hours. When the track info dialog was showing or a lookup was
				// pending, 0 is passed instead.
				long maxAge = !this.showingTrackInfo && gettingInfo == 0 ? 86400000L : 0L;
				this.loadPlaylist(maxAge);
			} else {
				// The files, titles, descriptions and types arrays are read in step, so each one
				// needs an entry for every track.
				Playlist.PlaylistBuilder baseBuilder = new Playlist.PlaylistBuilder(this);
				baseBuilder.name = "Audioplayer_1588641789_dc2046896e/playlist_4";
				Playlist.PlaylistBuilder builder = baseBuilder.addTracks(this, R.array.Audioplayer_1588641789_dc2046896e_track_files, R.array.Audioplayer_1588641789_dc2046896e_track_titles, R.array.Audioplayer_1588641789_dc2046896e_track_descriptions, R.array.Audioplayer_1588641789_dc2046896e_track_types);
						builder.source = Playlist.PlaylistSource.MANUAL;
						builder.playbackOrder = this.getShuffleMode();
						builder.repeatMode = this.getRepeatMode();
						builder.ownerClassName = this.getClass().getName();
						this.playlist = builder.build();
						this.refreshPlaylistView();
			}
		} else {
			// While the manager is busy loading or expanding, this screen waits for its broadcast.
			// Only a fresh launch recomputes expandability here, because a recreated one already
			// restored it.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588641789_dc2046896e_track_types, R.array.Audioplayer_1588641789_dc2046896e_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			if (Audioplayer_1588641789_dc2046896e_PlaylistManager.isExpanding(this)) {
				this.startRefreshAnimation();
			}
		}

		// The hardware volume keys adjust media volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
		// The default display can be null, and then initialRotation stays -1.
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.initialRotation = display.getRotation();
		}

	}

	@Override
	public void onStart() {
		Intent intent;
		super.onStart();
		this.playerType = PodcastPreferences.getPlayerType(this);
		// A binding already in progress is not repeated. The START intent carries player type 1 to
		// SoundboardService.
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.soundboard.action.START",
					null, this, SoundboardService.class);
			intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE",
					1);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!this.cacheServiceBound) {
			// cacheServiceBound takes the result of bindService, so a failed bind leaves it false
			// and the next onStart tries again. onServiceConnected also sets it.
			this.cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache receiver hears LOADED, DOWNLOADED, DELETED and STATUS_CHANGE broadcasts. Each
		// one redraws the rows, and all but STATUS_CHANGE start a cache sync.
		if (this.audioCacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addCategory("android.intent.category.DEFAULT");
			this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			this.localBroadcastManager.registerReceiver(this.audioCacheServiceReceiver, cacheFilter);
		}

		// The playback receiver hears state, now-playing text, position, track and error
		// broadcasts, but AudioServiceReceiver drops every one of them unless the service is
		// playing this screen's playlist.
		if (this.audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED");
			audioFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED");
			audioFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR");
			audioFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
			}
		}

		if (this.setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new SetRingtoneReceiver();
			if (this.setRingtoneReceiver != null) {
				this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
			}
		}

		// The playlist manager reports loaded, not loaded, saved, expanded and error results
		// through these actions. PlaylistManagerReceiver turns them into playlist swaps and
		// refresh animation changes.
		if (this.playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction(
					"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new PlaylistManagerReceiver();
			if (this.playlistManagerReceiver != null) {
				this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, playlistFilter);
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are checked on restart. A manager status of EXPANDED starts
		// another expansion, SAVED reloads the file with a 24 hour max age, and any other status
		// does nothing.
		if (this.playlistExpandable) {
			AdManager.refresh();
			PlaylistManagerStatus status = Audioplayer_1588641789_dc2046896e_PlaylistManager.readStatus(this);
			if (status == PlaylistManagerStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistManagerStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A stop request is sent only while the service is playing and the display rotation is
		// unchanged, so turning the device keeps the track going.
		if (this.audioService != null && this.audioService.isPlaying()) {
			Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null) {
				int rotation = display.getRotation();
				// stop playback only when leaving, not on a rotation
				if (this.initialRotation == rotation) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
		}

		// The list position is stored every time the screen pauses, and retainingInstance is reset
		// so a later real exit is not mistaken for a rotation.
		this.saveScrollPosition();
		this.retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onUserLeaveHint() {
		// When the user leaves with the home key, playback is stopped unless the activity is being
		// kept across a configuration change.
		if (this.audioService != null && !this.retainingInstance && this.audioService.isPlaying()) {
			Intent intent = new Intent(this.audioService.getStopAction(),
					null,
					this, this.audioService.getClass());

			this.startService(intent);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The expandable playlist is saved on each stop unless the manager is already saving or
		// expanding, so a running job is not doubled.
		if (this.playlistExpandable && !Audioplayer_1588641789_dc2046896e_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}

		// The cache sync task reads activity fields, so it is cancelled before the services it
		// uses are unbound.
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		// Unbinding also covers a bind that was started but has not connected yet, which is why
		// serviceBinding is checked as well.
		if (this.serviceBound || this.serviceBinding) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		if (this.cacheServiceBound) {
			this.unbindService(this.cacheServiceConnection);
			this.cacheServiceBound = false;
		}

		if (this.audioCacheServiceReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
			this.audioCacheServiceReceiver = null;
		}

		if (this.audioServiceReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Cached view references are dropped. setStatusText and setCurrentTimeText look the views
		// up again when their fields are null.
		this.trackTitleView = null;
		this.seekBar = null;
		this.stopRefreshAnimation();
	}

	@Override
	public void onDestroy() {
		// Playback is stopped on destroy unless this is a configuration change, and any running
		// details lookup is cancelled.
		if (this.audioService != null && !this.retainingInstance && this.audioService.isPlaying()) {
			Intent intent = new Intent(this.audioService.getStopAction(),
					null,
					this, this.audioService.getClass());

			this.startService(intent);
		}

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.gettingTrackInfoItem = null;
		this.audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Setting this flag before returning lets onDestroy, which runs later in a configuration
		// change, see that the instance is being kept.
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The lookup item is stored only when one is in progress. The other keys are always
		// written, so onCreate can read them without checks.
		if (this.gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
		}

		outState.putString("LastBad7Html", this.lastBadPage);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the info dialog is
		// showing. Otherwise the last stored trackInfoScrollY is not written.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View sView = this.trackInfoView.findViewById(R.id.scrollview);
			if (sView != null) {
				this.trackInfoScrollY = sView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Asks the playlist manager to expand the track resources and save the result to the playlist
	 * JSON file. Before starting, it seeds the manager's current playlist with one built without
	 * addTracks, carrying the name, order, repeat mode and owner class. The answer comes back as
	 * PLAYLIST_EXPANDED or ERROR.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Audioplayer_1588641789_dc2046896e_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.name = "Audioplayer_1588641789_dc2046896e/playlist_4";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.playbackOrder = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = this.getClass().getName();
		Audioplayer_1588641789_dc2046896e_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1588641789_dc2046896e_track_files);
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1588641789_dc2046896e_track_titles);
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1588641789_dc2046896e_track_descriptions);
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1588641789_dc2046896e_track_types);
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME",
				"Audioplayer_1588641789_dc2046896e_playlist.json");
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		this.startService(intent);
		// The refresh spinner keeps running until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
		// stops it.
		this.startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * saved scroll position and runs any pending auto-play. For example, with autoPlayTrackIndex 2
	 * and the service paused on a different playlist, track 2 plays. With the service playing,
	 * nothing starts, but the index is still cleared.
	 */
	private void refreshPlaylistView() {
		if (this.recyclerView == null) {
			return;
		}

		if (this.recyclerView.getAdapter() == null) {
			this.recyclerView.setAdapter(
					new PlaylistAdapter(this, this, this, this.playlist,
							R.layout.audio_list_row_audioplayer_1588641789_dc2046896e));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}

		this.restoreScrollPosition();
		if (this.playlist != null && this.audioService != null) {
			if (this.autoPlayTrackIndex >= 0) {
				boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
					this.playTrack(this.autoPlayTrackIndex);
				}

				this.autoPlayTrackIndex = -1;
			} else {
				if (!this.autoPlayFirst) {
					return;
				}

				boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
					this.playTrack(0);
				}
			}

			// autoPlayFirst is cleared once the playlist and service are both present, whether or
			// not a track was started.
			this.autoPlayFirst = false;
		}
	}

	@Override
	public final void onPlaylistItemClick(int index) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (index < 0) {
			return;
		}

		this.playTrack(index);
		eventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Marks the index as current, then hands the whole playlist to the service and sends a play
	 * intent carrying TRACK_INDEX. Nothing is sent unless the adapter returns an item and the
	 * service is connected. If the service is not bound yet, the same intent is also used to bind.
	 */
	private void playTrack(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.errorCount = 1;
			this.audioService.setAutoResume(false);

			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX",
					index);

			this.startService(intent);

			// Clearing trackTitleView makes the next setStatusText look the view up again.
			this.trackTitleView = null;
			if (!this.serviceBound) {
				this.serviceBinding = true;
				this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

	}

	/**
	 * Sets the mode on the service, on this playlist and in the REPEAT_MODE preference, which
	 * getRepeatMode reads first. A toast appears only for a non-empty message, so the menu
	 * choices, which pass null, change the mode silently.
	 */
	private void setRepeatMode(final Playlist.RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.repeatMode = mode;
		}

		SharedPreferences preferences = this.getSharedPreferences(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}

		}

		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
			// A single toast is reused, so quick repeated taps replace its text instead of
			// queueing several toasts.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}

	}

	/**
	 * The order goes to this playlist, the service's playlist and the PLAYLIST_MODE preference,
	 * which getShuffleMode reads back. The service's copy is shuffled again only when its order
	 * differs from this playlist's new one.
	 */
	private void setShuffleMode(Playlist.PlaybackOrder order, String message) {
		if (this.playlist != null) {
			this.playlist.playbackOrder = order;
			if (order == Playlist.PlaybackOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.playbackOrder = order;
			if (order == Playlist.PlaybackOrder.SHUFFLE && !servicePlaylist.hasSameShuffleOrder(this.playlist)) {
				servicePlaylist.shuffle();
			}
		}

		this.getSharedPreferences("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SoundBoardActivity", Context.MODE_PRIVATE)
				.edit().putString("PLAYLIST_MODE", order.name()).commit();
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			this.toast.setText(message);
			this.toast.show();
		}
	}

	/**
	 * loadRepeatMode falls back to OFF when nothing is stored, so the playlist and service
	 * fallbacks run only when the preferences object is null. For example, with no stored value
	 * and a playlist set to ALL_TRACKS, this still returns OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = this.loadRepeatMode();
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.repeatMode;
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * The stored name is turned back into an enum with valueOf, which throws
	 * IllegalArgumentException for a name that is not a PlaybackOrder. With nothing stored, the
	 * playlist's order is used, then the service's, then SEQUENTIAL.
	 */
	private Playlist.PlaybackOrder getShuffleMode() {
		String storedMode = this.getSharedPreferences(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SoundBoardActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		Playlist.PlaybackOrder shuffleMode = storedMode != null ? Playlist.PlaybackOrder.valueOf(storedMode) : null;
		if (shuffleMode == null) {
			if (this.playlist != null) {
				shuffleMode = this.playlist.playbackOrder;
			} else if (this.audioService != null) {
				shuffleMode = this.audioService.getPlaybackOrder();
			} else {
				shuffleMode = Playlist.PlaybackOrder.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Reads REPEAT_MODE from the same preferences file that setRepeatMode writes to, with OFF as
	 * the default.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences preferences = this.getSharedPreferences(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			String modeName = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			return Playlist.RepeatMode.valueOf(modeName);
		} else {
			return null;
		}
	}

	/**
	 * getPreferences uses a file private to this activity, so listIndex does not clash with the
	 * shared mode preferences. With nothing saved, the list goes to row 0.
	 */
	private void restoreScrollPosition() {
		SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(listIndex);
			}

		}
	}

	/**
	 * Saves the first fully visible row. NO_POSITION, for an empty list or a row taller than the
	 * screen, is stored as 0.
	 */
	private void saveScrollPosition() {
		if (this.layoutManager != null) {
			int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) {
				position = 0;
			}

			SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					editor.commit();
				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);
		if (this.showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenActionReady) {
				this.startRefreshAnimation();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode mode = this.getRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}

				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				this.saveScrollPosition();
				this.expandPlaylist();
				eventName();
				this.getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.repeat_mode_all:
				// The repeat entries are handled only when a playlist exists. Without one, the
				// item is passed on to super.
				if (this.playlist != null) {
					this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					this.setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			// Builds the shared text from the service when it is prepared. For example, with
			// now-playing text "Song" and a remote current item, it becomes the listening_to
			// string for "Song" followed by a space and the item's uri. Otherwise it describes the
			// playlist's current item, and with no text at all it names the app instead.
			case R.id.share: {
				String text = "";
				if (this.audioService != null && this.audioService.isPrepared()) {
					String nowPlaying = this.audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0
							&& !nowPlaying.equals(this.getString(R.string.no_track))) {
						text = this.getString(R.string.listening_to, nowPlaying);
					}

					AudioItem current = this.audioService.getCurrentItem();
					if (current != null && current.isRemote()) {
						if (text.length() > 0) {
							text = text + " ";
						}

						text = text + current.uri;
					}

				} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					text = this.describeItem(this.playlist.getCurrentItem());
				}

				String shareText = text.length() == 0
						? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId))
						: text;

				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", shareText);
				this.startActivity(intent);
				handled = true;
				break;
			}
			// The shuffle cases leave handled false, so super.onOptionsItemSelected also receives
			// these items after the mode is changed.
			case R.id.shuffle_mode_off: {
				Playlist.PlaybackOrder order = Playlist.PlaybackOrder.SEQUENTIAL;
				this.setShuffleMode(order, this.getString(R.string.audio_shuffle_is_off));
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.PlaybackOrder order = Playlist.PlaybackOrder.SHUFFLE;
				this.setShuffleMode(order, this.getString(R.string.audio_shuffle_is_on));
				break;
			}
			case R.id.stop:
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(),
							null, this,
							this.audioService.getClass());
					this.startService(intent);
				}
				handled = true;
				break;
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the service's playlist isSameAs this screen's playlist. The next and previous
	 * buttons and AudioServiceReceiver depend on it.
	 */
	private boolean isPlayingThisPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (this.showRingtone && this.hasPhoneService()) {
				menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}

			if (this.showNotificationSound) {
				menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}

			if (this.showAlarmSound) {
				menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}

			if (this.showContextShare) {
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
			}

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		if (groupId != 6) {
			Intent shareIntent = null;
			boolean changed = false;
			switch (groupId) {
				case 1:
					// Sound choices first need write-settings access. If it is already granted,
					// the request goes straight to the storage permission step. Otherwise the
					// settings screen is requested and onActivityResult resumes later with the
					// same type and index.
					if (this.showRingtone) {
						if (this.canWriteSettings()) {
							this.requestSoundPermission(1, itemId);
						} else {
							this.requestWriteSettings(1, itemId);
						}
					}
					break;
				case 2:
					if (this.showNotificationSound) {
						if (this.canWriteSettings()) {
							this.requestSoundPermission(2, itemId);
						} else {
							this.requestWriteSettings(2, itemId);
						}
					}
					break;
				case 3:
					if (this.showAlarmSound) {
						if (this.canWriteSettings()) {
							this.requestSoundPermission(3, itemId);
						} else {
							this.requestWriteSettings(3, itemId);
						}
					}
					break;
				case 4:
					if (this.showContextShare) {
						// Shares describeItem's text for the chosen track, or shows a toast when
						// the playlist or item is missing.
						if (this.playlist != null) {
							AudioItem selected = this.playlist.getItem(itemId);
							if (selected != null) {
								String text = this.describeItem(selected);
								String shareText = text.length() == 0
										? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId))
										: text;
								shareIntent = new Intent("android.intent.action.SEND");
								shareIntent.setType("text/plain");
								shareIntent.putExtra("android.intent.extra.TEXT", shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							this.startActivity(shareIntent);
						}
					}
					break;
				default:
					switch (groupId) {
						case 11:
							// Group 11 downloads a cacheable, non-live track and plays it when the
							// download is done. It builds a PLAY intent for SoundboardService with
							// the index, player type, playlist id, manager prefix, title and a
							// pending intent that reloads the playlist file, then wraps it as a
							// PendingIntent for the cache service. Each PendingIntent gets its own
							// NotificationIds.next() request code, so separate downloads do not
							// share one pending intent.
							if (this.playlist != null) {
								AudioItem selected = this.playlist.getItem(itemId);
								if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
									int requestCode = NotificationIds.next();
									Playlist currentPlaylist = this.playlist;
									String title = selected.title;
									Intent playIntent = new Intent(
											"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.soundboard.action.PLAY",
											null, this, SoundboardService.class);
									playIntent.putExtra(
											"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX",
											itemId);
									playIntent.putExtra(
											"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE",
											1);
									if (currentPlaylist != null) {
										playIntent.putExtra(
												"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_ID",
												currentPlaylist.id);
									}

									playIntent.putExtra(
											"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_MANAGER_PREFIX",
											Audioplayer_1588641789_dc2046896e_PlaylistManager.getActionPrefix());
									if (title != null && !title.isEmpty()) {
										playIntent.putExtra(
												"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TITLE",
												title);
									}

									Intent loadIntent = Audioplayer_1588641789_dc2046896e_PlaylistManager.createLoadIntent(this,
											"Audioplayer_1588641789_dc2046896e_playlist.json");
									playIntent
											.putExtra(
													"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_LOAD_INTENT",
													PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
									PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
									if (service != null) {
										// With the cache service bound, the download is started
										// directly. Without it, a DOWNLOAD intent carries the same
										// uri and the autoplay pending intent.
										if (this.audioCacheService != null) {
											this.audioCacheService.startDownload(selected.uri, false, true, service);
										} else {
											Intent downloadIntent = new Intent(
													"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD",
													null, this.getApplicationContext(), AudioCacheService.class);
											downloadIntent.putExtra(
													"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI",
													selected.uri);
											downloadIntent.putExtra(
													"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY",
													true);
											downloadIntent.putExtra(
													"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT",
													service);
											this.startService(downloadIntent);
										}

										eventName();
										this.getActivityTitleForAnalytics();
									} else {
										Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
												.show();
									}
								}
							}
							break;
						case 12:
							// Group 12 downloads without playing, either through the bound cache
							// service or through a DOWNLOAD intent with AUTOPLAY set to false.
							if (this.playlist != null) {
								AudioItem selected = this.playlist.getItem(itemId);
								if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
									if (this.audioCacheService != null) {
										this.audioCacheService.download(selected.uri);
									} else {
										Intent downloadIntent = new Intent(
												"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD",
												null, this.getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra(
												"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI",
												selected.uri);
										downloadIntent.putExtra(
												"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY",
												false);
										this.startService(downloadIntent);
									}
								}
							}
							break;
						case 13:
							// Group 13 cancels a download only when the cache service is bound,
							// because no intent fallback is sent.
							if (this.playlist != null && this.audioCacheService != null) {
								AudioItem selected = this.playlist.getItem(itemId);
								if (selected != null) {
									this.audioCacheService.cancelDownload(selected.uri);
								}
							}
							break;
						case 14:
							// Groups 14 and 15 both start the chosen track through playTrack.
							this.playTrack(itemId);
							eventName();
							this.getActivityTitleForAnalytics();
							break;
						case 15:
							this.playTrack(itemId);
							eventName();
							this.getActivityTitleForAnalytics();
							break;
						case 16:
							// Groups 16 and 17 pause or stop only when the chosen row is the
							// current track of the playlist the service is playing. Any other row
							// is ignored.
							if (this.audioService != null && this.playlist != null
									&& this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
								this.audioService.errorCount = 1;
								this.audioService.setAutoResume(false);
								Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null,
										this, this.audioService.getClass());

								this.startService(pauseIntent);
							}
							break;
						case 17:
							if (this.audioService != null && this.playlist != null
									&& this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
								this.audioService.errorCount = 1;
								this.audioService.setAutoResume(false);
								Intent stopIntent = new Intent(this.audioService.getStopAction(),
										null, this,
										this.audioService.getClass());
								this.startService(stopIntent);
							}
							break;
						case 18:
							// The current track is sought back to 0. The list redraws for it, and
							// for other tracks when the cache service is bound.
							if (this.audioService != null && this.playlist != null) {
								if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
									this.audioService.errorCount = 1;
									this.audioService.setAutoResume(false);
									this.audioService.seekTo(0);
									changed = true;
								} else if (this.audioCacheService != null) {
									changed = true;
								}

								if (changed) {
									RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
							break;
						case 19:
							// Group 19 deletes the cached copy, through the bound service or
							// through a DELETE intent.
							if (this.playlist != null) {
								AudioItem selected = this.playlist.getItem(itemId);
								if (selected != null) {
									if (this.audioCacheService != null) {
										this.audioCacheService.deleteCached(selected.uri);
									} else {
										Intent deleteIntent = new Intent(
												"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DELETE",
												null, this.getApplicationContext(), AudioCacheService.class);
										deleteIntent.putExtra(
												"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI",
												selected.uri);
										this.startService(deleteIntent);
									}
								}
							}
							break;
						default:
							// Unknown groups go to super, while every group handled above returns
							// true below, even when its guard skipped the action.
							return super.onContextItemSelected(item);
					}
					break;
			}
		} else if (this.playlist != null) {
			AudioItem selected = this.playlist.getItem(itemId);
			if (selected != null) {
				// gettingTrackInfoItem must be set before showDialog(3), because onPrepareDialog reads it
				// to choose the lookup.
				this.gettingTrackInfoItem = selected;
				this.showDialog(3);
			}
		}

		return true;
	}

	/**
	 * Records the request, then checks storage permission. Without it, either a rationale dialog
	 * or the system request is shown, with the type number used as the request code. With it, the
	 * type is mapped to a RingtoneManager constant at once and the request is cleared. For
	 * example, type 2 with index 5 calls setAsSound(5, TYPE_NOTIFICATION).
	 */
	private void requestSoundPermission(int type, int index) {
		this.pendingType = type;
		this.pendingIndex = index;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					"android.permission.WRITE_EXTERNAL_STORAGE")) {
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// Any outcome but the two buttons clears the pending request just as a refusal does.
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is read from pendingType when the button is
								// clicked, and onRequestPermissionsResult maps it back to a sound
								// type.
								ActivityCompat.requestPermissions(Audioplayer_1588641789_dc2046896e.this,
										new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
										Audioplayer_1588641789_dc2046896e.this.pendingType);
								return;
							case DialogInterface.BUTTON_NEGATIVE:
								Audioplayer_1588641789_dc2046896e.this.pendingType = -1;
								Audioplayer_1588641789_dc2046896e.this.pendingIndex = -1;
								return;
							default:
								Audioplayer_1588641789_dc2046896e.this.pendingType = -1;
								Audioplayer_1588641789_dc2046896e.this.pendingIndex = -1;
						}
					}
				};
				// Dismissing the dialog without a button clears the waiting request as well.
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						Audioplayer_1588641789_dc2046896e.this.pendingType = -1;
						Audioplayer_1588641789_dc2046896e.this.pendingIndex = -1;
					}
				};
				this.showPermissionDialog(message, listener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(this, new String[] {
						"android.permission.WRITE_EXTERNAL_STORAGE" }, type);
			}
		} else {
			switch (type) {
				case 1:
					this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					this.setAsSound(index, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}

			this.pendingType = -1;
			this.pendingIndex = -1;
		}

	}

	/**
	 * The same click listener serves both buttons and tells them apart by the which argument. The
	 * cancel listener covers back presses and taps outside the dialog.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}

		this.pendingType = -1;
		this.pendingIndex = -1;
	}

	/**
	 * The positive button opens the system screen for changing this package's write-settings
	 * access with request code 50. onActivityResult then checks the result and continues to the
	 * storage permission step.
	 */
	private void requestWriteSettings(int type, int index) {
		this.pendingType = type;
		this.pendingIndex = index;
		String message = this.getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						Audioplayer_1588641789_dc2046896e.this.pendingType = -1;
						Audioplayer_1588641789_dc2046896e.this.pendingIndex = -1;
						return;
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3"));
						Audioplayer_1588641789_dc2046896e.this.startActivityForResult(intent, 50);
						return;
					default:
						Audioplayer_1588641789_dc2046896e.this.pendingType = -1;
						Audioplayer_1588641789_dc2046896e.this.pendingIndex = -1;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				Audioplayer_1588641789_dc2046896e.this.pendingType = -1;
				Audioplayer_1588641789_dc2046896e.this.pendingIndex = -1;
			}
		};
		this.showPermissionDialog(message, clickListener, cancelListener);
	}

	/**
	 * Below API 23 there is no per-app write-settings grant, so this returns true.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Clears the lookup state on the calling thread, then posts the UI work to the main thread.
	 * The posted work removes the progress dialog, fills the info fields from the item and
	 * metadata, resets the scroll and shows dialog 2.
	 */
	private void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		this.trackInfoTask = null;
		this.gettingTrackInfoItem = null;
		if (this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public final void run() {
					Audioplayer_1588641789_dc2046896e.this.removeDialog(3);
					Audioplayer_1588641789_dc2046896e.this.setTrackInfo(item, metadata);
					Audioplayer_1588641789_dc2046896e.this.trackInfoScrollY = 0;
					Audioplayer_1588641789_dc2046896e.this.showingTrackInfo = true;
					Audioplayer_1588641789_dc2046896e.this.showDialog(2);
					Audioplayer_1588641789_dc2046896e.this.hasNewStatus(item.uri);
				}
			});
		}

	}

	/**
	 * True when the url is non-null and differs from the last page that failed. For example, with
	 * lastBadPage "a", url "a" gives false, so the metadata lookup is skipped and empty metadata
	 * is shown.
	 */
	private boolean hasNewStatus(String url) {
		return url != null && !url.equals(this.lastBadPage);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				this.trackInfoView = LayoutInflater.from(this)
						.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Both OK and cancel clear showingTrackInfo, so a recreated activity does
						// not reopen the dialog.
						Audioplayer_1588641789_dc2046896e.this.showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						Audioplayer_1588641789_dc2046896e.this.showingTrackInfo = false;
					}
				}).create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (Audioplayer_1588641789_dc2046896e.this.trackInfoTask != null) {
							Audioplayer_1588641789_dc2046896e.this.trackInfoTask.cancel(true);
							Audioplayer_1588641789_dc2046896e.this.trackInfoTask = null;
							Audioplayer_1588641789_dc2046896e.this.gettingTrackInfoItem = null;
							Audioplayer_1588641789_dc2046896e.this.removeDialog(3);
						}

					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (!this.showingTrackInfo || this.trackInfoView == null) {
				return;
			}

			TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
					titleText.setText(this.trackInfoTitle);
				} else {
					titleText.setText(this.getString(R.string.track_has_no_title));
				}
			}

			View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
			if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}

				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}

				if (artistText != null) {
					artistText.setText(this.trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}

				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}

				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}

			View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
			View albumLine = this.trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
			if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}

				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}

				if (albumText != null) {
					albumText.setText(this.trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}

				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}

				if (albumText != null) {
					albumText.setVisibility(View.GONE);
				}
			}

			View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
			View yearLine = this.trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
			if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}

				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}

				if (yearText != null) {
					yearText.setText(this.trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}

				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}

				if (yearText != null) {
					yearText.setVisibility(View.GONE);
				}
			}

			View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
			if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}

				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}

				if (shoutcastText != null) {
					shoutcastText.setText(this.trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}

				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}

				if (shoutcastText != null) {
					shoutcastText.setVisibility(View.GONE);
				}
			}

			View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
			if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}

				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}

				if (descriptionText != null) {
					descriptionText.setText(this.trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// The scroll is posted so it runs after the dialog has laid out its text.
						// An earlier scrollTo would be clamped to the empty height.
						scrollView.post(new Runnable() {
							@Override
							public final void run() {
								scrollView.scrollTo(0, Audioplayer_1588641789_dc2046896e.this.trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}

				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}

				if (descriptionText != null) {
					descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// With no item, for example after recreation with no lookup saved, the posted cleanup
			// adds a no-metadata line to an open info dialog and closes the progress dialog.
			final AudioItem item = this.gettingTrackInfoItem;
			if (item == null) {
				if (this.handler != null) {
					this.handler.post(new Runnable() {
						@Override
						public final void run() {
							TextView textView;
							if (Audioplayer_1588641789_dc2046896e.this.showingTrackInfo && Audioplayer_1588641789_dc2046896e.this.trackInfoView != null) {
								textView = (TextView) Audioplayer_1588641789_dc2046896e.this.trackInfoView.findViewById(R.id.shoutcast_text);
								if (textView != null) {
									textView.setText(Audioplayer_1588641789_dc2046896e.this.getString(R.string.no_metadata_currently_playing) + System
											.getProperty("line.separator"));
									textView.setVisibility(View.VISIBLE);
								}

								View shoutcastHeading = Audioplayer_1588641789_dc2046896e.this.trackInfoView.findViewById(R.id.shoutcast_heading);
								if (shoutcastHeading != null) {
									shoutcastHeading.setVisibility(View.VISIBLE);
								}

								View shoutcastLine = Audioplayer_1588641789_dc2046896e.this.trackInfoView.findViewById(R.id.shoutcast_line);
								if (shoutcastLine != null) {
									shoutcastLine.setVisibility(View.VISIBLE);
								}
							}

							Audioplayer_1588641789_dc2046896e.this.removeDialog(3);
							Audioplayer_1588641789_dc2046896e.this.gettingTrackInfoItem = null;
							Audioplayer_1588641789_dc2046896e.this.trackInfoTask = null;
						}
					});
				}

			} else {
				// Live streams are looked up with MetadataLookupTask unless their uri is the last
				// one that failed. In that case empty metadata is shown at once.
				if (item.type.isLiveStream()) {
					if (this.hasNewStatus(item.uri)) {
						this.gettingTrackInfoItem = item;
						MetadataLookupTask.LoadListener metadataCallback = new MetadataLookupTask.LoadListener() {
							@Override
							public void onLoaded(TrackMetadata metadata) {
								Audioplayer_1588641789_dc2046896e.this.showTrackInfo(item, metadata);
							}

							@Override
							public void onLoadError(String url, int code) {
								// remember the failing page so it is not requested again
								Audioplayer_1588641789_dc2046896e.this.lastBadPage = item.uri;
								Audioplayer_1588641789_dc2046896e.this.showTrackInfo(item, TrackMetadata.empty());
							}
						};
						MetadataLookupTask lookupTask = new MetadataLookupTask(metadataCallback);
						this.trackInfoTask = lookupTask;
						lookupTask.execute(new String[] { item.uri });
					} else {
						this.showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					// Other tracks read tag details through a TrackDetailsListener. A null result
					// is routed to onError, which closes the progress dialog and shows a toast.
					this.gettingTrackInfoItem = item;
					TrackDetailsListener infoCallback = new TrackDetailsListener() {
						@Override
						public void onTrackDetails(TrackDetails details) {
							if (details == null) {
								this.onError();
							} else {
								this.onTrackInfo(details.title, details.artist, details.album, details.year);
							}
						}

						// An empty or null title falls back to the item's own title. The
						// trackInfoShoutcast section is blanked, and the description comes from
						// the item.
						public void onTrackInfo(final String title, final String artist, final String album, final String year) {
							Audioplayer_1588641789_dc2046896e.this.trackInfoTask = null;
							Audioplayer_1588641789_dc2046896e.this.gettingTrackInfoItem = null;
							if (Audioplayer_1588641789_dc2046896e.this.handler != null) {
								Audioplayer_1588641789_dc2046896e.this.handler.post(new Runnable() {
									@Override
									public final void run() {
										Audioplayer_1588641789_dc2046896e.this.removeDialog(3);
										Audioplayer_1588641789_dc2046896e.this.trackInfoTitle = title != null && title.length() > 0
												? title : item.title;
										Audioplayer_1588641789_dc2046896e.this.trackInfoArtist = artist;
										Audioplayer_1588641789_dc2046896e.this.trackInfoAlbum = album;
										Audioplayer_1588641789_dc2046896e.this.trackInfoYear = year;
										Audioplayer_1588641789_dc2046896e.this.trackInfoShoutcast = "";
										Audioplayer_1588641789_dc2046896e.this.trackInfoDescription = item.description;
										Audioplayer_1588641789_dc2046896e.this.trackInfoScrollY = 0;
										Audioplayer_1588641789_dc2046896e.this.showingTrackInfo = true;
										Audioplayer_1588641789_dc2046896e.this.showDialog(2);
									}
								});
							}
						}

						public void onError() {
							Audioplayer_1588641789_dc2046896e.this.trackInfoTask = null;
							Audioplayer_1588641789_dc2046896e.this.gettingTrackInfoItem = null;
							if (Audioplayer_1588641789_dc2046896e.this.handler != null) {
								Audioplayer_1588641789_dc2046896e.this.handler.post(new Runnable() {
									@Override
									public final void run() {
										Audioplayer_1588641789_dc2046896e.this.removeDialog(3);
										Toast.makeText(Audioplayer_1588641789_dc2046896e.this, R.string.unable_to_get_track_info,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					};
					// Asset tracks are opened with the playlist folder as a prefix. For example,
					// folder "sounds" and uri "a.mp3" give "sounds/a.mp3". openFd throws an
					// IOException for a missing asset and also for one stored compressed, and the
					// catch below reports either case as a toast.
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(infoCallback);
						this.trackInfoTask = assetTask;

						try {
							String uri = item.uri;
							String folder = playlist.folder;
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.gettingTrackInfoItem = null;
							if (this.handler != null) {
								this.handler.post(new Runnable() {
									@Override
									public final void run() {
										Audioplayer_1588641789_dc2046896e.this.removeDialog(3);
										Toast.makeText(Audioplayer_1588641789_dc2046896e.this, R.string.unable_to_get_track_info,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						// Non-asset tracks are read by StreamLookupTask from their uri.
						StreamLookupTask task = new StreamLookupTask(infoCallback);
						this.trackInfoTask = task;
						task.execute(new String[] { item.uri });
					}

				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 50) {
			if (this.canWriteSettings()) {
				if (this.pendingType != -1 && this.pendingIndex != -1) {
					this.requestSoundPermission(this.pendingType, this.pendingIndex);
				}
			} else {
				this.pendingType = -1;
				this.pendingIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Decides whether the ringtone entry is offered in the track context menu and whether
	 * setAsSound accepts a ringtone.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing manager counts as having a phone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream, and, for a ringtone, that the device has a phone.
	 * Each failed check shows a toast. The item, folder and RingtoneManager type then go to
	 * SetRingtoneService.
	 */
	private void setAsSound(int index, int type) {
		if (isExternalStorageMounted()) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(index)) {
					item = this.playlist.getItem(index);
				}

				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this,
								this.getString(R.string.unable_to_set_live_stream, new Object[] {
										this.soundTypeName(type) }), Toast.LENGTH_LONG).show();
						return;
					}

					if (!this.hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra(
							"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra(
							"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_FOLDER",
							this.playlist.folder);
					intent.putExtra(
							"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_TYPE",
							type);
					this.startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					this.getString(R.string.unable_to_set_no_external_storage, new Object[] {
							this.soundTypeName(type) }), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Maps a RingtoneManager type to its display name. A value of 3, or any other unlisted value,
	 * throws IllegalArgumentException. Its callers pass only the ringtone, notification and alarm
	 * constants.
	 */
	private String soundTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;
			case 3:
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
		}

		return name;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Builds "title (album, artist, year)" from whichever parts are non-empty, then appends the
	 * uri for remote items. For example, title "Song" with album "A", no artist and year "2001"
	 * gives "Song (A, 2001)". An item with no title uses its uri alone. The result is placed into
	 * the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		String trackDescription;
		if (item != null) {
			trackDescription = item.title;
			if (trackDescription != null && trackDescription.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					trackDescription = trackDescription + " (";
					if (hasAlbum) {
						trackDescription = trackDescription + album;
						if (hasArtist) {
							trackDescription = trackDescription + ", " + artist;
						}

						if (hasYear) {
							trackDescription = trackDescription + ", " + year;
						}
					} else if (hasArtist) {
						trackDescription = trackDescription + artist;
						if (hasYear) {
							trackDescription = trackDescription + ", " + year;
						}
					} else if (hasYear) {
						trackDescription = trackDescription + year;
					}

					trackDescription = trackDescription + ")";
				}

				if (item.isRemote()) {
					if (trackDescription.length() > 0) {
						trackDescription = trackDescription + " ";
					}

					trackDescription = trackDescription + item.uri;
				}

				description = trackDescription;
			} else {
				trackDescription = item.uri;
				if (trackDescription != null && trackDescription.length() > 0) {
					description = item.uri;
				}
			}
		}

		return this.getString(R.string.listening_to, new Object[] { description });
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.errorCount = 1;
					Intent intent = new Intent(this.audioService.getPlayAction(), null,
							this, this.audioService.getClass());
					intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX",
							this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE",
							1);
					this.startService(intent);

					eventName();
					this.getActivityTitleForAnalytics();

				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(
							this.audioService.getPauseAction(), null,
							this, this.audioService.getClass());
					this.startService(intent);

				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(),
							null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else {
				if (id == R.id.prev) {
					if (this.isPlayingThisPlaylist()) {
						Intent intent = new Intent(this.audioService.getPreviousAction(),
								null, this,
								this.audioService.getClass());
						this.startService(intent);

					} else if (this.playlist != null) {
						this.playlist.previous();
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else if (id == R.id.next) {
					if (this.isPlayingThisPlaylist()) {
						Intent intent = new Intent(this.audioService.getNextAction(),
								null, this, this.audioService.getClass());
						this.startService(intent);
					} else if (this.playlist != null) {
						this.playlist.next(Playlist.TrackAdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else if (id == R.id.indicator_shuffle) {
					// The shuffle indicator flips between SEQUENTIAL and SHUFFLE based on
					// getShuffleMode, so a stored preference decides the next state.
					if (this.getShuffleMode() == Playlist.PlaybackOrder.SEQUENTIAL) {
						Playlist.PlaybackOrder order = Playlist.PlaybackOrder.SHUFFLE;
						this.setShuffleMode(order, this.getString(R.string.audio_shuffle_is_on));
					} else {
						Playlist.PlaybackOrder order = Playlist.PlaybackOrder.SEQUENTIAL;
						this.setShuffleMode(order, this.getString(R.string.audio_shuffle_is_off));
					}
				} else if (id == R.id.indicator_repeat) {
					Playlist.RepeatMode repeatMode = this.getRepeatMode();
					switch (repeatMode) {
						case OFF:
							this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
									this.getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
									this.getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							this.setRepeatMode(Playlist.RepeatMode.OFF,
									this.getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
				}
			}

		}
	}

	/**
	 * Expands the refresh item as a progress view when it exists. Otherwise the request is
	 * recorded for onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
			this.startProgressWhenActionReady = false;
		} else {
			this.startProgressWhenActionReady = true;
		}

	}

	/**
	 * Also clears any deferred start, so a later menu creation does not restart the spinner.
	 */
	private void stopRefreshAnimation() {
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
		}

		this.startProgressWhenActionReady = false;
	}

	/**
	 * Asks the manager to read the playlist JSON file, accepting a file up to maxAgeMillis old. It
	 * replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which triggers an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1588641789_dc2046896e_PlaylistManager.class);
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME",
				"Audioplayer_1588641789_dc2046896e_playlist.json");
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * The playlist is not put in the intent. It is handed to the manager through
	 * setCurrentPlaylist just before the SAVE request is started.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.action.SAVE",
								null, this, Audioplayer_1588641789_dc2046896e_PlaylistManager.class);
		intent.putExtra(
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME",
				"Audioplayer_1588641789_dc2046896e_playlist.json");
		Audioplayer_1588641789_dc2046896e_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	/**
	 * The text is kept in statusText so it is saved and restored, even when the title view cannot
	 * be found.
	 */
	private void setStatusText(String statusText) {
		this.statusText = statusText;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(statusText);
		}

	}

	/**
	 * False when the cache service is unbound or the name is empty. Otherwise it checks for the
	 * file in the service's cache directory.
	 */
	private boolean cachedFileExists(String fileName) {
		return this.audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(this.audioCacheService.getCacheDirectory(), fileName).exists();
	}

	/**
	 * Metadata is compared by identity with TrackMetadata.empty(). For real metadata, a non-empty
	 * song title is added after a blank line, so "Radio" and "Tune" give "Radio", an empty line,
	 * then "Tune". The trackInfoShoutcast text lists online status, listener counts and bitrate.
	 * Artist, album and year are always blanked.
	 */
	private void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.title + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.title;
			}

			this.trackInfoShoutcast = new StringBuilder()
					.append(this.getString(metadata.status != 0 ? R.string.metadata_status_online
							: R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
					.append(this.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
					.append(this.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
					.append(this.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.bitrate))).toString();
		} else {
			this.trackInfoTitle = item.title;
			this.trackInfoShoutcast = "";
		}

		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.description;
	}

	private static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	private void setCurrentTimeText(String text) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}

		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}

	// hands a freshly loaded playlist to the service, keeping the track that is playing
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service has no playlist, the new one is simply handed over. When the service's
		// playlist neither matches this screen's playlist nor isSameAs the new one, this returns
		// without handing anything over. Otherwise the playing item is found again in the new
		// list. For example, if the service plays uri u and the new list holds u at row 2, row 2
		// becomes current.
		if (this.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = this.audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.matches(this.playlist)) {
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}

					int index = oldPlaylist.getCurrentIndex();
					// The old index is trusted only when its item is the service's current item.
					// Otherwise the item is searched for by identity, then by uri, and -1 leaves
					// the new playlist's index unchanged.
					if (index == -1 || !AudioItem.areSame(oldPlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The service's player state carries over to the new copy.
				newPlaylist.playerState = this.audioService.getState();
			}

			this.audioService.setPlaylist(newPlaylist);
			this.audioService.errorCount = 1;
		}
	}

	/**
	 * updatePlayerControls, updateNowPlaying, refreshCacheState and updatePlaylistInfo take no
	 * arguments and return false. Where a result is used, as in setAutoResume, that false is what
	 * gets passed.
	 */
	private static boolean updatePlayerControls() {
		return false;
	}

	private static boolean updateNowPlaying() {
		return false;
	}

	private static boolean refreshCacheState() {
		return false;
	}

	private static boolean updatePlaylistInfo() {
		return false;
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
				"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.ERROR"
						.equals(action);
			}

		}
	}

	/**
	 * Turns playlist manager broadcasts into playlist swaps. LOADED and EXPANDED both adopt the
	 * manager's current playlist, but only LOADED saves it again and only EXPANDED stops the
	 * spinner. NOT_LOADED starts an expansion. Only the ERROR action reaches the status branch, so
	 * SAVED changes nothing.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// autoPlay is decided before this.playlist is replaced. It compares the service
				// against the old playlist, or is true when the service has none.
				boolean autoPlay = false;
				if (Audioplayer_1588641789_dc2046896e.this.audioService != null
						&& (Audioplayer_1588641789_dc2046896e.this.audioService.getPlaylist() == null
						|| Audioplayer_1588641789_dc2046896e.this.audioService.getPlaylist().isSameAs(Audioplayer_1588641789_dc2046896e.this.playlist))) {
					autoPlay = true;
				}

				// The modes are read before the swap because getRepeatMode and getShuffleMode can
				// fall back to this.playlist. The loaded playlist then takes the screen's current
				// modes, not the ones it was saved with.
				Playlist.RepeatMode repeatMode = Audioplayer_1588641789_dc2046896e.this.getRepeatMode();
				Playlist.PlaybackOrder shuffleMode = Audioplayer_1588641789_dc2046896e.this.getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1588641789_dc2046896e_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					Audioplayer_1588641789_dc2046896e.this.playlist = loadedPlaylist;
					Audioplayer_1588641789_dc2046896e.this.playlist.repeatMode = repeatMode;
					Audioplayer_1588641789_dc2046896e.this.playlist.playbackOrder = shuffleMode;
					Audioplayer_1588641789_dc2046896e.this.syncServicePlaylist(Audioplayer_1588641789_dc2046896e.this.playlist);
					Audioplayer_1588641789_dc2046896e.this.refreshPlaylistView();
					Audioplayer_1588641789_dc2046896e.this.savePlaylist();
					if (autoPlay) {
						Audioplayer_1588641789_dc2046896e.this.audioService
								.setPlaylist(Audioplayer_1588641789_dc2046896e.this.playlist);
						Audioplayer_1588641789_dc2046896e.this.audioService.errorCount = 1;
					}
					Audioplayer_1588641789_dc2046896e.updatePlaylistInfo();
					Audioplayer_1588641789_dc2046896e.updatePlayerControls();
					Audioplayer_1588641789_dc2046896e.refreshCacheState();
				}
			} else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				Audioplayer_1588641789_dc2046896e.this.expandPlaylist();
			} else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean autoPlay = false;
				if (Audioplayer_1588641789_dc2046896e.this.audioService != null
						&& (Audioplayer_1588641789_dc2046896e.this.audioService.getPlaylist() == null
						|| Audioplayer_1588641789_dc2046896e.this.audioService.getPlaylist().isSameAs(Audioplayer_1588641789_dc2046896e.this.playlist))) {
					autoPlay = true;
				}

				Playlist.RepeatMode repeatMode = Audioplayer_1588641789_dc2046896e.this.getRepeatMode();
				Playlist.PlaybackOrder shuffleMode = Audioplayer_1588641789_dc2046896e.this.getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1588641789_dc2046896e_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					Audioplayer_1588641789_dc2046896e.this.playlist = loadedPlaylist;
					Audioplayer_1588641789_dc2046896e.this.playlist.repeatMode = repeatMode;
					Audioplayer_1588641789_dc2046896e.this.playlist.playbackOrder = shuffleMode;
					Audioplayer_1588641789_dc2046896e.this.syncServicePlaylist(Audioplayer_1588641789_dc2046896e.this.playlist);
					Audioplayer_1588641789_dc2046896e.this.refreshPlaylistView();
					if (autoPlay) {
						Audioplayer_1588641789_dc2046896e.this.audioService
								.setPlaylist(Audioplayer_1588641789_dc2046896e.this.playlist);
						Audioplayer_1588641789_dc2046896e.this.audioService.errorCount = 1;
					}
					Audioplayer_1588641789_dc2046896e.refreshCacheState();
				}

				// The spinner stops even when the manager had no playlist to give.
				Audioplayer_1588641789_dc2046896e.this.stopRefreshAnimation();
			} else if (!"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588641789_dc2046896e.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusName = intent.getStringExtra(
						"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.STATUS");
				// The STATUS extra is converted with valueOf. Only ERROR_EXPANDING has an effect,
				// which is stopping the spinner.
				if (statusName != null) {
					PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusName);
					switch (status) {
					case ERROR_SAVING:
						break;
					case ERROR_LOADING:
						break;
					case ERROR_EXPANDING:
						Audioplayer_1588641789_dc2046896e.this.stopRefreshAnimation();
						break;
					default:
						break;
					}
				}
			}

		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The rows show each track's cache state, so they are redrawn when it changes.
			RecyclerView.Adapter adapter = Audioplayer_1588641789_dc2046896e.this.recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The sync task's own state changes must not start it again.
			if (!"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.STATUS_CHANGE".equals(intent.getAction())) {
				// Each non-status broadcast stores a new CacheSyncTask in the field, and onStop
				// cancels only the one stored there.
				Audioplayer_1588641789_dc2046896e.this.cacheSyncTask = new CacheSyncTask();
				Audioplayer_1588641789_dc2046896e.this.cacheSyncTask.activity = Audioplayer_1588641789_dc2046896e.this;
				Audioplayer_1588641789_dc2046896e.this.cacheSyncTask.execute();
			}
		}
	}

	/**
	 * Updates the seek bar, time text and row states from playback broadcasts, but only while the
	 * service is playing this screen's playlist. STATE_CHANGED redraws the rows, POSITION_CHANGED
	 * moves the seek bar, and ERROR shows its message as status text. TRACK_CHANGED matches no
	 * branch.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!Audioplayer_1588641789_dc2046896e.this.isPlayingThisPlaylist()) {
				return;
			}

			if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED"
					.equals(action)) {
				intent.getStringExtra(
						"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.STATE");
				intent.getIntExtra(
						"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE",
						0);
				RecyclerView.Adapter adapter = Audioplayer_1588641789_dc2046896e.this.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (Audioplayer_1588641789_dc2046896e.this.seekBar != null) {
					int position = intent.getIntExtra(
							"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.SEEK_POSITION", 0);
					Audioplayer_1588641789_dc2046896e.this.seekBar.setProgress(position);
					Audioplayer_1588641789_dc2046896e.this.setCurrentTimeText(Audioplayer_1588641789_dc2046896e.formatTime(position));
				} else {
					Audioplayer_1588641789_dc2046896e.updatePlayerControls();
				}
			} else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audioplayer_1588641789_dc2046896e.updateNowPlaying();
			} else if (!"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR"
					.equals(action)) {
				String message = intent.getStringExtra(
						"com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE");
				if (message != null) {
					Audioplayer_1588641789_dc2046896e.this.setStatusText(message);
				}
			}
		}
	}

	/**
	 * Reconciles the cache records of every track with the files on disk and with the playback
	 * state, in the background. activity must be set before execute. It returns a Boolean, and
	 * onPostExecute redraws the rows only when that is true and the task was not cancelled.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1588641789_dc2046896e activity;

		@Override
		protected final void onPostExecute(Object o) {
			Boolean result = (Boolean) o;
			if (!this.isCancelled() && result && this.activity.recyclerView != null) {
				RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// Nothing is done unless both a playlist and the bound cache service exist. With the
			// playback service, state is also synced with what is playing. Without it, only the
			// files are checked.
			Playlist currentPlaylist = this.activity.playlist;
			boolean refreshView = false;
			if (currentPlaylist != null && this.activity.audioCacheService != null) {
				boolean cacheEnabled = CachePrefs.isCacheEnabled();
				boolean downloadAllowed = CachePrefs.isDownloadAllowed();
				if (this.activity.audioService != null) {
					boolean playlistIsCurrent = this.activity.playlist
							.isSameAs(this.activity.audioService.getPlaylist());
					// When the service plays another playlist, currentTrack is AudioItem.empty(),
					// and trackIsCurrent is always paired with playlistIsCurrent below.
					AudioItem currentTrack = playlistIsCurrent ? this.activity.audioService.getCurrentItem()
							: AudioItem.empty();
					int count = this.activity.playlist.size();
					refreshView = false;

					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem track = this.activity.playlist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							boolean trackIsCurrent = track.isSameAs(currentTrack);
							if (this.activity.audioCacheService.isTracked(uri)) {
								CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
								// An entry marked cached is reset when caching is off or its file
								// is gone. A DOWNLOADED entry not yet marked cached is completed
								// when its file exists, or returned to NONE otherwise.
								if (cacheItem.cached) {
									if (!(cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName))) {
										this.activity.audioCacheService.setComplete(uri, false);
										refreshView = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
										this.activity.audioCacheService.setComplete(uri, true);
									} else {
										this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}

									refreshView = true;
								}

								CacheItem.CacheState state = cacheItem.state;
								// QUEUED entries start downloading only when downloads are allowed
								// and the track is cacheable and not live.
								if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
									if (track.isCacheable() && !track.type.isLiveStream()) {
										this.activity.audioCacheService.download(track.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING)
										&& (!playlistIsCurrent || !trackIsCurrent)) {
									this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									refreshView = true;
								}
							}

							// The current track's entry mirrors the service: STREAMING or PLAYING
							// while it plays, and PAUSED when paused. A stopped service skips the
							// row without setting refreshView.
							if (playlistIsCurrent && trackIsCurrent) {
								if (this.activity.audioService.isPlaying()) {
									if (this.activity.audioService.isStreaming()) {
										this.activity.audioCacheService.setState(uri,
												CacheItem.CacheState.STREAMING);
									} else {
										this.activity.audioCacheService.setState(uri,
												CacheItem.CacheState.PLAYING);
									}
								} else {
									if (!this.activity.audioService.isPaused()) {
										continue;
									}
									this.activity.audioCacheService.setState(uri,
											CacheItem.CacheState.PAUSED);
								}

								refreshView = true;
							}
						}
					}
				} else {
					// Without the playback service, only the file checks run, and continue skips
					// rows whose records are already consistent, so refreshView is set only when a
					// record changed.
					int count = this.activity.playlist.size();
					refreshView = false;

					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem track = this.activity.playlist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							if (this.activity.audioCacheService.isTracked(uri)) {
								CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
								if (cacheItem.cached) {
									if (cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}
									this.activity.audioCacheService.setComplete(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
										this.activity.audioCacheService.setComplete(uri, true);
									} else {
										this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
								}

								refreshView = true;
							}
						}
					}
				}
			} else if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.audioCacheService;
			}

			return refreshView;
		}

		/**
		 * Cancellation is otherwise seen only through the isCancelled checks in the loops and in
		 * onPostExecute.
		 */
		@Override
		protected final void onCancelled() {
		}
	}

}
