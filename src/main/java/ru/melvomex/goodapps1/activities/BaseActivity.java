/*
 * Base for the main screens: shows a navigation drawer and swaps the content fragment to match the
 * drawer item picked, and checks the user's in-app purchases each time it starts. onStart loads
 * the billing inventory and writes the result to InAppPreferences, and createNavigationDrawer
 * reads the stored full-version flag to decide whether to add a buy button. Drawer clicks only
 * record mNewSelectedIdentifier. selectItem, run directly or when the drawer closes, compares it
 * with mCurrentSelectedIdentifier and then builds the new fragment or launches another activity.
 * While StoriesManager reports loading, every switch is refused with a toast.
 */
package ru.melvomex.goodapps1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;
import java.util.Random;

import np.NPFog;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

import ru.melvomex.goodapps1.MyApplication;
import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.fragments.AboutFragment;
import ru.melvomex.goodapps1.fragments.StatisticsFragment;
import ru.melvomex.goodapps1.fragments.SyncFragment;
import ru.melvomex.goodapps1.fragments.TagsFragment;
import ru.melvomex.goodapps1.fragments.storieslist.AllStoriesListFragment;
import ru.melvomex.goodapps1.fragments.storieslist.BaseStoriesListFragment;
import ru.melvomex.goodapps1.fragments.storieslist.FavoritesStoriesListFragment;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.util.AnalyticsModel;
import ru.melvomex.goodapps1.util.PurchaseHelper;
import ru.melvomex.goodapps1.views.StickyDrawerItem;

public class BaseActivity extends AppCompatActivity {
    /**
     * These identifiers are given to the drawer items and then matched in selectItem to pick the
     * screen, so each needs its own value.
     */
    protected static final int DRAWER_ITEM_ALL_STORIES = NPFog.decode(14078014);
    protected static final int DRAWER_ITEM_FAVORITES = NPFog.decode(14078012);
    protected static final int DRAWER_ITEM_SETTINGS = NPFog.decode(14078011);
    protected static final int DRAWER_ITEM_SYNC = NPFog.decode(14078010);
    protected static final int DRAWER_ITEM_ABOUT = NPFog.decode(14078008);
    protected static final int DRAWER_ITEM_TAGS = NPFog.decode(14078015);
    protected static final int DRAWER_ITEM_STATISTICS = NPFog.decode(14078013);
    protected static final int DRAWER_ITEM_FULL_VERSION = NPFog.decode(14078009);
    protected Drawer mDrawer = null;
    protected AccountHeader mHeaderResult = null;
    /**
     * Starts unequal to mNewSelectedIdentifier, so the first selectItem call is not skipped by its
     * equality check.
     */
    protected long mCurrentSelectedIdentifier = -2;
    protected long mNewSelectedIdentifier = -1;
    /**
     * Wraps the application-wide Checkout for this activity; MyApplication.get() must already be
     * set when the activity is constructed.
     */
    private final ActivityCheckout checkout = Checkout.forActivity(this, MyApplication.get().getCheckout());
    private Inventory inventory;

