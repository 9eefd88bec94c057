/*
 * The work runs in onHandleIntent, which reads the item, folder and sound type from the request's
 * extras and lets setSound do the copying and registering. It then answers with one local
 * broadcast that carries no extras. setSound maps the type to a public folder and a MediaStore
 * flag column, streams the source from open into the new file, and only then makes the MediaStore
 * entry the default for that type. An IOException from any of these steps is logged and reported
 * as ERROR.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification or alarm sound: copies it (an asset of the playlist's
 * folder, or a file by path or URL) to the public folder of that kind of sound, adds it to
 * MediaStore marked as such and makes it the default. Broadcasts RINGTONE_SET or ERROR locally.
 */
public class SetRingtoneService extends IntentService {

    private static final String TAG = "SetRingtoneService";
    private static final String PREFIX = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.SetRingtoneService.";
    private static final String AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    private static final String AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    private static final String RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    private static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
    private static final String ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean set = false;
        try {
            // A missing type extra reads as 0, which matches none of the three sound types, so
            // setSound returns false and ERROR is sent.
            set = setSound(intent.getParcelableExtra(AUDIO_ITEM), intent.getStringExtra(AUDIO_FOLDER),
                    intent.getIntExtra(RINGTONE_TYPE, 0));
        } catch (IOException e) {
            Log.w(TAG, "Unable to copy the track", e);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(set ? RINGTONE_SET : ERROR));
    }

    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        String directory;
        String flag;
        // Each supported type picks both the public folder the copy goes to and the MediaStore
        // column that marks the entry as that kind of sound.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                directory = Environment.DIRECTORY_RINGTONES;
                flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                flag = MediaStore.Audio.AudioColumns.IS_ALARM;
                break;
            default:
                return false;
        }
        // Both copy routes write to shared external storage, so an unmounted or read-only state
        // stops here before anything is created.
        if (item == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        // The copy keeps the last path segment of the item's URI as its name: a/b/bell.mp3 gives
        // bell.mp3, and a URI with no slash gives lastIndexOf -1, so the whole URI is used.
        String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(flag, true);
        ContentResolver resolver = getContentResolver();
        Uri uri = null;
        try (InputStream in = open(item, folder)) {
            OutputStream out;
            // From Android 10 the entry is inserted before the copy and written through its
            // content URI. Older versions write the file directly and record its path in DATA for
            // the later insert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // MediaStore makes the file in the public folder and hands it out for writing
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                out = resolver.openOutputStream(uri);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                File file = new File(dir, name);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                out = new FileOutputStream(file);
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        }
        // uri is still null here only on the pre-Q route, where the MediaStore entry is made once
        // the file is fully written.
        if (uri == null) {
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
        }
        // Only a successfully inserted entry becomes the default sound for the requested type.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }

    /** An asset is found in the playlist's folder; a downloaded file by its path, anything else by URL. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Given folder sounds and uri bell.mp3, this opens sounds/bell.mp3; a null or empty
            // folder opens the uri as it is.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        }
        // A leading slash marks a local path. Anything else goes to URL, whose
        // MalformedURLException is an IOException and so ends as ERROR.
        return item.uri.startsWith("/") ? new FileInputStream(item.uri) : new URL(item.uri).openStream();
    }
}
