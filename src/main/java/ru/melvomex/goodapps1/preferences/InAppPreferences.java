/*
 * Keeps the two in-app purchase flags and their order ids in the private "inapp" preferences file,
 * behind one lazily created instance. Each getter falls back to a default while its key is absent,
 * and each setter commits at once. Callers must call init before any getter or setter.
 */
package ru.melvomex.goodapps1.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchase state written by the billing flow. Until a setter records a purchase, both products
 * read as not bought and their order ids as "UNKNOWN_3.5.1".
 */
public class InAppPreferences {
    private static final String PREF_NAME = "inapp";
    private static final String PREF_FULL_VERSION_PURCHASED = "full_version_purchased";
    private static final String PREF_DISABLE_ADS_PURCHASED = "disable_ads_purchased";
    private static final String PREF_FULL_VERSION_ORDER_ID = "full_version_order_id";
    private static final String PREF_DISABLE_ADS_ORDER_ID = "disable_ads_order_id";
    /**
     * Both order-id getters return this fallback until a setter stores an id; any stored string,
     * even an empty one, replaces it.
     */
    private static final String UNKNOWN_ORDER_ID = "UNKNOWN_3.5.1";

    /**
     * Null until init runs, and every getter and setter dereferences it.
     */
    private SharedPreferences mPreferences;

    public static InAppPreferences getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * The JVM creates the instance once, when getInstance first loads this holder class.
     */
    public static class SingletonHolder {
        public static final InAppPreferences HOLDER_INSTANCE = new InAppPreferences();
    }

    private InAppPreferences() {
    }

    /**
     * Safe to call any number of times.
     */
    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getFullVersionPurchased() {
        return mPreferences.getBoolean(PREF_FULL_VERSION_PURCHASED, false);
    }

    public void setFullVersionPurchased(boolean purchased) {
        // commit writes synchronously; its boolean result is not used here.
        mPreferences.edit().putBoolean(PREF_FULL_VERSION_PURCHASED, purchased).commit();
    }

    public boolean getDisableAdsPurchased() {
        return mPreferences.getBoolean(PREF_DISABLE_ADS_PURCHASED, false);
    }

    public void setDisableAdsPurchased(boolean purchased) {
        mPreferences.edit().putBoolean(PREF_DISABLE_ADS_PURCHASED, purchased).commit();
    }

    public String getFullVersionOrderId() {
        return mPreferences.getString(PREF_FULL_VERSION_ORDER_ID, UNKNOWN_ORDER_ID);
    }

    public void setFullVersionOrderId(String orderId) {
        mPreferences.edit().putString(PREF_FULL_VERSION_ORDER_ID, orderId).commit();
    }

    public String getDisableAdsOrderId() {
        return mPreferences.getString(PREF_DISABLE_ADS_ORDER_ID, UNKNOWN_ORDER_ID);
    }

    public void setDisableAdsOrderId(String orderId) {
        mPreferences.edit().putString(PREF_DISABLE_ADS_ORDER_ID, orderId).commit();
    }
}
