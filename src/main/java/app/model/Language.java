/*
 * Picks the language the interface is shown in, which is separate from the language being learned.
 * detect reads the device's default Locale. getCurrent then swaps that result when
 * TargetLanguage.isSupportedBy says it matches the current ScriptSettingBase target. getLocale and
 * getLabel turn the chosen constant into a java.util.Locale or a display name from resources, and
 * compare uses that locale to collate strings.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;

import com.velvevio.android.sinhala.R;

import java.text.Collator;
import java.util.Locale;

import app.product.ScriptSettingBase;
import app.util.Log2;

public enum Language
{
    ENGLISH(1),
    SPANISH(2),
    PORTUGUESE(3),
    ITALIAN(4),
    FRENCH(5),
    GERMAN(6),
    RUSSIAN(7),
    INDONESIAN(8),
    THAI(9),
    CHINESE_SIMPLIFIED(10),
    CHINESE_TRADITIONAL(11),
    KOREAN(12),
    JAPANESE(13);





    Language(int code)
    {
    }

    /**
     * Orders two strings by the UI language's collation rules. PRIMARY strength compares base
     * letters only, so in typical locales case and accent differences such as "a" against "Á"
     * count as equal and return 0. A new Collator is fetched and getCurrent is re-run on every
     * call.
     */
    public static int compare(Context context, String string1, String string2)
    {
        final Collator collator = Collator.getInstance(getCurrent(context).getLocale());
        collator.setStrength(Collator.PRIMARY);
        return collator.compare(string1, string2);
    }

    /**
     * Starts from detect, then reads the learner's target from ScriptSettingBase.getCurrent, so
     * LanguageSetting's instance must already be set. Example: a device in English learning
     * English gives JAPANESE, and a device in Spanish learning Spanish gives ENGLISH. A device in
     * Spanish learning Sinhala keeps SPANISH, because isSupportedBy returns false for targets with
     * no matching UI language.
     */
    public static Language getCurrent(Context context)
    {
        Language language = detect();
        TargetLanguage targetLanguage = ScriptSettingBase.getCurrent(context).getTargetLanguage();

        // The UI language must differ from the language being learned.
        if (TargetLanguage.isSupportedBy(targetLanguage, language))
        {
            // English cannot fall back to itself, so Japanese is its alternative; every other
            // clash falls back to English.
            if (language == Language.ENGLISH)
                language = Language.JAPANESE;
            else
                language = Language.ENGLISH;
        }

        return language;
    }

    public static String getName(Context context)
    {

        return Language.getCurrent(context).getLabel(context);
    }

    /**
     * Compares the first two letters of the default locale's language code, ignoring case; any
     * unlisted code yields ENGLISH.
     */
    private static Language detect()
    {
        String languageString = Locale.getDefault().getLanguage();

        // Codes shorter than two characters skip the matching and end at ENGLISH, which also keeps
        // substring from throwing.
        if (languageString.length() >= 2)
        {
            String twoLetterCode = languageString.substring(0, 2);

            if (twoLetterCode.equalsIgnoreCase("ja"))
            {
                return Language.JAPANESE;
            }
            else if (twoLetterCode.equalsIgnoreCase("en"))
            {
                return Language.ENGLISH;
            }
            else if (twoLetterCode.equalsIgnoreCase("zh"))
            {
                // Only the country code CN selects Simplified; any other zh region, such as TW or
                // HK, or no region at all, gets Traditional.
                if (Locale.getDefault().getCountry().equalsIgnoreCase("CN"))
                    return Language.CHINESE_SIMPLIFIED;
                else
                    return Language.CHINESE_TRADITIONAL;
            }
            else if (twoLetterCode.equalsIgnoreCase("ru"))
            {
                return Language.RUSSIAN;
            }
            else if (twoLetterCode.equalsIgnoreCase("de"))
            {
                return Language.GERMAN;
            }
            else if (twoLetterCode.equalsIgnoreCase("ko"))
            {
                return Language.KOREAN;
            }
            else if (twoLetterCode.equalsIgnoreCase("es"))
            {
                return Language.SPANISH;
            }
            else if (twoLetterCode.equalsIgnoreCase("it"))
            {
                return Language.ITALIAN;
            }
            else if (twoLetterCode.equalsIgnoreCase("pt"))
            {
                return Language.PORTUGUESE;
            }
            else if (twoLetterCode.equalsIgnoreCase("fr"))
            {
                return Language.FRENCH;
            }
            else if (twoLetterCode.equalsIgnoreCase("id") || twoLetterCode.equalsIgnoreCase("in"))
            {
                // Both codes are accepted because Java's Locale has reported Indonesian under the
                // legacy code "in".
                return Language.INDONESIAN;
            }
            else if (twoLetterCode.equalsIgnoreCase("th"))
            {
                return Language.THAI;
            }
        }

        return Language.ENGLISH;
    }

    /**
     * Resolves the display name from string resources in the context's current configuration. Both
     * Chinese variants share one resource, so they get the same label.
     */
    private String getLabel(Context context)
    {
        Resources resources = context.getResources();

        switch (this)
        {
            case ENGLISH:
                return resources.getString(R.string.language_english);
            case SPANISH:
                return resources.getString(R.string.language_spanish);
            case PORTUGUESE:
                return resources.getString(R.string.language_portuguese);
            case ITALIAN:
                return resources.getString(R.string.language_italian);
            case FRENCH:
                return resources.getString(R.string.language_french);
            case GERMAN:
                return resources.getString(R.string.language_german);
            case RUSSIAN:
                return resources.getString(R.string.language_russian);
            case INDONESIAN:
                return resources.getString(R.string.language_indonesian);
            case THAI:
                return resources.getString(R.string.language_thai);
            case CHINESE_SIMPLIFIED:
                return resources.getString(R.string.language_chinese);
            case CHINESE_TRADITIONAL:
                return resources.getString(R.string.language_chinese);
            case KOREAN:
                return resources.getString(R.string.language_korean);
            case JAPANESE:
                return resources.getString(R.string.language_japanese);
        }

        // Every constant has a case above, so this runs only if a constant is added without one;
        // it logs and returns null.
        Log2.log("Unrecognized Localization Language");

        return null;
    }

    /**
     * Builds the Locale that compare collates with. Languages without a predefined Locale constant
     * are created from their two-letter ISO 639 code.
     */
    public Locale getLocale()
    {
        switch (this)
        {
            case ENGLISH:
                return Locale.ENGLISH;
            case SPANISH:
                return new Locale("es");
            case PORTUGUESE:
                return new Locale("pt");
            case ITALIAN:
                return new Locale("it");
            case FRENCH:
                return Locale.FRENCH;
            case GERMAN:
                return Locale.GERMAN;
            case RUSSIAN:
                return new Locale("ru");
            case INDONESIAN:
                return new Locale("id");
            case THAI:
                return new Locale("th");
            case CHINESE_SIMPLIFIED:
                // The Chinese variants carry a country (zh_CN and zh_TW), unlike
                // TargetLanguage.MANDARIN's bare Locale.CHINESE.
                return Locale.SIMPLIFIED_CHINESE;
            case CHINESE_TRADITIONAL:
                return Locale.TRADITIONAL_CHINESE;
            case KOREAN:
                return Locale.KOREAN;
            case JAPANESE:
                return Locale.JAPANESE;
        }

        Log2.log("Unrecognized Localization Language");

        return null;
    }
}
