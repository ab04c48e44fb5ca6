/*
 * Drives the audio extractor end to end under Robolectric with a real ffmpeg. open() registers a
 * video, lets the album screen list its folder, then opens ExtractAudio on position 0. drag()
 * moves the range bar's thumbs with raw touch events, and save() fills and confirms the name
 * dialog. Because ffmpeg runs off the main looper, the tests wait, each with a time limit, on the
 * output file, the started PlayAudio intent or the progress dialog. Output always lands in
 * TestMedia.storage()'s AudioVideoMixerCutter folder, under the typed name plus .mp4.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.ExtractAudio;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.ExtractAudioAlbumWiseVideo;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.PlayAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** ExtractAudio: the audio of a range of a video from the album screen's list, saved as .mp4. */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioRangeTest {

    /**
     * Sends DOWN at fromX, then MOVE and UP at toX, all at y 10 and one shared timestamp, so the
     * bar sees one press-drag-release; the bar must already be laid out for the x values to land
     * on a thumb.
     */
    static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            bar.onTouchEvent(MotionEvent.obtain(t, t, e[0], e[1] == 0 ? fromX : toX, 10, 0));
        }
    }

    /** The extractor of the only video in its folder, opened from the album screen's list. */
    static ActivityController<ExtractAudio> open(File video) throws Exception {
        TestMedia.add(video);
        // the album screen fills ExtractAudioAlbumWiseVideo.videoList for the bucket
        Activity album = Robolectric.buildActivity(ExtractAudioAlbumWiseVideo.class,
                new Intent().putExtra("Bucket name", video.getParentFile().getName())).setup().get();
        // Waiting for exactly one row proves the album screen has filled its list before
        // ExtractAudio reads position 0; a second video in the same folder would break the count.
        RecyclerView grid = album.findViewById(R.id.album_wise_images_gridview);
        TestMedia.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 10000);
        // The controller is returned rather than the activity so a test can drive pause, stop and
        // destroy itself later.
        return Robolectric.buildActivity(ExtractAudio.class,
                new Intent(album, ExtractAudio.class).putExtra("position", 0)).setup();
    }

    /**
     * The name dialog is taken as the latest dialog after the img_ok tap, so no other dialog may
     * open between the two.
     */
    static void save(Activity extract, String fileName) {
        extract.findViewById(R.id.img_ok).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialogfilename)).setText(fileName);
        name.findViewById(R.id.filenew).performClick();
    }

    @Test
    public void extractsTheChosenRange() throws Exception {
        Activity extract = open(TestMedia.video(new File(TestMedia.storage(), "Clips"), "clip.mp4", 6, true)).get();
        View bar = ((ViewGroup) extract.findViewById(R.id.seeklayout_new)).getChildAt(0);
        // Measures the bar at exactly 600 px wide with an unspecified height and lays it out at
        // that size, so touch x values map onto known positions.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        bar.layout(0, 0, 600, bar.getMeasuredHeight());
        // r is a 12 dp inset at each end and w the track between them, spanning the 6 s clip, so
        // one second is w/6. At density 1, r is 12 and w 576: the start thumb moves from 12 to 108
        // and the end thumb from 588 to 396.
        float r = 12 * extract.getResources().getDisplayMetrics().density, w = 600 - 2 * r;
        drag(bar, r, r + w / 6);          // start at 1 s
        drag(bar, r + w, r + w * 4 / 6);  // end at 4 s

        save(extract, "range part");

        File out = new File(TestMedia.storage(), "AudioVideoMixerCutter/range part.mp4");
        TestMedia.awaitFfmpeg(out);
        TestMedia.register(out); // the app reads its duration before it opens the player
        TestMedia.waitFor(() -> shadowOf(extract).peekNextStartedActivity() != null, 10000);
        Intent play = shadowOf(extract).getNextStartedActivity();
        assertEquals(PlayAudio.class.getName(), play.getComponent().getClassName());
        assertEquals(out.getPath(), play.getStringExtra("song_URI"));
        assertEquals("audio", TestMedia.streams(out));
        // The 1 s to 4 s range must give 3000 ms of audio, give or take 150 ms.
        assertEquals(3000, TestMedia.durationMs(out), 150);
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() > 90); // time= of the last line vs the range
        // A PlayAudio built from the same intent must stay open on the new file.
        assertFalse(Robolectric.buildActivity(PlayAudio.class, play).setup().get().isFinishing());
    }

    @Test
    public void tellsWhenTheAudioCannotBeCopiedToMp4() throws Exception {
        File dir = new File(TestMedia.storage(), "Pcm");
        dir.mkdirs();
        File mov = new File(dir, "pcm.mov");
        // Builds a 3 s .mov with H.264 video and PCM audio, which this test expects the extraction
        // into .mp4 to reject.
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=3",
                "-f", "lavfi", "-i", "sine=duration=3", "-c:v", "libx264", "-c:a", "pcm_s16le", "-shortest", mov.getPath());
        Activity extract = open(mov).get();
        extract.findViewById(R.id.buttonplay).performClick(); // before the video is prepared
        save(extract, "pcm part");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits up to 20 s for ffmpeg's failure to close the progress dialog before looking for
        // the alert.
        TestMedia.waitFor(() -> !progress.isShowing(), 20000);
        assertEquals(extract.getString(R.string.inFailur),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No output file may remain after the failure.
        assertFalse(new File(TestMedia.storage(), "AudioVideoMixerCutter/pcm part.mp4").exists());
    }

    @Test
    public void cancelOpensNothingAndStopsTheUpdates() throws Exception {
        ActivityController<ExtractAudio> c = open(TestMedia.video(new File(TestMedia.storage(), "Cancel"), "c.mp4", 6, true));
        save(c.get(), "cancelled");
        File out = new File(TestMedia.storage(), "AudioVideoMixerCutter/cancelled.mp4");
        long end = System.currentTimeMillis() + 10000;
        // Busy-waits, for at most 10 s, until this JVM has a live child process, so the cancel
        // below lands while ffmpeg is still running.
        while (ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive)) {
            assertTrue("no ffmpeg", System.currentTimeMillis() < end);
        }
        // Cancel while ffmpeg runs; ffmpeg's result then comes after the tap on the main looper
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets ffmpeg end, then runs whatever its result posted, so the checks see the state after
        // the late result.
        TestMedia.awaitFfmpeg(out);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(out.exists());
        // Destroys the screen, runs a second of main-looper time, then requires that no task is
        // left scheduled, so no periodic update outlives the activity.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
