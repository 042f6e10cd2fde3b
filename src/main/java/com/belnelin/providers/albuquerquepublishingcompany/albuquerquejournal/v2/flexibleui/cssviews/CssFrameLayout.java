/*
 * A FrameLayout that takes part in CSS styling. It keeps a CSSElement built from its XML
 * attributes, applies visibility and general view rules through CssViewHelper, and can save and
 * later restore its background. A view made with the context-only constructor has no element until
 * setElement is called.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

public class CssFrameLayout extends FrameLayout implements CssViewImpl
{

	private Drawable defDrawable;
	/**
	 * While true, setVisibility ignores every call and the view keeps its current visibility.
	 */
	private boolean visibilityLock = false;
	private CSSElement element;

	public CssFrameLayout(Context context)
	{
		super(context);
	}

	public CssFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createCssElement(attrs);
	}

	public CssFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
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
		// Visibility rules go first, then the remaining view rules.
		CssViewHelper.applyVisibilityRules(this, rules);
		CssViewHelper.applyViewRules(this, rules);
	}

	@SuppressLint("NewApi")
	@Override
	public void applyDefaults()
	{
		// Restores the background saved by storeDefaults, and before that call the saved value is
		// null.
		CssViewHelper.setBackgroundDrawable(this, defDrawable);
	}

	@Override
	public void storeDefaults()
	{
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
