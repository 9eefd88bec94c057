/*
 * Shows a list of audio tracks and drives two bound services: one that plays audio and one that
 * caches track files. onCreate builds the playlist straight from resource arrays, or asks the
 * playlist manager service to load or expand it. That service answers with local broadcasts, and
 * PlaylistManagerReceiver installs the result and syncs it to the player. onStart binds both
 * services and registers four local broadcast receivers, and onStop saves the playlist, unbinds
 * and unregisters them, so each start is paired with a stop. Player broadcasts drive the control
 * panel, and a background CacheStateTask keeps each row's cache state in line with the player and
 * the files on disk. Context-menu actions share a track, show a track-info dialog filled by a
 * background lookup, or set the track as a ringtone, notification or alarm sound after a chain of
 * permission steps.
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
import android.content.res.Resources;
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
 * Acts as the click listener for the player buttons and as the playlist adapter's item-click and
 * context-menu listener, so list rows call back into onPlaylistItemClick and
 * onCreateTrackContextMenu.
 */
public class Audioplayer_1588858955_4d01141c0c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.ContextMenuListener
{

    /**
     * Set in onCreate and then used without a null check by the receivers, playTrack and
     * refreshPlayerUi, so those paths rely on onCreate having run first.
     */
    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * The activity's own playlist. It is null until onCreate builds it or a manager broadcast
     * supplies one, and onServiceConnected may swap it for the player's instance when the tracks
     * match.
     */
    private Playlist playlist;

    /**
     * -1 means the theme hasn't been resolved yet. onCreate then looks it up in ThemeHelper.
     */
    int themeId = -1;
    private static boolean enabledByDefault = true;
    /**
     * A single static checker shared by every instance; isParentReachable asks it with the key
     * "material".
     */
    private static AndromoActivity.ReachabilityChecker parentChecker = new AndromoActivity.ReachabilityChecker();

    // A custom layout inflated from audio_track_info.xml
    private View trackInfoView;

    // Saved across configuration changes
    AudioItem gettingTrackInfoItem;
    /**
     * URL of the last live stream whose metadata lookup failed. hasNewStatus compares against it,
     * so reopening the info for the same failing stream shows empty metadata without a new
     * request. It is saved under "LastBad7Html" and is volatile because the lookup callback writes
     * it.
     */
    volatile String lastBadPage;

    /**
     * When true, refreshPlaylistView and onServiceConnected start track 0 once both the playlist
     * and the player are available. onCreate clears it, and it is cleared again after each
     * attempt.
     */
    private boolean startPlaybackPending;

    /**
     * The toolbar refresh item. It is kept only when needsRefresh is true; while it is null,
     * startRefreshAnimation records the request in startProgressWhenReady instead.
     */
    private MenuItem refreshMenuItem;
    private TrackFetcher trackFetcher;

    /**
     * Sound type of a set-sound request that is waiting on a permission dialog or the settings
     * screen: 1 ringtone, 2 notification, 3 alarm. The value -1 means nothing is pending.
     */
    private int pendingRequestCode = -1;
    /**
     * Track index that goes with pendingRequestCode. Both values are set together and reset to -1
     * together once the request is done or abandoned.
     */
    private int pendingTrackIndex = -1;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True while the track-info dialog is open. It is saved across configuration changes, and
     * onCreate uses it to ask for a playlist load with a max age of 0 instead of 24 hours.
     */
    boolean showingTrackInfo;

    /**
     * Remembers a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * start the animation once the refresh item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item. Wherever this activity computes it,
     * it takes the same value as playlistExpandable.
     */
    private boolean needsRefresh;
    /**
     * True when the playlist comes through the manager service (load or expand) rather than being
     * built inline. It also gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Taken from the binder in onServiceConnected and dropped in onDestroy. Almost every player
     * action checks it for null first, because the bind completes asynchronously.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * Becomes true only when the player connection is established and goes false on disconnect or
     * unbind.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection arrives. onStart binds only when
     * both flags are false, and onStop unbinds when either is true, so a bind that is still
     * pending is also released.
     */
    private boolean bindRequested = false;
    private boolean cacheBound;

    /**
     * Tint for the main controls. applyThemeColors replaces it from the toolbar theme or the
     * swatch.
     */
    private int primaryColor = 0xDFFFFFFF;
    /**
     * Tint for the shuffle and repeat indicators while they are off. It is derived from
     * primaryColor and the toolbar theme.
     */
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * Last toolbar swatch received; it is painted behind the control panel.
     */
    private int swatchColor;

    /**
     * Feature switches read when the track context menu and the share menu item are built, and
     * again when their actions run.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuItemEnabled = true;

    /**
     * Track index from the launching intent to play once the player and playlist are ready. It is
     * reset to -1 after one attempt so the track starts at most once.
     */
    private int autoPlayTrack = -1;
    private int displayRotation = -1;

    // Broadcast listeners
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean activityRetained;

    /**
     * The most recently started cache reconcile task. onStop cancels it and clears the field.
     */
    private CacheStateTask cacheStateTask;

