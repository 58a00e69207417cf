/*
 * Serves as the single shared entry point to the card database: it fetches cards for a group or a
 * search, sorts them, resolves tags, and records favorites and viewed cards. Each card query first
 * builds a key string of two numbers joined by "q", then splits it back into the two numbers
 * passed to the database. Those numbers differ depending on whether the in-app purchase is owned.
 * Tags are loaded into a map on the first lookup. Sorting uses either a fixed code list for one
 * tag or a locale-aware collator chosen from the current script setting.
 */
package app.data;

import android.content.Context;
import android.util.SparseArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.velvevio.android.InAppPurchaser;

import app.model.CardSource;
import app.model.Language;
import app.model.SortOrder;
import app.product.ScriptSetting;
import app.product.ScriptSettingBase;
import app.util.AssetCopier;
import app.util.Log2;

public class CardManager {

	private CardDatabase store;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile CardManager instance;
	/**
	 * -1 means the pack key has not yet been read from the database; once read, it is kept for the
	 * life of this instance.
	 */
	private int cachedTagId = -1;
	private Context context;
	/**
	 * Keyed by tag order, not tag ID; null until the first getTag or loadTags call.
	 */
	private SparseArray<Tag> tagsById = null;

	private CardManager(Context ctx) {
		store = new CardDatabase(ctx);
		context = ctx;
	}

