/*
 * Robolectric tests of the editor's media tools, with native graphics so that real bitmaps and
 * JPEGs decode. Through EditProjectActivity they drive the tile photo and video galleries, the
 * camera preview, the background tool and the trim tool; then they check gallery ordering, adapter
 * rows and trim arithmetic directly. Tests write media files to disk with chosen modification
 * times, and for videos they register durations with the media shadows, so the loaders read them
 * as they would device files. Loaders run on background threads, so waitFor alternates real sleeps
 * with main-looper steps until a condition holds.
 */
package com.renrovex.cinepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovex.cinepic.adapters.PhotoListAdapter;
import com.renrovex.cinepic.adapters.VideoListAdapter;
import com.renrovex.cinepic.adapters.holders.VideoGalleryViewHolder;
import com.renrovex.cinepic.adapters.items.TrimVideoFrameItem;
import com.renrovex.cinepic.adapters.items.VideoFileItem;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.components.TileResourceInfo;
import com.renrovex.cinepic.components.VideoFrameRequestHandler;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.fragments.edit.BackgroundChooseToolFragment;
import com.renrovex.cinepic.fragments.edit.PhotoPreviewFragment;
import com.renrovex.cinepic.fragments.edit.ToolNavigationFragment;
import com.renrovex.cinepic.fragments.edit.TrimVideoToolFragment;
import com.renrovex.cinepic.fragments.edit.gallery.GalleryFragment;
import com.renrovex.cinepic.fragments.edit.gallery.PhotoGalleryFragment;
import com.renrovex.cinepic.fragments.edit.gallery.VideoGalleryFragment;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.utils.ProjectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The photo and video galleries, the camera preview, the background tool and the trim tool,
 * through the editor; then the gallery and trim rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    private Application app;
    /**
     * The app's own photo folder from Constants; files named CP_ are placed here.
     */
    private File photos;
    /**
     * The DCIM Camera folder on external storage, the second source the photo gallery lists.
     */
    private File camera;
    /**
     * Set by startEditor, and destroyed in tearDown if a test opened one.
     */
    private ActivityController<EditProjectActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screen.host(app);
        // Granted to the application up front, because the camera tests expect a capture intent
        // after tapping the camera cell.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Installs MediaScanner as the provider answering at MediaStore.AUTHORITY for the whole
        // test.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        LoadFramePattern.ACTIVE = false;
        // Tile fades loop forever; at scale 0 they end at once, so the looper can go idle.
        ValueAnimator.setDurationScale(0f);
        // The galleries keep their lists in statics, which outlive one test.
        PhotoGalleryFragment.mImages = null;
        // These statics are not public, so they are cleared by reflection, with a null target.
        setField(VideoGalleryFragment.class, null, "mVideos", null);
        setField(BackgroundChooseToolFragment.class, null, "mImages", null);
        photos = new File(Constants.getPhotosPath());
        // The device camera folder under external storage, whose files are listed together with
        // the app's own photos.
        camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // Restores normal animation speed, so the zero scale does not leak into later tests.
        ValueAnimator.setDurationScale(1f);
    }

    @Test
    public void photoGalleryListsAppAndCameraPhotosNewestFirstAndDoubleTapFillsATile() throws Exception {
        // Modification times of 100, 200 and 300 s set the expected order; the size is given in
        // bytes.
        File old = file(photos, "CP_100.jpg", 100, 10);
        File cam = file(camera, "IMG_200.jpg", 200, 10);
        File newest = file(photos, "CP_300.jpg", 300, 10);
        PhotoGalleryFragment gallery = openTileGallery(PhotoGalleryFragment.class);
        final PhotoListAdapter adapter = (PhotoListAdapter) recycler(gallery).getAdapter();
        // Four rows: the camera action cell at index 0, plus the three photos.
        waitFor(() -> adapter.getImages().size() == 4);
        // Newest first by modification time, across both folders: 300 s, then 200 s from the
        // camera, then 100 s.
        assertEquals(Arrays.asList(newest, cam, old), Arrays.asList(adapter.getImages().get(1).getFile(),
                adapter.getImages().get(2).getFile(), adapter.getImages().get(3).getFile()));

        // Row 1 holds the newest photo, and a double tap puts it into the first tile.
        doubleTap(gallery, 1);
        assertEquals(newest.getPath(), project().getTile(0).getPath());
    }

    @Test
    public void photoDoubleTapIsRefusedWhenTheFileIsGone() throws Exception {
        File gone = file(photos, "CP_100.jpg", 100, 10);
        PhotoGalleryFragment gallery = openTileGallery(PhotoGalleryFragment.class);
        final PhotoListAdapter adapter = (PhotoListAdapter) recycler(gallery).getAdapter();
        waitFor(() -> adapter.getImages().size() == 2);
        // Deleted after listing, so the gallery still shows a cell whose file no longer exists.
        assertTrue(gone.delete());

        doubleTap(gallery, 1);
        // The tile stays empty, and a dialog is shown instead.
        assertNull(project().getTile(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressDragsAPhotoOntoTheTileUnderTheFinger() throws Exception {
        File photo = file(photos, "CP_100.jpg", 100, 10);
        PhotoGalleryFragment gallery = openTileGallery(PhotoGalleryFragment.class);
        final PhotoListAdapter adapter = (PhotoListAdapter) recycler(gallery).getAdapter();
        waitFor(() -> adapter.getImages().size() == 2);
        View cell = row(gallery, 1);
        RecyclerView list = recycler(gallery);
        View tile = activity().findViewById(R.id.pattern_tile_0);
        int[] at = new int[2];
        tile.getLocationOnScreen(at);
        // The drop point is the centre of tile 0 in screen coordinates.
        float x = at[0] + tile.getWidth() / 2f, y = at[1] + tile.getHeight() / 2f;

        // The down event lands 2 px inside the cell's corner, so the list is tracking the gesture
        // when the long press starts the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.getLeft() + 2, cell.getTop() + 2, 0));
        assertTrue(cell.performLongClick());
        // The long press marks the list item as dragged.
        assertTrue(adapter.getImages().get(1).isDragged());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // Lifting over the tile's centre ends the drag there.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
        // After the drop, the item is no longer dragged and tile 0 holds the photo.
        assertFalse(adapter.getImages().get(1).isDragged());
        assertEquals(photo.getPath(), project().getTile(0).getPath());
    }

    @Test
    public void videoGalleryShowsDurationsRefusesShortClipsAndListsNewRecordings() throws Exception {
        // The long clip (3000 ms, modified at 100 s) is in the app folder; the short clip (1500
        // ms, modified at 200 s) is newer, so it sorts first.
        final File longClip = video(photos, "CP_video_100.m4v", 100, 3000);
        File shortClip = video(camera, "VID_200.mp4", 200, 1500);
        VideoGalleryFragment gallery = openTileGallery(VideoGalleryFragment.class);
        final RecyclerView list = recycler(gallery);
        final VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        // Waits until row 2 is bound as well as listed, because durationText reads the bound
        // views.
        waitFor(() -> adapter.getItem(2) != null && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(shortClip, adapter.getItem(1).getFile());
        // 1500 ms shows as 0:01 and 3000 ms as 0:03: whole seconds, with the fraction dropped.
        assertEquals("0:01", durationText(list, 1));
        assertEquals("0:03", durationText(list, 2));

        // The pattern is full, so the requests below load nothing into it.
        project().setTile(0, longClip.getPath(), 0, 2000);
        // Records each path that a gallery double tap asks the pattern to fit.
        final List<String> fillRequests = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fillRequests.add(intent.getStringExtra("path"));
            }
        }, new IntentFilter(Constants.PATTERN_CHECK_SPACE_ACTION));
        // Row 1 is the 1.5 s clip: it is refused with a dialog, and no request is broadcast.
        doubleTap(gallery, 1);
        assertTrue(fillRequests.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        doubleTap(gallery, 2);
        // Row 2, the 3 s clip, is accepted, and its path is broadcast once.
        assertEquals(Arrays.asList(longClip.getPath()), fillRequests);

        // The cell frames come from the gallery's Picasso through VideoFrameRequestHandler.
        ShadowMediaMetadataRetriever.addFrame(longClip.getAbsolutePath(), 1000000L,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // A one-slot array lets the thread's lambda hand its result back.
        final Bitmap[] frame = new Bitmap[1];
        // Picasso's get() blocks and refuses to run on the main thread, so the load runs on its
        // own thread, which is joined below.
        Thread loader = new Thread(() -> {
            try {
                // The request has the form scheme:path/frame_id_1000. 1000 ms matches the frame
                // registered at 1000000 µs, the unit of MediaMetadataRetriever times.
                frame[0] = VideoFrameRequestHandler.getPicasso(app).load(VideoFrameRequestHandler.SCHEME_VIDEO
                        + ":" + longClip.getAbsolutePath() + "/frame_id_1000").get();
            } catch (Exception ignored) {
            }
        });
        loader.start();
        loader.join();
        // Width 8 is the registered bitmap's width, so the frame came through the retriever
        // shadow.
        assertEquals(8, frame[0].getWidth());
        // A cell rebound to the camera button while its thumbnail loads keeps the button.
        ShadowMediaMetadataRetriever.addFrame(longClip.getAbsolutePath(), 0L, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        VideoGalleryViewHolder cell = (VideoGalleryViewHolder) list.findViewHolderForAdapterPosition(2);
        cell.setData(adapter.getItem(2), 2, false, false);
        // Binding the clip starts a thumbnail load. Rebinding at once with null data at position 0
        // turns the cell into the camera button before that load finishes.
        cell.setData(null, 0, false, false);
        // Half a second of alternating real sleeps and looper steps lets the background load
        // finish and post its result.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idleFor(20);
        }
        ImageView button = (ImageView) cell.itemView.findViewById(R.id.gallery_image);
        // The late thumbnail must not replace the camera drawable on the rebound cell.
        assertEquals(R.drawable.btn_camera_video, shadowOf(button.getDrawable()).getCreatedFromResId());

        final File recorded = video(photos, "CP_video_300.m4v", 300, 4000);
        // The recording is the newest file, at 300 s. The update broadcast reloads the list to
        // three clips, with the recording first at row 1.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(Constants.UPDATE_GALLERY_ACTION));
        waitFor(() -> adapter.getItem(3) != null);
        assertEquals(recorded, adapter.getItem(1).getFile());
    }

    @Test
    public void cameraPhotoIsPreviewedAndDoneRefreshesTheGallery() throws Exception {
        PhotoGalleryFragment gallery = openTileGallery(PhotoGalleryFragment.class);
        final PhotoListAdapter adapter = (PhotoListAdapter) recycler(gallery).getAdapter();
        idleFor(300);
        // Row 0 is the camera cell; its click starts the capture intent that takePhotoWithCamera
        // answers.
        row(gallery, 0).performClick();
        final File photo = takePhotoWithCamera(300);
        idleFor(20);

        Fragment preview = activity().getSupportFragmentManager().findFragmentByTag(PhotoPreviewFragment.TAG);
        assertNotNull(preview.getView().findViewById(R.id.photo_preview));
        // The captured file's path is stored as the current edit photo.
        assertEquals(photo.getPath(), activity().getStorage().getCurrentEditPhoto());
        preview.getView().findViewById(R.id.camera_done).performClick();
        idleFor(500);
        // Done removes the preview, and the gallery reloads with the new photo at row 1.
        assertNull(activity().getSupportFragmentManager().findFragmentByTag(PhotoPreviewFragment.TAG));
        waitFor(() -> adapter.getImages().size() == 2);
        assertEquals(photo, adapter.getImages().get(1).getFile());
    }

    @Test
    public void backgroundToolAppliesTheTappedPhotoAndANewCameraPhoto() throws Exception {
        File older = file(photos, "CP_100.jpg", 100, 10);
        file(photos, "CP_200.jpg", 200, 10);
        startEditor();
        activity().findViewById(R.id.tool_background_btn).performClick();
        idleFor(500);
        BackgroundChooseToolFragment tool = find(activity().getSupportFragmentManager(), BackgroundChooseToolFragment.class);
        final PhotoListAdapter adapter = (PhotoListAdapter) recycler(tool).getAdapter();
        // Three rows: the camera cell, then the two photos newest first, so row 2 is the older
        // photo.
        waitFor(() -> adapter.getImages().size() == 3);
        // Taps within a second (real time) of the tool opening are ignored.
        Thread.sleep(1100);
        row(tool, 2).performClick();
        // Tapping a photo sets it as the project background at once.
        assertEquals(older.getPath(), project().getBackgroundPath());

        row(tool, 0).performClick();
        // The editor is stopped while the camera answers and is restarted afterwards. The new
        // photo becomes the background only once the reload after restart finishes.
        controller.pause().stop();
        final File photo = takePhotoWithCamera(300);
        controller.restart().resume();
        waitFor(() -> photo.getPath().equals(project().getBackgroundPath()));
    }

    @Test
    public void trimToolApplySendsTheChosenSegment() throws Exception {
        File clip = video(photos, "CP_video_100.m4v", 100, 10000);
        startEditor();
        // Tile 0 holds the clip's 0 to 2000 ms segment, which the trim tool opens on.
        project().setTile(0, clip.getPath(), 0, 2000);
        final List<Intent> edits = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                edits.add(intent);
            }
        }, new IntentFilter(Constants.EDIT_TILE_VIDEO_ACTION));
        ToolNavigationFragment navigation = (ToolNavigationFragment) activity().getSupportFragmentManager()
                .findFragmentByTag(ToolNavigationFragment.TAG);
        navigation.showTrimTool(new TileResourceInfo(0, clip, 0, 2000));
        idleFor(100);
        TrimVideoToolFragment trim = find(activity().getSupportFragmentManager(), TrimVideoToolFragment.class);
        // Read by reflection; scrolling the strip by this many pixels moves the segment by one
        // second.
        int second = (int) getField(trim, "mFrameStep");
        final RecyclerView first = (RecyclerView) trim.getView().findViewById(R.id.recycler_view);
        waitFor(() -> first.getChildCount() > 0);
        // This scroll happens on the strip that the detach below destroys.
        first.scrollBy(second, 0);
        // The view is rebuilt on the same tool: its new strip starts where the tool last settled.
        trim.getFragmentManager().beginTransaction().detach(trim).commit();
        // Each commit is run at once, so the view is torn down and then rebuilt before the next
        // step.
        trim.getFragmentManager().executePendingTransactions();
        trim.getFragmentManager().beginTransaction().attach(trim).commit();
        trim.getFragmentManager().executePendingTransactions();

        final RecyclerView strip = (RecyclerView) trim.getView().findViewById(R.id.recycler_view);
        waitFor(() -> strip.getChildCount() > 0);
        // One second of video is mFrameStep pixels of the strip.
        strip.scrollBy(second, 0);
        trim.getView().findViewById(R.id.apply_btn).performClick();
        idleFor(800);
        assertEquals(1, edits.size());
        Intent edit = edits.get(0);
        assertEquals(clip.getPath(), edit.getStringExtra("path"));
        assertEquals(0, edit.getIntExtra("order", -1));
        // A start of 950 ms equals getTrimTimeOffset at 1.0 s in the offset test below. The end is
        // the start plus the 2000 ms length: 950 + 2000 = 2950.
        assertEquals(950, edit.getIntExtra("start", -1));
        assertEquals(2950, edit.getIntExtra("end", -1));
        // Apply also updates the tile in the current project.
        assertEquals(950, project().getTile(0).getStart());
    }

    @Test
    public void firstLoadKeepsTheLoaderOrderAndLaterLoadsPutNewFilesFirst() {
        PhotoGalleryFragment gallery = PhotoGalleryFragment.newInstance();
        File a = new File("/p/CP_1.jpg"), b = new File("/p/CP_2.jpg"), c = new File("/p/CP_3.jpg");
        // The first load keeps the loader's order, b then a.
        gallery.onLoadFinished(null, new ArrayList<>(Arrays.asList(b, a)));
        assertEquals(Arrays.asList(b, a), PhotoGalleryFragment.mImages);
        // A later load puts the unseen file at the top, whatever the loader's order.
        gallery.onLoadFinished(null, new ArrayList<>(Arrays.asList(b, a, c)));
        assertEquals(Arrays.asList(c, b, a), PhotoGalleryFragment.mImages);
        // The flag tells that the last load brought a file not seen before.
        assertTrue(PhotoGalleryFragment.sHasNewPhoto);
        // A photo that is gone from storage is dropped.
        gallery.onLoadFinished(null, new ArrayList<>(Arrays.asList(c, a)));
        // b is missing from this load, so it is removed, and c stays on top.
        assertEquals(Arrays.asList(c, a), PhotoGalleryFragment.mImages);
    }

    @Test
    public void defaultRowsAreTheActionCellAndTheFootersAndMediaRowsAreOffsetByOne() {
        File a = new File("/p/CP_1.jpg"), b = new File("/p/CP_2.jpg");
        PhotoListAdapter photos = new PhotoListAdapter(app, null, null, null);
        photos.setImages(new ArrayList<>(Arrays.asList(a, b)));
        assertTrue(photos.isDefault(0));
        assertFalse(photos.isDefault(1));
        assertFalse(photos.isDefault(2));
        // With two images the rows are: 0 the action cell, 1 and 2 the images, and 3 through
        // getItemCount() - 1 the footers.
        assertTrue(photos.isDefault(3));
        assertTrue(photos.isDefault(photos.getItemCount() - 1));
        // A file's row is its list index plus one: a, at index 0, is in row 1.
        assertEquals(a, photos.getImages().get(1).getFile());
        // The background tool's selection: the project's path, then a tap reports the old one.
        photos.setImages(new ArrayList<>(Arrays.asList(a, b)), b.getPath(), false);
        assertTrue(photos.getImages().get(2).isSelected());
        // setSelected(1) returns 2, the row that was selected before (b's), and moves the
        // selection to row 1.
        assertEquals(2, photos.setSelected(1));
        assertTrue(photos.getImages().get(1).isSelected());
        // While a new photo is awaited, the newest one is selected.
        photos.setImages(new ArrayList<>(Arrays.asList(a, b)), b.getPath(), true);
        // With the last argument true, row 1 is selected rather than b's row 2.
        assertTrue(photos.getImages().get(1).isSelected());

        VideoFileItem clip = new VideoFileItem(new File("/p/CP_video_1.m4v"));
        VideoListAdapter videos = new VideoListAdapter(app, null, null, null);
        videos.setVideos(new ArrayList<>(Arrays.asList(clip)));
        assertTrue(videos.isDefault(0));
        assertFalse(videos.isDefault(1));
        // With one clip, row 0 is the action cell, row 1 the clip and row 2 a footer.
        assertTrue(videos.isDefault(2));
        assertSame(clip, videos.getItem(1));
    }

    @Test
    public void trimOffsetIsPaddedBy50MsAndClampedNearTheEndAndAtZero() throws Exception {
        TrimVideoToolFragment trim = TrimVideoToolFragment.newInstance(null);
        // The method is private, so it is reached by reflection with accessibility turned on.
        Method offset = TrimVideoToolFragment.class.getDeclaredMethod("getTrimTimeOffset", float.class);
        offset.setAccessible(true);
        setField(TrimVideoToolFragment.class, trim, "mVideoDuration", 10000L);
        // For a 10000 ms clip: 1.0 s gives 1000 - 50 = 950 ms, and 8.0 s gives 7950 ms. 9.0 s is
        // held at that same 7950 ms, and 0.03 s, which would give -20, is raised to 0.
        assertEquals(950, offset.invoke(trim, 1.0f));
        assertEquals(7950, offset.invoke(trim, 9.0f));
        assertEquals(7950, offset.invoke(trim, 8.0f));
        assertEquals(0, offset.invoke(trim, 0.03f));
        setField(TrimVideoToolFragment.class, trim, "mVideoDuration", 1500L);
        // For a 1500 ms clip, position 0 is still expected to give 0.
        assertEquals(0, offset.invoke(trim, 0f));
    }

    @Test
    public void trimFramesAreNamedByTimeAndVideoName() {
        TrimVideoFrameItem item = new TrimVideoFrameItem("/videos/clip.mp4", 12);
        // The frame file is frame_<time>_<video name without extension>.jpg, inside
        // TRIM_VIDEO_FRAMES_DIR.
        assertEquals(new File(Constants.TRIM_VIDEO_FRAMES_DIR, "frame_12_clip.jpg"), item.getFrameFile());
        assertEquals("/videos/clip.mp4", item.getVideoPath());
        assertEquals(12, item.getFrameTime());
        // Nothing has been written to that path, so the frame is not cached.
        assertFalse(item.isFrameCached());
    }

    // ---- the editor and its parts

    private EditProjectActivity activity() {
        return controller.get();
    }

    private Project project() {
        return ProjectUtils.getCurrentProject();
    }

    private void startEditor() {
        // nanoTime makes the id new on each call, so every test edits a project of its own.
        Intent intent = new Intent(app, EditProjectActivity.class).putExtra("id", "media_test_" + System.nanoTime());
        // The activity is driven through create, start and resume.
        controller = Robolectric.buildActivity(EditProjectActivity.class, intent).setup();
        // The editor measures its gallery margin 400 ms after resume.
        idleFor(500);
    }

    private <T extends GalleryFragment> T openTileGallery(Class<T> type) throws Exception {
        startEditor();
        activity().findViewById(R.id.tool_tile_btn).performClick();
        idleFor(500);
        // The editor is opened and switched to the tile tool, then the whole fragment tree is
        // searched for the gallery of the given type.
        return find(activity().getSupportFragmentManager(), type);
    }

    /**
     * Depth-first over each manager's fragments; it returns the first instance of type, or null.
     * Null or unadded entries are skipped, and their child managers are not searched.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // A null list is treated as holding no fragments.
        if (manager.getFragments() == null) return null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = fragment == null || !fragment.isAdded() ? null : find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static RecyclerView recycler(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.gallery_recycler);
    }

    private static View row(Fragment fragment, final int position) throws Exception {
        final RecyclerView list = recycler(fragment);
        // Rows are bound lazily during layout, so this waits until a holder exists at the
        // position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void doubleTap(Fragment gallery, int position) throws Exception {
        View row = row(gallery, position);
        row.performClick();
        // The two clicks come with no looper step between them, so they count as one double tap;
        // the 20 ms idle then runs what they posted.
        row.performClick();
        idleFor(20);
    }

    private static String durationText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.gallery_duration)).getText().toString();
    }

    /**
     * Plays the system camera: answers the capture intent the editor started by writing the photo
     * where it asked.
     */
    private File takePhotoWithCamera(long modifiedSec) throws Exception {
        ShadowActivity shadow = shadowOf(activity());
        // The editor must have started exactly this capture intent; the asserts fail otherwise.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The file is the path of the Uri that the editor put in EXTRA_OUTPUT.
        File photo = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real JPEG: the preview decodes it.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Times are given in seconds and stored in milliseconds.
        photo.setLastModified(modifiedSec * 1000);
        // RESULT_OK comes with no data intent, because the photo is already in the requested file.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        return photo;
    }

    // ---- the device's part: files and what the media shadows report for them

    private static File file(File dir, String name, long modifiedSec, int size) throws Exception {
        // The folder is created first, so the first file in a new folder can be written.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modifiedSec * 1000);
        return file;
    }

    /** A video over 200 KB (smaller ones are not measured) with its registered duration. */
    private static File video(File dir, String name, long modifiedSec, long durationMs) throws Exception {
        // 210 KB is over the 200 KB limit named in the comment above.
        File file = file(dir, name, modifiedSec, 210 * 1024);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // The duration is also registered with the media player shadow, keyed by a data source
        // built from the same absolute path, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return file;
    }

    /**
     * The device's media scanner. For a camera intent of an app targeting SDK 23 the framework
     * has the file in EXTRA_OUTPUT scanned; this one answers with the file's own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is taken as a file path, and the reply carries its file Uri under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        /**
         * The remaining operations answer with null or zero.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- waiting and fields

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Loaders work on background threads and post their results to the main looper. The clock
     * moves in small steps: a playing tile asks for frames without end.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of a 10 ms sleep plus 10 ms of looper time, about 3 s of real time in
        // all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(10);
        }
        // Checked once more after the loop, so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself; a null target sets a static
        // field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object getField(Object target, String name) throws Exception {
        // Uses the target's runtime class, so the field must be declared on that class and not on
        // a superclass.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
