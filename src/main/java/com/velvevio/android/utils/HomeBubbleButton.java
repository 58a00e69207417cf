/*
 * Draws itself in onDraw: a filled circle centered in the view, with a radius of half its shorter
 * side, then the drawable stretched over a rectangle given as fractions of width and height.
 */
package com.velvevio.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

/**
 * A round main menu button: a bubble with a picture placed at fractions of the button's own size.
 * The bubble darkens while pressed.
 */
public class HomeBubbleButton extends View {

	private static final int BUBBLE_COLOR = 0xFF3F7FBF;
	private static final int BUBBLE_PRESSED_COLOR = 0xFF1F4F7F;

	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable image;
	private float imageLeft;
	private float imageTop;
	private float imageWidth;
	private float imageHeight;

	public HomeBubbleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable, so the view gets press state and clicks.
		setClickable(true);
	}

	/**
	 * The values are fractions: on a 200 px square, 0.25, 0.25, 0.5, 0.5 puts the image from 50 to
	 * 150 px on both axes.
	 */
	public void setBubbleImage(int drawableRes, float left, float top, float width, float height) {
		image = ResourcesCompat.getDrawable(getResources(), drawableRes, null);
		imageLeft = left;
		imageTop = top;
		imageWidth = width;
		imageHeight = height;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		bubblePaint.setColor(isPressed() ? BUBBLE_PRESSED_COLOR : BUBBLE_COLOR);
		canvas.drawCircle(w / 2.0f, h / 2.0f, Math.min(w, h) / 2.0f, bubblePaint);
		if (image != null) {
			image.setBounds((int) (w * imageLeft), (int) (h * imageTop),
					(int) (w * (imageLeft + imageWidth)), (int) (h * (imageTop + imageHeight)));
			image.draw(canvas);
		}
	}
}
