/*
 * Robolectric tests drive one soundboard screen end to end, reaching it the way a user does:
 * open() launches the root MainActivity, clicks the list entry whose title matches the screen, and
 * then launches the activity that click started. Services are built lazily, one per class name, in
 * the services map. bind() registers a service's binder in advance so the screen's bind calls
 * receive it. pump() feeds each started-service intent into startCommand while idling the main
 * looper, skipping any intent equal to a registered bind intent. tearDown destroys the opened
 * activities first, then the services, then the local audio host if a test started one.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The soundboard's jobs, from the root screen, on its shipped sounds. */
@RunWith(RobolectricTestRunner.class)
public class Player1588641789Test {

    /**
     * Package prefix with its trailing dot; the tests add a suffix to it to build the action names
     * and extra keys they compare against.
     */
    private static final String P = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * JUnit makes a new instance for each test, so these maps, lists and counters start empty in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by fully qualified class name, so bind(), pump() and sound() all reach the same
     * service instance for a class.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * FilterComparison compares intents with filterEquals (action, data, type, component,
     * categories), so extras do not affect whether pump() skips a start.
     */
    private final List<Intent.FilterComparison> bindIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Incremented once for each delivered start, so start ids run 1, 2, 3 and so on within a test.
     */
    private int startId;
    /**
     * Only the remote-sound test sets this; tearDown stops it when it is non-null.
     */
    private AudioHost host;
    private Audioplayer_1588641789_dc2046896e screen;

    @Before
    public void setUp() throws Exception {
        // MediaInfo(duration, preparationDelay): every data source reports 1000 ms and prepares
        // with no delay, so a seek to 500 lands halfway through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Storage stays mounted unless a test removes it, so the set-as-sound paths get as far as
        // the permission checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The START action and the component together form the bind intent; AudioCacheService is
        // bound with a null action and matched by its component alone.
        bind(SoundboardService.class, P + "soundboard.action.START");
        bind(AudioCacheService.class, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> activity : opened) activity.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        if (host != null) host.stop();
    }

    /** Android creates a service that a screen binds and hands over its binder. */
    private void bind(Class<? extends Service> type, String action) throws Exception {
        // The four-argument constructor sets an explicit component, so a null action still yields
        // an intent that names the service class.
        Intent intent = new Intent(action, null, app, type);
        bindIntents.add(new Intent.FilterComparison(intent));
        // service() creates the instance here, so a later start that pump() delivers goes to the
        // same object whose onBind result the screen receives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(type.getName()).onBind(intent));
    }

