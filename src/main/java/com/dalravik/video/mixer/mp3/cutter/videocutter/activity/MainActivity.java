/*
 * Serves as the app's home screen. Each tile opens a gallery or editor activity, but only once the
 * storage or audio runtime permissions that tile needs are held. Click listeners call
 * checkStoragePermissions or checkAudioPermissions, which refill shared lists of missing
 * permissions; those lists become the permission request. Each tile uses its own request code, so
 * onRequestPermissionsResult can resume the same destination, sometimes by chaining a second
 * request. A BillingProcessor built in onCreate drives a remove-ads purchase whose success stores
 * a preference flag and swaps the remove-ads button for a share button. Back either finishes the
 * activity, possibly after an interstitial ad, or opens an exit dialog with a smiley rating and
 * store links.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.PrefsHelper;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.ScreenSize;
import com.google.android.gms.ads.AdListener;
import com.hsalf.smilerating.SmileRating;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing IBillingHandler lets this activity be passed to the BillingProcessor as its
 * handler, so purchase, restore, error and initialization events arrive in the four callbacks
 * below.
 */
public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    int exitCount;
    /**
     * Set to this activity in onCreate before any listener or the BillingProcessor is created.
     * Permission requests, the billing processor, the share chooser and several dialogs use it as
     * their Activity, so it must be assigned before any of those run. It refers to the most
     * recently created instance.
     */
    public static Activity activityInstance;
    ProgressDialog loadingDialog;
    /**
     * The home screen tiles, bound in onCreate. The first four each get one of the listener
     * classes at the end of this class, and myCreationLayout gets an inline listener.
     */
    LinearLayout addAudioLayout, audioVideoCutterLayout, mergeLayout, extractAudioLayout, myCreationLayout;
    /**
     * These views change together: either the remove-ads image is visible with the remove text, or
     * the share image is visible with the share text. Both onCreate and updateAdUi set this
     * pairing.
     */
    TextView removeAdText;
    ImageView removeAdImage,shareImage;
    boolean isCheckboxChecked = false;
    private AudioToVideoEditorApplication application;
    private ScreenSize screenSize;
    /**
     * Created once in onCreate. onActivityResult offers results to it first, and
     * showRemoveAdsDialog checks it for null before starting a purchase.
     */
    BillingProcessor billingProcessor;
    /**
     * Both keys start empty and are read from string resources in onCreate. licenseKey goes to the
     * BillingProcessor constructor, and adsProductKey names the product bought in
     * showRemoveAdsDialog.
     */
    String adsProductKey = "";
    String licenseKey = "";

    /**
     * Progress dialog shown while a purchase is started. Every place that closes it first checks
     * that it exists and is showing, because it stays null until the first Yes tap in the
     * remove-ads dialog.
     */
    ProgressDialog purchaseDialog;
    /**
     * Links that the exit dialog's Yes button cycles through, chosen by the URL_INDEX preference.
     * With the single entry here, the index wraps back to 0 after every tap.
     */
    public static String[] playUrls = {"https://play.google.com/store/apps/developer?id=Example+Studio"};
    /**
     * Last link picked from playUrls. It starts at the first entry and is reused by the
     * ActivityNotFoundException branch in showExitDialog.
     */
    public static String currentUrl = playUrls[0];
    /**
     * Filled by the two check methods with the permissions still missing. Callers convert them
     * into the array passed to requestPermissions, so a check must run just before each request to
     * keep the list current.
     */
    private List<String> storagePermissionsNeeded = new ArrayList<>();
    private List<String> audioPermissionsNeeded = new ArrayList<>();
    /**
     * Clears storagePermissionsNeeded, then adds WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE,
     * in that order, for each one not granted. Returns true only when neither was added. Example:
     * write granted and read denied gives false and a one-entry list holding read.
     */
    private boolean checkStoragePermissions() {
        // The list is a field reused by every call, so without this clear, entries from earlier
        // checks would pile up and duplicates would be sent in the next request.
        storagePermissionsNeeded.clear();
        int result1 = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int result2 = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");

        if (result1 != PackageManager.PERMISSION_GRANTED) {
            storagePermissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            storagePermissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (!(storagePermissionsNeeded.isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Same pattern as checkStoragePermissions, with MODIFY_AUDIO_SETTINGS and RECORD_AUDIO
     * collected into audioPermissionsNeeded. Returns true only when both are granted; otherwise
     * the list holds the missing ones in that order.
     */
    private boolean checkAudioPermissions() {
        audioPermissionsNeeded.clear();
        int result1 = ContextCompat.checkSelfPermission(this, "android.permission.MODIFY_AUDIO_SETTINGS");
        int result2 = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");

        if (result1 != PackageManager.PERMISSION_GRANTED) {
            audioPermissionsNeeded.add("android.permission.MODIFY_AUDIO_SETTINGS");
        }
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            audioPermissionsNeeded.add("android.permission.RECORD_AUDIO");
        }
        if (!(audioPermissionsNeeded.isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Called through the billing handler after a successful purchase. It closes any open progress
     * dialog and stores IS_ADS_REMOVED as true through PrefsHelper, so the purchase outlasts this
     * screen. It then switches the button to share mode and shows a confirmation dialog.
     */
    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        if (purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
        Log.e("onProductPurchased", "Purchased");
        PrefsHelper.putBoolean(this, "IS_ADS_REMOVED", true);
       // Only the current screen's views change here; the next onCreate picks its button state
       // from CutterUtils.areAdsEnabled instead.
       updateAdUi();
        CutterUtils.showDialog(activityInstance, getString(R.string.app_name), getString(R.string.remove_ads_msg));
    }

    /**
     * Puts the views into the same state as the ads-disabled branch of onCreate: remove image
     * hidden, share image shown, share text set.
     */
    private void updateAdUi() {
        removeAdImage.setVisibility(View.GONE);
        shareImage.setVisibility(View.VISIBLE);
        removeAdText.setText("Share \n Application");
    }
    /**
     * Restored purchases change nothing here; in this class the IS_ADS_REMOVED flag is written
     * only by onProductPurchased.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Billing errors are ignored, so a failed or cancelled purchase leaves the remove-ads button
     * as it was and shows no message from this class.
     */
    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    /**
     * Nothing waits for initialization; showRemoveAdsDialog tests only that the processor object
     * exists, not that initialize has completed.
     */
    @Override
    public void onBillingInitialized() {

    }

    /**
     * Each request code maps to one destination: 1 and 9 add audio, 2 video cutter, 3 merge video,
     * 4 extract audio, 5 audio cutter, 6 merge audio, 7 and 8 my creation. Every branch re-queries
     * the real permission state instead of reading grantResults, so granting only one of a pair
     * counts as a denial. Codes 1 and 7 chain to an audio request (9 or 8) when audio is still
     * missing. Codes 5, 6, 8 and 9 check audio and then also require storage before launching.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Answer to the storage request from the add-audio tile. With both storage permissions
            // held, the gallery opens once audio is also held; otherwise audio is requested under
            // code 9, so case 9 completes the launch.
            case 1:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
                    // Besides returning true here, this call refills storagePermissionsNeeded,
                    // which is left empty because both permissions were just confirmed granted.
                    if( checkStoragePermissions()) {
                        if (checkAudioPermissions()) {
                            // The isfrom_merege extra "no" and request code 11 match the launch in
                            // AddAudioClickListener, so the gallery and onActivityResult see the
                            // same thing whichever path started it.
                            Intent i = new Intent(MainActivity.this, AddAudioToVideoGallary.class).putExtra("isfrom_merege","no");
                            startActivityForResult(i,11);
                        }else {
                            if (!checkAudioPermissions()) {
                                // audioPermissionsNeeded was just refilled by the check above, so
                                // the request names only the audio permissions still missing.
                                ActivityCompat.requestPermissions(activityInstance, audioPermissionsNeeded.toArray(new String[audioPermissionsNeeded.size()]), 9);
                        }
                    }}
                }
                else{
                    // Denied branch. After a denial, shouldShowRequestPermissionRationale is false
                    // when the system will no longer show the prompt, so when both are false the
                    // only way forward is the settings screen. When either is true, the user can
                    // tap the tile again and be asked again, so only a log line is written.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,"android.permission.READ_EXTERNAL_STORAGE")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again" );
                        // The dialog cannot be closed with back or an outside touch. The button
                        // labelled Cancel is the positive button and does nothing, while the one
                        // labelled Ok is the negative button and opens this app's details page.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for  storage")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // A package-scheme URI built from getPackageName targets
                                        // this app's own page in system settings.
                                        // FLAG_ACTIVITY_NEW_TASK opens it in a separate task.
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }else {
                        Log.e("TAG", "onRequestPermissionsResult: deny" );
                    }
                }
                break;

            // Answer to the storage request from the video cutter choice. It opens
            // VideoCutterGallery with the same slide animation as a direct tap when permission was
            // already held.
            case 2:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        startActivity(new Intent(MainActivity.this, VideoCutterGallery.class));
                        // overridePendingTransition has to come right after startActivity to apply
                        // to that launch; the right_in and left_out pair is used for every gallery
                        // launch in this class.
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    else {

                            ActivityCompat.requestPermissions(activityInstance, storagePermissionsNeeded.toArray(new String[storagePermissionsNeeded.size()]), 2);

                    }
                }
                else{
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,"android.permission.READ_EXTERNAL_STORAGE")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again" );
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for  storage")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }else {
                        Log.e("TAG", "onRequestPermissionsResult: deny" );
                    }
                }
                break;

            // Answer to the storage request from the merge dialog's video choice. It opens
            // MeregeVideoActivity once both storage permissions are held; denial follows the same
            // settings-dialog rule as case 1.
            case 3:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        startActivity(new Intent(MainActivity.this, MeregeVideoActivity.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
                else{
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,"android.permission.READ_EXTERNAL_STORAGE")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again" );
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for  storage")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }else {
                        Log.e("TAG", "onRequestPermissionsResult: deny" );
                    }
                }
                break;

            // Answer to the storage request from the extract tile. The launch here is wrapped in a
            // try block, so any exception shows a toast and is logged rather than propagating out
            // of this callback.
            case 4:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        try {
                            startActivity(new Intent(MainActivity.this, ExtractAudioGallery.class));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } catch (Exception e) {
                            Toast.makeText(activityInstance, "Error in upload video", Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                            Log.e("Error", "Error in upload video");
                        }
                    }
                }
                else{
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,"android.permission.READ_EXTERNAL_STORAGE")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again" );
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for  storage")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }else {
                        Log.e("TAG", "onRequestPermissionsResult: deny" );
                    }
                }
                break;

            // Answer to the audio request from the cutter dialog's audio choice. After audio is
            // granted, storage is checked too. If storage is missing, nothing launches and no
            // further request is made, so the user must tap again.
            case 5:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        startActivity(new Intent(MainActivity.this, AudioCutterGallery.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
                else {
                    // The rationale test uses the two audio permissions, and the settings dialog
                    // mentions audio instead of storage. Otherwise it matches the storage branches
                    // above.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.RECORD_AUDIO")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again");
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for recored audio ")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        Log.e("TAG", "onRequestPermissionsResult: deny");
                    }
                }
                break;

            // Answer to the audio request from the merge dialog's audio choice. Like case 5, it
            // needs storage as well before MeregeAudioActivity starts.
            case 6:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        startActivity(new Intent(MainActivity.this, MeregeAudioActivity.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.RECORD_AUDIO")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again");
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for recored audio ")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        Log.e("TAG", "onRequestPermissionsResult: deny");
                    }
                }
                break;

            // Answer to the storage request from the my-creation tile. It mirrors case 1 but
            // chains to code 8 and opens MyVideoActivity with a plain startActivity.
            case 7:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        if (checkAudioPermissions()) {
                            startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
                        }else {
                            if (!checkAudioPermissions()) {
                                // Code 8 routes the user's answer to case 8, which performs the
                                // MyVideoActivity launch.
                                ActivityCompat.requestPermissions(activityInstance, audioPermissionsNeeded.toArray(new String[audioPermissionsNeeded.size()]), 8);
                            }
                        }
                    }}
                else{
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,"android.permission.READ_EXTERNAL_STORAGE")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again" );
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for  storage")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }else {
                        Log.e("TAG", "onRequestPermissionsResult: deny" );
                    }
                }
                break;

            // Answer to the audio request chained from the my-creation tile or case 7. It opens
            // MyVideoActivity only when storage is also still held.
            case 8:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
                    }
                }
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.RECORD_AUDIO")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again");
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for recored audio ")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        Log.e("TAG", "onRequestPermissionsResult: deny");
                    }
                }
                break;

            // Completes the add-audio flow started in case 1 or in AddAudioClickListener. It uses
            // the same extra and request code 11, and needs storage as well as audio.
            case 9:
                //Check if the user allow the permission
                //or deny again
                if(ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED){
                    if( checkStoragePermissions()) {
                        Intent i = new Intent(MainActivity.this, AddAudioToVideoGallary.class).putExtra("isfrom_merege","no");
                        startActivityForResult(i,11);
                    }
                }
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.MODIFY_AUDIO_SETTINGS")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.RECORD_AUDIO")) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again");
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for recored audio ")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainActivity.this.startActivity(in);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        Log.e("TAG", "onRequestPermissionsResult: deny");
                    }
                }
                break;

            // Codes outside 1 to 9 are ignored.
            default:
                break;
        }
    }
    /**
     * The billing processor gets the first look at every result; when handleActivityResult returns
     * true, the result belonged to its purchase flow and super is skipped. With no processor, or
     * when it declines the result (for example code 11 from the add-audio gallery), super receives
     * it. At most one super call runs, since the two null tests exclude each other.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (billingProcessor != null && !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Sets up the window, records the screen size, binds the views, starts billing, sets the ad
     * button state and wires every tile listener. The order matters: activityInstance and the keys
     * must be ready before the BillingProcessor is constructed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hides the navigation bar on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Assigned before any listener or the BillingProcessor uses it, since both take
        // activityInstance as their Activity.
        activityInstance = MainActivity.this;
        application = (AudioToVideoEditorApplication) getApplication();
        // ScreenSize is obtained from the application object, so the size stored below lives
        // beyond this activity.
        screenSize = application.getScreenSize();

        // getSize fills the Point in pixels, with x as width and y as height, and both go into the
        // shared ScreenSize.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenSize.setHeight(size.y);
        screenSize.setWidth(size.x);

        // FLAG_TRANSLUCENT_NAVIGATION exists only from KitKat on, hence the version check.
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Status bar height is the top of the visible display frame, and title bar height is the
        // content view's top minus that. Both values are only logged.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(android.R.id.content).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;

        Log.e("Elenasys :: ", "StatusBar Height= " + statusBarHeight + " , TitleBar Height = " + titleBarHeight);

        SharedPreferences settings = getSharedPreferences("ExitCounts", MODE_PRIVATE);
        exitCount = settings.getInt("idName", 0);
        SharedPreferences check = getSharedPreferences("checkboxticks", MODE_PRIVATE);
        isCheckboxChecked = check.getBoolean("checks", false);


        loadingDialog = new ProgressDialog(this);
        addAudioLayout = (LinearLayout) findViewById(R.id.select_video);
        audioVideoCutterLayout = (LinearLayout) findViewById(R.id.audio_video_cutter);
        mergeLayout = (LinearLayout) findViewById(R.id.audiocutter);
        extractAudioLayout = (LinearLayout) findViewById(R.id.extrectaudio);
        myCreationLayout = (LinearLayout) findViewById(R.id.mycreation);
        removeAdText = (TextView) findViewById(R.id.txt_remiove);

        // Both keys are read before the processor is built, because the license key is a
        // constructor argument and the product key is needed later by showRemoveAdsDialog.
        adsProductKey = getString(R.string.ads_product_key);
        licenseKey = getString(R.string.licenseKey);

        // Passing this as the handler routes billing events to the callbacks above; initialize
        // starts the processor's work before any purchase is attempted.
        billingProcessor = new BillingProcessor(activityInstance, licenseKey, this);
        billingProcessor.initialize();

        removeAdImage = (ImageView) findViewById(R.id.imgremove_ad);
        shareImage = (ImageView) findViewById(R.id.imgshare);
        // Initial button state comes from CutterUtils.areAdsEnabled; the else branch matches the
        // pairing that updateAdUi sets after a purchase.
        if (CutterUtils.areAdsEnabled(activityInstance)) {
            removeAdImage.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.GONE);
            removeAdText.setText("Remove \n Advertise");
        } else {
            removeAdImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.VISIBLE);
            removeAdText.setText("Share \n Application");
        }


        // Each tile gets its own listener instance; the inner classes are non-static, so they can
        // call the permission checks and startActivity on this activity.
        addAudioLayout.setOnClickListener(new MainActivity.AddAudioClickListener());

        audioVideoCutterLayout.setOnClickListener(new MainActivity.CutterDialogClickListener());

        mergeLayout.setOnClickListener(new MainActivity.MergeDialogClickListener());

        extractAudioLayout.setOnClickListener(new MainActivity.ExtractAudioClickListener());

        // Storage is checked first and audio second. Missing storage is requested under code 7 and
        // missing audio under code 8, and both answers resume this same MyVideoActivity launch in
        // onRequestPermissionsResult.
        myCreationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermissions()) {
                    if (checkAudioPermissions()) {
                        startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
                    } else {
                        // Repeating the check refills audioPermissionsNeeded just before it is
                        // turned into the request array.
                        if (!checkAudioPermissions()) {
                            ActivityCompat.requestPermissions(activityInstance, audioPermissionsNeeded.toArray(new String[audioPermissionsNeeded.size()]), 8);
                        }
                    }
                } else {
                    if (!checkStoragePermissions()) {
                        ActivityCompat.requestPermissions(activityInstance, storagePermissionsNeeded.toArray(new String[storagePermissionsNeeded.size()]), 7);
                    }
                }
            }
        });

        // Opens the purchase confirmation, which starts the billing flow only if the processor
        // exists.
        removeAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveAdsDialog();
            }
        });
        // Sends plain text through a chooser, with the app name as the subject and a store link
        // built from the package name. Any exception during the share is logged and swallowed, so
        // a missing share target never crashes the screen.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, activityInstance.getResources().getString(R.string.app_name) );
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Download and give review for "+ activityInstance.getString(R.string.app_name) + " app from play store" + "\n\n\n" + " https://play.google.com/store/apps/details?id=" + activityInstance.getPackageName() + "\n\n");
                    activityInstance.startActivity(Intent.createChooser(shareIntent, "choose one"));

                } catch(Exception ex) {
                    Log.e("Exception", "Exception in Share App" + ex.getMessage());
                    ex.toString();
                }
            }
        });
    }

    /**
     * With ads enabled, back never shows the exit dialog. It finishes at once when
     * showInterstitial returns false; otherwise finishing waits for onAdClosed. With ads disabled,
     * the exit dialog appears and this method does not finish the activity. super.onBackPressed is
     * not called on either path.
     */
    @Override
    public void onBackPressed() {
        if (CutterUtils.areAdsEnabled(activityInstance))
        {
            if (!AudioToVideoEditorApplication.getInstance().showInterstitial())
            {
                finish();
            }
            else
            {
                // The listener goes on the application's shared interstitial only after
                // showInterstitial returned true, so closing that ad ends this activity.
                AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The listener is detached and the ad and request references are cleared
                        // before loadInterstitial is called, so the reload does not reuse this ad.
                        // The activity finishes only after that.
                        AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(null);
                        AudioToVideoEditorApplication.getInstance().interstitialAd = null;
                        AudioToVideoEditorApplication.getInstance().adRequest = null;
                        AudioToVideoEditorApplication.getInstance().loadInterstitial();
                        finish();
                    }

                    // Neither of these two callbacks finishes the activity; only onAdClosed does.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                });
            }
        } else
        {
            showExitDialog();
        }


    }

    /**
     * Builds a custom untitled dialog with a transparent background, holding a smiley rating and
     * Yes and No buttons. A fresh dialog is created each time back is pressed with ads disabled.
     */
    private void showExitDialog() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setContentView(R.layout.dialog_finish_alert);

        SmileRating smileRating = (SmileRating) alertDialog.findViewById(R.id.smile_rating);
        Button btnYes = (Button) alertDialog.findViewById(R.id.btn_yes);
        Button btnNo = (Button) alertDialog.findViewById(R.id.btn_no);
        // No leaves the app: it dismisses the dialog and finishes the splash activity if one is
        // still referenced. It then brings up the home screen with new-task and clear flags and
        // ends the process with System.exit(0).
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // SplashHomeActivity.activityInstance is a static reference that can be null,
                // hence the check before finish.
                if (SplashHomeActivity.activityInstance != null)
                {
                    SplashHomeActivity.activityInstance.finish();
                }
                Intent myintent = new Intent(Intent.ACTION_MAIN);
                myintent.addCategory(Intent.CATEGORY_HOME);
                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myintent);
                System.exit(0);
                finish();
            }
        });

        // Yes opens the link chosen by URL_INDEX, then advances the index by one or wraps it to 0
        // at the last entry. Example with the single link: index 0 opens playUrls[0], then 0 < 0
        // is false, so 0 is stored again.
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    try {
                        // The bounds test keeps a stored index past the end from throwing. In that
                        // case nothing opens, and the branch below resets the index to 0. For
                        // example, a stored 5 with one link fails both tests and becomes 0.
                        if (PrefsHelper.getInt(MainActivity.this, "URL_INDEX") < playUrls.length) {
                            currentUrl = playUrls[PrefsHelper.getInt(MainActivity.this, "URL_INDEX")];
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(currentUrl));
                            startActivity(browserIntent);
                        }
                        if (PrefsHelper.getInt(MainActivity.this, "URL_INDEX") < playUrls.length - 1) {
                            PrefsHelper.putInt(MainActivity.this, "URL_INDEX", PrefsHelper.getInt(MainActivity.this, "URL_INDEX") + 1);
                        } else {
                            PrefsHelper.putInt(MainActivity.this, "URL_INDEX", 0);
                        }
                    } catch (ActivityNotFoundException e) {
                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(currentUrl));
                        startActivity(browserIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Smiley indices 0 to 2 only show a thanks toast, 3 and 4 open the store rating page, and
        // any other value is ignored. The reselected flag plays no part.
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
                switch (smiley) {

                    case 0:
                        Toast.makeText(MainActivity.this, "Thanks for review", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(MainActivity.this, "Thanks for review", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(MainActivity.this, "Thanks for review", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        openPlayStoreRating();
                        break;
                    case 4:
                        openPlayStoreRating();
                        break;
                    default:
                        break;
                }
            }
        });
        // Shown only after all three listeners are attached, so no tap can arrive before its
        // handler exists.
        alertDialog.show();
    }


    /**
     * Tries the market scheme first, which a store app can handle. If no activity accepts it, the
     * ActivityNotFoundException leads to the https store page for the same package, and an
     * exception from that second launch is not caught here.
     */
    private void openPlayStoreRating() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    /**
     * Asks for confirmation before buying the ad-removal product. Yes shows a progress dialog,
     * calls purchase with adsProductKey, and dismisses the progress dialog as soon as purchase
     * returns; the outcome arrives later through onProductPurchased or onBillingError.
     */
    private void showRemoveAdsDialog() {
        if (billingProcessor != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.app_name)
                    .setMessage(getString(R.string.remove_ad_msg))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            purchaseDialog = ProgressDialog.show(activityInstance, "Please wait", "", true);
                            billingProcessor.purchase(activityInstance, adsProductKey, "");

                            purchaseDialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                // No cancels the confirmation and also closes any progress dialog left from an
                // earlier attempt.
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (purchaseDialog != null) {
                        if (purchaseDialog.isShowing()) {
                            purchaseDialog.dismiss();
                        }
                    }
                }
            }).setCancelable(false);
            // The builder was set non-cancelable, so this dialog closes only through Yes or No.
            AlertDialog alert11 = builder.create();
            alert11.show();
        } else {
            // With no processor, any progress dialog is closed and the something_wrong message is
            // shown instead of a purchase.
            Log.e("TAG", "onClick: billPr == null");
            if (purchaseDialog != null) {
                if (purchaseDialog.isShowing()) {
                    purchaseDialog.dismiss();
                }
            }
            CutterUtils.showDialog(activityInstance, getString(R.string.app_name), getString(R.string.something_wrong));
        }
    }

    /**
     * Storage is checked first and audio second; missing ones are requested with codes 1 and 9,
     * which onRequestPermissionsResult uses to resume this same launch. The gallery is started for
     * a result with code 11, which onActivityResult passes on to super when billing declines it.
     */
    class AddAudioClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (checkStoragePermissions()) {
                if (checkAudioPermissions()) {
                    Intent i = new Intent(MainActivity.this, AddAudioToVideoGallary.class).putExtra("isfrom_merege", "no");
                    startActivityForResult(i, 11);
                } else {
                    // The repeated check refills audioPermissionsNeeded right before the request,
                    // so the array holds only what is still missing.
                    if (!checkAudioPermissions()) {
                        ActivityCompat.requestPermissions(activityInstance, audioPermissionsNeeded.toArray(new String[audioPermissionsNeeded.size()]), 9);
                    }
                }
            } else {
                if (!checkStoragePermissions()) {
                    ActivityCompat.requestPermissions(activityInstance, storagePermissionsNeeded.toArray(new String[storagePermissionsNeeded.size()]), 1);
                }
            }
        }
    }

    /**
     * Builds a new, non-cancelable choice dialog on every tap, with a close icon that only
     * dismisses it. The video choice needs storage (code 2) and the audio choice needs audio
     * permissions (code 5); each choice dismisses the dialog afterwards.
     */
    class CutterDialogClickListener implements View.OnClickListener {
        public void onClick(View view) {
            View dialogLayout = getLayoutInflater().inflate(R.layout.select_any_one_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            final TextView selectVideo = (TextView) dialogLayout.findViewById(R.id.selectVideo);
            final TextView selectAudioCutter = (TextView) dialogLayout.findViewById(R.id.selectaudio);

            final ImageView imgClose = (ImageView) dialogLayout.findViewById(R.id.imgclose);

            final AlertDialog dialog = builder.create();

            imgClose.setOnClickListener(new
                 View.OnClickListener() {
                     @Override
                     public void onClick(View view) {

                         dialog.dismiss();
                     }
                 });

            selectVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkStoragePermissions()) {
                        startActivity(new Intent(MainActivity.this, VideoCutterGallery.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else {
                        if (!checkStoragePermissions()) {
                            ActivityCompat.requestPermissions(activityInstance, storagePermissionsNeeded.toArray(new String[storagePermissionsNeeded.size()]), 2);

                        }
                    }
                    // Dismissed after either outcome, so once a permission answer arrives, the
                    // flow continues in onRequestPermissionsResult rather than in this dialog.
                    dialog.dismiss();
                }
            });

            selectAudioCutter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The audio choice checks only the audio permissions before launching
                    // directly; storage is required only on the path through case 5.
                    if (checkAudioPermissions()) {
                        startActivity(new Intent(MainActivity.this, AudioCutterGallery.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else {
                        if (!checkAudioPermissions()) {
                            ActivityCompat.requestPermissions(activityInstance, audioPermissionsNeeded.toArray(new String[audioPermissionsNeeded.size()]), 5);

                        }
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Same dialog structure as CutterDialogClickListener, using the merger layout. The video
     * choice needs storage (code 3) to open MeregeVideoActivity, and the audio choice needs audio
     * permissions (code 6) to open MeregeAudioActivity.
     */
    class MergeDialogClickListener implements View.OnClickListener {
        public void onClick(View view) {
            View dialogLayout = getLayoutInflater().inflate(R.layout.select_any_one_merger_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            final TextView selectVideo = (TextView) dialogLayout.findViewById(R.id.selectVideo);
            final TextView selectAudio = (TextView) dialogLayout.findViewById(R.id.selectaudio);
            final ImageView imgClose = (ImageView) dialogLayout.findViewById(R.id.imgclose);
            final AlertDialog dialog = builder.create();

            imgClose.setOnClickListener(
                    new
                            View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();
                                }
                            });

            selectVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkStoragePermissions()) {
                        startActivity(new Intent(MainActivity.this, MeregeVideoActivity.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else {
                        if (!checkStoragePermissions()) {
                            ActivityCompat.requestPermissions(activityInstance, storagePermissionsNeeded.toArray(new String[storagePermissionsNeeded.size()]), 3);

                        }
                    }
                    dialog.dismiss();
                }
            });

            selectAudio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // As with the cutter dialog, a direct launch needs only audio permissions,
                    // while the case 6 path also requires storage.
                    if (checkAudioPermissions()) {
                        startActivity(new Intent(MainActivity.this, MeregeAudioActivity.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else {
                        if (!checkAudioPermissions()) {
                            ActivityCompat.requestPermissions(activityInstance, audioPermissionsNeeded.toArray(new String[audioPermissionsNeeded.size()]), 6);

                        }
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Needs only storage, requested with code 4. Unlike case 4 in onRequestPermissionsResult, this
     * direct launch is not wrapped in a try block.
     */
    class ExtractAudioClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (checkStoragePermissions()) {
                startActivity(new Intent(MainActivity.this, ExtractAudioGallery.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                if (!checkStoragePermissions()) {
                    ActivityCompat.requestPermissions(activityInstance, storagePermissionsNeeded.toArray(new String[storagePermissionsNeeded.size()]), 4);
                }
            }
        }
    }
}
