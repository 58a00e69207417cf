/*
 * Sets up an androidx ListPreference entirely in its constructor, so code can add it without XML
 * attributes.
 */
package com.velvevio.android.languageprefs;

import android.content.Context;

import androidx.preference.ListPreference;

import app.data.AppPreferences;
import app.settings.DualScriptsChoice;

import com.velvevio.android.sinhala.R;

/**
 * The Sinhala script choice: both scripts, Sinhala script only or roman script only. It stores the
 * choice's code as a string under KEY_DUAL_SCRIPTS_CHOICE, the form AppPreferences reads.
 */
public class PreferenceSinhalaScripts extends ListPreference {

	public PreferenceSinhalaScripts(Context context) {
		super(context);
		setKey(AppPreferences.KEY_DUAL_SCRIPTS_CHOICE);
		setTitle(R.string.script_choice);
		setDialogTitle(R.string.script_choice);
		// Entries and entry values are parallel arrays: the i-th label saves the i-th code, so
		// "Sinhala script only" saves "2".
		setEntries(new CharSequence[] {
				context.getString(R.string.script_both_scripts),
				context.getString(R.string.script_sinhala_script_only),
				context.getString(R.string.script_roman_script_only) });
		// ListPreference keeps string values, so the codes are turned into strings.
		setEntryValues(new CharSequence[] {
				String.valueOf(DualScriptsChoice.BOTH.getCode()),
				String.valueOf(DualScriptsChoice.NATIVE_ONLY.getCode()),
				String.valueOf(DualScriptsChoice.NON_NATIVE_ONLY.getCode()) });
		// The summary shows the label of the saved entry.
		setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
	}
}
