/*
 * Shows the card's target text and a play button that starts or stops the card's audio through
 * AudioPlayer. The playing flag and the button image are set on tap and corrected by the player
 * callbacks, which match events against the card's audio key. Showing the card stops whatever
 * audio is playing.
 */
package app.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.audio.AudioPlayer;
import app.model.PromptType;
import app.util.AssetCopier;
import com.velvevio.android.sinhala.R;

/**
 * A card fragment that shows the target words with a play button.
 */
public class SimpleCardFragment extends CardFragment
{
    private ImageButton playButton;
    /**
     * Set by a tap of the play button that starts or stops the audio; the player callbacks below
     * set it back so the button matches the player.
     */
    private boolean playing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_simple_card, container, false);

        // foreign words
        ViewGroup foreignWordsRoot = v.findViewById(R.id.foreign_words_root);
        CardTextLayout cardTextLayout = new CardTextLayout(getActivity(), foreignWordsRoot, PromptType.PROMPT_WITH_TARGET, card, false);
        cardTextLayout.setTextScale(20.0f);
        cardTextLayout.setSpacing(getResources().getDimensionPixelSize(R.dimen.card_foreignwords_bottom_margin_simplecard));
        cardTextLayout.build(false);

        // bind buttons
        playButton = v.findViewById(R.id.play_button);
        playButton.setSoundEffectsEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (!playing)
                {
                    // The audio file is looked up by the card's audio key. If none is found, the
                    // tap does nothing and playing stays false.
                    String audioPath = AssetCopier.findAudioFile(getActivity(), card.getAudioKey());
                    if (audioPath != null)
                    {
                        playing = true;
                        playButton.setBackgroundResource(R.drawable.img_play_button_on);
                        // This fragment is passed as the listener and the audio key as the tag,
                        // which onPlaybackStarted and onRecordingCancelledNotice compare against.
                        AudioPlayer.getInstance(getActivity().getApplicationContext()).play(SimpleCardFragment.this, audioPath, card.getAudioKey());
                    }
                } else {
                    playing = false;
                    playButton.setBackgroundResource(R.drawable.img_play_button_off);
                    AudioPlayer.getInstance(getActivity().getApplicationContext()).stop();
                }
            }
        });

        // Called after the play button is wired. bindViews sets cardPaperView, which the next line
        // uses.
        super.bindViews(v);
        // Always shows the notch, overriding the choice bindViews made from position and total.
        cardPaperView.setShowTopRightNotch(true);

        return v;
    }

    @Override
    public void onCardShown()
    {
        // The base call saves the card and refreshes the star before the audio is stopped.
        super.onCardShown();

        // stop any audio when the card is shown
        AudioPlayer.getInstance(getActivity().getApplicationContext()).stop();
    }

    @Override
    public void onPlaybackStarted(String audioKey)
    {
        // Events for other audio keys leave this button unchanged.
        if (audioKey.equals(card.getAudioKey()))
        {
            this.playing = true;
            playButton.setBackgroundResource(R.drawable.img_play_button_on);
        }
    }

    @Override
    public void onAborted()
    {
        // Unlike the other callbacks, this resets the button without checking which audio was
        // aborted.
        this.playing = false;
        playButton.setBackgroundResource(R.drawable.img_play_button_off);
    }

    @Override
    public void onRecordingCancelledNotice(String audioKey)
    {
        if (audioKey.equals(card.getAudioKey()))
        {
            this.playing = false;
            playButton.setBackgroundResource(R.drawable.img_play_button_off);
        }
    }
}
