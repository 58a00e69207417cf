/*
 * Builds the title and the choice list shown when the user picks how each flashcard or speech card
 * begins. The labels depend on whether the current script setting offers two or more options. The
 * public lists `prompts` and `promptTypes` are parallel, so the label at index i describes the
 * prompt type at index i, and `addOption` is what keeps them aligned.
 */
package app.data;

import android.content.Context;

import com.velvevio.android.sinhala.R;

import java.util.ArrayList;

import app.model.Language;
import app.model.PromptType;
import app.model.TargetLanguage;
import app.product.ScriptSetting;
import app.product.ScriptSettingBase;

public class PromptOptions {
    /**
     * All three fields are public and mutable, so callers that change one list directly must
     * change the other to keep the indexes matched.
     */
    public String title = "";
    public ArrayList<String> prompts = new ArrayList<>();
    public ArrayList<PromptType> promptTypes = new ArrayList<>();

    public static PromptOptions createFlashcardOptions(Context c) {
        PromptOptions ret = new PromptOptions();
        ret.setTitle(c.getResources().getString(R.string.start_each_nemo_card_with));

        String romanTarget = "", scriptTarget = "", translation = "", autoplayAudio = "", autoplayAudioWords = "";
        ScriptSetting setting = ScriptSettingBase.getCurrent(c);
        // With two or more script options, the list has five entries: roman target, script target,
        // translation, and then the two audio entries added after the branch. Otherwise it has
        // four entries, with a single generic target.
        if (setting.getOptions().length >= 2) {
            romanTarget = setting.getRomanLabel();
            scriptTarget = setting.getScriptLabel();
            translation = Language.getName(c);
            autoplayAudio = c.getResources().getString(R.string.autoplay_audio);
            autoplayAudioWords = c.getResources().getString(R.string.autoplay_audio_and_text);
            ret.addOption(romanTarget, PromptType.PROMPT_WITH_NON_NATIVE_TARGET);
            ret.addOption(scriptTarget, PromptType.PROMPT_WITH_NATIVE_TARGET);
            ret.addOption(translation, PromptType.PROMPT_WITH_TRANSLATION);
        } else {
            romanTarget = TargetLanguage.getCurrentName(c);
            translation = Language.getName(c);
            autoplayAudio = c.getResources().getString(R.string.autoplay_audio);
            autoplayAudioWords = c.getResources().getString(R.string.autoplay_audio_and_text);
            ret.addOption(romanTarget, PromptType.PROMPT_WITH_TARGET);
            ret.addOption(translation, PromptType.PROMPT_WITH_TRANSLATION);
        }
        ret.addOption(autoplayAudio, PromptType.PROMPT_WITH_AUDIO);
        ret.addOption(autoplayAudioWords, PromptType.PROMPT_WITH_AUDIO_AND_WORDS);
        return ret;
    }

    public static PromptOptions createSpeechOptions(Context c) {
        PromptOptions ret = new PromptOptions();
        ret.setTitle(c.getResources().getString(R.string.start_each_speech_card_with));

        String title1 = "", title2 = "";
        ScriptSetting setting = ScriptSettingBase.getCurrent(c);
        if (setting.getOptions().length >= 2) {
            title1 = c.getResources().getString(R.string.everything);
            // The `xxx_only` string is a format template, and here it is filled with the
            // translation language name.
            title2 = String.format(c.getResources().getString(R.string.xxx_only), Language.getName(c));
            String scriptTarget = setting.getScriptOnlyLabel();
            String romanTarget = setting.getRomanOnlyLabel();
            ret.addOption(title1, PromptType.PROMPT_WITH_ALL_SCRIPTS);
            ret.addOption(title2, PromptType.PROMPT_WITH_TRANSLATION);
            ret.addOption(scriptTarget, PromptType.PROMPT_WITH_NATIVE_TARGET);
            ret.addOption(romanTarget, PromptType.PROMPT_WITH_NON_NATIVE_TARGET);
        } else {
            // In this branch `title1` keeps the raw template, which is then filled twice below,
            // once with the translation language and once with the target language.
            title1 = c.getResources().getString(R.string.xxx_only);
            title2 = String.format(c.getResources().getString(R.string.xxx1_and_xxx2), TargetLanguage.getCurrentName(c), Language.getName(c));
            String title3 = String.format(title1, Language.getName(c));
            String title4 = String.format(title1, TargetLanguage.getCurrentName(c));
            // Three entries here against four in the branch above, because no script-specific
            // prompts exist when the setting offers fewer than two options.
            ret.addOption(title2, PromptType.PROMPT_WITH_ALL_SCRIPTS);
            ret.addOption(title3, PromptType.PROMPT_WITH_TRANSLATION);
            ret.addOption(title4, PromptType.PROMPT_WITH_TARGET);
        }
        return ret;
    }

    /**
     * Appends to both lists together, so their sizes and indexes stay in step.
     */
    public void addOption(String descr, PromptType promptType) {
        prompts.add(descr);
        promptTypes.add(promptType);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
