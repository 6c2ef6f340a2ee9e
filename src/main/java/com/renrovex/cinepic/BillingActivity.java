/*
 * Runs the in-app unlock purchase for activities built on it. A PurchaseBroadcastReceiver routes
 * doPurchase to buyAction. The billing helper is obtained on each resume with this activity as its
 * failure listener and destroyed on stop, and activity results with request code 17021 are
 * forwarded to it. After a qualifying purchase, the token is saved in mStorage and the project is
 * marked changed; the menu tool fragment is then notified through updateMenuFragment.
 */
package com.renrovex.cinepic;

import android.content.Intent;

import com.valtevio.BillingHelper;
import com.valtevio.billing.IabHelper;
import com.valtevio.billing.IabResult;
import com.valtevio.billing.Purchase;
import com.valtevio.interfaces.IBilling;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.fragments.edit.MenuToolFragment;
import com.renrovex.cinepic.fragments.edit.ToolNavigationFragment;
import com.renrovex.cinepic.receivers.PurchaseBroadcastReceiver;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.FragmentUtils;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;

public class BillingActivity extends BaseActivity implements IBilling.FailureListener, PurchaseBroadcastReceiver.IPurchase {

    @Override
    protected void init() {
        // Registers the receiver whose purchase request arrives here as doPurchase.
        mActivityModel.receivers.put(new PurchaseBroadcastReceiver(this), PurchaseBroadcastReceiver.getDefaultFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity as the failure listener, so billing errors reach onBillingFailure.
        // onStop destroys the helper, so each resume obtains it again.
        BillingHelper.getInstance(this, BillingActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BillingHelper.destroy();
    }

    /**
     * Starts the unlock purchase flow.
     */
    protected void buyAction() {
        BillingHelper.getInstance(this, this).buy("com.renrovex.cinepic.unlocked", new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                LogUtil.d(getClass(), "onIabPurchaseFinished." +
                        " result: " + result.getMessage() +
                        ", purchase sku: " + (purchase == null ? "null" : purchase.getSku()));

                // The alert is skipped once mStateSaved is set.
                if (!mStateSaved) {
                    DialogHelper.showAlertDialog(BillingActivity.this, R.string.alert, R.string.watermark_removed, R.string.ok);
                }
                // The token is stored and the project marked changed on success, or when the
                // store already owns the unlock (7), with a purchase present.
                if (purchase != null && (result.isSuccess()
                        || result.getResponse() == 7 && Constants.WATERMARK_SKU.equals(purchase.getSku()))) {
                    mStorage.setPurchaseWatermarkData(purchase.getToken());
                    ProjectUtils.markProjectChanged();
                }
                // Called whatever the purchase result.
                updateMenuFragment();
            }
        });
    }

    private void updateMenuFragment() {
        // Looks up the navigation fragment in this activity, then the menu fragment inside it, by
        // tag; if either is absent, nothing is notified.
        ToolNavigationFragment navigationFragment = (ToolNavigationFragment) FragmentUtils.getFragmentByTag(this, "tool_navigation_fragment");

        if (navigationFragment != null) {
            MenuToolFragment menuToolFragment = (MenuToolFragment) FragmentUtils.getFragmentByTag(navigationFragment, "menu_tool_fragment");

            if (menuToolFragment != null) {
                menuToolFragment.notifyWatermarkRemoved();
            }
        }
    }

    @Override
    public void onBillingFailure(IabResult iabResult, IBilling.Action action) {
        LogUtil.d(getClass(), "onBillingFailure. result: " + iabResult.getMessage());
    }

    @Override
    public void doPurchase() {
        buyAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with this request code are passed to the billing helper.
        if (requestCode == 17021) {
            BillingHelper.getInstance(this, this).onActivityResult(requestCode, resultCode, data);
        }
    }
}
