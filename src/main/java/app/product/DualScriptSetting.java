/*
 * Base for targets shown in a "roman" script and a "target" script. The choice between them
 * follows the user's DualScriptsChoice, read through getSettings. getOptions turns that choice
 * into the ScriptOption array that ScriptSettingBase inspects to pick prompt and response text.
 */
package app.product;

import android.content.Context;

import app.model.PromptType;
import app.settings.DualScriptsChoice;

public abstract class DualScriptSetting extends ScriptSettingBase
{
    public DualScriptSetting(Context context)
    {
        super(context);
    }

    @Override
    public PromptType getPromptType()
    {
        return PromptType.PROMPT_WITH_NON_NATIVE_TARGET;
    }

    @Override
    public float getRatio()
    {
        return 1.1f;
    }

    @Override
    public ScriptOption[] getOptions()
    {
        ScriptOption[] options;

        // BOTH puts the disabled roman option first, so ScriptSettingBase takes the secondary
        // prompt and the roman tag. NATIVE_ONLY gives one enabled target option, which selects
        // primary text. NON_NATIVE_ONLY gives one disabled roman option. Only BOTH yields two
        // options, making hasAlternate true; any other choice returns null.
        if (getSettings().getDualScriptsChoice() == DualScriptsChoice.BOTH)
        {
            options = new ScriptOption[]
                    {
                            new ScriptOption("roman", false),
                            new ScriptOption("target", true)
                    };
        }
        else if (getSettings().getDualScriptsChoice() == DualScriptsChoice.NATIVE_ONLY)
        {
            options = new ScriptOption[]
                    {
                            new ScriptOption("target", true)
                    };
        }
        else if (getSettings().getDualScriptsChoice() == DualScriptsChoice.NON_NATIVE_ONLY)
        {
            options = new ScriptOption[]
                    {
                            new ScriptOption("roman", false)
                    };
        }
        else
        {
            options = null;
        }

        return options;
    }
}
