/*
 * A ProgressBar for CSS styling whose only rule is the progress color, applied through
 * CssViewHelper.applyProgressBarColor. Every constructor sets a MULTIPLY color filter with opaque
 * white on the indeterminate drawable, and applyDefaults sets that same filter again. That leaves
 * storeDefaults with no state to save.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

public class CssProgressBar extends ProgressBar implements CssViewImpl
{

	/**
	 * Opaque white, and multiplying by it leaves each channel unchanged.
	 */
	private static final int PROGRESS_BAR_DEFAULT_COLOR = 0xFFFFFFFF;

	private boolean visibilityLock = false;
	private CSSElement element;

	public CssProgressBar(Context context)
	{
		super(context);
		// Each constructor sets up the filter, so the default holds even if no CSS rules are ever
		// applied.
		initProgressBar();
	}

	public CssProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initProgressBar();

		createCssElement(attrs);
	}

	public CssProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initProgressBar();

		createCssElement(attrs);
	}

	private void initProgressBar()
	{
		getIndeterminateDrawable().setColorFilter(PROGRESS_BAR_DEFAULT_COLOR, PorterDuff.Mode.MULTIPLY);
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
		// Only the color is applied here, not the visibility rules.
		CssViewHelper.applyProgressBarColor(this, rules);
	}

	@Override
	public void applyDefaults()
	{
		// Back to the MULTIPLY state set at construction, which keeps the spinner's own colors.
		getIndeterminateDrawable().setColorFilter(PROGRESS_BAR_DEFAULT_COLOR, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void storeDefaults()
	{
		//Not used
	}

	@Override
	public void setVisibilityLock(boolean lock)
	{
		visibilityLock = lock;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// While the lock is set, every visibility call is ignored.
		if (!visibilityLock)
		{
			super.setVisibility(visibility);
		}
	}
}
