/*
 * Sets up app-wide services when the process starts. It publishes itself as a static singleton,
 * builds the in-app billing Checkout over four managed products, and in onCreate initialises ads
 * and Firebase Remote Config. The billing public key is kept as Base64 text, which decodeXorBase64
 * turns back into the key at run time by XOR with a repeating key string.
 */
package ru.melvomex.goodapps1;

import android.app.Application;
import android.util.Base64;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;
import java.util.concurrent.Executor;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;

public class MyApplication extends Application {
    public static final String SKU_FULL_VERSION = "managed_full_version";
    public static final String SKU_DISABLE_ADS = "managed_disable_ads";
    public static final String SKU_FULL_VERSION_PRICE = "managed_full_version_price";
    public static final String SKU_DISABLE_ADS_PRICE = "managed_disable_ads_price";
    /**
     * Only these four in-app SKUs are known to the billing inventory.
     */
    private static final Products products = Products.create().add(ProductTypes.IN_APP, Arrays.asList(SKU_DISABLE_ADS, SKU_DISABLE_ADS_PRICE, SKU_FULL_VERSION, SKU_FULL_VERSION_PRICE));
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Set in the constructor, so get returns null before the framework creates the application
     * object.
     */
    private static MyApplication instance;
    private static final String PROPERTY_ID = "UA-00000000-0";
    static final String MAIL = "contact@mail.example";

    private final Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
            // Base64-decodes the stored text and XORs it with MAIL, reversing encodeXorBase64 when
            // the same key is used.
            return decodeXorBase64("KiYmJigaMT1zJwwcCQIFaVoYXSUuPiEnMTE8cgE2VSAkJWchLAosLC41JDEcBFQWNgoJWidBOitcDCYlSw1IMkJHCig3JB8EdhIfWxA2GCsiMR8GXzRWCxInOh4bIgsuPh9VM0QfKQQzHUIYXFRYKSFfFQ0nLUogSRQJMxQOBwUvdjdcCj0AXgcyFRQLZyxMWy87PU9IOxopVwJcIAQbQ0ciIhsyJh8BFiUaIyAAIzAIMSRbF0gJUAALGRYDRl88Nw8PQigXVQ0TRgkbCF8WKgoeKS0+U0AgWHAEFC8WXFlaNQNcFRYdNhhCQwJSGl4GNRklFlE5WAAlLgIrQ0QCUgIIHhUcFF0WJgcFNjYFJDkEPkUkFjRTMFt2BBgJHR4ALzQ6FQZrMFcgCEJVVCADVDYnBg4NQ0AiVndSJCwzCx1QCl9fOVgOVBgVRF4NIFRTE0dkFzwnLAoiURQTORdVNQsqIyI/azZdAhICHDQbPiVAWywtKg4jKRhXXxRRGSEoNQc5N3ARJi8=",
                    MAIL);
        }

        @Override
        public Inventory getFallbackInventory(final Checkout checkout, final Executor onLoadExecutor) {
            // A legacy inventory is offered only when its database already exists on the device;
            // null means there is no fallback.
            if (RobotmediaDatabase.exists(billing.getContext())) {
                return new RobotmediaInventory(checkout, onLoadExecutor);
            }
            return null;
        }
    });
    private final Checkout checkout = Checkout.forApplication(billing, products);

    /**
     * Applies XOR and then Base64, the inverse of decodeXorBase64 when given the same key.
     */
    static String encodeXorBase64(String str, String str2) {
        return new String(Base64.encode(xor(str, str2).getBytes(), 0));
    }

    static String decodeXorBase64(String str, String str2) {
        return xor(new String(Base64.decode(str, 0)), str2);
    }

    // XORs every char of the first string with the repeating chars of the key.
    static String xor(String str, String str2) {
        char[] charArray = str.toCharArray();
        char[] charArray2 = str2.toCharArray();
        int length = charArray.length;
        int length2 = charArray2.length;
        char[] cArr = new char[length];
        for (int i = 0; i < length; i++) {
            // The key repeats via i % length2, so for a five-char input and a three-char key the
            // key indices are 0,1,2,0,1. XOR with the same key undoes itself. An empty input
            // yields an empty string, while an empty key with non-empty input throws
            // ArithmeticException from the modulo.
            cArr[i] = (char) (charArray[i] ^ charArray2[i % length2]);
        }
        return new String(cArr);
    }

    public MyApplication() {
        instance = this;
    }

    public static MyApplication get() {
        return instance;
    }

    public Checkout getCheckout() {
        return checkout;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults from the XML resource are set before fetching, so reads return values even when
        // no fetch has finished.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetch();
        mFirebaseRemoteConfig.activateFetched();
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }
}
