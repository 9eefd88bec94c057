/*
 * Shows the photo assets of one gallery as a grid of square thumbnails and handles taps and long
 * presses on them. PhotoAdapter loads the thumbnails. Each PhotoViewHolder sends taps back through
 * PhotoClickListener, which opens the detail activity, and builds a context menu whose item id is
 * the photo position. Choosing "wallpaper" stores that position in pendingItemId, asks for storage
 * write permission if needed, and then copies the asset to the public pictures directory and
 * offers it through a set-as chooser. The wallpaperPending flag links a direct WallpaperManager
 * call to WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1601562712_f3fbb0e9a6 extends AndromoActivity implements PhotoClickListener {

    /**
     * -1 means no theme has been chosen yet, so onCreate looks one up from ThemeHelper only on the
     * first pass.
     */
    int themeId = -1;
    private int lastPosition = -1;
    /**
     * Photo position waiting for a wallpaper action while the permission request or rationale
     * dialog is open; onRequestPermissionsResult reads it back.
     */
    private int pendingItemId;

    /**
     * Context menu group ids tell onContextItemSelected which action was picked, because the item
     * id itself holds the photo position.
     */
    private static final int PHOTO_CONTEXT_MENU_GROUP = 0x01;
    private static final int PHOTO_SHARE_CONTEXT_MENU_GROUP = 0x03;

    /**
     * Static, so it is fixed once per process from the market restriction and read by the nested
     * static view holder as well.
     */
    private static boolean wallpaperEnabled = !MarketUtils.isWallpaperRestricted();
    private static boolean shareEnabled = true;

    /**
     * Set just before a wallpaper stream is handed to WallpaperManager and cleared by the receiver
     * or on failure, so the success toast appears only for wallpapers this activity set.
     */
    private boolean wallpaperPending = false;

    /**
     * Kept as one instance so that the same receiver object can be unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Computed in onCreate; columnWidth also becomes the thumbnail edge length passed to
     * PhotoAdapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    int permissionRequestCode;
    private static final int PHOTO_SET_WALLPAPER_PERMISSION = 2;
    /**
     * Shared by all instances of this activity through a static field.
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 1 selects a grid with spacing decoration; 0 and any other value select a single-column list.
     */
    private int layoutType = 1;

    /**
     * Inner (non-static) so it can read and reset the activity's wallpaperPending flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {

            // Wallpaper changes made by anything other than this activity's direct setStream path
            // leave the flag false and show no toast.
            if (wallpaperPending) {
                // Show a message that the wallpaper was set successfully
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker, passing this activity and the key "material".
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The possible parent activities come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1601562712_f3fbb0e9a6_activity_title);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for the wallpaper being set
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set from this screen; onDestroy makes the
        // matching unregister call.
        registerReceiver(wallpaperReceiver, filter);

        // Keeps a theme id that is already set instead of looking it up again.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Photogallery_1601562712_f3fbb0e9a6_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null){
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Sizes columns from the shorter of width/3 and height/3 and then rounds the column
            // count up. For example, a 1920x1080 display gives min(640,360)=360; 1920/360 is 5 in
            // integer division but 5.33 as a double, so there are 6 columns, later made 1920/6=320
            // wide. A 1080x1920 display gives 3 columns of 360.
            columnWidth = Math.min(display.getWidth()/3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < ((double) display.getWidth()) / columnWidth) {
                columnCount++;
            }

            // Keep the columns the same width
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // The grid uses the computed columnCount, so the thumbnail width and the span count
            // agree.
            switch (layoutType){
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity is both the context and the click listener, and columnWidth is the
            // square thumbnail size.
            adapter = new PhotoAdapter(this, columnWidth, this);
            // The spacing decoration is added only in grid mode.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        // The banner is loaded into the same layout that onDelayedAdLoad reloads.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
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

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDelayedAdLoad() {
        // Reloads the banner into the contentAdLayout used in onCreate.
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set by PhotoViewHolder.onCreateContextMenu; -1 is
        // RecyclerView's no-position value, so such items go to the superclass.
        final int photoId = item.getItemId();
        if (photoId == -1) {
            return super.onContextItemSelected(item);
        }

        // The group id selects the action: wallpaper, an id 2 group that is consumed without
        // action, or share.
        switch (item.getGroupId()) {
            case PHOTO_CONTEXT_MENU_GROUP: {
                if (wallpaperEnabled) {
                    // Copying the photo to external storage needs write permission
                    permissionRequestCode = PHOTO_SET_WALLPAPER_PERMISSION;
                    // The position is saved before the permission request so the asynchronous
                    // result can still find the photo.
                    pendingItemId = photoId;
                    final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    // Storage write permission is needed because setAsImage copies the asset to
                    // the public pictures directory.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, writePermission) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, a dialog shows it first and only its OK button
                        // sends the request; Cancel does nothing and leaves pendingItemId unused.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, writePermission)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            // One listener serves both buttons and tells them apart by the button
                            // constant passed as i.
                            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;

                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(
                                                    Photogallery_1601562712_f3fbb0e9a6.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequestCode);
                                            break;
                                        }
                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, okListener)
                                    .setNegativeButton(android.R.string.cancel, okListener)
                                    .create()
                                    .show();
                        }
                        else {
                            // Without a rationale the request goes out at once; its result comes
                            // back in onRequestPermissionsResult under the same code.
                            ActivityCompat.requestPermissions(this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    PHOTO_SET_WALLPAPER_PERMISSION);
                        }
                    }
                    else {
                        // Permission is already held, so the wallpaper flow starts immediately.
                        setAsWallpaper(pendingItemId);
                    }
                }
                return true;
            }

            // Returns true so the selection counts as handled.
            case 2:
                return true;

            case PHOTO_SHARE_CONTEXT_MENU_GROUP: {
                // Shares the asset through a content URI under the app's file asset provider, with
                // the asset path appended, rather than as a copied file.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // An empty path, meaning an empty name in the photo files array, results
                        // in no intent being started.
                        String photoPath = getPhotoPath(photoId);
                        if (photoPath != "") {
                            Uri uri = Uri.parse("content://com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.provider.FileAssetProvider/" + photoPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Only the wallpaper request code is handled here; any other code is passed to the
            // superclass.
            case PHOTO_SET_WALLPAPER_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes the action saved in onContextItemSelected, using the position stored
                    // there.
                    setAsWallpaper(pendingItemId);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the asset path from the photo files array; the position must be a valid index into
     * that array, and an empty entry yields an empty path.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1601562712_f3fbb0e9a6_photo_files);
        String fileName = photoFiles[position];
        if (!"".equals(fileName)) {
            photoPath = "Photogallery_1601562712_f3fbb0e9a6/gallery_6/" + fileName;
        }

        return photoPath;
    }

    /**
     * On GINGERBREAD and later, or when WallpaperSupport reports support, the work goes to
     * setAsImage's chooser flow. Otherwise the asset is streamed straight into WallpaperManager.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperSupport.isSupported()) {
                setAsImage(position);
            }
            else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so that the WALLPAPER_CHANGED
                        // broadcast that follows shows the success toast.
                        wallpaperPending = true;

                        InputStream photoStream = Photogallery_1601562712_f3fbb0e9a6.this.getResources().getAssets().open(photoPath);
                        // The asset stream is read directly, so this older path needs no copy to
                        // external storage.
                        WallpaperManager.getInstance(Photogallery_1601562712_f3fbb0e9a6.this).setStream(photoStream);
                        photoStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException ioException) {
                        wallpaperPending = false;

                        // Show a message that the wallpaper could not be set
                        Toast.makeText(Photogallery_1601562712_f3fbb0e9a6.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to external storage, finds or creates its MediaStore entry, and sends
     * ACTION_ATTACH_DATA so the user can pick an app that can set it as an image.
     */
    private void setAsImage(int position)
    {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is always true here because of the check above, so the copy is
                // named "wallpaper".
                Uri uri = copyPhotoToStorage(position, wallpaperEnabled);
                File photoFile = new File(uri.getPath());
                // A null result means the file has no MediaStore row and was not found on disk, so
                // nothing is shown.
                Uri contentUri = getMediaUri(this, photoFile);
                if (contentUri != null) {
                    //Send Intent "ATTACH_DATA" to choose from other apps,like gallery,wallpaper.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // The type is given both on the intent and as a "mimeType" extra.
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can take the chooser, the WallpaperSupport fallback is used
                        // if one exists; otherwise the asset is set directly, as in
                        // setAsWallpaper's older path.
                        if(WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else{
                            // A failed asset open or setStream clears wallpaperPending and shows a
                            // failure toast; a NullPointerException here is swallowed.
                            try {
                                if (photoPath != "") {
                                    wallpaperPending = true;

                                    InputStream photoStream = Photogallery_1601562712_f3fbb0e9a6.this.getResources().getAssets().open(photoPath);
                                    WallpaperManager.getInstance(Photogallery_1601562712_f3fbb0e9a6.this).setStream(photoStream);
                                    photoStream.close();

                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException ioException) {
                                wallpaperPending = false;

                                // Show a message that the wallpaper could not be set
                                Toast.makeText(Photogallery_1601562712_f3fbb0e9a6.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException ignored){

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path and returns
     * EXTERNAL_CONTENT_URI with that _ID appended, for example .../images/media/42. With no match
     * it inserts a new row for an existing file, or returns null when the file does not exist.
     */
    private static Uri getMediaUri(Context context, File imageFile) {
        final String path = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        // The cursor is closed in both branches before returning.
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // The inserted row records only the DATA path.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // Copy the specified photo asset to a uniquely named file in the external public pictures
    // directory, so that it can be found by media scanners. Wallpaper copies are named "wallpaper".
    private Uri copyPhotoToStorage(int position, boolean forWallpaper) {
        String photoPath = getPhotoPath(position);

        Uri photoUri = null;

        if (photoPath != "") {
            photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                // For example, for the asset path ".../gallery_6/beach.png", the last segment is
                // "beach.png" and the extension is ".png".
                String photoPathSegment = photoUri.getLastPathSegment();
                String photoFileTitle = photoPathSegment;
                // A name with no '.' has no extension. The extension keeps its dot, for example
                // ".jpg".
                String photoFileExtension = photoPathSegment.lastIndexOf(".") < 0 ? "" : photoPathSegment.substring(photoPathSegment.lastIndexOf("."));
                // Wallpaper copies always use the title "wallpaper" and keep the asset's
                // extension, so "beach.png" becomes "wallpaper.png". When the segment is empty
                // they become "wallpaper.jpg", and non-wallpaper copies with an empty segment
                // become "image.jpg".
                if (forWallpaper) {
                    if ((photoFileTitle == null) || "".equals(photoFileTitle)) {
                        photoFileTitle = "wallpaper";
                        photoFileExtension = ".jpg";
                    }
                    else {
                        photoFileTitle = "wallpaper";
                        photoFileExtension = photoPathSegment.lastIndexOf(".") < 0 ? "" : photoPathSegment.substring(photoPathSegment.lastIndexOf("."));
                    }
                }
                else if ((photoFileTitle == null) || "".equals(photoFileTitle)) {
                    photoFileTitle = "image";
                    photoFileExtension = ".jpg";
                }

                // Save wallpaper photos to the public pictures directory
                File storageDirectory = null;
                // From FROYO on, the public pictures directory comes from the platform; before
                // that it is built as Pictures under the external storage root. Both use the same
                // sub-folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "inspirasiku");
                }
                else {
                    storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "inspirasiku");
                }

                // mkdirs also creates missing parent folders; its result is not checked.
                if (!storageDirectory.exists()) {
                    storageDirectory.mkdirs();
                }

                File photoFile = null;
                String photoFileUriString = null;
                String storageDirectoryPath = storageDirectory.getAbsolutePath();
                if (storageDirectoryPath != null) {
                    // Adds a number to the title until the name is free, so earlier copies are
                    // never overwritten.
                    photoFileUriString = buildUniqueFileUri(storageDirectoryPath, photoFileTitle, photoFileExtension);
                }

                if (photoFileUriString != null) {
                    photoUri = Uri.parse(photoFileUriString);
                    if (photoUri != null) {
                        photoFile = new File(photoUri.getPath());
                    }
                }
                else {
                    photoUri = null;
                }

                if (photoFile != null) {
                    try {
                        // openFd reads the asset through a file descriptor; copyStream logs any
                        // IOException and throws it again, and this catch receives it.
                        copyStream(this.getResources().getAssets().openFd(photoPath), photoFile);

                        // The scan broadcast asks the media scanner to index the new file so it
                        // can show up in galleries.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        this.sendBroadcast(intent);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        return photoUri;
    }

    private static String buildUniqueFileUri(String storageDirectoryPath, String baseFileTitle, String fileExtension) {
        String fileTitle = baseFileTitle + fileExtension;
        File file = new File(storageDirectoryPath, fileTitle);
        int uniquifier = 0;
        // Each check is on disk, so a file created between this check and the copy is not seen
        // here.
        while (file.exists()) {
            uniquifier++;
            fileTitle = baseFileTitle + uniquifier + fileExtension;
            file = new File(storageDirectoryPath, fileTitle);
        }

        return "file://" + storageDirectoryPath + File.separator + fileTitle;
    }

    /**
     * Copies the asset's bytes to outputFile through buffered streams, logging and rethrowing any
     * IOException from copying or closing.
     */
    private static void copyStream(AssetFileDescriptor inAssetFile, File outputFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // The copy goes in 8192-byte chunks; read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(inAssetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read;

            // Only the bytes read in each pass are written, so a short last chunk adds no stale
            // buffer bytes.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        }
        finally {
            // Closing the buffered output flushes its last bytes to the file; without the close
            // the copy could be cut short.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException exception) {
                exception.printStackTrace();
                throw exception;
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {

        try {

            // The detail activity is looked up by name at run time; if the class cannot be found,
            // the tap does nothing.
            Class<?> photoClass = Class.forName("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Photogallery_1601562712_f3fbb0e9a6_Content");

            Intent intent = new Intent(this, photoClass);
            // CLEAR_TOP reuses an existing instance of the detail activity on the back stack, and
            // index_position tells it which photo to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityNavigator.navigate(this, intent);
        } catch (ClassNotFoundException exception) {
            // Eat the exception
        }

    }

    /**
     * Static so it holds no reference to the activity; it gets context, size and listener through
     * its constructor.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        Resources resources;
        /**
         * Thumbnails come from the photo index files array, which is a different resource from the
         * photo files array that getPhotoPath reads, while both are indexed by the same position.
         */
        int photoFilesArrayId = R.array.Photogallery_1601562712_f3fbb0e9a6_photo_index_files;
        String photoFiles[];
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();

            // The array is read once here, so the item count stays fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(photoFilesArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // One item for each entry in the index files array.
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every item uses the same grid entry layout; viewType is not used.
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if ((photoHolder != null) && (photoHolder.thumbnail != null)) {
                // The thumbnail path follows the same gallery folder pattern as getPhotoPath but
                // uses the index file name.
                String imagePath = "Photogallery_1601562712_f3fbb0e9a6/gallery_6/" + photoFiles[position];
                ThumbnailCallback callback = new ThumbnailCallback(photoHolder.thumbnail, imagePath);
                // The tag records the path this view is waiting for before the load starts,
                // because a recycled view may already belong to another position by the time an
                // asynchronous load finishes.
                photoHolder.thumbnail.setTag(imagePath);
                BitmapDrawable drawable = imageLoader.loadBitmap(imagePath, callback);
                // A non-null drawable means the loader could return the bitmap at once; it is
                // shown and the tag is cleared because no callback result is awaited.
                if (drawable != null) {
                    photoHolder.thumbnail.setImageDrawable(drawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Static so it can be created without an activity instance; it reads the static
         * wallpaperEnabled and shareEnabled flags and the group constants.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled, so a long press otherwise opens no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixes the thumbnail to a square of the column width in LinearLayout
                    // parameters.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be -1 when the holder is no longer bound; that value
                    // is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and onContextItemSelected reads it back as
                // the photo index.
                int position = getAdapterPosition();

                // Set up the context menu
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Both items use order 0; only the group id tells the wallpaper item from the
                    // share item.
                    menu.add(PHOTO_CONTEXT_MENU_GROUP, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Added after the wallpaper item when sharing is enabled.
                    menu.add(PHOTO_SHARE_CONTEXT_MENU_GROUP, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
