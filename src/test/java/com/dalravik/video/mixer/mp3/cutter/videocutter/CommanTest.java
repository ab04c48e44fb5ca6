/*
 * Exercises shared helpers directly rather than through screens: the cleanup of a pending output
 * when an activity is destroyed right after a memory trim, temp folder clearing, per-key task
 * ordering in TaskManager, TileView frame loading that starts before layout, and VisualizerView
 * line drawing. Some tests work through static fields of CutterUtils (lastPath, tempDirPath),
 * which persist across tests in the same JVM. Where work runs on other threads, the tests poll or
 * await with a timeout instead of assuming it has finished.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.TileView;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.VisualizerView;
import com.dalravik.video.mixer.mp3.cutter.videocutter.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommanTest {

    @Test
    public void trimThenDestroyDeletesThePendingOutput_otherEventsKeepIt() throws Exception {
        // A real temp file whose path is put in CutterUtils.lastPath, the field the trim and
        // destroy handling reads to decide what to delete.
        File out = File.createTempFile("partial", ".mp4");
        CutterUtils.lastPath = out.getPath();
        // The first activity is started before the trim so that a later resume counts as an event
        // between trim and destroy.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create().start();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        c.resume();                      // any event between trim and destroy clears the flag
        c.pause().stop().destroy();
        // The resume cleared the trim, so this destroy must leave the file in place.
        assertTrue(out.exists());

        // The second activity is only created; trim is followed directly by destroy, which must
        // delete the file and clear lastPath.
        ActivityController<Activity> d = Robolectric.buildActivity(Activity.class).create();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        d.destroy();
        assertFalse(out.exists());
        assertEquals("", CutterUtils.lastPath);
    }

    @Test
    public void clearTempFolderEmptiesItAndKeepsIt() throws Exception {
        // Prepares the test storage before CutterUtils.tempDirPath is read below.
        TestMedia.storage();
        File dir = new File(CutterUtils.tempDirPath);
        // A nested folder with a file plus a top-level file check that clearing removes subfolders
        // and their contents too.
        new File(dir, "sub").mkdirs();
        assertTrue(new File(dir, "sub/a.mp3").createNewFile());
        assertTrue(new File(dir, "b.mp4").createNewFile());
        assertTrue(CutterUtils.clearTempFolder());
        // Clearing empties the folder but must not remove the folder itself.
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void tasksOfOneKeyRunInOrder() throws Exception {
        // Synchronized because the tasks add to it from worker threads.
        List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // All three share one key; only the first gets a nonzero second argument and the
            // longest sleep, so if they ran in parallel or out of enqueue order a later, shorter
            // task would finish first.
            TaskManager.enqueue(new TaskManager.Task("t" + i, i == 0 ? 100 : 0, "key") {
                @Override
                public void execute() {
                    try {
                        // Sleeps 50, 30 and 10 ms for n = 0, 1, 2.
                        Thread.sleep(50 - 20 * n);
                    } catch (InterruptedException ignored) {
                    }
                    order.add(n);
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Completion order must equal enqueue order despite the decreasing sleep lengths.
        assertEquals(java.util.Arrays.asList(0, 1, 2), order);
    }

    @Test
    public void tileViewGivenItsVideoBeforeLayoutFillsOnceLaidOut() throws Exception {
        Uri uri = Uri.parse("file:///clip.mp4");
        // Gives the shadow retriever a 4000 ms duration for this uri, so the view has a duration
        // to read when it extracts frames.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread, so a crash in background extraction fails the
        // assertion below instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        try {
            TileView tiles = new TileView(RuntimeEnvironment.getApplication(), null);
            tiles.setVideo(uri);             // width still 0
            Thread.sleep(300);               // time for an extraction to run
            tiles.layout(0, 0, 240, 60);
            // Resets the flag so that only an invalidation after layout counts.
            shadowOf(tiles).clearWasInvalidated();
            TestMedia.waitFor(() -> shadowOf(tiles).wasInvalidated(), 5000); // frames handed over
            // No thread may have thrown while extracting or handing over frames.
            assertEquals("[]", errors.toString());
        } finally {
            // Restores the previous handler so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void visualizerDrawsOnlyTheSegmentsOfTheLatestWaveform() {
        VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        int[] drawn = new int[1];
        // Records the float count of the last drawLines call through either overload, so the
        // assertion sees only the second draw.
        Canvas canvas = new Canvas() {
            @Override
            public void drawLines(float[] pts, int offset, int count, Paint paint) {
                drawn[0] = count;
            }

            @Override
            public void drawLines(float[] pts, Paint paint) {
                drawn[0] = pts.length;
            }
        };
        // An 8-byte waveform is drawn first; if its longer line buffer were still passed to
        // drawLines after the 4-byte one, the count would exceed 12.
        view.setWaveform(new byte[8]);
        view.draw(canvas);
        view.setWaveform(new byte[]{0, 64, -64, 0});
        view.draw(canvas);
        // Four samples give three segments between neighbours: 3 × 4 = 12 floats.
        assertEquals(3 * 4, drawn[0]); // three segments of x0, y0, x1, y1
    }
}
