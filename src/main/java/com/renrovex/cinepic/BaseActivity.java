/*
 * Abstract base for the app's activities. It ties the lifecycle to Assent permissions, Facebook
 * app events, the receivers held by ActivityModel, Icepick state saving and ButterKnife binding.
 * Subclasses configure mActivityModel in init(), which runs from the constructor, so by onCreate
 * the layout, action-bar flags, title and menu ids are already known. onCreate restores state,
 * sets up storage, inflates the layout, installs the toolbar, hands the activity to the model and
 * binds views, in that order. sVisible and mStateSaved are updated across resume, pause and save.
 */
package com.renrovex.cinepic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.afollestad.assent.Assent;
import com.androidquery.AQuery;
import com.facebook.appevents.AppEventsLogger;
import com.renrovex.cinepic.components.CustomTypefaceSpan;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.components.ViewModel;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.TextUtils;

import icepick.Icepick;

// Base class for the app's activities.
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one flag is shared by every BaseActivity. It is true after any resume and false
     * after any pause.
     */
    public static Boolean sVisible = false;
    /**
     * Field initializers run before the constructor body, so the model already exists when init()
     * configures it.
     */
    protected ActivityModel mActivityModel = new ActivityModel();
    protected Handler mHandler = new Handler();
    /**
     * Set true in onSaveInstanceState and cleared in onResume, so it tells whether state has been
     * saved since the last resume.
     */
    protected boolean mStateSaved = false;
    public InternalStorage mStorage;
    protected Toolbar mToolBar;
    /**
     * Seconds, not milliseconds (current millis divided by 1000), taken when the activity is
     * constructed.
     */
    protected long lastTimeClick = System.currentTimeMillis() / 1000L;

    /*****************************************************************************************************************
     * Android Events
     ******************************************************************************************************************/

    protected abstract void init();

    /**
     * init() runs during the superclass constructor, before the subclass's own field initializers.
     * Any value it assigns to a subclass field that has an initializer is overwritten afterwards,
     * and it cannot rely on those fields yet.
     */
    public BaseActivity() {
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Assent is pointed back at this activity on every resume, since another activity may have
        // taken it over meanwhile.
        Assent.setActivity(this, this);
        AppEventsLogger.activateApp(this);
        // Receivers registered here are released in onPause, so they are active only while the
        // activity is in the foreground.
        mActivityModel.registerReceivers();
        sVisible = true;
        mStateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityModel.unregisterReceiversResume();
        // Assent's reference is cleared only when the activity is finishing; a paused activity
        // that stays alive keeps it.
        if (isFinishing()) Assent.setActivity(this, null);
        AppEventsLogger.deactivateApp(this);
        sVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*****************************************************************************************************************
     * UI
     ******************************************************************************************************************/

    public void initActionBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is always looked up but is installed only when hasActionBar is set. That
        // flag defaults to false, so subclasses must opt in.
        if (mActivityModel.hasActionBar) {
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            if (mActivityModel.hasBack) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            // A title of 0 means no resource. Otherwise the text goes through the overridden
            // setTitle so it gets the custom font.
            if (mActivityModel.title != 0) {
                setTitle(getString(mActivityModel.title));
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            // The span covers the whole title and applies Roboto-Medium. A null title is ignored,
            // and without an action bar nothing is shown.
            SpannableString s = new SpannableString(title);
            s.setSpan(new CustomTypefaceSpan("", TextUtils.getTypeface(getApplicationContext(), "fonts/Roboto-Medium.ttf")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Update the action bar title with the TypefaceSpan instance
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(s);
            }
        }
    }

    /****************************************************************************************************
     * Initialization
     ******************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icepick restores annotated fields from the bundle. On a first launch the bundle is null
        // and nothing is restored.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Assent.setActivity(this, this);
        mStorage = new InternalStorage(getApplicationContext());
        // The layout id must have been set in init(). It is inflated before initActionBar and
        // ButterKnife.bind, because both look up views in it.
        setContentView(mActivityModel.layout);
        initActionBar();
        mActivityModel.setActivity(this);
        ButterKnife.bind(this);
    }

    public InternalStorage getStorage() {
        return mStorage;
    }

    public ActivityModel getViewModel() {
        return mActivityModel;
    }

    public final AQuery aq() {
        return mActivityModel.aq();
    }

    /**********************************************************************************************
     * Menu
     *************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of 0 means no menu is inflated.
        if (mActivityModel.menu != 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(mActivityModel.menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /********************************************************************************************
     * Activity Result
     ********************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is logged and then passed to super, so the framework's own dispatch still
        // happens.
        LogUtil.d(getClass(), "RequestCode: "
                + requestCode + ", ResultCode: " + resultCode + ", Data: "
                + (data != null ? data.toString() : "null"));
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**********************************************************************************************************************************************************************************
     * Keyboard
     **************************************************************************************************/
    protected void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /***
     * MODEL
     */
    protected class ActivityModel extends ViewModel {
        // UI
        boolean hasActionBar = false;
        /**
         * With an action bar enabled, the up button is shown unless a subclass turns it off.
         */
        boolean hasBack = true;
        public int menu = 0;
        public int title = 0;
    }

    /**
     * @return true if state is saved, false otherwise.
     */
    public boolean isStateSaved() {
        return mStateSaved;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is set before the framework and then Icepick write into the same bundle.
        mStateSaved = true;
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to Assent is what triggers callbacks such as the one in
        // ActivityNavigator.showEditProject.
        Assent.handleResult(permissions, grantResults);
    }
}