	/**
	 * Returns null until getInstance has run at least once; CardGroup depends on this for tag
	 * groups.
	 */
	public static CardManager peekInstance() {
		return instance;
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static CardManager getInstance(Context ctx) {
		if (instance == null)
			synchronized (CardManager.class) {
				if (instance == null)
					instance = new CardManager(ctx);
			}
		return instance;
	}

	/** Card codes in the fixed order used when sorting the numbers tag. */
	private static List<String> getPriorityCodes() {
		String[] orderedArray = { "M0043", "M1536", "M1530", "M2514", "M2147",
				"M0641", "M0605", "M1859", "M1800", "M0519", "M1469", "M2027",
				"M0525", "M2510", "M2121", "M2511", "M2122", "M0640", "M0590",
				"M1860", "M1801", "M0520", "M1470", "M0899", "M2516", "M2149",
				"M2145", "M2028", "M0900", "M1386", "M2747", "M0729", "M1529",
				"M2513", "M2146", "M1533", "M2517", "M2150", "M1534", "M2518",
				"M1528", "M2512", "M2151", "M0108", "M0839", "M0840", "M0841",
				"M1389", "M1787", "M1196", "M0109", "M0004", "M0601", "M1785",
				"M1786", "M1789", "M1788", "M2120", "M1496", "M1497", "M0134",
				"M1690", "M1741", "M1746", "M1747", "M2667", "M2681", "M2743",
				"M2744", "M1228", "M1229", "M0076", "M0077", "M1299", "M0611",
				"M0889", "M0885", "M0888", "M0887", "M1585", "M1586", "M0588",
				"M0589", "M1348", "M1495" };
		// A fresh list is built on every call, and sortByCodes looks codes up in it with a linear
		// indexOf.
		List<String> orderedList = new ArrayList<String>();
		for (int i = 0; i < orderedArray.length; i++)
			orderedList.add(orderedArray[i]);
		return orderedList;
	}

	/**
	 * When purchased, the key is "-1q" plus 1024 + 600, giving "-1q1624". Otherwise it is the
	 * database pack key plus "q" plus 42 + 59, so a pack key of 3 gives "3q101".
	 */
	protected String buildStateKey() {
		int productId = Integer.parseInt("42");
		int appId = Integer.parseInt("59");
		int versionId = productId + appId;
		int productCode = Integer.parseInt("1024");
		int appCode = Integer.parseInt("600");

		// Look up pack info, and return the ID for the current pack.
		if (InAppPurchaser.getInstance().isPurchased())
			return "-1q" + (productCode + appCode);
		else {
			// Don't re-query unless the cache has been reset.
			if (cachedTagId == -1)
				cachedTagId = store.getPackPk();
			return cachedTagId + "q" + versionId;
		}
	}

	/**
	 * Reads the digits before the first "q", so "-1q1624" yields -1 and "3q101" yields 3.
	 */
	protected int parseFirstNumber(String stateKey) {
		int index = stateKey.indexOf("q", 0);
		return Integer.parseInt(stateKey.substring(0, index));
	}

	/**
	 * Reads everything after the first "q", so "-1q1624" yields 1624 and "3q101" yields 101.
	 */
	protected int parseSecondNumber(String stateKey) {
		int index = stateKey.indexOf("q", 0);
		return Integer.parseInt(stateKey.substring(index + 1));
	}

	/**
	 * Delegates to downgradeTags on the database; cachedTagId and tagsById are not touched here.
	 */
	public void refresh() {
		store.downgradeTags();
	}

	/**
	 * Search results are returned in database order, with none of the sorting that
	 * getCardsForGroup applies.
	 */
	public ArrayList<Card> searchCards(String query) {
		String stateKey = buildStateKey();
		int firstNumber = parseFirstNumber(stateKey);
		int secondNumber = parseSecondNumber(stateKey);

		// Query for the cards...
		return store.getCardsBySearch(query, firstNumber, secondNumber);
	}

	/**
	 * Utility method for retrieving the sorted Card list of a card group.
	 */
	public ArrayList<Card> getCardsForGroup(CardGroup cardGroup, SortOrder sort) {
		String stateKey = buildStateKey();
		int firstNumber = parseFirstNumber(stateKey);
		int secondNumber = parseSecondNumber(stateKey);

		// Query for the cards...
		ArrayList<Card> cards = null;
		// Only ALL_CARDS and tag groups pass the sort order to the database; every group is then
		// sorted again below.
		switch (cardGroup.getType()) {
		case FAVORITES:
			cards = store.getFavoriteCards(firstNumber, secondNumber);
			break;
		case ALL_CARDS:
			cards = store.getAllCards(sort, firstNumber, secondNumber);
			break;
		case ALL_CARDS_SEEN_TODAY:
			cards = store.getAllCardsSeenToday(firstNumber, secondNumber);
			break;
		case ALL_CARDS_SEEN_BEFORE:
			cards = store.getAllCardsSeen(firstNumber, secondNumber);
			break;
		// Tag order 10 is the one Tag titles numbers and units. Its cards are put in the fixed
		// code order instead of going through sortByTarget.
		case CARDS_WITH_TAG:
			cards = store.getCardsWithTag(cardGroup.getTag(), sort, firstNumber,
					secondNumber);
		}

		// Sort the list... sort by pre-defined list if possible
		if (cardGroup.getType() == CardSource.CARDS_WITH_TAG
				&& cardGroup.getTag().getOrder() == 10)
			sortByCodes(cards, getPriorityCodes());
		else
			sortByTarget(cards, sort);

		return cards;
	}

	/**
	 * The id is matched against tag orders, because tagsById is keyed by order. An unknown value
	 * is logged and returns null.
	 */
	public Tag getTag(int id) {
		if (tagsById == null)
			loadTags();
		Tag tag = tagsById.get(id);
		if (tag == null)
			Log2.log("Did not find tag with ID: " + id + " in _tagIDMap");
		return tag;
	}

	/**
	 * Rebuilds the map from scratch on each call; a later tag with the same order replaces an
	 * earlier one.
	 */
	public ArrayList<Tag> loadTags() {
		ArrayList<Tag> tags = store.getTags();
		tagsById = new SparseArray<Tag>();
		for (Tag tag : tags) {
			tagsById.put(tag.getOrder(), tag);
		}
		return tags;
	}

	/**
	 * Uses a different database query from loadTags and leaves tagsById unchanged.
	 */
	public ArrayList<Tag> getTags() {
		return store.getUpgradeDeckTags();
	}

	public ArrayList<String> getTagWords(Tag tag) {
		return store.getUpgradeItemsForTag(tag);
	}

	public boolean isFavorite(Card card) {
		return store.isFavorite(card);
	}

	/**
	 * Null cards are ignored rather than recorded.
	 */
	public void saveCard(Card card) {
		if (card != null)
			store.recordShowingCard(card);
	}

	/** Sorts cards by the position of their code in codeOrder; unknown codes go last. */
	public void sortByCodes(List<Card> cards, List<String> codeOrder) {
		// Collections.sort is stable, so cards whose codes are absent keep their incoming order
		// among themselves. For example, M0043 (index 0) sorts before M1536 (index 1). A known
		// index 0 against an unknown code gives 0 - MAX_VALUE, which is negative, so the known
		// card comes first.
		Collections.sort(cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				int i1 = codeOrder.indexOf(c1.getCode()), i2 = codeOrder
						.indexOf(c2.getCode());
				if (i1 == -1)
					i1 = Integer.MAX_VALUE;
				if (i2 == -1)
					i2 = Integer.MAX_VALUE;
				return i1 - i2;
			}
		});
	}

	/**
	 * UNSPECIFIED and BY_PRESENTATION_ORDER leave the list as given. Otherwise the setting
	 * supplies a field name. "target" and "target2" pick target text or target roman under the
	 * target-language locale, and "roman" and "roman2" pick native text or native roman under
	 * English. Any other name, including "translation", sorts by translation under the app's
	 * current language locale.
	 */
	public void sortByTarget(List<Card> cards, SortOrder sort) {
		if (sort == SortOrder.UNSPECIFIED
				|| sort == SortOrder.BY_PRESENTATION_ORDER)
			return;

		ScriptSetting setting = ScriptSettingBase.getCurrent(context);
		String sortField = "";
		if (sort == SortOrder.BY_TARGET)
			sortField = setting.getResponseText();
		else if (sort == SortOrder.BY_TARGET_NONNATIVE)
			sortField = setting.getRomanTag();
		else if (sort == SortOrder.BY_TARGET_NATIVE)
			sortField = setting.getTargetTag();
		else if (sort == SortOrder.BY_TRANSLATION)
			sortField = "translation";
		// Figure out the appropriate Locale.
		Locale locale = Language.getCurrent(context).getLocale();
		// Index shared with getSortKey: 1 to 4 select the text fields, and 0 selects the
		// translation.
		int type = 0;
		if (sortField.equals("target")) {
			type = 1;
			locale = setting.getTargetLanguage().getLocale();
		} else if (sortField.equals("target2")) {
			type = 2;
			locale = setting.getTargetLanguage().getLocale();
		} else if (sortField.equals("roman")) {
			type = 3;
			locale = Locale.ENGLISH;
		} else if (sortField.equals("roman2")) {
			type = 4;
			locale = Locale.ENGLISH;
		}

		final int sortIndex = type;
		final Locale sortLocale = locale;
		final Collator collator = Collator.getInstance(locale);
		// PRIMARY strength compares base letters only, so case and accent differences count as
		// equal.
		collator.setStrength(Collator.PRIMARY);
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				String c1Sort = getSortKey(c1, sortIndex, sortLocale);
				String c2Sort = getSortKey(c2, sortIndex, sortLocale);
				return collator.compare(c1Sort, c2Sort);
			}
		});
	}

	private static String getSortKey(Card card, int sortIndex, Locale sortLocale) {
		String sortKey;
		switch (sortIndex) {
		case 1:
			sortKey = card.getTargetText();
			break;
		case 2:
			sortKey = card.getTargetRoman();
			break;
		case 3:
			sortKey = card.getNativeText();
			break;
		case 4:
			sortKey = card.getNativeRoman();
			break;
		case 0:
		default:
			sortKey = card.getTranslation();
		}
		// Skip leading characters that are neither letters nor digits
		while (sortKey.length() > 0 && !Character.isLetterOrDigit(sortKey.charAt(0))) {
			sortKey = sortKey.substring(1);
		}
		return sortKey;
	}

	public boolean toggleFavorite(Card card) {
		return store.toggleFavorite(card);
	}

	/**
	 * Activates every tag in the database and then copies the audio files, repeating both on each
	 * call; the result reports only whether the copy succeeded.
	 */
	public boolean isReady() {
		store.activateAllTags();

		return AssetCopier.copyAudioFiles(context);
	}
}