    @SuppressWarnings("unchecked")
    private Service service(String name) throws Exception {
        // The controller is built and created only on first use; a missing class name surfaces as
        // a ClassNotFoundException to the caller.
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
        }
        return services.get(name).get();
    }

    private AudioService sound() throws Exception {
        // The instance is cast to AudioService; if SoundboardService were not one, the cast would
        // throw ClassCastException.
        return (AudioService) service(SoundboardService.class.getName());
    }

    /** Delivers the service starts the app made (binds aside), as the system does, and runs the main looper. */
    private void pump() throws Exception {
        // Runs posted work first, so any service starts it makes are queued before the drain loop
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
        // Idles after each delivery, so starts made in response are drained in the same call; the
        // loop ends when the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            // A start to SoundboardService with the START action equals its bind intent and is
            // dropped, while one with the PLAY action differs and is delivered.
            if (bindIntents.contains(new Intent.FilterComparison(intent))) continue;
            String name = intent.getComponent().getClassName();
            // Makes sure a controller exists before withIntent is called on it.
            service(name);
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to 20 seconds, pumping before each check; the test fails with
        // "not reached" once time runs out.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            pump();
            if (condition.getAsBoolean()) return;
        }
        fail("not reached");
    }

    /** Taps the soundboard's entry on the root screen and starts the screen it asks for. */
    private Audioplayer_1588641789_dc2046896e open() throws Exception {
        // Launched through launch() so that tearDown destroys the root screen as well.
        MainActivity root = launch(Robolectric.buildActivity(MainActivity.class)).get();
        ListView list = (ListView) root.findViewById(android.R.id.list);
        // The click position is the index of this screen's title in the root's title array.
        int position = Arrays.asList(app.getResources().getStringArray(R.array.main_entry_titles))
                .indexOf(app.getString(R.string.Audioplayer_1588641789_dc2046896e_activity_title));
        list.performItemClick(null, position, position);
        // Building from the started intent keeps the extras that the root screen put on it.
        screen = launch(Robolectric.buildActivity(Audioplayer_1588641789_dc2046896e.class, shadowOf(app).getNextStartedActivity())).get();
        // Delivers services started while the screen was being set up, including the first sound
        // that plays on a fresh launch.
        pump();
        return screen;
    }

    private <T extends Activity> ActivityController<T> launch(ActivityController<T> activity) {
        // Recorded before setup, so tearDown still reaches this activity if setup throws partway
        // through.
        opened.add(activity);
        return activity.setup();
    }

    private View row(int position) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // Without an explicit measure and layout the RecyclerView creates no view holders; at 480
        // by 800 pixels, rows that are not laid out return null and .itemView throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean menu(int id) throws Exception {
        pump();
        // Pumping before the action makes the menu reflect the service state, and pumping after it
        // delivers the starts the action made; the result tells whether a handler consumed the
        // item.
        boolean done = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        pump();
        return done;
    }

    /** The titles of a row's long-press menu. */
    private List<String> entries(int position) {
        // A fresh menu each time; createContextMenu has the row and the screen fill it, exactly as
        // a long press would.
        ContextMenu menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * The latest dialog must be a support AlertDialog, or the cast throws.
     */
    private void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        pump();
    }

    /** Long-presses a row and picks the entry with the given title. */
    private void longPress(int position, int title) throws Exception {
        ContextMenu menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(app.getString(title))) {
                // Only the first entry with a matching title is dispatched, straight to the
                // screen's handler, which must report it handled.
                assertTrue(screen.onContextItemSelected(item));
                // Idles without delivering services, so tests can still read getNextStartedService
                // themselves.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no entry " + app.getString(title));
    }

    private void canWriteSettings(boolean allowed) {
        // The write-settings app-op for this uid and package; MODE_ERRORED is how a refusal is
        // modelled.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Answers the storage permission request that the screen made last, as the system does. */
    private void answer(int result) throws Exception {
        // Consumes the next started activity, which must be the permission-request intent the
        // screen started.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The answer arrives as an activity result, so the screen handles it on the same path the
        // framework uses to dispatch permission results.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        // Only a grant is recorded, so later permission checks pass after GRANTED and keep failing
        // after DENIED.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(STORAGE);
    }

    private String status(int position) {
        TextView view = (TextView) row(position).findViewById(R.id.row_status);
        // A hidden status counts as empty, so waiting for "" matches both a hidden status and a
        // cleared one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void listShowsTheSoundsAndTheFirstPlaysOnAFreshLaunchOnly() throws Exception {
        open();
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Morning Light", ((TextView) row(3).findViewById(R.id.row_title)).getText().toString());
        assertTrue(sound().isPlaying());
        assertEquals("Bell", sound().getCurrentItem().title);

        // Reopened from the service's notification, the screen leaves playback alone.
        services.remove(SoundboardService.class.getName()).destroy();
        // A freshly created service is bound, so a false isPlaying shows that the reopened screen
        // did not start playback.
        bind(SoundboardService.class, P + "soundboard.action.START");
        launch(Robolectric.buildActivity(Audioplayer_1588641789_dc2046896e.class,
                new Intent(app, Audioplayer_1588641789_dc2046896e.class).putExtra("fromNotification", true)));
        pump();
        assertFalse(sound().isPlaying());
    }

    @Test
    public void theLaunchExtraPlaysItsSoundAndATurnLeavesItPlaying() throws Exception {
        MainActivity root = launch(Robolectric.buildActivity(MainActivity.class)).get();
        // AutoPlayTrack is zero-based here: index 2 is "Horn", the same row a tap on row(2) plays.
        Intent intent = new Intent(root, Audioplayer_1588641789_dc2046896e.class).putExtra("AutoPlayTrack", 2);
        ActivityController<Audioplayer_1588641789_dc2046896e> controller = launch(Robolectric.buildActivity(Audioplayer_1588641789_dc2046896e.class, intent));
        pump();
        assertTrue(sound().isPlaying());
        assertEquals("Horn", sound().getCurrentItem().title);
        sound().seekTo(500);
        // Rotating and recreating imitates a configuration change; a position still at or past 500
        // of 1000 ms shows playback was not restarted.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.recreate();
        pump();
        assertTrue(sound().isPlaying());
        assertTrue(sound().getCurrentPosition() >= 500);
    }

    @Test
    public void tapPlaysThatSoundThroughTheSoundboardService() throws Exception {
        open();
        row(2).performClick();
        // peek leaves the intent queued, so the pump() after it still delivers the PLAY start.
        Intent play = shadowOf(app).peekNextStartedService();
        assertEquals(P + "soundboard.action.PLAY", play.getAction());
        assertEquals(SoundboardService.class.getName(), play.getComponent().getClassName());
        pump();
        assertTrue(sound().isPlaying());
        assertEquals("Horn", sound().getCurrentItem().title);
    }

    @Test
    public void repeatAllFromTheMenuReachesTheServiceAndIsChecked() throws Exception {
        open();
        assertTrue(menu(R.id.repeat_mode_all));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, sound().getRepeatMode());
        // The menu is rebuilt and pumped, so its checked state is read again after the mode
        // changed.
        screen.invalidateOptionsMenu();
        pump();
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void shuffleFromTheMenuShufflesToastsAndIsKept() throws Exception {
        open();
        menu(R.id.shuffle_mode_on);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, sound().getPlaylist().playbackOrder);

        // The next launch, with a fresh service, plays in the kept order.
        services.remove(SoundboardService.class.getName()).destroy();
        // With a fresh service the shuffle order has to come from kept state rather than from the
        // old service's memory.
        bind(SoundboardService.class, P + "soundboard.action.START");
        open();
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, sound().getPlaylist().playbackOrder);
        menu(R.id.shuffle_mode_off);
        assertEquals(app.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlaybackOrder.SEQUENTIAL, sound().getPlaylist().playbackOrder);
    }

    @Test
    public void shareFromTheMenuAndFromARowSendsTheSound() throws Exception {
        open();
        menu(R.id.share);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app.getString(R.string.listening_to, sound().getNowPlayingText()), sent.getStringExtra(Intent.EXTRA_TEXT));

        longPress(3, R.string.audio_context_menu_share);
        sent = shadowOf(app).getNextStartedActivity();
        // A row's share text holds its title and stream URI, unlike the menu share, which uses the
        // now-playing text.
        assertEquals(app.getString(R.string.listening_to, "Morning Light http://127.0.0.1:8765/music/morning.mp3"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stopFromTheMenuStopsTheSound() throws Exception {
        open();
        assertTrue(sound().isPlaying());
        menu(R.id.stop);
        assertTrue(sound().isStopped());
    }

    @Test
    public void goToCurrentTrackSaysThereIsNone() throws Exception {
        open();
        menu(R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoShowsTheSoundsTags() throws Exception {
        open();
        longPress(0, R.string.audio_context_menu_track_info);
        // Track info shows a ProgressDialog first and an AlertDialog once the lookup finishes;
        // waitFor keeps pumping until the AlertDialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Bell", text(info, R.id.title_text));
        assertEquals("Sound Box", text(info, R.id.artist_text));
        assertEquals("Soundboard", text(info, R.id.album_text));
        assertEquals("2020", text(info, R.id.year_text));
        assertEquals("A bell rings once.", text(info, R.id.description_text));
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenStorageThenSetsTheSound() throws Exception {
        // Refusing before opening sends the ringtone request through the confirm dialog and the
        // settings screen.
        canWriteSettings(false);
        open();
        longPress(1, R.string.audio_context_menu_ringtone);
        confirm();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        canWriteSettings(true);
        // The result is delivered only after allowing the op, so the screen goes on to request
        // storage, which answer() grants.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        answer(PackageManager.PERMISSION_GRANTED);
        Intent set = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
        assertEquals("Clap", ((AudioItem) set.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).title);
        assertEquals("Audioplayer_1588641789_dc2046896e/playlist_4", set.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
        // The type values the tests expect are 1 for ringtone, 2 for notification sound and 4 for
        // alarm sound.
        assertEquals(1, set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));
    }

    @Test
    public void soundTypesAndTheRefusalsTheScreenChecks() throws Exception {
        canWriteSettings(true);
        open();
        // Storage refused: nothing is set.
        longPress(0, R.string.audio_context_menu_notification_sound);
        // With write settings already allowed there is no dialog, so the request goes straight to
        // storage, and a denial starts no service.
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(app).getNextStartedService());
        // Write settings refused on the settings screen: no storage request either.
        canWriteSettings(false);
        longPress(0, R.string.audio_context_menu_notification_sound);
        confirm();
        // Cancelling on the settings screen while still refused must not lead to a storage
        // request.
        shadowOf(screen).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());

        canWriteSettings(true);
        // With both allowed, each long press starts the setting service directly.
        shadowOf(app).grantPermissions(STORAGE);
        longPress(0, R.string.audio_context_menu_notification_sound);
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));
        longPress(0, R.string.audio_context_menu_alarm_sound);
        assertEquals(4, shadowOf(app).getNextStartedService().getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));

        // Once storage is removed, the toast names the sound type and no service starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        longPress(0, R.string.audio_context_menu_alarm_sound);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Without a phone there is no ringtone entry.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(entries(0).contains(app.getString(R.string.audio_context_menu_ringtone)));
    }

    @Test
    public void remoteSoundIsSavedDeletedAndPlaysFromItsSavedFile() throws Exception {
        // Retries every 200 ms for up to three minutes, since other runs may hold the port; the
        // BindException is rethrown after that.
        for (long end = System.currentTimeMillis() + 180000; host == null; Thread.sleep(200)) {
            try {
                host = new AudioHost(AudioHost.DEFAULT_PORT).start();
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
        open();
        // The sound a fresh launch plays is over, so no playback redraws the rows.
        menu(R.id.stop);
        // Only row 3 offers the cache entries; row 0 has no download entry.
        assertFalse(entries(0).contains(app.getString(R.string.cache_menu_download)));
        assertTrue(entries(3).containsAll(Arrays.asList(app.getString(R.string.cache_menu_download_and_play),
                app.getString(R.string.cache_menu_download), app.getString(R.string.cache_menu_stream))));
        String uri = "http://127.0.0.1:8765/music/morning.mp3";
        longPress(3, R.string.cache_menu_download);
        // The status reads as cached only after the download completes in the cache service.
        waitFor(() -> app.getString(R.string.playlist_row_cached).equals(status(3)));
        longPress(3, R.string.cache_menu_delete);
        waitFor(() -> "".equals(status(3)));
        // The media player cannot reach the host now: the sound plays only from its saved file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri), new IOException("host stopped"));
        longPress(3, R.string.cache_menu_download_and_play);
        // BooleanSupplier cannot throw checked exceptions, so failures from sound() are rethrown
        // as AssertionError.
        waitFor(() -> {
            try {
                return sound().isPlaying() && "Morning Light".equals(sound().getCurrentItem().title);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        AudioCacheService cache = (AudioCacheService) service(AudioCacheService.class.getName());
        assertTrue(cache.getCacheItem(uri).cached);
        // The saved file is looked up by the cache item's file name inside the cache directory.
        assertTrue(new File(cache.getCacheDirectory(), cache.getCacheItem(uri).fileName).exists());
    }
}
