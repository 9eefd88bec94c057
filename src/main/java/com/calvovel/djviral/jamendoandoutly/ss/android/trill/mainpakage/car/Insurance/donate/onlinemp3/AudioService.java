/*
 * Plays a Playlist one track at a time, building a new MediaPlayer for each track. Bound players
 * use the AudioServiceBinder to set the playlist, seek and query state, and they drive playback
 * with start intents whose actions come from getActionPrefix. If the service has no playlist, or
 * PLAY names a different one, it fires the caller's load PendingIntent and waits for the manager's
 * PLAYLIST_LOADED broadcast, then takes the static loadedPlaylist. startTrack prepares
 * asynchronously, and onPrepared starts playback; completion advances through playlist.next or
 * stops the service. Every state change goes through setState, which mirrors it into the playlist,
 * runs the position ticker, manages the foreground notification and broadcasts STATE_CHANGED.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a player's playlist with MediaPlayer. The players bind it, hand it their playlist and
 * start it with its actions; it tells them what it does by local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The constant name is sent as EXTRA_STATE, so renaming a constant changes what receivers see.
     */
    public enum PlayerState { Stopped, Preparing, Playing, Paused }

    /**
     * All broadcast actions and extras are built on this prefix, and receivers must match it
     * exactly.
     */
    static final String PREFIX = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.";
    public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATE = PREFIX + "extra.STATE";
    public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";

    /**
     * Reused by every startForeground call, so each state change replaces the same notification.
     */
    static final int NOTIFICATION_ID = 4001;
    private static final String CHANNEL_ID = "playback";
    /**
     * Milliseconds between POSITION_CHANGED broadcasts while a track plays.
     */
    private static final int POSITION_INTERVAL = 1000;

    /** The playlist a manager loaded last, for a service that asked a manager to load it. */
    private static volatile Playlist loadedPlaylist;

    /** The players set it with each request they make; the service keeps it for them. */
    public int errorCount;

    /**
     * Null when nothing is loaded; releasePlayer clears it, and startTrack replaces it for each
     * track.
     */
    private MediaPlayer player;
    private Playlist playlist;
    /**
     * The item startTrack last began; play compares it with the playlist's current item to decide
     * whether to resume.
     */
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private String nowPlayingText = "";
    /**
     * Read and reset by the next play call, so a false value affects only that one call.
     */
    private boolean autoResume = true;
    /**
     * Echoed in STATE_CHANGED. It keeps its last value when an intent carries no player type,
     * because the current value is the default.
     */
    private int playerType;
    /**
     * The PLAY request waiting for a playlist load; the load receiver reads it when the manager
     * answers.
     */
    private String pendingPlaylistId;
    private int pendingTrackIndex = -1;
    private BroadcastReceiver loadReceiver;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every interval only while Playing. setState removes it before any repost, so
     * only one chain runs at a time.
     */
    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.Playing) {
                sendPosition(getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    /** Called by a playlist manager when it has loaded a fresh playlist. */
    static void onPlaylistLoaded(Playlist playlist) {
        // Volatile because a playlist manager writes it and the load receiver reads it later.
        loadedPlaylist = playlist;
    }

    /** Called by a playlist manager with a playlist it has just rebuilt: a loaded copy is outdated. */
    static void onPlaylistExpanded(Playlist playlist) {
        // Clears the stored copy when the rebuilt playlist matches it, so a later load request
        // waits for a fresh copy instead of playing the outdated one.
        Playlist loaded = loadedPlaylist;
        if (loaded != null && loaded.isSameAs(playlist)) {
            loadedPlaylist = null;
        }
    }

    /** The prefix of this service's actions. */
    protected String getActionPrefix() {
        // The five action names derive from this prefix, so overriding it changes all of them; for
        // example, PLAY becomes PREFIX + "audio.action.PLAY".
        return PREFIX + "audio.action.";
    }

    public String getPlayAction() {
        return getActionPrefix() + "PLAY";
    }

    public String getPauseAction() {
        return getActionPrefix() + "PAUSE";
    }

    public String getStopAction() {
        return getActionPrefix() + "STOP";
    }

    public String getNextAction() {
        return getActionPrefix() + "NEXT";
    }

    public String getPreviousAction() {
        return getActionPrefix() + "PREVIOUS";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new AudioServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing; START_NOT_STICKY below means the system does not restart the
        // service just to redeliver.
        if (intent != null) {
            String action = intent.getAction();
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (getPlayAction().equals(action)) {
                int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
                String id = intent.getStringExtra(EXTRA_PLAYLIST_ID);
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                String managerPrefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
                // Loads only when both a load intent and a manager prefix are given, and either
                // there is no playlist or a different non-null id is named. For example, with
                // playlist "a" set, PLAY with id "b" requests a load, while PLAY without an id
                // plays "a" directly.
                if (loadIntent != null && managerPrefix != null && (playlist == null || (id != null && !id.equals(playlist.id)))) {
                    requestPlaylist(managerPrefix, id, index, loadIntent);
                } else {
                    play(index);
                }
            } else if (getPauseAction().equals(action)) {
                pause();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                // A manual next; move does nothing when there is no playlist or the playlist
                // reports no move.
                move(playlist != null && playlist.next(Playlist.TrackAdvanceReason.MANUAL));
            } else if (getPreviousAction().equals(action)) {
                move(playlist != null && playlist.previous());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the ticker and drops the load receiver before freeing the MediaPlayer, so nothing
        // posts updates after destruction.
        handler.removeCallbacks(positionUpdate);
        unregisterLoadReceiver();
        releasePlayer();
        super.onDestroy();
    }

    /** Has the playlist's manager load the playlist, then plays the track when it is loaded. */
    private void requestPlaylist(String managerPrefix, String id, int index, PendingIntent loadIntent) {
        // Kept in fields because the receiver reads them later. A second request before the load
        // arrives replaces them and reuses the existing receiver.
        pendingPlaylistId = id;
        pendingTrackIndex = index;
        // Registered at most once per pending load; it is unregistered when a matching playlist
        // arrives, when the send fails or in onDestroy.
        if (loadReceiver == null) {
            loadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Playlist loaded = loadedPlaylist;
                    // Accepts the loaded playlist when its id matches or no id was asked for.
                    // Other broadcasts leave the receiver waiting.
                    if (loaded != null && (pendingPlaylistId == null || pendingPlaylistId.equals(loaded.id))) {
                        unregisterLoadReceiver();
                        setPlaylist(loaded);
                        // The requested track then starts from the beginning instead of resuming a
                        // paused track.
                        autoResume = false;
                        play(pendingTrackIndex);
                    }
                }
            };
            // Action is managerPrefix + "broadcast.PLAYLIST_LOADED" with the DEFAULT category,
            // matching the way broadcasts here are sent with that category.
            IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).registerReceiver(loadReceiver, filter);
        }
        try {
            // If the intent was cancelled, the wait is dropped and an error broadcast is sent
            // instead.
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            unregisterLoadReceiver();
            sendError(getString(R.string.playback_no_playlist));
        }
    }

    private void unregisterLoadReceiver() {
        if (loadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loadReceiver);
            loadReceiver = null;
        }
    }

    /**
     * Plays a track of the playlist; -1 plays the current one. The paused current track resumes,
     * unless setAutoResume(false) asked for a fresh start.
     */
    private void play(int index) {
        boolean resume = autoResume;
        autoResume = true;
        // With no playlist or an empty one, only an error is broadcast; the state stays unchanged.
        if (playlist == null || playlist.size() == 0) {
            sendError(getString(R.string.playback_no_playlist));
            return;
        }
        // An invalid index, including -1, falls back to the current index.
        if (!playlist.isValidIndex(index)) {
            index = playlist.getCurrentIndex();
        }
        // Resumes only if all of these hold: resuming is allowed, playback is paused, the index is
        // current, and the item is the one last started. For example, pausing track 2 and then
        // sending PLAY -1 resumes at the paused position, while PLAY 3 starts track 3 fresh.
        if (resume && state == PlayerState.Paused && playlist.isCurrentIndex(index)
                && AudioItem.areSame(currentItem, playlist.getCurrentItem())) {
            player.start();
            setState(PlayerState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        startTrack();
    }

    /** After a next or previous move: plays the new current track. */
    private void move(boolean moved) {
        if (moved) {
            startTrack();
        }
    }

    private void startTrack() {
        // The previous MediaPlayer is released first, because every track gets a new instance.
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                // The asset path is the playlist folder plus the item's URI; for example, folder
                // "music" and URI "a.mp3" give "music/a.mp3".
                AssetFileDescriptor fd = getAssets().openFd(playlist.folder + "/" + currentItem.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // Closing is allowed once setDataSource has returned, because MediaPlayer no
                // longer needs the caller's descriptor.
                fd.close();
            } else {
                // A track that the players' audio cache holds complete plays from its saved file.
                AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
                // getPath runs only for a URI already complete in the cache, so no new record is
                // created. If the saved file is missing, the remote URI is streamed instead.
                String saved = cache != null && cache.isInCache(currentItem.uri) ? cache.getPath(currentItem.uri) : null;
                player.setDataSource(saved != null && new File(saved).exists() ? saved : currentItem.uri);
            }
        } catch (IOException | RuntimeException e) {
            // Any setup failure stops playback and reports the error before any track broadcast is
            // sent.
            fail();
            return;
        }
        // "Artist - Title" when an artist is known, otherwise just the title.
        nowPlayingText = currentItem.artist != null && !currentItem.artist.isEmpty()
                ? currentItem.artist + " - " + currentItem.title : currentItem.title;
        send(new Intent(BROADCAST_TRACK_CHANGED));
        send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
        // State is Preparing until prepareAsync calls back onPrepared or onError.
        setState(PlayerState.Preparing);
        player.prepareAsync();
    }

    private void pause() {
        // Only a playing track pauses; Preparing or Stopped is left as it is.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlayerState.Stopped);
        // Ends the service; a bound player keeps it alive until it unbinds.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail() {
        releasePlayer();
        setState(PlayerState.Stopped);
        // currentItem is always set by startTrack before fail can run, so its title is available.
        sendError(getString(R.string.playback_unable_to_play, currentItem.title));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances with the completion reason; when the playlist has no next track, stop ends the
        // service.
        if (playlist != null && playlist.next(Playlist.TrackAdvanceReason.TRACK_COMPLETED)) {
            startTrack();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // True marks the error as handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    public void seekTo(int position) {
        // Seeking works only while prepared, and the new position is broadcast right away instead
        // of waiting for the next tick.
        if (isPrepared()) {
            player.seekTo(position);
            sendPosition(position);
        }
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            // Mirrored into the playlist so that code holding only the playlist can read the
            // player state.
            playlist.playerState = newState;
        }
        handler.removeCallbacks(positionUpdate);
        if (newState == PlayerState.Playing) {
            handler.post(positionUpdate);
        }
        if (newState == PlayerState.Stopped) {
            // Stopped removes the notification and leaves the foreground; every other state shows
            // or refreshes it.
            stopForeground(true);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        send(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    /** The playback notification; its tap reopens the player that owns the playlist. */
    private android.app.Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later need the channel, and it is created only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent();
        String owner = playlist != null ? playlist.ownerClassName : null;
        // Opens the playlist's owner screen, or MainActivity when the owner is unknown.
        open.setClassName(this, owner != null ? owner : MainActivity.class.getName());
        open.putExtra("fromNotification", true);
        // NEW_TASK is required when starting from outside an activity; SINGLE_TOP reuses the
        // instance already on top.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with UPDATE_CURRENT keeps one PendingIntent and refreshes its target on
        // each rebuild.
        PendingIntent tap = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(state == PlayerState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setContentText(playlist != null ? playlist.name : "")
                .setContentIntent(tap)
                .setOnlyAlertOnce(true)
                .setOngoing(state != PlayerState.Paused)
                .build();
    }

    private void sendPosition(int position) {
        send(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
    }

    private void sendError(String message) {
        send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** False makes the next PLAY of the paused current track start it again. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public PlayerState getState() {
        return state;
    }

    /** True when a track is prepared: playing or paused. */
    public boolean isPrepared() {
        // Preparing does not count, because position and duration are not available yet.
        return player != null && (state == PlayerState.Playing || state == PlayerState.Paused);
    }

    public int getCurrentPosition() {
        // -1 when no track is prepared; getDuration follows the same rule.
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** True while a live stream is being prepared or played. */
    public boolean isStreaming() {
        // True only while a live stream is preparing or playing, so a paused stream reports false.
        return currentItem != null && currentItem.type.isLiveStream()
                && (state == PlayerState.Preparing || state == PlayerState.Playing);
    }

    public Playlist.RepeatMode getRepeatMode() {
        // OFF when no playlist is set.
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        // Does nothing without a playlist.
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.PlaybackOrder getPlaybackOrder() {
        // SEQUENTIAL when no playlist is set.
        return playlist != null ? playlist.playbackOrder : Playlist.PlaybackOrder.SEQUENTIAL;
    }
}
