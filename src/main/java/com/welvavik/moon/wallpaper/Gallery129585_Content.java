package com.welvavik.moon.wallpaper;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen pager over the gallery's asset photos, with menu actions to set the shown photo as
 * wallpaper and to share it.
 */
public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /*
     * Fields
     */

    /**
     * Helper used to check whether the parent activity is reachable.
     */
    private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();

    /**
     * The ViewPager for swiping through photos.
     */
    PhotoViewPager pager;

    /**
     * The PagerAdapter that supplies fragments to the ViewPager.
     */
    PhotoPagerAdapter adapter;

    /**
     * Request code for external storage permission.
     */
    private int permissionRequestCode;

    /**
     * The current photo index, -1 when unset.
     */
    int currentPosition = -1;

    /**
     * Determines whether the Intent extra index position will be used.
     */
    private boolean useIntentIndex = true;

    /**
     * Whether 'Set as wallpaper' option is enabled or disabled.
     */
    private boolean wallpaperEnabled = ! WallpaperPolicy.isWallpaperDisabled();

    /**
     * Whether the 'Share' option is enabled or disabled.
     */
    private boolean shareEnabled = true;

    /**
     * Whether incoming fragments display captions by default.
     */
    private boolean captionsEnabledByDefault = true;

    /**
     * Broadcast receiver for listening for system-wide wallpaper changed events.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

    /**
     * Flag used to show a wallpaper set toast when the wallpaper is changed.
     */
    private boolean wallpaperJustSet = false;

    /**
     * Tracks caption status across fragment changes.
     */
    private boolean captionsVisible = captionsEnabledByDefault;

    /**
     * The photo loader handed to each photo fragment.
     */
    private ImageLoader photoLoader = null;

    /*
     * Nested Classes
     */

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each pager position to its fragment. The references are weak so that pages the
         * state adapter has dropped can still be collected. The caption toggle walks this map to
         * update pages that are off screen but still alive.
         */
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment p = null;

            Resources res = Gallery129585_Content.this.getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery129585_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery129585_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery129585_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The path is relative to the assets folder. The titles and captions arrays
                    // must be at least as long as the files array, because getCount is taken from
                    // the files array alone.
                    String photoFile = "Gallery129585/gallery_749434_693820_129585" + '/' + photoFiles[position];
                    p = PhotoViewerFragment.newInstance(photoFile, photoTitles[position], photoCaptions[position],
                            captionsVisible, photoLoader);
                }
            }
            // Returns null when resources are unavailable or any of the three arrays is null.
            return p;
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry is cleared but stays in the map; instantiateItem replaces it when the page
            // comes back.
            WeakReference<Fragment> fragmentRef = pageFragments.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the fragment it already holds for this position when there
            // is one. refreshPhotoFragment relies on this to reach the live page instead of
            // building a new one.
            Object created = super.instantiateItem(container, position);
            if (created != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) created;
                WeakReference<Fragment> fragmentRef = pageFragments.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                // Any earlier reference for this position is cleared first, so each position holds
                // at most one live entry.
                pageFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return created;
        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // This receiver hears every wallpaper change on the device. The flag limits the toast
            // to changes started from this screen, and it is reset so a later change made
            // elsewhere shows nothing.
            if (wallpaperJustSet) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperJustSet = false;
            }
        }
    }

    /*
     * Media Scanner Processor
     */

    /**
     * Copies the photo asset at the given position into the public pictures folder
     * and asks the media scanner to index the copy.
     * @return The file URI of the copy, or null if there is no photo at that position.
     */
    private Uri copyPhotoToPictures(int position, boolean setAsWallpaper) {
        File pictureFile = null;
        String photoPath = getPhotoAssetPath(position);
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its leading dot, so "moon.jpg" gives ".jpg".
                String sourceFileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (setAsWallpaper) {
                    // If set as wallpaper...
                    if (fileName != null && ! "".equals(fileName)) {
                        sourceFileExtension = fileName.substring(fileName.lastIndexOf("."));
                        // In wallpaper mode the file name is replaced but the source extension is
                        // kept. Repeated copies therefore become wallpaper.jpg, wallpaper1.jpg,
                        // and so on.
                        fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        sourceFileExtension = ".jpg";
                    }
                }
                else {
                    // If NOT set as wallpaper...
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        sourceFileExtension = ".jpg";
                    }
                }
                File photoStorage;
                // From API level 8 the public pictures folder comes from the platform. Older
                // releases build the same "Pictures" path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {   // API level 8.
                    photoStorage = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            (File.separator + "Blood Moon Wallpaper"));
                } else {   // code path for below Android 2.2 (below API 8).
                    photoStorage = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Blood Moon Wallpaper");
                }
                if (! photoStorage.exists()) {
                    photoStorage.mkdirs();
                }
                String destinationFile = photoStorage.getAbsolutePath();
                if (destinationFile != null) {
                    destinationFile = uniqueFileUri(destinationFile, fileName, sourceFileExtension);
                }
                Uri destinationUri;
                if (destinationFile != null) {
                    destinationUri = Uri.parse(destinationFile);
                    if (destinationUri != null) {
                        pictureFile = new File(destinationUri.getPath());
                    }
                }
                else {
                    destinationUri = null;
                }
                if (pictureFile != null) {
                    try {
                        // AssetManager.openFd only works on assets stored uncompressed in the
                        // package. Otherwise it throws IOException, which is caught below.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), pictureFile);
                        // The scan request makes the copy visible to the gallery and to the
                        // MediaStore lookup done in setPhotoAsWallpaper.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                        return destinationUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The destination URI is returned even when the copy fails, but the partial
                        // copy is removed, so setPhotoAsWallpaper finds no file to offer.
                        pictureFile.delete();
                        return destinationUri;
                    }
                }
                return destinationUri;
            }
        }
        return null;
    }

    /**
     * Finds a valid file path that is not yet used.
     * @param cacheDir The absolute path to the directory where the file will/would be located.
     * @param imageName The name of the file with no extension.
     * @param fileExtension The file extension, including the "." dot
     *                      if there should be one, e.g., ".jpg".
     * @return The file path in the form of a file URI string.
     */
    private static String uniqueFileUri(String cacheDir, String imageName, String fileExtension) {
        // Numbers are appended until a free name is found. If "wallpaper.jpg" and "wallpaper1.jpg"
        // already exist, the result ends in "wallpaper2.jpg".
        String destinationImageName = (imageName + fileExtension);
        File f = new File(cacheDir, destinationImageName);
        int x = 0;
        while (f.exists()) {
            x++;
            destinationImageName = (imageName + x + fileExtension);
            f = new File(cacheDir, destinationImageName);
        }
        return "file://" + cacheDir + File.separator + destinationImageName;
    }

    /**
     * Copies the contents of an asset into the given file.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // The data is copied in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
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

    private void checkPermissionThenSetWallpaper() {
        // The request code 2 must match the case handled in onRequestPermissionsResult.
        permissionRequestCode = 2;
        // Check if permission is not already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user; the permission is requested again
                // only when the user confirms.
                String message = getString(R.string.file_save_permission_request);

                // Both dialog buttons share this listener, so only the positive button leads to a
                // permission request.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129585_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // The permission is already held, so the current page is set at once with no request
            // round trip.
            int viewPagerItem = pager.getCurrentItem();
            setPhotoAsWallpaper(viewPagerItem);
        }
    }

    /**
     * Returns the asset path of the photo at the given index, or "" if there is none.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery129585_photo_files);
        // An out-of-range position yields "". Callers compare the result against the "" literal,
        // which is the same interned string, so this sentinel must stay a literal.
        return position >= 0 && position < photoFiles.length && photoFiles[position] != ""
                ? "Gallery129585/gallery_749434_693820_129585/" + photoFiles[position] : "";
    }

    /**
     * Sets the photo at the given index as wallpaper, either directly or through
     * the system "Set picture as" chooser.
     */
    private void setPhotoAsWallpaper(int position) {
        Uri mediaUri = null;
        if (wallpaperEnabled) {
            // Before Gingerbread, unless FallbackHelper forces the chooser, the asset stream is
            // handed straight to WallpaperManager with no copy on disk.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceSetAsIntent()) {
                String photoPath = getPhotoAssetPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so that it is already set when the
                        // wallpaper-changed broadcast arrives. It is lowered again if the asset
                        // cannot be read.
                        wallpaperJustSet = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        AnalyticsHelper.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
                        AnalyticsHelper.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperJustSet = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String photoPath = getPhotoAssetPath(position);
                if (photoPath != "") {
                    // The chooser path needs a real file that other apps can open, so the asset is
                    // first copied into the public pictures folder.
                    Uri pictureUri = copyPhotoToPictures(position, wallpaperEnabled);
                    File pictureFile = new File(pictureUri.getPath());
                    String absolutePath = pictureFile.getAbsolutePath();
                    // Look up the copy in the MediaStore, adding it when missing.
                    Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ",
                            new String[]{absolutePath}, null);
                    // An existing MediaStore row for this path is reused through its id. Otherwise
                    // a row is inserted, but only when the copy actually exists on disk.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (pictureFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (mediaUri != null) {
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(mediaUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // The grant flags let the app chosen by the user open the content URI.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(attachIntent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chosen app in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AnalyticsHelper.trackEventWithLabel("Photo", "Set picture as", photoPath);
                        AnalyticsHelper.trackEvent("Photo", "Set picture as");
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the chooser, FallbackHelper decides whether to
                            // take over. Otherwise the asset is set directly, using the same flag
                            // handling as the direct path above.
                            if (FallbackHelper.hasFallback()) {
                                FallbackHelper.runFallback(this);
                            } else {
                                // Fall back to setting the wallpaper directly.
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperJustSet = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            AnalyticsHelper.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
                                            AnalyticsHelper.trackEvent("Photo", "Set as wallpaper");
                                        } catch (IOException e2) {
                                            wallpaperJustSet = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the caption of the photo fragment at the given position.
     * @param position The pager position of the photo.
     * @param caption Visibility of caption.
     * @param fade Whether to fade in/out.
     */
    private void refreshPhotoFragment(int position, boolean caption, boolean fade) {
        // Out-of-range positions are ignored. Callers may pass position + 1 past the last page.
        if ((position >= 0) && (position < adapter.getCount())) {
            PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (f != null) {
                f.setCaptionVisibility(caption, fade);
            }
        }
    }

    /*
     * Overrides
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery129585_activity_title);

        if (savedInstanceState != null) {
            // The saved caption state wins over the default. A missing key reads as true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsEnabledByDefault;
        }

        // Prepare photo loading.
        photoLoader = ImageLoader.create(this);

        // Prepare for system-wide wallpapers changes.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is undone in onDestroy; the two calls must stay paired.
        Gallery129585_Content.this.registerReceiver(wallpaperChangedReceiver, wallpaperIntentFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);

        // Set an empty margin between photos.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            // Attempt to retrieve starting photo index.
            Bundle extras = getIntent().getExtras();
            int intentPosition = -1;
            if (extras != null) {
                intentPosition = extras.getInt("index_position", -1);
            }
            // -1 means no starting index was passed, so the pager keeps its own first page.
            if (intentPosition != -1) {
                pager.setCurrentItem(intentPosition, false);
            }
        }

        AdBanner.show(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        Gallery129585_Content.this.unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * Creates a share chooser targeting the local photo at the supplied index.
     */
    private Intent createShareIntent(int index) {
        Intent resultIntent = null;
        if (shareEnabled) {
            // Create an ACTION_SEND intent with the selected photo.
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoFile = getPhotoAssetPath(index);
                if (photoFile != "") {
                    // The share URI goes through the app's FileAssetProvider authority with the
                    // asset-relative path. The result is null when sharing is off or the index has
                    // no photo.
                    Uri photoUri = Uri.parse("content://com.welvavik.moon.wallpaper.provider.FileAssetProvider" + '/' + photoFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                }
                else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                resultIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return resultIntent;
    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processedItem = false;
        int position = pager.getCurrentItem();
        if (position != -1) {
            // The group ids must match those passed to menu.add in onCreateContextMenu: 1 for
            // wallpaper, 3 for share. Group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper
                    if (wallpaperEnabled) {
                        checkPermissionThenSetWallpaper();
                    }
                    processedItem = true;
                    break;
                case 2:
                    processedItem = true;
                    break;
                case 3:
                    // Share file
                    if (shareEnabled) {
                        Intent resultIntent = createShareIntent(position);
                        if (resultIntent != null) {
                            startActivity(resultIntent);
                        }
                    }
                    processedItem = true;
                    break;
                default:
                    processedItem = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            processedItem = super.onContextItemSelected(item);
        }
        return processedItem;
    }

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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions item is removed when captions are not enabled by default. The wallpaper
            // item is removed when the wallpaper policy disables it.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Make menu item.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Then declare the selection to be showed in the action bar.
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processedItem = false;
            switch (item.getItemId()) {
                case R.id.captions:
                    // Toggle caption visibility.
                    captionsVisible = !captionsVisible;
                    int position = pager.getCurrentItem();

                    // Refresh visible fragment's caption visiblity.
                    refreshPhotoFragment(position, captionsVisible, true);

                    // Set caption settings for other fragments.
                    for(int i = 0; i < adapter.getCount(); i++) {
                        WeakReference<Fragment> fragmentRef = adapter.pageFragments.get(i);
                        PhotoViewerFragment fragment = (PhotoViewerFragment) ((fragmentRef != null) ?
                                fragmentRef.get() : null);
                        if ((i != position) && (fragment != null)) {
                            fragment.setCaptionVisibility(captionsVisible, false);
                        }
                    }

                    processedItem = true;
                    break;
                case R.id.set_as_wallpaper:
                    // Set as wallpaper
                    checkPermissionThenSetWallpaper();
                    processedItem = true;
                    break;
                case R.id.share:
                    startActivity(createShareIntent(pager.getCurrentItem()));
                    processedItem = true;
                    break;
                default:
                    processedItem = super.onOptionsItemSelected(item);
                    break;
            }
        return processedItem;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This uses the page showing when the result arrives, which may differ from
                    // the page showing when the request was made.
                    int viewPagerItem = pager.getCurrentItem();
                    setPhotoAsWallpaper(viewPagerItem);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The state is read before super restores the fragments. It uses the same "CaptionState"
        // key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*
     * Protected Methods
     */

    /**
     * Sets the layout of this activity.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned counterparts; any other style is
        // returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else {
            if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
                return R.style.DetailOverrides_PinnedNoImage;
            }
        }
        return resId;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Returns the activity title used for analytics.
     * @return The activity title.
     */

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }



    /**
     * Indicates whether navigation by the user to the parent activity is possible.
     *
     * @return True if the user can navigate to the parent activity.
     */
    @Override
    protected boolean isParentReachable() {
        // The navigation helper is static, so every instance of this activity shares one helper.
        return Gallery129585_Content.navHelper.isParentReachable(this, "material");
    }

    /**
     * Indicates whether this activity hosts an App Bar.
     *
     * @return True if the activity hosts an App Bar.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the given page and the one after it are refreshed with the current caption state;
        // refreshPhotoFragment drops position + 1 past the last page.
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clear any pending gesture state before configuring the new page.
        pager.activeView = null;

        // Position updated. Make sure photo fragment is properly configured.
        refreshPhotoFragment(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }


}
