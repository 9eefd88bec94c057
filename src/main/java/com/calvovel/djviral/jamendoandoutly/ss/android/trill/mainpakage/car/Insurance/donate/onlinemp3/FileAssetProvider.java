/*
 * Serves files bundled in the app's assets through a content provider, where the URI path without
 * its leading slash names the asset. query returns a one-row cursor with the display name and MIME
 * type, plus the byte length when the asset can be opened as a descriptor. openAssetFile and
 * openTypedAssetFile return that descriptor itself. The AssetManager is fetched once in onCreate
 * and shared by every read. Each URI is reported as image/jpeg, and insert, update and delete
 * change nothing.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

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

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assets;

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Drops the leading slash, so a path of "/img/a.jpg" becomes the asset name "img/a.jpg".
        final String fileName = uri.getPath().substring(1);

        // Stays 0 when openFd throws, since both catches below are empty, and 0 then means "size
        // unknown" for the column choice.
        long fileSize = 0;
        if (fileName != null) {
            try {
                final AssetFileDescriptor descriptor = assets.openFd(fileName);
                if (descriptor != null) {
                    fileSize = descriptor.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once and a close failure is ignored.
                        descriptor.close();
                    } catch (IOException stripped) {
                    }
                }
            } catch (IOException ex) {
            }
        }

        String[] columns;
        // When the size is unknown, the SIZE column is left out entirely rather than reported as
        // 0.
        if (fileSize == 0) {
            columns = new String[] {
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        } else {
            columns = new String[] {
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        }

        final MatrixCursor cursor = new MatrixCursor(columns);
        if (fileSize == 0) {
            // DATA holds the last path segment, the same value as DISPLAY_NAME, not a filesystem
            // path.
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    fileSize,
                    "image/jpeg",
                    uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored, so every open is read-only through openFd.
        final String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(fileName);
        } catch (IOException ex) {
            // Any IOException from openFd becomes a FileNotFoundException, the only checked
            // exception this method may throw.
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        final String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // The MIME filter and options are ignored; this behaves like openAssetFile.
            return assets.openFd(fileName);
        } catch (IOException ex) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    private static String buildErrorMessage(Uri uri) {
        // Formats the URI into a string resource through the application singleton, so the static
        // helper needs no Context.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
