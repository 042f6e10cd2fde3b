package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ripple;

import android.graphics.drawable.GradientDrawable;

/**
 * A filled rectangle with rounded corners and an optional border.
 */
public class RoundRectangleDrawable extends GradientDrawable {

	/**
	 * @param color fill colour
	 * @param cornerRadius corner radius in pixels, 0 for square corners
	 * @param strokeWidth border width in pixels, 0 for no border
	 * @param strokeColor border colour
	 */
	public RoundRectangleDrawable(int color, float cornerRadius, int strokeWidth, int strokeColor) {
		setShape(RECTANGLE);
		setColor(color);
		setCornerRadius(cornerRadius);
		setStroke(strokeWidth, strokeColor);
	}
}
