/*
 * Shows the photos listed in a string-array resource as a grid of square thumbnails loaded from
 * assets, and lets the user open, share or set a photo as wallpaper. Tapping a thumbnail passes
 * its position to a detail activity. A long press builds a context menu whose item id is that
 * position and whose group id picks the action. Setting a wallpaper needs external-storage write
 * permission first, then either streams the asset straight to WallpaperManager or exports a copy
 * to the public Pictures folder and offers it through a chooser. The wallpaperPending flag, set
 * before writing, lets the broadcast receiver toast only for changes this activity started.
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
import android.support.v4.content.ContextCompat;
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

public class Photogallery_1588641786_d0c1dde5ce extends AndromoActivity implements PhotoClickListener {

	/**
	 * Computed once when the class loads: true unless MarketUtils reports wallpapers as
	 * restricted, since the leading false has no effect. The holder, the menu handler and both
	 * wallpaper methods read it.
	 */
	private static boolean wallpaperEnabled = false || !(MarketUtils.isWallpaperRestricted());

	/**
	 * Constant flag that gates both the share menu entry and its handler.
	 */
	private static boolean shareEnabled = true;

	// Reachability tracking
	private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

	@Override
	protected boolean isParentReachable() {
		return Photogallery_1588641786_d0c1dde5ce.reachabilityChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1588641786_d0c1dde5ce_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Binds one square thumbnail per entry of the index file array, which is read once in the
	 * constructor; the item count is that array's length.
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter {
		/**
		 * Holds one grid cell; clicks and context-menu requests report getAdapterPosition() so the
		 * activity can map them back to a file.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private PhotoClickListener listener;
			ImageView thumbnail = null;

			public ThumbnailHolder(final View view, int thumbnailSize, PhotoClickListener listener) {
				super(view);
				this.listener = listener;
				view.setOnClickListener(this);
				// The menu listener is attached only when at least one action is enabled, so with
				// both flags off a long press shows no menu.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (this.thumbnail != null) {
					// Forces the image into a square of the size computed in onCreate, so every
					// cell matches the grid column width.
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View view) {
				if (this.listener != null) {
					// This can be -1 (RecyclerView.NO_POSITION) if the holder is no longer bound;
					// onPhotoClick passes it on unchanged.
					int itemPosition = getAdapterPosition();
					this.listener.onPhotoClick(itemPosition);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				int itemPosition = getAdapterPosition();
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// Group id 1 means wallpaper and 3 means share, while the item id carries the
					// position; onContextItemSelected reads both back, and a position of -1 makes
					// it defer to the superclass.
					contextMenu.add(1, itemPosition, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					contextMenu.add(3, itemPosition, 0, R.string.photo_context_menu_share);
				}
			}
		}

		private int thumbnailSize;
		private final LayoutInflater inflater;
		private PhotoClickListener clickListener;

		private ImageLoader imageLoader = null;

		Resources resources;
		int photoArrayRes = R.array.Photogallery_1588641786_d0c1dde5ce_photo_index_files;
		String[] photoFiles;

		public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageLoader.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = resources.getStringArray(this.photoArrayRes);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = listener;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, thumbnailSize, clickListener);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			String assetPath;
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			BitmapDrawable drawable = null;

			if (thumbnailHolder != null) {
				if (thumbnailHolder.thumbnail != null) {
					// Joins the gallery asset folder with the file name at this position, so a
					// name such as a.jpg gives Photogallery_1588641786_d0c1dde5ce/gallery_5/a.jpg.
					assetPath = "Photogallery_1588641786_d0c1dde5ce/gallery_5/" + this.photoFiles[position];
					ThumbnailCallback callback = new ThumbnailCallback(thumbnailHolder.thumbnail, assetPath);
					// The asset path is stored as the view's tag before loading and cleared when
					// loadBitmap returns a drawable at once. A null return leaves the tag set,
					// with the callback holding the same view and path.
					thumbnailHolder.thumbnail.setTag(assetPath);
					drawable = this.imageLoader.loadBitmap(assetPath, callback);

					if (drawable != null) {
						thumbnailHolder.thumbnail.setImageDrawable(drawable);
						thumbnailHolder.thumbnail.setTag(null);
					}
				}

			}
		}

		@Override
		public int getItemCount() {
			return this.photoFiles.length;
		}

	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter adapter;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper only in that case.
	 */
	int themeId = -1;
	private int selectedPosition = -1;
	/**
	 * True from the start of a wallpaper write until the next WALLPAPER_CHANGED broadcast, and
	 * reset to false when the asset cannot be opened or written.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 equals LinearLayout.VERTICAL, which selects the grid layout manager and the spacing
	 * decoration in onCreate; 0 (HORIZONTAL) or any other value gives a single-column
	 * LinearLayoutManager.
	 */
	private int layoutType = 1;

	/**
	 * Shows the success toast only when wallpaperPending is set, so wallpaper changes made
	 * elsewhere stay silent, then clears the flag so one write yields one toast.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Photogallery_1588641786_d0c1dde5ce.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Photogallery_1588641786_d0c1dde5ce.this.wallpaperPending = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired in
		// these callbacks.
		registerReceiver(wallpaperReceiver, filter);

		if (this.themeId == -1) {
			this.themeId = ThemeHelper.getThemeId(this);
		}

		this.setToolbarTitle(R.string.Photogallery_1588641786_d0c1dde5ce_activity_title);

		if ((this.recyclerView = (RecyclerView) findViewById(R.id.recycler)) != null) {
			// calculate number of columns to satisfy 3x3 portrait or landscape layout
			Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// For a 1080x1920 portrait display this is min(360, 640) = 360 and gives 3 columns of
			// 360. For 1920x1080 it is min(640, 360) = 360, 1920/360 = 5 columns, rounded up to 6
			// below, and cells become 1920/6 = 320.
			this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			this.spanCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up when the width is not an exact multiple of the cell size;
			// the next line then shrinks the cells so the columns fill the width exactly.
			if (spanCount < (display.getWidth()) / (double)(thumbnailSize)) {
				spanCount++;
			}
			this.thumbnailSize = display.getWidth() / this.spanCount;

			this.recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case LinearLayout.HORIZONTAL:
					layoutManager = new LinearLayoutManager(this);
					break;
				case LinearLayout.VERTICAL:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			this.recyclerView.setLayoutManager(layoutManager);

			// The activity itself is the click listener, so taps on thumbnails arrive in
			// onPhotoClick.
			this.adapter = new GalleryAdapter(this, this.thumbnailSize, this);

			if (layoutType == LinearLayout.VERTICAL) {
				this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			this.recyclerView.setAdapter(adapter);
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loads the banner into the content ad layout; onDelayedAdLoad repeats this for the same
		// layout.
		AdManager.loadBanner(this, contentAdLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.wallpaperReceiver);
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, contentAdLayout);
	}

	private int permissionRequestCode;
	private int pendingItemId;


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId;
		// An item id of -1 comes from a holder with no adapter position and is left to the
		// superclass.
		if ((itemId = item.getItemId()) != -1) {
			switch (item.getGroupId()) {
				case 1:
					 if (wallpaperEnabled) {
						// Both values are stored before the permission check, so
						// onRequestPermissionsResult can resume with the same position after an
						// asynchronous grant; 2 is the code it matches.
						this.permissionRequestCode = 2;
						this.pendingItemId = itemId;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
								PackageManager.PERMISSION_GRANTED) {
							// Permission is not granted.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Show an explanation to the user asynchronously -- don't block
								// this thread waiting for the user's response. After the user
								// sees the explanation, try again to request the permission.
								String rationale = getString(R.string.file_save_permission_request);
								// Only the positive button requests the permission; cancel just
								// closes the dialog and no wallpaper is applied.
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Photogallery_1588641786_d0c1dde5ce.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
										}
									}
								};

								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
										.setMessage(rationale)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener);
								builder.create().show();
							} else {
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
							}
						} else {
							applyWallpaper(this.pendingItemId);
						}
					}
                	return true;
				// Group 2 is consumed without any action; no menu entry built in this class uses
				// it.
				case 2:
                	return true;
				case 3:
					 if (shareEnabled) {
						Intent chooserIntent = null;
						Intent shareIntent = new Intent("android.intent.action.SEND");
						shareIntent.setType("image/jpeg");
						// An empty path means the array entry was empty; then no chooser is built
						// and nothing starts.
						String photoPath = getPhotoPath(itemId);
						if (photoPath != "") {
							// The stream URI is a content URI made of the provider authority
							// followed by the asset-relative photo path.
							shareIntent.putExtra("android.intent.extra.STREAM",
									Uri.parse("content://com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.provider.FileAssetProvider/" + photoPath));
							chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
						if (chooserIntent != null) {
							startActivity(chooserIntent);
						}
					}
                	return true;
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Code 2 matches the permissionRequestCode set for the wallpaper action; every other code
		// goes to the superclass.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Resumes the wallpaper action for the position saved before the request.
					applyWallpaper(this.pendingItemId);
				}
				return;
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
		 * Maps a grid position to an asset path using the full-size file array, which differs from
		 * the index array the adapter shows. An empty entry returns an empty string, and every
		 * caller treats that as no photo.
		 */
		private String getPhotoPath(int position) {
		String path = "";
		String[] photoFiles = this.getResources().getStringArray(R.array.Photogallery_1588641786_d0c1dde5ce_photo_files);
		if (!"".equals(photoFiles[position])) {
			path = "Photogallery_1588641786_d0c1dde5ce/gallery_5/" + photoFiles[position];
		}
		return path;
	}

	private void applyWallpaper(int selectedPosition) {
		if (wallpaperEnabled) {
			// The direct stream path runs only below GINGERBREAD when WallpaperSupport is
			// unsupported; every other case goes through the export and chooser flow in
			// setAsWallpaper.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported()) {
				String photoPath = getPhotoPath(selectedPosition);
				if (photoPath != "") {
					try {
						// Set before writing so the WALLPAPER_CHANGED broadcast that follows
						// triggers the success toast.
						this.wallpaperPending = true;
						InputStream ins = this.getResources().getAssets().open(photoPath);
						WallpaperManager.getInstance(this).setStream(ins);
						ins.close();
						this.getActivityTitleForAnalytics();
					} catch (IOException e) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setAsWallpaper(selectedPosition);
			}
		}
	}

	/**
	 * Exports a copy of the asset, turns its file path into a MediaStore content URI and offers it
	 * to other apps through an ATTACH_DATA chooser. When no app handles the chooser, it uses
	 * WallpaperSupport's fallback or, failing that, writes the asset straight to WallpaperManager.
	 */
	private void setAsWallpaper(int selectedPosition) {
		if (wallpaperEnabled) {
			String photoPath = getPhotoPath(selectedPosition);
			if (photoPath != "") {
				Uri contentUri = exportPhoto(selectedPosition, wallpaperEnabled);
				Uri mediaUri = Photogallery_1588641786_d0c1dde5ce.getMediaUri(this, new File(contentUri.getPath()));
				if (mediaUri != null) {
					Intent intent = new Intent("android.intent.action.ATTACH_DATA");
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The read and write grants let the receiving app open the media URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					this.getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// Reached only when startActivity finds no activity for the chooser; the
						// direct write below repeats the pending-flag and toast handling used in
						// applyWallpaper.
						if (WallpaperSupport.hasFallback()) {
							WallpaperSupport.showFallback(this);
						} else {
							try {
								if (photoPath != "") {
									try {
										this.wallpaperPending = true;
										InputStream ins = this.getResources().getAssets().open(photoPath);
										WallpaperManager.getInstance(this).setStream(ins);
										ins.close();
										this.getActivityTitleForAnalytics();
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
	 * Queries MediaStore images for a row whose DATA column equals the file's absolute path and
	 * builds the URI from its _ID. If no row matches but the file exists, it inserts a new row
	 * with that path. Otherwise it returns null, and the cursor is closed in every case.
	 */
	private static Uri getMediaUri(Context context, File file) {
		Uri uri = null;
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
		} else if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (cursor != null) {
			cursor.close();
		}
		return uri;
	}

	private Uri exportPhoto(int index, boolean forWallpaper) {
		String path = getPhotoPath(index);
		Uri exportFileUri = null;
		File exportFile = null;

		if (path != "") {
			Uri assetFileUri = Uri.parse(path);
			if (assetFileUri != null) {
				// Use asset file name as export file name base unless exporting a wallpaper
				String assetName = assetFileUri.getLastPathSegment();
				// Takes the text from the last dot, so cat.png gives .png, and a name with no dot
				// gives an empty extension.
				String extension = assetName.lastIndexOf(".") < 0 ? "" : assetName.substring(assetName.lastIndexOf("."));
				String fileName = null;
				// Wallpaper exports are always named wallpaper plus the asset's extension, falling
				// back to .jpg when the asset name is empty.
				if (forWallpaper) {
					fileName = "wallpaper";
					if (assetName != null && !"".equals(assetName)) {
						extension = assetName.lastIndexOf(".") < 0 ? "" : assetName.substring(assetName.lastIndexOf("."));
					} else {
						extension = ".jpg";
					}
				} else {
					fileName = assetName;
					if (assetName == null || "".equals(assetName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				// Get export directory
				File dirToSaveUri;
				if (	Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
					dirToSaveUri = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "inspirasiku" );
				} else {
					dirToSaveUri = new File( Environment.getExternalStorageDirectory() +
							File.separator + Environment.DIRECTORY_PICTURES + File.separator + "inspirasiku");
				}

				if (!dirToSaveUri.exists()) {
					dirToSaveUri.mkdirs();
				}

				// Generate unique output file URI inside the export directory
				String exportDirPath = dirToSaveUri.getAbsolutePath();
				if (exportDirPath != null) {
					// If wallpaper.jpg already exists, this yields wallpaper1.jpg, then
					// wallpaper2.jpg, and so on.
					String fileUri = Photogallery_1588641786_d0c1dde5ce.uniqueFileUri(exportDirPath, fileName, extension);
					exportFileUri = Uri.parse(fileUri);
					if (exportFileUri != null) {
						exportFile = new File(exportFileUri.getPath());
					}
				}
			}
		}

		if (exportFile != null) {
			AssetFileDescriptor src;
			try {
				// openFd works only on assets stored uncompressed; any IOException here is just
				// printed, and the URI is still returned.
				src = this.getResources().getAssets().openFd(path);
				copyAsset(src, exportFile);

				// Make just exported file visible in gallery.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportFileUri);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return exportFileUri;
	}

	private static String uniqueFileUri(String directory, String fileName, String extension) {
		int suffix = 0;
		String name = fileName + extension;
		File file = new File(directory, name);
		while (file.exists()) {
			name = fileName + (++suffix) + extension;
			file = new File(directory, name);
		}
		return "file://" + directory + File.separator + name;
	}

	/**
	 * Streams the asset described by the descriptor into the destination file, overwriting it.
	 * Errors are printed and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			int n = 0;
			// Copies in 8 KB chunks until read returns -1 at end of stream, writing only the n
			// bytes each read filled.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closes both streams whether or not the copy failed; a close error is printed and
			// rethrown.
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
	 * Loads the detail activity class by name at runtime and opens it with the tapped position in
	 * the index_position extra. CLEAR_TOP reuses an existing instance above which others are
	 * cleared, and a missing class makes the tap do nothing.
	 */
	@Override
	public final void onPhotoClick(int position) {
		try {
			String name = "com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.Photogallery_1588641786_d0c1dde5ce_Content";
			Class<?> activityClass = Class.forName(name);
			Intent intent = new Intent(this, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityNavigator.navigate(this, intent);
		} catch (ClassNotFoundException e) {
			return;
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
