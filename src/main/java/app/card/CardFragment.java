/*
 * Base for the card pages: createCard picks a subclass from the card type and packs the card,
 * position and total into the fragment's arguments, which onCreate unpacks. The pager's
 * menu-visibility calls arrive through setMenuVisibility and become the onCardShown and
 * onCardHidden hooks. Subclasses call bindViews from their own onCreateView. It wires the shared
 * layout: side tap zones that page through the host's controller, the gender label, the
 * card-number label and the favorite star. Every AudioPlayer callback here is empty, so each
 * subclass overrides only the events it handles, and onDestroy detaches the fragment from the
 * player.
 */
package app.card;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import app.audio.AudioPlayer;
import app.data.AppPreferences;
import app.data.Card;
import app.data.CardManager;
import app.model.CardType;
import app.product.ScriptSettingBase;
import com.velvevio.android.ActivitySimpleCards;
import com.velvevio.android.BaseCardActivity;
import com.velvevio.android.cards.CardLexicalView;
import com.velvevio.android.cards.CardPaperView;
import com.velvevio.android.cards.FlashCardFragment;
import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;

/**
 * The base class of the card fragments. Contains common code.
 */
public abstract class CardFragment extends Fragment implements
        AudioPlayer.PlayerListener
{
    // extras
    protected Card card;
    /**
     * Both come from the arguments. bindViews shows the card-number label only when both are
     * nonzero.
     */
    protected int positionInOrder;
    protected int totalInOrder;

    // presentation
    protected CardPaperView cardPaperView;
    /**
     * Full-height tap zones. Tapping the left one moves to the previous card and the right one to
     * the next.
     */
    protected View leftSideView;
    protected View rightSideView;
    /**
     * Written only by updateGenderIndicator, which shows or hides the label and the tab together.
     */
    protected AutoResizeTextView lexicalLabelView;
    protected CardLexicalView lexicalTabView;
    /**
     * Stays null until bindViews runs. onCardShown checks for null because setMenuVisibility can
     * call it before the view exists.
     */
    protected ImageButton favoriteButton;

    /**
     * Passes 0 for position and total, so the card shows no "x of y" label.
     */
    static CardFragment newInstance(CardType cardType, Card card)
    {
        return createCard(cardType, card, 0, 0);
    }

    /**
     * Picks the subclass from the card type and stores the card, position and total in a Bundle;
     * onCreate reads them back from there rather than from a constructor.
     */
    static CardFragment createCard(CardType cardType, Card card, int positionInOrder, int totalInOrder)
    {
        CardFragment fragment = null;

        if (cardType == CardType.SIMPLE_CARD)
        {
            fragment = new SimpleCardFragment();
        }
        else if (cardType == CardType.FLASH_CARD)
        {
            fragment = new FlashCardFragment();
        }
        else if (cardType == CardType.SPEECH_CARD)
        {
            fragment = new SpeechCardFragment();
        }

        // Supply index input as an argument
        Bundle args = new Bundle();

        // The key must match the one onCreate reads. Otherwise the card comes back null.
        args.putParcelable("com.velvevio.android.extrakey.NemoCard", card);

        // Position and total are stored only when nonzero. onCreate reads a missing key as 0, so 0 means
        // the card is not part of a numbered run.
        if(positionInOrder != 0)
        {
            args.putInt("com.velvevio.android.extrakey.PositionInOrder", positionInOrder);
        }

        if(totalInOrder != 0)
        {
            args.putInt("com.velvevio.android.extrakey.TotalInOrder", totalInOrder);
        }

        // Arguments are kept by the framework when it recreates a fragment, so onCreate can
        // restore the card after a configuration change. A constructor parameter would not survive
        // that.
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments the card stays null and position and total stay 0. bindViews and
        // updateGenderIndicator both allow for a null card.
        if (getArguments() != null)
        {
            this.card = getArguments().getParcelable("com.velvevio.android.extrakey.NemoCard");
            this.positionInOrder = getArguments().getInt("com.velvevio.android.extrakey.PositionInOrder", 0);
            this.totalInOrder = getArguments().getInt("com.velvevio.android.extrakey.TotalInOrder", 0);
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Detaches this fragment from the AudioPlayer obtained for the application context. Player
        // events then no longer reach a destroyed page.
        AudioPlayer.getInstance(getActivity().getApplicationContext()).removeListener(this);
    }

    /**
     * Used as the page-visibility signal. A pager adapter such as FragmentPagerAdapter sets menu
     * visibility true on the current page and false on the others, which is routed here to
     * onCardShown or onCardHidden.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser)
    {
        super.setMenuVisibility(isVisibleToUser);

        if (isVisibleToUser)
        {
            onCardShown();
        }
        else
        {
            onCardHidden();
        }
    }

    // AudioPlayer.PlayerListener implementation
    @Override
    public void onTimeUpdate(String currentTime) { }

    /**
     * These no-op callbacks let a subclass override only the player events it cares about.
     */
    @Override
    public void onQueueFinished() { }

    @Override
    public void onPlaybackPrepared(String tag) { }

    @Override
    public void onRecordingDone(String audioPath, boolean cancelled) { }

    @Override
    public void onPlaybackFinished(String tag) { }

    @Override
    public void onAborted() { }

    @Override
    public void onRecordingStartedNotice(String audioKey) { }

    @Override
    public void onRecordingCancelledNotice(String audioKey) { }

    @Override
    public void onQueueCleared() { }



    /**
     * The two host activity types expose the pager controller under different method names. Any
     * other host gets null.
     */
    public CardPagerController getCardCallback()
    {
        if (getActivity() instanceof BaseCardActivity)
        {
            return ((BaseCardActivity)getActivity()).getController();
        }
        else if (getActivity() instanceof ActivitySimpleCards)
        {
            return ((ActivitySimpleCards)getActivity()).getPagerController();
        }
        return null;
    }


    /**
     * Default hook with nothing to do; SpeechCardFragment overrides it to release audio.
     */
    public void onCardHidden() { }

    public void onCardShown()
    {
        // Runs on every show, so the current card is handed to CardManager each time the user
        // pages to it.
        CardManager.peekInstance().saveCard(card);

        // Update the favorite button
        if (favoriteButton != null)
        {
            // Reread on each show so the star matches CardManager's current state rather than what
            // bindViews read earlier.
            boolean cardFlagged = CardManager.peekInstance().isFavorite(card);
            favoriteButton.setImageResource(cardFlagged ?
                    R.drawable.img_favorite_on :
                    R.drawable.img_favorite_off);
        }
    }

    /**
     * The inflated layout must contain every id looked up here. Only the card is checked for null,
     * not the views.
     */
    public void bindViews(View v)
    {
        cardPaperView = v.findViewById(R.id.card_paper_view);

        // left side
        leftSideView = v.findViewById(R.id.card_left_side);
        // Turns off the system click sound for taps used to page between cards.
        leftSideView.setSoundEffectsEnabled(false);
        leftSideView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                getCardCallback().previousCard();
            }
        });

        // right side
        rightSideView = v.findViewById(R.id.card_right_side);
        rightSideView.setSoundEffectsEnabled(false);
        rightSideView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                getCardCallback().nextCard();
            }
        });

        // gender indicator
        lexicalLabelView = v.findViewById(R.id.card_lexical_label);
        lexicalTabView = v.findViewById(R.id.card_lexical_tab);
        // Must come after both lexical views are assigned, because updateGenderIndicator writes to
        // both.
        updateGenderIndicator();

        // card number label
        AutoResizeTextView cardNumberLabel = v.findViewById(R.id.label_card_number);
        // Needs both values. For example, position 3 and total 10 format R.string.xxx1_of_xxx2
        // with 3 and 10, show the label and turn on the top-right notch.
        if (this.positionInOrder != 0 && this.totalInOrder != 0)
        {
            String label = String.format(getActivity().getResources().getString(R.string.xxx1_of_xxx2),
                    this.positionInOrder, this.totalInOrder);
            cardNumberLabel.setTextWithSize(label, R.dimen.textsize_var_small, null,1);
            cardNumberLabel.setVisibility(View.VISIBLE);
            cardPaperView.setShowTopRightNotch(true);
        }
        else
        {
            // INVISIBLE rather than GONE, so the label still holds its place in the layout.
            cardNumberLabel.setVisibility(View.INVISIBLE);
            cardPaperView.setShowTopRightNotch(false);
        }

        // Favorite button
        favoriteButton = v.findViewById(R.id.button_favorite_star);

        // With no card, the star keeps the image set in the layout.
        if (card != null)
        {
            boolean cardFlagged = CardManager.peekInstance().isFavorite(card);
            favoriteButton.setImageResource(cardFlagged ?
                    R.drawable.img_favorite_on :
                    R.drawable.img_favorite_off);
        }

        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // toggleFavorite returns the new state, which picks the icon directly without a
                // second lookup.
                boolean isFavorite = CardManager.peekInstance().toggleFavorite(card);
                favoriteButton.setImageResource(isFavorite ? R.drawable.img_favorite_on : R.drawable.img_favorite_off);
            }
        });
    }

    /**
     * Update the gender indicator on a card from the card's gender info.
     */
    @SuppressLint("DefaultLocale")
    public void updateGenderIndicator()
    {
        // The label appears only when all three hold: the current script setting is split, the
        // gender-info preference is on, and the card has gender info.
        boolean scriptIsSplit = ScriptSettingBase.getCurrent(getActivity().getApplicationContext()).isSplit();
        boolean genderLabelPreference = AppPreferences.getInstance().isGenderInfo();
        String genderInfo = card != null ? card.getGenderInfo() : null;

        if (scriptIsSplit && genderLabelPreference && genderInfo != null)
        {
            lexicalLabelView.setVisibility(View.VISIBLE);
            lexicalTabView.setVisibility(View.VISIBLE);

            // Lowercased so "M" and "m" both match. Letters are tested in order and the first hit
            // wins, so "mf" shows the masculine label. Likewise "F" becomes "f" and gets the
            // 102,51,51 text color.
            genderInfo = genderInfo.toLowerCase();

            if (genderInfo.contains("m"))
            {
                String genderString = getResources().getString(R.string.gender_indicator_m);
                // Alpha 204 of 255 makes every label text about 80% opaque. Only the RGB part
                // differs between branches.
                lexicalLabelView.setTextColor(Color.argb(204, 51, 51, 102));
                lexicalLabelView.setTextWithSize(genderString, R.dimen.textsize_var_medium, null,1);
            }
            else if (genderInfo.contains("f"))
            {
                String genderString = getResources().getString(R.string.gender_indicator_f);
                lexicalLabelView.setTextColor(Color.argb(204, 102, 51, 51));
                lexicalLabelView.setTextWithSize(genderString, R.dimen.textsize_var_medium, null,1);
            }
            else if (genderInfo.contains("n"))
            {
                String genderString = getResources().getString(R.string.gender_indicator_n);
                lexicalLabelView.setTextColor(Color.argb(204, 76, 76, 76));
                lexicalLabelView.setTextWithSize(genderString, R.dimen.textsize_var_medium, null,1);
            }
            else if (genderInfo.contains("b"))
            {
                String genderString = getResources().getString(R.string.gender_indicator_m_and_f);
                lexicalLabelView.setTextColor(Color.argb(204, 76, 76, 76));
                lexicalLabelView.setTextWithSize(genderString, R.dimen.textsize_var_medium, null,1);
            }
            else if (genderInfo.contains("i"))
            {
                // This label and the next are literal strings, not resources, so they are the same
                // in every locale.
                String genderString = "In";
                lexicalLabelView.setTextColor(Color.argb(204, 51, 51, 102));
                lexicalLabelView.setTextWithSize(genderString, R.dimen.textsize_var_medium, null,1);
            }
            else if (genderInfo.contains("æ"))
            {
                String genderString = "Fæ";
                lexicalLabelView.setTextColor(Color.argb(204, 102, 51, 51));
                lexicalLabelView.setTextWithSize(genderString, R.dimen.textsize_var_medium, null,1);
            }
            else
            {
                // Gender info is present but contains none of the tested letters, so the label and
                // tab are hidden.
                lexicalLabelView.setVisibility(View.INVISIBLE);
                lexicalTabView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            lexicalLabelView.setVisibility(View.INVISIBLE);
            lexicalTabView.setVisibility(View.INVISIBLE);
        }
    }
}
