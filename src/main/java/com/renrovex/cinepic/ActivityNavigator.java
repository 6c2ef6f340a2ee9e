/*
 * Static helpers that start the app's own screens and outside apps from a BaseActivity. Each
 * method builds an Intent and launches it. The edit-project path first makes sure storage
 * permission is held through Assent, creates the app directories and checks external storage, then
 * starts the editor for a result with request code 1101. Store, browser and mail launches fall
 * back to an alert dialog or toast when no app can handle them, so the failure never reaches the
 * caller.
 */
package com.renrovex.cinepic;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.widget.Toast;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.FeatureUtils;
import com.renrovex.cinepic.utils.FileUtils;
import com.renrovex.cinepic.utils.TextUtils;

public final class ActivityNavigator {

    public static void showProjects(final BaseActivity pActivity, final boolean pFromSplash) {
        final Intent intent = new Intent(pActivity, MainActivity.class);
        // The extra is added only when true, so it is absent rather than false otherwise.
        if (pFromSplash) intent.putExtra("from_splash", true);
        // With SINGLE_TOP and CLEAR_TOP, if MainActivity is already in the back stack, the
        // activities above it are finished and that instance is reused instead of a new one being
        // stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pActivity.startActivity(intent);
    }

    public static void showEditProject(final BaseActivity pActivity, final String pId, final ActivityOptionsCompat pOptions, final int pTransition) {
        // Without write permission, both write and read are requested with request code 5. The
        // result arrives through BaseActivity.onRequestPermissionsResult, and navigation continues
        // only if every permission was granted; a denial simply does nothing.
        if (!Assent.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet pResult) {
                    if (pResult.allPermissionsGranted()) {
                        FileUtils.createDirectories();
                        // Navigation is posted 400 ms later on the activity's handler rather than
                        // run inside the permission callback.
                        pActivity.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goEditProject(pActivity, pId, pOptions, pTransition);
                            }
                        }, 400);
                    }
                }
            }, 5, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // Directories are created on every call before navigating, not only after a fresh
            // grant.
            FileUtils.createDirectories();
            goEditProject(pActivity, pId, pOptions, pTransition);
        }

    }

    /**
     * Builds the editor intent carrying the project id and starts it only when external storage is
     * available.
     */
    private static void goEditProject(final BaseActivity pActivity, final String pId, final ActivityOptionsCompat pOptions, final int pTransition) {
        final Intent intent = new Intent(pActivity, EditProjectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("id", pId);
        // When transition options are given, an extra keyed by the string resource pTransition,
        // with an empty value, is added, so pTransition must be a valid string id in that case.
        if (pOptions != null)
            intent.putExtra(pActivity.getString(pTransition), "");

        // If storage is unavailable, an alert is shown and the editor is not started.
        if (!FeatureUtils.isExternalStorageAvailable()) {
            DialogHelper.showAlertDialog(pActivity, R.string.alert, R.string.error_sdcard_not_connected, R.string.ok);
        } else {
            // The caller's onActivityResult must match request code 1101. The options bundle is
            // null when no transition was supplied.
            ActivityCompat.startActivityForResult(pActivity, intent, 1101, pOptions != null ? pOptions.toBundle() : null);
        }
    }

    public static void showInGooglePlay(final BaseActivity pActivity) {
        String appName = pActivity.getPackageName();
        try {
            // The market: scheme is tried first. If no store app handles it, the
            // ActivityNotFoundException leads to the web URL instead.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
            // The launched page is cleared from this task when the task is reset.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            pActivity.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                pActivity.startActivity(i);
            } catch (ActivityNotFoundException ignored) {
                // The trace printed is the first failure's, not the second.
                anfe.printStackTrace();
                DialogHelper.showAlertDialog(pActivity, R.string.alert, R.string.error_no_browser, R.string.ok);
            }
        }
    }

    public static void showTutorial(final BaseActivity pActivity) {
        Intent intent = new Intent(pActivity, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pActivity.startActivity(intent);
    }

    public static void showMailAgent(final BaseActivity pActivity) {
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        // The body is two blank lines, device info, two blank lines and the signature string,
        // leaving room at the top for the user's text.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + TextUtils.getDeviceInfo(pActivity.getApplicationContext()) + "\n\n" + pActivity.getString(R.string.sent_from_my_android));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, pActivity.getString(R.string.feeback));
        emailIntent.setType("message/rfc822");
        // Resolving the intent before launching turns a missing mail client into an alert instead
        // of an exception.
        if (emailIntent.resolveActivity(pActivity.getPackageManager()) != null) {
            pActivity.startActivityForResult(emailIntent, 1234);
        } else {
            DialogHelper.showAlertDialog(pActivity, R.string.alert, R.string.sorry_email_client_is_not_found, R.string.ok);
        }
    }

    public static void showMusicGallery(final BaseActivity pActivity) {
        final Intent intent = new Intent(pActivity, MusicSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from BaseEditProjectActivity.AUDIO_FILE_REQUEST, so the chosen
        // track is delivered to the activity that handles that code.
        ActivityCompat.startActivityForResult(pActivity, intent, BaseEditProjectActivity.AUDIO_FILE_REQUEST, null);
    }

    /**
     * Only a MainActivity can call this. A missing browser gives a long toast instead of a dialog.
     */
    public static void showInBrowser(final MainActivity pActivity, final String pUrl) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            pActivity.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(pActivity, R.string.you_have_no_browser_to_open_a_web_page, Toast.LENGTH_LONG)
                    .show();
        }
    }

}
