package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.components.TileResourceInfo;
import com.renrovex.cinepic.fragments.BaseFragment;
import com.renrovex.cinepic.listeners.AnimationListener;
import com.renrovex.cinepic.receivers.GalleryExpandStateBroadcastReceiver;
import com.renrovex.cinepic.receivers.ToolSelectionBroadcastReceiver;
import com.renrovex.cinepic.receivers.ToolShadowAnimationBroadcastReceiver;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;

import java.util.Arrays;

/**
 * The editor's tool bar: one button per tool, and the chosen tool shown as a child fragment
 * below the buttons. A shown pager collapses before the next tool replaces it.
 */
public class ToolNavigationFragment extends BaseFragment implements
        ToolShadowAnimationBroadcastReceiver.IShadowAnimation,
        ToolSelectionBroadcastReceiver.ISelectTool,
        GalleryExpandStateBroadcastReceiver.IExpandState,
        View.OnClickListener {

    public static final String TAG = "tool_navigation_fragment";

    /**
     * BUTTONS and TOOL_TAGS are parallel: entry i of one belongs to entry i of the other. The
     * pattern tool sits at 0 because every unknown id or tag falls back to index 0.
     */
    private static final int[] BUTTONS = {R.id.tool_pattern_btn, R.id.tool_tile_btn,
            R.id.tool_background_btn, R.id.tool_audio_btn, R.id.tool_menu_btn};
    private static final String[] TOOL_TAGS = {PatternToolFragment.TAG, "tile_tool_fragment",
            BackgroundChooseToolFragment.TAG, "audio_tool_fragment", MenuToolFragment.TAG};

    /**
     * Button id of the selected tool, -1 before any. -333 matches no button, so the next
     * selectTool shows its tool even when it is the one selected before.
     */
    public static int sLastSelection = -1;
    /**
     * Button id of the tool shown before the current one. A pager that follows the tile or audio
     * pager finds the tab bar in place and does not drop it in again.
     */
    public static int sLastAnimatedSelection = -1;
    /**
     * While true, gallery cells fade in one after another. Set when a tool is shown, cleared
     * when the gallery is dragged open.
     */
    public static boolean animateGallery = true;
    /**
     * Tag of the tool the trim tool replaced; the trim tool sends it back when it closes.
     */
    String mPreviousSelection;
    /**
     * Set and cleared by the gallery expand-state broadcasts; while true, a tool switch first
     * forces the gallery to collapse.
     */
    private boolean mGalleryExpanded = false;

    public static ToolNavigationFragment newInstance() {
        return new ToolNavigationFragment();
    }

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_tool_navigation;
        mFragmentModel.setClickIdsFor(this, BUTTONS);
        mFragmentModel.receivers.put(new ToolShadowAnimationBroadcastReceiver(this), ToolShadowAnimationBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new ToolSelectionBroadcastReceiver(this), ToolSelectionBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new GalleryExpandStateBroadcastReceiver(this), GalleryExpandStateBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity replies synchronously with the stored tool, which reaches selectTool.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(
                new Intent("com.renrovex.cinepic.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION")
                        .putExtra("edit_requester_tag", TAG));
    }

    /**
     * Clears the selections that outlive a screen; called when the editor is created.
     */
    public static void resetStaticSelections() {
        sLastSelection = -1;
        sLastAnimatedSelection = -1;
        animateGallery = true;
    }

    @Override
    public void onClick(View v) {
        switchTool(v.getId());
    }

    /**
     * Selects the tool with the given tag; an unknown or missing tag (a new project) selects the
     * pattern tool.
     */
    @Override
    public void selectTool(String tag) {
        LogUtil.d(getClass(), "Select tool: " + tag);
        // indexOf gives -1 for a tag not in TOOL_TAGS, and max turns that into 0, the pattern
        // button.
        switchTool(BUTTONS[Math.max(Arrays.asList(TOOL_TAGS).indexOf(tag), 0)]);
    }

    /**
     * Turns the tool buttons on or off; they are off while the trim tool is open.
     */
    public void changeNavigationState(boolean enabled) {
        for (int id : BUTTONS) {
            aq().id(id).enabled(enabled);
        }
    }

    /**
     * Shows the trim tool for a video tile in place of the current tool, with the buttons off
     * until it closes.
     */
    public void showTrimTool(TileResourceInfo tileResourceInfo) {
        Fragment current = getChildFragmentManager().findFragmentById(R.id.tool_container);
        // A second trim request while trim is open changes nothing, so the tag saved by the first
        // request is kept.
        if (!(current instanceof TrimVideoToolFragment)) {
            mPreviousSelection = current == null ? null : current.getTag();
            changeNavigationState(false);
            getChildFragmentManager().beginTransaction().replace(R.id.tool_container,
                    TrimVideoToolFragment.newInstance(tileResourceInfo), TrimVideoToolFragment.TAG).commitAllowingStateLoss();
        }
    }

    private void switchTool(int btnId) {
        // Tapping the selected tool again does nothing.
        if (btnId == sLastSelection) {
            return;
        }
        // Stored before any broadcast, so a collapse answer that arrives later for an older tap no
        // longer matches and is dropped.
        sLastSelection = btnId;
        for (int id : BUTTONS) {
            aq().id(id).getView().setSelected(id == btnId);
        }
        String tag = TOOL_TAGS[indexOf(btnId)];
        // Sent synchronously and before the shown-tool check, so listeners hear of the switch even
        // when no transaction follows.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(
                new Intent("com.renrovex.cinepic.broadcast.TOOL_SWITCHED_ACTION").putExtra("tool_tag", tag));

        Fragment current = getChildFragmentManager().findFragmentById(R.id.tool_container);
        if (current != null && tag.equals(current.getTag())) {
            // Restored with the fragment manager's state: the tool is already shown.
            return;
        }
        if (mGalleryExpanded) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(
                    new Intent("com.renrovex.cinepic.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
        }
        // Only a resumed pager can answer the collapse request. Any other fragment is replaced at
        // once, or no tool would ever show.
        if (current instanceof ToolPagerFragment && current.isResumed()) {
            // The pager collapses first and answers with SHADOW_NEED_TO_COLLAPSE_ACTION.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(
                    new Intent("com.renrovex.cinepic.broadcast.TABS_NEED_TO_COLLAPSE").putExtra("btn_id", btnId));
        } else {
            showTool(btnId);
        }
    }

    /**
     * Returns 0, the pattern button, for an id not in BUTTONS.
     */
    private static int indexOf(int btnId) {
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == btnId) {
                return i;
            }
        }
        return 0;
    }

    private void showTool(int btnId) {
        Fragment tool;
        if (btnId == R.id.tool_tile_btn) {
            tool = TileToolFragment.newInstance();
        } else if (btnId == R.id.tool_background_btn) {
            tool = BackgroundChooseToolFragment.newInstance(ProjectUtils.getCurrentProject());
        } else if (btnId == R.id.tool_audio_btn) {
            tool = AudioToolFragment.newInstance();
        } else if (btnId == R.id.tool_menu_btn) {
            tool = MenuToolFragment.newInstance();
        } else {
            tool = PatternToolFragment.newInstance();
        }
        Fragment current = getChildFragmentManager().findFragmentById(R.id.tool_container);
        // -1 when nothing is shown or the shown tag is not in TOOL_TAGS, such as the trim tool, so
        // no previous button is recorded.
        int previous = current == null ? -1 : Arrays.asList(TOOL_TAGS).indexOf(current.getTag());
        sLastAnimatedSelection = previous == -1 ? -1 : BUTTONS[previous];
        // Every newly shown tool fades its gallery cells in again until a drag opens the gallery.
        animateGallery = true;
        // State loss is allowed: after a restore, the stored tool is selected again on resume.
        getChildFragmentManager().beginTransaction().replace(R.id.tool_container, tool,
                TOOL_TAGS[indexOf(btnId)]).commitAllowingStateLoss();
    }

    /**
     * A pager's tab bar dropped in: the shadow under the buttons shows.
     */
    @Override
    public void shadowExpandAnimation() {
        View shadow = aq().id(R.id.tool_shadow).getView();
        // Stops a fade still running, so the new one starts from 0 and the views stay consistent.
        shadow.clearAnimation();
        shadow.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        shadow.startAnimation(animation);
    }

    /**
     * The shown pager has collapsed for the tool of buttonId. Between two pagers the tab bar and
     * shadow stay and the tool shows at once; otherwise the shadow fades out with the sliding tab
     * bar first. A collapse for an older tap is ignored.
     */
    @Override
    public void shadowCollapseAnimation(final int buttonId) {
        // A different button means another tap came after this collapse request, and that tap sent
        // its own request. When not added, the views are gone.
        if (buttonId != sLastSelection || !isAdded()) {
            return;
        }
        // Tile and audio are pagers, so the tab bar and shadow stay and only the content changes.
        if (buttonId == R.id.tool_tile_btn || buttonId == R.id.tool_audio_btn) {
            showTool(buttonId);
            return;
        }
        final View shadow = aq().id(R.id.tool_shadow).getView();
        shadow.clearAnimation();
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                shadow.setVisibility(View.INVISIBLE);
                // Checked again because during the 200 ms fade another tool may have been tapped
                // or the fragment detached.
                if (buttonId == sLastSelection && isAdded()) {
                    showTool(buttonId);
                }
            }
        });
        shadow.startAnimation(animation);
    }

    @Override
    public void isExpanding() {
        // Rows revealed by the drag show at once instead of fading in one by one.
        animateGallery = false;
    }

    @Override
    public void isExpanded() {
        mGalleryExpanded = true;
    }

    @Override
    public void isCollapsed() {
        mGalleryExpanded = false;
    }
}
