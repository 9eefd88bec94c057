/*
 * Runs an audio player screen: a RecyclerView of playlist tracks above playback controls, driven
 * by a bound AudioService and an AudioCacheService. The playlist is either built at once from
 * resource arrays or, when expandable, loaded and expanded by the playlist manager service, which
 * reports back through local broadcasts handled in PlaylistManagerReceiver. onStart binds both
 * services and registers the four receivers, and onStop saves, unbinds and unregisters them, so
 * the receivers and service-driven updates only run between those two calls. Shuffle and repeat
 * modes persist in shared preferences, and a per-track context menu sets sounds, shares, shows
 * track info and drives the cache.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.Manifest;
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
import android.graphics.PorterDuff;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the control-button click listener and the adapter's row-click and context-menu
 * callbacks, which is why updateAdapter passes this activity to the PlaylistAdapter constructor
 * three times.
 */
public class Audioplayer_1597208542_c25496a001 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;

    /**
     * Static, so one checker serves every instance; isParentReachable asks it about the parent
     * named "material".
     */
    private static AndromoActivity.ReachabilityChecker parentResolver = new AndromoActivity.ReachabilityChecker();

    // Theme id from ThemeHelper, -1 until onCreate looks it up
    int themeId = -1;

    private int toolbarColor;
    /**
     * Both pending fields are -1 when no sound request is waiting. setAsSoundWithPermission and
     * requestWriteSettings store the context-menu group (1 ringtone, 2 notification, 3 alarm) and
     * the row index here so the permission and settings callbacks can finish the request later;
     * every decline, cancel and completion path resets both to -1.
     */
    private int pendingPermissionType = -1;
    private int pendingItemIndex = -1;
    /**
     * Re-read from PodcastPreferences on every onStart, so a change made while the screen was
     * hidden is picked up when it returns.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    // Audio service
    private AudioService audioService;

    /**
     * Each receiver field is non-null only between onStart and onStop. The null checks in onStart
     * stop a second registration, and onStop sets each back to null after unregistering, so the
     * next onStart registers a fresh one.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private LocalBroadcastManager localBroadcastManager;

    // Audio cache
    private AudioCacheService audioCacheService;
    /**
     * At most one cache scan is kept: updateCacheState cancels the previous task before starting
     * another, and onStop cancels the current one.
     */
    private CacheUpdateTask cacheUpdateTask;
    private TrackFetcher trackFetcher;

    // Track information display
    private View trackInfoView;
    /**
     * Texts and scroll offset of the track info dialog (id 2). They live in fields and in the
     * instance-state bundle so the dialog can be rebuilt with the same content after the activity
     * is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    // Async tasks
    AudioItem gettingTrackInfoItem;
    /**
     * The running metadata lookup, if any. It is cancelled by the progress dialog's cancel
     * listener and in onDestroy, and cleared when showTrackInfo or clearTrackInfoState runs.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL compared by hasNewStatus: a live stream whose URI equals it skips the network lookup and
     * gets empty metadata. It is saved under the "LastBad7Html" key; volatile makes a write from
     * any thread visible to later reads.
     */
    volatile String lastBadPage;

    // State for the playlist display
    private Playlist playlist;
    /**
     * playlistExpandable selects the playlist-manager path over the fixed resource playlist.
     * autoStartPending asks for track 0 once both the service and the playlist are ready.
     * retainingInstance is true only between onRetainCustomNonConfigurationInstance and the next
     * onPause.
     */
    private boolean playlistExpandable, autoStartPending, retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Refresh action in the action bar
    private MenuItem refreshItem;
    /**
     * startProgressWhenReady remembers a refresh-animation request made before the refresh menu
     * item existed; onCreateOptionsMenu replays it. needRefreshAction decides whether the refresh
     * item stays in the menu at all. Both survive a restart through the saved bundle.
     */
    private boolean startProgressWhenReady, needRefreshAction;

    // Other dialogs
    boolean showingTrackInfo;

    // Audio controls
    private SeekBar seekBar;
    /**
     * Views are looked up lazily by the setters below. onStop nulls trackTitleView and seekBar so
     * the next call finds them again.
     */
    private TextView currentTimeView, totalTimeView;
    private TextView trackTitleView;
    /**
     * Cached by onCreate and by setPlayButtonVisibility, which swaps their visibility so only one
     * of the two buttons shows at a time.
     */
    private ImageButton playButton, pauseButton;

    // Toast
    private Toast toast = null;

    // Misc
    private int accentColor = 0xDFFFFFFF;
    /**
     * Both colours start as white with alpha 0xDF; applyThemeColors replaces them from the toolbar
     * theme or the toolbar swatch. The accent tints the transport controls and texts, the icon
     * colour the shuffle and repeat buttons in their off state.
     */
    private int iconColor = 0xDFFFFFFF;
    /**
     * serviceBinding is set when bindService is requested and serviceBound once onServiceConnected
     * runs. onStart binds only when both are false, and onStop unbinds when either is true, then
     * clears both, so bind and unbind calls stay paired.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Each flag gates one context-menu entry and its handler in onContextItemSelected;
     * shareMenuEnabled gates the share action in the toolbar menu instead.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean blinkOn = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted to it (dialog
     * updates from lookups) run on that same thread.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation at creation time, from Display.getRotation; -1 until onCreate finds a
     * display.
     */
    private int displayRotationIndex = -1;
    /**
     * Track index requested by the launching intent's "AutoPlayTrack" extra, or -1.
     * onServiceConnected and updateAdapter each consume it the first time both the playlist and
     * the service are present, resetting it to -1.
     */
    private int autoPlayIndex = -1;

    // Previous activity status text.
    String statusText;

    /**
     * True from the cache service's onServiceConnected until onServiceDisconnected or onStop.
     */
    private boolean cacheBound;

    /**
     * Service connection for the audio player service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Runs when bindService from onStart or playTrack completes. It stores the service,
        // refreshes the seek bar and the blinker, reconciles the playlist with the one the service
        // holds, starts any pending auto-play, and redraws the shuffle and repeat buttons.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds the service in serviceRef; the null checks on audioService below
            // allow for get() yielding nothing.
            audioService = (AudioService) ((AudioServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs first so the seek bar, times and title reflect the service's current track
            // before the playlist reconciliation below.
            updateSeekBar();

            // If the player has been started but is now paused, start the blinker.

            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlayerState.Paused) {
                // A paused player of this playlist gets the blinking time right away, rather than
                // waiting for the next Paused broadcast.
                if (blinker != null) {
                    blinker.start();
                }
            }

            // If the service holds a non-empty playlist that isSameAs ours, the activity adopts
            // the service's instance so both share one current index and state; a non-empty but
            // different service playlist is left alone. A missing or empty service playlist is
            // replaced by ours.
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if ((newPlaylist != null) && (newPlaylist.size() != 0)) {
                    if (playlist.isSameAs(newPlaylist)) {
                        playlist = newPlaylist;
                        // Each hand-off of a playlist to the service in this class also zeroes
                        // errorCount and turns auto-resume off.
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);

                        // The adapter switches to the adopted instance so its rows show the
                        // service's current track.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                }
                // A launch index wins over autoStartPending, and both are one-shot. E.g.
                // AutoPlayTrack=3 plays row 3 and resets autoPlayIndex to -1, so a later reconnect
                // does not replay it. These starts only happen while the activity has a playlist.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoStartPending = false;
                } else if (autoStartPending) {
                    playTrack(0);
                    autoStartPending = false;
                }
            }

            // Both getters read saved preferences first, so the buttons show the stored modes even
            // when the service's playlist carries others.
            updateShuffleButton(getShuffleMode());
            updateRepeatButton(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Points the cache service at "audio_cache.dat", requests a load of this screen's own
        // cache file, then starts a cache scan so the rows pick up cached and downloading states.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((AudioServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1597208542_c25496a001_cache.dat");
            updateCacheState();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // The track fetcher is dropped when the cache service goes away.
            cacheBound = false;
            trackFetcher = null;
        }
    };

    // Blinks the current time while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips visibility: when blinkOn is true the time becomes VISIBLE, otherwise
            // INVISIBLE, and blinkOn is then inverted, so consecutive ticks alternate. Nothing
            // happens before currentTimeView has been looked up.
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Polls the service once a second while it plays. Each run re-posts itself only if isPlaying
     * is still true, so the loop ends on its own after a pause or stop; updateSeekBar starts it
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    // A position of -1 shows 0:00 instead of a formatted time.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Broadcast receiver for the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles the audio service's local broadcasts: state changes adjust buttons, blinker and
         * seek bar, position changes move the bar, and now-playing and error texts replace the
         * title.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored unless the service is playing this activity's playlist, so
            // another screen's playback does not touch these controls.
            if (!isPlayingPlaylist()) {
                return;
            }

            // The state travels as an enum constant name in the STATE extra; valueOf throws
            // IllegalArgumentException for an unknown name and NullPointerException when the extra
            // is missing.
            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.STATE");
                intent.getIntExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlayerState.valueOf(stateName)) {
                    // The pause button shows as soon as preparation starts, the blinker stops, and
                    // the position reads 0 until playback reports progress.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonVisibility(true);
                        resetBlinker();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }

                    // A stopped player clears the title, except when it already shows the no-track
                    // text, which is kept.
                    case Stopped: {
                        resetSeekBar();
                        setPlayButtonVisibility(false);
                        resetBlinker();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }

                    // updateSeekBar sets the maximum from the new duration and starts the
                    // one-second poll.
                    case Playing: {
                        updateSeekBar();
                        setPlayButtonVisibility(true);
                        resetBlinker();
                        break;
                    }

                    // Pausing shows the play button and starts blinking the current time until the
                    // next state change.
                    case Paused: {
                        setPlayButtonVisibility(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    }

                    default:
                        break;
                }
                // Rows show each track's playing or paused state, so every state change redraws
                // the list and rescans cache states.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateCacheState();
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the bar and time text to the position the service reports in
                // SEEK_POSITION, 0 when the extra is absent.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A non-empty text is blanked
                // while the service is stopped and the title holds some other text; e.g. stopped
                // with title "Song A" gives "", while stopped with the no-track title shows the
                // new text.
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    if ((audioService != null) && (audioService.getState() == AudioService.PlayerState.Stopped)
                            && (statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title in place.
                String errorMessage = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Broadcast receiver for the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Both STATUS_CHANGE and LOADED arrive here; the action is not examined.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The rows show each track's cache state.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Broadcast receiver for the set ringtone service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Broadcast receiver for the playlist manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loaded and expanded results both replace the playlist while keeping the current
            // shuffle and repeat modes; only the loaded branch saves it again and refreshes seek
            // bar and blinker.
            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before playlist is replaced: the service is updated only when it has no
                // playlist or holds one isSameAs the old one, so a service playing another list
                // keeps it.
                boolean updateService = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
                // Modes are read before the swap, so the new playlist inherits them; preferences
                // come first in both getters.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaybackOrder shuffleMode = getShuffleMode();
                // The manager hands its result over through a static current-playlist slot rather
                // than the broadcast itself.
                Playlist newPlaylist = Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playbackOrder = shuffleMode;

                    // If the new playlist's track list does not match the existing one,
                    // copy the current playlist state from the old playlist to the new
                    // one.
                    updatePlaylist(playlist);
                    // Redraws the list from the new instance and scrolls to the saved row; a
                    // pending auto-play may start here.
                    updateAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    // The expanded branch below does not save, since expandPlaylist asks the
                    // manager to save after expanding.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    // Refreshes the seek bar and title now that the playlist may have changed
                    // identity; the blinker restarts if the service is paused on it.
                    updateSeekBar();
                    if ((audioService != null) && isPlayingPlaylist() &&
                            (audioService.getState() == AudioService.PlayerState.Paused)) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so the tracks are expanded again from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same service-update rule as the loaded branch, taken before the swap.
                boolean updateService = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaybackOrder shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playbackOrder = shuffleMode;

                    // If the new playlist's track list does not match the existing one,
                    // copy the current playlist state from the old playlist to the new
                    // one.
                    updatePlaylist(playlist);
                    updateAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                // Runs even when the manager produced no playlist, so the spinner stops in every
                // outcome of an expansion.
                stopRefreshAnimation();
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The failure kind arrives as a PlaylistManagerStatus constant name; only
                // ERROR_EXPANDING stops the refresh animation, since loading and saving errors
                // never started it.
                String statusName = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /*
     * Derived activities can override these methods.
     */

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker whether the parent named "material" can be reached from this
        // activity.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of possible parent activities, read from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1597208542_c25496a001_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // Sets the audio_main layout; the music controls stub and the RecyclerView inflated in
        // onCreate come from it.
        setContentView(R.layout.audio_main);
    }

    /**
     * Called when the activity is first created.
     * Sets the layout, assigns button listeners, and initializes references to
     * various fields.
     *
     * @param savedInstanceState a Bundle containing saved state information,
     * or null if there isn't any such information
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first and is expected to call setContentView, since every
        // findViewById below depends on audio_main being in place.
        super.onCreate(savedInstanceState);

        // localBroadcastManager is used for in-app broadcasts
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Sets the toolbar title from this player's activity title, the same string used for
        // analytics.
        setToolbarTitle(R.string.Audioplayer_1597208542_c25496a001_activity_title);

        // Initialize the overlay controls.

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the music_controls layout; NO_ID keeps whatever id the inflated
        // root declares, which onToolbarSwatchReady later looks up to colour the bar.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Buttons may already be cached; otherwise they are looked up once. All six control
        // buttons route to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // This is an optimization that may improve performance because
        // the content of a RecyclerView does not change the layout size of
        // the RecyclerView.

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The row contents never change the list's own size, so the RecyclerView can skip relayout
        // when items change.
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager.

        layoutManager = new LinearLayoutManager(this);
        // Rows scroll vertically; restoreListPosition and saveListPosition work through this
        // manager.
        recyclerView.setLayoutManager(layoutManager);

        // Looked up once; the share code passes it to ThemeHelper.getAppName.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        // Restore state after an Activity restart.

        boolean trackInfoPending;
        // trackInfoPending is true if the info dialog was showing or a lookup was in flight; it
        // makes the playlist load below use a maximum age of 0.
        if (savedInstanceState != null) {
            // The saved dialog state is copied into showingTrackInfo so onPrepareDialog fills the
            // restored dialog.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadPage = savedInstanceState.getString("LastBad7Html");

            // If a track info fetch was in progress, remember the item.

            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A lookup that was running when the activity was destroyed counts as pending track
            // info, so its item is kept for the progress dialog to restart.
            if (gettingTrackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The previous title is shown at once, before the service connects and sends a fresh
            // one.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restored so a refresh spinner that was running before the restart is restarted once
            // the menu exists.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // If the activity was started from the notification,
        // load the index of the track to start.

        Intent intent = getIntent();
        // Only read on a fresh start, as the comments below explain.
        if (intent != null && savedInstanceState == null) {
            // -1 means no track was requested. A recreated screen leaves it unread, so a turn does
            // not restart the track.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // A fresh activity never auto-starts track 0; playback starts only from the launch index
        // or user action.
        autoStartPending = false;

        // Set up the playlist if the playlist manager has not been initialized yet.

        if (!Audioplayer_1597208542_c25496a001_PlaylistManager.isLoadingOrExpanding(this)) {
            // With the manager idle, the activity decides how the playlist is built; otherwise it
            // waits for the manager's broadcast and only shows progress.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1597208542_c25496a001_track_types,
                    R.array.Audioplayer_1597208542_c25496a001_track_files);
            if (playlistExpandable) {
                // Mark the activity as needing a refresh action in the action bar.
                needRefreshAction = true;
                // One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, sent as
                // MAX_AGE_MILLISECS. While track info is showing or pending, 0 is sent instead.
                long maxPlaylistAge = 1000L * 60L * 60L * 24L;
                requestPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? maxPlaylistAge : 0L);
            } else {
                // Fixed tracks: the playlist is built synchronously from four parallel resource
                // arrays, with the same id, source and owner that expandPlaylist uses, and shown
                // at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1597208542_c25496a001/playlist_1";
                builder = builder.addTracks(this,
                        R.array.Audioplayer_1597208542_c25496a001_track_files,
                        R.array.Audioplayer_1597208542_c25496a001_track_titles,
                        R.array.Audioplayer_1597208542_c25496a001_track_descriptions,
                        R.array.Audioplayer_1597208542_c25496a001_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.playbackOrder = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                // Creates or updates the adapter; with no service yet, any auto-play waits for
                // onServiceConnected.
                updateAdapter();
            }
        } else {
            // Expandability is recomputed only on a fresh start; after a restart the flags
            // restored from the bundle stand.
            if (savedInstanceState == null) {
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audioplayer_1597208542_c25496a001_track_types,
                        R.array.Audioplayer_1597208542_c25496a001_track_files);
            }

            // If a playlist's still being loaded or expanded, show a progress indicator.

            if (Audioplayer_1597208542_c25496a001_PlaylistManager.isExpanding(this)) {
                // Only an expansion shows the spinner; a load in progress does not.
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads a banner ad into contentAdLayout; onDelayedAdLoad repeats this later.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Remember the display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Recorded once; nothing in this class compares it later.
            displayRotationIndex = display.getRotation();
        }

        // -1 asks applyThemeColors to derive the colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * An accentColor of -1 means take the primary text colour of the toolbar theme; any other
     * value is used as is. Because -1 equals 0xFFFFFFFF, an opaque white argument is also treated
     * as a request to derive. The icon colour is the theme's secondary text colour computed from
     * the accent, or the accent itself when the toolbar theme attribute resolves to 0.
     */
    private void applyThemeColors(int accentColor) {
        if (accentColor == -1) {
            final int themeResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                this.accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, themeResId));
            }
        } else {
            this.accentColor = accentColor;
        }
        iconColor = this.accentColor;
        final int themeResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            iconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, themeResId), this.accentColor);
        }

        // Transport buttons and time and title texts take the accent; shuffle and repeat take the
        // icon colour, matching their off state in updateShuffleButton and updateRepeatButton.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.accentColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.accentColor);
        }
    }

    /**
     * Called with the toolbar's colours once they are known. A colour of -1 leaves the control bar
     * background unchanged; the contrast colour always goes to applyThemeColors, where -1 again
     * means derive from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int contrastColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(contrastColor);
    }

    /**
     * Builds "audio_event" from the lower-cased analytics type "Audio".
     */
    private static String getEventName() {
        StringBuilder builder = new StringBuilder();
        return builder.append("Audio".toLowerCase()).append("_event").toString();
    }

    /**
     * Called when the activity is becoming visible.
     */
    @Override
    public void onStart() {
        // Binding happens here rather than in onCreate so each onStart is matched by the unbind in
        // onStop.
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service.
        if (!serviceBound) {
            // A bind already requested but not yet connected is not repeated; BIND_AUTO_CREATE
            // creates the service if it is not running, and the START action with PLAYER_TYPE 0
            // goes to it through the intent.
            if (!serviceBinding) {
                serviceBinding = true;
                Intent startIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.audio.action.START",
                        null, this, AudioService.class);
                startIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every onStart and unbound on every onStop, keeping the two
        // calls paired.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Register to receive status updates from the audio service.
        if (audioServiceReceiver == null) {
            // All receivers go through LocalBroadcastManager, so only broadcasts sent through it
            // inside this app arrive.
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register to receive status updates from the set ringtone service.
        if (setRingtoneReceiver == null) {
            // RINGTONE_SET and ERROR are the results of the SetRingtoneService request sent by
            // setItemAsSound.
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Register to receive status updates from the playlist manager service.
        if (playlistManagerReceiver == null) {
            // One filter covers every playlist manager result; the receiver branches on the
            // action.
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Register to receive cache state changes from the audio cache service.
        if (audioCacheServiceReceiver == null) {
            // Any cache status change or cache load only redraws the rows.
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.LOADED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
        }

        // Shows the current service state immediately if the service is already bound; otherwise
        // onServiceConnected does it.
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        // Only an expandable playlist reacts. If the manager last finished expanding, expansion
        // runs again and nothing else; if it last saved, a load with a one-day age limit is
        // requested so the saved file is read back.
        super.onRestart();

        if (playlistExpandable) {
            // Refreshes ads only on this path, when the screen returns from the background.
            AdManager.refresh();

            PlaylistManagerStatus playlistStatus = Audioplayer_1597208542_c25496a001_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistManagerStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistManagerStatus.SAVED) {
                long maxAge = 1000L * 60L * 60L * 24L;
                requestPlaylistLoad(maxAge);
            }
        }
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when the system is about to start resuming another activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stores the first fully visible row plus the playlist's player state and current index,
        // so restoreListPosition can scroll back.
        saveListPosition();
        // Cleared here so the flag only describes the configuration change in progress.
        retainingInstance = false;
    }

    /**
     * Called when delayed ads should load.
     */
    @Override
    public void onDelayedAdLoad() {
        // Loads the banner again once delayed ads are allowed.
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        // Saves, cancels the cache scan, unbinds both services, unregisters all receivers and
        // drops views cached by the setters.
        super.onStop();

        // Saves only when the manager is not already saving or expanding, so a save is not
        // requested on top of one in progress.
        if (playlistExpandable && !Audioplayer_1597208542_c25496a001_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelled with interruption allowed, so a scan running in the background stops checking
        // rows early.
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        // Unbind from the audio service.
        if (serviceBound || serviceBinding) {
            // Unbinding also covers a bind still in progress, since serviceBinding is checked too.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The cache service was bound unconditionally in onStart, so it is unbound unconditionally
        // here.
        unbindService(cacheServiceConnection);
        cacheBound = false;

        // Unregister from receiving audio service status updates.
        if (audioServiceReceiver != null) {
            // Each receiver is unregistered and nulled so onStart registers a fresh one.
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister from receiving set ringtone service status updates.
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Unregister from receiving playlist manager service status updates.
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Dropping trackTitleView makes the next updateSeekBar replace the title with the
        // service's now-playing text.
        trackTitleView = null;
        seekBar = null;

        // Clears startProgressWhenReady, so a spinner request does not outlive the visible screen.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels a running lookup so it does not post dialog updates for an activity that is
        // gone.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Indicate we are retaining the instance.
        retainingInstance = true;
        // Sets retainingInstance first; onPause clears it again.
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here must match those read in onCreate.
        super.onSaveInstanceState(outState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadPage);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog shows with its view built;
        // otherwise the last stored offset is kept in the field and not written, and onCreate
        // defaults the missing key to 0.
        if (showingTrackInfo & (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // All dialog texts are saved even when the dialog is closed, so a reopened dialog keeps
        // them.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*
     * Playlist management
     */

    private void expandPlaylist() {
        // Seeds the manager's current playlist with a playlist that has this screen's id and modes
        // but no tracks added, then sends EXPAND with the four resource array ids. The result
        // arrives as PLAYLIST_EXPANDED or ERROR, and both stop the spinner started here.
        Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1597208542_c25496a001_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1597208542_c25496a001/playlist_1";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.playbackOrder = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();

        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1597208542_c25496a001_track_files);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1597208542_c25496a001_track_titles);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1597208542_c25496a001_track_descriptions);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1597208542_c25496a001_track_types);
        // File name and SAVE_AFTER_EXPANDING tell the manager to write the expanded list to this
        // screen's JSON file, the same file requestPlaylistLoad reads.
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1597208542_c25496a001_playlist.json");
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then scrolls
     * to the saved row and handles any waiting auto-play.
     */
    private void updateAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1597208542_c25496a001));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restoring the position after every adapter update brings the list back to the saved row
        // when a new playlist arrives.
        restoreListPosition();

        // Playback starts only when the service is stopped, or paused on another playlist; a
        // playing service, or our own paused playlist, is left as is, and the request is consumed
        // either way. E.g. paused on this list: samePlaylist is true, so nothing plays and
        // autoPlayIndex still becomes -1.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoStartPending = false;
            } else if (autoStartPending) {
                // Same rule for the plain auto-start request, which always asks for row 0.
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                autoStartPending = false;
            }
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping its position. Callers
     * have already stored newPlaylist in playlist, so the matches test below compares the
     * service's list with the new one. Without a service or a new playlist nothing happens; with a
     * service that has no playlist, the new one is handed over directly.
     */
    private void updatePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // When the service's list does not match and is not isSameAs the new one, the
                // service keeps its own playlist and the method returns without handing anything
                // over.
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // If the two playlists' current track positions are different,
                    // move the position on the new playlist to match that on the
                    // old one.
                    int index = oldPlaylist.getCurrentIndex();
                    // The service's index is used if that row still holds the service's current
                    // item; otherwise the current item is searched in the new list by identity,
                    // then by URI. E.g. index 4 no longer holds it but it is found at 6: row 6
                    // becomes current.
                    if ((index == -1) || !AudioItem.areSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that isValidIndex rejects, such as -1 when the item was not found,
                    // leaves the new playlist's current index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist records the service's state so rows and saved preferences show
                // whether it is playing or paused.
                newPlaylist.playerState = audioService.getState();
            }
            // Even a playlist that needed no index change is handed over, so the service always
            // holds the current instance.
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    @Override
    public final void onPlaylistItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Sets the index on the activity's playlist, then, only if the adapter has an item there and
     * the service exists, gives the service the playlist and sends its play action with
     * TRACK_INDEX. Without a service, only the index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;
                audioService.setAutoResume(false);
                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", index);
                startService(audioIntent);
                // Dropping the cached title view makes updateSeekBar show the new track's
                // now-playing text.
                trackTitleView = null;

                // Do not reset the status text here.

                if (!serviceBound) {
                    // If the service is known but not bound, the play intent itself is used to
                    // bind again, and onServiceConnected then refreshes the controls.
                    serviceBinding = true;
                    bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /*
     * Playlist load/save mode management
     */

    private SharedPreferences getPrefs() {
        // A fixed file name, not tied to this activity class, unlike getPreferences used for the
        // list position; it holds REPEAT_MODE and PLAYLIST_MODE.
        return this.getSharedPreferences(
                "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to service and playlist, redraws the button, persists the enum name under
     * REPEAT_MODE, and toasts only a non-empty message; menu paths pass null, the repeat button
     * passes text.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Update the button drawable as appropriate.
        updateRepeatButton(mode);

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the next getRepeatMode, even in another
                // instance, reads the new value.
                prefEditor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Switching to SHUFFLE reshuffles the activity playlist. The service's playlist gets the same
     * order flag and is reshuffled only when its order differs from ours according to
     * hasSameShuffleOrder, so a service playlist whose order already matches ours keeps it. With
     * no activity playlist it is always reshuffled.
     */
    private void setShuffleMode(Playlist.PlaybackOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.playbackOrder = mode;
            if (mode == Playlist.PlaybackOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.playbackOrder = mode;
            if (mode == Playlist.PlaybackOrder.SHUFFLE) {
                boolean playlistMismatch = (playlist != null ? !audioPlaylist.hasSameShuffleOrder(playlist) : true);
                if (playlistMismatch) {
                    audioPlaylist.shuffle();
                }
            }
        }

        // Update the button drawable as appropriate.
        updateShuffleButton(mode);

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE", mode.name());
                prefEditor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * getSavedRepeatMode returns null only when getPrefs does; otherwise a missing key falls back
     * to OFF. So the stored value or OFF decides, and the playlist and service fallbacks below are
     * reached only without preferences.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order of sources as getRepeatMode: preferences, defaulting to SEQUENTIAL, then
     * playlist, then service.
     */
    private Playlist.PlaybackOrder getShuffleMode() {
        Playlist.PlaybackOrder mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.playbackOrder;
            } else if (audioService != null) {
                mode = audioService.getPlaybackOrder();
            } else {
                mode = Playlist.PlaybackOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * A missing key defaults to OFF's name; valueOf throws IllegalArgumentException if the stored
     * string names no constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeName);
        }
        return mode;
    }

    /**
     * A missing key defaults to SEQUENTIAL; an unknown stored name makes valueOf throw.
     */
    private Playlist.PlaybackOrder getSavedShuffleMode() {
        Playlist.PlaybackOrder mode = null;
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.PlaybackOrder.SEQUENTIAL.name());
            mode = Playlist.PlaybackOrder.valueOf(modeName);
        }
        return mode;
    }

    /*
     * Prefs and settings.
     */
    private void restoreListPosition() {
        // Per-activity preferences from getPreferences hold the row saved by saveListPosition; 0
        // when none was saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION, e.g. an empty list or no row fully visible, is stored as 0, the top.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                if (prefsEdit != null) {
                    prefsEdit.putInt("listIndex", listIndex);
                    // Player state and current index are written only when a playlist exists, next
                    // to the row index.
                    if (playlist != null) {
                        AudioService.PlayerState playerState = playlist.playerState;
                        prefsEdit.putString("playerState", playerState.name());
                        prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEdit.commit();
                }
            }
        }
    }

    /*
     * Action bar controls
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item shows as a toolbar action only when shareMenuEnabled; otherwise it is
        // removed.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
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
        // The refresh item is kept only when needRefreshAction is set; a spinner requested before
        // the menu existed starts now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Called right before the menu is shown, everytime it is shown.
     *
     * @param menu the Menu
     * @return whether the menu should be shown
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Checks the submenu entry matching the current mode each time the menu opens; any order
        // other than SEQUENTIAL checks "on".
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.PlaybackOrder shuffleMode = getShuffleMode();
                int id = (shuffleMode == Playlist.PlaybackOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem myShuffleMenuItem = shuffleMenu.findItem(id);
                if (myShuffleMenuItem != null) {
                    myShuffleMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                // Maps the repeat mode to its radio item; OFF and any unlisted value check "off".
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem myRepeatMenuItem = repeatMenu.findItem(id);
                if (myRepeatMenuItem != null) {
                    myRepeatMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true. The shuffle items leave handled false, so after applying
        // the mode they also reach super.onOptionsItemSelected.
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            // Always answers with the no_current_track message.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.refresh: {
                // The list position is saved first so restoreListPosition can return to it when
                // the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            case R.id.share: {
                String sharedText = "";

                // With a prepared track the text is listening_to around the now-playing text, then
                // a space and the URI for remote items. Otherwise the activity's current item goes
                // through getListeningText, and if nothing was built the app name is used. E.g.
                // now playing "Song" on a remote item gives listening_to("Song") + " " + uri.
                if (audioService != null && audioService.isPrepared()) {
                    String text = audioService.getNowPlayingText();
                    if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, text);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (sharedText.length() > 0) {
                            sharedText += " ";
                        }
                        sharedText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    sharedText = getListeningText(playlist.getCurrentItem());
                }
                if (sharedText.length() == 0) {
                    sharedText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                }

                // Sent as plain text with ACTION_SEND, so any app accepting text can receive it.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.PlaybackOrder.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.PlaybackOrder.SHUFFLE, null);
                break;
            }

            // Repeat items are acted on and reported handled only with a playlist; otherwise super
            // handles the item.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            // The stop action is sent only with a service, but the item counts as handled either
            // way.
            case R.id.stop: {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    /**
     * True when the service holds a playlist isSameAs ours; most UI updates, receivers and
     * controls are gated on this.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null)
                && (playlist != null)
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /*
     * Context menus
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        // Group ids encode the action and item ids carry the row index, which
        // onContextItemSelected reads back: 6 track info, 1 ringtone (only with telephony), 2
        // notification, 3 alarm, 4 share. The info entry needs an item at the row; invalid rows
        // get no menu entries.
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row index; -1 marks items not created here and goes to super.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Sound groups first check the system write-settings permission; without it
            // requestWriteSettings asks the user, and onActivityResult resumes the request.
            case 1: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(1, index);
                    } else {
                        requestWriteSettings(1, index);
                    }
                }
                break;
            }
            case 2: {
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(2, index);
                    } else {
                        requestWriteSettings(2, index);
                    }
                }
                break;
            }
            case 3: {
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(3, index);
                    } else {
                        requestWriteSettings(3, index);
                    }
                }
                break;
            }
            // Builds the share text from the row's item, with the app name only if that text is
            // empty; missing items and playlists are reported by toast.
            case 4: {
                if (shareEnabled) {
                    // Get the text for the selected item, and share it.

                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String textToShare = getListeningText(audioItem);
                            if (textToShare.length() == 0) {
                                textToShare = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        gettingTrackInfoItem = audioItem;
                        // Dialog 3 is the progress dialog. Its onPrepareDialog starts the metadata
                        // lookup for gettingTrackInfoItem.
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                // Download the track and play it when ready.
                if (playlist != null) {
                    // Only cacheable items that are not live streams can be downloaded.
                    AudioItem audioItem = playlist.getItem(index);
                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Two PendingIntents are built with distinct request codes from
                        // NotificationIds.next(), so neither replaces the other. The play intent
                        // carries the row index, playlist id, manager prefix and title, plus a
                        // nested PendingIntent for the manager's load of the saved playlist file.
                        int requestCode = NotificationIds.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1597208542_c25496a001_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1597208542_c25496a001_playlist.json");
                        playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // With the cache service bound the download is requested directly;
                        // otherwise a DOWNLOAD intent with AUTOPLAY true carries the same play
                        // PendingIntent.
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                // Download the track without playing it.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Bound service first, otherwise a DOWNLOAD intent with AUTOPLAY false
                        // starts the cache service.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling works only through a bound cache service; no intent fallback exists
                // here.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the row, like a row click.
            case 14: {
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 15: {
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pauses only the row that is current in the playlist the service is playing;
                // other rows are ignored.
                if ((audioService != null) && (playlist != null)) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    // If we are playing the selected track, pause it.

                    if (isPlaying) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 17: {
                // Stops only the current row of the playing playlist.
                if ((audioService != null) && (playlist != null)) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    // If we are playing the selected track, stop it.

                    if (isPlaying) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 18: {
                // Rewind the track to the beginning.
                boolean shouldUpdate = false;

                // For the playing track, playback seeks to 0. Any other track is only redrawn, and
                // only when the cache service is bound.
                if ((audioService != null) && (playlist != null)) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        shouldUpdate = true;
                    } else if (audioCacheService != null) {
                        shouldUpdate = true;
                    }

                    if (shouldUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Removes the cached copy through the bound service, or through a DELETE
                        // intent when it is not bound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every handled group returns true, even when its feature flag or a null check skipped the
        // action.
        return true;
    }

    /**
     * Stores the request first so the permission callbacks can finish it. With storage permission
     * already granted the sound is set at once and the pending fields cleared; otherwise the
     * request code is the type (1–3), which onRequestPermissionsResult maps back to a ringtone
     * type.
     */
    private void setAsSoundWithPermission(int type, int itemIndex) {
        pendingPermissionType = type;
        pendingItemIndex = itemIndex;

        // WRITE_EXTERNAL_STORAGE is required on top of write-settings permission before a sound is
        // set.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; after the user
                // sees the explanation, request the permission.
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Uses the stored type as request code, matching the direct
                                // request below.
                                ActivityCompat.requestPermissions(Audioplayer_1597208542_c25496a001.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                            default: {
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else {
                // No explanation needed - we can request the permission, which
                // will pop a system dialog.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }

        } else {
            // Permission has already been granted.
            switch (type) {
                // 1, 2 and 3 map to the ringtone, notification and alarm types of RingtoneManager.
                case 1: {
                    setItemAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setItemAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setItemAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Both buttons share okListener, which tells them apart by whichButton; back or a touch
     * outside goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1–3 are the sound types from setAsSoundWithPermission; an empty grantResults, when
        // the request was interrupted, or a denial does nothing.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Pending fields are cleared on every path, including codes passed to super.
        pendingPermissionType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Stores the request, then asks the user. Positive opens the system write-settings screen for
     * this package with request code 50, handled in onActivityResult; negative or cancel drops the
     * request.
     */
    private void requestWriteSettings(int type, int itemIndex) {
        pendingPermissionType = type;
        pendingItemIndex = itemIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                        break;
                    }
                    default: {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        });
    }

    /**
     * Before API 23 (M) changing system settings needs no runtime grant, so this returns true.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
    }

    /*
     * Dialogs
     */

    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // Called when a lookup finishes. The work is posted through the handler so it runs on the
        // activity's thread: the progress dialog (3) is removed, the texts are filled, and the
        // info dialog (2) is shown.
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // Metadata counts only when it is non-null and not the same object as
                    // TrackMetadata.empty(); the check is by reference.
                    if ((metadata != null) && (metadata != TrackMetadata.empty())) {
                        String newline = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            // A song title is placed under the item title after a blank line,
                            // using the platform line separator.
                            trackInfoTitle = item.title + newline + newline + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Status 0 reads as offline, any other value as online; listener counts
                        // and bitrate follow on separate lines.
                        trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                newline + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
                                newline + getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
                                newline + getString(R.string.metadata_max_listeners, metadata.maxListeners) +
                                newline + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always cleared here, so onPrepareDialog hides
                    // those sections for lookups handled by this method.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // Set before showDialog so onPrepareDialog fills the view; the scroll offset
                    // was reset to 0 above, so a new dialog opens at the top.
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewStatus(item.uri);
                }
            });
        }
    }

    // The track-info steps of the lookups' listeners: drop the finished lookup, show the
    // dialog from its top, and record nothing more.
    void clearTrackInfoState() {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
    }

    /**
     * Only the scroll offset is reset; the next onPrepareDialog scrolls to it.
     */
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    void updateTrackInfoState() {
    }

    /**
     * True for a non-null URL other than lastBadPage; while lastBadPage is null any non-null URL
     * counts.
     */
    private boolean hasNewStatus(String url) {
        return (url != null) && !url.equals(lastBadPage);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is the track info view, kept in trackInfoView so onPrepareDialog and
        // onSaveInstanceState can reach its widgets; OK and cancel both clear showingTrackInfo.
        // Dialog 3 is an indeterminate progress dialog.
        Dialog dialog = null;

        switch (id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops a running lookup and removes the
                        // dialog, so the next showDialog(3) builds a fresh one and starts a new
                        // lookup.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section below (artist, album, year, shoutcast, description) shows its heading,
        // divider and text only for a non-empty value and hides all three with GONE otherwise, so
        // an empty section leaves no gap.
        if (id == 2) {
            if (showingTrackInfo & (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing or empty title shows the track_has_no_title string.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // artist

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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

                // album

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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

                // year

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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

                // shoutcast

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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

                // description

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted because a ScrollView ignores scrollTo before it has
                        // laid out its new text.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {

                                    // This needs to happen after layout completes.

                                    scrollView.scrollTo(0, trackInfoScrollY);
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
            }
        } else if (id == 3) {
            // onPrepareDialog runs every time dialog 3 is shown, so each showDialog(3) starts a
            // fresh lookup for gettingTrackInfoItem. Every path ends in a step that removes this dialog;
            // without an item, the removal is posted with a toast.
            final AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                // Live streams: a URL other than lastBadPage starts a metadata lookup; the URL
                // equal to lastBadPage gets empty metadata at once.
                if (item.type.isLiveStream()) {
                    if (hasNewStatus(item.uri)) {
                        gettingTrackInfoItem = item;
                        MetadataLookupTask lookupTask = new MetadataLookupTask(new TrackLoadListener(this, item));
                        trackInfoTask = lookupTask;
                        lookupTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, TrackMetadata.empty());
                    return;
                }
                gettingTrackInfoItem = item;

                // Non-live items share one callback, whether read from assets or from their URI.
                TrackDetailsListener callback = new TrackInfoReadyCallback(this, item);
                // Asset tracks are opened from the APK assets through the playlist folder. An
                // IOException falls back to the title and description, posted so the dialog is not
                // removed while it is still being prepared.
                if (item.isAsset()) {
                    AssetLoadTask assetTask = new AssetLoadTask(callback);
                    trackInfoTask = assetTask;

                    try {
                        String audioSrc = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // E.g. folder "music" and uri "a.mp3" open "music/a.mp3"; a null or empty
                        // folder opens the uri as is.
                        String path = ((folder != null) && !("".equals(folder))) ? folder + "/" + audioSrc : audioSrc;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new TrackInfoShowTask(this, item));
                        }
                        return;
                    }
                }
                // Every other non-live item is read from its URI by StreamLookupTask.
                StreamLookupTask streamTask = new StreamLookupTask(callback);
                trackInfoTask = streamTask;
                streamTask.execute(new String[]{item.uri});
                return;
            }
            if (handler != null) {
                handler.post(new TrackInfoFailedTask(this));
            }
        }
    }

    /*
     * Activity result handler
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the write-settings request from requestWriteSettings. When granted, the stored
        // request restarts through setAsSoundWithPermission, which may still ask for storage
        // permission; otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both pending values must still be set; a request already cleared by a cancel is
                // not replayed.
                if ((pendingPermissionType != -1) && (pendingItemIndex != -1)) {
                    setAsSoundWithPermission(pendingPermissionType, pendingItemIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as telephony present; otherwise any phone type except
     * PHONE_TYPE_NONE counts.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index with an item, not a
     * live stream, and for ringtones a telephony device; each failure shows a toast. The item,
     * playlist folder and type then go to SetRingtoneService, whose results reach
     * SetRingtoneReceiver.
     */
    private void setItemAsSound(int index, int type) {
        if (isStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony()) {
                        // Notification and alarm sounds are still allowed on devices without
                        // telephony; only the ringtone is refused.
                        if (type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneType = getSoundTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneType), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Checks if the external storage is mounted.
     *
     * @return true if the external storage is mounted; false otherwise.
     */
    private static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        boolean mounted = false;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        }
        return mounted;
    }

    /**
     * Title followed by up to three details in parentheses, in artist, album, year order, joined
     * by ", " and skipping empty ones; a remote item then appends its URI after a space. Without a
     * title only the URI is used. E.g. title "Song", album "LP", year "1999" gives "Song (LP,
     * 1999)". The result is always wrapped in listening_to.
     */
    private String getListeningText(AudioItem audioItem) {
        String displayText = "";

        if (audioItem != null) {
            String title = audioItem.title;

            if ((title != null) && (title.length() > 0)) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder res = new StringBuilder(title);
                    res.append(" (");
                    if (hasArtist) {
                        res.append(artist);
                        if (hasAlbum) {
                            res.append(", ");
                            res.append(album);
                            if (hasYear) {
                                res.append(", ");
                                res.append(year);
                            }
                        } else if (hasYear) {
                            res.append(", ");
                            res.append(year);
                        }
                    } else if (hasAlbum) {
                        res.append(album);
                        if (hasYear) {
                            res.append(", ");
                            res.append(year);
                        }
                    } else if (hasYear) {
                        res.append(year);
                    }
                    res.append(")");
                    title = res.toString();
                }
                displayText = title;

                if (audioItem.isRemote()) {
                    if (displayText.length() > 0) {
                        displayText += " ";
                    }
                    displayText += audioItem.uri;
                }
            } else {
                if ((audioItem.uri != null) && (audioItem.uri.length() > 0)) {
                    displayText = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, displayText);
    }

    /*
     * Button click handlers.
     */

    /**
     * Handles user clicks on the playback controls.
     *
     * @param v the View that was clicked
     */
    @Override
    public void onClick(View v) {
        // Routes the six control buttons; each service action is sent only when the service is
        // known.
        if (v != null) {
            Intent audioIntent = null;

            int id = v.getId();
            if (id == R.id.play) {

                // Ask the audio service to play.

                if (audioService != null) {
                    // Our playlist goes to the service first so the play action starts this list,
                    // at its current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    audioIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", index);
                    audioIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
                    startService(audioIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {

                // Ask the audio service to pause.

                if (audioService != null) {
                    audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {

                // Ask the audio service to stop.

                if (audioService != null) {
                    audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.prev) {

                // If this playlist is playing, the service moves to the previous track;
                // otherwise only the playlist selection moves.

                if (isPlayingPlaylist()) {
                    audioIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {

                // If this playlist is playing, the service moves to the next track;
                // otherwise only the playlist selection moves.

                if (isPlayingPlaylist()) {
                    audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.TrackAdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two orders and toasts the new state.
                Playlist.PlaybackOrder shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.PlaybackOrder.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlaybackOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.PlaybackOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {

                // Move to the next state.

                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the new mode.
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Start a refresh animation if possible.
     */
    private void startRefreshAnimation() {
        // Without the menu item yet, the request is kept in startProgressWhenReady and replayed by
        // onCreateOptionsMenu; the flag also survives a restart.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Stop a refresh animation if possible.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        // Clearing the flag stops a later menu creation from restarting the spinner.
        startProgressWhenReady = false;
    }

    /**
     * Re-fetches the seek bar on each call. When the service holds this playlist the bar is
     * enabled and synced; otherwise it is disabled and every control resets to 0:00 and the
     * no-track title.
     */
    private void updateSeekBar() {

        // Update the seek bar to account for the duration of the now playing track.

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // Duration and position are read only from a prepared service; before that the bar
                // just sits at 0.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title becomes the now-playing text only when no title view is cached, no
                    // status is set, or the status is the no-track text, so an error message from
                    // the receiver stays.
                    if ((trackTitleView == null) || (statusText == null) ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Starts the once-a-second poll while playing; it stops on its own when
                    // playback ends.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Ensure that if the user drags the progress bar, we report a seek.

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        // Only drags by the user seek, and only on this playlist; setProgress
                        // calls from the code report fromUser false and never reach seekTo.
                        if (fromUser && (audioService != null)) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });

                // Shows pause while playing, play otherwise.
                setPlayButtonVisibility(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtonVisibility(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlinker();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Looks the bar up only if missing and resets just the position, keeping the maximum and the
     * enabled state.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * False without a bound cache service or for a null or empty name; otherwise checks that the
     * file exists in the service's cache directory.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /*
     * Playlist
     */
    private void requestPlaylistLoad(long age) {
        // Asks the manager to load the saved JSON file; age travels as MAX_AGE_MILLISECS. The
        // answer arrives as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
        Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1597208542_c25496a001_PlaylistManager.class);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1597208542_c25496a001_playlist.json");
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1597208542_c25496a001.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1597208542_c25496a001_PlaylistManager.class);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1597208542_c25496a001_playlist.json");
        // The playlist reaches the manager through its static current-playlist slot, which is set
        // before SAVE is sent.
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /*
     * Audio controls
     */

    private void setPlayButtonVisibility(boolean isPlaying) {
        // Pause shows only when playing and the service holds this playlist, otherwise play. E.g.
        // while another screen's playlist plays, this screen still shows play.
        boolean showPause = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update the shuffle mode drawable.
     *
     * @param shuffleMode the shuffle mode
     */
    private void updateShuffleButton(Playlist.PlaybackOrder shuffleMode) {
        // SHUFFLE keeps the current drawable and tints it with the accent; other orders set the
        // plain shuffle icon in the icon colour, so the tint alone marks the mode.
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Update the repeat button drawable to the current repeat mode.
     *
     * @param repeatMode the repeat mode
     */
    private void updateRepeatButton(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // ONE_TRACK swaps to the repeat-one icon with the accent; ALL_TRACKS ends with the
            // plain icon tinted with the accent in SRC_IN mode; OFF and other values use the plain
            // icon in the icon colour.
            switch (repeatMode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }

                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }

                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }

                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // One Toast is created lazily and reused, its text replaced on each call.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTimeText(String timeStr) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }

    }

    private void setCurrentTimeText(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    /**
     * statusText changes even when the view is missing, so saved state and the title checks in the
     * receivers see the latest text.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Stops blinking and forces the time visible; does nothing until currentTimeView has been
     * looked up by setCurrentTimeText.
     */
    private void resetBlinker() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * Misc.
     */
    private void updateCacheState() {
        // Cancels any earlier scan before starting a new one, so only the newest task writes cache
        // states; the task reaches this activity through its activity field.
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
        }
        cacheUpdateTask = new CacheUpdateTask();
        cacheUpdateTask.activity = this;
        cacheUpdateTask.execute();
    }

    /**
     * Reconciles every playlist row with the cache service in the background: cached flags are
     * checked against files on disk, queued items start downloading when allowed, and the current
     * row gets STREAMING, PLAYING or PAUSED. It returns true when anything changed, and
     * onPostExecute then redraws the list.
     */
    final class CacheUpdateTask extends AsyncTask<Object, Object, Boolean> {

        Audioplayer_1597208542_c25496a001 activity;

        @Override
        protected final Boolean doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean result = false;

            // Needs both a playlist and a bound cache service; otherwise it returns false and
            // nothing is redrawn.
            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean downloadAllowed = CachePrefs.isDownloadAllowed();
                if (activity.audioService != null) {

                    // audioService is set

                    boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When another playlist plays, an empty item is compared instead, so no row
                    // here counts as playing.
                    AudioItem playingTrack = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            boolean playingItem = audioItem.isSameAs(playingTrack);

                            // Rows the cache service does not track are not touched by the cache
                            // steps.
                            if (activity.audioCacheService.isTracked(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                // A cached item whose file is missing, or any cached item while
                                // caching is disabled, is marked incomplete. E.g. cacheEnabled
                                // false: every cached row is flipped to incomplete.
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setComplete(url, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED item not yet marked cached becomes complete
                                    // when its file exists and caching is enabled, and NONE
                                    // otherwise.
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(url, true);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items start downloading only when downloads are allowed
                                // and the item is cacheable and not a live stream.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingPlaylist || !playingItem)) {
                                    // Rows left PLAYING or STREAMING that are not the current
                                    // track become STOPPED.
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                            // The current row follows the service: STREAMING or PLAYING while
                            // playing, PAUSED when paused. Any other service state leaves the row
                            // untouched and does not count as a change.
                            if (playingPlaylist && playingItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
                                }
                                result = true;
                            }
                        }
                    }

                } else {
                    // audioService is unset

                    int count = activity.playlist.size();
                    // Without the audio service only the file reconciliation runs; no downloads
                    // start and no playing states are set.
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            if (activity.audioCacheService.isTracked(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                // A cached item with its file present and caching enabled is
                                // skipped without counting as a change.
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setComplete(url, false);
                                } else {
                                    // Uncached items other than DOWNLOADED are skipped.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(url, true);
                                    } else {
                                        // The cache file is missing or caching is disabled.
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean doRefresh) {
            // Skips the redraw when cancelled, when nothing changed, or when the list view is
            // gone.
            if (!isCancelled() && doRefresh && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
