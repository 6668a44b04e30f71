/*
 * Shows the gallery's bundled asset photos as a grid of thumbnails, opens a detail screen when one
 * is tapped, and offers a long-press menu to set a photo as wallpaper or to share it. onCreate
 * sizes the thumbnails from the display and attaches PhotoAdapter to the RecyclerView. Each
 * PhotoViewHolder builds a context menu whose group id picks the action and whose item id carries
 * the adapter position. The wallpaper action stores that position, checks the storage-write
 * permission, and then runs applyWallpaper, either at once or from onRequestPermissionsResult. A
 * receiver registered in onCreate and removed in onDestroy turns the wallpaperPending flag into a
 * success toast.
 */
package com.welvavik.moon.wallpaper;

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

public class Gallery129589 extends AndromoActivity
{
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	PhotoAdapter photoAdapter;

	/**
	 * Set to 2 before a permission request; the rationale dialog passes it as the request code,
	 * and onRequestPermissionsResult only acts on code 2.
	 */
	int permissionRequestCode;
	/**
	 * Remembers the adapter position across the asynchronous permission request, so the result
	 * callback knows which photo to apply.
	 */
	private int pendingPosition;
	/**
	 * -1 means the theme colour has not been resolved yet; onCreate resolves it once.
	 */
	int accentColor = -1;
	private int lastIndex = -1;

	/**
	 * Computed once when the activity object is built. It gates the wallpaper menu entry, the
	 * context-menu listener and applyWallpaper, and is also passed to exportPhoto as its
	 * forWallpaper argument.
	 */
	private boolean canSetWallpaper = !WallpaperPolicy.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * True only between a direct setStream call from this activity and the next wallpaper-changed
	 * broadcast, so wallpaper changes made elsewhere produce no toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * Edge length in pixels of each square thumbnail; it is set in onCreate before the adapter
	 * creates any view holders.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 0 selects a vertical list, 1 a grid with spacing decoration, and any other value falls back
	 * to the list.
	 */
	private int layoutType = 1;

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return navHelper.isParentReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Clearing the flag after the toast keeps later broadcasts from repeating it.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private Uri exportPhoto(int index, boolean forWallpaper)
	{
		String photoFile = getPhotoPath(index);

		if (photoFile != "")
		{
			Uri uri = Uri.parse(photoFile);

			if (uri != null)
			{
				File outputFile;
				File outputDir;
				String outputDirPath;
				String targetFileName = uri.getLastPathSegment();
				// The extension keeps its leading dot, so "moon.jpg" yields ".jpg".
				String extension = targetFileName.substring(targetFileName.lastIndexOf("."));

				// Check file name
				if (forWallpaper == true)
				{
					if ((targetFileName != null) && (!"".equals(targetFileName)))
					{
						extension = targetFileName.substring(targetFileName.lastIndexOf("."));
						targetFileName = "wallpaper";
					}
					else
					{
						targetFileName = "wallpaper";
						extension = ".jpg";
					}
				}
				else if ((targetFileName == null) || ("".equals(targetFileName)))
				{
					targetFileName = "image";
					extension = ".jpg";
				}

				// Prepare the output directory
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Blood Moon Wallpaper");
				}
				else
				{
					outputDir = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" + File.separator + "Blood Moon Wallpaper");
				}

				if (!outputDir.exists())
				{
					// Creates the folder along with any missing parents before a free name is
					// searched for in it.
					outputDir.mkdirs();
				}

				outputDirPath = outputDir.getAbsolutePath();

				// Generate a unique output file name if necessary
				if (outputDirPath != null)
				{
					String newFileUri = uniqueFileUri(outputDirPath, targetFileName, extension);

					if (newFileUri != null)
					{
						uri = Uri.parse(newFileUri);

						if (uri != null)
						{
							outputFile = new File(uri.getPath());
						}
						else
						{
							outputFile = null;
						}
					}
					else
					{
						uri = null;
						outputFile = null;
					}
				}
				else
				{
					uri = null;
					outputFile = null;
				}

				if (outputFile != null)
				{
					try
					{
						// openFd takes the asset-relative path. The scan broadcast afterwards asks
						// the media scanner to index the new file, which applyWallpaper then looks
						// up in MediaStore.
						copyAssetToFile(getResources().getAssets().openFd(photoFile), outputFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}
					catch (IOException e)
					{
						// On a copy failure the trace is printed, the partial copy is removed so no
						// chooser offers it, and the target URI is still returned.
						e.printStackTrace();
						outputFile.delete();
					}
				}

				return uri;
			}
		}

		return null;
	}

