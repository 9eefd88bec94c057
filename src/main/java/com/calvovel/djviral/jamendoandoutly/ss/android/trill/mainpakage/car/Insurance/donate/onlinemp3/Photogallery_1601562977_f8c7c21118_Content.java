/*
 * Shows a swipeable gallery of photos bundled as app assets, with one PhotoViewerFragment per page
 * built from parallel string arrays of file names, titles and captions. The activity keeps a
 * single captions-visible flag and pushes it to pages as they scroll, are selected, or when the
 * captions menu item toggles it; the flag also survives recreation through the saved-instance
 * bundle. Sharing copies the current asset into private app storage and passes a provider URI to a
 * chooser. Setting a wallpaper first passes a storage-permission check, then writes the asset
 * straight to WallpaperManager or exports it to a public pictures folder and offers an attach-data
 * chooser.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The page-change callbacks exist so the shared caption state can be reapplied to pages as they
 * come into view.
 */
public class Photogallery_1601562977_f8c7c21118_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the key "material".
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker =
            new AndromoActivity.ReachabilityChecker();
    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager viewPager;
    int savedPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the launching intent's "index_position"
     * extra; a missing extra or -1 leaves the pager on its first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Wallpaper actions are offered only when MarketUtils.isWallpaperRestricted() is false.
     */
    private boolean wallpaperEnabled = !MarketUtils.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts between
     * those two calls.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager write. It is cleared on IOException or by
     * the receiver after its toast, so the success toast only follows a write this activity
     * started.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled; onCreate overwrites it from the saved bundle when one exists.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate before the adapter is created; getItem hands it to every new page
     * fragment.
     */
    private ImageLoader imageLoader = null;
    /**
     * Set to 2 by ensureStoragePermission; onRequestPermissionsResult matches the literal 2, so
     * the two values must stay equal.
     */
    private int permissionRequestCode;

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts, with or without a
     * background image, and returns any other style from the parent unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1601562977_f8c7c21118_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Photogallery_1601562977_f8c7c21118_activity_title);

        // A bundle exists only on recreation. In that case the saved flag wins, defaulting to true
        // if the key is absent; on a fresh start the flag comes from captionsEnabled.
        if (bundle != null) {
            captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        imageLoader =
                ImageLoader.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = ((PhotoViewPager) findViewById(R.id.pager));
        // Converts 16 dp into pixels for the gap between pages; for example, a display density of
        // 2.0 gives a 32 px margin.
        viewPager.setPageMargin((int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // Without extras the index is -1 and no jump happens. Passing false to setCurrentItem
            // jumps without the swipe animation.
            int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if (index != -1) viewPager.setCurrentItem(index, false);
        }

        // The same banner load runs again from onDelayedAdLoad, so a deferred ad request fills
        // this layout too.
        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Returns null when sharing is off, when the position has no asset, or when any step of the
     * copy fails. Otherwise it returns an ACTION_SEND intent whose stream is a content URI from
     * FileProviderWrapper, using the authority of the package name plus ".provider".
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                // The extension keeps its dot and comes from the last "." in the path. For
                // example, a path ending "p1.jpg" combined with a millisecond value of 123 gives
                // the temp file name "123.jpg".
                String fileType = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileType;
                File tmpfile = new File(getFilesDir(), fileName);
                InputStream input = null;
                FileOutputStream os = null;
                try {
                    input = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    os = new FileOutputStream(tmpfile);
                    // Copies in 1024-byte chunks and stops once read returns 0 or -1.
                    while ((bytesRead = input.read(buffer, 0, 1024)) > 0) {
                        os.write(buffer, 0, bytesRead);
                    }
                    os.close();
                    input.close();
                    Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", tmpfile);
                    // Without the read grant, the receiving app could not open the provider URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    return shareIntent;
                } catch (Exception ignored) {
                    try {
                        if (input != null) input.close();
                        if (os != null) os.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. A null result passes through,
     * so callers skip startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns "" for a position outside the array or a blank entry; otherwise it prefixes the
     * entry with the gallery's asset folder. For example, with three entries, position 3 gives ""
     * and position 0 gives the prefix plus entry 0.
     */
    private String getPhotoAssetPath(int position) {
        String photoFilenames[] = getResources()
                .getStringArray(R.array.Photogallery_1601562977_f8c7c21118_photo_files);
        return (position >= 0 && position < photoFilenames.length &&
                !"".equals(photoFilenames[position])) ?
                ("Photogallery_1601562977_f8c7c21118/gallery_7/" +
                        photoFilenames[position]) : "";
    }

    /**
     * FragmentStatePagerAdapter.instantiateItem returns the fragment already attached for that
     * position or creates one. The bounds check turns position + 1 past the last page into a
     * no-op.
     */
    private void applyFragmentState(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)
                    pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress, the page at position and the one to its right are both on
        // screen. Scrolling from page 3 toward page 4 reports position 3, so pages 3 and 4 are
        // both updated without animation.
        applyFragmentState(position, captionsVisible, false);
        applyFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.cachedState = null;
        applyFragmentState(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }


    /**
     * The captions and wallpaper items come from the menu resource and are removed when their
     * feature is disabled; the share item is added in code and always shown as an action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Flips the shared flag and animates only the current page; other pages still held in
            // fragmentCache change without animation. Pages not alive now pick up the flag from
            // getItem or onPageScrolled when they are shown.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int position = viewPager.getCurrentItem();
                applyFragmentState(position, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // The map holds weak references, so an entry may be missing, cleared by
                    // destroyItem, or garbage collected; each of these yields a null fragment here
                    // and the page is skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != position && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                // The wallpaper is set either now or later in onRequestPermissionsResult,
                // depending on the permission state.
                ensureStoragePermission();
                return true;

            case R.id.share:
                Intent chooserIntent = createShareChooser(viewPager.getCurrentItem());
                if (chooserIntent != null) {
                    startActivity(chooserIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles three cases. If permission is already granted, the wallpaper is set immediately. If
     * a rationale is due, a dialog is shown and only its OK button triggers the request. Otherwise
     * the request is made directly. Both requests use code 2.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(viewPager.getCurrentItem());

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The same listener serves both buttons, so Cancel falls through
                                // here and dismisses the dialog without requesting anything.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Photogallery_1601562977_f8c7c21118_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
    }

    /**
     * Builds a two-button dialog with the given message; both OK and Cancel report to the one
     * listener.
     */
    private void showPermissionRationale(String rationaleText,
                                         DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog alert = builder.setMessage(rationaleText)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was interrupted. The page used is the
                // one current when the result arrives, not when the request was made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Every item has ID 0, so the group ID (1 for wallpaper, 3 for share) is what
     * onContextItemSelected uses to tell them apart.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent chooserIntent = createShareChooser(position);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    return true;
            }
        }
        // Groups this method does not handle, or a position of -1, go to the parent
        // implementation.
        return super.onContextItemSelected(item);
    }

    /**
     * Streams the asset straight into WallpaperManager only when the SDK level is below 9 and
     * WallpaperSupport.isSupported() is false; every other case goes through
     * setWallpaperViaIntent. An asset path of "" does nothing.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.isSupported()) {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        // Set before the write so the wallpaper-changed broadcast it triggers
                        // finds the flag true and shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoAssetPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperViaIntent(position);
            }
        }
    }

    /**
     * Exports the asset to the public pictures folder, resolves a MediaStore content URI for it,
     * and offers an ACTION_ATTACH_DATA chooser so the user picks the app that applies it. If no
     * activity can handle the chooser, it uses WallpaperSupport's fallback when available, or else
     * the direct stream write.
     */
    private void setWallpaperViaIntent(int position) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                Uri fileUri = exportPhotoToGallery(position, wallpaperEnabled);
                Uri mediaUri = getMediaUriForFile(this, new File(fileUri.getPath()));
                if (mediaUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The read and write grants let the chosen app open the media URI this
                    // activity passes.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(setAsIntent,
                            getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(photoAssetPath);
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        stream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks for a MediaStore image row whose _data column equals the file's absolute path; a hit
     * yields the base URI plus the row ID, for example ID 42 gives EXTERNAL_CONTENT_URI/42. With
     * no row, an existing file gets a new row holding only its path; a file that does not exist
     * yields null. The cursor is closed on both branches.
     */
    private static Uri getMediaUriForFile(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    private Uri exportPhotoToGallery(int position, boolean forWallpaper) {
        Uri assetUri = null;
        String filePath = getPhotoAssetPath(position);
        if (filePath != "") {
            assetUri = Uri.parse(filePath);
            if (assetUri != null) {
                String filenameToStore = assetUri.getLastPathSegment();
                String sourceName = filenameToStore;
                String extension = filenameToStore.lastIndexOf(".") < 0 ? "" : filenameToStore.substring(filenameToStore.lastIndexOf("."));
                if (forWallpaper) {
                    sourceName = "wallpaper";
                    if (filenameToStore == null || "".equals(filenameToStore)) {
                        extension = ".jpg";
                    } else {
                        extension = filenameToStore.lastIndexOf(".") < 0 ? "" : filenameToStore.substring(filenameToStore.lastIndexOf("."));
                    }
                } else {
                    if (filenameToStore == null || "".equals(filenameToStore)) {
                        sourceName = "image";
                        extension = ".jpg";
                    }
                }

                File folder;
                // Before API level 8 there is no getExternalStoragePublicDirectory, so the
                // Pictures path is built by hand; both branches end in the same named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "inspirasiku");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "inspirasiku");
                }

                // The folder and any missing parents are created on the first export.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String fileUri = folder.getAbsolutePath();
                if (fileUri != null) {
                    fileUri = buildUniqueFileUri(fileUri, sourceName, extension);
                }
                Uri targetUri = null;
                File dst = null;
                if (fileUri != null) {
                    targetUri = Uri.parse(fileUri);
                    if (targetUri != null) {
                        dst = new File(targetUri.getPath());
                    }
                }

                if (dst != null) {
                    try {
                        // AssetManager.openFd throws IOException for an asset stored compressed in
                        // the package. That exception is caught below, and the target URI is still
                        // returned.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(fd, dst);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return targetUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String folderPath, String sourceName, String extension) {
        String filename = sourceName + extension;
        File file = new File(folderPath, filename);
        int fileIndex = 0;
        while (file.exists()) {
            filename = sourceName + ++fileIndex + extension;
            file = new File(folderPath, filename);
        }
        return "file://" + folderPath + File.separator + filename;
    }

    /**
     * Copies through buffered streams in 8192-byte chunks until read returns -1. Any IOException
     * is printed and rethrown to the caller, and the finally block closes whichever streams were
     * opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File file) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(fileDescriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Saved under "CaptionState", the same key onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is restored before the parent call, with a default of true when the key is
        // absent.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so wallpaperPending limits the
     * toast to changes this activity started, and clearing it ensures one toast per request.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * Page count is the length of the file-name array. Each page is built fresh from the parallel
     * arrays, and fragmentCache tracks live pages by position through weak references for the
     * captions toggle.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Reads the resource array on every call, so the count always matches the array that
            // getItem and getPhotoAssetPath index.
            return getResources().getStringArray(R.array.Photogallery_1601562977_f8c7c21118_photo_files).length;
        }


        /**
         * Titles and captions are indexed with the same position as file names, so each of those
         * arrays must be at least as long as the file-name array. The page starts with the
         * activity's current captions flag.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources r = getResources();
            if (r != null) {
                String filenames[] =
                        r.getStringArray(R.array.Photogallery_1601562977_f8c7c21118_photo_files);
                String titles[] =
                        r.getStringArray(R.array.Photogallery_1601562977_f8c7c21118_photo_titles);
                String captions[] =
                        r.getStringArray(R.array.Photogallery_1601562977_f8c7c21118_photo_captions);
                if (filenames != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Photogallery_1601562977_f8c7c21118/gallery_7/" + filenames[position],
                            titles[position], captions[position],
                            captionsVisible, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * Called both by the pager and by applyFragmentState. Each call replaces any earlier
         * reference for the position with the fragment now returned, so fragmentCache follows the
         * fragment currently attached.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRef = new WeakReference<Fragment>(f);
                fragmentCache.put(position, fragmentRef);
            }
            return obj;
        }
    }
}
