/*
 * Robolectric tests that drive the player screen from the root list through its two services and a
 * local audio host. setUp starts an AudioHost on its default port. open() registers binders for
 * AudioService and AudioCacheService, taps the root entry, builds the screen from the intent it
 * started and waits until all seven rows are laid out. pump() hands each started-service intent to
 * the one shared instance of that service and then runs the main looper, so every helper that
 * clicks, chooses or selects calls it afterwards. tearDown stops the host, destroys each service
 * made and clears the static playlist state so the next test starts empty.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.CacheItem.CacheState;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the player Audioplayer_1597208542_c25496a001, opened from the root screen, on its
 * shipped tracks: two assets, and a file, a live stream and an M3U list on the stand-in host at
 * its shipped port. Rows: 0 Waves, 1 Rain (assets), 2 Morning Light (file), 3 Live radio, then the
 * M3U's 4 Morning Light, 5 Evening Road, 6 Night Drive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp")
public class Player1597208542Test {

    /**
     * Prefix of the app's action strings, e.g. P + "audio.action.START" forms the action of the
     * intent bound to AudioService.
     */
    private static final String P = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.";
    /**
     * Base of the track URLs the tests expect in share texts and cache keys, e.g. HOST +
     * "/music/morning.mp3" for row 2.
     */
    private static final String HOST = "http://127.0.0.1:8765";

    private final Application app = RuntimeEnvironment.getApplication();
    /** The services the screen binds or starts, each made once, as the system does. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Intents the screen reaches by binding; pump skips started intents equal to one of these
     * under FilterComparison, which compares action, data, type, component and categories but not
     * extras.
     */
    private final Set<Intent.FilterComparison> bound = new HashSet<>();
    /**
     * Actions of every started intent pump delivered, in delivery order, so a test can check which
     * playlist action a start sent.
     */
    private final List<String> actions = new ArrayList<>();
    /**
     * Set to null by the test that replaces it, so tearDown does not stop it twice.
     */
    private AudioHost host;
    private ActivityController<Audioplayer_1597208542_c25496a001> controller;
    private Audioplayer_1597208542_c25496a001 screen;

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 3000 ms duration and no preparation delay, which is why the
        // total time reads "0:03" and the seek bar's maximum is 3000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Binding is retried on a busy port rather than failing the test at once.
        host = onShippedPort(() -> new AudioHost(AudioHost.DEFAULT_PORT).start());
    }

    /** The shipped list names the host's own port, which another run may hold for a while. */
    private static <T> T onShippedPort(Callable<T> bind) throws Exception {
        // Tries for up to ten minutes (600000 ms), sleeping 200 ms between tries; the sleep runs
        // only after a BindException that did not pass the deadline, and any other exception ends
        // the loop at once.
        for (long end = System.currentTimeMillis() + 600000; ; Thread.sleep(200)) {
            try {
                return bind.call();
            } catch (BindException busy) {
                // Past the deadline the last BindException reaches the test.
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        // Destroys only the services some step of the test created, through service().
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        // Both calls clear static state; without them the next test's open could find the previous
        // test's playlist instead of building its own.
        Audioplayer_1597208542_c25496a001_PlaylistManager.setCurrentPlaylist(null);
        AudioService.onPlaylistLoaded(null);
    }

    /**
     * Keyed by class name and created on first use, so a bind, a start and a direct call such as
     * audio() all reach the same instance.
     */
    private ServiceController<? extends Service> service(Class<?> type) {
        if (!services.containsKey(type.getName())) {
            services.put(type.getName(), Robolectric.buildService(type.asSubclass(Service.class)).create());
        }
        return services.get(type.getName());
    }

    private AudioService audio() {
        return (AudioService) service(AudioService.class).get();
    }

    private AudioCacheService cache() {
        return (AudioCacheService) service(AudioCacheService.class).get();
    }

    /**
     * Registers what the service's onBind returns, so a bindService with an equal intent connects
     * to the shared instance; the intent needs an explicit component, since the class is loaded
     * from its name.
     */
    private void bindable(Intent intent) throws Exception {
        bound.add(new Intent.FilterComparison(intent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service(Class.forName(intent.getComponent().getClassName())).get().onBind(intent));
    }

    /** Delivers the services started (cancels first, as a downloader hears them at once) and runs the main looper. */
    private void pump() throws Exception {
        // Drains the whole queue before delivering, so services started while delivering wait for
        // the next pump.
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!bound.contains(new Intent.FilterComparison(intent))) started.add(intent);
        }
        // false sorts before true, so intents whose action ends in ".CANCEL" come first; List.sort
        // is stable, so the others keep their order, and String.valueOf turns a null action into
        // "null" instead of failing.
        started.sort(Comparator.comparing(intent -> !String.valueOf(intent.getAction()).endsWith(".CANCEL")));
        for (Intent intent : started) {
            actions.add(intent.getAction());
            // Delivers with flags 0 and start id 1 through startCommand.
            service(Class.forName(intent.getComponent().getClassName())).withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to 20 seconds, pumping every 20 ms, and fails the test if the condition
        // never holds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            pump();
            if (condition.getAsBoolean()) return;
        }
        fail("not reached");
    }

    /** Taps the player's entry on the root screen and starts the screen it asks for. */
    private void open(int autoPlayTrack) throws Exception {
        // Both binders are registered before the root screen is built, so the player screen's
        // binds resolve as soon as it is set up.
        bindable(new Intent(app, AudioCacheService.class));
        bindable(new Intent(P + "audio.action.START", null, app, AudioService.class));
        MainActivity root = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row tapped is the index of the player's title in the root screen's title array.
        int position = Arrays.asList(app.getResources().getStringArray(R.array.main_entry_titles))
                .indexOf(app.getString(R.string.Audioplayer_1597208542_c25496a001_activity_title));
        ((ListView) root.findViewById(android.R.id.list)).performItemClick(null, position, position);
        // The intent the root screen started, which is then used to build the player screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A negative track leaves the extra out.
        if (autoPlayTrack >= 0) intent.putExtra("AutoPlayTrack", autoPlayTrack);
        controller = Robolectric.buildActivity(Audioplayer_1597208542_c25496a001.class, intent).setup();
        screen = controller.get();
        // Seven rows: two assets, the file, the live stream and the list's three entries; row(6)
        // is null until that row is laid out, which the 1000dp-high configuration allows.
        waitFor(() -> recycler().getAdapter() != null && recycler().getAdapter().getItemCount() == 7 && row(6) != null);
    }

    private RecyclerView recycler() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private View row(int position) {
        // Null for a position the layout manager has not laid out.
        return recycler().getLayoutManager().findViewByPosition(position);
    }

    private String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // A hidden view reads as the empty string, so tests assert "" for fields the screen hides.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private String text(int id) {
        // Searches the whole window, so toolbar views are found as well.
        return text(screen.getWindow().getDecorView(), id);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        pump();
    }

    /** The long-press menu's entry of a group on a row, as the row builds it. */
    private MenuItem entry(int row, int group) {
        // A fresh menu is filled by the row on each call, so the result reflects the screen's
        // current state; null means the row offers no entry in that group.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) return menu.getItem(i);
        }
        return null;
    }

    private void choose(int row, int group) throws Exception {
        // Fails unless the screen reports that it handled the entry.
        assertTrue(screen.onContextItemSelected(entry(row, group)));
        pump();
    }

    private Menu menu() throws Exception {
        // Forces the options menu to be rebuilt, so checked states read afterwards match the
        // current modes.
        screen.supportInvalidateOptionsMenu();
        pump();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    private void select(int id) throws Exception {
        menu().performIdentifierAction(id, 0);
        pump();
    }

    private String toast() {
        // Null if no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private int icon(int id) {
        // The drawable resource the indicator's image was made from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theListIsExpandedSavedLoadedAndRefreshed() throws Exception {
        open(-1);
        assertEquals("Waves", text(row(0), R.id.row_title));
        assertEquals("Evening Road", text(row(5), R.id.row_title));
        assertEquals(app.getString(R.string.playlist_row_live), text(row(3), R.id.row_status));
        // Waits until the expanded list has been written to the app's files directory.
        waitFor(() -> new File(app.getFilesDir(), "Audioplayer_1597208542_c25496a001_playlist.json").exists());

        MenuItem refresh = menu().findItem(R.id.refresh);
        assertFalse(refresh.isActionViewExpanded());
        // Selecting refresh expands its action view and starts the expand action; the peek leaves
        // that intent queued for pump.
        screen.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
        // The action view collapses once the refresh has finished, which waitFor reaches by
        // pumping.
        waitFor(() -> !refresh.isActionViewExpanded());
        assertEquals(7, recycler().getAdapter().getItemCount());

        // A later start loads the saved list.
        controller.pause().stop().destroy();
        // Cleared so the check below sees only what the second start sent.
        actions.clear();
        open(-1);
        assertEquals("Night Drive", text(row(6), R.id.row_title));
        // The second start sends the load action and not expand, so the list comes from the saved
        // file.
        assertTrue(actions.contains(Audioplayer_1597208542_c25496a001_PlaylistManager.ACTION_LOAD));
        assertFalse(actions.contains(Audioplayer_1597208542_c25496a001_PlaylistManager.ACTION_EXPAND));
    }

    @Test
    public void tapPlaysAndTheControlsDriveTheService() throws Exception {
        open(-1);
        row(0).performClick();
        // Waits for the total time the 3000 ms duration gives.
        waitFor(() -> audio().isPlaying() && "0:03".equals(text(R.id.time_total)));
        assertEquals("Waves", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        click(R.id.pause);
        assertTrue(audio().isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // While paused the current time alternates: hidden after 500 ms and shown again after
        // another 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        click(R.id.play);
        assertTrue(audio().isPlaying());

        click(R.id.next);
        waitFor(() -> audio().isPlaying() && "Rain".equals(text(R.id.track_title)));
        assertEquals(1, audio().getPlaylist().getCurrentIndex());
        click(R.id.prev);
        waitFor(() -> audio().isPlaying() && "Waves".equals(text(R.id.track_title)));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(3000, seekBar.getMax());
        // Calls the listener directly as a user change (fromUser true) to 2000 ms; only the main
        // looper runs before the position is read.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, audio().getCurrentPosition());
        assertEquals("0:02", text(R.id.time_current));

        select(R.id.stop);
        assertTrue(audio().isStopped());
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void theLaunchExtraPlaysItsTrack() throws Exception {
        // Track 1 is Rain, so the screen plays it without a tap.
        open(1);
        waitFor(() -> audio().isPlaying() && "Rain".equals(text(R.id.track_title)));
        assertEquals(1, audio().getPlaylist().getCurrentIndex());
    }

    @Test
    public void repeatAndShuffleFromButtonsAndMenuAreKept() throws Exception {
        open(-1);
        // Each tap moves repeat one step, OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
        // toast and icon for each step.
        click(R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_current_song), toast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio().getRepeatMode());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(R.id.indicator_repeat));
        click(R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_all_songs), toast());
        assertEquals(R.drawable.ic_repeat_black_24dp, icon(R.id.indicator_repeat));
        click(R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeat_is_off), toast());
        assertEquals(Playlist.RepeatMode.OFF, audio().getRepeatMode());

        click(R.id.indicator_shuffle);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), toast());
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, audio().getPlaybackOrder());
        assertTrue(menu().findItem(R.id.shuffle_mode_on).isChecked());
        select(R.id.shuffle_mode_off);
        assertEquals(Playlist.PlaybackOrder.SEQUENTIAL, audio().getPlaybackOrder());
        assertTrue(menu().findItem(R.id.shuffle_mode_off).isChecked());
        select(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getRepeatMode());
        select(R.id.shuffle_mode_on);

        // A new screen must show the modes chosen before, and the playlist played next must carry
        // them.
        controller.pause().stop().destroy();
        open(-1);
        assertTrue(menu().findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(menu().findItem(R.id.shuffle_mode_on).isChecked());
        assertEquals(R.drawable.ic_repeat_black_24dp, icon(R.id.indicator_repeat));
        row(1).performClick();
        waitFor(() -> audio().isPlaying());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getPlaylist().repeatMode);
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, audio().getPlaylist().playbackOrder);
    }

    @Test
    public void shareFromTheMenuAndARowAndGoToCurrentTrack() throws Exception {
        open(-1);
        // Before any track plays, sharing names the first row's title.
        select(R.id.share);
        assertEquals(app.getString(R.string.listening_to, "Waves"),
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        row(0).performClick();
        waitFor(() -> audio().isPlaying());
        select(R.id.share);
        assertEquals(app.getString(R.string.listening_to, "Waves"),
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // A row's share text holds title, artist in parentheses and the track URL.
        choose(4, 4);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.listening_to, "Morning Light (The Placeholders) " + HOST + "/music/morning.mp3"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        select(R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track), toast());
    }

    /** Opens a row's track info and returns the info dialog once the lookup has ended. */
    private Dialog trackInfo(int row) throws Exception {
        // Robolectric prepares a managed dialog only when it makes it: the info dialog is made anew.
        screen.removeDialog(2);
        // Cleared so the latest dialog belongs to this lookup alone.
        ShadowDialog.reset();
        assertTrue(screen.onContextItemSelected(entry(row, 6)));
        // The progress dialog appears at once; the info dialog replaces it only once the lookup
        // ends.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void trackInfoShowsTagsAndStreamStatus() throws Exception {
        open(-1);
        // Tags read from the first asset.
        View asset = trackInfo(0).findViewById(R.id.scrollview);
        assertEquals("Waves", text(asset, R.id.title_text));
        assertEquals("Shore Sounds", text(asset, R.id.artist_text));
        assertEquals("Coastline", text(asset, R.id.album_text));
        assertEquals("2019", text(asset, R.id.year_text));
        assertEquals("Waves on a beach.", text(asset, R.id.description_text));
        assertEquals("", text(asset, R.id.shoutcast_text));

        View file = trackInfo(5).findViewById(R.id.scrollview);
        assertEquals("The Placeholders", text(file, R.id.artist_text));
        assertEquals("2020", text(file, R.id.year_text));

        // The live stream's status starts with the offline text and ends with the host's bitrate.
        String status = text(trackInfo(3).findViewById(R.id.scrollview), R.id.shoutcast_text);
        assertTrue(status, status.startsWith(app.getString(R.string.metadata_status_offline)));
        assertTrue(status, status.endsWith(app.getString(R.string.metadata_bitrate, AudioHost.BITRATE)));
    }

    @Test
    public void aFailedStreamLookupToastsAndIsNotTriedAgain() throws Exception {
        open(-1);
        // The stream's server answers with a page that holds no status.
        host.stop();
        host = null;
        // This server answers every path with the same page.
        HttpServer server = onShippedPort(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", AudioHost.DEFAULT_PORT), 0));
        server.createContext("/", exchange -> {
            byte[] page = "<html><body>offline</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            ShadowDialog.reset();
            choose(3, 6);
            waitFor(() -> app.getString(R.string.unable_to_get_track_info).equals(toast()));
            // A failed lookup ends in a toast and never shows the info dialog.
            for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof AlertDialog);
            // The page that failed is not asked again: the title and description show at once.
            choose(3, 6);
            // Read with no pump, since the info dialog is expected to be shown at once.
            View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
            assertEquals("Live radio", text(info, R.id.title_text));
            assertEquals("", text(info, R.id.shoutcast_text));
        } finally {
            // Stopped even when an assertion fails, so the next test can bind the port.
            server.stop(0);
        }
    }

    /** Whether the user lets this app change system settings, as the settings screen records it. */
    private void canWriteSettings(boolean allowed) {
        // Sets the write-settings app op for this uid and package, with MODE_ERRORED as the
        // refusal.
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void setAsSoundAfterWriteSettingsAndStoragePermission() throws Exception {
        // Without the right, choosing the entry shows a dialog whose positive button opens the
        // system screen for this package.
        canWriteSettings(false);
        open(-1);
        choose(1, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        canWriteSettings(true);
        // Once the right is granted and the result comes back, the screen asks for storage
        // permission with request code 2.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants the permission in the shadow and reports the grant to the screen.
        screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The flow ends with the default notification sound set.
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION) != null);
    }

    @Test
    public void soundsAreRefusedForStreamsWithoutStorageAndRingtonesWithoutTelephony() throws Exception {
        canWriteSettings(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(-1);
        // The live stream is refused with a toast naming the sound type.
        choose(3, 3);
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.alarm_sound)), toast());
        // With storage unmounted the asset is refused as well, and the ringtone service is never
        // started, so no instance was ever made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        choose(0, 1);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.ringtone)), toast());
        assertFalse(services.containsKey(SetRingtoneService.class.getName()));
        // Without telephony the row drops its group-1 entry but keeps group 2.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertNull(entry(0, 1));
        assertNotNull(entry(0, 2));
    }

    private String status(int row) {
        return text(row(row), R.id.row_status);
    }

    @Test
    public void cacheEntriesDownloadPlayPauseRewindStopDeleteAndCancel() throws Exception {
        open(-1);
        String morning = HOST + "/music/morning.mp3";
        // The asset row offers no group-12 entry.
        assertNull(entry(0, 12));
        // The file row is marked cached once the download ends; the cache is keyed by the track
        // URL.
        choose(2, 12);
        waitFor(() -> app.getString(R.string.playlist_row_cached).equals(status(2)));
        assertTrue(cache().isInCache(morning));

        choose(2, 14);
        waitFor(() -> audio().isPlaying() && entry(2, 16) != null);
        assertEquals(2, audio().getPlaylist().getCurrentIndex());
        // Moves the position away from 0, so the check after the rewind shows it took effect.
        audio().seekTo(2000);
        choose(2, 16);
        waitFor(() -> audio().isPaused() && entry(2, 14) != null);
        // Unlike choose, neither checks the result nor delivers started services; only the main
        // looper runs before the position is read.
        screen.onContextItemSelected(entry(2, 18));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, audio().getCurrentPosition());
        choose(2, 14);
        waitFor(() -> audio().isPlaying() && entry(2, 16) != null);
        choose(2, 17);
        assertTrue(audio().isStopped());
        // The stopped track is offered its delete entry once another track plays.
        row(0).performClick();
        waitFor(() -> entry(2, 19) != null);
        choose(2, 19);
        waitFor(() -> status(2).isEmpty() && !cache().isInCache(morning));

        // Playing row 5 this way also leaves its track in the cache.
        choose(5, 11);
        waitFor(() -> audio().isPlaying() && audio().getPlaylist().getCurrentIndex() == 5);
        assertTrue(cache().isInCache(HOST + "/music/evening.mp3"));

        // No pump here, so the download is not yet delivered and the row shows as queued.
        screen.onContextItemSelected(entry(6, 12));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.playlist_row_queued), status(6));
        // This pump delivers the queued download and its cancel together; pump sorts the cancel
        // first, so the downloader has it at once and the entry ends as CANCELLED with an empty
        // status.
        choose(6, 13);
        waitFor(() -> cache().getCacheItem(HOST + "/music/night.mp3").state == CacheState.CANCELLED && status(6).isEmpty());
    }
}
