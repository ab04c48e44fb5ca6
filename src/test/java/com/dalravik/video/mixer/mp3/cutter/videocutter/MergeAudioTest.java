/*
 * Drives audio merging. open() reaches MeregeAudioActivity through the home screen's merge
 * chooser. add() runs SelectMergeAudioActivity from the request the merge screen started and feeds
 * its result back. row() and list() wait for the merge list to settle before rows are touched. The
 * picker converts each chosen file into AudioVideoMixerCutter/temp, and ffmpeg writes the merge
 * into AudioVideoMixerCutter/Music. Previews are reached through the static currentPlayer of
 * MergeAudioAdapter and SongAdapter, so a test can check that a second preview releases the first.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MeregeAudioActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.PlayAudio;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.SelectMergeAudioActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.MergeAudioAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.SongAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/** Merge audio, from the home screen's merge tile to the player of the merged file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CutAudioTest.VisualizerLimits.class)
public class MergeAudioTest {

    /** Home tile, merge chooser "selectaudio": the merge screen. */
    static Activity open() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.audiocutter).performClick();
        // The chooser is taken as the latest alert dialog after the tile tap.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectaudio).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeregeAudioActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MeregeAudioActivity.class, next).setup().get();
    }

    /** addAudio, the picker's row of the named file, its converted result back to the merge screen. */
    static void add(Activity merge, String name) throws Exception {
        merge.findViewById(R.id.addAudio).performClick();
        ShadowActivity.IntentForResult req = shadowOf(merge).getNextStartedActivityForResult();
        assertEquals(11, req.requestCode);
        // Also drains the plain started-activity queue, so a later getNextStartedActivity on the
        // merge screen returns only what follows the pick, such as PlayAudio.
        shadowOf(merge).getNextStartedActivity(); // the same start, off the plain list
        Activity select = Robolectric.buildActivity(SelectMergeAudioActivity.class, req.intent).setup().get();
        CutAudioTest.clickRow(select.findViewById(R.id.mrecycle_audio_list), name);
        // The picker finishes only after converting the chosen file, so this may wait up to 30 s.
        TestMedia.waitFor(select::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Hands the picker's result intent back under the original request, as the system would on
        // return.
        shadowOf(merge).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** The row at the position, once the list has settled. */
    static View row(RecyclerView rv, int position) {
        // One second of looper time lets the adapter's posted updates and layout run; the row must
        // then be attached, or the view holder lookup finds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void save(Activity merge) {
        merge.findViewById(R.id.mIVSaveMixer).performClick();
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static RecyclerView list(Activity merge) throws Exception {
        RecyclerView rv = merge.findViewById(R.id.meregeAudioRecycle);
        // Waits up to 5 s for pending layout to finish, so child views match the adapter's items.
        TestMedia.waitFor(() -> !rv.isLayoutRequested(), 5000);
        return rv;
    }

    @Test
    public void mergesTwoPickedFiles() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        TestMedia.add(TestMedia.audio(dir, "it's first.mp3", 3, 440)); // a ' in the concat list
        TestMedia.add(TestMedia.audio(dir, "second.wav", 2, 880));
        Activity merge = open();
        add(merge, "it's first.mp3");
        add(merge, "second.wav");
        for (String t : new String[]{"it's first1.mp3", "second1.mp3"}) // the picker's converted copies
            TestMedia.register(new File(TestMedia.storage(), "AudioVideoMixerCutter/temp/" + t));
        RecyclerView rv = list(merge);
        row(rv, 0).findViewById(R.id.ic_play).performClick();
        MediaPlayer first = MergeAudioAdapter.currentPlayer;
        row(rv, 1).findViewById(R.id.ic_play).performClick();
        // Playing row 1 released row 0's player and put row 0 back on its play icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // released
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.ic_play).getVisibility());
        // Pausing swaps the row back to the play icon and hides the pause icon.
        row(rv, 1).findViewById(R.id.ic_pause).performClick();
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ic_play).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.ic_pause).getVisibility());
        save(merge);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.dialogfilename)).setText("my mix");
        name.findViewById(R.id.filenew).performClick();
        File out = new File(TestMedia.storage(), "AudioVideoMixerCutter/Music/my mix.mp3");
        // ffmpeg writes it off the main looper; the player then reads its metadata
        TestMedia.awaitFfmpeg(out);
        TestMedia.register(out);
        TestMedia.waitFor(() -> shadowOf(merge).peekNextStartedActivity() != null, 20000);
        Intent play = shadowOf(merge).getNextStartedActivity();
        assertEquals(PlayAudio.class.getName(), play.getComponent().getClassName());
        assertEquals(out.getPath(), play.getStringExtra("song_URI"));
        // The merged file must last the sum of its parts, 3 s plus 2 s, within 200 ms.
        assertEquals(5000, TestMedia.durationMs(out), 200);
        assertEquals("audio", TestMedia.streams(out));
        // Building the player from the intent must not throw on the new file.
        Robolectric.buildActivity(PlayAudio.class, play).setup();
    }

    @Test
    public void tellsWhenTheListFileCannotBeWritten() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        TestMedia.add(TestMedia.audio(dir, "one.mp3", 1, 440));
        TestMedia.add(TestMedia.audio(dir, "two.mp3", 1, 550));
        Activity merge = open();
        add(merge, "one.mp3");
        add(merge, "two.mp3");
        // a folder where the concat list file goes: it cannot be opened for writing
        File list = new File(TestMedia.storage(), "AudioVideoMixerCutter/temp/abc.txt");
        // delete() clears any file left at that path so that mkdirs can put a directory there;
        // finally removes it so later tests can write the list again.
        list.delete();
        assertTrue(list.mkdirs());
        save(merge);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.dialogfilename)).setText("blocked");
        try {
            name.findViewById(R.id.filenew).performClick();
        } finally {
            list.delete();
        }
        // The failure shows the same inFailur alert as a failed ffmpeg run.
        assertEquals(merge.getString(R.string.inFailur), alertMessage());
    }

    @Test
    public void playingAnotherPreviewReleasesTheFirst() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        TestMedia.add(TestMedia.audio(dir, "one.mp3", 2, 440));
        TestMedia.add(TestMedia.audio(dir, "two.mp3", 2, 880));
        Activity select = Robolectric.buildActivity(SelectMergeAudioActivity.class).setup().get();
        RecyclerView rv = select.findViewById(R.id.mrecycle_audio_list);
        // Waits up to 20 s until the picker shows at least two rows before playing them.
        TestMedia.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 1, 20000);
        row(rv, 0).findViewById(R.id.ic_play).performClick();
        MediaPlayer first = SongAdapter.currentPlayer;
        row(rv, 1).findViewById(R.id.ic_play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void refusesFewerThanTwoAndRemovesARow() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        TestMedia.add(TestMedia.audio(dir, "only.mp3", 2, 440));
        Activity merge = open();
        // Saving with no files at all shows the two_file alert, which is dismissed before the
        // pick.
        save(merge);
        String twoFile = merge.getString(R.string.two_file);
        assertEquals(twoFile, alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        add(merge, "only.mp3");
        RecyclerView rv = list(merge);
        assertEquals(1, rv.getAdapter().getItemCount());
        // With one row the empty view is hidden, but saving still refuses.
        assertEquals(View.GONE, merge.findViewById(R.id.emptyLLout).getVisibility());
        save(merge);
        assertEquals(twoFile, alertMessage());
        assertEquals("only.mp3", ((TextView) rv.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        // IvaddAudio on a row removes that row; with the list empty again, the empty view comes
        // back.
        rv.getChildAt(0).findViewById(R.id.IvaddAudio).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, merge.findViewById(R.id.emptyLLout).getVisibility());
    }
}
