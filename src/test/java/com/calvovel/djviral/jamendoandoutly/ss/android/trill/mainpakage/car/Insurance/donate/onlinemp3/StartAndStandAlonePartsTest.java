/*
 * Robolectric tests, one for each part of the app that works on its own. They cover the root
 * screen's store entry and its fallback to a web page, the asset and file content providers, the
 * play-mode preference screen, and the Glide setup. Every test reads the same Robolectric
 * application, and pkg() builds authorities and URLs from its package name.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndStandAlonePartsTest {

    /**
     * This is the same application object pkg() reads, so shadows set on it apply to what the code
     * under test starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String pkg() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    @Test
    public void rootScreenListsTheStoreLinkAndOpensTheAppsStorePage() {
        // setup() runs the activity through create, start and resume, so the list is filled before
        // it is read.
        MainActivity root = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = root.findViewById(android.R.id.list);
        // The store entry is expected as the last row, at index count - 1.
        int store = list.getCount() - 1;
        assertEquals(root.getString(R.string.Googleplay_1588641790_11a2b91adc_activity_title), list.getItemAtPosition(store));
        // The click passes a null view; the store index serves as both position and id.
        list.performItemClick(null, store, store);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The first choice is the store app's scheme, carrying this app's package.
        assertEquals("market://details?id=" + pkg(), opened.getDataString());
    }

    @Test
    public void storeLinkFallsBackToTheWebPageWithoutAStoreApp() {
        // With activity checking on, starting an intent that no activity resolves throws. Only the
        // web intent gets a resolver below, so the store intent fails and the link has to fall
        // back.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // runIntent is called straight on the application, with no activity.
        new GoogleplayLink().runIntent(app);
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void assetProviderReportsAMissingAssetAsNotFound() throws Exception {
        // The authority is the package name plus ".provider.FileAssetProvider", and the path names
        // an asset that is not there.
        Uri uri = Uri.parse("content://" + pkg() + ".provider.FileAssetProvider/none/missing.jpg");
        ContentResolver resolver = app.getContentResolver();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // A query still returns one row with the JPEG type for the .jpg name, but it has no
            // SIZE column.
            assertTrue(cursor.moveToFirst());
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the requested uri.
            assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }

    @Test
    public void fileProviderSharesACopyInTheAppsFiles() throws Exception {
        File file = new File(app.getFilesDir(), "123.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Files under getFilesDir() map to the "shared" path segment of the pkg() + ".provider"
        // authority.
        Uri uri = FileProviderWrapper.getUriForFile(app, pkg() + ".provider", file);
        assertEquals("content://" + pkg() + ".provider/shared/123.jpg", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The 8-byte buffer gets back exactly the 3 bytes written, so the whole content is
            // served through the uri.
            assertEquals(3, in.read(new byte[8]));
        }
    }

    @Test
    public void preferencesScreenStoresThePlayModeThePlayersRead() {
        // Before the screen changes anything, the stored mode reads as STREAM.
        assertEquals(PlayerType.STREAM, PodcastPreferences.getPlayerType(app));
        ActivityController<PodcastPreferences> controller = Robolectric.buildActivity(PodcastPreferences.class).setup();
        PodcastPreferences screen = controller.get();
        assertEquals(screen.getString(R.string.options_menu_preferences), screen.getSupportActionBar().getTitle());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.podcast_pref_content);
        ListPreference mode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
        // The change listener has to accept the value before setValue stores it. getPlayerType
        // then reads DOWNLOAD back from the same stored preference.
        assertTrue(mode.callChangeListener("DOWNLOAD"));
        mode.setValue("DOWNLOAD");
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getPlayerType(app));
        // The home item ends the screen rather than navigating elsewhere.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void glideBuiltForThisAppDecodesArgb8888() throws Exception {
        Glide glide = Glide.get(app);
        // decodeFormat is a private field of Glide, so it is read through reflection on the
        // instance Glide.get built.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(glide));
    }
}
