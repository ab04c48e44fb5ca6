/*
 * Tests the home screen as a phone reaches it, from the launcher intent through the splash
 * handoff. Each tile's permission requests are answered through answer(), which updates the shadow
 * grants and calls onRequestPermissionsResult with the request code the app used. The tests assert
 * the request codes and started activity class names for every tile, including chained requests
 * where one grant leads to the next. Other tests cover the denial dialog that leads to the app
 * settings page, sharing, the ad purchase callback, the rating dialog opened by Back with its
 * store fallback, and the rotating exit-dialog addresses.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoGallary;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MainActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.SplashHomeActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Permission sets for deny(); the order inside a set does not matter, since answer() replies
     * with whatever the app actually requested.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    static final String[] AUDIO = {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};

    /** The launcher, as a phone starts it; it hands over to the home screen. */
    static MainActivity home() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashHomeActivity splash = Robolectric.buildActivity(SplashHomeActivity.class, launch).setup().get();
        // Two seconds of main-looper time let the splash screen's delayed start run before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Each call re-denies the given sets, undoing grants left by earlier answer() calls in the
     * same test.
     */
    static void deny(String[]... sets) {
        for (String[] s : sets) shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(s);
    }

    /** Answers the app's last permission request as the user would: grant or deny all it asked. */
    static int answer(MainActivity a, boolean grant) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a).clearNextStartedActivities(); // the system's permission prompt
        // Granting in the shadow application first makes the app's own permission checks agree
        // with the result passed in.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        int[] res = new int[r.requestedPermissions.length];
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        java.util.Arrays.fill(res, grant ? 0 : -1);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
        // Returning the request code lets callers assert which request was answered and chain the
        // next one.
        return r.requestCode;
    }

    /** Taps a tile, or a tile then an entry of the chooser dialog it shows. */
    static void tap(MainActivity a, int tile, int entry) {
        a.findViewById(tile).performClick();
        // An entry of 0 means the tile opens its screen with no chooser dialog.
        if (entry != 0) ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void addAudioTileAsksStorageThenAudioAndOpensItsGallery_everyTileOpensItsScreen() throws Exception {
        File dir = new File(TestMedia.storage(), "DCIM/Camera");
        dir.mkdirs();
        TestMedia.add(TestMedia.video(dir, "clip.mp4", 2, true));
        deny(STORAGE, AUDIO);
        MainActivity a = home();
        a.findViewById(R.id.select_video).performClick();
        // With storage and audio both denied, the add-audio tile asks twice in a row, code 1 then
        // code 9, before it starts its gallery for result with code 11.
        assertEquals(1, answer(a, true));
        assertEquals(9, answer(a, true));
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, r.requestCode);
        assertEquals("no", r.intent.getStringExtra("isfrom_merege"));
        AddAudioToVideoGallary g = Robolectric.buildActivity(AddAudioToVideoGallary.class, r.intent).setup().get();
        RecyclerView list = g.findViewById(R.id.listViewAlbum);
        TestMedia.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000);

        // Each row holds the tile, the chooser entry or 0, the expected request code, and the
        // simple name of the activity that must start after the grant.
        Object[][] tiles = {{R.id.audio_video_cutter, R.id.selectVideo, 2, "VideoCutterGallery"},
                {R.id.audio_video_cutter, R.id.selectaudio, 5, "AudioCutterGallery"},
                {R.id.audiocutter, R.id.selectVideo, 3, "MeregeVideoActivity"},
                {R.id.audiocutter, R.id.selectaudio, 6, "MeregeAudioActivity"},
                {R.id.extrectaudio, 0, 4, "ExtractAudioGallery"},
                {R.id.mycreation, 0, 7, "MyVideoActivity"}};
        for (Object[] t : tiles) {
            // Rows with codes 5 and 6 deny only the audio set; the other rows deny storage and
            // audio.
            deny((int) t[2] == 5 || (int) t[2] == 6 ? AUDIO : STORAGE, AUDIO);
            tap(a, (int) t[0], (int) t[1]);
            assertEquals(t[2], answer(a, true));
            // The creation tile asks once more, under code 8, after the first grant.
            if ((int) t[2] == 7) assertEquals(8, answer(a, true));
            assertEquals(a.getPackageName() + ".activity." + t[3], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void denialWithoutRationaleShowsPermissionsRequired_okOpensTheAppSettings() throws Exception {
        TestMedia.storage();
        MainActivity a = home();
        // Each pair is a tile and its chooser entry; the expected message depends on whether a
        // chooser entry was used.
        for (int[] t : new int[][]{{R.id.extrectaudio, 0}, {R.id.audio_video_cutter, R.id.selectaudio}}) {
            deny(STORAGE, AUDIO);
            tap(a, t[0], t[1]);
            answer(a, false);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Permissions Required", shadowOf(d).getTitle().toString());
            // The messages are compared character for character, including the double space and
            // the trailing space.
            assertEquals(t[1] == 0 ? "Please allow permission for  storage" : "Please allow permission for recored audio ",
                    shadowOf(d).getMessage().toString());
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The settings start is posted, so the looper runs before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent settings = shadowOf(a).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals(Uri.parse("package:" + a.getPackageName()), settings.getData());
            assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void shareSendsTheStoreLink_purchaseSwitchesToShare_ratingBranches() throws Exception {
        TestMedia.storage();
        MainActivity a = home();
        assertEquals(View.GONE, a.findViewById(R.id.imgremove_ad).getVisibility());
        a.findViewById(R.id.imgshare).performClick();
        // The share tap starts a chooser; the actual send intent travels as its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + a.getPackageName()));

        // A purchase of the ads product key, with null details, sets IS_ADS_REMOVED, shows share
        // and opens a confirmation dialog, which is dismissed so that the Back dialog becomes the
        // latest.
        a.onProductPurchased(a.getString(R.string.ads_product_key), null);
        assertTrue(PrefsHelper.getBoolean(a, "IS_ADS_REMOVED"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgshare).getVisibility());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.dismiss();

        // Back opens the rating dialog: smiley 1 only thanks, smiley 4 opens the market link.
        a.onBackPressed();
        View smile = ShadowDialog.getLatestDialog().findViewById(R.id.smile_rating);
        rate(smile, 1);
        assertEquals("Thanks for review", ShadowToast.getTextOfLatestToast());
        rate(smile, 4);
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // No store app on this phone: the same page opens over https.
        String https = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        // The https page is made resolvable, and checkActivities(true) makes Robolectric refuse
        // intents that nothing can handle, so the market link now fails and the app falls back to
        // https.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(https)), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate(smile, 3);
        assertEquals(https, shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * Lays the rating view out at 500 by 100 px and sends one ACTION_UP at the centre of the 100
     * px slot given by smiley; 4, for example, gives x 450, y 50.
     */
    static void rate(View smile, int smiley) {
        smile.layout(0, 0, 500, 100);
        smile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, smiley * 100 + 50, 50, 0));
    }

    @Test
    public void yesOpensTheNextAddressRotatingUrlIndex() throws Exception {
        TestMedia.storage();
        String[] urls = MainActivity.playUrls;
        // The static address list is swapped for two known addresses and restored in finally, so
        // other tests see the original.
        MainActivity.playUrls = new String[]{"https://example.org/a", "https://example.org/b"};
        try {
            MainActivity a = home();
            a.onBackPressed();
            View yes = ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes);
            // Three clicks wrap round the two addresses: a, b, a.
            for (String expected : new String[]{"https://example.org/a", "https://example.org/b", "https://example.org/a"}) {
                yes.performClick();
                assertEquals(expected, shadowOf(a).getNextStartedActivity().getDataString());
            }
            // After three clicks the stored index is 1, that is 3 mod 2, the index of the address
            // the next click would open.
            assertEquals(1, PrefsHelper.getInt(a, "URL_INDEX"));
        } finally {
            MainActivity.playUrls = urls;
        }
    }
}
