/*
 * Shows a full-screen dialog that lists card decks and stores the tapped deck in AppPreferences as
 * either the flashcard deck or the speech-card deck. onCreate loads tags through CardManager,
 * builds deckOptions and the parallel deckItems array, and reads the current deck. onCreateView
 * wraps a DeckAdapter in a SectionedListAdapter and slides the panel up from below. A tap maps the
 * list position back to deckOptions, saves and announces a changed deck through the "deckChanged"
 * fragment result, and then calls dismissAnimated, whose slide-out ends in dismiss(). The tap
 * handler and every dismiss path share the dismissing flag, so the exit runs only once.
 */
package app.billing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.audio.AudioPlayer;
import app.data.AppPreferences;
import app.data.CardGroup;
import app.data.CardManager;
import app.data.Tag;
import app.model.CardSource;
import app.util.DeckListItem;
import app.util.SectionedListAdapter;

import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;
import com.velvevio.android.utils.SectionListView;

import java.util.ArrayList;

public class DeckChooserFragment extends DialogFragment implements AdapterView.OnItemClickListener {


    private View rootView;
    private View visibleView;
    private View dimView;
    private Button exitButton;
    /**
     * Set by the first dismissAnimated call and never cleared, so later taps and dismiss requests
     * are ignored while the panel slides out.
     */
    private boolean dismissing;
    private SectionedListAdapter listAdapter;
    /**
     * Parallel to deckOptions: entry i holds the title and subtitle of deckOptions.get(i). Only
     * the DeckAdapter constructor receives this array.
     */
    private DeckListItem deckItems[];

    /**
     * selectedDeck drives the check mark in each row. originalDeck is the deck stored when the
     * dialog opened, and a tap writes preferences only when the chosen deck does not match it.
     */
    private CardGroup selectedDeck;
    private CardGroup originalDeck;
    private ArrayList<Tag> tags;
    private ArrayList<CardGroup> deckOptions;

    /**
     * True when the caller passed card type 1. It picks whether the flashcard deck or the
     * speech-card deck is read and written.
     */
    private boolean singleCardMode;
    /**
     * Row adapter that takes its content from deckOptions rather than its backing array: the row
     * count and each row's title, icon and check mark all come from deckOptions, whose indices
     * line up with deckItems.
     */
    private class DeckAdapter extends ArrayAdapter<DeckListItem> {

        public DeckAdapter(Context context, int resource, DeckListItem[] items) {
            super(context, resource, items);
        }

        @Override
        public int getCount() {
            // Returns 0 until loadDeckOptions has filled deckOptions in onCreate.
            if (deckOptions != null) {
                return deckOptions.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses convertView when the list supplies one and inflates a new row only otherwise.
            // Every field is set below, so a recycled row shows no stale deck.
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_deck_chooser, parent, false);
            }

            TextView tv = view.findViewById(R.id.id_txtDeckCell);
            ImageView imgTag = view.findViewById(R.id.id_imgTag);
            ImageView imgCheck = view.findViewById(R.id.id_imgCheck);

            CardGroup cardGroup = deckOptions.get(position);

            tv.setText(cardGroup.getTitle());
            imgTag.setImageDrawable(cardGroup.getIcon());
            imgTag.setContentDescription(cardGroup.getTitle());

            // CardGroup.matches decides the check, so a deck equal to the stored one is marked
            // even when it is a different object.
            imgCheck.setVisibility(cardGroup.matches(selectedDeck)  ? View.VISIBLE : View.INVISIBLE);

