/*
 * Configures the Sinhala product: the target language is SINHALA, prompts come straight from the
 * card's primary and secondary text, and labels come from Sinhala-specific string resources.
 * Option selection is inherited from DualScriptSetting, so which text is shown depends on the
 * stored DualScriptsChoice.
 */
package app.product;

import android.content.Context;

import androidx.preference.Preference;

import app.data.AppPreferences;
import app.data.Card;
import app.model.TargetLanguage;

import com.velvevio.android.languageprefs.PreferenceSinhalaScripts;
import com.velvevio.android.sinhala.R;

public class SinhalaScriptSetting extends DualScriptSetting
{
    public SinhalaScriptSetting(Context context)
    {
        super(context);
    }

    @Override
    public String getPrimaryText(Card card)
    {
        return card.getPrimaryText();
    }

    @Override
    public boolean isSplit()
    {
        return false;
    }

    /**
     * Matches the name of DualScriptSetting's roman option; getResponseText returns this tag when
     * the first option is disabled.
     */
    @Override
    public String getRomanTag()
    {
        return "roman";
    }

    @Override
    public TargetLanguage getTargetLanguage()
    {
        return TargetLanguage.SINHALA;
    }

    /**
     * Resets the stored choice to BOTH. From then on getOptions returns two options, and prompts
     * use the card's secondary text with the roman tag.
     */
    @Override
    public void saveSettings()
    {
        AppPreferences prefs = AppPreferences.getInstance();

        prefs.setDualScriptsChoiceBoth();
    }

    @Override
    public String getScriptOnlyLabel()
    {
        return context.getResources().getString(R.string.script_sinhala_script_only);
    }

    @Override
    public String getScriptLabel()
    {
        return context.getResources().getString(R.string.script_sinhala_script);
    }



    /**
     * Uses the context passed in, not the stored field, and creates a new preference object on
     * every call.
     */
    @Override
    public Preference[] getPreferences(Context context)
    {
        PreferenceSinhalaScripts prefs = new PreferenceSinhalaScripts(context);
        Preference[] preferences = { prefs };
        return preferences;
    }

    /**
     * Returned by getResponseText when the first option, the target option under NATIVE_ONLY, is
     * enabled.
     */
    @Override
    public String getTargetTag()
    {
        return "target";
    }

    @Override
    public String getExtra()
    {
        return null;
    }

    @Override
    public String getSecondaryPrompt(Card card)
    {
        return card.getSecondaryText();
    }

    @Override
    public String getRomanLabel()
    {
        return context.getResources().getString(R.string.script_roman_script);
    }

    @Override
    public String getRomanOnlyLabel()
    {
        return context.getResources().getString(R.string.script_roman_script_only);
    }
}
