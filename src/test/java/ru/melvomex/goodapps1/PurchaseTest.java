/*
 * Drives the purchase screen through the real Checkout library, first with no Play billing service
 * and then with a FakeBillingService that the test binds before launch. Each test opens the buy
 * screen and waits in openBuyScreen until both buttons have left their loading text. It then
 * checks the button labels against the prices or the not-supported state. assertUnpaid confirms
 * after each test that neither purchase flag is set and that the order id has not changed. One
 * test checks only that several entry points start the buy screen with the right "from" extra.
 */
package ru.melvomex.goodapps1;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.preferences.InAppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buy screen with the real Checkout library: without Play billing, and with a billing service
 * bound by the test.
 */
public class PurchaseTest extends AppTestCase {

    @Test
    public void withoutPlayBillingTheBuyScreenSaysPurchasesAreNotSupportedAndTheAppStaysUnpaid() {
        MainActivity activity = launch();
        // The sticky drawer item is the entry point here, so the started intent must carry the
        // drawer's "from" value.
        clickStickyBuyItem(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("from navigation drawer", intent.getStringExtra(BuyActivity.KEY_FROM));

        // With no billing service bound, the loading text gives way to the not-supported label on
        // both buttons, plus a message elsewhere in the window.
        BuyActivity buy = openBuyScreen(intent);
        assertEquals("Покупки не поддерживаются", text(buy, R.id.button_disable_ads));
        assertEquals("Покупки не поддерживаются", text(buy, R.id.button_full_version));
        assertTrue(texts(buy.getWindow().getDecorView()).contains("Внутренние покупки не поддерживаются"));
        // Failing to reach billing must not count as a purchase.
        assertUnpaid();
    }

    @Test
    public void theSupportDialogOfSortByTimeAndTheSyncScreenOpenTheBuyScreen() {
        MainActivity activity = launch();
        // The sort_length entry of the sort popup is gated behind the support dialog, whose
        // positive button leads to the buy screen tagged "from sort time".
        shadowOf(activity).clickMenuItem(R.id.mSortFilterListItem);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sort_length).performClick();
        // The dialog is read as a MaterialDialog so its title view and its action buttons can be
        // reached.
        MaterialDialog support = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Поддержите проект", support.getTitleView().getText().toString());
        support.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("from sort time", shadowOf(activity).getNextStartedActivity().getStringExtra(BuyActivity.KEY_FROM));

        // The sync screen's become-pro button is a second entry point, with its own "from" value.
        select(activity, "DRAWER_ITEM_SYNC");
        activity.findViewById(R.id.button_become_pro).performClick();
        assertEquals("from cloud sync", shadowOf(activity).getNextStartedActivity().getStringExtra(BuyActivity.KEY_FROM));
    }

