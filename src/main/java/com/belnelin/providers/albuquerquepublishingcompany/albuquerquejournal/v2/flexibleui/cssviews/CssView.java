/*
 * A plain View whose background color and visibility follow CSS rules, with a way to record and
 * restore its original background. The two attribute-taking constructors build its CSSElement from
 * XML attributes. applyCSSRules sets visibility through CssViewHelper, then the background color.
 * storeDefaults must run before applyDefaults for the restore to bring back anything but
 * transparency.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

public class CssView extends View implements CssViewImpl{

	private CSSElement element;

	private Integer defBackgroundColor;

	private Drawable defBackground;

	private boolean visibilityLock;

	/**
	 * This constructor builds no CSSElement, so getElement returns null until setElement is
	 * called.
	 */
	public CssView(Context context) {
		super(context);
	}

	public CssView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createCssElement(attrs);
	}

	public CssView(Context context, AttributeSet attrs, int defStyle) {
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
		// Visibility is set first; it does nothing when rules or their display value is null, and
		// it leaves the lock set so later setVisibility calls are ignored.
		CssViewHelper.applyVisibilityRules(this, rules);
		if (rules != null) {
			Integer color = rules.getBackgroundColor();
			// A rule without a background color leaves the current background as it is.
			if (color != null) {
				setBackgroundColor(color);
			}
		}
	}

	@Override
	public void applyDefaults() {
		// When both values are present, the recorded color wins over the drawable.
		if (defBackgroundColor != null) {
			setBackgroundColor(defBackgroundColor);
		} else if (defBackground != null) {
			CssViewHelper.setBackgroundDrawable(this, defBackground);
		} else {
			// With no recorded background, the background becomes fully transparent.
			setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void storeDefaults() {
		// A plain color background is recorded as its color; any other background (a shape,
		// selector or bitmap) is kept as the drawable itself.
		Drawable drawable = getBackground();
		if (drawable instanceof ColorDrawable) {
			defBackgroundColor = ((ColorDrawable)getBackground()).getColor();
		} else {
			// If no background existed, both stay null and applyDefaults() falls back to
			// transparent.
			defBackground = drawable;
		}
	}

	@Override
	public void setVisibilityLock(boolean lock) {
		visibilityLock = lock;
	}

	@Override
	public void setVisibility(int visibility) {
		// While locked, requests are dropped; applyVisibilityRules clears the lock just around its
		// own call.
		if (!visibilityLock) {
			super.setVisibility(visibility);
		}
	}

}
