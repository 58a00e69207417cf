/*
 * Presents the full-version upgrade screen and runs its purchase through the shared
 * InAppPurchaser. onCreate fills the views, configures the action bar and asks the purchaser to
 * refresh product details if they are stale. The buy button registers this activity as the
 * purchaser's listener and starts the purchase flow. The listener callbacks re-enable the button
 * after a failure or a product-details error and keep it disabled when the item is already owned.
 * On completion they open the index with a success message and close this screen.
 */
package com.velvevio.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;

import app.model.TargetLanguage;
import app.product.LanguageSetting;
import app.util.FontCache;
import app.util.Log2;

import androidx.core.content.res.ResourcesCompat;

public class ActivityUpSell extends Activity implements InAppPurchaser.PurchaseListener {
	private Button buyButton;
	private Button contentsButton;
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Disabled to block a second purchase flow while one is running; onPurchaseFailed and
			// onSkuDetailsError enable it again, onItemAlreadyOwned keeps it disabled.
			buyButton.setEnabled(false);
			// The listener is set at each click, just before the flow starts, so the purchase
			// callbacks reach this instance.
			InAppPurchaser ip = InAppPurchaser.getInstance();
			ip.setListener(ActivityUpSell.this);
			ip.launchPurchaseFlow(ActivityUpSell.this);
		}
	};
	
	private void populateViews() {
		
		AutoResizeTextView productName = findViewById(R.id.id_txtUpsellProductName);
		String completeTitle = LanguageSetting.getInstance(this).getCompleteTitle();
		Typeface lightTypeface = FontCache.getInstance(getApplicationContext()).getLightTypeface();
		productName.setTextWithSize(completeTitle, R.dimen.textsize_var_max, lightTypeface, 1);
		
		AutoResizeTextView heroDescription = findViewById(R.id.upsell_hero_description);
		String desc = getString(R.string.a1200_nemo_cards_focusing_on_the_essentials_youll_use_every_day);
		heroDescription.setTextWithSize(desc, R.dimen.textsize_upsell_screen, null, 0);
		
		TextView priceText = findViewById(R.id.id_txtUpsellPrice);
		InAppPurchaser ip = InAppPurchaser.getInstance();
		// The price stays null until product details are loaded. The layout's own price text
		// remains in that case.
		String price = ip.getPrice();
		if (price != null) priceText.setText(price);
		
		String drawableName = "drawable/img_upsell_hero";
		// The hero image is found by resource name at runtime rather than through R. A drawable
		// with this name must exist in the package, because getIdentifier returns 0 when it finds
		// none.
		int resID = getResources().getIdentifier(drawableName , null, getPackageName());
		Drawable pic = ResourcesCompat.getDrawable(getResources(), resID, null);
		final ImageView heroImage = findViewById(R.id.upsell_img_hero_description);
		heroImage.setImageDrawable(pic);
		
		buyButton = findViewById(R.id.id_btnBuyFullVersion);
		buyButton.setOnClickListener(buyClickListener);
		
		// On screens at least 600dp wide, the line break in the buy label becomes a space, so the
		// label sits on one line.
		int screenWidth = Log2.getScreenWidthDp(this);
		if (screenWidth >= 600) {
			String buyText = getString(R.string.buy_full_version_now);
			buyText = buyText.replace("\n", " ");
			buyButton.setText(buyText);
		}
		
		contentsButton = findViewById(R.id.id_btnUpsellContents);
		contentsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityUpSell.this, ActivityUpsellContents.class);
				startActivity(intent);				
			}
		});
		
		// The same value is passed to all six topic labels. The product name and the description
		// use their own values.
		int justification = 2;
		AutoResizeTextView label1 = findViewById(R.id.upsell_topic_label1);
		label1.setTextWithSize(getString(R.string.tag_food), R.dimen.textsize_upsell_screen, null, justification);
		
		AutoResizeTextView label2 = findViewById(R.id.upsell_topic_label2);
		label2.setTextWithSize(getString(R.string.tag_compliments), R.dimen.textsize_upsell_screen, null, justification);
		
		AutoResizeTextView label3 = findViewById(R.id.upsell_topic_label3);
		label3.setTextWithSize(getString(R.string.tag_travel), R.dimen.textsize_upsell_screen, null, justification);
		
		AutoResizeTextView label4 = findViewById(R.id.upsell_topic_label4);
		label4.setTextWithSize(getString(R.string.tag_conversation_starters), R.dimen.textsize_upsell_screen, null, justification);
		
		AutoResizeTextView label5 = findViewById(R.id.upsell_topic_label5);
		label5.setTextWithSize(getString(R.string.tag_shopping), R.dimen.textsize_upsell_screen, null, justification);
		
		AutoResizeTextView label6 = findViewById(R.id.upsell_topic_label6);
		label6.setTextWithSize(getString(R.string.tag_sentence_building_blocks), R.dimen.textsize_upsell_screen, null, justification);
		
	}
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The title's format string is filled with the current target language name.
		String title = getString(R.string.upgrade_your_xxx);
		title = String.format(title, TargetLanguage.getCurrentName(getApplicationContext()));
		setTitle(title);
	}


	@Override
	public void onPurchaseFailed() {
		buyButton.setEnabled(true);
	}

	@Override
	public void onInvalidSignature() {
		String msg = getString(R.string.sorry_there_was_a_problem_during_the_download_please_restart_the_app_or_try_again_later);
		Log2.showMessageDialog(this, msg);
	}

	@Override
	public void onItemAlreadyOwned() {
		Toast.makeText(this, getString(R.string.you_have_already_purchased_this_item), Toast.LENGTH_LONG).show();
		buyButton.setEnabled(false);
	}
	
	/**
	 * Builds the message in two replacement steps. For a language name N, %s in the complete-title
	 * string becomes N, and that text then replaces %s in the installed-and-ready string. The
	 * message goes to the index under the InitToast extra, and finish removes this screen from the
	 * back stack.
	 */
	@Override
	public void onPurchaseCompleted() {
		String xxxIsNowInstalledAndReadyForYouFormat = getString(R.string.xxx_is_now_installed_and_ready_for_you);
		String xxxFormat = getString(R.string.xxx_complete);
		String xxx = xxxFormat.replace("%s", TargetLanguage.getCurrentName(getApplicationContext()));
		String message = xxxIsNowInstalledAndReadyForYouFormat.replace("%s", xxx);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivityIndex.class);
		intent.putExtra("com.velvevio.android.extrakey.InitToast", message);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSkuDetailsError(int responseCode, String billingResult) {
		String msg = getString(R.string.cannot_connect_to_the_google_play_store_please_check_if_your_device_has_the_latest_version_of_google_play_services_installed);
		msg += "\n\n" + getString(R.string.error_code_eq_xxx).replaceFirst("%d", "" + responseCode);
		Log2.showMessageDialog(this, msg);
		buyButton.setEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upsell);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// populateViews reads the purchaser's price once, before the refresh below is requested.
		populateViews();
		setupActionBar();
		InAppPurchaser.getInstance().refreshSkuDetailsIfStale();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch(itemId) {
		case android.R.id.home:
			// CLEAR_TOP returns to an existing main screen instead of stacking another one.
			Intent intent = new Intent(this, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		// The purchaser receives the resume before the activity's own onResume runs.
		InAppPurchaser.getInstance().onResume();
		super.onResume();
	}
	
	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivitySearch.class);
		startActivity(intent);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		NemoApplication.getInstance().setReady(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
