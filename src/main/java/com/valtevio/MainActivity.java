/*
 * Demo screen for in-app billing that registers managed and unmanaged sku lists, then sends each
 * button press to buy, consume, restore or close through the helper from
 * BillingHelper.getInstance(this, this). Owned skus are kept as one string set under the key
 * "skus" in private shared preferences. Each successful callback rewrites that set and redraws the
 * text view from it. Activity results with request code 17021 are passed on to the helper, and
 * billing failures show up as a toast.
 */
package com.valtevio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevio.billing.BillingResources;
import com.valtevio.billing.IabHelper;
import com.valtevio.billing.IabResult;
import com.valtevio.billing.Inventory;
import com.valtevio.billing.Purchase;
import com.valtevio.interfaces.IBilling;
import com.valtevio.utils.LogUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Example activity for the in-app billing helper: buying, consuming and restoring skus,
 * with owned skus kept in shared preferences.
 */
@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends Activity implements View.OnClickListener, IBilling.FailureListener {

    /**
     * The only store of owned skus; it is opened in onCreate under the app_name string, so
     * onCreate must run before any callback reads it.
     */
    SharedPreferences prefs;

    TextView            mMyWeapon;
    RadioGroup          mSkuChooser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);

        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

        // Register the managed and unmanaged skus with the billing resources
        BillingResources.getInstance(R.string.api_key_64)
                .addProducts(BillingResources.SkuType.MANAGED, R.array.managed_skus)
                .addProducts(BillingResources.SkuType.UNMANAGED, R.array.unmanaged_skus);

        findViewById(R.id.restore).setOnClickListener(this);
        findViewById(R.id.buy).setOnClickListener(this);
        findViewById(R.id.subscribe).setOnClickListener(this);
        findViewById(R.id.consume).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        mMyWeapon = (TextView) findViewById(R.id.my_weapon);
        mSkuChooser = (RadioGroup) findViewById(R.id.sku_chooser);

        // Shows skus saved in earlier sessions before any billing call runs.
        populateMyWeapon();
    }

    @Override
    public void onClick(View v) {
        // Every registered button leads here; the view id picks the action.
        int id = v.getId();
        // Buy and subscribe share one path: both purchase whichever sku is checked, with no
        // separate subscription call here.
        if (id == R.id.restore) restore();
        else if (id == R.id.buy || id == R.id.subscribe) buy(getCheckedSku());
        else if (id == R.id.consume) consume();
        else if (id == R.id.close) close();
    }

    private void consume() {
        BillingHelper.getInstance(this,this)
                .consume(getCheckedSku(), new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // Copy, as the set returned by getStringSet must not be modified
                        Set<String> skus = new HashSet<String>(prefs.getStringSet("skus", new HashSet<String>()));
                        // Removing a sku that is not in the set leaves it unchanged, and commit
                        // writes synchronously, so populateMyWeapon then reads the new value.
                        skus.remove(info.getSku());
                        prefs.edit().putStringSet("skus", skus).commit();
                        LogUtil.d(getClass(), "Consume: "+info.toString());
                        populateMyWeapon();
                    }
                });
    }

    /**
     * Returns the sku (the tag) of the checked radio button in sku_chooser, or "" when none is checked.
     */
    private String getCheckedSku() {
        String selectedSku = "";
        // With nothing checked, getCheckedRadioButtonId returns -1 and the lookup gives null, so
        // the method keeps "".
        View checked = mSkuChooser.findViewById(mSkuChooser.getCheckedRadioButtonId());
        // A checked button with no tag yields the string "null" through String.valueOf, not "".
        if (checked != null) selectedSku = String.valueOf(checked.getTag());
        return selectedSku;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BillingActivity", "onActivityResult. request code: " + requestCode + ", resultCode: " + resultCode );

        // Billing request code
        if (requestCode == 17021) {
            // Other request codes go only to the super call above.
            BillingHelper.getInstance(this,this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts a purchase and stores the bought sku.
     * @param sku purchase sku
     */
    protected void buy(final String sku) {

        BillingHelper.getInstance(this,this).buy(sku, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // A null purchase leaves the stored set untouched and logs nothing.
                if (purchase != null) {
                    LogUtil.d(getClass(), "Result: " + result.getMessage());
                    // Copy, as the set returned by getStringSet must not be modified
                    Set<String> skus = new HashSet<String>(prefs.getStringSet("skus", new HashSet<String>()));
                    LogUtil.d(getClass(), "Purchase complete: " + purchase.getSku());
                    // Set semantics drop duplicates, so buying the same sku twice still stores one
                    // entry.
                    skus.add(purchase.getSku());
                    prefs.edit().putStringSet("skus", skus).commit();
                    populateMyWeapon();
                }
            }
        });
    }

    /**
     * Restores the owned skus from the inventory.
     */
    private void restore() {
        BillingHelper.getInstance(this,this).inventory(new IBilling.InventoryCallback() {
            @Override
            public void callback(Inventory inventory) {
                // An empty inventory leaves the saved skus as they are instead of clearing them.
                if (inventory.getAllPurchases().size() > 0) {
                    LogUtil.d(getClass(),"Restore complete...");
                    // A fresh set replaces the stored one rather than merging, so saved skus
                    // absent from the inventory are dropped.
                    Set<String> skus = new HashSet<>();
                    for (Purchase purchase : inventory.getAllPurchases())
                        skus.add(purchase.getSku());
                    prefs.edit().putStringSet("skus", skus).commit();
                    populateMyWeapon();
                }
            }
        });
    }

    private void populateMyWeapon() {
        // Joins the saved skus in HashSet iteration order, not purchase order: a set of "a" and
        // "b" may render as "[b, a]".
        mMyWeapon.setText(getString(R.string.my_weapon, Arrays.toString(prefs.getStringSet("skus", new HashSet<String>()).toArray())));
    }

    /**
     * Destroys the billing helper singleton.
     */
    private void close() {
        // Only the helper is torn down, and the activity stays open; later actions fetch the
        // helper again through getInstance.
        BillingHelper.destroy();
    }

    @Override
    public void onBackPressed() {
        // Runs before super so the helper is destroyed before the activity finishes.
        close();
        super.onBackPressed();
    }

    @Override
    public void onBillingFailure(IabResult error, IBilling.Action action) {
        // The action argument is ignored, so every failure shows the same short toast with the
        // result message.
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
