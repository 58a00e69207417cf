/*
 * Describes one selectable set of cards, either a fixed source such as favorites or everything, or
 * a single tag, and gives it a display icon and title from app resources. For a tag group the
 * constructor resolves the tag through the CardManager singleton, so that singleton must already
 * exist. The tag's order number then picks the title and icon.
 */
package app.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.velvevio.android.sinhala.R;

import app.model.CardSource;

public class CardGroup {
	private CardSource type;
	private Tag tag;
	private Context context;

	public CardGroup(Context context, CardSource type, int tagId) {
		this.context = context;
		this.type = type;

		// Non-tag groups keep a null tag, so getTag returns null for them.
		if (type == CardSource.CARDS_WITH_TAG)
			// Find the real tag info
			tag = CardManager.peekInstance().getTag(tagId);
	}

	public CardSource getType() {
		return type;
	}

	public Tag getTag() {
		return tag;
	}

	public Drawable getIcon() {
		int id;
		
		// Only favorites and tag groups have icons; every other source returns null.
		switch (type) {
		case FAVORITES:
			id = R.drawable.img_tag_favorites;
			break;
		case CARDS_WITH_TAG:
			id = tag.getIconResId();
			break;
		default:
			return null;
		}
		
		return ResourcesCompat.getDrawable(context.getResources(), id, null);
	}
	
	public String getTitle() {
		int id;
		switch (type) {
		case FAVORITES:
			id = R.string.favorites;
			break;
		case ALL_CARDS:
			id = R.string.everything;
			break;
		case ALL_CARDS_SEEN_TODAY:
			id = R.string.review_what_youve_seen_today;
			break;
		case ALL_CARDS_SEEN_BEFORE:
			id = R.string.review_what_youve_seen_before;
			break;
		case CARDS_WITH_TAG:
			id = tag.getTitleResId();
			break;
		default:
			return null;
		}
		
		return context.getString(id);
	}
	
	/**
	 * Two tag groups match when their tags share the same order value, even if they are different
	 * Tag objects.
	 */
	public boolean matches(CardGroup cardGroup2) {
		if (type == CardSource.CARDS_WITH_TAG)
			return type == cardGroup2.getType() && tag.getOrder() == cardGroup2.getTag().getOrder();
		else
			return type == cardGroup2.getType();
	}

}
