/*
 * An image button for CSS styling, built on CssImageButtonInternal. It holds a CSSElement from its
 * XML attributes, applies visibility and image-button rules through CssViewHelper, and saves and
 * restores both its image and its background. storeDefaults must run before applyDefaults, or both
 * drawables are restored as null.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

public class CssImageButton extends CssImageButtonInternal implements CssViewImpl
{

	private Drawable defDrawable;
	private Drawable defBackgroundDrawable;
	private boolean visibilityLock = false;

	private CSSElement element;

	public CssImageButton(Context context)
	{
		super(context);
	}

	public CssImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createCssElement(attrs);
	}

	public CssImageButton(Context context, AttributeSet attrs, int defStyleAttr)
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
		CssViewHelper.applyVisibilityRules(this, rules);
		CssViewHelper.applyImageButtonRules(this, rules);
	}

	@Override
	public void applyDefaults()
	{
		this.setImageDrawable(defDrawable);

		// setBackground exists only from API 16 on, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			setBackgroundDrawable(defBackgroundDrawable);
		}
		else
		{
			setBackground(defBackgroundDrawable);
		}

	}

	@Override
	public void storeDefaults()
	{
		// The drawable objects themselves are kept, so changes made later to those same objects
		// are not undone by applyDefaults.
		defDrawable = getDrawable();
		defBackgroundDrawable = getBackground();
	}

	@Override
	public void setVisibilityLock(boolean lock)
	{
		visibilityLock = lock;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// While the lock is set, every visibility change from any caller is dropped.
		if (!visibilityLock)
		{
			super.setVisibility(visibility);
		}
	}

}
