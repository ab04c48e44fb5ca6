/*
 * Tests the promotion features that read AppState's static lists and the "caller_announcer"
 * preferences. The more-apps button opens HomePageActivity, whose CategoryFragment lists one
 * category's links. NotificationReceiver alternates a promoted app with this app and counts its
 * posts. The tests also cover AdDialog's exit dialog, the link rotation in MoreAppsHelper,
 * HttpHelper against a loopback server, BaseProgressActivity's single progress dialog and
 * MarkerView's forwarding to its listener. The AppState lists are static and outlive a test, so
 * clearAppState empties them after every test to keep one test's links and ads out of the next.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoGallary;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.BaseProgressActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.HomePageActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MoreAppsHelper;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.AdDialog;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.AppState;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.NotificationReceiver;
import com.dalravik.video.mixer.mp3.cutter.videocutter.fragment.CategoryFragment;
import com.dalravik.video.mixer.mp3.cutter.videocutter.http.HttpHelper;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AdList;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AdModel;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AlbumModel;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AppLinks;
import com.dalravik.video.mixer.mp3.cutter.videocutter.view.MarkerView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    /**
     * The Robolectric application; notifications, preferences and intents started from a
     * non-activity context are read from it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, even a failing one, so static lists filled by one test never reach the
     * next.
     */
    @After
    public void clearAppState() {
        AppState.appCategories.clear();
        AppState.exitAds.clear();
        AppState.moreApps.clear();
    }

    static AppLinks link(String name, String url) {
        AppLinks l = new AppLinks();
        l.setName(name);
        l.setUrl(url);
        return l;
    }

    /**
     * The links are copied into a new ArrayList, so the category owns a list it can change, unlike
     * the fixed-size one from Arrays.asList.
     */
    static AlbumModel category(String name, AppLinks... links) {
        AlbumModel m = new AlbumModel();
        m.setName(name);
        m.setLinks(new ArrayList<>(Arrays.asList(links)));
        return m;
    }

    /** Row i of a list laid out on a 480x800 screen. */
    static <V extends View> V row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return (V) list.getChildAt(i);
    }

    @Test
    public void moreAppButtonOpensHomePage_itsRowsOpenTheirLinks_categoryById() throws Exception {
        // Called for the storage setup it does; the returned folder is not needed here.
        TestMedia.storage();
        AddAudioToVideoGallary g = Robolectric.buildActivity(AddAudioToVideoGallary.class).setup().get();
        g.findViewById(R.id.iv_more_app).performClick();
        // With every AppState list still empty, the button starts nothing.
        assertNull(shadowOf(g).getNextStartedActivity()); // empty lists: nothing to show

        // The home page lists the links of the "Home" category, so it shows two rows and row 1 is
        // Ring Maker.
        AppState.appCategories.add(category("Home", link("Tube Cutter", "https://example.org/tube"), link("Ring Maker", "https://example.org/ring")));
        AppState.appCategories.add(category("Games", link("Puzzle", "https://example.org/puzzle")));
        g.findViewById(R.id.iv_more_app).performClick();
        Intent open = shadowOf(g).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, open).setup().get();
        RecyclerView list = home.findViewById(R.id.ll_main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ring Maker", ((TextView) row(list, 1)).getText().toString());
        row(list, 1).performClick();
        // Link rows start their intent through the application, so it is read from shadowOf(app)
        // and not from the activity.
        assertEquals("https://example.org/ring", shadowOf(app).getNextStartedActivity().getDataString());

        // The fragment picks its category by matching the "id" argument against category names:
        // "Games" gives the one Puzzle link.
        CategoryFragment games = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("id", "Games");
        games.setArguments(args);
        // commitNow builds the fragment's view before returning; ll_main is looked up again
        // because the new fragment brings its own list.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, games).commitNow();
        list = home.findViewById(R.id.ll_main);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        assertEquals("https://example.org/puzzle", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void broadcastsPostThePromotedAppThenThisApp_countingNotiCount() throws Exception {
        AdModel promo = new AdModel();
        promo.setName("Puzzle Game");
        promo.setPackageName("org.example.puzzle");
        AdList ads = new AdList();
        ads.setAds(new ArrayList<>(Arrays.asList(promo)));
        // The ad list is stored as Gson JSON under noti_list, the shape the receiver reads back as
        // an AdList.
        app.getSharedPreferences("caller_announcer", Context.MODE_PRIVATE).edit()
                .putString("noti_list", new Gson().toJson(ads)).commit();
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(app, NotificationReceiver.class));
            // Idling the main looper runs the receiver's work before the next broadcast, so each
            // broadcast posts exactly one notification.
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids count up from 0, one per broadcast, in step with noti_count.
        Notification first = shadowOf(nm).getNotification(0), second = shadowOf(nm).getNotification(1);
        assertEquals("Puzzle Game", first.extras.getString(Notification.EXTRA_TITLE));
        // The text is built from the lower-cased name: "Puzzle Game" gives "Click here to open
        // puzzle game".
        assertEquals("Click here to open puzzle game", first.extras.getString(Notification.EXTRA_TEXT));
        // The promoted app's tap opens its store page, built from the package name
        // org.example.puzzle.
        assertEquals("market://details?id=org.example.puzzle", shadowOf(first.contentIntent).getSavedIntent().getDataString());
        assertEquals(app.getString(R.string.app_name), second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // This app's notification opens SplashHomeActivity by class name, not by a store link.
        assertEquals("com.dalravik.video.mixer.mp3.cutter.videocutter.activity.SplashHomeActivity",
                shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(2, app.getSharedPreferences("caller_announcer", Context.MODE_PRIVATE).getInt("noti_count", 0));

        app.getSharedPreferences("caller_announcer", Context.MODE_PRIVATE).edit().putInt("m", 3).commit(); // from a longer list
        for (int i = 0; i < 3; i++) { // this app twice, then the ad again
            app.sendBroadcast(new Intent(app, NotificationReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Id 4 is the fifth broadcast overall, so after the two posts for this app the ad comes
        // back.
        assertEquals("Puzzle Game", shadowOf(nm).getNotification(4).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void adDialogShowsTheAppsWithIcons_rowOpensLink_buttonsShareCancelExit() throws Exception {
        File icon = new File(TestMedia.storage(), "icon.png");
        // ffmpeg writes a single 32x32 red frame as a real PNG, so the dialog has a local image
        // file to load as each ad's icon.
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=red:s=32x32", "-frames:v", "1", icon.getPath());
        for (String n : new String[]{"first", "last"}) {
            AdModel m = new AdModel();
            m.setName(n);
            m.setThumbImage(icon.getPath());
            m.setAppLink("https://example.org/" + n);
            AppState.exitAds.add(m);
        }
        AppState.screenHeight = 800;          // the screen size, as the caller would store it
        AppState.screenWidth = 480;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdDialog d = new AdDialog(host);
        d.show();
        RecyclerView list = d.findViewById(R.id.rv_load_ads);
        View row = row(list, 0);
        assertEquals(2, list.getChildCount());
        // The icon loads after the row is bound; the row's progress bar goes GONE once it is set,
        // and the wait allows 10 s for that.
        TestMedia.waitFor(() -> row.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
        row.performClick();
        assertEquals("https://example.org/last", shadowOf(host).getNextStartedActivity().getDataString());

        d.findViewById(R.id.iv_more_apps).performClick();
        // The share button starts a chooser, so the share intent with this app's store link sits
        // in its EXTRA_INTENT.
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + host.getPackageName()));
        assertFalse(d.isShowing());
        d.show();
        // Cancel only dismisses the dialog, while exit on the third show also finishes the host
        // activity.
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(host.isFinishing());
        d.show();
        d.findViewById(R.id.btn_exit).performClick();
        assertFalse(d.isShowing());
        assertTrue(host.isFinishing());
    }

    @Test
    public void openMoreAppRotatesThroughTheLinks_oneLinkOpensEveryTime() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.moreApps.add(link("One", "https://example.org/one"));
        for (int i = 0; i < 3; i++) {
            // Each call opens the current link and moves on, wrapping after the last, so with one
            // link every call opens "one".
            MoreAppsHelper.openMoreApp(host);
            assertEquals("https://example.org/one", shadowOf(host).getNextStartedActivity().getDataString());
        }
        AppState.moreApps.add(link("Two", "https://example.org/two"));
        for (String expected : new String[]{"one", "two", "one"}) {
            MoreAppsHelper.openMoreApp(host);
            assertEquals("https://example.org/" + expected, shadowOf(host).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void httpHelperReadsAPageFromTheLoopback_failureGivesEmptyText() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back from the server
        // address when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The body has line breaks, and the helpers return it without them: "{\"ads\":\n[]}\n"
            // comes back as "{\"ads\":[]}".
            byte[] body = "{\"ads\":\n[]}\n".getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
        // fetchUrlText takes a ready URL, so the handler chosen here is the one that opens the
        // connection.
        URL phoneUrl = new URL(null, url, new com.android.okhttp.HttpHandler()); // the phone's http stack
        try {
            assertEquals("{\"ads\":[]}", HttpHelper.fetchText(url));
            // The query holds a raw space, and the fetch must still reach the server and return
            // the same body.
            assertEquals("{\"ads\":[]}", HttpHelper.fetchText(url + "?app=video mixer"));
            assertEquals("{\"ads\":[]}", HttpHelper.fetchUrlText(phoneUrl));
        } finally {
            server.stop(0);
        }
        // Once the server is down the connection fails, and both helpers return empty text instead
        // of throwing.
        assertEquals("", HttpHelper.fetchText(url));
        assertEquals("", HttpHelper.fetchUrlText(phoneUrl));
    }

    @Test
    public void showProgressShowsOneDialogUntilDismissProgress() {
        BaseProgressActivity a = Robolectric.buildActivity(BaseProgressActivity.class).setup().get();
        a.showProgress(a, "Working");
        ProgressDialog first = a.progressDialog;
        // A second call while a dialog is showing keeps the first dialog rather than replacing it
        // or adding a second one.
        a.showProgress(a, "Again");
        assertTrue(first.isShowing());
        assertEquals(first, a.progressDialog);
        a.dismissProgress();
        assertFalse(first.isShowing());
        // dismissProgress both hides the dialog and clears the field, so the next showProgress
        // makes a new one.
        assertNull(a.progressDialog);
        a.finish();
        a.showProgress(a, "Late"); // a finishing activity gets the dialog, not shown
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void markerViewForwardsTouchKeysFocusAndDrawToItsListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MarkerView marker = new MarkerView(host, null);
        host.setContentView(marker);
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements every listener method by recording its name and, for calls
        // with two or more arguments, the second one, as in "onMarkerDown 40.0" from the down at x
        // 40.
        marker.setListener((MarkerView.MarkerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MarkerView.MarkerListener.class}, (p, m, args) -> {
                    calls.add(m.getName() + (args != null && args.length > 1 ? " " + args[1] : ""));
                    return null;
                }));
        // The first touch also gives the view focus, reported as onMarkerFocused before
        // onMarkerDown.
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 5, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 55, 5, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 55, 5, 0));
        // Held presses step 1 five times, then 2 on the sixth.
        for (int i = 0; i < 6; i++) marker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // The right press keeps the step of 2 built up by the left presses.
        marker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        marker.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        // Releasing the key reports onKeyReleased and resets the step, so the next right press
        // moves by 1 again.
        marker.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        marker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        marker.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals("onMarkerFocused,onMarkerDown 40.0,onMarkerMove 55.0,onMarkerUp," // key steps speed up while held
                + "moveMarkerLeft 1,moveMarkerLeft 1,moveMarkerLeft 1,moveMarkerLeft 1,moveMarkerLeft 1,moveMarkerLeft 2,"
                + "moveMarkerRight 2,onMarkerSelected,onKeyReleased,moveMarkerRight 1,onDrawn", String.join(",", calls));
    }
}
