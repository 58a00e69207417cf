/*
 * Adds a display title to the section key that SectionedItem carries.
 */
package app.util;

/**
 * A row of the deck chooser: the deck's title, under its section ("" for the fixed decks).
 */
public class DeckListItem extends SectionedItem {
	public final String title;

	public DeckListItem(String title, String section) {
		super(section);
		this.title = title;
	}
}
