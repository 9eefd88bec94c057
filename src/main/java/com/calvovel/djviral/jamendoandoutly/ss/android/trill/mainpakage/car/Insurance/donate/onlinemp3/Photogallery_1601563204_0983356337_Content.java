/*
 * Shows a swipeable pager of photos bundled as app assets, where each page is a fragment with a
 * title and caption, and adds a caption toggle, sharing and set-as-wallpaper. onCreate builds the
 * adapter and pager, and the page-change callbacks push the shared captionsVisible flag into
 * fragments obtained through the adapter's instantiateItem, which records weak references in its
 * position map. Sharing copies the selected asset into internal storage and hands it out through a
 * provider content URI. Setting a wallpaper first needs write-storage permission, then copies the
 * asset into a public Pictures subfolder, registers it with MediaStore and offers an attach-data
 * chooser, with direct WallpaperManager streaming as a fallback. wallpaperPending links the
 * streaming paths to the broadcast receiver registered in onCreate and unregistered in onDestroy,
 * which shows the success toast.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
 * Pages through the photos of gallery 8 stored in the app's assets.
 */
public class Photogallery_1601563204_0983356337_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int currentPosition = -1;
    /**
     * Static, so one checker instance serves every instance of this activity.
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();
    private boolean useIntentIndex = true; // When true, opens at the position passed in the intent extras
    /**
     * Evaluated once when the activity is constructed; it gates the menu item, the context menu
     * entry and every wallpaper method below.
     */
    private boolean wallpaperEnabled = !MarketUtils.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a WallpaperManager stream write and lowered by the receiver, so only
     * wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * The initializer is only a starting value; onCreate always overwrites it from saved state or
     * captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Filled in onCreate and passed to every fragment that getItem creates.
     */
    private ImageLoader imageLoader = null;


    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper-changed broadcasts from any source arrive here; the flag limits the toast
            // to one per set started by this activity.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts, for example
        // UnpinnedNoImage becomes PinnedNoImage; any other style passes through unchanged.
        int overridesInt = super.getDetailOverridesResId();
        if (overridesInt == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            overridesInt = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (overridesInt == R.style.DetailOverrides_UnpinnedNoImage)
            overridesInt = R.style.DetailOverrides_PinnedNoImage;
        return overridesInt;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1601563204_0983356337_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1601563204_0983356337_activity_title);
        // Restore the caption visibility
        if (savedInstanceState != null) {
            // Defaults to true when the bundle lacks the "CaptionState" key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Assigned before the adapter is attached, so fragments built by getItem receive a loader.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; both calls must stay balanced or the second
        // one fails.
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen density; at density 2.0 this gives a 32
        // px gap between pages.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // The "index_position" extra picks the starting page; when it is missing, -1 leaves the
        // pager on page 0, and false jumps there without a scroll animation.
        if(useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if(extras != null)
                index = extras.getInt("index_position", -1);
            if(index != -1)
                pager.setCurrentItem(index, false);
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same layout.
        AdManager.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad(){
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    // Page scroll state changes are not handled.
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // A page became selected.
    @Override
    public final void onPageSelected(int position) {
        // Drops the pager's cachedState whenever the selection changes, then applies the current
        // caption visibility to the new page.
        pager.cachedState = null;
        setFragmentState(position, captionsVisible, false);
    }

    // Pages are scrolling; keep the visible pages' captions in sync.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Mid-swipe, both the page at position and the one to its right are on screen; a position
        // past the last page is ignored by setFragmentState's range check.
        setFragmentState(position, captionsVisible, false);
        setFragmentState(position + 1, captionsVisible, false);
    }

    /**
     * Returns null when sharing is off, the index has no photo path, or copying the asset fails;
     * the copy is written to internal storage under a new name each time.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String photoPath = getPhotoPath(index);
            if(photoPath != "") {
                // The extension is taken from the last dot, for example ".jpg" from
                // ".../gallery_8/sea.jpg".
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                // Use current timestamp so we don't need to search for lowest unused file index.
                String filename = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), filename);
                // Read file as input stream, write output stream.
                // bytes buffer for writing data
                final int buffer_size = 1024;
                InputStream is = null;
                FileOutputStream outputStream = null;
                try {
                    is = getAssets().open(photoPath);
                    byte[] bytes = new byte[buffer_size];
                    // open the output file and write to it
                    outputStream = new FileOutputStream(file);
                    // now write!
                    int count = 0;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((count = is.read(bytes, 0, buffer_size)) > 0) {
                        outputStream.write(bytes, 0, count);
                    }
                    // these have to be closed - else corrupted file
                    outputStream.close();
                    is.close();
                    // The content URI is built with the authority package name plus ".provider",
                    // so the receiving app gets a content URI rather than a raw file path.
                    Uri myImageFileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // Lets the receiving app read the content URI without holding any storage
                    // permission itself.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, myImageFileUri);
                    return shareIntent;
                } catch (Exception e) {
                    // Any failure closes whichever streams were opened, ignores close errors and
                    // ends in the null return, so callers simply show no chooser.
                    try {
                        if (is != null) is.close();
                        if (outputStream != null) outputStream.close();
                    } catch (IOException e2) {
                    }
                    // fall through and return null
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled by share_using; a null intent from
     * createShareIntent is passed on as null.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoPath(int index) {
        // Out-of-range indexes and blank array entries both yield ""; otherwise the entry is
        // prefixed with the gallery's asset folder, for example "x.jpg" becomes
        // "Photogallery_1601563204_0983356337/gallery_8/x.jpg".
        String[] photo_files = getResources().getStringArray(R.array.Photogallery_1601563204_0983356337_photo_files);
        if(index >= 0 && index < photo_files.length && !"".equals(photo_files[index]))
            return "Photogallery_1601563204_0983356337/gallery_8/" + photo_files[index];
        else
            return "";
    }

    /**
     * Positions outside 0 to count-1 are ignored; instantiateItem returns the existing fragment
     * for the position or creates one through getItem, and records it in the adapter's map.
     */
    private void setFragmentState(int position, boolean visible, boolean animate) {
        if(position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment photo = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
            if (photo != null)
                photo.setCaptionsVisible(visible, animate);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for features turned off are removed from the inflated menu.
        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            // The share item is added in code rather than in the menu resource, with the share
            // icon and always shown as an action.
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
        int id = item.getItemId();
        switch(id) {
            case R.id.captions:
                // Switch between captions on and off.
                captionsVisible = !captionsVisible;
                // The current page animates its caption change. Fragments still held in the map
                // switch without animation, and fragments created later pick up captionsVisible from
                // getItem.
                int selectedIndex = pager.getCurrentItem();
                setFragmentState(selectedIndex, captionsVisible, true);
                // Toggle the other items.
                for (int i = 0; i < adapter.getCount(); i++) {
                    WeakReference<Fragment> reference = adapter.fragments.get(i);
                    PhotoViewerFragment fragment = reference != null ? (PhotoViewerFragment)reference.get() : null;
                    if (i != selectedIndex && fragment != null)
                        fragment.setCaptionsVisible(captionsVisible, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.share:
                // Shares the page that is currently selected; nothing opens when no chooser could
                // be built.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) startActivity(shareChooser);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Setting as wallpaper writes to external storage, so the permission is checked first.
     */
    private int permissionRequestCode;
    /**
     * With permission already granted, the wallpaper is applied at once; otherwise a request with
     * code 2 is made and the result continues in onRequestPermissionsResult, and when a rationale
     * is due the request waits for the dialog's OK.
     */
    private void setAsWallpaper() {
        // Kept at 2 to match the case in onRequestPermissionsResult.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener; only the positive button sends
                        // the request, and cancel ends the flow with nothing applied.
                        if(which == DialogInterface.BUTTON_POSITIVE)
                            ActivityCompat.requestPermissions(Photogallery_1601563204_0983356337_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                });

                return;
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }

        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Both buttons get the same listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener){
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 comes from setAsWallpaper; every other code goes to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page selected when the result arrives.
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Item ids are all 0, so onContextItemSelected dispatches on the group id: 1 for
        // wallpaper, 3 for share.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The check on -1 guards the selected index before any group is handled; unmatched groups
        // fall through to the base class.
        int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled)
                        setAsWallpaper();
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(index);
                        if (shareChooser != null)
                            startActivity(shareChooser);
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The stream path runs only when the SDK is below 9 and WallpaperSupport reports no support;
     * every other case uses the intent path.
     */
    private void applyWallpaper(int index) {
        // If setting as wallpaper is allowed...
        if (wallpaperEnabled) {
            // Before API 9, set the wallpaper straight from the asset stream.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported())
                setWallpaperViaStream(index);
            else
                setWallpaperViaIntent(index);
        }
    }

    private void setWallpaperViaStream(int index) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {

            InputStream is = null;
            try {
                is = getResources().getAssets().open(photoPath);
                // Raised before setStream so the wallpaper-changed broadcast finds it set; the
                // IOException path lowers it again and shows the failure toast.
                wallpaperPending = true;
                WallpaperManager.getInstance(this).setStream(is);
                is.close();
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                //Did not complete set wallpaper. Clear flag.
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * Copies the photo to a public Pictures folder, resolves its MediaStore content URI and offers
     * an attach-data chooser; when no content URI is found, nothing happens.
     */
    private void setWallpaperViaIntent(int index) {
        // If setting as wallpaper is allowed...
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(index);
            if(photoPath != "") {
                Uri fileUri = copyToPicturesFolder(index, wallpaperEnabled);
                Uri contentUri = getMediaStoreUri(this, new File(fileUri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The chooser's target receives read and write access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e){
                        // When no activity can handle the chooser, the WallpaperSupport fallback
                        // is shown if one exists; otherwise the asset is streamed straight into
                        // WallpaperManager, as in setWallpaperViaStream.
                        if (WallpaperSupport.hasFallback())
                            WallpaperSupport.showFallback(this);
                        else{
                            try {
                                String fallbackUri = getPhotoPath(index);
                                if (fallbackUri != "") {
                                    InputStream is = null;
                                    try {
                                        is = getResources().getAssets().open(fallbackUri);
                                        wallpaperPending = true;
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        //Did not complete set wallpaper. Clear flag.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ex){}
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns the MediaStore content URI of the given file, inserting an entry if the file exists but is not listed yet.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        // Looks for an image row whose DATA column equals the absolute path and builds the content
        // URI from the first row's id; with no row but an existing file, it inserts one and
        // returns the insert's URI, and otherwise returns null; the cursor is closed on every
        // branch.
        String path = file.getAbsolutePath();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { path };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else if (file.exists()){
            if (cursor != null)
                cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    private Uri copyToPicturesFolder(int index, boolean forWallpaper) {
        Uri newImageUri = null;
        String photoPath = getPhotoPath(index);
        if(photoPath != "") {
            // Parse the uri for filename and extension.
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                // The extension runs from the last dot and is empty when the name has none.
                String extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
                if (forWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File picturesFolder = null;
                // From API 8 the public Pictures directory is used; earlier releases build a
                // Pictures path under the external storage root; both get the same subfolder name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "inspirasiku");
                else
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "inspirasiku");
                if (!picturesFolder.exists())
                    picturesFolder.mkdirs();

                File myNewFile = null;
                String picturePath = picturesFolder.getAbsolutePath();
                if (picturePath != null) {
                    // Create a unique filename to guard against unintentional overwrites.
                    picturePath = uniqueFileUri(picturePath, filename, extension);
                }
                if (picturePath != null) {
                    newImageUri = Uri.parse(picturePath);
                    if (newImageUri != null)
                        myNewFile = new File(newImageUri.getPath());
                }
                if (myNewFile != null) {
                    // Copy the asset into the new file.
                    try {
                        // The asset is read through its file descriptor and copied byte for byte
                        // into the new file.
                        copyAsset(getResources().getAssets().openFd(photoPath), myNewFile);
                        //Trigger media scan for photos folder.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return newImageUri;
    }

    // Takes folder path, filename and extension and returns a unique file path by incrementing a duplicate counter.
    private static String uniqueFileUri(String filePath, String filename, String extension) {
        int i = 0;
        File f = new File(filePath, filename + extension);
        while (f.exists()) {
            i++;
            f = new File(filePath, filename + i + extension);
        }
        return "file://" + filePath + File.separator + filename + (i > 0 ? i : "") + extension;
    }

    private static void copyAsset(AssetFileDescriptor from, File to) throws IOException {
        // Copies in 8 KB chunks through buffered streams until read returns -1; errors are printed
        // and rethrown, and the finally block closes both streams.
        byte[] bytes = new byte[8*1024];
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(from.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(to));

            int count;
            while ((count = in.read(bytes)) != -1) {
                out.write(bytes, 0, count);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(in != null) {
                    in.close();
                }
                if(out != null) {
                    out.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // "CaptionState" is the same key read in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is restored before the base class restores the rest of the state.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
     * Provides one PhotoViewerFragment per entry in the photo_files array; the fragments map lets
     * the caption toggle reach live off-screen fragments without keeping them from being
     * collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keys are page positions; destroyItem clears an entry's reference but leaves the key in
         * the map.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of photo_files, read from resources on each call.
            return getResources().getStringArray(R.array.Photogallery_1601563204_0983356337_photo_files).length;
        }

        @Override
        public final Fragment getItem(int index) {
            // The titles and captions arrays must have at least as many entries as photo_files, or
            // indexing throws; the fragment starts with the current captionsVisible value.
            Resources resources = getResources();
            if (resources != null) {
                String[] photo_files = resources.getStringArray(R.array.Photogallery_1601563204_0983356337_photo_files);
                String[] photo_titles = resources.getStringArray(R.array.Photogallery_1601563204_0983356337_photo_titles);
                String[] photo_captions = resources.getStringArray(R.array.Photogallery_1601563204_0983356337_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null)
                return PhotoViewerFragment.newInstance("Photogallery_1601563204_0983356337/gallery_8/" + photo_files[index],
                        photo_titles[index],
                        photo_captions[index],
                        captionsVisible,
                        imageLoader);
            }
            // Reached only when the resources or one of the arrays is null.
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the weak reference makes the caption loop in onOptionsItemSelected skip
            // this destroyed page.
            WeakReference<Fragment> savedFragmentRef = fragments.get(position);
            if (savedFragmentRef != null)
                savedFragmentRef.clear();
            // items would be released under GC control, this will let GC know that it's ok for this item to be released
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // force fragment creation
            Object ret = super.instantiateItem(container, position);
            // The base class returns either an existing fragment or a new one from getItem; either
            // way the map is pointed at the fragment now attached.
            if (ret != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)ret;
                // The previous reference for this position is cleared before being replaced, so at
                // most one live reference per position remains in the map.
                WeakReference<Fragment> savedFragmentRef = fragments.get(position);// delete link to old reference
                if (savedFragmentRef != null)
                    savedFragmentRef.clear();
                fragments.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return ret;
        }
    }

}
