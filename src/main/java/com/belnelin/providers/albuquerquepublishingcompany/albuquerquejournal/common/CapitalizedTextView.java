/*
 * Upper-cases every text set on it with the device's default locale, so the case rules follow the
 * user's language; only the capitals are stored, so getText returns them too.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Text view that shows its text in capitals.
 */
public class CapitalizedTextView extends TextView {

	public CapitalizedTextView(Context context) {
		super(context);
	}

	public CapitalizedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CapitalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// A null text is passed on as null; toString drops any spans of styled text.
		super.setText(text != null ? text.toString().toUpperCase(Locale.getDefault()) : null, type);
	}
}
