package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** ExtractAudio: the audio of a range of a video from the album screen's list, saved as .mp4. */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioRangeTest {

    static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            bar.onTouchEvent(MotionEvent.obtain(t, t, e[0], e[1] == 0 ? fromX : toX, 10, 0));
        }
    }

    @Test
    public void extractsTheChosenRange() throws Exception {
        File dir = new File(TestMedia.storage(), "Clips");
        dir.mkdirs();
        TestMedia.add(TestMedia.video(dir, "clip.mp4", 6, true));
        // the album screen fills ExtractAudioAlbumWiseVideo.videoList for the bucket
        Activity album = Robolectric.buildActivity(ExtractAudioAlbumWiseVideo.class,
                new Intent().putExtra("Bucket name", "Clips")).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_wise_images_gridview);
        TestMedia.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 10000);

        Activity extract = Robolectric.buildActivity(ExtractAudio.class,
                new Intent(album, ExtractAudio.class).putExtra("position", 0)).setup().get();
        View bar = ((ViewGroup) extract.findViewById(R.id.seeklayout_new)).getChildAt(0);
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        bar.layout(0, 0, 600, bar.getMeasuredHeight());
        float r = 12 * extract.getResources().getDisplayMetrics().density, w = 600 - 2 * r;
        drag(bar, r, r + w / 6);          // start at 1 s
        drag(bar, r + w, r + w * 4 / 6);  // end at 4 s

        extract.findViewById(R.id.img_ok).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialogfilename)).setText("range part");
        name.findViewById(R.id.filenew).performClick();

        File out = new File(TestMedia.storage(), "AudioVideoMixerCutter/range part.mp4");
        TestMedia.awaitFfmpeg(out);
        TestMedia.register(out); // the app reads its duration before it opens the player
        TestMedia.waitFor(() -> shadowOf(extract).peekNextStartedActivity() != null, 10000);
        Intent play = shadowOf(extract).getNextStartedActivity();
        assertEquals(PlayAudio.class.getName(), play.getComponent().getClassName());
        assertEquals(out.getPath(), play.getStringExtra("song_URI"));
        assertEquals("audio", TestMedia.streams(out));
        assertEquals(3000, TestMedia.durationMs(out), 150);
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() > 90); // time= of the last line vs the range
        assertFalse(Robolectric.buildActivity(PlayAudio.class, play).setup().get().isFinishing());
    }
}
