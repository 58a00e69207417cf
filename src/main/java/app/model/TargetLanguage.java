/*
 * Lists the languages a learner can study. This set is independent of the UI Language enum, and
 * its numbering and membership differ from Language's. The static helpers read the active target
 * from ScriptSettingBase.getCurrent, so LanguageSetting's instance must be set before they run.
 * getNativeName gives a language's name in that language itself, getLocalizedName gives its name
 * in the UI's resource language, and getLocale yields a java.util.Locale. isSupportedBy tells
 * Language.getCurrent whether the device's UI language clashes with the target.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;

import com.velvevio.android.sinhala.R;

import java.util.Locale;

import app.product.ScriptSettingBase;
import app.util.Log2;

public enum TargetLanguage
{
    SPANISH(1),
    PORTUGUESE(2),
    ITALIAN(3),
    FRENCH(4),
    GERMAN(5),
    ENGLISH(6),
    SWEDISH(7),
    RUSSIAN(8),
    ARABIC(9),
    INDONESIAN(10),
    THAI(11),
    MANDARIN(12),
    KOREAN(13),
    JAPANESE(14),
    IRISH(15),
    DUTCH(16),
    NORWEGIAN(17),
    DANISH(18),
    FINNISH(19),
    POLISH(20),
    CZECH(21),
    HUNGARIAN(22),
    CROATIAN(23),
    ROMANIAN(24),
    GREEK(25),
    TURKISH(26),
    HEBREW(27),
    HINDI(28),
    TAMIL(29),
    SINHALA(30),
    VIETNAMESE(31),
    TAGALOG(32),
    MALAY(33),
    CANTONESE(34),
    ;

    TargetLanguage(int code)
    {
    }



    /**
     * Passes the cached script setting's target language to getLocalizedName, so the result is in
     * the resource language. LanguageSetting.getTitle formats this name into the app title.
     */
    public static String getCurrentName(Context context)
    {
        return ScriptSettingBase.getCurrent(context).getTargetLanguage().getLocalizedName(context);
    }

    /**
     * Returns the active target's name as written in that language itself. The names are hardcoded
     * literals, not resources, so the result is the same whatever the device locale is.
     */
    public static String getNativeName(Context context)
    {
        TargetLanguage targetLanguage = ScriptSettingBase.getCurrent(context).getTargetLanguage();

        switch (targetLanguage)
        {
            case ENGLISH:
                return "English";
            case SPANISH:
                return "Español";
            case PORTUGUESE:
                return "Português";
            case ITALIAN:
                return "Italiano";
            case FRENCH:
                return "Français";
            case GERMAN:
                return "Deutsch";
            case RUSSIAN:
                return "Русский";
            case INDONESIAN:
                return "Indonesia";
            case THAI:
                return "ภาษาไทย";
            case MANDARIN:
                return "中文";
            case KOREAN:
                return "한국어";
            case JAPANESE:
                return "日本語";
            case ARABIC:
                return "العربية";
            case SWEDISH:
                return "Svenska";
            case IRISH:
                return "Gaeilge";

            case DUTCH:
                return "Nederlands";
            case NORWEGIAN:
                return "Norsk";
            case DANISH:
                return "Dansk";
            case FINNISH:
                return "Suomi";
            case POLISH:
                return "Polski";
            case CZECH:
                return "Čeština";
            case HUNGARIAN:
                return "Magyar";
            case CROATIAN:
                return "Hrvatski";
            case ROMANIAN:
                return "Română";
            case GREEK:
                return "Ελληνικός";
            case TURKISH:
                return "Türkçe";
            case HEBREW:
                return "עברית";
            case HINDI:
                return "हिंदी";
            case TAMIL:
                return "தமிழ்";
            // Written with Unicode escapes instead of literal characters. Java resolves escapes
            // while reading the source, so the returned string is identical to writing the
            // characters directly.
            case SINHALA:
                return "\u0dc3\u0dd2\u0d82\u0dc4\u0dbd";
            case VIETNAMESE:
                return "Tiếng việt";
            case TAGALOG:
                return "Tagalog";
            case MALAY:
                return "Melayu";
            // Cantonese has its own name here, although getLocale gives it the same Locale as
            // Mandarin.
            case CANTONESE:
                return "廣東話";
        }

        // Every constant has a case above, so this runs only if a constant is added without a
        // name; it logs and returns null.
        Log2.log("Unrecognized Target Language");

        return null;
    }

    /**
     * Tells whether a UI Language is the same language as the target; Language.getCurrent uses
     * this to avoid showing the interface in the language being studied. Only the twelve targets
     * that have a UI counterpart can match. Every other target, SINHALA included, falls out of the
     * switch and returns false. A null target throws NullPointerException at the switch.
     */
    public static boolean isSupportedBy(TargetLanguage targetLanguage, Language language)
    {
        switch (targetLanguage)
        {
            case ENGLISH:
                return language == Language.ENGLISH;
            case SPANISH:
                return language == Language.SPANISH;
            case PORTUGUESE:
                return language == Language.PORTUGUESE;
            case ITALIAN:
                return language == Language.ITALIAN;
            case FRENCH:
                return language == Language.FRENCH;
            case GERMAN:
                return language == Language.GERMAN;
            case RUSSIAN:
                return language == Language.RUSSIAN;
            case INDONESIAN:
                return language == Language.INDONESIAN;
            case THAI:
                return language == Language.THAI;
            // Mandarin matches both Chinese UI variants, so a device in Simplified or Traditional
            // Chinese that is learning Mandarin is switched to English.
            case MANDARIN:
                return language == Language.CHINESE_SIMPLIFIED || language == Language.CHINESE_TRADITIONAL;
            case KOREAN:
                return language == Language.KOREAN;
            case JAPANESE:
                return language == Language.JAPANESE;
        }

        // Reached by the twenty-two targets that have no UI Language counterpart.
        return false;
    }


    /**
     * Returns a language-only Locale for each target. Most are built from two-letter ISO 639
     * codes, and predefined constants are used where Java provides one.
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
            // MANDARIN and CANTONESE both map to the country-less Locale.CHINESE, so locale-based
            // handling cannot tell them apart.
            case MANDARIN:
                return Locale.CHINESE;
            case KOREAN:
                return Locale.KOREAN;
            case JAPANESE:
                return Locale.JAPANESE;
            case ARABIC:
                return new Locale("ar");
            case SWEDISH:
                return new Locale("sv");
            case IRISH:
                return new Locale("ga");
            case DUTCH:
                return new Locale("nl");
            case NORWEGIAN:
                // Uses the macrolanguage code "no", not the Bokmål "nb" or Nynorsk "nn" codes.
                return new Locale("no");
            case DANISH:
                return new Locale("da");
            case FINNISH:
                return new Locale("fi");
            case POLISH:
                return new Locale("pl");
            case CZECH:
                return new Locale("cs");
            case HUNGARIAN:
                return new Locale("hu");
            case CROATIAN:
                return new Locale("hr");
            case ROMANIAN:
                return new Locale("ro");
            case GREEK:
                return new Locale("el");
            case TURKISH:
                return new Locale("tr");
            // Older Java runtimes convert "he" to the legacy "iw" in the Locale constructor, as
            // they convert "id" to "in", so getLanguage may report the legacy code.
            case HEBREW:
                return new Locale("he");
            case HINDI:
                return new Locale("hi");
            case TAMIL:
                return new Locale("ta");
            case SINHALA:
                return new Locale("si");
            case VIETNAMESE:
                return new Locale("vi");
            // Uses the ISO 639-1 code "tl" for Tagalog.
            case TAGALOG:
                return new Locale("tl");
            case MALAY:
                return new Locale("ms");
            case CANTONESE:
                return Locale.CHINESE;
        }

        // Unreachable with the current constant list; callers would receive null.
        Log2.log("Unrecognized Localization Language");

        return null;
    }

    /**
     * Looks up the target's name in the app's string resources, which Android resolves for the
     * context's configured locale. Unlike getNativeName, this gives the name in the UI language.
     * MANDARIN uses the generic Chinese resource that Language shares for both Chinese labels.
     */
    public String getLocalizedName(Context context)
    {
        Resources resources = context.getResources();

        switch (this)
        {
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
            case ENGLISH:
                return resources.getString(R.string.language_english);
            case SWEDISH:
                return resources.getString(R.string.language_swedish);
            case RUSSIAN:
                return resources.getString(R.string.language_russian);
            case ARABIC:
                return resources.getString(R.string.language_arabic);
            case INDONESIAN:
                return resources.getString(R.string.language_indonesian);
            case THAI:
                return resources.getString(R.string.language_thai);
            case MANDARIN:
                return resources.getString(R.string.language_chinese);
            case KOREAN:
                return resources.getString(R.string.language_korean);
            case JAPANESE:
                return resources.getString(R.string.language_japanese);
            case IRISH:
                return resources.getString(R.string.language_irish_gaelic);
            case DUTCH:
                return resources.getString(R.string.language_dutch);
            case NORWEGIAN:
                return resources.getString(R.string.language_norwegian);
            case DANISH:
                return resources.getString(R.string.language_danish);
            case FINNISH:
                return resources.getString(R.string.language_finnish);
            case POLISH:
                return resources.getString(R.string.language_polish);
            case CZECH:
                return resources.getString(R.string.language_czech);
            case HUNGARIAN:
                return resources.getString(R.string.language_hungarian);
            case CROATIAN:
                return resources.getString(R.string.language_croatian);
            case ROMANIAN:
                return resources.getString(R.string.language_romanian);
            case GREEK:
                return resources.getString(R.string.language_greek);
            case TURKISH:
                return resources.getString(R.string.language_turkish);
            case HEBREW:
                return resources.getString(R.string.language_hebrew);
            case HINDI:
                return resources.getString(R.string.language_hindi);
            case TAMIL:
                return resources.getString(R.string.language_tamil);
            case SINHALA:
                return resources.getString(R.string.language_sinhala);
            case VIETNAMESE:
                return resources.getString(R.string.language_vietnamese);
            case TAGALOG:
                return resources.getString(R.string.language_tagalog);
            case MALAY:
                return resources.getString(R.string.language_malay);
            // Cantonese reads a resource separate from Mandarin's, even though both share a
            // Locale.
            case CANTONESE:
                return resources.getString(R.string.language_cantonese);
        }

        // Reached only for a constant without a case; getCurrentName would then return null.
        Log2.log("Unrecognized Target Language");

        return null;
    }
}
