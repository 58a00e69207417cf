/*
 * Adds nothing to ListView; its only constructor is the one used when inflating from a layout.
 */
package com.velvevio.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the deck chooser, which a SectionedListAdapter fills with section headers and rows.
 */
public class SectionListView extends ListView {

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
