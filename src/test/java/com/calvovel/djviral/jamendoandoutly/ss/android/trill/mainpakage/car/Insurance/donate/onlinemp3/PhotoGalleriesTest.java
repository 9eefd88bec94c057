/*
 * Opens each of the four galleries from the root screen's list, then its grid of thumbnails, then
 * its photo viewer, and checks what each screen shows and which intents it starts. The helpers
 * build on one another: openGallery clicks the root list entry and starts the resulting activity,
 * tap clicks a grid cell and returns the viewer's intent, start builds and sets up an activity
 * from an intent, and page, menu and longPress act on what the viewer or grid shows. Resource and
 * asset names are built from a GALLERIES entry plus a suffix. setUp registers MediaStoreStandIn
 * and clears FileProvider's cached roots before every test.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The four photo galleries and their viewers, each opened from the root screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoGalleriesTest.WallpaperServiceStandIn.class)
public class PhotoGalleriesTest {

    /**
     * Each entry is both a gallery activity's simple name and the prefix of that gallery's
     * resource names and asset folder. Index g here must match FOLDERS[g].
     */
    private static final String[] GALLERIES = {"Photogallery_1588641786_d0c1dde5ce", "Photogallery_1601562712_f3fbb0e9a6",
            "Photogallery_1601562977_f8c7c21118", "Photogallery_1601563204_0983356337"};
    /**
     * FOLDERS[g] is the asset subfolder under GALLERIES[g] that holds the photo files named by its
     * photo_files array.
     */
    private static final String[] FOLDERS = {"gallery_5", "gallery_6", "gallery_7", "gallery_8"};
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file the wallpaper flow is expected to write. Tests delete it after each check, and
     * assertTrue(saved.delete()) fails if it was never written.
     */
    private final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "inspirasiku/wallpaper.png");
    /**
     * Row id 1 is the first one the fresh in-memory table hands out. The tests expect later saves
     * of the same path to find that row by _data rather than add another.
     */
    private final Uri savedRow = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

    /**
     * The device's media store as an app targeting API 28 sees it: rows found and added by their
     * file's _data path (Robolectric's own refuses a _data path from apps).
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so rows last only as long as
         * this provider instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Only _id and _data exist, so any selection or projection the app sends must use
            // these two columns.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query, for example a selection "_data=?" with the file
            // path, runs against the one files table.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the caller's uri. The first insert on EXTERNAL_CONTENT_URI
            // gives ".../1", which equals savedRow.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's wallpaper service: keeps what is set (Robolectric's own fails on SDK 35 here). */
    @Implements(WallpaperManager.class)
    public static class WallpaperServiceStandIn {
        /**
         * Static so the test can read what the shadowed WallpaperManager received. Tests clear it
         * after each check.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // Decodes the whole stream, so the test can compare the wallpaper's width with the 320
            // pixels of a decoded photo.
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    /** The galleries' photo_files arrays with their third entry empty, as an empty item gives it. */
    @Implements(Resources.class)
    public static class EmptyThirdPhoto extends ShadowResources {
        @RealObject
        Resources resources;

        @Implementation
        protected String[] getStringArray(int id) {
            // The @Direct reflector calls the real Resources method, so this shadow does not call
            // itself.
            String[] items = reflector(RealResources.class, resources).getStringArray(id);
            // Only arrays whose entry name ends in _photo_files are changed. Titles and captions
            // keep their third entry, so the grid and viewer still show a third item.
            if (resources.getResourceEntryName(id).endsWith("_photo_files")) {
                // Requires each such array to have at least three entries; a shorter one throws
                // ArrayIndexOutOfBoundsException.
                items[2] = new String();
            }
            return items;
        }

        @ForType(Resources.class)
        interface RealResources {
            @Direct
            String[] getStringArray(int id);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new provider, and so an empty table, for every test, which keeps savedRow at id 1.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // FileProvider keeps each authority's roots for the process; every test has new app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, reachable only after setAccessible.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so clicks and layouts finish before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the loader decodes in the background. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round gives posted results from
        // the background decode a chance to be delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One last check, so a timeout fails the test instead of ending the loop quietly.
        assertTrue(condition.getAsBoolean());
    }

    private String[] array(int gallery, String name) {
        // For example array(0, "photo_files") looks up the array named GALLERIES[0] +
        // "_photo_files". An absent name gives id 0, and getStringArray throws on that id.
        return app.getResources().getStringArray(app.getResources().getIdentifier(GALLERIES[gallery] + "_" + name, "array", app.getPackageName()));
    }

    private byte[] asset(int gallery, int photo) throws IOException {
        // The asset path is gallery/folder/file, with the file name taken from the photo_files
        // array at the given index.
        return read(app.getAssets().open(GALLERIES[gallery] + "/" + FOLDERS[gallery] + "/" + array(gallery, "photo_files")[photo]));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns 0 or -1, appending only the n bytes actually read each time.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream it was given, including content resolver streams.
        in.close();
        return out.toByteArray();
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, since its class name is loaded directly.
        // setup drives the activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Runs work posted during setup, such as the first layout pass, before the caller inspects
        // the screen.
        idle();
        return controller;
    }

    /** Taps the gallery's entry on the root screen and starts what it asks for. */
    private Activity openGallery(int gallery) throws Exception {
        // A new root screen for every call, so earlier taps leave no state behind.
        MainActivity root = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) root.findViewById(android.R.id.list);
        String title = app.getString(app.getResources().getIdentifier(GALLERIES[gallery] + "_activity_title", "string", app.getPackageName()));
        // Finds the list position by matching the gallery's activity title against
        // main_entry_titles. A title missing from the list gives -1.
        int position = Arrays.asList(app.getResources().getStringArray(R.array.main_entry_titles)).indexOf(title);
        // The position doubles as the item id. No row view is passed.
        list.performItemClick(null, position, position);
        // Under Robolectric the click only records the intent. start builds the gallery activity
        // from it.
        return start(shadowOf(app).getNextStartedActivity()).get();
    }

    private static View cell(Activity gallery, int position) {
        // findViewByPosition returns null for a position that is not laid out, so callers only ask
        // for cells the grid has already placed.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
    }

    /** Taps a thumbnail and returns the intent it starts the viewer with. */
    private Intent tap(Activity gallery, int position) {
        cell(gallery, position).performClick();
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // once and null means nothing was started.
        return shadowOf(gallery.getApplication()).getNextStartedActivity();
    }

    private static View page(Activity viewer) {
        PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
        // For the current position, instantiateItem returns the fragment the adapter already
        // holds, whose view is the page on screen.
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void menu(Activity viewer, int id) {
        // Idles first so work posted since the last step has run before the toolbar menu is
        // searched.
        idle();
        // performIdentifierAction returns false when no item has this id or nothing handles it,
        // which fails the assertion.
        assertTrue(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    /** Long-presses a view and picks the context menu item with the given title. */
    private static void longPress(Activity activity, View view, int title) {
        // Builds a context menu the way a long press does. createContextMenu asks the view's
        // registered creator to fill it.
        ContextMenu menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items are matched by their shown title, compared with the string resource.
            if (item.getTitle().toString().equals(activity.getString(title))) {
                // The choice goes to the activity's onContextItemSelected, which must report it
                // handled.
                assertTrue(activity.onContextItemSelected(item));
                return;
            }
        }
        // Reached only when no item carries the title.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** Answers the permission request that the screen made last, as the system does. */
    private void answer(Activity screen, int result) {
        idle();
        // Robolectric records a permission request as a started activity whose action is
        // ACTION_REQUEST_PERMISSIONS. Taking it here also keeps it out of later checks.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(new String[] {STORAGE}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Delivers the answer back to the requesting screen in the same extras the system uses,
        // with result set to PERMISSION_GRANTED or PERMISSION_DENIED.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent the user would pick from is carried inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachGalleryShowsItsThumbnailsInAGrid() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            final Activity gallery = openGallery(g);
            assertEquals(GALLERIES[g], gallery.getClass().getSimpleName());
            RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
            assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
            // One child per index file, so every thumbnail is laid out at once.
            assertEquals(array(g, "photo_index_files").length, grid.getChildCount());
            for (int i = 0; i < grid.getChildCount(); i++) {
                final ImageView thumbnail = (ImageView) cell(gallery, i).findViewById(R.id.thumbnail);
                // Thumbnails decode in the background, so the test waits until a BitmapDrawable is
                // set.
                await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
                assertEquals(320, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            }
        }
    }

    /** The adaptive grid widens to the columns that fit, and keeps that count when attached again. */
    @Test
    public void anAdaptiveGridKeepsItsColumnsWhenAttachedAgain() throws Exception {
        // A plain Activity, so the grid manager is checked apart from any gallery.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        RecyclerView grid = new RecyclerView(activity);
        GridLayoutManager layout = new ColumnGridLayoutManager(activity, 3);
        grid.setLayoutManager(layout);
        // 3 columns make the ideal column a third of the preferred width: 4 of them fit this width.
        int width = app.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width) * 4 / 3;
        // On the second pass a count taken from the current 4 columns would make the ideal column
        // a quarter of the preferred width, and 5 would fit. Expecting 4 again checks that the
        // starting count of 3 still sets the column.
        for (int attach = 0; attach < 2; attach++) {
            // On the first pass the grid is not yet attached, so the removal does nothing.
            frame.removeView(grid);
            // Adding with an exact width and height makes the grid measure at that size.
            frame.addView(grid, width, width);
            idle();
            assertEquals(4, layout.getSpanCount());
        }
    }

    @Test
    public void upFromAGalleryGoesToTheRootScreen() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity gallery = openGallery(g);
            // android.R.id.home is the toolbar's Up button.
            assertTrue(((ShadowActivity) shadowOf(gallery)).clickMenuItem(android.R.id.home));
            // Up must start the root screen explicitly and finish the gallery.
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(gallery.isFinishing());
        }
    }

    @Test
    public void aTappedThumbnailOpensItsViewerWhichPagesThroughTitlesAndCaptions() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // Taps the second thumbnail, whose intent carries index_position 1.
            Intent open = tap(openGallery(g), 1);
            assertEquals(1, open.getIntExtra("index_position", -1));
            Activity viewer = start(open).get();
            assertEquals(GALLERIES[g] + "_Content", viewer.getClass().getSimpleName());
            PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
            String[] titles = array(g, "photo_titles");
            String[] captions = array(g, "photo_captions");
            assertEquals(titles.length, pager.getAdapter().getCount());
            // Visits pages 1 through the last and then stops. With four titles, p runs 1, 2, 3 and
            // then becomes -1.
            for (int p = 1; p >= 0; p = p == titles.length - 1 ? -1 : p + 1) {
                pager.setCurrentItem(p);
                idle();
                final View page = page(viewer);
                assertEquals(titles[p], text(page, R.id.photo_title));
                assertEquals(captions[p], text(page, R.id.photo_caption));
                // The full photo also loads in the background, so the test waits for its bitmap.
                await(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
            }
        }
    }

    @Test
    public void theCaptionsItemHidesAndShowsCaptionsAndTheChoiceOutlivesRecreation() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // Keeps the controller so the same viewer can be recreated later.
            ActivityController<? extends Activity> controller = start(tap(openGallery(g), 0));
            View panel = page(controller.get()).findViewById(R.id.caption_panel);
            assertEquals(View.VISIBLE, panel.getVisibility());
            menu(controller.get(), R.id.captions);
            assertEquals(View.GONE, panel.getVisibility());

            // After recreation the hidden state must carry over, both on the restored page and on
            // page 2, which is built after the recreation.
            controller.recreate();
            idle();
            assertEquals(View.GONE, page(controller.get()).findViewById(R.id.caption_panel).getVisibility());
            ((PhotoViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
            idle();
            assertEquals(View.GONE, page(controller.get()).findViewById(R.id.caption_panel).getVisibility());
            // A second press shows captions again on the page now shown.
            menu(controller.get(), R.id.captions);
            assertEquals(View.VISIBLE, page(controller.get()).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    /** Asks for storage first: refused does nothing, the rationale's OK asks again, a grant goes on. */
    @Test
    public void setAsWallpaperAsksForStorageFirst() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity gallery = openGallery(g);
            Activity viewer = start(tap(gallery, 0)).get();
            for (Activity screen : new Activity[] {gallery, viewer}) {
                // With no rationale requested, a refusal ends the flow and nothing is started.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
                // The gallery asks through a long press on its third cell, the viewer through its
                // toolbar item.
                Runnable setWallpaper = screen == gallery
                        ? () -> longPress(gallery, cell(gallery, 2), R.string.photo_context_menu_wallpaper)
                        : () -> menu(viewer, R.id.set_as_wallpaper);
                setWallpaper.run();
                answer(screen, PackageManager.PERMISSION_DENIED);
                assertNull(shadowOf(app).getNextStartedActivity());

                // Now a rationale dialog must come first, with no request made until its OK is
                // pressed.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
                setWallpaper.run();
                Dialog rationale = ShadowDialog.getLatestDialog();
                assertTrue(rationale.isShowing());
                assertNull(shadowOf(app).getNextStartedActivity());
                ((android.support.v7.app.AlertDialog) rationale).getButton(Dialog.BUTTON_POSITIVE).performClick();
                answer(screen, PackageManager.PERMISSION_GRANTED);
                assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(app).getNextStartedActivity()).getAction());
                // The grant must have saved the photo. Deleting it also readies the next screen's
                // run.
                assertTrue(saved.delete());
            }
        }
    }

    /** The photo is saved to Pictures and offered to "set as" apps, or set directly when none takes it. */
    @Test
    public void setAsWallpaperSavesThePhotoAndSetsIt() throws Exception {
        // Granted up front, so no permission request is started between the checks.
        shadowOf(app).grantPermissions(STORAGE);
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity gallery = openGallery(g);
            Activity viewer = start(tap(gallery, 1)).get();
            // The three paths to set a wallpaper: the gallery's context menu, and the viewer's
            // toolbar item and page context menu.
            Runnable[] ways = {() -> longPress(gallery, cell(gallery, 1), R.string.photo_context_menu_wallpaper),
                    () -> menu(viewer, R.id.set_as_wallpaper),
                    () -> longPress(viewer, page(viewer), R.string.photo_context_menu_wallpaper)};
            for (Runnable way : ways) {
                // With checks off, Robolectric accepts any started intent, so the chooser for
                // ACTION_ATTACH_DATA is recorded.
                shadowOf(app).checkActivities(false);
                way.run();
                Intent attach = chosen(shadowOf(app).getNextStartedActivity());
                assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
                assertEquals("image/*", attach.getType());
                assertEquals(savedRow, attach.getData());
                // The saved file must hold the asset's exact bytes.
                assertArrayEquals(asset(g, 1), read(new java.io.FileInputStream(saved)));
                assertTrue(saved.delete());

                // With checks on, Robolectric throws when no installed activity resolves the
                // intent. The photo must then be set as wallpaper directly.
                shadowOf(app).checkActivities(true);
                ShadowToast.reset();
                way.run();
                assertEquals(320, WallpaperServiceStandIn.wallpaper.getWidth());
                WallpaperServiceStandIn.wallpaper = null;
                // Only ways[0] runs from the gallery; the other two run from the viewer.
                Activity screen = way == ways[0] ? gallery : viewer;
                // The first wallpaper-changed broadcast after setting must show the success toast
                // once. A second broadcast shows nothing.
                screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                idle();
                assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
                screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                idle();
                assertEquals(0, ShadowToast.shownToastCount());
                assertTrue(saved.delete());
            }
        }
    }

    @Test
    public void sharingHandsOnThePhotosBytes() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity gallery = openGallery(g);
            // Sharing from the gallery goes through the app's FileAssetProvider authority. Reading
            // the Uri back must give the asset's bytes.
            longPress(gallery, cell(gallery, 2), R.string.photo_context_menu_share);
            Intent send = chosen(shadowOf(app).getNextStartedActivity());
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(app.getPackageName() + ".provider.FileAssetProvider", stream.getAuthority());
            assertArrayEquals(asset(g, 2), read(app.getContentResolver().openInputStream(stream)));

            Activity viewer = start(tap(gallery, 2)).get();
            menu(viewer, R.id.share);
            send = chosen(shadowOf(app).getNextStartedActivity());
            stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The viewer shares through the ".provider" authority instead, and must grant the
            // receiver read access to the Uri.
            assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(asset(g, 2), read(app.getContentResolver().openInputStream(stream)));
        }
    }

    /** An empty entry in photo_files is no photo: neither screen shares it or sets it as wallpaper. */
    @Test
    @Config(shadows = EmptyThirdPhoto.class)
    public void anEmptyPhotoEntryIsSharedAndSetAsNothing() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity gallery = openGallery(g);
            // Neither press may start anything. Any intent from either one would still be waiting
            // when assertNull checks.
            longPress(gallery, cell(gallery, 2), R.string.photo_context_menu_share);
            longPress(gallery, cell(gallery, 2), R.string.photo_context_menu_wallpaper);
            assertNull(shadowOf(app).getNextStartedActivity());
            Activity viewer = start(tap(gallery, 2)).get();
            // The viewer's share and wallpaper items must likewise start nothing for the empty
            // entry.
            menu(viewer, R.id.share);
            menu(viewer, R.id.set_as_wallpaper);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    /** Where the copy to share cannot be made, the viewer starts nothing. */
    @Test
    public void theViewerSharesNothingWhenItCannotCopyThePhoto() throws Exception {
        // Empties the files directory and puts a plain file at its path, so writing a copy under
        // it fails.
        File files = app.getFilesDir();
        for (File file : files.listFiles()) {
            file.delete();
        }
        // delete fails on a directory that still holds entries, so this assertion also checks that
        // the emptying worked.
        assertTrue(files.delete());
        new FileOutputStream(files).close();
        try {
            for (int g = 0; g < GALLERIES.length; g++) {
                Activity viewer = start(tap(openGallery(g), 0)).get();
                menu(viewer, R.id.share);
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        } finally {
            // Restores the directory even when an assertion fails, so later tests have a usable
            // files folder.
            assertTrue(files.delete() && files.mkdir());
        }
    }
}
