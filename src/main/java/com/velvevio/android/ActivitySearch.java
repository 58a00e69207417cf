/*
 * Shows a live list of cards that match a query typed into the action bar's search field, and
 * opens the tapped match as a pageable card. onCreate can supply a starting query as an intent
 * extra. initViews builds the adapter over the shared results list. Each query change or submit
 * from the SearchView runs applySearch, which refills that list in place and switches between the
 * list and a message view. Tapping a row passes its position, the translation sort order and the
 * query to ActivitySimpleCards.
 */
package com.velvevio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velvevio.android.sinhala.R;

import app.data.Card;
import app.data.CardManager;
import app.model.Language;
import app.model.SortOrder;
import app.model.TargetLanguage;

import java.util.ArrayList;

public class ActivitySearch extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * The adapter is built over this list. applySearch clears and refills it in place, so the
	 * adapter must be notified rather than replaced.
	 */
	private ArrayList<Card> results = new ArrayList<>();
	private CardIndexAdapter adapter;
	/**
	 * Holds the last applied query, or null until onCreate reads the extra or the SearchView
	 * reports one. onItemClick forwards it to the card screen.
	 */
	private String searchQuery;
	private ListView resultsList;
	private TextView messageView;
	
	
	
	/**
	 * Must run after setContentView and after searchQuery is read, because the closing applySearch
	 * call shows results for the intent's query. With no extra, the query is null and applySearch
	 * returns without touching any view.
	 */
	private void initViews() {
		adapter = new CardIndexAdapter(this, results, SortOrder.BY_TRANSLATION);
		resultsList = findViewById(R.id.search_results_listview);
		resultsList.setAdapter(adapter);
		resultsList.setOnItemClickListener(this);
		messageView = findViewById(R.id.search_list_message);
		applySearch(searchQuery);
	}
	
	
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
	}



	/**
	 * A null query changes nothing. An empty query clears the list without searching and shows the
	 * prompt. A non-empty query replaces the results with CardManager's matches. Example: "xyz"
	 * with no matches hides the list and shows the not-found text, with %s replaced by "xyz".
	 */
	private void applySearch(String searchQuery) {
		if (searchQuery == null) return;
		this.searchQuery = searchQuery;
		results.clear();
		if (searchQuery.length() > 0) {
			ArrayList<Card> searchResults = CardManager.peekInstance().searchCards(searchQuery);
			results.addAll(searchResults);
		}
		// Runs for the empty query too, so a cleared list is redrawn as empty.
		adapter.notifyDataSetChanged();
		if (searchQuery.length() == 0) {
			resultsList.setVisibility(View.INVISIBLE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(R.string.enter_your_search_above);
		}else if(results.size() == 0) {
			resultsList.setVisibility(View.INVISIBLE);
			messageView.setVisibility(View.VISIBLE);			
			String message = getString(R.string.no_results_found_for_xxx);
			// Plain text replacement, so only the literal %s token is substituted and no other
			// format syntax is read.
			message = message.replace("%s", searchQuery);
			messageView.setText(message);
		} else {
			resultsList.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.INVISIBLE);
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);  
		Intent intent = getIntent();
		// Null when the screen is started without a query, as ActivitySimpleCards does from its
		// search menu item. The menu setup then shows a language hint instead.
		searchQuery = intent.getStringExtra("com.velvevio.android.extrakey.Search");
		setupActionBar();
		
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_action_search);

		SearchView searchView = (SearchView) searchItem.getActionView();

		// Keeps the search field expanded and focused, so typing can start at once.
		searchView.setIconifiedByDefault(false);

		searchView.setFocusableInTouchMode(true);
		searchView.requestFocus();
		// A query carried in is put back into the field without submitting it. Otherwise the hint
		// names both languages through the format string.
		if (searchQuery != null)
			searchView.setQuery(searchQuery, false);
		else {
			searchView.setQueryHint(
					String.format(
							getString(R.string.search_xxx1_or_xxx2),
							Language.getName(getApplicationContext()),
							TargetLanguage.getCurrentName(getApplicationContext())));
			// The hint colour, semi-transparent white, is set only if a text view with this id is
			// found inside the SearchView.
			TextView sub = searchView.findViewById(R.id.search_src_text);
			if (sub != null)
				sub.setHintTextColor(0x77FFFFFF);
		}

		// Both callbacks re-run the search, so the results follow each keystroke. Returning false
		// leaves the SearchView's default submit handling in place.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				applySearch(query);					
				return false;				
			}
			
			@Override
			public boolean onQueryTextChange(String query) {
				applySearch(query);					
				return false;	
			}
		});

		return true;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The card screen rebuilds its list by searching the same query and opens the pager at
		// this position.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivitySimpleCards.class);
		intent.putExtra("com.velvevio.android.extrakey.FirstShowPage", position);
		intent.putExtra("com.velvevio.android.extrakey.SortBy", SortOrder.BY_TRANSLATION.getCode());
		intent.putExtra("com.velvevio.android.extrakey.Search", searchQuery);
		startActivity(intent);
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch(itemId) {
		case android.R.id.home:
		{
			// CLEAR_TOP returns to an existing main screen instead of stacking a new one on top of
			// the search.
			Intent intent = new Intent(this, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The application starts with ready set to false. Each visible screen sets it to true
		// here.
		NemoApplication.getInstance().setReady(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
