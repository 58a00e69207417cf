package app.card;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.data.Card;
import app.data.CardGroup;
import app.data.CardManager;
import app.model.CardType;
import app.model.SortOrder;
import app.util.Log2;

import java.util.ArrayList;
import java.util.Random;

/**
 * Endless shuffled pager. shownCards records the card for each visited page so that swiping back
 * shows the same card.
 */
public class RandomCardAdapter extends FragmentStateAdapter {
    private ArrayList<Card> cards;
    private CardType mode;
    private CardGroup deck;
    private ArrayList<Card> shownCards;

    public RandomCardAdapter(Context context, @NonNull FragmentActivity fa, CardType mode, ArrayList<Card> cards, CardGroup deck) {
        super(fa);
        this.mode = mode;
        this.cards = cards;
        this.deck = deck;
        shownCards = new ArrayList<Card>();
    }

    /**
     * Returns a fragment corresponding to one of the pages being displayed. Each Fragment is built
     * upon a card to be displayed. In the case of an infinite shuffle random stream,
     * a page either reuses the card already shown there or gets a random card that is not
     * one of the last few shown.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        ArrayList<Card> cardsSource = cards;
        // When a deck is given, use its cards in presentation order if it has any.
        if (deck != null) {
            // Fetched again for every new page, so later pages follow the deck's current cards. An
            // empty deck falls back to the constructor list.
            ArrayList<Card> dueCards = CardManager.peekInstance()
                    .getCardsForGroup(deck, SortOrder.BY_PRESENTATION_ORDER);
            if (dueCards.size() >= 1) {
                cardsSource = dueCards;
            }
        }
        Card cardToShow = null;
        // If we're revisiting a page we've been before, get the card that was previously shown.
        if (position < shownCards.size()) {
            cardToShow = shownCards.get(position);
        }
        // If we're showing something we haven't been to, get a random card.
        if (position == shownCards.size()) {
            if (cardsSource.size() == 1) {
                // If there is only one card, just show that.
                cardToShow = cardsSource.get(0);
            } else {
                // Get a random card that wasn't any of the 3 previous cards shown
                ArrayList<Card> threePrevious = new ArrayList<Card>();
                // Excludes at most 3 recent cards and always leaves at least one card selectable.
                // For example, with 2 cards only the last shown card is excluded, and with 10
                // cards the last 3 are.
                int threePreviousSize = Math.min(shownCards.size(), cardsSource.size() - 1);
                int threeLimit = 3;
                int size = Math.min(threePreviousSize, threeLimit);

                int l = shownCards.size() - 1;
                for (int i = 0; i < size; i++) {
                    threePrevious.add(shownCards.get(l));
                    l--;
                }

                boolean retry;
                Card next;
                do {
                    retry = false;
                    Random random = new Random();
                    next = cardsSource.get(random.nextInt(cardsSource.size()));
                    for (Card c : threePrevious) {
                        // Cards are compared by id, so copies with equal ids count as the same
                        // card.
                        if (c.getId().equals(next.getId())) {
                            retry = true;
                        }
                    }
                    if (!retry) {
                        cardToShow = next;
                    }
                } while (retry);

            }
            // Only the page directly after the history is recorded, which keeps each shownCards
            // index equal to its page position.
            shownCards.add(cardToShow);
        } else if (position > shownCards.size()) {
            // Jumping past the history leaves cardToShow null, so the fragment gets a null card
            // and nothing is recorded.
            Log2.log("Skipping ahead of the random card in CardPagerAdapterRandomInfinite");
        }
        return CardFragment.newInstance(mode, cardToShow);
    }

    /**
     * Returns the new page's position so the pager can jump straight to this card.
     */
    public int appendShownCard(Card cardToShow) {
        shownCards.add(cardToShow);
        return shownCards.size() - 1;
    }

    public Card shownCardAt(int position) {
        if (position < shownCards.size()) {
            return shownCards.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // 999999 pages make the shuffle effectively endless.
        return 1000000 - 1;
    }
}
