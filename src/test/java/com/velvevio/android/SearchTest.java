/*
 * Drives the search screen through the SearchView in its action bar: typing shows matching cards
 * or a no-results message, a tapped result opens the card pager at that card, and Up returns with
 * the query and results kept. A last test calls CardManager.searchCards directly to check that
 * every word of a query has to match. The field is found by walking the whole view tree rather
 * than by id.
 */
package com.velvevio.android;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import app.data.CardManager;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

	/** The search field in the action bar. */
	private static SearchView searchField(ActivitySearch search) {
		return find(search.getWindow().getDecorView());
	}

	/**
	 * Depth-first walk of the view tree that returns the first SearchView it meets, or null when
	 * there is none.
	 */
	private static SearchView find(View view) {
		if (view instanceof SearchView)
			return (SearchView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				SearchView found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static TextView message(ActivitySearch search) {
		return search.findViewById(R.id.search_list_message);
	}

	@Test
	public void typingFindsCardsAndATapOpensThemAndUpComesBack() {
		ActivitySearch search = start(ActivitySearch.class);
		SearchView field = searchField(search);
		assertEquals("Search English or Sinhala", field.getQueryHint().toString());
		assertEquals("Enter your search above", message(search).getText().toString());

		// setQuery with submit false still updates the results once the looper runs; "koheda"
		// matches two cards, the first translated "Where?".
		field.setQuery("koheda", false);
		idle();
		ListView results = search.findViewById(R.id.search_results_listview);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Where?", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.id_txtIndexCell1)).getText());

		// Position 1 is the second result, so the cards screen opens on page "2 of 2", which shows
		// "Where is the toilet?".
		results.performItemClick(null, 1, 0);
		ActivitySimpleCards cards = follow(search, ActivitySimpleCards.class);
		View page = currentPage(cards);
		assertEquals("2 of 2", ((TextView) page.findViewById(R.id.label_card_number)).getText().toString());
		assertTrue(StartApp.shownTexts(page).contains("Where is the toilet?"));

		cards.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ActivitySearch back = follow(cards, ActivitySearch.class);
		assertEquals(2, ((ListView) back.findViewById(R.id.search_results_listview)).getAdapter().getCount());
		assertEquals("koheda", searchField(back).getQuery().toString());
	}

	@Test
	public void aQueryWithNoMatchSaysSoAsTyped() {
		ActivitySearch search = start(ActivitySearch.class);
		// The message repeats the query as typed, capital and percent sign included, and the
		// result list is hidden; clearing the query brings back the prompt text.
		searchField(search).setQuery("Zebra 100%", false);
		idle();
		assertEquals("No results found for Zebra 100%", message(search).getText().toString());
		assertEquals(View.INVISIBLE, search.findViewById(R.id.search_results_listview).getVisibility());
		searchField(search).setQuery("", false);
		idle();
		assertEquals("Enter your search above", message(search).getText().toString());
	}

	@Test
	public void everyWordMustMatchOneOfTheCardsForms() {
		CardManager manager = CardManager.peekInstance();
		// "toilet koheda" matches only the card that has both words among its forms, Sinhala
		// script is matched as well, and "toilet hello" finds nothing because no single card has
		// both words.
		assertEquals(Arrays.asList("Where is the toilet?"), translations(manager.searchCards("toilet koheda")));
		assertEquals(Arrays.asList("Thank you"), translations(manager.searchCards("ස්තූතියි")));
		assertTrue(manager.searchCards("toilet hello").isEmpty());
	}
}
