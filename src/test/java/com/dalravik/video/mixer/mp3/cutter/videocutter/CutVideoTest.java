/*
 * Drives the video cutter end to end under Robolectric: openCutter goes from the home tile through
 * the chooser to the gallery, album and VideoCutterActivity, and start builds each activity the
 * previous one launched and fires the video's prepared callback. drag sends finger-like touch
 * events to CustomRangeSeekBar, name saves through the file name dialog, and waitForStart polls
 * until ffmpeg has finished and the preview is launched. The written files are checked with
 * TestMedia for streams and duration. Other tests cover a clip with no audio, a range of zero
 * length, a strict media provider, and going back without storage permission.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.VideoCutterActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.VideoPreviewActivityNew;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CustomRangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Cut video: home tile, chooser, gallery, album, cutter, name dialog, ffmpeg, preview. */
@RunWith(RobolectricTestRunner.class)
public class CutVideoTest {

    @Test
    public void cutsTheChosenRange() throws Exception {
        File ext = TestMedia.storage();
        // An 8 s clip with sound, matching the 8 s that dragRange assumes.
        TestMedia.add(TestMedia.video(new File(ext, "DCIM/Cut"), "clip.mp4", 8, true));
        Activity cutter = openCutter();
        int[] range = dragRange(cutter);
        int start = range[0], end = range[1];

        // Checks playback stops at the range end before the cut is saved.
        stopsAtRangeEnd(cutter, end);
        name(cutter, "my cut");
        Intent preview = waitForStart(cutter);
        // The cut is written to the Video folder under the typed name plus .mp4.
        File out = new File(ext, "AudioVideoMixerCutter/Video/my cut.mp4");
        assertEquals(VideoPreviewActivityNew.class.getName(), preview.getComponent().getClassName());
        assertEquals(out.getAbsolutePath(), preview.getStringExtra("filePath"));
        assertEquals("video,audio", TestMedia.streams(out));
        // The range text holds whole seconds, so the duration may differ by up to a second.
        assertEquals((end - start) * 1000, TestMedia.durationMs(out), 1000);
    }

