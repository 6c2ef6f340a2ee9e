package com.renrovex.cinepic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: cached asset fonts, m:ss durations, record display names and device info.
 */
public final class TextUtils {
    /**
     * Records made by the app's recorder are named CP_audio_<seconds>.m4a; callers may have turned
     * the underscores into spaces.
     */
    private static final Pattern RECORD_NAME = Pattern.compile("CP[_ ]audio[_ ](\\d+)(\\.\\w+)?");
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TextUtils() {
    }

    /**
     * Loads a font from assets once and reuses it afterwards.
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        // The lock makes each asset path create its Typeface at most once, even when several
        // threads ask at the same time.
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetPath);
            if (typeface == null) {
                // The cache is static, so the fonts are loaded through the application context's
                // assets.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                sTypefaces.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static void setTypeface(Context context, String assetPath, TextView view) {
        view.setTypeface(getTypeface(context, assetPath));
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * m:ss of a time in milliseconds, e.g. 65999 gives "1:05"; negative times give "0:00".
     */
    public static String durationFormatMills(long ms) {
        // Integer division truncates, so 65999 ms counts as 65 s.
        return durationFormat(ms / 1000L);
    }

    /**
     * m:ss of a time in seconds, e.g. 7 gives "0:07" and 600 gives "10:00".
     */
    public static String durationFormat(int seconds) {
        return durationFormat((long) seconds);
    }

    private static String durationFormat(long seconds) {
        if (seconds < 0) seconds = 0;
        // Locale.US keeps ASCII digits. Minutes never roll over into hours: 3600 s gives "60:00".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Display name of a record made by the app's recorder ("Record 2026-12-13 14:05:07"), or the
     * fallback title for any other file.
     */
    public static String getRecordName(String fileName, String fallbackTitle) {
        Matcher matcher = fileName == null ? null : RECORD_NAME.matcher(fileName);
        if (matcher == null || !matcher.matches()) return fallbackTitle;
        // The digits are epoch seconds, shown in the device's default time zone. More than 19
        // digits make Long.parseLong throw NumberFormatException.
        long seconds = Long.parseLong(matcher.group(1));
        return "Record " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * Device and app versions for a support mail.
     */
    public static String getDeviceInfo(Context context) {
        // "?" stays in the text when the package lookup fails.
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TextUtils.class, "No package info: " + e.getMessage());
        }
        return "App version: " + version
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
