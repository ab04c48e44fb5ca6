/*
 * For a file: Uri, returns its path directly. For any other scheme, including none, asks the
 * content resolver for the DATA column of the first matching row, and returns null when the
 * resolver gives no cursor.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a file: or content: Uri into a file path.
 */
public class UriHelper {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. The finally block closes the cursor whether the read
            // returns or throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
