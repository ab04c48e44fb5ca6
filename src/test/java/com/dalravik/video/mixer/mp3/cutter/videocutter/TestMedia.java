/*
 * Makes real media files with the host's ffmpeg, measures them with ffprobe, and shows them to app
 * code under Robolectric. register() feeds the measured duration and stream kinds to the shadow
 * MediaPlayer and MediaMetadataRetriever. add() also inserts a row into an in-memory SQLite
 * provider that answers for the media store authority. storage() must run first in each test, and
 * awaitFfmpeg and waitFor let a test wait for the app's child processes and threads.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: real media made by ffmpeg, a SQLite media provider, and the player shadows fed by ffprobe. */
public final class TestMedia {
    private TestMedia() {
    }

    /**
     * Null until the first storage() call, then kept for the rest of the JVM run; nothing here
     * deletes it, so files from earlier tests stay in it.
     */
    private static File storage;

    /**
     * The phone's external storage: one folder for the whole run (the app keeps paths under it in
     * static fields), with the media provider installed and storage permissions granted. Call it
     * first in every test.
     */
    public static File storage() throws Exception {
        if (storage == null) {
            storage = java.nio.file.Files.createTempDirectory("external").toFile();
        }
        // Set on every call, not only the first, since Robolectric resets this shadow between
        // tests.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Each test runs with a new application, so the provider is installed again, and its
        // tables start empty.
        installProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS);
        return storage;
    }

    /** Runs a command and returns its standard output; fails on a non-zero exit. */
    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(false).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Read to the end before waitFor, so the process does not stall on a full
            // standard-output pipe; standard error is not part of the result.
            for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
        }
        if (p.waitFor() != 0) throw new AssertionError("failed: " + Arrays.toString(cmd));
        // trim drops the last newline, so a one-value answer such as 5.000000 parses as it is.
        return out.toString().trim();
    }

    /**
     * A camera-like video of the given seconds from testsrc: H.264 baseline (no B-frames), a key frame
     * each second, with a sine AAC track unless silent. (A cut with stream copy starts at a key frame.)
     */
    public static File video(File dir, String name, int seconds, boolean withAudio) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        List<String> c = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=10:duration=" + seconds));
        // Example: video(dir, "a.mp4", 5, true) takes 5 s of 160x120 test pattern at 10 fps plus a
        // 440 Hz tone. With -g 10 at 10 fps, one frame a second is a key frame, and -shortest ends
        // the file with the shorter input.
        if (withAudio) c.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        c.addAll(Arrays.asList("-c:v", "libx264", "-profile:v", "baseline", "-g", "10", "-pix_fmt", "yuv420p",
                "-shortest", f.getPath()));
        run(c.toArray(new String[0]));
        return f;
    }

    /** An audio file (type by the name's ending) of a sine tone. */
    public static File audio(File dir, String name, int seconds, int frequency) throws Exception {
        File f = new File(dir, name);
        // ffmpeg picks the container and codec from the name's ending, e.g. .mp3 or .wav, and -y
        // overwrites an existing file.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=" + frequency + ":duration=" + seconds, f.getPath());
        return f;
    }

    public static long durationMs(File f) throws Exception {
        // ffprobe prints seconds, e.g. 5.015000, which rounds to 5015 ms; a file without a
        // duration prints N/A, and parseDouble then throws.
        return Math.round(1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", f.getPath())));
    }

    /** The codec types of the file's streams, e.g. "video,audio". */
    public static String streams(File f) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                f.getPath()).replace('\n', ',');
    }

    /** Lets MediaPlayer and MediaMetadataRetriever answer for the file, with values read off it. */
    public static void register(File f) throws Exception {
        long ms = durationMs(f);
        boolean hasAudio = streams(f).contains("audio");
        boolean hasVideo = streams(f).contains("video");
        Context ctx = RuntimeEnvironment.getApplication();
        String path = f.getAbsolutePath();
        Uri uri = Uri.fromFile(f);
        // The same facts go under three keys (plain path, context with file Uri, and Uri string)
        // because the shadows answer only for the exact data source the app set. Whichever form
        // the app uses, it finds them.
        for (DataSource ds : new DataSource[]{DataSource.toDataSource(path), DataSource.toDataSource(ctx, uri),
                DataSource.toDataSource(uri.toString())}) {
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            if (hasAudio) ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            if (hasVideo) {
                ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                // Fixed at the 160x120 that video() makes, whatever the file's real size.
                ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
                ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
            }
        }
    }

    /** Installs the media provider (authority "media") backed by SQLite. */
    private static void installProvider() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Registers the file and adds its row to the media provider (video or audio by its streams). */
    public static long add(File f) throws Exception {
        register(f);
        boolean video = streams(f).contains("video");
        ContentValues v = new ContentValues();
        String name = f.getName();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        // The title is the name before its last dot, e.g. clip.mp4 gives clip; a name without a
        // dot makes substring throw.
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        // Every video row is marked video/mp4 whatever its container; an audio row takes its
        // subtype from the ending, e.g. tone.mp3 gives audio/mp3.
        v.put("mime_type", video ? "video/mp4" : "audio/" + name.substring(name.lastIndexOf('.') + 1));
        v.put("_size", f.length());
        v.put("duration", durationMs(f));
        v.put("bucket_id", f.getParent().hashCode());
        v.put("bucket_display_name", f.getParentFile().getName());
        // datetaken is in milliseconds, while date_added and date_modified are in seconds, as the
        // media store columns are.
        v.put("datetaken", f.lastModified());
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("album", "Album");
        v.put("artist", "Artist");
        v.put("is_music", 1);
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The provider appends the new row id to the table Uri, so the last segment is the _id,
        // e.g. 1 for the first video row of a test.
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(table, v).getLastPathSegment());
    }

    /** Waits, without running the main looper, until the app's ffmpeg has written the file and exited. */
    public static void awaitFfmpeg(File out) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The file alone is not enough, since ffmpeg creates it when it starts writing, so the
        // wait also lasts while any child process of this JVM is alive. Callbacks the app's runner
        // posts stay queued until the looper is idled.
        while (!out.exists() || ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("ffmpeg did not finish");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each pass checks the condition, runs all due work on the paused main looper, then sleeps
        // 20 ms so other threads can post more; a timeout of 5000 ms allows about 250 passes.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The phone's media provider: one SQLite table a kind (video, audio, video thumbnails), answering real SQL. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In memory and made by onCreate, so each install starts empty and nothing outlives the
         * provider.
         */
        private SQLiteDatabase db;
        /**
         * Shared by the video and audio tables so that add()'s values fit either one; a value for
         * a column not listed here makes the insert fail.
         */
        private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, _size INTEGER, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, album TEXT, artist TEXT,"
                + " album_id INTEGER, artist_id INTEGER, is_music INTEGER, year INTEGER, track INTEGER)";

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video " + COLUMNS);
            db.execSQL("CREATE TABLE audio " + COLUMNS);
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER, kind INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPath().contains("/thumbnails") ? "thumbnails" : uri.getPath().contains("/video/") ? "video" : "audio";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(table(uri));
            // Only the table comes from the Uri; an id at its end is not used as a filter, so rows
            // are chosen by the selection alone.
            return qb.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }
    }
}
