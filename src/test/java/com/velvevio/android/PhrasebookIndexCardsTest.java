/*
 * Follows the phrasebook path from the tag list to the index of one tag and on to the card pager,
 * then tests the card manager's favorites and sort rules. The phrasebook test checks enabled and
 * locked rows and the upsell dialog a locked one opens. The index test checks the tab-driven sort,
 * that the choice is saved in AppPreferences and reused by a later index, and the extras handed to
 * the cards screen. Screens pass TagID, FirstShowPage and SortBy as intent extras under the
 * com.velvevio.android.extrakey prefix, and the cards tests page through, star and play a card.
 */
package com.velvevio.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.AppPreferences;
import app.data.Card;
import app.data.CardGroup;
import app.data.CardManager;
import app.model.CardSource;
import app.model.SortOrder;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhrasebookIndexCardsTest extends AppTestCase {

	/**
	 * Robolectric records which resource each drawable was loaded from, so images are compared by
	 * that id and not by pixels.
	 */
	private static int resIdOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void phrasebookListsTheTagsOpensEnabledOnesAndOffersLockedOnes() {
		ActivityPhrasebook phrasebook = start(ActivityPhrasebook.class);
		ListView list = phrasebook.findViewById(R.id.id_list_phrasebook);
		// 12 tags in this build; row 0 is open and row 7, Directions, is locked.
		assertEquals(12, list.getCount());

		View first = list.getAdapter().getView(0, null, list);
		assertEquals("If you only learn 10 things", ((TextView) first.findViewById(R.id.id_txtPhraseCell)).getText());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.img_blue_lock).getVisibility());
		View locked = list.getAdapter().getView(7, null, list);
		TextView lockedTitle = locked.findViewById(R.id.id_txtPhraseCell);
		assertEquals("Directions", lockedTitle.getText());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.img_blue_lock).getVisibility());
		// A locked row shows the blue lock and draws its title in bright blue.
		assertEquals(phrasebook.getColor(R.color.color_text_bright_blue), lockedTitle.getCurrentTextColor());
		assertEquals(R.drawable.img_tag_directions, resIdOf(((ImageView) locked.findViewById(R.id.id_imgTag)).getDrawable()));

		// Opening an enabled tag starts the index with that tag's id, 1 for the first row.
		list.performItemClick(first, 0, 0);
		Intent index = shadowOf(phrasebook).getNextStartedActivity();
		assertEquals(ActivityIndex.class.getName(), index.getComponent().getClassName());
		assertEquals(1, index.getIntExtra("com.velvevio.android.extrakey.TagID", 0));

		// A locked row starts no screen; after the looper runs, an upsell dialog names the tag and
		// its card count, and Learn more opens the upsell screen, after which the dialog is gone
		// within a second.
		list.performItemClick(locked, 7, 0);
		idle();
		DialogFragment upsell = (DialogFragment) phrasebook.getSupportFragmentManager().findFragmentByTag("dialog");
		View dialog = upsell.getView();
		assertEquals("Get 3 flashcards for Directions by upgrading to the full version",
				((TextView) dialog.findViewById(R.id.id_txtMsg)).getText().toString());
		click(dialog.findViewById(R.id.id_btnLearnMore));
		assertEquals(ActivityUpSell.class.getName(), shadowOf(phrasebook).getNextStartedActivity().getComponent().getClassName());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(upsell.isAdded());
	}

	/**
	 * Collects the first text of each row of the list shown by the index, which is child 0 of the
	 * list container; rows are built through the adapter, so every position is read whether or not
	 * it is on screen.
	 */
	private static List<String> listed(ActivityIndex index) {
		ListView list = (ListView) ((android.view.ViewGroup) index.findViewById(R.id.id_index_list_container)).getChildAt(0);
		List<String> top = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			top.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.id_txtIndexCell1)).getText().toString());
		return top;
	}

	@Test
	public void indexTabsSortTheTagsCardsKeepTheChoiceAndOpenSimpleCards() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityIndex.class)
				.putExtra("com.velvevio.android.extrakey.TagID", 1);
		ActivityIndex index = start(ActivityIndex.class, intent);
		TabLayout tabs = index.findViewById(R.id.index_tabs);
		// Three tabs, of which the first two are checked: the Sinhala tab orders the cards by the
		// Sinhala text in the first cell, the English tab by translation.
		assertEquals(3, tabs.getTabCount());
		assertEquals("Sinhala", tabs.getTabAt(0).getText());
		assertEquals("English", tabs.getTabAt(1).getText());
		assertEquals(Arrays.asList("ayubowan", "karunakara", "nehe", "ow", "sthuthiyi"), listed(index));

		// Selecting the English tab re-sorts by translation and saves BY_TRANSLATION as the index
		// sort, and a second index for the same tag then opens on tab 1.
		tabs.getTabAt(1).select();
		idle();
		assertEquals(Arrays.asList("Hello", "No", "Please", "Thank you", "Yes"), listed(index));
		assertEquals(SortOrder.BY_TRANSLATION, AppPreferences.getInstance().getIndexSort());

		ActivityIndex again = start(ActivityIndex.class, intent);
		assertEquals(1, ((TabLayout) again.findViewById(R.id.index_tabs)).getSelectedTabPosition());

		ListView list = (ListView) ((android.view.ViewGroup) again.findViewById(R.id.id_index_list_container)).getChildAt(0);
		// Row 3 is "Thank you" in translation order; the cards screen gets position 3 as
		// FirstShowPage together with the sort code and the tag id.
		list.performItemClick(null, 3, 0);
		Intent cards = shadowOf(again).getNextStartedActivity();
		assertEquals(ActivitySimpleCards.class.getName(), cards.getComponent().getClassName());
		assertEquals(3, cards.getIntExtra("com.velvevio.android.extrakey.FirstShowPage", -1));
		assertEquals(SortOrder.BY_TRANSLATION.getCode(), cards.getIntExtra("com.velvevio.android.extrakey.SortBy", -1));
		assertEquals(1, cards.getIntExtra("com.velvevio.android.extrakey.TagID", -1));

		// Up from the index returns to the phrasebook.
		again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(ActivityPhrasebook.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void simpleCardsPageStarAndPlayTheTappedCard() {
		// Audio files are copied before the screen starts, as the play step below uses them.
		copyAudio();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySimpleCards.class)
				.putExtra("com.velvevio.android.extrakey.TagID", 1)
				.putExtra("com.velvevio.android.extrakey.FirstShowPage", 3)
				.putExtra("com.velvevio.android.extrakey.SortBy", SortOrder.BY_TRANSLATION.getCode());
		ActivitySimpleCards cards = start(ActivitySimpleCards.class, intent);
		ViewPager2 pager = cards.findViewById(R.id.card_pager);
		// Page index 3 is the fourth of five cards, labelled "4 of 5".
		assertEquals(3, pager.getCurrentItem());
		View page = currentPage(cards);
		assertEquals("4 of 5", ((TextView) page.findViewById(R.id.label_card_number)).getText().toString());

		// The right side moves forward one page to index 4, the last; two taps on the left side
		// then move back to index 2. The current page is looked up again after each move.
		click(page.findViewById(R.id.card_right_side));
		assertEquals(4, pager.getCurrentItem());
		page = currentPage(cards);
		click(page.findViewById(R.id.card_left_side));
		click(currentPage(cards).findViewById(R.id.card_left_side));
		assertEquals(2, pager.getCurrentItem());

		// "Please" is the third card by translation: star it and find it in Favorites.
		page = currentPage(cards);
		ImageView star = page.findViewById(R.id.button_favorite_star);
		click(star);
		// The star switches to its on drawable, and the card becomes the only favorite when the
		// favorites are read back in presentation order.
		assertEquals(R.drawable.img_favorite_on, resIdOf(star.getDrawable()));
		List<Card> favorites = CardManager.peekInstance().getCardsForGroup(
				new CardGroup(cards, CardSource.FAVORITES, 0), SortOrder.BY_PRESENTATION_ORDER);
		assertEquals(Arrays.asList("Please"), translations(favorites));

		View play = page.findViewById(R.id.play_button);
		// The play button shows its on background while the audio plays and goes back to off once
		// two seconds of main-looper time have passed.
		click(play);
		assertEquals(R.drawable.img_play_button_on, resIdOf(play.getBackground()));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(R.drawable.img_play_button_off, resIdOf(play.getBackground()));

		// Up from the cards returns to the index with the same tag id.
		cards.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(cards).getNextStartedActivity();
		assertEquals(ActivityIndex.class.getName(), up.getComponent().getClassName());
		assertEquals(1, up.getIntExtra("com.velvevio.android.extrakey.TagID", -1));
	}

	@Test
	public void playAfterStopPlaysTheCardAgain() {
		copyAudio();
		ActivitySimpleCards cards = start(ActivitySimpleCards.class, new Intent(RuntimeEnvironment.getApplication(), ActivitySimpleCards.class)
				.putExtra("com.velvevio.android.extrakey.TagID", 1));
		View play = currentPage(cards).findViewById(R.id.play_button);
		// The second click stops playback, and a third click after the stop plays the card again
		// instead of staying stopped.
		click(play);
		click(play);
		assertEquals(R.drawable.img_play_button_off, resIdOf(play.getBackground()));
		click(play);
		assertEquals(R.drawable.img_play_button_on, resIdOf(play.getBackground()));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(R.drawable.img_play_button_off, resIdOf(play.getBackground()));
	}

	@Test
	public void starringAgainRemovesTheCardFromFavorites() {
		CardManager manager = CardManager.peekInstance();
		CardGroup favorites = new CardGroup(RuntimeEnvironment.getApplication(), CardSource.FAVORITES, 0);
		Card hello = manager.searchCards("Hello").get(0);
		// toggleFavorite returns the new state: true when the card is added, false when it is
		// removed, after which the favorites group is empty.
		assertTrue(manager.toggleFavorite(hello));
		assertTrue(manager.isFavorite(hello));
		assertFalse(manager.toggleFavorite(hello));
		assertTrue(manager.getCardsForGroup(favorites, SortOrder.BY_PRESENTATION_ORDER).isEmpty());
	}

	/**
	 * Builds a card whose id is the hash of its code; every card gets the same other arguments, so
	 * the sorts below depend only on code and translation.
	 */
	private static Card card(String code, String translation) {
		return new Card(code.hashCode(), "SI", null, "r", null, "t", null, code, translation);
	}

	@Test
	public void sortRulesRankByCodeOrTextIgnoringCaseAndLeadingPunctuation() throws Exception {
		CardManager manager = CardManager.peekInstance();
		List<Card> cards = new ArrayList<>(Arrays.asList(card("X1", "...zebra"), card("M1536", "Two"),
				card("M0043", "One"), card("X2", "apple"), card("M1530", "Three")));
		// Presentation order leaves these five cards in the order they were given.
		manager.sortByTarget(cards, SortOrder.BY_PRESENTATION_ORDER);
		assertEquals(Arrays.asList("...zebra", "Two", "One", "apple", "Three"), translations(cards));
		// Translation order ignores case and the leading dots: apple, One, Three, Two, then
		// "...zebra" ranked as "zebra".
		manager.sortByTarget(cards, SortOrder.BY_TRANSLATION);
		assertEquals(Arrays.asList("apple", "One", "Three", "Two", "...zebra"), translations(cards));
		// sortByCodes puts the listed codes first, in the list's order: M0043, M1536, M1530 give
		// One, Two, Three, and only those three positions are checked.
		manager.sortByCodes(cards, Arrays.asList("M0043", "M1536", "M1530"));
		assertEquals(Arrays.asList("One", "Two", "Three"), translations(cards).subList(0, 3));
		// The numbers tag (order 10) is ranked by the fixed code list, whatever order is asked for.
		AppPreferences.getInstance().setFndDeckDefault(true);
		// The flag is set and the purchaser reloaded before tag 10 is read. The expected One to
		// Five is not the alphabetical Five, Four, One, Three, Two that BY_TRANSLATION would give.
		UpsellTest.reloadPurchaser();
		assertEquals(Arrays.asList("One", "Two", "Three", "Four", "Five"), translations(manager.getCardsForGroup(
				new CardGroup(RuntimeEnvironment.getApplication(), CardSource.CARDS_WITH_TAG, 10), SortOrder.BY_TRANSLATION)));
	}
}
