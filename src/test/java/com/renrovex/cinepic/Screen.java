package com.renrovex.cinepic;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevio.PlayStoreHost;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the starts and tests: mounted external storage and the Play Store stand-in
 * registered as the device's billing service; and a way to read what a screen shows.
 */
public final class Screen {

    private Screen() {
    }

    public static void host(Application app) {
        // The support library's broadcast manager outlives a test: drop the last test's receivers.
        try {
            // Nulling the static field makes the next getInstance build a fresh manager with no
            // receivers.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the start outright instead of letting receivers leak into the
            // next test.
            throw new IllegalStateException(e);
        }
        // Every start begins mounted; a test wanting the unmounted case sets it after this call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlayStoreHost.install(app);
        // The device has no advertising-id service, which the Facebook SDK looks for.
        Shadows.shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden group hides its whole subtree, so the walk stops here for INVISIBLE and GONE
        // alike.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty labels add no entry.
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Prints the screen's texts and saves a PNG of it. */
    public static void show(Activity activity, String png) throws Exception {
        // Runs posted work first so layout and late updates appear in both the texts and the
        // picture.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        for (String text : texts(root)) System.out.println(text);
        // A root never laid out reports 0 by 0, which createBitmap rejects; the floor turns that
        // into a 1 by 1 image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(png);
        // mkdirs is a no-op when the directory already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
