/*
 * Drives the flash cards screen through Robolectric on the bundled cards: revealing a card and
 * logging it as seen, fitting long text, the deck and prompt choosers, shuffle, and the audio
 * buttons. It also checks SectionedListAdapter's counting and tap mapping on their own. Each test
 * starts from the fresh singletons that AppTestCase leaves, on the "If you only learn 10 things"
 * deck.
 */
package com.velvevio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.card.CardPagerController;
import app.data.AppPreferences;
import app.data.Card;
import app.data.CardGroup;
import app.data.CardManager;
import app.model.CardSource;
import app.model.PromptType;
import app.model.SortOrder;
import app.util.SectionedItem;
import app.util.SectionedListAdapter;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlashCardsTest extends AppTestCase {

	/**
	 * Translations of a deck's cards in presentation order, read from CardManager rather than from
	 * the screen.
	 */
	private static List<String> seen(CardSource deck) {
		return translations(CardManager.peekInstance().getCardsForGroup(
				new CardGroup(RuntimeEnvironment.getApplication(), deck, 0), SortOrder.BY_PRESENTATION_ORDER));
	}

	private static View page(ActivityNemoCards cards) {
		return currentPage(cards);
	}

	private static String topText(View page) {
		// The first text shown under the card's foreign words area, its top line.
		return StartApp.shownTexts(page.findViewById(R.id.foreign_words_root)).get(0);
	}

	@Test
	public void aCoveredCardRevealsOnTapAndLandsInTheSeenDecks() {
		ActivityNemoCards cards = start(ActivityNemoCards.class);
		assertEquals("Flash Cards", cards.getTitle().toString());
		View page = page(cards);
		assertEquals("ආයුබෝවන්", topText(page));
		View star = page.findViewById(R.id.button_favorite_star);
		// The favorite star stays hidden while the card is covered.
		assertEquals(View.INVISIBLE, star.getVisibility());

		click(page.findViewById(R.id.card_cover));
		assertEquals(View.VISIBLE, star.getVisibility());
		// The tap shows the star at once, but the cover leaves the view tree only after time
		// passes on the main looper; one second is enough.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(page.findViewById(R.id.card_cover));

		// Revealing the first card counts it as seen today.
		assertEquals(java.util.Arrays.asList("Hello"), seen(CardSource.ALL_CARDS_SEEN_TODAY));
		// Moving on through the right side leaves both cards in the seen-before deck.
		click(page.findViewById(R.id.card_right_side));
		assertEquals(java.util.Arrays.asList("Hello", "Thank you"), seen(CardSource.ALL_CARDS_SEEN_BEFORE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLongWordShrinksToStandOnOneLine() {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		page(start(ActivityNemoCards.class)).findViewsWithText(found, "ආයුබෝවන්", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, ((TextView) found.get(0)).getLayout().getLineCount());
	}

	@Test
	public void theDeckChooserSavesThePickAndRestartsOnIt() {
		ActivityNemoCards cards = start(ActivityNemoCards.class);
		DialogFragment chooser = openDialog(cards, R.id.menu_item_choose_deck);
		View dialog = chooser.getView();
		assertEquals("If you only learn 10 things", ((TextView) dialog.findViewById(R.id.choosedeck_current_deck_name)).getText().toString());
		ListView list = dialog.findViewById(R.id.id_list_Deck);
		// A header for the fixed decks, the four of them, the "By topic" header and the seven open tags.
		assertEquals(13, list.getCount());
		assertEquals("By topic", list.getAdapter().getItem(5));
		View firstTag = list.getAdapter().getView(6, null, list);
		// Row 6 shows its check and row 1 does not; row 5 is a header string, not a deck row.
		assertEquals(View.VISIBLE, firstTag.findViewById(R.id.id_imgCheck).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.id_imgCheck).getVisibility());

		// Row 1, just under the first header, is the Favorites deck. Picking it saves the deck and
		// finishes the screen so that a fresh one starts on it.
		list.performItemClick(null, 1, 0);
		idle();
		assertEquals(CardSource.FAVORITES, AppPreferences.getInstance().getFlashcardsDeck().getType());
		assertTrue(cards.isFinishing());
		ActivityNemoCards restarted = follow(cards, ActivityNemoCards.class);
		// A fresh state has no favorites, so the restarted screen shows the empty-deck label.
		assertEquals(restarted.getString(R.string.empty_deck_there_are_no_favorite_cards_tap_a_cards_star_to_make_it_a_favorite_br_br_please_choose_another_deck),
				((TextView) restarted.findViewById(R.id.card_pager_empty_label)).getText().toString());
	}

	@Test
	public void aHeaderTapInTheDeckChooserKeepsTheDeck() {
		ActivityNemoCards cards = start(ActivityNemoCards.class);
		DialogFragment chooser = openDialog(cards, R.id.menu_item_choose_deck);
		ListView list = chooser.getView().findViewById(R.id.id_list_Deck);
		// Position 5 is the "By topic" header: the tap leaves the deck as it was and keeps the
		// screen running.
		list.performItemClick(null, 5, 0);
		idle();
		assertEquals("If you only learn 10 things", AppPreferences.getInstance().getFlashcardsDeck().getTitle());
		assertFalse(cards.isFinishing());
	}

	@Test
	public void aSectionedListCountsAgainWhenItsRowsChange() {
		Context context = RuntimeEnvironment.getApplication();
		// A mutable copy, because the list from Arrays.asList can't shrink and remove would throw.
		ArrayAdapter<SectionedItem> rows = new ArrayAdapter<>(context, R.layout.list_item_deck_chooser,
				new ArrayList<>(Arrays.asList(new SectionedItem("A"), new SectionedItem("A"), new SectionedItem("B"))));
		ListView list = new ListView(context);
		list.setAdapter(new SectionedListAdapter(LayoutInflater.from(context), rows));
		// Sections A, A, B give two headers and three rows: 5 positions.
		assertEquals(5, list.getCount());
		rows.remove(rows.getItem(2));
		// Removing the B row drops its header too, 1 + 2 = 3, so the count follows the inner
		// adapter's change.
		assertEquals(3, list.getCount());
	}

	@Test
	public void aSectionedListHandsARowTapOnWithTheRowsIndex() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayAdapter<SectionedItem> rows = new ArrayAdapter<>(context, R.layout.list_item_deck_chooser,
				Arrays.asList(new SectionedItem("A"), new SectionedItem("A"), new SectionedItem("B")));
		ListView list = new ListView(context);
		SectionedListAdapter sectioned = new SectionedListAdapter(LayoutInflater.from(context), rows);
		int[] tapped = {-1};
		sectioned.setOnItemClickListener((parent, view, index, id) -> tapped[0] = index);
		list.setAdapter(sectioned);
		list.setOnItemClickListener(sectioned);
		// Positions run header A, row 0, row 1, header B, row 2, so position 4 reaches the
		// listener as index 2.
		list.performItemClick(null, 4, 0);
		assertEquals(2, tapped[0]);
	}

	@Test
	public void anEmptyDeckOfTodaysCardsSaysSo() {
		// Saved before the screen starts, so it opens on this deck, and no card has been shown
		// today yet.
		AppPreferences.getInstance().setFlashcardsDeck(new CardGroup(RuntimeEnvironment.getApplication(), CardSource.ALL_CARDS_SEEN_TODAY, 0));
		ActivityNemoCards cards = start(ActivityNemoCards.class);
		assertEquals(cards.getString(R.string.empty_deck_no_cards_have_yet_been_shown_today_br_br_please_choose_another_deck),
				((TextView) cards.findViewById(R.id.card_pager_empty_label)).getText().toString());
	}

	@Test
	public void thePromptChooserSavesThePickAndRebuildsTheCards() {
		ActivityNemoCards cards = start(ActivityNemoCards.class);
		DialogFragment chooser = openDialog(cards, R.id.menu_item_choose_prompt);
		ListView list = chooser.getView().findViewById(R.id.prompt_chooser_listview);
		// Five positions, with row 1 checked as the current prompt.
		assertEquals(5, list.getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_prompt_chooser_check).getVisibility());

		// Row 2 is the translation prompt. The check moves to it, the dialog stays open, and the
		// rebuilt card shows its translation on top.
		list.performItemClick(null, 2, 0);
		idle();
		assertEquals(PromptType.PROMPT_WITH_TRANSLATION, AppPreferences.getInstance().getFlashcardPrompt());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.list_item_prompt_chooser_check).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_prompt_chooser_check).getVisibility());
		assertTrue(chooser.isAdded());
		assertEquals("Hello", topText(page(cards)));
	}

	@Test
	public void shuffleKeepsTheCardOnScreenBothWays() {
		ActivityNemoCards cards = start(ActivityNemoCards.class);
		CardPagerController controller = cards.getController();
		// Two steps forward leave the pager at item 2.
		controller.nextCard();
		controller.nextCard();
		idle();
		ViewPager2 pager = cards.findViewById(R.id.card_pager);
		String shown = topText(page(cards));

		cards.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_shuffle_on_off));
		idle();
		assertTrue(AppPreferences.getInstance().isShuffleOn());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		// Turning shuffle on moves the card on screen to item 0 rather than showing another card;
		// turning it off puts it back at item 2.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(shown, topText(page(cards)));

		cards.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_shuffle_on_off));
		idle();
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		assertEquals(2, pager.getCurrentItem());
		assertEquals(shown, topText(page(cards)));
	}

	@Test
	public void aSecondTapOnPlayStopsTheAudio() {
		copyAudio();
		View play = page(start(ActivityNemoCards.class)).findViewById(R.id.play_button);
		// Both taps come before the main looper runs what they posted; afterwards the button shows
		// its off image.
		play.performClick();
		play.performClick();
		idle();
		assertEquals(R.drawable.img_play_button_off, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anAudioPromptPlaysTheCardAsItShows() {
		copyAudio();
		AppPreferences.getInstance().setFlashcardPrompt(PromptType.PROMPT_WITH_AUDIO);
		ActivityNemoCards cards = start(ActivityNemoCards.class);
		View play = page(cards).findViewById(R.id.play_button);
		// With the audio prompt, the play button is already on while the card is still covered.
		assertEquals(R.drawable.img_play_button_on, shadowOf(play.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, page(cards).findViewById(R.id.card_cover).getVisibility());
	}
}
