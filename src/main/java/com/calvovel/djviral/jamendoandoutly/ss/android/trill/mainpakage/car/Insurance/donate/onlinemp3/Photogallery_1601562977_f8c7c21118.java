/*
 * Shows the app's bundled photos as a grid of square thumbnails and lets the user open one, share
 * it, or make it the wallpaper. onCreate sizes the thumbnails from the display and builds a
 * RecyclerView whose PhotoAdapter turns each entry of the index-file string array into an asset
 * path. A tap goes through PhotoClickListener to onPhotoClick, which opens a content activity with
 * the position. A long press adds context-menu items whose group id picks the action (1 wallpaper,
 * 3 share) and whose item id carries the position. Wallpaper requests keep the position in
 * pendingPosition across an optional storage-permission round trip, then either export the asset
 * to a Pictures subfolder for an ACTION_ATTACH_DATA chooser or stream it to WallpaperManager;
 * wallpaperPending tells WallpaperSetReceiver whether to confirm success.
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

/**
 * The activity passes itself as the PhotoClickListener to the adapter, so thumbnail taps come back
 * to onPhotoClick.
 */
public class Photogallery_1601562977_f8c7c21118 extends AndromoActivity implements PhotoClickListener {

    @Override
    protected void setContentView()
    {
        // The layout must hold the recycler and contentAdLayout views that onCreate looks up;
        // without a recycler view the list setup is skipped and recyclerView, layoutManager and
        // adapter stay null.
        setContentView(R.layout.photo_index_main);
    }

    // Specify if wallpaper setting should be enabled
    private static boolean wallpaperEnabled = !MarketUtils.isWallpaperRestricted();

    // Specify if share photo via... should be enabled
    private static boolean shareEnabled = true;

    // Calculate at runtime thumbnail width (dependent on the display characteristics)
    private int thumbnailWidth = 0;

    // Calculate at runtime number of columns of the grid (dependent on the display characteristics)
    private int columnCount = 0;

    // Layout/Style to use (0 = linear, 1 = grid)
    private int layoutType = 1;

    /**
     * A value of -1 marks the theme as not yet resolved; onCreate fills it only while it still has
     * that value.
     */
    int themeId = -1;

    private int lastPosition = -1;
    /**
     * True only between a WallpaperManager.setStream call and the next wallpaper-changed broadcast
     * or the failure of that call; it keeps the success toast for wallpaper changes this activity
     * started.
     */
    private boolean wallpaperPending = false;
    /**
     * One receiver instance is made per activity, so the object unregistered in onDestroy is the
     * same one registered in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    // Checker for the reachability of the parent activity
    private static ReachabilityChecker reachabilityChecker = new ReachabilityChecker();

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is delegated to the shared static checker with the key
        // "material".
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1601562977_f8c7c21118_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label sent with the analytics title above.
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper changes to confirm wallpaper updates
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every create and matched by unregisterReceiver in onDestroy; leaving out
        // either call would unbalance the registration.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Resolve theme mode once
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Photogallery_1601562977_f8c7c21118_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Determine thumbnail width
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Example with a 1080x1920 portrait display: min(360, 640) gives 360, and 1080/360 is
            // exactly 3 columns, so the width stays 360.
            thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Number of columns that fit the display width
            columnCount = display.getWidth() / thumbnailWidth;

            // However, if columns not fully populated, adjust column count
            if (columnCount < (display.getWidth()/(double)thumbnailWidth)) {
                // Example with a 1920x1080 landscape display: the width is min(640, 360) = 360,
                // integer division gives 5 columns, but 1920/360.0 is about 5.33, so the count
                // becomes 6 and the width is then recomputed as 1920/6 = 320.
                columnCount ++;
            }

            // Refresh thumbnail width based on how many columns will be used
            thumbnailWidth = (display.getWidth()/columnCount);

            // Item changes do not change the RecyclerView's own size, which lets it skip relayout
            // of itself when the data changes.
            recyclerView.setHasFixedSize(true);

            // layoutType is 1 here, so the grid branch runs; any value other than 0 or 1 falls
            // back to a linear list.
            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The span count is the column count worked out above, so each cell is about
                    // thumbnailWidth wide.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Create adapter
            adapter = new PhotoAdapter(this, thumbnailWidth, this);

            // Add spacing between items for grid
            if (layoutType == 1) {
                // Only the grid gets the spacing decoration, with 4.0F passed as its argument.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            // The adapter is attached last, after the layout manager and decoration are in place.
            recyclerView.setAdapter(adapter);
        }

        // The banner is loaded here and again in onDelayedAdLoad, both into the same
        // contentAdLayout container.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Unregister the wallpaper change receiver
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * These lifecycle overrides, through onBackPressed, only forward to the superclass.
     */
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
    
