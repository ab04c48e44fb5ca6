/*
 * Tests the saved-files screens reached from SavedAudioVideoFolderActivity, and
 * AudioPlayerActivity's forward limit and teardown. next builds whatever activity another one
 * started last, from its own intent, so a chain of taps can be followed screen by screen. row uses
 * it to reach a list screen and find a file's row by name. hold fakes a long press by moving the
 * main looper's clock, and delete combines it with the YES button, then checks that the list lost
 * one item and nothing was started. MyCreationsTest reuses hold for its own long presses.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AudioPlayerActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.SavedAudioVideoFolderActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.VideoPreviewActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The saved-files screens: each list shows a file where the jobs write, opens it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    /** Starts the activity that `from` started last, with its intent, through setup. */
    static Activity next(Activity from) throws Exception {
        // The class is taken from the intent's component name, so next works for any screen
        // without the caller naming it.
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /** Opens the saved-files screen, taps its button, waits for the list and returns the row of the file. */
    static View row(int button, File file, Activity[] list) throws Exception {
        Activity folder = Robolectric.buildActivity(SavedAudioVideoFolderActivity.class).setup().get();
        folder.findViewById(button).performClick();
        list[0] = next(folder);
        RecyclerView rv = list[0].findViewById(R.id.album_wise_images_gridview);
        // The wait covers only the adapter; then a measure of 0 (unspecified) and a 4000 px tall
        // layout give every row a child view to search.
        TestMedia.waitFor(() -> rv.getAdapter() != null, 10000);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_videoName)).getText().toString().equals(file.getName())) return row;
        }
        // Reached when no laid-out row has the file's name.
        throw new AssertionError("not listed: " + file);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void hold(View v) {
        long t = SystemClock.uptimeMillis();
        // The down and the up share the down time t, so the view treats them as one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moving the looper clock 1 s runs the view's delayed long-press check, which is past the
        // platform's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Because the long press already fired, lifting the finger does not also count as a click.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the row and answers YES: the list loses the row, and nothing was opened. */
    static void delete(View row) {
        // The adapter is taken before the delete, so the count is compared on the same adapter
        // afterwards.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) row.getParent()).getAdapter();
        int count = adapter.getItemCount();
        hold(row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, adapter.getItemCount());
        // The row's context is the list activity, so an empty started-activity queue shows the
        // long press opened nothing.
        assertNull(shadowOf((Activity) row.getContext()).getNextStartedActivity());
    }

    @Test
    public void videoListOpensPreviewAndDeletes() throws Exception {
        File root = new File(TestMedia.storage(), "AudioVideoMixerCutter");
        root.mkdirs();
        // what ExtractAudio writes: AAC audio in an .mp4 at the folder's root
        File made = TestMedia.audio(root, "saved.mp4", 3, 440);
        TestMedia.register(made);
        Activity[] list = new Activity[1];
        View row = row(R.id.button_video, made, list);
        // The 3 s length in the metadata is shown as "00:03".
        assertEquals("00:03", ((TextView) row.findViewById(R.id.txt_videoDuration)).getText().toString());

        row.performClick();
        Activity preview = next(list[0]);
        assertTrue(preview instanceof VideoPreviewActivityNew);
        VideoView video = preview.findViewById(R.id.video_preview);
        assertEquals(made.getPath(), shadowOf(video).getVideoPath());
        // The preview starts playback by itself, with no tap needed.
        assertTrue(video.isPlaying());

        // The same row is used after the preview was opened, so it is still attached to the list.
        delete(row);
        assertFalse(made.exists());
    }

    @Test
    public void audioListPlaysInPlayerAndDeletes() throws Exception {
        File music = new File(TestMedia.storage(), "AudioVideoMixerCutter/Music");
        music.mkdirs();
        // what ExtractAudioActivity writes: <name>.aac in Music/
        File made = TestMedia.audio(music, "saved.aac", 3, 880);
        TestMedia.register(made);
        Activity[] list = new Activity[1];
        View row = row(R.id.button_audio, made, list);
        assertEquals("00:03", ((TextView) row.findViewById(R.id.txt_videoDuration)).getText().toString());

        row.performClick();
        Activity player = next(list[0]);
        assertTrue(player instanceof AudioPlayerActivity);
        assertFalse(player.isFinishing());
        assertEquals("00:03", ((TextView) player.findViewById(R.id.song_start_time)).getText().toString());
        player.findViewById(R.id.iv_playpause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Elapsed time shows whole seconds: after 1500 ms of looper time it reads "00:01".
        assertEquals("00:01", ((TextView) player.findViewById(R.id.song_elapsed_time)).getText().toString());
        // Back closes the player before the list is used again.
        player.onBackPressed();

        delete(row);
        assertFalse(made.exists());
    }

    @Test
    public void audioPlayerForwardAtTheEndAndRecreated() throws Exception {
        File song = TestMedia.audio(TestMedia.storage(), "player.aac", 3, 550);
        TestMedia.register(song);
        Intent i = new Intent().putExtra("filePath", song.getPath()).putExtra("name", song.getName());
        ActivityController<AudioPlayerActivity> c = Robolectric.buildActivity(AudioPlayerActivity.class, i).setup();
        MediaPlayer mp = ReflectionHelpers.getField(c.get(), "mediaPlayer");
        c.get().findViewById(R.id.iv_playpause).performClick();
        c.get().findViewById(R.id.btnForward).performClick(); // 0 + 5 s is past the end: the dialog
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.iv_playpause).performClick();
        // After the dialog, one more tap on play/pause leaves the player not playing.
        assertFalse(mp.isPlaying());

        c.pause().stop().destroy(); // as on rotation, without Back
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        AudioPlayerActivity next = Robolectric.buildActivity(AudioPlayerActivity.class, i).setup().get();
        // A new player built from the same intent reads the file's length again; the seek bar's
        // maximum is about 3000 ms for the 3 s song.
        assertEquals(3000, ((SeekBar) next.findViewById(R.id.sBar)).getMax(), 100);
        next.onBackPressed();
    }
}
