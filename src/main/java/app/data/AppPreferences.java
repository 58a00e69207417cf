/*
 * Wraps the app's default shared preferences in one process-wide instance that turns enum values
 * into stored integer codes and back, and writes each change with a synchronous commit. Most codes
 * are stored as ints, while the dual-scripts choice is stored as a decimal string. The instance
 * registers itself as a change listener, so a new dual-scripts choice immediately rewrites both
 * card prompts to types that the choice supports. `initialize` must run before `getInstance`
 * returns anything but null, and `resetDefaults` seeds the keys that the required-int getters
 * expect.
 */
package app.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import androidx.preference.PreferenceManager;

import app.model.CardSource;
import app.model.PromptType;
import app.model.SortOrder;
import app.product.ScriptSettingBase;
import app.settings.DualScriptsChoice;
import app.util.Log2;

public class AppPreferences implements OnSharedPreferenceChangeListener {

    /**
     * Preference keys; the strings are the stored names, so renaming one orphans values already
     * saved under the old name.
     */
    public static final String KEY_DUAL_SCRIPTS_CHOICE = "KEY_DUAL_SCRIPTS_CHOICE";
    public static final String KEY_FLASHCARD_PROMPT = "KEY_FLASHCARD_PROMPT";
    public static final String KEY_FND_DECK_DEFAULT = "KEY_FND_DECK_DEFAULT";
    public static final String KEY_FLASHCARDS_DECK_TYPE = "KEY_FLASHCARDS_DECK_TYPE";
    public static final String KEY_FLASHCARDS_DECK_TAG = "KEY_FLASHCARDS_DECK_TAG";
    public static final String KEY_SPEECHCARD_PROMPT = "KEY_SPEECHCARD_PROMPT";
    public static final String KEY_SPEECHCARDS_DECK_TYPE = "KEY_SPEECHCARDS_DECK_TYPE";
    public static final String KEY_SPEECHCARDS_DECK_TAG = "KEY_SPEECHCARDS_DECK_TAG";
    public static final String KEY_GENDER_INFO = "KEY_GENDER_INFO";
    public static final String KEY_INDEX_SORT = "KEY_INDEX_SORT";
    public static final String KEY_ANALYTICS_ON = "KEY_ANALYTICS_ON";
    public static final String KEY_APPIRATER_DONT_NAG_ME = "KEY_APPIRATER_DONT_NAG_ME";
    public static final String KEY_APPIRATER_LAST_NAG = "KEY_APPIRATER_LAST_NAG";
    public static final String KEY_RUN_COUNT = "KEY_RUN_COUNT";
    public static final String KEY_SHUFFLE_ON = "KEY_SHUFFLE_ON";
    public static final String KEY_SOUND_EFFECTS_ON = "KEY_SOUND_EFFECTS_ON";
    public static final String KEY_INSTALL_DATE3 = "KEY_INSTALL_DATE3";
    public static final String KEY_RECORDING_SAMPLE_RATE = "KEY_RECORDING_SAMPLE_RATE";

    /**
     * Volatile so the double-checked locking in `initialize` never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile AppPreferences instance;

    /**
     * Holds the Application passed to the constructor and is used for every preferences lookup and
     * script-setting query.
     */
    private Context context;

