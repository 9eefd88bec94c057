/*
 * Tests the track-info lookups and the ringtone service. They cover a stream server's status page,
 * tags read from assets, over HTTP and from raw bytes, and setting tracks as ringtone,
 * notification or alarm sound. Listeners and broadcast receivers store their arguments in result,
 * and await() idles the main looper until something arrives there, then clears it. A local
 * AudioHost starts only when hostUrl() is first called and is stopped after each test.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoAndRingtoneTest {

    /**
     * Extra and action names are this prefix with a suffix appended, which is why it ends with a
     * dot.
     */
    private static final String SERVICE = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the arguments of the latest callback; await() takes it and resets it to null, so each
     * wait needs a new result.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    private AudioHost host;

    @After
    public void stopHost() throws Exception {
        // Tests that never call hostUrl() leave host null, and one test clears it after stopping
        // the host itself.
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Starts the host once per test and reuses it, so paths built in the same test share one port.
     */
    private String hostUrl(String path) throws Exception {
        if (host == null) {
            host = new AudioHost(0).start();
        }
        return "http://127.0.0.1:" + host.port() + path;
    }

    /** Runs the main looper until a listener or receiver has stored its arguments in result. */
    private Object[] await() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds. Each round runs the work posted to the
        // main looper, where callbacks land.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no result in time", result.get());
        return result.getAndSet(null);
    }

    /**
     * A loaded result is a one-element array and an error is a url-and-code pair, so the array's
     * length shows which callback fired.
     */
    private MetadataLookupTask.LoadListener metadataListener() {
        return new MetadataLookupTask.LoadListener() {
            @Override
            public void onLoaded(TrackMetadata metadata) {
                result.set(new Object[] {metadata});
            }

            @Override
            public void onLoadError(String url, int code) {
                result.set(new Object[] {url, code});
            }
        };
    }

    private TrackDetailsListener detailsListener() {
        return new TrackDetailsListener() {
            @Override
            public void onTrackDetails(TrackDetails details) {
                result.set(new Object[] {details});
            }
        };
    }

    private static void assertTags(String[] expected, Object details) {
        TrackDetails tags = (TrackDetails) details;
        // Order is title, artist, album, year, matching the expected arrays.
        assertArrayEquals(expected, new String[] {tags.title, tags.artist, tags.album, tags.year});
    }

    @Test
    public void liveStreamInfoComesFromTheStreamServersStatusPage() throws Exception {
        // An open connection to /live is held during the lookup, so the host reports one current,
        // unique and peak listener. The read makes sure the request reached the host first.
        HttpURLConnection listener = (HttpURLConnection) new URL(hostUrl("/live")).openConnection();
        assertTrue(listener.getInputStream().read(new byte[1024]) > 0);
        new MetadataLookupTask(metadataListener()).execute(hostUrl("/live"));
        TrackMetadata metadata = (TrackMetadata) await()[0];
        listener.disconnect();
        // Expected order is status, current, unique, peak, max listeners, bitrate.
        assertArrayEquals(new int[] {1, 1, 1, 1, AudioHost.MAX_LISTENERS, AudioHost.BITRATE},
                new int[] {metadata.status, metadata.currentListeners, metadata.uniqueListeners, metadata.peakListeners,
                        metadata.maxListeners, metadata.bitrate});
        assertEquals("The Placeholders - Morning Light", metadata.getSongTitle());
    }

    @Test
    public void unreachableStreamServerIsReportedWithTheUrlToRemember() throws Exception {
        String stream = hostUrl("/live");
        // The url already holds the real port, so after the stop its connection fails. Setting
        // host to null keeps the @After step from stopping it twice.
        stopHost();
        host = null;
        new MetadataLookupTask(metadataListener()).execute(stream);
        // The error carries the url itself, so the caller can keep it alongside the
        // ERROR_CONNECTION code.
        assertArrayEquals(new Object[] {stream, MetadataLookupTask.ERROR_CONNECTION}, await());
    }

    @Test
    public void statusPageRules() {
        // A body without the comma fields gives null, and so does one whose third field is not a
        // number.
        assertNull(MetadataLookupTask.parse("<html><body>Audio host</body></html>"));
        assertNull(MetadataLookupTask.parse("<html><body>1,1,x,100,1,128,Song</body></html>"));
        // Upper-case tags are accepted. The first six fields are numbers in the order current
        // listeners, status, peak, max, unique, bitrate. Everything after the sixth comma, commas
        // included, is the song title, so "3,1,4,50,9,64,…" gives current 3, status 1, peak 4, max
        // 50, unique 9, bitrate 64.
        TrackMetadata status = MetadataLookupTask.parse("<HTML><BODY>3,1,4,50,9,64,Artist, with comma - Song</BODY></HTML>");
        assertArrayEquals(new int[] {3, 1, 4, 50, 9, 64}, new int[] {status.currentListeners, status.status,
                status.peakListeners, status.maxListeners, status.uniqueListeners, status.bitrate});
        assertEquals("Artist, with comma - Song", status.getSongTitle());
    }

    @Test
    public void assetTrackInfoIsReadFromTheTagsInTheFile() throws Exception {
        // The asset is handed over as a file descriptor, not as a path or URL.
        new AssetLoadTask(detailsListener()).execute(app.getAssets().openFd("Audioplayer_1588858955_4d01141c0c/playlist_0/intro.mp3"));
        assertTags(new String[] {"Intro Theme", "Local Artist", "First Album", "2018"}, await()[0]);
    }

    @Test
    public void remoteTrackInfoIsReadOverHttp() throws Exception {
        new StreamLookupTask(detailsListener()).execute(hostUrl("/music/night.mp3"));
        assertTags(new String[] {"Night Drive", "Silent Band", "Quiet Hours", "2021"}, await()[0]);
        new StreamLookupTask(detailsListener()).execute(hostUrl("/music/missing.mp3"));
        // A missing file gives null details, not an error callback.
        assertNull(await()[0]);
    }

    @Test
    public void tagReaderTakesV24FramesAndUnicodeAndGivesBlanksWithoutATag() throws Exception {
        // v2.4 sizes are synchsafe: 7 bits a byte, so a 131-byte frame is 0,0,1,3 and the 172-byte tag 0,0,1,44
        String text = new String(new char[21]).replace("\0", "\u00e9t\u00e9") + "!";
        // 21 repeats of three chars plus "!" is 64 chars. "UTF-16" adds a 2-byte byte-order mark,
        // giving 130 bytes, and the encoding byte makes the 131 of the frame.
        byte[] title = text.getBytes("UTF-16");
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        // The header is "ID3", version 4, revision 0, flags 0 and size 0,0,1,44. Then come the
        // TIT2 id, size 0,0,1,3, flags 0,0, and encoding byte 1, which is UTF-16 with a byte-order
        // mark.
        tag.write(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 1, 44, 'T', 'I', 'T', '2', 0, 0, 1, 3, 0, 0, 1});
        tag.write(title);
        // TDRC holds 11 bytes: encoding 3 (UTF-8) plus a 10-character date, and only the year
        // "2019" is expected back.
        tag.write(new byte[] {'T', 'D', 'R', 'C', 0, 0, 0, 11, 0, 0, 3, '2', '0', '1', '9', '-', '0', '5', '-', '0', '1'});
        // Ten zero bytes of padding: 141 for the title frame plus 21 for TDRC makes 162, and 10
        // more reach the declared 172.
        tag.write(new byte[10]);
        assertTags(new String[] {text, "", "", "2019"}, TrackInfoTask.readTags(new ByteArrayInputStream(tag.toByteArray())));
        // These bytes start with an audio frame sync instead of "ID3", so every field comes back
        // as an empty string, not null.
        InputStream untagged = new ByteArrayInputStream(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 0, 0, 0, 0, 0, 0, 0});
        assertTags(new String[] {"", "", "", ""}, TrackInfoTask.readTags(untagged));
    }

    /** Starts the service from the intent the players send and returns the action it broadcast. */
    private String setSound(AudioItem item, String folder, int type) throws Exception {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.set(new Object[] {intent.getAction()});
            }
        };
        // The filter takes both outcome actions, and the default category lets broadcasts that
        // carry it still match.
        IntentFilter filter = new IntentFilter(SERVICE + "RINGTONE_SET");
        filter.addAction(SERVICE + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(SERVICE + "AUDIO_ITEM", item);
        intent.putExtra(SERVICE + "AUDIO_FOLDER", folder);
        intent.putExtra(SERVICE + "RINGTONE_TYPE", type);
        // create() then one start command with flags 0 and start id 1, as the system would deliver
        // it.
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        String action = (String) await()[0];
        // Unregistering keeps a later call's result from reaching this receiver as well.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return action;
    }

    @Test
    public void tracksAreSetAsRingtoneNotificationAndAlarmSound() throws Exception {
        // The service must be declared in the manifest for the players' intent to reach it.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, SetRingtoneService.class), 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioItem[] items = {
                new AudioItem("Bell", "", "bell.mp3", AudioItem.Type.ASSET),
                new AudioItem("Evening", "", hostUrl("/music/evening.mp3"), AudioItem.Type.FILE),
                new AudioItem("Opening", "", "opening.mp3", AudioItem.Type.ASSET)};
        // The FILE item is fetched from the host URL, so it has no asset folder.
        String[] folders = {"Audioplayer_1588641789_dc2046896e/playlist_4", null, "Audioplayer_1600788911_776b8675ee/playlist_10"};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM};
        // "Evening Road" differs from the item's name "Evening", so the title checked comes from
        // the tags in the copied file, not from the AudioItem.
        String[] titles = {"Bell", "Evening Road", "Opening"};
        for (int i = 0; i < 3; i++) {
            assertEquals(SERVICE + "RINGTONE_SET", setSound(items[i], folders[i], types[i]));
            // The default sound for each type must point at a media row that the service added.
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            try (Cursor row = app.getContentResolver().query(sound, new String[] {MediaStore.MediaColumns.DATA, flags[i]}, null, null, null)) {
                assertTrue(row.moveToFirst());
                // The copy sits in the standard folder for its type, and that type's flag column
                // is 1.
                assertEquals(dirs[i], new File(row.getString(0)).getParentFile().getName());
                assertEquals(1, row.getInt(1));
            }
            try (InputStream copy = app.getContentResolver().openInputStream(sound)) {
                assertEquals(titles[i], TrackInfoTask.readTags(copy).title);
            }
        }
    }

    @Test
    public void missingAssetOrStorageBroadcastsErrorAndSetsNothing() throws Exception {
        String folder = "Audioplayer_1588641789_dc2046896e/playlist_4";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An asset that does not exist fails even with storage mounted.
        assertEquals(SERVICE + "ERROR", setSound(new AudioItem("None", "", "none.mp3", AudioItem.Type.ASSET), folder, RingtoneManager.TYPE_RINGTONE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Removed storage fails even for an asset that exists.
        assertEquals(SERVICE + "ERROR", setSound(new AudioItem("Bell", "", "bell.mp3", AudioItem.Type.ASSET), folder, RingtoneManager.TYPE_RINGTONE));
        // After both failures no default ringtone is set and no media row was added.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
