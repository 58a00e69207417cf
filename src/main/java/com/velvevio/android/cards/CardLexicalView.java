/*
 * Draws a tab-shaped frame behind a card's words: a rounded rectangle inset 2 px on the top and
 * sides runs down to twice the view's height, so its lower corners fall outside the view and only
 * the top corners and sides show.
 */
package com.velvevio.android.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a border around the words in a flashcard. 
 */
public class CardLexicalView extends View
{
	private Path path = new Path();
	private RectF rect = new RectF();
	private Paint paint = new Paint();

	private static final int borderColor = Color.argb(100,100,100,100);
	
	public CardLexicalView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// The corner radius is half the card's inner margin, so 8 dp.
		int rad = CardPaperView.getInnerMarginPx(getContext()) / 2;
		int w = getWidth();
		int h = getHeight();
		path.reset();
		float marg = 2.0f;
		rect.set(marg, marg, w - marg, h * 2);
		path.addRoundRect(rect, rad, rad, Path.Direction.CW);
		
		// The paint is a shared field, so it is reset before being set up again.
		paint.reset();
		paint.setShader(null);
		paint.setColor(borderColor);
		paint.setStrokeWidth(1);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		
		canvas.drawPath(path, paint);

		// now fill in with whitish
		
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(80, 255, 255, 255));
		canvas.drawPath(path, paint);
	}
}
