/*
 * An ImageView whose image placement follows a ScalingMode, with the matrix recomputed from
 * setFrame and again after layout. FIT_CENTER, FIT_XY and CENTER_CROP map to ImageView's own scale
 * types. CENTER, LEFT and RIGHT switch to MATRIX and use scaleOver to translate the image at its
 * drawable-bounds size. With no mode set, the view behaves as a plain ImageView.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.ScalingMode;

public class CssScaleTypeImageView extends ImageView
{

	private ScalingMode scalingMode = null;

	public CssScaleTypeImageView(Context context)
	{
		super(context);
	}

	public CssScaleTypeImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CssScaleTypeImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setScalingMode(@Nullable ScalingMode scalingMode)
	{
		// Null is ignored, so once a mode is set it cannot be cleared.
		if (scalingMode != null)
		{
			this.scalingMode = scalingMode;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Runs after layout, so the final width and height are used.
		calculateMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		// Runs before super.setFrame, so getWidth and getHeight still report the previous frame,
		// and onLayout repeats the calculation with the new size.
		calculateMatrix();
		return super.setFrame(l, t, r, b);
	}

	private void calculateMatrix()
	{
		if (scalingMode != null)
		{
			Matrix matrix = getImageMatrix();

			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

			Drawable drawable = getDrawable();
			// Skips when there is no drawable or when the padded content area is zero in either
			// direction.
			if (drawable != null && (viewHeight != 0 && viewWidth != 0))
			{
				int drawableWidth = getDrawable().getBounds().width();
				int drawableHeight = getDrawable().getBounds().height();
				switch (scalingMode)
				{
					case CENTER:
					case LEFT:
					case RIGHT:
						setScaleType(ScaleType.MATRIX);
						matrix = scaleOver(drawableWidth, drawableHeight, viewWidth, viewHeight, scalingMode);
						break;
					case FIT_CENTER:
						super.setScaleType(ScaleType.FIT_CENTER);
						break;
					case FIT_XY:
						super.setScaleType(ScaleType.FIT_XY);
						break;
					case CENTER_CROP:
						super.setScaleType(ScaleType.CENTER_CROP);
						break;
				}
				setImageMatrix(matrix);
			}
		}
	}

	private Matrix scaleOver(float imageWidth, float imageHeight, int viewWidth, int viewHeight, ScalingMode mode)
	{
		Matrix transformationMatrix = new Matrix();
		float dx = 0, dy = 0;
		switch (mode)
		{
			case CENTER:
				// Translation only, no scale. For an image 200x100 in a 300x300 view, CENTER gives
				// dx 50 and dy 100, LEFT gives dx 0 and dy 100, and RIGHT gives dx 100 and dy 100.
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
		}

		transformationMatrix.postTranslate(dx, dy);

		return transformationMatrix;
	}
}
