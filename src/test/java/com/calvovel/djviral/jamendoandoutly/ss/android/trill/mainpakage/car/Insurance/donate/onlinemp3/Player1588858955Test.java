/*
 * Robolectric tests for a second player screen, whose list loads from a local AudioHost, expands
 * to seven rows, is saved as JSON in the files directory and plays through AudioService. setUp
 * claims the host's default port, or goes on with a host already serving there, mounts storage,
 * gives every media source 3000 ms, and records local broadcasts. open() clicks the root entry,
 * registers binders for the cache and audio services, launches the screen and waits for seven
 * rows. waitFor is the only place started services are delivered: it starts every non-bound intent
 * and idles the looper until its condition holds. tearDown destroys the screen and services and
 * passes null to two static playlist hooks so that state held there does not carry into the next
 * test.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.BindException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The audio player Audioplayer_1588858955_4d01141c0c, opened from the root screen on its shipped tracks. */
@RunWith(RobolectricTestRunner.class)
public class Player1588858955Test {

    /**
     * Package prefix with its trailing dot, used to build the broadcast actions and the extra
     * keys.
     */
    private static final String P = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.";
    /** Rows of the shipped list once the host's playlist is expanded. */
    private static final int INTRO = 0, SONG = 1, MORNING = 2, LIVE = 3, EVENING = 5, NIGHT = 6;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Intents registered for binding; waitFor skips starts that equal one of them under
     * filterEquals.
     */
    private final Set<Intent.FilterComparison> bound = new HashSet<>();
    /**
     * Action suffixes of every recorded broadcast, in arrival order, shown in waitFor's failure
     * message.
     */
    private final List<String> heard = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps only the text after the last dot, so P + "SetRingtoneService.RINGTONE_SET" is
            // recorded as "RINGTONE_SET".
            heard.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
    };
    private AudioHost host;
    /**
     * Only one screen lives at a time: open() destroys the previous controller before building the
     * next.
     */
    private ActivityController<? extends Activity> controller;
    private Audioplayer_1588858955_4d01141c0c screen;

    @Before
    public void setUp() throws Exception {
        // The shipped tracks name the host's default port; other test runs may hold it for a while,
        // and a host that someone started by hand there serves the same files.
        for (long end = System.currentTimeMillis() + 60000; host == null; Thread.sleep(200)) {
            try {
                host = new AudioHost(AudioHost.DEFAULT_PORT).start();
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    // After 60 seconds, probes the port; if the probe succeeds host stays null and
                    // a host already running there is used, and if it fails the IOException fails
                    // setUp.
                    new java.net.URL("http://127.0.0.1:8765/index.html").openStream().close();
                    break;
                }
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source lasts 3000 ms, which the controls show as a total time of "0:03".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        IntentFilter filter = new IntentFilter(P + "SetRingtoneService.RINGTONE_SET");
        filter.addAction(P + "broadcast.STATE_CHANGED");
        // Intent filters match an intent only if all its categories are in the filter, so adding
        // DEFAULT lets broadcasts that carry it be recorded as well.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        Audioplayer_1588858955_4d01141c0c_PlaylistManager.setCurrentPlaylist(null);
        AudioService.onPlaylistLoaded(null);
        if (host != null) host.stop();
    }

    private ServiceController<? extends Service> service(String name) {
        if (!services.containsKey(name)) {
            try {
                // asSubclass throws if the class is not a Service; ClassNotFoundException becomes
                // an AssertionError so callers, lambdas included, need not declare it.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return services.get(name);
    }

    private AudioService audio() {
        return (AudioService) service(AudioService.class.getName()).get();
    }

    private void bindable(Intent intent) throws Exception {
        bound.add(new Intent.FilterComparison(intent));
        // The service is created here, so later starts to the same class reach the instance whose
        // binder the screen holds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service(intent.getComponent().getClassName()).get().onBind(intent));
    }

    /** Delivers the services the app started, as the system does, and runs the main looper, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains the whole queue before idling again, and every start uses start id 1, unlike
            // the first test class.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (!bound.contains(new Intent.FilterComparison(started))) {
                    service(started.getComponent().getClassName()).withIntent(started).startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("not reached; heard " + heard);
    }

    /** Taps the player on the root screen and starts the screen it asks for, with the list loaded. */
    private Audioplayer_1588858955_4d01141c0c open(int autoPlayTrack) throws Exception {
        ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.list);
        int position = Arrays.asList(app.getResources().getStringArray(R.array.main_entry_titles))
                .indexOf(app.getString(R.string.Audioplayer_1588858955_4d01141c0c_activity_title));
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A negative value adds no extra; the extra is placed on the exact intent the root screen
        // started.
        if (autoPlayTrack >= 0) intent.putExtra("AutoPlayTrack", autoPlayTrack);
        bindable(new Intent(app, AudioCacheService.class));
        // Both binders are registered before launch so that the screen's bind calls in its setup
        // resolve; on a second open, service() returns the same instances.
        bindable(new Intent(P + "audio.action.START", null, app, AudioService.class));
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screen = (Audioplayer_1588858955_4d01141c0c) controller.get();
        // The list loads asynchronously, so open() returns only once the adapter reports all seven
        // rows.
        waitFor(() -> rows() == 7);
        return screen;
    }

    private int rows() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        // Before the list arrives there is no adapter, and that counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private View row(int position) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // 2000 pixels is tall enough to lay out all seven rows; findViewByPosition returns null
        // for a row that was not laid out.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The groups of a row's long-press menu; with a group given, selects that entry. */
    private List<Integer> longPress(int position, int group) {
        // Returns the group id of every entry in menu order; passing -1 selects nothing as long as
        // no entry uses group -1.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            groups.add(menu.getItem(i).getGroupId());
            if (menu.getItem(i).getGroupId() == group) {
                // Each selected entry must carry its row position as its item id.
                assertEquals(position, menu.getItem(i).getItemId());
                screen.onContextItemSelected(menu.getItem(i));
            }
        }
        return groups;
    }

    private MenuItem option(int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private boolean playing(String title) {
        // Checks both the service and the control bar's title, so a match also means the screen
        // has caught up.
        return audio().isPlaying() && title.equals(text(screen.findViewById(R.id.music_controls), R.id.track_title));
    }

    @Test
    public void listLoadsThroughTheManagerAndRefreshExpandsAgain() throws Exception {
        open(-1);
        assertEquals("Intro", text(row(INTRO), R.id.row_title));
        assertEquals("Evening Road", text(row(EVENING), R.id.row_title));
        assertEquals(app.getString(R.string.playlist_row_live), text(row(LIVE), R.id.row_status));
        assertTrue(new File(app.getFilesDir(), "Audioplayer_1588858955_4d01141c0c_playlist.json").exists());

        MenuItem refresh = option(R.id.refresh);
        // Refresh expands the item's action view while it reloads; it collapses once the list is
        // back, and the row count is seven again.
        screen.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        waitFor(() -> !refresh.isActionViewExpanded());
        assertEquals(7, rows());

        // A second launch loads the saved list: the host isn't asked again.
        host.stop();
        // Clearing host makes tearDown skip it, and the second open has to fill its rows from the
        // saved JSON file.
        host = null;
        open(-1);
        assertEquals("Night Drive", text(row(NIGHT), R.id.row_title));
    }

    @Test
    public void tapPlaysAndTheControlsDriveTheService() throws Exception {
        open(-1);
        row(SONG).performClick();
        waitFor(() -> playing("Song"));
        View controls = screen.findViewById(R.id.music_controls);
        assertEquals("0:03", text(controls, R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // fromUser is true, imitating a drag to 2000 of 3000 ms; the current time then reads
        // "0:02".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        waitFor(() -> audio().getCurrentPosition() >= 2000 && "0:02".equals(text(controls, R.id.time_current)));

        click(R.id.pause);
        waitFor(() -> audio().isPaused() && screen.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        // The paused time blinks.
        Set<Integer> shown = new HashSet<>();
        // Six steps of 500 ms span three seconds; both VISIBLE and INVISIBLE must appear for the
        // blink to count.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shown.add(screen.findViewById(R.id.time_current).getVisibility());
        }
        assertEquals(new HashSet<>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), shown);

        click(R.id.play);
        waitFor(() -> audio().isPlaying());
        click(R.id.next);
        waitFor(() -> playing("Morning Light"));
        click(R.id.prev);
        waitFor(() -> playing("Song"));
        screen.onOptionsItemSelected(option(R.id.stop));
        waitFor(() -> audio().isStopped() && "0:00".equals(text(controls, R.id.time_current)));
    }

    @Test
    public void autoPlayTrackExtraPlaysThatTrack() throws Exception {
        // INTRO + 1 is 1, the SONG row.
        open(INTRO + 1);
        waitFor(() -> playing("Song"));
    }

    @Test
    public void nextWhileTheListIsNotPlayingMovesOnlyTheListCursor() throws Exception {
        open(-1);
        // With no playlist on the service, next moves only the manager's cursor, which the
        // assertion expects at SONG (1), and playback stays stopped.
        audio().setPlaylist(null);
        click(R.id.next);
        // A condition that is always true runs a single delivery-and-idle pass.
        waitFor(() -> true);
        assertTrue(audio().isStopped());
        assertEquals(SONG, Audioplayer_1588858955_4d01141c0c_PlaylistManager.getCurrentPlaylist().getCurrentIndex());
    }

    @Test
    public void repeatAndShuffleFromButtonsAndMenuAreKept() throws Exception {
        open(-1);
        row(INTRO).performClick();
        waitFor(() -> playing("Intro"));
        // The first tap sets repeat-one and its icon; the second toasts repeat-all.
        click(R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio().getRepeatMode());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        click(R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, audio().getPlaybackOrder());

        // The menu leaves repeat-all and shuffle-on as the last choices, which the reopened screen
        // must show as checked.
        screen.onOptionsItemSelected(option(R.id.repeat_mode_off));
        assertEquals(Playlist.RepeatMode.OFF, audio().getRepeatMode());
        screen.onOptionsItemSelected(option(R.id.repeat_mode_all));
        screen.onOptionsItemSelected(option(R.id.shuffle_mode_off));
        assertEquals(Playlist.PlaybackOrder.SEQUENTIAL, audio().getPlaybackOrder());
        screen.onOptionsItemSelected(option(R.id.shuffle_mode_on));

        open(-1);
        // Called explicitly so the checked states are read from the kept modes on the new screen.
        screen.onPrepareOptionsMenu(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu());
        assertTrue(option(R.id.repeat_mode_all).isChecked());
        assertTrue(option(R.id.shuffle_mode_on).isChecked());
        assertFalse(option(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void shareGoToCurrentTrackAndStop() throws Exception {
        open(-1);
        longPress(MORNING, 4);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to Morning Light http://127.0.0.1:8765/music/morning.mp3", send.getStringExtra(Intent.EXTRA_TEXT));

        row(INTRO).performClick();
        waitFor(() -> playing("Intro"));
        screen.onOptionsItemSelected(option(R.id.share));
        // For the playing item the share text holds only its title, with no URI.
        assertEquals("Listening to Intro", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        screen.onOptionsItemSelected(option(R.id.goto_current_track));
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        screen.onOptionsItemSelected(option(R.id.stop));
        waitFor(() -> audio().isStopped());
    }

    /** The track-info dialog of a row, once the lookup behind the progress dialog has filled it. */
    private View trackInfo(int position, String title) throws Exception {
        // Group 6 opens track info, which first shows a ProgressDialog.
        longPress(position, 6);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Requiring the expected title keeps the dialog from a previous call from satisfying the
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.scrollview), R.id.title_text)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View info = dialog.findViewById(R.id.scrollview);
        // Robolectric prepares a managed dialog only when it makes it; Android prepares it on every
        // show. Removing it has the next show prepare it again.
        screen.removeDialog(2);
        return info;
    }

    @Test
    public void trackInfoShowsTheFilesTagsAndTheStreamsStatus() throws Exception {
        open(-1);
        View info = trackInfo(INTRO, "Intro");
        assertEquals("Intro", text(info, R.id.title_text));
        assertEquals("Local Artist", text(info, R.id.artist_text));
        assertEquals("2018", text(info, R.id.year_text));
        info = trackInfo(MORNING, "Morning Light");
        assertEquals("Test Tones", text(info, R.id.album_text));
        info = trackInfo(LIVE, "Live Radio");
        // A live stream's info shows the listener limit that AudioHost reports; it has no artist.
        assertTrue(text(info, R.id.shoutcast_text).contains(app.getString(R.string.metadata_max_listeners, AudioHost.MAX_LISTENERS)));
        assertEquals("", text(info, R.id.artist_text));
    }

    @Test
    public void aFailedStreamLookupToastsAndIsNotRetried() throws Exception {
        open(-1);
        int closed;
        // Binds an ephemeral port and closes it again, leaving a port that most likely has nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Audioplayer_1588858955_4d01141c0c_PlaylistManager.getCurrentPlaylist().getItem(LIVE).uri = "http://127.0.0.1:" + closed + "/live";
        View info = trackInfo(LIVE, "Live Radio");
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(info, R.id.shoutcast_text));
        // Clearing the toasts makes a second toast detectable; the repeat long press must show the
        // dialog with no new toast.
        ShadowToast.reset();
        longPress(LIVE, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsSoundAsksForWriteSettingsAndStorageThenTheServiceSetsIt() throws Exception {
        allowWriteSettings(false);
        open(-1);
        // Group 2 on SONG opens a confirm dialog because write settings is refused.
        longPress(SONG, 2);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWriteSettings(true);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        // After the settings result, the screen asks for storage with request code 2.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered straight to the screen, as the system would deliver it.
        screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The setting service reports success through the local broadcast that recorder captures.
        waitFor(() -> heard.contains("RINGTONE_SET"));
    }

    @Test
    public void setAsSoundRefusals() throws Exception {
        allowWriteSettings(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(-1);
        // Group 3 on the live row is refused with a toast that names the alarm sound.
        longPress(LIVE, 3);
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        longPress(INTRO, 2);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
        // Group 1 is listed while the device has a phone and is gone once the phone type is NONE.
        assertTrue(longPress(INTRO, -1).contains(1));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(longPress(INTRO, -1).contains(1));
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void allowWriteSettings(boolean allowed) {
        // strOpToOp converts the string op into the numeric op that setMode takes.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.strOpToOp(AppOpsManager.OPSTR_WRITE_SETTINGS),
                android.os.Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private CacheItem.CacheState cacheState(int position) {
        AudioCacheService cache = (AudioCacheService) service(AudioCacheService.class.getName()).get();
        // Looks the item up by the row's current uri, so a test that changes a uri sees the cache
        // entry for the new one.
        return cache.getCacheItem(Audioplayer_1588858955_4d01141c0c_PlaylistManager.getCurrentPlaylist().getItem(position).uri).state;
    }

    @Test
    public void cacheEntriesFollowTheRowsCacheState() throws Exception {
        open(-1);
        String saved = app.getString(R.string.playlist_row_cached);
        // The returned groups are the entries offered before selecting; once the download
        // finishes, the cached row offers 14 and 19 instead of 11, 12 and 15.
        assertEquals(Arrays.asList(6, 1, 2, 3, 4, 11, 12, 15), longPress(NIGHT, 12));
        waitFor(() -> saved.equals(text(row(NIGHT), R.id.row_status)));
        assertEquals(Arrays.asList(6, 1, 2, 3, 4, 14, 19), longPress(NIGHT, 19));
        // After group 19, the status clears and the cache entry goes back to READY.
        waitFor(() -> "".equals(text(row(NIGHT), R.id.row_status)) && cacheState(NIGHT) == CacheItem.CacheState.READY);

        longPress(EVENING, 11);
        // The controls show the title as "The Placeholders - Evening Road", and group 16 appears
        // once that row is playing.
        waitFor(() -> playing("The Placeholders - Evening Road") && longPress(EVENING, -1).contains(16));
        assertEquals(saved, text(row(EVENING), R.id.row_status));
        longPress(EVENING, 16);
        waitFor(() -> audio().isPaused() && cacheState(EVENING) == CacheItem.CacheState.PAUSED);
        longPress(EVENING, 14);
        waitFor(() -> audio().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At least 1000 ms after 1.5 seconds of idling shows playback moved on; group 18 then
        // brings the position back under 500.
        assertTrue(audio().getCurrentPosition() >= 1000);
        longPress(EVENING, 18);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio().getCurrentPosition() < 500);
        longPress(EVENING, 17);
        waitFor(() -> audio().isStopped());

        // A file that arrives slowly can be cancelled while it downloads.
        CountDownLatch release = new CountDownLatch(1);
        // The slow server holds the download until the latch is released, so the row stays in
        // DOWNLOADING long enough to cancel.
        HttpServer slow = SlowDownload.start(release);
        Audioplayer_1588858955_4d01141c0c_PlaylistManager.getCurrentPlaylist().getItem(MORNING).uri = SlowDownload.url(slow);
        longPress(MORNING, 12);
        waitFor(() -> cacheState(MORNING) == CacheItem.CacheState.DOWNLOADING);
        assertEquals(app.getString(R.string.playlist_row_downloading), text(row(MORNING), R.id.row_status));
        // Group 13 is on offer while downloading, and selecting it cancels the download.
        assertTrue(longPress(MORNING, 13).contains(13));
        // Released after cancelling so that the server's handler can finish.
        release.countDown();
        waitFor(() -> cacheState(MORNING) == CacheItem.CacheState.CANCELLED && "".equals(text(row(MORNING), R.id.row_status)));
        // stop(0) shuts the server down without waiting for open exchanges.
        slow.stop(0);
    }
}
