/*
 * Shared static state and helpers for the editor's screens. The state covers output folder paths
 * under external storage, lists of saved audio and video items, and busy/loaded flags that other
 * classes read and write directly. The helpers format millisecond durations, empty the temp, music
 * and video folders recursively, check a media file for an audio track with
 * MediaMetadataRetriever, and wire the more-app and share buttons. Ad decisions read the
 * ads-removed preference through PrefsHelper, but areAdsEnabled returns false and loadBannerAd
 * loads nothing, so updateMoreAppVisibility always shows share and hides more-app.
 * GridSpacingDecoration pads grid cells using the private span and spacing fields.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.HomePageActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MyVideoActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AdModel;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class CutterUtils {
    public static ArrayList<AdModel> audioItems = new ArrayList<>();
    public static Boolean mediaReady = Boolean.valueOf(false);
    public static boolean isBusy = false;
    public static boolean isLoaded = false;
    public static String lastPath = "";
    public static String selectedPath = "";
    public static int pendingCount = 0;
    /**
     * These three paths are built once, when the class is first loaded, from the external storage
     * root; the clear*Folder methods delete what lies inside them but keep the folders themselves.
     */
    public static String tempDirPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp";
    public static String musicDirPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Music";
    public static String videoDirPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Video";
    public static boolean rescanVideos = false;
    public static boolean rescanAudios = false;
    /**
     * Grid layout values used only by GridSpacingDecoration: column count, pixel spacing, and
     * which of its two padding schemes to apply.
     */
    private static int SPAN_COUNT = 2;
    private static int SPACING = 15;
    private static boolean isLeftToRight = true;
    public static ArrayList<File> savedVideoFiles = new ArrayList<>();
    public static ArrayList<MyAlbumItem> savedVideoItems = new ArrayList<>();
    public static ArrayList<File> savedAudioFiles = new ArrayList<>();
    public static ArrayList<MyAlbumItem> savedAudioItems = new ArrayList<>();
    public static MyVideoActivity videoActivity;

    /**
     * Expects milliseconds. Each field is cut to its range by modulo, e.g. 3725000 ms gives 5 s,
     * 62 % 60 = 2 min and 1 h, so "01:02:05"; 125000 ms has no hours and gives "02:05"; hours wrap
     * at 24, so 25 h shows as "01:00:00".
     */
    public static String formatDuration(long duration) {
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        long hours = (duration / (1000 * 60 * 60)) % 24;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)});
        }
        return String.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)});
    }

    /**
     * Returns true and does nothing else when read or write storage permission is held; otherwise
     * relaunches the app through its launch intent with CLEAR_TOP and returns false.
     */
    public static Boolean restartApp(Activity activity) {
        if (hasStoragePermission(activity, 1)) {
            return Boolean.valueOf(true);
        }
        Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        return Boolean.valueOf(false);
    }

    /**
     * Uses the app's dialog style; the OK button has no listener, so tapping it only dismisses the
     * dialog.
     */
    public static void showDialog(Activity activity, String title, String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton("OK", null);
        dialogBuilder.show();
    }

    /**
     * A directory must be emptied before File.delete can remove it, hence the recursive call
     * before each directory delete; listFiles returns null when the folder is missing, and then
     * nothing happens. The result is true whatever the deletes return.
     */
    public static boolean clearTempFolder() {
        File dir = new File(tempDirPath);
        File[] filesList = dir.listFiles();
        if (filesList != null) {
            for (File file : filesList) {
                Log.e("deleteFolder: ", "file.isDirectory() ==> " + file.isDirectory());
                if (file.isDirectory()) {
                    deleteDirectoryContents(file);
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
        return true;
    }

    /**
     * Same steps as clearTempFolder, applied to musicDirPath.
     */
    public static boolean clearMusicFolder() {
        File[] filesList = new File(musicDirPath).listFiles();
        if (filesList != null) {
            for (File file : filesList) {
                Log.e("deleteFolder: ", "file.isDirectory() ==> " + file.isDirectory());
                if (file.isDirectory()) {
                    deleteDirectoryContents(file);
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
        return true;
    }

    /**
     * Same steps as clearTempFolder, applied to videoDirPath.
     */
    public static boolean clearVideoFolder() {
        File[] filesList = new File(videoDirPath).listFiles();
        if (filesList != null) {
            for (File file : filesList) {
                Log.e("deleteFolder: ", "file.isDirectory() ==> " + file.isDirectory());
                if (file.isDirectory()) {
                    deleteDirectoryContents(file);
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
        return true;
    }

    // removes everything below the given directory
    private static void deleteDirectoryContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Depth first: a subdirectory is emptied before its own delete, or that delete
                // would fail.
                if (child.isDirectory()) {
                    deleteDirectoryContents(child);
                }
                child.delete();
            }
        }
    }

    /**
     * The Uri is turned into a java.net.URI and then a File, so only absolute file: URIs are
     * accepted here; File(URI) rejects other schemes with IllegalArgumentException.
     */
    public static boolean hasAudioTrack(Uri selectedFile) {
        String stringPath = selectedFile.toString();
        File file;
        try {
            file = new File(new URI(stringPath));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            file = null;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
        // The retriever reports "yes" for files that carry an audio track; any other value,
        // including null, yields false.
        String hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        return hasAudio != null && hasAudio.equals("yes");
    }

    /**
     * Same check as the Uri overload, but takes a path that is handed straight to the retriever.
     */
    public static boolean hasAudioTrack(String stringPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(stringPath);
        String hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        return hasAudio != null && hasAudio.equals("yes");
    }

    /**
     * Looks the two buttons up in the activity by id and asks the application to load an
     * interstitial if none is loaded. Because areAdsEnabled returns false, the final branch always
     * runs: more-app hidden, share shown.
     */
    public static void updateMoreAppVisibility(Activity activity, ImageView moreApp, ImageView share) {
        moreApp = activity.findViewById(R.id.iv_more_app);
        share = activity.findViewById(R.id.ic_share);
        if (AudioToVideoEditorApplication.getInstance() != null && !AudioToVideoEditorApplication.getInstance().isAdLoaded()) {
            AudioToVideoEditorApplication.getInstance().loadInterstitial();
        }
        if (areAdsEnabled(activity)) {
            moreApp.setVisibility(View.VISIBLE);
            share.setVisibility(View.GONE);
            if (!AudioToVideoEditorApplication.getInstance().isAdLoaded()) {
                AudioToVideoEditorApplication.getInstance().loadInterstitial();
                return;
            }
            return;
        }
        moreApp.setVisibility(View.GONE);
        share.setVisibility(View.VISIBLE);
    }

    /**
     * True when either the write or the read external-storage permission is granted.
     */
    public static boolean hasStoragePermission(Activity activity, int permCode) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                || android.support.v4.content.ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The listener goes on the iv_more_app view found in the activity. A tap opens
     * HomePageActivity with CLEAR_TOP only when AppState holds categories or recent audio;
     * otherwise it only logs.
     */
    public static void setupMoreAppButton(Activity activity, ImageView view) {
        activity.findViewById(R.id.iv_more_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.appCategories.size() > 0 || AppState.recentAudio.size() > 0) {
                    Intent intent = new Intent(activity, HomePageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    return;
                }
                Log.e("TAG", "");
            }
        });
    }

    /**
     * A tap on the ic_share view opens a chooser for a plain-text share, with the app name as
     * subject and a store link built from the package name.
     */
    public static void setupShareButton(Activity activity, ImageView view) {
        activity.findViewById(R.id.ic_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("android.intent.extra.SUBJECT", activity.getResources().getString(R.string.app_name));
                    sendIntent.putExtra("android.intent.extra.TEXT", "Download and give review for " + activity.getString(R.string.app_name) + " app from play store" + "\n\n\n https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n\n");
                    activity.startActivity(Intent.createChooser(sendIntent, "choose one"));
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
    }

    public static void loadBannerAd(final Activity activity, AdView adView) {
        // the stored flags are read, but ads are always treated as removed
        PrefsHelper.hasKey(activity, "IS_ADS_REMOVED");
        PrefsHelper.getBoolean(activity, "IS_ADS_REMOVED");
        boolean showAds = false;
        // When entered, this block loads the banner into the activity's R.id.adView. The listener
        // hides the view if loading fails and shows it once an ad loads.
        if (showAds) {
            try {
                final AdView adView2 = (AdView) activity.findViewById(R.id.adView);
                adView2.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("E1E6042E63F25E8F101DED11D99EA38F").addTestDevice("4121DD0F68CBA386B103F0485C64A9FD").addTestDevice("659D23FD36022C3BA91E4F489F3F849B").addTestDevice("951012E77A1C3AD0E7ABAA76C2E92C95").addTestDevice("F9A5D3116B4340B744FADBCEC311C5C5").addTestDevice("4C51A9A98FC3693F47F6DF37A4ED8822").addTestDevice("557C3316C7D1FF73182E17F03068D65D").addTestDevice("A7B194A0A9EE9CEFA593008EB194C17A").addTestDevice("78FE7093822FDE5803DD726C6C67C666").addTestDevice("C4692E1C57871DC9095880535D0B670B").addTestDevice("21F76A177C670266E4CC44F76D01AE7D").addTestDevice("56AAE712AD33EBFD760ACF7A596C3F34").addTestDevice("74C16E278F64200EC5BEBE49ADFCBF2F").addTestDevice("BE1C9A2B10AA26E075067285EB39DB08").addTestDevice("E3E402516D787A30836473F3775035F4").addTestDevice("896ABA14A944C45AF9AA103FFB21FAC4").addTestDevice("63494B5A8EC3609DD864699FFB7266BA").addTestDevice("AB2D1A0F58DC4CEB0A8C45FFE8DB2C94").addTestDevice("E59C0EEB049C93DDF730EE09D55884CE").addTestDevice("8626AB9A427CA62261D4D391F3255E8B").addTestDevice("AC0333365FCA947B46574B0841E657B4").addTestDevice("86515E84124EDA9209C12BEC0D4DB7D9").addTestDevice("23429232F969254D4E7B4D6CDAC702DA").addTestDevice("517048997101BE4535828AC2360582C2").addTestDevice("8BCC8E68F6BCD65C6C3738F58656B61F").addTestDevice("BF9B4A1AFCC2ED5D5F7190FA05516821").addTestDevice("EBADE881CD282F82879BC3D96519ABE9").addTestDevice("CE77E71ED3EF044D93E0FD7F1E833EC1").addTestDevice("DD61AA840055C26A294C13F630FB5AED").addTestDevice("B0CC1302D6D852A97D31CD8231FB3097").addTestDevice("4FEBCF7C5C56E21194D86591B9371D4F").addTestDevice("E1E6042E63F25E8F101DED11D99EA38F").addTestDevice("1934F07E5903C718ECBEB4758239FD33").addTestDevice("EBADE881CD282F82879BC3D96519ABE9").addTestDevice("1C13D80D1DFF57F429035701089C0491").addTestDevice("35A7C59ED7011BE5C06885CE14C3002D").addTestDevice("3833858C922E82618CFC21FDC406A152").addTestDevice("520591984FD20DF3D7847B9FD8166AAE").addTestDevice("C04040B42E01D78CCAA80A4CB3DDDE9A").addTestDevice("80C3E23C4465546B83071855D352F39E").addTestDevice("A82E4FCEF916683D713C16D71021C819").addTestDevice("EB054F56D28BB4D55EF0AD7E3A3B090C").addTestDevice("2A1B5722A4B007BCF19317EB45CF18EA").addTestDevice("DDF1D2A7F7A5850B55063992069D2002").addTestDevice("EA9B41422CA951EA170079CA23DCFCCF").addTestDevice("EB548389ADDFF575BF9FA9AC16CB7647").addTestDevice("813EEC3409B7BB7CBB25BD83A3C3FA5C").addTestDevice("2CBFB71344A394527E9A91E65C10961B").addTestDevice("F5336461FCCF0B6103E9B87C1C4490BA").addTestDevice("212D5C1F80D74316D8F7260DE6F8D961").addTestDevice("55AD5318D43BD03DE3C2EC4E75E78799").addTestDevice("350398C992A941597B30DB07AA6B824A").addTestDevice("D5CB54CF4D988F736A96A078CF3B3DAD").addTestDevice("28FFD91B5A0063211C5D8B3F19455863").addTestDevice("867DEDC3EDAE0AA17474FCD037A00AE9").addTestDevice("7401B8735FC7DABDB648AEF6D56A1D1A").addTestDevice("8DB92F2071A619C9AF970FB03E0D6908").addTestDevice("84B17D1883D87C2719CC3CB36E1145C6").addTestDevice("C177B94A8B31134ECD7E9B4AE19F5059").addTestDevice("2965143A151E4309135171D48A5682C0").build());
                adView2.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adView2.setVisibility(8);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView2.setVisibility(0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean areAdsEnabled(Context context) {
        // the stored flags are read, but ads are always treated as removed
        PrefsHelper.hasKey(context, "IS_ADS_REMOVED");
        PrefsHelper.getBoolean(context, "IS_ADS_REMOVED");
        // A false result sends updateMoreAppVisibility to its share-button branch.
        return false;
    }

    /**
     * Sets per-item padding for a grid. With SPAN_COUNT 2 and SPACING 15 in the left-to-right
     * scheme, column 0 gets left 15 and right 15/2 = 7, while column 1 gets left 15 - 7 = 8 and
     * right 30/2 = 15. That leaves 7 + 8 = 15 between the columns, 15 at both outer edges, top
     * padding only on the first row, and bottom padding on every item.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column comes from the adapter position modulo the span count, e.g. position 5
            // falls in column 1.
            int column = position % CutterUtils.SPAN_COUNT;
            if (CutterUtils.isLeftToRight) {
                outRect.left = CutterUtils.SPACING - ((column * CutterUtils.SPACING) / CutterUtils.SPAN_COUNT);
                outRect.right = ((column + 1) * CutterUtils.SPACING) / CutterUtils.SPAN_COUNT;
                if (position < CutterUtils.SPAN_COUNT) {
                    outRect.top = CutterUtils.SPACING;
                }
                outRect.bottom = CutterUtils.SPACING;
                return;
            }
            // In this scheme, the first-row items get left 0 and right 8 in column 0, and left 7
            // and right 0 in column 1. Every later row is overwritten to 15 on the left, right and
            // top.
            outRect.left = (column * CutterUtils.SPACING) / CutterUtils.SPAN_COUNT;
            outRect.right = CutterUtils.SPACING - (((column + 1) * CutterUtils.SPACING) / CutterUtils.SPAN_COUNT);
            if (position >= CutterUtils.SPAN_COUNT) {
                outRect.right = CutterUtils.SPACING;
                outRect.left = CutterUtils.SPACING;
                outRect.top = CutterUtils.SPACING;
            }
        }
    }
}
