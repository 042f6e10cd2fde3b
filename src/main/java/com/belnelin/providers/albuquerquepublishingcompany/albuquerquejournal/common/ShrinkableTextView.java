package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that makes its text smaller, one pixel at a time, until it fits the view's width
 * within its maximum number of lines (or its height, when the lines are not limited). The size
 * set from outside is the largest used; each new text starts from it again.
 */
public class ShrinkableTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float maxTextSize;
	private boolean shrinking;

	public ShrinkableTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	public ShrinkableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public ShrinkableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!shrinking) {
			maxTextSize = getTextSize();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Called from TextView's constructor too, before maxTextSize is known.
		if (maxTextSize > 0 && getTextSize() != maxTextSize) {
			setShrunkTextSize(maxTextSize);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		shrinkToFit();
	}

	private void shrinkToFit() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		if (width <= 0 || text == null || text.length() == 0) {
			return;
		}

		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minSize && !fits(text, paint, size, width, height)) {
			size -= 1;
		}
		if (size != getTextSize()) {
			setShrunkTextSize(size);
		}
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		int maxLines = getMaxLines();
		if (maxLines > 0 && maxLines < Integer.MAX_VALUE) {
			return layout.getLineCount() <= maxLines;
		}
		return height <= 0 || layout.getHeight() <= height;
	}

	private void setShrunkTextSize(float size) {
		shrinking = true;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		shrinking = false;
	}
}
