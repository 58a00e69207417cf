/*
 * Drives a ViewPager2 of card pages by choosing between a sequential adapter over the given list
 * and a shuffle adapter that keeps a growing history of randomly picked cards. The constructor
 * registers a scroll-state callback and installs the adapter named by the stored shuffle
 * preference. toggleShuffle flips that preference and carries the current card across to the other
 * adapter, while restoreAdapter reinstalls whichever adapter the preference names. The navigation
 * methods move the pager directly, and one optional listener is told when a page starts settling.
 * The constructor's callback registration is removed only by unregisterPageChangeListener.
 */
package app.card;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.velvevio.android.sinhala.R;

import app.data.AppPreferences;
import app.data.Card;
import app.data.CardGroup;
import app.model.CardType;

import java.util.ArrayList;

public class CardPagerController {
    private Context context;
    private RandomCardAdapter shuffleAdapter;
    private SequentialCardAdapter sequentialAdapter;
    private ViewPager2 viewPager;
    private PageSettledListener listener;

    /**
     * Fires when the pager begins settling toward a target page, before it becomes idle; the
     * listener is null until setListener runs, so it is checked each time.
     */
    private ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                if (listener != null) {
                    listener.onPageSettled();
                }
            }
        }
    };

    /**
     * In SIMPLE_CARD mode only the sequential adapter is built, so shuffleAdapter stays null and
     * the shuffle preference is not consulted; other modes build both adapters over the same cards
     * list.
     */
    public CardPagerController(Context ctx, CardType mode, FragmentActivity fragmentActivity, ViewPager2 vp, ArrayList<Card> cards, CardGroup deck) {
        context = ctx;
        listener = null;
        viewPager = vp;
        vp.registerOnPageChangeCallback(pageChangeListener);

        if (mode == CardType.SIMPLE_CARD) {
            sequentialAdapter = new SequentialCardAdapter(fragmentActivity, mode, cards);
            viewPager.setAdapter(sequentialAdapter);
        } else {
            sequentialAdapter = new SequentialCardAdapter(fragmentActivity, mode, cards);
            shuffleAdapter = new RandomCardAdapter(context, fragmentActivity, mode, cards, deck);

            boolean shuffleOn = AppPreferences.getInstance().isShuffleOn();
            viewPager.setAdapter(shuffleOn ? shuffleAdapter : sequentialAdapter);
        }
    }

    public void unregisterPageChangeListener() {
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    /**
     * In shuffle mode the next index is not bounded by the list, because the shuffle adapter picks
     * a card for each new position; in sequential mode a step past the last card does nothing.
     */
    public void nextCard() {
        int currentIndex = viewPager.getCurrentItem();
        if (AppPreferences.getInstance().isShuffleOn()) {
            viewPager.setCurrentItem(currentIndex + 1);
            return;
        }

        currentIndex++;
        if (currentIndex < sequentialAdapter.getItemCount()) {
            viewPager.setCurrentItem(currentIndex);
        }
    }

    public void goToCard(int cardIndex) {
        viewPager.setCurrentItem(cardIndex);
    }

    public void previousCard() {
        int currentIndex = viewPager.getCurrentItem();
        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex - 1);
        }
    }

    /**
     * Reinstalls the adapter named by the current preference. The index is read before setAdapter
     * and reapplied without animation only when it is below the new adapter's item count.
     */
    public void restoreAdapter() {
        boolean shuffleOn = AppPreferences.getInstance().isShuffleOn();
        int currentIndex;
        if (shuffleOn) {
            if (shuffleAdapter == null) {
                return;
            }
            currentIndex = viewPager.getCurrentItem();
            viewPager.setAdapter(shuffleAdapter);
            if (currentIndex < shuffleAdapter.getItemCount()) {
                viewPager.setCurrentItem(currentIndex, false);
            }
        } else {
            if (sequentialAdapter == null) {
                return;
            }
            currentIndex = viewPager.getCurrentItem();
            viewPager.setAdapter(sequentialAdapter);
            if (currentIndex < sequentialAdapter.getItemCount()) {
                viewPager.setCurrentItem(currentIndex, false);
            }
        }
    }

    public void setListener(PageSettledListener listener) {
        this.listener = listener;
    }

    /**
     * The preference is written first, so a later restoreAdapter agrees with the adapter chosen
     * here. Turning shuffle on appends the current sequential card to the shuffle history and
     * jumps to that new last slot: with 2 cards already in the history, it lands on index 2.
     * Turning it off looks the shown card up in the sequential list by equality.
     */
    public void toggleShuffle() {
        boolean toBeShuffleOn = !AppPreferences.getInstance().isShuffleOn();
        AppPreferences.getInstance().setShuffleOn(toBeShuffleOn);

        if (toBeShuffleOn) {
            int currentIndex = viewPager.getCurrentItem();
            Card cardToShow = sequentialAdapter.cardAt(currentIndex);

            // Switch to the shuffled adapter
            viewPager.setAdapter(shuffleAdapter);
            int cardIndex = shuffleAdapter.appendShownCard(cardToShow);

            // Set number to correct location
            viewPager.setCurrentItem(cardIndex, false);
            Toast.makeText(context, context.getString(R.string.shuffle_on),
                    Toast.LENGTH_LONG).show();
        } else {
            int currentIndex = viewPager.getCurrentItem();
            Card currentCard = shuffleAdapter.shownCardAt(currentIndex);

            // Switch to the sequential adapter
            viewPager.setAdapter(sequentialAdapter);
            int cardIndex = sequentialAdapter.positionOf(currentCard);

            // Set number to correct location
            viewPager.setCurrentItem(cardIndex, false);
            Toast.makeText(context, context.getString(R.string.shuffle_off),
                    Toast.LENGTH_LONG).show();
        }
    }

    public interface PageSettledListener {
        void onPageSettled();
    }
}
