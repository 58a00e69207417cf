/*
 * Card paper that always draws in speech studio mode, splitting its gradient frame at the button
 * area.
 */
package com.velvevio.android.cards;

import android.content.Context;
import android.util.AttributeSet;

public class CardPaperViewSpeechStudio extends CardPaperView
{
	public CardPaperViewSpeechStudio(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		speechStudio = true;
	}
}
