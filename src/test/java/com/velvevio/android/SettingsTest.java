/*
 * Checks the settings screen and how the dual-scripts choice reshapes the prompt settings. The
 * first test works through the preference fragment, turning sound off and picking the non-native
 * script, then checks the prompt options and the index tabs that follow. The second writes the
 * choice straight to shared preferences and checks that prompts no longer offered move to one that
 * is. Both routes end in the same AppPreferences values, so AppPreferences follows the stored
 * value however it was written.
 */
package com.velvevio.android;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.data.AppPreferences;
import app.data.PromptOptions;
import app.model.PromptType;
import app.settings.DualScriptsChoice;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

	/**
	 * Writes the choice's code as a string under the dual-scripts key, the form a ListPreference
	 * stores; commit writes it at once, before the next assertion.
	 */
	private static void choose(DualScriptsChoice choice) {
		androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppPreferences.KEY_DUAL_SCRIPTS_CHOICE, String.valueOf(choice.getCode())).commit();
	}

	@Test
	public void theSettingsScreenTurnsSoundOffAndPicksTheScript() {
		ActivityPreferences settings = start(ActivityPreferences.class);
		assertEquals("Settings", settings.getTitle().toString());
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.settings_container);
		SwitchPreferenceCompat sound = fragment.findPreference(AppPreferences.KEY_SOUND_EFFECTS_ON);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(AppPreferences.getInstance().isSoundEffectsOn());

		ListPreference script = fragment.findPreference(AppPreferences.KEY_DUAL_SCRIPTS_CHOICE);
		assertEquals("Sinhala", script.getParent().getTitle().toString());
		assertEquals("Both scripts", script.getEntry().toString());
		// Entry value 2 selects NON_NATIVE_ONLY, and the flash card prompt moves from native
		// target to plain target.
		script.setValue(script.getEntryValues()[2].toString());
		assertEquals(DualScriptsChoice.NON_NATIVE_ONLY, AppPreferences.getInstance().getDualScriptsChoice());
		assertEquals(PromptType.PROMPT_WITH_TARGET, AppPreferences.getInstance().getFlashcardPrompt());
		// With one script there is no native tab and no choice between scripts.
		assertEquals(4, PromptOptions.createFlashcardOptions(settings).prompts.size());
		// The index drops from three tabs to two.
		ActivityIndex index = start(ActivityIndex.class);
		assertEquals(2, ((com.google.android.material.tabs.TabLayout) index.findViewById(R.id.index_tabs)).getTabCount());

		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(ActivityMain.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachScriptChoiceMovesThePromptsThatNoLongerFit() {
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.setFlashcardPrompt(PromptType.PROMPT_WITH_NON_NATIVE_TARGET);
		prefs.setSpeechCardPrompt(PromptType.PROMPT_WITH_AUDIO);
		// Native only keeps the audio prompt but moves the non-native target prompt to plain
		// target; non-native only likewise moves a native target prompt.
		choose(DualScriptsChoice.NATIVE_ONLY);
		assertEquals(PromptType.PROMPT_WITH_TARGET, prefs.getFlashcardPrompt());
		assertEquals(PromptType.PROMPT_WITH_AUDIO, prefs.getSpeechCardPrompt());

		prefs.setSpeechCardPrompt(PromptType.PROMPT_WITH_NATIVE_TARGET);
		choose(DualScriptsChoice.NON_NATIVE_ONLY);
		assertEquals(PromptType.PROMPT_WITH_TARGET, prefs.getSpeechCardPrompt());

		// Back on both scripts, both prompts become native target, even the flash card prompt that
		// was plain target.
		choose(DualScriptsChoice.BOTH);
		assertEquals(PromptType.PROMPT_WITH_NATIVE_TARGET, prefs.getFlashcardPrompt());
		assertEquals(PromptType.PROMPT_WITH_NATIVE_TARGET, prefs.getSpeechCardPrompt());
	}
}
