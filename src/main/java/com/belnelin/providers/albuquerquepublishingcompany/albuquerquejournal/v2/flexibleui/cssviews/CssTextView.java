package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

/**
 * Text view whose color, size, underline and typeface can be styled by CSS rules and later
 * restored to the values recorded by storeDefaults().
 */
public class CssTextView extends TextView implements CssViewImpl{

	private CSSElement element;

	/**
	 * While true, setVisibility() calls are ignored, so a CSS display rule keeps its effect.
	 */
	private boolean visibilityLock = false;

	/**
	 * Holds default text color value after call of {@link #storeDefaults()} method
	 */
	private int color;

	/**
	 * Holds default text size value after call of {@link #storeDefaults()} method
	 */
	private float textSize;

	/**
	 * Holds default paint flags value after call of {@link #storeDefaults()} method
	 */
	private int paintFlags;

	/**
	 * Holds default typeface value after call of {@link #storeDefaults()} method
	 */
	private Typeface typeface;

	/**
	 * No attributes here, so no CSS element is created and getElement() returns null until
	 * setElement() is called.
	 */
	public CssTextView(Context context) {
		super(context);
	}

	public CssTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createCssElement(attrs);
	}

	public CssTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createCssElement(attrs);
	}

	@Override
	public void createCssElement(AttributeSet attrs) {
		element = CssViewHelper.createCssElement(getContext(), attrs);
	}

	@Override
	public CSSElement getElement() {
		return element;
	}

	@Override
	public void setElement(CSSElement element) {
		this.element = element;
	}


	@Override
	public void applyCSSRules(CSSRules rules) {
		CssViewHelper.applyVisibilityRules(this, rules);
		CssViewHelper.applyTextViewRules(this, rules);
	}

	/**
	 * Calling this method you can rollback changes in previously applied CSS rules, depends on
	 * previously recorded defaults (see storeDefaults() method)
	 */
	@Override
	public void applyDefaults() {
		// Call storeDefaults() first. Until then the fields hold zero or null, which gives a
		// transparent color and a zero text size.
		setTextColor(color);
		// Restored in pixels because getTextSize() records pixels, while CSS rules set the size in
		// dip.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setPaintFlags(paintFlags);
		setTypeface(typeface);
	}

	/**
	 * Calling this method you can record view element default values
	 * (which will be used in rolling methods further)
	 */
	@Override
	public void storeDefaults() {
		color = getCurrentTextColor();
		textSize = getTextSize();
		paintFlags = getPaintFlags();
		typeface = getTypeface();
	}

	@Override
	public void setVisibilityLock(boolean lock) {
		visibilityLock = lock;
	}

	@Override
	public void setVisibility(int visibility) {
		// Visibility is changed only when unlocked. The helper unlocks the view only around its
		// own display rule.
		if (!visibilityLock) {
			super.setVisibility(visibility);
		}
	}
}
