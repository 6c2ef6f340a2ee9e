/*
 * Drives the cinepic editor and projects screens under Robolectric through their own menus, the
 * share sheet, the local render and share broadcasts and the clips list, then checks smaller rules
 * one by one. Every test starts from setUp, which hosts the app through Screen.host, grants
 * storage permissions, wipes the projects directory and clears the LoadFramePattern.ACTIVE flag.
 * Each activity launched through start is kept so tearDown can pause, stop and destroy it. Time
 * moves only when a helper idles the main looper: idle advances a fixed span, and waitFor also
 * sleeps real time for rendering. Clips are put in place by writeClip, which writes a clip and its
 * cover straight into a project directory.
 */
package com.renrovex.cinepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.adapters.ClipListAdapter;
import com.renrovex.cinepic.adapters.holders.ClipViewHolder;
import com.renrovex.cinepic.adapters.items.SdCardVideoItem;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.fragments.ShareDialogFragment;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.receivers.ShareBroadcastReceiver;
import com.renrovex.cinepic.utils.FragmentUtils;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.valtevio.PlayStoreHost;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The menu, start over, render, share, watermark purchase and the projects' clips list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ShareTest {
    /**
     * The application under test, fetched again in each setUp.
     */
    private Application app;
    /**
     * Controllers in start order; tearDown closes each one, and the watermark test restarts the
     * first, which is the editor it opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity starts, since it resets the broadcast manager's instance
        // and installs the billing host the editor binds to.
        Screen.host(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Drops projects left by earlier tests so clip lists and project ids start empty; delete
        // does nothing when the directory is missing.
        delete(new File(Constants.PROJECTS_DIR));
        // The flag is static, so a true value left behind would turn every menu row into the
        // please-wait row in the next test.
        LoadFramePattern.ACTIVE = false;
    }

    @After
    public void tearDown() {
        // Cleared after the test as well as before, for the same static flag.
        LoadFramePattern.ACTIVE = false;
        // Pausing unregisters the activities' receivers from the LocalBroadcastManager, which
        // outlives the test.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    // ---- the user's tasks

    @Test
    public void menuHasThreeRowsAndShareOpensTheSheet() {
        EditProjectActivity activity = openEditor("menu");
        RecyclerView menu = openMenu(activity);
        // The tests click rows by these indices: 0 is share, 1 is remove watermark, 2 is start
        // over.
        assertEquals(3, menu.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.menu_share), rowText(menu, 0));
        assertEquals(app.getString(R.string.menu_remove_watermark), rowText(menu, 1));
        assertEquals(app.getString(R.string.menu_start_over), rowText(menu, 2));

        // After 100 ms of looper time the share sheet must be attached under its tag.
        menu.getChildAt(0).performClick();
        idle(100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG));
    }

    @Test
    public void startOverClearsTheProjectAfterConfirm() {
        EditProjectActivity activity = openEditor("over");
        Project project = ProjectUtils.getCurrentProject();
        // Fills tile 0, the background and the audio so start over has something to clear.
        project.setTile(0, "/sdcard/a.jpg", 0, 0);
        project.setBackgroundPath("/sdcard/b.jpg");
        project.setAudioPath("/sdcard/c.m4a");
        RecyclerView menu = openMenu(activity);

        // Start over only asks first: until the positive button is clicked the tile is still
        // there.
        menu.getChildAt(2).performClick();
        idle(100);
        assertEquals(1, project.getTileOrders().length);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        // After confirming, tiles, background and audio are all empty, the project still counts as
        // changed, and the pattern picker fragment is shown again.
        assertEquals(0, project.getTileOrders().length);
        assertEquals("", project.getBackgroundPath());
        assertEquals("", project.getAudioPath());
        assertTrue(ProjectUtils.hasChanges());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pattern_fragment"));
    }

    @Test
    public void renderWritesClipAndCoverAndClearsChanges() {
        EditProjectActivity activity = openEditor("render");
        // Registers a video and an audio track with ShadowMediaExtractor so the render has inputs
        // it can read.
        givenVideoAndAudio(ProjectUtils.getCurrentProject());
        // The changes flag is the finish signal: a successful render clears it, which waitFor
        // polls for.
        ProjectUtils.markProjectChanged();

        // sendBroadcastSync runs the editor's receiver on this thread before returning; the render
        // then goes on until hasChanges turns false.
        send(new Intent(Constants.RENDER_PROJECT_ACTION));
        waitFor(() -> !ProjectUtils.hasChanges());
        File clip = ProjectUtils.getClipById("render");
        assertTrue(clip.length() > 0);
        assertTrue(ProjectUtils.getClipPreviewById("render").length() > 0);
        // No file named render_cinepic_render.mp4 may remain beside the clip once the render is
        // done.
        assertFalse(new File(clip.getParent(), "render_cinepic_render.mp4").exists());
    }

    @Test
    public void renderErrorShowsAlertAndRecordsNoClip() {
        openEditor("broken");
        // Nothing is registered with ShadowMediaExtractor for this path, and the test expects the
        // render to fail on it.
        ProjectUtils.getCurrentProject().setTile(0, "/sdcard/photo.jpg", 0, 0);
        ProjectUtils.markProjectChanged();

        send(new Intent(Constants.RENDER_PROJECT_ACTION));
        // The failure shows up as an alert, so the test waits for any dialog and then reads its
        // text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.render_error), dialog().getContentView().getText().toString());
        // No clip is recorded, so getClipById gives a file whose path is empty, and the changes
        // flag stays set.
        assertEquals("", ProjectUtils.getClipById("broken").getPath());
        assertTrue(ProjectUtils.hasChanges());
    }

    @Test
    public void shareSheetExportsToMoviesAndAlertsWithoutFacebook() throws IOException {
        EditProjectActivity activity = openEditor("share");
        // The clip must exist before the sheet is used; with a clip and no changes, sharing does
        // not ask for a render first.
        File clip = writeClip("share");

        // Export copies the clip into the public Movies directory under the same name and length,
        // and hands the copy's path to the media scanner.
        clickInSheet(activity, R.id.share_export_btn);
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), clip.getName());
        assertEquals(clip.length(), exported.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(exported.getPath()));

        // The device has no Facebook app, so this button ends in the error_no_facebook alert
        // instead of a share.
        clickInSheet(activity, R.id.share_facebook_btn);
        assertEquals(app.getString(R.string.error_no_facebook), dialog().getContentView().getText().toString());
    }

    @Test
    public void watermarkPurchaseIsUnpaidUntilTheTestPays() throws InterruptedException {
        EditProjectActivity activity = openEditor("buy");
        RecyclerView menu = openMenu(activity);
        InternalStorage storage = activity.getStorage();

        // Row 1 opens the purchase screen; finishPurchaseScreen answers it, and with nothing
        // marked paid the watermark stays.
        menu.getChildAt(1).performClick();
        idle(500);
        assertNotNull(PlayStoreHost.finishPurchaseScreen(activity));
        idle(500);
        assertFalse(storage.isWatermarkRemoved());
        assertEquals(app.getString(R.string.menu_remove_watermark), rowText(menu, 1));

        // From here the store answers a purchase of the watermark SKU as paid.
        StandInBillingService.markPaid(Constants.WATERMARK_SKU);
        Thread.sleep(1000); // BillingHelper skips a user call within a second of the last one
        menu.getChildAt(1).performClick();
        idle(500);
        assertNotNull(PlayStoreHost.finishPurchaseScreen(activity));
        idle(500);
        assertTrue(storage.isWatermarkRemoved());
        // A paid purchase shows the watermark_removed alert and relabels row 1.
        assertEquals(app.getString(R.string.watermark_removed), dialog().getContentView().getText().toString());
        assertEquals(app.getString(R.string.menu_watermark_removed), rowText(menu, 1));

        // A reinstall: no token here, but the store owns the unlock and answers already-owned (7).
        storage.setPurchaseWatermarkData("");
        // Running the editor through stop and restart brings it back to resume, where the billing
        // helper is set up again, with the stored token cleared.
        started.get(0).pause().stop().restart().start().resume();
        // Lets the one-second window pass so the next row click is not skipped.
        Thread.sleep(1000);
        menu.getChildAt(1).performClick();
        idle(500);
        // The already-owned answer alone is enough for the unlock to be kept and the row
        // relabelled.
        assertTrue(storage.isWatermarkRemoved());
        assertEquals(app.getString(R.string.menu_watermark_removed), rowText(menu, 1));
    }

    @Test
    public void clipsListPlaysMutesAndDeletes() throws IOException {
        File clip = writeClip("listed");
        // Marking the clip as having audio is what shows the mute button in its row; the media
        // info gives the player a 2000 ms length and a 10 ms preparation delay.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 10));
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class)).get();
        // A full second of looper time lets the player for row 0 prepare.
        idle(1000);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        ClipListAdapter adapter = (ClipListAdapter) list.getAdapter();
        // One clip gives two items, and position 1 holds no clip.
        assertEquals(2, adapter.getItemCount());
        assertNull(adapter.getClip(1));
        ClipViewHolder row = (ClipViewHolder) list.findViewHolderForAdapterPosition(0);
        // Once the player is ready, the cover is hidden and the mute button shown.
        assertEquals(View.INVISIBLE, row.mCover.getVisibility());
        assertEquals(View.VISIBLE, row.mMute.getVisibility());

        row.mMute.performClick();
        assertTrue(adapter.getClip(0).isMuted());

        // Delete asks for confirmation; after the positive button the project directory is gone
        // and the list shrinks to its one clip-less item.
        row.itemView.findViewById(R.id.delete_clip_btn).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertFalse(ProjectUtils.getProjectDir("listed").exists());
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void newProjectAndRowTapOpenTheEditor() throws IOException {
        // One written clip gives the list a row at position 0.
        writeClip("reopen");
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class)).get();
        idle(100);

        // The new-project button only starts the editor, which the shadow records as the next
        // started activity.
        activity.findViewById(R.id.new_project_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProjectActivity.class.getName(), started.getComponent().getClassName());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Tapping the row's player view reopens the editor with this project's id in the id extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player_view).performClick();
        assertEquals("reopen", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void projectsMenuOpensTheTutorialAndNoStorageGivesTheAlert() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class)).get();
        shadowOf(activity).clickMenuItem(R.id.tutorial_i);
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With storage unmounted, the same button shows the sdcard alert and starts no activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.new_project_btn).performClick();
        assertEquals(app.getString(R.string.error_sdcard_not_connected), dialog().getContentView().getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- rules

    @Test
    public void shareByIdCallsOneTargetPerButtonAndNothingForUnknownIds() {
        final List<String> calls = new ArrayList<>();
        ShareBroadcastReceiver.IShare recorder = new ShareBroadcastReceiver.IShare() {
            public void onExport(String p) { calls.add("export " + p); }
            public void onFacebook(String p) { calls.add("facebook " + p); }
            public void onInstagram(String p) { calls.add("instagram " + p); }
            public void onEmail(String p) { calls.add("email " + p); }
            public void needPreRender(int id) { calls.add("render " + id); }
        };
        // Four share buttons, then 0 and share_title, which are not share targets; exactly one
        // call each is expected for the four and none for the other two.
        int[] ids = {R.id.share_export_btn, R.id.share_facebook_btn, R.id.share_instagram_btn, R.id.share_email_btn, 0, R.id.share_title};
        for (int id : ids) ShareBroadcastReceiver.shareById(recorder, id, "c.mp4");
        // needPreRender is recorded as well, so a size of 4 also shows shareById never asked for a
        // render here.
        assertEquals(4, calls.size());
        assertEquals("export c.mp4", calls.get(0));
        assertEquals("facebook c.mp4", calls.get(1));
        assertEquals("instagram c.mp4", calls.get(2));
        assertEquals("email c.mp4", calls.get(3));
    }

    @Test
    public void preRenderIsChosenWithoutClipOrWithChanges() throws IOException {
        openEditor("pre");
        final List<Integer> requests = new ArrayList<>();
        // Left registered on purpose: Screen.host drops the manager's instance in the next setUp,
        // taking this receiver with it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts carrying a render value or error are skipped; only the rest count as
                // requests, each with its post-action button id.
                if (!intent.hasExtra(Constants.RENDER_PROJECT_VALUE) && !intent.hasExtra(Constants.RENDER_PROJECT_ERROR))
                    requests.add(intent.getIntExtra(Constants.RENDER_POST_ACTION_EXTRA, 0));
            }
        }, new IntentFilter(Constants.RENDER_PROJECT_WITH_POST_ACTION));

        // With no clip yet, sharing asks for a render first and carries the email button id as the
        // action to run after it.
        shareBroadcast("pre", R.id.share_email_btn);
        assertEquals(1, requests.size());
        assertEquals(R.id.share_email_btn, (int) requests.get(0));

        // A clip exists but the project has changes, so a render is requested again.
        writeClip("pre");
        ProjectUtils.markProjectChanged();
        shareBroadcast("pre", R.id.share_export_btn);
        assertEquals(2, requests.size());

        // Clip present and no changes: the share goes ahead without a request, and the count stays
        // at 2.
        ProjectUtils.clearChanges();
        shareBroadcast("pre", R.id.share_export_btn);
        assertEquals(2, requests.size());
    }

    @Test
    public void visibilityPercentsFollowTopAndBottomClipping() {
        FrameLayout parent = new FrameLayout(app);
        View row = new View(app);
        parent.addView(row);
        // The parent spans 0 to 200 vertically, the height every case below is measured against.
        parent.layout(0, 0, 100, 200);
        SdCardVideoItem item = new SdCardVideoItem("c.mp4", new VideoPlayerManager<>(), false);

        // Fully inside the parent: 200 of 200 pixels visible, 100.
        row.layout(0, 0, 100, 200);
        assertEquals(100, item.getVisibilityPercents(row));
        // Top at -50 clips 50 pixels: 150 of 200 visible, 75.
        row.layout(0, -50, 100, 150);
        assertEquals(75, item.getVisibilityPercents(row));
        // Bottom at 280 passes the parent's 200 by 80: 120 of 200 visible, 60.
        row.layout(0, 80, 100, 280);
        assertEquals(60, item.getVisibilityPercents(row));
    }

    @Test
    public void menuIsBlockedWhileATileLoads() {
        EditProjectActivity activity = openEditor("busy");
        // Set after the editor opens but before the menu is built, so every row reads please_wait.
        LoadFramePattern.ACTIVE = true;
        RecyclerView menu = openMenu(activity);
        for (int i = 0; i < 3; i++) assertEquals(app.getString(R.string.please_wait), rowText(menu, i));

        // Share and start over are both refused with a please_wait toast: no sheet is attached and
        // no dialog opens.
        menu.getChildAt(0).performClick();
        menu.getChildAt(2).performClick();
        idle(100);
        assertEquals(app.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers

    private EditProjectActivity openEditor(String id) {
        Intent intent = new Intent(app, EditProjectActivity.class).putExtra("id", id);
        // The id extra names the project the editor opens; 500 ms of looper time lets its
        // fragments settle before the test reads them.
        EditProjectActivity activity = start(Robolectric.buildActivity(EditProjectActivity.class, intent)).get();
        idle(500);
        return activity;
    }

    private <T extends ActivityController<?>> T start(T controller) {
        // setup brings the activity to resumed; recording the controller lets tearDown close it.
        controller.setup();
        started.add(controller);
        return controller;
    }

    private RecyclerView openMenu(EditProjectActivity activity) {
        // The menu lives two fragment levels down: the tool navigation fragment holds the menu
        // tool fragment, which holds the list.
        activity.findViewById(R.id.tool_menu_btn).performClick();
        idle(500);
        Fragment navigation = FragmentUtils.getFragmentByTag(activity, "tool_navigation_fragment");
        Fragment menu = FragmentUtils.getFragmentByTag(navigation, "menu_tool_fragment");
        RecyclerView r = (RecyclerView) menu.getView().findViewById(R.id.gallery_recycler);
        return r;
    }

    private void clickInSheet(EditProjectActivity activity, int buttonId) {
        // Opens the sheet directly rather than through the menu row; the 700 ms after the click
        // gives share work time to run.
        activity.onShareDialog();
        idle(100);
        ShareDialogFragment sheet = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG);
        sheet.getView().findViewById(buttonId).performClick();
        idle(700);
    }

    private void shareBroadcast(String id, int shareId) {
        // The same broadcast the share sheet's buttons lead to, with the button id and project id
        // as extras.
        send(new Intent(Constants.ACTION_SHARE).putExtra("share_id", shareId).putExtra("id", id));
        idle(100);
    }

    private void send(Intent intent) {
        // Synchronous delivery: receivers run before this returns, but anything they post waits
        // for the next idle.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(intent);
    }

    private static String rowText(RecyclerView menu, int row) {
        // Uses the row's child index, which these tests treat as its menu position.
        return ((TextView) menu.getChildAt(row).findViewById(R.id.menu_item_text)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // Casts the latest dialog, so a dialog of another class fails the test with
        // ClassCastException.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void givenVideoAndAudio(Project project) {
        String video = "/sdcard/tile.mp4";
        String audio = "/sdcard/song.m4a";
        // One 320 by 240 AVC video track and one stereo 44100 Hz AAC track, each with zeroed
        // sample bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[4096]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[2048]);
        project.setTile(0, video, 0, 2000);
        project.setAudioPath(audio);
        project.setAudioCrop(0, 15000);
    }

    private static File writeClip(String id) throws IOException {
        // The file names come from the clip and cover formats with the id; only nonzero lengths
        // are checked later, so the bytes are zeros.
        File clip = new File(ProjectUtils.getProjectDir(id), String.format(Constants.CLIP_FORMAT, id));
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[1234]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(clip.getParent(), String.format(Constants.CLIP_PREVIEW_FORMAT, id)))) {
            out.write(new byte[12]);
        }
        return clip;
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) {
        // At most 250 rounds of 20 ms looper time plus 20 ms real sleep, about 5 s of wall time;
        // the last assert fails the test if the condition never holds.
        for (int i = 0; i < 250 && !condition.met(); i++) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.met());
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path; children go first because
        // File.delete does not remove a non-empty directory.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }
}
