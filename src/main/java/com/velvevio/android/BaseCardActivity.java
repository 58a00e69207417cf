/*
 * Pages through the cards of one deck, with subclasses supplying the deck, the card mode and an
 * integer card type. onCreate loads the deck's cards in presentation order. If there are any, it
 * hands them to a CardPagerController that drives the ViewPager2; otherwise it shows a message
 * saying why the deck is empty. Menu items open the deck and prompt chooser dialogs, search and
 * preferences, or toggle shuffle. The dialogs report back through fragment results: a prompt
 * change rebuilds the pager's adapter in place, and a deck change restarts the whole activity so
 * that onCreate loads the new deck.
 */
package com.velvevio.android;

import android.app.ActionBar;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import app.billing.DeckChooserFragment;
import app.billing.PromptChooserFragment;
import app.card.CardPagerController;
import app.data.Card;
import app.data.CardGroup;
import app.data.CardManager;
import app.model.CardSource;
import app.model.CardType;
import app.model.SortOrder;

import com.velvevio.android.sinhala.R;

import java.util.ArrayList;

public abstract class BaseCardActivity extends FragmentActivity implements CardPagerController.PageSettledListener {


    protected abstract CardGroup getDeck();
    protected abstract CardType getCardMode();
    abstract int getCardType();

    /**
     * Shows the deck chooser as a dialog tagged "dialog", first removing any dialog already shown
     * under that tag so two choosers are never stacked. Adding the transaction to the back stack
     * lets Back dismiss the dialog. The card type goes to the chooser through its fragment
     * arguments under the extra key.
     */
    private void showChooseDeckDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DeckChooserFragment dcf = new DeckChooserFragment();
        Bundle args = new Bundle();
        args.putInt("com.velvevio.android.extrakey.CardType", getCardType());
        dcf.setArguments(args);
        dcf.show(ft, "dialog");
    }

    /**
     * Follows the same pattern as the deck chooser and shares the "dialog" tag, so opening either
     * chooser replaces whichever one is already showing.
     */
    private void showChoosePromptDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        PromptChooserFragment pcf = new PromptChooserFragment();
        Bundle args = new Bundle();
        args.putInt("com.velvevio.android.extrakey.CardType", getCardType());
        pcf.setArguments(args);
        pcf.show(ft, "dialog");
    }

    private CardPagerController pagerController;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        setupActionBar();
        
        // The deck stays fixed for the life of this activity, because the cards are only loaded
        // here; this is why a deck change restarts the activity instead of updating the pager.
        ArrayList<Card> cards = CardManager.peekInstance().getCardsForGroup(getDeck(), SortOrder.BY_PRESENTATION_ORDER);

        // An empty deck never gets a controller. Every later use of pagerController has to allow for null.
        if(cards.size() > 0) {
            ViewPager2 vp = findViewById(R.id.card_pager);
            // The controller gets the favorites group only when this deck is the favorites deck;
            // for every other source it gets null.
            CardGroup favorites = getDeck().getType() == CardSource.FAVORITES ?
                    getDeck() : null;
            pagerController = new CardPagerController(getApplicationContext(), getCardMode(), this,
                    vp, cards, favorites);
            pagerController.setListener(this);
        }else{
            TextView tv = findViewById(R.id.card_pager_empty_label);
            // Picks the empty-deck message by the deck's source: one for favorites, one for cards
            // seen today, and a generic message for any other source.
            int reason = 
                    getDeck().getType() == CardSource.FAVORITES ?
                    R.string.empty_deck_there_are_no_favorite_cards_tap_a_cards_star_to_make_it_a_favorite_br_br_please_choose_another_deck :
                        getDeck().getType() == CardSource.ALL_CARDS_SEEN_TODAY ?
                                R.string.empty_deck_no_cards_have_yet_been_shown_today_br_br_please_choose_another_deck :
                    R.string.empty_deck_there_are_no_cards_in_the_selected_deck;
            tv.setText(reason);
        }
        
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Both result listeners are bound to this activity's lifecycle, so results are delivered
        // only while it is at least started. A prompt change keeps the current deck and only
        // rebuilds the adapter, which needs a controller.
        getSupportFragmentManager().setFragmentResultListener("promptChanged", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @Nullable Bundle result) {
                if(pagerController != null)
                    pagerController.restoreAdapter();
            }
        });
        // A deck change recreates the activity with its current intent, and the new deck is then
        // read through getDeck in onCreate.
        getSupportFragmentManager().setFragmentResultListener("deckChanged", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @Nullable Bundle result) {
                restartActivity();
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card_scroller, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller only exists when the deck was not empty
        if (pagerController != null)
            pagerController.unregisterPageChangeListener();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP returns to a main activity that is already in the task by finishing the
            // activities above it, instead of stacking another copy on top.
            Intent intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }else if(item.getItemId() == R.id.menu_item_choose_deck) {
            showChooseDeckDialog();
            return true;
        }else if(item.getItemId() == R.id.menu_item_choose_prompt) {
            showChoosePromptDialog();
            return true;
        }else if(item.getItemId() == R.id.menu_item_shuffle_on_off) {
            toggleShuffle();
            return true;
        }else if(item.getItemId() == R.id.menu_item_search) {
            openSearch();
            return true;
        }else if(item.getItemId() == R.id.menu_item_settings) {
            openPreferences();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }       
	}
    
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every return to the foreground, so the pages reflect anything
        // that changed while another screen was in front.
        if(pagerController != null)
            pagerController.restoreAdapter();
    }

    /**
     * The search key and the search menu item both open the search activity; returning true marks
     * the request as handled.
     */
    @Override
    public boolean onSearchRequested() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ActivitySearch.class);
        startActivity(i);
        return true;
    }
    
    private void openSearch() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ActivitySearch.class);
        startActivity(i);
    }
    
    private void openPreferences() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ActivityPreferences.class);
        startActivity(i);
    }
    
    private void toggleShuffle() {
        if(pagerController != null)
            pagerController.toggleShuffle();
    }

    /**
     * Restarts with the same intent, so the same subclass and extras are used. Zero transitions
     * around both finish and start, together with the NO_ANIMATION flag, make the swap happen
     * without a visible animation.
     */
    private void restartActivity() {
        Intent i = getIntent();
        overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.finish();
        overridePendingTransition(0, 0);
        startActivity(i);
    }
    
    /**
     * Enables the Up arrow, which onOptionsItemSelected handles as android.R.id.home, and switches
     * the window to full screen. This uses the platform action bar from getActionBar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);      
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Callers outside the activity get null here for an empty deck, because no controller is built
     * then.
     */
    public CardPagerController getController() {
        return pagerController;
    }
}
