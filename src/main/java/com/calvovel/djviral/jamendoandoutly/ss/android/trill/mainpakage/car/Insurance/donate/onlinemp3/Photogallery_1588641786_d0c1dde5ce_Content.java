/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, with actions
 * to share a photo, set it as wallpaper and toggle captions. Each photo's asset path is built from
 * a string-array resource with the gallery folder in front. The pager adapter creates the page
 * fragments and keeps weak references to them so a caption toggle can reach every live page.
 * Sharing copies the asset into internal storage and sends a provider URI. Setting a wallpaper
 * first needs the storage permission, then copies the asset to public Pictures storage, registers
 * it with MediaStore and offers an attach-data chooser, with WallpaperManager as a fallback. The
 * captionsVisible flag is saved across recreation and read by each newly created page.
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

public class Photogallery_1588641786_d0c1dde5ce_Content extends AndromoActivity implements ViewPager.OnPageChangeListener  {
	int lastPosition = -1;
	private boolean useIntentIndex = true;

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	/**
	 * Set once when the activity object is built, false when MarketUtils reports a restriction; it
	 * gates the wallpaper menu entries and both wallpaper code paths.
	 */
	private boolean wallpaperEnabled = !MarketUtils.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
	 * while the activity exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
	 * broadcast, so the success toast appears for this activity's own requests and not for others.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Shared caption state: the menu toggles it, new pages are created with it, and it is saved
	 * under "CaptionState".
	 */
	private boolean captionsVisible = captionsEnabled;
	private int permissionRequestCode;

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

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
	 * Replaces the unpinned detail styles with their pinned counterparts.
	 */
	@Override
	protected int getDetailOverridesResId() 
	{
		// Only the two unpinned detail styles are swapped for pinned ones; any other style id is
		// returned unchanged.
		int resId = super.getDetailOverridesResId();
		
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        	resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
        	resId = R.style.DetailOverrides_PinnedNoImage;
        
        return resId;
	}   		

	@Override
	public String[] getParentClassNamesArray() 
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
 	protected String getActivityTitleForAnalytics() 
 	{
 		return getString(R.string.Photogallery_1588641786_d0c1dde5ce_activity_title);
 	}

	@Override
 	protected void setContentView()
 	{
 		setContentView(R.layout.photo_main);
 	}	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setToolbarTitle(R.string.Photogallery_1588641786_d0c1dde5ce_activity_title);
		
	 
		
