/*
 * Robolectric tests of the project editor's frame on a fixed 400x600 dp mdpi screen. They cover
 * which project and tool the editor opens on, how tool buttons swap the fragment in the navigation
 * fragment's tool container, and how the gallery's height responds to touch drags and to local
 * broadcasts. Every height check reads empty_area_space. Each test opens EditProjectActivity
 * through open(), which first closes any earlier controller, so at most one editor is alive;
 * tearDown closes the last one. The helpers advance the main looper by fixed times after each
 * action, and the storage field reads and seeds the same edit state the editor keeps.
 */
package com.renrovex.cinepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.components.TutorialDialogsTypes;
import com.renrovex.cinepic.fragments.edit.ToolNavigationFragment;
import com.renrovex.cinepic.receivers.ToolStateBroadcastReceiver;
import com.renrovex.cinepic.utils.ProjectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's frame: the editor screen, its tool bar and the gallery
 * drag. On this 400x600 px screen the pattern area is 360 px high and the snap line is at 300 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class FrameTest {
    /**
     * Prefix of the gallery broadcast actions; send() appends the action name to it.
     */
    private static final String ACTION = "com.renrovex.cinepic.action.";

    private Application app;
    private InternalStorage storage;
    /**
     * The single open editor, or null, kept so close() can tear it down before the next open and
     * after the test.
     */
    private ActivityController<EditProjectActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screen.host(app);
        // Built on the application context, so tests can seed and check the stored flags and edit
        // tool that the editor uses.
        storage = new InternalStorage(app);
        // The background tool's first-use tutorial is not part of the frame.
        storage.setBool(TutorialDialogsTypes.SELECT_BACKGROUND.name(), true);
    }

    @After
    public void tearDown() {
        close();
    }

    private void close() {
        if (controller != null) {
            // Walks the activity through pause, stop and destroy before dropping it, so a later
            // open() builds a fresh activity.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private EditProjectActivity open(String id) {
        close();
        Intent intent = new Intent(app, EditProjectActivity.class);
        // With a null id the intent carries no id extra, which is the last case in
        // editStateIsKeptForAnExistingProjectAndResetOtherwise.
        if (id != null) {
            intent.putExtra("id", id);
        }
        controller = Robolectric.buildActivity(EditProjectActivity.class, intent).setup();
        // 500 ms of main-looper time lets the work the editor posts after resume run before the
        // test reads its views.
        idle(500);
        return controller.get();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment navigation(EditProjectActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
    }

    private static Fragment tool(EditProjectActivity activity) {
        // The current tool is a child of the navigation fragment, in tool_container, so it is
        // looked up in that fragment's child manager, not in the activity's manager.
        return navigation(activity).getChildFragmentManager().findFragmentById(R.id.tool_container);
    }

    private static void tap(EditProjectActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // A full second lets the tool-switch animations end before the caller asserts.
        idle(1000);
    }

    private void send(String action, int delta) {
        // sendBroadcastSync runs the receivers before it returns, and the idle then lets the
        // layout change settle. The delta is added to the pattern height: -100 takes 360 px to 260
        // px.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent(ACTION + action).putExtra("gallery_expand_delta", delta));
        idle(500);
    }

    private static int space(EditProjectActivity activity) {
        // The pattern area's height in px, which every gallery test reads; it is 360 at rest on
        // this screen.
        return activity.findViewById(R.id.empty_area_space).getHeight();
    }

    @Test
    public void editorOpensTheNamedProjectWithPatternAndToolBar() {
        EditProjectActivity activity = open("frame_open");

        // The id extra becomes the current project in ProjectUtils.
        assertEquals("frame_open", ProjectUtils.getCurrentProject().getId());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pattern_fragment"));
        assertEquals(R.id.tool_navigation_container, navigation(activity).getId());
        assertTrue(activity.findViewById(R.id.empty_area_space).getParent() instanceof RelativeLayout);
        // 360 px is the resting height the class comment gives for this screen.
        assertEquals(360, space(activity));
        // A new project opens on the pattern tool.
        assertEquals("pattern_tool_fragment", tool(activity).getTag());
        assertTrue(activity.findViewById(R.id.tool_pattern_btn).isSelected());
    }

    @Test
    public void tappingToolButtonsStoresAndShowsTheTool() {
        EditProjectActivity activity = open("frame_tools");

        tap(activity, R.id.tool_tile_btn);
        // The tap both stores the new tool and shows it, and the button selection moves with it.
        assertEquals("tile_tool_fragment", storage.getCurrentEditTool());
        assertEquals("tile_tool_fragment", tool(activity).getTag());
        assertTrue(activity.findViewById(R.id.tool_tile_btn).isSelected());
        assertFalse(activity.findViewById(R.id.tool_pattern_btn).isSelected());

        // The tile pager collapses first; its shadow collapse then shows the audio pager.
        activity.findViewById(R.id.tool_audio_btn).performClick();
        // Storage is updated at once on click, while the container still holds the tile tool until
        // the collapse animation runs.
        assertEquals("audio_tool_fragment", storage.getCurrentEditTool());
        assertEquals("tile_tool_fragment", tool(activity).getTag());
        idle(1000);
        assertEquals("audio_tool_fragment", tool(activity).getTag());
        // sLastAnimatedSelection keeps the button whose pager animated out, here the tile button,
        // not the new audio button.
        assertEquals(R.id.tool_tile_btn, ToolNavigationFragment.sLastAnimatedSelection);

        tap(activity, R.id.tool_menu_btn);
        assertEquals("menu_tool_fragment", tool(activity).getTag());
        tap(activity, R.id.tool_background_btn);
        assertEquals("background_choose_tool_fragment", tool(activity).getTag());
        assertEquals("background_choose_tool_fragment", storage.getCurrentEditTool());
    }

    @Test
    public void draggingTheGalleryUpExpandsItAndTheReleaseSnapsBack() {
        EditProjectActivity activity = open("frame_drag");
        tap(activity, R.id.tool_background_btn);
        // The background tool's grid, looked up inside the current tool fragment's own view.
        ViewGroup gallery = (ViewGroup) tool(activity).getView().findViewById(R.id.gallery_recycler);
        // The finger goes down on the grid below its last cell, then moves up above the grid.
        int y = gallery.getChildAt(gallery.getChildCount() - 1).getBottom() + 10;

        // All events share one down time, and their event times set the gesture's pace.
        long down = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 350, y, 0));
        // A single move from below the grid to y = -40 pulls the gallery up, and the pattern area
        // shrinks from 360 to 320 px.
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 350, -40, 0));
        idle(50);
        assertEquals(320, space(activity));
        // Rows the drag reveals do not fade in one by one.
        assertFalse(ToolNavigationFragment.animateGallery);

        // The finger rests before it lifts, so the release is no fling.
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 1950, MotionEvent.ACTION_MOVE, 350, -40, 0));
        // The rest of 50 ms before lifting gives the release no speed. 320 px is above the 300 px
        // line, so the gallery snaps back to 360.
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 350, -40, 0));
        idle(500);
        assertEquals(360, space(activity));
    }

    @Test
    public void forcedExpandAndCollapseReachTheExpandStateListener() {
        EditProjectActivity activity = open("frame_force");
        tap(activity, R.id.tool_tile_btn);

        // A forced expand goes straight to the 250 px expanded height, whatever the delta.
        send("ON_FORCE_GALLERY_EXPAND_ACTION", 0);
        assertEquals(250, space(activity));
        // Expanded, a tool switch collapses the gallery so the pattern shows again.
        tap(activity, R.id.tool_pattern_btn);
        assertEquals(360, space(activity));

        send("ON_FORCE_GALLERY_EXPAND_ACTION", 0);
        send("ON_FORCE_GALLERY_COLLAPSE_ACTION", 0);
        // From the expanded state, a forced collapse returns to the 360 px resting height.
        assertEquals(360, space(activity));
    }

    @Test
    public void currentEditStateRepliesPerRequesterTag() {
        EditProjectActivity activity = open("frame_state");
        // Seeded after the editor opened, so the replies must reflect storage as it stands when
        // each request is made.
        storage.setCurrentEditTool("audio_tool_fragment");
        storage.setCurrentEditPattern("V2");
        final List<String> replies = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renrovex.cinepic.broadcast.CURRENT_TOOL_SELECTION_ACTION");
        filter.addAction("com.renrovex.cinepic.broadcast.CURRENT_PATTERN_SELECTION_ACTION");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each reply becomes one string of the form "ACTION tool pattern"; a missing extra
                // prints as null.
                replies.add(intent.getAction().replace("com.renrovex.cinepic.broadcast.", "") + " "
                        + intent.getStringExtra("edit_current_tool") + " " + intent.getStringExtra("edit_current_pattern"));
            }
        }, filter);
        // The pattern fragment's receiver reads what the activity sends it.
        manager.registerReceiver(new ToolStateBroadcastReceiver(new ToolStateBroadcastReceiver.IToolState() {
            @Override
            public void onRestoreToolState(String currentTag) {
                replies.add("CURRENT_STATE_TOOL_ACTION " + currentTag);
            }
        }), ToolStateBroadcastReceiver.getDefaultFilter());

        // The four requests in order: pattern_fragment gets the tool state through
        // ToolStateBroadcastReceiver, tool_navigation_fragment gets the tool selection,
        // someone_else gets nothing, and pattern_tool_fragment gets the pattern selection.
        activity.sendCurrentEditState("pattern_fragment");
        activity.sendCurrentEditState("tool_navigation_fragment");
        activity.sendCurrentEditState("someone_else");
        activity.sendCurrentEditState("pattern_tool_fragment");

        assertEquals("CURRENT_STATE_TOOL_ACTION audio_tool_fragment", replies.get(0));
        assertEquals("CURRENT_TOOL_SELECTION_ACTION audio_tool_fragment null", replies.get(1));
        assertEquals("CURRENT_PATTERN_SELECTION_ACTION null V2", replies.get(2));
        // Exactly three replies, which confirms that the unknown tag produced none.
        assertEquals(3, replies.size());
    }

    @Test
    public void expandDropsADeltaThatLeavesLessThan250Px() {
        EditProjectActivity activity = open("frame_delta");

        // From 360 px, -120 would leave 240 px, under the 250 px floor. The whole delta is dropped
        // rather than clamped.
        send("DO_GALLERY_EXPAND_ACTION", -120);
        assertEquals(360, space(activity));
        // -100 leaves 260 px, which is above the floor, so it is applied.
        send("DO_GALLERY_EXPAND_ACTION", -100);
        assertEquals(260, space(activity));
        // From 260 px, -20 would leave 240 px, so it is dropped too, even though a clamp to 250 px
        // would still have moved the gallery.
        send("DO_GALLERY_EXPAND_ACTION", -20);
        assertEquals(260, space(activity));
    }

    @Test
    public void releaseSnapsAtHalfTheScreen() {
        EditProjectActivity activity = open("frame_snap");

        // 320 px is above the 300 px line: back to the default height.
        send("DO_GALLERY_EXPAND_ACTION", -40);
        // The stop action is the release, and the height is then snapped to one of the two sides
        // of the 300 px line.
        send("ON_STOP_GALLERY_EXPAND_ACTION", 0);
        assertEquals(360, space(activity));

        send("DO_GALLERY_EXPAND_ACTION", -80);
        // 280 px is below the 300 px line, so on release the gallery settles at the expanded 250
        // px.
        assertEquals(280, space(activity));
        send("ON_STOP_GALLERY_EXPAND_ACTION", 0);
        assertEquals(250, space(activity));
    }

    @Test
    public void editStateIsKeptForAnExistingProjectAndResetOtherwise() {
        ProjectUtils.openProject("frame_saved");
        // Saving makes frame_saved an existing project; frame_unsaved is never saved.
        ProjectUtils.saveProject();

        storage.setCurrentEditTool("menu_tool_fragment");
        // An existing project keeps the tool left in storage.
        assertEquals("menu_tool_fragment", tool(open("frame_saved")).getTag());
        assertEquals("menu_tool_fragment", storage.getCurrentEditTool());

        storage.setCurrentEditTool("menu_tool_fragment");
        // For an id with no saved project, the stored tool is ignored and the editor opens on the
        // pattern tool.
        assertEquals("pattern_tool_fragment", tool(open("frame_unsaved")).getTag());

        storage.setCurrentEditTool("menu_tool_fragment");
        assertEquals("pattern_tool_fragment", tool(open(null)).getTag());
        // Opened without an id, the editor also resets the stored tool to the pattern tool.
        assertEquals("pattern_tool_fragment", storage.getCurrentEditTool());
    }
}