    /**
     * Created with the looper of the thread that constructs the activity. Dialog changes are
     * posted through it so they run after the current callback returns.
     */
    private final Handler handler = new Handler();


    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        // The parent activity class names come from the string array resource
        // activity_000_classes.
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1588858955_4d01141c0c_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager must exist before onStart registers the receivers and before
        // onStop unregisters them.
        broadcastManager = LocalBroadcastManager
                .getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588858955_4d01141c0c_activity_title);

        // Once a ViewStub has been inflated it is replaced in the hierarchy, so this lookup finds
        // it only the first time. Setting NO_ID as the inflated id keeps the id that the
        // music_controls layout gives its root.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            // Controls haven't been inflated yet
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(ViewStub.NO_ID);
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                // Inflation failed, abort
                viewStub.setVisibility(View.GONE);
            }
        }

        // The button fields are looked up lazily here and in setPlayPauseVisible, which shares the
        // same cache.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler, because the next calls use the view without a
        // null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A value other than -1 means the theme was already resolved, so ThemeHelper is asked only
        // once per instance.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean showTrackInfo;
        // On recreation, an in-flight track-info lookup (gettingTrackInfoItem present) counts as
        // showing track info. Either case makes the playlist load below use a max age of 0.
        if (savedInstanceState != null) {
            showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showTrackInfo;
            lastBadPage = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The restored title text is pushed back into the title view at once, so the panel
            // does not flash the "no track" text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showTrackInfo = false;
        }

        Intent intent = getIntent();
        // Extras are read only on a fresh launch, so a recreated activity does not replay the
        // launch request.
        if (intent != null && savedInstanceState == null) {
            // -1 means the launching intent asked for no auto-play. A recreated screen leaves it
            // unread, so a turn does not restart the track.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Recreation never inherits a pending start; only a new request can set it again.
        startPlaybackPending = false;

        // Check if the playlist manager already has a playlist
        if (!Audioplayer_1588858955_4d01141c0c_PlaylistManager.isLoadingOrExpanding(this)) {
            // Determine if the playlist needs to be expanded
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588858955_4d01141c0c_track_types, R.array.Audioplayer_1588858955_4d01141c0c_track_files);
            // An expandable playlist is loaded through the manager. PlaylistManagerReceiver
            // receives the result, which is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED followed by an
            // expansion.
            if (playlistExpandable) {
                needsRefresh = true;
                // Request the playlist manager to load a playlist, passing a max age of 24 hours
                int defaultDownloadInterval = 86400000; // 24*60*60*1000 = 86400000, 24 hours
                // Example: a fresh open passes 86400000. A recreation while the info dialog is
                // shown or a lookup is running passes 0.
                requestPlaylistLoad((!showingTrackInfo && !showTrackInfo) ? defaultDownloadInterval : 0);
            } else {
                // Build playlist from resources
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audioplayer_1588858955_4d01141c0c/playlist_0";
                Playlist.PlaylistBuilder resourceBuilder = builder.addTracks(this,
                        R.array.Audioplayer_1588858955_4d01141c0c_track_files,
                        R.array.Audioplayer_1588858955_4d01141c0c_track_titles,
                        R.array.Audioplayer_1588858955_4d01141c0c_track_descriptions,
                        R.array.Audioplayer_1588858955_4d01141c0c_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                // The modes come from the saved player preferences, so a rebuilt playlist keeps
                // the user's shuffle and repeat choices.
                resourceBuilder.playbackOrder = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();

                // The player is usually not bound yet at this point, so any autoplay waits until
                // onServiceConnected.
                refreshPlaylistView();
            }
        } else {
            // The manager is already loading or expanding. A fresh create recomputes the flags,
            // while a recreated one keeps the values restored from the bundle.
            if (savedInstanceState == null) {
                needsRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588858955_4d01141c0c_track_types, R.array.Audioplayer_1588858955_4d01141c0c_track_files);
            }

            // Only an expansion shows the spinner. A plain load runs without it, and its result
            // still arrives through PlaylistManagerReceiver.
            if (Audioplayer_1588858955_4d01141c0c_PlaylistManager.isExpanding(this)) {
                // Start refreshing player panel
                startRefreshAnimation();
            }
        }

        // Set hardware volume controls to control the output stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initialize the ad manager
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Read the display rotation and store it
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRotation reports the current screen rotation, which is stored in displayRotation.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Passing -1 means no swatch is known yet. onToolbarSwatchReady calls this again once a
        // body colour is available.
        applyThemeColors( -1);
    }

    /**
     * Applies the theme colors to the player controls.
     * @param swatchColor The color from the toolbar theme (-1 if none)
     */
    private void applyThemeColors(int swatchColor) {

        if (swatchColor == -1) {
            // No color was passed, check if one was defined by the activity theme
            int themeResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                Context themeContext = ThemeUtils.createThemedContext(this, themeResId);
                primaryColor = ThemeUtils.getPrimaryTextColor(themeContext);
            }
        } else {
            primaryColor = swatchColor;
        }

        secondaryColor = primaryColor;
        // The toolbar theme is resolved a second time because the secondary colour is needed even
        // when a swatch supplied the primary.
        int themeResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            Context themeContext = ThemeUtils.createThemedContext(this, themeResId);
            int baseColor = ThemeUtils.getSecondaryTextColor(themeContext, secondaryColor);
            secondaryColor = baseColor;
        }

        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleText = (TextView)findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }

        TextView currentText = (TextView)findViewById(R.id.time_current);
        if (currentText != null) {
            currentText.setTextColor(primaryColor);
        }

        ImageView prevView = (ImageView)findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = (ImageView)findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat get the secondary tint here. updateShuffleIcon and updateRepeatIcon
        // switch them to the primary tint when a mode is active.
        ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalText = (TextView)findViewById(R.id.time_total);
        if (totalText != null) {
            totalText.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int bodyColor) {
        // A swatch of -1 leaves the panel background unchanged, but the body colour is still
        // applied below.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;

            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.swatchColor);
            }
        }

        // The body colour becomes the primary tint, which overrides the theme colour chosen in
        // onCreate.
        applyThemeColors(bodyColor);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Lower-cases the type name and appends "_event", giving "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Texts for the sections of the track-info dialog. showTrackInfo fills them,
     * onSaveInstanceState keeps them, and onPrepareDialog shows each section only when its text is
     * non-empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * The running lookup task, or null when none is running. The progress dialog's cancel listener
     * checks it to decide whether there is anything to cancel.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Vertical scroll of the info dialog. It is saved on rotation and reapplied by a post after
     * the dialog is laid out.
     */
    int trackInfoScrollY;

    /**
     * Phase of the paused-time blink, flipped on every blinker tick.
     */
    private boolean blinkOn = false;
    /**
     * The last text passed to setTrackTitle. Several paths compare it with the "no track" string
     * to decide whether the title may be replaced.
     */
    private String statusText;

    /**
     * Cached views found lazily by id. onStop and playTrack null some of them so the next use
     * looks them up again.
     */
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    @Override
    public void onStart() {
        super.onStart();

        // The player type is re-read on every start, so a change made while the activity was
        // stopped takes effect.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            // Not bound, start the service and bind to it
            bindRequested = true;
            Intent serviceIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the player service if it is not running. The connection
            // then arrives asynchronously in audioServiceConnection.
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, with no flag check. onStop matches this with
        // an unconditional unbind.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so each start and stop pair registers it exactly once.
        if (audioServiceReceiver == null) {
            // Register intent receivers
            IntentFilter filter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            // A cache status change only triggers a redraw of the list rows.
            IntentFilter filter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            // Register intent receivers
            IntentFilter filter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // All five playlist manager outcomes go to one receiver: loaded, not loaded, saved,
            // expanded and error.
            IntentFilter filter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The player is usually not connected yet, so this normally shows the idle "no track"
        // panel. onServiceConnected refreshes the panel again.
        refreshPlayerUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Update list right before it's displayed
        if (playlistExpandable) {
            // Only playlists that come through the manager are refreshed when the user returns to
            // the activity.
            AdManager.refresh();

            PlaylistManagerStatus status = Audioplayer_1588858955_4d01141c0c_PlaylistManager.readStatus(this);
            // Sends a new EXPAND request; its PLAYLIST_EXPANDED broadcast redraws the list.
            if (status == PlaylistManagerStatus.EXPANDED) {
                // Update the playlist view with the expanded playlist
                expandPlaylist();
                return;
            }
            // A saved playlist is reloaded with a 24-hour max age. Any other manager status leaves
            // the current list alone.
            if (status == PlaylistManagerStatus.SAVED) {
                long defaultDownloadInterval = 24*60*60*1000; // 24 hours
                requestPlaylistLoad(defaultDownloadInterval);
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
        // Stores the scroll position, the player state and the current index in the activity's
        // private preferences before the activity leaves the foreground.
        saveListPosition();
        activityRetained = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Ad display was delayed, now it can proceed
        super.onDelayedAdLoad();
        // Initialize the ad manager
        AdManager.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save playlist state for next time
        if (playlistExpandable && !Audioplayer_1588858955_4d01141c0c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Kill cache sync task
        if (cacheStateTask != null) {
            // cancel(true) may interrupt the background loop. doInBackground also checks
            // isCancelled on each item, and onPostExecute skips the redraw after a cancel.
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        // The service is unbound if it was bound or a bind is pending. Clearing both flags lets
        // onStart bind again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // This unbind is unconditional, matching the unconditional bind in onStart.
        unbindService(cacheServiceConnection);
        cacheBound = false;

        // Unregister intent receivers
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Release references
        titleView = null;
        seekBar = null;

        // Collapses the refresh spinner and clears any deferred start, so a later
        // onCreateOptionsMenu does not restart it.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A lookup still running would call showTrackInfo on a destroyed activity, so it is
        // cancelled first.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfoItem = null;
        // Callbacks that arrive after this point see no player and skip their player work.
        audioService = null;

        super.onDestroy();
    }

    // Support for retaining the activity across orientation changes
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        activityRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The item is written only while a lookup is running. onCreate treats its presence as the
        // info dialog being open.
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        // Each key written here must match the key onCreate reads back.
        outState.putString("LastBad7Html", lastBadPage);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Keep scroll position of dialog if it's visible
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The live scroll offset replaces the stored one only while the dialog and its
                // view exist; otherwise the last known value is not written.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the playlist manager service to expand the playlist.
     */
    private void expandPlaylist() {
        // Create and initialize a new intent for the playlist manager service
        Intent intent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588858955_4d01141c0c_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audioplayer_1588858955_4d01141c0c/playlist_0";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.playbackOrder = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // setCurrentPlaylist is called before startService, so the service already sees this
        // activity's playlist when it handles the intent.
        Audioplayer_1588858955_4d01141c0c_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588858955_4d01141c0c_track_files);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588858955_4d01141c0c_track_titles);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588858955_4d01141c0c_track_descriptions);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588858955_4d01141c0c_track_types);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1588858955_4d01141c0c_playlist.json");
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Start playlist manager service
        startService(intent);

        // Start refreshing player panel
        startRefreshAnimation();
    }

    /**
     * Receives the result broadcasts of SetRingtoneService. Both the success action and the error
     * action are matched, and neither branch performs any work.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Successfully set audio as ringtone/notification sound

            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Handles the playlist manager's outcomes. LOADED and EXPANDED install the manager's current
     * playlist and sync it to the player, NOT_LOADED triggers an expansion, and an ERROR stops the
     * spinner only for a failed expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Check whether the player uses this playlist (or has none)
                boolean isPlayerActive = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    isPlayerActive = false;
                }

                // The current modes are captured before the swap, so the loaded playlist takes on
                // the user's shuffle and repeat settings instead of the ones it was stored with.
                Playlist.RepeatMode oldMode = getRepeatMode();
                Playlist.PlaybackOrder oldOrder = getShuffleMode();

                // Get the local playlist from the manager service
                Playlist newPlaylist = Audioplayer_1588858955_4d01141c0c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldMode;
                    playlist.playbackOrder = oldOrder;

                    // Update audio state
                    syncPlayerPlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Save playlist state for next time
                    savePlaylist();

                    // Prepare the player
                    if (isPlayerActive) {
                        // Installs the playlist again only when the player was using it or had
                        // none, which leaves an unrelated player playlist untouched.
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    refreshPlayerUi();

                    // Restore the pause state when the player was paused through the remote control
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlayerState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The playlist is either out of date or not available yet. Expand the resource playlist.
                expandPlaylist();
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Update local playlist with expanded playlist
                boolean isPlayerActive = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    isPlayerActive = false;
                }

                Playlist.RepeatMode oldMode = getRepeatMode();
                Playlist.PlaybackOrder oldOrder = getShuffleMode();

                // Get the local playlist from the manager service
                Playlist newPlaylist = Audioplayer_1588858955_4d01141c0c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldMode;
                    playlist.playbackOrder = oldOrder;

                    // Update audio state
                    syncPlayerPlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Prepare the player
                    if (isPlayerActive) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }

                // Stop refreshing player panel
                stopRefreshAnimation();
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Save succeeded
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must hold a PlaylistManagerStatus name, because valueOf throws
                // IllegalArgumentException on any other string.
                String statusText = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            // Stop refreshing player panel
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Points the player at the given playlist, carrying the current track across when the tracks match.
     */
    private void syncPlayerPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist curPlaylist = audioService.getPlaylist();
            if (curPlaylist != null) {
                // equals tests whether the player already holds this very instance. matches
                // tests whether the tracks are equal. Only a different instance with matching
                // tracks needs its current track carried across.
                if (!curPlaylist.equals(playlist)) {
                    // Player has a different playlist object. Do the tracks match?
                    if (!curPlaylist.matches(newPlaylist)) {
                        // The playlists don't match, leave the player as it is
                        return;
                    }

                    // Tracks match, carry the current track across
                    int trackIndex = curPlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(curPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = newPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                // Try to compare track URIs
                                trackIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // Get current player state
                newPlaylist.playerState = audioService.getState();
            }

            // Update player to point to the new playlist instance
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * Puts the current playlist into the list, restores the saved scroll position and, once the
     * player is bound, runs a pending autoplay. The adapter is created only on the first call, and
     * later calls swap the playlist into it. Autoplay starts only when the player is stopped, or
     * paused on a different playlist, so a paused track from this playlist is never restarted.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            // Nothing can be shown before onCreate has found the list view.
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588858955_4d01141c0c));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // The list jumps to the row index saved by saveListPosition, so it returns to the same
        // place after a reload.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // The launch request is used once. autoPlayTrack is cleared even when the player was
            // busy and nothing started.
            if (autoPlayTrack >= 0) {

                boolean isPlaylistCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrent)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (startPlaybackPending) {
                boolean isPlaylistCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrent)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            // Reached only after an autoplay or a pending start was tried, and clears the pending
            // flag whether or not playback began.
            startPlaybackPending = false;
        }

    }

    /**
     * A cache status change can affect any row's indicator, so the whole list is redrawn. The list
     * view and its adapter must exist.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A track's cache state changed: redraw the rows
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Handles player result broadcasts: state change, time index and metadata update.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                // Event isn't meant for this playlist
                return;
            }

            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED".equals(action)) {
                // The state of the player has changed so update the view to reflect it
                String stateName = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.STATE");
                intent.getIntExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);

                AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateName);
                switch (state) {
                    case Stopped:
                        // The seek bar is looked up again because onStop nulls it and a stop can
                        // arrive before refreshPlayerUi runs.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        setPlayPauseVisible(false);
                        // Stops the pause blink and leaves the time visible.
                        resetBlinker();

                        // Clear the title unless it shows "no track"
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // The title switches to the new track's text as soon as preparing begins,
                        // before the audio starts.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // Toggle play/pause
                        setPlayPauseVisible(true);

                        resetBlinker();

                        // Reset the seekbar and time display to initial values
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // Update total time and seek bar
                        refreshPlayerUi();

                        // Toggle play/pause
                        setPlayPauseVisible(true);

                        resetBlinker();
                        break;
                    // Shows the play button and starts blinking the time until the next state
                    // change.
                    case Paused:
                        // Toggle play/pause
                        setPlayPauseVisible(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Any state change may move tracks between playing, paused and stopped, so cache
                // states are reconciled and the rows redrawn.
                startCacheStateTask();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED".equals(action)) {
                // The time indicator and seek bar position need updating
                if (seekBar != null) {
                    int newPosition = intent.getIntExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);

                    setCurrentTimeText(TimeFormatter.format(newPosition));
                }
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The title needs updating
                String npText = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.NOW_PLAYING_TEXT");
                // Empty text becomes "no track". Non-empty text from a stopped player becomes
                // blank while the title shows something other than "no track". In every other case
                // the text is shown as sent.
                if (npText == null || npText.length() == 0) {
                    npText = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlayerState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                npText = "";
                            }
                        }
                    }
                }

                setTrackTitle(npText);
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update here
            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR".equals(action)) {
                // Display an error message in the track title
                String errorMessage = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the player service from its binder. It refreshes the panel, then either adopts the
     * player's playlist when its tracks match ours or hands ours to the player when it has none or
     * an empty one. A pending autoplay or start runs last. Unlike refreshPlaylistView, this path
     * plays without checking whether the player is idle.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder hands back the service object through serviceRef.
            audioService = (AudioService) ((AudioServiceBinder)service).serviceRef.get();

            serviceBound = true;

            // Refresh player panel
            refreshPlayerUi();

            // Blink the time while the player is paused
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlayerState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                // Get the current playlist from the service
                Playlist existingPlaylist = audioService.getPlaylist();
                // Example: if the player holds a non-empty playlist with the same tracks, its
                // instance replaces ours so both share the current index and state. If it holds a
                // different non-empty playlist, the player keeps it and ours stays local.
                if (existingPlaylist != null && existingPlaylist.size() != 0) {
                    // Playlist loaded, check if it's same, if so use it
                    if (playlist.matches(existingPlaylist)) {
                        playlist = existingPlaylist;
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(existingPlaylist);
                        }
                    }
                } else {
                    // No playlist, set the playlist we loaded at startup
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                }

                // A launch request beats a pending start, and both flags are cleared once either
                // runs.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlaybackPending = false;
                } else if (startPlaybackPending) {
                    playTrack(0);
                    startPlaybackPending = false;
                }

            }

            // The indicators reflect the saved modes, which may have changed while the activity
            // was not bound.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only serviceBound is cleared. bindRequested stays true, so onStart does not bind
            // again and onStop still unbinds.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new android.content.ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cache service is reached through the same binder type as the player service.
            audioCacheService = (AudioCacheService) ((AudioServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // Set cache filenames
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1588858955_4d01141c0c_cache.dat");
            startCacheStateTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the bound flag and trackFetcher are reset; the last service reference stays in
            // audioCacheService.
            cacheBound = false;
            trackFetcher = null;
        }
    };

    /**
     * Starts playback of the specified track.
     * @param trackIndex The index of the track in the playlist.
     */
    private void playTrack(int trackIndex) {
        // Update the playlist to point to the specified track
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // Check if the track was valid
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The adapter serves as the validity check: without an adapter, an item or a bound player,
        // nothing plays.
        AudioItem item = (adapter != null) ? (AudioItem)adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", trackIndex);
            // Playback is started with startService, not only through the binding, so the service
            // keeps running after the activity unbinds.
            startService(intent);

            // The title view is looked up again on the next setTrackTitle.
            titleView = null;
            // When the player isn't bound yet, the play intent doubles as the bind intent and the
            // panel is refreshed later by onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerUi();
        }
    }

    @Override
    public final void onPlaylistItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Restore the last position of the player list.
     */
    private void restoreListPosition() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            int listPosition = pref.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listPosition);
            }
        }
    }

    /**
     * Saves the playlist list view's current position to be restored later.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                firstVisibleItem = 0;
            }
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor ed = pref.edit();
                if (ed != null) {
                    ed.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        // Stores the enum name of the playlist's playerState.
                        ed.putString("playerState", playlist.playerState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    // Blinks the current time while the player is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is enabled, the share item always sits in the action bar with the share
        // icon; otherwise it is removed.
        if (shareMenuItemEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item survives only for manager-backed playlists, and a spinner requested
        // earlier starts now.
        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Set the state of the "shuffle" menu
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        // Checks the submenu entry that matches the current mode. SEQUENTIAL selects "off" and any
        // other order selects "on".
        if (item != null) {
            SubMenu shuffleSubmenu = item.getSubMenu();
            if (shuffleSubmenu != null) {
                int defaultShuffleMode;
                if (getShuffleMode() == Playlist.PlaybackOrder.SEQUENTIAL) {
                    defaultShuffleMode = R.id.shuffle_mode_off;
                } else {
                    defaultShuffleMode = R.id.shuffle_mode_on;
                }

                item = shuffleSubmenu.findItem(defaultShuffleMode);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Set the state of the "repeat" menu
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatSubmenu = item.getSubMenu();
            if (repeatSubmenu != null) {
                int defaultRepeatMode;
                // ONE_TRACK and ALL_TRACKS select their own entries, and any other mode selects
                // "off".
                switch (getRepeatMode())
                {
                    case ONE_TRACK:
                        defaultRepeatMode = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        defaultRepeatMode = R.id.repeat_mode_all;
                        break;
                    default:
                        defaultRepeatMode = R.id.repeat_mode_off;
                        break;
                }

                item = repeatSubmenu.findItem(defaultRepeatMode);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved before expanding, so the rebuilt list can be
                // restored to the same row.
                saveListPosition();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The shuffle cases leave handled false, so the item also goes to the superclass after
            // the mode changes.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlaybackOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaybackOrder.SEQUENTIAL, null);
                break;

            // Repeat changes count as handled only when a playlist exists; otherwise the
            // superclass receives the item.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                String nowPlayingText = "";

                // Get the "now playing" text from the player, or the current track from the playlist
                if (audioService != null && audioService.isPrepared()) {
                    String npText = audioService.getNowPlayingText();
                    if (npText != null && npText.length() > 0 && !npText.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, npText);
                    }
                    AudioItem playingTrack = audioService.getCurrentItem();
                    if (playingTrack != null && playingTrack.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += playingTrack.uri;
                    }
                } else if (playlist != null) {
                    // Get current track from playlist
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem playingTrack = playlist.getCurrentItem();
                        nowPlayingText = buildNowPlayingText(playingTrack);
                    }
                }
                // Falls back to a "listening to" line naming the app.
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);

                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.stop:
                // The stop request goes to the service as an intent. With no bound player the item
                // still counts as handled.
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * @return True if the player service is bound and has a playlist, and the playlist loaded matches the
     * player's. If false, the player should not update track title/play time.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Each menu item's group id encodes the action and its item id carries the list position;
     * onContextItemSelected decodes both. Groups: 6 info, 1 ringtone, 2 notification sound, 3
     * alarm, 4 share. Nothing is added for an invalid position.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a device with a phone type.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches a context action by group id, using the item id as the track index. An id of -1
     * goes to the superclass. Any recognised group returns true even when its guard skips the
     * work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        // With write-settings access, the storage permission is requested next.
                        // Without it, the settings screen comes first, and onActivityResult then
                        // continues with the storage step.
                        if (canWriteSystemSettings()) {
                            requestStorageThenSetSound(1, trackIndex);
                        } else {
                            requestWriteSettingsThenSetSound(1, trackIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        if (canWriteSystemSettings()) {
                            requestStorageThenSetSound(2, trackIndex);
                        } else {
                            requestWriteSettingsThenSetSound(2, trackIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        if (canWriteSystemSettings()) {
                            requestStorageThenSetSound(3, trackIndex);
                        } else {
                            requestWriteSettingsThenSetSound(3, trackIndex);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // A null share intent is left unsent after an error toast.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                String nowPlayingText = buildNowPlayingText(selectedItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                                }

                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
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
                case 6:
                    // Show the track info for the selected item
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            // Setting the item before showDialog(3) lets onPrepareDialog start the
                            // matching lookup for it.
                            gettingTrackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Cacheable, non-live items are downloaded and then played. The play request is
                // wrapped in a PendingIntent that also carries a PendingIntent to reload the
                // playlist. The bound cache service starts the download directly, and without it a
                // DOWNLOAD intent with autoplay enabled is sent.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code from NotificationIds.
                            // Equal request codes with equal intents would resolve to the same
                            // PendingIntent.
                            int notificationId = NotificationIds.next();

                            Playlist curPlaylist = playlist;
                            String cacheTitle = selectedItem.title;
                            Intent cachedIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.audio.action.PLAY", null, this, AudioService.class);
                            cachedIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", trackIndex);
                            cachedIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
                            if (curPlaylist != null) {
                                cachedIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_ID", curPlaylist.id);
                            }
                            cachedIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588858955_4d01141c0c_PlaylistManager.getActionPrefix());
                            if (cacheTitle != null && !cacheTitle.isEmpty()) {
                                cachedIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TITLE", cacheTitle);
                            }

                            Intent loadIntent = Audioplayer_1588858955_4d01141c0c_PlaylistManager.createLoadIntent
                                    (this,"Audioplayer_1588858955_4d01141c0c_playlist.json");
                            cachedIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));

                            PendingIntent notifyIntent = PendingIntent.getService(this, notificationId, cachedIntent, 0);
                            if (notifyIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.uri, false, true,
                                               notifyIntent);
                                } else {
                                    // Fall back to starting the cache service with an intent
                                    Intent cacheIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", selectedItem.uri);
                                    cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT", notifyIntent);
                                    startService(cacheIntent);
                                }

                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this,
                                               R.string.error_unable_to_start_audio_service,
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // A plain download with autoplay off, subject to the same cacheability and
                // live-stream checks.
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri);
                            } else {
                                // Fall back to starting the cache service with an intent
                                Intent cacheIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", selectedItem.uri);
                                cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                case 14: // Play
                    playTrack(trackIndex);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();

                    break;
                case 15: // Stream
                    playTrack(trackIndex);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16: // Pause
                    // Pause acts only on the track the player is actually on, in this playlist.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17: // Stop
                    // Stop uses the same guard as pause: this playlist must be in the player and
                    // the track must be current.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18: // Rewind
                    // For the playing track, rewinding seeks to 0. Any other track is only
                    // redrawn, which requires the cache service.
                    boolean rewindForced = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            // Start from the beginning of the selected track
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            rewindForced = true;
                        } else {
                            if (audioCacheService != null) {
                                rewindForced = true;
                            }
                        }

                    }

                    if (rewindForced) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or through a DELETE intent
                // when the service isn't bound.
                case 19: // Delete Cache File
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {

                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(selectedItem.uri);
                            } else {
                                // Fall back to starting the cache service with an intent
                                Intent cacheIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", selectedItem.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            // The track index was invalid, pass the item to the parent method
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * The sound type doubles as the permission request code, so onRequestPermissionsResult can map
     * the answers for codes 1, 2 and 3 back to a sound type. With permission already granted, the
     * sound is set at once and the pending values are cleared. When a rationale is due, a confirm
     * dialog runs first, and declining or cancelling it clears the pending values.
     */
    private void requestStorageThenSetSound(final int type, final int trackIndex) {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // No permissions granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show explanation and request permission

                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Dialog "yes" button: Request the permission
                                ActivityCompat.requestPermissions(Audioplayer_1588858955_4d01141c0c.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                // Dialog "no" button: Force the pending request to be ignored
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                            break;
                            default: {
                                // Force the pending request to be ignored
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                            break;
                        }
                    }
                };
                // Cancel listener: Force the pending request to be ignored
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                String msg = getString(R.string.file_save_permission_request);
                showConfirmDialog(msg, buttonListener, cancelListener);
            } else {
                // No explanation needed, directly request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission has already been granted
            switch (type) {
                case 1:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The sound was set synchronously, so nothing remains pending.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The same listener serves both buttons, which it tells apart by the which argument. The
     * cancel listener covers dismissal with back or by touching outside.
     */
    private void showConfirmDialog(String msg,
                                   DialogInterface.OnClickListener buttonListener,
                                   DialogInterface.OnCancelListener cancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The request code is the sound type stored earlier, and the track comes from
     * pendingTrackIndex. The pending values are cleared afterwards for every code, including codes
     * handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // Clear the pending request code
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the pending request and asks for confirmation. OK opens the system write-settings
     * screen for this package with request code 50; declining or cancelling clears the pending
     * values.
     */
    private void requestWriteSettingsThenSetSound(final int type, final int trackIndex) {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // Dialog "yes" button: Display the Setting activity
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3"));
                        // The result comes back to onActivityResult under code 50.
                        startActivityForResult(intent, 50);
                    }
                    break;
                    case DialogInterface.BUTTON_NEGATIVE: {
                        // Dialog "no" button: Force the pending request to be ignored
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                    break;
                    default: {
                        // Force the pending request to be ignored
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                    break;
                }
            }
        };
        // Cancel listener: Force the pending request to be ignored
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        String msg = getString(R.string.write_settings_permission_request);
        showConfirmDialog(msg, buttonListener, cancelListener);
    }

    /**
     * A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null ||
                    telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private boolean canWriteSystemSettings() {
        // The WRITE_SETTINGS permission must be granted before creating the ringtone
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : Settings.System.canWrite(this);
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, not a live stream, and, for
     * ringtones, phone service. The first check that fails shows a toast and stops. Otherwise
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type, and
     * reports back through SetRingtoneReceiver.
     */
    private void setTrackAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(trackIndex)) {
                    track = playlist.getItem(trackIndex);
                }
                if (track != null) {
                    // Only set tracks, not stream sources
                    if (track.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only allow ringtone to be set if the phone is capable of making calls
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_ITEM", track);
                    ringtoneIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    ringtoneIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(ringtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                                                getSoundTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType)  {
        String name;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return name;
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only media reports false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Called by the lookup callbacks and the error path. It clears the lookup state at once and
     * posts the dialog switch to the handler. The posted code closes the progress dialog, fills
     * the dialog fields from the item, the stream metadata and the file tags, then shows the info
     * dialog.
     */
    private void showTrackInfo(final AudioItem trackInfoItem, final TrackMetadata metadata, final TrackDetails details) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog drops the managed progress dialog, so the next showDialog(3)
                    // creates it fresh and calls onPrepareDialog again.
                    removeDialog(3);

                    // Stream metadata counts only when it is present and not the empty marker that
                    // the file and error paths pass in.
                    if (metadata != null && metadata != TrackMetadata.empty()) {
                        // Metadata retrieved, populate the info dialog
                        String lineSeparator = System.getProperty("line.separator");

                        // Update the stream host info
                        if (metadata.getSongTitle().length() > 0) {
                            // Example: item title "Radio X" with song "Tune" gives "Radio X", a
                            // blank line, then "Tune".
                            trackInfoTitle = trackInfoItem.title
                                    + lineSeparator
                                    + lineSeparator
                                    + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = trackInfoItem.title;
                        }
                        // A non-zero status means online. The listener and bitrate lines follow,
                        // one per line.
                        trackInfoShoutcast = getString((metadata.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + lineSeparator
                                + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                                + lineSeparator
                                + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                                + lineSeparator
                                + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                                + lineSeparator
                                + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        // Update info dialog without available metadata
                        trackInfoTitle = trackInfoItem.title;
                        trackInfoShoutcast = "";
                    }

                    // A file's tags fill the artist, album and year sections; without tags
                    // onPrepareDialog hides those rows.
                    trackInfoArtist = details != null ? details.artist : "";
                    trackInfoAlbum = details != null ? details.album : "";
                    trackInfoYear = details != null ? details.year : "";
                    trackInfoDescription = trackInfoItem.description;

                    // A fresh dialog starts scrolled to the top. showDialog(2) creates the dialog
                    // once, then onPrepareDialog fills it on every show.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    hasNewStatus(trackInfoItem.uri);
                }
            });
        }
    }

    /**
     * @param trackUrl
     * @return true if the url is non-null and different from previous.
     */
    private boolean hasNewStatus(String trackUrl) {
        return (trackUrl != null && !trackUrl.equals(lastBadPage));
    }

    /**
     * Dialog 2 is the track-info view and dialog 3 is the indeterminate lookup spinner. Both are
     * managed dialogs, created once and reused until removeDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // Track info dialog

                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // The inflated view is kept in trackInfoView, so onPrepareDialog and
                // onSaveInstanceState can reach its children. OK and cancel both mark the dialog
                // as closed.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                // Show a spinning progress dialog
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling only has an effect while a lookup is in flight. If the task
                        // already finished, showTrackInfo removes the dialog itself.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs before every showing of a managed dialog. For dialog 2 it shows each info section only
     * when its text is non-empty. For dialog 3 it starts the background lookup that matches the
     * item kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Update the track info dialog as necessary
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title shows the "no title" string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section hides its heading, divider and text together, so an empty field
                // leaves no gap in the dialog.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0){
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0){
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0){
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0){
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0){
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted because the view has not been laid out yet when
                            // the dialog is prepared.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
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
            // The item is read into a final local so the callbacks below keep it after the field
            // is cleared.
            final AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                // Live streams get stream metadata. Assets are read through a file descriptor, and
                // any other URI is looked up remotely.
                if (item.type.isLiveStream()) {
                    // Item is a stream source, download the metadata (if needed) then display the track info dialog
                    if (hasNewStatus(item.uri)) {
                        gettingTrackInfoItem = item;
                        MetadataLookupTask.LoadListener streamListener = new MetadataLookupTask.LoadListener() {
                            @Override
                            public void onLoaded(TrackMetadata metadata) {
                                showTrackInfo(item, metadata, null);
                            }

                            @Override
                            public void onLoadError(String url, int code) {
                                // Records the failing URL so the next request for it skips the
                                // lookup, then still shows the dialog with empty metadata.
                                lastBadPage = url;
                                Toast.makeText(Audioplayer_1588858955_4d01141c0c.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                                showTrackInfo(item, TrackMetadata.empty(), null);
                            }
                        };
                        MetadataLookupTask task = new MetadataLookupTask(streamListener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        // Show the info without new metadata
                        showTrackInfo(item, TrackMetadata.empty(), null);
                    }
                } else {
                    gettingTrackInfoItem = item;
                    TrackDetailsListener fileListener = new TrackDetailsListener() {
                        @Override
                        public void onTrackDetails(TrackDetails details) {
                            // A null result shows an error toast, but the dialog still opens with
                            // the item's title and description.
                            if (details == null) {
                                Toast.makeText(Audioplayer_1588858955_4d01141c0c.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                            }
                            showTrackInfo(item, TrackMetadata.empty(), details);
                        }
                    };
                    if (item.isAsset()) {
                        // Item is a local asset, read its track information in the background
                        AssetLoadTask task = new AssetLoadTask(fileListener);
                        trackInfoTask = task;

                        try {
                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
                            // or empty folder opens "a.mp3".
                            String assetLookupUrl = item.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetLookupUrl = assetFolder + "/" + assetLookupUrl;
                            }
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor.
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetLookupUrl)});
                        } catch (IOException ex) {
                            // Display the track info without any metadata
                            ex.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                // This is posted rather than run inline because onPrepareDialog
                                // runs inside showDialog(3). Deferring it lets removeDialog(3) and
                                // showDialog(2) in showTrackInfo run after that call has returned.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, TrackMetadata.empty(), null);
                                    }
                                });
                            }
                        }
                    } else {
                        // Item is a remote URL, look up its track information in the background
                        StreamLookupTask task = new StreamLookupTask(fileListener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // No item to look up, close the progress dialog
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    /**
     * The view is looked up lazily and cached; setCurrentTimeText works the same way.
     */
    private void setTotalTimeText(String timeText)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTrackTitle(String title)
    {
        // The text is stored even when the view is missing, so it is saved in the bundle and still
        // guides later title decisions.
        statusText = title;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Stops the blink and forces the time visible, so a stop never leaves it hidden mid-blink.
     * This does nothing until the time view has been cached.
     */
    private void resetBlinker() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings screen. Access is checked with Settings.System.canWrite
        // rather than with resultCode.
        if (requestCode == 50) {
            boolean permissionGranted = canWriteSystemSettings();
            if (permissionGranted) {
                // If the request was granted, check if the pending access request is valid
                if (pendingRequestCode != -1) {
                    // Continues with the storage-permission step only when both a sound type and a
                    // track are still pending.
                    if (pendingTrackIndex != -1) {
                        requestStorageThenSetSound(pendingRequestCode, pendingTrackIndex);
                    }
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats an item as title plus an optional bracketed artist, album and year, appends the URI
     * for remote items, and wraps the result in the "listening to" string. Examples: "Song" with
     * artist "A" and year "1999" gives "Song (A, 1999)"; album "B" alone gives "Song (B)". An item
     * without a title gives its URI, or an empty string when there is none.
     */
    private String buildNowPlayingText(AudioItem selectedItem) {
        String nowPlayingText;

        // Get the track info
        nowPlayingText = "";
        if (selectedItem != null) {
            String itemTitle = selectedItem.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                boolean hasArtist;
                String artist = selectedItem.artist;
                hasArtist = (artist != null && artist.length() > 0);

                boolean hasAlbum;
                String album = selectedItem.album;
                hasAlbum = (album != null && album.length() > 0);

                boolean hasYear;
                String year = selectedItem.year;
                hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText = itemTitle + " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                } else {
                    nowPlayingText = itemTitle;
                }

                // Append the URL where the item provides one
                if (selectedItem.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += selectedItem.uri;
                }
            } else {
                // There was no title, just return the URL (or an empty string, if none)
                String location = selectedItem.uri;
                if (location != null && location.length() > 0) {
                    nowPlayingText = selectedItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    @Override
    public void onClick(View button) {
        if (button != null) {
            int buttonId = button.getId();
            // Play hands our playlist to the player and asks it to play the current index, or
            // index 0 when there is no playlist.
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
                    startService(playIntent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (buttonId == R.id.prev) {
                // With this playlist in the player, the player moves to the previous track.
                // Otherwise only the local selection moves and the list is redrawn.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.next) {
                // Works like previous: the player advances when it holds this playlist; otherwise
                // the local selection advances as a manual skip.
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.TrackAdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.indicator_shuffle) {
                // Toggle the shuffle mode
                if (getShuffleMode() == Playlist.PlaybackOrder.SEQUENTIAL) {
                    // Toggles between the two orders and confirms the new mode with a toast.
                    setShuffleMode(Playlist.PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat) {
                // Use a tri-toggle for this button
                Playlist.RepeatMode curMode = getRepeatMode();
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (curMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view when the item exists. Otherwise it sets
     * startProgressWhenReady so onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * The deferred flag is cleared even when there is no item, so a stale request can't start the
     * spinner later.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the player panel UI.
     */
    private void refreshPlayerUi() {
        // The seek bar is looked up again on every call, so a seek bar nulled by onStop is
        // restored here.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                // Initialize the UI with no active track
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlinker();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // Refresh the seekbar
            seekBar.setEnabled(true);

            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());

                // The player's text replaces the title only when the view isn't cached, no status
                // is set, or the status is "no track", so an error message stays visible.
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                // A position of -1 means the player has none, so the display shows 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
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

                if (audioService.isPlaying()) {
                    // Starts the one-second update loop in progressRunnable.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            // The listener is replaced on each refresh. Seeking reaches the player only for this
            // playlist, but the time label follows the drag either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int value, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        // Tell the player to seek to the new pos
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(value);
                        }

                        // Change the time indicator
                        setCurrentTimeText(TimeFormatter.format(value));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                }
            });

            // Shows the pause button only while the player is playing this playlist.
            setPlayPauseVisible(audioService.isPlaying());
        }
    }

    /**
     * Updates the seek bar and current time, then reposts itself after 1000 ms while the player
     * keeps playing. The loop ends when playback stops or pauses, or when onStop nulls the seek
     * bar.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // Update the seek bar position
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();

                    // Only update seekbar if position is valid
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);

                        // Show the time next to the track indicator
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }

                    // Resubmit refresh request if still playing
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Asks the playlist manager service to load the playlist.
     * @param maxAgeMillis The number of milliseconds before the playlist is considered stale.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent listIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.action.LOAD", null, this, Audioplayer_1588858955_4d01141c0c_PlaylistManager.class);
        listIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1588858955_4d01141c0c_playlist.json");
        listIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(listIntent);
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1588858955_4d01141c0c.PlaylistManager.action.SAVE", null, this, Audioplayer_1588858955_4d01141c0c_PlaylistManager.class);
        saveIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1588858955_4d01141c0c_playlist.json");
        // The playlist must be the manager's current one before the SAVE intent is sent, because
        // the intent names only the file.
        Audioplayer_1588858955_4d01141c0c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private SharedPreferences getPlayerPreferences() {
        // The fixed preference file stores PLAYLIST_MODE and REPEAT_MODE, so the modes persist
        // across instances and launches.
        SharedPreferences prefs = getSharedPreferences("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioActivity", Context.MODE_PRIVATE);
        return prefs;
    }

    private void setPlayPauseVisible(boolean visible) {
        // Play and pause are never both visible. Pause appears only when requested and the player
        // holds this playlist.
        boolean showPause = (visible && isPlayingThisPlaylist());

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

    private Toast toast = null;

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // One Toast is reused, so quick toggles replace the text instead of queuing several
            // messages.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Applies the order to our playlist and to the player's playlist, saves it as PLAYLIST_MODE,
     * updates the icon and shows an optional toast. Choosing SHUFFLE reshuffles ours. The player's
     * copy is reshuffled only when its order differs from ours; when the player holds the same
     * instance, the order already matches and it is not reshuffled a second time.
     */
    private void setShuffleMode(Playlist.PlaybackOrder order, String message) {
        // Update current playlist and player's playlist
        if (playlist != null) {
            playlist.playbackOrder = order;
            if (order == Playlist.PlaybackOrder.SHUFFLE) {
                playlist.shuffle();
            }

        }
        Playlist curPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (curPlaylist != null) {
            curPlaylist.playbackOrder = order;
            boolean keepShuffleQueue = (order == Playlist.PlaybackOrder.SHUFFLE && playlist != null) ? curPlaylist.hasSameShuffleOrder(playlist) : false;
            if (order == Playlist.PlaybackOrder.SHUFFLE && !keepShuffleQueue) {
                curPlaylist.shuffle();
            }
        }

        updateShuffleIcon(order);

        // Save player state
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateShuffleIcon(Playlist.PlaybackOrder shuffleMode) {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            // SHUFFLE only changes the tint to primary and keeps the current drawable; other
            // orders restore the shuffle drawable with the secondary tint.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffleIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the mode on the player and on our playlist, saves it as REPEAT_MODE, updates the icon
     * and shows an optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {

        // Update current playlist and player's playlist
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Update the view
        updateRepeatIcon(repeatMode);

        // Store the repeat mode
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }

        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference wins. It falls back to SEQUENTIAL when nothing is stored, so the
     * playlist, player and default branches run only when the preferences can't be opened.
     */
    private Playlist.PlaybackOrder getShuffleMode() {
        Playlist.PlaybackOrder mode = loadSavedShuffleMode();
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

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            // ONE_TRACK uses the repeat-one drawable. ALL_TRACKS uses the plain repeat drawable,
            // and its second setColorFilter call replaces the first, leaving the primary tint. OFF
            // and any other mode use the secondary tint.
            switch (repeatMode)
            {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    int accentColor = ThemeUtils.getColor(this, R.attr.colorPrimary);
                    repeatIcon.setColorFilter(accentColor);
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Same order of precedence as getShuffleMode: the saved preference, which defaults to OFF,
     * then the playlist, the player, and finally OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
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

    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            // Return the saved repeat mode, or off if none was saved.
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        // No preferences could be accessed
        return null;
    }

    private Playlist.PlaybackOrder loadSavedShuffleMode() {
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            return Playlist.PlaybackOrder.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlaybackOrder.SEQUENTIAL.name()));
        }

        return null;
    }

    /**
     * @return True if the cache service is bound and the cached file exists.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /**
     * Each call starts a new task. The field keeps only the newest one, which onStop cancels.
     */
    private void startCacheStateTask() {
        cacheStateTask = new CacheStateTask();
        cacheStateTask.activity = this;
        cacheStateTask.execute();
    }

    /**
     * Brings the cache states of the playlist items in line with the player and the cached files.
     */
    final class CacheStateTask extends AsyncTask {
        Audioplayer_1588858955_4d01141c0c activity;

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a Boolean, so the cast and unboxing hold.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                // Both preferences are read once per run, not once per item.
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean downloadAllowed = CachePrefs.isDownloadAllowed();
                if (activity.audioService != null) {
                    // A player on another playlist supplies a placeholder from AudioItem.empty()
                    // as the current item.
                    boolean isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A track marked cached, but whose file is gone or whose caching
                                // is disabled, is marked incomplete. A track in DOWNLOADED state
                                // is marked complete when its file exists, and otherwise reset to
                                // NONE.
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued tracks start downloading when downloads are allowed and
                                // the item is cacheable and not live. A PLAYING or STREAMING state
                                // on any track other than the player's current one becomes
                                // STOPPED.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The player's current track gets PLAYING, STREAMING or PAUSED from
                            // the live player. When it is neither playing nor paused, the track is
                            // skipped and keeps its state.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a player, only the rules that check files on disk apply; play states
                    // are left unchanged.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setComplete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                // This branch runs when the cache service is not bound; changed stays false, so no
                // redraw follows.
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return changed;
        }

        /**
         * Nothing to undo on cancel, and onPostExecute does not run for a cancelled task.
         */
        @Override
        protected final void onCancelled() {
        }
    }
}