		// A restored state wins over the default; a missing key falls back to true.
		if(savedInstanceState!=null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		else
			captionsVisible = captionsEnabled;

		imageLoader = ImageLoader.getInstance(this);

		// The receiver must be registered before any wallpaper can be set, or the success toast
		// would be missed.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

	 
		
		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Converts 16dp to pixels for the current screen, for example 32 pixels at a density of
		// 2.0; the cast drops any fraction.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		// Opens at the page given by the "index_position" extra without animation; without the
		// extra the pager stays on the first page.
		if (useIntentIndex) {
			int imageIndex = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				imageIndex = extras.getInt("index_position", -1);
			}

			if (imageIndex != -1) {
				pager.setCurrentItem(imageIndex, false);
			}
		}

		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.PHOTO_BANNER);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Display ad
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.PHOTO_BANNER);
	}

	private ImageLoader imageLoader = null;

	/**
	 * Copies the photo asset into the app's private files directory under a name made from the
	 * current time in milliseconds plus the source extension, for example a source ending in
	 * ".jpg" becomes a name like 12345.jpg. The copy is exposed through a provider URI whose
	 * authority is the package name plus ".provider", with read permission granted to the
	 * receiver. Any failure while copying or building the URI closes the streams and returns null,
	 * as does an invalid index or share being turned off.
	 */
	private Intent buildShareIntent(int index) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String imageSource = getPhotoPath(index);
			if (imageSource != "") {
				String extension = imageSource.substring(imageSource
						.lastIndexOf("."));
				String filename = System.currentTimeMillis() + extension;
				File tmpFilePath = new File(getFilesDir(), filename);
				InputStream stream = null;
				FileOutputStream fos = null;

				try {
					stream = getAssets().open(imageSource);

					byte[] buffer = new byte[1024];
					fos = new FileOutputStream(tmpFilePath);
	
					int count;
					// Copies in 1024-byte chunks until read returns zero or less.
					while ((count = stream.read(buffer, 0, 1024)) > 0)
						fos.write(buffer, 0, count);
	
					fos.close();
					stream.close();

					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", tmpFilePath);
			
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

					return shareIntent;
				} catch (Exception e) {
					try {
						if (stream != null) stream.close();
						if (fos != null) fos.close();
					} catch (IOException e2) {
					}
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled from resources; returns null whenever no share
	 * intent could be built, and callers then do nothing.
	 */
	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent intent = buildShareIntent(index);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * For index 0 with photo_files[0] equal to "a.jpg" this returns
	 * "Photogallery_1588641786_d0c1dde5ce/gallery_5/a.jpg"; a negative index, an index past the
	 * end or an empty entry gives "".
	 */
	private String getPhotoPath(int index) {
		Resources res = getResources();
		String[] photo_files = res
				.getStringArray(R.array.Photogallery_1588641786_d0c1dde5ce_photo_files);

		return (index >= 0 && index < photo_files.length && !"".equals(photo_files[index])) ? ""
				+ "Photogallery_1588641786_d0c1dde5ce/gallery_5/" + photo_files[index]
				: "";
	}

	/**
	 * instantiateItem returns the page's existing fragment or creates one, and through the adapter
	 * override it also records a weak reference to it; out-of-range indexes are ignored.
	 */
	private void setFragmentCaptions(int index, boolean visible, boolean smooth) {
		if (index >= 0 && index < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
			if (fragment != null)
				fragment.setCaptionsVisible(visible, smooth);
		}
	}

	// Page scrolled: keep captions of the current and the next page in sync
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}
	
	// Page selected
	@Override
	public final void onPageSelected(int position) {
		// The pager's cachedState is cleared before the newly selected page gets its captions.
		pager.cachedState = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) { }	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if(!captionsEnabled)
				menu.removeItem(R.id.captions);

			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		
		// Share is added in code, not from the menu resource, and always shown as a toolbar action
		// with a share icon.
		if(shareEnabled){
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
		case R.id.share:
			Intent chooser = createShareChooser(pager.getCurrentItem());
			if (chooser != null) startActivity(chooser);
			return true;
		case R.id.set_as_wallpaper:
			setWallpaperWithPermission();
			return true;
		// Only the current page animates the change; other live pages switch instantly. Pages not
		// yet created pick up the new state from captionsVisible in getItem.
		case R.id.captions:
			captionsVisible = !captionsVisible;
			final int index = pager.getCurrentItem();
			setFragmentCaptions(index, captionsVisible, true);

			// Update only the fragments that are still held by the adapter
			for (int i = 0; i < adapter.getCount(); ++i) {
				Fragment cached = null;
				// References cleared by destroyItem or collected by the garbage collector yield
				// null and are skipped.
				WeakReference<Fragment> reference = adapter.fragments.get(i);
				if (reference != null)
					cached = reference.get();
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (i != index && fragment != null)
					fragment.setCaptionsVisible(captionsVisible, false);
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Request code 2 is used on both request paths, matching the case handled in
	 * onRequestPermissionsResult. With permission already granted the wallpaper is set at once;
	 * otherwise the request is made, after a rationale dialog if the system asks for one.
	 */
	private void setWallpaperWithPermission() {
		permissionRequestCode = 2;
		// Check if the permission has been granted
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat
					.shouldShowRequestPermissionRationale(
							this, 
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showRationale(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								// Both dialog buttons share this listener, so only the positive
								// button leads to the permission request; cancel does nothing.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat
									.requestPermissions(
											Photogallery_1588641786_d0c1dde5ce_Content.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
											permissionRequestCode);
								}
							}
						});
			} else {
				ActivityCompat
				.requestPermissions(
						this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}
		} else {
			// The permission has already been granted
			// Perform the action that requires the permission.
			setWallpaper(pager.getCurrentItem());
		}
	}

	private void showRationale(final String message,
			final DialogInterface.OnClickListener yesListener) {
		// Present a dialog explaining why the permission is needed
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, yesListener).setNegativeButton(android.R.string.cancel, yesListener)
				.create().show();		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// An empty result array, as when a request is interrupted, is treated as not granted
			// and nothing happens.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted. Now set the Wallpaper
				setWallpaper(pager.getCurrentItem());
			}

			return;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Group ids tell the items apart in onContextItemSelected: 1 is wallpaper and 3 is
			// share; both use item id 0.
			menu.add(1 /* group id */, 0 /* item id */, 0 /* order */,
					R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
			menu.add(3 /* group id */, 0 /* item id */, 0 /* order */,
					R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = pager.getCurrentItem();
		// Every known group consumes the item and returns true; group 2 is consumed without any
		// action.
		if (index != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled)
					setWallpaperWithPermission();
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent intent = createShareChooser(index);

					if (intent != null)
						startActivity(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The broadcast only leads to a toast when this activity has just called setStream
			// itself.
			if (wallpaperPending) {
				Toast.makeText(
						context, 
						R.string.wallpaper_set_successfully, 
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private void setWallpaper(int index) {
		if (wallpaperEnabled) {
			// The intent-based path is taken on API 9 and above or when WallpaperSupport reports
			// support; only older devices without it write the stream directly.
			if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isSupported()) {
				setWallpaperViaIntent(index);
			} else {
				String imageSource = getPhotoPath(index);
				if (imageSource != "") {
					try {
						// Set before setStream so the change broadcast can find it true, and reset
						// on failure so a later unrelated change shows no success toast.
						wallpaperPending = true;
						InputStream imageStream = getResources().getAssets().open(imageSource);
						WallpaperManager.getInstance(this).setStream(imageStream);
						imageStream.close();

						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(
								this, 
								R.string.failed_to_set_wallpaper, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}


	/**
	 * Copies the photo to public storage, resolves it to a MediaStore content URI and asks the
	 * user to pick an app to use it through ACTION_ATTACH_DATA. Nothing happens if the photo path
	 * is empty or no content URI can be found or made.
	 */
	private void setWallpaperViaIntent(int index) {
		if (!wallpaperEnabled) {
			return;
		}

		String imageSource = getPhotoPath(index);

		if (imageSource != "") {
			Uri imageUri = prepareImageUri(index, wallpaperEnabled);

			Uri contentUri = findOrInsertImage(this, new File(imageUri.getPath()));
			if (contentUri != null) {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(contentUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooserIntent = Intent.createChooser(
						intent	, 
						getString(R.string.set_as_chooser_title));
				// The chooser is started in a new task and grants read and write access to the
				// content URI.
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException e) {
					// When no app handles the chooser, WallpaperSupport's fallback is used if one
					// exists, otherwise the asset is written directly with WallpaperManager.
					if (WallpaperSupport.hasFallback()) {
						WallpaperSupport.showFallback(this);
					} else {
						try {
							if (imageSource != "") {
								try {
									wallpaperPending = true;
									InputStream imageStream = getResources().getAssets().open(imageSource);
									WallpaperManager.getInstance(this).setStream(imageStream);
									imageStream.close();

									getActivityTitleForAnalytics();
								} catch (IOException ioException) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException ignored) {}
					}
				}
			}
		}
	}

	/**
	 * Looks up the file's MediaStore row by its absolute path; if found the row id gives a URI,
	 * for example id 42 gives EXTERNAL_CONTENT_URI/42. If no row exists but the file does, a new
	 * row is inserted with that path; otherwise null is returned.
	 */
	private static Uri findOrInsertImage(Context context, File imageFile) {
		Uri contentUri = null;
		final String[] dataProjection = { MediaStore.Images.Media._ID };
		final String imagePath = imageFile.getAbsolutePath();

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				dataProjection, 
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { imagePath }, 
				null
				);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(
					MediaStore.MediaColumns._ID));

			contentUri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, imagePath);

			contentUri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					values
					);
		}
		// The cursor is closed on every path, including when it was empty.
		if (cursor != null)
			cursor.close();

		return contentUri;
	}

	/**
	 * Builds the output name from the source: for a wallpaper, a source "sunset.png" gives
	 * "wallpaper.png" and a source without an extension gives just "wallpaper". The file goes into
	 * an "inspirasiku" folder under public Pictures, made if missing, with a unique name. After
	 * the asset is copied, a media scan broadcast is sent; a copy failure is only logged and the
	 * URI is still returned.
	 */
	private Uri prepareImageUri(int index, boolean forWallpaper) {
		String imageSource = getPhotoPath(index);
		Uri outputUri = null;
		File outputFile = null;
		String outputDir, outputFilename, outputExtension;

		if (imageSource != "") {
			Uri sourceUri = Uri.parse(imageSource);
			if (sourceUri != null) {
				String inputFilename = 
						sourceUri.getLastPathSegment();

				String inputExtension = 
						inputFilename.lastIndexOf(".") < 0 ? "" : inputFilename.substring(inputFilename.lastIndexOf("."));

				if (forWallpaper) {
					if (inputFilename == null || "".equals(inputFilename)) {
						outputFilename = "wallpaper";
						outputExtension = ".jpg";
					} else {
						outputFilename = "wallpaper";
						outputExtension = inputFilename.lastIndexOf(".") < 0 ? "" : inputFilename.substring(inputFilename.lastIndexOf("."));
					}
				} else {
					if (inputFilename == null || "".equals(inputFilename)) {
						outputFilename = "image";
						outputExtension = ".jpg";
					} else {
						outputFilename = inputFilename;
						outputExtension = inputExtension;
					}
				}

				if (Build.VERSION.SDK_INT >= 8)
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
							File.separator + "inspirasiku").toString();
				else
					outputDir = Environment.getExternalStorageDirectory()+ 
							File.separator + "Pictures" + File.separator + "inspirasiku";

				File imagesDir = new File(outputDir);
				if (!imagesDir.exists())
					imagesDir.mkdirs();

				outputFilename = uniqueFileName(
						imagesDir.getAbsolutePath(), 
						outputFilename, 
						outputExtension
						);

				if (outputFilename != null)
					outputUri = Uri.parse(outputFilename);

				if (outputUri != null) {
					outputFile = new File(outputUri.getPath());
				}

				if (outputFile != null) {
					try {
						copyAsset(
								this.getResources().getAssets().openFd(imageSource), 
								outputFile);
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
								outputUri
								));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}			
		}

		return outputUri;
	}

	/**
	 * Tries the plain name first, then appends 1, 2 and so on: if wallpaper.jpg and wallpaper1.jpg
	 * both exist the result is wallpaper2.jpg. The check and the later write are separate steps.
	 */
	private static String uniqueFileName(
			String outputDir, 
			String outputFilename,
			String extension) {
		String result = outputFilename + extension;
		File f = new File(outputDir, result);

		for (int i = 1; f.exists(); ++i) {
			result = outputFilename + i + extension;
			f = new File(outputDir, result);
		}

		return "file://" + outputDir + File.separator + result;
	}

	// Copies the asset to the target file
	private static void copyAsset(
			AssetFileDescriptor assetFile,
			File targetFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			// buffer size 8K
			byte[] buffer = new byte[8192];
			int bytesRead;

			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Stores captionsVisible under the same "CaptionState" key that onCreate and
	 * onRestoreInstanceState read.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		
		if(savedInstanceState!=null)
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
 	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// The flag is set before super runs so that any state restored in super already sees the
		// saved caption state.
		if(savedInstanceState!=null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		
		super.onRestoreInstanceState(savedInstanceState);
 	}
 
	@Override
 	public void onStart() {
 		super.onStart();
 	}
 
	@Override
 	public void onStop(){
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
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	/**
	 * Builds one PhotoViewerFragment per entry of the photo files array and keeps a map from
	 * position to a weak reference of the live fragment. The map lets the caption toggle reach
	 * pages without keeping them alive after the pager drops them.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public final int getCount() {
			// The count is read from resources on every call, so it always matches the photo files
			// array length.
			Resources res = getResources();
			String[] photo_files = res
					.getStringArray(R.array.Photogallery_1588641786_d0c1dde5ce_photo_files);

			return photo_files.length;
		}

		/**
		 * The titles and captions arrays are indexed by the same position as the files, so all
		 * three arrays must be at least as long as the files array.
		 */
		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] photo_files = res
						.getStringArray(R.array.Photogallery_1588641786_d0c1dde5ce_photo_files);
				String[] photo_titles = res
						.getStringArray(R.array.Photogallery_1588641786_d0c1dde5ce_photo_titles);
				String[] photo_captions = res
						.getStringArray(R.array.Photogallery_1588641786_d0c1dde5ce_photo_captions);

				if (photo_files != null
						&& photo_titles != null
						&& photo_captions != null) {
					return PhotoViewerFragment
							.newInstance(
									"Photogallery_1588641786_d0c1dde5ce/gallery_5/"
											+ photo_files[position],
									photo_titles[position],
									photo_captions[position],
									captionsVisible,
									imageLoader);
				}
			}

			return null;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// The entry stays in the map but its reference is cleared, so later lookups get null.
			WeakReference<Fragment> deadFragment = fragments.get(position);
			if (deadFragment != null)
				deadFragment.clear();
		}		

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);

			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				// Any older reference for this position is cleared before the new fragment is
				// recorded, so each position maps to at most one live fragment.
				WeakReference<Fragment> existingFragment = fragments.get(position);

				if (existingFragment != null)
					existingFragment.clear();

				fragments.put(position, new WeakReference<Fragment>(fragment));
			}

			return object;
		}		
	}
}
