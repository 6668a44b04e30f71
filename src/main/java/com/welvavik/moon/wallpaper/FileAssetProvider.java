/*
 * Serves bundled app assets to other apps through a content provider, looking up each URI path,
 * minus its first character, in the AssetManager captured in onCreate. The two open methods return
 * an asset descriptor or throw FileNotFoundException with a localized message. Query opens the
 * same asset only to read its length.
 */
package com.welvavik.moon.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This ContentProvider serves asset files. The URI path without its leading slash names the asset,
 * e.g. "content://PACKAGE/file.jpg" opens the asset "file.jpg".
 * A query returns the name, the length/size of the file if known, and the type. The type is always image/jpeg.
 */
public class FileAssetProvider extends ContentProvider {
	/**
	 * Set once in onCreate and read by every open and query call.
	 */
	private AssetManager assetManager;

	/**
	 * One message covers both a missing path and an asset that cannot be opened, so callers cannot
	 * tell those cases apart.
	 */
	private static String getErrorMessage(final Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// Nothing is stored, so no rows are ever reported as deleted or updated.
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		// Returned for every URI, whether or not the asset exists or is a JPEG.
		return "image/jpeg";
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
		// Drops the leading slash, so the path "/file.jpg" names the asset "file.jpg"; no path names none.
		final String relativeFileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
		if (relativeFileName == null) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
		try {
			// openFd works only for assets stored uncompressed in the package; otherwise it throws
			// IOException, which is turned into FileNotFoundException here.
			return assetManager.openFd(relativeFileName);
		}
		catch (final IOException e) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts)
			throws FileNotFoundException {
		// Same path mapping and errors as openAssetFile; the type filter and options are not
		// consulted.
		final String relativeFileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
		if (relativeFileName == null) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
		try {
			return assetManager.openFd(relativeFileName);
		}
		catch (final IOException e) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(final Uri resourceUri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		final String relativeFileName = TextUtils.isEmpty(resourceUri.getPath()) ? null : resourceUri.getPath().substring(1);
		// Zero means unknown: a missing path, a failed open and a truly empty asset all lead to
		// the size column being left out.
		long length = 0;
		if (relativeFileName != null) {
			try {
				final AssetFileDescriptor descriptor = assetManager.openFd(relativeFileName);
				if (descriptor != null) {
					length = descriptor.getLength();
					descriptor.close();
				}
			}
			catch (final IOException e) {
				// If length can not be determined, we don't include length in the cursor.
			}
		}
		final String[] columns;
		// An asset of 52000 bytes gives four columns (name, size, type, data); an unreadable one
		// gives three.
		if (length == 0) {
			columns = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA, };
		}
		else {
			columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
					MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA, };
		}
		final MatrixCursor cursor = new MatrixCursor(columns);
		if (length == 0) {
			cursor.addRow(new Object[] { resourceUri.getLastPathSegment(), "image/jpeg", resourceUri.getLastPathSegment() });
		}
		else {
			cursor.addRow(new Object[] { resourceUri.getLastPathSegment(), length, "image/jpeg", resourceUri.getLastPathSegment() });
		}
		return cursor;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}
}
