/*
 * Shows a gallery's photos full screen in a swipeable pager and lets the user toggle captions,
 * share the current photo or set it as wallpaper. Each page is a PhotoViewerFragment built by the
 * inner adapter from three parallel string arrays (file names, titles, captions), with asset paths
 * under one fixed folder. Sharing copies the asset into private storage and sends it through a
 * FileProvider content URI. Wallpaper goes through a storage permission check, then copies the
 * photo to a public Pictures subfolder, resolves its MediaStore URI and offers an ATTACH_DATA
 * chooser, with WallpaperManager as the fallback. captionsVisible is shared by the menus, the
 * pager callbacks and new fragments, and is kept across recreation under "CaptionState";
 * wallpaperPending links a direct wallpaper set to the receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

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

public class Photogallery_1601562712_f3fbb0e9a6_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the "material" parent.
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();
    /**
     * Created in onCreate; the menu, context menu and permission handlers all read it through
     * pager.getCurrentItem(), so they rely on onCreate having run.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int pendingPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity object is built; it gates the wallpaper menu item, the
     * context item and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !MarketUtils.isWallpaperRestricted();
    /**
     * Both flags start true and are not changed here; shareEnabled gates every share path and
     * captionsEnabled keeps the captions menu item.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Held in a final field so the same receiver object is passed to registerReceiver and
     * unregisterReceiver.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before WallpaperManager.setStream; cleared either by the receiver after its
     * toast or by the IOException handler.
     */
    private boolean wallpaperPending = false;
    /**
     * Only the starting value; onCreate always overwrites it from the saved bundle or from
     * captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Stays null until onCreate, and getItem hands it to every new fragment, so pages must not be
     * built before onCreate.
     */
    private ImageLoader imageLoader = null;

    /**
     * Reacts to the system wallpaper-changed broadcast registered in onCreate.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The flag check keeps wallpaper changes that this activity did not start from showing
            // the success toast.
            if (Photogallery_1601562712_f3fbb0e9a6_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1601562712_f3fbb0e9a6_Content.this.wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    // Detail screens always use the pinned variant of the detail style.
    @Override
    protected int getDetailOverridesResId() {
        // Only the two unpinned styles are remapped; any other style id from the base class is
        // returned unchanged.
        int detailOverridesRes = super.getDetailOverridesResId();
        if (detailOverridesRes == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesRes = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesRes == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesRes = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesRes;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1601562712_f3fbb0e9a6_activity_title);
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
        // The layout must contain a PhotoViewPager with id pager and a LinearLayout with id
        // contentAdLayout, because onCreate casts both views.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1601562712_f3fbb0e9a6_activity_title);
        // A saved bundle takes precedence; if it lacks "CaptionState", captions default to
        // visible.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }
        this.imageLoader = ImageLoader.getInstance(this);
        // Registered here and released in onDestroy, so the receiver lives exactly as long as the
        // activity.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, filter);
        // The adapter exists before setAdapter below; its fragments read captionsVisible and
        // imageLoader, both already set.
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp margin becomes 32 px at a density of 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        // Example: an extra index_position of 3 opens the fourth photo directly; -1, or no extras,
        // leaves the pager on page 0. Passing false skips the smooth scroll animation.
        if (this.useIntentIndex) {
            int startingIndexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                startingIndexPosition = extras.getInt("index_position", -1);
            }
            if (startingIndexPosition != -1) {
                this.pager.setCurrentItem(startingIndexPosition, false);
            }
        }
        // The banner is loaded at creation and again from onDelayedAdLoad.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the receiver registered in onCreate would stay attached to a destroyed
        // activity.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Returns null when sharing is off, the position has no photo, or copying fails; otherwise a
     * SEND intent carrying a content URI. Every listed file name must contain a dot, because the
     * extension is cut at the last dot before the try block. Example: asset "a/b/sunset.jpg"
     * shared at millisecond value 12345 becomes files/12345.jpg. Each call writes a new copy.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        if (this.shareEnabled) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String photoPath = getPhotoAssetPath(position);
            // getPhotoAssetPath returns the interned "" literal for a missing photo, so this
            // reference check detects that case.
            if (photoPath != "") {
                String fileExtension = photoPath.substring(photoPath.lastIndexOf("."));
                String newFilename = System.currentTimeMillis() + fileExtension;
                File newFile = new File(getFilesDir(), newFilename);
                InputStream source = null;
                FileOutputStream destination = null;
                try {
                    // Copy the asset into private storage so it can be shared through the FileProvider.
                    source = getAssets().open(photoPath);
                    byte[] buff = new byte[1024];
                    destination = new FileOutputStream(newFile);
                    while (true) {
                        // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends
                        // the loop.
                        int read = source.read(buff, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        destination.write(buff, 0, read);
                    }
                    // Both streams are closed before the URI is built, so the file is complete
                    // when another app opens it.
                    destination.close();
                    source.close();
                    // The authority is the package name plus ".provider" and has to match the
                    // FileProvider declared for this app, or no URI is produced and the catch
                    // returns null.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);
                    // Lets the receiving app read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    result = intent;
                } catch (Exception e) {
                    try {
                        if (source != null) source.close();
                        if (destination != null) destination.close();
                    } catch (IOException ignored) {
                    }
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; null passes straight through,
     * and callers start nothing in that case.
     */
    private Intent createShareChooser(int position) {
        Intent chooser = null;
        if (this.shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Maps a page index to an asset path, or "" when the index is out of range or the array entry
     * is blank. Example: position 0 with entry "x.jpg" gives the gallery_6 folder path ending in
     * "/x.jpg"; position -1 gives "".
     */
    private String getPhotoAssetPath(int position) {
        String photoPath = "";
        String[] photoFilenames = getResources().getStringArray(R.array.Photogallery_1601562712_f3fbb0e9a6_photo_files);
        if (position >= 0 && position < photoFilenames.length && !"".equals(photoFilenames[position])) {
            photoPath = "Photogallery_1601562712_f3fbb0e9a6/gallery_6/" + photoFilenames[position];
        }
        return photoPath;
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for that position, or builds
     * one through getItem; the bounds check keeps calls such as position + 1 on the last page from
     * reaching the adapter.
     */
    private void refreshFragment(int position, boolean visible, boolean applyAnimation) {
        if (position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment photoFrag = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, position);
            if (photoFrag != null) {
                photoFrag.setCaptionsVisible(visible, applyAnimation);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the left page and position + 1 the page coming in, so both
        // visible pages match the current caption state.
        refreshFragment(position, this.captionsVisible, false);
        refreshFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.cachedState = null;
        refreshFragment(position, this.captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed: the captions and wallpaper items are removed when their
        // features are off.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item shows in the toolbar at all times.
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
            case R.id.captions:
                // Flips the shared state; the current page animates the change and every other
                // live page is updated without animation.
                this.captionsVisible = !this.captionsVisible;
                int current = this.pager.getCurrentItem();
                refreshFragment(current, this.captionsVisible, true);
                // Update only the fragments the adapter still holds.
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    Fragment fragment = null;
                    // Positions with no entry, or whose fragment has been collected or cleared in
                    // destroyItem, give null and are skipped; later pages read captionsVisible
                    // when created.
                    WeakReference<Fragment> ref = this.adapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    // The current page is skipped because refreshFragment above already updated it
                    // with animation.
                    if (!(i == current || frag == null)) {
                        frag.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Wallpaper needs write access to external storage first; the work continues in
                // ensureStoragePermission.
                ensureStoragePermission();
                return true;
            case R.id.share:
                // Shares whichever page is showing now; a null chooser means nothing can be shared
                // and the item is still consumed.
                Intent chooser = createShareChooser(this.pager.getCurrentItem());
                if (chooser != null) startActivity(chooser);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request code for the storage permission; onRequestPermissionsResult answers only code 2.
     */
    private int permissionRequestCode;

    /**
     * Three outcomes: already granted sets the wallpaper now; if a rationale should be shown, a
     * dialog asks first; otherwise the system prompt opens directly. In the last two cases the
     * work resumes in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        // With the permission granted, the wallpaper is applied at once.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(this.pager.getCurrentItem());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // The same listener serves both buttons, so only OK requests the permission
                    // and Cancel ends the flow.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Photogallery_1601562712_f3fbb0e9a6_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Photogallery_1601562712_f3fbb0e9a6_Content.this.permissionRequestCode);
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // Builds a two-button dialog whose OK and Cancel both call the given listener with their
        // button id.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Empty results, as when the request is interrupted, or a denial leave the
                // wallpaper unchanged. On a grant the page showing when the result arrives is
                // used, not the one showing at request time.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Items are told apart by group id: 1 for wallpaper, 3 for share; both use item id 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        // Only a valid current page lets this handler consume the item; otherwise it defers to the
        // base class.
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        ensureStoragePermission();
                        break;
                    }
                    break;
                // Group 2 is consumed with no action; no item of that group is added in
                // onCreateContextMenu.
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent chooser = createShareChooser(currentItem);
                        if (chooser != null) {
                            startActivity(chooser);
                            break;
                        }
                    }
                    break;
                // Items from any other group, such as ones added by the base class, go to the base
                // implementation.
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Chooses between setting the wallpaper directly from the asset stream and the chooser path in
     * setWallpaperViaIntent.
     */
    private void applyWallpaper(int position) {
        if (this.wallpaperEnabled) {
            // The direct WallpaperManager route runs only below API 9 when
            // WallpaperSupport.isSupported() is false. Every other case goes through the
            // ATTACH_DATA chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported()) {
                String photoPath = getPhotoAssetPath(position);
                if (photoPath != "") {
                    try {
                        // Raised before the call so the wallpaper-changed broadcast that follows a
                        // success shows the toast; the catch lowers it again.
                        this.wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(photoStream);
                        photoStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            setWallpaperViaIntent(position);
        }
    }

    /**
     * Copies the photo to public storage, finds its MediaStore URI and offers apps that accept
     * ATTACH_DATA; if no MediaStore URI is found, nothing is shown.
     */
    private void setWallpaperViaIntent(int position) {
        if (this.wallpaperEnabled) {
            String photoPath = getPhotoAssetPath(position);
            if (photoPath != "") {
                Uri fileUri = savePhotoToGallery(position, this.wallpaperEnabled);
                Uri imageUri = getMediaStoreUri(this, new File(fileUri.getPath()));
                if (imageUri != null) {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants the receiver both read and write access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // If no app accepts the data, a WallpaperSupport fallback is shown when
                        // one exists; otherwise the asset stream is applied directly, as in
                        // applyWallpaper.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            // No app handles ATTACH_DATA: set the wallpaper directly.
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream photoStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(photoStream);
                                        photoStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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
     * Looks up an image row whose _data column equals the file's absolute path and builds its
     * content URI from _id. Example: a row with _id 42 yields EXTERNAL_CONTENT_URI with "/42"
     * appended. With no row, an existing file gets a new row inserted; a missing file yields null.
     * The cursor is closed in both cases.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private Uri savePhotoToGallery(int position, boolean forWallpaper) {
        Uri destinationUri = null;
        File destinationFile = null;
        String photoPath = getPhotoAssetPath(position);
        if (photoPath != "") {
            // The asset path is parsed as a relative URI only so getLastPathSegment can take the
            // file name after the last slash.
            Uri photoAssetUri = Uri.parse(photoPath);
            if (photoAssetUri != null) {
                String fileName = photoAssetUri.getLastPathSegment();
                String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                // From FROYO on, the public Pictures directory is used; before that the same
                // layout is built from the external storage root. Both end in the same subfolder.
                File pictureDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "inspirasiku") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "inspirasiku");
                // mkdirs creates any missing parent folders as well; its result is not checked.
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }
                String destinationPath = pictureDirectory.getAbsolutePath();
                String finalDestinationPathName = null;
                if (destinationPath != null) {
                    finalDestinationPathName = uniqueFileUri(destinationPath, fileName, extension);
                }
                if (finalDestinationPathName != null) {
                    destinationUri = Uri.parse(finalDestinationPathName);
                }
                if (destinationUri != null) {
                    destinationFile = new File(destinationUri.getPath());
                }
                if (destinationFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package; a
                        // compressed asset makes it throw, and the catch below only logs.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), destinationFile);
                        // The scan request asks the media scanner to index the new file so it
                        // appears in MediaStore.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destinationUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return destinationUri;
    }

    private static String uniqueFileUri(String path, String proposedName, String extension) {
        int index = 0;
        String name = proposedName + extension;
        for (File file = new File(path, name); file.exists(); file = new File(path, name)) {
            index++;
            name = proposedName + index + extension;
        }
        return "file://" + path + File.separator + name;
    }

    /**
     * Buffered 8 KB copy from the asset descriptor's stream to the file; both streams are closed
     * in finally, and any IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor inFile, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(inFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            while (true) {
                int bytesRead = in.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Supplies one PhotoViewerFragment per entry in the file-name array. fragmentRefs maps each
     * position to a weak reference to its latest fragment, so the caption toggle can reach live
     * pages without keeping them from being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Re-read on each call, so the page count always equals the length of the file-name
            // array.
            return Photogallery_1601562712_f3fbb0e9a6_Content.this.getResources().getStringArray(R.array.Photogallery_1601562712_f3fbb0e9a6_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = Photogallery_1601562712_f3fbb0e9a6_Content.this.getResources();
            if (res != null) {
                String[] filenames = res.getStringArray(R.array.Photogallery_1601562712_f3fbb0e9a6_photo_files);
                String[] titles = res.getStringArray(R.array.Photogallery_1601562712_f3fbb0e9a6_photo_titles);
                String[] captions = res.getStringArray(R.array.Photogallery_1601562712_f3fbb0e9a6_photo_captions);
                if (!(filenames == null || titles == null || captions == null)) {
                    // Titles and captions are read at the same index as file names, so all three
                    // arrays need at least getCount() entries. The fragment starts with the
                    // caption state current at creation time.
                    return PhotoViewerFragment.newInstance("Photogallery_1601562712_f3fbb0e9a6/gallery_6/" + filenames[position], titles[position], captions[position], Photogallery_1601562712_f3fbb0e9a6_Content.this.captionsVisible, Photogallery_1601562712_f3fbb0e9a6_Content.this.imageLoader);
                }
            }
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but its map entry stays, so the caption loop finds null for
            // that position and skips it.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(Integer.valueOf(position));
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the existing fragment or a new one from getItem; any older
            // reference for that position is cleared and replaced with one to this fragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = this.fragmentRefs.get(Integer.valueOf(position));
                if (ref != null) {
                    ref.clear();
                }
                this.fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>(pvf));
            }
            return fragment;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before the base class restores state, under the same key and default as in
            // onCreate.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under "CaptionState", the key read by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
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
}
