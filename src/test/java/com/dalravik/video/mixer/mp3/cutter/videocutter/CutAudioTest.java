/*
 * Drives the audio cutter end to end under Robolectric: pick walks from the home tile through the
 * chooser dialog and AudioCutterGallery to the started AudioPlayer, and cutAndCheck sets a range,
 * saves and inspects the file written on disk with TestMedia. Media files are created by TestMedia
 * before the gallery lists them. The other tests cover failures (a player that cannot prepare, an
 * unreadable WAV, a copy that ffmpeg refuses), two saves in a row, and a RECORD_AUDIO grant that
 * arrives after the player has started. The VisualizerLimits shadow is active for every test in
 * the class.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AudioCutterGallery;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AudioPlayer;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Cut audio, from the home screen's cutter tile to the saved range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CutAudioTest.VisualizerLimits.class)
public class CutAudioTest {

    /** The phone's Visualizer limits, which Robolectric's shadow leaves null/0 (static natives). */
    @Implements(Visualizer.class)
    public static class VisualizerLimits extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Visualizer.getCaptureSizeRange returns {min, max}; a capture size the code chooses
            // must fall between 128 and 1024.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer.getMaxCaptureRate is in milliHertz, so 20000 is 20 captures per second.
            return 20000;
        }
    }

    /** Home tile, chooser "selectaudio", the gallery row of the named file: returns the started cutter. */
    static Activity pick(String name) throws Exception {
        // setup() runs create, start, resume and visible, so the home tile can be clicked right
        // away.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.audio_video_cutter).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectaudio).performClick();
        // getNextStartedActivity consumes the intent; the gallery is then built from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioCutterGallery.class.getName(), next.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(AudioCutterGallery.class, next).setup().get();
        clickRow(gallery.findViewById(R.id.mrecycle_audio_list), name);
        // The gallery starts the player asynchronously (after a conversion for non-MP3 files), so
        // peek, which does not consume, is polled for up to 30 s before the intent is taken.
        TestMedia.waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null, 30000);
        Intent cut = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AudioPlayer.class.getName(), cut.getComponent().getClassName());
        // The pos extra is the path the player will open, which for a WAV is the converted file,
        // so that path is registered rather than the picked one.
        TestMedia.register(new File(cut.getStringExtra("pos")));
        return Robolectric.buildActivity(AudioPlayer.class, cut).setup().get();
    }

    /** Waits for the list, then taps the row button of the row titled name. */
    static void clickRow(RecyclerView rv, String name) throws Exception {
        // Rows are bound asynchronously; only child views currently laid out are searched, so a
        // row that is not on screen ends in the fail below.
        TestMedia.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
                // The row's add button starts the cut flow, not a click on the row itself.
                row.findViewById(R.id.IvaddAudio).performClick();
                return;
            }
        }
        fail("no row " + name);
    }

    /** Drags the start thumb to 1 s, then the end thumb to 4 s, saves, and checks the 3 s output. */
    static void cutAndCheck(AudioPlayer player, String base) throws Exception {
        ViewGroup seek = player.findViewById(R.id.seeklayout_new);
        RangeSeekBar<?> bar = (RangeSeekBar<?>) seek.getChildAt(0);
        // Two calls, as two separate drags: the start moves to 1000 ms with the end at 6000, then
        // the end moves to 4000, leaving 1000–4000 ms, a 3000 ms cut.
        player.onRangeChanged(bar, 1000, 6000);
        player.onRangeChanged(bar, 1000, 4000);
        player.findViewById(R.id.mIVSaveMixer).performClick();
        // Matches the success toast's text exactly as the app shows it.
        TestMedia.waitFor(() -> "Susesssss".equals(ShadowToast.getTextOfLatestToast()), 30000);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // The progress dialog must be closed and must have reached at least 90.
        assertTrue(progress.getProgress() >= 90);
        File[] out = cuts(base);
        assertEquals(1, out.length);
        // The cut must last 3000 ms, within 150 ms.
        assertEquals(3000, TestMedia.durationMs(out[0]), 150);
        // Only an audio stream may be present.
        assertEquals("audio", TestMedia.streams(out[0]));
    }

    static File[] cuts(String base) throws Exception {
        // Lists the outputs named base, then digits, then .mp3 (e.g. song123.mp3). base goes into
        // the regex as is, so it must not contain regex characters.
        return new File(TestMedia.storage(), "AudioVideoMixerCutter").listFiles((d, n) -> n.matches(base + "\\d+\\.mp3"));
    }

    @Test
    public void cutsAChosenRangeOfAnMp3() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        TestMedia.add(TestMedia.audio(dir, "song.mp3", 6, 440));
        cutAndCheck((AudioPlayer) pick("song.mp3"), "song");
    }

    @Test
    public void aSongThatFailsToPrepareCanBeTappedAgain() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        File bad = TestMedia.audio(dir, "bad.mp3", 2, 440);
        TestMedia.add(bad);
        // The shadow player throws this IOException when this path is set as its data source, so
        // preparing the song fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("corrupt"));
        Activity gallery = Robolectric.buildActivity(AudioCutterGallery.class).setup().get();
        RecyclerView rv = gallery.findViewById(R.id.mrecycle_audio_list);
        clickRow(rv, "bad.mp3");
        // The corrupt-audio message is shown.
        assertEquals(gallery.getString(R.string.currpted_Audio), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        View row = rv.getChildAt(0);
        // After the failure the add button must still be enabled, and tapping the row must not
        // disable it.
        assertTrue(row.findViewById(R.id.IvaddAudio).isEnabled());
        row.performClick();
        assertTrue(row.isEnabled());
    }

    @Test
    public void aFailedConversionLeavesTheRowTappable() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        File wav = TestMedia.audio(dir, "broken.wav", 2, 440);
        TestMedia.add(wav);
        // Overwritten after TestMedia.add, so the gallery still lists the file while its content
        // is unusable.
        java.nio.file.Files.write(wav.toPath(), new byte[64]); // ffmpeg cannot read it
        Activity gallery = Robolectric.buildActivity(AudioCutterGallery.class).setup().get();
        RecyclerView rv = gallery.findViewById(R.id.mrecycle_audio_list);
        clickRow(rv, "broken.wav");
        // The conversion's progress dialog; the test waits until it closes before checking the
        // failure message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestMedia.waitFor(() -> !progress.isShowing(), 20000);
        assertEquals(gallery.getString(R.string.inFailur), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Runs pending main-thread work so any re-enabling of the button has happened before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rv.getChildAt(0).findViewById(R.id.IvaddAudio).isEnabled());
    }

    @Test
    public void convertsAWavFirstThenCuts() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        TestMedia.add(TestMedia.audio(dir, "tone.wav", 6, 660));
        AudioPlayer player = (AudioPlayer) pick("tone.wav");
        // The WAV is converted into the temp folder under the same base name with .mp3, and the
        // player is given that path.
        assertEquals(new File(TestMedia.storage(), "AudioVideoMixerCutter/temp/tone.mp3").getPath(),
                player.getIntent().getStringExtra("pos"));
        cutAndCheck(player, "tone");
    }

    @Test
    public void aSecondSaveKeepsTheFirstCut() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        TestMedia.add(TestMedia.audio(dir, "twice.mp3", 6, 550));
        AudioPlayer player = (AudioPlayer) pick("twice.mp3");
        cutAndCheck(player, "twice");
        Thread.sleep(1100); // the name carries the second of the save
        // Clears earlier toasts so that the wait below matches only the second save.
        ShadowToast.reset();
        player.findViewById(R.id.mIVSaveMixer).performClick();
        TestMedia.waitFor(() -> "Susesssss".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // The first file must survive, giving two outputs.
        assertEquals(2, cuts("twice").length);
    }

    @Test
    public void tellsWhenTheCutFails() throws Exception {
        File fake = new File(TestMedia.storage(), "Music/fake.mp3");
        fake.getParentFile().mkdirs();
        // AAC under an .mp3 name: the stream copy into .mp3 fails
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=6", "-c:a", "aac", "-f", "adts", fake.getPath());
        TestMedia.add(fake);
        AudioPlayer player = (AudioPlayer) pick("fake.mp3");
        // Saves the full range unchanged.
        player.findViewById(R.id.mIVSaveMixer).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestMedia.waitFor(() -> !progress.isShowing(), 20000);
        assertEquals(player.getString(R.string.inFailur), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed cut must leave no output file matching the name.
        assertEquals(0, cuts("fake").length);
    }

    @Test
    public void playsAfterALateGrantAndReleasesWhenLeftPaused() throws Exception {
        File dir = new File(TestMedia.storage(), "Music");
        dir.mkdirs();
        File song = TestMedia.audio(dir, "late.mp3", 6, 330);
        TestMedia.register(song);
        // The player starts without RECORD_AUDIO, the permission Visualizer capture requires.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<AudioPlayer> c = Robolectric.buildActivity(AudioPlayer.class,
                new Intent().putExtra("pos", song.getPath()).putExtra("title", "late.mp3")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the request is answered later
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result is delivered by hand; result 0 is
        // PackageManager.PERMISSION_GRANTED.
        c.get().onRequestPermissionsResult(9, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Seek bar progress above 0 shows playback began after the grant.
        assertTrue(((SeekBar) c.get().findViewById(R.id.seekBar1)).getProgress() > 0);
        c.get().findViewById(R.id.play_pause_button).performClick(); // pause, then leave
        // Keeps a handle on the private player before destroy so its final state can be checked.
        MediaPlayer mp = ReflectionHelpers.getField(c.get(), "mediaPlayer");
        c.pause().stop().destroy();
        // END is the state MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }
}
