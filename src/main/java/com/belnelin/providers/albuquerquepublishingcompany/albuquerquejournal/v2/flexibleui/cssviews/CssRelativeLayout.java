/*
 * A RelativeLayout for CSS styling. It keeps a CSSElement built from its XML attributes, applies
 * only the general view rules through CssViewHelper (not the visibility rules), and saves and
 * restores its background drawable. The context-only constructor builds no element, so getElement
 * returns null until setElement is called.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

public class CssRelativeLayout extends RelativeLayout implements CssViewImpl
{

	private Drawable defDrawable;
	/**
	 * When set, setVisibility ignores every call.
	 */
	private boolean visibilityLock = false;
	private CSSElement element;

	public CssRelativeLayout(Context context)
	{
		super(context);
	}

	public CssRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createCssElement(attrs);
	}

	public CssRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		createCssElement(attrs);
	}

	@Override
	public void createCssElement(AttributeSet attrs)
	{
		element = CssViewHelper.createCssElement(getContext(), attrs);
	}

	@Override
	public CSSElement getElement()
	{
		return element;
	}

	@Override
	public void setElement(CSSElement element)
	{
		this.element = element;
	}

	@Override
	public void applyCSSRules(CSSRules rules)
	{
		CssViewHelper.applyViewRules(this, rules);
	}

	@Override
	public void applyDefaults()
	{
		// Restores the background from storeDefaults, and if that was never called the saved
		// drawable is null.
		CssViewHelper.setBackgroundDrawable(this, defDrawable);
	}

	@Override
	public void storeDefaults()
	{
		// Call this before applying CSS rules so that the saved background is the unstyled one.
		defDrawable = getBackground();
	}

	@Override
	public void setVisibilityLock(boolean lock)
	{
		visibilityLock = lock;
	}

	@Override
	public void setVisibility(int visibility)
	{
		if (!visibilityLock)
		{
			super.setVisibility(visibility);
		}
	}
}
