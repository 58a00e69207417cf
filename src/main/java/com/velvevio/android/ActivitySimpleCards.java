/*
 * Shows a swipeable pager of simple cards taken from one of three sources chosen by intent extras:
 * a tag's cards, the results of a search query, or all cards. onCreate reads the extras and sets
 * the title. loadCards then picks the source and builds the pager controller over that list. A
 * settled page plays a switch sound when sound effects are on. The home button returns to the
 * search screen or to the index, depending on which source was used.
 */
package com.velvevio.android;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.velvevio.android.sinhala.R;

import app.audio.AudioPlayer;
import app.card.CardPagerController;
import app.data.AppPreferences;
import app.data.Card;
import app.data.CardGroup;
import app.data.CardManager;
import app.data.Tag;
import app.model.CardSource;
import app.model.CardType;
import app.model.SortOrder;

import java.util.ArrayList;

public class ActivitySimpleCards extends FragmentActivity implements CardPagerController.PageSettledListener {
	/**
	 * Index of the card shown first. At the default 0, setupPager leaves the pager where it
	 * starts.
	 */
	private int firstPage;
	private SortOrder sortOrder;
	private Tag tag;
	CardPagerController pagerController;
	private String searchText = null;
	/**
	 * Filled by loadCards and handed to the pager controller.
	 */
	private ArrayList<Card> cards = null;
	
	/**
	 * Needs cards to be loaded first, because the controller is built over that list.
	 */
	private void setupPager() {
		ViewPager2 viewPager = findViewById(R.id.card_pager);
		pagerController = new CardPagerController(getApplicationContext(), CardType.SIMPLE_CARD, this, viewPager, cards, null);
		if (firstPage != 0) pagerController.goToCard(firstPage);
		pagerController.setListener(this);
	}
	
	private void openSearch() {	
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivitySearch.class);
		startActivity(intent);
	}
	
	private void openSettings() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivityPreferences.class);
		startActivity(intent);
	}
	
	/**
	 * A tag takes priority over search text, so an intent carrying both shows the tag's cards. The
	 * search branch uses searchCards' own result order and does not apply sortOrder.
	 */
	private void loadCards() {
		if (tag != null) {
			CardGroup cardGroup = new CardGroup(getApplicationContext(), CardSource.CARDS_WITH_TAG, tag.getOrder());
			cards = CardManager.peekInstance().getCardsForGroup(cardGroup, sortOrder);
		} else if(searchText != null) {
			cards = CardManager.peekInstance().searchCards(searchText);
		} else {
			CardGroup cardGroup = new CardGroup(getApplicationContext(), CardSource.ALL_CARDS, 0);
			cards = CardManager.peekInstance().getCardsForGroup(cardGroup, sortOrder);
		}
		setupPager();
	}



	private void setupTitle() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (tag != null) {
			setTitle(getString(tag.getTitleResId()));
		} else if (searchText != null) {
			setTitle(getString(R.string.search));
		} else { // All cards.
			setTitle(getString(R.string.index));
		}
		
	}

	public CardPagerController getPagerController() {
		return pagerController;
	}

	@Override
	public void onPageSettled() {
		AppPreferences preferences = AppPreferences.getInstance();
		if (preferences.isSoundEffectsOn()) {
			AudioPlayer.getInstance(getApplicationContext()).playRaw(R.raw.card_switch);
		}
	}	

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cards);  
		
		Intent intent = getIntent();
		firstPage = intent.getIntExtra("com.velvevio.android.extrakey.FirstShowPage", 0);
		// -1000 marks a missing extra. Without it the order is presentation order; otherwise the
		// code goes through SortOrder.fromCode. The search screen sends the translation order
		// code.
		int sortOrderInt = intent.getIntExtra("com.velvevio.android.extrakey.SortBy", -1000);
		if(sortOrderInt == -1000) {			
			sortOrder = SortOrder.BY_PRESENTATION_ORDER;
		} else {
			sortOrder = SortOrder.fromCode(sortOrderInt);
		}
		// The same -1000 marker means no tag. Any other value is looked up as a tag through
		// CardManager.
		int tagId = intent.getIntExtra("com.velvevio.android.extrakey.TagID", -1000);
		tag = null;
		if(tagId != -1000) 
			tag = CardManager.peekInstance().getTag(tagId);
		searchText = intent.getStringExtra("com.velvevio.android.extrakey.Search");
		// setupTitle and loadCards both branch on tag and searchText, so both must be set before
		// these calls.
		setupTitle();
		
		loadCards();
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_simple_cards, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the controller that loadCards built during onCreate.
		pagerController.unregisterPageChangeListener();		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch(itemId) {
		case android.R.id.home: 
		{
			// With a query, Up returns to the search screen with the same text so its results
			// reappear. Otherwise Up goes to the index and, when a tag was shown, sends the tag's
			// order value under the TagID extra.
			if (searchText != null) {
				Intent intent = new Intent(this, ActivitySearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("com.velvevio.android.extrakey.Search", searchText);
				startActivity(intent);
				return true;
			} else {
				Intent intent = new Intent(this, ActivityIndex.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (tag != null) intent.putExtra("com.velvevio.android.extrakey.TagID", tag.getOrder());
				startActivity(intent);
				return true;				
			}
		}		
		case R.id.menu_item_search:
		{
			openSearch();
			return true;
		}
		case R.id.menu_item_settings:
		{
			openSettings();
			return true;
		}
		default: return super.onOptionsItemSelected(item);
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// loadCards sets the controller during onCreate, which runs before onResume. The null
		// check guards only the case where it was never set.
		if (pagerController != null)
			pagerController.restoreAdapter();
	}

	@Override
	public boolean onSearchRequested() {
		// Starts the search screen without a query, so it opens with the language hint and an
		// empty list.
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