    @Override
    public void onBackPressed() {
        // mDrawer is built in onCreate, so a back press first closes an open drawer and only
        // otherwise falls through to the normal back behaviour.
        if (mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the toolbar, and the toolbar must
        // exist before createNavigationDrawer attaches to it.
        setContentView(NPFog.decode(2145046563));

        // Hands the analytics instance to AnalyticsModel before anything records through it.
        AnalyticsModel.setFirebaseAnalytics(FirebaseAnalytics.getInstance(this));

        Toolbar toolbar = findViewById(NPFog.decode(2145374608));
        setSupportActionBar(toolbar);

        createNavigationDrawer(savedInstanceState, toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Preferences are initialised before the inventory callback writes purchase flags into
        // them.
        InAppPreferences.getInstance().init(this);
        // The checkout must be started before loadInventory. onStop stops it again, so each
        // visible period has its own billing connection.
        checkout.start();
        inventory = checkout.loadInventory();

        inventory.whenLoaded(new Inventory.Listener() {
            @Override
            public void onLoaded(Inventory.Products products) {
                try {
                    final Inventory.Product product = products.get(ProductTypes.IN_APP);
                    List<Sku> skus = product.getSkus();
                    // Bit mask of valid purchases: 1 for disabling ads, 2 for the full version.
                    // With both valid it becomes 1 | 2 = 3, with only the full version 2, and with
                    // none 0.
                    int purchase = 0;
                    // When in-app billing is unsupported, both purchases are stored as not bought.
                    if (product.supported) {
                        InAppPreferences.getInstance().init(getApplicationContext());
                        for (Sku sku : skus) {
                            // Only SKUs in the PURCHASED state count. The two price SKUs match
                            // neither branch and are skipped.
                            Purchase purchaseInfo = product.getPurchaseInState(sku, Purchase.State.PURCHASED);
                            if (sku.id.equals(MyApplication.SKU_DISABLE_ADS)) {
                                // A purchase that exists but fails validation shows a warning
                                // dialog and is then stored as not bought, exactly like a missing
                                // one.
                                if (purchaseInfo != null && !PurchaseHelper.isPurchaseValid(purchaseInfo)) {
                                    showErrorCheckoutMessage("EXTENDED");
                                }
                                if (purchaseInfo != null && PurchaseHelper.isPurchaseValid(purchaseInfo)) {
                                    purchase = purchase | 1;
                                    InAppPreferences.getInstance().setDisableAdsPurchased(true);
                                    InAppPreferences.getInstance().setDisableAdsOrderId(purchaseInfo.orderId);
                                } else {
                                    InAppPreferences.getInstance().setDisableAdsPurchased(false);
                                    // A placeholder order id is stored whenever the purchase is
                                    // not counted.
                                    InAppPreferences.getInstance().setDisableAdsOrderId("UNKNOWN_3.5.1");
                                }

                            } else if (sku.id.equals(MyApplication.SKU_FULL_VERSION)) {
                                if (purchaseInfo != null && !PurchaseHelper.isPurchaseValid(purchaseInfo)) {
                                    showErrorCheckoutMessage("FULL");
                                }
                                if (purchaseInfo != null && PurchaseHelper.isPurchaseValid(purchaseInfo)) {
                                    purchase = purchase | 2;
                                    InAppPreferences.getInstance().setFullVersionPurchased(true);
                                    InAppPreferences.getInstance().setFullVersionOrderId(purchaseInfo.orderId);
                                } else {
                                    InAppPreferences.getInstance().setFullVersionPurchased(false);
                                    InAppPreferences.getInstance().setFullVersionOrderId("UNKNOWN_3.5.1");
                                }
                            }
                        }
                    } else {
                        InAppPreferences.getInstance().setDisableAdsPurchased(false);
                        InAppPreferences.getInstance().setDisableAdsOrderId("UNKNOWN_3.5.1");
                        InAppPreferences.getInstance().setFullVersionPurchased(false);
                        InAppPreferences.getInstance().setFullVersionOrderId("UNKNOWN_3.5.1");
                    }
                    // Reached only if nothing above threw; any exception skips analytics and may
                    // leave preferences partly updated.
                    AnalyticsModel.setPurchase(purchase);
                    Log.d("Analytics", "Purchase = " + String.valueOf(purchase));
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Shows a centred dialog telling the user their purchase had a problem and to write to the
     * address in the About section if it keeps happening. Failures to show it, such as from a
     * finishing activity, are ignored.
     */
    void showErrorCheckoutMessage(String type) {
        try {
            new MaterialDialog.Builder(this)
                    .title("Проблемы с покупкой")
                    .content("Возникли проблемы с вашей покупкой. Возможно, вы пытались взломать приложение.\n" +
                            "Если проблема продолжает возникать, обратитесь к нам на почту (указана в разделе 'О программе').")
                    .titleGravity(GravityEnum.CENTER)
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText("OK")
                    .show();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with checkout.start in onStart.
        checkout.stop();
    }

    void selectItem() {

        // While stories are loading, no screen switch is made and the stored selection is left as
        // it is.
        if (StoriesManager.getInstance().isLoading()) {
            Toast.makeText(this,
                    getResources().getString(NPFog.decode(2144981247)), Toast.LENGTH_LONG).show();
            return;
        }

        Fragment fragment = null;

        // Equal identifiers mean the chosen item is already shown, so nothing happens; this also
        // covers a drawer closed with no new choice.
        if (mNewSelectedIdentifier != mCurrentSelectedIdentifier) {
            // Fallback for an identifier that matches none of the branches below.
            fragment = new BaseStoriesListFragment();
            if (mNewSelectedIdentifier == DRAWER_ITEM_ALL_STORIES) {
                fragment = new AllStoriesListFragment();
            } else if (mNewSelectedIdentifier == DRAWER_ITEM_TAGS) {
                fragment = new TagsFragment();
            } else if (mNewSelectedIdentifier == DRAWER_ITEM_FAVORITES) {
                fragment = new FavoritesStoriesListFragment();
            } else if (mNewSelectedIdentifier == DRAWER_ITEM_STATISTICS) {
                fragment = new StatisticsFragment();
            } else if (mNewSelectedIdentifier == DRAWER_ITEM_SYNC) {
                fragment = new SyncFragment();
            } else if (mNewSelectedIdentifier == DRAWER_ITEM_SETTINGS) {
                // Settings and the buy screen open separate activities. The drawer highlight and
                // mNewSelectedIdentifier are put back to the current screen; otherwise the next
                // close would see a change and act again.
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                mDrawer.setSelection(mCurrentSelectedIdentifier, false);
                mNewSelectedIdentifier = mCurrentSelectedIdentifier;
                return;
            } else if (mNewSelectedIdentifier == DRAWER_ITEM_ABOUT) {
                fragment = new AboutFragment();
            } else if (mNewSelectedIdentifier == DRAWER_ITEM_FULL_VERSION) {
                Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
                intent.putExtra("from", "from navigation drawer");
                startActivity(intent);
                mDrawer.setSelection(mCurrentSelectedIdentifier, false);
                mNewSelectedIdentifier = mCurrentSelectedIdentifier;
                return;
            }
            // Each fragment gets an empty argument bundle.
            fragment.setArguments(new Bundle());

            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Clearing the whole back stack first leaves only the new fragment, so Back leaves
                // the activity instead of returning to earlier screens.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // commitAllowingStateLoss avoids an exception when the activity state was already
                // saved.
                fragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.fragment_place, fragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                // Fragment transaction failures are ignored
            }
            // Updated even when the transaction threw, since the exception is caught above.
            mCurrentSelectedIdentifier = mNewSelectedIdentifier;
        }
    }

    void createNavigationDrawer(Bundle savedInstanceState, Toolbar toolbar) {
        mHeaderResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.drawer_header)
                .withCompactStyle(true)
                .withSavedInstance(savedInstanceState)
                .build();

        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withDelayOnDrawerClose(-1)
                .withAccountHeader(mHeaderResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_menu_all_sources)
                                .withIcon(R.drawable.ic_landscape_black_24dp)
                                .withSelectedIcon(R.drawable.ic_landscape_white_24dp)
                                .withIdentifier(DRAWER_ITEM_ALL_STORIES)
                                .withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_menu_tags)
                                .withIcon(R.drawable.ic_local_offer_black_24dp)
                                .withSelectedIcon(R.drawable.ic_local_offer_white_24dp)
                                .withIdentifier(DRAWER_ITEM_TAGS)
                                .withSelectable(true),

                        new PrimaryDrawerItem().withName(R.string.drawer_menu_favorites)
                                .withIcon(R.drawable.ic_star_border_black_24dp)
                                .withSelectedIcon(R.drawable.ic_star_border_white_24dp)
                                .withIdentifier(DRAWER_ITEM_FAVORITES)
                                .withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_menu_statistics)
                                .withIcon(R.drawable.ic_assignment_black_24dp)
                                .withSelectedIcon(R.drawable.ic_assignment_white_24dp)
                                .withIdentifier(DRAWER_ITEM_STATISTICS)
                                .withSelectable(true),

                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_menu_sync)
                                .withIcon(R.drawable.ic_sync_black_24dp)
                                .withSelectedIcon(R.drawable.ic_sync_white_24dp)
                                .withIdentifier(DRAWER_ITEM_SYNC)
                                .withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_menu_settings)
                                .withIcon(R.drawable.ic_settings_black_24dp)
                                .withSelectedIcon(R.drawable.ic_settings_white_24dp)
                                .withIdentifier(DRAWER_ITEM_SETTINGS)
                                .withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_menu_about)
                                .withIcon(R.drawable.ic_help_black_24dp)
                                .withSelectedIcon(R.drawable.ic_help_white_24dp)
                                .withIdentifier(DRAWER_ITEM_ABOUT)
                                .withSelectable(true)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // A click only records the new identifier. If the drawer is still open, the
                    // switch waits for onDrawerClosed, so the fragment changes after the drawer
                    // has shut.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            if (StoriesManager.getInstance().isLoading()) {
                                Toast.makeText(BaseActivity.this,
                                        getResources().getString(NPFog.decode(2144981247)), Toast.LENGTH_LONG).show();
                                // Returning false hands the click back to the drawer's default
                                // handling.
                                return false;
                            }
                            mNewSelectedIdentifier = drawerItem.getIdentifier();
                            if (!mDrawer.isDrawerOpen()) {
                                selectItem();
                            }
                        }
                        return false;
                    }
                })
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Applies a pending selection once the drawer has closed; when nothing new
                        // was picked, selectItem finds equal identifiers and returns.
                        selectItem();
                    }

                })
                .withSavedInstance(savedInstanceState);

        // If the full version is not purchased,
        // show the buy button in the navigation drawer
        InAppPreferences.getInstance().init(this);
        // The flag is read once here, so a later change in stored purchases shows only when the
        // drawer is built again.
        if (!InAppPreferences.getInstance().getFullVersionPurchased()) {
            drawerBuilder.withStickyFooterShadow(false);
            Random random = new Random();
            // Each time the drawer is built, one of two labels is chosen with equal chance.
            int buyTextId = random.nextBoolean() ?
                    R.string.drawer_button_buy_full :
                    NPFog.decode(2144981112);

            // Not selectable, so the highlight stays on the current item. A click still reaches
            // selectItem through DRAWER_ITEM_FULL_VERSION and opens BuyActivity.
            drawerBuilder.addStickyDrawerItems(
                    new StickyDrawerItem().withName(getString(buyTextId).toUpperCase())
                            .withIcon(R.drawable.ic_font_download_black_24dp)
                            .withIdentifier(DRAWER_ITEM_FULL_VERSION)
                            .withSelectable(false)
            );
            drawerBuilder.withStickyFooterDivider(false);
        }

        // Finally Build Drawer
        mDrawer = drawerBuilder.build();
    }
}
