/*
 * Shows MaterialDialog instances for an activity: a one-button alert, an OK/cancel dialog with an
 * optional button callback, and a tutorial dialog that appears once per type. Every method first
 * returns without showing anything when the activity is null or finishing.
 */
package com.renrovex.cinepic.utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.components.TutorialDialogsTypes;

public final class DialogHelper {

    private DialogHelper() {
    }

    public static void showAlertDialog(BaseActivity activity, int titleRes, int contentRes, int buttonRes) {
        if (activity == null || activity.isFinishing()) return;
        new MaterialDialog.Builder(activity)
                .title(titleRes)
                .content(contentRes)
                .positiveText(buttonRes)
                .show();
    }

    public static void showOkCancelDialog(BaseActivity activity, int titleRes, int contentRes, int positiveRes,
                                          int negativeRes, MaterialDialog.ButtonCallback callback) {
        if (activity == null || activity.isFinishing()) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(titleRes)
                .content(contentRes)
                .positiveText(positiveRes)
                .negativeText(negativeRes);
        if (callback != null) builder.callback(callback);
        builder.show();
    }

    /**
     * Shows the tutorial of the given type unless it was shown before. The dialog can only be
     * closed with its button, which runs the callback's onPositive.
     *
     * @return true when the dialog is shown now
     */
    public static boolean showTutorialDialog(BaseActivity activity, TutorialDialogsTypes type,
                                             MaterialDialog.ButtonCallback callback) {
        if (activity == null || activity.isFinishing()) return false;
        // Falls back to a storage on the application context when the activity has none; the seen
        // flag is read and written through this object below.
        InternalStorage storage = activity.getStorage() != null ? activity.getStorage()
                : new InternalStorage(activity.getApplicationContext());
        // The flag is keyed by the enum constant's name, so each tutorial type is shown at most
        // once.
        if (storage.getBool(type.name(), false)) return false;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(type.title)
                .content(type.text)
                .positiveText(R.string.ok)
                .cancelable(false);
        if (callback != null) builder.callback(callback);
        builder.show();
        // The flag is set right after show, not on the button, so leaving the app with the dialog
        // open still counts it as seen.
        storage.setBool(type.name(), true);
        return true;
    }
}