    // Update ad layout once ad is available
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Re-runs the same banner load once a delayed ad is ready.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set by onCreateContextMenu; -1 is RecyclerView's
        // no-position value, and such items fall through to the superclass.
        final int position = item.getItemId();
        if (position != -1) {
            // Group 1 is the wallpaper item and group 3 the share item, as added in
            // PhotoViewHolder; group 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 1:
                    if (!wallpaperEnabled) {
                        return true;
                    }

                    // Request code and position are stored before any permission request because
                    // the result arrives later in onRequestPermissionsResult, which reads
                    // pendingPosition.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // When a rationale should be shown, the request waits on a dialog; only
                        // the positive button asks for the permission, and cancelling leaves the
                        // wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Yes, run callback through a dialog
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            ActivityCompat.requestPermissions(Photogallery_1601562977_f8c7c21118.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                }
                            };

                            String message = getString(R.string.file_save_permission_request);
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // Permission already granted: the wallpaper is set at once, with no round
                        // trip.
                        setWallpaper(pendingPosition);
                    }
                    // Returns true whether or not the wallpaper was set, so the menu click counts
                    // as handled either way.
                    return true;
                case 2:
                    return true;
                case 3:
                    if (!shareEnabled) {
                        return true;
                    }
                    // Share image
                    Intent sendIntent = getShareImageIntent(position);
                    // The intent is null when sharing is disabled or the photo's file name is
                    // empty, and then nothing starts.
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Denial gives PERMISSION_DENIED in the first slot, and an interrupted request
                // gives an empty array; in both cases no wallpaper is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                return;
            }
            default:
                // Request codes other than 2 belong to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation and selection below are left entirely to the superclass.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private Intent getShareImageIntent(int position) {
        Intent sendIntent = null;
        if (shareEnabled) {
            // The MIME type is always image/jpeg here, whatever the photo's extension.
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");

            // Get asset path of the photo
            String imagePath = getPhotoAssetPath(position);

            // Set image link for social sharing
            if (imagePath != "") {
                // The stream URI is the fixed content authority followed by the asset path, e.g. a
                // file named x.jpg becomes
                // ".../provider.FileAssetProvider/Photogallery_1601562977_f8c7c21118/gallery_7/x.jpg".
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.provider.FileAssetProvider/" + imagePath));

                // Wrapped in a chooser titled from share_using, so the user picks the receiving
                // app.
                return Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }

        // Cannot share image, return null
        return null;
    }

    private String getPhotoAssetPath(int position)
    {
        // Get photo file names
        String [] photoFiles = getResources().getStringArray(R.array.Photogallery_1601562977_f8c7c21118_photo_files);
        // Reads the photo-file array, not the index-file array the adapter binds, with the same
        // position; a position outside the array throws ArrayIndexOutOfBoundsException.
        String imageURI = photoFiles[position];

        // Build asset path of the photo
        if (!"".equals(imageURI)) {
            // The asset path is the gallery folder prefix plus the file name; an empty entry
            // yields "", which every caller reads as "no photo".
            return "Photogallery_1601562977_f8c7c21118/gallery_7/" + photoFiles[position];
        }

        return "";
    }

    // Pending wallpaper request state
    private int pendingPosition;
    /**
     * Set to 2 before a permission request; the rationale dialog listener reads it when the user
     * confirms.
     */
    int permissionRequestCode;

    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        // On any build above FROYO the intent route is taken; the direct WallpaperManager route
        // runs only on FROYO or older, and then only when WallpaperSupport.isSupported() is false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO || WallpaperSupport.isSupported()) {
            // Update wallpaper using an intent
            setWallpaperViaIntent(position);
        } else {
            // Update wallpaper using the WallpaperManager
            String imageURI = getPhotoAssetPath(position);

            if (imageURI != "") {
                InputStream inputStream;
                try {
                    // Set before setStream so that the wallpaper-changed broadcast it triggers
                    // finds the flag up and shows the success toast.
                    wallpaperPending = true;

                    // Set wallpaper to current photo
                    inputStream = getResources().getAssets().open(imageURI);
                    WallpaperManager.getInstance(this).setStream(inputStream);
                    inputStream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cleared on failure so a later wallpaper change from elsewhere does not show
                    // a success toast for this request.
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    private void setWallpaperViaIntent(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        // The asset path is fetched again here only to decide whether there is a photo at this
        // position.
        String imageURI = getPhotoAssetPath(position);

        if (imageURI != "") {
            // Copy asset to the pictures folder
            Uri fileUri = exportPhotoToGallery(position, true);

            // Get media content URI for the file
            Uri contentUri = getMediaUriForFile(this, new File(fileUri.getPath()));

            // contentUri is null when the exported file is neither in MediaStore nor on disk, and
            // then no chooser is shown.
            if (contentUri != null) {
                // Launch application chooser
                Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                setAsIntent.setDataAndType(contentUri, "image/*");
                setAsIntent.putExtra("mimeType", "image/*");
                // Read and write grants let the chosen app open the image through the content URI.
                setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent setAsChooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                // NEW_TASK puts the chooser in its own task.
                setAsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                try {
                    // ActivityNotFoundException here means nothing on the device handles the
                    // chooser, which leads to the fallbacks below.
                    startActivity(setAsChooser);
                } catch (ActivityNotFoundException e) {
                    // WallpaperSupport's own fallback is preferred; only without one is the asset
                    // streamed straight to WallpaperManager, as in setWallpaper's older-build
                    // branch.
                    if (WallpaperSupport.hasFallback()) {
                        WallpaperSupport.showFallback(this);
                    } else {
                        try {
                            // Fall back to the WallpaperManager
                            if (imageURI != "") {
                                InputStream inputStream;
                                try {
                                    wallpaperPending = true;

                                    // Set wallpaper to current photo
                                    inputStream = getResources().getAssets().open(imageURI);
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                    inputStream.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException innerException) {
                                    wallpaperPending = false;

                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds or creates a MediaStore image row for a file. It queries for a row whose DATA column
     * equals the file's absolute path and, on a hit, appends the row id to EXTERNAL_CONTENT_URI,
     * e.g. id 42 gives that URI plus "/42". On a miss it inserts a row holding only the path, if
     * the file exists, and returns the URI from insert; otherwise it returns null.
     */
    private static Uri getMediaUriForFile(Context context, File file) {
        Uri fileUri = null;
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idIndex);
            fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed on every path, including a cursor with no rows.
        if (cursor != null) {
            cursor.close();
        }
        return fileUri;
    }

    private Uri exportPhotoToGallery(int position, boolean forWallpaper) {
        String imageUri = getPhotoAssetPath(position);
        File exportFile = null;
        if (imageUri != "") {
            // Parse image URI to get file name and extension
            Uri parsedUri = Uri.parse(imageUri);
            if (parsedUri != null) {
                // The last path segment is the bare file name, e.g. "sunset.jpg" from the asset
                // path.
                String fileBasename = parsedUri.getLastPathSegment();
                // A file name without a dot has the extension "". Example: "gallery_7/sunset.jpg"
                // gives the segment "sunset.jpg" and the extension ".jpg".
                String fileExtension = fileBasename.lastIndexOf(".") < 0 ? "" : fileBasename.substring(fileBasename.lastIndexOf("."));

                // Wallpaper exports keep the extension but are renamed "wallpaper", so repeated
                // exports become wallpaper.jpg, wallpaper1.jpg and so on; an empty name falls back
                // to wallpaper.jpg.
                if (forWallpaper) {
                    if (fileBasename != null && !"".equals(fileBasename)) {
                        fileExtension = fileBasename.lastIndexOf(".") < 0 ? "" : fileBasename.substring(fileBasename.lastIndexOf("."));
                        fileBasename = "wallpaper";
                    } else {
                        fileBasename = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    // Other exports keep the original file name, and only an empty name becomes
                    // image.jpg.
                    if (fileBasename == null || "".equals(fileBasename)) {
                        fileBasename = "image";
                        fileExtension = ".jpg";
                    }
                }

                java.io.File sharingFilePath = null;

                // FROYO and later use the public Pictures directory; older builds build the same
                // Pictures path from the external storage root, and both end in the same
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    sharingFilePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + "inspirasiku");
                } else {
                    sharingFilePath = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + "inspirasiku");
                }

                if (!sharingFilePath.exists()) {
                    // The folder and any missing parents are created on first use.
                    sharingFilePath.mkdirs();
                }

                String sharingFilePathString = sharingFilePath.getAbsolutePath();
                if (sharingFilePathString != null) {
                    sharingFilePathString = buildUniqueFileUri(sharingFilePathString, fileBasename, fileExtension);
                }

                Uri sharingUri = null;
                if (sharingFilePathString != null) {
                    sharingUri = Uri.parse(sharingFilePathString);
                    if (sharingUri != null) {
                        exportFile = new File(sharingUri.getPath());
                    }
                }

                if (exportFile != null) {
                    try {

                        // Initialize buffer
                        byte[] buffer = new byte[8192];

                        // Copy image file from assets to removable media in Picture folder
                        AssetFileDescriptor inputDescriptor = getResources().getAssets().openFd(imageUri);
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            //Open input and output streams
                            inputStream = new BufferedInputStream(inputDescriptor.createInputStream());
                            outputStream = new BufferedOutputStream(new FileOutputStream(exportFile));

                            // Copy file contents
                            int count;
                            // Copies in chunks of up to 8192 bytes, writing exactly the count
                            // read, until read returns -1 at the end of the asset.
                            while ((count = inputStream.read(buffer)) != -1)
                                outputStream.write(buffer, 0, count);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            // Rethrown so the outer catch runs and the media-scan broadcast below
                            // is skipped for a failed copy.
                            throw ioe;
                        } finally {
                            // Close all streams
                            try {
                                // Both streams are closed in finally even after an error; closing
                                // the buffered output stream also flushes its last bytes to the
                                // file.
                                if (inputStream != null)
                                    inputStream.close();
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                throw ioe;
                            }
                        }

                        // Explicitly initiate media scan
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sharingUri);
                        // Asks the media scanner to index the new file, so it can show up in
                        // MediaStore and in gallery apps.
                        sendBroadcast(intent);
                    } catch (IOException ioe) {
                        // Copy errors are only logged; sharingUri is still returned below.
                        ioe.printStackTrace();
                    }
                }

                // Returned even if the copy failed, since the URI was built before copying.
                return sharingUri;
            }
        }

        return null;
    }

    private static String buildUniqueFileUri(String filePathString, String fileBasename, String fileExtension) {
        String imageFileName = fileBasename + fileExtension;
        File testFile = new File(filePathString, imageFileName);
        // The counter is pre-incremented, so the first numbered suffix is 1 and the unnumbered
        // name is always tried first.
        int i=0;
        while (testFile.exists()) {
            imageFileName = fileBasename + (++i) + fileExtension;
            testFile = new File(filePathString, imageFileName);
        }

        return "file://" + filePathString + File.separator + imageFileName;
    }

    // Handle click in RecyclerView
    @Override
    public final void onPhotoClick(int position) {
        try {
            // The content activity is looked up by name in this package; if that class is absent
            // the exception is swallowed and the tap does nothing.
            Class<?> clazz = Class.forName("com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3" + "." + "Photogallery_1601562977_f8c7c21118_Content");
            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP reuses an existing content activity in the task and closes any activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped position under "index_position".
            intent.putExtra("index_position", position);
            ActivityNavigator.navigate(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * An inner, non-static class, so it reads and clears the enclosing activity's wallpaperPending
     * flag.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started by this activity through WallpaperManager shows the toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                // Cleared after the first confirmation, so one request gives at most one toast.
                wallpaperPending = false;
            }
        }
    }

    // Implementation of adapter for driving the RecyclerView
    public final static class PhotoAdapter extends RecyclerView.Adapter {

        // Declare instance variables
        private final LayoutInflater inflater;
        /**
         * Filled from ImageLoader.getInstance in the constructor and used for every bind.
         */
        private ImageLoader imageLoader = null;
        Resources resources;
        /**
         * The index-file array drives the grid, while share and wallpaper read the photo-file
         * array with the same position.
         */
        int fileArrayId = R.array.Photogallery_1601562977_f8c7c21118_photo_index_files;

        /**
         * Loaded once in the constructor; its length is the item count.
         */
        String[] photoFiles;
        /**
         * Side length of each square thumbnail, taken from the width onCreate worked out.
         */
        private int thumbSize;
        private PhotoClickListener clickListener;

        // Implement View Holder
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            // Reference thumbnail full frame size
            ImageView thumbnail = null;

            /**
             * The activity's listener, passed in from the adapter so each holder can report its
             * taps.
             */
            private PhotoClickListener clickListener;

            @SuppressWarnings("deprecation")
            public PhotoViewHolder(View convertView, int photoSize, PhotoClickListener listener) {
                super(convertView);
                clickListener = listener;
                convertView.setOnClickListener(this);
                // With both wallpaper and sharing disabled no context-menu listener is set, so a
                // long press opens no menu.
                if (wallpaperEnabled || shareEnabled) {
                    convertView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell, e.g. 360x360 with the portrait example from onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if(null != clickListener) {
                    // The current adapter position, or -1 when the holder is no longer bound, is
                    // passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes each item's id, which onContextItemSelected reads back with
                // getItemId.
                int position = getAdapterPosition();

                // Create context menu
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 marks the wallpaper action in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 marks the share action.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @SuppressWarnings("deprecation")
        public PhotoAdapter(Context context, int thumbWidth, PhotoClickListener listener) {

            // An inflater from the activity context is kept here, while onCreateViewHolder builds
            // its own from the parent view.
            inflater = LayoutInflater.from(context);

            // One loader instance is obtained per adapter and reused by every bind.
            imageLoader = ImageLoader.getInstance(context);

            // Get all photo file names to be used in the photo index grid
            resources = context.getResources();
            // Photo names are read once, so the grid does not see changes to the resource while
            // this adapter lives.
            photoFiles = resources.getStringArray(fileArrayId);
            thumbSize = thumbWidth;

            clickListener = listener;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Holders are always PhotoViewHolder because onCreateViewHolder only makes that type.
            PhotoViewHolder holderItem = (PhotoViewHolder) holder;

            if (holderItem != null) {
                // The thumbnail view may be null
                if (holderItem.thumbnail != null) {
                    // Get image view and image URI
                    String imageUri = "Photogallery_1601562977_f8c7c21118/gallery_7/" + photoFiles[position];

                    // Load image in background
                    ThumbnailCallback callback = new ThumbnailCallback(holderItem.thumbnail, imageUri);
                    // The view is tagged with the path it waits for; when loadBitmap returns a
                    // drawable at once, the image is set directly and the tag cleared, and a null
                    // return leaves the tag for the callback made above.
                    holderItem.thumbnail.setTag(imageUri);
                    final BitmapDrawable drawable = imageLoader.loadBitmap(imageUri, callback);

                    if (drawable != null) {
                        holderItem.thumbnail.setImageDrawable(drawable);
                        holderItem.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The count equals the index-file array length, so positions run from 0 to length - 1.
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because RecyclerView adds the view itself.
            View photoView = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same thumbnail size and the activity's click listener.
            PhotoViewHolder viewHolder = new PhotoViewHolder(photoView, thumbSize, clickListener);
            return viewHolder;
        }

    }

}
