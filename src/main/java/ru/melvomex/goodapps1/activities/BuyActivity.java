/*
 * Sells two one-time in-app products, one that turns off ads and a full version, through the
 * Checkout billing library. onCreate starts the checkout, registers a purchase flow and loads the
 * inventory. Each time the inventory loads, InventoryLoadedListener tags both buttons with a
 * SkuPurchase, sets their price text and enabled state, and writes the ownership into
 * InAppPreferences. A button click reads that tag and buys the SKU; if a token is present, it
 * consumes it first. A successful purchase, a consume, or an "already owned" or "not owned"
 * response reloads the inventory, so the buttons and preferences refresh on the same path.
 */
package ru.melvomex.goodapps1.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import np.NPFog;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

import ru.melvomex.goodapps1.MyApplication;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.util.PurchaseHelper;
import ru.melvomex.goodapps1.util.Spanny;

/**
 * Screen that shows the store state for both products and starts purchases; the optional KEY_FROM
 * extra is kept in mFromWhereEvent.
 */
public class BuyActivity extends AppCompatActivity
{
	public static final String KEY_FROM = "from";

	String mFromWhereEvent;
	@Nullable
	protected Inventory inventory;
	@NonNull
	protected final ActivityCheckout checkout = Checkout.forActivity(this, MyApplication.get().getCheckout());

	PromoReceiver mPromoReceiver = new PromoReceiver();

	Button mButtonDisableAds;
	Button mButtonFullVersion;

	/**
	 * Forwards the billing result to the checkout so the purchase flow can deliver it to
	 * PurchaseListener; without this the purchase callbacks never run.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		checkout.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(NPFog.d(2145046562));
		setSupportActionBar((Toolbar)findViewById(NPFog.d(2145374608)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		try
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
				mFromWhereEvent = bundle.getString(KEY_FROM);
		}
		catch (Exception e)
		{
		}

		getSupportActionBar().setTitle(getResources().getString(NPFog.d(2144981311)));

		mButtonDisableAds = (Button)findViewById(NPFog.d(2145374212));
		mButtonFullVersion = (Button)findViewById(NPFog.d(2145374213));
		mButtonDisableAds.setOnClickListener(onClickListener);
		mButtonFullVersion.setOnClickListener(onClickListener);

		try
		{
			Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
			mButtonDisableAds.setTypeface(typefaceMedium);
			mButtonFullVersion.setTypeface(typefaceMedium);
		}
		catch (Exception e)
		{
		}

		checkout.start();
		// Clears any purchase flow left on this checkout before a new PurchaseListener flow is
		// registered.
		checkout.destroyPurchaseFlow();
		checkout.createPurchaseFlow(new PurchaseListener());
		// Loading is asynchronous; until InventoryLoadedListener runs, the buttons carry no tag
		// and clicks do nothing.
		inventory = checkout.loadInventory();
		inventory.whenLoaded(new InventoryLoadedListener());
	}

	@Override
	public void onDestroy()
	{
		// Stops billing and drops the purchase flow before the activity is torn down, mirroring
		// the setup in onCreate.
		checkout.stop();
		checkout.destroyPurchaseFlow();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
	}


	/**
	 * Pairs a SKU with the token of its PURCHASED-state purchase, if any, and travels as a button
	 * tag from InventoryLoadedListener to the click handler.
	 */
	class SkuPurchase
	{
		final Sku sku;
		@Nullable
		final String token;

		/**
		 * True whenever a PURCHASED-state purchase existed at load time, even if PurchaseHelper
		 * judged it invalid.
		 */
		boolean isPurchased()
		{
			return token != null;
		}

		private SkuPurchase(@Nullable Sku sku, @Nullable String token)
		{
			this.sku = sku;
			this.token = token;
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				int id = v.getId();
			}
			catch (Exception e)
			{
			}

