/*
 * Serves one page per card in list order and gives each card fragment its 1-based position and the
 * total count. The lookups below let the pager controller map a card between this list and the
 * shuffle history.
 */
package app.card;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.data.Card;
import app.model.CardType;

import java.util.ArrayList;

public class SequentialCardAdapter extends FragmentStateAdapter {
    private ArrayList<Card> cards;
    private CardType mode;

    public SequentialCardAdapter(@NonNull FragmentActivity fa, CardType mode, ArrayList<Card> cards) {
        super(fa);
        this.mode = mode;
        this.cards = cards;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return CardFragment.createCard(mode, cards.get(position),
                position + 1, cards.size());
    }

    /**
     * Matches with equals through indexOf and returns -1 when no element equals the card.
     */
    public int positionOf(Card cardToShow) {
        return cards.indexOf(cardToShow);
    }

    public Card cardAt(int position) {
        if (position < cards.size()) {
            return cards.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
