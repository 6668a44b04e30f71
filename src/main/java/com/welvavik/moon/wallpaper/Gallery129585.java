/*
 * Shows a grid of photo thumbnails read from the app's bundled assets and lets the user open a
 * photo, share it, or set it as wallpaper. onCreate sizes square thumbnails from the display,
 * wires a RecyclerView to IndexAdapter, and registers a receiver for wallpaper-change broadcasts,
 * which onDestroy unregisters. A long press builds a context menu whose group id picks the action
 * and whose item id carries the adapter position. onContextItemSelected turns that into a share
 * chooser or, once the external-storage write permission is granted, a call to setAsWallpaper. The
 * wallpaperSet flag links a wallpaper set from here to the success toast that the receiver shows.
 */
package com.welvavik.moon.wallpaper;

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

/**
 * Index screen of the gallery; the short overrides below give fixed answers to the superclass's
 * configuration hooks.
 */
public class Gallery129585 extends AndromoActivity {
    /** Helper used to check whether the parent activity is reachable. */
    private static AndromoActivity.NavigationHelper parentHelper =
        new AndromoActivity.NavigationHelper();

    @Override
    protected void setContentView() {
        // The photo_index_main layout must hold the recycler and contentAdLayout views that
        // onCreate looks up by id.
        setContentView(R.layout.photo_index_main);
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
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /** Returns false because this Activity is an index activity. */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    /** Checks parent reachability through the helper. */
    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed to the shared helper as it stands.
        return parentHelper.isParentReachable(this, "material");
    }
    
    /**
     * Chosen in onCreate from layoutType and handed to the RecyclerView there.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    
    /**
     * Request code stored before a permission prompt; the rationale dialog's listener reads it
     * later, so its request uses the same code (2) that onRequestPermissionsResult handles.
     */
    int pendingPermissionRequest;

    /**
     * The theme's accent color, resolved when the activity is created.
     */
    int accentColor = -1;
    
    private int selectedIndex = -1;
    
    /**
     * Controls visibility of the "Set as wallpaper" context menu item.
     */
    private boolean wallpaperEnabled = !WallpaperPolicy.isWallpaperDisabled();

    /**
     * Controls visibility of the "Share" context menu item.
     */
    private boolean shareEnabled = true;

    /**
     * Adapter position of the photo waiting for the write permission, since the permission result
     * arrives later in onRequestPermissionsResult and must know which photo to use.
     */
    private int pendingItemId;

    /** Set to true while a wallpaper set from here is awaiting confirmation. */
    private boolean wallpaperSet = false;
    
    /**
     * A single instance is kept so the object registered in onCreate is the same one onDestroy
     * unregisters.
     */
    private final BroadcastReceiver wallpaperChangeReceiver =
        new WallpaperChangeReceiver();

