/*
 * Wraps an in-app billing helper behind a single shared instance that runs setup, inventory, buy,
 * consume and purchase-result steps one at a time from a LinkedList queue. Public calls become
 * BillingAction objects, which addNewAction checks (network, Play services, busy state), drops if
 * their type is already queued, orders, and then hands to checkAndDoNext and doNext, which run the
 * first queued action. Each action's doWork either starts an async helper call or queues the step
 * it depends on, such as setup before inventory and inventory before buy.
 * BillingHelperBaseListener receives the async results, updates the setup and inventory states and
 * the cached Inventory, removes or clears queued actions and calls checkAndDoNext again to
 * continue. When Play services are missing, getInstance returns a stub that only reports failures.
 */
package com.valtevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.valtevio.billing.BillingResources;
import com.valtevio.billing.IabHelper;
import com.valtevio.billing.IabResult;
import com.valtevio.billing.Inventory;
import com.valtevio.billing.Purchase;
import com.valtevio.interfaces.IBilling;
import com.valtevio.utils.FeatureUtils;
import com.valtevio.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class BillingHelper implements IBilling {

    public static final String TAG = BillingHelper.class.getSimpleName();
    public static final int PURCHASE_REQUEST_CODE = 17021;
    /**
     * Minimum gap between accepted user calls; a call within 1000 ms of the last recorded one is
     * ignored.
     */
    private static final long SKIP_ACTION_MILLISECONDS = 1000;

    /**
     * Shared instance, created by the first getInstance call and reset to null by destroy.
     */
    private static IBilling sInstance;

    /**
     * Setup moves IDLE to SETTING_UP to SETUP_OK or SETUP_FAIL; after a failure the next setup
     * builds a fresh IabHelper.
     */
    private enum SetupState {IDLE, SETTING_UP, SETUP_OK, SETUP_FAIL}

    private enum InventoryState {IDLE, INVENTORY_QUERY, INVENTORY_OK, INVENTORY_FAIL}


    private IabHelper mHelper;
    /**
     * Inventory cached after a successful query; buy and consume read it, and purchase and consume
     * results update it.
     */
    private Inventory mInventory;
    private InventoryCallback mInventoryListener;
    private Context mContext;
    private SetupState mSetupState = SetupState.IDLE;
    private InventoryState mInventoryState = InventoryState.IDLE;
    /**
     * Buy and consume share this listener, so the most recent of those calls decides who gets the
     * result.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;
    private BillingHelperBaseListener mBaseListener;
    private FailureListener mFailureListener;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the helper; failure
     * reports and purchase results are posted to it.
     */
    private Handler mHandler = new Handler();
    /**
     * Pending actions; the first element is the one doNext runs, and it stays queued until
     * closeAction removes it or a callback clears the list.
     */
    private LinkedList<BillingAction> mTargetActions = new LinkedList<>();
    /**
     * Starts 2000 ms in the past so the first user call passes the 1000 ms gap check.
     */
    private long mLastActionTime = System.currentTimeMillis() - SKIP_ACTION_MILLISECONDS * 2;

    /**
     * Builds the helper and queues a user-flagged setup straight away, so setup begins as soon as
     * the instance exists.
     */
    private BillingHelper(Activity activity, FailureListener failureListener) {
        mContext = activity;
        if (mHelper == null) {
            mHelper = new IabHelper(activity.getApplicationContext(),
                    mContext.getString(BillingResources.getApiKeyRes()));
        }
        if (mBaseListener == null) {
            mBaseListener = new BillingHelperBaseListener();
        }
        mFailureListener = failureListener;
        addNewAction(new SetupAction().fromUser(true));
        LogUtil.d(getClass(), "Create new helper");
    }

    /**
     * Returns the existing instance when there is one, so later calls ignore their activity and
     * listener arguments.
     */
    public static IBilling getInstance(final Activity activity,
                                       final FailureListener failureListener) {
        if (sInstance == null) {
            if (FeatureUtils.checkPlayServices(activity)) {
                sInstance = new BillingHelper(activity, failureListener);
            } else {
                // Stub used without Play services: buy and inventory report a not-configured
                // failure, while consume and onActivityResult do nothing.
                sInstance = new IBilling() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }

                    @Override
                    public void buy(String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
                        failureListener.onBillingFailure(new IabResult(activity.getString(R.string.error_billing_not_configured)),
                                Action.BUY);
                    }

                    @Override
                    public void consume(String sku, IabHelper.OnIabPurchaseFinishedListener listener) {

                    }

                    @Override
                    public void inventory(InventoryCallback callback) {
                        failureListener.onBillingFailure(new IabResult(activity.getString(R.string.error_billing_not_configured)),
                                Action.INVENTORY);
                    }
                };
            }
        } else {
            LogUtil.d(BillingHelper.class, "Get new helper");
        }
        return sInstance;
    }

    /**
     * Entry point for every action: checks readiness, adds the action once per type, then tries to
     * run the queue.
     */
    private void addNewAction(BillingAction action) {
        final String error = checkHelperReady(action.isFromUser());
        if (error != null) {
            LogUtil.d(BillingHelper.class, "Error action: " + error);
            // Setup errors are only logged, so a setup that cannot start stays IDLE without a
            // failure callback.
            if (!action.mAction.equals(Action.SETUP)) {
                mFailureListener.onBillingFailure(new IabResult(error), action.mAction);
            }
        } else {
            LogUtil.d(BillingHelper.class, "Add action");
            // Compares by action type, so a second BUY is dropped while any BUY is queued,
            // whatever its SKU.
            boolean alreadyHas = false;
            for (BillingAction a : mTargetActions) {
                if (a.mAction.equals(action.mAction)) {
                    alreadyHas = true;
                }
            }
            if (!alreadyHas) {
                // While setup is IDLE or failed, the action is also placed at the head; for a
                // SETUP action this is the only insert, since the switch has no SETUP case.
                addSetupAction(action);
                switch (action.mAction) {
                    case BUY:
                        mTargetActions.add(action);
                        break;
                    case CONSUME:
                        mTargetActions.add(action);
                        break;
                    // Inventory goes ahead of waiting buys and consumes, right after a leading
                    // setup: [SETUP, BUY] becomes [SETUP, INVENTORY, BUY], and [BUY] becomes
                    // [INVENTORY, BUY].
                    case INVENTORY:
                        if (mTargetActions.size() > 0) {
                            if (mTargetActions.get(0).mAction.equals(Action.SETUP)) {
                                mTargetActions.add(1, action);
                            } else {
                                mTargetActions.addFirst(action);
                            }
                        } else {
                            mTargetActions.add(action);
                        }
                        break;
                    case ACTIVITY_RESULT:
                        mTargetActions.add(action);
                        break;
                }
            }
            // Runs even when the action was dropped as a duplicate, so the queue still advances.
            checkAndDoNext(action.isFromUser());
        }
    }

    /**
     * Math.abs makes a clock set backwards count as elapsed time as well.
     */
    private boolean readyForUserAction() {
        return Math.abs(System.currentTimeMillis() - mLastActionTime) >=
                SKIP_ACTION_MILLISECONDS;
    }

    /**
     * Puts the given action first, not a new SetupAction, and only while setup has not yet
     * succeeded.
     */
    private void addSetupAction(BillingAction action) {
        if (mSetupState.equals(SetupState.SETUP_FAIL)
                || mSetupState.equals(SetupState.IDLE)) {
            mTargetActions.addFirst(action);
        }
    }

    /**
     * Does nothing while setup is pending, because onIabSetupFinished will continue the queue once
     * it arrives.
     */
    private void setupIabHelper() {
        if (mSetupState == SetupState.SETTING_UP) {
            // do nothing
        } else if (mSetupState == SetupState.SETUP_OK) {
            // Replays a success result through the listener so that an already finished setup
            // still closes the SETUP action and continues the queue.
            final IabResult result = new IabResult(0,
                    "In-app billing is already installed");
            mBaseListener.onIabSetupFinished(result);
        } else {
            if (mSetupState == SetupState.SETUP_FAIL) {
                mHelper = new IabHelper(mContext, mContext.getString(BillingResources.getApiKeyRes()));
            }
            mHelper.startSetup(mBaseListener);
            // Set after startSetup, so setupIabHelper and ConsumeAction treat setup as pending
            // until the callback sets OK or FAIL.
            mSetupState = SetupState.SETTING_UP;
        }
    }

    /**
     * On a readiness error, reports the failure under the head action's type and drops the whole
     * queue.
     */
    private void checkAndDoNext(boolean fromUser) {
        final String error = checkHelperReady(fromUser);
        if (error != null) {
            final IabResult result = new IabResult(error);
            if (mTargetActions.size() > 0) {
                mFailureListener.onBillingFailure(result, mTargetActions.getFirst().mAction);
            }
            mTargetActions.clear();

        } else if (isInProgress() && !isWaitingForResult()) {
            // Waits for the running async call, whose callback calls checkAndDoNext again; a
            // queued activity result skips this wait so the result can be delivered.
            LogUtil.d(getClass(), "Helper in progress~~~~~");
        } else {
            doNext();
        }
    }

    /**
     * Returns null when ready, otherwise the message of the first failed check; the busy check
     * applies only to user calls.
     */
    @Nullable
    private String checkHelperReady(boolean fromUser) {
        String result = null;
        LogUtil.d(getClass(), "Check billing errors");
        if (!FeatureUtils.isNetworkAvailable(mContext)) {
            result = mContext.getString(R.string.error_no_internet_connection);
        } else if (!FeatureUtils.checkPlayServices(mContext)) {
            result = mContext.getString(R.string.error_billing_not_configured);
        } else if (isInProgress() && fromUser) {
            result = mContext.getString(R.string.please_wait);
        }
        return result;
    }

    /**
     * True when an activity result is queued; checkAndDoNext uses this to run it even while an
     * async call is running.
     */
    private boolean isWaitingForResult() {
        boolean result = false;
        for (BillingAction action : mTargetActions) {
            if (action.mAction.equals(Action.ACTIVITY_RESULT)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * BillingAction does not override equals, so the inner match is by identity and each action
     * carries one of the five checked types; in effect this runs doWork on the first queued action
     * and returns.
     */
    private void doNext() {
        LogUtil.d(getClass(), "Do next->");
        for (int what = 0; what < mTargetActions.size(); what++) {
            BillingAction action = mTargetActions.get(what);
            for (int i = 0; i < mTargetActions.size(); i++) {
                BillingAction a = mTargetActions.get(i);
                if (action.equals(a)) {
                    if (action.mAction.equals(Action.SETUP)) {
                        LogUtil.d(getClass(), "Setup");
                        action.doWork();
                        return;
                    }
                    if (action.mAction.equals(Action.INVENTORY)) {
                        LogUtil.d(getClass(), "Inventory");
                        action.doWork();
                        return;
                    }
                    if (action.mAction.equals(Action.ACTIVITY_RESULT)) {
                        LogUtil.d(getClass(), "Activity result");
                        action.doWork();
                        return;
                    }
                    if (action.mAction.equals(Action.BUY)) {
                        LogUtil.d(getClass(), "Buy");
                        action.doWork();
                        return;
                    }
                    if (action.mAction.equals(Action.CONSUME)) {
                        LogUtil.d(getClass(), "Consume");
                        action.doWork();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Busy only while the IabHelper reports an async call; false after destroy sets the helper to
     * null.
     */
    public boolean isInProgress() {
        return mHelper != null && mHelper.isAsyncInProgress();
    }

    @Override
    public void buy(String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
        // Records the time only when the call is accepted, so rejected taps do not extend the
        // wait.
        if (readyForUserAction()) {
            mLastActionTime = System.currentTimeMillis();
            mPurchaseListener = listener;
            LogUtil.d(getClass(), "Try to add new  Action");
            addNewAction(new BuyAction(sku).fromUser(true));
        } else {
            LogUtil.d(getClass(), "Not ready for user Action");
        }
    }

    @Override
    public void consume(String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
        if (readyForUserAction()) {
            mPurchaseListener = listener;
            addNewAction(new ConsumeAction(sku).fromUser(true));
        }
        // Records the time even when rejected: calls at 0, 800 and 1500 ms leave only the first
        // accepted, since each rejection restarts the 1000 ms gap.
        mLastActionTime = System.currentTimeMillis();
    }

    @Override
    public void inventory(InventoryCallback callback) {
        // Same gap rule as consume; a rejected call does not replace the pending inventory
        // callback.
        if (readyForUserAction()) {
            mInventoryListener = callback;
            addNewAction(new InventoryAction().fromUser(true));
        }
        mLastActionTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; the result action is queued with fromUser false, so the
        // busy check does not reject it.
        if (requestCode == PURCHASE_REQUEST_CODE) {
            addNewAction(new ActivityResultAction(requestCode, resultCode, data));
        }
    }

    /**
     * Clears the queue and disposes the helper only when no async call is running; either way the
     * instance is dropped, so the next getInstance builds a new one.
     */
    public static void destroy() {
        if (sInstance != null) {
            if (sInstance instanceof BillingHelper) {
                BillingHelper bh = (BillingHelper) sInstance;
                bh.mTargetActions.clear();
                if (!bh.isInProgress()) {
                    if (bh.mHelper != null) {
                        bh.mHelper.dispose();
                    }
                    bh.mHelper = null;
                    LogUtil.d(BillingHelper.class, "Destroy billing helper");
                }
            }
            sInstance = null;
        }
    }

    /**
     * Queued unit of work; mAction drives deduplication, queue order and closeAction, and doWork
     * runs it.
     */
    private abstract class BillingAction {
        protected String mSku;
        protected boolean mFromUser = false;
        protected Action mAction;

        public BillingAction(Action action) {
            this.mAction = action;
        }

        /**
         * Returns this so the flag can be set where the action is created.
         */
        public BillingAction fromUser(boolean from) {
            mFromUser = from;
            return this;
        }

        public boolean isFromUser() {
            return mFromUser;
        }

        public abstract void doWork();
    }

    private class SetupAction extends BillingAction {
        public SetupAction() {
            super(Action.SETUP);
            LogUtil.d(getClass(), "Add setup to action");
        }

        @Override
        public void doWork() {
            setupIabHelper();
        }
    }

    private class InventoryAction extends BillingAction {
        public InventoryAction() {
            super(Action.INVENTORY);
            LogUtil.d(getClass(), "Add inventory to action");
        }

        @Override
        public void doWork() {
            // With setup done, uses the cached inventory when present and otherwise starts one
            // query; without setup, it queues setup first.
            if (mSetupState == SetupState.SETUP_OK) {
                if (mInventory == null) {
                    // Avoids a second query while one is running; its result reaches the same
                    // listener.
                    if (mInventoryState != InventoryState.INVENTORY_QUERY) {
                        mHelper.queryInventoryAsync(true,
                                BillingResources.getAllSkus(mContext),
                                mBaseListener);
                        mInventoryState = InventoryState.INVENTORY_QUERY;
                    }
                } else {
                    if (mInventoryListener != null) {
                        mInventoryListener.callback(mInventory);
                        mInventoryListener = null;
                        closeAction(Action.INVENTORY);
                    }
                }
            } else if (mSetupState == SetupState.SETUP_FAIL) {
                mTargetActions.clear();
                mFailureListener.onBillingFailure(new IabResult(6,
                        "Billing setup error"), Action.INVENTORY);

            } else {
                // Not a user call, so a running async call does not reject it; the inventory
                // action stays queued behind it.
                addNewAction(new SetupAction());
            }
        }
    }

    /**
     * One listener object for every async result; each handler updates the shared state and then
     * continues or clears the queue.
     */
    private class BillingHelperBaseListener implements IabHelper.OnIabSetupFinishedListener,
            IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
            IabHelper.OnConsumeFinishedListener {

        @Override
        public void onConsumeFinished(final Purchase purchase, final IabResult result) {
            // Clears the queue before reporting, so any action queued behind the consume is
            // dropped.
            mTargetActions.clear();
            if (result.isSuccess()) {
                result.markConsumed();
                if (mInventory != null) {
                    mInventory.erasePurchase(purchase.getSku());
                }
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, purchase);
                }
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFailureListener.onBillingFailure(result, Action.CONSUME);
                    }
                });
            }
        }

        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            // Posts to the handler so the result is handled on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchaseFinished(result, purchase);
                }
            });
        }

        // Dispatches on the billing response code of the finished purchase
        private void purchaseFinished(final IabResult result, final Purchase purchase) {
            switch (result.getResponse()) {
                // These codes end the flow silently: the queue is cleared with no failure report.
                case -1005:
                    mTargetActions.clear();
                    break;
                // Success: the purchase is added to the cached inventory before the buy listener
                // is notified.
                case 0:
                    mTargetActions.clear();
                    if (mInventory != null) {
                        mInventory.addPurchase(purchase);
                    }
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(result, purchase);
                    }
                    break;
                case 1:
                    mTargetActions.clear();
                    break;
                case 3:
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;
                case 4:
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;
                case 5:
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;
                case 6:
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;
                // Code 7 is what BuyAction sends with the already-owned message; this branch
                // answers with the first cached purchase, not one matched by SKU.
                case 7:
                    if (mInventory != null && mInventory.getSkuPurchases().size() > 0) {
                        List<Purchase> values = mInventory.getAllPurchases();
                        Purchase ownedPurchase = null;
                        if (values.size() > 0) {
                            ownedPurchase = values.get(0);
                        }
                        if (ownedPurchase != null) {
                            mTargetActions.clear();
                            if (mPurchaseListener != null) {
                                mPurchaseListener.onIabPurchaseFinished(result, ownedPurchase);
                            }
                        }
                    } else {
                        // With no cached purchases, the inventory is fetched again instead of
                        // answering now.
                        addNewAction(new InventoryAction());
                    }
                    break;
                case 8:
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;
                // Any other code clears the queue and reports a buy failure.
                default:
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;
            }
        }

        @Override
        public void onIabSetupFinished(final IabResult result) {
            // A failed setup drops every queued action; success closes SETUP and runs whatever was
            // waiting behind it.
            if (!result.isSuccess()) {
                mSetupState = SetupState.SETUP_FAIL;
                mTargetActions.clear();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFailureListener.onBillingFailure(result, Action.SETUP);
                    }
                });
            } else {
                mSetupState = SetupState.SETUP_OK;
                mHelper.enableDebugLogging(false);
                closeAction(Action.SETUP);
                checkAndDoNext(false);
            }
        }

        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
            // On success, the callback waiting for inventory runs once and is cleared before the
            // queue continues with, for example, a waiting buy.
            if (result.isFailure()) {
                mInventoryState = InventoryState.INVENTORY_FAIL;
                mTargetActions.clear();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFailureListener.onBillingFailure(result, Action.INVENTORY);
                    }
                });
            } else {
                mInventoryState = InventoryState.INVENTORY_OK;
                mInventory = inv;
                if (mInventoryListener != null) {
                    mInventoryListener.callback(mInventory);
                    mInventoryListener = null;
                }
                closeAction(Action.INVENTORY);
                checkAndDoNext(false);
            }
        }
    }

    /**
     * Removes only the first action of the given type; later ones stay queued.
     */
    private void closeAction(Action action) {
        for (int i = 0; i < mTargetActions.size(); i++) {
            if (mTargetActions.get(i).mAction.equals(action)) {
                mTargetActions.remove(i);
                break;
            }
        }
    }

    private class BuyAction extends BillingAction {
        /**
         * This field hides the inherited mSku, so the base field stays unset for buys.
         */
        private String mSku;

        public BuyAction(String sku) {
            super(Action.BUY);
            this.mSku = sku;
            LogUtil.d(getClass(), "Add Buy to action");
        }

        @Override
        public void doWork() {
            // Needs both setup and inventory; otherwise it queues the missing step, which runs
            // first and then runs this buy again from the queue.
            if (mSetupState == SetupState.SETUP_OK) {
                if (mInventoryState == InventoryState.INVENTORY_OK) {
                    LogUtil.d(getClass(), "Sku: " + mSku);
                    if (mInventory != null) {
                        // An SKU found in the cached purchases gets code 7 straight away and no
                        // purchase flow starts.
                        Purchase purchase = checkAlreadyOwned();
                        if (purchase != null) {
                            mTargetActions.clear();
                            mPurchaseListener.onIabPurchaseFinished(new IabResult(
                                            7,
                                            mContext.getString(R.string.already_owned)),
                                    purchase);
                            return;
                        }
                    }
                    // The SKU type comes from isManagedSku, and the flow returns through
                    // onActivityResult with PURCHASE_REQUEST_CODE.
                    mHelper.launchPurchaseFlow((Activity) mContext, mSku, (isManagedSku(mSku)
                                    ? "inapp"
                                    : "subs"),
                            PURCHASE_REQUEST_CODE,
                            mBaseListener, "");
                } else {
                    addNewAction(new InventoryAction());
                }
            } else if (mSetupState == SetupState.SETUP_FAIL) {
                mTargetActions.clear();
                mFailureListener.onBillingFailure(
                        new IabResult(6, "Billing setup error"),
                        Action.INVENTORY);
            } else {
                addNewAction(new SetupAction());
            }
        }

        /**
         * Linear scan with exact SKU equality; returns null when nothing matches or the list is
         * empty.
         */
        private Purchase checkAlreadyOwned() {
            List<Purchase> values = mInventory.getAllPurchases();
            if (values.size() > 0) {
                for (Purchase p : values) {
                    if (p.getSku().equals(mSku)) {
                        return p;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Holds the purchase screen's result until the queue hands it to the helper.
     */
    private class ActivityResultAction extends BillingAction {
        int requestCode;
        int resultCode;
        Intent data;

        public ActivityResultAction(int req, int res, Intent d) {
            super(Action.ACTIVITY_RESULT);
            requestCode = req;
            resultCode = res;
            data = d;
            // Clearing in the constructor leaves this result as the only queued action, so it runs
            // next even while the purchase call is marked busy.
            mTargetActions.clear();
            LogUtil.d(getClass(), "Add result to action");
        }

        @Override
        public void doWork() {
            LogUtil.d(getClass(), "Do activity result");
            // Hands the result to the helper, then clears the queue.
            mHelper.handleActivityResult(requestCode, resultCode, data);
            mTargetActions.clear();
        }
    }

    /**
     * Consumes one owned purchase by SKU, first making sure setup and inventory are available.
     */
    private class ConsumeAction extends BillingAction {

        public ConsumeAction(String sku) {
            super(Action.CONSUME);
            mSku = sku;
            // A new consume replaces everything queued and drops any pending inventory callback.
            mTargetActions.clear();
            LogUtil.d(getClass(), "Add consume to action: " + sku);
            mInventoryListener = null;
        }

        @Override
        public void doWork() {
            // When the SKU is not in the cached inventory, the queue is cleared with no callback
            // to the caller.
            if (mSetupState == SetupState.SETUP_OK) {
                if (mInventoryState == InventoryState.INVENTORY_OK) {
                    Purchase purchase = mInventory.getPurchase(mSku);
                    if (purchase != null) {
                        mHelper.consumeAsync(purchase, mBaseListener);
                    } else {
                        mTargetActions.clear();
                    }
                } else {
                    addNewAction(new InventoryAction());
                }
            } else if (mSetupState != SetupState.SETTING_UP) {
                // Setup is queued only when not already running; during SETTING_UP the setup
                // callback continues the queue.
                addNewAction(new SetupAction());
            }
        }
    }

    /**
     * Trimmed match against the managed list first, then the unmanaged list: " gold " matches
     * "gold"; an SKU in both lists counts as managed, and one in neither also defaults to managed.
     */
    public boolean isManagedSku(String sku) {
        boolean result = true;
        String[] skus = mContext.getResources().getStringArray(
                BillingResources.get(BillingResources.SkuType.MANAGED));
        for (String s : skus) {
            if (s.trim().equals(sku.trim())) {
                return true;
            }
        }
        skus = mContext.getResources().getStringArray(
                BillingResources.get(BillingResources.SkuType.UNMANAGED));
        for (String s : skus) {
            if (s.trim().equals(sku.trim())) {
                return false;
            }
        }
        return result;
    }

}
