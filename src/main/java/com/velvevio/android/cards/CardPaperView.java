/*
 * Paints a card's paper: a white rounded rectangle inset by the outer margin, then a frame outline
 * filled with a vertical gradient and stroked with a pale border. The outline always has a square
 * notch cut from its bottom-left corner, and it also has one cut from its top-right corner when
 * showTopRightNotch is set. Sizes are converted to pixels once in the constructor, and every path
 * is rebuilt from the current width and height on each draw. In speech studio mode the same
 * outline is painted twice through two clips: a light gradient above the button area and a darker
 * one over it.
 */
package com.velvevio.android.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.velvevio.android.sinhala.R;

import app.util.Log2;

public class CardPaperView extends View
{
	private int outerMargin;
	private int innerMargin;
	private int cornerRadius;
	protected boolean showTopRightNotch;

	private int notchWidth;
	private int notchHeight;
	private int notchOffset;
	private int buttonAreaHeight;
	private int arcInset;

	protected boolean speechStudio;
	protected boolean speechStudioTopRounded;

	public CardPaperView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Before API 18, clipPath is not supported on hardware-accelerated canvases, so older
		// devices draw this view in software.
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		outerMargin = Log2.dpToPx(context, 8.0f);
		innerMargin = Log2.dpToPx(context, 16.0f);
		cornerRadius = Log2.dpToPx(context, 30.0f);
		notchWidth = context.getResources().getDimensionPixelSize(R.dimen.card_topright_notch_width);
		notchHeight = context.getResources().getDimensionPixelSize(R.dimen.card_topright_notch_height);
		notchOffset = Log2.dpToPx(context, 40.0f);
		buttonAreaHeight = context.getResources().getDimensionPixelSize(R.dimen.speechstudio_buttonarea_height);
		// The frame sits this far inside the background edge. With 30 dp corners and a 16 dp inner
		// margin it is 14 dp, which puts the frame 22 dp from each view edge.
		arcInset = cornerRadius - innerMargin;
	}

	/**
	 * Must stay equal to the innerMargin computed in the constructor, since the cover and lexical
	 * views use it to match their corners to this frame.
	 */
	public static int getInnerMarginPx(Context ctx)
	{
		return Log2.dpToPx(ctx, 16.0f);
	}

	protected void drawBorder(Canvas canvas)
	{
		Paint p = new Paint();
		p.setShader(null);
		p.setColor(0xFFE3E3CD);
		p.setStrokeWidth(1);
		p.setDither(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setAntiAlias(true);

		canvas.drawPath(buildOutlinePath(), p);
	}

	protected void drawFrame(Canvas canvas)
	{
		// The gradient spans from the frame's top edge to its bottom edge.
		float y1 = outerMargin + arcInset;
		float y2 = getHeight() - y1;

		Paint p = createGradientPaint(y1, y2, false);
		canvas.drawPath(buildOutlinePath(), p); 

		drawBorder(canvas);
	}

	protected void drawSpeechStudioFrame(Canvas canvas)
	{
		float y1 = outerMargin + arcInset;
		float y2 = getHeight() - y1 - buttonAreaHeight;

		Paint p1 = createGradientPaint(y1, y2, false);
		Path outlinePath = buildOutlinePath();

		// top part: clipped to the area above the buttons
		canvas.save();
		canvas.clipPath(buildClipPath());
		canvas.drawPath(outlinePath, p1);
		canvas.restore();

		// bottom part: button area
		y1 = getHeight() - y1 - buttonAreaHeight;
		y2 = y1 + buttonAreaHeight;
		Paint p2 = createGradientPaint(y1, y2, true);
		canvas.save();
		canvas.clipPath(buildButtonAreaPath());
		canvas.drawPath(outlinePath, p2);
		canvas.restore();

		drawBorder(canvas);
	}

	protected void drawBackground(Canvas canvas)
	{
		Path p = new Path();
		RectF rect = new RectF(0, 0, canvas.getWidth(), getHeight());
		rect.inset(outerMargin, outerMargin);
		p.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFFFFF);
		canvas.drawPath(p, paint);
	}

	protected Path buildOutlinePath()
	{
		// x1 and y1 are the frame's left and top edges. Corner arcs below use a circle of radius
		// innerMargin unless noted.
		float x1 = outerMargin + cornerRadius - innerMargin;
		float y1 = outerMargin + cornerRadius - innerMargin;
		float cx2 = getWidth() - x1;
		float cy2 = getHeight() - y1;

		float cx = cx2 - notchWidth - innerMargin;
		float cx3 = cx + innerMargin * 2;
		float cy = y1 + notchHeight;
		float cy3 = cy - innerMargin * 2;

		float cx4 = cx2 - innerMargin;
		float cy4 = y1 + notchHeight;

		float cx5 = cx2 - innerMargin;
		float cy5 = cy2 - innerMargin;
		float cx6 = cx2;
		float cy6 = cy2;

		float cx7 = x1 + notchOffset;
		float cy7 = cy2 - notchOffset;
		float cx8 = x1 + notchOffset - innerMargin;
		float cy8 = cy2 - notchOffset + innerMargin;

		Path p = new Path();
		// The path starts on the left edge one inner margin below the top, where the top-left arc
		// begins.
		p.setLastPoint(x1, y1 + innerMargin);

		RectF r = new RectF(x1, y1, x1 + innerMargin * 2, y1 + innerMargin * 2);
		p.arcTo(r, 180, 90);    // top-left corner

		if (showTopRightNotch) {
			// With the notch, the top edge stops notchWidth plus one inner margin short of the
			// right edge. It then curves concavely down to y1 + notchHeight and runs to the right
			// edge.
			p.lineTo(cx, y1);
			r = new RectF(cx, cy3, cx3, cy);
			p.arcTo(r, 180, -90);    // inner corner of the top-right notch
			p.lineTo(cx2, y1 + notchHeight);
		}
		else {
			p.lineTo(cx4, y1);
			// This corner arc is two inner margins wide but notchHeight plus one inner margin
			// tall.
			r = new RectF(cx4 - innerMargin, y1, cx2, cy4 + innerMargin);
			p.arcTo(r, -90, 90);
		}

		p.lineTo(cx6, cy5);
		r = new RectF(cx5 - innerMargin, cy5 - innerMargin, cx6, cy6);
		p.arcTo(r, 0, 90);    // bottom-right corner

		// The bottom-left notch is notchOffset (40 dp) square, with a concave inner corner of
		// radius innerMargin.
		p.lineTo(cx7, cy6);
		p.lineTo(cx7, cy8);
		r = new RectF(cx8 - innerMargin, cy7, cx7, cy8 + innerMargin);
		p.arcTo(r, 0, -90);    // inner corner of the bottom-left notch

		p.lineTo(x1, cy7);
		p.lineTo(x1, y1 + innerMargin);

		return p;
	}

	protected Path buildButtonAreaPath()
	{
		float x1 = outerMargin + cornerRadius - innerMargin;

		float top = getHeight() - buttonAreaHeight - x1;
		float left = x1;
		// The right edge lands on getWidth(). Only the part overlapping the outline gets painted,
		// since this path is used as a clip.
		float right = left + (getWidth() - x1);

		float bottom = top + buttonAreaHeight;

		Path p = new Path();
		p.addRect(left, top, right, bottom, Path.Direction.CW);
		return p;
	}

	protected Path buildClipPath()
	{
		/*
			top        = outerMargin + cornerRadius - innerMargin
			left       = outerMargin + cornerRadius - innerMargin
			right      = getWidth() - left
			bottom     = getHeight() - top - buttonAreaHeight
		 */

		float x1 = outerMargin + cornerRadius - innerMargin;
		float y1 = outerMargin + cornerRadius - innerMargin;
		float cx2 = getWidth() - x1;
		float cy2 = getHeight() - y1 - buttonAreaHeight;

		Path p = new Path();

		// addRoundRect rounds all four corners of the region above the buttons with radius
		// innerMargin.
		if (speechStudioTopRounded) {
			RectF oval = new RectF(x1, y1, cx2, cy2);
			p.addRoundRect(oval, innerMargin, innerMargin, Path.Direction.CW);
		}
		else {
			p.addRect(x1, y1, cx2, cy2, Path.Direction.CW);
		}
		return p;
	}

	protected Paint createGradientPaint(float top, float bot, boolean buttonArea)
	{
		LinearGradient gradient;
		int[] colors = new int[] {
			0xFFFFFFFF,
			Color.argb(255, 0xF4, 0xF0, 0xDC),  
			Color.argb(255, 0xE9, 0xE2, 0xBC),
				};
		int[] colors2 = new int[] {
			Color.argb(255, 0xFD, 0xF9, 0xE2),
			Color.argb(255, 0xEA, 0xE2, 0xB7),
			Color.argb(255, 0xC8, 0xB9, 0x71), 
				};

		float[] positions = new float[] {
			0.0f,             // top (0.0)
			0.50f,            // middle (0.0 to 1.0)
			1.0f              // bottom (0.0 to 1.0)
		};

		// CLAMP holds the end colors past top and bot. The button area uses the darker color set.
		gradient = new LinearGradient(0.0f, top, 0.0f, bot, buttonArea ? colors2 : colors, positions, Shader.TileMode.CLAMP);

		Paint p = new Paint();
		p.setDither(true);
		p.setShader(gradient);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawBackground(canvas);

		if (speechStudio) {
			drawSpeechStudioFrame(canvas);
		}
		else {
			drawFrame(canvas);
		}
	}

	/**
	 * Nothing here requests a redraw, so the new value shows on the next onDraw.
	 */
	public void setShowTopRightNotch(boolean show)
	{
		showTopRightNotch = show;
	}

	public void setSpeechStudioTopHasRoundedCorners(boolean rounded)
	{
		speechStudioTopRounded = rounded;
	}
}
