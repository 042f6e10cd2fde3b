package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view for list cells and the "more articles" titles. Sizes given to
 * {@link #setTextSize(float)} are pixels, since the CSS code converts them already.
 */
public class StaticTextView extends TextView {

	public StaticTextView(Context context) {
		super(context);
	}

	public StaticTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @param size text size in pixels
	 */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setUnderlined(boolean underlined) {
		if (underlined) {
			setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			setPaintFlags(getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
	}

	public void setCustomTypeface(Typeface typeface) {
		setTypeface(typeface);
	}
}