            return view;
        }
    }

    /**
     * Fades the view from fully opaque to transparent over 500 ms, the same length as the slide,
     * so both finish together.
     */
    private void fadeView(final View view, final boolean hide) {
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500L);
        view.startAnimation(anim);
    }

    /**
     * Builds the deck list in a fixed order: Favorites, All cards, All cards seen today and All
     * cards seen before, then one deck per enabled tag in the order loadTags returned them. With 5
     * tags of which 2 are enabled, deckOptions and deckItems each get 6 entries. tags must already
     * be loaded.
     */
    private void loadDeckOptions() {
        deckOptions = new ArrayList<CardGroup>();

        deckOptions.add(new CardGroup(getActivity(), CardSource.FAVORITES, 0));

        deckOptions.add(new CardGroup(getActivity(), CardSource.ALL_CARDS, 0));
        deckOptions.add(new CardGroup(getActivity(), CardSource.ALL_CARDS_SEEN_TODAY, 0));
        deckOptions.add(new CardGroup(getActivity(), CardSource.ALL_CARDS_SEEN_BEFORE, 0));

        // Tag decks are told apart by the tag's order value, while the fixed decks pass 0.
        for (Tag tag : tags) {
            if (tag.isEnabled()) {
                deckOptions.add(new CardGroup(getActivity(), CardSource.CARDS_WITH_TAG, tag.getOrder()));
            }
        }

        deckItems = new DeckListItem[deckOptions.size()];
        for (int i=0; i<deckOptions.size(); i++) {
            CardGroup cardGroup = deckOptions.get(i);
            String subTitle;
            // Only tag decks get the by_topic subtitle; the fixed decks carry an empty one.
            if (cardGroup.getType() == CardSource.CARDS_WITH_TAG) {
                subTitle = getContext().getResources().getString(R.string.by_topic);
            } else {
                subTitle = "";
            }
            deckItems[i] = new DeckListItem(cardGroup.getTitle(), subTitle);
        }

    }

    /**
     * Offsets are fractions of the view's own height. Hiding moves the view from 0 to 1, so a 600
     * px panel ends 600 px lower, below its resting place; showing runs the same path in reverse.
     */
    private void slideView(final View view, final boolean hide) {
        float yFrom;
        float yTo;

        if (hide) {
            yFrom = 0;
            yTo = 1;
        } else {
            yFrom = 1;
            yTo = 0;
        }
        final TranslateAnimation anim =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, yFrom,
                        Animation.RELATIVE_TO_SELF, yTo);
        anim.setDuration(500L);

        // Keeps the final offset after the 500 ms run, so a hidden panel stays off screen until
        // dismiss() removes the dialog, and a shown panel stays in place.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hide slide calls dismiss(). The show slide reveals the exit button, which stays
                // invisible until the panel is in place.
                if (hide) {
                    dismiss();
                } else {
                    exitButton.setVisibility(View.VISIBLE);
                }
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Shared by the exit button and the dim backdrop, so both close the dialog the same way.
     */
    private class DeckDismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissAnimated();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CardManager cm;

        // The result is dereferenced at once, so peekInstance must not return null when this
        // dialog is created.
        cm = CardManager.peekInstance();
        tags = cm.loadTags();

        // Must run after tags is set, because loadDeckOptions iterates it.
        loadDeckOptions();

        Bundle args = getArguments();

        // getArguments must be non-null. Bundle.getInt returns 0 for a missing key, so a dialog
        // opened without a card type falls into speech-card mode.
        final int cardType = args.getInt("com.velvevio.android.extrakey.CardType");

        // card type 1 selects the flashcard deck
        singleCardMode = (cardType == 1);
        AppPreferences ap = AppPreferences.getInstance();
        selectedDeck = singleCardMode ? ap.getFlashcardsDeck() : ap.getSpeechCardsDeck();
        // Kept so onItemClick can tell whether the tapped deck differs from the one stored when
        // the dialog opened.
        originalDeck = selectedDeck;

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_deck_chooser, container, false);

        visibleView = rootView.findViewById(R.id.deckchooser_visible_view);
        dimView = rootView.findViewById(R.id.deckchooser_dim_view);

        // hide system ui
        requireDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // transparent background
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // outer click to dismiss
        requireDialog().setCanceledOnTouchOutside(true);

        AutoResizeTextView txtDeckName = rootView.findViewById(R.id.choosedeck_current_deck_name);
        // Shows the title of the deck stored when the dialog opened. A tap never refreshes it,
        // because the dialog closes right after any deck tap.
        txtDeckName.setTextWithSize(selectedDeck.getTitle(), R.dimen.textsize_var_medium, null, 1);

        SectionListView listview = rootView.findViewById(R.id.id_list_Deck);

        DeckAdapter adapter = new DeckAdapter(getContext(),
                R.id.id_txtDeckCell,
                deckItems);

        // The sectioned wrapper inserts header rows, so list positions no longer equal deckOptions
        // indices; onItemClick converts them.
        listAdapter = new SectionedListAdapter(inflater, adapter);

        listview.setOnItemClickListener(this);
        listview.setAdapter(listAdapter);

        exitButton = rootView.findViewById(R.id.id_btnDeckExit);
        // Hidden until the entry slide ends, when slideView's end callback makes it visible.
        exitButton.setVisibility(View.INVISIBLE);
        exitButton.setOnClickListener(new DeckDismissListener());

        dimView.setOnClickListener(new DeckDismissListener());

        // Starts the entry slide from one panel height below the resting place.
        slideView(visibleView, false);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Once a dismissal has started, further taps are ignored, so a second tap can't save
        // another deck during the exit slide. A header tap picks no deck.
        if (dismissing || listAdapter.isSectionPosition(position)) {
            return;
        }

        // The position is in the sectioned adapter's terms; getItemIndex maps it to the index into
        // deckOptions.
        int optionIdx = listAdapter.getItemIndex(position);
        selectedDeck = deckOptions.get(optionIdx);

        // The sound, the preference write, the list refresh and the "deckChanged" result happen
        // only for a real change. Tapping the current deck just closes the dialog.
        if (!selectedDeck.matches(originalDeck)) {
            AppPreferences appPrefs = AppPreferences.getInstance();
            if (appPrefs.isSoundEffectsOn()) {
                AudioPlayer audioPlayer = AudioPlayer.getInstance(getContext());
                audioPlayer.playRaw(R.raw.shuffle_cards);
            }

            if (singleCardMode) {
                AppPreferences.getInstance().setFlashcardsDeck(selectedDeck);
            } else {
                AppPreferences.getInstance().setSpeechCardsDeck(selectedDeck);
            }

            // Redraws the check mark on the new deck while the panel slides out.
            listAdapter.notifyDataSetChanged();
            // Listeners on the parent fragment manager registered for "deckChanged" receive an
            // empty Bundle. The key alone signals the change, and the new deck is already in
            // AppPreferences.
            getParentFragmentManager().setFragmentResult("deckChanged", new Bundle());
        }

        // Every tap on a non-header row closes the dialog, whether or not the deck changed.
        dismissAnimated();

    }

    /**
     * Hides the exit button, slides the panel down and fades the backdrop; the slide's end
     * callback then calls dismiss(). The dismissing check makes repeat calls from the button, the
     * backdrop or a list tap do nothing.
     */
    protected void dismissAnimated() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        exitButton.setVisibility(View.INVISIBLE);
        slideView(visibleView, true);
        fadeView(dimView, true);
    }

}
