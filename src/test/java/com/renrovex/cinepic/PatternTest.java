/*
 * Drives the project editor under Robolectric to check the pattern tool, how tiles fill from
 * check-space, drag and trim broadcasts, the watermark timing, and saving a project model. Most
 * tests first call open, which saves a pattern and tiles, clears the change flag and starts the
 * editor activity. The paused main looper is then stepped with idle so posted work and animations
 * run. Tests mostly talk to the editor through local broadcasts sent synchronously, and a receiver
 * registered in setUp records every fill request so tests can count them. Static state (the
 * animator scale, the loading flag and the gesture switch) is set before each test, and the scale
 * is restored after.
 */
package com.renrovex.cinepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.fragments.edit.PatternFragment;
import com.renrovex.cinepic.fragments.edit.TrimVideoToolFragment;
import com.renrovex.cinepic.model.Pattern;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.renrovex.cinepic.views.ScalableBackgroundImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The pattern tool, the pattern's tiles (fill, drag, trim) and the project model, with the
 * watermark on the tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /**
     * Ids of the nine tile views in order, so tile(order) indexes here; for a pattern with fewer
     * tiles the higher ids find no view, which is why pattern_tile_6 is null under V1H2.
     */
    private static final int[] TILE_IDS = {R.id.pattern_tile_0, R.id.pattern_tile_1, R.id.pattern_tile_2,
            R.id.pattern_tile_3, R.id.pattern_tile_4, R.id.pattern_tile_5, R.id.pattern_tile_6,
            R.id.pattern_tile_7, R.id.pattern_tile_8};

    private Application app;
    /**
     * Unique per test through System.nanoTime, so each test opens a project directory of its own.
     */
    private String id;
    private ActivityController<EditProjectActivity> controller;
    private EditProjectActivity activity;
    /**
     * Every intent caught by fillCounter, in arrival order; JUnit builds a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<Intent> fills = new ArrayList<>();
    private final BroadcastReceiver fillCounter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fills.add(intent);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screen.host(app);
        // Tile fades loop forever; at scale 0 they end at once, so the looper can go idle.
        ValueAnimator.setDurationScale(0f);
        // The flag is static and outlives a test, so it is reset before the tests that read it.
        LoadFramePattern.ACTIVE = false;
        // Static switch turned off for every test; tearDown does not turn it back on.
        ScalableBackgroundImageView.sGesturesEnabled = false;
        id = "pattern_test_" + System.nanoTime();
        // Registered before any test opens the editor, so every fill request sent during the test
        // is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(fillCounter, new IntentFilter(Constants.PATTERN_FILL_SPACE_ACTION));
    }

    /** The broadcast manager outlives a test: its receivers must go with the screen. */
    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(fillCounter);
        // Null when a test never opens the editor, as in projectSavedAndReloaded; otherwise the
        // activity is taken down in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        ValueAnimator.setDurationScale(1f);
    }

    /** Saves the project with the given pattern and tiles, then opens it in the editor. */
    private void open(Pattern pattern, String... tiles) {
        // openProject also makes this the current project, which the later getCurrentProject calls
        // rely on.
        Project project = ProjectUtils.openProject(id);
        project.setPattern(pattern);
        for (int i = 0; i < tiles.length; i++) {
            // Each non-null path becomes tile i with a 0 to 2000 ms segment, and null entries
            // leave gaps, e.g. open(H2, a, null, c) fills tiles 0 and 2 and leaves 1 empty.
            if (tiles[i] != null) project.setTile(i, tiles[i], 0, 2000);
        }
        // Resets the change flag after the setup edits, so hasChanges in a test reflects only what
        // the test itself did.
        ProjectUtils.clearChanges();
        // The editor finds the project by the id extra, and setup runs it through create, start
        // and resume.
        controller = Robolectric.buildActivity(EditProjectActivity.class,
                new Intent(app, EditProjectActivity.class).putExtra("id", id)).setup();
        activity = controller.get();
        // Lets the fragment's posted layout and loading work finish before a test looks at tiles.
        idle(500);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every message due by then, e.g.
        // idle(100) runs whatever is posted within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private PatternFragment patternFragment() {
        return (PatternFragment) activity.getSupportFragmentManager().findFragmentByTag(PatternFragment.TAG);
    }

    private FrameLayout tile(int order) {
        // Looked up again on each call, since applying a trim replaces the pattern fragment.
        return (FrameLayout) patternFragment().getView().findViewById(TILE_IDS[order]);
    }

    private static File file(String name) throws Exception {
        // Writes three bytes into the photos directory, overwriting any file of that name; the
        // content is not real media, so only the path matters.
        File file = new File(Constants.getPhotosPath(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }

    /** A video file, with what the device's player and metadata reader report for it. */
    private static String video(String name, int durationMs) throws Exception {
        String path = file(name).getPath();
        // The shadow player reports durationMs and prepares with no delay, and the shadow metadata
        // reader answers duration queries for the same path with the value as a string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return path;
    }

    private void send(Intent intent) {
        // sendBroadcastSync delivers to every matching receiver before returning; the idle then
        // runs whatever those receivers posted.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(intent);
        idle(100);
    }

    private void checkSpace(String path) {
        send(new Intent(Constants.PATTERN_CHECK_SPACE_ACTION).putExtra("path", path));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (5, 5) near the view's top-left corner, short enough to
        // count as a tap and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private RecyclerView patternTool() {
        // The pattern tool lives in the navigation fragment's child manager, not the activity's.
        Fragment navigation = activity.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        Fragment tool = navigation.getChildFragmentManager().findFragmentByTag("pattern_tool_fragment");
        return (RecyclerView) tool.getView().findViewById(R.id.gallery_recycler);
    }

    // A pattern button shows that pattern's fragment with its tiles and stores it.
    @Test
    public void patternButtonShowsPatternWithItsTiles() throws Exception {
        open(Pattern.FULL);
        // Gives the tool gallery time to be built and laid out before it is scrolled.
        idle(1500);
        // Position 5 may be off screen, and findViewHolderForAdapterPosition returns null for a
        // holder that is not laid out, so the list is scrolled first.
        patternTool().scrollToPosition(5);
        idle(100);
        patternTool().findViewHolderForAdapterPosition(5).itemView.performClick();
        idle(500);

        assertSame(Pattern.V1H2, CinepicApplication.sPattern);
        assertEquals("V1H2", new InternalStorage(app).getCurrentEditPattern());
        // V1H2 shows orders 0 to 5, and child 2 of each tile, the placeholder, is visible because
        // open set no tiles.
        for (int order = 0; order < 6; order++) {
            assertEquals(View.VISIBLE, tile(order).getChildAt(2).getVisibility()); // empty placeholder
            assertTrue(tile(order).getWidth() > 0);
        }
        assertNull(patternFragment().getView().findViewById(R.id.pattern_tile_6));
        // Reads the saved file itself to show that the switch reached disk and not only memory.
        JSONObject info = new JSONObject(new String(Files.readAllBytes(
                new File(ProjectUtils.getProjectDir(id), "info.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("V1H2", info.getString("pattern"));
        assertTrue(ProjectUtils.hasChanges());
        assertTrue(patternTool().findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.pattern_image).isSelected());
    }

    // Rule: switchPattern returns false for the current position; nothing is switched or changed.
    @Test
    public void currentPatternButtonSwitchesNothing() {
        open(Pattern.H2);
        idle(1500);
        PatternFragment shown = patternFragment();
        // Position 4 is the H2 button, the pattern already open.
        patternTool().findViewHolderForAdapterPosition(4).itemView.performClick();
        idle(500);

        assertSame(shown, patternFragment());
        assertFalse(ProjectUtils.hasChanges());
    }

    // A double-tap's check-space request fills the first empty tile, which loads.
    @Test
    public void checkSpaceFillsTileAndLoadsVideo() throws Exception {
        open(Pattern.H1);
        String path = video("clip_a.mp4", 6000);
        // Sent without an idle, so the state right after delivery and before the player prepares
        // can be checked.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent(Constants.PATTERN_CHECK_SPACE_ACTION).putExtra("path", path));
        // The tile is recorded at once and stays loading until the player is prepared.
        Project.Tile tile = ProjectUtils.getCurrentProject().getTile(0);
        assertEquals(path, tile.getPath());
        assertEquals(0, tile.getStart());
        assertEquals(2000, tile.getEnd());
        assertTrue(ProjectUtils.hasChanges());
        assertTrue(LoadFramePattern.ACTIVE);
        // The shadow player prepares with no delay, so 100 ms is enough to clear the loading flag.
        idle(100);
        assertFalse(LoadFramePattern.ACTIVE);
        assertEquals(View.VISIBLE, tile(0).getChildAt(1).getVisibility()); // the video
        assertEquals(View.GONE, tile(0).getChildAt(2).getVisibility());

        // Tile 0 is filled now, so this request lands in order 1; a photo shows in child 0 instead
        // of the video view.
        String photo = file("photo_a.jpg").getPath();
        checkSpace(photo);
        assertEquals(photo, ProjectUtils.getCurrentProject().getTile(1).getPath());
        assertEquals(View.VISIBLE, tile(1).getChildAt(0).getVisibility()); // the photo
    }

    // Rule: the first empty tile is chosen, skipping filled ones, and the request names it.
    @Test
    public void firstEmptyTileIsChosen() throws Exception {
        String a = file("a.jpg").getPath(), c = file("c.jpg").getPath(), d = file("d.jpg").getPath();
        open(Pattern.H2, a, null, c);
        checkSpace(d);

        // Exactly one request, naming order 1: tile 0 holds a, so the first gap is between a and
        // c, not after c.
        assertEquals(1, fills.size());
        assertEquals(1, fills.get(0).getIntExtra("order", -1));
        assertSame(Pattern.H2, fills.get(0).getSerializableExtra("pattern"));
        assertEquals(d, fills.get(0).getStringExtra("path"));
        assertEquals(a, ProjectUtils.getCurrentProject().getTile(0).getPath());
        assertEquals(d, ProjectUtils.getCurrentProject().getTile(1).getPath());
        assertEquals(c, ProjectUtils.getCurrentProject().getTile(2).getPath());
    }

    // Rule: with no empty tile left nothing is replaced and no fill is sent.
    @Test
    public void noEmptyTileReplacesNothing() throws Exception {
        String a = file("a.jpg").getPath();
        // FULL has only tile 0, already taken, so there is no free order.
        open(Pattern.FULL, a);
        checkSpace(file("b.jpg").getPath());

        assertTrue(fills.isEmpty());
        assertEquals(a, ProjectUtils.getCurrentProject().getTile(0).getPath());
        // The flag stays false, so the project was not touched at all.
        assertFalse(ProjectUtils.hasChanges());
    }

    // A drag focuses the tile under the finger and the drop loads the media there.
    @Test
    public void dropLoadsMediaIntoFocusedTile() throws Exception {
        open(Pattern.V2);
        String photo = file("dragged.jpg").getPath();
        int[] location = new int[2];
        tile(2).getLocationOnScreen(location);
        // A point at the horizontal center of tile 2, 3 px below its top edge, must map back to
        // order 2.
        int focus = patternFragment().getTileOrderAt(location[0] + tile(2).getWidth() / 2f, location[1] + 3);
        assertEquals(2, focus);

        // start_drag begins the drag, focus_drag marks the tile under the finger with a
        // foreground, and finish_drag drops the path into the focused tile and clears that
        // foreground.
        send(new Intent("com.renrovex.cinepicdrag").putExtra("start_drag", 0));
        send(new Intent("com.renrovex.cinepicdrag").putExtra("focus_drag", focus));
        assertNotNull(tile(2).getForeground());
        send(new Intent("com.renrovex.cinepicdrag").putExtra("finish_drag", 0).putExtra("path", photo));

        assertNull(tile(2).getForeground());
        // The drop follows the focused order, so tile 0 stays empty.
        assertNull(ProjectUtils.getCurrentProject().getTile(0));
        assertEquals(photo, ProjectUtils.getCurrentProject().getTile(2).getPath());
        assertEquals(View.VISIBLE, tile(2).getChildAt(0).getVisibility());
    }

    // A tap on a video tile opens the trim tool; Apply stores the chosen segment.
    @Test
    public void trimApplyUpdatesTileSegment() throws Exception {
        String path = video("long.mp4", 10000);
        // A 10 s clip in FULL's only tile, stored by open as 0 to 2000 ms.
        open(Pattern.FULL, path);
        PatternFragment before = patternFragment();
        // Dispatches real down and up events, so the tile's own touch handling decides to open the
        // trim tool.
        tap(tile(0));
        idle(600);
        Fragment navigation = activity.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        Fragment trim = navigation.getChildFragmentManager().findFragmentByTag(TrimVideoToolFragment.TAG);
        assertNotNull(trim);
        // The trim preview sits inside the pattern fragment that was showing.
        assertNotNull(before.getChildFragmentManager().findFragmentByTag("trim_video_preview"));

        final int[] previewTime = {-1};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                previewTime[0] = intent.getIntExtra("time", -1);
            }
        }, new IntentFilter(Constants.TRIM_PREVIEW_ACTION));
        ((RecyclerView) trim.getView().findViewById(R.id.recycler_view)).smoothScrollBy(120, 0);
        // After the strip scrolls 120 px and settles, the tool's preview broadcast must carry a
        // start time past 0.
        idle(2000);
        assertTrue(previewTime[0] > 0);

        trim.getView().findViewById(R.id.apply_btn).performClick();
        idle(1000);

        Project.Tile tile = ProjectUtils.getCurrentProject().getTile(0);
        assertEquals(path, tile.getPath());
        // Apply keeps the 2000 ms length and moves the segment to the previewed start, e.g. a
        // preview time of 1200 gives 1200 to 3200.
        assertEquals(previewTime[0], tile.getStart());
        assertEquals(previewTime[0] + 2000, tile.getEnd());
        assertFalse(LoadFramePattern.ACTIVE);
        // Applying rebuilds the pattern fragment, so the one captured earlier is no longer shown.
        assertNotSame(before, patternFragment());
        assertTrue(ProjectUtils.hasChanges());
    }

    // Rule: a tile's watermark holds from the end of its fade-in to the start of
    // its fade-out, within the 2 s loop; every tile shows it until the watermark is removed.
    @Test
    public void watermarkTimingAndRemoval() {
        // Each pair is read as start and length in ms, and the hold is fade-out start minus
        // fade-in end: 300 ms for H2V2 tile 8.
        long[] in = Pattern.H2V2.getWatermarkFadeInDuration(8), out = Pattern.H2V2.getWatermarkFadeOutDuration(8);
        assertEquals(300, out[0] - (in[0] + in[1]));
        in = Pattern.H2V2.getWatermarkFadeInDuration(0);
        // out still holds tile 8's fade-out, so this compares tile 0's fade-in end with tile 8's
        // fade-out start.
        assertEquals(1100, out[0] - (in[0] + in[1]));
        // For every tile of every pattern the fade-out may not start before the fade-in ends, and
        // must end within LOOP_DURATION.
        for (Pattern pattern : Pattern.values()) {
            for (int t = 0; t < pattern.getTileCount(); t++) {
                in = pattern.getWatermarkFadeInDuration(t);
                out = pattern.getWatermarkFadeOutDuration(t);
                assertTrue(out[0] - (in[0] + in[1]) >= 0);
                assertTrue(out[0] + out[1] <= Pattern.LOOP_DURATION);
            }
        }
        open(Pattern.H2V2);
        // Child 3 of each tile is the watermark, visible on all nine H2V2 tiles.
        for (int t = 0; t < 9; t++) assertEquals(View.VISIBLE, tile(t).getChildAt(3).getVisibility());

        // Storing a purchase token removes the watermark; 2100 ms covers a full 2 s loop, so every
        // tile has caught up.
        new InternalStorage(app).setPurchaseWatermarkData("token-set-by-test");
        idle(2100);
        for (int t = 0; t < 9; t++) assertEquals(View.GONE, tile(t).getChildAt(3).getVisibility());
    }

    // Rule: the project is saved to info.json and read back; without a clip the path is empty.
    @Test
    public void projectSavedAndReloaded() throws Exception {
        // Works on the model alone, without the editor, so controller stays null.
        Project project = ProjectUtils.openProject(id);
        project.setPattern(Pattern.V2H1);
        project.setTile(4, "/sdcard/v.mp4", 1500, 3500);
        project.setBackgroundPath("/sdcard/bg.jpg");
        project.setAudioPath("/sdcard/song.m4a");
        project.setAudioCrop(3000, 18000);
        ProjectUtils.markProjectChanged();
        // Opening another project makes the next openProject(id) a true reload rather than a
        // return of the current project.
        ProjectUtils.openProject("other_" + id);

        Project loaded = ProjectUtils.openProject(id);
        assertSame(loaded, ProjectUtils.getCurrentProject());
        assertSame(Pattern.V2H1, loaded.getPattern());
        assertNull(loaded.getTile(0));
        assertEquals("/sdcard/v.mp4", loaded.getTile(4).getPath());
        assertEquals(1500, loaded.getTile(4).getStart());
        assertEquals(3500, loaded.getTile(4).getEnd());
        assertTrue(loaded.getTile(4).isVideo());
        assertEquals("/sdcard/bg.jpg", loaded.getBackgroundPath());
        assertEquals("/sdcard/song.m4a", loaded.getAudioPath());
        assertEquals(3000, loaded.getAudioStart());
        assertEquals(18000, loaded.getAudioEnd());
        // Reopening does not reset the change flag set before the switch.
        assertTrue(ProjectUtils.hasChanges());
        assertEquals("", ProjectUtils.getClipById(id).getPath());

        // The clip name comes from CLIP_FORMAT and the id; once that file exists in the project
        // directory, getClipById returns its path.
        File clip = new File(ProjectUtils.getProjectDir(id), String.format(Constants.CLIP_FORMAT, id));
        assertTrue(clip.createNewFile());
        assertEquals(clip.getPath(), ProjectUtils.getClipById(id).getPath());
    }
}
