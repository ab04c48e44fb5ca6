/*
 * Opens a tabbed screen for one sound category. The category comes from an intent extra, is stored
 * in the static CutterUtils.selectedPath, and sets the title and the second tab's label. Without
 * WRITE_EXTERNAL_STORAGE the app is restarted and no views are built. The tab bar and the
 * ViewPager follow each other through two listeners. The shouldReload flag links onResume, the ad
 * icon's click handler and the interstitial callbacks, so the shared application ad is rebuilt
 * only when this screen has not just shown it.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.view.AudioFileInfo;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

/**
 * Two-tab screen ("Default" and "My <category>") for the category chosen by an intent extra. Also
 * shows an ad icon tied to the application's interstitial ad.
 */
public class ShowRingtoneActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static ArrayList<AudioFileInfo> ringtoneItems = new ArrayList<>();
    public static ArrayList<AudioFileInfo> myRingtoneItems = new ArrayList<>();
    TextView titleView;
    ImageView adIcon;
    /**
     * False while the ad opened from the icon is up, so the onResume that follows its closing does
     * not rebuild it. onAdClosed sets it back to true.
     */
    Boolean shouldReload = true;
    boolean adShowing = false;
    /**
     * Each return to the screen checks or rebuilds the shared ad, unless the icon has just shown
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (shouldReload)
            showInterstitial();

    }



    /**
     * Either reveals the icon or rebuilds the interstitial through loadInterstitial and
     * attaches a listener. The listener that logs "fail" calls showInterstitial again, so failures
     * retry with no limit.
     */
    private void showInterstitial() {

        // An ad that is already loaded only needs the icon shown. Nothing is reloaded.
        if (AudioToVideoEditorApplication.getInstance().interstitialAd.isLoaded()) {
            Log.e("if", "if");
            if (adIcon != null)
                adIcon.setVisibility(View.VISIBLE);
        } else {
            // Recreate the interstitial and show the icon once it has loaded
            AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(null);
            AudioToVideoEditorApplication.getInstance().interstitialAd = null;
            AudioToVideoEditorApplication.getInstance().adRequest = null;
            AudioToVideoEditorApplication.getInstance().loadInterstitial();

            // This line needs loadInterstitial to have put a new interstitialAd on the
            // application.
            AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("load", "load");
                    if (adIcon != null)
                        adIcon.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("fail", "fail");
                    if (adIcon != null)
                        adIcon.setVisibility(View.GONE);

                    showInterstitial();
                }
            });


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView. The return stops onCreate before any view is looked up.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(ShowRingtoneActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            CutterUtils.restartApp(this);
            return;
        }

        setContentView(R.layout.activity_show_ringtone);

        setupViews();
        // The first matching extra wins. With none of the four extras, selectedPath keeps whatever
        // value the static already held.
        if (getIntent().hasExtra("alarm")) {
            CutterUtils.selectedPath = "Alarms";
        } else if (getIntent().hasExtra("music")) {
            CutterUtils.selectedPath = "Musics";
        } else if (getIntent().hasExtra("ringtone")) {
            CutterUtils.selectedPath = "Ringtones";
        } else if (getIntent().hasExtra("notification")) {
            CutterUtils.selectedPath = "Notifications";
        }
        tabLayout = findViewById(R.id.tabLayout);
        titleView = findViewById(R.id.tv_touch_title);
        tabLayout.addTab(tabLayout.newTab()
                .setText("Default"));
        titleView.setText(CutterUtils.selectedPath);

        // Example: a "ringtone" extra gives the title "Ringtones" and the tabs "Default" and "My
        // Ringtones".
        tabLayout.addTab(tabLayout.newTab()
                .setText("My " + CutterUtils.selectedPath));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Tab clicks move the pager through onTabSelected, and swipes select the matching tab
        // through onPageSelected, which keeps the two in step.
        tabLayout.setOnTabSelectedListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Wires the back arrow and the animated ad icon. The icon starts hidden until showInterstitial
     * finds a loaded ad.
     */
    public void setupViews() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        adIcon = findViewById(R.id.ibtn_back);
        adIcon.setVisibility(View.GONE);
        adIcon.setBackgroundResource(R.drawable.animation_list_filling);
        // The cast requires animation_list_filling to be a frame-animation drawable.
        AnimationDrawable frameAnimation = (AnimationDrawable) adIcon.getBackground();
        frameAnimation.start();
        adIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the ad is shown so the onResume fired when it closes leaves the ad
                // alone.
                shouldReload = false;
                adIcon.setVisibility(View.GONE);
                // When the application reports the ad shown, this listener replaces the one set by
                // showInterstitial. After closing, it restores shouldReload and loads the next ad.
                if (AudioToVideoEditorApplication.getInstance().showInterstitial()) {
                    AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e("ad cloced", "ad closed");
                            adIcon.setVisibility(View.GONE);
                            shouldReload = true;
                            showInterstitial();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.e("fail", "fail");
                            adIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("loaded", "loaded");
                            // An ad loaded while this listener is attached keeps the icon hidden
                            // and keeps the reload in onResume switched off.
                            shouldReload = false;
                            adIcon.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Log.e("else", "else");
                    adIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the page with the same index as the tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tabs added in onCreate.
            return 2;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item closes the screen the same way as the back arrow.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
