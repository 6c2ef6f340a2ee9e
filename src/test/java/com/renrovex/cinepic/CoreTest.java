/*
 * Robolectric tests of small pieces of the app core: the duration formatters in TextUtils, the
 * tutorial screen, the tutorial dialog that shows once per type, the keyboard helpers of
 * TutorialActivity, and the return of a ShareDialogFragment's clip id after its activity is
 * recreated. The formatter tests call static methods directly. The other tests each build their
 * own TutorialActivity. The dialog test depends on InternalStorage flags persisting across calls
 * within one test. The share test listens on LocalBroadcastManager for what the restored dialog
 * sends.
 */
package com.renrovex.cinepic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.components.TutorialDialogsTypes;
import com.renrovex.cinepic.fragments.ShareDialogFragment;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.TextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Before
    public void setUp() {
        // Each test starts after Screen.host has been given the Robolectric application.
        Screen.host(RuntimeEnvironment.getApplication());
    }

    @Test
    public void durationFormatMillsShowsMinutesAndWholeSeconds() {
        assertEquals("0:00", TextUtils.durationFormatMills(0L));
        assertEquals("0:15", TextUtils.durationFormatMills(15000L));
        // 65999 ms is 65.999 s, and the expected 1:05 shows that the fraction of a second is
        // dropped, not rounded up to 1:06.
        assertEquals("1:05", TextUtils.durationFormatMills(65999L));
        assertEquals("10:00", TextUtils.durationFormatMills(600000L));
        // A negative duration is expected to format as zero, not as a negative time.
        assertEquals("0:00", TextUtils.durationFormatMills(-20L));
    }

    @Test
    public void durationFormatTakesSeconds() {
        // This variant takes whole seconds, not milliseconds: 61 is one minute and 1 second.
        assertEquals("0:02", TextUtils.durationFormat(2));
        assertEquals("1:01", TextUtils.durationFormat(61));
        assertEquals("0:00", TextUtils.durationFormat(0));
    }

    @Test
    public void tutorialScreenShowsTextAndClosesWithItsButton() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // findViewById.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.tutorial_text);
        assertEquals(activity.getString(R.string.tutorial_text), text.getText().toString());
        activity.findViewById(R.id.tutorial_close_btn).performClick();
        // isFinishing turns true once the close button's click has called finish().
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialDialogShowsOncePerType() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                clicks.add("positive");
            }
        };

        // The first request for a type shows the dialog and returns true.
        assertTrue(DialogHelper.showTutorialDialog(activity, TutorialDialogsTypes.VIDEO_TWO_SECONDS, callback));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.tutorial_video_two_seconds_text), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Drains pending main-looper work so that any posted button callback has run before the
        // clicks are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.size());

        // The flag is stored under the type's name, where BackgroundChooseToolFragment reads it.
        assertTrue(new InternalStorage(activity.getApplicationContext())
                .getBool(TutorialDialogsTypes.VIDEO_TWO_SECONDS.name(), false));
        // A second request for the same type returns false, and no new dialog is built: the latest
        // dialog is still the first one and the callback count stays at 1.
        assertFalse(DialogHelper.showTutorialDialog(activity, TutorialDialogsTypes.VIDEO_TWO_SECONDS, callback));
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals(1, clicks.size());

        // Flags are kept per type, so marking VIDEO_TWO_SECONDS as seen leaves SELECT_BACKGROUND
        // unset, and that type still shows, here with a null callback.
        assertFalse(new InternalStorage(activity.getApplicationContext())
                .getBool(TutorialDialogsTypes.SELECT_BACKGROUND.name(), false));
        assertTrue(DialogHelper.showTutorialDialog(activity, TutorialDialogsTypes.SELECT_BACKGROUND, null));
    }

    @Test
    public void keyboardIsShownForAViewAndHiddenAgain() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View view = activity.findViewById(R.id.tutorial_text);
        // The shadow records whether soft input is currently shown, which the two asserts below
        // read.
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        activity.showKeyboard(view);
        assertTrue(keyboard.isSoftInputVisible());
        activity.hideKeyboard(view);
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void stateFieldSurvivesRecreationThroughItsInjector() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        // The clip id passed here is what the export broadcast must still carry after recreation.
        ShareDialogFragment shown = ShareDialogFragment.newInstance("clip-42");
        shown.show(controller.get().getSupportFragmentManager(), ShareDialogFragment.TAG);
        // Lets the show transaction commit, so the fragment is in the manager before its state is
        // saved.
        ShadowLooper.idleMainLooper();

        // The activity is rebuilt from its saved state: a new fragment, made with no arguments,
        // gets its clip id back only through ShareDialogFragment$$Icepick.
        controller.recreate();
        ShareDialogFragment restored = (ShareDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.TAG);
        // The restored fragment is a different object, so its id cannot come from the old
        // instance's fields.
        assertNotSame(shown, restored);

        final List<Intent> shares = new ArrayList<>();
        // Registered after recreation, so it hears only what the restored dialog sends.
        LocalBroadcastManager.getInstance(controller.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shares.add(intent);
            }
        }, new IntentFilter("com.renrovex.cinepic.share"));
        restored.getDialog().findViewById(R.id.share_export_btn).performClick();
        // Advances the clock by 500 ms so that a send posted with a delay up to that long is
        // delivered before the count is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertEquals(1, shares.size());
        assertEquals("clip-42", shares.get(0).getStringExtra("id"));
        // share_id carries the view id of the clicked button, and the default of 0 would mean the
        // extra is missing.
        assertEquals(R.id.share_export_btn, shares.get(0).getIntExtra("share_id", 0));
    }
}
