package com.renrovex.cinepic;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.receivers.ShareBroadcastReceiver;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that shares a rendered clip: export to the public Movies folder, Facebook, Instagram or
 * e-mail. The share sheet's choice arrives through ShareBroadcastReceiver.
 */
public class ShareActivity extends BillingActivity implements ShareBroadcastReceiver.IShare {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    @Override
    protected void init() {
        super.init();
        mActivityModel.receivers.put(new ShareBroadcastReceiver(this), ShareBroadcastReceiver.getDefaultFilter());
    }

    /**
     * Copies the clip into the public Movies folder and has the media scanner list it.
     */
    @Override
    public void onExport(String clipPath) {
        File source = new File(clipPath);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File target = new File(dir, source.getName());
        try {
            dir.mkdirs();
            copy(source, target);
        } catch (IOException e) {
            LogUtil.d(getClass(), "Export failed: " + e);
            target.delete();
            DialogHelper.showAlertDialog(this, R.string.alert, R.string.error_export, R.string.ok);
            return;
        }
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{target.getPath()}, new String[]{"video/mp4"}, null);
        Toast.makeText(this, R.string.clip_exported, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFacebook(String clipPath) {
        sendToApp(clipPath, FACEBOOK_PACKAGE, R.string.error_no_facebook);
    }

    @Override
    public void onInstagram(String clipPath) {
        sendToApp(clipPath, INSTAGRAM_PACKAGE, R.string.error_no_instagram);
    }

    @Override
    public void onEmail(String clipPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_from_my_android));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(clipPath)));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            DialogHelper.showAlertDialog(this, R.string.alert, R.string.sorry_email_client_is_not_found, R.string.ok);
        }
    }

    /**
     * Asks the editor to render the project first; the render then shares with the same id.
     */
    @Override
    public void needPreRender(int shareId) {
        Intent intent = new Intent(Constants.RENDER_PROJECT_WITH_POST_ACTION);
        intent.putExtra(Constants.RENDER_POST_ACTION_EXTRA, shareId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendToApp(String clipPath, String packageName, int missingRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(clipPath)));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            DialogHelper.showAlertDialog(this, R.string.alert, missingRes, R.string.ok);
        }
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