    private AppPreferences(Application application) {
        this.context = application;
        // Registering here means the instance hears its own commits too, which is how
        // `onSharedPreferenceChanged` reacts to `setDualScriptsChoiceBoth`.
        getPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their argument and return the
     * existing one.
     */
    public static AppPreferences initialize(Application application) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(application);
                }
            }
        }
        return instance;
    }

    /**
     * An absent key reads as false.
     */
    private boolean getBoolean2(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public DualScriptsChoice getDualScriptsChoice() {
        return DualScriptsChoice.fromCode(getIntFromString(KEY_DUAL_SCRIPTS_CHOICE));
    }

    public PromptType getFlashcardPrompt() {
        return PromptType.fromCode(getIntRequired(KEY_FLASHCARD_PROMPT));
    }

    public boolean isFndDeckDefault() {
        return getBoolean2(KEY_FND_DECK_DEFAULT);
    }

    public CardGroup getFlashcardsDeck() {
        return getDeck(KEY_FLASHCARDS_DECK_TYPE, KEY_FLASHCARDS_DECK_TAG);
    }

    /**
     * Zero doubles as the "unset" marker, so no stored enum code or deck tag can usefully be zero;
     * a missing key is logged and 0 is still returned for the caller's fromCode to map.
     */
    private int getIntRequired(String key) {
        int value = getPrefs().getInt(key, 0);
        if (value == 0)
            Log2.log("Unspecified value for key: " + key);

        return value;
    }

    /**
     * This key's value is kept as text, so it is read as a string and parsed to an int.
     */
    private int getIntFromString(String key) {
        String value = getPrefs().getString(key, null);
        if (value == null)
            Log2.log("Unspecified value for key: " + key);

        return Integer.parseInt(value);
    }

    /**
     * An absent key reads as 0.
     */
    private long getLong2(String key) {
        return getPrefs().getLong(key, 0);
    }

    public PromptType getSpeechCardPrompt() {
        return PromptType.fromCode(getIntRequired(KEY_SPEECHCARD_PROMPT));
    }

    public CardGroup getSpeechCardsDeck() {
        return getDeck(KEY_SPEECHCARDS_DECK_TYPE, KEY_SPEECHCARDS_DECK_TAG);
    }

    public boolean isGenderInfo() {
        return getBoolean2(KEY_GENDER_INFO);
    }

    /**
     * Normalises the stored order against the current script setting and writes any correction
     * back. For example, a stored BY_TARGET under a setting that has an alternate script becomes
     * BY_TARGET_NONNATIVE, while either script-specific order becomes BY_TARGET when there is no
     * alternate.
     */
    public SortOrder getIndexSort() {
        SortOrder ret = SortOrder.fromCode(getIntRequired(KEY_INDEX_SORT));
        boolean hasSettingForBoth = ScriptSettingBase.getCurrent(context).hasAlternate();
        if (ret == SortOrder.UNSPECIFIED)
            Log2.log("indexSort is not specifed");
        else if (hasSettingForBoth && ret == SortOrder.BY_TARGET) {
            ret = SortOrder.BY_TARGET_NONNATIVE;
            // The commit fires the change listener, but KEY_INDEX_SORT matches neither branch
            // there, so nothing else is rewritten.
            setIndexSort(ret);
        } else if (!hasSettingForBoth && (ret == SortOrder.BY_TARGET_NATIVE || ret == SortOrder.BY_TARGET_NONNATIVE)) {
            ret = SortOrder.BY_TARGET;
            setIndexSort(ret);
        }

        return ret;
    }

    public boolean isAnalyticsOn() {
        return getBoolean2(KEY_ANALYTICS_ON);
    }

    public boolean isAppiraterDontNagMe() {
        return getBoolean2(KEY_APPIRATER_DONT_NAG_ME);
    }

    public long getAppiraterLastNag() {
        return getLong2(KEY_APPIRATER_LAST_NAG);
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * `commit` writes synchronously on the calling thread; every other put helper here follows the
     * same pattern.
     */
    private void putBoolean(String key, boolean enabled) {
        Editor editor = getPrefs().edit();
        editor.putBoolean(key, enabled);
        editor.commit();
    }

    public long getRunCount() {
        return getPrefs().getLong(KEY_RUN_COUNT, 0);
    }

    public boolean isShuffleOn() {
        return getBoolean2(KEY_SHUFFLE_ON);
    }

    public boolean isSoundEffectsOn() {
        return getBoolean2(KEY_SOUND_EFFECTS_ON);
    }

    /**
     * Reads the current count and stores one more, so the first call after a fresh install stores
     * 1.
     */
    public void incrementRunCount() {
        Editor editor = getPrefs().edit();
        editor.putLong(KEY_RUN_COUNT, getRunCount() + 1);
        editor.commit();
    }

    private void putInt(String key, int value) {
        Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void putIntAsString(String key, int value) {
        Editor editor = getPrefs().edit();
        editor.putString(key, value + "");
        editor.commit();
    }

    private void putLong(String key, long value) {
        Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setAnalyticsOn(boolean enabled) {
        putBoolean(KEY_ANALYTICS_ON, enabled);
    }

    public void setAppiraterDontNagMe(boolean enabled) {
        putBoolean(KEY_APPIRATER_DONT_NAG_ME, enabled);
    }

    /**
     * Stores the wall-clock time in milliseconds since the epoch.
     */
    public void recordAppiraterLastNag() {
        putLong(KEY_APPIRATER_LAST_NAG, System.currentTimeMillis());
    }

    /**
     * The code goes through `putIntAsString` because `getIntFromString` reads this key as text.
     */
    public void setDualScriptsChoiceBoth() {
        putIntAsString(KEY_DUAL_SCRIPTS_CHOICE, DualScriptsChoice.BOTH.getCode());
    }

    public void setFlashcardPrompt(PromptType promptType) {
        putInt(KEY_FLASHCARD_PROMPT, promptType.getCode());
    }

    public void setFlashcardsDeck(CardGroup flashcardsDeck) {
        saveDeck(flashcardsDeck, KEY_FLASHCARDS_DECK_TYPE, KEY_FLASHCARDS_DECK_TAG);
    }

    public void setFndDeckDefault(boolean isOn) {
        putBoolean(KEY_FND_DECK_DEFAULT, isOn);
    }

    public void setIndexSort(SortOrder indexSort) {
        putInt(KEY_INDEX_SORT, indexSort.getCode());
    }

    public void recordInstallDate() {
        Editor editor = getPrefs().edit();
        editor.putLong(KEY_INSTALL_DATE3, System.currentTimeMillis());
        editor.commit();
    }

    public void setRecordingSampleRate(int recordingSampleRate) {
        putInt(KEY_RECORDING_SAMPLE_RATE, recordingSampleRate);
    }

    public void setShuffleOn(boolean shuffle) {
        putBoolean(KEY_SHUFFLE_ON, shuffle);
    }

    public void setSoundEffectsOn(boolean soundEffects) {
        putBoolean(KEY_SOUND_EFFECTS_ON, soundEffects);
    }

    public void setSpeechCardPrompt(PromptType promptType) {
        putInt(KEY_SPEECHCARD_PROMPT, promptType.getCode());
    }

    public void setSpeechCardsDeck(CardGroup speechCardsDeck) {
        saveDeck(speechCardsDeck, KEY_SPEECHCARDS_DECK_TYPE, KEY_SPEECHCARDS_DECK_TAG);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The prompt writes made below use keys that match neither branch, so they do not re-enter
        // this logic.
        if (key.equals(KEY_DUAL_SCRIPTS_CHOICE)) {
            // Keep the card prompts valid for the newly chosen script setting
            DualScriptsChoice dualScriptsChoice = getDualScriptsChoice();
            PromptType flashcardPrompt = getFlashcardPrompt();
            PromptType speechCardPrompt = getSpeechCardPrompt();
            // With both scripts chosen, both prompts are forced to the native-target type,
            // whatever they were before.
            if (dualScriptsChoice == DualScriptsChoice.BOTH) {
                PromptType newType = PromptType.PROMPT_WITH_NATIVE_TARGET;
                setFlashcardPrompt(newType);
                setSpeechCardPrompt(newType);
            } else if (dualScriptsChoice == DualScriptsChoice.NATIVE_ONLY || dualScriptsChoice == DualScriptsChoice.NON_NATIVE_ONLY) {
                if (flashcardPrompt == PromptType.PROMPT_WITH_NATIVE_TARGET || flashcardPrompt == PromptType.PROMPT_WITH_NON_NATIVE_TARGET) {
                    setFlashcardPrompt(PromptType.PROMPT_WITH_TARGET);
                }
                if (speechCardPrompt == PromptType.PROMPT_WITH_NATIVE_TARGET || speechCardPrompt == PromptType.PROMPT_WITH_NON_NATIVE_TARGET) {
                    setSpeechCardPrompt(PromptType.PROMPT_WITH_TARGET);
                }
            }
        } else if (key.equals(KEY_ANALYTICS_ON)) {
            // Reads the new value; the result is not used
            isAnalyticsOn();
        }
    }

    /**
     * Both keys are read before the check, so an unset tag is logged even when the type is
     * present. Returns null when the type maps to NONE_SPECIFIED, which includes an unset type key
     * reading as 0 if that is how `CardSource.fromCode` maps it.
     */
    public CardGroup getDeck(String deckTypeKey, String deckTagKey) {
        CardSource deckType = CardSource.fromCode(getIntRequired(deckTypeKey));
        int deckCode = getIntRequired(deckTagKey);

        if (deckType == CardSource.NONE_SPECIFIED) {
            Log2.log("deckForKeys is not specifed");
            return null;
        }
        return new CardGroup(context, deckType, deckCode);
    }

    /**
     * The tag is written only for tag-based decks, and it is stored as the tag's order. For any
     * other type, the previously stored tag stays in place.
     */
    public void saveDeck(CardGroup deck, String deckTypeKey, String deckTagKey) {
        putInt(deckTypeKey, deck.getType().getCode());
        if (deck.getType() == CardSource.CARDS_WITH_TAG)
            putInt(deckTagKey, deck.getTag().getOrder());
    }

    /**
     * Each call commits on its own, so the keys are written one after another rather than as a
     * batch. Both decks default to the tag whose order is 1, and the flashcard prompt follows the
     * current script setting's own prompt type.
     */
    public void resetDefaults() {
        recordInstallDate();
        setFlashcardPrompt(ScriptSettingBase.getCurrent(context).getPromptType());
        setSpeechCardPrompt(PromptType.PROMPT_WITH_ALL_SCRIPTS);
        setIndexSort(SortOrder.BY_TARGET);
        putInt(KEY_FLASHCARDS_DECK_TYPE, CardSource.CARDS_WITH_TAG.getCode());
        putInt(KEY_FLASHCARDS_DECK_TAG, 1);
        putInt(KEY_SPEECHCARDS_DECK_TYPE, CardSource.CARDS_WITH_TAG.getCode());
        putInt(KEY_SPEECHCARDS_DECK_TAG, 1);
        setSoundEffectsOn(true);
        setAnalyticsOn(true);
        setShuffleOn(false);
        setAppiraterDontNagMe(false);
        recordAppiraterLastNag();
        ScriptSettingBase.getCurrent(context).saveSettings();
    }
}
