/*
 * Draws a bitmap fitted to the drawable's bounds according to a ScalingMode. Each bounds change
 * builds a matrix from the bitmap size and the bounds size: scaleTo handles FIT_CENTER, transform
 * handles CENTER, LEFT, RIGHT and CENTER_CROP, and FIT_XY is computed inline. draw then paints the
 * bitmap through that matrix, and until one has been built it falls back to BitmapDrawable's own
 * drawing.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.ScalingMode;

class BackgroundBitmapDrawable extends BitmapDrawable
{

	/**
	 * Null until a bounds change happens with a bitmap present, and while null, draw goes to the
	 * superclass.
	 */
	private Matrix transformationMatrix;
	private ScalingMode scalingMode = ScalingMode.CENTER;

	BackgroundBitmapDrawable(Resources res, Bitmap bitmap, @Nullable ScalingMode scalingMode)
	{
		super(res, bitmap);
		// A null argument keeps the CENTER default rather than clearing the mode.
		if (scalingMode != null)
		{
			this.scalingMode = scalingMode;
		}
		transformationMatrix = null;
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		if (scalingMode == null)
		{
			super.onBoundsChange(bounds);
		}
		else
		{
			Bitmap b = getBitmap();
			if (b == null)
			{
				super.onBoundsChange(bounds);
			}
			else
			{
				// A fresh matrix each time, so nothing from the previous bounds carries over.
				transformationMatrix = new Matrix();
				RectF src = new RectF(0, 0, b.getWidth(), b.getHeight());
				float imageWidth = src.width();
				float imageHeight = src.height();

				int viewWidth = bounds.width();
				int viewHeight = bounds.height();
				switch (scalingMode)
				{
					case CENTER:
					case LEFT:
					case RIGHT:
					case CENTER_CROP:
						transform(imageWidth, imageHeight, viewWidth, viewHeight, scalingMode);
						break;
					case FIT_CENTER:
						scaleTo(imageWidth, imageHeight, viewWidth, viewHeight);
						break;
					case FIT_XY:
						// Stretches each axis on its own: a 100x50 bitmap in 300x300 bounds gets
						// scales 3 and 6.
						final float scaleX = viewWidth / imageWidth;
						final float scaleY = viewHeight / imageHeight;
						transformationMatrix.setScale(scaleX, scaleY);
						break;
				}
			}
		}
	}

	private void scaleTo(float imageWidth, float imageHeight, int viewWidth, int viewHeight)
	{
		float scale;
		// Cross-multiplying compares aspect ratios without dividing, and the axis that fills first
		// sets the scale so the whole bitmap fits. Image 200x100 in 300x300: 60000 > 30000, so the
		// scale is 300/200 = 1.5, dx is 0 and dy is (300-150)/2 = 75.
		if ((viewHeight * imageWidth) > (viewWidth * imageHeight))
		{
			scale = (float)viewWidth / imageWidth;
		}
		else
		{
			scale = (float)viewHeight / imageHeight;
		}
		float dx = ((viewWidth - (imageWidth * scale)) * 0.5f);
		float dy = ((viewHeight - (imageHeight * scale)) * 0.5f);

		transformationMatrix.setScale(scale, scale);
		transformationMatrix.postTranslate(dx, dy);
	}

	private void transform(float imageWidth, float imageHeight, int viewWidth, int viewHeight, ScalingMode mode)
	{
		float dx = 0, dy = 0;
		float scale;
		// Picks the larger scale so the bitmap covers the bounds, but only CENTER_CROP applies it,
		// while the other modes translate at natural size.
		if ((viewHeight * imageWidth) > (viewWidth * imageHeight))
		{
			scale = (float)viewHeight / imageHeight;
		}
		else
		{
			scale = (float)viewWidth / imageWidth;
		}
		switch (mode)
		{
			case CENTER:
				dx = (viewWidth - imageWidth) * 0.5f;
				dy = (viewHeight - imageHeight) * 0.5f;
				break;
			case LEFT:
				dy = (viewHeight - imageHeight) * 0.5f;
				break;
			case RIGHT:
				dx = viewWidth - imageWidth;
				dy = (viewHeight - imageHeight) * 0.5f;
				break;
			case CENTER_CROP:
				// Image 200x100 in 300x300: scale 3, dx (300-600)/2 = -150, dy 0, so 150 is cut
				// from each side.
				dx = (viewWidth - (imageWidth * scale)) * 0.5f;
				dy = (viewHeight - (imageHeight * scale)) * 0.5f;

				transformationMatrix.setScale(scale, scale);
				break;
		}

		transformationMatrix.postTranslate(dx, dy);
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (transformationMatrix != null)
		{
			canvas.drawBitmap(getBitmap(), transformationMatrix, null);
		}
		else
			super.draw(canvas);
	}
}
