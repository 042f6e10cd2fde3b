/*
 * An image view for CSS styling with the scaling modes of CssScaleTypeImageView. It holds a
 * CSSElement built from its XML attributes, applies visibility and image-view rules through
 * CssViewHelper, and saves and restores its image drawable. The context-only constructor leaves
 * the element null until setElement is called.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

public class CssImageView extends CssScaleTypeImageView implements CssViewImpl
{

	private Drawable defDrawable;
	private boolean visibilityLock = false;

	private CSSElement element;

	public CssImageView(Context context)
	{
		super(context);
	}

	public CssImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createCssElement(attrs);
	}

	public CssImageView(Context context, AttributeSet attrs, int defStyleAttr)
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
		CssViewHelper.applyImageViewRules(this, rules);
	}

	@Override
	public void applyDefaults()
	{
		// Restores the drawable captured by storeDefaults, or clears the image if storeDefaults
		// never ran.
		this.setImageDrawable(defDrawable);
	}

	@Override
	public void storeDefaults()
	{
		defDrawable = getDrawable();
	}

	@Override
	public void setVisibilityLock(boolean lock)
	{
		visibilityLock = lock;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// While locked, every call is dropped, so rules or code trying to show or hide the view
		// have no effect.
		if (!visibilityLock)
		{
			super.setVisibility(visibility);
		}
	}

}
