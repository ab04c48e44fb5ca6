/*
 * Gives subclasses one modal progress dialog held in progressDialog: showProgress creates and
 * shows it at most once, and the field stays set until dismissProgress clears it.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class BaseProgressActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;


    public void showProgress(Activity activity,String message) {

        try {
            // A call while a dialog is held keeps the first message. If the activity is finishing,
            // the dialog is made but not shown, yet stays held, so later calls show nothing until
            // dismissProgress.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                if(!activity.isFinishing()) {
                    progressDialog.show();
                }

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A visible dialog is dismissed; the reference is cleared either way, so the next
     * showProgress makes a new one.
     */
    public void dismissProgress() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
