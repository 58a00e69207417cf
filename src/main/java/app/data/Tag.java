/*
 * Represents one card tag by an ID, an order number and an enabled flag. The order number, not the
 * ID, picks the tag's title string and icon. Both lookups cover orders 1 to 35; any other value is
 * logged and mapped to the same title and icon as order 6. CardManager keys its tag map on this
 * order, and also uses it to choose its special numbers sort.
 */
package app.data;

import com.velvevio.android.sinhala.R;

import app.util.Log2;

public class Tag {

	private int id;
	private int order;
	private boolean enabled;

	/**
	 * The enabled flag takes its value from isCompleted.
	 */
	public Tag(int id, int order, String targetPrefix, boolean isFree,
			boolean isCompleted, String mp3BaseURL) {
		this.id = id;
		this.order = order;
		this.enabled = isCompleted;
	}

	/**
	 * For example, order 10 returns the numbers and units title, which is also the tag CardManager
	 * sorts by its fixed code list. Orders such as 0 or 36 are logged and get the essential words
	 * title.
	 */
	public int getTitleResId() {
		switch (order) {
		case 1: return R.string.tag_if_you_only_learn_10_things;
		case 2: return R.string.tag_if_you_only_learn_50_things;
		case 3: return R.string.tag_hello_and_goodbye;
		case 4: return R.string.tag_understand_me;
		case 5: return R.string.tag_essential_phrases;
		case 6: return R.string.tag_essential_words;
		case 7: return R.string.tag_basic_questions;
		case 8: return R.string.tag_directions;
		case 9: return R.string.tag_time_and_date;
		case 10: return R.string.tag_numbers_and_units;
		case 11: return R.string.tag_conversation_starters;
		case 12: return R.string.tag_food;
		case 13: return R.string.tag_shopping;
		case 14: return R.string.tag_money;
		case 15: return R.string.tag_hotel;
		case 16: return R.string.tag_travel;
		case 17: return R.string.tag_for_fun;
		case 18: return R.string.tag_people;
		case 19: return R.string.tag_places;
		case 20: return R.string.tag_body_bits;
		case 21: return R.string.tag_clothes;
		case 22: return R.string.tag_tech_and_communication;
		case 23: return R.string.tag_compliments;
		case 24: return R.string.tag_love_and_kisses;
		case 25: return R.string.tag_problems;
		case 26: return R.string.tag_colors;
		case 27: return R.string.tag_weather;
		case 28: return R.string.tag_the_world;
		case 29: return R.string.tag_you_me_and_ours;
		case 30: return R.string.tag_describe_it;
		case 31: return R.string.tag_sentence_patterns;
		case 32: return R.string.tag_sentence_building_blocks;
		case 33: return R.string.tag_useful_verbs;
		case 34: return R.string.tag_handy_nouns;
		case 35: return R.string.tag_if_you_only_learn_100_things;
		default:
			// The fallback equals order 6's title, so an unknown tag shows as essential words
			// instead of failing.
			Log2.log("Unrecognized tag ID: " + order);
			return R.string.tag_essential_words;
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * Also serves as the key in CardManager's tag map and as the value CardGroup.matches compares.
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * Set once from the constructor's isCompleted argument and not changed afterwards.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Must stay in step with getTitleResId. Both switch on order over the same range, 1 to 35, so
	 * a new order needs a case in each.
	 */
	public int getIconResId() {
		switch (order) {
		case 1: return R.drawable.img_tag_10_things;
		case 2: return R.drawable.img_tag_50_things;
		case 3: return R.drawable.img_tag_hello_goodbye;
		case 4: return R.drawable.img_tag_communication;
		case 5: return R.drawable.img_tag_bubble3;
		case 6: return R.drawable.img_tag_bubble1;
		case 7: return R.drawable.img_tag_questions;
		case 8: return R.drawable.img_tag_directions;
		case 9: return R.drawable.img_tag_time;
		case 10: return R.drawable.img_tag_numbers;
		case 11: return R.drawable.img_tag_conversations;
		case 12: return R.drawable.img_tag_food;
		case 13: return R.drawable.img_tag_shopping;
		case 14: return R.drawable.img_tag_money;
		case 15: return R.drawable.img_tag_hotel;
		case 16: return R.drawable.img_tag_travel;
		case 17: return R.drawable.img_tag_fun;
		case 18: return R.drawable.img_tag_people;
		case 19: return R.drawable.img_tag_places;
		case 20: return R.drawable.img_tag_body;
		case 21: return R.drawable.img_tag_clothes;
		case 22: return R.drawable.img_tag_intouch;
		case 23: return R.drawable.img_tag_compliments;
		case 24: return R.drawable.img_tag_love;
		case 25: return R.drawable.img_tag_problems;
		case 26: return R.drawable.img_tag_colors;
		case 27: return R.drawable.img_tag_weather;
		case 28: return R.drawable.img_tag_world;
		case 29: return R.drawable.img_tag_pronouns;
		case 30: return R.drawable.img_tag_book;
		case 31: return R.drawable.img_tag_sentence_patterns;
		case 32: return R.drawable.img_tag_building_blocks;
		case 33: return R.drawable.img_tag_verbs;
		case 34: return R.drawable.img_tag_nouns;
		case 35: return R.drawable.img_tag_100_things;
		default:
			// Falls back to the same icon as order 6, matching the title fallback.
			Log2.log("Unrecognized tag ID: " + order);
			return R.drawable.img_tag_bubble1;
		}
	}
}
