/*
 * Lists the other language apps that can be offered alongside this one, as three parallel arrays:
 * TargetLanguage values, Android package names and launcher icon resources. The arrays are
 * index-aligned, so position k in each describes the same language, and LanguageInfo bundles the
 * three entries at one index. getOtherLanguages walks the language array, skips the current target
 * and sorts the rest by localized name. Each getter builds a new array on every call.
 */
package app.data;

import android.content.Context;

import com.velvevio.android.sinhala.R;

import java.util.Arrays;
import java.util.Comparator;

import app.model.Language;
import app.model.TargetLanguage;

public class Languages {

	/** Returns the languages other than currentSetting (as instances of LanguageInfo), sorted by localized name. */
	public static LanguageInfo[] getOtherLanguages(final Context context, TargetLanguage currentSetting) {
		// The result holds one fewer entry than getLanguages() when currentSetting is one of them,
		// so 33 languages give 32; a target outside the list, such as Sinhala, skips nothing.
		LanguageInfo[] array = new LanguageInfo[getLanguages().length - (Arrays.asList(getLanguages()).contains(currentSetting) ? 1 : 0)];
		// i fills the result densely while k walks every source position, so a skipped entry
		// leaves no gap.
		int i = 0;
		for (int k = 0; k < getLanguages().length; k++)
			if (getLanguages()[k] != currentSetting)
				array[i++] = new LanguageInfo(k);
		// Sorting reorders whole LanguageInfo objects, so each keeps its own index-matched package
		// and icon.
		Arrays.sort(array, new Comparator<LanguageInfo>() {
			@Override
			public int compare(LanguageInfo lhs, LanguageInfo rhs) {
				String label1 = lhs.getLanguage().getLocalizedName(context);
				String label2 = rhs.getLanguage().getLocalizedName(context);
				return Language.compare(context, label1, label2);
			}
		});
		return array;
	}

	/**
	 * Must keep the same order and length as getLanguages and getIconResIds. Inserting a name here
	 * without the matching entries there shifts every later LanguageInfo onto the wrong package.
	 */
	public static String[] getPackageNames() {
		return new String[] {
			"com.velvevio.android.arabic",
			"com.velvevio.android.cantonese",
			"com.velvevio.android.croatian",
			"com.velvevio.android.czech",
			"com.velvevio.android.danish",
			"com.velvevio.android.dutch",
			"com.velvevio.android.english",
			"com.velvevio.android.finnish",
			"com.velvevio.android.french",
			"com.velvevio.android.german",
			"com.velvevio.android.greek",
			"com.velvevio.android.hebrew",
			"com.velvevio.android.hindi",
			"com.velvevio.android.hungarian",
			"com.velvevio.android.indonesian",
			"com.velvevio.android.irish",
			"com.velvevio.android.italian",
			"com.velvevio.android.japanese",
			"com.velvevio.android.korean",
			"com.velvevio.android.malay",
			"com.velvevio.android.mandarin",
			"com.velvevio.android.norwegian",
			"com.velvevio.android.polish",
			"com.velvevio.android.portuguese",
			"com.velvevio.android.romanian",
			"com.velvevio.android.russian",
			"com.velvevio.android.spanish",
			"com.velvevio.android.swedish",
			"com.velvevio.android.tagalog",
			"com.velvevio.android.tamil",
			"com.velvevio.android.thai",
			"com.velvevio.android.turkish",
			"com.velvevio.android.vietnamese",
		};
	}

	/**
	 * Aligned by position with getLanguages and getPackageNames; index 6, for example, is the
	 * English entry in all three.
	 */
	public static int[] getIconResIds() {
		return new int[] {
			R.drawable.img_app_icon_arabic,
			R.drawable.img_app_icon_cantonese,
			R.drawable.img_app_icon_croatian,
			R.drawable.img_app_icon_czech,
			R.drawable.img_app_icon_danish,
			R.drawable.img_app_icon_dutch,
			R.drawable.img_app_icon_english,
			R.drawable.img_app_icon_finnish,
			R.drawable.img_app_icon_french,
			R.drawable.img_app_icon_german,
			R.drawable.img_app_icon_greek,
			R.drawable.img_app_icon_hebrew,
			R.drawable.img_app_icon_hindi,
			R.drawable.img_app_icon_hungarian,
			R.drawable.img_app_icon_indonesian,
			R.drawable.img_app_icon_irish,
			R.drawable.img_app_icon_italian,
			R.drawable.img_app_icon_japanese,
			R.drawable.img_app_icon_korean,
			R.drawable.img_app_icon_malay,
			R.drawable.img_app_icon_mandarin,
			R.drawable.img_app_icon_norwegian,
			R.drawable.img_app_icon_polish,
			R.drawable.img_app_icon_portuguese,
			R.drawable.img_app_icon_romanian,
			R.drawable.img_app_icon_russian,
			R.drawable.img_app_icon_spanish,
			R.drawable.img_app_icon_swedish,
			R.drawable.img_app_icon_tagalog,
			R.drawable.img_app_icon_tamil,
			R.drawable.img_app_icon_thai,
			R.drawable.img_app_icon_turkish,
			R.drawable.img_app_icon_vietnamese,
		};
	}

	/** In the same order returned by getPackageNames() */
	public static TargetLanguage[] getLanguages() {
		// This length, 33, is what getOtherLanguages sizes its result from, before subtracting the
		// current language.
		return new TargetLanguage[] {
			TargetLanguage.ARABIC,
			TargetLanguage.CANTONESE,
			TargetLanguage.CROATIAN,
			TargetLanguage.CZECH,
			TargetLanguage.DANISH,
			TargetLanguage.DUTCH,
			TargetLanguage.ENGLISH,
			TargetLanguage.FINNISH,
			TargetLanguage.FRENCH,
			TargetLanguage.GERMAN,
			TargetLanguage.GREEK,
			TargetLanguage.HEBREW,
			TargetLanguage.HINDI,
			TargetLanguage.HUNGARIAN,
			TargetLanguage.INDONESIAN,
			TargetLanguage.IRISH,
			TargetLanguage.ITALIAN,
			TargetLanguage.JAPANESE,
			TargetLanguage.KOREAN,
			TargetLanguage.MALAY,
			TargetLanguage.MANDARIN,
			TargetLanguage.NORWEGIAN,
			TargetLanguage.POLISH,
			TargetLanguage.PORTUGUESE,
			TargetLanguage.ROMANIAN,
			TargetLanguage.RUSSIAN,
			TargetLanguage.SPANISH,
			TargetLanguage.SWEDISH,
			TargetLanguage.TAGALOG,
			TargetLanguage.TAMIL,
			TargetLanguage.THAI,
			TargetLanguage.TURKISH,
			TargetLanguage.VIETNAMESE,
		};
	}

	/**
	 * Holds one language's entries taken from the three arrays at a single index.
	 */
	public static class LanguageInfo {
		public TargetLanguage language;
		public String packageName;
		public int iconResId;

		/**
		 * The index must be valid in all three arrays, from 0 to 32; any other value makes the
		 * array access throw ArrayIndexOutOfBoundsException.
		 */
		public LanguageInfo(int index) {
			this.language = Languages.getLanguages()[index];
			this.iconResId = Languages.getIconResIds()[index];
			this.packageName = Languages.getPackageNames()[index];
		}

		public TargetLanguage getLanguage() {
			return language;
		}

		public String getPackageName() {
			return packageName;
		}

		public int getIconResId() {
			return iconResId;
		}

	}
}
