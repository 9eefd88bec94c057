/*
 * Shows bundled photo thumbnails from the app's assets in a grid or list, opens a detail screen on
 * tap, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and builds PhotoAdapter, whose view holders send taps to
 * onPhotoClick and build the context menu that onContextItemSelected handles by group id. A
 * wallpaper request saves pendingPhotoPosition, checks the storage permission and continues in
 * onRequestPermissionsResult or directly in setPhotoAsWallpaper. That method either writes the
 * asset stream to WallpaperManager, or copies the asset to external storage, registers the copy in
 * the Media Store and offers it through an ATTACH_DATA chooser. The WALLPAPER_CHANGED receiver is
 * registered in onCreate and unregistered in onDestroy; it shows the success toast only while
 * wallpaperPending is set.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
 * Photo Index Activity
 */

public class Photogallery_1601563204_0983356337 extends AndromoActivity
  implements PhotoClickListener
{

  /**
   * Computed once when the class loads. It controls the wallpaper menu entry, the menu handler and
   * both wallpaper methods; the static PhotoViewHolder can read it because it is static.
   */
  private static boolean wallpaperEnabled = !MarketUtils.isWallpaperRestricted();
  /**
   * Never changed here, so the share entry is always offered, but every share path still checks
   * it.
   */
  private static boolean shareEnabled = true;
  /**
   * One checker is shared by all instances of this activity.
   */
  private static ReachabilityChecker reachabilityChecker =
    new ReachabilityChecker();



  /**
   * A single instance is kept so that the object passed to unregisterReceiver in onDestroy is the
   * one registered in onCreate.
   */
  private final BroadcastReceiver wallpaperReceiver =
                                                      new WallpaperReceiver() ;
  /**
   * Set to true just before a direct WallpaperManager write and cleared by the receiver or on
   * IOException. While it is false, wallpaper changes made elsewhere produce no toast.
   */
  private boolean wallpaperPending = false;


  /**
   * A non-static inner class, so it can read and clear the outer wallpaperPending flag.
   */
  final class WallpaperReceiver extends BroadcastReceiver
  {
    @Override public void onReceive(final Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(      context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG      ).show();

        // Clearing the flag means one request yields one toast, even if several change broadcasts
        // follow.
        wallpaperPending = false;
      }
    }
  }

  @Override
  protected boolean isParentReachable()
  {
    return reachabilityChecker.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {

    return getString(R.string.Photogallery_1601563204_0983356337_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }

      // Toolbar is in content view
      @Override
  protected boolean isToolbarEnabled() { return  true;  }

  @Override
  protected boolean isDetailActivity() { return false; }

  @Override
  protected boolean getHandleCustomWindowColor() { return false; }

  @Override
  protected void setContentView()
  {
    // onCreate and onDelayedAdLoad later look up R.id.recycler and R.id.contentAdLayout in this
    // layout.
    setContentView(R.layout.photo_index_main);
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    IntentFilter filter =
      new IntentFilter(android.content.Intent.ACTION_WALLPAPER_CHANGED);

    // Must stay paired with unregisterReceiver in onDestroy, because unregistering a receiver that
    // was never registered throws IllegalArgumentException.
    registerReceiver(wallpaperReceiver, filter);

    // -1 means the theme id has not been resolved yet, so it is read only once.
    if (themeId == -1)
    {
      themeId = ThemeHelper.getThemeId(this);
    }

    setToolbarTitle(R.string.Photogallery_1601563204_0983356337_activity_title);


    // Set up a recycler view with the photo adapter.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    // If the layout has no recycler, no adapter is created and photoAdapter stays null.
    if (recyclerView != null)
    {
      Display defaultDisplay =
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).
          getDefaultDisplay();

      // Start from a third of the shorter screen side, then fit whole
      // columns into the screen width.
      thumbSize = Math.min(
        defaultDisplay.getWidth() / 3,
        defaultDisplay.getHeight() / 3);
      // Column count is rounded up so whole columns fill the width. Example, 1000x1500: thumbSize
      // = min(333, 500) = 333, columns = 1000/333 = 3, and 3 < 3.003 raises it to 4. For
      // 1080x1920: 360, 3 columns, no increase.
      columns =
        defaultDisplay.getWidth() / thumbSize;
        if (columns <
            (double) defaultDisplay.getWidth() / thumbSize)
        {
           columns++;
        }
        // Thumbnails shrink to fit the columns exactly, e.g. 1000/4 = 250. Integer division leaves
        // fewer than `columns` pixels unused.
        thumbSize = defaultDisplay.getWidth() / columns;

        recyclerView.setHasFixedSize(true);

        // layoutType is fixed at 1 in its field declaration, so the grid branch is the one taken.
        switch (layoutType)
        {
          case 1:
          {
              layoutManager = new GridLayoutManager(this, columns);
              break;
          }
          case 0:
          {
              layoutManager = new LinearLayoutManager(this);
              break;
          }
          default:
          {
              // Use linear layout by default.
                layoutManager = new LinearLayoutManager(this);
              break;
          }
        }
      recyclerView.setLayoutManager(layoutManager);

      // The adapter receives the final, column-fitted thumbSize, and this activity as the click
      // listener.
      photoAdapter = new PhotoAdapter(this, thumbSize, this);

      // Spacing decoration is added only for the grid layout.
      if (layoutType == 1)
      {
          recyclerView.addItemDecoration(
            new GridSpacingDecoration(this, 4f /* spacing */));
      }
      recyclerView.setAdapter(photoAdapter);

    }

    // Load ad if there is one for this activity.
    AdManager.loadBanner(
      this,
      (LinearLayout) findViewById(R.id.contentAdLayout));

  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);

  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }


  /**
   * Loads the content ad when delayed ad loading is triggered.
   */
  @Override
  public void onDelayedAdLoad()
  {
    // Delayed ad loading repeats the same banner load that onCreate performs.
    super.onDelayedAdLoad();

    AdManager.loadBanner(this,
      (LinearLayout) findViewById(R.id.contentAdLayout));
  }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // The item id carries the adapter position that onCreateContextMenu passed to menu.add. A
        // value of -1 is RecyclerView.NO_POSITION and is passed to super.
        int position = item.getItemId();
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }
        // Group ids are set in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
        // consumed with no action.
        switch (item.getGroupId())
        {
            case 1:
            {
                if (wallpaperEnabled)
                {
                    // Request code 2 is what onRequestPermissionsResult matches. The position is
                    // stored because the permission result arrives asynchronously, after this
                    // method has returned.
                    permissionRequestCode = 2;
                    pendingPhotoPosition = position;

                    int permissionCheck =
                      ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // Without the permission, either a rationale dialog is shown or the permission
                    // is requested at once. With it, the wallpaper is set immediately.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                          this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, you can then use requestPermissions().
                            String alertText = getString(
                              R.string.file_save_permission_request);

                            final DialogInterface.OnClickListener alertListener =
                              new DialogInterface.OnClickListener()
                            {
                              @Override
                              public void onClick(DialogInterface dialog,
                                                  int which)
                              {
                                  // Only the OK button starts the request. Cancel just dismisses,
                                  // and the stored position is never used.
                                  if (which == DialogInterface.BUTTON_POSITIVE)
                                  {
                                    ActivityCompat.requestPermissions(
                                      Photogallery_1601563204_0983356337.this,
                                      new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                      },
                                      permissionRequestCode);
                                  }
                              }
                            };

                            AlertDialog alertDialog =
                              new AlertDialog.Builder(this)
                              .setMessage(alertText)
                              .setPositiveButton(android.R.string.ok, alertListener)
                              .setNegativeButton(android.R.string.cancel, alertListener)
                              .create();

                            alertDialog.show();
                        }
                        else
                        {
                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(this,
                                new String[]
                                  {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                    else
                    {
                        // Permission has already been granted
                        setPhotoAsWallpaper(pendingPhotoPosition);
                    }
                }
                // The event is consumed even when wallpaper is disabled, so super never sees group
                // 1.
                return true;
            }

            case 2: {
                return true;
            }

            case 3: {
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (shareEnabled)
                      {
                        Intent shareIntent =
                          new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(position);
                        // getPhotoPath returns the literal "" for an empty array entry, and in
                        // that case nothing is shared.
                        if (photoPath == "")
                        {
                            return true;
                        }

                        // Receiving apps resolve the asset path through the app's file asset
                        // provider, addressed by its authority.
                        Uri uri = Uri.parse(
                "content://com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.provider.FileAssetProvider/" +
                          photoPath);

                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                             uri);

                        // Wrapping the send in a chooser lets the user pick the target app each
                        // time.
                        intent = Intent.createChooser(
                          shareIntent,
                          getString(R.string.share_using));

                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                return true;
            }

            // Item groups not handled above fall through to the base activity.
            default: return super.onContextItemSelected(item);
        }

    }

  // Sets the pending wallpaper once the storage permission is granted.
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[],
                                         int[] grantResults)
  {
      // grantResults may be empty when the request was interrupted, so its length is checked
      // before index 0 is read.
      switch (requestCode)
      {
          case 2:
          {
              if ((grantResults.length > 0) &&
                  (grantResults[0] == PackageManager.PERMISSION_GRANTED))
              {

                  // Permission was granted
                  setPhotoAsWallpaper(pendingPhotoPosition);

              }
              return;
          }
          default:
              // Request codes other than 2 belong to the base activity.
              super.onRequestPermissionsResult(requestCode, permissions,
                  grantResults);
      }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }


  /**
   * Null when the layout lacks R.id.recycler.
   */
  protected RecyclerView recyclerView;



  protected RecyclerView.LayoutManager layoutManager;
  /**
   * -1 means not yet resolved; onCreate fills it from ThemeHelper only in that case.
   */
  int themeId = -1;
  private int savedIndex = -1;
  /**
   * Set to 2 before a wallpaper request and read later by the rationale dialog's listener.
   */
  int permissionRequestCode;




  /**
   * The photo position kept across the asynchronous permission flow, used by
   * onRequestPermissionsResult.
   */
  private int pendingPhotoPosition;

  /**
   * Thumbnails are named by the photo_index_files array, while full-size paths come from the
   * photo_files array in getPhotoPath. Both are indexed by the same adapter position, so the two
   * arrays must have the same length and order.
   */
  public static final class PhotoAdapter
    extends RecyclerView.Adapter {

    private PhotoClickListener clickListener;

    /**
     * Obtained per context in the constructor; it serves every bind.
     */
    private ImageLoader imageLoader = null;

    int itemsArrayRes = R.array.Photogallery_1601563204_0983356337_photo_index_files;
    String[] photoFiles;
    Resources resources;
    private final LayoutInflater inflater;
    private int thumbSize;

    /**
     * Static, so it shares no outer instance; actions reach the activity only through the
     * PhotoClickListener.
     */
    public static final class PhotoViewHolder
      extends RecyclerView.ViewHolder
      implements View.OnClickListener,
      View.OnCreateContextMenuListener
    {
      ImageView thumbnail = null;
      private PhotoClickListener listener;

      public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener
        listener) {
        super(itemView);

        this.listener = listener;
        itemView.setOnClickListener(this);
        // The long-press menu is attached only when at least one of its two actions is available.
        if (wallpaperEnabled || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }

        this.thumbnail = (ImageView) itemView.findViewById(
          R.id.thumbnail);

        if (this.thumbnail != null) {
          // Forces a square thumbSize by thumbSize thumbnail, so that rows match the column width
          // computed in onCreate.
          this.thumbnail.setLayoutParams(
            new LinearLayout.LayoutParams(thumbSize, thumbSize));
        }

      }

      //----------------------------------------------------------
      //                     EVENT HANDLING
      //----------------------------------------------------------

      /** View.OnClickListener interface implementation. */
      @Override public final void onClick(final View pView) {

        if (listener != null) {
          // Item positions in adapter are stored in view holder's
          // getAdapterPosition()
          int index = getAdapterPosition();

          listener.onPhotoClick(index);
        }
      }

      /** View.OnCreateContextMenuListener interface implementation. */
      @Override public final void onCreateContextMenu(
        final ContextMenu menu, final View v,
        final ContextMenu.ContextMenuInfo menuInfo) {

        // The position becomes the menu item id and the group id names the action;
        // onContextItemSelected reads both back.
        int index = getAdapterPosition();

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
          menu.add(1, index, 0,
            R.string.photo_context_menu_wallpaper);

        }
        if (shareEnabled) {

          menu.add(3, index, 0,
            R.string.photo_context_menu_share);
        }
      }

      //----------------------------------------------------------
      //                 END OF EVENT HANDLING
      //----------------------------------------------------------
    }

      public PhotoAdapter(final Context context, int thumbnailSize, final PhotoClickListener
          listener) {
          this.inflater = LayoutInflater.from(context);
          imageLoader = ImageLoader.getInstance(context);
          this.resources = context.getResources();
          // Read once at construction, so getItemCount reflects the array as it was then.
          this.photoFiles = this.resources.getStringArray(itemsArrayRes);
          thumbSize = thumbnailSize;
          clickListener = listener;
    }

    @Override public final int getItemCount() {
        return this.photoFiles.length;
      }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).
        inflate(R.layout.index_grid_entry, parent, false);

    return new PhotoViewHolder(view, thumbSize, this.clickListener);

    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder
                                                          holder,
                                                            int position) {
      // The cast holds because onCreateViewHolder only ever returns PhotoViewHolder.
      PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

      if (photoViewHolder == null ||
          photoViewHolder.thumbnail == null)
      {
        return;
      }

          // Load a thumbnail from the gallery_8 asset folder.
          String filePath =
          "Photogallery_1601563204_0983356337/gallery_8/" +
          photoFiles[position];

          ThumbnailCallback imageCallback =
          new ThumbnailCallback(photoViewHolder.thumbnail,
          filePath);

          // The tag records which path this recycled view currently expects, and it is set before
          // loadBitmap so it is in place whichever way the image arrives.
          photoViewHolder.thumbnail.setTag(filePath);

          BitmapDrawable itemThumb =
          imageLoader.loadBitmap(filePath, imageCallback);

        // A non-null result is shown at once. Otherwise the view is left for imageCallback to
        // fill.
        if (itemThumb != null) {
          // Set image to ImageView item and set its tag as null
          // to prevent redraw of image.
          photoViewHolder.thumbnail.setImageDrawable(itemThumb);
          photoViewHolder.thumbnail.setTag(null);
        }

      }
}

  PhotoAdapter photoAdapter;

  private int columns = 0;
  /**
   * 1 selects GridLayoutManager and 0 selects LinearLayoutManager in onCreate.
   */
  private int layoutType = 1;
  /**
   * Computed in onCreate from the display; this is separate from the adapter's own copy.
   */
  private int thumbSize = 0;


  /**
   * Opens the full-size photo at the given position.
   *
   * @param position position of the photo in the index
   */
  @Override
  public final void onPhotoClick(int position)
  {
    try
    {
      // The detail activity is looked up by its name. If the class cannot be found, the exception
      // is ignored and the tap does nothing.
      Class<?> contentActivityClass =
        Class.forName(
        "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Photogallery_1601563204_0983356337_Content");

      Intent contentIntent = new Intent(
        this,
        contentActivityClass);

      // If the detail activity is already in the task, the activities above it are cleared instead
      // of a second copy being stacked.
      contentIntent.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // "index_position" is the extra key the detail activity reads for the photo to show.
      contentIntent.putExtra("index_position",
        position);

      ActivityNavigator.navigate(
        this,
        contentIntent);
    }
    catch (ClassNotFoundException ignored)
    {
    }
  }

  /**
   * Offers a photo to other apps as wallpaper through an ATTACH_DATA chooser.
   *
   * @param index position of the wallpaper photo in photo files array
   */

  private void attachPhotoAsWallpaper(final int index)
  {
    if (!wallpaperEnabled)
    {
      return;
    }
    String photoPath = getPhotoPath(index);
    if (photoPath == "")
    {
      return;
    }

    // The empty-path check above ensures a non-null URI here. If the copy failed, the URI points
    // to a file that may be missing or incomplete.
    Uri contentUri = copyPhotoToStorage(index, wallpaperEnabled);
    // Turns the copied file into a Media Store id URI, so receiving apps get a content URI. The
    // result is null when no row exists and no file was written.
    Uri mediaUri = getMediaUri(this, new File(contentUri.getPath()));

    if (mediaUri == null)
    {
      return;
    }

    // ATTACH_DATA with a chooser lets the user choose which app applies the image; the grant flags
    // give that app access to the URI.
    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    intent.setDataAndType(mediaUri, "image/*");
    intent.putExtra("mimeType", "image/*");
    intent.addFlags(
      Intent.FLAG_GRANT_READ_URI_PERMISSION |
        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent = Intent.createChooser(
      intent,
      getString(R.string.set_as_chooser_title));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    getActivityTitleForAnalytics();

    // If no app accepts ATTACH_DATA, the fallback is either the WallpaperSupport screen or a
    // direct WallpaperManager write.
    try
    {
      startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      // Resort to deprecated wallpaper API.
      if (WallpaperSupport.hasFallback())
      {
        WallpaperSupport.showFallback(this);
      }
      else
      {
        try
        {
          if (photoPath == "")
          {
            return;
          }

          // Set before the write so that the WALLPAPER_CHANGED broadcast it triggers finds the
          // flag and shows the success toast.
          wallpaperPending = true;
          InputStream stream = getResources().getAssets().
                                        open(photoPath);
          WallpaperManager.getInstance(this).setStream(stream);
          stream.close();
          getActivityTitleForAnalytics();
        }
        catch (IOException ioException)
        {
          // Cleared on failure so that an unrelated later wallpaper change shows no success toast.
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper,
          Toast.LENGTH_LONG).show();
        }
        catch (NullPointerException ignored)
        {
        }
      }
    }
  }

  /*
     * Get the URI of a file by resolving its Media Store ID, adding the file
     * to the Media Store if it is not there yet.
     */

  private static Uri getMediaUri(final Context context, final File file)
  {
    // Looks up the row whose DATA column equals the absolute path. Example: an existing row with
    // id 42 yields EXTERNAL_CONTENT_URI/42.
    final String path = file.getAbsolutePath();
    final Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[]{MediaStore.Images.Media._ID},
        MediaStore.Images.Media.DATA + "=? ",
        new String[]{path},
        null);
    if (cursor != null && cursor.moveToFirst())
    {
      final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images
          .Media._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          String.valueOf(id));
    }
    else if (file.exists())
    {
      if (cursor != null)
      {
        cursor.close();
      }
      // If the file exists but has no row, a row holding only its path is inserted and the new
      // row's URI is returned.
      final ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, path);
      return context.getContentResolver().insert(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    else
    {
      if (cursor != null)
      {
        cursor.close();
      }
      // Neither a row nor a file exists, so there is nothing to share.
      return null;
    }
  }

  /**
   * Make a copy of bundled photo in external storage
   *
   * @param index           position of the photo file in asset folder specified
   *                        by array
   * @param forWallpaper    true to save the copy under the name "wallpaper"
   * @return                file URI to the copied photo
   */
  private Uri copyPhotoToStorage(final int index, final boolean forWallpaper)
  {
    Uri contentUri = null;
    String filePath = getPhotoPath(index);
    // An empty array entry returns null before anything is written.
    if (filePath == "")
    {
      return contentUri;
    }

    String filename = "";
    String extension = "";
    Uri uri = Uri.parse(filePath);

    if (uri != null)
    {
      // The extension starts at the last dot, e.g. "sunset.beach.jpg" gives ".jpg". A name without
      // a dot gives an empty extension.
      filename = uri.getLastPathSegment();
      extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));

      // A wallpaper copy keeps the extension but takes the base name "wallpaper", e.g.
      // "sunset.jpg" becomes "wallpaper.jpg". Other copies keep their original name.
      if (forWallpaper)
      {
        if (filename != null && !"".equals(filename))
        {
          extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
          filename = "wallpaper";
        }
        else
        {
          filename = "wallpaper";
          extension = ".jpg";
        }
      }
      else
      {
        if (filename == null || "".equals(filename))
        {
          filename = "image";
          extension = ".jpg";
        }
      }

      File file = null;

      File externalMediaDir = null;
      // Both branches place the copy in the same fixed subfolder of the public Pictures directory;
      // older releases build the path by hand.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      {
        externalMediaDir = new File(
          Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES),
          File.separator + "inspirasiku");
      }
      else
      {
        externalMediaDir = new File(
          Environment.getExternalStorageDirectory() +
            File.separator + "Pictures" + File.separator + "inspirasiku");
      }

      if (!externalMediaDir.exists())
      {
        externalMediaDir.mkdirs();
      }
      filePath = externalMediaDir.getAbsolutePath();
      if (filePath != null)
      {
        // Avoids overwriting an earlier copy by adding a numeric suffix.
        filePath = buildUniquePath(filePath, filename, extension);
      }
      if (filePath != null)
      {
        contentUri = Uri.parse(filePath);
      }

      if (contentUri != null)
      {
        file = new File(contentUri.getPath());
      }

      if (file != null)
      {
        try
        {
          final AssetManager assetManager = getResources().getAssets();

          // openFd works only on assets stored uncompressed, and otherwise throws an IOException.
          // That is caught below, and the URI is still returned.
          final AssetFileDescriptor sourceFileDescriptor =
            assetManager.openFd(getPhotoPath(index));

          copyAsset(sourceFileDescriptor, file);

          final Intent scanFileIntent = new Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);

          // Asks the media scanner to index the new file so gallery apps can see it.
          sendBroadcast(scanFileIntent);

        }
        catch (IOException e)
        {
          e.printStackTrace();
        }

      }
    }
    return contentUri;
  }

  /**
   * Create a unique filePath where to save a photo
   *
   * @param path      where to store the photo file
   * @param filename  the name of the photo file
   * @param extension file type extension
   * @return File URI in String format
   */
  private static String buildUniquePath(
    final String path,
    final String filename,
    final String extension)
  {
    // count starts at 0 and is increased before use. If wallpaper.jpg and wallpaper1.jpg exist,
    // the result ends in wallpaper2.jpg. The returned string is never null.
    String uniqueFileName = filename + extension;
    File file = new File(path, uniqueFileName);
    int count = 0;
    while (file.exists())
    {
      count++;
      uniqueFileName = filename + count + extension;
      file = new File(path, uniqueFileName);
    }
    return "file://" + path + File.separator + uniqueFileName;
  }

  /**
   * Copy the specified asset to SD card
   *
   * @param asset     AssetFileDescriptor
   * @param target    where to copy the asset
   */
  private static void copyAsset(final AssetFileDescriptor asset,
    final File target) throws IOException
  {
    InputStream in = null;
    OutputStream out = null;

    try
    {
      in = new BufferedInputStream(asset.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(target));

      int i;
      // The copy uses 8 KB chunks, writing only the i bytes each read returned.
      final byte[] buffer = new byte[8192];
      while ((i = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, i);
      }

    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Rethrown after printing so that copyPhotoToStorage can catch it and skip the media scan.
      throw e;
    }
    finally
    {
      try
      {
        if (in != null)
        {
          in.close();
        }
        if (out != null)
        {
          // Closing the buffered output flushes it, so the target file is complete only after this
          // call.
          out.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }

  private void setPhotoAsWallpaper(final int index)
  {
    if (!wallpaperEnabled)
    {
      return;
    }

    // Below Gingerbread, and when WallpaperSupport reports no support, the asset stream is written
    // directly; every other case goes through the ATTACH_DATA chooser.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
        !WallpaperSupport.isSupported())
    {
        String photoPath = getPhotoPath(index);

        if (photoPath != "")
        {
        try
        {
          // Set before the write so the change broadcast it triggers shows the success toast.
          wallpaperPending = true;

          InputStream stream =
                          getResources().getAssets().open(photoPath);

          WallpaperManager.getInstance(this).setStream(stream);
          stream.close();

          getActivityTitleForAnalytics();
        }
        catch (IOException e)
        {
          wallpaperPending = false;

          Toast.makeText(this, R.string.failed_to_set_wallpaper,
          Toast.LENGTH_LONG).show();
        }
      }
    }
    else
    {
      attachPhotoAsWallpaper(index);
    }
  }

  /**
   * Get the asset path of a full-size photo file.
   * @param photoPosition index position in photoFiles
   * @return the asset path, or an empty string if the entry is empty
   */
  private String getPhotoPath(int photoPosition)
  {
    // Reads the photo_files array on each call. The position must be within the array: -1 or a
    // position past the end throws ArrayIndexOutOfBoundsException. Example: the entry "sunset.jpg"
    // becomes the gallery_8 asset path ending in "/sunset.jpg".
    String path = null;
    String[] photoFiles = getResources().
                           getStringArray(
                             R.array.Photogallery_1601563204_0983356337_photo_files);
    if (!"".equals(photoFiles[photoPosition]))
    {
      path = "Photogallery_1601563204_0983356337/gallery_8/" +
        photoFiles[photoPosition];
    }
    else
    {
      path = "";
    }
    return path;
  }

}
