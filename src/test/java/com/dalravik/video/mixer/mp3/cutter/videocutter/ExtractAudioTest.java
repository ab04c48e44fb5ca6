/*
 * Covers the extract-audio path from the home tile. openExtractor() goes through the home screen
 * and hands over to the static helpers imported from CutVideoTest (openEditor, dragRange,
 * stopsAtRangeEnd, name, waitForStart, idle, message), which these tests reuse for picking a
 * range, naming and waiting. Besides the main path, it checks the refusal of a silent video, the
 * audio permission request, the gallery's folder grouping on a strict media provider, and
 * PlayAudio's handling of a missing file and of destroy.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static com.dalravik.video.mixer.mp3.cutter.videocutter.CutVideoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.ExtractAudioGallery;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.PlayAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** Extract audio: home tile, gallery, album, extractor, name dialog, ffmpeg, PlayAudio. */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {

    /**
     * Builds a fresh home screen on each call, so a test can reopen the extractor after adding
     * more media.
     */
    static Activity openExtractor() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.extrectaudio).performClick();
        return openEditor(main);
    }

    @Test
    public void extractsTheChosenRangeAndPlaysIt() throws Exception {
        File ext = TestMedia.storage();
        TestMedia.add(TestMedia.video(new File(ext, "DCIM/Extract"), "song.mp4", 8, true));
        Activity editor = openExtractor();
        // dragRange gives the chosen start and end in seconds; the output duration below is
        // checked against their difference.
        int[] range = dragRange(editor);
        int start = range[0], end = range[1];
        stopsAtRangeEnd(editor, end);

        name(editor, "my song");
        // Audio extracted from this path goes to the Music subfolder as .aac, unlike the album
        // path's .mp4.
        File out = new File(ext, "AudioVideoMixerCutter/Music/my song.aac");
        // The phone's player learns the file once ffmpeg has written it.
        TestMedia.awaitFfmpeg(out);
        TestMedia.register(out);
        Intent play = waitForStart(editor);
        assertEquals(PlayAudio.class.getName(), play.getComponent().getClassName());
        assertEquals("audio", TestMedia.streams(out));
        assertEquals("aac", TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", out.getPath()));
        // Allows a full second either side of the range length; a 2 s to 6 s range, for example,
        // passes anywhere from 3000 to 5000 ms.
        assertEquals((end - start) * 1000, TestMedia.durationMs(out), 1000);

        Activity player = Robolectric.buildActivity(PlayAudio.class, play).setup().get();
        // The two idles let the player start and post a progress update before the seek bar is
        // read.
        idle();
        idle();
        assertTrue(((SeekBar) player.findViewById(R.id.sBar)).getProgress() > 0);
    }

    @Test
    public void refusesSilentVideoAndAsksForAudioPermissions() throws Exception {
        File ext = TestMedia.storage();
        // Only the audio permissions are denied; the mute video must be refused before any
        // permission is asked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        TestMedia.add(TestMedia.video(new File(ext, "DCIM/Mute"), "mute.mp4", 3, false));
        Activity editor = openExtractor();
        editor.findViewById(R.id.img_ok).performClick();
        assertEquals(editor.getString(R.string.DoesnotAudio), message());

        TestMedia.add(TestMedia.video(new File(ext, "DCIM/Voice"), "voice.mp4", 3, true));
        editor = openExtractor();
        editor.findViewById(R.id.img_ok).performClick();
        // With audio present, the same tap asks for both audio permissions under request code 1,
        // in the order MODIFY_AUDIO_SETTINGS then RECORD_AUDIO.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void galleryListsEachFolderOnceAndClosesItsCounts() throws Exception {
        File dir = new File(TestMedia.storage(), "DCIM/Count");
        // Replaces the media provider with AddAudioToVideoTest.StrictProvider for this test only.
        Robolectric.setupContentProvider(AddAudioToVideoTest.StrictProvider.class, MediaStore.AUTHORITY);
        TestMedia.add(TestMedia.video(dir, "count.mp4", 2, true));
        TestMedia.add(TestMedia.video(dir, "count2.mp4", 2, true));
        Activity gallery = Robolectric.buildActivity(ExtractAudioGallery.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.listViewAlbum);
        TestMedia.waitFor(() -> grid.getAdapter() != null, 10000);
        // Reads the gallery's private cursor field to require that it is closed once the list is
        // built.
        assertTrue(((Cursor) ReflectionHelpers.getField(gallery, "cursor")).isClosed());
        assertEquals(1, grid.getAdapter().getItemCount()); // the folder once, on a provider refusing GROUP BY
    }

    @Test
    public void playerClosesOnAFileItCannotOpenAndReleasesOnDestroy() throws Exception {
        File ext = TestMedia.storage();
        Intent bad = new Intent().putExtra("song_URI", new File(ext, "missing.aac").getPath());
        // A path with no file behind it must make PlayAudio finish during setup.
        assertTrue(Robolectric.buildActivity(PlayAudio.class, bad).setup().get().isFinishing());

        File song = TestMedia.audio(ext, "played.aac", 2, 500);
        TestMedia.register(song);
        ActivityController<PlayAudio> c = Robolectric.buildActivity(PlayAudio.class, new Intent().putExtra("song_URI", song.getPath())).setup();
        // The private mediaPlayer field is fetched before destroy so its shadow state can be
        // checked afterwards; END means it was released.
        MediaPlayer mp = ReflectionHelpers.getField(c.get(), "mediaPlayer");
        c.pause().stop().destroy(); // as on rotation, without Back
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }
}
