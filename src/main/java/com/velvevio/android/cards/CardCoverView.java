package com.velvevio.android.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.velvevio.android.sinhala.R;

import app.audio.AudioPlayer;
import app.data.AppPreferences;

/**
 * Opaque cover that hides a flashcard until tapped. It then flips away on the Y axis and removes
 * itself from its parent.
 */
public class CardCoverView extends View
{
	private Bitmap coverBitmap;
	private Bitmap grainBitmap;
	private BitmapDrawable grainDrawable;
	private boolean forSpeechStudio;

	private CoverTapListener listener;

	private RectF coverRect = new RectF();
	private Path clipPath = new Path();

	public static interface CoverTapListener
	{
		public void onCoverTapped();
	}

	public CardCoverView(Context ctx, boolean speechStudio)
	{
		super(ctx);
		init();
	}

	public CardCoverView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		forSpeechStudio = false;
		init();
	}

	public void setForSpeechStudio(boolean setup)
	{
		forSpeechStudio = setup;
	}

	public void init()
	{
		// Clipping a canvas to a Path is not supported with hardware acceleration before API 18,
		// so older devices draw this view in software.
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		setSoundEffectsEnabled(false);

		coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cover_nemo);
		grainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_tile_cover_grain);
		grainDrawable = new BitmapDrawable(getResources(), grainBitmap);
		grainDrawable.setTileModeX(Shader.TileMode.REPEAT);
		grainDrawable.setTileModeY(Shader.TileMode.REPEAT);

		listener = null;

		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Detaches the click handler first so that further taps during the flip cannot
				// fire the callback or start the animation again.
				setOnClickListener(null);
				if (listener != null) {
					listener.onCoverTapped();
				}
				animateReveal();
			}
		});
	}

	public void setListener(CoverTapListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Clips to a rounded rect with the card's inner margin as radius, so the tiled grain does
		// not spill past the card's rounded corners.
		clipPath.reset();
		float r = CardPaperView.getInnerMarginPx(getContext());
		float[] radii = {
			r, r, r, r, // top corners
			r, r, r, r  // bottom corners
		};
		coverRect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(coverRect, radii, Path.Direction.CW);
		canvas.clipPath(clipPath);

		grainDrawable.setBounds(0, 0, getWidth(), getHeight());
		grainDrawable.draw(canvas);

		// Vertical centre of the logo as a fraction of the height: 35%, or 50% for the speech
		// studio layout.
		float toffset = forSpeechStudio ? 0.50f : 0.35f;

		// centered horizontally, 72% of the view's width
		double marginFrac = 0.72;     // width is a fraction of the view's width

		double bitmapWidth = getWidth() * marginFrac;
		// Keeps the bitmap's aspect ratio. For example, a 500px wide view gives a 360px wide logo;
		// a 400x200 bitmap then becomes 180px tall, and left = 250 - 180 = 70.
		double bitmapHeight = bitmapWidth * coverBitmap.getHeight() / coverBitmap.getWidth();

		double left = getWidth() * 0.50f - bitmapWidth / 2.0;
		double top = getHeight() * toffset - bitmapHeight / 2.0;

		coverRect.set(
			(float)left,
			(float)top,
			(float)(left + bitmapWidth),
			(float)(top + bitmapHeight));

		canvas.drawBitmap(coverBitmap, null, coverRect, null);
	}

	public void animateReveal()
	{
		if (AppPreferences.getInstance().isSoundEffectsOn()) {
			AudioPlayer.getInstance(getContext()).playRaw(R.raw.cover_reveal);
		}
		// Rotate the cover away around its center;
		// the animation listener removes the cover once it ends
		float centerX = getWidth() / 2.0f;
		float centerY = getHeight() / 2.0f;
		// Turning from 0 to 90 degrees leaves the cover edge-on, so it is invisible at the end.
		// The depth of 310 pushes it away as it turns.
		FlipAnimation rotation = new FlipAnimation(0, 90, centerX, centerY, 310.0f);
		rotation.setDuration(300);
		// Holds the final edge-on frame until the end listener removes the view, so the cover does
		// not snap back for a frame.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new RemoveOnEndListener(getContext()));

		startAnimation(rotation);
	}

	/**
	 * A 3D transformation used to apply a Flip animation to a View
	 */
	public final class FlipAnimation extends Animation
	{
		private final float fromDegrees;
		private final float toDegrees;
		private final float centerX;
		private final float centerY;
		private final float depthZ;
		private Camera camera;

		/**
		 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
		 * start angle and its end angle. Both angles are in degrees. The rotation
		 * is performed around a center point on the 2D space, defined by a pair
		 * of X and Y coordinates, called centerX and centerY. While the animation
		 * runs, a translation on the Z axis (depth) grows up to depthZ.
		 *
		 * @param fromDegrees the start angle of the 3D rotation
		 * @param toDegrees the end angle of the 3D rotation
		 * @param centerX the X center of the 3D rotation
		 * @param centerY the Y center of the 3D rotation
		 * @param depthZ the Z translation reached at the end of the animation
		 */
		public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ)
		{
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.centerX = centerX;
			this.centerY = centerY;
			this.depthZ = depthZ;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is created here rather than in the constructor, so it exists before the
			// first applyTransformation call.
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			final float fromDegrees = this.fromDegrees;
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

			final float centerX = this.centerX;
			final float centerY = this.centerY;
			final Camera camera = this.camera;

			final Matrix matrix = t.getMatrix();

			// save/restore keeps each frame's translate and rotate from piling up on the shared
			// Camera.
			camera.save();
			camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Moves the pivot from the view origin to (centerX, centerY), so the flip turns about
			// the centre.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	private final class RemoveOnEndListener implements Animation.AnimationListener
	{
		private RemoveOnEndListener(Context ctx) {}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Expects the view to still sit in a ViewGroup when the flip ends.
			ViewGroup parent = (ViewGroup) (getParent());
			parent.removeView(CardCoverView.this);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
	}
}
