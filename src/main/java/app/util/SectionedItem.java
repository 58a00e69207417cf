/*
 * The section name is fixed at construction; subclasses add what a row shows.
 */
package app.util;

/**
 * An item of a SectionedListAdapter's inner adapter: items with the same section are listed under
 * one header.
 */
public class SectionedItem {
	public final String section;

	public SectionedItem(String section) {
		this.section = section;
	}
}