	/**
	 * Maps a position to an asset-relative path by prefixing the gallery folder to the matching
	 * entry of Gallery129589_photo_files. The adapter lists Gallery129589_photo_index_files, and
	 * its positions are used as indices here, so the two arrays are read in step. An index outside
	 * the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int index)
	{
		String photoDir = "Gallery129589/gallery_749434_693820_129589/";
		String[] photoArray = getResources().getStringArray(R.array.Gallery129589_photo_files);

		String selectedFile = photoArray[index];

		if (selectedFile != "")
		{
			return photoDir + selectedFile;
		}

		return "";
	}

	private static String uniqueFileUri(String containingDir, String targetFileName, String extension)
	{
		String candidateFileName = targetFileName + extension;

		File uniqueFile = new File(containingDir, candidateFileName);
		int counter = 0;

		while (uniqueFile.exists())
		{
			counter++;
			candidateFileName = targetFileName + counter + extension;
			uniqueFile = new File(containingDir, candidateFileName);
		}

		return "file://" + containingDir + File.separator + candidateFileName;
	}

	/**
	 * Streams the asset into targetFile in 8 KB chunks. Any IOException from copying or closing is
	 * printed and then rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File targetFile)
			throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try
		{
			byte[] buff = new byte[8192];

			in = new BufferedInputStream(assetDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			int len;

			// read returns -1 at end of stream and may fill less than the whole buffer, so only
			// len bytes are written each time.
			while ((len = in.read(buff)) != -1)
			{
				out.write(buff, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();

			throw e;
		}
		finally
		{
			try
			{
				if (null != in)
				{
					in.close();
				}

				if (null != out)
				{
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

	/**
	 * Before Gingerbread, unless FallbackHelper forces the intent route, the asset is streamed
	 * straight into WallpaperManager. Otherwise the photo is exported, a MediaStore content URI is
	 * found or created for the copy, and an ACTION_ATTACH_DATA chooser lets the user pick the app
	 * that applies it.
	 */
	private void applyWallpaper(int index)
	{
		if (canSetWallpaper == true)
		{
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!FallbackHelper.forceSetAsIntent()))
			{
				String imagePath = getPhotoPath(index);

				if (imagePath != "")
				{
					try
					{
						// Set before setStream so that the wallpaper-changed broadcast that
						// follows finds it true.
						wallpaperPending = true;

						InputStream imageStream = getResources().getAssets().open(imagePath);

						try
						{
							WallpaperManager.getInstance(this).setStream(imageStream);
						}
						finally
						{
							imageStream.close();
						}

						// Each successful set logs one labelled event and one unlabelled event.
						AnalyticsHelper.trackEventWithLabel("Photo", "Set as wallpaper", imagePath);
						AnalyticsHelper.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						wallpaperPending = false;

						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (canSetWallpaper == true)
			{
				String imagePath = getPhotoPath(index);

				if (imagePath != "")
				{
					Uri contentUri = null;
					// canSetWallpaper is true in this branch, so the exported copy is named
					// "wallpaper".
					Uri originalUri = exportPhoto(index, canSetWallpaper);
					File outputFile = new File(originalUri.getPath());
					String outputFileFullPath = outputFile.getAbsolutePath();

					// Looks for an existing MediaStore row whose DATA column equals the exported
					// file's absolute path.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns._ID},
							MediaStore.MediaColumns.DATA + "=? ", new String[] {outputFileFullPath}, null);

					if ((cursor != null) && (cursor.moveToFirst()))
					{
						int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
						int id = cursor.getInt(columnIndex);

						// Builds the row's content URI by appending the id, e.g. id 42 gives
						// EXTERNAL_CONTENT_URI/42.
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					}
					else if (outputFile.exists())
					{
						ContentValues values = new ContentValues();

						values.put(MediaStore.MediaColumns.DATA, outputFileFullPath);

						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}

					if (cursor != null)
					{
						cursor.close();
					}

					if (contentUri != null)
					{
						// The target app receives the image through the content URI with read and
						// write grants; the mimeType extra repeats the type for receivers that
						// read it from the extras.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

						Intent chooserIntent = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));

						// NEW_TASK is added to the chooser intent before it is started.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						AnalyticsHelper.trackEventWithLabel("Photo", "Set picture as", imagePath);
						AnalyticsHelper.trackEvent("Photo", "Set picture as");

						try
						{
							startActivity(chooserIntent);
						}
						catch (ActivityNotFoundException anfe)
						{
							// When no activity can handle the chooser, the helper's fallback runs
							// if one exists; otherwise the asset is streamed straight into
							// WallpaperManager, as on older versions.
							if (FallbackHelper.hasFallback())
							{
								FallbackHelper.runFallback(this);
							}
							else
							{
								try
								{
									String imagePath2 = getPhotoPath(index);

									if (imagePath2 != "")
									{
										try
										{
											wallpaperPending = true;

											InputStream imageStream =
												getResources().getAssets().open(imagePath2);

											try
											{
												WallpaperManager.getInstance(this).setStream(imageStream);
											}
											finally
											{
												imageStream.close();
											}

											AnalyticsHelper.trackEventWithLabel("Photo", "Set as wallpaper", imagePath2);
											AnalyticsHelper.trackEvent("Photo", "Set as wallpaper");
										}
										catch (IOException e)
										{
											wallpaperPending = false;

											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
												.show();
										}
									}
								}
								catch (NullPointerException npe)
								{
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered before any view setup; onDestroy removes it, so each registration is paired
		// with exactly one removal.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

		registerReceiver(wallpaperChangeReceiver, filter);

		// Determine which color theme is being used
		if (accentColor == -1)
		{
			accentColor = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery129589_activity_title);

		// Get a reference to the RecyclerView; exit if not found (nothing we can do)
		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null)
		{
			// The display's pixel size drives the grid. For a 1080×1920 screen, the thumbnail is
			// min(360, 640) = 360, giving 3 columns of 360 each.
			Display display =
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// Calculate the thumbnail size, a third of the shorter screen side
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Calculate the number of columns, rounding up
			columnCount = display.getWidth() / thumbnailSize;

			// Integer division floors, so a column is added when the width is not an exact
			// multiple. For example, at 1920×1080 the thumbnail is 360 and 1920/360 gives 5; 5.33
			// > 5 makes 6 columns, and the thumbnail becomes 1920/6 = 320.
			if ((double) display.getWidth() / thumbnailSize > columnCount)
			{
				columnCount++;
			}

			// Calculate an even horizontal adjustment for the thumbnail size
			thumbnailSize = display.getWidth() / columnCount;

			// Adapter changes do not resize the RecyclerView itself, which lets it skip relayout
			// of its own bounds.
			recyclerView.setHasFixedSize(true);

			switch (layoutType)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// Construct the data source
			photoAdapter = new PhotoAdapter(this);

			if (layoutType == 1)
			{
				// The spacing decoration is added only to the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}

			// Set the adapter for RecyclerView
			recyclerView.setAdapter(photoAdapter);
		}

		AdBanner.show(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// which is why this pairs with the registration in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The group id chooses the action: 1 sets the wallpaper, 3 shares, and 2 is consumed with no
	 * action. The item id is the adapter position stored by onCreateContextMenu. Anything not
	 * handled here goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = false;
		int groupId = item.getGroupId();
		int position = item.getItemId();

		// NO_POSITION appears when the holder had no adapter position at the moment the menu was
		// built.
		if (position != RecyclerView.NO_POSITION)
		{
			switch (groupId)
			{
				case 1:
				{
					if (canSetWallpaper == true)
					{
						// The request code and the position are stored before any asynchronous
						// step, so both the dialog path and the result callback can use them.
						permissionRequestCode = 2;
						pendingPosition = position;

						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
								PackageManager.PERMISSION_GRANTED)
						{
							// When a rationale is due, a dialog explains the request; OK asks for
							// the permission, and Cancel ends the flow with no wallpaper set.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String dialogText =	getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
									{
										@Override
										public final void onClick(DialogInterface dialog, int which)
										{
											switch (which)
											{
												case DialogInterface.BUTTON_POSITIVE:
													ActivityCompat.requestPermissions(Gallery129589.this,
															new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
													permissionRequestCode);

													break;

												default:
													break;
											}
										}
									};

								android.support.v7.app.AlertDialog.Builder builder =
										new android.support.v7.app.AlertDialog.Builder(this);

								// Customize the dialog properties
								builder.setMessage(dialogText).setPositiveButton(android.R.string.ok, clickListener)
									.setNegativeButton(android.R.string.cancel, clickListener);

								// Show the dialog
								builder.create().show();
							}
							else
							{
								// The literal 2 matches permissionRequestCode and the case handled
								// in onRequestPermissionsResult.
								ActivityCompat.requestPermissions(this,
									new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
						}
						else
						{
							// With the permission already granted, the wallpaper is applied at
							// once.
							applyWallpaper(pendingPosition);
						}
					}

					handled = true;
					break;
				}

				case 2:
				{
					handled = true;
					break;
				}

				case 3:
				{
					if (canShare == true)
					{
						Intent intent = null;

						if (canShare == true)
						{
							// The photo is not exported for sharing. The stream URI places the
							// asset-relative path under the app's provider authority, and the send
							// intent is wrapped in a chooser.
							intent = new Intent(Intent.ACTION_SEND);

							intent.setType("image/jpeg");

							String imagePath = getPhotoPath(position);

							if (imagePath != "")
							{
								intent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://com.welvavik.moon.wallpaper.provider.FileAssetProvider/" +
									imagePath));

								intent = Intent.createChooser(intent, getString(R.string.share_using));
							}
							else
							{
								intent = null;
							}
						}
						else
						{
							intent = null;
						}

						if (intent != null)
						{
							startActivity(intent);
						}
					}

					handled = true;
					break;
				}
			}
		}

		if (handled == false)
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Only request code 2 is handled here; a denial does nothing, and other codes go to the
		// superclass.
		switch (requestCode)
		{
			case 2:
				// If the request was cancelled, result arrays are empty; if granted,
				// the result is for WRITE_EXTERNAL_STORAGE
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)  // WRITE_EXTERNAL_STORAGE
					{
						applyWallpaper(pendingPosition);
					}
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean isToolbarEnabled() { return true; }

	/**
	 * Reads the list of photo names once, in the constructor. The item count is that array's
	 * length, and each bound thumbnail is fetched through imageLoader.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		private Context context;
		private ImageLoader imageLoader = null;
		private final LayoutInflater inflater;
		String[] photoNames = null;
		int photoArrayRes = R.array.Gallery129589_photo_index_files;
		/**
		 * Initialised from the enclosing activity's resources before the constructor body runs, so
		 * the constructor can read the string array.
		 */
		Resources resources = getResources();

		// Loads the photo names to display
		public PhotoAdapter(Context context)
		{
			this.context = context;
			photoNames = resources.getStringArray(photoArrayRes);
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.create(context);
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			// Stores and recycles views as they are scrolled off screen
			public PhotoViewHolder(View itemView)
			{
				super(itemView);

				// Assign event listeners
				itemView.setOnClickListener(this);

				// The context-menu listener is attached only when at least one of the two actions
				// is enabled.
				if ((canSetWallpaper == true) || (canShare == true))
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				// Arrange the layout
				thumbnail = itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null)
				{
					// Each thumbnail is forced to a square of thumbnailSize pixels, using
					// LinearLayout layout params.
					thumbnail.setLayoutParams(
						new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			// Handles the row being selected
			@Override
			public final void onClick(View view)
			{
				// The position is sent as the "index_position" extra. The detail class is loaded
				// by name, and if it cannot be found the tap does nothing.
				int position = getAdapterPosition();

				try
				{
					Class<?> contentClass = Class.forName("com.welvavik.moon.wallpaper.Gallery129589_Content");
					Intent i = new Intent(Gallery129589.this, contentClass);

					// CLEAR_TOP is added before the detail screen is launched.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("index_position", position);
					ActivityLauncher.start(Gallery129589.this, i);
				}
				catch (ClassNotFoundException cnfe)
				{
				}
			}

			@Override
			public final void onCreateContextMenu(
				ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (canSetWallpaper == true)
				{
					// The item id carries the position, and the group id (1 for wallpaper, 3 for
					// share) is what onContextItemSelected switches on.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if (canShare == true)
				{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		// Returns the number of items to display
		@Override
		public final int getItemCount()
		{
			return photoNames.length;
		}

		// Prepares the view for the specified item
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			final PhotoViewHolder holderInternal = (PhotoViewHolder) holder;

			if ((holderInternal != null) && (holderInternal.thumbnail != null))
			{
				String photoDir = "Gallery129589/gallery_749434_693820_129589/";
				String assetPath = photoDir + photoNames[position];

				// Prepare the image callback task
				ThumbnailLoadTask task = new ThumbnailLoadTask(holderInternal.thumbnail, assetPath);

				// The asset path is tagged on the view before loading. A cached drawable returned
				// at once is shown and the tag cleared; a null result leaves the view to the load
				// task.
				holderInternal.thumbnail.setTag(assetPath);

				// Get the image, either from the cache or by loading it in a background task
				BitmapDrawable imageValue = imageLoader.load(assetPath, task);

				if (imageValue != null)
				{
					holderInternal.thumbnail.setImageDrawable(imageValue);
					holderInternal.thumbnail.setTag(null);
				}
			}
		}

		// Creates a new view for the specified item
		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView attaches item views itself.
			View itemView = LayoutInflater.from(
				parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(itemView);
		}
	}
}
