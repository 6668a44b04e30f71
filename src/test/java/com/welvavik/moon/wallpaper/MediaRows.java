/*
 * Answers MediaStore calls for tests by file path. register installs an instance under
 * MediaStore.AUTHORITY. query returns the id stored for a path, and insert gives a new path the
 * next id. Tests read and seed the rows map directly.
 */
package com.welvavik.moon.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The MediaStore of a device where the app has legacy storage: rows are looked up and added by
 * their file path. Robolectric's own MediaStore refuses the path column, as scoped storage does.
 */
public final class MediaRows extends ContentProvider {
    /** Row ids by file path. */
    final Map<String, Long> rows = new HashMap<>();

    /**
     * Registers the instance with Robolectric's content resolver, so the app's MediaStore calls
     * reach this map.
     */
    static MediaRows register() {
        MediaRows media = new MediaRows();
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        return media;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
        // Only the first selection argument is read, as the path. An unknown path gives an empty
        // cursor.
        if (rows.containsKey(selectionArgs[0])) {
            cursor.addRow(new Object[] { rows.get(selectionArgs[0]) });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids follow the map size: the first insert into an empty map gets 1. A seeded id such as
        // 7 still adds only one to the size.
        long id = rows.size() + 1;
        rows.put(values.getAsString(MediaStore.MediaColumns.DATA), id);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
