/*
 * Tests the playlist manager service and AudioService directly, with no screen. A local broadcast
 * receiver registered in listen records every manager and player broadcast, in order, in received.
 * run starts a manager with an intent, and await polls the main looper until the broadcast that
 * ends the request arrives. managerWithArrays swaps the manager's Resources, so that array ids 1
 * to 4 return test arrays and an expand entry can name an AudioHost. Its latch pair can hold the
 * worker inside getStringArray so that a cancel arrives mid-run. The playback tests start
 * AudioService or SoundboardService, send action intents and read state from the STATE_CHANGED
 * broadcasts.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsAndPlaybackTest {

    private static final String P = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.";
    /**
     * Prefix of the manager's actions and broadcasts.
     */
    private static final String M = P + "Audioplayer_1597208542_c25496a001.PlaylistManager.";
    /**
     * The extras use the shared P + "PlaylistManager.extra." prefix, not the manager-specific
     * prefix that M holds.
     */
    private static final String X = P + "PlaylistManager.extra.";
    /**
     * Name of the file in app storage that SAVE writes and LOAD reads.
     */
    private static final String FILE = "Audioplayer_1597208542_c25496a001_playlist.json";
    /**
     * Id of every playlist these tests build. The load tests check that it comes back both as the
     * id and as the folder.
     */
    private static final String FOLDER = "Audioplayer_1597208542_c25496a001/playlist_1";
    /**
     * Class name of the player activity set as each playlist's owner. The soundboard notification
     * is expected to open it.
     */
    private static final String OWNER = P + "Audioplayer_1597208542_c25496a001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts in arrival order. Tests that read get(0) after an earlier request clear the list
     * first.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @Before
    public void listen() {
        // One filter takes the manager's five broadcasts and the player's five.
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(M + "broadcast." + b);
        }
        for (String b : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + b);
        }
        // A filter matches only if it lists every category an intent carries, so DEFAULT lets
        // intents that carry it through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Each track lasts 1000 ms, so idling the looper for 1100 ms lets it finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void reset() {
        // The manager's current playlist is static, so it is cleared to keep it from reaching the
        // next test.
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(null);
        AudioService.onPlaylistLoaded(null);
    }

    // ---- the playlist managers, started by the players' intents

    private static Intent managerIntent(String action, String file) {
        // Explicit intent to the manager class, with FILENAME naming the file to save or load.
        return new Intent(M + "action." + action, null, RuntimeEnvironment.getApplication(),
                Audioplayer_1597208542_c25496a001_PlaylistManager.class).putExtra(X + "FILENAME", file);
    }

    /** Runs a manager request on the manager's worker thread and returns the broadcast that ends it. */
    private Intent run(Audioplayer_1597208542_c25496a001_PlaylistManager manager, Intent intent, String last) throws InterruptedException {
        // ServiceController.of wraps the given instance, so a manager's overridden getResources is
        // the one in use.
        ServiceController.of(manager, intent).create().startCommand(0, 1);
        return await(M + "broadcast." + last);
    }

    private Intent await(String action) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s. The first match wins, including an earlier
        // broadcast still in received.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (intent.getAction().equals(action)) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action + " in " + received);
    }

    /**
     * A playlist with no tracks, AUTOMATIC source and ALL_TRACKS repeat. The expand test checks
     * that its repeat mode and owner carry over to the expanded playlist.
     */
    private static Playlist placeholder() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(RuntimeEnvironment.getApplication());
        builder.id = FOLDER;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        builder.ownerClassName = OWNER;
        return builder.build();
    }

    /**
     * Each asset name serves as both URI and title. There are no descriptions, and every type is
     * ASSET.
     */
    private static Playlist playlist(String... assets) {
        String[] types = new String[assets.length];
        java.util.Arrays.fill(types, "ASSET");
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(FOLDER, null);
        builder.ownerClassName = OWNER;
        return builder.addTracks(assets, assets, new String[0], types).build();
    }

    /** A manager whose string arrays are the given ones, so that an entry can name the test's host. */
    private static Audioplayer_1597208542_c25496a001_PlaylistManager managerWithArrays(String[] files, String[] types, CountDownLatch entered, CountDownLatch proceed) {
        final Map<Integer, String[]> arrays = new HashMap<>();
        arrays.put(1, files);
        arrays.put(2, files);
        arrays.put(3, new String[0]);
        arrays.put(4, types);
        Resources base = RuntimeEnvironment.getApplication().getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                if (id == 1 && entered != null) {
                    entered.countDown();
                    try {
                        // The wait result is ignored. After 5 s the worker goes on even without
                        // proceed.
                        proceed.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return arrays.get(id);
            }
        };
        return new Audioplayer_1597208542_c25496a001_PlaylistManager() {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /**
     * With SAVE_AFTER_EXPANDING, a successful expand ends with PLAYLIST_SAVED rather than
     * PLAYLIST_EXPANDED.
     */
    private static Intent expandIntent() {
        return managerIntent("EXPAND", FILE).putExtra(X + "FILES_RES_ID", 1).putExtra(X + "TITLES_RES_ID", 2)
                .putExtra(X + "DESCRIPTIONS_RES_ID", 3).putExtra(X + "TRACK_TYPES_RES_ID", 4)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * These tests pass 0 to the AudioHost constructor, so URLs are built from host.port() rather
     * than a fixed port.
     */
    private static String hostUrl(AudioHost host, String path) {
        return "http://127.0.0.1:" + host.port() + path;
    }

    @Test
    public void expandBuildsThePlaylistWithTheFetchedEntriesAndSavesIt() throws Exception {
        AudioHost host = new AudioHost(0).start();
        try {
            Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(placeholder());
            String m3u = hostUrl(host, "/playlist.m3u");
            run(managerWithArrays(new String[] {"waves.mp3", m3u, "rain.mp3"}, new String[] {"ASSET", "PLAYLIST", "ASSET"}, null, null),
                    expandIntent(), "PLAYLIST_SAVED");
        } finally {
            host.stop();
        }
        // EXPANDED is broadcast first, with the playlist id, before the save's broadcast.
        assertEquals(M + "broadcast.PLAYLIST_EXPANDED", received.get(0).getAction());
        assertEquals(FOLDER, received.get(0).getStringExtra(X + "PLAYLIST_ID"));
        Playlist expanded = Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist();
        assertEquals(5, expanded.size());
        assertEquals("waves.mp3", expanded.getItem(0).uri);
        AudioItem night = expanded.getItem(3);
        assertEquals(AudioItem.Type.FILE, night.type);
        assertEquals("Night Drive", night.title);
        assertEquals("Silent Band", night.artist);
        assertTrue(night.uri.endsWith("/music/night.mp3"));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, expanded.repeatMode);
        assertEquals(OWNER, expanded.ownerClassName);
        assertTrue(app.getFileStreamPath(FILE).exists());
        // readStatus reports the manager's last outcome for this app.
        assertEquals(PlaylistManagerStatus.SAVED, Audioplayer_1597208542_c25496a001_PlaylistManager.readStatus(app));
    }

    @Test
    public void expandFailsWithoutAPlaylistOrWhenTheEntryCannotBeFetched() throws Exception {
        run(managerWithArrays(new String[] {"waves.mp3"}, new String[] {"ASSET"}, null, null), expandIntent(), "ERROR");
        assertEquals("ERROR_EXPANDING", received.get(0).getStringExtra(X + "STATUS"));

        // Cleared so that get(0) reads the second run's broadcast.
        received.clear();
        AudioHost host = new AudioHost(0).start();
        try {
            Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(placeholder());
            String missing = hostUrl(host, "/missing.m3u");
            run(managerWithArrays(new String[] {missing}, new String[] {"PLAYLIST"}, null, null), expandIntent(), "ERROR");
        } finally {
            host.stop();
        }
        assertEquals("ERROR_EXPANDING", received.get(0).getStringExtra(X + "STATUS"));
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void cancelStopsARunningExpand() throws Exception {
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(placeholder());
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch proceed = new CountDownLatch(1);
        Audioplayer_1597208542_c25496a001_PlaylistManager manager =
                managerWithArrays(new String[] {"waves.mp3"}, new String[] {"ASSET"}, entered, proceed);
        ServiceController<Audioplayer_1597208542_c25496a001_PlaylistManager> controller =
                ServiceController.of(manager, expandIntent()).create().startCommand(0, 1);
        // Fails unless the worker reached the array read within 5 s.
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        controller.withIntent(new Intent(M + "action.CANCEL")).startCommand(0, 2);
        proceed.countDown();
        assertEquals("CANCELLED_EXPANDING", await(M + "broadcast.ERROR").getStringExtra(X + "STATUS"));
        assertEquals(FOLDER, Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist().id);
    }

    @Test
    public void saveThenLoadReadsTheSameTracksBack() throws Exception {
        Playlist saved = playlist("waves.mp3", "rain.mp3");
        saved.setCurrentIndex(1);
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(saved);
        run(new Audioplayer_1597208542_c25496a001_PlaylistManager(), managerIntent("SAVE", FILE), "PLAYLIST_SAVED");

        // Cleared so that the loaded playlist can only come from the file.
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(null);
        Intent loaded = run(new Audioplayer_1597208542_c25496a001_PlaylistManager(),
                managerIntent("LOAD", FILE).putExtra(X + "MAX_AGE_MILLISECS", 86400000L), "PLAYLIST_LOADED");
        assertEquals(FOLDER, loaded.getStringExtra(X + "PLAYLIST_ID"));
        Playlist playlist = Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist();
        assertTrue(playlist.matches(saved));
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(FOLDER, playlist.folder);
        assertEquals(OWNER, playlist.ownerClassName);
        assertEquals(PlaylistManagerStatus.FRESH, Audioplayer_1597208542_c25496a001_PlaylistManager.readStatus(app));
    }

    private void writeFile(String text) throws IOException {
        // Writes the json text as UTF-8 to the same private file that LOAD reads.
        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void loadReportsAMissingFileAndAFileOlderThanTheMaxAge() throws Exception {
        Intent notFound = run(new Audioplayer_1597208542_c25496a001_PlaylistManager(), managerIntent("LOAD", FILE), "PLAYLIST_NOT_LOADED");
        assertEquals("NOT_FOUND", notFound.getStringExtra(X + "STATUS"));

        // 2 × 86400000 ms puts the timestamp two days back, past the one-day max age.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        writeFile("{\"timestamp\":" + twoDaysAgo + ",\"id\":\"old\",\"source\":\"MANUAL\",\"playbackOrder\":\"SEQUENTIAL\","
                + "\"repeatMode\":\"OFF\",\"currentIndex\":0,\"order\":[0],\"tracks\":[{\"uri\":\"waves.mp3\",\"type\":\"ASSET\"}]}");
        received.clear();
        Intent stale = run(new Audioplayer_1597208542_c25496a001_PlaylistManager(),
                managerIntent("LOAD", FILE).putExtra(X + "MAX_AGE_MILLISECS", 86400000L), "PLAYLIST_NOT_LOADED");
        assertEquals("STALE", stale.getStringExtra(X + "STATUS"));

        // a max age of 0, as createLoadIntent sends, takes a file of any age
        received.clear();
        run(new Audioplayer_1597208542_c25496a001_PlaylistManager(),
                Audioplayer_1597208542_c25496a001_PlaylistManager.createLoadIntent(app, FILE), "PLAYLIST_LOADED");
        assertEquals("old", Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist().id);
    }

    @Test
    public void loadRejectsAnEmptyFileNameAndABrokenFile() throws Exception {
        Intent error = run(new Audioplayer_1597208542_c25496a001_PlaylistManager(), managerIntent("LOAD", ""), "ERROR");
        assertEquals("ERROR_LOADING", error.getStringExtra(X + "STATUS"));

        writeFile("{\"timestamp\":1,\"tracks\":[{\"type\":\"NO_SUCH_TYPE\"}]}");
        Intent broken = run(new Audioplayer_1597208542_c25496a001_PlaylistManager(), managerIntent("LOAD", FILE), "PLAYLIST_NOT_LOADED");
        assertEquals("ERROR_LOADING", broken.getStringExtra(X + "STATUS"));
        assertNull(Audioplayer_1597208542_c25496a001_PlaylistManager.getCurrentPlaylist());
    }

    // ---- Playlist rules

    @Test
    public void movesFollowRepeatMode() {
        Playlist playlist = playlist("a.mp3", "b.mp3", "c.mp3");
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(Playlist.TrackAdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.next(Playlist.TrackAdvanceReason.TRACK_COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.next(Playlist.TrackAdvanceReason.TRACK_COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingFromTheCurrentOne() {
        Playlist playlist = playlist("a.mp3", "b.mp3", "c.mp3", "d.mp3", "e.mp3");
        playlist.setCurrentIndex(3);
        playlist.playbackOrder = Playlist.PlaybackOrder.SHUFFLE;
        playlist.shuffle();
        Set<Integer> seen = new HashSet<>();
        seen.add(playlist.getCurrentIndex());
        while (playlist.next(Playlist.TrackAdvanceReason.MANUAL)) {
            assertTrue(seen.add(playlist.getCurrentIndex()));
        }
        assertEquals(5, seen.size());
    }

    @Test
    public void buildSkipsUnknownTypesAndExpandableNeedsAPlaylistEntry() {
        Playlist playlist = new Playlist.PlaylistBuilder("id", "name")
                .addTracks(new String[] {"a.mp3", "b.mp3"}, new String[] {"A"}, new String[0], new String[] {"SOUND", "asset"}).build();
        assertEquals(1, playlist.size());
        assertEquals("b.mp3", playlist.getItem(0).uri);
        assertEquals("", playlist.getItem(0).title);
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.play_mode_values, R.array.play_mode_entries));
    }

    // ---- playback, started by the players' intents

    private ServiceController<AudioService> startService(Class<? extends AudioService> service, String prefix) {
        ServiceController<AudioService> controller = (ServiceController<AudioService>) (ServiceController<?>)
                Robolectric.buildService(service, new Intent(P + prefix + ".action.START", null, app, service)).create();
        controller.startCommand(0, 1);
        return controller;
    }

    /**
     * A track index of -2 sends no TRACK_INDEX extra. Idling afterwards delivers the broadcasts
     * the command posted.
     */
    private void send(ServiceController<AudioService> controller, String action, int trackIndex) {
        Intent intent = new Intent(action);
        if (trackIndex != -2) {
            intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        }
        controller.withIntent(intent).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The STATE extras of the STATE_CHANGED broadcasts, in order.
     */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "broadcast.STATE_CHANGED")) {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    @Test
    public void playPauseResumeAndStop() {
        ServiceController<AudioService> controller = startService(AudioService.class, "audio");
        AudioService service = controller.get();
        service.setPlaylist(playlist("waves.mp3", "rain.mp3"));
        send(controller, service.getPlayAction(), 1);
        assertEquals("[Preparing, Playing]", states().toString());
        assertEquals("rain.mp3", service.getCurrentItem().uri);
        assertEquals(AudioService.PlayerState.Playing, service.getPlaylist().playerState);
        assertEquals(1000, service.getDuration());

        // 400 ms of playback makes the paused position meaningful, below the 1000 ms that would
        // complete the track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        send(controller, service.getPauseAction(), -2);
        int paused = service.getCurrentPosition();
        assertTrue(service.isPaused());
        send(controller, service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        assertEquals(paused, service.getCurrentPosition());

        service.setAutoResume(false);
        send(controller, service.getPauseAction(), -2);
        send(controller, service.getPlayAction(), 1);
        assertEquals(0, service.getCurrentPosition());

        send(controller, service.getStopAction(), -2);
        assertTrue(service.isStopped());
        assertEquals("[Preparing, Playing, Paused, Playing, Paused, Preparing, Playing, Stopped]", states().toString());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void nextAndPreviousFollowRepeatMode() {
        ServiceController<AudioService> controller = startService(AudioService.class, "audio");
        AudioService service = controller.get();
        service.setPlaylist(playlist("waves.mp3", "rain.mp3"));
        send(controller, service.getPlayAction(), 0);
        send(controller, service.getNextAction(), -2);
        assertEquals("rain.mp3", service.getCurrentItem().uri);
        send(controller, service.getNextAction(), -2);
        assertEquals("rain.mp3", service.getCurrentItem().uri);
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(controller, service.getNextAction(), -2);
        assertEquals("waves.mp3", service.getCurrentItem().uri);
        send(controller, service.getPreviousAction(), -2);
        assertEquals("rain.mp3", service.getCurrentItem().uri);
        assertTrue(service.isPlaying());
    }

    @Test
    public void completionMovesOnRepeatsOneTrackAndStopsAtTheEnd() {
        ServiceController<AudioService> controller = startService(AudioService.class, "audio");
        AudioService service = controller.get();
        service.setPlaylist(playlist("waves.mp3", "rain.mp3"));
        send(controller, service.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("rain.mp3", service.getCurrentItem().uri);
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("rain.mp3", service.getCurrentItem().uri);
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(service.isStopped());
    }

    @Test
    public void seekMovesThePositionAndTellsThePlayers() {
        ServiceController<AudioService> controller = startService(AudioService.class, "audio");
        AudioService service = controller.get();
        service.setPlaylist(playlist("waves.mp3"));
        send(controller, service.getPlayAction(), 0);
        service.seekTo(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, service.getCurrentPosition());
        Intent last = received.get(received.size() - 1);
        assertEquals(P + "broadcast.POSITION_CHANGED", last.getAction());
        assertEquals(600, last.getIntExtra(P + "extra.SEEK_POSITION", -1));
    }

    @Test
    public void soundboardNotificationReopensTheOwnerScreen() {
        ServiceController<AudioService> controller = startService(SoundboardService.class, "soundboard");
        AudioService service = controller.get();
        service.setPlaylist(playlist("waves.mp3"));
        assertEquals(P + "soundboard.action.PLAY", service.getPlayAction());
        send(controller, P + "audio.action.PLAY", 0);
        assertTrue(service.isStopped());
        send(controller, service.getPlayAction(), 0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OWNER, open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void playRebuildsItsPlaylistThroughTheManagersLoadIntent() throws Exception {
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(playlist("waves.mp3", "rain.mp3"));
        run(new Audioplayer_1597208542_c25496a001_PlaylistManager(), managerIntent("SAVE", FILE), "PLAYLIST_SAVED");
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(null);

        ServiceController<AudioService> controller = startService(AudioService.class, "audio");
        AudioService service = controller.get();
        Intent play = new Intent(P + "audio.action.PLAY").putExtra(P + "extra.TRACK_INDEX", 1)
                .putExtra(P + "extra.PLAYLIST_ID", FOLDER)
                .putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1597208542_c25496a001_PlaylistManager.getActionPrefix())
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1,
                        Audioplayer_1597208542_c25496a001_PlaylistManager.createLoadIntent(app, FILE), PendingIntent.FLAG_IMMUTABLE));
        controller.withIntent(play).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The playlist is still null here because the load has not run yet.
        assertNull(service.getPlaylist());

        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(M + "action.LOAD", load.getAction());
        run(new Audioplayer_1597208542_c25496a001_PlaylistManager(), load, "PLAYLIST_LOADED");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FOLDER, service.getPlaylist().id);
        assertEquals("rain.mp3", service.getCurrentItem().uri);
        assertTrue(service.isPlaying());
    }

    @Test
    public void anUnplayableTrackIsReportedAsAnError() {
        ServiceController<AudioService> controller = startService(AudioService.class, "audio");
        AudioService service = controller.get();
        send(controller, service.getPlayAction(), 0);
        service.setPlaylist(playlist("no-such-file.mp3"));
        send(controller, service.getPlayAction(), 0);
        List<String> errors = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "broadcast.ERROR")) {
                errors.add(intent.getStringExtra(P + "extra.ERROR_MESSAGE"));
            }
        }
        assertEquals("[No playlist to play., Unable to play no-such-file.mp3]", errors.toString());
        assertTrue(service.isStopped());
    }
}