    @Test
    public void refusesSilentVideoAndEmptyRange() throws Exception {
        File ext = TestMedia.storage();
        TestMedia.add(TestMedia.video(new File(ext, "DCIM/Silent"), "silent.mp4", 3, false));
        Activity cutter = openCutter();
        // OK on a clip with no audio shows DoesnotAudio; its positive button finishes the cutter.
        cutter.findViewById(R.id.img_ok).performClick();
        assertEquals(cutter.getString(R.string.DoesnotAudio), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(cutter.isFinishing());

        TestMedia.add(TestMedia.video(new File(ext, "DCIM/Sound"), "sound.mp4", 3, true));
        cutter = openCutter();
        CustomRangeSeekBar bar = cutter.findViewById(R.id.timeLineBar);
        TextView range = cutter.findViewById(R.id.txt_txtVideoTrimSeconds);
        drag(bar, 0, -bar.getWidth() / 2f); // a thumb pushed past its end leaves the other in place
        assertEquals("00:00 - 00:03", range.getText().toString());
        // Pushing the end thumb past the right edge likewise keeps the range unchanged.
        drag(bar, 1, bar.getWidth() * 1.5f);
        assertEquals("00:00 - 00:03", range.getText().toString());
        // Dragging the end thumb to x = 0 pulls it onto the start, an empty range that OK must
        // refuse.
        drag(bar, 1, 0);
        cutter.findViewById(R.id.img_ok).performClick();
        assertEquals(cutter.getString(R.string.select_error_message), message());
    }

    @Test
    public void galleryOfAStrictProviderOpensTheCutter() throws Exception {
        File ext = TestMedia.storage();
        // Registers AddAudioToVideoTest.StrictProvider under the MediaStore authority, so the
        // gallery's queries go to that provider.
        Robolectric.setupContentProvider(AddAudioToVideoTest.StrictProvider.class, MediaStore.AUTHORITY);
        TestMedia.add(TestMedia.video(new File(ext, "DCIM/Strict"), "strict.mp4", 2, true));
        assertNotNull(openCutter().findViewById(R.id.timeLineBar));
    }

    @Test
    public void backWithAStoragePermissionMissing() throws Exception {
        TestMedia.storage();
        // With write storage denied, back shows a dialog whose positive button must finish the
        // cutter.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity cutter = Robolectric.buildActivity(VideoCutterActivity.class).setup().get();
        cutter.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(cutter.isFinishing());
    }

    /** Plays the preview; when it reaches the range end it stops and its seek bar goes back to 0. */
    static void stopsAtRangeEnd(Activity editor, int end) {
        VideoView video = editor.findViewById(R.id.videoView);
        editor.findViewById(R.id.img_play).performClick();
        idle();
        assertTrue(video.isPlaying());
        // Seeks 100 ms past the range end; the cutter must then stop playback and reset the seek
        // bar.
        video.seekTo(end * 1000 + 100);
        idle();
        assertFalse(video.isPlaying());
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.seekBarVideo)).getProgress());
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Drags the thumbs to about a quarter and 70 % of the 8 s clip; the range shown, in seconds. */
    static int[] dragRange(Activity editor) {
        CustomRangeSeekBar bar = editor.findViewById(R.id.timeLineBar);
        drag(bar, 0, bar.getWidth() / 4f);
        drag(bar, 1, bar.getWidth() * 0.7f);
        // The range text has the form mm:ss - mm:ss.
        String[] range = ((TextView) editor.findViewById(R.id.txt_txtVideoTrimSeconds)).getText().toString().split(" - ");
        int start = secs(range[0]), end = secs(range[1]);
        // The failure message shows the range found.
        assertTrue(start + "-" + end, start > 0 && end > start && end < 8);
        return new int[]{start, end};
    }

    static int secs(String mmss) {
        // Characters 0–1 are minutes and those after the colon seconds: "01:05" gives 1 × 60 + 5 =
        // 65.
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
    }

    static Activity openCutter() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.audio_video_cutter).performClick();
        // The chooser's video option starts the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.selectVideo).performClick();
        return openEditor(main);
    }

    /** From the home screen's started gallery: taps the newest folder, then its newest video. */
    static Activity openEditor(Activity main) throws Exception {
        // start(main) builds the gallery, where the first folder is tapped; the started album is
        // built, its first video tapped, and the final start builds the cutter.
        Activity album = start(tapFirst(start(main), R.id.listViewAlbum));
        return start(tapFirst(album, R.id.album_wise_images_gridview));
    }

    static Activity tapFirst(Activity a, int gridId) throws Exception {
        RecyclerView grid = a.findViewById(gridId);
        // Idles inside the poll so that main-thread loading can fill the grid.
        TestMedia.waitFor(() -> { idle(); return grid.getChildCount() > 0; }, 10000);
        grid.getChildAt(0).performClick();
        return a;
    }

    static void idle() {
        // Moves the main looper's clock on 200 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Starts the activity the given one started; an editor's video is then prepared, as on the phone. */
    @SuppressWarnings("unchecked")
    static Activity start(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is looked up by name, so any started activity can be built.
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                next.getComponent().getClassName()), next).setup().get();
        idle();
        VideoView video = a.findViewById(R.id.videoView);
        // The shadow VideoView never prepares on its own; the listener is called with a null
        // player, so it must not use its argument.
        if (video != null) shadowOf(video).getOnPreparedListener().onPrepared(null);
        return a;
    }

    /** Clicks OK and saves under the name. */
    static void name(Activity editor, String name) {
        editor.findViewById(R.id.img_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogfilename)).setText(name);
        // The save button of the name dialog.
        dialog.findViewById(R.id.filenew).performClick();
    }

    static Intent waitForStart(Activity a) throws Exception {
        Intent[] got = new Intent[1];
        // getNextStartedActivity removes the intent, so the one that ends the poll is kept in got.
        TestMedia.waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null, 30000);
        return got[0];
    }

    /** Drags a thumb of the range bar to x, as a finger would. */
    static void drag(CustomRangeSeekBar bar, int thumb, float x) {
        // Presses 1 px past the thumb's position, at y = 5, so the down event lands on that thumb.
        float from = bar.getThumbs().get(thumb).getPos() + 1;
        long t = SystemClock.uptimeMillis();
        // Down, move and up 10 ms apart at the same y, so the bar sees one drag from the thumb to
        // x.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
