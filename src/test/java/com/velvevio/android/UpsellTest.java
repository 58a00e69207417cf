/*
 * Exercises the paid-upgrade flow. One test reads the upsell screen's texts and follows it to the
 * contents list, which loads off the main thread. Another taps buy with no billing store present.
 * A third calls ActivityUpSell's purchase callbacks one by one and checks how the screen reacts.
 * The last shows that a stored paid flag, once InAppPurchaser is rebuilt by reloadPurchaser, lets
 * CardManager read every pack and hides the main menu's upsell button.
 */
package com.velvevio.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AppPreferences;
import app.data.CardGroup;
import app.data.CardManager;
import app.model.CardSource;
import app.model.SortOrder;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpsellTest extends AppTestCase {

	/** Builds InAppPurchaser again, so that it reads the stored flag that a test has just set. */
	static void reloadPurchaser() throws Exception {
		// Clears the singleton by reflection so initialize builds a new instance. Call this only
		// after writing the preference, or the new instance reads the old flag.
		setStatic(InAppPurchaser.class, "instance", null);
		InAppPurchaser.initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void upsellScreenShowsTheOfferAndItsContents() throws Exception {
		ActivityUpSell upsell = start(ActivityUpSell.class);
		assertEquals("Upgrade your Sinhala", upsell.getTitle().toString());
		assertEquals("Sinhala Flashcards Complete", ((TextView) upsell.findViewById(R.id.id_txtUpsellProductName)).getText().toString());
		assertEquals("Full version", ((TextView) upsell.findViewById(R.id.id_txtUpsellPrice)).getText().toString());
		assertNotNull(((ImageView) upsell.findViewById(R.id.upsell_img_hero_description)).getDrawable());
		assertEquals("Food", ((TextView) upsell.findViewById(R.id.upsell_topic_label1)).getText().toString());
		assertEquals("Sentence building blocks", ((TextView) upsell.findViewById(R.id.upsell_topic_label6)).getText().toString());
		assertEquals("Buy full version\nnow", ((Button) upsell.findViewById(R.id.id_btnBuyFullVersion)).getText().toString());

		click(upsell.findViewById(R.id.id_btnUpsellContents));
		ActivityUpsellContents contents = follow(upsell, ActivityUpsellContents.class);
		ViewGroup categories = contents.findViewById(R.id.id_listCategory);
		// The categories fill asynchronously, so this polls for up to 10 seconds, sleeping and
		// idling alternately; it fails nothing at the deadline and leaves that to the assertions.
		long deadline = System.currentTimeMillis() + 10000;
		while (categories.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(View.INVISIBLE, contents.findViewById(R.id.progress_circle).getVisibility());
		// Each category name is followed by one newline-joined text of its entries, which are in
		// alphabetical order; the categories themselves are not.
		List<String> shown = StartApp.shownTexts(categories);
		assertEquals(Arrays.asList("Directions", "Go straight ahead\nLeft\nRight", "Numbers and units",
				"Five\nFour\nOne\nThree\nTwo", "Food", "Coconut\nRice\nTea", "Shopping",
				"How much is this?\nIt's too expensive", "Travel", "The bus\nThe train"), shown);

		// Up starts ActivityUpSell explicitly, so the test checks for that started intent.
		contents.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(ActivityUpSell.class.getName(), shadowOf(contents).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyWithNoStoreLeavesTheAppUnpaid() {
		ActivityUpSell upsell = start(ActivityUpSell.class);
		Button buy = upsell.findViewById(R.id.id_btnBuyFullVersion);
		click(buy);
		// Runs five seconds of looper time so delayed billing callbacks fire. Afterwards the
		// button stays disabled, nothing is bought, no activity starts and the deck flag stays
		// false.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(buy.isEnabled());
		assertFalse(InAppPurchaser.getInstance().isPurchased());
		assertNull(shadowOf(upsell).getNextStartedActivity());
		assertFalse(AppPreferences.getInstance().isFndDeckDefault());
	}

	@Test
	public void eachPurchaseEventShowsOnTheScreen() {
		ActivityUpSell upsell = start(ActivityUpSell.class);
		Button buy = upsell.findViewById(R.id.id_btnBuyFullVersion);

		// The button is disabled first so that re-enabling it on failure can be seen.
		buy.setEnabled(false);
		upsell.onPurchaseFailed();
		assertTrue(buy.isEnabled());

		upsell.onItemAlreadyOwned();
		assertEquals("You have already purchased this item.", ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isEnabled());

		// The error code is appended after a blank line, and the button is enabled again.
		upsell.onSkuDetailsError(3, "Billing unavailable");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(error).getMessage().toString().endsWith("\n\nError code = 3"));
		assertTrue(buy.isEnabled());

		upsell.onInvalidSignature();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Sorry, there was a problem"));

		// Completing the purchase opens ActivityIndex carrying the toast text as an extra, and
		// finishes the upsell screen.
		upsell.onPurchaseCompleted();
		Intent index = shadowOf(upsell).getNextStartedActivity();
		assertEquals(ActivityIndex.class.getName(), index.getComponent().getClassName());
		assertEquals("Sinhala Complete is now installed and ready for you!",
				index.getStringExtra("com.velvevio.android.extrakey.InitToast"));
		assertTrue(upsell.isFinishing());
	}

	private static int allCards() {
		// The ALL_CARDS group counts every card that is loaded; the sort order does not affect the
		// size.
		return CardManager.peekInstance().getCardsForGroup(
				new CardGroup(RuntimeEnvironment.getApplication(), CardSource.ALL_CARDS, 0), SortOrder.BY_TRANSLATION).size();
	}

	@Test
	public void onlyAPaidAppReadsAllPacksAndHidesTheUpsellButton() throws Exception {
		assertEquals(24, allCards());
		assertFalse(CardManager.peekInstance().getTag(8).isEnabled());
		// Unpaid, the store holds 24 cards, tag 8 is disabled and "Rice" is absent, although the
		// contents list offers it under Food.
		assertTrue(CardManager.peekInstance().searchCards("Rice").isEmpty());

		AppPreferences.getInstance().setFndDeckDefault(true);
		reloadPurchaser();
		// The 15 entries in the contents list (3 + 5 + 3 + 2 + 2) added to the 24 free cards give
		// 39.
		assertEquals(39, allCards());
		assertEquals(1, CardManager.peekInstance().searchCards("Rice").size());
		// Sets the flag that StartApp's waitUntilReady polls, so the menu starts without that
		// wait.
		NemoApplication.getInstance().setReady(true);
		ActivityMain menu = start(ActivityMain.class);
		// INVISIBLE hides the button but keeps its layout space.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.id_btnUpSell).getVisibility());
	}
}
