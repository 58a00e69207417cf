/*
 * Shows one flashcard, choosing its layout and prompt from the saved flashcard prompt preference,
 * and hides the favorite button until the cover is tapped away. A play button toggles playback of
 * the card's audio through the shared AudioPlayer. Playback callbacks keep the button image and
 * isPlaying in step, matching events by the card's audio key. Audio prompts start playback as soon
 * as the card is shown.
 */
package com.velvevio.android.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.velvevio.android.sinhala.R;

import app.audio.AudioPlayer;
import app.card.CardFragment;
import app.card.CardTextLayout;
import app.data.AppPreferences;
import app.model.PromptType;
import app.util.AssetCopier;

public class FlashCardFragment extends CardFragment implements CardCoverView.CoverTapListener
{
	private CardCoverView coverView;
	private ImageButton playButton;
	/**
	 * Tracks whether the play button shows its on image. It is set when playback is requested or
	 * starts, and cleared on stop, on abort or on a matching cancel notice.
	 */
	private boolean isPlaying;
	private PromptType promptType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		promptType = AppPreferences.getInstance().getFlashcardPrompt();
		boolean shuffleOn = AppPreferences.getInstance().isShuffleOn();

		// With an audio prompt the cover comes from the layout,
		// otherwise the text layout creates it.
		boolean hasCover = promptType != PromptType.PROMPT_WITH_AUDIO;
		
		View view;
		if (promptType == PromptType.PROMPT_WITH_AUDIO) {
			view = inflater.inflate(R.layout.fragment_flash_card_audioprompt, container, false);
			coverView = view.findViewById(R.id.card_cover);
		}
		else {
			view = inflater.inflate(R.layout.fragment_flash_card, container, false);
		}

		super.bindViews(view);

		// The top-right notch is drawn only when shuffle is off.
		cardPaperView.setShowTopRightNotch(!shuffleOn);

		favoriteButton.setVisibility(View.INVISIBLE);

		PromptType preparedPromptType = promptType;

		// Both audio prompts build their text as PROMPT_WITH_TARGET. PROMPT_WITH_AUDIO_AND_WORDS
		// still gets a text-layout cover, because hasCover is false only for PROMPT_WITH_AUDIO.
		if (promptType == PromptType.PROMPT_WITH_AUDIO ||
		promptType == PromptType.PROMPT_WITH_AUDIO_AND_WORDS) {
			preparedPromptType = PromptType.PROMPT_WITH_TARGET;
		}

		ViewGroup foreignWordsRoot = view.findViewById(R.id.foreign_words_root);
		CardTextLayout textLayout = new CardTextLayout(getActivity(), foreignWordsRoot, preparedPromptType, card, hasCover);
		textLayout.setTextScale(20.0f);
		textLayout.setSpacing(getResources().getDimensionPixelSize(R.dimen.card_foreignwords_bottom_margin_flashcard));
		textLayout.build(true);

		CardCoverView layoutCoverView = textLayout.getCoverView();
		// A cover built by the text layout replaces the one from the inflated layout; otherwise
		// that one is kept.
		if (layoutCoverView != null) {
			coverView = layoutCoverView;
		}

		coverView.setListener(this);

		playButton = view.findViewById(R.id.play_button);
		playButton.setSoundEffectsEnabled(false);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button starts playback when idle and stops it when playing.
				if (!isPlaying) {
					playAudio();
				}
				else {
					isPlaying = false;
					playButton.setBackgroundResource(R.drawable.img_play_button_off);
					AudioPlayer.getInstance(getActivity().getApplicationContext()).stop();
				}
			}
		});

		return view;
	}

	@Override
	public void onCoverTapped()
	{
		favoriteButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCardShown()
	{
		super.onCardShown();
		if (promptType == PromptType.PROMPT_WITH_AUDIO || promptType == PromptType.PROMPT_WITH_AUDIO_AND_WORDS) {
			playAudio();
		}
	}

	@Override
	public void onPlaybackStarted(String audioKey)
	{
		// The audio key is what playAudio passes to play as its last argument. Events carrying another
		// value leave this card's button unchanged.
		if (audioKey.equals(card.getAudioKey())) {
			isPlaying = true;
			playButton.setBackgroundResource(R.drawable.img_play_button_on);
		}
	}

	public void playAudio()
	{
		// When no audio file is found, nothing plays and the button stays off.
		String path = AssetCopier.findAudioFile(getActivity(), card.getAudioKey());
		if (path != null) {
			// The button turns on right away, before onPlaybackStarted arrives.
			isPlaying = true;
			playButton.setBackgroundResource(R.drawable.img_play_button_on);
			AudioPlayer.getInstance(getActivity().getApplicationContext()).play(this, path, card.getAudioKey());
		}
	}

	@Override
	public void onAborted()
	{
		// Any abort resets the button, without checking the audio key.
		isPlaying = false;
		playButton.setBackgroundResource(R.drawable.img_play_button_off);
	}

	@Override
	public void onRecordingCancelledNotice(String audioKey)
	{
		if (audioKey.equals(card.getAudioKey())) {
			isPlaying = false;
			playButton.setBackgroundResource(R.drawable.img_play_button_off);
		}
	}
}
