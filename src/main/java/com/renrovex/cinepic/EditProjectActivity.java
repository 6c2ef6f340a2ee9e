package com.renrovex.cinepic;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.fragments.FragmentNavigator;
import com.renrovex.cinepic.fragments.edit.ToolNavigationFragment;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.fragments.edit.PatternFragment;
import com.renrovex.cinepic.model.Pattern;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.renrovex.cinepic.fragments.ShareDialogFragment;
import com.renrovex.cinepic.receivers.ShareBroadcastReceiver;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.RenderUtils;

import java.io.File;

/**
 * The editor: the pattern area under the toolbar, and the tool bar below the space that the
 * gallery drag resizes. It opens the project named by the intent's "id".
 */
public class EditProjectActivity extends BaseEditProjectActivity {

    @Override
    protected void init() {
        super.init();
        mActivityModel.layout = R.layout.a_edit_project;
        mActivityModel.hasActionBar = true;
        mActivityModel.hasBack = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        // A project with no saved info is new and starts clean, like an intent without an id.
        if (savedInstanceState == null && id != null
                && !new File(ProjectUtils.getProjectDir(id), Constants.PROJECTS_INFO).exists()) {
            mStorage.resetCurrentEditState();
        }
        Project project = ProjectUtils.openProject(id);
        sizePatternArea();

        if (savedInstanceState == null) {
            // The stored pattern is the project's, so the pattern tool highlights what is shown.
            String patternTag = project.getPattern().name();
            mStorage.setCurrentEditPattern(patternTag);
            FragmentNavigator.showPatternFragment(this, patternTag, true, false);
            getSupportFragmentManager().beginTransaction().add(R.id.tool_navigation_container,
                    ToolNavigationFragment.newInstance(), ToolNavigationFragment.TAG).commit();
        }
    }

    /**
     * The pattern area is a square as wide as the screen, at most 3/5 of its height so the tools
     * keep room; the space above the tools matches it.
     */
    private void sizePatternArea() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels * 3 / 5);
        aq().id(R.id.pattern_container).width(side, false).height(side, false);
        aq().id(R.id.empty_area_space).height(side, false);
    }

    /**
     * Media for a tile (a gallery double-tap or a drop): the tile plays its first 2 s. The trim
     * tool's Apply names no path, so the tile keeps its own source and segment.
     */
    @Override
    public void onChangeLoadPatternState(Pattern pattern, int order, String path) {
        Project.Tile tile = ProjectUtils.getCurrentProject().getTile(order);
        if (pattern == null || order < 0 || order >= pattern.getTileCount() || (path == null && tile == null)) {
            LoadFramePattern.ACTIVE = false;
        } else if (path == null) {
            loadTile(order, tile.getPath(), tile.getStart(), tile.getEnd());
        } else {
            loadTile(order, path, 0, (int) Pattern.LOOP_DURATION);
        }
    }

    /**
     * The trim tool's chosen segment for a tile.
     */
    @Override
    public void onEditTileVideo(String path, int order, int start, int end) {
        if (path == null || order < 0) {
            LoadFramePattern.ACTIVE = false;
        } else {
            loadTile(order, path, start, end);
        }
    }

    @Override
    public void onEditBackground(String path) {
        ProjectUtils.getCurrentProject().setBackgroundPath(path);
        ProjectUtils.markProjectChanged();
        PatternFragment fragment = (PatternFragment) getSupportFragmentManager().findFragmentByTag(PatternFragment.TAG);
        if (fragment != null) {
            fragment.showBackground(path);
        }
    }

    /**
     * Records the tile's source and segment in the project and shows it; LoadFramePattern.ACTIVE
     * holds until the tile has loaded.
     */
    private void loadTile(int order, String path, int start, int end) {
        LoadFramePattern.ACTIVE = true;
        ProjectUtils.getCurrentProject().setTile(order, path, start, end);
        ProjectUtils.markProjectChanged();
        Runnable done = new Runnable() {
            @Override
            public void run() {
                LoadFramePattern.ACTIVE = false;
            }
        };
        PatternFragment fragment = (PatternFragment) getSupportFragmentManager().findFragmentByTag(PatternFragment.TAG);
        if (fragment != null && fragment.getView() != null) {
            fragment.loadTile(order, done);
        } else {
            done.run();
        }
    }

    private boolean mRendering;

    @Override
    public void onShareDialog() {
        ShareDialogFragment.newInstance(ProjectUtils.getCurrentProject().getId())
                .show(getSupportFragmentManager(), ShareDialogFragment.TAG);
    }

    /**
     * PurchaseBroadcastReceiver (BillingActivity.doPurchase) listens for ACTION_PURCHASE, which the
     * menu's remove-watermark action is joined to here.
     */
    @Override
    public void onRemoveWatermark() {
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(Constants.ACTION_PURCHASE));
    }

    @Override
    public void onStartOver() {
        DialogHelper.showOkCancelDialog(this, R.string.menu_start_over, R.string.start_over_confirm, R.string.yes, R.string.no,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Project project = ProjectUtils.getCurrentProject();
                        project.clear();
                        ProjectUtils.markProjectChanged();
                        FragmentNavigator.showPatternFragment(EditProjectActivity.this, project.getPattern().name(), true, false);
                    }
                });
    }

    @Override
    public void onRenderProject(int postAction) {
        if (mRendering) return;
        mRendering = true;
        Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        Project project = ProjectUtils.getCurrentProject();
        RenderUtils.render(this, project, RenderUtils.drawCover(this, project.getPattern()), postAction);
    }

    @Override
    public void onRenderDone(String clipPath, int postAction) {
        mRendering = false;
        ProjectUtils.clearChanges();
        // Without a post action (0) shareById matches no button and does nothing.
        ShareBroadcastReceiver.shareById(this, postAction, clipPath);
    }

    @Override
    public void onRenderError(String error) {
        mRendering = false;
        DialogHelper.showAlertDialog(this, R.string.alert, R.string.render_error, R.string.ok);
    }
}