    /**
     * Receives ACTION_WALLPAPER_CHANGED for any wallpaper change, but only acts while wallpaperSet
     * is true, that is, after this activity set the wallpaper itself.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Show a wallpaper-set-successfully toast.
            if (wallpaperSet) {
                // The toast uses the receiver's context argument rather than the activity.
                Toast.makeText(context,
                    R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                    .show();
                // Clearing the flag limits the toast to one per wallpaper set; later changes made
                // elsewhere show nothing.
                wallpaperSet = false;
            }
        }
    }
    
    private Uri prepareWallpaperUri(
        int itemId,
        boolean forWallpaper) {
        // Retrieve photo URI.
        String photoFilePath = getPhotoPath(itemId);

        // getPhotoPath returns the empty literal for an item whose file-name entry is empty.
        if (photoFilePath != "") {
            Uri photoUri = Uri.parse(photoFilePath);

            // If URI has been obtained.
            if (photoUri != null) {
                // Prepare to copy to external storage for wallpaper picker.
                File targetFile = null;
                // The last segment of the relative asset path is the bare file name, for example
                // "moon.jpg".
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its leading dot, so "moon.jpg" gives ".jpg".
                String filenameJustExt =
                    fileName.substring(fileName.lastIndexOf("."));
                String filenameNoExt = fileName;

                // Set the target file extension and name to something
                //valid.
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        filenameJustExt =
                            fileName.substring(fileName.lastIndexOf("."));
                        filenameNoExt = "wallpaper";
                    } else {
                        filenameNoExt = "wallpaper";
                        filenameJustExt = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    filenameNoExt = "image";
                    filenameJustExt = ".jpg";
                }

                File targetDirectory = null;

                // getExternalStoragePublicDirectory only exists from FROYO on; older builds
                // assemble the same Pictures subfolder path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDirectory = new File(Environment
                        .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                        File.separator +
                        "Blood Moon Wallpaper");
                } else {
                    targetDirectory = new File(
                        Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" + File.separator +
                        "Blood Moon Wallpaper");
                }
                
                // mkdirs also creates missing parent folders, so the first copy works on a fresh
                // device.
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }

                // There should be a valid external storage directory to work
                //with.
                String targetUriString = targetDirectory.getAbsolutePath();

                if (targetUriString != null) {
                    // Build a unique URI in the target directory.
                    targetUriString =
                        buildUniqueFileUri(
                            targetUriString,
                            filenameNoExt,
                            filenameJustExt);
                }

                Uri targetUri = null;

                if (targetUriString != null) {
                    // Parsing the URI back and taking its path yields the absolute file location
                    // to write.
                    targetUri = Uri.parse(targetUriString);

                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }

                // If a target file has been built.
                if (targetFile != null) {
                    // Copy file from assets to external storage.
                    try {
                        // openFd opens the asset by its relative path inside the APK's assets;
                        // copyAsset closes both streams itself.
                        copyAsset(
                            getResources().getAssets()
                                .openFd(photoFilePath),
                            targetFile);

                        // Tell media scanner that media file was added.
                        sendBroadcast(
                            new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
                                targetUri));

                        // The scanner broadcast asks MediaStore to index the copy; setAsWallpaper
                        // still queries for the row and inserts one itself if none is found yet.
                        return targetUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is never offered as the wallpaper.
                        targetFile.delete();
                    }
                }

                return targetUri;
            }
        }

        return null;
    }
    
    /**
     * Maps an adapter position to a relative asset path by indexing the photo_files array, so
     * itemId must lie within that array. An entry "moon.jpg" gives
     * "Gallery129585/gallery_749434_693820_129585/moon.jpg"; an empty entry gives the empty
     * string, which callers treat as no photo.
     */
    private String getPhotoPath(int itemId) {
        String[] photoFileNames = getResources().getStringArray(
            R.array.Gallery129585_photo_files);
        String photoFileName = photoFileNames[itemId];

        return photoFileName != ""
            ? "Gallery129585/gallery_749434_693820_129585/" + photoFileName
            : "";
    }
    
    private static String buildUniqueFileUri(String directory,
        String filename, String extension) {
        String fullFilename = filename + extension;
        File file = new File(directory, fullFilename);
        int counter = 0;

        // Generate unique file name.
        while (file.exists()) {
            // Pre-increment means the first retry uses 1, never 0.
            fullFilename = filename + ++counter + extension;
            file = new File(directory, fullFilename);
        }

        return "file://" + directory +
            File.separator + fullFilename;
    }
    
