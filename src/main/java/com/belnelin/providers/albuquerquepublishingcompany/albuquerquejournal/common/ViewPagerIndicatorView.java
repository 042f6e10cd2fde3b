package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a media pager, one for each page, with the selected page's dot highlighted.
 * The dots are centred in the width given to {@link #initialize}.
 */
public class ViewPagerIndicatorView extends View {

	private static final int DOT_RADIUS_DIP = 3;
	private static final int DOT_SPACING_DIP = 12;
	private static final int COLOR_SELECTED = 0xFF444444;
	private static final int COLOR_NORMAL = 0xFFBBBBBB;

	private int count;
	private int indicatorWidth;
	private int selectedIndex;
	private float radius;
	private float spacing;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewPagerIndicatorView(Context context) {
		super(context);
	}

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param count number of pages
	 * @param widthPx width in which the dots are centred
	 * @param selectedIndex page shown first
	 */
	public void initialize(Context context, int count, int widthPx, int selectedIndex) {
		float density = context.getResources().getDisplayMetrics().density;
		this.radius = DOT_RADIUS_DIP * density;
		this.spacing = DOT_SPACING_DIP * density;
		this.count = count;
		this.indicatorWidth = widthPx;
		this.selectedIndex = selectedIndex;
		invalidate();
	}

	public void selectIndicator(int index) {
		selectedIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		// Example: 3 dots 12 dp apart in 360 dp start at 180 - 12 = 168 dp.
		float firstX = indicatorWidth / 2f - (count - 1) * spacing / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(firstX + i * spacing, y, radius, paint);
		}
	}
}
