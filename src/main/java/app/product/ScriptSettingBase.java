/*
 * Decides prompt and response text from the first ScriptOption a subclass's getOptions returns,
 * and caches the active ScriptSetting process-wide.
 */
package app.product;

import android.content.Context;

import app.data.AppPreferences;
import app.data.Card;

public abstract class ScriptSettingBase implements ScriptSetting
{
    private static ScriptSetting current = null;

    /**
     * Builds the shared setting from LanguageSetting's instance on the first call and keeps it
     * afterwards. Later setInstance calls, or a different context, do not replace it.
     */
    public static ScriptSetting getCurrent(Context context)
    {
        if (current == null)
        {
            LanguageSetting languageSetting = LanguageSetting.getInstance(context);

            current = languageSetting.getMode();
        }

        return current;
    }


    protected Context context = null;

    public ScriptSettingBase(Context context)
    {
        this.context = context;
    }


    @Override
    public boolean hasAlternate()
    {
        return getOptions().length >= 2;
    }

    /**
     * The option readers use only options[0], so getOptions must return at least one option. An
     * enabled first option selects primary text and the target tag; a disabled one selects the
     * secondary prompt and the roman tag.
     */
    @Override
    public String getPromptText(Card card)
    {
        ScriptOption[] options = getOptions();

        if (options[0].isEnabled())
            return getPrimaryText(card);
        else
            return getSecondaryPrompt(card);
    }

    @Override
    public boolean isPrimaryOnly()
    {
        ScriptOption[] options = getOptions();

        return options[0].isEnabled();
    }

    @Override
    public abstract ScriptOption[] getOptions();

    @Override
    public String getResponseText()
    {
        ScriptOption[] options = getOptions();

        String label;

        if (options[0].isEnabled())
            label = getTargetTag();
        else
            label = getRomanTag();

        return label;
    }

    protected AppPreferences getSettings()
    {
        return AppPreferences.getInstance();
    }
}