    /**
     * Streams the asset into the target file through an 8 KB buffer. Any IOException is printed
     * and rethrown so the caller can delete the partial file; the finally block closes input
     * before output, and closing the buffered output flushes its remaining bytes, so a failure
     * there is rethrown as well.
     */
    private static void copyAsset(
        AssetFileDescriptor source, File target) throws IOException {
        BufferedOutputStream output = null;
        BufferedInputStream input = null;

        try {
            byte[] buffer = new byte[8192];
            int length;

            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(target));

            // read returns -1 only at end of stream; a shorter read writes just the bytes it
            // filled.
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Sets the photo at itemId as wallpaper by one of two routes. Before GINGERBREAD, unless
     * FallbackHelper.forceSetAsIntent() says otherwise, the asset is streamed straight into
     * WallpaperManager. Otherwise the asset is copied to external storage, a MediaStore content
     * URI is found or created for the copy, and an ACTION_ATTACH_DATA chooser lets another app
     * apply it. Nothing happens while wallpaperEnabled is false.
     */
    private void setAsWallpaper(int itemId) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceSetAsIntent()) {
                // Set as wallpaper.
                if (wallpaperEnabled) {
                    // Retrieve photo URI.
                    String photoFilePath = getPhotoPath(itemId);
    
                    if (photoFilePath != "") {
                        try {
                            // The flag is raised before setStream so that the
                            // ACTION_WALLPAPER_CHANGED broadcast caused by this call finds it set
                            // and shows the success toast.
                            wallpaperSet = true;
    
                            // Set as wallpaper.
                            InputStream photoInputStream = getResources()
                                .getAssets().open(photoFilePath);
                    
                            try {
                                WallpaperManager.getInstance(this).setStream(
                                    photoInputStream);
                            } finally {
                                // Closing in finally releases the asset stream even when setStream
                                // throws.
                                photoInputStream.close();
                            }
    
                            // Tracked user activity.
                            AnalyticsHelper.trackEventWithLabel(
                                "Photo", "Set as wallpaper",
                                photoFilePath);
                            // Two analytics events are sent, one labelled with the asset path and
                            // one without.
                            AnalyticsHelper.trackEvent("Photo", "Set as wallpaper");
                        } catch (IOException e) {
                            // Lowering the flag on failure keeps a later, unrelated wallpaper
                            // change from showing the success toast.
                            wallpaperSet = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // Returning here keeps the older route from falling through into the chooser route
                // below.
                return;
            }

            if (wallpaperEnabled) {
                // Retrieve photo URI.
                String photoFilePath = getPhotoPath(itemId);

                if (photoFilePath != "") {
                    // Prepare wallpaper URI on external storage.
                    Uri photoUri =
                        prepareWallpaperUri(itemId, wallpaperEnabled);
                    File targetFile = new File(photoUri.getPath());
 
                    String filePath = targetFile.getAbsolutePath();

                    ContentResolver cr = getContentResolver();
                    // Looks for an existing MediaStore row whose DATA equals this path; the path
                    // is bound as a selection argument rather than spliced into the clause.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { filePath }, null);

                    // moveToFirst is false for an empty result, so no row means the next branch
                    // runs.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id =
                            cursor.getInt(
                                cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                        // An existing row id, say 42, becomes the content URI EXTERNAL_CONTENT_URI
                        // + "/42".
                        photoUri =
                            Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (targetFile.exists()) {
                        // With no row yet but the file on disk, a row holding only the DATA path
                        // is inserted and its returned content URI used.
                        ContentValues values = new ContentValues();
    
                        values.put(MediaStore.MediaColumns.DATA, filePath);
    
                        photoUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                    } else {
                        // A null URI skips the chooser entirely.
                        photoUri = null;
                    }

                    // The cursor is closed on every branch once its id has been read.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // If a URI has been obtained.
                    if (photoUri != null) {
                        // Launch wallpaper picker.
                        Intent setAsIntent = new Intent(
                            Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(photoUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the content URI.
                        setAsIntent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(
                            setAsIntent,
                            getString(R.string.set_as_chooser_title));

                        // NEW_TASK lets the chosen activity run in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Tracked user activity.
                        AnalyticsHelper.trackEventWithLabel(
                            "Photo", "Set picture as",
                            photoFilePath);
                        AnalyticsHelper.trackEvent("Photo", "Set picture as");

                        try {
                            // If no activity can take the chooser, FallbackHelper runs its
                            // fallback when it has one; otherwise the asset is streamed directly
                            // into WallpaperManager as on the older route.
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (FallbackHelper.hasFallback()) {
                                FallbackHelper.runFallback(this);
                            } else {
                                try {
                                    // Set as wallpaper.
                                    if (photoFilePath != "") {
                                        try {
                                            // Raised before setStream for the same reason as on
                                            // the older route, and lowered again on failure.
                                            wallpaperSet = true;
                            
                                            // Set as wallpaper.
                                            InputStream photoInputStream =
                                                getResources().getAssets().open(
                                                    photoFilePath);
                    
                                            try {
                                                WallpaperManager.getInstance(
                                                    this).setStream(photoInputStream);
                                            } finally {
                                                photoInputStream.close();
                                            }
                            
                                            // Tracked user activity.
                                            AnalyticsHelper
                                                .trackEventWithLabel(
                                                    "Photo",
                                                    "Set as wallpaper",
                                                    photoFilePath);
                                            AnalyticsHelper.trackEvent("Photo",
                                                "Set as wallpaper");
                                        } catch (IOException ioe) {
                                            wallpaperSet = false;
                                            Toast.makeText(
                                                this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate, and only when the recycler view is present.
     */
    IndexAdapter adapter;

    /**
     * The menu item id is the adapter position set in onCreateContextMenu and the group id picks
     * the action: 1 sets the wallpaper, 3 shares, and 2 is consumed without doing anything. Items
     * whose id is NO_POSITION, and any other group, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the id of the selected item.
        int itemId = item.getItemId();
        boolean ret = false;

        // getAdapterPosition returns RecyclerView.NO_POSITION for a holder with no
        // current position. Such items go to the superclass instead of indexing the photo arrays.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                // Set as wallpaper.
                case 1:
                    // Set as wallpaper.
                    if (wallpaperEnabled) {
                        // Request code and position are stored before asking, because the
                        // permission answer arrives later in onRequestPermissionsResult.
                        pendingPermissionRequest = 2;
                        pendingItemId = itemId;

                        // Writing the copy into the public Pictures directory needs
                        // WRITE_EXTERNAL_STORAGE; when it is already granted the wallpaper is set
                        // at once.
                        if (ContextCompat
                            .checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user.
                                String message =
                                    getString(
                                        R.string.file_save_permission_request);

                                // OK requests the permission with the stored request code; Cancel
                                // does nothing, so the wallpaper is not set.
                                DialogInterface.OnClickListener onClickListener =
                                    new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog, int id) {
                                            switch (id) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery129585.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    };

                                // When no rationale is needed, the permission is requested
                                // directly with code 2, matching the case in
                                // onRequestPermissionsResult.
                                new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, onClickListener)
                                    .setNegativeButton(android.R.string.cancel, onClickListener)
                                    .create()
                                    .show();
                            } else {
                                // No explanation needed,
                                // we can request a permission.
                                ActivityCompat.requestPermissions(this,
                                    new String[]{
                                        Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE
                                    },
                                    2);
                            }
                        } else {
                            // Permission has already been granted.
                            setAsWallpaper(pendingItemId);
                        }
                    }

                    // The item counts as handled even when wallpaper setting is disabled.
                    ret = true;

                    break;

                case 2:
                    ret = true;

                    break;

                // Send.
                case 3:
                    // Send.
                    if (shareEnabled) {
                        Intent chooserIntent = null;

                        // Launch send intent.
                        if (shareEnabled) {
                            Intent shareIntent =
                                new Intent(Intent.ACTION_SEND);
                            // The share is typed image/jpeg whatever the asset's extension is.
                            shareIntent.setType("image/jpeg");

                            // Retrieve photo URI.
                            String photoFilePath = getPhotoPath(itemId);

                            if (photoFilePath != "") {
                                // The stream is a content URI on the app's file asset provider
                                // with the relative asset path appended, so no copy to external
                                // storage is needed and no storage permission is asked for.
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.welvavik.moon.wallpaper.provider.FileAssetProvider/" +
                                        photoFilePath));

                                chooserIntent = Intent.createChooser(
                                    shareIntent,
                                    getString(R.string.share_using));
                            }
                        }

                        // The chooser exists only when the item had a non-empty asset path.
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }

                    ret = true;

                    break;

                default:
                    ret = super.onContextItemSelected(item);

                    break;
            }
        } else {
            ret = super.onContextItemSelected(item);
        }

        return ret;
    }

    /**
     * Handles only request code 2; grantResults is checked for length because an interrupted
     * request can come back with no results, in which case nothing happens. Other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(
        int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted.
                    setAsWallpaper(pendingItemId);
                }
    
                break;
            }
            default:
                super.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);

                break;
        }
    }

    /**
     * Starting value only; onCreate replaces thumbnailSize before the adapter is attached.
     */
    private static final int THUMBNAIL_STANDARD_SIZE = 0;

    /**
     * Read by each PhotoViewHolder constructor for its square layout params, so it must be
     * computed before view holders are created; onCreate does so before setAdapter.
     */
    private int thumbnailSize = THUMBNAIL_STANDARD_SIZE;
    private int columnCount = 0;

    private static final int LAYOUT_TYPE_LIST = 0;
    private static final int LAYOUT_TYPE_GRID = 1;

    /**
     * With the grid type, onCreate builds a GridLayoutManager with columnCount columns and adds
     * the spacing decoration.
     */
    private int layoutType = LAYOUT_TYPE_GRID;

    /**
     * Supplies one thumbnail cell per entry of the photo_index_files array. Clicks and menu
     * actions pass the same position to getPhotoPath, which reads the photo_files array, so both
     * arrays must line up index for index.
     */
    public final class IndexAdapter
        extends RecyclerView.Adapter {

        private ImageLoader imageLoader = null;
        
        int photoArrayResId =
            R.array.Gallery129585_photo_index_files;
        /**
         * Read from the enclosing activity when the adapter is constructed, which is in onCreate
         * after super.onCreate.
         */
        Resources resources = getResources();

        String[] photoNames = resources.getStringArray(photoArrayResId);

        private Context context;
        private final LayoutInflater inflater;

        public IndexAdapter(Context context) {
            super();

            this.context = context;
            inflater = LayoutInflater.from(context);

            // One loader per adapter, created from the context passed in.
            imageLoader = ImageLoader.create(context);
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates PhotoViewHolder instances.
            PhotoViewHolder gridViewHolder = (PhotoViewHolder)holder;

            if (gridViewHolder != null) {
                if (gridViewHolder.thumbnail != null) {
                    String photoResourseName =
                        "Gallery129585/gallery_749434_693820_129585/" +
                        photoNames[position];

                    ThumbnailLoadTask task =
                        new ThumbnailLoadTask(
                            gridViewHolder.thumbnail, photoResourseName);
                    // The tag names the asset this view now expects; when the loader hands back a
                    // drawable at once it is set and the tag cleared, so the tag stays in place
                    // only when no drawable came back.
                    gridViewHolder.thumbnail.setTag(photoResourseName);
    
                    BitmapDrawable thumbnailDrawable =
                        imageLoader.load(photoResourseName, task);
    
                    // If the cached thumbnail is valid.
                    if (thumbnailDrawable != null) {
                        // Set the thumbnail.
                        gridViewHolder.thumbnail
                            .setImageDrawable(thumbnailDrawable);
                    gridViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating against the parent gives the entry the parent's layout params, and false
            // leaves attaching it to the RecyclerView.
            final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.index_grid_entry, viewGroup, false);

            return new PhotoViewHolder(view);
        }
        
        public final class PhotoViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            /**
             * Each cell opens the detail screen on click; the context menu listener is attached
             * only when at least one menu action is enabled, and the thumbnail is forced to a
             * square of thumbnailSize pixels.
             */
            public PhotoViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                
                thumbnail =
                    itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams thumbnailViewLp =
                        new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize);

                    thumbnail.setLayoutParams(thumbnailViewLp);
                }
            }

            @Override
            public final void onClick(View view) {
                // The adapter position is passed on as the "index_position" extra for the content
                // screen.
                int position = getAdapterPosition();

                try {
                    // The content activity is looked up by class name; if the class is missing the
                    // click does nothing.
                    Class<?> contentActivity = Class.forName(
                        "com.welvavik.moon.wallpaper.Gallery129585_Content");

                    Intent intent = new Intent(Gallery129585.this,
                        contentActivity);

                    // CLEAR_TOP reuses an existing content activity in the task instead of
                    // stacking another on top of it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.start(
                        Gallery129585.this, intent);
                } catch (ClassNotFoundException cnfe) {
                    // Do nothing.
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                ContextMenu.ContextMenuInfo item) {
                // The position becomes the menu item id, which onContextItemSelected reads back as
                // the photo index.
                int position = getAdapterPosition();
    
                menu.setHeaderTitle(R.string.photo_context_menu_title);
    
                // Set as wallpaper.
                if (wallpaperEnabled) {
                    // Group 1 marks the wallpaper action in onContextItemSelected.
                    menu.add(1, position, 0,
                        R.string.photo_context_menu_wallpaper);
                }
    
                // Share.
                if (shareEnabled) {
                    // Group 3 marks the share action in onContextItemSelected.
                    menu.add(3, position, 0,
                        R.string.photo_context_menu_share);
                }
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that the layout views looked up below exist.
        super.onCreate(savedInstanceState);

        // Register wallpaper change receiver.
        IntentFilter wallpaperIntentFilter =
            new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered once per onCreate and unregistered in onDestroy, so the receiver lives as
        // long as the activity.
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        // If the accent color is uninitialized.
        if (accentColor == -1) {
            // Set the accent color.
            accentColor = ThemeResolver.resolve(this);
        }

        // Set activity title.
        setToolbarTitle(R.string.Gallery129585_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm =
                (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // A third of the shorter screen side is the first guess: a 1080x1920 display gives
            // min(360, 640) = 360.
            thumbnailSize = Math.min(
                display.getWidth()/3,
                display.getHeight()/3);

            // Integer division counts whole thumbnails across: 1080 / 360 = 3 columns.
            columnCount =
                display.getWidth()/thumbnailSize;
            // If the thumbnails do not fit the width exactly, one more column is added: 1000 wide
            // with 333 thumbnails gives 3 < 3.003, so 4 columns.
            if (columnCount < (double)display.getWidth()/thumbnailSize) {
                columnCount += 1;
            }

            // The final size splits the width evenly over the columns: 1000 / 4 = 250, and a
            // 1920x1080 landscape display gives 360, then 6 columns of 320.
            thumbnailSize = display.getWidth()/columnCount;

            // Fixed size is declared because cell sizes depend only on the display, not on the
            // content.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case LAYOUT_TYPE_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case LAYOUT_TYPE_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new IndexAdapter(this);

            if (layoutType == LAYOUT_TYPE_GRID) {
                // Spacing decoration is added only in the grid layout.
                recyclerView.addItemDecoration(
                    new GridSpacingDecoration(this, 4.0F));
            }

            // The adapter is attached last, after thumbnailSize and the layout manager are final.
            recyclerView.setAdapter(adapter);
        }

        // Use activity content layout for ad banner area.
        LinearLayout contentLayout =
            findViewById(R.id.contentAdLayout);

        // Add ad banner.
        AdBanner.show(this, contentLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        // Unregistering balances the registration in onCreate; with no unregister the activity
        // would keep a live receiver after being destroyed.
        super.onDestroy();

        // Unregister wallpaper change receiver.
        unregisterReceiver(wallpaperChangeReceiver);
    }
}
