/*
 * Runs the merge flow from the home screen to the ffmpeg output under Robolectric. openMerge goes
 * from the home tile through its chooser into MeregeVideoActivity. Each addThroughGallery call
 * adds one video by walking the gallery's first album and tapping the row with the wanted title.
 * The helpers must run in order, because each one reads the intent that the previous screen
 * started last. One test saves two videos under a typed name and checks the joined file; the other
 * checks the one-video refusal and row play and remove.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoAlbumWiseVideos;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoGallary;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MeregeVideoActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.VideoPreviewActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Merge videos: the merge chooser, the gallery picks, the list and the ffmpeg concat. */
@RunWith(RobolectricTestRunner.class)
public class MergeVideosTest {

    /** Home screen's merge tile, then "selectVideo" in its chooser. */
    static MeregeVideoActivity openMerge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tile with id audiocutter is the one whose chooser leads to the merge screen, as the
        // class check below confirms.
        main.findViewById(R.id.audiocutter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectVideo).performClick();
        // getNextStartedActivity removes the intent it returns, so it is read once and used both
        // for the check and to build the activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeregeVideoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MeregeVideoActivity.class, next).setup().get();
    }

    static View child(RecyclerView list, int position) throws Exception {
        // The rows may appear after setup returns, so the wait (20000 ms limit) needs both an
        // adapter and more laid-out children than the wanted position.
        TestMedia.waitFor(() -> list.getAdapter() != null && list.getChildCount() > position, 20000);
        return list.getChildAt(position);
    }

    /** addAudio -> the gallery's first album -> the video with the given title. */
    static void addThroughGallery(MeregeVideoActivity merge, String title) throws Exception {
        merge.findViewById(R.id.addAudio).performClick();
        Intent gi = shadowOf(merge).getNextStartedActivity();
        // The gallery must be started with isfrom_merege set to "yes"; this pins the extra that
        // the merge screen puts on its intent.
        assertEquals("yes", gi.getStringExtra("isfrom_merege"));
        AddAudioToVideoGallary gallery = Robolectric.buildActivity(AddAudioToVideoGallary.class, gi).setup().get();
        child(gallery.findViewById(R.id.listViewAlbum), 0).performClick();
        Intent ai = shadowOf(gallery).getNextStartedActivity();
        AddAudioToVideoAlbumWiseVideos album = Robolectric.buildActivity(AddAudioToVideoAlbumWiseVideos.class, ai).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_wise_images_gridview);
        // The loop has no bound of its own and ends only at the break, so the title must be among
        // the first album's rows.
        for (int i = 0; ; i++) {
            View row = child(grid, i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                // The tap goes to the inner ll1 view, not to the row itself.
                row.findViewById(R.id.ll1).performClick();
                break;
            }
        }
        // Both pickers finish on the choice, so control returns straight to the merge screen and
        // the next call opens a fresh gallery.
        assertTrue(album.isFinishing() && gallery.isFinishing());
    }

    @Test
    public void twoVideosMergeIntoOne() throws Exception {
        File ext = TestMedia.storage();
        File dir = new File(ext, "DCIM/Camera");
        dir.mkdirs();
        TestMedia.add(TestMedia.video(dir, "first.mp4", 2, true));
        // The lengths 2 and 3 passed here add up to the 5000 ms checked on the output, with a 400
        // ms margin.
        TestMedia.add(TestMedia.video(dir, "second.mp4", 3, true));
        File out = new File(ext, "AudioVideoMixerCutter/Video/joined.mp4");
        // A joined.mp4 left from an earlier run could otherwise pass the path and duration checks
        // without any new merge.
        out.delete();

        MeregeVideoActivity merge = openMerge();
        addThroughGallery(merge, "first");
        addThroughGallery(merge, "second");
        assertEquals(2, ((RecyclerView) merge.findViewById(R.id.meregeAudioRecycle)).getAdapter().getItemCount());

        merge.findViewById(R.id.mIVSaveMixer).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialogfilename)).setText("joined");
        name.findViewById(R.id.filenew).performClick();
        // The concat runs in the background, so the test waits up to 120 s for the preview intent
        // instead of reading it at once.
        TestMedia.waitFor(() -> shadowOf(merge).peekNextStartedActivity() != null, 120000);
        Intent preview = shadowOf(merge).getNextStartedActivity();
        assertEquals(VideoPreviewActivityNew.class.getName(), preview.getComponent().getClassName());
        assertEquals(out.getAbsolutePath(), preview.getStringExtra("filePath"));

        assertEquals(5000, TestMedia.durationMs(out), 400);
        assertEquals("video,audio", TestMedia.streams(out));
        TestMedia.register(out);
        // Starting the preview on the result intent checks that it opens the joined file without
        // throwing.
        Robolectric.buildActivity(VideoPreviewActivityNew.class, preview).setup();
    }

    @Test
    public void oneVideoIsRefusedAndRowsPlayAndRemove() throws Exception {
        File dir = new File(TestMedia.storage(), "DCIM/Single");
        dir.mkdirs();
        TestMedia.add(TestMedia.video(dir, "only.mp4", 2, true));

        MeregeVideoActivity merge = openMerge();
        addThroughGallery(merge, "only");
        merge.findViewById(R.id.mIVSaveMixer).performClick();
        // With fewer than two videos, save shows the two_file alert instead of the name dialog.
        assertEquals(merge.getString(R.string.two_file),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        RecyclerView list = merge.findViewById(R.id.meregeAudioRecycle);
        child(list, 0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.videoplayer));
        // The ic_play view inside the row is the one that removes it, as the count of 0 and the
        // empty layout below show.
        child(list, 0).findViewById(R.id.ic_play).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, merge.findViewById(R.id.emptyLLout).getVisibility());
    }
}
