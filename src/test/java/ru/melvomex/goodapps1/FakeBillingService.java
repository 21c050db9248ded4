/*
 * A Play in-app billing binder for tests. bind registers it with Robolectric so that the app's
 * bind to the billing intent receives this object. price and unsignedPurchase fill its store
 * through chained calls, and each later query reads the store as it is at that moment. Only the
 * "inapp" type is supported. getBuyIntent and consumePurchase always fail, so the app can see
 * purchases but never make or consume one.
 */
package ru.melvomex.goodapps1;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Play billing service for tests only: in-app billing is supported, the store knows the prices
 * and the (unsigned) purchases given to it.
 */
class FakeBillingService extends IInAppBillingService.Stub {
    /**
     * These response codes carry the values of the Play billing API.
     */
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

    /**
     * Details are keyed by sku, so calling price again for the same sku replaces its entry.
     */
    private final Map<String, String> mDetails = new LinkedHashMap<>();
    /**
     * mPurchasedSkus and mPurchases are parallel lists: unsignedPurchase appends to both, so index
     * i in each describes the same purchase.
     */
    private final ArrayList<String> mPurchasedSkus = new ArrayList<>();
    private final ArrayList<String> mPurchases = new ArrayList<>();

    /** Binds this service for the intent Checkout uses, as Play would. */
    FakeBillingService bind() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric hands this binder to any bindService call whose intent matches this one by
        // action and package.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), this);
        return this;
    }

    FakeBillingService price(String sku, String price, long micros, String description) throws JSONException {
        // price_amount_micros is millionths of the currency unit, so 99 RUB is passed as 99000000.
        mDetails.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", "RUB")
                .put("title", sku).put("description", description).toString());
        return this;
    }

    FakeBillingService unsignedPurchase(String sku, String orderId) throws JSONException {
        mPurchasedSkus.add(sku);
        // A purchaseState of 0 means purchased in the Play billing data format.
        mPurchases.add(new JSONObject().put("orderId", orderId).put("packageName", "ru.melvomex.goodapps1")
                .put("productId", sku).put("purchaseTime", 1500000000000L).put("purchaseState", 0)
                .put("developerPayload", "").put("purchaseToken", "token-" + sku).toString());
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        // Skus without a price entry are left out. A request for [a, b] with only a priced returns
        // one entry.
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (mDetails.containsKey(sku))
                details.add(mDetails.get(sku));
        }
        Bundle reply = response(OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = response(OK);
        // Holds one signature per purchase so that all three lists line up by index. The
        // continuation token is ignored and everything comes in one page. The lists are copied, so
        // a reply already returned does not change when a purchase is added later.
        ArrayList<String> signatures = new ArrayList<>(Collections.nCopies(mPurchases.size(), ""));
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mPurchasedSkus));
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mPurchases));
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(BILLING_UNAVAILABLE); // sells nothing
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED; // consumes nothing
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
