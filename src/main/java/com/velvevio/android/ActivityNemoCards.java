/*
 * Flashcard screen that supplies BaseCardActivity's hooks: the saved flashcard deck, FLASH_CARD
 * mode and card type 1. It plays a switch sound when a page settles and marks the application
 * ready on each start, so the main menu skips its loading splash.
 */
package com.velvevio.android;

import android.os.Bundle;

import app.audio.AudioPlayer;
import app.data.AppPreferences;
import app.data.CardGroup;
import app.model.CardType;
import app.model.PromptType;

import com.velvevio.android.sinhala.R;

public class ActivityNemoCards extends BaseCardActivity {
       
    // ===============================================
    // Implementation of Abstract methods.
    // ===============================================

    @Override
    protected CardGroup getDeck() {
        return AppPreferences.getInstance().getFlashcardsDeck(); 
    }

    @Override
    protected CardType getCardMode() {
        return CardType.FLASH_CARD;
    }
    
    @Override
    protected int getCardType() {
        return 1;
    }

    @Override
    public void onPageSettled() { 
        
        // Play the card switch sound, unless the prompt already plays audio.
        AppPreferences appPrefs = AppPreferences.getInstance();
        // Both audio prompt types suppress the sound; any other prompt, with sound effects on,
        // plays it.
        if (appPrefs.isSoundEffectsOn() && 
            appPrefs.getFlashcardPrompt() != PromptType.PROMPT_WITH_AUDIO &&
            appPrefs.getFlashcardPrompt() != PromptType.PROMPT_WITH_AUDIO_AND_WORDS)
            AudioPlayer.getInstance(getApplicationContext()).playRaw(R.raw.card_switch); 
    }

    // ===============================================
    // Extensions.
    // ===============================================
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_nemo_cards);
    }
    
    @Override
    public void onStart() {
      super.onStart();
      // Setting ready here means a later ActivityMain.onCreate shows the menu without the splash.
      NemoApplication.getInstance().setReady(true);
    }
    
    @Override
    public void onStop() {
      super.onStop();
    }
 }
