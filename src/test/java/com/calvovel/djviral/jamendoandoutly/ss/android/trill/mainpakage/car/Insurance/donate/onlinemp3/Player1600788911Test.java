/*
 * Tests the player screen end to end under Robolectric. Each test opens the root activity, taps
 * the player's entry and builds the activity from the intent that tap starts. It then pumps the
 * main looper and delivers every service the app starts until a condition holds. setUp starts a
 * local AudioHost that serves the tracks the shipped list names. The services map keeps one
 * controller per service class. tearDown takes down the screen and every service, stops the host
 * and passes null to the static playlist, load and cache setters. Helpers turn a row position and
 * a menu group id into the adapter-built context menu and hand the chosen item to the screen.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the player Audioplayer_1600788911_776b8675ee, opened from the root screen, on its shipped tracks. */
@RunWith(RobolectricTestRunner.class)
public class Player1600788911Test {

    /**
     * Prefix that the app's action strings and class names are built from, e.g. P +
     * "audio.action.START" for the player service's start action.
     */
    private static final String P = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.";
    /**
     * Base URL of the shipped remote tracks, so an expected URI reads HOST + "/music/evening.mp3".
     */
    private static final String HOST = "http://127.0.0.1:8765";

    /**
     * shadowOf(app) records the activities and services the app starts, and the helpers below read
     * those queues.
     */
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    /** The app's services, each made once, as the system does: a bind and a start reach the same one. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Increases on every delivered start, so each startCommand gets a new id, as it would from the
     * system.
     */
    private int startId;
    /**
     * Stays null until setUp binds the port. A test that stops the host early sets it back to
     * null, so tearDown doesn't stop it a second time.
     */
    private AudioHost host;
    /**
     * Set by open. A non-null value tells tearDown there is an activity to take down.
     */
    private ActivityController<Audioplayer_1600788911_776b8675ee> controller;
    private Audioplayer_1600788911_776b8675ee screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The shipped tracks name the stand-in host on its default port: wait while another run holds it.
        for (long end = System.currentTimeMillis() + 300000; host == null; ) {
            try {
                host = new AudioHost(AudioHost.DEFAULT_PORT).start();
            } catch (BindException busy) {
                assertTrue("port 8765 stays busy", System.currentTimeMillis() < end);
                Thread.sleep(500);
            }
        }
        // Any source reports 100000 ms, so a track's total time shows as 1:40 (100000 ms = 100 s).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        // For each intent, the IBinder comes from onBind of the one controller that service()
        // keeps for that class. A bind from the screen and a later start delivered by pump
        // therefore reach the same service instance.
        for (Intent bind : new Intent[] {new Intent(app, AudioCacheService.class),
                new Intent(P + "audio.action.START", null, app, AudioService.class)}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    service(bind.getComponent().getClassName()).get().onBind(bind));
        }
    }

    @After
    public void tearDown() {
        // The activity goes down before the services it may have bound to.
        if (controller != null) controller.pause().stop().destroy();
        // Destroys every service that setUp or pump created during this test.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        Audioplayer_1600788911_776b8675ee_PlaylistManager.setCurrentPlaylist(null);
        AudioService.onPlaylistLoaded(null);
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        // Checked for null, since a test may already have stopped the host and cleared the field.
        if (host != null) host.stop();
    }

    /**
     * Creates the controller on the first request for a class name and returns the same one
     * afterwards. A name that isn't a Service subclass throws ClassCastException from asSubclass.
     * An unknown name throws ClassNotFoundException.
     */
    private ServiceController<? extends Service> service(String name) throws Exception {
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
        }
        return services.get(name);
    }

    /** Runs the main looper and the services the app starts until the condition holds. */
    private void pump(BooleanSupplier until) throws Exception {
        // Polls every 20 ms and gives up after 20000 ms. pump(() -> true) therefore runs exactly
        // one round: idle, deliver starts, idle.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains the started-service queue in order. A start made by a service while it
            // handles an earlier intent is delivered in the same drain.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                String name = started.getComponent().getClassName();
                // Robolectric lists the bind of the cache service as a start too.
                if (started.getAction() != null || !name.equals(AudioCacheService.class.getName())) {
                    // Delivers the intent to the single controller for that class with the next
                    // start id.
                    service(name).withIntent(started).startCommand(0, ++startId);
                }
            }
            // The second idle lets work that the delivered services posted to the main thread run
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return;
            // The deadline is checked only after a round in which the condition was false.
            assertTrue("not reached", System.currentTimeMillis() < end);
        }
    }

    /** The root screen's entry for this player, tapped; the screen that intent starts, with its list loaded. */
    private void open(int autoPlayTrack) throws Exception {
        // setup() takes the root activity through create, start and resume, so its list is laid
        // out before the tap.
        MainActivity root = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tapped position is the index of this player's class name in
        // R.array.main_entry_classes.
        int entry = Arrays.asList(app.getResources().getStringArray(R.array.main_entry_classes))
                .indexOf(Audioplayer_1600788911_776b8675ee.class.getName());
        ((ListView) root.findViewById(android.R.id.list)).performItemClick(null, entry, entry);
        // The tap's activity start is read from the application's queue. The next line also takes
        // it from the root activity's own queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(root).getNextStartedActivityForResult();
        // A negative argument adds no extra. For example, open(2) puts AutoPlayTrack = 2 on the
        // intent.
        if (autoPlayTrack >= 0) intent.putExtra("AutoPlayTrack", autoPlayTrack);
        controller = Robolectric.buildActivity(Audioplayer_1600788911_776b8675ee.class, intent).setup();
        screen = controller.get();
        list = (RecyclerView) screen.findViewById(R.id.recycler);
        // Waits until the adapter holds 7 rows, the number the shipped list has once it is loaded.
        pump(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
    }

    /**
     * Takes the screen down, runs one pump round for whatever that starts, then opens the player
     * again from the root screen.
     */
    private void reopen() throws Exception {
        controller.pause().stop().destroy();
        pump(() -> true);
        open(-1);
    }

    /**
     * Relies on setUp having made the AudioService controller while registering its bind.
     */
    private AudioService player() {
        return (AudioService) services.get(AudioService.class.getName()).get();
    }

    /**
     * Scrolling and idling lays out the row first. findViewHolderForAdapterPosition returns null
     * for a position that isn't laid out.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row's long-press menu, as the adapter and the screen build it. */
    private Menu longPress(int position) {
        // The builder collects the items that the row's context-menu creation adds, without
        // showing any menu.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        return menu;
    }

    /**
     * Returns the first item whose group id matches, or null when the row offers none. For
     * example, row 0 offers no item in group 12.
     */
    private MenuItem entry(int position, int group) {
        Menu menu = longPress(position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) return menu.getItem(i);
        }
        return null;
    }

    /**
     * Only hands the item to the screen. Starts it triggers are left queued until the next pump.
     */
    private void select(int position, int group) {
        MenuItem item = entry(position, group);
        assertNotNull("no entry " + group + " for row " + position, item);
        screen.onContextItemSelected(item);
    }

    private void choose(int position, int group) throws Exception {
        select(position, group);
        pump(() -> true);
    }

    /**
     * One pump round after the click delivers the service starts the click made.
     */
    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        pump(() -> true);
    }

    /**
     * Waits until the service reports playing and the screen's title view shows the given text.
     */
    private void playing(String title) throws Exception {
        pump(() -> player().isPlaying() && title.equals(text(screen.getWindow().getDecorView(), R.id.track_title)));
    }

    /**
     * Takes the next started activity off the queue, so each call reads the next share.
     */
    private Intent shared() {
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Returns the latest toast, which stays until a newer one replaces it. Callers assert it right
     * after the action that shows it.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listLoadsThroughTheManagerAndRefreshExpandsItAgain() throws Exception {
        open(-1);
        View root = screen.getWindow().getDecorView();
        assertEquals("Opening", text(row(0), R.id.row_title));
        assertEquals("Live stream", text(row(3), R.id.row_status));
        assertEquals("Night Drive", text(row(6), R.id.row_title));
        assertEquals("No track", text(root, R.id.track_title));
        pump(() -> app.getFileStreamPath("Audioplayer_1600788911_776b8675ee_playlist.json").exists());

        // The private field is read by reflection to watch the action view that the refresh
        // expands.
        MenuItem refresh = ReflectionHelpers.getField(screen, "refreshMenuItem");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertTrue(refresh.isActionViewExpanded());
        // Peeked, not taken, so the following pump still delivers the EXPAND start to the manager.
        assertEquals(P + "Audioplayer_1600788911_776b8675ee.PlaylistManager.action.EXPAND",
                shadowOf(app).peekNextStartedService().getAction());
        pump(() -> !refresh.isActionViewExpanded());
        assertEquals(7, list.getAdapter().getItemCount());

        // The next launch loads the saved list: it needs no fetch from the host.
        host.stop();
        host = null;
        reopen();
        assertEquals("Morning Light", text(row(4), R.id.row_title));
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsDriveTheService() throws Exception {
        open(-1);
        View root = screen.getWindow().getDecorView();
        row(0).performClick();
        playing("Opening");
        assertEquals(View.VISIBLE, root.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.play).getVisibility());
        // 100000 ms from the media info provider shows as 1:40.
        assertEquals("1:40", text(root, R.id.time_total));

        SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar);
        // 65000 ms shows as 1:05 once the seek reaches the service.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        pump(() -> true);
        assertEquals(65000, player().getCurrentPosition());
        assertEquals("1:05", text(root, R.id.time_current));

        click(R.id.pause);
        assertTrue(player().isPaused());
        assertEquals(View.VISIBLE, root.findViewById(R.id.play).getVisibility());
        View time = root.findViewById(R.id.time_current);
        // After 500 ms the current time is hidden. It is shown again 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        click(R.id.play);
        playing("Opening");
        click(R.id.next);
        playing("Closing");
        click(R.id.prev);
        playing("Opening");
        // Previous after one next returns to index 0.
        assertEquals(0, player().getPlaylist().getCurrentIndex());
    }

    @Test
    public void theLaunchExtraPlaysThatTrack() throws Exception {
        // The AutoPlayTrack extra of 2 picks the third shipped track, whose URI is served by HOST.
        open(2);
        playing("Evening Road");
        assertEquals(HOST + "/music/evening.mp3", player().getCurrentItem().uri);
    }

    @Test
    public void repeatAndShuffleCycleAndAreKeptAcrossLaunches() throws Exception {
        open(-1);
        String[] toasts = {"Repeating current song", "Repeating all songs", "Repeat is off"};
        String[] modes = {"ONE_TRACK", "ALL_TRACKS", "OFF"};
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat);
            assertEquals(toasts[i], toast());
            assertEquals(modes[i], app.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        }
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", toast());
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", toast());

        // The menu items set the modes directly, without cycling. reopen then checks that the menu
        // checks and the repeat icon come back from what was stored.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_single));
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, player().getRepeatMode());
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, player().getPlaybackOrder());

        reopen();
        Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's menu is prepared by hand so that the checked states reflect the stored
        // modes.
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        Drawable repeat = ((android.widget.ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat).getCreatedFromResId());
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, player().getPlaylist().playbackOrder);
    }

    @Test
    public void shareGoToCurrentTrackAndStop() throws Exception {
        open(-1);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
        assertEquals("Listening to Opening", shared().getStringExtra(Intent.EXTRA_TEXT));
        choose(2, 4);
        assertEquals("Listening to Evening Road " + HOST + "/music/evening.mp3", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.goto_current_track));
        assertEquals("There is no current track.", toast());

        // Row 5's title shows artist and title joined with " - ".
        row(5).performClick();
        playing("The Placeholders - Evening Road");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
        assertEquals("Listening to The Placeholders - Evening Road " + HOST + "/music/evening.mp3",
                shared().getStringExtra(Intent.EXTRA_TEXT));
        // Once stopped, the title view is emptied.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
        pump(() -> player().isStopped());
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    /**
     * Group 6 asks for track info. A ProgressDialog shows while the info is fetched, and pump
     * waits until another dialog becomes the latest one.
     */
    private Dialog trackInfo(int position) throws Exception {
        // Robolectric prepares a managed dialog only when it makes it: the shown one is dropped first.
        screen.removeDialog(2);
        select(position, 6);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);
        pump(() -> ShadowDialog.getLatestDialog() != waiting);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void trackInfoShowsTheTagsOrTheStreamStatusAndAFailureToasts() throws Exception {
        open(-1);
        Dialog asset = trackInfo(0);
        assertTrue(asset instanceof AlertDialog && asset.isShowing());
        assertEquals("Studio Group", text(asset.getWindow().getDecorView(), R.id.artist_text));
        assertEquals("2022", text(asset.getWindow().getDecorView(), R.id.year_text));
        assertEquals(View.GONE, asset.findViewById(R.id.shoutcast_text).getVisibility());

        Dialog remote = trackInfo(2);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.album_text).getVisibility());
        assertEquals("Test Tones", text(remote.getWindow().getDecorView(), R.id.album_text));

        Dialog live = trackInfo(3);
        String status = text(live.getWindow().getDecorView(), R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Stream is offline") && status.contains("Bitrate: 128 kbit/s"));

        // A stream whose server can't be reached: the wait ends with a toast, and the next look-up
        // of that stream shows its entry without asking the server again.
        ((AudioItem) ((PlaylistAdapter) list.getAdapter()).getItem(3)).uri = "http://127.0.0.1:9/live";
        // With the URI pointing at a port where the lookup fails, only the toast tells that the
        // wait ended.
        choose(3, 6);
        pump(() -> "Unable to get the track info.".equals(toast()));
        // The managed dialog is removed again, so the second lookup builds it afresh.
        screen.removeDialog(2);
        choose(3, 6);
        Dialog known = ShadowDialog.getLatestDialog();
        assertEquals("Placeholder Radio", text(known.getWindow().getDecorView(), R.id.title_text));
        assertEquals(View.GONE, known.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void setAsSoundAsksForSettingsAndStorageThenTheServiceSetsIt() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        open(-1);
        choose(0, 2);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        pump(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION) != null);
    }

    @Test
    public void setAsSoundRefusesALiveStreamMissingStorageAndARingtoneWithoutPhone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(-1);
        choose(3, 3);
        assertEquals("A live stream can't be set as alarm sound.", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(1, 1);
        assertEquals("No external storage to save the ringtone.", toast());
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertNull(entry(1, 1));
        assertNotNull(entry(1, 2));
    }

    @Test
    public void cacheEntriesDownloadPlayPauseStopRewindAndDelete() throws Exception {
        open(-1);
        String evening = HOST + "/music/evening.mp3";
        assertNull(entry(0, 12));
        choose(2, 12);
        pump(() -> "Saved on this device".equals(text(row(2), R.id.row_status)));
        choose(2, 19);
        pump(() -> row(2).findViewById(R.id.row_status).getVisibility() == View.GONE);

        choose(2, 11);
        playing("Evening Road");
        pump(() -> entry(2, 16) != null);
        choose(2, 16);
        assertTrue(player().isPaused());
        pump(() -> entry(2, 14) != null && entry(2, 18) != null);
        choose(2, 18);
        assertEquals(0, player().getCurrentPosition());
        choose(2, 17);
        assertTrue(player().isStopped());
        pump(() -> entry(2, 14) != null && entry(2, 19) != null);
        choose(2, 14);
        playing("Evening Road");
        assertEquals(evening, player().getCurrentItem().uri);

        // A download cancelled while it waits for the downloader leaves the row as it was.
        select(4, 12);
        assertEquals("Queued for download", text(row(4), R.id.row_status));
        // The downloader's start is taken off the queue here, so it reaches the service only after
        // the cancel (group 13) has been handled.
        Intent waiting = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), waiting.getComponent().getClassName());
        select(4, 13);
        pump(() -> true);
        // Delivered by hand with the next start id, since pump will no longer see it.
        service(FileDownloader.class.getName()).withIntent(waiting).startCommand(0, ++startId);
        pump(() -> row(4).findViewById(R.id.row_status).getVisibility() == View.GONE);
        // The cache service still lists the cancelled track as not cached.
        assertFalse(((AudioCacheService) services.get(AudioCacheService.class.getName()).get())
                .getCacheItem(HOST + "/music/morning.mp3").cached);
    }
}
