/*
 * Shows a screen with a video tab and an audio tab, each a fragment placed in one frame layout,
 * and switches between them by hiding one fragment and showing the other. onCreate runs only when
 * CutterUtils.restartApp returns true, and it checks storage and audio permissions. When both are
 * granted, it binds the tab views and marks the shared CutterUtils media caches for a rescan. When
 * storage is granted but audio is not, it relaunches the app's launch intent instead. onResume
 * repeats the checks and uses the mode string to pick the tab to show again. Going back empties
 * the CutterUtils lists before the activity finishes, and the static instance lets other code
 * reach the running screen.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.fragment.MyAudioFragment;
import com.dalravik.video.mixer.mp3.cutter.videocutter.fragment.VideoListFragment;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends AppCompatActivity implements
    View.OnClickListener {

  /**
   * Set to the running activity in onCreate and again on each permitted onResume, and handed to
   * CutterUtils.videoActivity, so it points at whichever instance started or resumed last.
   */
  public static MyVideoActivity instance = null;

  private int PermissionsRequestCode = 23;
  TextView videoTab;
  TextView audioTab;
  /**
   * Holds 1 for the video tab and 2 for the audio tab; switchTab moves the old value into
   * previousTab before storing the new one.
   */
  int currentTab;
  int previousTab;
  private ImageView deleteAllButton;
  /**
   * currentFragment is the fragment switchTab last showed, and the next switch hides it first so
   * only one fragment is visible in the shared frame.
   */
  Fragment currentFragment, videoFragment = null, audioFragment = null;
  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Each permission-check call clears and refills this list and the next one with the permissions
   * still missing, so a non-empty list means the check failed.
   */
  private List<String> listPermissionsNeeded = new ArrayList<>();
  private List<String> listAudioPermission = new ArrayList<>();
  private ImageView backButton;
  AdView mAdView;
  public static ArrayList<File> gettingImages = new ArrayList<>();
  /**
   * Starts as "nothing" and becomes "video" or "audio" once switchTab handles tab 1 or 2; onResume
   * compares it without regard to case to choose which tab to show again.
   */
  public String mode = "nothing";
  public static String currentPath = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_video);
    instance = this;
    // Everything else in onCreate, including binding the views, depends on this call returning
    // true.
    if (CutterUtils.restartApp(this)) {
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
      CutterUtils.videoActivity = instance;
      CutterUtils.loadBannerAd(instance, mAdView);
      if (hasStoragePermissions()) {

        // Storage is granted but the audio permissions are not, so the app's own launch intent is
        // started with CLEAR_TOP rather than building this screen.
        if (!hasAudioPermissions()) {
          Intent intent = instance.getBaseContext().getPackageManager()
              .getLaunchIntentForPackage(instance.getBaseContext().getPackageName());
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          instance.startActivity(intent);
        } else if (hasAudioPermissions()) {

          // Views are bound only on this branch. onResume uses videoTab and audioTab only after
          // the same two permission checks pass, and recreates the screen if they are unbound.
          backButton = (ImageView) findViewById(R.id.ibtn_back);
          videoTab = (TextView) findViewById(R.id.tvMyVideo);
          audioTab = (TextView) findViewById(R.id.tvMyAudio);
          deleteAllButton = (ImageView) findViewById(R.id.iv_all_delete);
          videoTab.setOnClickListener(this);
          audioTab.setOnClickListener(this);
          deleteAllButton.setOnClickListener(this);

          setBackButtonListener();
          CutterUtils.rescanAudios = true;
          CutterUtils.rescanVideos = true;
          // The null checks let this run before the shared cached lists exist; clearing them and
          // raising both rescan flags means the lists are rebuilt instead of reused.
          if (CutterUtils.savedVideoItems != null) {
            CutterUtils.savedVideoItems.clear();
          }
          if (CutterUtils.savedAudioItems != null) {
            CutterUtils.savedAudioItems.clear();
          }

        }
      }
    }

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ibtn_back:
        onBackPressed();
        break;
      case R.id.tvMyVideo:
        // Both collectors are only asked to run before a new tab is shown; the JVM may ignore
        // either request.
        System.gc();
        Runtime.getRuntime().gc();
        videoTab.setTextColor(getResources().getColor(R.color.white));
        videoTab.setBackgroundResource(R.drawable.back_txt_left_selected);
        audioTab.setTextColor(getResources().getColor(R.color.white));
        audioTab.setBackgroundResource(R.drawable.back_txt_right_unselected);
        // Restyling happens first, then tab 1 is shown; switchTab also sets mode to "video", which
        // onResume reads later.
        switchTab(1, videoFragment);
        break;
      case R.id.tvMyAudio:

        System.gc();
        Runtime.getRuntime().gc();
        audioTab.setTextColor(getResources().getColor(R.color.white));
        audioTab.setBackgroundResource(R.drawable.back_txt_right_selected);
        videoTab.setTextColor(getResources().getColor(R.color.white));
        videoTab.setBackgroundResource(R.drawable.back_txt_left_unselected);
        switchTab(2, videoFragment);
        break;
    }
  }

  /**
   * Hides whatever is showing, then shows the fragment for the tab. If topFragment is null, it
   * first creates the matching fragment and adds it to the frame. Each step is committed as its
   * own transaction, and these run in order. Example: with the video list showing, switchTab(2,
   * null) hides the video fragment, sets mode to "audio", adds a new MyAudioFragment, shows it and
   * stores it as currentFragment. Any tab other than 1 or 2 takes the video path but leaves mode
   * unchanged.
   */
  public void switchTab(int tab, Fragment topFragment) {
    previousTab = currentTab;
    currentTab = tab;
    // topFragment is hidden only when nothing has been shown yet, so the first call does not hide
    // a fragment it is about to show.
    if (currentFragment != null) {
      getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
    } else if (topFragment != null) {
      getSupportFragmentManager().beginTransaction().hide(topFragment).commit();
    }
    switch (tab) {
      case 1:
        mode = "video";

        if (topFragment == null) {
          topFragment = new VideoListFragment();
          getSupportFragmentManager().beginTransaction()
              .add(R.id.simpleFrameLayout, topFragment).commit();
          // The new fragment is added and then hidden in separate commits; the show commit that
          // follows in the same case is what leaves it visible.
          getSupportFragmentManager().beginTransaction().hide(topFragment).commit();
        }
        currentFragment = topFragment;
        getSupportFragmentManager().beginTransaction().show(topFragment).commit();
        break;
      case 2:
        mode = "audio";
        if (topFragment == null) {
          topFragment = new MyAudioFragment();
          getSupportFragmentManager().beginTransaction()
              .add(R.id.simpleFrameLayout, topFragment).commit();
          getSupportFragmentManager().beginTransaction().hide(topFragment).commit();
        }
        currentFragment = topFragment;
        getSupportFragmentManager().beginTransaction().show(topFragment).commit();
        break;
      default:
        if (topFragment == null) {
          topFragment = new VideoListFragment();
          getSupportFragmentManager().beginTransaction()
              .add(R.id.simpleFrameLayout, topFragment).commit();
          getSupportFragmentManager().beginTransaction().hide(topFragment).commit();
        }
        currentFragment = topFragment;
        getSupportFragmentManager().beginTransaction().show(topFragment).commit();
        break;
    }
  }

  private void setBackButtonListener() {
    backButton.setOnClickListener(this);
  }

  @Override
  public void onBackPressed() {
    // The default back handling finishes the activity, and the code after it still runs. The four
    // lists must not be null here, because clear() is called on each without a check.
    super.onBackPressed();
    CutterUtils.savedVideoFiles.clear();
    CutterUtils.savedVideoItems.clear();
    CutterUtils.savedAudioFiles.clear();
    CutterUtils.savedAudioItems.clear();

    // The lists were cleared first, so any code still holding the old list objects sees them
    // empty, and new empty lists replace them in CutterUtils.
    CutterUtils.savedVideoFiles = new ArrayList<>();
    CutterUtils.savedVideoItems = new ArrayList<>();
    CutterUtils.savedAudioFiles = new ArrayList<>();
    CutterUtils.savedAudioItems = new ArrayList<>();
    CutterUtils.rescanAudios = true;
    CutterUtils.rescanVideos = true;

    finish();
  }


  /**
   * Returns true only when MODIFY_AUDIO_SETTINGS and RECORD_AUDIO are both granted. Clearing the
   * list first keeps repeated calls from piling up duplicate entries.
   */
  private boolean hasAudioPermissions() {
    listAudioPermission.clear();
    int modifyAudioPermission = ContextCompat
        .checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    int recordAudioPermission = ContextCompat
        .checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

    if (modifyAudioPermission != PackageManager.PERMISSION_GRANTED) {
      listAudioPermission.add(android.Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }
    if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
      listAudioPermission.add(android.Manifest.permission.RECORD_AUDIO);
    }

    if (!listAudioPermission.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Returns true only when both external-storage write and read are granted, and leaves the
   * missing ones in listPermissionsNeeded.
   */
  private boolean hasStoragePermissions() {
    listPermissionsNeeded.clear();
    int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

    if (writePermission != PackageManager.PERMISSION_GRANTED) {
      listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (readPermission != PackageManager.PERMISSION_GRANTED) {
      listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    Log.e("TAG", "listPermissionsNeeded===>" + listPermissionsNeeded);
    if (!listPermissionsNeeded.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Ignores grantResults and checks the current permission state again. Codes other than 1 and 3
   * do nothing. For each missing set, a possible rationale means the user only denied, so it is
   * just logged. Otherwise the request will not be shown again, so a dialog points the user to the
   * app's settings page.
   */
  @Override
  public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 1:

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat
            .checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          if (ActivityCompat
              .shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat
              .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.e("TAG", "onRequestPermissionsResult: deny");
          } else {
            Log.e("TAG", "onRequestPermissionsResult: dont ask again");
            // The dialog cannot be dismissed by tapping outside it. "Cancel" is placed in the
            // positive slot and only closes it; "Ok" is in the negative slot and opens the app
            // details screen.
            new AlertDialog.Builder(this).setTitle("Permissions Required")
                .setMessage("Please allow permission for Storage")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
                // The settings screen is started as a new task, and this activity stays underneath
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
              }
            }).setCancelable(false).create().show();
          }
        }
        // falls through: the audio check runs for request codes 1 and 3
      case 3:
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED || ContextCompat
            .checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
          if (ActivityCompat
              .shouldShowRequestPermissionRationale(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) || ActivityCompat
              .shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Log.e("TAG", "onRequestPermissionsResult: deny");
          } else {
            Log.e("TAG", "onRequestPermissionsResult: dont ask again");
            new AlertDialog.Builder(this).setTitle("Permissions Required")
                .setMessage("Please allow permission for recored audio ")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
              }
            }).setCancelable(false).create().show();
          }
        }
        break;

    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.e("TAG===>>>>>", "onResume: =====================================");
    // Nothing happens on resume without storage permission, so the screen keeps whatever it showed
    // before.
    if (hasStoragePermissions()) {
      if (hasAudioPermissions()) {
        // Permissions granted after onCreate (e.g. in settings) left the views unbound; a new
        // onCreate binds them.
        if (videoTab == null) {
          recreate();
          return;
        }
        instance = this;
        CutterUtils.videoActivity = instance;
        // Before the user picks a tab, the video tab is selected. switchTab(1) sets mode to
        // "video", and the line after resets it to "nothing". So every resume until a tab is
        // tapped lands here again, raising both rescan flags each time.
        if (mode.equalsIgnoreCase("nothing")) {
          Log.e("TAG===>>>>>", "onResume: =====================================nothing");
          CutterUtils.rescanAudios = true;
          CutterUtils.rescanVideos = true;
          videoTab.setTextColor(getResources().getColor(R.color.white));
          videoTab.setBackgroundResource(R.drawable.back_txt_left_selected);
          audioTab.setTextColor(getResources().getColor(R.color.white));
          audioTab.setBackgroundResource(R.drawable.back_txt_right_unselected);
          switchTab(1, videoFragment);
          mode = "nothing";
          Log.e("TAG++>", "onResume: onvideo");
        } else if (mode.equalsIgnoreCase("audio")) {
          Log.e("TAG===>>>>>", "onResume: =====================================audio");
          CutterUtils.videoActivity = instance;
          // Unlike the other branches, the fragment is switched before the tab colours are set;
          // reassigning mode leaves the value switchTab already stored.
          switchTab(2, videoFragment);
          audioTab.setTextColor(getResources().getColor(R.color.white));
          audioTab.setBackgroundResource(R.drawable.back_txt_right_selected);
          videoTab.setTextColor(getResources().getColor(R.color.white));
          videoTab.setBackgroundResource(R.drawable.back_txt_left_unselected);
          mode = "audio";
          Log.e("TAG++>", "onResume: onaudio");
        } else if (mode.equalsIgnoreCase("video")) {
          Log.e("TAG===>>>>>", "onResume: =====================================video");
          CutterUtils.videoActivity = instance;
          switchTab(1, videoFragment);
          videoTab.setTextColor(getResources().getColor(R.color.white));
          videoTab.setBackgroundResource(R.drawable.back_txt_left_selected);
          audioTab.setTextColor(getResources().getColor(R.color.white));
          audioTab.setBackgroundResource(R.drawable.back_txt_right_unselected);
          mode = "video";
          Log.e("TAG++>", "onResume: onVideo");
        }

      } else if (!hasAudioPermissions()) {
        Intent intent = instance.getBaseContext().getPackageManager()
            .getLaunchIntentForPackage(instance.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        instance.startActivity(intent);
      }
    }
  }


}