			// The tag is set only in InventoryLoadedListener, so a null tag means the inventory
			// has not loaded yet.
			SkuPurchase skuPurchase = (SkuPurchase)v.getTag();
			// Products are not loaded yet
			if (skuPurchase == null)
				return;
			purchase(skuPurchase);
		}
	};


	/**
	 * With no token, it buys directly. With a token, it queues a consume and then a purchase; both
	 * wait on checkout.whenReady, and a finished consume reloads the inventory.
	 */
	private void purchase(@NonNull SkuPurchase skuPurchase)
	{
		if (!skuPurchase.isPurchased())
		{
			purchase(skuPurchase.sku);
		}
		else
		{
			consume(skuPurchase.token, new ConsumeListener());
			purchase(skuPurchase.sku);
		}
	}

	private void purchase(@NonNull Sku sku)
	{
		checkout.whenReady(new Checkout.ListenerAdapter()
		{
			@Override
			public void onReady(@NonNull BillingRequests requests)
			{
				requests.purchase(sku, null, checkout.getPurchaseFlow());
			}
		});
	}

	private void consume(final String token, RequestListener<Object> onConsumed)
	{
		checkout.whenReady(new Checkout.ListenerAdapter()
		{
			@Override
			public void onReady(@NonNull BillingRequests requests)
			{
				requests.consume(token, onConsumed);
			}
		});
	}


	void showErrorCheckoutMessage (String message)
	{
		try
		{
			new MaterialDialog.Builder(this).title("Проблемы с покупкой").content("Возникли проблемы с вашей покупкой. Возможно, вы пытались взломать приложение.\n" +
					"Если проблема продолжает возникать, обратитесь к нам на почту " +
					"(указана в разделе 'О программе').")
					.titleGravity(GravityEnum.CENTER)
					.contentGravity(GravityEnum.CENTER)
					.positiveText("OK")
					.show();
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Error responses that a subclass does not handle end here and are dropped without any
	 * message.
	 */
	private abstract class BaseRequestListener<R> implements RequestListener<R>
	{
		@Override
		public void onError(int response, @NonNull Exception e)
		{
		}
	}


	private class ConsumeListener extends BaseRequestListener<Object>
	{
		private void onConsumed()
		{
			inventory.load().whenLoaded(new InventoryLoadedListener());
		}

		@Override
		public void onError(int response, @NonNull Exception e)
		{
			// ITEM_NOT_OWNED means there is nothing left to consume, so it is treated like a
			// successful consume and the inventory is reloaded.
			if (response  ==  ResponseCodes.ITEM_NOT_OWNED)
			{
				onConsumed();
			}
			else
			{
				super.onError(response, e);
			}
		}

		@Override
		public void onSuccess(@NonNull Object o)
		{
			onConsumed();
		}
	}

	private class PurchaseListener extends BaseRequestListener<Purchase>
	{
		private void onPurchased(@Nullable Purchase purchase)
		{
			// Reloads first, so the buttons and preferences reflect the new ownership whatever the
			// outcome below.
			inventory.load().whenLoaded(new InventoryLoadedListener());
			boolean isPurchased = true;

			// A null purchase comes from the ITEM_ALREADY_OWNED path and skips validation, so it
			// counts as purchased and shows the thanks message.
			if (purchase != null && !PurchaseHelper.isPurchaseValid(purchase))
				isPurchased = false;

			if (isPurchased)
			{
				Snackbar.make(findViewById(NPFog.d(2145374332)), "Спасибо за покупку!", Snackbar.LENGTH_LONG).
						show();
			}
			else
			{
				showErrorCheckoutMessage("UNKNOWN");
			}
		}

		@Override
		public void onError(int response, @NonNull Exception e)
		{
			// Buying something already owned is reported as a purchase, not as an error.
			if (response ==  ResponseCodes.ITEM_ALREADY_OWNED)
			{
				onPurchased(null);
			}
			else
			{
				super.onError(response, e);
			}
		}

		@Override
		public void onSuccess(@NonNull Purchase purchase)
		{
			onPurchased(purchase);
		}
	}

	class PromoReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			inventory.load().whenLoaded(new InventoryLoadedListener());
		}
	}

	/**
	 * Rebuilds the button state from a fresh inventory. It is the single place that sets the
	 * button tags and the ownership flags in InAppPreferences, and any exception inside ends in a
	 * retry message.
	 */
	private class InventoryLoadedListener implements Inventory.Listener
	{
		@Override
		public void onLoaded(@NonNull Inventory.Products products)
		{
			try
			{
				final Inventory.Product product = products.get(ProductTypes.IN_APP);

				InAppPreferences.getInstance().init(BuyActivity.this);

				if (product.supported)
				{
					Sku skuFullVersionPromoPrice = null;
					Sku skuDisableAdsPromoPrice = null;

					// The first pass finds the reference SKUs ending in "_price" before any button
					// is filled, so getPrice can compare against them whatever order the SKUs
					// arrive in.
					for (Sku sku : product.getSkus())
					{
						String skuId = sku.id;
						if (skuId.equals("managed_disable_ads_price"))
							skuDisableAdsPromoPrice = sku;
						else if (skuId.equals("managed_full_version_price"))
							skuFullVersionPromoPrice = sku;
					}

					for (Sku sku : product.getSkus())
					{
						String skuId = sku.id;

						Purchase purchase = product.getPurchaseInState(sku, Purchase.State.PURCHASED);

						boolean isNotExpired = true;

						// isNotExpired is true only for a PURCHASED-state purchase that also
						// passes PurchaseHelper validation; an invalid purchase counts as not
						// owned.
						if (purchase != null && PurchaseHelper.isPurchaseValid(purchase))
							isNotExpired = true;
						else
							isNotExpired = false;


						if (skuId.equals("managed_disable_ads"))
						{
							mButtonDisableAds.setTag(new SkuPurchase(sku, purchase != null ? purchase.token : null));
							// An owned product disables its button and replaces the price with a
							// fixed string, which blocks a second purchase from the UI.
							mButtonDisableAds.setEnabled(!isNotExpired);
							mButtonDisableAds.setText(isNotExpired ? getString(2131689524) : getPrice(sku, skuDisableAdsPromoPrice));

							// The SKU description is shown only for products not yet owned and
							// only when it is longer than 10 characters.
							if (!isNotExpired && sku.description.length() > 10)
							{
								findViewById(2131296539).setVisibility(View.VISIBLE);
								((TextView)findViewById(2131296539)).setText(sku.description);
							}
							else
							{
								findViewById(2131296539).setVisibility(View.GONE);
							}

							// A purchase that exists but fails validation shows the
							// purchase-problem dialog.
							if (purchase != null && !PurchaseHelper.isPurchaseValid(purchase))
								showErrorCheckoutMessage("EXTENDED");

							if (isNotExpired)
							{
								InAppPreferences.getInstance().setDisableAdsPurchased(true);
								// purchase is non-null here because isNotExpired is true only when
								// a purchase was found.
								InAppPreferences.getInstance().setDisableAdsOrderId(purchase.orderId);
							}
							else
							{
								InAppPreferences.getInstance().setDisableAdsPurchased(false);
								// When the product is not owned, a fixed placeholder order id
								// overwrites any stored one.
								InAppPreferences.getInstance().setDisableAdsOrderId("UNKNOWN_3.5.1");
							}
						}
						else if (skuId.equals("managed_full_version"))
						{
							mButtonFullVersion.setTag(new SkuPurchase(sku, purchase != null ? purchase.token : null));
							mButtonFullVersion.setEnabled(!isNotExpired);
							mButtonFullVersion.setText(isNotExpired ? getString(2131689524) : getPrice(sku, skuFullVersionPromoPrice));

							if (!isNotExpired && sku.description.length() > 10)
							{
								findViewById(2131296540).setVisibility(View.VISIBLE);
								((TextView)findViewById(2131296540)).setText(sku.description);
							}
							else
							{
								findViewById(2131296540).setVisibility(View.GONE);
							}

							if (purchase != null && !PurchaseHelper.isPurchaseValid(purchase))
								showErrorCheckoutMessage("FULL");

							if (isNotExpired)
							{
								InAppPreferences.getInstance().setFullVersionPurchased(true);
								InAppPreferences.getInstance().setFullVersionOrderId(purchase.orderId);
							}
							else
							{
								InAppPreferences.getInstance().setFullVersionPurchased(false);
								InAppPreferences.getInstance().setFullVersionOrderId("UNKNOWN_3.5.1");
							}
						}
					}
				}
				else
				{
					// When in-app billing is unsupported, both buttons get the same fallback text
					// and no tag, so clicks stay ignored.
					mButtonDisableAds.setText(getString(NPFog.d(2144981001)));
					mButtonFullVersion.setText(getString(NPFog.d(2144981001)));
					Snackbar.make(findViewById(NPFog.d(2145374332)), "Внутренние покупки не поддерживаются", Snackbar.LENGTH_LONG).
							show();
				}
			}
			catch (Exception e)
			{
				Snackbar.make(findViewById(NPFog.d(2145374332)), "Ошибка при получении данных. Попробуйте еще раз.", Snackbar.LENGTH_LONG).
						show();
			}
		}
	}


	/**
	 * Builds the button label. The first SKU's price is the current price. The second SKU, when
	 * present with a different amount, is shown struck through as the old price with a percentage
	 * off.
	 */
	private Spanned getPrice(Sku fullVersionPrice, Sku promoPrice)
	{
		String price = getString(NPFog.d(2144981003)) + fullVersionPrice.price;

		if (promoPrice == null)
			return new SpannableString(price);

		// Equal amounts, or a missing reference SKU, give the plain label with no discount markup.
		boolean isPriceOnsale = fullVersionPrice.detailedPrice.amount != promoPrice.detailedPrice.amount;
		if (!isPriceOnsale)
			return new SpannableString(price);

		try
		{
			int priceColor = Color.parseColor("#ff1744");

			// For example, a current amount of 50 and a reference amount of 100 give 100 -
			// (50/100*100) = 50, shown as "-50% ".
			int discount = (int)(100 - (((float)fullVersionPrice.detailedPrice.amount / promoPrice.detailedPrice.amount) * 100));
			return
					new Spanny(getString(NPFog.d(2144981003))).
							append(String.format("-%s%% ", discount), new ForegroundColorSpan(priceColor), new StyleSpan(Typeface.BOLD)).
							append(String.format("%s", promoPrice.price), new StrikethroughSpan(), new RelativeSizeSpan(0.85f)).
							append(String.format(" %s", fullVersionPrice.price), new ForegroundColorSpan(priceColor), new StyleSpan(Typeface.BOLD));
		}
		catch (Exception e)
		{
			return new SpannableString(price);
		}
	}
}
