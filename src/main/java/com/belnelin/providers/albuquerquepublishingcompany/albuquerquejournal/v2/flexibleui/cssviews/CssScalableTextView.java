/*
 * A ShrinkableTextView for CSS styling. It keeps a CSSElement built from its XML attributes,
 * applies visibility and text rules through CssViewHelper, and can save and restore four text
 * properties: color, size, paint flags and typeface. storeDefaults must run before applyDefaults,
 * or the restored values are zeros and a null typeface.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.ShrinkableTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

public class CssScalableTextView extends ShrinkableTextView implements CssViewImpl
{

	private boolean visibilityLock = false;

	private int color;
	private float textSize;
	private int paintFlags;
	private Typeface typeface;

	private CSSElement element;

	public CssScalableTextView(Context context)
	{
		super(context);
	}

	public CssScalableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createCssElement(attrs);
	}

	public CssScalableTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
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
		CssViewHelper.applyTextViewRules(this, rules);
	}

	@Override
	public void applyDefaults()
	{
		setTextColor(color);
		// getTextSize returns pixels, so the size is set back in pixels. Without the unit, a saved
		// 32 px would be read as 32 sp, which is 64 px where the scaled density is 2.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setPaintFlags(paintFlags);
		setTypeface(typeface);
	}

	@Override
	public void storeDefaults()
	{
		// Only the color for the current state is kept, so applyDefaults sets that one color for
		// all states.
		color = getCurrentTextColor();
		textSize = getTextSize();
		paintFlags = getPaintFlags();
		typeface = getTypeface();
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
