package com.renrovex.cinepic;

import android.view.View;

/**
 * A plain screen with the tutorial's text and a button that closes it.
 */
public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void init() {
        mActivityModel.layout = R.layout.a_tutorial;
        mActivityModel.hasActionBar = true;
        mActivityModel.hasBack = false;
        mActivityModel.title = R.string.tutorial_title;
        mActivityModel.setClickIdsFor(this, R.id.tutorial_close_btn);
        mActivityModel.addTypefaceFor("fonts/Roboto-Regular.ttf", R.id.tutorial_text);
        mActivityModel.addTypefaceFor("fonts/Roboto-Medium.ttf", R.id.tutorial_close_btn);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
