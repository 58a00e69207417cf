/*
 * Holds the product's language configuration as a process-wide instance, which must be installed
 * with setInstance before getInstance or ScriptSettingBase.getCurrent is used. Subclasses supply
 * the name, the code and, through getMode, the ScriptSetting. This class builds titles from the
 * current target language's localized name.
 */
package app.product;

import android.content.Context;

import app.model.TargetLanguage;

import com.velvevio.android.sinhala.R;

public abstract class LanguageSetting
{
    private Context context;

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Instance

    private static LanguageSetting instance;

    /**
     * Returns the stored instance and ignores the context argument; it is null until setInstance
     * has run.
     */
    public static LanguageSetting getInstance(Context context)
    {
        return instance;
    }

    public static void setInstance(LanguageSetting instance)
    {
        LanguageSetting.instance = instance;
    }
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    public LanguageSetting(Context context)
    {
        this.context = context;
    }

    public abstract String getName();
    /**
     * String.format puts the target language's localized name into the resource text's format
     * specifier; getCompleteTitle does the same with a second resource.
     */
    public String getTitle()
    {
        String targetLanguage = TargetLanguage.getCurrentName(context);
        return String.format(context.getString(R.string.nemo_xxx), targetLanguage);
    }

    public String getCompleteTitle()
    {
        String targetLanguage = TargetLanguage.getCurrentName(context);
        return String.format(context.getString(R.string.nemo_xxx_complete), targetLanguage);
    }

    public abstract String getCode();

    public abstract ScriptSetting getMode();




}
