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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the photos of the gallery in a {@link android.support.v4.view.ViewPager}.
 */
public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /** Instance member variables ---------------------------------------------------------------- */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /** Adapter used to populate the {@link ViewPager}. */
    PhotoPagerAdapter pagerAdapter;

    /** Control that displays the photos. */
    PhotoViewPager viewPager;

    /**
     * default is -1, which is a flag for no preselection
     */
    int selectedIndex = -1;

    /**
     * determines whether the index from the Activity's intent should be applied when
     * this Activity is being created.
     */
    private boolean shouldApplyIndexExtra = true;

    /**
     * determines whether the wallpaper feature will be available.
     */
    private boolean canSetWallpaper = !WallpaperPolicy.isWallpaperDisabled();

    /**
     * determines whether the share feature will be available. Default value is true.
     */
    private boolean canShare = true;

    /**
     * determines whether the captions are enabled by default.
     */
    private boolean captionsEnabledByDefault = true;
    /**
     * holds a boolean value that indicates whether this activity initiated setting the wallpaper.
     * if false, no toast will be shown when the wallpaper has been changed.
     */
    private boolean wallpaperSetPending = false;
    /** Instance member variables ---------------------------------------------------------------- */

    /** Static member variables ------------------------------------------------------------------ */
    private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();
    /** Static member variables ------------------------------------------------------------------ */

    /** Inner types ------------------------------------------------------------------------------ */
    /**
     * receives notifications about wallpaper changes. Used to show a toast when the wallpaper has been changed.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every wallpaper change reaches this receiver, including ones made by other apps.
            // Only a change this activity started shows the toast. Clearing the flag limits it to
            // the first broadcast after each set.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Adapter for the view pager. Each item displays a photo.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The map is keyed by pager position. Weak references mean it never keeps a fragment alive
         * after the FragmentManager drops it. Entries are cleared but never removed, so a lookup
         * can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object obj) {
            // The reference is cleared after super has destroyed the fragment, so the caption loop
            // in onOptionsItemSelected skips this position until it is instantiated again.
            super.destroyItem(container, position, obj);

            WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);
            if (fragmentWeakReference != null) {
                fragmentWeakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file array. getItem reads the titles and
            // captions arrays at the same position, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery129589_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] photoIDs = res.getStringArray(R.array.Gallery129589_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery129589_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery129589_photo_captions);

                if (photoIDs != null && photoTitles != null && photoCaptions != null) {
                    // create a new instance of PhotoViewerFragment for the photo at this position
                    fragment = PhotoViewerFragment.newInstance("Gallery129589/gallery_749434_693820_129589/" + photoIDs[position], photoTitles[position], photoCaptions[position], captionsVisible, photoLoader);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already attached for this position, or builds one through
            // getItem. Either way the map is pointed at the returned instance, so each position
            // has exactly one live reference.
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

                WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);
                if (fragmentWeakReference != null) {
                    fragmentWeakReference.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    }
    /** Inner types ------------------------------------------------------------------------------ */

    /** Helper methods --------------------------------------------------------------------------- */
    /**
     * copies an image that's stored as asset to the external storage's shared Pictures folder.
     * @param selectedPictureIndex the index of the selected picture in the wallpapers array.
     * @param forWallpaper a boolean value that indicates whether the copy should be named "wallpaper".
     * @return a Uri pointing to the external storage copy, or null if there is no photo at the given index.
     */
    private Uri copyImageToPictures(int selectedPictureIndex, boolean forWallpaper) {
        // getPhotoPath returns "" for an index outside the array, and in that case this method
        // returns null.
        String selectedPicturePath = getPhotoPath(selectedPictureIndex);

        if (selectedPicturePath != "") {
            Uri originalUri = Uri.parse(selectedPicturePath);
            if (originalUri != null) {
                String baseName = originalUri.getLastPathSegment();
                // The extension includes the dot. For example, "moon.jpg" gives ".jpg".
                String fileExtension = baseName.substring(baseName.lastIndexOf("."));

                // For a wallpaper copy only the asset's extension is kept. For example, "moon.png"
                // is saved as "wallpaper.png", or as "wallpaper1.png" if that name is taken.
                if (forWallpaper) {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File pictureDirectory = null;
                // getExternalStoragePublicDirectory exists from API level 8. Older levels build
                // the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Blood Moon Wallpaper");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Blood Moon Wallpaper");
                }
                if (!pictureDirectory.exists()) { pictureDirectory.mkdirs(); }

                String pictureUrl = pictureDirectory.getAbsolutePath();
                if (pictureUrl != null) { pictureUrl = buildUniqueFileUrl(pictureUrl, baseName, fileExtension); }
                Uri pictureUri = null;
                if (pictureUrl != null) { pictureUri = Uri.parse(pictureUrl); }
                File picture = null;
                if (pictureUri != null) { picture = new File(pictureUri.getPath()); }
                if (picture != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(selectedPicturePath), picture);
                        // The scan broadcast asks the media scanner to index the new file, so it
                        // shows up in galleries and in the MediaStore query in applyPhoto.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureUri));
                    } catch (IOException e) { e.printStackTrace(); picture.delete(); }
                }

                // After a failed copy the URI names no file, so applyPhoto offers nothing.
                return pictureUri;
            }
        }

        return null;
    }

    /**
     * builds a unique file URL from the specified directory, base name and file extension.
     * @param directoryPath the path of the destination directory.
     * @param baseName the base name under which the file should be saved.
     * @param fileExtension the extension to use for the file.
     * @return the unique Url.
     */
    private static String buildUniqueFileUrl(String directoryPath, String baseName, String fileExtension) {
        // The first candidate has no number. A counter starting at 1 is then appended until the
        // name is free: "wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg".
        String fileName = baseName + fileExtension;

        File file = new File(directoryPath, fileName);
        int fileNumber = 0;
        while (file.exists()) {
            ++fileNumber;
            fileName = baseName + fileNumber + fileExtension;
            file = new File(directoryPath, fileName);
        }

        return "file://" + directoryPath + File.separator + fileName;
    }

    /**
     * onRequestPermissionsResult switches on this code, so it must differ from codes the parent
     * activity handles.
     */
    private final static int PERMISSION_REQUEST_CODE_SET_AS_WALLPAPER = 2;

    /**
     * checks permissions, then calls {@link #applyPhoto(int)} with the current
     * photo index.
     */
    private void setWallpaperWithPermission() {
        // The code is kept in a field because the rationale dialog's click listener runs later and
        // reads it from there.
        storagePermissionRequestCode = PERMISSION_REQUEST_CODE_SET_AS_WALLPAPER;

        // The wallpaper path copies the asset into the shared Pictures folder, which needs
        // WRITE_EXTERNAL_STORAGE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // This is true after an earlier denial. The explanation dialog is shown first, and the
            // permission is requested only from its positive button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129589_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE} , storagePermissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // The user declined the explanation, so no request is made and the
                                // wallpaper is not set.
                                break;
                        }
                    }
                };

                String dialogMessage = getString(R.string.file_save_permission_request);

                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(dialogMessage)
                        .setPositiveButton(android.R.string.ok, dialogOnClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogOnClickListener)
                        .create();

                alertDialog.show();
            } else {
                // The result arrives in onRequestPermissionsResult, which calls applyPhoto for the
                // page current at that time.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE} , PERMISSION_REQUEST_CODE_SET_AS_WALLPAPER);
            }
        } else { applyPhoto(viewPager.getCurrentItem()); }
    }

    /**
     * updates the fragment that's currently at the specified index with the correct caption visibility,
     * and invalidates it if needed.
     * @param index the index of the fragment that should be refreshed.
     * @param captionsVisible a boolean value that indicates whether captions are visible.
     * @param invalidate a boolean value that indicates whether the view that currently shows the images
     *                   should be invalidated.
     */
    private void refreshFragment(int index, boolean captionsVisible, boolean invalidate) {
        // Indexes outside the page range are ignored. This covers the position + 1 refresh while
        // scrolling on the last page.
        if ((index >= 0) && (index < pagerAdapter.getCount())) {
            // This goes through instantiateItem so the fragment the pager already holds for the
            // index is reused. If none is held, one is created and recorded in fragmentRefs.
            final PhotoViewerFragment pagerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (pagerFragment != null) { pagerFragment.setCaptionVisibility(captionsVisible, invalidate); }
        }
    }

    /**
     * copies the asset file to the specified target file. this is done
     * using a buffered output stream and a byte array.
     * buffer size is fixed to 8 KB.
     * @param sourceFile the {@link android.content.res.AssetFileDescriptor} instance that specifies
     *                   the source asset file.
     * @param targetFile the target file.
     * @throws IOException if copying the file fails.
     */
    private static void copyStream(AssetFileDescriptor sourceFile, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            // Only the first length bytes of each read are valid, so the write uses length rather
            // than the buffer size. read returns -1 at end of stream.
            for (int length = inputStream.read(buffer); length != -1; length = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging so the catch in copyImageToPictures sees the
            // failure and skips the scan broadcast.
            throw e;
        } finally {
            try {
                if (inputStream != null) { inputStream.close(); }
                // Closing the BufferedOutputStream flushes the last partial buffer to the target
                // file.
                if (outputStream != null) { outputStream.close(); }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * creates a share intent for the photo at the given index.
     * @param index the photo index.
     * @return the Intent that should be started to share the current photo with other apps.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;

        // Returns null when sharing is off or the index has no photo.
        if (canShare) {
            // if sharing is supported, create the share intent
            Intent sendIntent = null;

            if (canShare) {
                // the photo is shared through the app's asset content provider
                sendIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type is always image/jpeg, whatever the asset's extension.
                sendIntent.setType("image/jpeg");

                String shareFilePath = getPhotoPath(index);
                if (shareFilePath != "") {
                    // The asset path follows the provider authority, e.g.
                    // ".../FileAssetProvider/Gallery129589/.../photo.jpg", so the provider can
                    // locate the asset from the Uri path.
                    String providerUriString = "content://com.welvavik.moon.wallpaper.provider.FileAssetProvider/" + shareFilePath;
                    Uri providerUri = Uri.parse(providerUriString);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, providerUri);
                } else {
                    sendIntent = null;
                }
            }

            if (sendIntent != null) { shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using)); }
        }

        return shareIntent;
    }

    /**
     * determines the photo path for the specified photo index.
     * @param index the photo index (0-based).
     * @return the path of the photo within the assets folder, or an empty string if the index is invalid.
     */
    private String getPhotoPath(int index) {
        // build the wallpaper file name
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery129589_photo_files);
        String photoPath = "";
        // The result is "" for an index outside the array or an empty entry. Every caller tests
        // for "" before using the path.
        if ((index >= 0) && (index < photoFiles.length) && (photoFiles[index] != "")) { photoPath = "Gallery129589/gallery_749434_693820_129589/" + photoFiles[index]; }
        return photoPath;
    }

    /**
     * applies the photo at the given index as wallpaper.
     * this is done either directly with the wallpaper manager, or by copying the photo to the Pictures folder
     * and letting the user choose an app to set it with.
     * @param selectedPictureIndex the wallpaper to set.
     */
    private void applyPhoto(int selectedPictureIndex) {
        if (canSetWallpaper) {
            // prior to API level 9, set the wallpaper directly unless the chooser is forced
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !FallbackHelper.forceSetAsIntent()) {
                String selectedPicturePath = getPhotoPath(selectedPictureIndex);

                if (selectedPicturePath != "") {
                    InputStream wallpaperInputStream = null;
                    try {
                        // The flag is set before setStream so the ACTION_WALLPAPER_CHANGED
                        // broadcast that the call triggers finds it and shows the success toast.
                        // On failure it is reset, so a later change made outside this activity
                        // shows no toast.
                        wallpaperSetPending = true;
                        wallpaperInputStream = getResources().getAssets().open(selectedPicturePath);
                        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try { wallpaperManager.setStream(wallpaperInputStream); } finally { wallpaperInputStream.close(); }

                        AnalyticsHelper.trackEventWithLabel("Photo", "Set as wallpaper", selectedPicturePath);
                        AnalyticsHelper.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    String wallpaperFilePath = getPhotoPath(selectedPictureIndex);
                    if (wallpaperFilePath != "") {
                        // canSetWallpaper is always true inside this branch, so the copy is always
                        // named "wallpaper".
                        Uri localCopyUri = copyImageToPictures(selectedPictureIndex, canSetWallpaper);
                        final File mediaFile = new File(localCopyUri.getPath());
                        final String mediaFilePath = mediaFile.getAbsolutePath();

                        Uri wallpaperUri = null;
                        // This finds the MediaStore row for the copy by its absolute path. The
                        // scan broadcast sent after copying may not have been handled yet, in
                        // which case no row exists.
                        final Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { mediaFilePath }, null);

                        if ((cursor != null) && cursor.moveToFirst()) {
                            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (mediaFile.exists()) {
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, mediaFilePath);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) { cursor.close(); }

                        if (wallpaperUri != null) {
                            // Create the intent. Setting the MIME type to "image/*" limits the chooser to apps that
                            // can handle images
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            // grant read and write access to the image URI
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            // Create the chooser to start the activity
                            final Intent choose = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            AnalyticsHelper.trackEventWithLabel("Photo", "Set picture as", wallpaperFilePath);
                            AnalyticsHelper.trackEvent("Photo", "Set picture as");

                            // When no app accepts ATTACH_DATA, FallbackHelper runs if it has a
                            // fallback. Otherwise the asset is set directly through
                            // WallpaperManager, as on old API levels.
                            try { startActivity(choose); } catch (final ActivityNotFoundException ex) {
                                if (FallbackHelper.hasFallback()) {
                                    FallbackHelper.runFallback(this);
                                } else {
                                    try {
                                        if (wallpaperFilePath != "") {
                                            InputStream wallpaperInputStream = null;
                                            try {
                                                // Same pending-flag handling as the direct path: set
                                                // before setStream, reset on IOException.
                                                wallpaperSetPending = true;
                                                wallpaperInputStream = getResources().getAssets().open(wallpaperFilePath);
                                                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try { wallpaperManager.setStream(wallpaperInputStream); } finally { wallpaperInputStream.close(); }

                                                AnalyticsHelper.trackEventWithLabel("Photo", "Set as wallpaper", wallpaperFilePath);
                                                AnalyticsHelper.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException e) {
                                                wallpaperSetPending = false;
                                                Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }
                                    } catch (NullPointerException ex2) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /** Helper methods --------------------------------------------------------------------------- */

    /** Methods of the ViewPager.OnPageChangeListener interface ---------------------------------- */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // scrolling is in progress, update the two fragments that are currently visible, including caption visibility
        refreshFragment(position, captionsVisible, false);
        // position + 1 is the neighbouring page that is partly visible during the scroll. On the last
        // page it is out of range, and refreshFragment drops it.
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // scroll is finished, update the newly selected fragment to display the correct caption text
        viewPager.activeView = null;
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) { /* ignore this event */ }
    /** Methods of the ViewPager.OnPageChangeListener interface ---------------------------------- */

    /**
     * determines whether the captions will be visible.
     */
    private boolean captionsVisible = captionsEnabledByDefault;

    /**
     * holds the {@link ImageLoader} that is passed to the photo fragments.
     */
    private ImageLoader photoLoader = null;

    /**
     * defines the permission request mode that is currently active.
     */
    private int storagePermissionRequestCode;

    /** Activity state --------------------------------------------------------------------------- */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129589_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call onCreate() on the parent class
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery129589_activity_title);

        if (savedInstanceState != null) {
            // A missing key counts as visible. onSaveInstanceState writes it under the same key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else { captionsVisible = captionsEnabledByDefault; }

        photoLoader = ImageLoader.create(this);

        // register for wallpaper changes
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered only in onDestroy. The two calls must stay paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        Gallery129589_Content.this.registerReceiver(wallpaperChangedReceiver, intentFilter);

        // set up the pager adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the view pager
        viewPager = findViewById(R.id.pager);

        // set page margins
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // 16 dp converted to pixels. At density 2.0 this is 32 px.
        viewPager.setPageMargin(pageMargin);

        // set adapter and listener
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(Gallery129589_Content.this);

        // set current item
        if (shouldApplyIndexExtra) {
            int indexToSelect = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) { indexToSelect = extras.getInt("index_position", -1); }
            // The item is selected after setAdapter so the pages exist. -1 means there was no
            // extra, and false jumps without animation.
            if (indexToSelect != -1) { viewPager.setCurrentItem(indexToSelect, false); }
        }

        // set up the ads control in the content layout
        AdBanner.show(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onResume() {
        // call onResume() on the parent class
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // onCreate has already restored this value from the same bundle, with the same
            // default.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onPause() {
        // call onPause() on the parent class
        super.onPause();
    }

    @Override
    protected void onStart() {
        // call onStart() on the parent class
        super.onStart();
    }

    @Override
    protected void onStop() {
        // call onStop() on the parent class
        super.onStop();
    }

    @Override
    public void onDestroy() { // Unregister for wallpaper changes
        super.onDestroy();
        // This undoes the registration made in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // if captions aren't enabled, remove the captions menu item
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            // if setting the wallpaper isn't supported by this app (not the device), remove the respective menu item
            if (!(canSetWallpaper)) {
                // get rid of the wallpaper menu item
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // add "Share" action manually to enable control over menu item layout options
        // if sharing is supported
        if (canShare) {
            final MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean menuHandled = true;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                break;
            case R.id.share: // create the share intent
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(shareIntent);
                break;
            case R.id.captions:
                captionsVisible = !captionsVisible;

                // update the currently displayed view and invalidate it
                final int currentIndex = viewPager.getCurrentItem();
                // Only the page on screen is invalidated, so the change shows at once. Off-screen
                // pages are only updated.
                refreshFragment(currentIndex, captionsVisible, true);

                // update the other fragments, but don't invalidate
                for (int childIndex = 0; childIndex < pagerAdapter.getCount(); childIndex++) {
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(childIndex);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if ((childIndex != currentIndex) && (fragment != null)) { fragment.setCaptionVisibility(captionsVisible, false); }
                }

                break;
            default:
                menuHandled = super.onOptionsItemSelected(item);
                break;
        }

        return menuHandled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Every item has id 0. The group id (1 for wallpaper, 3 for share) is what
        // onContextItemSelected switches on.
        final int baseId = 0;
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) { menu.add(1, baseId, 0, R.string.photo_context_menu_wallpaper); }
        if (canShare) { menu.add(3, baseId, 0, R.string.photo_context_menu_share); }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int selectedPos = viewPager.getCurrentItem();

        boolean menuHandled = true;
        if (selectedPos != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) { setWallpaperWithPermission(); }
                    break;
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        Intent shareIntent = createShareIntent(selectedPos);
                        if (shareIntent != null) { startActivity(shareIntent); }
                    }
                    break;
                default:
                    // Unknown groups go to super and return its result at once.
                    return super.onContextItemSelected(item);
            }
        } else { menuHandled = super.onContextItemSelected(item); }

        return menuHandled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /** Activity state --------------------------------------------------------------------------- */

    /** Activity configuration ------------------------------------------------------------------- */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();

        // Unpinned detail styles are swapped for their pinned counterparts. Any other style is
        // returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isParentReachable() { return navHelper.isParentReachable(this, "material"); }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_SET_AS_WALLPAPER: {
                // if request is cancelled, the result arrays are empty
                if (grantResult.length > 0 && (grantResult[0] == PackageManager.PERMISSION_GRANTED)) {
                    applyPhoto(viewPager.getCurrentItem());
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        }
    }
    /** Activity configuration ------------------------------------------------------------------- */
}
