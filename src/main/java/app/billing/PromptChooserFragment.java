/*
 * Shows a full-screen dialog that lists prompt choices for either flashcards or speech cards, and
 * saves the tapped prompt in AppPreferences. onCreate picks the PromptOptions set and the current
 * prompt from the card type argument. onCreateView attaches a PromptAdapter, which reads
 * promptData directly, to the list and slides the panel up. A tap keeps the dialog open: a changed
 * prompt is saved, announced through the "promptChanged" fragment result and re-checked in the
 * list. Only the close button or the dim backdrop start the exit slide, and the dismissing flag
 * guards that exit.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.audio.AudioPlayer;
import app.data.AppPreferences;
import app.data.PromptOptions;
import app.model.PromptType;
import app.util.FontCache;

import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;

public class PromptChooserFragment extends DialogFragment implements ListView.OnItemClickListener {
    /**
     * True for card type 1, which selects the flashcard prompts and preferences; otherwise the
     * speech-card ones are used.
     */
    private boolean singleCardMode;
    private PromptType selectedPrompt;
    /**
     * The last saved prompt. onItemClick compares each tap against it and moves it forward after
     * each save, so repeated taps on the same prompt do nothing.
     */
    private PromptType originalPrompt;
    /**
     * Holds a title plus two lists with matching indices: prompts gives each row's text, and
     * promptTypes gives the value saved for that row.
     */
    private PromptOptions promptData;
    private PromptAdapter adapter;
    private View rootView;
    private View visibleView;
    private View dimView;
    private Button closeButton;
    /**
     * Set once the exit starts and never cleared. It blocks repeat closes and further prompt taps
     * during the slide.
     */
    private boolean dismissing;

    /**
     * Fades from opaque to transparent over 500 ms, the same length as the slide.
     */
    private void fadeView(final View view, final boolean hide) {
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500L);
        view.startAnimation(anim);
    }

    /**
     * Used by both the close button and the backdrop. The first click hides the button and starts
     * the slide-out and fade, and the slide's end calls dismiss().
     */
    private class PromptDismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dismissing) {
                return;
            }
            dismissing = true;
            closeButton.setVisibility(View.INVISIBLE);
            slideView(visibleView, true);
            fadeView(dimView, true);
        }
    }

    private void setupList() {
        ListView prompts = rootView.findViewById(R.id.prompt_chooser_listview);

        // The adapter holds no items of its own. getCount and getView read promptData, so onCreate must
        // set promptData before the list asks for rows.
        adapter = new PromptAdapter(getActivity().getApplicationContext());
        prompts.setAdapter(adapter);
        prompts.setOnItemClickListener(this);
    }

    /**
     * Offsets are fractions of the view's own height. Hiding slides from 0 down to 1 full height,
     * and showing slides from 1 back to 0; a 500 px panel ends 500 px below its resting place when
     * hidden.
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

        TranslateAnimation anim;
        anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, yFrom,
                Animation.RELATIVE_TO_SELF, yTo);
        anim.setDuration(500L);

        // Keeps the end offset after the run, so the hidden panel does not snap back before
        // dismiss() runs.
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
                                          // Hide calls dismiss(). Show reveals the close button only
                                          // once the panel has slid into place.
                                          if (hide) {
                                              dismiss();
                                          } else {
                                              closeButton.setVisibility(View.VISIBLE);
                                          }
                                      }
                                  }

        );
        view.startAnimation(anim);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AppPreferences appPrefs;
        final Context context;

        appPrefs = AppPreferences.getInstance();
        context = getActivity().getApplicationContext();

        Bundle args = getArguments();

        // Bundle.getInt yields 0 when the key is absent, which selects speech-card mode.
        final int cardType = args.getInt("com.velvevio.android.extrakey.CardType");

        // card type 1 selects the flashcard prompts
        singleCardMode = (cardType == 1);

        if (singleCardMode) {
            promptData = PromptOptions.createFlashcardOptions(context);
            selectedPrompt = appPrefs.getFlashcardPrompt();
        } else {
            promptData = PromptOptions.createSpeechOptions(context);
            selectedPrompt = appPrefs.getSpeechCardPrompt();
        }
        originalPrompt = selectedPrompt;

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_prompt_chooser, container, false);

        visibleView = rootView.findViewById(R.id.promptchooser_visible_view);
        dimView = rootView.findViewById(R.id.promptchooser_dim_view);

        // hide system ui
        requireDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // transparent background
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // outer click to dismiss
        requireDialog().setCanceledOnTouchOutside(true);

        // Must follow the inflate above, because setupList looks up the list in rootView.
        setupList();

        TextView topLabel = rootView.findViewById(R.id.fragment_prompt_chooser_top_label);
        // title comes from the PromptOptions set chosen in onCreate.
        topLabel.setText(promptData.title);

        closeButton = rootView.findViewById(R.id.fragment_prompt_chooser_close_button);
        // Stays hidden until the entry slide finishes.
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(new PromptDismissListener());

        dimView.setOnClickListener(new PromptDismissListener());

        slideView(visibleView, false);

        return rootView;
    }

    /**
     * The resource id 0 passed to super is never used, because getView inflates
     * list_item_prompt_chooser itself.
     */
    private class PromptAdapter extends ArrayAdapter<String> {

        public PromptAdapter(Context context) {
            super(context, 0);

        }

        @Override
        public int getCount() {
            return promptData.prompts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.list_item_prompt_chooser, parent, false);
            }

            AutoResizeTextView promptText = rowView.findViewById(R.id.list_item_prompt_chooser_text);
            // Row text is read from prompts at the same index used for promptTypes below, so the
            // two lists must keep the same length and order.
            promptText.setTextWithSize(promptData.prompts.get(position),
                                       R.dimen.textsize_var_medium,
                                       FontCache.getInstance(getActivity().getApplicationContext())
                                                .getRegularTypeface(),
                                       1);

            ImageView check = rowView.findViewById(R.id.list_item_prompt_chooser_check);
            // The checkmark image is set on every row; only the visibility set below shows which
            // row is selected.
            check.setBackgroundResource(R.drawable.img_checkmark);

            PromptType prompt = promptData.promptTypes.get(position);

            // Compares with ==, so the check shows only when the row's type is the same object
            // held in selectedPrompt.
            boolean thisPromptIsSelected = (selectedPrompt == prompt);

            check.setVisibility(thisPromptIsSelected ? View.VISIBLE : View.INVISIBLE);

            return rowView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Once the exit has begun, taps are ignored, so nothing is saved while the panel slides
        // out.
        if (dismissing) {
            return;
        }

        // ListView positions map directly onto promptTypes here, because this list has no header
        // rows.
        selectedPrompt = promptData.promptTypes.get(position);

        if (selectedPrompt != originalPrompt) {
            Context context;

            context = getActivity().getApplicationContext();

            AppPreferences appPrefs = AppPreferences.getInstance();
            if (appPrefs.isSoundEffectsOn()) {
                AudioPlayer audioPlayer = AudioPlayer.getInstance(context);
                audioPlayer.playRaw(R.raw.prompt_switch);
            }

            if (singleCardMode) {
                appPrefs.setFlashcardPrompt(selectedPrompt);
            } else {
                appPrefs.setSpeechCardPrompt(selectedPrompt);
            }

            // Listeners on the parent fragment manager receive an empty Bundle under
            // "promptChanged"; the new prompt itself is in AppPreferences.
            getParentFragmentManager().setFragmentResult("promptChanged", new Bundle());
            // Moves the check mark to the tapped row; the dialog stays open.
            adapter.notifyDataSetChanged();

            originalPrompt = selectedPrompt;
        }
    }


}
