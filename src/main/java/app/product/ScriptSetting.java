/*
 * Contract for how one target language's scripts are labelled, prompted and saved.
 * ScriptSettingBase implements the option-driven methods and caches the active implementation.
 * Concrete classes such as SinhalaScriptSetting supply card text, tags, labels and preferences.
 */
package app.product;

import android.content.Context;

import androidx.preference.Preference;

import app.data.Card;
import app.model.PromptType;
import app.model.TargetLanguage;

public interface ScriptSetting
{
    boolean isSplit();
    float getRatio();
    PromptType getPromptType();
    String getRomanTag();

    String getRomanOnlyLabel();
    String getRomanLabel();
    String getScriptLabel();
    String getScriptOnlyLabel();
    String getTargetTag();
    TargetLanguage getTargetLanguage();
    boolean hasAlternate();

    String getPrimaryText(Card card);
    String getSecondaryPrompt(Card card);
    String getPromptText(Card card);
    String getResponseText();
    // may be null
    String getExtra();

    boolean isPrimaryOnly();

    void saveSettings();

    Preference[] getPreferences(Context context);

    ScriptOption[] getOptions();
}
