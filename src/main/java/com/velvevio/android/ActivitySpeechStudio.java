/*
 * Configures the shared card screen from BaseCardActivity for speech cards. It supplies the card
 * type value, the speech deck stored in preferences and the speech card mode, and sets the screen
 * title once created. Settled pages play the switch sound when sound effects are on. The result of
 * permission request 200 is read here.
 */
package com.velvevio.android;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvevio.android.sinhala.R;

import app.audio.AudioPlayer;
import app.data.AppPreferences;
import app.data.CardGroup;
import app.model.CardType;

public class ActivitySpeechStudio extends BaseCardActivity
{
	
	@Override
	protected int getCardType() {
		return 2;
	}

	@Override
	protected CardGroup getDeck() {
		AppPreferences pref = AppPreferences.getInstance();
		return pref.getSpeechCardsDeck();
	}

	@Override
	protected CardType getCardMode() {
		return CardType.SPEECH_CARD;
	}

	@Override
	public void onPageSettled() {
		AppPreferences pref = AppPreferences.getInstance();
		if (pref.isSoundEffectsOn()) {
			AudioPlayer.getInstance(getApplicationContext()).playRaw(R.raw.card_switch);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the base class's onCreate, so this title replaces any title set there.
		setTitle(R.string.title_speech_studio);
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 200:
				// An interrupted request delivers empty result arrays.
				if (grantResults.length > 0) {
					boolean permissionToRecordAccepted  = grantResults[0]== PackageManager.PERMISSION_GRANTED;
				}
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		NemoApplication.getInstance().setReady(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	
}
