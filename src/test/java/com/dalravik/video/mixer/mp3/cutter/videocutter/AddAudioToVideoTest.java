/*
 * Robolectric tests that drive the add-audio-to-video flow through the real screens. openEditor
 * walks from MainActivity's select_video tile through the video folders and one folder's videos
 * into AddAudioToVideoActivity. save confirms a file name, waits for the preview the editor
 * starts, and opens it. Outputs are checked with ffprobe for streams, codecs and duration. Further
 * tests cover the name dialog, muting, denied storage permissions, an unreadable video and a media
 * provider that rejects GROUP BY.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoAlbumWiseVideos;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoGallary;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.VideoPreviewActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Add audio to a video, from the home screen's select_video tile to the preview. */
@RunWith(RobolectricTestRunner.class)
public class AddAudioToVideoTest {

    /**
     * Storage root set by openEditor. save builds its output path from it, so save needs
     * openEditor to have run first.
     */
    private File ext;
    /**
     * Kept so a test can destroy the editor it opened.
     */
    private ActivityController<AddAudioToVideoActivity> controller;

    @Test
    public void mixKeepsThePictureAndTakesThePickedAudio() throws Exception {
        AddAudioToVideoActivity editor = openEditor();
        new File(ext, "Music").mkdirs();
        // A 6 s tone, longer than the 4 s clip, placed in Music so the picker can list it.
        File tone = TestMedia.audio(new File(ext, "Music"), "tone.wav", 6, 880);
        TestMedia.add(tone);
        // The editor's button starts the audio picker for a result; the test opens that intent as
        // its own activity.
        editor.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Activity list = start(pick.intent);
        TestMedia.waitFor(() -> recycler(list, R.id.mrecycle_audio_list).getAdapter() != null, 10000);
        clickFirst(recycler(list, R.id.mrecycle_audio_list));
        TestMedia.waitFor(list::isFinishing, 20000);       // .wav is converted to a temp .mp3 first
        Intent picked = shadowOf(list).getResultIntent();
        TestMedia.register(new File(picked.getStringExtra("path")));
        // Hands the picker's result intent, with its "path" extra, back to the editor as if the
        // picker had returned.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        File out = save(editor, "mix one");
        assertEquals("video,audio", TestMedia.streams(out));
        // ffprobe prints one codec name per line in stream order; the newlines become commas for
        // the comparison.
        assertEquals("h264,mp3", TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", out.getPath()).replace('\n', ','));
        assertEquals(4000, TestMedia.durationMs(out), 300);  // -shortest: the video range, not the 6 s tone
    }

    @Test
    public void mutedTrimHasNoAudioStream() throws Exception {
        AddAudioToVideoActivity editor = openEditor();
        // button1 is the mute toggle, so the output keeps only the video stream.
        editor.findViewById(R.id.button1).performClick();
        File out = save(editor, "quiet");
        assertEquals("video", TestMedia.streams(out));
    }

    @Test
    public void nameDialogRefusesEmptyOddAndTakenNames() throws Exception {
        AddAudioToVideoActivity editor = openEditor();
        editor.findViewById(R.id.button1).performClick();
        // Opens the name dialog, whose filenew button confirms the typed name.
        editor.findViewById(R.id.mIVSaveMixer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        new File(ext, "AudioVideoMixerCutter/Video").mkdirs();
        // An existing taken.mkv in the output folder makes the name "taken" a duplicate.
        new File(ext, "AudioVideoMixerCutter/Video/taken.mkv").createNewFile();
        // Each case pairs a typed name with the toast it must produce: blank, containing a dot,
        // and the duplicate. The dialog must stay open after each refusal.
        String[][] cases = {{"  ", "File name can't Empty"}, {"Bad.name", editor.getString(R.string.contentsDot)},
                {"taken", "Name already exists.!"}};
        for (String[] c : cases) {
            ((EditText) d.findViewById(R.id.dialogfilename)).setText(c[0]);
            d.findViewById(R.id.filenew).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        // A refused name writes nothing under that name.
        assertFalse(new File(ext, "AudioVideoMixerCutter/Video/Bad.name.mkv").exists());
    }

    @Test
    public void audioDragSetsTheMixStartAndItsLoopEndsWithTheScreen() throws Exception {
        AddAudioToVideoActivity editor = openEditor();
        File tone = TestMedia.audio(ext, "tone6.mp3", 6, 660);
        TestMedia.register(tone);
        editor.findViewById(R.id.button).performClick();
        // Skips the picker screens and returns the tone's path straight to the editor.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", tone.getPath()));
        SeekBar bar = editor.findViewById(R.id.seekBar_audio);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        // The calls follow a real touch: start, a change with fromUser true, then stop. Progress
        // 1000 is the 1 s start that the assertion below relies on.
        finger.onProgressChanged(bar, 1000, true);
        finger.onStopTrackingTouch(bar);
        editor.findViewById(R.id.buttonplay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the bar follows playback
        // The audio starts at 1 s, so 5 s of it cover the 4 s video: saved at once, no short-audio question.
        assertEquals(4000, TestMedia.durationMs(save(editor, "from one")), 300);
        controller.destroy();
        // Idling after destroy runs whatever the editor still has posted on the main looper, so a
        // callback that fails on the destroyed screen fails this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void muteBeforeTheVideoIsReady() throws Exception {
        TestMedia.storage();
        // Built with no intent and never prepared, so the mute button is pressed before any video
        // exists.
        Button mute = Robolectric.buildActivity(AddAudioToVideoActivity.class).setup().get().findViewById(R.id.button1);
        mute.performClick();
        assertEquals("UnMute Video", mute.getText().toString());
    }

    @Test
    public void withoutStorageTheEditorOnlyHandsOver() throws Exception {
        TestMedia.storage();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AddAudioToVideoActivity> c = Robolectric.buildActivity(AddAudioToVideoActivity.class).setup();
        c.get().onBackPressed();
        // Back shows an alert, and its positive button must finish the editor; the remaining
        // lifecycle steps must then run without error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        c.pause().stop().restart().destroy();
    }

    @Test
    public void unreadableVideoGetsTheAlert() throws Exception {
        File bad = TestMedia.video(new File(TestMedia.storage(), "DCIM/Broken"), "bad.mp4", 1, true);
        TestMedia.add(bad);
        // Overwriting the generated video leaves a file the editor cannot read, and the shadow
        // retriever is also set to throw for that exact path.
        Files.write(bad.toPath(), new byte[64]);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getAbsolutePath()),
                new IllegalArgumentException("setDataSource failed")); // what the phone's retriever does
        // Opens that folder's video list directly, through its "Bucket name" and "isfrom_merege"
        // extras.
        Activity album = start(new Intent(RuntimeEnvironment.getApplication(), AddAudioToVideoAlbumWiseVideos.class)
                .putExtra("Bucket name", "Broken").putExtra("isfrom_merege", "no"));
        TestMedia.waitFor(() -> recycler(album, R.id.album_wise_images_gridview).getAdapter() != null, 10000);
        clickFirst(recycler(album, R.id.album_wise_images_gridview));
        assertEquals(album.getString(R.string.currpted_video1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A newer phone's media provider, which refuses a GROUP BY put into the selection. */
    public static class StrictProvider extends TestMedia.MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only selections containing GROUP BY throw; every other query goes to
            // TestMedia.MediaProvider unchanged.
            if (selection != null && selection.contains("GROUP BY")) throw new IllegalArgumentException("Invalid token GROUP");
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    @Test
    public void galleryListsEachFolderOnceOnAStrictProvider() throws Exception {
        File dcim = new File(TestMedia.storage(), "DCIM");
        // Installed under MediaStore.AUTHORITY, so the gallery's media queries reach
        // StrictProvider.
        Robolectric.setupContentProvider(StrictProvider.class, MediaStore.AUTHORITY);
        TestMedia.add(TestMedia.video(new File(dcim, "One"), "a.mp4", 1, true));
        TestMedia.add(TestMedia.video(new File(dcim, "One"), "b.mp4", 1, true));
        TestMedia.add(TestMedia.video(new File(dcim, "Two"), "c.mp4", 1, true));
        Activity gallery = start(new Intent(RuntimeEnvironment.getApplication(), AddAudioToVideoGallary.class));
        TestMedia.waitFor(() -> recycler(gallery, R.id.listViewAlbum).getAdapter() != null, 10000);
        // Three videos in two folders, two in One and one in Two, must give exactly two rows.
        assertEquals(2, recycler(gallery, R.id.listViewAlbum).getAdapter().getItemCount());
    }

    /** Home tile -> video buckets -> the bucket's videos -> the editor, on a 4 s video with sound. */
    private AddAudioToVideoActivity openEditor() throws Exception {
        ext = TestMedia.storage();
        File dir = new File(ext, "DCIM/Camera");
        dir.mkdirs();
        File clip = TestMedia.video(dir, "clip.mp4", 4, true);
        TestMedia.add(clip);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.select_video).performClick();
        // The home tile starts the gallery for a result. Clicking a folder then starts the album
        // with a plain startActivity, and clicking a video there starts the editor.
        Activity gallery = start(shadowOf(home).getNextStartedActivityForResult().intent);
        TestMedia.waitFor(() -> recycler(gallery, R.id.listViewAlbum).getAdapter() != null, 10000);
        clickFirst(recycler(gallery, R.id.listViewAlbum));
        Activity album = start(shadowOf(gallery).getNextStartedActivity());
        TestMedia.waitFor(() -> recycler(album, R.id.album_wise_images_gridview).getAdapter() != null, 10000);
        clickFirst(recycler(album, R.id.album_wise_images_gridview));
        // The editor is built from the intent the album started, with its extras.
        controller = Robolectric.buildActivity(AddAudioToVideoActivity.class, shadowOf(album).getNextStartedActivity()).setup();
        AddAudioToVideoActivity editor = controller.get();
        // The phone prepares the VideoView's player; Robolectric's VideoView only keeps the listener.
        ShadowVideoView video = shadowOf((VideoView) editor.findViewById(R.id.videoView1));
        // The duration comes from the generated clip, and then onPrepared is fired by hand with a
        // bare MediaPlayer.
        video.setDuration((int) TestMedia.durationMs(clip));
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        return editor;
    }

    /** Save -> name -> ffmpeg -> the preview the app opens, which then plays the output. */
    private File save(AddAudioToVideoActivity editor, String name) throws Exception {
        editor.findViewById(R.id.mIVSaveMixer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialogfilename)).setText(name);
        d.findViewById(R.id.filenew).performClick();
        // A one-element array lets the lambda store the matching intent.
        Intent[] preview = new Intent[1];
        TestMedia.waitFor(() -> { // started activities are one queue for the run: skip the earlier screens
            for (Intent i; (i = shadowOf(editor).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(VideoPreviewActivityNew.class.getName())) preview[0] = i;
            }
            return preview[0] != null;
        }, 30000);
        // The output path follows from the name as storage/AudioVideoMixerCutter/Video/name.mkv,
        // and the preview must be given exactly that path.
        File out = new File(ext, "AudioVideoMixerCutter/Video/" + name + ".mkv");
        assertEquals(out.getPath(), preview[0].getStringExtra("filePath"));
        TestMedia.register(out);
        // Starting the preview checks that it opens on the output and finds its VideoView.
        assertNotNull(start(preview[0]).findViewById(R.id.video_preview));
        return out;
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name its component explicitly. The class is loaded by that name and
        // taken through setup, which creates, starts and resumes it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static RecyclerView recycler(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    private static void clickFirst(RecyclerView rv) {
        // A RecyclerView creates child views only after measure and layout, so it is laid out at
        // 480 by 800 first. With no rows, getChildAt(0) is null and the click throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(0).performClick();
    }
}
