/*
 * Builds the settings screen in code. It always adds a sound-effects switch; when the current
 * script setting supplies preferences, it also adds a category titled with the current target
 * language that holds all of them.
 */
package app.billing;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.velvevio.android.sinhala.R;

import app.data.AppPreferences;
import app.model.TargetLanguage;
import app.product.ScriptSettingBase;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        Context context;
        PreferenceScreen preferenceScreen;
        SwitchPreferenceCompat soundPref;

        context = getPreferenceManager().getContext();
        preferenceScreen = getPreferenceManager().createPreferenceScreen(context);

        // sound effects
        soundPref = new SwitchPreferenceCompat(context);
        soundPref.setTitle(R.string.settings_sound_effects);
        soundPref.setSummary(R.string.settings_play_extra_sound_effects_voice_recordings_are_always_played_even_if_sound_effects_are_turned_off);
        // The key binds the switch to the value stored under AppPreferences.KEY_SOUND_EFFECTS_ON.
        soundPref.setKey(AppPreferences.KEY_SOUND_EFFECTS_ON);
        preferenceScreen.addPreference(soundPref);


        Preference [] prefArray = ScriptSettingBase.getCurrent(context).getPreferences(context);
        // With an empty array no category is added, so the screen shows only the sound switch.
        if (prefArray.length > 0) {

            PreferenceCategory cat = new PreferenceCategory(context);

            cat.setTitle(TargetLanguage.getCurrentName(context));
            // The category is attached to the screen before its children are added, because a
            // PreferenceCategory must be in the hierarchy before preferences can be added to it.
            preferenceScreen.addPreference(cat);

            for (int i = 0; i < prefArray.length; i++) {
                cat.addPreference(prefArray[i]);
            }

        }

        setPreferenceScreen(preferenceScreen);

    }

}
