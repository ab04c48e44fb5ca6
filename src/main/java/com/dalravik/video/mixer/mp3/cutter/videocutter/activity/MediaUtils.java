/*
 * Static helpers for media files. They read a file's metadata into a string map through
 * MediaMetadataRetriever, build the app's folder under external storage, and class a path as video
 * or audio. The class comes from the MIME type that Android's MimeTypeMap gives for the path's
 * extension. The type checks look only at the text after the last dot and never open the file.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaUtils {

    /**
     * Extracts duration, album (stored under "Title"), video height, video width and date.
     *
     * @param context required
     * @param uri uri of given media.
     * @return map of the extracted values
     */
    public static Map<String, String> getMetadata(Context context, Uri uri) {
        Map<String, String> metadata = new HashMap<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The finally block releases the retriever even when setDataSource throws, and that
            // exception still reaches the caller. extractMetadata gives null for a key the file
            // lacks, so any map value may be null; Duration is text in milliseconds.
            retriever.setDataSource(context, uri);
            String stringDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String stringAlbum = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String stringVideoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String stringVideoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String stringCaptureDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            metadata.put("Duration", stringDuration);
            metadata.put("Title", stringAlbum);
            metadata.put("Height", stringVideoHeight);
            metadata.put("Width", stringVideoWidth);
            metadata.put("Date", stringCaptureDate);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return metadata;
    }

    public static File getAppFolder() {
        String baseFolder = Environment.getExternalStorageDirectory().toString();
        // File normalizes the doubled and trailing separators, so getAppFolderPath returns the
        // folder path with no slash at the end.
        String result = baseFolder + "//" + "AudioVideoMixerCutter" + "/";
        return new File(result);
    }

    public static String getAppFolderPath() {
        return getAppFolder().getAbsolutePath();
    }

    public static Boolean isVideoFile(Context context, String path) {
        String extension = null;
        String mimeType = null;

        // "clip.MP4" gives "MP4", lowercased to "mp4", whose type starts with "video/", so the
        // result is true. With no dot, or a dot only in a folder name such as "/a.b/clip", the
        // last part is no extension and the lookup gives null, so the result is false.
        String[] parts = path.split("\\.");
        extension = parts[parts.length - 1];
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

            if (mimeType == null) {
                return false;
            } else if (mimeType.startsWith("video/")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static Boolean isAudioFile(Context context, String path) {
        String extension = null;
        String mimeType = null;

        // Same steps as isVideoFile, but true only for types starting with "audio/", as for
        // "song.mp3"; the looked-up type is also logged.
        String[] parts = path.split("\\.");
        extension = parts[parts.length - 1];
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            Log.e("TAG====>>>>", "IsVideoFile1: " + mimeType);
            if (mimeType == null) {
                return false;
            } else if (mimeType.startsWith("audio/")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