    @Test
    public void withPlayBillingTheButtonsShowTheStorePricesAndTheDiscount() throws Exception {
        // Prices are given both as text and as micro-units (99,00 ₽ is 99 × 1 000 000). The
        // *_PRICE SKUs supply the undiscounted list prices that the buttons compare against.
        new FakeBillingService()
                .price(MyApplication.SKU_DISABLE_ADS, "99,00 ₽", 99000000, "")
                .price(MyApplication.SKU_DISABLE_ADS_PRICE, "99,00 ₽", 99000000, "")
                .price(MyApplication.SKU_FULL_VERSION, "149,00 ₽", 149000000, "Синхронизация, резервные копии и ни одной рекламы")
                .price(MyApplication.SKU_FULL_VERSION_PRICE, "299,00 ₽", 299000000, "")
                .bind();
        launch();

        // The intent has no "from" extra; the screen is expected to load regardless.
        BuyActivity buy = openBuyScreen(new Intent(context(), BuyActivity.class));
        assertEquals("Купить за 99,00 ₽", text(buy, R.id.button_disable_ads));
        // 149,00 ₽ is about half of 299,00 ₽, which is the -50% label expected before the old and
        // new prices.
        assertEquals("Купить за -50% 299,00 ₽ 149,00 ₽", text(buy, R.id.button_full_version));
        Spanned full = (Spanned) ((Button) buy.findViewById(R.id.button_full_version)).getText();
        // Only the old list price may be struck through, so exactly one span must cover exactly
        // "299,00 ₽".
        StrikethroughSpan[] struck = full.getSpans(0, full.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals("299,00 ₽", full.subSequence(full.getSpanStart(struck[0]), full.getSpanEnd(struck[0])).toString());
        assertTrue(texts(buy.getWindow().getDecorView()).contains("Синхронизация, резервные копии и ни одной рекламы"));
        // The disable-ads SKU was given an empty description, and its description view is expected
        // to be hidden.
        assertEquals(View.GONE, buy.findViewById(R.id.description_disable_ads).getVisibility());
        assertUnpaid();
    }

    @Test
    public void anUnsignedPurchaseIsNotTakenAsPaid() throws Exception {
        // Purchases without a signature are reported for both SKUs, under distinct order ids.
        new FakeBillingService()
                .price(MyApplication.SKU_DISABLE_ADS, "99,00 ₽", 99000000, "")
                .price(MyApplication.SKU_FULL_VERSION, "149,00 ₽", 149000000, "")
                .unsignedPurchase(MyApplication.SKU_FULL_VERSION, "GPA.3301-2345-6789-01234")
                .unsignedPurchase(MyApplication.SKU_DISABLE_ADS, "GPA.3301-2345-6789-56789")
                .bind();
        launch();
        // The check runs right after launch, before the buy screen opens, and again at the end.
        assertUnpaid();

        BuyActivity buy = openBuyScreen(new Intent(context(), BuyActivity.class));
        // A rejected purchase leaves the full-version button offering the price and still enabled.
        assertEquals("Купить за 149,00 ₽", text(buy, R.id.button_full_version));
        assertTrue(buy.findViewById(R.id.button_full_version).isEnabled());
        assertEquals("Купить за 99,00 ₽", text(buy, R.id.button_disable_ads));
        assertUnpaid();
    }

    /**
     * The expected order id "UNKNOWN_3.5.1" is the value that must remain when no purchase has
     * recorded its own id.
     */
    private static void assertUnpaid() {
        assertFalse(InAppPreferences.getInstance().getFullVersionPurchased());
        assertFalse(InAppPreferences.getInstance().getDisableAdsPurchased());
        assertEquals("UNKNOWN_3.5.1", InAppPreferences.getInstance().getFullVersionOrderId());
    }

    private static BuyActivity openBuyScreen(Intent intent) {
        // setup() runs the activity through create, start and resume, so the billing queries begin
        // before the wait.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        String loading = buy.getString(R.string.buy_loading);
        // The billing results arrive asynchronously, so the test polls until neither button shows
        // the loading string. Checking only one button could let the other still be loading.
        waitUntil(() -> !text(buy, R.id.button_full_version).equals(loading) && !text(buy, R.id.button_disable_ads).equals(loading));
        assertEquals("Покупки", buy.getSupportActionBar().getTitle());
        return buy;
    }

    private static String text(BuyActivity buy, int button) {
        return ((Button) buy.findViewById(button)).getText().toString();
    }

    /** Taps the drawer's sticky item, which says "buy the full version" or "support the project". */
    private static void clickStickyBuyItem(MainActivity activity) {
        // The footer's first child is the item itself; either label is accepted, compared in upper
        // case.
        View item = ((ViewGroup) drawer(activity).getStickyFooter()).getChildAt(0);
        assertTrue(texts(item).contains(activity.getString(R.string.drawer_button_buy_full).toUpperCase())
                || texts(item).contains(activity.getString(R.string.drawer_button_support).toUpperCase()));
        item.performClick();
    }
}
