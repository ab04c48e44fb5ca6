/*
 * Checks MyVideoActivity's Video and Audio tabs against files placed where the jobs write, and the
 * PlayCreationAudio player they open. makeOutputs empties the two output folders, then writes a
 * video, an aac copied out of it and a cut mp3, and sets their times so the newest file lists
 * first. rows waits on the fragment added last, which belongs to the tab shown last, until its
 * list holds the expected rows. confirm presses YES on whichever AlertDialog class is showing. The
 * tests cover listing and playing, write permission granted while the screen is open, long-press
 * delete, and the player's handling of a missing file and its teardown.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MyVideoActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.PlayCreationAudio;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.VideoPreviewActivityNew;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** My creations: the Video and Audio tabs over the outputs of earlier jobs, and PlayCreationAudio. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    /**
     * Set by makeOutputs; each test that uses them calls it first.
     */
    File video, extracted, cut;

    /** A merged video in .../Video/, an extracted aac and a cut mp3 in .../Music/ (cut newest). */
    void makeOutputs() throws Exception {
        File ext = TestMedia.storage();
        File videoDir = new File(ext, "AudioVideoMixerCutter/Video"), musicDir = new File(ext, "AudioVideoMixerCutter/Music");
        for (File d : new File[]{videoDir, musicDir}) { // only these outputs: earlier tests of the run wrote here too
            d.mkdirs();
            for (File old : d.listFiles()) old.delete();
        }
        video = TestMedia.video(videoDir, "merged.mp4", 2, true);
        extracted = new File(musicDir, "extracted.aac");
        // -vn drops the video and -acodec copy keeps the audio as it is, so the aac lasts as long
        // as the 2 s video and the player shows "00:02".
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-i", video.getPath(), "-vn", "-acodec", "copy", extracted.getPath());
        // A 3 s file, which is why the player shows "00:03" for it.
        cut = TestMedia.audio(musicDir, "cut.mp3", 3, 660);
        // Back-dated 60 s so the cut file is newest and lists first, with extracted second.
        extracted.setLastModified(System.currentTimeMillis() - 60000);
        for (File f : new File[]{video, extracted, cut}) TestMedia.register(f);
    }

    /** The home screen's mycreation tile. */
    static MyVideoActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mycreation).performClick();
        return Robolectric.buildActivity(MyVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list of the tab shown last, once it has the given number of rows. */
    static RecyclerView rows(MyVideoActivity a, int count) throws Exception {
        // A one-slot array gives the lambda a place to leave the list, since it cannot assign a
        // local.
        RecyclerView[] list = new RecyclerView[1];
        TestMedia.waitFor(() -> {
            List<Fragment> fs = a.getSupportFragmentManager().getFragments();
            // Read again on every poll, because switching tabs adds a new fragment whose list must
            // be found afresh.
            list[0] = fs.get(fs.size() - 1).getView().findViewById(R.id.rc_videos);
            // Requiring the child count as well as the item count means every row is laid out
            // before name reads it.
            return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count && list[0].getChildCount() == count;
        }, 20000);
        return list[0];
    }

    static String name(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.txt_videoName)).getText().toString();
    }

    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog may be the framework or the support AlertDialog; they share no type with
        // getButton, so each is cast in turn.
        View yes = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        // Idling runs the work posted by the YES click, so the deletion is done before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(PlayCreationAudio p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void outputsAppearInTheirTabsAndPlay() throws Exception {
        makeOutputs();
        File raw = TestMedia.audio(extracted.getParentFile(), "raw.aac", 1, 300); // no duration in its metadata
        // Back-dated 120 s so it lists after extracted, the third audio row.
        raw.setLastModified(System.currentTimeMillis() - 120000);
        MyVideoActivity my = open();
        RecyclerView videos = rows(my, 1);
        assertEquals("merged.mp4", name(videos, 0));
        videos.getChildAt(0).performClick();
        Intent preview = shadowOf(my).getNextStartedActivity();
        assertEquals(VideoPreviewActivityNew.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), preview.getStringExtra("filePath"));

        my.findViewById(R.id.tvMyAudio).performClick();
        RecyclerView audios = rows(my, 3);
        assertFalse(my.isFinishing());
        assertEquals("cut.mp3", name(audios, 0));
        assertEquals("extracted.aac", name(audios, 1));
        assertEquals("raw.aac", name(audios, 2));
        audios.getChildAt(0).performClick();
        Parcel parcel = Parcel.obtain(); // the extras cross a Parcel, as on a phone
        shadowOf(my).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PlayCreationAudio player = Robolectric.buildActivity(PlayCreationAudio.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals("cut.mp3", text(player, R.id.song_name));
        assertEquals("00:03", text(player, R.id.song_start_time));
        // The private field is read by reflection so the test can check that this player is
        // released once the next song loads.
        MediaPlayer first = ReflectionHelpers.getField(player, "mediaPlayer");
        player.findViewById(R.id.btnnext).performClick();
        // Skipping to the next song releases the old player (state END) and loads the next row's
        // file.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("extracted.aac", text(player, R.id.song_name));
        assertEquals("00:02", text(player, R.id.song_start_time));
        player.findViewById(R.id.iv_playpause).performClick(); // paused, then previous
        MediaPlayer second = ReflectionHelpers.getField(player, "mediaPlayer");
        player.findViewById(R.id.btnprevius).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertEquals("cut.mp3", text(player, R.id.song_name));
        assertEquals("00:03", text(player, R.id.song_start_time));
        // The raw file has no duration in its metadata, yet it is still listed and its row opens
        // the player with its title.
        audios.getChildAt(2).performClick();
        assertEquals("raw.aac", shadowOf(my).getNextStartedActivity().getStringExtra("song_Title"));
    }

    @Test
    public void tabsShowWhenWriteIsGrantedInSettings() throws Exception {
        makeOutputs();
        // Write permission is denied when the screen first starts and granted only afterwards, so
        // the tabs must appear on resume.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.pause().resume(); // back from the settings screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("merged.mp4", name(rows(c.get(), 1), 0));
    }

    @Test
    public void longPressDeletesTheFileAndTheRow() throws Exception {
        makeOutputs();
        File second = new File(video.getParentFile(), "second.mp4"); // newer, so the first row
        Files.copy(video.toPath(), second.toPath());
        // Back-dated so the copy is newer and lists first.
        video.setLastModified(System.currentTimeMillis() - 60000);
        TestMedia.register(second);
        MyVideoActivity my = open();
        RecyclerView list = rows(my, 2);
        // The shown adapter is kept to prove later that the reload built a new list instead of
        // changing this one.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        SavedFilesTest.hold(list.getChildAt(0));
        confirm();
        assertFalse(second.exists());
        assertNull(shadowOf(my).getNextStartedActivity()); // the long press opened no preview
        // The second deletion uses performLongClick directly, after rows has waited for the
        // reloaded list of one.
        rows(my, 1).getChildAt(0).performLongClick();
        assertEquals(2, shown.getItemCount()); // the reload filled a fresh list, not the shown one
        confirm();
        assertFalse(video.exists());
        // With the last video gone, the tab shows its no-video text; this may happen after a
        // reload, hence the wait.
        TestMedia.waitFor(() -> my.findViewById(R.id.txt_no_vidoe_found).getVisibility() == View.VISIBLE, 20000);

        my.findViewById(R.id.tvMyAudio).performClick();
        // Only cut and extracted remain in the audio tab, and extracted is older, so it is row 1.
        SavedFilesTest.hold(rows(my, 2).getChildAt(1));
        confirm();
        assertFalse(extracted.exists());
        assertNull(shadowOf(my).getNextStartedActivity()); // the long press opened no player
        assertTrue(cut.exists());
        assertEquals("cut.mp3", name(rows(my, 1), 0));
    }

    @Test
    public void playerClosesOnAFileItCannotOpenAndReleasesOnDestroy() throws Exception {
        File ext = TestMedia.storage();
        Intent bad = new Intent().putExtra("song_URI", new File(ext, "missing.mp3").getPath());
        // The file does not exist, so the player finishes during setup rather than staying open.
        assertTrue(Robolectric.buildActivity(PlayCreationAudio.class, bad).setup().get().isFinishing());

        File song = TestMedia.audio(ext, "played.mp3", 2, 500);
        TestMedia.register(song);
        ActivityController<PlayCreationAudio> c = Robolectric.buildActivity(PlayCreationAudio.class,
                new Intent().putExtra("song_URI", song.getPath()).putExtra("songlist", new ArrayList<MyAlbumItem>())).setup();
        MediaPlayer mp = ReflectionHelpers.getField(c.get(), "mediaPlayer");
        c.pause().stop().destroy(); // as on rotation, without Back
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }
}
