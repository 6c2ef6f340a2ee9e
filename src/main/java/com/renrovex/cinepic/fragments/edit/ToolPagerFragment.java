/*
 * Builds a tool panel of two tabs over a view pager and animates it opening and closing.
 * onViewCreated first binds the pager and tab labels, then fades the labels in and slides the
 * pager up. collapseAnimation plays the reverse. When the tile or audio tool button is involved,
 * only the pager and labels move. Otherwise the whole tab container also slides by the nav bar
 * height, and a shadow expand or collapse intent is broadcast synchronously, at the start of the
 * slide or at the end of the pager drop.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.GalleryTabsAdapter;
import com.renrovex.cinepic.listeners.AnimationListener;
import com.renrovex.cinepic.receivers.ToolTabsAnimationBroadcastReceiver;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.TextUtils;
import com.renrovex.cinepic.utils.ViewUtils;

public class ToolPagerFragment extends ToolFragment implements ToolTabsAnimationBroadcastReceiver.ITabsAnimation {
    public static final int PHOTO_AND_VIDEO_PAGER_TYPE = 1001;
    public static final int AUDIO_PAGER_TYPE = 1002;
    public static boolean sEnableScroll = true;
    /**
     * Page index the pager opens on; the default of 1 selects the second tab.
     */
    public static int sCurrentMediaPageIndex = 1;
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;
    protected GalleryTabsAdapter mAdapter;

    /**
     * Label views found inside the tab strip by setupTabbedViewpager; both fade methods need them
     * to be assigned first.
     */
    private TextView mFirstTabTextView, mSecondTabTextView;


    /**
     * Returns 0 here; subclasses can override it, and setupTabbedViewpager passes the value to
     * GalleryTabsAdapter.newInstance to pick the pages.
     */
    protected int getPagerType() {
        return 0;
    }

    @Override
    protected void init() {
        super.init();

        mFragmentModel.layout = R.layout.f_edit_gallery_pager;

        // The receiver is given this fragment as its ITabsAnimation callback, so the tool tab
        // broadcasts it filters for can reach this fragment.
        mFragmentModel.receivers.put(new ToolTabsAnimationBroadcastReceiver(this),
                ToolTabsAnimationBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        // Returns null, so this fragment has no tag of its own.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the animations, because it assigns the pager, tab layout and label
        // fields they use.
        setupTabbedViewpager(view);

        fadeTabsIn();

        expandAnimation();
    }

    private void fadeTabsIn() {
        Animation alphaAnimation1 = AnimationUtils.loadAnimation(aq().getContext(), R.anim.add_item_anim_50);
        Animation alphaAnimation2 = AnimationUtils.loadAnimation(aq().getContext(), R.anim.add_item_anim_150);

        // Staggers the labels: the first starts fading in after 200 ms and the second after 300
        // ms.
        alphaAnimation1.setStartOffset(200);
        alphaAnimation2.setStartOffset(300);

        mFirstTabTextView.setAnimation(alphaAnimation1);
        mSecondTabTextView.setAnimation(alphaAnimation2);

        mFirstTabTextView.animate();
        mSecondTabTextView.animate();

        mTabLayout.setVisibility(View.VISIBLE);
    }

    private void fadeTabsOut(boolean hideLayout) {
        Animation alphaAnimation1 = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fade_out);
        Animation alphaAnimation2 = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fade_out);

        // Clears any running fade-in so the fade-out replaces it instead of competing with it.
        mFirstTabTextView.clearAnimation();
        mSecondTabTextView.clearAnimation();

        // Fill-after keeps the labels at their faded end state once the 200 ms fade finishes.
        alphaAnimation1.setDuration(200);
        alphaAnimation1.setFillAfter(true);

        alphaAnimation2.setStartOffset(100);
        alphaAnimation2.setDuration(200);
        alphaAnimation2.setFillAfter(true);

        // The second label fades from 100 ms to 300 ms, so hiding the layout when that fade ends
        // waits for both labels. INVISIBLE keeps the layout's space.
        if (hideLayout) {
            alphaAnimation2.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mTabLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        mFirstTabTextView.setAnimation(alphaAnimation1);
        mSecondTabTextView.setAnimation(alphaAnimation2);

        mFirstTabTextView.animate();
        mSecondTabTextView.animate();
    }

    private void expandAnimation() {
        mViewPager.clearAnimation();

        Animation animation = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fragment_up);
        animation.setFillAfter(true);
        animation.setDuration(350);
        mViewPager.setAnimation(animation);

        // After the tile or audio button, the tab container is already in place, so only the pager
        // slides up, and it is shown at once.
        if (ToolNavigationFragment.sLastAnimatedSelection == R.id.tool_tile_btn ||
                ToolNavigationFragment.sLastAnimatedSelection == R.id.tool_audio_btn) {
            mViewPager.animate();
            mViewPager.setVisibility(View.VISIBLE);
        } else {
            View tabLayout = aq().id(R.id.tab_layout_parent).getView();

            tabLayout.clearAnimation();

            // TranslateAnimation reads these values as offsets from the view's laid-out position.
            // With getY() of 0 and a nav bar height of 56, the container moves from 56 px above
            // its place down to it.
            Animation myAnim = new TranslateAnimation(
                    tabLayout.getX(), tabLayout.getX(),
                    tabLayout.getY() - ViewUtils.getToolNavBarHeight(), tabLayout.getY());

            myAnim.setDuration(200);
            myAnim.setInterpolator(new AccelerateInterpolator());
            myAnim.setFillAfter(true);
            myAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Intent intent = new Intent("com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_EXPAND_ACTION");
                    // sendBroadcastSync delivers to the registered local receivers before
                    // returning, so the shadow starts expanding before the pager is made visible.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
                    mViewPager.animate();
                    mViewPager.setVisibility(View.VISIBLE);
                }
            });

            tabLayout.setAnimation(myAnim);
            tabLayout.animate();
        }
    }

    @Override
    public void collapseAnimation(final int btnId) {
        mViewPager.clearAnimation();

        Animation animation = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fragment_down);
        animation.setFillAfter(true);
        animation.setDuration(200);
        mViewPager.setAnimation(animation);

        // For the tile or audio button, the tab container stays put. The pager drops after a 300
        // ms delay, and the collapse broadcast waits until the drop ends.
        if (btnId == R.id.tool_tile_btn || btnId == R.id.tool_audio_btn) {
            animation.setStartOffset(300);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent("com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION");
                    // The button id travels with the collapse intent so receivers know which tool
                    // triggered it.
                    intent.putExtra("btn_id", btnId);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
                }
            });

            // Passing false leaves the tab layout visible after the labels fade.
            fadeTabsOut(false);

            mViewPager.animate();
            mViewPager.setVisibility(View.VISIBLE);
        } else {

            View tabLayout = aq().id(R.id.tab_layout_parent).getView();

            tabLayout.clearAnimation();

            // The reverse of the expand slide: the container rises by the nav bar height from its
            // current offset.
            Animation myAnim = new TranslateAnimation(
                    tabLayout.getX(), tabLayout.getX(),
                    tabLayout.getY(), tabLayout.getY() - ViewUtils.getToolNavBarHeight());

            // The 300 ms delay lets the label fade, which ends at 300 ms, finish before the
            // container moves. Meanwhile the pager drops with no offset, over the first 200 ms.
            myAnim.setStartOffset(300);
            myAnim.setDuration(200);
            myAnim.setInterpolator(new AccelerateInterpolator());
            myAnim.setFillAfter(true);
            myAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtil.d(ToolPagerFragment.class, "Shadow. COLLAPSE. onAnimationStart");
                    Intent intent = new Intent("com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION");
                    intent.putExtra("btn_id", btnId);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
                    mViewPager.animate();
                    mViewPager.setVisibility(View.VISIBLE);
                }
            });

            tabLayout.setAnimation(myAnim);

            // Passing true hides the tab layout once the second label's fade ends.
            fadeTabsOut(true);

            tabLayout.animate();
        }
    }

    private void setupTabbedViewpager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.gallery_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        mAdapter = GalleryTabsAdapter.newInstance(getChildFragmentManager(), aq().getContext(), getPagerType());

        mViewPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        mViewPager.setOffscreenPageLimit(2);

        // Creates one tab per adapter page, so the strip children looked up below exist only after
        // this call.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(sCurrentMediaPageIndex);
        // Assumes the tab layout's first child holds one LinearLayout per tab, each with its label
        // at child index 1. The second lookup needs at least two tabs.
        mFirstTabTextView = (TextView)
                ((LinearLayout)((LinearLayout) mTabLayout.getChildAt(0)).getChildAt(0)).getChildAt(1);
        mSecondTabTextView = (TextView)
                ((LinearLayout)((LinearLayout) mTabLayout.getChildAt(0)).getChildAt(1)).getChildAt(1);

        aq().id(mFirstTabTextView).typeface(TextUtils.getTypeface(aq().getContext(), "fonts/Roboto-Regular.ttf"));
        aq().id(mSecondTabTextView).typeface(TextUtils.getTypeface(aq().getContext(), "fonts/Roboto-Regular.ttf"));
    }
}
