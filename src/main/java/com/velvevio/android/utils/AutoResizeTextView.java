/*
 * setTextSize, whether called directly or through setTextWithSize, records a new ceiling and
 * refits, and onSizeChanged refits to new bounds. resizeText tries sizes downward from the ceiling
 * in 1 px steps, building a StaticLayout at the content width each time. It sets the first size
 * that fits through super.setTextSize, which keeps the ceiling.
 */
package com.velvevio.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given, until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_PX = 8.0f;

	/** The size the text is fitted from; the current size may be smaller. */
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		// The size from the constructor or layout attributes is the first ceiling.
		maxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	/**
	 * Shows text at the size of dimenRes or smaller, in the typeface (null keeps the current one),
	 * justified 0 left, 1 centered or 2 right.
	 */
	public void setTextWithSize(String text, int dimenRes, Typeface typeface, int justification) {
		if (typeface != null)
			setTypeface(typeface);
		int horizontal = justification == 1 ? Gravity.CENTER_HORIZONTAL
				: justification == 2 ? Gravity.RIGHT : Gravity.LEFT;
		setGravity(horizontal | Gravity.CENTER_VERTICAL);
		setText(text);
		// Set after the text, so the fit is computed for the new text.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenRes));
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// Any explicit size becomes the new ceiling. resizeText calls super instead, so it neither
		// resets the ceiling nor calls itself again.
		maxTextSize = getTextSize();
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	/** Fits the text into the view's current bounds; does nothing before the view is laid out. */
	public void resizeText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		CharSequence text = getText();
		// Before layout, width and height are 0, so fitting waits for onSizeChanged.
		if (width <= 0 || height <= 0 || text.length() == 0)
			return;
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// From a 40 px ceiling, text that first fits at 33 px takes eight layouts. If nothing
		// above 8 px fits, the loop ends at the floor without a fit.
		while (size > MIN_TEXT_SIZE_PX) {
			paint.setTextSize(size);
			StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
					.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
			if (layout.getHeight() <= height && widestWord(text, paint) <= width)
				break;
			size -= 1.0f;
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/** A word wider than the view would be broken in two by the layout, so it must fit whole. */
	private static float widestWord(CharSequence text, TextPaint paint) {
		float widest = 0;
		for (String word : text.toString().split("\\s+"))
			widest = Math.max(widest, paint.measureText(word));
		return widest;
	}
}
