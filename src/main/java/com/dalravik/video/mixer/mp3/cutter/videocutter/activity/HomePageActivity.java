/*
 * Shows the activity_home_page layout and puts a HomeFragment into its home_container view.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.fragment.HomeFragment;

/**
 * Hosts HomeFragment, the list of the "Home" more-apps entries.
 */
public class HomePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing HomeFragment itself, and replacing it would throw away its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new HomeFragment()).commit();
        }
    }
}
