/*
 * Shows a playlist of audio tracks, drives a bound playback service and a bound cache service, and
 * mirrors their state in the on-screen controls. The playlist is built directly from resource
 * arrays or, when it can be expanded, comes from a playlist manager service that answers through
 * local broadcasts and a shared current-playlist slot. onStart binds both services and registers
 * four broadcast receivers, and onStop undoes all of it. The service connection callbacks and
 * receivers fill the shared fields playlist, audioService and audioCacheService, which the click,
 * menu and dialog handlers then read, so every handler checks them for null. Context-menu actions
 * set ringtones after a settings check and a storage-permission check, manage cached downloads,
 * share a track or show track info through managed dialogs 2 and 3.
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
 * The adapter calls back into this activity through the two listener interfaces: row taps arrive
 * in onPlaylistItemClick and long presses in onCreateTrackContextMenu, while the transport buttons
 * use the View.OnClickListener implementation.
 */
public class Audioplayer_1600788911_776b8675ee extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once, and the share actions
     * use it to look up the app name for the fallback share text.
     */
    int themeId = -1;
    /**
     * pendingRequestCode and pendingItemId carry the chosen sound type (1 ringtone, 2
     * notification, 3 alarm) and the row position across the settings screen, the permission
     * dialog and the permission result; -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingItemId = -1;
    private Playlist playlist;
    /**
     * Overwritten from PodcastPreferences on every onStart, so the STREAM default only applies
     * before the first start.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    private Toast toast = null;
    /**
     * Set as soon as bindService is called and before onServiceConnected sets serviceBound, so a
     * second onStart or playTrackAt does not bind twice; onStop clears both flags when it unbinds.
     */
    private boolean serviceBindRequested = false;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so one reachability checker is shared by every instance of this activity.
     */
    private static boolean enabled = true;
    private static AndromoActivity.ReachabilityChecker parentChecker = new AndromoActivity.ReachabilityChecker();
    /**
     * True while the track-info dialog (2) is open. It is saved in the bundle, and onCreate uses
     * it to request a playlist load with a zero maximum age.
     */
    boolean showingTrackInfo;
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private int toolbarSwatchColor;
    private View trackInfoView;
    /**
     * The trackInfo fields hold the text of the track-info dialog; showTrackInfo writes them,
     * onPrepareDialog(2) reads them, and onSaveInstanceState/onCreate carry them across
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info lookup is running. It is non-null between the context-menu choice and
     * showTrackInfo; when it is saved, onCreate treats the restored screen as restarting a lookup.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running lookup task, kept so that cancelling the progress dialog or onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by hasNewStatus against a live stream's URI; a match skips the metadata lookup.
     * volatile makes a write from a lookup thread visible to the UI thread.
     */
    volatile String lastBadPage;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand; only
     * then are load, expand, save and the refresh action used.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; saved in the bundle so a
     * recreated screen keeps the same menu.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the options menu exists; onCreateOptionsMenu starts
     * the spinner once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Reset to false in onCreate; when true, refreshPlaylistAdapter and onServiceConnected play
     * track 0 and then clear it.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance, which runs during a configuration-change
     * teardown, until the next onPause.
     */
    private boolean retainedInstance;

    /**
     * Delegates to the shared static checker, passing this activity and the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this,
                "material");
    }

    /**
     * The parent class names come from a string-array resource, not from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1600788911_776b8675ee_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Evaluates to "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds the controls, restores saved fields and then either builds the playlist or asks the
     * manager service for it. Service binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers every receiver through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1600788911_776b8675ee_activity_title);

        // The controls are inflated from a stub. NO_ID keeps the id declared in the inflated
        // layout instead of replacing it, so later lookups such as the one in onToolbarSwatchReady
        // reach the inflated views.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            View musicControlsView = musicControls.inflate();
            if (musicControlsView == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // The null checks let a button already found by updatePlayPauseButtons be reused;
        // otherwise each control is looked up and wired to onClick only if the layout has it.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        // The recycler is not null-checked, so the layout must contain R.id.recycler; many later
        // methods call playlistView.getAdapter() directly.
        playlistView = (RecyclerView)findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        // Only resolved once per instance; -1 marks it as unresolved.
        if (themeId == -1)
            themeId = ThemeHelper.getThemeId(this);

        boolean needRestarting = false;

        // Restores the state written by onSaveInstanceState; the keys here must match the ones
        // written there exactly.
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadPage = savedInstanceState.getString("LastBad7Html");

            // A saved lookup item means dialog 3 was open. The managed dialog is shown again after
            // recreation, which runs onPrepareDialog(3) and restarts the lookup, so needRestarting
            // also makes the playlist load use a zero maximum age.
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null)
                needRestarting = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // setTrackTitle puts the restored title back on screen and keeps statusText equal to
            // it.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        }

        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            // -1 means no track was requested. refreshPlaylistAdapter or onServiceConnected
            // consume the index once both a playlist and the service exist. A recreated screen
            // leaves it unread, so a turn does not restart the track.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Nothing auto-plays from a previous instance; only the intent's AutoPlayTrack index, read
        // above, can start playback.
        autoPlayPending = false;
        // The manager service is idle, so this screen decides how to get its playlist now;
        // otherwise a load or expand is already running and its broadcast will deliver the
        // playlist.
        if (! Audioplayer_1600788911_776b8675ee_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1600788911_776b8675ee_track_types, R.array.Audioplayer_1600788911_776b8675ee_track_files);
            if (playlistExpandable) {

                needRefreshAction = true;

                // On a fresh start the saved file may be up to 86400000 ms (24 hours) old; when a
                // track-info lookup is restarting or the info dialog is open, 0 is passed instead.
                // The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
                // PlaylistManagerReceiver.
                startPlaylistLoad(! needRestarting && ! showingTrackInfo ? 86400000L : 0L);

            } else {

                // The playlist is built synchronously from the four resource arrays, under the
                // same id that the expand path uses, with shuffle and repeat taken from the saved
                // preferences.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Audioplayer_1600788911_776b8675ee/playlist_10";

                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder
                        .addTracks(this, R.array.Audioplayer_1600788911_776b8675ee_track_files, R.array.Audioplayer_1600788911_776b8675ee_track_titles, R.array.Audioplayer_1600788911_776b8675ee_track_descriptions, R.array.Audioplayer_1600788911_776b8675ee_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.playbackOrder = resolvePlaylistMode();
                resourceBuilder.repeatMode = resolveRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();

                // Shows the playlist; its auto-play step only runs if audioService is already set,
                // which on a first onCreate it is not, so onServiceConnected handles the requested
                // track.
                refreshPlaylistAdapter();

            }
        } else {
            // While the manager is busy, a fresh start recomputes expandability, whereas a
            // recreated screen keeps the restored flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1600788911_776b8675ee_track_types, R.array.Audioplayer_1600788911_776b8675ee_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The menu does not exist yet, so this only sets startProgressWhenReady and
            // onCreateOptionsMenu shows the spinner.
            if (Audioplayer_1600788911_776b8675ee_PlaylistManager.isExpanding(this))
                startRefreshSpinner();
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout campaignAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, campaignAdLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to derive the colors from the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * Colors the controls in two tones. With -1, primaryColor becomes the toolbar theme's primary
     * text color when that theme attribute resolves, and otherwise keeps its current value; any
     * other argument is used as is. secondaryColor starts equal to primaryColor and is replaced by
     * the theme's secondary text color when it resolves. The shuffle and repeat indicators get the
     * secondary tone until updateShuffleIcon or updateRepeatIcon recolors them for their mode.
     */
    private void applyToolbarColors(int toolbarColor) {

        if (toolbarColor == -1) {
            int accentThemeResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
            if (accentThemeResId != 0) {
                Context accentContext = ThemeUtils.createThemedContext(this, accentThemeResId);
                primaryColor = ThemeUtils.getPrimaryTextColor(accentContext);
            }
        }
        else {
            primaryColor = toolbarColor;
        }

        secondaryColor = primaryColor;
        int accentThemeResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
        if (accentThemeResId != 0) {
            Context accentContext = ThemeUtils.createThemedContext(this, accentThemeResId);
            secondaryColor = ThemeUtils.getSecondaryTextColor(accentContext, primaryColor);
        }

        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(primaryColor);

        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null)
            currentTime.setTextColor(primaryColor);

        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null)
            totalTime.setTextColor(primaryColor);
    }

    /**
     * -1 means no swatch color was found; the control strip then keeps its background and only the
     * text and icon colors are reapplied from toolbarColor.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarColor) {

        if (swatchColor != -1) {
            toolbarSwatchColor = swatchColor;

            LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsLayout != null)
                musicControlsLayout.setBackgroundColor(toolbarSwatchColor);
        }

        applyToolbarColors(toolbarColor);

    }

    @Override
    protected boolean isToolbarEnabled() {return true;}

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds to both services and registers the receivers; onStop undoes every step. The guards
     * keep a second onStart from binding or registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Reloaded on each start, so a preference changed elsewhere takes effect when the screen
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding uses the START action with player type 0; audioService is only set later in
        // onServiceConnected.
        if (!serviceBound && ! serviceBindRequested) {
            serviceBindRequested = true;
            Intent playIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound)
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only when its field is null; onStop unregisters it and sets
        // the field back to null, so every start registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.broadcast.DELETED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // Runs with whatever audioService reference remains from an earlier binding, since onStop
        // does not clear it; onServiceConnected calls it again once the new binding is up.
        refreshSeekBarState();

    }

    /**
     * Only for an expandable playlist: an EXPANDED status restarts the expansion, and a SAVED
     * status reloads the file with the 24-hour limit. Any other status leaves the current playlist
     * as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {

            AdManager.refresh();

            PlaylistManagerStatus playlistManagerStatus = Audioplayer_1600788911_776b8675ee_PlaylistManager.readStatus(this);

            if (playlistManagerStatus == PlaylistManagerStatus.EXPANDED) {

                startPlaylistExpand();

            } else if (playlistManagerStatus == PlaylistManagerStatus.SAVED) {

                startPlaylistLoad(86400000L);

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

    /**
     * The list position is stored here so that refreshPlaylistAdapter can scroll back to it,
     * including after a recreation.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        retainedInstance = false;

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout campaignAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, campaignAdLayout);
    }

    /**
     * Saves an expandable playlist, cancels the cache sync and releases both services and all four
     * receivers.
     */
    @Override
    public void onStop() {
        super.onStop();

        // A save is skipped while the manager is already saving or expanding, to avoid a second
        // request on top of the running one.
        if (playlistExpandable && !Audioplayer_1600788911_776b8675ee_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Also unbinds when only a bind request is outstanding, because bindService was called;
        // this leaves the binding state consistent for the next onStart.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so setTrackTitle and refreshSeekBarState look them up again;
        // with seekBar null, progressUpdater stops reposting.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {

        // Cancels an unfinished lookup so its result is not delivered to a destroyed screen;
        // audioService is dropped with it.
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
        retainedInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Each key written here is read back in onCreate under the same name.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (gettingTrackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        savedInstanceState.putString("LastBad7Html", lastBadPage);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is captured only while the info dialog is showing, because only then
        // is the dialog view attached and scrolled.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Installs an empty playlist with the fixed id and the current modes as the manager's current
     * playlist, then asks the manager to fill it from the four resource arrays and save it to the
     * JSON file afterwards. The result arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and the
     * spinner runs until then.
     */
    private void startPlaylistExpand() {

        Intent intent = new Intent(
                "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1600788911_776b8675ee_PlaylistManager.class
        );

        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Audioplayer_1600788911_776b8675ee/playlist_10";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.playbackOrder = resolvePlaylistMode();
        playlistBuilder.repeatMode = resolveRepeatMode();
        playlistBuilder.ownerClassName = getClass().getName();

        Playlist workingPlaylist = playlistBuilder.build();

        // Must happen before startService so the manager finds the working playlist in its shared
        // slot when it handles the intent.
        Audioplayer_1600788911_776b8675ee_PlaylistManager.setCurrentPlaylist(workingPlaylist);

        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1600788911_776b8675ee_track_files);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1600788911_776b8675ee_track_titles);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1600788911_776b8675ee_track_descriptions);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1600788911_776b8675ee_track_types);
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1600788911_776b8675ee_playlist.json");
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the saved
     * scroll position and runs any pending auto-play once both the playlist and the service exist.
     */
    private void refreshPlaylistAdapter() {
        if (playlistView == null)
            return;
        if (playlistView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1600788911_776b8675ee);

            playlistView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        // Auto-play only takes over a stopped service or a service paused on another playlist. For
        // example, with AutoPlayTrack 3 and the service paused on this same playlist, nothing
        // starts and the index is still reset to -1.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && ! isPlayingThisPlaylist)
                ) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            }
            else if (autoPlayPending) {
                boolean isPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && ! isPlayingThisPlaylist)
                ) {
                    playTrackAt(0);
                }
            }
            // Cleared whenever the playlist and service both exist, whether or not a track was
            // started.
            autoPlayPending = false;
        }
    }

    /**
     * A negative position, such as RecyclerView.NO_POSITION, is ignored.
     */
    @Override
    public final void onPlaylistItemClick(int position) {
        if (position < 0)
            return;

        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Points the playlist at the chosen row, hands it to the service and starts playback with a
     * play action carrying the index. The item is read from the adapter, so nothing plays until
     * refreshPlaylistAdapter has installed one.
     */
    private void playTrackAt(int position) {

        if (playlist != null)
            playlist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();

        AudioItem item = null;
        if (adapter != null)
            item = (AudioItem)adapter.getItem(position);

        if (item != null && audioService != null) {

            // The service gets this screen's playlist object, its error count is reset and
            // auto-resume is turned off before the play intent is sent.
            audioService.setPlaylist(playlist);

            audioService.errorCount = 0;

            audioService.setAutoResume(false);

            Intent startIntent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass()
            );
            startIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", position);

            startService(startIntent);

            // Forces setTrackTitle to look up the title view again on the next update.
            trackTitleView = null;

            // Without a binding the same intent is used to bind, so onServiceConnected refreshes
            // the controls; with a binding the seek bar is refreshed now.
            if (! serviceBound) {

                serviceBindRequested = true;

                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

            } else {

                refreshSeekBarState();
            }

        }

    }

    /**
     * The preference keys under which applyPlaylistMode and applyRepeatMode store the enum names.
     */
    private static String PLAYLIST_MODE = "PLAYLIST_MODE";

    private static String REPEAT_MODE = "REPEAT_MODE";

    /**
     * A named preferences file shared by name with any other component that opens it, unlike
     * getPreferences, which the list position uses and which belongs to this activity alone.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the playlist, updates the icon and stores the enum name;
     * commit writes synchronously so resolveRepeatMode sees the new value at once. An empty or
     * null message shows no toast.
     */
    private void applyRepeatMode(Playlist.RepeatMode repeatMode, String message) {

        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);

    }

    /**
     * Each SHUFFLE applied reshuffles this screen's playlist. The service's playlist is reshuffled
     * only when its order differs from this one's, so a service playing the same playlist object
     * is not shuffled twice; with no local playlist it is always reshuffled.
     */
    private void applyPlaylistMode(Playlist.PlaybackOrder playbackOrder, String message)
    {

        if (playlist != null) {

            playlist.playbackOrder = playbackOrder;

            if (playbackOrder == Playlist.PlaybackOrder.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.playbackOrder = playbackOrder;
            if (playbackOrder == Playlist.PlaybackOrder.SHUFFLE) {
                boolean needShuffle = playlist != null ? ! servicePlaylist.hasSameShuffleOrder(playlist) : true;
                if (needShuffle)
                    servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(playbackOrder);

        SharedPreferences preferences = getAppPreferences();

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putString(PLAYLIST_MODE, playbackOrder.name());

                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * loadSavedRepeatMode falls back to OFF inside getString, so it returns null only when the
     * preferences object is null; only then are the playlist, the service and finally OFF
     * consulted.
     */
    private Playlist.RepeatMode resolveRepeatMode() {

        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();

        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }

        return repeatMode;
    }

    /**
     * As with repeat mode, the saved value or SEQUENTIAL wins whenever preferences exist; the
     * playlist and service fallbacks apply only without preferences.
     */
    private Playlist.PlaybackOrder resolvePlaylistMode() {

        Playlist.PlaybackOrder playbackOrder = loadSavedPlaylistMode();
        if (playbackOrder == null) {
            if (playlist != null)
                playbackOrder = playlist.playbackOrder;
            else if (audioService != null)
                playbackOrder = audioService.getPlaybackOrder();
            else
                playbackOrder = Playlist.PlaybackOrder.SEQUENTIAL;
        }
        return playbackOrder;
    }

    /**
     * The stored string must be an enum constant name, as written by applyRepeatMode through
     * name(), for valueOf to succeed.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences preferences = getAppPreferences();

        Playlist.RepeatMode repeatMode = null;
        if (preferences != null)
            repeatMode = Playlist.RepeatMode.valueOf(preferences.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));

        return repeatMode;
    }

    private Playlist.PlaybackOrder loadSavedPlaylistMode() {
        SharedPreferences preferences = getAppPreferences();

        Playlist.PlaybackOrder playbackOrder = null;

        if (preferences != null) {
            playbackOrder = Playlist.PlaybackOrder.valueOf(
                    preferences.getString(
                            PLAYLIST_MODE,
                            Playlist.PlaybackOrder.SEQUENTIAL.name()
                    )
            );
        }

        return playbackOrder;
    }

    /**
     * Reads the row saved by saveListPosition, defaulting to row 0.
     */
    private void restoreListPosition() {

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }

    }

    /**
     * Stores the first fully visible row; NO_POSITION, returned for an empty list or when no row
     * fits entirely on screen, becomes 0. The playlist's player state and current index are stored
     * with it when a playlist exists.
     */
    private void saveListPosition() {

        int listIndex = 0;

        if (layoutManager != null) {

            listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {

                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {

                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }

        }
    }

    /**
     * The share item is always shown in the toolbar with the share icon. The refresh item is kept
     * only for an expandable playlist, and a spinner requested earlier starts now that the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {

            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {

                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
                startRefreshSpinner();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens; repeat falls back to the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenuItem != null) {

            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem shuffleItem = subMenu.findItem(
                        resolvePlaylistMode() == Playlist.PlaybackOrder.SEQUENTIAL ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on
                );
                if (shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) {

            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                int itemId = R.id.repeat_mode_off;

                Playlist.RepeatMode repeatMode = resolveRepeatMode();

                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                }

                MenuItem repeatItem = subMenu.findItem(itemId);
                if (repeatItem != null)
                    repeatItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items left unhandled, including both shuffle entries and the repeat entries when there is no
     * playlist, are passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(
                            Playlist.RepeatMode.OFF,
                            null
                    );
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            null
                    );
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            null
                    );
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                applyPlaylistMode(
                        Playlist.PlaybackOrder.SEQUENTIAL,
                        null
                );
                break;

            case R.id.shuffle_mode_on:
                applyPlaylistMode(
                        Playlist.PlaybackOrder.SHUFFLE,
                        null
                );
                break;

            // The list position is saved first because the expanded playlist replaces the
            // adapter's contents and refreshPlaylistAdapter scrolls back to the saved row.
            case R.id.refresh:
                saveListPosition();
                startPlaylistExpand();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(stopIntent);
                }
                handled = true;
                break;

            // Share text comes from the service when it is prepared: the now-playing text unless
            // it is empty or the no-track string, plus the URI of a remote item. Otherwise it
            // comes from the playlist's current item. For example, a prepared service with text
            // "Song" on a remote item gives the listening_to text for "Song" followed by a space
            // and the URI; if everything is empty, the app name is used.
            case R.id.share:
                String shareText = "";

                if (audioService != null && audioService.isPrepared()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null
                            && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))
                            ) {
                        shareText = getString(R.string.listening_to, nowPlayingText);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {

                        if (shareText.length() > 0)
                            shareText += " ";
                        shareText += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = formatNowPlaying(playlist.getCurrentItem());
                }

                if (shareText.length() == 0)
                    shareText = getString(R.string.listening_to,
                            ThemeHelper.getAppName(this, themeId));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);

                handled = true;
                break;

        }

        return handled ? handled : super.onOptionsItemSelected(item);
    }

    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The row position becomes the menu item id so onContextItemSelected can recover it, and the
     * group id selects the action; track info is offered only when the row has an item.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {

        if (playlist == null || ! playlist.isValidIndex(position))
            return;

        AudioItem item = playlist.getItem(position);

        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, Menu.NONE,
                    R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Setting a ringtone is offered only on a device whose telephony service reports a phone
        // type.
        if (ringtoneEnabled && hasPhoneService())
            menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);

        if (notificationSoundEnabled)
            menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);

        if (alarmSoundEnabled)
            menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

        if (shareEnabled)
            menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);

    }

    /**
     * The position comes from getItemId and the action from getGroupId; an item id of -1 and
     * unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = item.getItemId();

        if (position == -1)
            return super.onContextItemSelected(item);

        boolean playlistModified = false;
        boolean processed = true;

        switch (item.getGroupId()) {
            // Group 16 pauses only when the row is the current track of the playlist the service
            // is playing, with the error count and auto-resume reset first; any other row does
            // nothing. Group 17 does the same with the stop action.
            case 16:
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass()
                        );
                        startService(pauseIntent);
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass()
                        );
                        startService(stopIntent);
                    }
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        // Rewinds the playing track.
                        audioService.seekTo(0);
                        playlistModified = true;
                    }
                    else if (audioCacheService != null) {
                        // A track that is not playing has no position to reset; its row is
                        // redrawn.
                        playlistModified = true;
                    }

                    // Row contents change for both outcomes above, so every row is redrawn.
                    if (playlistModified) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Remembers the item and opens the progress dialog; onPrepareDialog(3) starts the
            // actual lookup.
            case 6:

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        gettingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            // Group 11 downloads a cacheable, non-live track and plays it once the download
            // finishes. The play intent is wrapped in a PendingIntent for the cache service to
            // fire later; it carries the track index, player type 0, the playlist id, the
            // manager's action prefix, the title, and a second PendingIntent that reloads the
            // saved playlist file.
            case 11:

                if (playlist != null) {

                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null && audioItem.isCacheable() && ! audioItem.type.isLiveStream()) {

                        String uri = audioItem.uri;

                        int notificationId = NotificationIds.next();

                        Playlist trackPlaylist = playlist;

                        String trackTitle = audioItem.title;

                        Intent autoplayIntent = new Intent(
                                "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class
                        );

                        autoplayIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX", position);
                        autoplayIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);

                        if (trackPlaylist != null) {
                            autoplayIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_ID", trackPlaylist.id);
                        }

                        autoplayIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1600788911_776b8675ee_PlaylistManager.getActionPrefix());

                        if (trackTitle != null && ! trackTitle.isEmpty())
                            autoplayIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TITLE", trackTitle);

                        Intent playlistLoadIntent = Audioplayer_1600788911_776b8675ee_PlaylistManager.createLoadIntent(this, "Audioplayer_1600788911_776b8675ee_playlist.json");

                        // Each PendingIntent gets its own request code from
                        // NotificationIds.next(), because PendingIntents that differ only in
                        // extras would otherwise match an existing one.
                        autoplayIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this,
                                        NotificationIds.next(),
                                        playlistLoadIntent,
                                        0));

                        PendingIntent autoplayPendingIntent = PendingIntent.getService(
                                this,
                                notificationId,
                                autoplayIntent,
                                0
                        );

                        if (autoplayPendingIntent != null) {

                            // A bound cache service is called directly; otherwise the download is
                            // requested with a DOWNLOAD intent carrying the URI, the autoplay flag
                            // and the PendingIntent.
                            if (audioCacheService != null)
                                audioCacheService.startDownload(uri, false, true, autoplayPendingIntent);

                            else {

                                Intent downloadIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", uri);
                                downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY_INTENT", autoplayPendingIntent);

                                startService(downloadIntent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Group 12 downloads a cacheable, non-live track without autoplay, through the bound
            // service or a DOWNLOAD intent.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && ! audioItem.type.isLiveStream()) {

                        if (audioCacheService != null)
                            audioCacheService.download(audioItem.uri);

                        else {

                            Intent downloadIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.AUTOPLAY", false);

                            startService(downloadIntent);
                        }
                    }
                }
                break;

            // Group 13 cancels a download and, unlike the other cache actions, has no intent
            // fallback, so it only acts while the cache service is bound.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Group 19 deletes the cached copy through the bound service or a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {

                        if (audioCacheService != null)
                            audioCacheService.deleteCached(audioItem.uri);
                        else {
                            Intent deleteIntent = new Intent("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.FROM_URI", audioItem.uri);

                            startService(deleteIntent);
                        }
                    }
                }
                break;

            // Groups 1 to 3 set the track as ringtone, notification sound or alarm sound. The
            // write-settings check comes first, then the storage permission, then
            // SetRingtoneService; the group number travels along as the pending request code.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings())
                        ensureStoragePermissionThen(1, position);
                    else
                        ensureWriteSettingsThen(1, position);
                }
                break;

            case 2:
                if (notificationSoundEnabled) {
                    if (canWriteSettings())
                        ensureStoragePermissionThen(2, position);
                    else
                        ensureWriteSettingsThen(2, position);
                }
                break;

            case 3:
                if (alarmSoundEnabled) {
                    if (canWriteSettings())
                        ensureStoragePermissionThen(3, position);
                    else
                        ensureWriteSettingsThen(3, position);
                }
                break;

            // Groups 14 and 15 both play the chosen row.
            case 14:
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 15:
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Group 4 shares the row's formatted text, falling back to the app name, and shows an
            // error toast when there is no playlist or no item.
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem clickedItem = playlist.getItem(position);
                        if (clickedItem != null) {
                            String shareItemText = formatNowPlaying(clickedItem);
                            if (shareItemText.length() == 0)
                                shareItemText = getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, themeId));

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareItemText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            default:
                processed = false;
                break;
        }

        return processed ? processed : super.onContextItemSelected(item);

    }

    /**
     * Records the pending type and position, then either starts the ringtone service at once, asks
     * for storage permission, or first shows a rationale dialog. The type (1, 2 or 3) doubles as
     * the permission request code, which onRequestPermissionsResult switches on.
     */
    private void ensureStoragePermissionThen(int type, int position) {

        pendingRequestCode = type;
        pendingItemId = position;

        int permissionResult = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The rationale path requests the permission only after OK; cancel, dismissal or
                // any other button clears the pending values so a later result cannot act on them.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        ActivityCompat.requestPermissions(Audioplayer_1600788911_776b8675ee.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingItemId = -1;
                                        break;

                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemId = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemId = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }

        } else {

            // With permission already granted, 1 maps to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and
            // 3 to TYPE_ALARM, and the pending values are cleared.
            switch (type) {
                case 1:
                    startSetRingtoneService(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    startSetRingtoneService(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    startSetRingtoneService(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingItemId = -1;
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument;
     * cancelling by back or outside touch goes to the cancel listener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener);

        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Request codes 1 to 3 match the sound types and use the position stored in pendingItemId. An
     * empty grant array, as from an interrupted request, counts as a denial. The pending values
     * are cleared on every path, including codes handed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startSetRingtoneService(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startSetRingtoneService(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startSetRingtoneService(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingItemId = -1;
    }

    /**
     * Asks whether to open the system screen that lets this package modify system settings; the
     * answer comes back through onActivityResult with ACTIVITY_REQUEST_SET_WRITE_SETTINGS, with
     * the pending type and position still set.
     */
    private void ensureWriteSettingsThen(int type, int position) {

        pendingRequestCode = type;
        pendingItemId = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3"));
                                startActivityForResult(settingsIntent, ACTIVITY_REQUEST_SET_WRITE_SETTINGS);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingItemId = -1;
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                    }
                });
    }

    /**
     * Before API 23 there is no separate write-settings grant, so the answer is true.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        } else
            canWriteSettings = true;
        return canWriteSettings;
    }

    /**
     * Called when a lookup finishes, possibly off the main thread, so the task references are
     * cleared at once and the UI work is posted to handler. Comparing with TrackMetadata.empty()
     * is by reference, so only that exact object counts as having no metadata. A song title from
     * the stream is appended after two line separators, for example the item title, a blank line
     * and then the song title.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata) {

        trackInfoTask = null;
        gettingTrackInfoItem = null;

        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(3);

                    if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
                        String nl = System.getProperty("line.separator");
                        if (trackMetadata.getSongTitle().length() > 0)
                            trackInfoTitle = audioItem.title + nl + nl + trackMetadata.getSongTitle();
                        else
                            trackInfoTitle = audioItem.title;
                        // Builds the stream status block one line per value: online or offline
                        // from status, then current and unique listeners, peak, maximum and
                        // bitrate.
                        trackInfoShoutcast = getString(
                                trackMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners, trackMetadata.currentListeners,
                                        trackMetadata.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, trackMetadata.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, trackMetadata.bitrate);

                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always cleared here, so only the title, stream
                    // status and description sections can appear in dialog 2 after a lookup.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    // The fields must be set before showDialog(2), because onPrepareDialog(2)
                    // reads them.
                    showDialog(2);
                    hasNewStatus(audioItem.uri);
                }
            });
    }

    /**
     * True for a non-null string that differs from lastBadPage. A null argument counts as
     * not new.
     */
    private boolean hasNewStatus(String url) {

        return url != null && ! url.equals(lastBadPage);
    }

    // The steps of showTrackInfo that the track-info helper classes run on this activity.
    void clearTrackInfoState() {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
    }

    void refreshTrackInfoViews() {
        // onPrepareDialog(2) fills the views; the new track's info starts at the top.
        trackInfoScrollY = 0;
    }

    void updateTrackInfoState() {
        // Nothing more to record: the fields and showingTrackInfo are all that dialog 2 and
        // onSaveInstanceState read.
    }

    /**
     * Dialog 2 inflates its view once and keeps it in trackInfoView for onPrepareDialog and
     * onSaveInstanceState; OK and cancel both clear showingTrackInfo. Dialog 3 is an indeterminate
     * progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog d = null;
        switch (id) {
            case 2:

                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                d = builder.create();
                break;

            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                d = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                // Cancelling the progress dialog stops a running lookup and removes the dialog, so
                // the next showDialog(3) builds a new one and starts a new lookup.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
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
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    /**
     * Runs before each showing of a managed dialog, so the track-info views are refilled from the
     * fields every time.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {

            // Each optional section (artist, album, year, stream status, description) shows its
            // heading, divider line and text only when its field is non-empty. For example, an
            // empty artist field sets all three artist views to GONE. A missing title shows the
            // no-title string.
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            titleText.setText(trackInfoTitle);
                        else
                            titleText.setText(getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after layout, when the description's
                            // height is known; trackInfoScrollY is 0 for a new track and the saved
                            // value after recreation.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                // The lookup starts here, so each showDialog(3) begins one. The result arrives
                // through showTrackInfo or the callback classes.
                if (gettingTrackInfoItem != null) {
                    final AudioItem audioItem = gettingTrackInfoItem;

                    if (audioItem.type.isLiveStream()) {
                        // A live stream whose URI equals lastBadPage skips the lookup and
                        // shows the dialog without stream metadata.
                        if (hasNewStatus(audioItem.uri)) {

                            gettingTrackInfoItem = audioItem;
                            PlaylistLoadListener playlistLoadListener = new PlaylistLoadListener(this, audioItem);
                            MetadataLookupTask task = new MetadataLookupTask(playlistLoadListener);
                            trackInfoTask = task;

                            task.execute(audioItem.uri);
                        } else {

                            showTrackInfo(audioItem, TrackMetadata.empty());
                        }
                    } else {
                        // Non-live items get track info through a callback: an asset is read from
                        // the APK, anything else by URI.
                        gettingTrackInfoItem = audioItem;
                        TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, audioItem);

                        if (audioItem.isAsset()) {
                            AssetLoadTask task = new AssetLoadTask(trackInfoCallback);
                            trackInfoTask = task;
                            try {
                                String uri = audioItem.uri;
                                // A non-empty playlist folder is prefixed to the asset path; for
                                // example, folder "music" and URI "a.mp3" open "music/a.mp3".
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && ! "".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                task.execute(getAssets().openFd(uri));
                            } catch (IOException e) {
                                e.printStackTrace();

                                trackInfoTask = null;
                                gettingTrackInfoItem = null;

                                if (handler != null) {
                                    handler.post(new TrackInfoRunnable(this, audioItem));
                                }
                            }
                        } else {
                            StreamLookupTask task = new StreamLookupTask(trackInfoCallback);
                            trackInfoTask = task;
                            task.execute(audioItem.uri);
                        }
                    }

                } else {
                    // With no item to look up, TrackInfoErrorRunnable is posted instead.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable(this));
                    }
                }

                break;
        }
    }

    /**
     * Handles the return from the write-settings screen: if writing is now allowed and a request
     * is pending, the storage-permission step continues with the same type and position; otherwise
     * the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTIVITY_REQUEST_SET_WRITE_SETTINGS) {

            if (canWriteSettings()) {

                if (pendingRequestCode != -1 && pendingItemId != -1)
                    ensureStoragePermissionThen(pendingRequestCode, pendingItemId);

            } else {
                pendingRequestCode = -1;
                pendingItemId = -1;
            }

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A null TelephonyManager counts as having a phone; only an explicit PHONE_TYPE_NONE is
     * treated as no phone.
     */
    private boolean hasPhoneService() {

        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the track is not a live stream and, for the ringtone type only, that the device has a phone,
     * showing a toast for the first failed check. Otherwise it passes the item, the playlist
     * folder and the type to SetRingtoneService.
     */
    private void startSetRingtoneService(int position, int ringtoneType) {

        if (isExternalStorageMounted()) {

            if (playlist != null) {

                AudioItem clickedItem = null;
                if (playlist.isValidIndex(position))
                    clickedItem = playlist.getItem(position);

                if (clickedItem != null) {
                    if (clickedItem.type.isLiveStream()) {

                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if ((! hasPhoneService()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {

                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {

                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_ITEM", clickedItem);
                        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used in this class are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String label = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return label;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, year)" from whichever parts are non-empty, then appends the
     * URI for a remote item. For example, title "Song", artist "A" and year "1999" give "Song (A,
     * 1999)"; with only an album "B" it gives "Song (B)". An item without a title uses its URI, or
     * an empty string, and the result is always wrapped in the listening_to string.
     */
    private String formatNowPlaying(AudioItem clickedItem) {
        String nowPlaying = "";
        if (clickedItem != null) {
            nowPlaying = clickedItem.title;
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = clickedItem.artist;
                String album = clickedItem.album;
                String year = clickedItem.year;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying = nowPlaying + " (";
                    if (hasArtist) {
                        nowPlaying = nowPlaying + artist;
                        if (hasAlbum) {
                            nowPlaying = nowPlaying + ", " + album;

                        }

                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;

                        }

                    } else if (hasAlbum) {
                        nowPlaying = nowPlaying + album;
                        if (hasYear)
                            nowPlaying = nowPlaying + ", " + year;

                    } else if (hasYear) {
                        nowPlaying = nowPlaying + year;
                    }
                    nowPlaying = nowPlaying + ")";
                }

                if (clickedItem.isRemote()) {

                    if (nowPlaying.length() > 0)
                        nowPlaying += " ";
                    nowPlaying += clickedItem.uri;
                }

            } else {
                nowPlaying = clickedItem.uri;
                if (nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = "";
            }

        }

        return getString(R.string.listening_to,
                nowPlaying);
    }

    /**
     * Play hands the playlist to the service and starts its current index (0 without a playlist)
     * with player type 0; pause and stop send the matching service actions.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {

            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                        Intent startIntent = new Intent(
                                audioService.getPlayAction(),
                                null,
                                this,
                                audioService.getClass()
                        );
                        startIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        startIntent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE", 0);

                        startService(startIntent);

                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass()
                        );
                        startService(pauseIntent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass()
                        );
                        startService(stopIntent);
                    }
                    break;

                // When the service is playing this playlist, previous and next go to the service.
                // Otherwise they only move the playlist's current index and redraw the rows,
                // without starting playback.
                case R.id.prev:

                    if (this.isPlayingThisPlaylist()) {
                        Intent previousIntent = new Intent(
                                audioService.getPreviousAction(),
                                null,
                                this,
                                audioService.getClass()
                        );

                        startService(previousIntent);

                    } else if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.next:

                    if (this.isPlayingThisPlaylist()) {
                        Intent nextIntent = new Intent(
                                audioService.getNextAction(),
                                null,
                                this,
                                audioService.getClass()
                        );

                        startService(nextIntent);

                    } else if (playlist != null) {
                        playlist.next(Playlist.TrackAdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    break;

                // Toggles between SEQUENTIAL and SHUFFLE based on the saved mode and shows a toast
                // with the new state.
                case R.id.indicator_shuffle:

                    Playlist.PlaybackOrder playbackOrder = resolvePlaylistMode();

                    if (playbackOrder == Playlist.PlaybackOrder.SEQUENTIAL)
                        applyPlaylistMode(
                                Playlist.PlaybackOrder.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on)
                        );
                    else
                        applyPlaylistMode(
                                Playlist.PlaybackOrder.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off)
                        );
                    break;

                // Cycles the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
                // toast for each step.
                case R.id.indicator_repeat:

                    Playlist.RepeatMode repeatMode = resolveRepeatMode();

                    switch (repeatMode) {
                        case OFF:
                            applyRepeatMode(
                                    Playlist.RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song)
                            );
                            break;

                        case ONE_TRACK:
                            applyRepeatMode(
                                    Playlist.RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs)
                            );
                            break;

                        case ALL_TRACKS:
                            applyRepeatMode(
                                    Playlist.RepeatMode.OFF,
                                    getString(R.string.repeat_is_off)
                            );
                            break;

                        default:
                    }
                    break;

            }

        }

    }

    /**
     * Expands the refresh item's action view as a spinner; before the menu exists, the request is
     * stored in startProgressWhenReady and replayed by onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {

            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
            startProgressWhenReady = true;
    }

    /**
     * Also clears any deferred request, so a menu built later does not start a spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;

    }

    /**
     * Looks the seek bar up again each time, since onStop clears it. When the service plays this
     * playlist, the bar is enabled and loaded with the duration and position, the title is filled
     * in if none is shown, progressUpdater is started while audio plays, and a seek listener is
     * attached. Otherwise every control is reset to the idle, no-track state.
     */
    private void refreshSeekBarState() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {

            if (audioService != null && this.isPlayingThisPlaylist()) {

                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {

                    seekBar.setMax(audioService.getDuration());

                    // Replaces the title only when no view is cached, no title is set or the
                    // no-track string is showing, so a message set by a broadcast is not
                    // overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    // -1 from the service is shown as 0:00 with progress 0; the duration follows
                    // the same rule.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only touches by the user seek, and only while the service plays this
                        // playlist; otherwise the bar moves and the time label follows without
                        // changing playback.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {

                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                this.setTotalTime("0:00");
                setTrackTitle(this.getString(R.string.no_track));

                resetBlinker();

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private static final int ACTIVITY_REQUEST_SET_WRITE_SETTINGS = 50;

    private int rotation = -1;

    /**
     * -1 means no auto-play track is pending; onCreate sets it from the AutoPlayTrack extra.
     */
    private int autoPlayTrackIndex = -1;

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
     * Receives the playlist manager's answers. PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the
     * manager's current playlist, reapply the saved modes, sync it into the service and refresh
     * the list; PLAYLIST_NOT_LOADED starts an expansion instead.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Decided before the playlist field is replaced: the service also gets the new
                // playlist only if it is bound and either has no playlist or is playing the one
                // this screen showed until now.
                boolean updateService = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && ! audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;

                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.PlaybackOrder playbackOrder = resolvePlaylistMode();

                Playlist loadedPlaylist = Audioplayer_1600788911_776b8675ee_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playbackOrder = playbackOrder;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(resolvePlaylistMode());
                    updateRepeatIcon(resolveRepeatMode());

                    // The loaded playlist, with the reapplied modes, is written back to the file.
                    savePlaylistToFile();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }

                    refreshSeekBarState();

                    // A service paused on this playlist restarts the blinking time display, since
                    // refreshSeekBarState stops the blinker only in its idle branch.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlayerState.Paused) {

                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                }
            }
            else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                startPlaylistExpand();
            }
            else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean updateService = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && ! audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;

                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.PlaybackOrder playbackOrder = resolvePlaylistMode();

                Playlist expandedPlaylist = Audioplayer_1600788911_776b8675ee_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playbackOrder = playbackOrder;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(resolvePlaylistMode());
                    updateRepeatIcon(resolveRepeatMode());

                    // No save follows here; startPlaylistExpand asked the manager to save after
                    // expanding.
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }

                stopRefreshSpinner();
            }
            else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.broadcast.ERROR".equals(action)) {

                // The status string is turned back into the enum by name; only an expansion error
                // stops the spinner.
                String status = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistManagerStatus playlistManagerStatus = PlaylistManagerStatus.valueOf(status);
                    switch (playlistManagerStatus) {
                        case ERROR_SAVING:
                            break;

                        case ERROR_LOADING:
                            break;

                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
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
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks the manager to load the playlist file if it is not older than maxAgeMillisecs;
     * PlaylistManagerReceiver handles the answer.
     */
    private void startPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent(
                "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1600788911_776b8675ee_PlaylistManager.class);

        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1600788911_776b8675ee_playlist.json");
        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The intent carries only the file name; the playlist itself goes through setCurrentPlaylist,
     * which must be called before the service starts.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent(
                "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Audioplayer_1600788911_776b8675ee.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1600788911_776b8675ee_PlaylistManager.class);

        intent.putExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.PlaylistManager.extra.FILENAME", "Audioplayer_1600788911_776b8675ee_playlist.json");

        Audioplayer_1600788911_776b8675ee_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Exactly one of the play and pause buttons is visible; pause shows only while audio plays
     * from this screen's playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * SEQUENTIAL, and any unknown value through default, restores the plain shuffle icon in the
     * secondary tone; SHUFFLE only re-tints the current icon with primaryColor.
     */
    private void updateShuffleIcon(Playlist.PlaybackOrder playbackOrder) {
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (playbackOrder) {
                default:
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }

        }

    }

    /**
     * OFF uses the repeat icon in the secondary tone and ONE_TRACK the repeat-one icon in the
     * primary tone. ALL_TRACKS uses the OFF icon; its second setColorFilter replaces the first, so
     * it ends in primaryColor, which distinguishes it from OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {

        ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {

            switch (repeatMode) {

                default:
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

                    break;

                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                    repeatButton.setColorFilter(ThemeUtils.getColor(this,
                            R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

            }

        }
    }

    /**
     * One Toast is reused, so quick repeated taps replace the text instead of queuing several
     * toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The time views are looked up once and cached; a missing view makes the call a no-op.
     */
    private void setTotalTime(String text) {

        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    private void setCurrentTime(String text) {

        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * statusText is updated even when the title view is missing, so saved state and the no-track
     * comparisons stay in step with the text requested.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Stops the blinker and shows the time again, but only once currentTimeView has been found;
     * before that there is nothing to restore.
     */
    private void resetBlinker() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * False without a bound cache service or with an empty name; otherwise checks for the file in
     * the service's cache directory.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    // Hands the given playlist to the service, keeping the track it is currently on
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (! servicePlaylist.matches(playlist)) {
                    if (! servicePlaylist.isSameAs(newPlaylist))
                        return;

                    // The service's own index is trusted only if it still points at the item the
                    // service is playing. Otherwise the item is looked up in the new playlist,
                    // first as the same item and then by URI. For example, if a track the service
                    // plays moved from row 4 to row 5 after expansion, indexOf returns 5 and the
                    // new playlist is set to it.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || ! AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            trackIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                // The service's player state is copied so the new playlist shows the right state
                // for its current track.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * Connection to the playback service; onServiceConnected reconciles the playlists and runs
     * pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            // The binder exposes the service through serviceRef; the code below allows for the
            // reference being null.
            audioService = (AudioService) ((AudioServiceBinder)binder).serviceRef.get();

            serviceBound = true;

            refreshSeekBarState();

            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlayerState.Paused) {

                if (blinkTimer != null)
                    blinkTimer.start();
            }

            // If the service already holds a non-empty copy of this same playlist, the screen
            // adopts the service's object so index and state match; an empty or absent service
            // playlist is replaced by this one, and a different non-empty playlist is left
            // playing.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {

                    if (playlist.isSameAs(servicePlaylist)) {

                        playlist = servicePlaylist;

                        audioService.errorCount = 0;

                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }

                } else {

                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;

                    audioService.setAutoResume(false);
                }

                // Here the requested track plays without the stopped-or-paused check used in
                // refreshPlaylistAdapter, and both auto-play markers are cleared.
                if (autoPlayTrackIndex >= 0) {

                    playTrackAt(autoPlayTrackIndex);

                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {

                    playTrackAt(0);

                    autoPlayPending = false;
                }
            }

            updateShuffleIcon(resolvePlaylistMode());
            updateRepeatIcon(resolveRepeatMode());
        }

        // Only the flag is cleared; audioService keeps its last reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            serviceBound = false;
        }

    };

    /**
     * Last text passed to setTrackTitle, saved in the bundle and compared against the no-track
     * string to decide whether a title is showing.
     */
    private String statusText;

    /**
     * Ignores every broadcast unless the service is playing this screen's playlist, so another
     * playlist's playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {

                return;
            }

            if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.STATE_CHANGED".equals(action)) {

                String playerStateValue = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.STATE");
                intent.getIntExtra(
                        "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.PLAYER_TYPE",
                        0);

                // The state extra is an enum constant name, converted back with valueOf.
                AudioService.PlayerState playerState = AudioService.PlayerState.valueOf(playerStateValue);

                switch (playerState) {

                    // Preparing already shows the pause button and resets the position, so the
                    // controls react before audio starts.
                    case Preparing:

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlinker();

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setCurrentTime("0:00");
                        break;

                    case Playing:

                        refreshSeekBarState();

                        updatePlayPauseButtons(true);
                        resetBlinker();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;

                    case Stopped:

                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);
                        resetBlinker();

                        // A stopped player clears a real title but leaves the no-track string in
                        // place.
                        if (statusText != null && ! statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");

                        break;

                    default:
                        break;

                }

                // Each state change redraws the rows and restarts the cache sync, which moves the
                // cached tracks' playing, paused and stopped states in line with the service.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                startCacheSync();

            }
            else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while seekBar is null, which it is between onStop
                // and the next refreshSeekBarState.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no-track string. Non-empty text while the service is
                // stopped and a title is showing clears the title instead.
                String text = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped &&
                        (statusText != null && ! statusText.equals(getString(R.string.no_track)))) {
                    text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitle(message);
            }

        }

    }

    /**
     * cacheTask is the single running sync, cancelled by onStop or by the next startCacheSync;
     * cacheServiceBound and audioCacheService are set by cacheServiceConnection.
     */
    private CacheSyncTask cacheTask;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;

    /**
     * On connection the cache service switches to the shared cache file, is asked to load this
     * screen's own cache file, and a sync runs against the current playlist.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            audioCacheService = (AudioCacheService) ((AudioServiceBinder)binder).serviceRef.get();

            cacheServiceBound = true;

            audioCacheService.switchTo("audio_cache.dat");

            audioCacheService.requestLoad("Audioplayer_1600788911_776b8675ee_cache.dat");

            startCacheSync();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the flag and trackFetcher are cleared; the audioCacheService reference remains.
            cacheServiceBound = false;

            trackFetcher = null;
        }

    };

    private TrackFetcher trackFetcher;

    /**
     * Any previous sync is cancelled, so only the newest one reports; owner must be set before
     * execute because doInBackground reads it.
     */
    private void startCacheSync() {
        if (cacheTask != null)
            cacheTask.cancel(true);
        cacheTask = new CacheSyncTask();
        cacheTask.owner = this;
        cacheTask.execute();
    }

    /**
     * Each tick applies blinkVisible and then flips it, so the time label alternates between
     * visible and invisible while paused; resetBlinker stops it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time label, then reposts itself every 1000 ms while the service is
     * playing; it stops once playback stops, the service is gone or seekBar is cleared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Defaults used until applyToolbarColors resolves the theme colors.
     */
    private int primaryColor = 0xdfffffff;

    private int secondaryColor = 0xdfffffff;

    private boolean blinkVisible = false;

    private boolean serviceBound = false;

    /**
     * Created when the activity is constructed on the main thread, so posted runnables run there
     * and can touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Reconciles the cache service's record of each playlist track with the files on disk and the
     * player state, off the main thread. doInBackground returns whether any record changed, and
     * onPostExecute then redraws the rows unless the task was cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        Audioplayer_1600788911_776b8675ee owner;

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object param) {
            Boolean updatedPlaylist = (Boolean)param;
            if (! isCancelled() && updatedPlaylist) {
                if (owner.playlistView != null) {
                    RecyclerView.Adapter adapter = owner.playlistView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        protected final Object doInBackground(Object[] params) {

            int playlistSize;
            boolean updatedPlaylist = false;
            String trackUri;
            CacheItem cacheItem;
            CacheItem.CacheState cacheState;

            if (owner.playlist != null && owner.audioCacheService != null) {

                // Both preferences are read once per run and apply to every track in the loop.
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean downloadAllowed = CachePrefs.isDownloadAllowed();

                if (owner.audioService != null) {
                    boolean isPlayingThisPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    AudioItem currentTrack = isPlayingThisPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    playlistSize = owner.playlist.size();

                    // The cancellation check runs before each track, so a cancelled sync stops
                    // part-way through and its result is discarded.
                    for (int i = 0; i < playlistSize; i++) {

                        if (isCancelled())
                            break;

                        AudioItem audioItem = owner.playlist.getItem(i);
                        if (audioItem != null) {
                            trackUri = audioItem.uri;
                            boolean isCurrentTrack = audioItem.isSameAs(currentTrack);

                            cacheItem = null;
                            if (owner.audioCacheService.isTracked(trackUri)) {
                                cacheItem = owner.audioCacheService.getCacheItem(trackUri);
                                // A record marked cached keeps that mark only while caching is
                                // enabled and its file exists; otherwise it is marked incomplete.
                                // A DOWNLOADED record becomes complete when its file exists and
                                // NONE when it does not, and either change counts as an update.
                                if (cacheItem.cached) {
                                    if (cacheEnabled && owner.cachedFileExists(cacheItem.fileName)) {

                                    }
                                    else {
                                        owner.audioCacheService.setComplete(trackUri, false);
                                        updatedPlaylist = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && owner.cachedFileExists(cacheItem.fileName)) {
                                        owner.audioCacheService.setComplete(trackUri, true);
                                    } else {
                                        owner.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
                                    }
                                    updatedPlaylist = true;
                                }

                                cacheState = cacheItem.state;

                                // A QUEUED track starts downloading only when downloads are
                                // allowed and the track is cacheable and not a live stream.
                                if (downloadAllowed && cacheState == CacheItem.CacheState.QUEUED) {

                                    if (audioItem.isCacheable() && ! audioItem.type.isLiveStream()) {
                                        owner.audioCacheService.download(audioItem.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING || cacheState == CacheItem.CacheState.PAUSED) {

                                    // PLAYING, STREAMING or PAUSED is kept only for the track the
                                    // service currently plays from this list; any other track, and
                                    // a stopped one, becomes STOPPED.
                                    if (! isPlayingThisPlaylist || ! isCurrentTrack || owner.audioService.isStopped()) {

                                        owner.audioCacheService.setState(trackUri, CacheItem.CacheState.STOPPED);
                                        updatedPlaylist = true;
                                    }
                                }
                            }

                            // The current track of this playlist gets STREAMING or PLAYING while
                            // the service plays it and PAUSED while paused; a stopped service
                            // leaves the STOPPED set above.
                            if (isPlayingThisPlaylist && isCurrentTrack) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming())
                                        owner.audioCacheService.setState(trackUri, CacheItem.CacheState.STREAMING);
                                    else
                                        owner.audioCacheService.setState(trackUri, CacheItem.CacheState.PLAYING);
                                    updatedPlaylist = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setState(trackUri, CacheItem.CacheState.PAUSED);
                                    updatedPlaylist = true;
                                }
                            }
                        }

                    }

                } else {

                    // Without a playback service only the file checks run; play states are left
                    // unchanged.
                    playlistSize = owner.playlist.size();

                    for (int i = 0; i < playlistSize; i++) {

                        if (isCancelled())
                            break;

                        AudioItem audioItem = owner.playlist.getItem(i);
                        if (audioItem != null) {
                            trackUri = audioItem.uri;
                            cacheItem = null;
                            if (owner.audioCacheService.isTracked(trackUri)) {
                                cacheItem = owner.audioCacheService.getCacheItem(trackUri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && owner.cachedFileExists(cacheItem.fileName)) {

                                    }
                                    else {
                                        owner.audioCacheService.setComplete(trackUri, false);
                                        updatedPlaylist = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && owner.cachedFileExists(cacheItem.fileName)) {
                                        owner.audioCacheService.setComplete(trackUri, true);
                                    } else {
                                        owner.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
                                    }
                                    updatedPlaylist = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (owner.playlist != null) {
                AudioCacheService audioCacheService = owner.audioCacheService;

            }
            return updatedPlaylist;

        }

    }

}
